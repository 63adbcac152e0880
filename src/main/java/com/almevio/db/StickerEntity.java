package com.almevio.db;

import unnamed.EditResourceConfig;

/**
 * An installed sticker pack: its file, its place in the list and the pack id it was stored under.
 */
public class StickerEntity {
    private Long id;
    private int index;
    private String path;
    private String resId;
    private int version;

    private EditResourceConfig res;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * The pack file opened once per row.
     */
    public EditResourceConfig getRes() {
        if (res == null) {
            res = new EditResourceConfig(path);
        }
        return res;
    }
}
