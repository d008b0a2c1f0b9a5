// Stand-in for the Bukkit server: a configuration read from a YAML file with snakeyaml.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.yaml.snakeyaml.Yaml;

/**
 * Unlike Bukkit, loading from a Reader lets snakeyaml's parse errors propagate instead of logging
 * them and returning an empty configuration.
 */
public class YamlConfiguration extends FileConfiguration {
   public YamlConfiguration() {
      this(new LinkedHashMap<>());
   }

   YamlConfiguration(Map<?, ?> map) {
      super(map);
   }

   public static YamlConfiguration loadConfiguration(Reader reader) {
      Object loaded = new Yaml().load(reader);
      return new YamlConfiguration(loaded instanceof Map ? (Map<?, ?>) loaded : new LinkedHashMap<>());
   }

   public static YamlConfiguration loadConfiguration(File file) {
      try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
         return loadConfiguration(reader);
      } catch (Exception e) {
         Logger.getLogger("Bukkit").warning("Cannot load " + file + ": " + e);
         return new YamlConfiguration();
      }
   }
}
