/*
 * Immutable pixel width and height pair; both fields are final and set once by the constructor,
 * with no range check.
 */
package com.ixravel.coremedia.camera;

/**
 * A width and height in pixels.
 */
public final class Size {

    private final int width;
    private final int height;

    public Size(int width, int height) {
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
