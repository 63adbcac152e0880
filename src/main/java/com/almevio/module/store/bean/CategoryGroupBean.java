/*
 * Named, sortable group of categories; hasCategories also fails when the name is empty, not only
 * when the list is null or empty.
 */
package com.almevio.module.store.bean;

import android.text.TextUtils;

import java.util.List;

public class CategoryGroupBean {
    public String name;
    public int sortOrder;
    public List<CategoryBean> categories;

    public boolean hasCategories() {
        return !TextUtils.isEmpty(name) && categories != null && categories.size() > 0;
    }
}
