/*
 * Bare URL entry, valid when the string is non-empty and starts with "http".
 */
package com.almevio.module.store.bean;

import android.text.TextUtils;

public class UrlBean extends BaseBean {
    public String url;

    @Override
    public boolean isValid() {
        return !TextUtils.isEmpty(url) && url.startsWith("http");
    }
}
