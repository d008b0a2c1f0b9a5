// Stand-in for the Bukkit server's start: run in the server folder, it loads every plugins/*.jar
// by its plugin.yml and enables it; the process ends when the plug-ins' threads have ended.
package org.bukkit.craftbukkit;

import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.jar.JarFile;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Enables plug-ins in file-name order and ignores plugin.yml dependencies, which Bukkit orders by;
 * a jar lacking plugin.yml aborts the whole start instead of being skipped with a logged error.
 */
public final class Main {
   private Main() {
   }

   public static void main(String[] args) throws Exception {
      System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
      File properties = new File("server.properties");
      if (!properties.exists()) {
         Files.writeString(properties.toPath(), "resource-pack=\n");
      }
      File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
      if (jars == null) {
         return;
      }
      Arrays.sort(jars);
      for (File jar : jars) {
         YamlConfiguration description;
         try (JarFile jarFile = new JarFile(jar)) {
            description = YamlConfiguration.loadConfiguration(new InputStreamReader(jarFile.getInputStream(jarFile.getEntry("plugin.yml")), StandardCharsets.UTF_8));
         }
         String name = description.getString("name");
         ClassLoader loader = new URLClassLoader(new URL[]{jar.toURI().toURL()}, Main.class.getClassLoader());
         JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getString("main")).getDeclaredConstructor().newInstance();
         plugin.init(name, new File("plugins", name));
         plugin.onEnable();
      }
   }
}
