// Stand-in for the Bukkit server: the chat colours the plug-in uses.
package org.bukkit;

public enum ChatColor {
   GREEN('a'), AQUA('b'), YELLOW('e');

   private final char code;

   ChatColor(char code) {
      this.code = code;
   }

   @Override
   public String toString() {
      return "\u00a7" + this.code;
   }
}
