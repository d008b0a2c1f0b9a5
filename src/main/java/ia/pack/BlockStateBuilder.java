/*
 * Builds the note_block blockstate json with one variant for every instrument, note 0 to 24 and
 * powered value, and maps the custom blocks onto those variants in list order. The result map
 * holds a single entry keyed by its zip path, or nothing when there are no blocks.
 */
package ia.pack;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * The note_block states: the n-th custom block takes state n + 1, every other state keeps the
 * original note block model.
 */
public class BlockStateBuilder {
   static final String[] INSTRUMENTS = {"harp", "basedrum", "snare", "hat", "bass", "flute", "bell", "guitar", "chime", "xylophone", "iron_xylophone", "cow_bell", "didgeridoo", "bit", "banjo", "pling"};
   /**
    * Copied into a list, so blocks can be reached by index in the order they had at construction.
    */
   private final List blocks;

   public BlockStateBuilder(Collection blocks) {
      this.blocks = new ArrayList(blocks);
   }

   public HashMap build() {
      HashMap result = new HashMap();
      // With no blocks the map is empty and no blockstate file is produced.
      if (this.blocks.isEmpty()) {
         return result;
      }
      JsonObject variants = new JsonObject();
      int state = 0;
      for (String instrument : INSTRUMENTS) {
         for (int note = 0; note <= 24; note++) {
            for (String powered : new String[]{"false", "true"}) {
               JsonObject variant = new JsonObject();
               // block is the state minus one, so state 0 (harp, note 0, unpowered) keeps the
               // original model and block 0 takes state 1 (harp, note 0, powered). There are 16 x
               // 25 x 2 = 800 states, so blocks past index 798 get no variant.
               int block = state++ - 1;
               variant.addProperty("model", block >= 0 && block < this.blocks.size() ? ((CustomItem) this.blocks.get(block)).getNamespace() + ":block/" + ((CustomItem) this.blocks.get(block)).id : "minecraft:block/original/note_block");
               variants.add("instrument=" + instrument + ",note=" + note + ",powered=" + powered, variant);
            }
         }
      }
      JsonObject json = new JsonObject();
      json.add("variants", variants);
      result.put("assets/minecraft/blockstates/note_block.json", json);
      return result;
   }
}
