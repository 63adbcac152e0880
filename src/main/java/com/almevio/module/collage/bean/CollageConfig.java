package com.almevio.module.collage.bean;

/**
 * The preset transform of the picture in one cell.
 */
public interface CollageConfig {

    int getRotation();

    CollagePoint getOffset();

    boolean isFlipHorizontal();

    boolean isFlipVertical();
}
