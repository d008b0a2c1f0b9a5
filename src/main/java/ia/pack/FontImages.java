/*
 * Font images keyed by namespaced id. findByChar scans them in order and returns the first image
 * with that char, or null.
 */
package ia.pack;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class FontImages {
   /** Namespaced id -> FontImage, in load order. */
   public HashMap entries = new LinkedHashMap();

   public FontImage findByChar(String character) {
      for (FontImage image : (Iterable<FontImage>) this.entries.values()) {
         if (image.character.equals(character)) {
            return image;
         }
      }
      return null;
   }
}
