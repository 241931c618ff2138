/*
 * Levelled logger. Each level method wraps its arguments in a LogEntry and passes it to log, which
 * drops entries below logLevel and appends any stack trace. It then prints to Logcat and, when
 * FolderPath is set, appends a timestamped line to a per-day file in that folder. logLevel and
 * FolderPath are plain static fields that setLogLevel and updateStoragePath overwrite, and file
 * appends are serialised on the class lock.
 */
package com.dalterex.libs.comnutils.utils;

import android.util.Log;

import app.common.io.CloseUtils;
import app.task.pool.LogEntry;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Log with levels (android.util.Log's: 2 verbose … 6 error). Entries at or above the level go to
 * Logcat and, once a folder is set, to that folder's log file of the day.
 */
public class VLog {

    public static String FolderPath;
    public static int logLevel = Log.VERBOSE;

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void updateStoragePath(String folderPath) {
        FolderPath = folderPath;
    }

    public static void v(String tag, String msg) {
        log(new LogEntry(Log.VERBOSE, tag, msg, null));
    }

    public static void d(String tag, String msg) {
        log(new LogEntry(Log.DEBUG, tag, msg, null));
    }

    public static void i(String tag, String msg) {
        log(new LogEntry(Log.INFO, tag, msg, null));
    }

    public static void w(String tag, String msg) {
        log(new LogEntry(Log.WARN, tag, msg, null));
    }

    public static void e(String tag, String msg) {
        log(new LogEntry(Log.ERROR, tag, msg, null));
    }

    public static void e(String tag, Throwable throwable) {
        // The throwable's toString becomes the message, and log appends its stack trace after it.
        log(new LogEntry(Log.ERROR, tag, String.valueOf(throwable), throwable));
    }

    public static void e(String tag, String msg, Throwable throwable) {
        log(new LogEntry(Log.ERROR, tag, msg, throwable));
    }

    public static void log(LogEntry entry) {
        // Levels are compared as android.util.Log values; for example logLevel WARN (5) drops a
        // DEBUG (3) entry before any formatting.
        if (entry.level < logLevel) {
            return;
        }
        String msg = String.valueOf(entry.message);
        if (entry.throwable != null) {
            StringWriter trace = new StringWriter();
            entry.throwable.printStackTrace(new PrintWriter(trace));
            msg += "\n" + trace;
        }
        Log.println(entry.level, entry.tag, msg);
        // Read once into a local so the empty check and the file name use the same value even if
        // updateStoragePath runs meanwhile.
        String folderPath = FolderPath;
        if (StringUtils.isEmpty(folderPath)) {
            return;
        }
        Date time = new Date(entry.timestamp);
        // The letter is indexed by level minus VERBOSE; for example ERROR gives 6 - 2 = 4, which
        // is 'E'.
        String line = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(time) + " " + "VDIWE".charAt(entry.level - Log.VERBOSE)
                + "/" + entry.tag + " [" + entry.threadName + "] " + msg + "\n";
        // No separator is inserted, so the folder path has to end with one for the file to land
        // inside the folder.
        String file = folderPath + new SimpleDateFormat("yyyyMMdd", Locale.US).format(time) + ".log";
        // Appends from different threads run one at a time, so their lines do not mix inside the
        // file.
        synchronized (VLog.class) {
            Writer writer = null;
            try {
                writer = new FileWriter(file, true);
                writer.write(line);
            } catch (Exception e) {
                Log.w("VLog", "write log failed: " + e);
            } finally {
                CloseUtils.closeQuietly(writer);
            }
        }
    }
}
