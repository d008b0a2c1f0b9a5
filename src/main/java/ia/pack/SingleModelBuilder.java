package ia.pack;

import com.google.gson.JsonObject;

import java.util.List;

public class SingleModelBuilder {
   private final CustomItem item;

   public SingleModelBuilder(CustomItem item) {
      this.item = item;
   }

   /**
    * The generated model "ns:item/id" with a layer per texture; null when the item names its own
    * model.
    */
   public ModelResult build() {
      if (this.item.model != null) {
         return null;
      }
      JsonObject json = new JsonObject();
      json.addProperty("parent", "minecraft:item/generated");
      JsonObject textures = new JsonObject();
      List<String> names = this.item.textures;
      // Layers follow the item's texture list: index 0 becomes layer0, index 1 becomes layer1.
      for (int i = 0; i < names.size(); i++) {
         textures.addProperty("layer" + i, names.get(i));
      }
      json.add("textures", textures);
      // The path follows the item's model id, for example "other:item/gem" gives
      // assets/other/models/item/gem.json.
      return new ModelEntryBuilder(this.item.getModel()).build(json);
   }
}
