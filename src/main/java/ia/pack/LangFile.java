/*
 * One language's merged translation keys, kept in a json object that callers fill through getJson.
 */
package ia.pack;

import com.google.gson.JsonObject;

public class LangFile {
   private final JsonObject json = new JsonObject();

   public JsonObject getJson() {
      return this.json;
   }
}
