/*
 * Turns font images into a font json with one bitmap provider per image, in the order the
 * collection iterates. Each provider maps a single char to the image's png and uses the image's
 * ascent and height.
 */
package ia.pack;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Collection;

public class FontBuilder {
   /**
    * Kept by reference, so images added before build() are included.
    */
   private final Collection fontImages;

   public FontBuilder(Collection fontImages) {
      this.fontImages = fontImages;
   }

   /**
    * {"providers": [a bitmap provider per font image]}.
    */
   public JsonObject build() {
      JsonArray providers = new JsonArray();
      for (FontImage image : (Collection<FontImage>) this.fontImages) {
         JsonObject provider = new JsonObject();
         provider.addProperty("type", "bitmap");
         provider.addProperty("file", image.file);
         provider.addProperty("ascent", image.ascent);
         provider.addProperty("height", image.height);
         JsonArray chars = new JsonArray();
         // chars holds one string per row; here that is one row holding the image's single char.
         chars.add(image.character);
         provider.add("chars", chars);
         providers.add(provider);
      }
      JsonObject json = new JsonObject();
      json.add("providers", providers);
      return json;
   }
}
