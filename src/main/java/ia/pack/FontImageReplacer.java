package ia.pack;

public class FontImageReplacer {
   /**
    * Each ":id:" (or ":ns:id:") of a font image becomes its char.
    */
   public static String replaceFontImages(String text) {
      for (FontImage image : (Iterable<FontImage>) PackRegistry.getInstance().fontImages.entries.values()) {
         // The namespaced form is replaced first, because ":ns:id:" ends in ":id:" and would
         // otherwise be left as ":ns" plus the char.
         text = text.replace(":" + image.getNamespacedID() + ":", image.character).replace(":" + image.id + ":", image.character);
      }
      return text;
   }
}
