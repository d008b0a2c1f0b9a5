/*
 * On enable, stores this plugin and its config in static fields, loads the feature switches,
 * extracts the bundled contents and builds a pack from the data folder with loadPack. It then
 * calls compressAsync with two callbacks: one logs the pack's path, size, modification time and
 * SHA-1 when compression is done, the other logs progress. loadPack reads the static config, so it
 * needs onEnable to have set that field first.
 */
package dev.lone.itemsadder;

import ia.pack.Features;
import ia.pack.Log;
import ia.pack.PackRegistry;
import ia.pack.PluginConfig;
import ia.pack.ResourcePackBuilder;

import java.io.File;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plug-in's start: reads config.yml and the contents/ folders, then builds and zips the pack.
 */
public class Main extends JavaPlugin {
   public static FileConfiguration config;
   public static boolean debugMode;
   private static Plugin plugin;

   public static Plugin getPlugin() {
      return plugin;
   }

   @Override
   public void onEnable() {
      // Set first, so getPlugin() returns this instance to everything called below.
      plugin = this;
      // Writes the bundled config.yml only when the data folder has none, so getConfig reads a
      // file the user can edit.
      this.saveDefaultConfig();
      config = this.getConfig();
      // A missing debug-mode key means false.
      debugMode = config.getBoolean("debug-mode", false);
      Features.load(config);
      ResourcePackBuilder.extractInternalContents();
      ResourcePackBuilder builder = loadPack(this.getDataFolder());
      // Progress comes as a fraction and is logged through Log.debug; e.g. 0.456 is logged as
      // Compressing 46%.
      builder.compressAsync(() -> {
         Log.info("[Pack] Path: " + builder.getPackPath());
         Log.info("[Pack] Size: " + builder.getPackSize());
         Log.info("[Pack] Modified: " + builder.getPackModified());
         Log.info("[Pack] SHA-1: " + builder.getDigestHex());
      }, progress -> Log.debug("[Pack] Compressing " + Math.round(progress * 100) + "%"));
   }

   /**
    * Reads the contents/ folders of the data folder into a new builder, ready for compressAsync.
    */
   public static ResourcePackBuilder loadPack(File dataFolder) {
      PackRegistry registry = PackRegistry.getInstance();
      // load clears every registry map before it reads, so calling loadPack again does not pile up
      // old entries.
      registry.load(dataFolder);
      // PluginConfig wraps the static config, which must already be set.
      ResourcePackBuilder builder = new ResourcePackBuilder(new PluginConfig(config));
      builder.compressAllFolders();
      builder.reloadExtras();
      builder.loadItems(registry.items);
      builder.loadBlockStates(registry.blocks);
      builder.loadFonts(registry.fontImages.entries);
      builder.loadCustomModels(registry.itemsByMaterial);
      // The registry's map is handed over by reference, not copied.
      builder.langFiles = registry.langFiles;
      builder.loadPackMeta();
      builder.mergeAssets();
      return builder;
   }
}
