/*
 * Wraps a parsed model json in a ModelResult. The model key becomes its zip path under models/,
 * and each value of the json's textures object becomes a source with its png path. A model with no
 * textures gets an empty source list.
 */
package ia.pack;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public class ModelEntryBuilder {
   private final String modelKey;

   public ModelEntryBuilder(String modelKey) {
      this.modelKey = modelKey;
   }

   public ModelResult build(JsonObject json) {
      SourceEntryList sources = new SourceEntryList();
      if (json.has("textures")) {
         for (Map.Entry<String, JsonElement> texture : json.getAsJsonObject("textures").entrySet()) {
            String resource = texture.getValue().getAsString();
            sources.add(new SourceEntry(ResourcePackBuilder.toNamespacedAssetPath(resource, AssetType.TEXTURES, "png"), resource));
         }
      }
      return new ModelResult(ResourcePackBuilder.toNamespacedAssetPath(this.modelKey, AssetType.MODELS, "json"), json, sources);
   }
}
