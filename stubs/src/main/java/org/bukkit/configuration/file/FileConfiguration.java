// Stand-in for the Bukkit server: a configuration held as the map its YAML file was read into.
package org.bukkit.configuration.file;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;

/**
 * Resolves dotted paths by walking nested maps from the YAML root; getKeys ignores its deep flag
 * and returns only the top-level keys, unlike Bukkit, which also lists nested paths when deep is
 * true.
 */
public abstract class FileConfiguration implements ConfigurationSection {
   protected final Map<?, ?> map;

   protected FileConfiguration(Map<?, ?> map) {
      this.map = map;
   }

   private Object get(String path) {
      Object value = this.map;
      for (String key : path.split("\\.")) {
         if (!(value instanceof Map)) {
            return null;
         }
         Object next = null;
         for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            if (String.valueOf(entry.getKey()).equals(key)) {
               next = entry.getValue();
            }
         }
         value = next;
      }
      return value;
   }

   public Set<String> getKeys(boolean deep) {
      Set<String> keys = new LinkedHashSet<>();
      this.map.keySet().forEach(k -> keys.add(String.valueOf(k)));
      return keys;
   }

   public ConfigurationSection getConfigurationSection(String path) {
      Object value = this.get(path);
      return value instanceof Map ? new YamlConfiguration((Map<?, ?>) value) : null;
   }

   public String getString(String path) {
      return this.getString(path, null);
   }

   public String getString(String path, String def) {
      Object value = this.get(path);
      return value == null || value instanceof Map ? def : String.valueOf(value);
   }

   public int getInt(String path, int def) {
      Object value = this.get(path);
      return value instanceof Number ? ((Number) value).intValue() : def;
   }

   public boolean getBoolean(String path, boolean def) {
      Object value = this.get(path);
      return value instanceof Boolean ? (Boolean) value : def;
   }

   public List<String> getStringList(String path) {
      List<String> list = new ArrayList<>();
      Object value = this.get(path);
      if (value instanceof List) {
         ((List<?>) value).forEach(v -> list.add(String.valueOf(v)));
      }
      return list;
   }
}
