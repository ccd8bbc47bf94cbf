package com.jalmeto.cadrage.gallery.NewGallery.pdf;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * helper class to store parameter for images to be drawn on pdf page
 */

public class PDF_Image {
    public RectF dest;
    public Rect src;
    public Bitmap bitmap;
    public Paint mPaint;

    /**
     * src always spans the whole bitmap, so b must be non-null; dest sets where and how large it
     * is drawn.
     */
    public PDF_Image(RectF x, Paint p, Bitmap b) {
        dest = x;
        src = new Rect(0, 0, b.getWidth(), b.getHeight());
        mPaint = p;
        bitmap = b;
    }

}
