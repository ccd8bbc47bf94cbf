package com.jalmeto.cadrage.gallery.NewGallery.pdf;

import android.graphics.Paint;

/**
 * helper class to store parameter for texts to be drawn on pdf page
 */

public class PDF_Text {
    public int x;
    public int y;
    public Paint mPaint;
    public String text;

    /**
     * (X, Y) is the point the text is drawn at: the left end of its baseline.
     */
    public PDF_Text(int X, int Y, Paint p, String t) {
        x = X;
        y = Y;
        mPaint = p;
        text = t;
    }

    public int getX() {
        return x;
    }

    public Paint getmPaint() {
        return mPaint;
    }

    public String getText() {
        return text;
    }

}
