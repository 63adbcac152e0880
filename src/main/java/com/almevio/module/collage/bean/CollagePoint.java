package com.almevio.module.collage.bean;

/**
 * A point of a collage cell. In a CollageArea it holds fractions of the collage box (0..1); the
 * scaled copies hold pixels.
 */
public class CollagePoint {

    public float x;
    public float y;

    public CollagePoint() {
    }

    public CollagePoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public CollagePoint(CollagePoint src) {
        this(src.x, src.y);
    }

    public void set(CollagePoint p) {
        x = p.x;
        y = p.y;
    }

    public void offset(float dx, float dy) {
        x += dx;
        y += dy;
    }

    public void setOffset(float dx, float dy) {
        x = dx;
        y = dy;
    }

    public boolean isSamePoint(CollagePoint p) {
        return p != null && Math.abs(x - p.x) < 0.0001f && Math.abs(y - p.y) < 0.0001f;
    }
}
