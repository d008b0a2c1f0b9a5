/*
 * Builds the two models of a custom block from its CustomItem, keyed by namespaced model name. The
 * map keeps insertion order, with the block model first.
 */
package ia.pack;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class MultiModelBuilder {
   private final CustomItem item;
   private final ResourcePackBuilder builder;

   public MultiModelBuilder(CustomItem item, ResourcePackBuilder builder) {
      this.item = item;
      this.builder = builder;
   }

   /**
    * A block's models: "ns:block/id" (cube_all of its first texture) and "ns:item/id" (the block
    * model as item).
    */
   public Map buildAll() {
      String blockModel = this.item.getNamespace() + ":block/" + this.item.id;
      JsonObject block = new JsonObject();
      block.addProperty("parent", "minecraft:block/cube_all");
      JsonObject textures = new JsonObject();
      // Needs at least one texture; with an empty textures list, get(0) throws
      // IndexOutOfBoundsException.
      textures.addProperty("all", (String) this.item.textures.get(0));
      block.add("textures", textures);
      JsonObject itemModel = new JsonObject();
      itemModel.addProperty("parent", blockModel);
      Map models = new LinkedHashMap();
      models.put(blockModel, block);
      // This key equals what CustomItem.getModel() returns when no model is set, so the item's
      // override points at this model.
      models.put(this.item.getNamespace() + ":item/" + this.item.id, itemModel);
      return models;
   }
}
