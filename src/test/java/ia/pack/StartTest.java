/*
 * Starts a server process in a temporary folder and checks start-up behaviour: config.yml is
 * written once and honoured for debug output, jar contents are extracted past folder entries, a
 * resource-pack line in server.properties is warned about, and PNGs are recompressed with markers
 * that stop a file from being processed twice.
 */
package ia.pack;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
   @TempDir
   File dir;

   @Test
   void configIsWrittenOnceAndDebugModeLogsDebugLines() throws Exception {
      Server server = new Server(this.dir);
      // The first start writes the bundled config.yml, whose debug mode is off.
      assertFalse(server.start().contains("[DEBUG]"));
      File config = new File(server.data, "config.yml");
      FileUtils.write(config, FileUtils.readFileToString(config, StandardCharsets.UTF_8).replace("debug-mode: false", "debug-mode: true"), StandardCharsets.UTF_8);
      // The edited file is read on the next start rather than replaced, so debug lines appear and
      // the edit survives.
      assertTrue(server.start().contains("[DEBUG]"));
      assertTrue(FileUtils.readFileToString(config, StandardCharsets.UTF_8).contains("debug-mode: true"));
   }

   @Test
   void contentsAfterAFolderEntryOfTheJarAreExtracted() throws Exception {
      Server server = new Server(this.dir);
      // Server.start copies the built jar only when this file is absent, so this hand-made jar is
      // the one used.
      File jar = new File(this.dir, "plugins/PackBuilder.jar");
      jar.getParentFile().mkdirs();
      // the jar as built, with a folder entry and its file right after the first contents/ file
      try (ZipFile from = new ZipFile(Server.jar()); ZipOutputStream out = new ZipOutputStream(new FileOutputStream(jar))) {
         for (ZipEntry entry : Collections.list(from.entries())) {
            // A new entry carrying only the name lets ZipOutputStream compute sizes and CRC for
            // the copied bytes, instead of taking the old entry's compressed size.
            out.putNextEntry(new ZipEntry(entry.getName()));
            from.getInputStream(entry).transferTo(out);
            if (entry.getName().endsWith("gui.json")) {
               out.putNextEntry(new ZipEntry("contents/zz/"));
               out.putNextEntry(new ZipEntry("contents/zz/notes.txt"));
            }
         }
      }
      server.start();
      // Extraction goes past the folder entry and still writes the file that follows it.
      assertTrue(new File(server.data, "contents/zz/notes.txt").exists());
   }

   @Test
   void serverPropertiesResourcePackIsWarnedAboutWhenThePackIsSent() throws Exception {
      Server server = new Server(this.dir);
      File properties = new File(this.dir, "server.properties");
      // server.properties sits in the process's working folder, which is the server folder.
      FileUtils.write(properties, "resource-pack=http://example.invalid/p.zip\n", StandardCharsets.UTF_8);
      // In the default SEND mode, a set resource-pack triggers the warning.
      assertTrue(server.start().contains("please remove the &6resource-pack"));
      // Mode NO sends no pack, so the warning is left out.
      server.config("mode: SEND", "mode: NO");
      assertFalse(server.start().contains("please remove"));
      // With no pairs, the bundled config is rewritten, back to SEND, so only the emptied
      // resource-pack line explains the missing warning.
      server.config();
      FileUtils.write(properties, "resource-pack=\n", StandardCharsets.UTF_8);
      assertFalse(server.start().contains("please remove"));
   }

   @Test
   void pngsAreRecompressedOnceAndDamagedOnesSkipped() throws Exception {
      String folder = "contents/myns/resourcepack/assets/myns/textures/item/";
      // damaged.png starts like a PNG but holds text, so it cannot be read as an image.
      Server server = new Server(this.dir).png(folder + "plain.png", 16, 16, Server.RED).write(folder + "damaged.png", "\u0089PNG broken");
      File plain = new File(server.data, folder + "plain.png");
      File meta = new File(server.data, folder + "meta.png");
      byte[] plainBytes = Files.readAllBytes(plain.toPath());
      // the plain png with a 20,000-byte text chunk after its header
      byte[] chunk = new byte[20012];
      System.arraycopy(new byte[]{0, 0, 0x4e, 0x20, 't', 'E', 'X', 't'}, 0, chunk, 0, 8);
      byte[] metaBytes = new byte[plainBytes.length + chunk.length];
      // 33 bytes is the 8-byte PNG signature plus the 25-byte IHDR chunk, so the new chunk goes
      // right after the header.
      System.arraycopy(plainBytes, 0, metaBytes, 0, 33);
      System.arraycopy(chunk, 0, metaBytes, 33, chunk.length);
      System.arraycopy(plainBytes, 33, metaBytes, 33 + chunk.length, plainBytes.length - 33);
      FileUtils.writeByteArrayToFile(meta, metaBytes);

      String log = server.start();
      // The damaged file is reported, and processing goes on.
      assertTrue(log.contains("Error stripping metadata of file '/myns/textures/item/damaged.png'"));
      // Only meta.png counts as compressed, since plain.png is left byte for byte, as checked
      // below.
      assertTrue(log.contains("Compressed 1 PNGs"));
      // A size under 1000 bytes shows the 20,000-byte chunk was removed.
      assertTrue(meta.length() < 1000);
      assertArrayEquals(plainBytes, Files.readAllBytes(plain.toPath()));
      // Both readable files are marked as handled, and the damaged one is not.
      assertTrue(FileMarkers.isMarked(meta, "ia_compression_handled") && FileMarkers.isMarked(plain, "ia_compression_handled"));
      assertFalse(FileMarkers.isMarked(new File(server.data, folder + "damaged.png"), "ia_compression_handled"));

      // Restoring the large bytes leaves the mark on meta.png in place.
      FileUtils.writeByteArrayToFile(meta, metaBytes);
      // The marked file is not processed again: nothing is compressed and its bytes stay as
      // written.
      assertFalse(server.start().contains("Compressed"));
      assertTrue(Arrays.equals(metaBytes, Files.readAllBytes(meta.toPath())));
   }
}
