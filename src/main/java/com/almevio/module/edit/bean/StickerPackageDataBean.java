/*
 * Describes one sticker package: its download state, id, cover, title and texts, plus the loaded
 * package once it is present.
 */
package com.almevio.module.edit.bean;

import android.support.annotation.NonNull;

import com.almevio.camera.R;

import unnamed.StickerPackage;

public class StickerPackageDataBean {
    @NonNull
    public TYPE type = TYPE.NO_READY;
    public StickerPackage stickerPackage;
    public String title;
    public String description;
    public int coverResId = R.drawable.icon_photo_default;

    private StickerPackageDataBean() {

    }

    public String packageId;
    public boolean userTriggerDownload;

    /**
     * For a package that is already loaded, so its state is READY and packageId stays null.
     */
    public StickerPackageDataBean(StickerPackage stickerPackage, String title, String description) {
        type = TYPE.READY;
        this.stickerPackage = stickerPackage;
        this.title = title;
        this.description = description;
    }

    public StickerPackageDataBean(String packageId, int coverResId, String title, String description, @NonNull TYPE type) {
        this.type = type;
        this.packageId = packageId;
        this.coverResId = coverResId;
        this.title = title;
        this.description = description;
    }

    /**
     * Overwrites every field with the other bean's values but keeps this object's identity, so
     * anything holding it sees the new state; a null argument is ignored.
     */
    public void copyFrom(StickerPackageDataBean bean) {
        if (bean == null) {
            return;
        }
        type = bean.type;
        packageId = bean.packageId;
        stickerPackage = bean.stickerPackage;
        coverResId = bean.coverResId;
        userTriggerDownload = bean.userTriggerDownload;
        title = bean.title;
        description = bean.description;
    }

    public enum TYPE {
        NO_READY, DOWNLOADING, READY
    }
}
