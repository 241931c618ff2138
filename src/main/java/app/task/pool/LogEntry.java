/*
 * Holds one log record; the constructor stamps wall-clock milliseconds and the current thread's
 * name, so an entry must be built on the thread that logged it.
 */
package app.task.pool;

public class LogEntry {

    public long timestamp;

    public String threadName;

    public int level;

    public String tag;

    public String message;

    public Throwable throwable;

    public LogEntry(int level, String tag, String msg,Throwable throwable) {
        this.timestamp = System.currentTimeMillis();
        this.threadName = Thread.currentThread().getName();
        this.level = level;
        this.tag = tag;
        this.message = msg;
        this.throwable = throwable;
    }
}
