/*
 * Runs the plug-in's loaders, mostly in this process through Server.build, and checks what
 * PackRegistry holds: items in file order, blocks, CustomModelData numbering per material, font
 * images, armors, the pack.mcmeta it produces and merged lang files. The first test instead starts
 * a server process twice, to see internal contents extracted, then kept and migrated.
 */
package ia.pack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.bukkit.Material;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RegistryTest {
   /**
    * Each test gets a fresh folder, since each builds its own contents.
    */
   @TempDir
   File dir;

   @Test
   void internalContentsAreExtractedKeptAndMigrated() throws Exception {
      Server server = new Server(this.dir);
      server.start();
      // On the first start, internal contents are written to contents/_iainternal in the data
      // folder.
      File gui = new File(server.data, "contents/_iainternal/resourcepack/assets/_iainternal/font/gui.json");
      assertTrue(FileUtils.readFileToString(gui, StandardCharsets.UTF_8).contains("\"char/black.png\""));
      // A user edit that keeps an old base/ path and adds a key of its own.
      server.write("contents/_iainternal/resourcepack/assets/_iainternal/font/gui.json", "{\"edited\": 1, \"providers\": [{\"type\": \"bitmap\", \"file\": \"base/black.png\"}]}");
      server.start();
      JsonObject json = JsonUtils.readJson(gui);
      // The second start keeps the edited file instead of extracting it again, yet rewrites the
      // old path to char/black.png.
      assertEquals(1, json.get("edited").getAsInt());
      assertEquals("char/black.png", json.getAsJsonArray("providers").get(0).getAsJsonObject().get("file").getAsString());
   }

   @Test
   void configsOfEveryNamespaceAreRegistered() throws Exception {
      new Server(this.dir).contents().build();
      // build fills the singleton registry, so this reads what that build loaded.
      PackRegistry registry = PackRegistry.getInstance();
      // The order follows the config files: myns's items with bad dropped, then other's gem.
      assertEquals(List.of("myns:ruby", "myns:big", "myns:ore", "myns:gem", "other:gem"), List.copyOf(registry.items.keySet()));
      // Server.logs collects messages of the PackBuilder logger in this process, and each build
      // clears it first.
      assertTrue(Server.logs.contains("Unknown material 'NOPE' of item 'myns:bad'. File: contents/myns/configs/items.yml"));
      assertEquals(List.of("myns:ore"), List.copyOf(registry.blocks.keySet()));
      // custom_model_data counts per material, in file order
      assertEquals("myns:ruby", registry.getItem(Material.PAPER, 10000).getNamespacedID());
      assertEquals("myns:big", registry.getItem(Material.PAPER, 10001).getNamespacedID());
      assertEquals("other:gem", registry.getItem(Material.PAPER, 10002).getNamespacedID());
      assertEquals("myns:ore", registry.getItem(Material.STONE, 10000).getNamespacedID());
      assertEquals("myns:gem", registry.getItem(Material.STICK, 10000).getNamespacedID());
      // Only three paper items exist, so 10003 finds none.
      assertNull(registry.getItem(Material.PAPER, 10003));
      // a name without namespace takes the file's
      assertEquals("myns:item/ruby_big", registry.getItem(Material.PAPER, 10001).model);
      assertEquals(List.of("other:misc/gem", "myns:item/ruby"), registry.getItem(Material.PAPER, 10002).textures);
      FontImage heart = (FontImage) registry.fontImages.entries.get("myns:heart");
      // heart is the only font image and receives this char.
      assertEquals("\uE000", heart.character);
      assertEquals("myns:font/heart.png", heart.file);
      assertTrue(registry.armors.containsKey("myns:ruby"));
   }

   @Test
   void packMetaGetsFontImageCharsAndTheServersPackFormat() throws Exception {
      Server server = new Server(this.dir).contents().write("contents/myns/resourcepack/pack.mcmeta", "{\"pack\": {\"description\": \"Hi :heart:\"}}");
      JsonObject pack = server.build().packMeta.getAsJsonObject("pack");
      // The :heart: placeholder in the description is replaced by heart's char.
      assertEquals("Hi \uE000", pack.get("description").getAsString());
      // 15 is the format chosen when no bukkit.version property is set.
      assertEquals(15, pack.get("pack_format").getAsInt());
      // Reporting another server version changes the format. The property is cleared in finally so
      // later tests in this JVM see the default.
      System.setProperty("bukkit.version", "1.21.1-R0.1-SNAPSHOT");
      try {
         assertEquals(34, server.build().packMeta.getAsJsonObject("pack").get("pack_format").getAsInt());
      } finally {
         System.clearProperty("bukkit.version");
      }
      // With truncated JSON, build still returns and logs the read error.
      server.write("contents/myns/resourcepack/pack.mcmeta", "{\"pack\": ");
      server.build();
      assertTrue(Server.logs.stream().anyMatch(l -> l.startsWith("Error reading/writing pack.mcmeta file")));
      new File(server.data, "contents/myns/resourcepack/pack.mcmeta").delete();
      // With no pack.mcmeta left, the description falls back to Log.description.
      assertEquals(Log.description, server.build().packMeta.getAsJsonObject("pack").get("description").getAsString());
   }

   @Test
   void langFilesOfAllPacksAreMergedLaterFolderWinning() throws Exception {
      // Two namespace folders each supply en_us.json, and b, coming after a, wins the shared key.
      new Server(this.dir).write("contents/a/resourcepack/assets/minecraft/lang/en_us.json", "{\"one\": \"a\", \"both\": \"a\"}").write("contents/b/resourcepack/assets/minecraft/lang/en_us.json", "{\"two\": \"b\", \"both\": \"b\"}").build();
      JsonObject json = ((LangFile) PackRegistry.getInstance().langFiles.get("en_us")).getJson();
      // Keys keep a's order with b's value for both, and b's new key is appended.
      assertEquals("{\"one\":\"a\",\"both\":\"b\",\"two\":\"b\"}", json.toString());
   }
}
