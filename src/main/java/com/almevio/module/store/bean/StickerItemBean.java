/*
 * Sticker pack item that is valid only if the base checks pass and both the sticker and preview
 * URL lists hold at least one entry.
 */
package com.almevio.module.store.bean;

import java.util.List;

public class StickerItemBean extends ItemBean {
    public List<String> stickerUrlList;
    public List<String> previewUrlList;

    @Override
    public boolean isValid() {
        return super.isValid()
                && previewUrlList != null
                && previewUrlList.size() > 0
                && stickerUrlList != null
                && stickerUrlList.size() > 0;
    }
}
