package ia.nms.version;

import org.apache.commons.lang.StringUtils;
import org.bukkit.Bukkit;

public class VersionInfo {
   /**
    * The resource pack format of the running server's Minecraft version; the newest known for an
    * unknown version.
    */
   public static int getPackFormat() {
      // Only the part before the first "-" is compared; for example, "1.20.4-R0.1-SNAPSHOT" gives
      // "1.20.4", which maps to 22.
      switch (StringUtils.substringBefore(Bukkit.getBukkitVersion(), "-")) {
         case "1.19.3":
            return 12;
         case "1.19.4":
            return 13;
         case "1.20":
         case "1.20.1":
            return 15;
         case "1.20.2":
            return 18;
         case "1.20.3":
         case "1.20.4":
            return 22;
         case "1.20.5":
         case "1.20.6":
            return 32;
         // Every version not listed above falls here, older ones too.
         default:
            return 34;
      }
   }
}
