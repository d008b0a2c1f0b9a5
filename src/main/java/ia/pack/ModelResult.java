package ia.pack;

import com.google.gson.JsonObject;

import lombok.AllArgsConstructor;

/**
 * A model's zip path, its json and the textures it uses.
 */
@AllArgsConstructor
public class ModelResult {
   /**
    * Null when only sources are listed, as in LegacyAtlasBuilder.
    */
   public final String key;
   public final JsonObject json;
   public final SourceEntryList sources;
}
