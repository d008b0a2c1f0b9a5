// Stand-in for the Bukkit server: a section of a YAML configuration, read with dotted paths.
package org.bukkit.configuration;

import java.util.List;
import java.util.Set;

public interface ConfigurationSection {
   Set<String> getKeys(boolean deep);

   ConfigurationSection getConfigurationSection(String path);

   String getString(String path);

   String getString(String path, String def);

   int getInt(String path, int def);

   boolean getBoolean(String path, boolean def);

   List<String> getStringList(String path);
}
