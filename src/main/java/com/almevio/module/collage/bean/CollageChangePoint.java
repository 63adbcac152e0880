package com.almevio.module.collage.bean;

/**
 * A handle on an edge shared by two cells, in pixels of the collage box. A horizontal handle moves
 * a vertical edge sideways, a vertical one moves a horizontal edge up and down.
 */
public class CollageChangePoint {

    public enum Orientation {
        horizontal, vertical
    }

    public float x;
    public float y;
    public Orientation orientation;

    public CollageChangePoint(float x, float y, Orientation orientation) {
        this.x = x;
        this.y = y;
        this.orientation = orientation;
    }
}
