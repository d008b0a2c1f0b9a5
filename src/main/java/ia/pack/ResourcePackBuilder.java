/*
 * Builds the client resource pack from in-memory maps of item models, model files, block states,
 * language files, atlases, the default font and pack.mcmeta. The load methods fill those maps,
 * mergeAssets folds in the JSON found in the pack folders and then calls buildAtlases, and
 * compressAsync hands everything to a PackZipper on a background task and records a SHA-1 of the
 * written zip. compressAsync iterates blockStates, langFiles, atlases and fontJson, and resetState
 * clears fontTextures, so all of them must be assigned before a build. After zipping, resetState
 * empties every collection, so each later build must load them again. PNG re-encoding, hex digest
 * helpers and asset-path helpers are static utilities used alongside this flow.
 */
package ia.pack;

import com.google.common.io.BaseEncoding;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.MalformedJsonException;

import dev.lone.itemsadder.Main;

import ia.nms.items.MaterialResolver;
import ia.nms.version.VersionInfo;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.CodeSource;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import lombok.SneakyThrows;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.plugin.Plugin;

public class ResourcePackBuilder {
   /**
    * When both protection flags are false, compressAsync logs that the zip will not be protected;
    * both flags are passed to PackZipper unchanged.
    */
   private final boolean protectionOne;
   private final boolean protectionTwo;
   /**
    * Extensions read from config and passed to PackZipper when the zip is created.
    */
   private final HashSet ignoredExtensions;
   /**
    * Only matters when text effects are enabled: it picks which vertex script variant
    * compressAsync writes to the SCRIPT_V path.
    */
   private final boolean hideScoreboardNumbers;
   private final boolean textEffectsEnabled;
   /**
    * SHA-1 of the finished zip file; null until computeDigest or setDigest assigns it.
    */
   private byte[] digest;
   /**
    * Lowercase hex form of digest, kept in step by computeDigest and setDigest.
    */
   private String digestHex;
   /**
    * Volatile because the background task writes these flags while other threads read them.
    * compressing is true from the call to compressAsync until the task ends. compressed becomes
    * true only after a run without exceptions and after the callback has run.
    */
   public volatile boolean compressing;
   public volatile boolean compressed;
   /**
    * Armor textures, generated files and extra paths. compressAsync clears it once its contents
    * have been handed to the zipper.
    */
   LeatherArmor extraAssets;
   /**
    * Keyed by item model name, for example a material name. compressAsync writes each entry to
    * assets/minecraft/models/item/<key>.json, and mergeAssets replaces the content with the merged
    * models.
    */
   public HashMap itemModels;
   /**
    * Keys are full zip paths; loadItems fills it from the model builders.
    */
   public HashMap modelFiles;
   /**
    * Replaced as a whole by loadBlockStates; keys are full zip paths.
    */
   public HashMap blockStates;
   public JsonObject fontJson;
   /**
    * Language code to LangFile; compressAsync writes each entry to
    * assets/minecraft/lang/<code>.json.
    */
   public HashMap langFiles;
   /**
    * Atlas file name, such as "blocks.json", to a JSON object that holds a "sources" array;
    * buildAtlases creates it.
    */
   public HashMap atlases;
   /**
    * Texture sources reported by the model builders and by the legacy atlas builders. buildAtlases
    * turns part of them into single entries in blocks.json.
    */
   SourceEntryList sourceEntries;
   /**
    * Texture files used by accepted bitmap font providers and by font images; mergeAssets
    * recreates the list on each call.
    */
   public List fontTextures;
   /**
    * Set by loadPackMeta and zipped as pack.mcmeta.
    */
   JsonObject packMeta;

   /**
    * Reads every zip and effect option from config once. A change to those options only takes
    * effect in a new builder.
    */
   public ResourcePackBuilder(PluginConfig settings) {
      this.digest = null;
      this.digestHex = null;
      this.compressing = false;
      this.compressed = false;
      this.sourceEntries = new SourceEntryList();
      this.packMeta = null;
      this.protectionOne = Main.config.getBoolean("resource-pack.zip.protect-file-from-unzip.protection_1", true);
      this.protectionTwo = Main.config.getBoolean("resource-pack.zip.protect-file-from-unzip.protection_2", true);
      this.ignoredExtensions = new HashSet(Main.config.getStringList("resource-pack.zip.ignore-files-ext"));
      this.hideScoreboardNumbers = Main.config.getBoolean("effects.hide-scoreboard-numbers", false);
      this.textEffectsEnabled = Main.config.getBoolean("effects.text-effects.enabled", false);
      this.extraAssets = LeatherArmor.get(true);
      this.itemModels = new HashMap();
      this.modelFiles = new HashMap();
      // The server.properties check runs only when the pack mode is not NO; the builder is still
      // created when the warning fires.
      if (settings.resourcePackMode != ResourcePackMode.NO && hasServerResourcePack()) {
         Log.warn(" ");
         Log.warn(" ");
         Log.warn(" ");
         Log.warn(" ");
         Log.warn("[Pack] &cERROR: please remove the &6resource-pack &csetting from &6server.properties &cfile. It's in the root folder of the server. Remove it and restart.");
         Log.warn(" ");
         Log.warn(" ");
         Log.warn(" ");
         Log.warn(" ");
      }

   }

