package com.jalmeto.cadrage.viewfinder.objects;

/**
 * Width and height in pixels (preview, picture or view size), as public int fields.
 */

public class Size {

    public int width;
    public int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
