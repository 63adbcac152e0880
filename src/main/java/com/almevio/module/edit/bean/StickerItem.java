/*
 * Describes one sticker drawable with the package resources, label, frame and title it needs.
 */
package com.almevio.module.edit.bean;

import android.content.res.Resources;

public class StickerItem {
    public int resId;
    public Resources resources;
    public int labelResId;
    public int frameResId;
    public String title;
    public int position;
}
