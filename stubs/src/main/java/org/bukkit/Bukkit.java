// Stand-in for the Bukkit server: the running server's version, set with -Dbukkit.version.
package org.bukkit;

public final class Bukkit {
   private Bukkit() {
   }

   public static String getBukkitVersion() {
      // Read from a property, unlike Bukkit.
      return System.getProperty("bukkit.version", "1.20.1-R0.1-SNAPSHOT");
   }
}
