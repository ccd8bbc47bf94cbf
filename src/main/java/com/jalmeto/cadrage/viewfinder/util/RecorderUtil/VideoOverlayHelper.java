/*
 * Draws a half-width transparent bitmap with centred white lines for the format, an optional
 * adapter name and the focal length text from FocalLengthStringBuilder. It uploads the bitmap as
 * an OpenGL ES 2.0 texture wrapped in a Texture2d. The constructor builds the first texture;
 * changeFocalLength updates the shared data object and rebuilds, so getTexture returns a new
 * object after each change. Every method that creates or deletes textures issues GL calls and must
 * run on a thread with a current GL context.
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
import com.jalmeto.cadrage.viewfinder.util.FocalLengthStringBuilder;

import javax.microedition.khronos.opengles.GL10;

public class VideoOverlayHelper {

    private VideoOverlayData mData;
    private Texture2d mOverlayTexture;

    private Size viewSize;

    public VideoOverlayHelper(VideoOverlayData data, Size viewSize){
        mData = data;
        this.viewSize = viewSize;

        createTextures();
    }

    /**
     * Writes into the caller's VideoOverlayData, then deletes before creating: creating first
     * would overwrite mOverlayTexture and leave the old GL texture name undeleted.
     */
    public void changeFocalLength(float focalLength)
    {
        mData.focalLength = focalLength;
        deleteTextures();
        createTextures();
    }

    /**
     * Measures text bounds with a fake-bold default typeface at the given size.
     */
    private Rect calcSize(String text, float size){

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

    private void createTextures() {

        // Clears a pending GL error so the checks below report only this method's own calls.
        GLES20.glGetError();

        Bitmap textureBMP;

        // The adapter layout needs a taller bitmap, so the data decides which drawing method runs.
        // formatString must be non-null in both layouts, and adapterName in the adapter layout.
        if (mData.adapterName == null) {
            textureBMP = getTextureBitmap();
        }
        else {
            textureBMP = getTextureBitmapWithAdapter();
        }


        int[] textureNames = new int[1];
        GLES20.glGenTextures(1, textureNames, 0);

        int errorCheck = GLES20.glGetError();
        if (errorCheck != GLES20.GL_NO_ERROR) {
            Log.d("CaptionMaker:", "Error while generating captures1 -" + errorCheck);
        }

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureNames[0]);

        errorCheck = GLES20.glGetError();
        if (errorCheck != GLES20.GL_NO_ERROR) {
            Log.d("CaptionMaker:", "Error while generating captures2 -" + errorCheck);
        }

        // OpenGL ES 2.0 requires non-mipmap linear filtering and clamp-to-edge for the
        // non-power-of-two sizes these bitmaps usually have.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, textureBMP, 0);

        errorCheck = GLES20.glGetError();
        if (errorCheck != GLES20.GL_NO_ERROR) {
            Log.d("CaptionMaker:", "Error while generating captures3 -" + errorCheck);
        }

        mOverlayTexture = new Texture2d(textureBMP.getHeight(), textureBMP.getWidth(), textureNames);

        // texImage2D copied the pixels to GL, so the bitmap is no longer needed.
        if (textureBMP != null) {
            textureBMP.recycle();
        }
    }

    private Bitmap getTextureBitmapWithAdapter(){
        String focalLengthText = FocalLengthStringBuilder.getFocalLengthStringWithValue(mData.focalLength);

        Paint paint = new Paint();

        // Format and adapter use height/25 and the focal length height/18; at a 1080 height that
        // is about 43 and 60 px.
        paint.setTextSize(viewSize.height/25);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setAntiAlias(true);
        paint.setFakeBoldText(false);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);

        Bitmap textBitmap;
        // With an adapter, the bitmap is half the view width and a quarter of its height, so
        // 1920x1080 gives 960x270.
        textBitmap = Bitmap.createBitmap(Math.round(viewSize.width/2f), Math.round(viewSize.height/4f),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(textBitmap);


        // Start Background Drawing
        Rect rect = new Rect(0, 0, textBitmap.getWidth(), textBitmap.getHeight());
        paint.setAlpha(0);
        canvas.drawRect(rect, paint);
        paint.setAlpha(255);
        // Start Background Drawing

        // MakeFormatString
        // Format
        Rect checkSize = new Rect();
        paint.getTextBounds(mData.formatString, 0, mData.formatString.length(), checkSize);

        float x1 = (textBitmap.getWidth() - checkSize.width()) / 2f;
        // Lines are placed from the top by their own measured heights, so a 30 px tall format line
        // gets its baseline at 45. The adapter baseline is three adapter heights down regardless
        // of the format line.
        float y1 =  checkSize.height() * 1.5f;
        canvas.drawText(mData.formatString, x1, y1, paint);

        // Adapter
        Rect checkSize2 = new Rect();
        paint.getTextBounds(mData.adapterName, 0, mData.adapterName.length(), checkSize2);

        float x2 = (textBitmap.getWidth() - checkSize2.width()) / 2f;
        float y2 = checkSize2.height() * 3.0f;
        canvas.drawText(mData.adapterName, x2, y2, paint);

        // Focal Length

        paint.setTextSize(viewSize.height/18);
        Rect checkSize3 = new Rect();
        paint.getTextBounds(focalLengthText, 0, focalLengthText.length(), checkSize3);
        float x3 = (textBitmap.getWidth() - checkSize3.width()) / 2f;
        // The focal length baseline sits 1.85 of its own heights below the adapter baseline.
        float y3 =  y2 + (checkSize3.height() * 1.85f);
        canvas.drawText(focalLengthText, x3, y3, paint);

        return textBitmap;
    }

    private Bitmap getTextureBitmap() {

        String focalLengthText = FocalLengthStringBuilder.getFocalLengthStringWithValue(mData.focalLength);

        Paint paint = new Paint();

        paint.setTextSize(viewSize.height/25);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setAntiAlias(true);
        paint.setFakeBoldText(false);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);

        Bitmap textBitmap;
        // Without an adapter, the bitmap is half the view width and height/5.5 tall, so 1920x1080
        // gives 960x196.
        textBitmap = Bitmap.createBitmap(Math.round(viewSize.width/2f), Math.round(viewSize.height/5.5f),
                Bitmap.Config.ARGB_8888);
        Log.d("OverlayMakerLog:","Overlaymaker: BMP:" + textBitmap.getWidth() +"/"+ textBitmap.getHeight());
        Canvas canvas = new Canvas(textBitmap);


        // Start Background Drawing
        Rect rect = new Rect(0, 0, textBitmap.getWidth(), textBitmap.getHeight());
        paint.setAlpha(0);
        canvas.drawRect(rect, paint);

        paint.setAlpha(255);
        // Start Background Drawing

        // MakeFormatString
        // Format
        Rect checkSize = new Rect();
        paint.getTextBounds(mData.formatString, 0, mData.formatString.length(), checkSize);

        float x1 = (textBitmap.getWidth() - checkSize.width()) / 2f;
        float y1 =  checkSize.height() * 1.5f;

        Log.d("OverlayMakerLog:","Overlaymaker: FormatName:" + mData.formatString + "--" + checkSize.width() + "/" + checkSize.height() + "/-start:" + x1 + "-" + y1);
        canvas.drawText(mData.formatString, x1, y1, paint);

        // Focal Length
        paint.setTextSize(viewSize.height/18);

        Rect checkSize3 = new Rect();
        paint.getTextBounds(focalLengthText, 0, focalLengthText.length(), checkSize3);
        float x3 = (textBitmap.getWidth() - checkSize3.width()) / 2f;
        // Here the focal length sits 1.7 of its own heights below the format baseline; for
        // example, a 42 px tall line with the format baseline at 45 lands at 116.4.
        float y3 =  y1 + (checkSize3.height()  * 1.7f);

        Log.d("OverlayMakerLog:","Overlaymaker: FocalLength:" + focalLengthText + "--" +  checkSize3.width() + "/" + checkSize3.height() + "/-start:" + x3 + "-" + y3);
        canvas.drawText(focalLengthText, x3, y3, paint);



        return textBitmap;
    }

    public Texture2d getTexture() {
        return mOverlayTexture;
    }

    public void deleteTextures()
    {
        // A second call finds the field null and does nothing.
        if (mOverlayTexture != null)
        {
            GLES20.glDeleteTextures(1,mOverlayTexture.getTextureName(),0);
            mOverlayTexture = null;
        }
    }
}
