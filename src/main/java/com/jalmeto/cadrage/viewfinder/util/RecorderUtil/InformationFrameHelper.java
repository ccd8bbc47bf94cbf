/*
 * Draws a view-sized transparent bitmap of centred white text lines: format, optional adapter,
 * focal length, time, optional location and two fixed footer lines. It uploads the bitmap once as
 * an OpenGL ES 2.0 texture in the constructor and exposes it as a Texture2d. Because the
 * constructor and deleteTextures issue GL calls, both must run on a thread with a current GL
 * context. Null format, focal length and time strings are replaced in the caller's data object
 * with a fixed placeholder text before drawing. After deleteTextures, getTexture returns null.
 */
package com.jalmeto.cadrage.viewfinder.util.RecorderUtil;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import com.jalmeto.cadrage.viewfinder.objects.Size;
import com.jalmeto.cadrage.viewfinder.simulationview.opengl.Texture2d;

import javax.microedition.khronos.opengles.GL10;

public class InformationFrameHelper {
    private Texture2d mOverlayTexture;
    private Size viewSize;

    private InformationFrameData mData;

    public InformationFrameHelper(InformationFrameData data, Size viewSize){

        this.mData = data;
        this.viewSize = viewSize;
        createTexture();
    }


    private void createTexture() {

        // Reading the error flag first discards a pending error, so the checks below report only
        // errors raised by this method's own calls.
        GLES20.glGetError();

        Bitmap textureBMP = getTextureBitmap();

        int[] textureNames = new int[1];
        GLES20.glGenTextures(1, textureNames, 0);

        int errorCheck = GLES20.glGetError();
        if (errorCheck != GLES20.GL_NO_ERROR) {
            Log.d("CaptionMaker:", "Error while generating captures1 -" + errorCheck);
        }

        // Binding makes the new name the target of the parameter and upload calls that follow.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureNames[0]);

        errorCheck = GLES20.glGetError();
        if (errorCheck != GLES20.GL_NO_ERROR) {
            Log.d("CaptionMaker:", "Error while generating captures2 -" + errorCheck);
        }

        // OpenGL ES 2.0 requires linear filtering without mipmaps and clamp-to-edge wrapping for a
        // texture whose sides are not powers of two, as a view-sized bitmap usually is; without
        // them the texture would be incomplete.
        GLES20.glTexParameteri(GL10.GL_TEXTURE_2D,
                GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        GLES20.glTexParameteri(GL10.GL_TEXTURE_2D,
                GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        GLES20.glTexParameteri(GL10.GL_TEXTURE_2D,
                GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GL10.GL_TEXTURE_2D,
                GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

        // upload bitmap to texture
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D,
                0, textureBMP, 0);

        errorCheck = GLES20.glGetError();
        if (errorCheck != GLES20.GL_NO_ERROR) {
            Log.d("CaptionMaker:", "Error while generating captures3 -" + errorCheck);
        }


        mOverlayTexture = new Texture2d(textureBMP.getHeight(), textureBMP.getWidth(), textureNames);

        // texImage2D has already copied the pixels into GL, so recycling the bitmap here does not
        // affect the texture.
        if (textureBMP != null) {
            textureBMP.recycle();
        }
    }

    private Bitmap getTextureBitmap() {

        Paint paint = new Paint();
        paint.setTypeface(Typeface.DEFAULT);
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);

        // All text sizes scale with the view height. For example, 1080 gives 67.5 px for format
        // and focal length (hei/16), about 49 for time and location (hei/22), and about 41.5 for
        // adapter and footer (hei/26).
        float hei = viewSize.height;
        float wid = viewSize.width;

        Bitmap textBitmap;
        textBitmap = Bitmap.createBitmap(Math.round(wid), Math.round(hei),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(textBitmap);


        // Start Background Drawing
        Rect rect = new Rect(0, 0, textBitmap.getWidth(), textBitmap.getHeight());
        paint.setAlpha(0);
        canvas.drawRect(rect, paint);
        // The transparent rectangle leaves the bitmap clear, and alpha goes back to 255 so all
        // text is drawn opaque.
        paint.setAlpha(255);
        // Start Background Drawing

        // Format / Look
        paint.setTextSize(hei/16);
        Rect rect1 = new Rect();
        if (mData.formatName == null) {
            mData.formatName = "Fehler Fehler";
        }
        paint.getTextBounds(mData.formatName, 0, mData.formatName.length(), rect1);

        float x1 = (textBitmap.getWidth() - rect1.width()) / 2f;
        // Baselines are measured from the top, and H minus 3H/4 is H/4, so at a 1080 height the
        // format line sits at 270. Each line is centred horizontally by (width - textWidth) / 2.
        float y1 =  textBitmap.getHeight() - (textBitmap.getHeight()/4f)*3;
        canvas.drawText(mData.formatName, x1, y1, paint);
        // Format / Look

        // Adapter + Focallength or only FocalLength

        if (mData.adapter != null) {
            // Adapter
            paint.setTextSize(hei/26);
            Rect rect2 = new Rect();
            paint.getTextBounds(mData.adapter, 0, mData.adapter.length(), rect2);

            float x2 = (textBitmap.getWidth() - rect2.width()) / 2f;
            // The adapter baseline sits one format-line height below the format baseline. The
            // focal length sits a further half format height plus the adapter height below that.
            float y2 =  textBitmap.getHeight() - (textBitmap.getHeight()/4f)*3  + rect1.height();
            canvas.drawText(mData.adapter, x2, y2, paint);
            // Adapter

            // Focallenght
            if (mData.focalLengthString == null) {
                mData.focalLengthString = "Fehler Fehler";
            }
            paint.setTextSize(hei/16);
            Rect rect3 = new Rect();
            paint.getTextBounds(mData.focalLengthString, 0, mData.focalLengthString.length(), rect3);

            float x3 = (textBitmap.getWidth() - rect3.width()) / 2f;
            float y3 =  textBitmap.getHeight() - (textBitmap.getHeight()/4f)*3  + rect1.height()*1.5f + rect2.height();
            canvas.drawText(mData.focalLengthString, x3, y3, paint);
            // Focallenght
        } else {
            // Focallenght
            if (mData.focalLengthString == null) {
                mData.focalLengthString = "Fehler Fehler";
            }
            paint.setTextSize(hei/16);
            Rect rect3 = new Rect();
            paint.getTextBounds(mData.focalLengthString, 0, mData.focalLengthString.length(), rect3);

            float x3 = (textBitmap.getWidth() - rect3.width()) / 2f;
            // Without an adapter, the focal length sits 1.5 format-line heights below the format
            // baseline.
            float y3 =  textBitmap.getHeight() - (textBitmap.getHeight()/4f)*3  + rect1.height()*1.5f ;
            canvas.drawText(mData.focalLengthString, x3, y3, paint);
            // Focallenght
        }

        // Time
        if (mData.timeString == null){
            mData.timeString = "Fehler Fehler";
        }
        paint.setTextSize(hei/22);
        Rect rect2 = new Rect();
        paint.getTextBounds(mData.timeString, 0, mData.timeString.length(), rect2);

        float x2 = (textBitmap.getWidth() - rect2.width()) / 2f;
        // The time line is anchored at mid-height, independent of the lines above it.
        float y2 =  textBitmap.getHeight()/2f ;
        canvas.drawText(mData.timeString, x2, y2, paint);
        // Time


        // Location
        if (mData.locationString != null) {
            paint.setTextSize(hei / 22);
            Rect rect3 = new Rect();
            paint.getTextBounds(mData.locationString, 0, mData.locationString.length(), rect3);

            float x3 = (textBitmap.getWidth() - rect3.width()) / 2f;
            // y2 here is the time baseline, because the adapter's y2 is scoped to its own block;
            // the location sits two of its own line heights below it.
            float y3 = y2 + rect3.height() * 2;
            canvas.drawText(mData.locationString, x3, y3, paint);
        }
        // Location


        paint.setTextSize(hei/26);
        Rect rect5 = new Rect();
        paint.getTextBounds("Created with Cadrage Director's Viewfinder", 0, "Created with Cadrage Director's Viewfinder".length(), rect5);
        float x5 = (textBitmap.getWidth() - rect5.width()) / 2f;
        // The first footer line sits at 7H/8 (945 for a 1080 height), and the second two of its
        // line heights lower.
        float y5 =  textBitmap.getHeight() - (textBitmap.getHeight()/8f);
        canvas.drawText("Created with Cadrage Director's Viewfinder", x5, y5, paint);

        paint.setTextSize(hei/26);
        Rect rect6 = new Rect();
        paint.getTextBounds("www.viewfinder-app.example", 0, "www.viewfinder-app.example".length(), rect6);
        float x6 = (textBitmap.getWidth() - rect6.width()) / 2f;
        float y6 =  y5 + (rect6.height() * 2);
        canvas.drawText("www.viewfinder-app.example", x6, y6, paint);

        return textBitmap;
    }

    /**
     * Measures text with a fake-bold default typeface at the given size and returns its bounds.
     */
    private Rect calcSize(String text, float size) {
        Paint mTextPainter = new Paint();

        mTextPainter.setTextSize(size);

        mTextPainter.setFakeBoldText(true);
        mTextPainter.setTypeface(Typeface.DEFAULT);
        mTextPainter.setAntiAlias(true);
        mTextPainter.setColor(Color.WHITE);
        mTextPainter.setStyle(Paint.Style.FILL);

        Rect checkSize = new Rect();
        mTextPainter.getTextBounds(text, 0, text.length(), checkSize);

        return checkSize;
    }

    public Texture2d getTexture() {
        return mOverlayTexture;
    }

    public void deleteTextures()
    {
        // Deleting frees the GL name, and nulling the field makes a repeated call do nothing.
        if (mOverlayTexture != null)
        {
            GLES20.glDeleteTextures(1,mOverlayTexture.getTextureName(),0);
            mOverlayTexture = null;
        }
    }
}
