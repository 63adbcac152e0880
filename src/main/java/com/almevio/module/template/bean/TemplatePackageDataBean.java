package com.almevio.module.template.bean;

import android.text.TextUtils;

import java.util.List;

import unnamed.LocalTemplate;

/**
 * An installed template as the template editor applies it: its id, canvas and photo cells.
 */
public class TemplatePackageDataBean {
    public String packageName;
    public SizeInfo sizeInfo;
    /**
     * One photo cell per item: x0, y0, x1, y1, ... in fractions of the canvas.
     */
    public List<float[]> areas;

    public TemplatePackageDataBean(LocalTemplate template) {
        packageName = template.getResId();
        sizeInfo = new SizeInfo(template);
        areas = template.getAreas();
    }

    /**
     * The same template, whichever bean stands for it.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof TemplatePackageDataBean
                && TextUtils.equals(packageName, ((TemplatePackageDataBean) o).packageName);
    }

    @Override
    public int hashCode() {
        return packageName == null ? 0 : packageName.hashCode();
    }

    /**
     * The canvas: its size in pixels, the pack file and the opened pack holding its background.
     */
    public static class SizeInfo {
        private final LocalTemplate template;

        SizeInfo(LocalTemplate template) {
            this.template = template;
        }

        public int getWidth() {
            return template.getWidth();
        }

        public int getHeight() {
            return template.getHeight();
        }

        public String getPath() {
            return template.getPath();
        }

        public LocalTemplate getTemplateConfig() {
            return template;
        }
    }
}
