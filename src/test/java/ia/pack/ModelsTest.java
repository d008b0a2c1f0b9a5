/*
 * Checks the pack that a separate server process builds from the shared test contents: generated
 * item, block and font models, note block states, CustomModelData overrides, atlas sources, and
 * how files from resource pack folders merge with the generated ones. One server is started for
 * the class in @BeforeAll, and its zip and log serve the first four tests. The merge test starts
 * its own server in another temporary folder. The last test calls
 * ItemModelEntry.normalizeOverrides directly.
 */
package ia.pack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModelsTest {
   @TempDir
   static File dir;
   static ZipFile zip;
   static String log;

   @BeforeAll
   static void start() throws Exception {
      // Adds an item declared in the minecraft namespace next to the shared contents, so the run
      // also covers that refused case.
      Server server = new Server(dir).contents().write("contents/minecraft/configs/a.yml", "items:\n  clash: {material: DIAMOND, textures: [item/clash]}\n");
      // Keeps everything the process printed, for the warning checked in the first test.
      log = server.start();
      zip = server.zip();
   }

   static JsonObject json(ZipFile zip, String name) throws Exception {
      return JsonParser.parseString(Server.read(zip, name)).getAsJsonObject();
   }

   @Test
   void itemsGetTheirModelsAndTextureSources() throws Exception {
      // other:gem names misc/gem without a namespace and myns:item/ruby with one. The first takes
      // the file's namespace, other, and each texture becomes one layer in list order.
      assertEquals("{\"parent\":\"minecraft:item/generated\",\"textures\":{\"layer0\":\"other:misc/gem\",\"layer1\":\"myns:item/ruby\"}}", Server.read(zip, "assets/other/models/item/gem.json"));
      // myns:big names its own model, so no model is generated for it.
      assertNull(zip.getEntry("assets/myns/models/item/big.json"));
      // ore is a block item, so it gets a cube_all block model with its texture on all faces, and
      // its item model only inherits from that.
      assertEquals("{\"parent\":\"minecraft:block/cube_all\",\"textures\":{\"all\":\"myns:block/ore\"}}", Server.read(zip, "assets/myns/models/block/ore.json"));
      assertEquals("{\"parent\":\"myns:block/ore\"}", Server.read(zip, "assets/myns/models/item/ore.json"));
      // The minecraft namespace is refused with a warning, and no model is written for that item.
      assertTrue(log.contains("Please don't use 'minecraft' as namespace. Item 'minecraft:clash'"));
      assertNull(zip.getEntry("assets/minecraft/models/item/clash.json"));
      // a texture named by an item, though no png of it exists, is listed in the atlas
      assertTrue(Server.read(zip, "assets/minecraft/atlases/blocks.json").contains("{\"type\":\"single\",\"resource\":\"other:misc/gem\"}"));
   }

   @Test
   void customBlocksTakeTheFirstNoteBlockStatesAfterTheDefault() throws Exception {
      // Every combination of instrument, note 0 to 24 and powered is present: 16 × 25 × 2 = 800
      // variants.
      JsonObject variants = json(zip, "assets/minecraft/blockstates/note_block.json").getAsJsonObject("variants");
      assertEquals(16 * 25 * 2, variants.size());
      // The default state keeps the vanilla look through a model kept under block/original.
      assertEquals("minecraft:block/original/note_block", variants.getAsJsonObject("instrument=harp,note=0,powered=false").get("model").getAsString());
      // The first state after the default goes to the only custom block, myns:ore.
      assertEquals("myns:block/ore", variants.getAsJsonObject("instrument=harp,note=0,powered=true").get("model").getAsString());
      // The last state is unused and stays vanilla.
      assertEquals("minecraft:block/original/note_block", variants.getAsJsonObject("instrument=pling,note=24,powered=true").get("model").getAsString());
   }

   @Test
   void fontImagesBecomeBitmapProviders() throws Exception {
      // heart's ascent 8 and height 9 come from its config, its file path gains the namespace, and
      // its char is the first one handed out.
      assertEquals("{\"type\":\"bitmap\",\"file\":\"myns:font/heart.png\",\"ascent\":8,\"height\":9,\"chars\":[\"\uE000\"]}", json(zip, "assets/minecraft/font/default.json").getAsJsonArray("providers").get(0).toString());
   }

   @Test
   void materialModelsOverrideByCustomModelDataWithAPlaceholderLast() throws Exception {
      // paper's three items take 10000 to 10002 in config order, followed by a 10003 entry that
      // points back at the plain item/paper model.
      String overrides = json(zip, "assets/minecraft/models/item/paper.json").getAsJsonArray("overrides").toString();
      assertEquals("[{\"predicate\":{\"custom_model_data\":10000},\"model\":\"myns:item/ruby\"},{\"predicate\":{\"custom_model_data\":10001},\"model\":\"myns:item/ruby_big\"},{\"predicate\":{\"custom_model_data\":10002},\"model\":\"other:item/gem\"},{\"predicate\":{\"custom_model_data\":10003},\"model\":\"item/paper\"}]", overrides);
   }

   /**
    * Uses a server folder of its own so the merged files leave the shared zip of the other tests
    * unchanged.
    */
   @Test
   void packAssetsAreMergedIntoTheGeneratedOnes(@TempDir File other) throws Exception {
      String pack = "contents/zz/resourcepack/assets/minecraft/";
      // myns supplies paper.json with ids 20000 and 5. zz, a later folder, supplies 5 again,
      // 10000, which a generated item already holds, and the new id 7. zz also adds a stick model,
      // a broken diamond model, a font with a repeated char, a missing png and a space provider,
      // and an atlas with a directory source.
      Server server = new Server(other).contents().config("debug-mode: false", "debug-mode: true")
         .write("contents/myns/resourcepack/assets/minecraft/models/item/paper.json", "{\"parent\": \"item/generated\", \"overrides\": [{\"predicate\": {\"custom_model_data\": 20000}, \"model\": \"item/paper\"}, {\"predicate\": {\"custom_model_data\": 5}, \"model\": \"a:x\"}]}")
         .write(pack + "models/item/paper.json", "{\"overrides\": [{\"predicate\": {\"custom_model_data\": 5}, \"model\": \"b:dup\"}, {\"predicate\": {\"custom_model_data\": 10000}, \"model\": \"b:taken\"}, {\"predicate\": {\"custom_model_data\": 7}, \"model\": \"b:new\"}]}")
         .write(pack + "models/item/stick.json", "{\"parent\": \"item/handheld\"}")
         .write(pack + "models/item/diamond.json", "{broken")
         .write(pack + "font/default.json", "{\"providers\": [{\"type\": \"bitmap\", \"file\": \"myns:font/heart.png\", \"ascent\": 7, \"height\": 8, \"chars\": [\"\uE000\"]}, {\"type\": \"bitmap\", \"file\": \"myns:font/none.png\", \"ascent\": 7, \"height\": 8, \"chars\": [\"\uE100\"]}, {\"type\": \"bitmap\", \"file\": \"myns:font/heart.png\", \"ascent\": 7, \"height\": 8, \"chars\": [\"\uE101\"]}, {\"type\": \"space\", \"advances\": {\" \": 4}}]}")
         .write(pack + "atlases/blocks.json", "{\"sources\": [{\"type\": \"directory\", \"source\": \"custom\", \"prefix\": \"custom/\"}]}");
      String log = server.start();
      try (ZipFile zip = server.zip()) {
         // Traced: id 5 keeps a:x from myns and drops b:dup, 10000 keeps the generated ruby and
         // drops b:taken, and 7 and 20000 stay. The list is sorted by id and has no 10003
         // placeholder.
         assertEquals("[{\"predicate\":{\"custom_model_data\":5},\"model\":\"a:x\"},{\"predicate\":{\"custom_model_data\":7},\"model\":\"b:new\"},{\"predicate\":{\"custom_model_data\":10000},\"model\":\"myns:item/ruby\"},{\"predicate\":{\"custom_model_data\":10001},\"model\":\"myns:item/ruby_big\"},{\"predicate\":{\"custom_model_data\":10002},\"model\":\"other:item/gem\"},{\"predicate\":{\"custom_model_data\":20000},\"model\":\"item/paper\"}]", json(zip, "assets/minecraft/models/item/paper.json").getAsJsonArray("overrides").toString());
         assertTrue(log.contains("Duplicate CustomModelData 5 for item 'paper'"));
         assertTrue(log.contains("Skipped CustomModelData '10000' for item override 'paper.json'"));
         // The pack's stick.json keeps its own parent and gains the generated overrides: gem at
         // 10000 and the item/stick placeholder at 10001.
         assertEquals("{\"parent\":\"item/handheld\",\"overrides\":[{\"predicate\":{\"custom_model_data\":10000},\"model\":\"myns:item/gem\"},{\"predicate\":{\"custom_model_data\":10001},\"model\":\"item/stick\"}]}", Server.read(zip, "assets/minecraft/models/item/stick.json"));
         // The logged path starts at contents/, as PathUtils.displayPath shortens it.
         assertTrue(log.contains("Malformed JSON contents/zz/resourcepack/assets/minecraft/models/item/diamond.json"));

         String providers = json(zip, "assets/minecraft/font/default.json").getAsJsonArray("providers").toString();
         // The pack's first provider repeats the char already given to the generated heart, so it
         // is dropped with a warning.
         assertTrue(log.contains("Duplicate char \uE000 (\\uE000) 'myns:font/heart.png'"));
         // The provider whose png does not exist is dropped.
         assertTrue(log.contains("png not found for \uE100 (\\uE100) 'myns:font/none.png'"));
         // Counts occurrences of heart's char as pieces minus one. This holds because the JSON
         // text ends with a bracket, not with that char.
         assertEquals(1, providers.split("\uE000").length - 1);
         assertFalse(providers.contains("\uE100"));
         // The third provider reuses heart's png under a new char, so it stays, and so does the
         // space provider.
         assertTrue(providers.contains("\uE101") && providers.contains("\"type\":\"space\""));

         String atlas = Server.read(zip, "assets/minecraft/atlases/blocks.json");
         // The pack's own atlas sources come first, and the generated single sources follow them.
         assertTrue(atlas.startsWith("{\"sources\":[{\"type\":\"directory\",\"source\":\"custom\",\"prefix\":\"custom/\"},"));
         assertTrue(atlas.contains("\"myns:font/heart\"") && atlas.contains("\"myns:armor/ruby_layer_1\""));
         // In this run, textures under item/ and block/ are not listed, while the font and armor
         // ones are.
         assertFalse(atlas.contains("myns:item/ruby") || atlas.contains("myns:block/ore"));
      }
      // config returns the server, so the same folder is rebuilt with atlas support off. The
      // earlier ZipFile is closed before this because the output path is reused.
      server.config("1_19_3_atlas_support: true", "1_19_3_atlas_support: false").start();
      try (ZipFile zip = server.zip()) {
         // With support off, only the pack's own source remains and no generated sources are
         // added.
         assertEquals("{\"sources\":[{\"type\":\"directory\",\"source\":\"custom\",\"prefix\":\"custom/\"}]}", Server.read(zip, "assets/minecraft/atlases/blocks.json"));
      }
   }

   @Test
   void overridesAreSortedStablyByCustomModelData() {
      // Ids 3, 1 and 3 with models a, b and c, plus d with no predicate.
      JsonObject json = JsonParser.parseString("{\"overrides\": [{\"predicate\": {\"custom_model_data\": 3}, \"model\": \"a\"}, {\"predicate\": {\"custom_model_data\": 1}, \"model\": \"b\"}, {\"predicate\": {\"custom_model_data\": 3}, \"model\": \"c\"}, {\"model\": \"d\"}]}").getAsJsonObject();
      ItemModelEntry.normalizeOverrides(json);
      // d, lacking a predicate, sorts first and b (1) follows. The two 3s keep their input order,
      // a then c, which shows the sort is stable.
      assertEquals("[{\"model\":\"d\"},{\"predicate\":{\"custom_model_data\":1},\"model\":\"b\"},{\"predicate\":{\"custom_model_data\":3},\"model\":\"a\"},{\"predicate\":{\"custom_model_data\":3},\"model\":\"c\"}]", json.getAsJsonArray("overrides").toString());
   }
}
