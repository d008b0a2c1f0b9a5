/*
 * Measures the milliseconds elapsed on the system clock since construction.
 */
package ia.pack;

public class StopWatch {
   private final long start = System.currentTimeMillis();

   public long elapsedMillis() {
      return System.currentTimeMillis() - this.start;
   }
}
