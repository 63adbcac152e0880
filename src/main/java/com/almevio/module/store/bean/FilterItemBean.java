/*
 * Store entry for a filter set, adding a set name, banner and per-filter detail lists to the base
 * item fields.
 */
package com.almevio.module.store.bean;

import android.text.TextUtils;

import java.util.List;

public class FilterItemBean extends ItemBean {
    public String squareBannerUrl;
    public String storeFilterSetName;
    public int storeNameBgColor;
    public List<String> detailNameList;
    public List<String> detailPreviewImgList;

    @Override
    public boolean isValid() {
        // Two preview images are needed for each detail name: 3 names with exactly 6 images pass,
        // while 3 names with 5 or 8 images fail.
        return super.isValid()
                && !TextUtils.isEmpty(storeFilterSetName)
                && detailPreviewImgList != null
                && detailPreviewImgList.size() > 0
                && detailPreviewImgList.size() % 2 == 0
                && detailNameList != null
                && detailNameList.size() > 0
                && detailNameList.size() * 2 == detailPreviewImgList.size();
    }
}
