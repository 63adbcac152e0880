package com.ully.android;

import java.io.File;

public class FileStore {

    /** Reads dir/key; with hashName the file is named by the key's hash (any key is a safe name). */
    public static String readString(String dir, String key, boolean hashName) {
        return FileUtil.readText(new File(dir, hashName ? HashUtil.hash(key) : key).getPath());
    }

    public static boolean writeString(String dir, String key, String value, boolean hashName) {
        return FileUtil.writeText(value, new File(dir, hashName ? HashUtil.hash(key) : key).getPath());
    }
}
