/*
 * Turns a captured JPEG into a framed output bitmap: the camera image is cropped or bordered to
 * match the simulated frame, scaled into a fixed area of maxW by maxH, and a white info strip is
 * added below it. The strip shows a rotated compass, the heading, captions, date, field of view,
 * focal length and adapter. The constructor works out every size from simulationData, copies the
 * JPEG bytes and builds the compass bitmap. composeBitmap decodes and places the image and calls
 * writeInfoPart, which uses up the compass. Call setImageCaption before composeBitmap and release
 * only once the returned bitmap is no longer needed.
 */
package com.jalmeto.cadrage.viewfinder.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.jalmeto.cadrage.R;
import com.jalmeto.cadrage.viewfinder.objects.SimulatedPictureData;

import java.util.Calendar;
import java.util.Date;

public class PictureSaverHelper
{

    /**
     * Output bitmap made by composeBitmap; the same object is returned to the caller and recycled
     * by release.
     */
    private Bitmap bmp;
    private Canvas c;
    private Context mContext;
    private int mColor;
    private SimulatedPictureData simulationData;
    /**
     * Simulated picture size; composeBitmap compares the camera image against w and h to pick crop
     * or frame.
     */
    int w;
    int h;
    float aspectRatio;
    /**
     * Width of the image area of the output, taken from the picture size, so it equals
     * mImageWidth.
     */
    int maxW;
    /**
     * Derived from maxW and aspectRatio rather than the picture height, so the frame follows the
     * format's proportion.
     */
    int maxH; // Max bounding rectangle of final image
    private String adapterName;
    /**
     * Output pixels per simulated pixel, e.g. maxW 3000 and w 2000 give 1.5.
     */
    float scaleFactor;
    /**
     * Reduced by 360 once when above 360, then by 360 again when above 180, leaving the signed
     * value that getDirectionFromDegrees expects.
     */
    private float orientation; //set new  after image was taken
    int InfoPanel_Height; // Standard size of info panel ( to be computed )
    /**
     * Camera image size, read from the picture size of simulationData.
     */
    private int mImageWidth;
    private int mImageHeight;
    private Paint paint;
    /**
     * Own copy of the JPEG; set to null as soon as composeBitmap decodes it, so later calls skip
     * composing.
     */
    byte[] jpegData;
    /**
     * Empty by default; the panel is drawn only once, so the caption must be set before
     * composeBitmap.
     */
    private String imageCaption;
    /**
     * Side in pixels of the square compass before rotation; it also sizes and places the heading
     * text.
     */
    private int scaleFactorCompass;
    /**
     * Rotated compass; writeInfoPart draws it, recycles it and sets it to null.
     */
    private Bitmap rightCompass;
    /**
     * Taken before orientation moves into the signed range, so it reads e.g. "300°" rather than
     * "-60°".
     */
    private String degreeCaption;
    private String degreeStringCaption;

    /* Constructor */
    public PictureSaverHelper(Context context, SimulatedPictureData simulationData, byte[] jpegData, float orientation, int color, String adapterName)
    {
        // Every size is derived here from simulationData; composeBitmap and writeInfoPart only
        // read these fields.
        this.mContext = context;
        this.mColor = color;
        this.simulationData = simulationData;
        this.w = simulationData.getsimPicWidth();
        this.h = simulationData.getsimPicHeight();
        // Format width times anamorphic factor over format height, e.g. 36 × 2 / 24 = 3, so maxW
        // 3000 gives maxH 1000.
        this.aspectRatio = simulationData.getCameraFormat().getFormatWidth() * simulationData.getCameraFormat().getFormatAnamorphic() / simulationData.getCameraFormat().getFormatHeight();
        this.maxW = simulationData.getPictureSize().width;
        this.maxH = (int) Math.round(simulationData.getPictureSize().width / aspectRatio);
        this.adapterName = adapterName;
        this.scaleFactor = (float) maxW / w;
        this.orientation = orientation;
        // Only one 360 is taken off, e.g. 370 becomes 10.
        if (this.orientation > 360)
            this.orientation -= 360;

        // Standard size of info panel ( to be computed by using baseline proportions )
        this.InfoPanel_Height = (int) Math.round(this.maxH * (75.0 / 576.0));

        this.mImageWidth = simulationData.getPictureSize().width;
        this.mImageHeight = simulationData.getPictureSize().height;
        this.paint = new Paint();

        // The bytes are copied, so the caller's array can change later without affecting decoding.
        this.jpegData = new byte[jpegData.length];
        System.arraycopy(jpegData, 0, this.jpegData, 0, jpegData.length);

        this.imageCaption = "";

        // Create compass bitmap
        Bitmap src = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.ic_kompass);

