/*
 * Builds a generated item model for one material, with layer0 set to the vanilla texture of that
 * material's name. Each custom item adds an override that maps its custom_model_data to its model,
 * and the overrides are then sorted.
 */
package ia.pack;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

import org.bukkit.Material;

/**
 * The vanilla model of a material, with an override per custom item of that material.
 */
public class ItemModelEntry {
   private final Material material;
   private final List items;

   public ItemModelEntry(Material material, List items) {
      this.material = material;
      this.items = items;
   }

   public String getKey() {
      // The enum name in lower case, e.g. DIAMOND_SWORD gives diamond_sword; it is used as the
      // texture name.
      return this.material.name().toLowerCase();
   }

   public JsonObject build() {
      JsonObject json = new JsonObject();
      json.addProperty("parent", "minecraft:item/generated");
      JsonObject textures = new JsonObject();
      textures.addProperty("layer0", "minecraft:item/" + this.getKey());
      json.add("textures", textures);
      JsonArray overrides = new JsonArray();
      for (CustomItem item : (List<CustomItem>) this.items) {
         JsonObject override = new JsonObject();
         JsonObject predicate = new JsonObject();
         predicate.addProperty("custom_model_data", item.customModelData);
         override.add("predicate", predicate);
         override.addProperty("model", item.getModel());
         overrides.add(override);
      }
      json.add("overrides", overrides);
      normalizeOverrides(json);
      return json;
   }

   /**
    * Stable sort of the overrides by custom_model_data, ascending; one without it counts as 0.
    */
   public static void normalizeOverrides(JsonObject json) {
      // asList() is a view backed by the array, so sorting it reorders the overrides inside the
      // json itself.
      json.getAsJsonArray("overrides").asList().sort(Comparator.comparingInt(ItemModelEntry::customModelData));
   }

   private static int customModelData(JsonElement override) {
      JsonObject predicate = override.getAsJsonObject().getAsJsonObject("predicate");
      // A missing predicate or key counts as 0, so such overrides sort before every item override,
      // whose values start at 10000.
      return predicate != null && predicate.has("custom_model_data") ? predicate.get("custom_model_data").getAsInt() : 0;
   }
}
