// Stand-in for the Bukkit server: the base class of a plug-in; the server calls init, then onEnable.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/**
 * Unlike Bukkit, getConfig does not add the jar's config.yml as defaults, so a key missing from
 * the data-folder file yields the caller's default value.
 */
public abstract class JavaPlugin implements Plugin {
   private File dataFolder;
   private Logger logger;
   private FileConfiguration config;

   public final void init(String name, File dataFolder) {
      this.dataFolder = dataFolder;
      this.logger = Logger.getLogger(name);
   }

   public File getDataFolder() {
      return this.dataFolder;
   }

   public InputStream getResource(String filename) {
      return this.getClass().getClassLoader().getResourceAsStream(filename);
   }

   public Logger getLogger() {
      return this.logger;
   }

   public void saveDefaultConfig() {
      File file = new File(this.dataFolder, "config.yml");
      if (!file.exists()) {
         try (InputStream in = this.getResource("config.yml")) {
            file.getParentFile().mkdirs();
            Files.copy(in, file.toPath());
         } catch (IOException e) {
            throw new IllegalStateException("Could not save config.yml", e);
         }
      }
   }

   public FileConfiguration getConfig() {
      if (this.config == null) {
         this.config = YamlConfiguration.loadConfiguration(new File(this.dataFolder, "config.yml"));
      }
      return this.config;
   }

   public void onEnable() {
   }
}
