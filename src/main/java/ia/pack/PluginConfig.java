/*
 * Reads resource-pack.mode from the Bukkit config, defaulting to SEND, upper-cases it and maps it
 * to a ResourcePackMode; an unknown name makes valueOf throw.
 */
package ia.pack;

import org.bukkit.configuration.file.FileConfiguration;

public class PluginConfig {
   public final ResourcePackMode resourcePackMode;

   public PluginConfig(FileConfiguration config) {
      this.resourcePackMode = ResourcePackMode.valueOf(config.getString("resource-pack.mode", "SEND").toUpperCase());
   }
}