   /**
    * Opens the plugin jar as a zip and copies each file entry under contents/ into the plugin data
    * folder. It then rewrites an old internal gui.json font file so that a provider pointing at
    * base/black.png points at char/black.png.
    */
   public static void extractInternalContents() {
      CodeSource src = Main.class.getProtectionDomain().getCodeSource();
      if (src != null) {
         Plugin instance = Main.getPlugin();
         if (Main.debugMode) {
            Log.info(ChatColor.AQUA + "[Pack] Extracting internal contents from .jar");
         }

         URL jar = src.getLocation();
         boolean extracted = false;

         try (ZipInputStream zip = new ZipInputStream(jar.openStream())) {
            while(true) {
               ZipEntry e = zip.getNextEntry();
               if (e == null) {
                  break;
               }

               String name = e.getName();
               // Directory entries and entries outside contents/ are skipped. Because the scan
               // ends at the first outside entry after an extraction, contents/ entries placed
               // after another block in the jar are not reached.
               if (!name.startsWith("contents/") || e.isDirectory()) {
                  // stop at the first entry after the contents/ block
                  if (extracted && !name.startsWith("contents/")) {
                     break;
                  }
               } else {
                  extracted = true;
                  // The target path repeats the entry name under the data folder, for example
                  // contents/a/b.json becomes <dataFolder>/contents/a/b.json.
                  File toFile = new File(instance.getDataFolder() + File.separator + name);
                  // Files that already exist are never overwritten, so files the user has edited
                  // survive a restart.
                  if (!toFile.exists()) {
                     // The bytes are read through Plugin.getResource rather than the zip stream.
                     // An entry that getResource cannot find is skipped without a message.
                     InputStream fromFile = instance.getResource(name);
                     if (fromFile != null) {
                        FileUtils.copyInputStreamToFile(fromFile, toFile);
                        Log.info(ChatColor.AQUA + "[Pack] - Extracted " + name);
                     }
                  }
               }
            }

            // migrate old gui.json files that still point to base/black.png
            try {
               File guiFileOld = new File(instance.getDataFolder() + "/contents/_iainternal/resourcepack/assets/_iainternal/font/gui.json");
               if (guiFileOld.exists()) {
                  JsonObject json = JsonUtils.readJson(guiFileOld);
                  Iterator providerIterator = json.get("providers").getAsJsonArray().iterator();

                  while(providerIterator.hasNext()) {
                     JsonElement pro = (JsonElement)providerIterator.next();
                     JsonObject provider = pro.getAsJsonObject();
                     // Every provider needs a "file" string, otherwise get returns null and the
                     // call throws. The catch below then logs the error and leaves the file
                     // unchanged.
                     if (provider.get("file").getAsString().equals("base/black.png")) {
                        provider.addProperty("file", "char/black.png");
                     }
                  }

                  // The file is written back even when no provider matched.
                  FileUtils.write(guiFileOld, JsonUtils.toJson(json));
               }
            } catch (Throwable e) {
               Log.error("[Pack] Failed to update old 'contents/_iainternal' files. Consider deleting the folder and regenerate your pack.", e);
            }

            if (Main.debugMode) {
               Log.info(ChatColor.GREEN + "[Pack] DONE extracting internal contents from .jar");
            }
         } catch (IOException e) {
            Log.error("[Pack] ERROR EXTRACTING internal contents!", e);
         }
      } else {
         Log.warn("[Pack] ERROR EXTRACTING internal contents! Try to download the plugin JAR again and restart.");
      }
   }

   /**
    * The path comes from PackRegistry. Per java.io.File, a missing file reports length 0 and
    * lastModified 0, so size and date helpers still return values.
    */
   public File getPackFile() {
      return new File(PackRegistry.packPath);
   }

   public String getPackSize() {
      return FileUtils.byteCountToDisplaySize(this.getPackFile().length());
   }

   public String getPackModified() {
      return (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date(this.getPackFile().lastModified()));
   }

   /**
    * Backslashes become forward slashes, so Windows paths print the same way as Unix ones.
    */
   public String getPackPath() {
      return PathUtils.absolutePath(this.getPackFile()).replace("\\", "/");
   }

   public byte[] getDigest() {
      return this.digest;
   }

   public String getDigestHex() {
      return this.digestHex;
   }

