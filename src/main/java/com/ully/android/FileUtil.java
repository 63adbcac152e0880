/*
 * Reads and writes whole files as UTF-8 text and creates directories as needed. Failures come back
 * as null or false rather than exceptions.
 */
package com.ully.android;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileUtil {

    public static void ensureDir(String path) {
        // The result of mkdirs is ignored; the directory may already exist.
        new File(path).mkdirs();
    }

    /** The file's text, or null when it cannot be read. */
    public static String readText(String path) {
        File file = new File(path);
        // Missing files and directories both give null.
        if (!file.isFile()) {
            return null;
        }
        // The buffer is sized from the length at the time of the call.
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int n = 0;
            // A single read may return fewer bytes than asked for, so it loops until the buffer is
            // full.
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                // If the file shrank in the meantime, it stops early and decodes only the n bytes
                // read.
                if (r < 0) break;
                n += r;
            }
            return new String(data, 0, n, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean writeText(String text, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            // Missing parent directories are created first so that opening the file can succeed.
            parent.mkdirs();
        }
        // FileOutputStream truncates an existing file, so the text replaces the file's content.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
