package com.sf.sdk.data;

/**
 * Width and height of a picture, in pixels.
 */
public class SFSize {

    private final int width;
    private final int height;

    public SFSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
