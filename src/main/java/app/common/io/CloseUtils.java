package app.common.io;

import java.io.Closeable;

public class CloseUtils {

    /**
     * Closes the stream or socket, ignoring null and any error.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            // 忽略关闭异常
        }
    }
}
