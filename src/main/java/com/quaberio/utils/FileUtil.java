/*
 * Builds directory paths under the app's external cache directory and copies raw resources into
 * files. getCacheFilePath uses normalizePath to join the cache root and partial path with a
 * leading slash and no trailing slash. It then uses ensureDirectory to create every missing level.
 */
package com.quaberio.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    /**
     * The whole joined path is made into a directory, not just its parent.
     */
    public static String getCacheFilePath(Context context, String partialPath) {
        String cacheFilePath = context.getExternalCacheDir() + normalizePath(partialPath);
        ensureDirectory(cacheFilePath);
        return cacheFilePath;
    }

    public static void ensureDirectory(String cacheFilePath) {
        File dirFileDir = new File(cacheFilePath);
        if (!dirFileDir.exists() || !dirFileDir.isDirectory()) {
            dirFileDir.mkdirs();
        }
    }

    /**
     * Example: "img/thumbs//" becomes "/img/thumbs"; an empty string becomes "/" and then "" after
     * the loop.
     */
    private static String normalizePath(String partialPath) {
        if (!partialPath.startsWith("/")) {
            partialPath = "/" + partialPath;
        }
        while (partialPath.endsWith("/")) {
            partialPath = new String(partialPath.toCharArray(), 0, partialPath.length() - 1);
        }
        return partialPath;
    }

    /**
     * Returns true only when the whole resource was copied, and false on any IOException; missing
     * parent directories are created first.
     */
    public static boolean copyRawResource(Context context, int rawKey, String dstPath) {
        boolean isSuccess = false;
        InputStream is = context.getResources().openRawResource(rawKey);
        File dstFile = new File(dstPath);
        OutputStream fos = null;
        try {
            if (dstFile.getParentFile().exists() == false) {
                dstFile.getParentFile().mkdirs();
            }
            fos = new FileOutputStream(dstFile);
            byte[] buf = new byte[4096];
            int len = 0;
            while ((len = is.read(buf, 0, buf.length)) != -1) {
                fos.write(buf, 0, len);
            }
            is.close();
            fos.close();
            isSuccess = true;
        } catch (IOException ex) {
        } finally {
            // After a failure part way, both streams are still closed.
            try {
                is.close();
                if (fos != null) fos.close();
            } catch (IOException ex) {
            }
        }
        return isSuccess;
    }

}
