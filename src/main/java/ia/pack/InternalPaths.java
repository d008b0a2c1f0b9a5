/*
 * Zip paths of core shader files: the vertex, fragment and json files of the text render type, and
 * the particle fragment and vertex shaders.
 */
package ia.pack;

public class InternalPaths {
   public static final String SCRIPT_V = "assets/minecraft/shaders/core/rendertype_text.vsh";
   public static final String SCRIPT_F = "assets/minecraft/shaders/core/rendertype_text.fsh";
   public static final String SCRIPT_J = "assets/minecraft/shaders/core/rendertype_text.json";
   public static final String PARTICLE_Q = "assets/minecraft/shaders/core/particle.fsh";
   public static final String PARTICLE_Y = "assets/minecraft/shaders/core/particle.vsh";
}
