/*
 * Holds one optional bitmap; recylceBitmap recycles it, clears the field and requests GC, so
 * repeated calls do nothing.
 */
package com.jalmeto.cadrage.gallery.NewGallery.FullScreen;

import android.graphics.Bitmap;
import android.util.Log;

public class BitmapElement {
    public Bitmap mBitmap;

    public void recylceBitmap() {
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
            Log.d("CadrageBitmapElement", "Bitmap recycled!");
            System.gc();
        }
    }
}
