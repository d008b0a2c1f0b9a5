/*
 * Pack feature switches kept as static fields and read from the features section of the config.
 * Each one is false when its key is absent, and all of them stay false until load is called.
 */
package ia.pack;

import org.bukkit.configuration.file.FileConfiguration;

public class Features {
   public static boolean armorShaders;
   public static boolean customArmorTextures;
   public static boolean playerModels;
   public static boolean uniformFont;
   public static boolean skipLeatherTemplates;

   public static void load(FileConfiguration config) {
      armorShaders = config.getBoolean("features.armor-shaders", false);
      customArmorTextures = config.getBoolean("features.custom-armor-textures", false);
      playerModels = config.getBoolean("features.player-models", false);
      uniformFont = config.getBoolean("features.uniform-font", false);
      skipLeatherTemplates = config.getBoolean("features.skip-leather-templates", false);
   }
}
