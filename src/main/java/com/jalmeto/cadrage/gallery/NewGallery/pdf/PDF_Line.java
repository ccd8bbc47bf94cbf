package com.jalmeto.cadrage.gallery.NewGallery.pdf;

import android.graphics.Paint;

/**
 * helper class to store paramete for lines to be drawn on pdf page
 */

public class PDF_Line {
    public int x;
    public int y;
    public int l;
    public Paint mPaint;

    /**
     * Horizontal only: drawn from (X, Y) to (X + L, Y).
     */
    public PDF_Line(int X, int Y, int L, Paint p) {
        x = X;
        y = Y;
        l = L;
        mPaint = p;
    }

}
