package ia.pack;

import java.io.File;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class FontImage {
   final String namespace;
   final String id;
   /** Namespaced png, e.g. "myns:font/heart.png". */
   final String file;
   final int ascent;
   final int height;
   /**
    * A private-use char assigned in load order: the first image gets U+E000, the next U+E001, and
    * so on.
    */
   final String character;

   public String getNamespacedID() {
      return this.namespace + ":" + this.id;
   }

   public File getFile() {
      return PackRegistry.findAsset(ResourcePackBuilder.toNamespacedAssetPath(this.file, AssetType.TEXTURES, "png"));
   }

   /**
    * Escapes every char, e.g. "\uE000" -> the six chars \uE000.
    */
   public static String toUnicode(String s) {
      StringBuilder builder = new StringBuilder();
      for (char c : s.toCharArray()) {
         // Each UTF-16 unit is escaped on its own, so a surrogate pair gives two escapes.
         builder.append(String.format("\\u%04X", (int) c));
      }
      return builder.toString();
   }
}