        // Compass side is 90% of the panel height, e.g. panel 130 gives 117.
        scaleFactorCompass = (int) Math.round(InfoPanel_Height * 0.9);

        // Capped at 15% of maxW, e.g. maxW 600 caps 117 down to 90.
        if (scaleFactorCompass > maxW * 0.15) {
            scaleFactorCompass = (int) Math.round(maxW * 0.15);
        }

        Bitmap scaledSrc = Bitmap.createScaledBitmap(src, scaleFactorCompass,
                scaleFactorCompass, true);
        Matrix matrix = new Matrix();
        // Rotates by the inverse of the heading, e.g. orientation 90 gives 270; at angles other
        // than right angles the result is a larger bounding square, which writeInfoPart centres by
        // its width.
        matrix.postRotate(360 - this.orientation);
        // getWidth is used for both sides because the scaled source is square.
        rightCompass = Bitmap.createBitmap(scaledSrc, 0, 0, scaledSrc.getWidth(),
                scaledSrc.getWidth(), matrix, true);

        // Only the rotated copy is kept; both intermediate bitmaps are recycled once it exists.
        if (src != null)
        {
            src.recycle();
        }
        if (scaledSrc != null)
        {
            scaledSrc.recycle();
        }

        degreeCaption = Math.round(this.orientation) + "°";

        //convert to direction String
        if (this.orientation > 180)
        {
            // E.g. 300 becomes -60, which maps to "NW".
            this.orientation = this.orientation - 360;
        }

