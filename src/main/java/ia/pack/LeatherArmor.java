/*
 * Builds armor textures from the registry's armors map in two separate ways. reloadTextures draws
 * the bundled leather layer and each armor's layer texture into one wide png strip per layer and
 * records which textures were used. reloadGenerated writes an optifine CIT properties file and
 * copies of both layer pngs for each armor. Results live in the fields of a shared instance that
 * get(true) creates, and reset and clear drop them so a rebuild starts fresh.
 */
package ia.pack;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import lombok.SneakyThrows;

import org.apache.commons.io.FileUtils;
import org.bukkit.configuration.ConfigurationSection;

/**
 * The armors of the configs: leather layer strips for the armor shader, and optifine CIT files.
 */
public class LeatherArmor {
   /**
    * Created only by get(true); get(false) returns null until then.
    */
   private static LeatherArmor instance;
   /** Height of a leather layer in the strips, divided by 2. */
   public int textureResolution;
   /**
    * Both strips are assigned together at the end of reloadTextures, so they stay null when there
    * are no armors or when a reload throws partway.
    */
   public ByteArrayOutputStream leatherLayer1;
   public ByteArrayOutputStream leatherLayer2;
   /** Zip path -> file. */
   public HashMap generatedFiles = new LinkedHashMap();
   /** Zip paths of the armor textures baked into the strips. */
   public ArrayList extraPaths = new ArrayList();

   public static LeatherArmor get(boolean create) {
      if (instance == null && create) {
         instance = new LeatherArmor();
      }
      return instance;
   }

   public boolean isEnabled() {
      return this.leatherLayer1 != null && this.leatherLayer2 != null;
   }

   /**
    * armorId is ns:id as PackRegistry builds it, so the text before the first colon is the armor's
    * namespace and a layer_N value without one gets it. E.g. armor myns:ruby with layer_1
    * armor/ruby_1 gives myns:armor/ruby_1, which is then turned into its png path.
    */
   private static String texturePath(String armorId, ConfigurationSection armor, int layer) {
      String texture = PackRegistry.namespaced(armorId.substring(0, armorId.indexOf(':')), armor.getString("layer_" + layer));
      return ResourcePackBuilder.toNamespacedAssetPath(texture, AssetType.TEXTURES, "png");
   }

   /**
    * Layer 1 and 2 each become one strip: the bundled leather layer, then each armor's texture to
    * its right, all at the leather layer's height.
    */
   @SneakyThrows
   public void reloadTextures() {
      // Reset first, so an empty or failed reload leaves no stale strips behind.
      this.reset();
      Map<String, ConfigurationSection> armors = PackRegistry.getInstance().armors;
      if (armors.isEmpty()) {
         return;
      }
      ByteArrayOutputStream[] strips = new ByteArrayOutputStream[2];
      for (int layer = 1; layer <= 2; layer++) {
         List<BufferedImage> images = new ArrayList<>();
         // The bundled template is image 0, and its height sets the height of the whole strip.
         try (InputStream in = this.getClass().getResourceAsStream("/templates/textures/leather_layer_" + layer + ".png")) {
            images.add(ImageIO.read(in));
         }
         for (Map.Entry<String, ConfigurationSection> armor : armors.entrySet()) {
            String path = texturePath(armor.getKey(), armor.getValue(), layer);
            File file = PackRegistry.findAsset(path);
            if (file == null) {
               Log.warn("Armor texture not found: " + path + ". Armor: " + armor.getKey());
               // A blank 2x1 placeholder keeps the missing armor's slot, so every armor stays at
               // its index in the strip.
               images.add(new BufferedImage(2, 1, BufferedImage.TYPE_INT_ARGB));
            } else {
               images.add(ImageIO.read(file));
               // Only textures that were found are recorded, once per layer.
               this.extraPaths.add(path);
            }
         }
         // Each slot is 2*height wide and height tall, and every image is scaled to fit. E.g. a
         // template 32 px tall with 3 armors gives a 256x32 strip, with armor k (from 1) at x =
         // 64*k.
         int height = images.get(0).getHeight();
         BufferedImage strip = new BufferedImage(2 * height * images.size(), height, BufferedImage.TYPE_INT_ARGB);
         Graphics graphics = strip.getGraphics();
         for (int i = 0; i < images.size(); i++) {
            graphics.drawImage(images.get(i), 2 * height * i, 0, 2 * height, height, null);
         }
         graphics.dispose();
         strips[layer - 1] = new ByteArrayOutputStream();
         ImageIO.write(strip, "png", strips[layer - 1]);
         // Written on each layer pass, so the value left is layer 2's template height halved; e.g.
         // 32 gives 16.
         this.textureResolution = height / 2;
      }
      // Set only after both layers succeed, so a failure in either one leaves both null.
      this.leatherLayer1 = strips[0];
      this.leatherLayer2 = strips[1];
   }

   /**
    * Per armor, an optifine CIT .properties and its two layer pngs.
    */
   @SneakyThrows
   public void reloadGenerated() {
      // Cleared first, so armors removed since the last call lose their files.
      this.generatedFiles.clear();
      for (Map.Entry<String, ConfigurationSection> armor : ((Map<String, ConfigurationSection>) PackRegistry.getInstance().armors).entrySet()) {
         // E.g. myns:ruby gives myns_ruby.properties, with textures myns_ruby_layer_1 and
         // myns_ruby_layer_2 beside it.
         String name = armor.getKey().replace(':', '_');
         String folder = "assets/minecraft/optifine/cit/armor/";
         // Matches the four leather pieces whose display color equals the armor's color int, or 0
         // when color is unset.
         String properties = "type=armor\nitems=leather_helmet leather_chestplate leather_leggings leather_boots\ntexture.leather_layer_1=" + name + "_layer_1\ntexture.leather_layer_2=" + name + "_layer_2\nnbt.display.color=" + armor.getValue().getInt("color", 0) + "\n";
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         out.write(properties.getBytes(StandardCharsets.UTF_8));
         this.generatedFiles.put(folder + name + ".properties", out);
         for (int layer = 1; layer <= 2; layer++) {
            File file = PackRegistry.findAsset(texturePath(armor.getKey(), armor.getValue(), layer));
            // A missing layer png is skipped without a warning, while the properties file still
            // names it.
            if (file != null) {
               ByteArrayOutputStream png = new ByteArrayOutputStream();
               png.write(FileUtils.readFileToByteArray(file));
               this.generatedFiles.put(folder + name + "_layer_" + layer + ".png", png);
            }
         }
      }
   }

   /**
    * Drops the generated files and the list of baked textures.
    */
   public void clear() {
      // Keeps the strips and the resolution; reset drops those as well.
      this.generatedFiles.clear();
      this.extraPaths.clear();
   }

   /**
    * Back to the starting state: no strips.
    */
   public void reset() {
      this.clear();
      this.leatherLayer1 = null;
      this.leatherLayer2 = null;
      this.textureResolution = 0;
   }
}
