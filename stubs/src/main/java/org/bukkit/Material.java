// Stand-in for the Bukkit server: a short list of the item names that configs and tests use.
package org.bukkit;

public enum Material {
   PAPER, STICK, DIAMOND, STONE;

   public static Material matchMaterial(String name) {
      String key = name.toUpperCase().replace("MINECRAFT:", "").replace(' ', '_');
      // Only four names here; Bukkit knows every item.
      for (Material material : values()) {
         if (material.name().equals(key)) {
            return material;
         }
      }
      return null;
   }
}
