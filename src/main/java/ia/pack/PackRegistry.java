/*
 * Singleton that scans the data folder's contents/ directory. Each namespace folder there may hold
 * a resourcepack/ folder, with or without an assets/ folder inside, and yml configs under
 * configs/. load clears every collection, gathers namespaces and config files in sorted order,
 * parses the configs into items, blocks, font images and armors, and then merges the lang json of
 * each pack folder. The static lookups read the singleton's lists, so they see nothing until load
 * has run, and earlier namespaces win.
 */
package ia.pack;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * The contents/ folders: the items, font images and armors of contents/&lt;ns&gt;/configs/*.yml, and
 * the packs of contents/&lt;ns&gt;/resourcepack/.
 */
public class PackRegistry {
   private static final PackRegistry instance = new PackRegistry();
   /**
    * Set by load to output/generated.zip under the data folder.
    */
   public static String packPath;
   public static Gson gson = new Gson();
   /** The assets/ folders of the packs: a file at assets/x zips to "assets/x". */
   public List packFolders = new ArrayList();
   /**
    * The resourcepack folders themselves, searched by findFile; packFolders only gets those that
    * have an assets/ folder.
    */
   List extraPacks = new ArrayList();
   public FontImages fontImages = new FontImages();
   /**
    * Namespaced id -> CustomItem in load order. An id repeated in a later config replaces the
    * earlier entry here, but both stay in itemsByMaterial.
    */
   public HashMap items = new LinkedHashMap();
   /**
    * The items that have block: true, keyed the same way.
    */
   public HashMap blocks = new LinkedHashMap();
   /**
    * Material -> its items in load order; the item at index i got custom model data 10000 + i.
    */
   public HashMap itemsByMaterial = new LinkedHashMap();
   /**
    * Lang name, which is the file name without .json -> keys merged from every pack folder.
    */
   public HashMap langFiles = new HashMap();
   /** Namespaced id -> its section of the armors config. */
   public HashMap armors = new LinkedHashMap();

   public static PackRegistry getInstance() {
      return instance;
   }

   public void load(File dataFolder) {
      packPath = new File(dataFolder, "output/generated.zip").getPath();
      // Every collection is cleared, so a reload keeps nothing from files that were removed.
      this.packFolders.clear();
      this.extraPacks.clear();
      this.fontImages.entries.clear();
      this.items.clear();
      this.blocks.clear();
      this.itemsByMaterial.clear();
      this.langFiles.clear();
      this.armors.clear();
      List configs = new ArrayList();
      List<File> namespaces = PathUtils.listFiles(new File(dataFolder, "contents"), File::isDirectory);
      // Sorting fixes the namespace order, and that order sets which pack folder findAsset checks
      // first.
      Collections.sort(namespaces);
      for (File namespace : namespaces) {
         File pack = new File(namespace, "resourcepack");
         if (pack.isDirectory()) {
            this.extraPacks.add(pack);
            if (new File(pack, "assets").isDirectory()) {
               this.packFolders.add(new File(pack, "assets"));
            }
         }
         File configsFolder = new File(namespace, "configs");
         if (configsFolder.isDirectory()) {
            configs.addAll(FileUtils.listFiles(configsFolder, new String[]{"yml"}, true));
         }
      }
      // Config files are sorted by full path across all namespaces, so custom model data and font
      // chars do not depend on file system order.
      Collections.sort(configs);
      for (File file : (List<File>) configs) {
         this.loadConfig(file);
      }
      for (File folder : (List<File>) this.packFolders) {
         // A key in a later folder replaces the same key from an earlier one, because
         // JsonObject.add overwrites.
         for (File langFile : (List<File>) PathUtils.listFiles(new File(folder, "minecraft/lang"), f -> f.getName().endsWith(".json"))) {
            try {
               JsonObject json = JsonUtils.readJson(langFile);
               LangFile merged = (LangFile) this.langFiles.computeIfAbsent(langFile.getName().replace(".json", ""), k -> new LangFile());
               json.entrySet().forEach(e -> merged.getJson().add(e.getKey(), e.getValue()));
            } catch (Throwable e) {
               Log.warn("Malformed lang file: " + PathUtils.pathOf(langFile) + " " + e.getMessage());
            }
         }
      }
   }

