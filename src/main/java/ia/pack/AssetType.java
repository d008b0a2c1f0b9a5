/*
 * Kinds of asset folder; each holds its folder name in str, used when asset paths are built.
 */
package ia.pack;

public enum AssetType {
   TEXTURES("textures"),
   MODELS("models");

   public final String str;

   AssetType(String str) {
      this.str = str;
   }
}
