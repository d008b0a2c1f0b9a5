/*
 * Starts each task on a new thread named PackBuilder-async; nothing pools the threads or waits for
 * them.
 */
package ia.pack;

public class AsyncRunner {
   public static void submit(Runnable task) {
      new Thread(task, "PackBuilder-async").start();
   }
}
