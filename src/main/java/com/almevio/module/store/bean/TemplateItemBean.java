/*
 * A store template pack is valid only when the base checks pass and it has at least one detail
 * preview image.
 */
package com.almevio.module.store.bean;

import java.util.List;

public class TemplateItemBean extends ItemBean {
    public List<String> detailPreviewImgList;
    public String storeBannerUrl;
    public int templatePicCount;

    @Override
    public boolean isValid() {
        return super.isValid()
                && detailPreviewImgList != null
                && detailPreviewImgList.size() > 0;
    }
}
