// Stand-in for the Bukkit server: what the plug-in asks of a running plug-in.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Logger;

public interface Plugin {
   File getDataFolder();

   InputStream getResource(String filename);

   Logger getLogger();
}
