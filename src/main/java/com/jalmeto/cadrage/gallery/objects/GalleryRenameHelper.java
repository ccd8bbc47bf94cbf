/*
 * Draws an information strip into the band below an image's original height. The strip holds a
 * white background, a compass rotated to the capture heading with its degree and compass-point
 * labels, the caption and capture date on the left, and the format, aspect ratio and field of view
 * in the middle. To the right of the middle block it shows the focal length, optionally with the
 * adapter name. The constructor reads the picture's size and heading, sizes the panel at about 13%
 * of the image height, and prepares the rotated compass and the captions. reWriteInfoPart then
 * draws onto a caller-supplied bitmap that must extend InfoPanel_Height rows below the original
 * height. Because drawing recycles the compass bitmap, each helper can draw only once.
 */
package com.jalmeto.cadrage.gallery.objects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.jalmeto.cadrage.R;
import com.jalmeto.cadrage.viewfinder.util.FocalLengthStringBuilder;

public class GalleryRenameHelper {



    private Context mContext;

    private PictureInfos picObject;

    private Bitmap rightCompass;

    private Canvas infoCanvas;

    /**
     * Heading in degrees. It is used as given for the rotation and the degree caption, then has
     * 360 subtracted when above 180 before the direction lookup.
     */
    private float orientation;

    /**
     * Side length of the square compass before rotation. It also sets how far the direction and
     * degree texts sit from the right edge.
     */
    private int scaleFactorCompass;

    private String degreeCaption;
    private String degreeStringCaption;
    private String imageCaption;

    /**
     * Panel height plus the original image width and height. The panel occupies rows maxH to
     * maxH+InfoPanel_Height.
     */
    int InfoPanel_Height, maxW, maxH;
    private String adapterName;


    public GalleryRenameHelper(Context context, PictureInfos picture, String nameCaption) {
        // Initialization
        this.mContext = context;
        this.picObject = picture;
        this.adapterName = picture.getAdapterName();
        this.maxW = picture.getOrigImageWidth();
        this.maxH = picture.getOriImageHeight();
        // parseFloat throws NumberFormatException when the stored orientation is not numeric, so
        // construction fails for such pictures.
        this.orientation = Float.parseFloat(picture.getOrientation());
        this.imageCaption = nameCaption;
        this.InfoPanel_Height = (int) Math.round((maxH * 0.13020833333333334)); // Approx 13%

        Bitmap compass = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_kompass);
        // Example: maxH 3000 gives a 391-row panel and a compass of round(391*0.9)=352. The
        // compass is capped at 15% of maxW, which is 600 for maxW 4000.
        scaleFactorCompass = (int) Math.round((InfoPanel_Height * 0.9)); // 90% of the panel height

        if (scaleFactorCompass > (maxW * 0.15)) {
            scaleFactorCompass = (int) Math.round(maxW * 0.15);
        }

        // Create the compass bitmap with the scaled size
        Bitmap scaled = Bitmap.createScaledBitmap(compass, scaleFactorCompass, scaleFactorCompass, true);

        // Create a Matrix for the rotation:
        Matrix matrix = new Matrix();
        // Rotating by 360-orientation turns the compass against the heading. createBitmap with a
        // rotation matrix returns the bounding box of the rotated square, which is larger than
        // scaleFactorCompass at non-right angles; writeInfoPart allows for this.
        matrix.postRotate(360 - orientation);

        // Create a new bitmap based on the previous scaled bitmap:
        rightCompass = Bitmap.createBitmap(scaled, 0, 0, scaled.getWidth(), scaled.getWidth(), matrix, true);

        // Recycle old Bitmaps
        if (compass != null) compass.recycle();
        // The source bitmaps are no longer needed once rightCompass exists.
        if (scaled != null) scaled.recycle();

        // Get the degree to display next to the compass
        degreeCaption = Math.round(orientation) + "°";

        // The degree caption keeps the rounded unfolded value; only the direction lookup uses the
        // folded angle. Example: 350 shows "350°", folds to -10 and maps to "N".
        if (orientation > 180) {
            orientation = orientation - 360;
        }

