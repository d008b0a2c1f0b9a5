package ia.pack;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;

public class PathUtils {
   public static String absolutePath(File file) {
      return file.getAbsolutePath();
   }

   public static ArrayList listFiles(File folder, FileFilter filter) {
      File[] files = folder.listFiles(filter);
      // File.listFiles returns null when the folder is not a directory or cannot be read; callers
      // get an empty, mutable list instead.
      return files == null ? new ArrayList() : new ArrayList(Arrays.asList(files));
   }

   public static String pathOf(File file) {
      return displayPath(file.getPath());
   }

   /**
    * Forward slashes, starting at "contents/" when the path is under it.
    */
   public static String displayPath(String path) {
      path = path.replace("\\", "/");
      // Only the first "contents/" counts. For example, "C:\srv\plugins\X\contents\myns\a.yml"
      // becomes "contents/myns/a.yml".
      int index = path.indexOf("contents/");
      return index < 0 ? path : path.substring(index);
   }

   /**
    * The part of the path after marker, or the whole path when marker is absent.
    */
   public static String replacePath(String path, String marker) {
      int index = path.indexOf(marker);
      return index < 0 ? path : path.substring(index + marker.length());
   }

   public static String formatBytes(long bytes) {
      return FileUtils.byteCountToDisplaySize(bytes);
   }
}
