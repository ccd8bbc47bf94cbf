/*
 * Holds a notes text together with its pre-wrapped StaticLayout and the page rectangle it is meant
 * to occupy.
 */
package com.jalmeto.cadrage.gallery.NewGallery.pdf;

import android.graphics.RectF;
import android.text.StaticLayout;

public class PDF_Paragraph {

    public RectF drawRect;
    public String text;
    public StaticLayout textLayout;

    public PDF_Paragraph(String text, StaticLayout textLayout, RectF DrawRect){

        this.drawRect = DrawRect;
        this.text =text;
        this.textLayout = textLayout;

    }
}