        this.degreeStringCaption = getDirectionFromDegrees(this.orientation);

    }

    /* Composes the bitmap depending on the simulation mode and assembles the info part */
    public Bitmap composeBitmap()
    {

        // Any exception is printed and null is returned instead of being thrown.
        try
        {

            // Recomputed on each call.
            this.scaleFactor = (float) maxW / w; // Compute new

            // After the first call jpegData is null, so this block is skipped and the earlier bmp
            // is returned.
            if (this.jpegData != null)
            {
                Bitmap bmTMP;

				/*
                 * Type = 1 -> Original picture is larger than the simulated
				 * picture in both dimensions
				 * 
				 * Type = 2 -> Original picture is not larger than the simulated
				 * picture in any dimension
				 * 
				 * Type = 3 -> Original picture is larger than the simulated
				 * picture in one dimension only
				 */
                int type = 1;
                Bitmap resizedbitmap, b;

                int cropW;
                int cropH;
                int cropX;
                int cropY;
                int effectiveCameraHeight;
                int effectiveCameraWidth;

                // Camera image larger both ways: centre crop to w × h, e.g. 4000×3000 against
                // 3000×2000 gives cropX 500 and cropY 500.
                if (mImageWidth > w && mImageHeight > h)
                { // Check dims
                    cropY = (mImageHeight - h) / 2;
                    cropX = (mImageWidth - w) / 2;
                    cropW = w;
                    cropH = h;
                    effectiveCameraHeight = h;
                    effectiveCameraWidth = w;

                    // Just a safety procedure
                    if (effectiveCameraHeight > 1 && effectiveCameraWidth > 1)
                    {
                        type = 1; // Correct calculation
                    }
                    else
                    {
                        type = 1;

                        // Fallback strip two pixels high and round(2 × aspectRatio) wide, e.g.
                        // aspect 1.5 gives a 3×2 crop at the centre.
                        int tW = Math.round(2 * aspectRatio);
                        // Calculate fallback cropping parameters
                        cropY = (mImageHeight - 2) / 2;
                        cropX = (mImageWidth - tW) / 2;
                        cropW = tW;
                        cropH = 2;
                        effectiveCameraHeight = 2;
                        effectiveCameraWidth = tW;
                        scaleFactor = (float) maxH / 2;
                    }
                }
                else if (mImageWidth <= w && mImageHeight <= h)
                {
                    // The whole image is kept and later centred inside coloured borders.
                    type = 2; // Original picture not larger than simulated
                    // picture
                    cropX = 0;
                    cropY = 0;
                    cropW = mImageWidth;
                    cropH = mImageHeight;
                    effectiveCameraHeight = mImageHeight;
                    effectiveCameraWidth = mImageWidth;
                }
                else if (mImageWidth < w && mImageHeight >= h)
                {
                    // Narrower than w but at least h tall: height is centre-cropped to h and the
                    // full width is kept.
                    type = 3;
                    cropX = 0;
                    cropY = (mImageHeight - h) / 2;
                    cropW = mImageWidth;
                    cropH = h;
                    effectiveCameraHeight = h;
                    effectiveCameraWidth = mImageWidth;
                }
                else
                {
                    // Remaining case: width is centre-cropped to w and the full height is kept.
                    type = 3;
                    cropX = (mImageWidth - w) / 2;
                    cropY = 0;
                    cropW = w;
                    cropH = mImageHeight;
                    effectiveCameraHeight = mImageHeight;
                    effectiveCameraWidth = w;
                }

				/*
                 * Let's have a look if the resulting bitmap is too big and
				 * needs to be scaled or not. If we need to scale the image,
				 * let's use this scaleFactor
				 */
                if (type == 1)
                {

                    // Decoded only once the crop rectangle is known; nulling jpegData afterwards
                    // frees the bytes and marks the work as done.
                    bmTMP = BitmapFactory.decodeByteArray(this.jpegData, 0,
                            this.jpegData.length);

                    // Has been decoded. Now we can set the data to null
                    this.jpegData = null;

                    // Cut the correct part of original image by cropping
                    b = Bitmap.createBitmap(bmTMP, cropX, cropY, cropW, cropH);

                    // In this case the crop is strictly smaller than the decoded image, so
                    // recycling bmTMP leaves b intact.
                    if (bmTMP != null)
                    {
                        bmTMP.recycle();
                    }

                    // Create the final image rectangle with info bar

                    this.bmp = Bitmap.createBitmap(this.maxW, this.maxH
                            + this.InfoPanel_Height, Bitmap.Config.RGB_565);

                    // The panel is drawn before the photo; they don't overlap, since the photo
                    // fills only the top maxW × maxH.
                    this.c = new Canvas(this.bmp);

                    // Create the info panel content
                    this.writeInfoPart(this.c);

                    // Scale to fixed dimensions (sacrificing aspect ratio if
                    // needed)
                    resizedbitmap = Bitmap.createScaledBitmap(b, this.maxW, this.maxH, true);

                    if (b != null)
                    {
                        b.recycle();
                    }

                    // Draw to canvas
                    this.c.drawBitmap(resizedbitmap, 0, 0, null);

                    if (resizedbitmap != null)
                    {
                        resizedbitmap.recycle();
                    }
                }

                if (type == 2)
                {

                    // Same order as the first case: decode, free the bytes, crop, make the canvas,
                    // draw the panel.
                    bmTMP = BitmapFactory.decodeByteArray(this.jpegData, 0, this.jpegData.length);

                    // Has been decoded. Now we can free the data
                    this.jpegData = null;

                    // The crop covers the whole image, and Bitmap.createBitmap may then return
                    // bmTMP itself, hence the identity checks below.
                    b = Bitmap.createBitmap(bmTMP, cropX, cropY, cropW, cropH);

                    // Create final image rectangle with info bar
                    this.bmp = Bitmap.createBitmap(this.maxW, this.maxH + this.InfoPanel_Height, Bitmap.Config.RGB_565);

                    this.c = new Canvas(this.bmp);

                    // Create info panel content
                    this.writeInfoPart(this.c);

                    // Resize the image part to the needed scaled size
                    int fWidth = Math.round(effectiveCameraWidth * this.scaleFactor);
                    // E.g. a 1500×800 camera image with scaleFactor 0.5 becomes 750×400.
                    int fHeight = Math.round(effectiveCameraHeight * this.scaleFactor);

                    // createScaledBitmap may return b itself when the size is unchanged.
                    resizedbitmap = Bitmap.createScaledBitmap(b, fWidth, fHeight, true);

                    // The identity tests keep the bitmap still to be drawn from being recycled.
                    if (b != null && b != resizedbitmap)
                    {
                        b.recycle();
                    }
                    if (bmTMP != null && bmTMP != resizedbitmap)
                    {
                        bmTMP.recycle();
                    }

                    // Create the border parts in the canvas directly

                    // Draw borders
                    this.paint.setColor(this.mColor);

                    // Borders cover only the image area, never the info panel below maxH.
                    int canvasW = this.maxW;
                    int canvasH = this.maxH;

                    // Top part

                    int startPosTop = 0;
                    // E.g. maxH 500 and fHeight 400 give a 50-pixel top band.
                    int endPosTop = (int) Math.round((canvasH - fHeight) / 2.0);
                    if (endPosTop > 0 && canvasW > 0)
                    {
                        this.c.drawRect(0, startPosTop, canvasW, endPosTop, this.paint);
                    }

                    // Left part

                    int startPosLeft = 0;
                    // E.g. maxW 1000 and fWidth 750 give a 125-pixel left band.
                    int endPosLeft = (int) Math.round((canvasW - fWidth) / 2.0);

                    if (canvasH > 0 && endPosLeft > 0)
                    {
                        this.c.drawRect(0, startPosLeft, endPosLeft, canvasH,
                                this.paint);
                    }

                    // Right part

                    int endPosRight = canvasW;
                    // Right band starts after the centred image: 125 + 750 = 875 in the example.
                    int startPosRight = (int) Math.round(((canvasW - fWidth) / 2.0 + fWidth));

                    if (canvasH > 0 && startPosRight < endPosRight)
                    {
                        this.c.drawRect(startPosRight, 0, endPosRight, canvasH,
                                this.paint);
                    }

                    // Bottom part

                    int toPos = canvasH;
                    // Bottom band starts at 50 + 400 = 450 in the example.
                    int fromPos = (int) Math.round(((canvasH - fHeight) / 2.0 + fHeight));

                    if (fromPos < toPos && canvasW > 0)
                    {
                        this.c.drawRect(0, fromPos, canvasW, toPos, this.paint);
                    }

                    // Draw image part on final bitmap
                    this.c.drawBitmap(resizedbitmap, (int) Math.round(((canvasW - fWidth) / 2.0)), (int) Math.round(((canvasH - fHeight) / 2.0)),
                            null);

                    if (resizedbitmap != null)
                    {
                        resizedbitmap.recycle();
                    }
                }

                if (type == 3)
                {
                    // Same steps as the framed case; only the crop differs, being smaller than the
                    // image in one dimension.
                    bmTMP = BitmapFactory.decodeByteArray(this.jpegData, 0, this.jpegData.length);

                    // Picture converted, let's set global data to null
                    this.jpegData = null;

                    b = Bitmap.createBitmap(bmTMP, cropX, cropY, cropW, cropH);

                    this.bmp = Bitmap.createBitmap(this.maxW, this.maxH + this.InfoPanel_Height, Bitmap.Config.RGB_565);

                    this.c = new Canvas(this.bmp);

                    // Create info panel
                    this.writeInfoPart(this.c);

                    int fWidth = 0;
                    int fHeight = 0;
                    int horBordersWidth = 0;
                    int verBordersHeight = 0;

                    fWidth = Math.round(effectiveCameraWidth * this.scaleFactor);
                    fHeight = Math.round(effectiveCameraHeight * this.scaleFactor);
                    // Leftover space is split evenly into two borders; if the scaled image
                    // overruns the frame the value is negative, the guards skip that border, and
                    // the image is drawn at a negative offset.
                    horBordersWidth = this.maxW - fWidth;
                    verBordersHeight = this.maxH - fHeight;

                    resizedbitmap = Bitmap.createScaledBitmap(b, fWidth, fHeight, true);

                    if (b != null && b != resizedbitmap)
                    {
                        b.recycle();
                    }

                    if (bmTMP != null && bmTMP != resizedbitmap)
                    {
                        bmTMP.recycle();
                    }

                    this.paint.setColor(this.mColor);

                    // Draw borders

                    int canvasW = this.maxW;
                    int canvasH = this.maxH;

                    // Top part
                    int startPosTop = 0;
                    // E.g. verBordersHeight 101 gives round(50.5) = 51.
                    int endPosTop = (int) Math.round(verBordersHeight / 2.0);
                    if (endPosTop > 0 && canvasW > 0)
                    {
                        this.c.drawRect(0, startPosTop, canvasW, endPosTop, this.paint);
                    }

                    // Left part
                    int startPosLeft = 0;
                    int endPosLeft = (int) Math.round(horBordersWidth / 2.0);

                    if (canvasH > 0 && endPosLeft > 0)
                    {
                        this.c.drawRect(0, startPosLeft, endPosLeft, canvasH,
                                this.paint);
                    }

                    // Right part
                    int endPosRight = canvasW;
                    // Right border starts just after the image: left border plus fWidth.
                    int startPosRight = (int) Math.round(horBordersWidth / 2.0 + fWidth);
                    if (canvasH > 0 && startPosRight < endPosRight)
                    {
                        this.c.drawRect(startPosRight, 0, endPosRight, canvasH,
                                this.paint);
                    }

                    // Bottom part
                    int toPos = canvasH;
                    // Bottom border starts right below the image, e.g. 51 + fHeight.
                    int fromPos = (int) Math.round(verBordersHeight / 2.0) + fHeight;
                    if (fromPos < toPos && canvasW > 0)
                    {
                        this.c.drawRect(0, fromPos, canvasW, toPos, this.paint);
                    }

                    // Draw image part on final bitmap
                    this.c.drawBitmap(resizedbitmap, (int) Math.round((horBordersWidth / 2.0)), (int) Math.round((verBordersHeight / 2.0)), null);

                    // Garbage collection
                    if (resizedbitmap != null)
                    {
                        resizedbitmap.recycle();
                    }
                }
            }

            // If the JPEG bytes were already consumed on entry, this is the bitmap from the
            // earlier call, or null.
            return this.bmp;

        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /* Create the info panel on the canvas */
    private void writeInfoPart(Canvas canvas)
    {

        // Draws only in the strip from maxH down; it needs rightCompass, so it can run only once
        // per helper.
        String simulationArCaption;
        String fovCaption;
        String focalLengthCaption;
        String dateStringCaption;

        // A local Paint, so the border colour set on the field paint doesn't leak into the panel.
        Paint paint = new Paint(); // Standard paint in black

        // Clear background
        paint.setColor(Color.WHITE);
        canvas.drawRect(0, this.maxH, this.maxW, this.maxH
                + this.InfoPanel_Height, paint);

        // Draw compass
        int compassMargin = (int) Math.round(this.maxW * 0.01); // 1 %

        // The x offset keeps the rotated compass's centre at maxW − margin − side/2, e.g. 1000 −
        // 10 − 117/2 = 931.5, whatever the rotated width; y centres it vertically in the panel.
        canvas.drawBitmap(rightCompass, this.maxW - compassMargin
                - (this.scaleFactorCompass + rightCompass.getWidth()) / 2f, this.maxH + Math.round((this.InfoPanel_Height - rightCompass.getWidth()) / 2.0f), null);

		/*
         * Calling recycle() on bitmap to save space in memory and let
		 * garbagecollector clear the memory immediately
		 */
        if (rightCompass != null)
        {
            // After this rightCompass is null, so a second writeInfoPart call would fail at its
            // getWidth.
            rightCompass.recycle();
            rightCompass = null;
        }

        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);

        simulationArCaption = this.simulationData.getCameraFormat().getFormatName() + " - " + this.simulationData.getCameraFormat().getFormatAspectRatio();

        // String.format without a locale uses the device locale for the decimal separator.
        fovCaption = "FoV: " + String.format("%.1f", this.simulationData.getCameraSimulationInfo().getHorangle()) + "° (H) / " + String.format("%.1f", this.simulationData.getCameraSimulationInfo().getVertangle()) + "° (V)";

        Calendar calendar = Calendar.getInstance();
        Date now = calendar.getTime();
        dateStringCaption = now.toLocaleString();

        focalLengthCaption = FocalLengthStringBuilder.getFocalLengthStringWithValue((float) this.simulationData.getFocalLength());

        // The direction caption is accepted while twice its height stays under 55% of the compass
        // side, e.g. side 117 gives 64.
        int maxWidth = (int) Math.round(this.scaleFactorCompass * 0.55);
        int targetTextHeightLine1 = 0;
        int targetTextHeightLine21 = 0;
        int targetTextHeightLine22_II = 0;

        // Line targets as panel fractions, e.g. panel 130 gives 46, 26 and 75 pixels.
        targetTextHeightLine1 = (int) Math.round(this.InfoPanel_Height * 0.35); // Calculate

        targetTextHeightLine21 = (int) Math.round(this.InfoPanel_Height * 0.2); // Calculate

        targetTextHeightLine22_II = (int) Math.round(this.InfoPanel_Height * 0.58);
        // Candidate sizes start at 10 and go up by 2 each pass.
        int fSize = 10;

        Rect bounds = new Rect();

        paint.setTextSize(fSize);

        // Calculate max. found part of text lines 3 and 4

        String resultLine3 = "";

        boolean l1 = false;
        boolean l2 = false;
        boolean l5 = false;

        // Whichever caption is wider at size 10 is used for the fit test, so the chosen size suits
        // both.
        paint.getTextBounds(this.imageCaption, 0, this.imageCaption.length(), bounds);

        int wL3 = bounds.width();

        paint.getTextBounds(simulationArCaption, 0, simulationArCaption.length(), bounds);

        int wL4 = bounds.width();

        if (wL3 > wL4)
            resultLine3 = this.imageCaption;
        else
            resultLine3 = simulationArCaption;

        // Each size stays 10 if the first pass already fails its test.
        int tmpsize1 = 10; // direction caption
        int tmpsize2 = 10; // line 1
        int tmpsize4 = 10; // line 22_II (focal length)
        int tmpsize6 = 10; // line 21

        // Runs until all three flags are set; a flag is set once its text at the current size
        // breaks its limit.
        while ( !(l1 && l2 && l5) ) // Calculate 3 text sizes
        {
            // Get text bounds with the current font size

            // Calculation of font sizes for line 1: Image Caption & line 21
            // (date, size, location) & orientation
            Rect bounds21 = new Rect();

            paint.getTextBounds(resultLine3, 0, resultLine3.length(), bounds21);

            Rect bounds3 = new Rect();

            paint.getTextBounds(focalLengthCaption, 0, focalLengthCaption.length(), bounds3);

            int height1 = bounds21.height();

            // The previous passing size is kept once the height limit is crossed.
            if (height1 * 2 < maxWidth)
                tmpsize1 = fSize; // Only if larger than this value
            else
                l1 = true; // If too large, use previous size (good) & don't
            // continue
            if (height1 < targetTextHeightLine21 && l2 == false)
                tmpsize6 = fSize; // When below middle line
            // Line-one size must fit both a height target and a quarter of maxW.
            if (height1 < targetTextHeightLine1 && bounds21.width() < this.maxW * 0.25)
                tmpsize2 = fSize;
            else
            {
                // If we found smaller font size, use it
                if (tmpsize2 == tmpsize6 || tmpsize2 < tmpsize6)
                {
                    // When line one stops growing, the second-line size is forced below it, e.g.
                    // 20 and 20 become 20 and 16.
                    tmpsize6 = Math.round(tmpsize2 * 0.8f);
                }
                l2 = true;
            }

            // Calculation of font size for focal length
            if (bounds3.height() < targetTextHeightLine22_II && bounds3.width() < this.maxW * 0.13)
                tmpsize4 = fSize;
            else
                l5 = true; // Take previously found font size

            // tmpsize1, tmpsize2 and tmpsize4 therefore end as 10 or the largest even size that
            // passed.
            fSize += 2; // Try with a larger font size

            paint.setTextSize(fSize);
        }

        // Calculation of text size for the direction caption

        Rect dirBounds = new Rect();

        Rect b = new Rect();

        paint.setTextSize(tmpsize1);

        paint.getTextBounds(this.degreeStringCaption, 0, this.degreeStringCaption.length(), dirBounds);
        paint.getTextBounds(degreeCaption, 0, degreeCaption.length(), b);

        // Lifts the direction text 20% of its height above the midline.
        float dirBaselineCorrection = dirBounds.height() * 0.2f;

        // The x position centres the direction string over the degree caption: both centres sit at
        // that right edge minus half the degree width.
        canvas.drawText(this.degreeStringCaption, this.maxW - this.scaleFactorCompass
                        - (2 * compassMargin)
                        - ((dirBounds.width() + b.width()) / 2.0f),
                this.maxH + Math.round(this.InfoPanel_Height / 2.0f)
                        - dirBaselineCorrection, paint);

        // Right-aligned against the space left of the compass and placed its own height below the
        // panel midline.
        canvas.drawText(degreeCaption, this.maxW - this.scaleFactorCompass
                - (2 * compassMargin) - b.width(), this.maxH
                + Math.round(this.InfoPanel_Height / 2.0f) + b.height(), paint);

        Rect line3Rect = new Rect();
        Rect line4Rect = new Rect();

        paint.setFakeBoldText(true);
        paint.setColor(Color.BLACK);
        paint.setTextSize(tmpsize2);

        paint.getTextBounds(this.imageCaption, 0, this.imageCaption.length(), line3Rect);

        paint.setTextSize(tmpsize6);

        // The date height feeds the baseline calculation below.
        paint.getTextBounds(dateStringCaption, 0, dateStringCaption.length(), line4Rect);

        // Draw text part on left side
        Rect boundsLine51 = new Rect();
        Rect boundsLine52 = new Rect();

        paint.setColor(Color.BLACK); // Text color
        paint.setTextSize(tmpsize2);

        // These widths are used to right-align the centre column.
        paint.getTextBounds(simulationArCaption, 0, simulationArCaption.length(), boundsLine51);

        paint.setTextSize(tmpsize6);
        paint.getTextBounds(fovCaption, 0, fovCaption.length(), boundsLine52);

        // Calculate text baseline corrections
        String testString = "FTYyqt123gTÄ234A"; // All characters where
        // ascender/descender height is used
        Rect heightTestRect = new Rect();

        paint.setFakeBoldText(true);
        paint.setTextSize(tmpsize2);

        // The bold height of a mixed test string at tmpsize2 stands for the full ascent and
        // descent of the first line.
        paint.getTextBounds(testString, 0, testString.length(), heightTestRect);

        // E.g. a height of 40 gives a correction of 5.6.
        float heightCorrection = heightTestRect.height() * 0.14f; // 14 % of
        // ascender/descender
        // data for
        // correcting
        // positioning.

        float line3Start = ((this.InfoPanel_Height * 0.9f) / 2.0f) - ((heightTestRect.height() + line4Rect.height() + heightCorrection) / 2.0f) + heightTestRect.height() - heightCorrection;
        // Both baselines sit around 45% of the panel height; e.g. panel 141, heights 40 and 20,
        // correction 5.6 give 65.05 and 96.25.
        float line4Start = ((this.InfoPanel_Height * 0.9f) / 2.0f) + ((heightTestRect.height() + line4Rect.height() + heightCorrection) / 2.0f);

        paint.setFakeBoldText(true);
        paint.setTextSize(tmpsize2);

        // Left column: caption on the first baseline, date in grey on the second.
        canvas.drawText(this.imageCaption, compassMargin, (this.maxH + line3Start), paint);

        paint.setColor(Color.parseColor("#4d4d4d"));
        paint.setTextSize(tmpsize6);
        paint.setFakeBoldText(false);

        canvas.drawText(dateStringCaption, compassMargin, this.maxH + line4Start, paint);

        // Draw simulation caption part
        paint.setFakeBoldText(false);

        // xPos is the right edge of the centred format caption, e.g. maxW 1000 and width 300 give
        // 650, so it is drawn from 350.
        int xPos = Math.round(this.maxW / 2.0f + boundsLine51.width() / 2.0f);

        paint.setTextSize(tmpsize2);

        canvas.drawText(simulationArCaption, xPos - boundsLine51.width(), (this.maxH + line3Start), paint);

        // Draw part 2

        paint.setColor(Color.parseColor("#4d4d4d"));
        paint.setTextSize(tmpsize6);

        // The FoV line is right-aligned to the same xPos as the format caption.
        canvas.drawText(fovCaption, xPos - boundsLine52.width(), this.maxH + line4Start, paint);

        // Draw part 3 (focal length)
        paint.setColor(Color.BLACK);
        paint.setFakeBoldText(true);
        paint.setTextSize(tmpsize4);

        Rect f = new Rect();

        paint.getTextBounds(focalLengthCaption, 0, focalLengthCaption.length(), f);

        // Baseline at panel middle plus half the text height centres the focal length vertically.
        float yPos = (float) (this.maxH + (this.InfoPanel_Height / 2.0f) + (f.height() / 2.0));

        // adapterName must be non-null; "None" gives one centred line instead of the focal length
        // over the adapter name.
        if (this.adapterName.equals("None"))
        {
            // The focal length starts two margins to the right of the centre column's edge.
            int shiftLeftPixels = 2 * compassMargin;
            canvas.drawText(focalLengthCaption, xPos + shiftLeftPixels, yPos,
                    paint);
        }
        else
        {
            int shiftLeftPixels = 2 * compassMargin;
            float yPos2 = this.maxH + line3Start;

            // Scale text size down if focal length string is short (e.g. 28mm)
            if (focalLengthCaption.length() < 4) {
                // The int field truncates; under 4 characters both factors apply, e.g. 30 becomes
                // 18 and then 12.
                tmpsize4 *= 0.6;
            }

            if (focalLengthCaption.length() < 5) {
                tmpsize4 *= 0.7;
            }

            paint.setTextSize(tmpsize4);

            canvas.drawText(focalLengthCaption, xPos + shiftLeftPixels, yPos2, paint);

            paint.setColor(Color.parseColor("#4d4d4d"));
            paint.setTextSize(tmpsize6);
            paint.setFakeBoldText(false);

            // The adapter name goes in grey under the focal length, on the second baseline.
            canvas.drawText(this.adapterName, xPos + shiftLeftPixels, this.maxH
                    + line4Start, paint);
        }
    }

    /* Clean the supporting resources that need explicit deallocation */
    public void release()
    {

        // Drops the canvas reference; the canvas itself needs no recycling.
        if (this.c != null)
            this.c = null;

        if (this.bmp != null)
        {
            // This is the bitmap composeBitmap returned, so the caller must be finished with it
            // first.
            this.bmp.recycle();
            this.bmp = null;
        }

        if (jpegData != null)
            jpegData = null;
    }

    /* Sets the bottom image caption */
    public void setImageCaption(String caption)
    {
        this.imageCaption = caption;
    }


    /*
    Returns the direction string based on the degrees
    */
    private String getDirectionFromDegrees ( float degrees) {
        // Stays null only if no range matches, e.g. for NaN.
        String result = null;

        // Eight 45° sectors centred on each compass point, e.g. 100 gives "E" and -60 gives "NW".
        if (degrees >= -22.5 && degrees < 22.5) {
            result = "N";
        }
        else if (degrees >= 22.5 && degrees < 67.5) {
            result = "NE";
        }
        else if (degrees >= 67.5 && degrees < 112.5) {
            result = "E";
        }
        else if (degrees >= 112.5 && degrees < 157.5) {
            result = "SE";
        }
        else if (degrees >= 157.5 || degrees < -157.5) {
            // "S" covers both ends of the signed range: 157.5 to 180 and below -157.5.
            result = "S";
        }
        else if (degrees >= -157.5 && degrees < -112.5) {
            result = "SW";
        }
        else if (degrees >= -112.5 && degrees < -67.5) {
            result = "W";
        }
        else if (degrees >= -67.5 && degrees < -22.5) {
            result = "NW";
        }

        return result;
    }

}