   /**
    * Sets the flags on the calling thread before submitting, so callers see compressing as true at
    * once. The task then adds entries in a fixed order: text effect scripts, armor assets, player
    * models, fixed templates, generated models, block states, languages, atlases, fonts and
    * pack.mcmeta. After that it calls finish, resets state, compresses, computes the digest and
    * runs the callback.
    */
   public void compressAsync(Runnable callback, ProgressCallback progress) {
      this.compressed = false;
      this.compressing = true;
      AsyncRunner.submit(() -> {
         if (!this.protectionOne && !this.protectionTwo) {
            Log.info(ChatColor.YELLOW + "[!] Your zip file WON'T be protected from unzip (as set in config.yml)");
         } else {
            Log.info(ChatColor.GREEN + "[OK] Your zip file will be protected from unzip (as set in config.yml)");
         }

         Log.info(ChatColor.AQUA + "[Pack] Compressing resource_pack ... ");

         try {
            PackZipper zip = new PackZipper(PackRegistry.packPath, this.ignoredExtensions, this.protectionOne, this.protectionTwo);
            // When text effects are on, the fragment and j scripts are always added, and only the
            // vertex script has two variants.
            if (this.textEffectsEnabled) {
               if (this.hideScoreboardNumbers) {
                  zip.addInternal("internal/s/sb/v.internal", InternalPaths.SCRIPT_V);
               } else {
                  zip.addInternal("internal/s/normal/v.internal", InternalPaths.SCRIPT_V);
               }

               zip.addInternal("internal/s/normal/f.internal", InternalPaths.SCRIPT_F);
               zip.addInternal("internal/s/normal/j.internal", InternalPaths.SCRIPT_J);
            }

            if (Features.armorShaders || Features.customArmorTextures) {
               if (Features.armorShaders) {
                  // With extra assets enabled, the fragment shader text is read from the jar and
                  // %TEX_RES% is replaced. For example, a textureResolution of 32 puts "32" into
                  // the shader. Generated leather layers are used instead of the templates.
                  if (this.extraAssets.isEnabled()) {
                     InputStream shaderIn = this.getClass().getResourceAsStream("/internal/as/a.internal");
                     if (shaderIn != null) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(shaderIn, StandardCharsets.UTF_8));
                        String shaderFsh = reader.lines().collect(Collectors.joining("\n"));
                        reader.close();
                        // The replaced text is encoded as UTF-8 and stored under the core armor
                        // shader path.
                        shaderFsh = shaderFsh.replace("%TEX_RES%", String.valueOf(this.extraAssets.textureResolution));
                        zip.add(new ByteArrayInputStream(shaderFsh.getBytes(StandardCharsets.UTF_8)), "assets/minecraft/shaders/core/rendertype_armor_cutout_no_cull.fsh");
                     } else {
                        Log.warn("Corrupted JAR! Can't find '/internal/as/a.internal' file inside the JAR!");
                     }

                     zip.addInternal("internal/as/b.internal", "assets/minecraft/shaders/core/rendertype_armor_cutout_no_cull.json");
                     zip.addInternal("internal/as/c.internal", "assets/minecraft/shaders/core/rendertype_armor_cutout_no_cull.vsh");
                     zip.add(this.extraAssets.leatherLayer1, "assets/minecraft/textures/models/armor/leather_layer_1.png");
                     zip.add(this.extraAssets.leatherLayer2, "assets/minecraft/textures/models/armor/leather_layer_2.png");
                     zip.addInternal("templates/textures/leather_layer_1_overlay.png", "assets/minecraft/textures/models/armor/leather_layer_1_overlay.png");
                     zip.addInternal("templates/textures/leather_layer_2_overlay.png", "assets/minecraft/textures/models/armor/leather_layer_2_overlay.png");
                  } else {
                     // Armor shaders are on but extra assets are disabled, so only the template
                     // leather textures are added.
                     this.addLeatherTemplates(zip);
                  }
               }

               if (Features.customArmorTextures) {
                  // Keys of generatedFiles are zip paths, and each value's bytes are stored as-is.
                  this.extraAssets.generatedFiles.forEach((BiConsumer<String, ByteArrayOutputStream>) (k, v) -> {
                     zip.add(v, k);
                  });
               }

               for (String providerPath : (ArrayList<String>) this.extraAssets.extraPaths) {
                  zip.addPath(providerPath);
               }

               zip.addPath("assets/minecraft/textures/models/armor/leather_layer_1.png");
               zip.addPath("assets/minecraft/textures/models/armor/leather_layer_2.png");
               zip.addPath("assets/minecraft/textures/models/armor/leather_layer_1_overlay.png");
               zip.addPath("assets/minecraft/textures/models/armor/leather_layer_2_overlay.png");
               zip.addInternal("internal/emissive.properties", "assets/minecraft/optifine/emissive.properties");
               // Clearing here happens after every extra asset has been passed to the zipper, so
               // nothing queued above is lost.
               this.extraAssets.clear();
            } else {
               // Neither armor feature is on, so only the template leather textures are added,
               // unless skipLeatherTemplates is set.
               this.addLeatherTemplates(zip);
            }

            if (Features.playerModels) {
               zip.addInternal("internal/player/parm_left_3.json", "assets/_iainternal/models/entity/player/parm_left_3.json");
               zip.addInternal("internal/player/parm_left_3.json", "assets/_iainternal/models/entity/player/parm_left_3.json");
               zip.addInternal("internal/player/parm_right_4.json", "assets/_iainternal/models/entity/player/parm_right_4.json");
               zip.addInternal("internal/player/pbody_2.json", "assets/_iainternal/models/entity/player/pbody_2.json");
               zip.addInternal("internal/player/phead_0.json", "assets/_iainternal/models/entity/player/phead_0.json");
               zip.addInternal("internal/player/pleg_left_1.json", "assets/_iainternal/models/entity/player/pleg_left_1.json");
               zip.addInternal("internal/player/pleg_right_5.json", "assets/_iainternal/models/entity/player/pleg_right_5.json");
               zip.addInternal("internal/player/sus_6.json", "assets/_iainternal/models/entity/player/sus_6.json");
               zip.addInternal("internal/pp/q.internal", InternalPaths.PARTICLE_Q);
               zip.addInternal("internal/pp/y.internal", InternalPaths.PARTICLE_Y);
            }

            // These templates are added on every build, whatever the features.
            zip.addInternal("templates/textures/empty.png", "assets/minecraft/textures/item/empty.png");
            zip.addInternal("templates/textures/black.png", "assets/minecraft/textures/char/black.png");
            zip.addInternal("templates/models/item/base/furniture_big_painting.json", "assets/minecraft/models/item/base/furniture_big_painting.json");
            zip.addInternal("templates/models/item/base/furniture_long_painting.json", "assets/minecraft/models/item/base/furniture_long_painting.json");
            zip.addInternal("templates/models/item/base/furniture_painting.json", "assets/minecraft/models/item/base/furniture_painting.json");
            zip.addInternal("templates/models/item/base/furniture_tall_painting.json", "assets/minecraft/models/item/base/furniture_tall_painting.json");
            zip.addInternal("templates/models/block/base/block_tile.json", "assets/minecraft/models/block/base/block_tile.json");
            zip.addInternal("templates/models/block/original/brown_mushroom_block.json", "assets/minecraft/models/block/original/brown_mushroom_block.json");
            zip.addInternal("templates/models/block/original/chorus_plant.json", "assets/minecraft/models/block/original/chorus_plant.json");
            zip.addInternal("templates/models/block/original/mushroom_stem.json", "assets/minecraft/models/block/original/mushroom_stem.json");
            zip.addInternal("templates/models/block/original/note_block.json", "assets/minecraft/models/block/original/note_block.json");
            zip.addInternal("templates/models/block/original/red_mushroom_block.json", "assets/minecraft/models/block/original/red_mushroom_block.json");
            zip.addInternal("templates/models/block/spawner.json", "assets/minecraft/models/block/spawner.json");
            // Item model keys become file names, for example "paper" goes to
            // assets/minecraft/models/item/paper.json.
            this.itemModels.forEach((BiConsumer<String, JsonObject>) (k, v) -> {
               zip.add(v, "assets/minecraft/models/item/" + k + ".json");
            });
            // Model file and block state keys are already complete zip paths, so they are used
            // unchanged.
            this.modelFiles.forEach((BiConsumer<String, JsonObject>) (k, v) -> {
               zip.add(v, k);
            });
            this.blockStates.forEach((BiConsumer<String, JsonObject>) (k, v) -> {
               zip.add(v, k);
            });
            this.langFiles.forEach((BiConsumer<String, LangFile>) (k, v) -> {
               zip.add(v.getJson(), "assets/minecraft/lang/" + k + ".json");
            });
            // Atlas keys already include ".json", so only the folder is prefixed.
            this.atlases.forEach((BiConsumer<String, JsonObject>) (k, v) -> {
               zip.add(v, "assets/minecraft/atlases/" + k);
            });
            // The same font object is written as default.json and, with uniformFont, also as
            // uniform.json.
            zip.add(this.fontJson, "assets/minecraft/font/default.json");
            if (Features.uniformFont) {
               zip.add(this.fontJson, "assets/minecraft/font/uniform.json");
            }

            zip.add(this.packMeta, "pack.mcmeta");
            zip.finish();
            // resetState runs after finish and before compress. It empties every collection and
            // nulls fontJson and packMeta, so a later build must load them all again before
            // calling compressAsync.
            this.resetState();
            // The digest is recomputed only when compress reports success; otherwise the previous
            // digest and hex remain.
            if (zip.compress(progress)) {
               this.computeDigest();
            }

            // Progress is reported as 1.0 even when compress returned false.
            if (progress != null) {
               progress.run(1.0D);
            }
         } catch (Exception e) {
            e.printStackTrace();
            this.compressing = false;
            return;
         }

         // The callback runs on the background thread before compressed is set, so a callback that
         // reads compressed still sees false.
         if (callback != null) {
            callback.run();
         }

         this.compressed = true;
         this.compressing = false;
      });
   }

   /**
    * Adds the four leather template textures unless skipLeatherTemplates is set.
    */
   private void addLeatherTemplates(PackZipper zip) {
      if (!Features.skipLeatherTemplates) {
         zip.addInternal("templates/textures/leather_layer_1.png", "assets/minecraft/textures/models/armor/leather_layer_1.png");
         zip.addInternal("templates/textures/leather_layer_2.png", "assets/minecraft/textures/models/armor/leather_layer_2.png");
         zip.addInternal("templates/textures/leather_layer_1_overlay.png", "assets/minecraft/textures/models/armor/leather_layer_1_overlay.png");
         zip.addInternal("templates/textures/leather_layer_2_overlay.png", "assets/minecraft/textures/models/armor/leather_layer_2_overlay.png");
      }
   }

   @SneakyThrows
   public byte[] computeDigest() {
      try (InputStream in = new FileInputStream(this.getPackFile())) {
         this.digest = DigestUtils.sha1(in);
      }

      if (this.digest != null) {
         this.digestHex = this.toHex(this.digest);
      } else {
         this.digestHex = BaseEncoding.base16().lowerCase().encode("null".getBytes());
      }

      return this.digest;
   }

   /**
    * Stores a digest supplied by the caller and derives the hex the same way computeDigest does,
    * so getDigestHex always matches getDigest.
    */
   public byte[] setDigest(byte[] newDigest) {
      this.digest = newDigest;
      if (this.digest != null) {
         this.digestHex = this.toHex(this.digest);
      } else {
         this.digestHex = BaseEncoding.base16().lowerCase().encode("null".getBytes());
      }

      return this.digest;
   }

   /**
    * Decodes lowercase base16 text, for example "0aff" becomes the bytes 0x0a and 0xff.
    */
   public static byte[] decodeHex(String hex) {
      return BaseEncoding.base16().lowerCase().decode(hex);
   }

   /**
    * Returns null for a null input; otherwise lowercase hex, for example the bytes 0x0a and 0xff
    * become "0aff".
    */
   public String toHex(byte[] hash) {
      return hash == null ? null : BaseEncoding.base16().lowerCase().encode(hash);
   }

   /**
    * Items in the minecraft namespace are skipped with a warning. A multi-model item builds one
    * model per map entry, and each goes through ModelEntryBuilder keyed by that entry's key. Other
    * items use SingleModelBuilder. A null result adds nothing, and a later model with the same key
    * replaces an earlier one.
    */
   public void loadItems(HashMap items) {
      for (CustomItem ci : (Collection<CustomItem>) items.values()) {
         if (ci.getNamespace().equals("minecraft")) {
            Log.warn("Please don't use 'minecraft' as namespace. Item '" + ci.getNamespacedID() + "'. File: " + ci.getConfigFile().getPath());
         } else if (ci.isMultiModel()) {
            MultiModelBuilder multiModel = new MultiModelBuilder(ci, this);
            Map allModelsMap = multiModel.buildAll();

            for (Map.Entry entry : (Set<Map.Entry>) allModelsMap.entrySet()) {
               ModelEntryBuilder modelEntryBuilder = new ModelEntryBuilder((String)entry.getKey());
               ModelResult modelBuilt = modelEntryBuilder.build((JsonObject)entry.getValue());
               if (modelBuilt != null) {
                  this.modelFiles.put(modelBuilt.key, modelBuilt.json);
                  this.sourceEntries.addAll(modelBuilt.sources);
               }
            }
         } else {
            SingleModelBuilder builder = new SingleModelBuilder(ci);
            ModelResult model = builder.build();
            if (model != null) {
               this.modelFiles.put(model.key, model.json);
               this.sourceEntries.addAll(model.sources);
            }
         }
      }
   }

   /**
    * Replaces blockStates with the builder's output; earlier entries are not kept.
    */
   public void loadBlockStates(HashMap blocks) {
      BlockStateBuilder blockStateBuilder = new BlockStateBuilder(blocks.values());
      this.blockStates = blockStateBuilder.build();
   }

   /**
    * Replaces fontJson; mergeAssets later appends providers from the pack folders to this object.
    */
   public void loadFonts(HashMap fonts) {
      FontBuilder builder = new FontBuilder(fonts.values());
      this.fontJson = builder.build();
   }

   /**
    * Starts from a blocks.json atlas whose sources array is kept in jsonArray, then merges every
    * *.json under minecraft/atlases/ of each pack folder by file name. A pack folder's blocks.json
    * therefore appends its sources to this same array, and the generated single entries follow at
    * the end.
    */
   void buildAtlases() {
      this.atlases = new HashMap();
      JsonObject jsonObject = new JsonObject();
      JsonArray jsonArray = new JsonArray();
      jsonObject.add("sources", jsonArray);
      this.atlases.put("blocks.json", jsonObject);

      for (File folder : (List<File>) PackRegistry.getInstance().packFolders) {
         File atlasesFolder = new File(folder, "minecraft/atlases/");
         if (!atlasesFolder.exists()) {
            continue;
         }

         for (File atlasFile : (ArrayList<File>) PathUtils.listFiles(atlasesFolder, (f) -> {
            return f.getName().endsWith(".json");
         })) {
            try {
               JsonObject json = JsonUtils.readJson(atlasFile);
               // A file without a "sources" array throws. That is caught below and logged as an
               // error, and the file is skipped. JSON syntax errors are logged as warnings
               // instead.
               if (json.has("sources") && json.get("sources").isJsonArray()) {
                  if (!this.atlases.containsKey(atlasFile.getName())) {
                     this.atlases.put(atlasFile.getName(), json);
                  } else {
                     ((JsonObject)this.atlases.get(atlasFile.getName())).get("sources").getAsJsonArray().addAll(json.getAsJsonArray("sources"));
                  }
               } else {
                  throw new RuntimeException("Atlas file has invalid 'sources' attribute.");
               }
            } catch (JsonSyntaxException | MalformedJsonException e) {
               Log.warn("Malformed JSON file. File: " + PathUtils.displayPath(atlasFile.getAbsolutePath()));
               Log.warn(e.getMessage());
            } catch (Throwable e) {
               Log.error("Error opening a custom atlas file. Make sure it's valid or delete it. File: " + PathUtils.displayPath(atlasFile.getAbsolutePath()), e);
            }
         }
      }

      // When the option is on, which it is by default, sources from the extra packs are added
      // first. Then every collected source whose path has neither /textures/item/ nor
      // /textures/block/ becomes a {"type":"single"} entry. For example, a source under
      // textures/entity/ is added and one under textures/item/ is not.
      if (Main.config.getBoolean("resource-pack.1_19_3_atlas_support", true)) {
         for (File packFolder : (List<File>) PackRegistry.getExtraPacks()) {
            LegacyAtlasBuilder legacyAtlasBuilder = new LegacyAtlasBuilder(packFolder);
            ModelResult atlasResult = legacyAtlasBuilder.build();
            if (atlasResult != null) {
               this.sourceEntries.addAll(atlasResult.sources);
            }
         }

         for (SourceEntry entry : (Iterable<SourceEntry>) this.sourceEntries) {
            if (!entry.path.contains("/textures/item/") && !entry.path.contains("/textures/block/")) {
               JsonObject obj = new JsonObject();
               obj.addProperty("type", "single");
               obj.addProperty("resource", entry.resource);
               jsonArray.add(obj);
            }
         }
      }
   }

   /**
    * Builds one item model per material from its list and stores it under ItemModelEntry's key; a
    * repeated key replaces the earlier model.
    */
   public void loadCustomModels(HashMap map) {
      for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
         ItemModelEntry itemModelEntry = new ItemModelEntry((Material)entry.getKey(), (List)entry.getValue());
         this.itemModels.put(itemModelEntry.getKey(), itemModelEntry.build());
      }

   }

   /**
    * Reloads only the extra assets whose feature is enabled.
    */
   public void reloadExtras() {
      if (Features.armorShaders) {
         this.extraAssets.reloadTextures();
      }

      if (Features.customArmorTextures) {
         this.extraAssets.reloadGenerated();
      }

   }

   /**
    * Empties every collection and nulls fontJson and packMeta. The maps themselves stay allocated,
    * so the load methods can refill them.
    */
   private void resetState() {
      this.itemModels.clear();
      this.modelFiles.clear();
      this.blockStates.clear();
      this.langFiles.clear();
      this.atlases.clear();
      this.fontTextures.clear();
      this.sourceEntries.clear();
      this.fontJson = null;
      this.packMeta = null;
      this.extraAssets.reset();
   }

   /**
    * Reads server.properties from the working directory. Returns true only when resource-pack is
    * present and is neither "" nor " ". Any read failure returns false after a warning.
    */
   public static boolean hasServerResourcePack() {
      try {
         FileReader reader = new FileReader("server.properties");
         BufferedReader br = new BufferedReader(reader);
         Properties props = new Properties();
         props.load(br);
         br.close();
         String url = props.getProperty("resource-pack");
         return url != null && !url.equals("") && !url.equals(" ");
      } catch (Exception e) {
         Log.warn("Failed to read server.properties (you can probably ignore this): " + e.getMessage());
         e.printStackTrace();
         return false;
      }
   }

   /**
    * Uses the pack.mcmeta that PackRegistry finds, with font image placeholders replaced before
    * parsing, or else a fresh {"pack":{}}. pack_format is always overwritten with the server's
    * value, and description is set only when absent. If the file has no "pack" object,
    * getAsJsonObject returns null and the call throws. Only a warning is logged, and packMeta
    * keeps the parsed object without pack_format.
    */
   public void loadPackMeta() {
      File mcMetaFile = PackRegistry.findFile("pack.mcmeta");

      try {
         if (mcMetaFile != null && mcMetaFile.exists()) {
            String content = FontImageReplacer.replaceFontImages(FileUtils.readFileToString(mcMetaFile, StandardCharsets.UTF_8));
            this.packMeta = PackRegistry.gson.fromJson(content, JsonObject.class);
         } else {
            this.packMeta = new JsonObject();
            this.packMeta.add("pack", new JsonObject());
         }

         this.packMeta.getAsJsonObject("pack").addProperty("pack_format", VersionInfo.getPackFormat());
         if (!this.packMeta.getAsJsonObject("pack").has("description")) {
            this.packMeta.getAsJsonObject("pack").addProperty("description", Log.description);
         }
      } catch (Throwable e) {
         Log.warn("Error reading/writing pack.mcmeta file: " + e.getMessage());
      }

   }

   /**
    * Re-encodes the PNGs of every pack folder in PackRegistry order.
    */
   public void compressAllFolders() {
      for (File folderIA : (List<File>) PackRegistry.getInstance().packFolders) {
         compressFolder(folderIA);
      }

   }

   public static void compressFolder(File folder) {
      compressPngs(folder);
   }

   /**
    * Re-encodes each PNG not yet marked as handled. The file is replaced only when the result is
    * smaller, and it is marked in both cases, so it is not tried again. Totals add the re-encoded
    * size even when the original is kept: a 10 KB file that encodes to 12 KB stays on disk but
    * adds 12 KB to the logged result.
    */
   public static void compressPngs(File resourcePackFolder) {
      StopWatch stopWatch = new StopWatch();
      int numFilesCompressed = 0;
      long totalBytesOriginal = 0L;
      long totalBytesCompressed = 0L;
      if (!resourcePackFolder.exists()) {
         Log.warn("Error stripping metadata. Respack folder not found!");
      } else {
         boolean writerCreated = false;
         ImageWriter writer = null;
         ImageWriteParam param = null;
         List files = new ArrayList(FileUtils.listFiles(resourcePackFolder, new String[]{"png"}, true));
         int filesSize = files.size();

         for(int i = 0; i < filesSize; ++i) {
            File file = (File)files.get(i);

            try {
               if (!isCompressionHandled(file)) {
                  long fileSize = file.length();
                  totalBytesOriginal += fileSize;

                  BufferedImage image;
                  try (InputStream fileIn = Files.newInputStream(file.toPath());
                       ImageInputStream imageInputStream = ImageIO.createImageInputStream(fileIn)) {
                     // The first registered PNG reader is used. If none exists, next throws, and
                     // the per-file catch reports it.
                     Iterator readers = ImageIO.getImageReadersByFormatName("png");
                     ImageReader reader = (ImageReader)readers.next();
                     // Forward-only seeking is enough for a single read of image 0; metadata is
                     // still read because ignoreMetadata is false.
                     reader.setInput(imageInputStream, true, false);
                     image = reader.read(0);
                     reader.dispose();
                  }

                  ByteArrayOutputStream encoded = new ByteArrayOutputStream();

                  try (MemoryCacheImageOutputStream stream = new MemoryCacheImageOutputStream(encoded)) {
                     // the writer is created once from the first image and reused
                     if (!writerCreated) {
                        ImageTypeSpecifier type = ImageTypeSpecifier.createFromRenderedImage(image);
                        Iterator writers = ImageIO.getImageWriters(type, "png");
                        writer = (ImageWriter)writers.next();
                        param = writer.getDefaultWriteParam();
                        writerCreated = true;
                     }

                     // The shared writer is pointed at a new memory stream for each file and uses
                     // the default write parameters.
                     writer.setOutput(stream);
                     writer.write(null, new IIOImage(image, null, null), param);
                     long compressedSize = encoded.size();
                     // Only a strictly smaller encoding replaces the file; equal or larger results
                     // leave it untouched.
                     if (compressedSize < fileSize) {
                        byte[] bytes = encoded.toByteArray();

                        try (OutputStream os = new FileOutputStream(file)) {
                           os.write(bytes, 0, encoded.size());
                           ++numFilesCompressed;
                        }
                     }

                     totalBytesCompressed += compressedSize;
                     // Marking happens only after a successful encode. A file that fails earlier
                     // stays unmarked and is retried on the next run.
                     markCompressionHandled(file);
                  }
               }
            } catch (Throwable e) {
               // The path in the message is made relative by removing the folder's absolute path.
               Log.warn("Error stripping metadata of file '" + file.getAbsolutePath().replace(resourcePackFolder.getAbsolutePath(), "") + "': " + e.getMessage());
            }
         }

         if (writer != null) {
            writer.dispose();
         }

         // The summary is logged only when at least one file was rewritten.
         if (numFilesCompressed > 0) {
            Log.info(ChatColor.GREEN + "Compressed " + numFilesCompressed + " PNGs in " + stopWatch.elapsedMillis() + "ms. " + PathUtils.formatBytes(totalBytesOriginal) + "->" + PathUtils.formatBytes(totalBytesCompressed));
         }

      }
   }

   /**
    * Marker name shared by markCompressionHandled and isCompressionHandled.
    */
   private static void markCompressionHandled(File file) {
      FileMarkers.mark(file, "ia_compression_handled");
   }

   private static boolean isCompressionHandled(File file) {
      return FileMarkers.isMarked(file, "ia_compression_handled");
   }

   public static void removeGroups(JsonObject json) {
      json.remove("groups");
   }

   /**
    * Two phases merge item models. First, the JSON files in each pack folder's
    * minecraft/models/item are merged by file name. Second, the generated itemModels are merged
    * into them, each getting a trailing placeholder override. The result replaces itemModels. Font
    * providers from each folder's default.json are then appended to fontJson, font image files are
    * collected, and atlases are rebuilt. fontJson must already be set by loadFonts, and
    * buildAtlases relies on sourceEntries from loadItems.
    */
   public void mergeAssets() {
      this.fontTextures = new ArrayList();
      HashMap customModelDataItems = new HashMap();
      List packFolders = PackRegistry.getInstance().packFolders;

      for (File folder : (List<File>) packFolders) {
         // listFiles returns null when the folder is not a directory or cannot be read, so such
         // folders are skipped.
         if (folder.listFiles(File::isDirectory) == null) {
            continue;
         }

         File modelsFolder = new File(folder, "minecraft/models");
         if (!modelsFolder.exists()) {
            continue;
         }

         File itemFolder = new File(modelsFolder, "item");
         if (!itemFolder.exists()) {
            continue;
         }

         File[] listFiles = itemFolder.listFiles(File::isFile);
         if (listFiles == null) {
            continue;
         }

         for (File modelFile : listFiles) {
            try {
               JsonObject modelFileJson = (JsonObject)(new JsonParser()).parse(FileUtils.readFileToString(modelFile, StandardCharsets.UTF_8.toString()));
               String fileName = modelFile.getName();
               String modelName = FilenameUtils.removeExtension(fileName);
               // A model without overrides is stored with put, so it replaces any model of the
               // same name merged from an earlier folder.
               if (!modelFileJson.has("overrides")) {
                  customModelDataItems.put(modelName, modelFileJson);
               } else if (customModelDataItems.containsKey(modelName)) {
                  JsonObject alreadyMergedModelFile = (JsonObject)customModelDataItems.get(modelName);
                  JsonArray overridesArray = modelFileJson.getAsJsonArray("overrides");
                  if (alreadyMergedModelFile.has("overrides")) {
                     JsonArray alreadyMergedOverrides = alreadyMergedModelFile.getAsJsonArray("overrides");
                     // Collects every custom_model_data already present in the merged model, as
                     // the reference for duplicate checks.
                     JsonArray cmdArray = JsonUtils.jsonPath(alreadyMergedModelFile).read("$.overrides[?(@.predicate)].predicate[?(@.custom_model_data)].custom_model_data");

                     for (JsonElement override : overridesArray) {
                        // Each override must carry predicate.custom_model_data. One without it
                        // makes get(0) throw, the catch below reports it as malformed JSON, and
                        // the file's remaining overrides are not processed.
                        JsonArray matches = JsonUtils.jsonPath(override).read("$.predicate[?(@.custom_model_data)]");
                        JsonObject predicate = matches.get(0).getAsJsonObject();
                        JsonElement customModelData = predicate.get("custom_model_data");
                        if (customModelData != null) {
                           // cmdArray is read once before the loop, so it holds only values from
                           // earlier files. Two overrides with the same value in one file are both
                           // added.
                           if (cmdArray.contains(customModelData)) {
                              Log.debug("Duplicate CustomModelData " + customModelData.getAsInt() + " for item '" + modelName + "'. File: " + PathUtils.pathOf(modelFile));
                           } else {
                              // The material comes from the file name, for example paper.json
                              // gives "paper". The override is kept only when no custom item
                              // already uses that material with that custom_model_data.
                              Material material = MaterialResolver.fromName(modelName);
                              if (material != null) {
                                 CustomItem customItem = PackRegistry.getInstance().getItem(material, customModelData.getAsInt());
                                 if (customItem == null) {
                                    alreadyMergedOverrides.add(override);
                                 } else {
                                    Log.debug("Skipped CustomModelData '" + customModelData.getAsInt() + "' for item override '" + fileName + "'. Already used by ItemsAdder custom item '" + customItem.displayName + "'. Item file: " + customItem.getConfigFile().getPath());
                                 }
                              } else {
                                 Log.debug("Cannot find Bukkit material for model file: " + PathUtils.pathOf(modelFile));
                              }
                           }
                        }
                     }
                  } else {
                     // The earlier model has no overrides, so the new array is attached as-is,
                     // without duplicate or custom item checks.
                     alreadyMergedModelFile.add("overrides", overridesArray);
                  }
               } else {
                  customModelDataItems.put(modelName, modelFileJson);
               }
            } catch (IOException e) {
               Log.error("Failed to process item file: " + PathUtils.pathOf(modelFile), e);
            } catch (Throwable e) {
               Log.warn("Malformed JSON " + PathUtils.pathOf(modelFile));
               Log.warn(e.getMessage());
            }
         }
      }

      // Appends each generated model's overrides to the file model of the same name, or stores the
      // generated model when no file model exists. The merged overrides are then normalized.
      for (Map.Entry itemModelEntry : (Set<Map.Entry>) this.itemModels.entrySet()) {
         try {
            String itemID = (String)itemModelEntry.getKey();
            JsonObject generatedModel = (JsonObject)itemModelEntry.getValue();
            JsonObject itemJsonFile = (JsonObject)customModelDataItems.get(itemID);
            if (itemJsonFile != null) {
               if (!itemJsonFile.has("overrides")) {
                  itemJsonFile.add("overrides", new JsonArray());
               }

               itemJsonFile.getAsJsonArray("overrides").addAll(generatedModel.getAsJsonArray("overrides"));
            } else {
               itemJsonFile = generatedModel;
               customModelDataItems.put(itemID, itemJsonFile);
            }

            ItemModelEntry.normalizeOverrides(itemJsonFile);
            JsonArray allOverrides = itemJsonFile.get("overrides").getAsJsonArray();

            try {
               // If the last override does not point at item/<id>, a placeholder with that
               // override's custom_model_data plus one is appended. For example, a last value of
               // 1005 on paper adds {"predicate":{"custom_model_data":1006},"model":"item/paper"}.
               // An empty array, or a last override without model or custom_model_data, throws,
               // and the catch below skips the placeholder.
               JsonObject lastOverride = allOverrides.get(allOverrides.size() - 1).getAsJsonObject();
               if (!lastOverride.get("model").getAsString().equals("item/" + itemID)) {
                  JsonObject placeholderOverride = new JsonObject();
                  int highestCustomModelData = lastOverride.get("predicate").getAsJsonObject().get("custom_model_data").getAsInt();
                  placeholderOverride.add("predicate", new JsonObject());
                  placeholderOverride.getAsJsonObject("predicate").addProperty("custom_model_data", highestCustomModelData + 1);
                  placeholderOverride.addProperty("model", "item/" + itemID);
                  allOverrides.add(placeholderOverride);
               }
            } catch (Exception e) {
               // no placeholder when the last override lacks a model or custom_model_data
            }
         } catch (Throwable e) {
            Log.error("Failed to process item file: " + itemModelEntry.getKey(), e);
         }
      }

      // Afterwards, itemModels also holds the pack folders' item models that had no generated
      // counterpart, so compressAsync writes those as well.
      this.itemModels.clear();
      this.itemModels.putAll(customModelDataItems);
      customModelDataItems.clear();
      if (!this.fontJson.has("providers")) {
         this.fontJson.add("providers", new JsonArray());
      }

      for (File folder : (List<File>) packFolders) {
         File fontFile = new File(folder, "minecraft/font/default.json");
         if (!fontFile.exists()) {
            continue;
         }

         JsonObject jsonFontFile;
         try {
            jsonFontFile = JsonUtils.readJson(fontFile);
         } catch (JsonSyntaxException | MalformedJsonException e) {
            Log.warn("Malformed JSON file. File: " + PathUtils.displayPath(fontFile.getAbsolutePath()));
            Log.warn(e.getMessage());
            continue;
         } catch (Throwable e) {
            Log.error("Error opening a custom font file. Make sure it's valid or delete it. File: " + PathUtils.displayPath(fontFile.getAbsolutePath()), e);
            continue;
         }

         if (jsonFontFile == null || !jsonFontFile.has("providers")) {
            continue;
         }

         // Recomputed for each font file, so it covers providers accepted from earlier folders but
         // not ones from the same file.
         JsonArray existingChars = this.collectChars(this.fontJson);
         JsonArray providers = this.fontJson.getAsJsonArray("providers");

         for (JsonElement jsonElement : jsonFontFile.getAsJsonArray("providers")) {
            try {
               JsonObject charObj = jsonElement.getAsJsonObject();
               // Providers that are not bitmap are appended without any checks.
               if (charObj.has("type") && charObj.get("type").getAsString().equals("bitmap")) {
                  if (!charObj.has("file")) {
                     Log.debug("Missing 'file' property for provider. File: " + PathUtils.pathOf(fontFile));
                     Log.debug(JsonUtils.toJson(charObj, true, true).replace("\\\"", "\""));
                  } else if (!charObj.has("chars")) {
                     Log.debug("Missing 'chars' property for provider '" + charObj.get("file").getAsString() + "'. File: " + PathUtils.pathOf(fontFile));
                  } else {
                     boolean noDuplicates = true;
                     JsonArray chars = charObj.getAsJsonArray("chars");

                     // Whole row strings are compared by equality, so a row that shares only some
                     // characters with an existing row is not flagged. Any duplicate row drops the
                     // whole provider.
                     for (JsonElement element : chars) {
                        if (existingChars.contains(element)) {
                           this.logFontWarning("Duplicate char ", element, charObj, fontFile);
                           if (element.isJsonPrimitive()) {
                              FontImage fontImage = PackRegistry.getInstance().fontImages.findByChar(element.getAsString());
                              if (fontImage != null) {
                                 Log.debug("It's already used by an ItemsAdder font_image '" + fontImage.getNamespacedID() + "'.");
                              }
                           }

                           noDuplicates = false;
                        }
                     }

                     if (noDuplicates) {
                        if (charObj.has("ascent") && charObj.has("height")) {
                           int ascent = charObj.get("ascent").getAsInt();
                           int height = charObj.get("height").getAsInt();
                           // An ascent above height is only logged; the provider is still added.
                           if (ascent > height) {
                              this.logFontWarning("Ascent " + ascent + " higher than height " + height + " ", chars, charObj, fontFile);
                           }
                        }

                        String file = charObj.get("file").getAsString();
                        if (!file.startsWith("minecraft:")) {
                           // A namespaced file such as "ns:font/a.png" becomes
                           // assets/ns/textures/font/a.png. A plain "font/a" becomes
                           // assets/minecraft/textures/font/a, and toAssetPath then appends
                           // ".png".
                           String texturePath = file.contains(":") ? "assets/" + file.replace(":", "/textures/") : "assets/minecraft/textures/" + file;
                           String texturePathPng = toAssetPath(texturePath, "png");
                           File texture = PackRegistry.findAsset(texturePathPng);
                           // A provider whose texture cannot be found in any pack is dropped, and
                           // the loop moves on to the next provider.
                           if (texture == null || !texture.exists()) {
                              this.logFontWarning("png not found for ", chars, charObj, fontFile);
                              continue;
                           }

                           providers.add(jsonElement);
                           this.fontTextures.add(texture);
                           continue;
                        }

                        // Files in the minecraft namespace are accepted without a texture lookup
                        // and are not added to fontTextures.
                        providers.add(jsonElement);
                     }
                  }
               } else {
                  providers.add(jsonElement);
               }
            } catch (Throwable e) {
               Log.error("Error reading JSON file: " + PathUtils.pathOf(fontFile), e);
            }
         }
      }

      // Every font image that has a file contributes its texture, whether or not a provider above
      // referenced it.
      for (Map.Entry entry : (Set<Map.Entry>) PackRegistry.getInstance().fontImages.entries.entrySet()) {
         FontImage fontImage = (FontImage)entry.getValue();
         File imageFile = fontImage.getFile();
         if (imageFile != null) {
            this.fontTextures.add(imageFile);
         }
      }

      // Runs last, so the blocks atlas sees the sources collected by loadItems.
      this.buildAtlases();
   }

   /**
    * Builds the debug message from chars: a one-element array prints that single entry, and other
    * shapes print their JSON text. Each is shown with FontImage.toUnicode of the same text and the
    * provider's file.
    */
   private void logFontWarning(String prefix, JsonElement chars, JsonObject charObj, File fontFile) {
      String fileSuffix = "'. File: " + PathUtils.pathOf(fontFile);
      if (chars.isJsonArray()) {
         if (chars.getAsJsonArray().size() == 1) {
            JsonElement firstChar = chars.getAsJsonArray().get(0);
            Log.debug(prefix + firstChar.getAsString() + " (" + FontImage.toUnicode(firstChar.getAsString()) + ") '" + charObj.get("file").getAsString() + fileSuffix);
         } else {
            Log.debug(prefix + chars + " (" + FontImage.toUnicode(chars.toString()) + ") '" + charObj.get("file").getAsString() + fileSuffix);
         }
      } else if (chars.isJsonPrimitive()) {
         Log.debug(prefix + chars.getAsString() + " (" + FontImage.toUnicode(chars.getAsString()) + ") '" + charObj.get("file").getAsString() + fileSuffix);
      } else {
         Log.debug(prefix + chars + " (" + FontImage.toUnicode(chars.toString()) + ") '" + charObj.get("file").getAsString() + fileSuffix);
      }

   }

   /**
    * Flattens the chars arrays of every provider that has one into a single array of row strings.
    * This is the set that mergeAssets uses for duplicate checks.
    */
   JsonArray collectChars(JsonObject json) {
      JsonArray charsArray = JsonUtils.jsonPath(json).read("$.providers[?(@.chars)].chars");
      JsonArray chars = new JsonArray();
      Iterator charsIterator = charsArray.iterator();

      while(charsIterator.hasNext()) {
         JsonElement jsonElement = (JsonElement)charsIterator.next();
         chars.addAll(jsonElement.getAsJsonArray());
      }

      return chars;
   }

   /**
    * Adds "assets/" when missing, turns ":" into "/", and appends the extension when the path does
    * not end with it. For example ("ns:item/sword", "png") gives "assets/ns/item/sword.png", and a
    * path already ending in "png" is kept.
    */
   public static String toAssetPath(String path, String extension) {
      String prefix = "";
      if (!path.startsWith("assets/")) {
         prefix = "assets/";
      }

      path = prefix + path.replace(":", "/");
      if (!path.endsWith(extension)) {
         path = path + "." + extension;
      }

      return path;
   }

   /**
    * Like toAssetPath, but ":" becomes "/<assetType.str>/". For a str of s, "ns:a/b" with
    * extension json gives "assets/ns/s/a/b.json".
    */
   public static String toNamespacedAssetPath(String path, AssetType assetType, String extension) {
      String prefix = "";
      if (!path.startsWith("assets/")) {
         prefix = "assets/";
      }

      path = prefix + path.replace(":", "/" + assetType.str + "/");
      if (!path.endsWith(extension)) {
         path = path + "." + extension;
      }

      return path;
   }

   /**
    * True for "minecraft:stone" and for "stone", which has no namespace; false for "ns:stone".
    */
   public static boolean isVanillaNamespace(String key) {
      return key.startsWith("minecraft:") || !key.contains(":");
   }

   /**
    * Strips the path up to contents/ with PathUtils.replacePath and keeps the first remaining
    * segment. StringUtils.substringBefore returns the whole remainder when it has no "/".
    */
   public static String getContentsNamespace(File file) {
      String relativePath = PathUtils.replacePath(PathUtils.pathOf(file), "contents/");
      relativePath = PathUtils.replacePath(relativePath, "/contents/");
      return StringUtils.substringBefore(relativePath, "/");
   }
}
