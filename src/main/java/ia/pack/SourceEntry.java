package ia.pack;

import lombok.AllArgsConstructor;

/**
 * A texture: path "assets/ns/textures/x.png", resource "ns:x".
 */
@AllArgsConstructor
public class SourceEntry {
   public final String path;
   /**
    * A namespaced id without "textures/" and ".png", as named in atlas sources.
    */
   public final String resource;
}
