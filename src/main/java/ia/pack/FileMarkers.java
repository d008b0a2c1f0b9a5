package ia.pack;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.attribute.UserDefinedFileAttributeView;

import lombok.SneakyThrows;

/**
 * Marks files with a user-defined file attribute, which stays with the file when its content is
 * rewritten.
 */
public class FileMarkers {
   @SneakyThrows
   public static void mark(File file, String name) {
      // The stored value is a single byte; isMarked checks only that the name is present.
      Files.getFileAttributeView(file.toPath(), UserDefinedFileAttributeView.class).write(name, ByteBuffer.wrap(new byte[]{1}));
   }

   @SneakyThrows
   public static boolean isMarked(File file, String name) {
      // Only the attribute names are listed; the values are never read.
      return Files.getFileAttributeView(file.toPath(), UserDefinedFileAttributeView.class).list().contains(name);
   }
}
