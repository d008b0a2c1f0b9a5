/*
 * Walks each namespace folder under the pack's assets/ and turns every png found at any depth
 * below its textures/ folder into a source. Each source pairs the png's zip path with its
 * namespaced texture name. The result carries only the sources, with a null key and json.
 */
package ia.pack;

import java.io.File;

import org.apache.commons.io.FileUtils;

/**
 * Lists every png under a pack's assets/&lt;ns&gt;/textures/ as a source.
 */
public class LegacyAtlasBuilder {
   private final File pack;

   public LegacyAtlasBuilder(File pack) {
      this.pack = pack;
   }

   public ModelResult build() {
      SourceEntryList sources = new SourceEntryList();
      for (File namespace : (Iterable<File>) PathUtils.listFiles(new File(this.pack, "assets"), File::isDirectory)) {
         File textures = new File(namespace, "textures");
         if (!textures.isDirectory()) {
            continue;
         }
         for (File png : FileUtils.listFiles(textures, new String[]{"png"}, true)) {
            // Backslashes become slashes, so Windows paths give the same names. E.g.
            // textures/block/ruby.png in myns gives assets/myns/textures/block/ruby.png and
            // myns:block/ruby, with the trailing .png dropped.
            String name = textures.toPath().relativize(png.toPath()).toString().replace("\\", "/");
            sources.add(new SourceEntry("assets/" + namespace.getName() + "/textures/" + name, namespace.getName() + ":" + name.substring(0, name.length() - 4)));
         }
      }
      return new ModelResult(null, null, sources);
   }
}
