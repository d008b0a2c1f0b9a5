package ia.pack;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import lombok.SneakyThrows;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

/**
 * Collects the pack's entries, the first one for a path winning, and writes them to the zip.
 */
public class PackZipper {
   private final String zipPath;
   private final HashSet ignoredExtensions;
   private final boolean protectionOne;
   private final boolean protectionTwo;
   /** Zip path -> bytes; null for a reserved path. */
   private final LinkedHashMap<String, byte[]> entries = new LinkedHashMap<>();

   public PackZipper(String zipPath, HashSet ignoredExtensions, boolean protectionOne, boolean protectionTwo) {
      this.zipPath = zipPath;
      this.ignoredExtensions = ignoredExtensions;
      this.protectionOne = protectionOne;
      this.protectionTwo = protectionTwo;
   }

   public void add(JsonObject json, String path) {
      // The first add for a path wins; later adds for the same path are silently dropped.
      this.entries.putIfAbsent(path, JsonUtils.toJson(json).getBytes(StandardCharsets.UTF_8));
   }

   @SneakyThrows
   public void add(InputStream in, String path) {
      // The stream is always closed, even when the path is already taken.
      try (InputStream stream = in) {
         this.entries.putIfAbsent(path, IOUtils.toByteArray(stream));
      }
   }

   public void add(ByteArrayOutputStream out, String path) {
      this.entries.putIfAbsent(path, out.toByteArray());
   }

   public void addInternal(String resource, String path) {
      // The resource is looked up from the jar root.
      InputStream in = this.getClass().getResourceAsStream("/" + resource);
      if (in == null) {
         Log.warn("Corrupted JAR! Can't find '/" + resource + "' file inside the JAR!");
      } else {
         this.add(in, path);
      }
   }

   /**
    * Reserves a path, so no pack folder file goes there.
    */
   public void addPath(String path) {
      // A null value marks the path as taken but is never written; an existing entry is left
      // unchanged.
      this.entries.putIfAbsent(path, null);
   }

   /**
    * Adds every pack folder file whose path is free and whose extension is not ignored.
    */
   @SneakyThrows
   public void finish() {
      for (File folder : (List<File>) PackRegistry.getInstance().packFolders) {
         for (File file : FileUtils.listFiles(folder, null, true)) {
            // The path is relative to the assets folder, with Windows separators turned into "/".
            String path = "assets/" + folder.toPath().relativize(file.toPath()).toString().replace("\\", "/");
            // The extension is matched without its dot, e.g. "psd"; a reserved path also counts as
            // taken.
            if (!this.entries.containsKey(path) && !this.ignoredExtensions.contains(FilenameUtils.getExtension(path))) {
               this.entries.put(path, FileUtils.readFileToByteArray(file));
            }
         }
      }
   }

   public boolean compress(ProgressCallback progress) {
      File file = new File(this.zipPath);
      // Creates the output folder if it is missing.
      file.getParentFile().mkdirs();
      List<Map.Entry<String, byte[]>> files = new ArrayList<>();
      // Reserved paths with null bytes are left out of the zip.
      this.entries.entrySet().stream().filter(e -> e.getValue() != null).forEach(files::add);
      try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
         if (this.protectionTwo) {
            // a file named like the assets folder: extracting tools can't create the folder
            zip.putNextEntry(new ZipEntry("assets"));
            zip.closeEntry();
         }
         for (int i = 0; i < files.size(); i++) {
            if (this.protectionOne) {
               // a folder named like the file: extracting tools can't write the file
               zip.putNextEntry(new ZipEntry(files.get(i).getKey() + "/"));
               zip.closeEntry();
            }
            zip.putNextEntry(new ZipEntry(files.get(i).getKey()));
            zip.write(files.get(i).getValue());
            zip.closeEntry();
            if (progress != null) {
               // Reported after each file: the 3rd of 4 gives 0.75, and the last gives 1.0; with
               // no files it is never called.
               progress.run((i + 1) / (double) files.size());
            }
         }
         return true;
      } catch (Exception e) {
         Log.error("[Pack] Failed to write " + this.zipPath, e);
         return false;
      }
   }
}
