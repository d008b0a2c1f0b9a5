/*
 * Checks the zip that a server process writes to output/generated.zip: which generated, internal
 * and pack files it holds or leaves out, its logged SHA-1, the two protections that make the unzip
 * tool fail while java.util.zip still reads it, and armor baking into leather layers, shaders and
 * CIT files. One test drives ResourcePackBuilder in this process to follow compressAsync progress
 * and the pack details, and another checks the hex digest helpers.
 */
package ia.pack;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZipTest {
   @TempDir
   File dir;

   @Test
   void zipHoldsGeneratedInternalAndPackFilesOnce() throws Exception {
      // String.replace swaps every match, so the enabled pair turns on each feature with that key.
      // The other pairs turn on the uniform font, player models and hidden scoreboard numbers.
      Server server = new Server(this.dir).contents().config("uniform-font: false", "uniform-font: true", "player-models: false", "player-models: true", "hide-scoreboard-numbers: false", "hide-scoreboard-numbers: true", "enabled: false", "enabled: true")
         .write("contents/myns/resourcepack/pack.mcmeta", "{\"pack\": {\"description\": \"x\"}}")
         .write("contents/myns/resourcepack/assets/minecraft/lang/en_us.json", "{\"k\": \"v\"}")
         .write("contents/myns/resourcepack/assets/myns/sounds/a.ogg", "ogg")
         .write("contents/myns/resourcepack/assets/myns/textures/item/ruby.psd", "psd");
      String log = server.start();
      File file = new File(server.data, "output/generated.zip");
      // The logged SHA-1 matches the bytes of the file on disk.
      assertTrue(log.contains("[Pack] SHA-1: " + DigestUtils.sha1Hex(FileUtils.readFileToByteArray(file))));
      List<String> names = new ArrayList<>();
      // ZipInputStream reads entries from their local headers in stored order, which the position
      // checks below need.
      try (ZipInputStream in = new ZipInputStream(new FileInputStream(file))) {
         for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
            names.add(e.getName());
         }
      }
      // No name appears twice.
      assertEquals(names.size(), new HashSet<>(names).size());
      // protection two: an empty file "assets" first; protection one: a folder before each file
      assertEquals("assets", names.get(0));
      // The folder entry named after pack.mcmeta sits right before the file itself.
      assertEquals("pack.mcmeta/", names.get(names.indexOf("pack.mcmeta") - 1));
      // Every generated kind, the merged lang file, pack sounds and textures, and internal files
      // must be present.
      for (String name : new String[]{"pack.mcmeta", "assets/minecraft/models/item/paper.json", "assets/myns/models/item/ruby.json", "assets/minecraft/blockstates/note_block.json", "assets/minecraft/font/default.json", "assets/minecraft/font/uniform.json", "assets/minecraft/lang/en_us.json", "assets/minecraft/atlases/blocks.json", "assets/minecraft/models/block/original/note_block.json", "assets/minecraft/textures/item/empty.png", "assets/myns/sounds/a.ogg", "assets/myns/textures/item/ruby.png", "assets/_iainternal/font/gui.json", InternalPaths.SCRIPT_F, InternalPaths.SCRIPT_J, InternalPaths.PARTICLE_Q, "assets/_iainternal/models/entity/player/sus_6.json"}) {
         assertTrue(names.contains(name), name);
      }
      assertFalse(names.contains("assets/myns/textures/item/ruby.psd"));
      try (ZipFile zip = server.zip()) {
         // The internal script is copied unchanged from the bundled resource.
         assertEquals(IOUtils.toString(ZipTest.class.getResourceAsStream("/internal/s/sb/v.internal"), "UTF-8"), Server.read(zip, InternalPaths.SCRIPT_V));
         // armor features off: the template leather layers
         assertArrayEquals(IOUtils.toByteArray(ZipTest.class.getResourceAsStream("/templates/textures/leather_layer_1.png")), IOUtils.toByteArray(zip.getInputStream(zip.getEntry("assets/minecraft/textures/models/armor/leather_layer_1.png"))));
      }
      // Turning on skip-leather-templates leaves the template layers out entirely.
      server.config("skip-leather-templates: false", "skip-leather-templates: true").start();
      try (ZipFile zip = server.zip()) {
         assertNull(zip.getEntry("assets/minecraft/textures/models/armor/leather_layer_1.png"));
      }
   }

   @Test
   void protectedZipIsReadByJavaButNotExtracted() throws Exception {
      Server server = new Server(this.dir).contents();
      // Protection is on in the bundled config, and the start says so.
      assertTrue(server.start().contains("Your zip file will be protected"));
      try (ZipFile zip = server.zip()) {
         // java.util.zip still finds and reads pack.mcmeta.
         assertTrue(Server.read(zip, "pack.mcmeta").contains("pack_format"));
      }
      // The unzip tool fails on the protected zip and exits non-zero.
      assertNotEquals(0, unzip(server, "protected"));
      // Both protections are turned off in one call, since each pair is applied in turn.
      server.config("protection_1: true", "protection_1: false", "protection_2: true", "protection_2: false");
      assertTrue(server.start().contains("Your zip file WON'T be protected"));
      // Now unzip succeeds and the files land on disk.
      assertEquals(0, unzip(server, "plain"));
      assertTrue(new File(this.dir, "plain/assets/myns/models/item/ruby.json").isFile());
   }

   private int unzip(Server server, String folder) throws Exception {
      // Runs unzip from the PATH, quiet and overwriting, into a folder under the test folder. Its
      // output goes to unzip.log and its exit code is returned.
      return new ProcessBuilder("unzip", "-o", "-q", new File(server.data, "output/generated.zip").getPath(), "-d", new File(this.dir, folder).getPath()).redirectErrorStream(true).redirectOutput(new File(this.dir, "unzip.log")).start().waitFor();
   }

   @Test
   void compressReportsProgressThenDigest() throws Exception {
      // build loads the pack in this process and returns the builder before compressAsync is
      // called.
      ResourcePackBuilder builder = new Server(this.dir).contents().build();
      List<Double> progress = new ArrayList<>();
      // A one-slot array lets the lambda write to it. It starts true, so the check below passes
      // only if the callback ran and saw compressed still false.
      boolean[] compressedInCallback = {true};
      // The first lambda runs when compressing is done, and the second receives each progress
      // value.
      builder.compressAsync(() -> compressedInCallback[0] = builder.compressed, progress::add);
      // Polls for the flag at most 300 × 100 ms, which is 30 seconds.
      for (int i = 0; i < 300 && !builder.compressed; i++) {
         Thread.sleep(100);
      }
      assertTrue(builder.compressed);
      // The finish callback ran before compressed was set to true.
      assertFalse(compressedInCallback[0]);
      // Progress ends at exactly 1.0.
      assertEquals(1.0, progress.get(progress.size() - 1));
      File file = builder.getPackFile();
      assertEquals(DigestUtils.sha1Hex(FileUtils.readFileToByteArray(file)), builder.getDigestHex());
      assertEquals(file.getAbsolutePath(), builder.getPackPath());
      assertEquals(FileUtils.byteCountToDisplaySize(file.length()), builder.getPackSize());
      // getPackModified has one-second resolution, so both sides are compared in whole seconds.
      assertEquals(file.lastModified() / 1000, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(builder.getPackModified()).getTime() / 1000);
   }

   @Test
   void digestHexRoundTrips() {
      // Built directly, without loading a pack, to test the digest helpers.
      ResourcePackBuilder builder = new ResourcePackBuilder(new PluginConfig(dev.lone.itemsadder.Main.config));
      byte[] digest = {0x0a, (byte) 0xff, 0x10};
      builder.setDigest(digest);
      // Each byte gives two lower-case hex digits: 0x0a becomes 0a, 0xff becomes ff and 0x10
      // becomes 10.
      assertEquals("0aff10", builder.getDigestHex());
      assertArrayEquals(digest, ResourcePackBuilder.decodeHex(builder.toHex(digest)));
      // decodeHex rejects upper-case digits such as these.
      assertThrows(IllegalArgumentException.class, () -> ResourcePackBuilder.decodeHex("0AFF"));
      builder.setDigest(null);
      assertEquals("6e756c6c", builder.getDigestHex());
   }

   @Test
   void armorsAreBakedIntoLeatherStripsAndCitFiles() throws Exception {
      // Turns on armor shaders and custom armor textures, and adds a second armor, sapphire in
      // namespace other, with a blue layer 1 and a red layer 2. ruby has a red layer 1 and a blue
      // layer 2.
      Server server = new Server(this.dir).contents().config("armor-shaders: false", "armor-shaders: true", "custom-armor-textures: false", "custom-armor-textures: true")
         .write("contents/other/configs/b.yml", "armors:\n  sapphire: {color: 255, layer_1: armor/s1, layer_2: armor/s2}\n")
         .png("contents/other/resourcepack/assets/other/textures/armor/s1.png", 64, 32, Server.BLUE)
         .png("contents/other/resourcepack/assets/other/textures/armor/s2.png", 64, 32, Server.RED);
      server.start();
      try (ZipFile zip = server.zip()) {
         BufferedImage layer1 = ImageIO.read(zip.getInputStream(zip.getEntry("assets/minecraft/textures/models/armor/leather_layer_1.png")));
         BufferedImage layer2 = ImageIO.read(zip.getInputStream(zip.getEntry("assets/minecraft/textures/models/armor/leather_layer_2.png")));
         // Each layer image is three 64-pixel-wide slots: a first slot, then one per armor.
         assertEquals(3 * 64, layer1.getWidth());
         // The first slot is transparent (0) at this pixel.
         assertEquals(0, layer1.getRGB(5, 5));
         // Slot 1 holds ruby's red layer and slot 2 sapphire's blue layer, in config order, myns
         // then other.
         assertEquals(Server.RED, layer1.getRGB(64 + 5, 5));
         assertEquals(Server.BLUE, layer1.getRGB(128 + 5, 5));
         // In layer 2, ruby's slot is blue, matching its own layer_2.
         assertEquals(Server.BLUE, layer2.getRGB(64 + 5, 5));
         String shader = Server.read(zip, "assets/minecraft/shaders/core/rendertype_armor_cutout_no_cull.fsh");
         // The shader's %TEX_RES% placeholder is filled in, here with 16 for these layers.
         assertTrue(shader.contains("TEX_RES 16") && !shader.contains("%TEX_RES%"));
         // Source armor pngs are baked into the layers rather than copied into the zip.
         assertNull(zip.getEntry("assets/myns/textures/armor/ruby_layer_1.png"));
         assertNull(zip.getEntry("assets/other/textures/armor/s2.png"));
         String properties = Server.read(zip, "assets/minecraft/optifine/cit/armor/myns_ruby.properties");
         // Each armor gets CIT properties named namespace_id, which link the leather layer to the
         // armor texture and match the configured color through nbt.display.color.
         assertTrue(properties.contains("type=armor\n") && properties.contains("texture.leather_layer_1=myns_ruby_layer_1\n") && properties.contains("nbt.display.color=13115934\n"));
         // sapphire's layer 1 is written next to its properties and stays blue.
         assertEquals(Server.BLUE, ImageIO.read(zip.getInputStream(zip.getEntry("assets/minecraft/optifine/cit/armor/other_sapphire_layer_1.png"))).getRGB(0, 0));
      }
   }
}
