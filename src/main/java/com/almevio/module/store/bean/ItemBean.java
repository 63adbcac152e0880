/*
 * Serializable store item with download and display details, usable only when its core fields are
 * filled in.
 */
package com.almevio.module.store.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class ItemBean extends BaseBean implements Serializable {
    public static final String CORNER_TAG_NEW = "2";
    public static final String CORNER_TAG_HOT = "1";

    public boolean needReward;
    public String cornerTag;
    public String title;
    public String homeBannerUrl;
    public String packageName;
    public String downloadUrl;
    public String storeImageUrl;
    public int pluginVersion;

    @Override
    public boolean isValid() {
        // Title and package name must be non-empty, the plugin version above zero, and both the
        // download and store image addresses must pass isUrl.
        return !TextUtils.isEmpty(title)
                && !TextUtils.isEmpty(packageName)
                && pluginVersion > 0
                && isUrl(downloadUrl)
                && isUrl(storeImageUrl);
    }

    protected boolean isUrl(String url) {
        if (url == null) return false;
        return url.startsWith("http");
    }
}
