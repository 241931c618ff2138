/*
 * Runnable whose run does nothing, for callers that require a task.
 */
package app.util.android.common;

public final class EmptyRunnable implements Runnable {

   @Override
   public void run() {}
}