   private void loadConfig(File file) {
      String namespace = ResourcePackBuilder.getContentsNamespace(file);
      YamlConfiguration yml = YamlConfiguration.loadConfiguration(file);
      ConfigurationSection section = yml.getConfigurationSection("items");
      for (String id : keys(section)) {
         ConfigurationSection s = section.getConfigurationSection(id);
         // The material defaults to PAPER; an unknown name skips the item with a warning.
         Material material = Material.matchMaterial(s.getString("material", "PAPER"));
         if (material == null) {
            Log.warn("Unknown material '" + s.getString("material") + "' of item '" + namespace + ":" + id + "'. File: " + PathUtils.pathOf(file));
            continue;
         }
         // The list is fetched before the item is added, so its size is this item's index: the
         // first PAPER item gets 10000 and the second gets 10001.
         List sameMaterial = (List) this.itemsByMaterial.computeIfAbsent(material, k -> new ArrayList());
         List textures = new ArrayList();
         s.getStringList("textures").forEach(t -> textures.add(namespaced(namespace, t)));
         String model = s.getString("model");
         // Textures and a model given without ns: get this config's namespace, and the display
         // name defaults to the id.
         CustomItem item = new CustomItem(namespace, id, file, s.getString("display_name", id), material, 10000 + sameMaterial.size(), textures, model == null ? null : namespaced(namespace, model), s.getBoolean("block", false));
         sameMaterial.add(item);
         this.items.put(item.getNamespacedID(), item);
         if (item.block) {
            this.blocks.put(item.getNamespacedID(), item);
         }
      }
      section = yml.getConfigurationSection("font_images");
      for (String id : keys(section)) {
         ConfigurationSection s = section.getConfigurationSection(id);
         // Chars start at U+E000 and count up in load order, so the third font image gets U+E002.
         String character = String.valueOf((char) (0xE000 + this.fontImages.entries.size()));
         // ascent and height both default to 8.
         FontImage image = new FontImage(namespace, id, namespaced(namespace, s.getString("file")), s.getInt("ascent", 8), s.getInt("height", 8), character);
         this.fontImages.entries.put(image.getNamespacedID(), image);
      }
      section = yml.getConfigurationSection("armors");
      for (String id : keys(section)) {
         // The section is stored unparsed; LeatherArmor reads layer_1, layer_2 and color from it.
         this.armors.put(namespace + ":" + id, section.getConfigurationSection(id));
      }
   }

   private static Set<String> keys(ConfigurationSection section) {
      // A missing section gives an empty set rather than a null to iterate.
      return section == null ? Collections.emptySet() : section.getKeys(false);
   }

   /**
    * A name without "ns:" gets the given namespace.
    */
   public static String namespaced(String namespace, String name) {
      // Any colon counts: a:b stays as it is, while b in namespace ns becomes ns:b.
      return name.contains(":") ? name : namespace + ":" + name;
   }

   public CustomItem getItem(Material material, int customModelData) {
      // Scans that material's items in order; returns null when none has the given custom model
      // data.
      for (CustomItem item : (List<CustomItem>) this.itemsByMaterial.getOrDefault(material, Collections.emptyList())) {
         if (item.customModelData == customModelData) {
            return item;
         }
      }
      return null;
   }

   /**
    * The first pack folder's file at that "assets/..." path, or null.
    */
   public static File findAsset(String zipPath) {
      for (File folder : (List<File>) instance.packFolders) {
         // The leading assets/ is stripped because packFolders already point at assets folders.
         // E.g. assets/myns/textures/a.png is looked up as myns/textures/a.png in each folder, in
         // namespace order.
         File file = new File(folder, zipPath.replaceFirst("^assets/", ""));
         if (file.exists()) {
            return file;
         }
      }
      return null;
   }

   /**
    * The first file of that name at a pack's root, or null.
    */
   public static File findFile(String name) {
      for (File pack : (List<File>) instance.extraPacks) {
         if (new File(pack, name).exists()) {
            return new File(pack, name);
         }
      }
      return null;
   }

   /**
    * Returns the registry's own list, not a copy.
    */
   public static List getExtraPacks() {
      return instance.extraPacks;
   }
}
