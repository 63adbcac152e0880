/*
 * Holds one store category and decides if it can be shown: AD categories always can, while every
 * other kind needs a non-empty title, a type and at least one item.
 */
package com.almevio.module.store.bean;

import android.text.TextUtils;

import java.util.List;

public class CategoryBean {
    public enum CategoryType {
        BANNER, STICKER, FILTER, AD, TEMPLATE
    }

    public String title;
    public CategoryType type;
    public List<BaseBean> items;

    public boolean isDisplayable() {
        if (type == CategoryType.AD) return true;
        else return !TextUtils.isEmpty(title) && type != null && items != null && items.size() > 0;
    }
}
