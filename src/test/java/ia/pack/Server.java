package ia.pack;

import dev.lone.itemsadder.Main;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Test helper: a server folder with the plug-in's jar in plugins/ and its contents; started by the
 * server stand-in in a process of its own, or its loaders run in this one.
 */
class Server {
   /**
    * Fully opaque colors, so getRGB compares equal after a png round trip.
    */
   static final int RED = 0xFFC80A0A;
   static final int BLUE = 0xFF0A0AC8;
   /**
    * Static and shared by every test in this JVM. build() clears it, start() does not.
    */
   static final List<String> logs = new ArrayList<>();
   /** Log's logger when no plug-in runs; held here so it is not collected with its handler. */
   private static final Logger LOGGER = Logger.getLogger("PackBuilder");
   private static File jar;
   final File dir;
   final File data;

   static {
      LOGGER.addHandler(new Handler() {
         public void publish(LogRecord record) {
            logs.add(record.getMessage());
         }

         public void flush() {
         }

         public void close() {
         }
      });
   }

   Server(File dir) {
      this.dir = dir;
      // The data folder matches the jar's name, plugins/PackBuilder.jar.
      this.data = new File(dir, "plugins/PackBuilder");
   }

   Server write(String path, String text) throws Exception {
      FileUtils.write(new File(this.data, path), text, StandardCharsets.UTF_8);
      return this;
   }

   Server png(String path, int width, int height, int argb) throws Exception {
      BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
      // i % width is x and i / width is y, so every pixel is filled.
      for (int i = 0; i < width * height; i++) {
         image.setRGB(i % width, i / width, argb);
      }
      // ImageIO.write does not create missing folders.
      new File(this.data, path).getParentFile().mkdirs();
      ImageIO.write(image, "png", new File(this.data, path));
      return this;
   }

   /**
    * config.yml as bundled, with each pair of strings replaced.
    */
   Server config(String... replacements) throws Exception {
      String text = IOUtils.toString(Server.class.getResourceAsStream("/config.yml"), StandardCharsets.UTF_8);
      // Replacements come in search/replacement pairs, and every occurrence is replaced. An odd
      // count throws ArrayIndexOutOfBoundsException, and a search string that is absent changes
      // nothing.
      for (int i = 0; i < replacements.length; i += 2) {
         text = text.replace(replacements[i], replacements[i + 1]);
      }
      return this.write("config.yml", text);
   }

   /**
    * Namespace myns: texture items ruby and gem, model item big, block ore, an item of unknown
    * material, font image heart, armor ruby. Namespace other: item gem.
    */
   Server contents() throws Exception {
      this.write("contents/myns/configs/items.yml", "items:\n  ruby: {display_name: Ruby, material: PAPER, textures: [item/ruby]}\n  big: {material: PAPER, model: item/ruby_big}\n  ore: {material: STONE, textures: [block/ore], block: true}\n  bad: {material: NOPE}\n  gem: {material: STICK, textures: [item/ruby]}\nfont_images:\n  heart: {file: font/heart.png, ascent: 8, height: 9}\narmors:\n  ruby: {color: 13115934, layer_1: armor/ruby_layer_1, layer_2: armor/ruby_layer_2}\n");
      this.write("contents/other/configs/a.yml", "items:\n  gem: {material: PAPER, textures: [misc/gem, myns:item/ruby]}\n");
      String textures = "contents/myns/resourcepack/assets/myns/textures/";
      return this.png(textures + "item/ruby.png", 16, 16, RED).png(textures + "block/ore.png", 16, 16, RED).png(textures + "font/heart.png", 8, 8, RED).png(textures + "armor/ruby_layer_1.png", 64, 32, RED).png(textures + "armor/ruby_layer_2.png", 64, 32, BLUE);
   }

   /**
    * Starts the server stand-in in the folder and returns what it printed once it has ended.
    */
   String start(String... jvmArgs) throws Exception {
      // The jar is copied only once per folder, so later starts reuse it.
      if (!new File(this.dir, "plugins/PackBuilder.jar").exists()) {
         FileUtils.copyFile(jar(), new File(this.dir, "plugins/PackBuilder.jar"));
      }
      List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java"));
      command.addAll(Arrays.asList(jvmArgs));
      // the libraries and the stand-in, without target/classes: the plug-in comes from its jar
      command.addAll(List.of("-cp", Arrays.stream(System.getProperty("java.class.path").split(File.pathSeparator)).filter(e -> !e.endsWith("classes")).collect(Collectors.joining(File.pathSeparator)), "org.bukkit.craftbukkit.Main"));
      Process process = new ProcessBuilder(command).directory(this.dir).redirectErrorStream(true).start();
      // Output is read to its end before waitFor, so the child never blocks on a full pipe.
      String output = IOUtils.toString(process.getInputStream(), StandardCharsets.UTF_8);
      process.waitFor();
      return output;
   }

   static File jar() throws Exception {
      // The jar is built once per JVM and reused by every Server.
      if (jar != null) {
         return jar;
      }
      Path classes = Path.of(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI());
      File file = File.createTempFile("PackBuilder", ".jar");
      file.deleteOnExit();
      try (JarOutputStream out = new JarOutputStream(new FileOutputStream(file)); Stream<Path> paths = Files.walk(classes)) {
         // skip(1) drops the root folder itself, whose relative name would be empty.
         for (Path path : (Iterable<Path>) paths.skip(1)::iterator) {
            // Jar entry names need "/" even on Windows.
            String name = classes.relativize(path).toString().replace('\\', '/');
            // Folder entries must end in "/" to be read as folders.
            out.putNextEntry(new JarEntry(Files.isDirectory(path) ? name + "/" : name));
            if (!Files.isDirectory(path)) {
               Files.copy(path, out);
            }
         }
      }
      return jar = file;
   }

   ZipFile zip() throws Exception {
      return new ZipFile(new File(this.data, "output/generated.zip"));
   }

   static String read(ZipFile zip, String name) throws Exception {
      return IOUtils.toString(zip.getInputStream(zip.getEntry(name)), StandardCharsets.UTF_8);
   }

   /**
    * Runs the start in this process with the bundled config.yml, up to compressAsync.
    */
   ResourcePackBuilder build() throws Exception {
      logs.clear();
      // Written to the working directory, not dir, with an empty resource-pack entry.
      FileUtils.write(new File("server.properties"), "resource-pack=\n", StandardCharsets.UTF_8);
      // Always uses the bundled config.yml, so config() edits do not reach build().
      Main.config = YamlConfiguration.loadConfiguration(new InputStreamReader(Server.class.getResourceAsStream("/config.yml")));
      Features.load(Main.config);
      return Main.loadPack(this.data);
   }
}