        degreeStringCaption = getDirectionFromDegrees(orientation);
    }

    /**
     * Draws the panel onto bmp in place and returns the same bitmap. Canvas requires bmp to be
     * mutable. This can run only once per helper, because the compass bitmap is recycled after the
     * first draw.
     */
    public Bitmap reWriteInfoPart(Bitmap bmp) {
        infoCanvas = new Canvas(bmp);
        writeInfoPart(infoCanvas);
        return bmp;
    }

    /**
     * Maps an angle in -180..180 to one of eight 45° sectors centered on the compass points, with
     * the S sector wrapping across ±180. Every finite or infinite input reaches a branch, so null
     * comes back only for NaN.
     */
    private String getDirectionFromDegrees(float angle) {
        if (angle >= -22.5 && angle < 22.5) return "N";
        if (angle >= 22.5 && angle < 67.5) return "NE";
        if (angle >= 67.5 && angle < 112.5) return "E";
        if (angle >= 112.5 && angle < 157.5) return "SE";
        if (angle >= 157.5 || angle < -157.5) return "S";
        if (angle >= -157.5 && angle < -112.5) return "SW";
        if (angle >= -112.5 && angle < -67.5) return "W";
        if (angle >= -67.5 && angle < -22.5) return "NW";
        return null; // Handle unexpected values
    }

    private void writeInfoPart(Canvas canvas) {

        // Position the compass

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        // Clears the panel band below the image before anything is drawn on it.
        canvas.drawRect((float) 0, (float) maxH, (float) maxW, (float) (maxH + InfoPanel_Height), paint);

        // The padding is 1% of the image width and serves as both the outer margin and the gap
        // between items.
        int padding = (int) Math.round(maxW *0.01) ;

        // The x term keeps the rotated bitmap centered on the fixed point
        // maxW-padding-scaleFactorCompass/2, whatever its grown width. Example: at 45° a 352
        // square grows to about 498, so the bitmap shifts left by (498-352)/2=73. The y term
        // centers it vertically in the panel, using its width because the rotated box is square.
        canvas.drawBitmap(rightCompass, maxW - padding - (scaleFactorCompass + rightCompass.getWidth()) / 2f, (float) (maxH + Math.round((InfoPanel_Height - rightCompass.getWidth()) / 2.0)), null);

        // Recycle the bitmap for memory optimization
        if (rightCompass != null) {
            rightCompass.recycle();
            rightCompass = null;
        }

        // Degree writing

        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);


        float fC = (float) maxW / (float) maxH;


        // Gives the width:height ratio to two decimals. Replacing commas keeps a dot separator in
        // locales whose default format uses a decimal comma. Example: 4000×3000 gives "1:1.33".
        String formatS = String.format("%.2f", fC).replaceAll(",", ".");

        String fakeString= "1:"+formatS;
        String secondLine = picObject.getFormatName()+" - "+fakeString;
        String third_line = "FoV: "+picObject.getHorAngel()+"° (H) / "+picObject.getVerAngle()+"° (V)";
        String fourth_line = picObject.getCaptureDate();
        String fifth_line = FocalLengthStringBuilder.getFocalLengthStringFromString(picObject.getFocalLength());



        // Upper limits for the auto-sized texts, as fractions of the compass size and the panel
        // height. The loop below grows the font until each limit is exceeded.
        int max_height_degree = (int) Math.round(scaleFactorCompass*0.55)  ;
        int max_height_secondLine = (int) Math.round(InfoPanel_Height*0.35);
        int min_height_fourth_line = (int) Math.round(InfoPanel_Height*0.2);
        int max_height_FLV = (int) Math.round(InfoPanel_Height*0.58);




        // Degree Calculation
        int fontSize = 10;
        paint.setTextSize(fontSize);
        int fontSize_sec_line = fontSize;
        int fontSize_fourth_line = fontSize;
        int fontSize_imageTitle = fontSize;
        int fontSize_fifth_lines = fontSize;


        boolean max_size_for_degree = false;
        boolean max_size_secondLine = false;
        boolean max_FLV = false;


        String whichCaption;

        Rect bounds_caption = new Rect();
        Rect bounds_secondLine = new Rect();

        paint.getTextBounds(imageCaption, 0, imageCaption.length(), bounds_caption);
        int lengthCaption = bounds_caption.width();

        paint.getTextBounds(secondLine, 0, secondLine.length(), bounds_secondLine);
        int lengthSecondLine = bounds_secondLine.width();


        // Sizing uses whichever of the caption and the format line is wider at size 10, so both
        // fit when drawn at the chosen size.
        if(lengthCaption>lengthSecondLine){
            whichCaption = imageCaption;
        }else{

            whichCaption = secondLine;
        }


        // Grows the font by 2 from size 10. For each group it keeps the last size whose measured
        // text still met its limits. A group's flag turns true once its limits are exceeded, and
        // the loop ends when all three flags are true. Sizes that never fit stay at 10. Example
        // with a 391-row panel: the second line stops once the text is 137 tall or wider than 25%
        // of maxW.
        while (!max_size_for_degree || !max_size_secondLine || !max_FLV){


            Rect bounds = new Rect();
            Rect bounds_focal_length_Value = new Rect();

            paint.getTextBounds(whichCaption, 0, whichCaption.length(), bounds);
            paint.getTextBounds(fifth_line, 0, fifth_line.length(), bounds_focal_length_Value);

            int height = bounds.height();

            // max height_degree

            if (height*2.0 < max_height_degree) {
                fontSize_imageTitle = fontSize;
            } else {
                max_size_for_degree = true;
            }

            // The date size follows the growing font only while the second line still fits and the
            // text stays under 20% of the panel height.
            if (height < min_height_fourth_line && max_size_secondLine==false){

                fontSize_fourth_line = fontSize;
            }

            // second liner
            if (height < max_height_secondLine && bounds.width() < maxW*0.25){
                fontSize_sec_line = fontSize;

            }else{
                // When the second line reaches its limit, the lower-line size is cut to 80% of the
                // second-line size unless it is already smaller. Example: 40 becomes 32.
                if(fontSize_sec_line == fontSize_fourth_line || fontSize_sec_line<fontSize_fourth_line){
                    fontSize_fourth_line = Math.round(fontSize_sec_line*0.8f);
                }
                max_size_secondLine = true;


            }
            // fifth Liner
            if (bounds_focal_length_Value.height() < max_height_FLV && bounds_focal_length_Value.width() < maxW*0.13){
                fontSize_fifth_lines = fontSize;
            }else{
                max_FLV = true;
            }




            fontSize += 2;
            paint.setTextSize(fontSize);
        }







       //Additional writings below the compass

        Rect direction_bounds = new Rect();
        Rect degree_bounds = new Rect();


        paint.setTextSize(fontSize_imageTitle);
        paint.getTextBounds(degreeStringCaption, 0, degreeStringCaption.length(), direction_bounds);
        paint.getTextBounds(degreeCaption, 0, degreeCaption.length(), degree_bounds);
        // The direction is lifted by 20% of its height above the panel midline, and the degree
        // sits one text height below the midline. The degree's right edge is at
        // maxW-scaleFactorCompass-2*padding, and the direction starts half their combined width
        // left of that.
        float shift_direction_degree_x = (float) direction_bounds.height()*(float) 0.2;

        canvas.drawText(degreeStringCaption, (float) maxW - (float) scaleFactorCompass - (2 * padding) - ((float) (direction_bounds.width() + degree_bounds.width()) / 2), (float) maxH + Math.round((float) (InfoPanel_Height) / 2) - shift_direction_degree_x, paint);
        canvas.drawText(degreeCaption, (float) maxW - (float) scaleFactorCompass - (2 * padding) - (float) degree_bounds.width(), (float) maxH + Math.round((float) (InfoPanel_Height) / 2) + degree_bounds.height(), paint);




        // Title (left)
        Rect first_line_title_Bounds = new Rect();
        Rect second_line_title_Bounds = new Rect();

        paint.setFakeBoldText(true);
        paint.setColor(Color.BLACK);
        paint.setTextSize(fontSize_sec_line);
        paint.getTextBounds(imageCaption, 0, imageCaption.length(), first_line_title_Bounds);

        paint.setTextSize(fontSize_fourth_line);
        paint.getTextBounds(fourth_line, 0, fourth_line.length(), second_line_title_Bounds);

        //Title (right)
        Rect secondLine_bounds =new Rect();
        Rect third_line_bounds =new Rect();


        paint.setColor(Color.BLACK);

        paint.setTextSize(fontSize_sec_line);
        paint.getTextBounds(secondLine, 0, secondLine.length(), secondLine_bounds);

        paint.setTextSize(fontSize_fourth_line);
        paint.getTextBounds(third_line, 0, third_line.length(), third_line_bounds);

        paint.setFakeBoldText(true);
        paint.setTextSize(fontSize_sec_line);

        // A reference string with tall capitals, descenders and an umlaut gives a line height that
        // does not depend on the caption's letters. This keeps the left and middle blocks on the
        // same baselines.
        String height_string_check_for = "FTYyqt123gTÄ234A";
        Rect height_Rect_test = new Rect();
        paint.getTextBounds(height_string_check_for, 0, height_string_check_for.length(), height_Rect_test);

        float spaceOne = height_Rect_test.height()*(float) 0.14;

        // Centers a two-line block inside the upper 90% of the panel. The block height is the
        // reference height plus the lower-line height plus spaceOne. The first baseline is the
        // block top plus the reference height minus spaceOne, and the second baseline is the block
        // bottom.
        float notYetStartFirstY = (float) ((0.9f * InfoPanel_Height) / 2 - (height_Rect_test.height() + second_line_title_Bounds.height() + spaceOne)/2) + height_Rect_test.height() - spaceOne;

        float startSecondY = (float) ((0.9f * InfoPanel_Height) / 2 + (height_Rect_test.height() + second_line_title_Bounds.height() + spaceOne)/2);


        paint.setFakeBoldText(true);
        paint.setTextSize(fontSize_sec_line);


        // First Line LEft
        canvas.drawText(imageCaption,(float)  padding,(float) maxH+notYetStartFirstY,paint);
        //Second Line LEft
        paint.setColor(Color.parseColor("#4d4d4d"));
        paint.setTextSize(fontSize_fourth_line);
        paint.setFakeBoldText(false);

        canvas.drawText(fourth_line, (float) padding, (float) maxH+startSecondY, paint);

        // Right edge of the format line when it is centered on the image. The field-of-view line
        // below is right-aligned to the same edge, and the focal length starts 2*padding past it.
        int secondText_X = Math.round((float) maxW/2 + (float) secondLine_bounds.width()/2);

        // First Line Right

        paint.setTextSize(fontSize_sec_line);

        canvas.drawText(secondLine, (float) secondText_X-secondLine_bounds.width(),(float) maxH+notYetStartFirstY,paint);


        //Second Line Right

        paint.setColor(Color.parseColor("#4d4d4d"));
        paint.setTextSize(fontSize_fourth_line);

        canvas.drawText(third_line, (float) secondText_X-third_line_bounds.width(), (float) maxH+startSecondY, paint);

        paint.setColor(Color.BLACK);
        paint.setFakeBoldText(true);
        paint.setTextSize(fontSize_fifth_lines);

        // Text height to center the focal length vertically
        Rect fifth_line_bounds_writing = new Rect();
        paint.getTextBounds(fifth_line, 0, fifth_line.length(), fifth_line_bounds_writing);

        float x_start_writing = (float) (secondText_X + (float) padding*2);
        float y_start = (float)(maxH + (float) InfoPanel_Height/2 + (float) fifth_line_bounds_writing.height()/2);



        // Without an adapter, the focal length is a single line centered on the panel midline.
        // Otherwise it takes the upper baseline and the adapter name takes the lower one.
        if(adapterName.equals("None")){
            canvas.drawText(fifth_line,x_start_writing,y_start,paint);
        }else{
            // First line

            float y_start_upperLine = (float) maxH + notYetStartFirstY;
            int fontFLV = fontSize_fifth_lines;
            // Short values are shrunk. A value under 4 characters passes both checks, so it ends
            // at 0.6*0.7 of the size. Example: at size 30 a two-character value is drawn at 12 and
            // a four-character value at 21.
            if(fifth_line.length()<4){
                fontFLV = (int) (fontFLV*0.6);
            }
            if(fifth_line.length()<5){
                fontFLV= (int) (fontFLV*0.7);
            }
            paint.setTextSize(fontFLV);


            canvas.drawText(fifth_line,x_start_writing,y_start_upperLine,paint);

            //Second Line
            paint.setColor(Color.parseColor("#4d4d4d"));
            paint.setTextSize(fontSize_fourth_line);
            paint.setFakeBoldText(false);

            canvas.drawText(adapterName,x_start_writing,(float) (maxH + startSecondY),paint);

        }

    }

    /**
     * Drops only the canvas reference; the drawn bitmap is left to the caller.
     */
    public void release() {
        if (infoCanvas != null) {
            // Optional: reset to null to release the Canvas object

            infoCanvas = null;
        }
    }
}
