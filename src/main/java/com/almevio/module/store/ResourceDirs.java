/*
 * Holds the cache directory paths for sticker, filter and template resources, each resolved from
 * the application cache path when the interface is first used.
 */
package com.almevio.module.store;

import com.app.OneApplication;
import com.quaberio.utils.FileUtil;

public interface ResourceDirs {

    public static String stickerDir = FileUtil.getCacheFilePath(OneApplication.getInstance(), ".sticker");

    public static String filterDir = FileUtil.getCacheFilePath(OneApplication.getInstance(), ".filter");

    public static String templateDir = FileUtil.getCacheFilePath(OneApplication.getInstance(), ".template");
}
