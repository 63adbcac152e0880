package com.image.imagecrop.wincrop.edge;

/**
 * The four edges of the crop window; each holds its current coordinate in the crop view's pixels.
 */
public enum Edge {
    LEFT, TOP, RIGHT, BOTTOM;

    private float coordinate;

    public float getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(float coordinate) {
        this.coordinate = coordinate;
    }
}
