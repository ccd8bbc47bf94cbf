/*
 * Static factories that build the positioned drawing primitives for a PDF page: a header with
 * title, page number and rule, a footer with text, link and the current date, and a repeated block
 * of items for each image frame. Every returned element gets a freshly created Paint, so changing
 * one element's style never affects another. Frame factories take an index i and add i*FRAME_DIF
 * to fixed y values, so frame i is the layout of frame 0 moved down by 169 units. Content spans
 * x=50 to x=562. Right-aligned items measure their own text and subtract its width from 562.
 */
package com.jalmeto.cadrage.gallery.NewGallery.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class PDF_Objects {

    /**
     * Vertical distance between consecutive frames. Example: frame_degree for i=2 lands at
     * y=143+2*169=481.
     */
    private static final int FRAME_DIF = 169;

    // Header Line
    public static PDF_Line headerLine(){
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(1);
        mPaint.setColor(Color.BLACK);

        // The rule runs from x=50 to 562 (50+512), just below the title and page-number baseline
        // at y=36.
        int x=50;
        int y=54;
        int length=512;


        return new PDF_Line(x,y,length,mPaint);

    }
    // Header Title

    public static PDF_Text headerTitle(String title){
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(1);
        mPaint.setTextSize(14);
        mPaint.setColor(Color.BLACK);
        mPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mPaint.setTextAlign(Paint.Align.LEFT);

        // This baseline is shared with headerPage, so the title and the page number sit on one
        // line.
        int x=50;
        int y=36;


        Rect bounds= new Rect(50,36,440,72);

        int charsOfSplit = mPaint.breakText(title, true, bounds.width(), null);

        int offset=(title.length()-charsOfSplit)/2;

        return new PDF_Text(x,y,mPaint,title);

    }


    // Header Page
    // arg: String page

    public static PDF_Text headerPage(String PageNumber){
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(1);
        mPaint.setTextSize(10);
        mPaint.setColor(Color.BLACK);
        Rect bounds= new Rect();
        mPaint.getTextBounds(PageNumber, 0, PageNumber.length(), bounds);

        // Right-aligns the page number so its measured text ends at x=562, the right end of the
        // header rule.
        return new PDF_Text(562-bounds.width(),36,mPaint,PageNumber);

    }

    // Foorter

    public static PDF_Text FooterText() {
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(1);
        mPaint.setTextSize(8);
        mPaint.setColor(Color.BLACK);

        // The three footer elements share baseline y=740: this text at the left margin, the link
        // at x=330 and the date right-aligned to 562.
        return new PDF_Text(50, 740, mPaint, "Created with Shotplanner Pro for iOS/Android");
    }

    // Footer link

    public static PDF_Text FooterLink(){
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(1);
        mPaint.setTextSize(8);
        mPaint.setColor(Color.BLACK);
        return new PDF_Text(330,740, mPaint, "www.shotplanner.example");


    }

    // Footer Date
    public static PDF_Text FooterDate(Context mContext){


        // Takes the device's locale date pattern and rebuilds a formatter from it to format the
        // current time. The cast requires DateFormat.getDateFormat to return a SimpleDateFormat.
        java.text.SimpleDateFormat simp = (SimpleDateFormat) DateFormat.getDateFormat(mContext);
        String fp = simp.toLocalizedPattern();

        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat(fp);
        String date = df.format(c.getTime());

        Paint mPaint = new Paint();

        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(1);
        mPaint.setTextSize(8);
        mPaint.setColor(Color.BLACK);
        Rect bounds= new Rect();
        mPaint.getTextBounds(date, 0, date.length(), bounds);

       // Right-aligned to x=562 in the same way as the page number.
       return new PDF_Text(562-bounds.width(), 740, mPaint, date);
    }

    // Reusable mPaint
            private static Paint getPainter(float textSize, boolean bold){
                Paint mPaint = new Paint();
                mPaint.setAntiAlias(true);
                mPaint.setStrokeWidth(1);
                mPaint.setTextSize(textSize);

                if(bold){
                    mPaint.setTypeface(Typeface.DEFAULT_BOLD);
                }
                mPaint.setColor(Color.BLACK);

                return  mPaint;

            }

    // All the Keys from here...

    // Degree
    public static PDF_Text frame_degree(String degree, int i){
        // Degree and direction (y=155) form a two-line column at x=290. This column lies just
        // right of the compass box that frame_compass places at x 260–290, y 130–160.
        int x = 290;
        int y = 143;
        y += i*FRAME_DIF;


        return new PDF_Text(x,y,getPainter(9,false), degree);

    }
    public static PDF_Text frame_direction(String direction, int i){
        int x = 290;
        int y = 155;
        y += i*FRAME_DIF;

        return new PDF_Text(x,y,getPainter(9, false), direction);
    }

    // format

    public static PDF_Text frame_format(String format ,int i){
        // The texts under the image share x=50: the image title at y=183, the format at 198 and
        // the field of view at 208, all shifted by i*FRAME_DIF.
        int x = 50;
        int y = 198;
        y += i*FRAME_DIF;


        return new PDF_Text(x,y,getPainter(7.5f,false), format);
    }

    //Image Title

    public static PDF_Text frame_image_title(String imageTitle ,int i){
        int x = 50;
        int y = 183;
        y += i*FRAME_DIF;


        return new PDF_Text(x,y,getPainter(9,true), imageTitle);
    }

    // Location
    public static PDF_Text frame_location_title( int i){

        // The headings "Location", "Notes" and "Date/Time" are fixed labels in bold 8. The values
        // below them come from the matching value factories.
        String headingLocation = "Location";
        int x = 260;
        int y = 97;
        y += i*FRAME_DIF;


        return new PDF_Text(x,y,getPainter(8,true), headingLocation);

    }
    //Google MapsLink
    public static PDF_Text frame_maps_link(String mapsLink , int i){

        int x = 260;
        int y = 115;
        y += i*FRAME_DIF;



        return new PDF_Text(x,y,getPainter(4.5f,false), mapsLink);

    }
    //GPS Data
    public static PDF_Text frame_gps(String gpsData , int i){

        int x = 260;
        int y = 106;
        y += i*FRAME_DIF;

        return new PDF_Text(x,y,getPainter(8,false), gpsData);

    }
    // Keys Notes heading
    public static PDF_Text frame_notes_title(int i){


        String NotesTitle = "Notes";
        int x = 390;
        int y = 70;
        y += i*FRAME_DIF;

        return new PDF_Text(x,y,getPainter(8,true), NotesTitle);

    }
    // SpeedBoosterkey
    public static PDF_Text frame_speedBooster(String SpeedBoostervalue,PDF_Text text, int i){

        //calculate the x position
         int x_position = text.getX();
        // Centers the value under the given text. The reference midpoint is its x plus half its
        // measured width, and the value starts half its own width left of that. Example: text at
        // x=200 that is 40 wide, with a value 10 wide, gives x=round(220-5)=215.
        Rect textWidth= new Rect();
        text.getmPaint().getTextBounds(text.getText(), 0, text.getText().length() , textWidth);
         float new_x_position = x_position + (textWidth.width()/2.0f);

        //write the text with calculated x and y position

        Paint myPaint = getPainter(4.5f,false);

        Rect writeWidth= new Rect();
        myPaint.getTextBounds(SpeedBoostervalue, 0,SpeedBoostervalue.length() , writeWidth);

        int x = Math.round(new_x_position-(writeWidth.width()/2.0f));

        // Placed 10 units below the y=183 row of the image title and focal length.
        int y = 193 + FRAME_DIF*i;

        return new PDF_Text(x,y,myPaint, SpeedBoostervalue);

    }

    //fov
    public static PDF_Text frame_foV(String fov,int i){

        int x = 50;
        int y = 208;
        y += i*FRAME_DIF;


        return new PDF_Text(x,y,getPainter(6,false), fov);

    }


    // Date value

    public static PDF_Text frame_date(String Datevalue,int i){

        int x = 260;
        int y = 79;
        y += i*FRAME_DIF;

        return new PDF_Text(x,y,getPainter(8,false), Datevalue);

    }

    //focalLength

    public static PDF_Text frame_focalLength(String focalLength,int i){
        // Estimate the text width to right-align the value

        int point_count =  focalLength.length() - focalLength.replace(".", "").length();
        // Estimates the rendered width without measuring it: 6 units per character, 3 per '.', 2
        // per '-', with two characters left uncounted. The result is then right-aligned to x=224.
        // Example: "24-70mm" has length 7 and one dash, so 6*(7-2-0-1)+2=26 and x=198.
        int dash_count =  focalLength.length() - focalLength.replace("-", "").length();
        int given_length = (point_count*3)+(dash_count*2);

        int end_length = (6*(focalLength.length()-2-point_count-dash_count))+ given_length;

        int beginn_length = 224-end_length;



        int x = beginn_length;
        int y = 183;
        y += i*FRAME_DIF;

        return new PDF_Text(x,y,getPainter(9,true), focalLength);

    }


    // Date title

    public static PDF_Text frame_date_title(int i){


        String dateTitle = "Date/Time";

        int x = 260;
        int y = 70;
        y += i*FRAME_DIF;

        return new PDF_Text(x,y,getPainter(8,true), dateTitle);

    }
    // frame line

    public static PDF_Line frame_line(int i){
        // A separator under each frame at y=223, below the lowest frame text (field of view at
        // 208). It spans the same 512 width as the header rule.
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(1);
        mPaint.setColor(Color.BLACK);

        int x = 50;
        int y = 223 + i*FRAME_DIF;
        int length = 512;


        return new PDF_Line(x,y,length,mPaint);

    }
    // Compass
    public static PDF_Image frame_compass(Bitmap compass,int i){
        Paint mPaint = new Paint();

        int x = 260;
        int y = 130 + i*FRAME_DIF;
        int x1 = 290;
        int y1 = 160 + i*FRAME_DIF;

        // The compass bitmap is scaled into a fixed 30×30 box.
        RectF myRect = new RectF(x,y,x1,y1);

        return new PDF_Image(myRect,mPaint,compass);

    }
    // image
    public static PDF_Image frame_image(Bitmap image, int i){

        Paint mPaint = new Paint();
        // The height of the date heading's text bounds raises the image box. This lines the box's
        // top edge up with the top of that heading's glyphs rather than with its baseline at y=70.
        PDF_Text heading = frame_date_title(i);

        Rect position= new Rect();
        heading.getmPaint().getTextBounds(heading.getText(), 0, heading.getText().length() , position);

        //Get the DIfference

        int dif =position.height();

        // The target box is 188 wide (50–238) and 106 high before fitting.
        Rect bounds= new Rect(50,70  + i*FRAME_DIF - dif, 238, 176 + i*FRAME_DIF - dif);

        //get the ratio from the image
        float aspectRatio_image = (float) image.getHeight()/(float) image.getWidth();


        // Default draw rect: the full bounds
        RectF prep_drawImage = new RectF(bounds.left,bounds.top,bounds.right,bounds.bottom);


        // Compare the width and heights
        if(bounds.height()<(bounds.width()*aspectRatio_image)){

            //if the possible height is bigger than the target height

            float ratio_differnce = (float) image.getWidth()/(float) image.getHeight();

            //width=height*aspectRatio
            float newImageWidth = bounds.height()*ratio_differnce;

            //calculate the new left and right lower limit
            float newLeft = bounds.left + (bounds.width() - newImageWidth)/2;
            // Fits the image inside the box while keeping its aspect ratio. When the height scaled
            // to the box width is too tall, the height is pinned to the box and the width is
            // centered. Example: a 400×300 image gives 188*0.75=141 > 106, so the width becomes
            // 106*1.333≈141.3 and the left edge 50+(188-141.3)/2≈73.3.
            float newRight = newLeft + newImageWidth;

            prep_drawImage = new RectF(newLeft,bounds.top,newRight,bounds.bottom);


        }else if(bounds.height()>(int) (bounds.width()*aspectRatio_image)){

            // Get the new ratio Difference
            float ratio_differnce = (float) image.getHeight()/(float) image.getWidth();

            //the corrected height should be
            float newImageHeight = bounds.width()*ratio_differnce;


            // Otherwise the width is pinned and the height is centered vertically. When neither
            // branch applies, the full box is used unchanged.
            float newTop = bounds.top + (bounds.height() - newImageHeight)/2;
            float newBottom = newTop + newImageHeight;

            prep_drawImage = new RectF(bounds.left,newTop,bounds.right,newBottom);
        }


        return new PDF_Image(prep_drawImage,mPaint,image);



    }

    /**
     * Builds a placeholder with the same size and position as frame_image's box. It is a white
     * RGB_565 bitmap with a black border, both diagonals, and "No image" centered horizontally at
     * one third of its height.
     */
    public static PDF_Image PDF_NO_image(int i){
        RectF prep_drawImage;
        Paint mPaint = new Paint();
        PDF_Text heading = frame_date_title(i);

        Rect position= new Rect();
        heading.getmPaint().getTextBounds(heading.getText(), 0, heading.getText().length() , position);

        //Get the DIfference

        int dif =position.height();

        // Same box as frame_image, so the bitmap is 188×106 pixels once rounded.
        RectF bounds= new RectF(50,70  + i*FRAME_DIF - dif, 238, 176 + i*FRAME_DIF-dif);

        // Size of the placeholder bitmap
        int width_image = Math.round(bounds.width());
        int height_image = Math.round(bounds.height());

        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        Bitmap bitRect = Bitmap.createBitmap(width_image,height_image, Bitmap.Config.RGB_565);
        Canvas c = new Canvas(bitRect);

        // The fill is drawn first; the paint then switches to stroke so the border and diagonals
        // are drawn over the white background.
        mPaint.setColor(Color.WHITE);
        c.drawRect(0, 0, bitRect.getWidth(), bitRect.getHeight(), mPaint);




        mPaint.setColor(Color.BLACK);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(1);
        mPaint.setStyle(Paint.Style.STROKE);

        c.drawLine(0,0,bitRect.getWidth(),bitRect.getHeight(),mPaint);
        c.drawLine(0,bitRect.getHeight(),bitRect.getWidth(),0,mPaint);
        c.drawRect(0, 0, bitRect.getWidth(), bitRect.getHeight(), mPaint);

        String NoImage = "No image";
        //script on the image

        mPaint.setTextSize(7);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(1);

        Rect text_bounds= new Rect();
        mPaint.getTextBounds(NoImage, 0, NoImage.length() , text_bounds);

        c.drawText(NoImage, 0, NoImage.length(), ((float) bitRect.getWidth() / 2) - ((float) text_bounds.width() / 2), ((float) bitRect.getHeight() / 3), mPaint);



        return new PDF_Image(bounds,new Paint(),bitRect);

    }

    // Notes

    public static PDF_Paragraph frame_notes(String rawNotes ,int i){


        TextPaint textPaint = new TextPaint(); // Create a TextPaint object
        textPaint.setTextSize(8);
        StaticLayout textLayout;
        //Define the Layout
        int maxWidth = 562-390; // Maximum width of the text

        // Wraps the notes at 172 units (390 to 562), with no extra line spacing. drawRect records
        // the 172×134 area the notes belong to, which starts below the Notes heading at y=70.
        textLayout = new StaticLayout(rawNotes, textPaint, maxWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);

        RectF drawRect = new RectF(390, 84+i*FRAME_DIF, 562, 218+i*FRAME_DIF);

        return new PDF_Paragraph(rawNotes,textLayout,drawRect);


    }




}
