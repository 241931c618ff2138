/*
 * Small file helpers over java.io: making a folder, reading a whole file as UTF-8 text, and
 * overwriting a file with UTF-8 text. The read and write helpers log failures through VLog and
 * report them as null or false instead of throwing. Each closes its stream in finally, whether or
 * not the call succeeded.
 */
package com.dalterex.libs.comnutils.utils;

import app.common.io.CloseUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileUtils {

    /**
     * Makes the folder and its parents when missing. Returns whether the folder exists afterwards.
     */
    public static boolean createIfNoExists(String folderPath) {
        File folder = new File(folderPath);
        // isDirectory short-circuits, so an existing folder gives true without calling mkdirs; a
        // plain file at that path gives false.
        return folder.isDirectory() || folder.mkdirs();
    }

    /**
     * The file's text, or null when it can't be read.
     */
    public static String getFileContent(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // The buffer is sized from the length when the file is opened, and the loop below
            // fills it because one read may return fewer bytes than asked.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                // An early end of stream keeps only the bytes read so far, since the string is
                // built from 0 to read.
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, StandardCharsets.UTF_8);
        } catch (Exception e) {
            VLog.e("FileUtils", e);
            return null;
        } finally {
            CloseUtils.closeQuietly(in);
        }
    }

    /**
     * Writes the text over the file. Returns whether it was written.
     */
    public static boolean saveToFile(String content, String path) {
        OutputStream out = null;
        try {
            // FileOutputStream truncates an existing file and does not create missing parent
            // folders.
            out = new FileOutputStream(path);
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            VLog.e("FileUtils", e);
            return false;
        } finally {
            CloseUtils.closeQuietly(out);
        }
    }
}
