package ia.pack;

import java.io.File;
import java.util.List;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class CustomItem {
   final String namespace;
   final String id;
   final File configFile;
   public final String displayName;
   public final org.bukkit.Material material;
   public final int customModelData;
   /** Namespaced texture names, layer0 first. */
   final List textures;
   /** A namespaced model the pack holds, or null. */
   final String model;
   /**
    * True for a block; isMultiModel returns this value.
    */
   final boolean block;

   public String getNamespace() {
      return this.namespace;
   }

   public String getNamespacedID() {
      return this.namespace + ":" + this.id;
   }

   public File getConfigFile() {
      return this.configFile;
   }

   public boolean isMultiModel() {
      return this.block;
   }

   /**
    * The model that the item's override points to.
    */
   String getModel() {
      // Without a configured model, this defaults to the item's own generated model; for example,
      // "myns:ruby" gives "myns:item/ruby".
      return this.model != null ? this.model : this.namespace + ":item/" + this.id;
   }
}
