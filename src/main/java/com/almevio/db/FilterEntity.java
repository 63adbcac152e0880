package com.almevio.db;

import unnamed.FilterPluginInfo;

/**
 * An installed filter pack: its file, its place in the list, the pack id it was stored under and,
 * for the built-in packs, the plugin class and kind.
 */
public class FilterEntity {
    private Long id;
    private int index;
    private String path;
    private String resId;
    private int version;
    private String className;
    private int filterType;

    private FilterPluginInfo res;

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

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public int getFilterType() {
        return filterType;
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    /**
     * The pack file opened once per row.
     */
    public FilterPluginInfo getRes() {
        if (res == null) {
            res = new FilterPluginInfo(path);
        }
        return res;
    }
}
