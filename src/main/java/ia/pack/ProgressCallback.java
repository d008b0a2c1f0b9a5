package ia.pack;

/**
 * During compression, the last value passed is 1.0.
 */
public interface ProgressCallback {
   /**
    * @param progress from 0.0 to 1.0
    */
   void run(double progress);
}
