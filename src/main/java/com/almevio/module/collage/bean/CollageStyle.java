/*
 * Holds a fixed rotation and flip flags for one template cell behind the CollageConfig interface,
 * with an offset that starts at zero.
 */
package com.almevio.module.collage.bean;

/**
 * The preset transform of one cell of a template, used where one photo fills several cells.
 */
public class CollageStyle implements CollageConfig {

    private final int rotation;
    private final CollagePoint offset;
    private final boolean flipHorizontal;
    private final boolean flipVertical;

    public CollageStyle(int rotation, boolean flipHorizontal, boolean flipVertical) {
        this.rotation = rotation;
        // getOffset hands out this same mutable point, and CollageTemplate's copy constructor
        // shares styles, so moving it affects every template holding this style.
        this.offset = new CollagePoint(0, 0);
        this.flipHorizontal = flipHorizontal;
        this.flipVertical = flipVertical;
    }

    @Override
    public int getRotation() {
        return rotation;
    }

    @Override
    public CollagePoint getOffset() {
        return offset;
    }

    @Override
    public boolean isFlipHorizontal() {
        return flipHorizontal;
    }

    @Override
    public boolean isFlipVertical() {
        return flipVertical;
    }
}
