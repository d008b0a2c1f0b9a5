package ia.nms.items;

import org.bukkit.Material;

public class MaterialResolver {
   /**
    * The Material of a model file name, e.g. "paper" -> PAPER; null when there is none.
    */
   public static Material fromName(String name) {
      // Bukkit upper-cases the name before looking it up, so "paper" and "PAPER" both give PAPER.
      return Material.matchMaterial(name);
   }
}
