package com.almevio.module.collage.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One collage template: its cells and, per cell, an optional preset transform. An empty one stands
 * for the "more" entry of the template list.
 */
public class CollageTemplate {

    public int id;
    private final List<CollageArea> areas = new ArrayList<>();
    private final List<CollageStyle> styles = new ArrayList<>();
    private boolean enabled;

    public CollageTemplate() {
    }

    public CollageTemplate(int id) {
        this.id = id;
    }

    /**
     * A deep copy, so dragging the edges of the copy leaves the template as it is.
     */
    public CollageTemplate(CollageTemplate src) {
        id = src.id;
        enabled = src.enabled;
        for (CollageArea area : src.areas) {
            areas.add(new CollageArea(area));
        }
        styles.addAll(src.styles);
    }

    public CollageTemplate addArea(CollageArea area, CollageStyle style) {
        areas.add(area);
        styles.add(style);
        return this;
    }

    public int getCellCount() {
        return areas.size();
    }

    public int getAreaCount() {
        return areas.size();
    }

    public CollageArea getCell(int i) {
        return areas.get(i);
    }

    public CollageArea getArea(int i) {
        return areas.get(i);
    }

    public CollageStyle getStyle(int i) {
        return styles.get(i);
    }

    /**
     * True locks the edges: CollageEdgeController then offers no handles.
     */
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
