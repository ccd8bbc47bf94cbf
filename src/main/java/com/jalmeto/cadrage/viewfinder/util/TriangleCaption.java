/*
 * Builds a square bitmap of bold white caption text rotated 45 degrees counterclockwise. The
 * bitmap is drawn once in the constructor and kept until release recycles it.
 */
package com.jalmeto.cadrage.viewfinder.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

/**
 * Bitmap with a caption text drawn rotated by -45 degrees.
 */
public class TriangleCaption {
	
	private int imageDim;
	private int theight;
	private int twidth;
	private Paint painter;
	private String text;
	private Canvas triangleCanvas;
	private Bitmap captionBmp;

	
	public Bitmap getCaptionBmp() {
		return captionBmp;
	}

	public int getImageDim() {
		return imageDim;
	}
	
	public String getText() {
		return text;
	}

	public int getTheight() {
		return theight;
	}

	public int getTwidth() {
		return twidth;
	}

	public TriangleCaption(String text) {
		this.text = text;
		  
		painter = new Paint();
		painter.setTextSize(10f);
		painter.setFakeBoldText(true);
        painter.setTypeface(Typeface.DEFAULT);
	    painter.setAntiAlias(true);
	    painter.setColor(Color.WHITE);
	    painter.setStyle(Paint.Style.FILL);
	    
	    Rect bounds = new Rect();
	    // Text must be non-null and non-empty, because empty bounds give a zero size that
	    // createBitmap rejects.
	    painter.getTextBounds(text, 0, text.length(), bounds);
	    // The side is the text width plus its height, so the diagonal text fits. For example,
	    // bounds of 40 by 8 give a 48 by 48 bitmap rotated about (24, 24).
	    imageDim = bounds.width() + bounds.height();
	    
	    captionBmp = Bitmap.createBitmap(imageDim, imageDim, Bitmap.Config.ARGB_8888);
	    triangleCanvas = new Canvas(captionBmp);
	    triangleCanvas.rotate(-45.0f, imageDim/2, imageDim/2);
	    triangleCanvas.drawText(text, (imageDim - bounds.right)/2, imageDim/2, painter);
	    

	}
	
    /**
     * After this, getCaptionBmp returns null, and a second call does nothing.
     */
    public void release() {
		if (captionBmp != null) {
			captionBmp.recycle();
			captionBmp = null;
		}
		
		
	}
	
}
