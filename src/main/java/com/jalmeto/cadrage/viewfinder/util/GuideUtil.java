/*
 * Renders tutorial pages as full-screen bitmaps. getBitmap makes a bitmap the size of the display
 * and hands it to draw. draw fills it with a fixed colour, picks a screen illustration and a text
 * overlay for page 1 to 12, scales the illustration to fit while keeping its aspect ratio, and
 * centres it. The overlay is drawn at the same size and offset, so its text lines up with the
 * illustration. The caller owns the returned bitmap.
 */
package com.jalmeto.cadrage.viewfinder.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Display;

import com.jalmeto.cadrage.R;

public class GuideUtil
{
    /**
     * Drawable ids of the text overlays, one for each page.
     */
    private static final int Text1 = R.drawable.tutorial_a_01;
    private static final int Text2 = R.drawable.tutorial_a02;
    private static final int Text3 = R.drawable.tutorial_a03;
    private static final int Text4 = R.drawable.tutorial_b04;
    private static final int Text5 = R.drawable.tutorial_c05;
    private static final int Text6 = R.drawable.tutorial_c06;
    private static final int Text6x = R.drawable.tutorial_c06x;
    private static final int Text7 = R.drawable.tutorial_d_07;
    private static final int Text8 = R.drawable.tutorial_a08;
    private static final int Text9 = R.drawable.tutorial_d_09;
    private static final int Text10 = R.drawable.tutorial_d_10;
    private static final int Text11 = R.drawable.tutorial_d11;

    /**
     * Background illustrations, each shared by several pages.
     */
    private static final int ScreenA = R.drawable.tutorial_a;
    private static final int ScreenB = R.drawable.tutorial_b;
    private static final int ScreenC = R.drawable.tutorial_c;
    private static final int ScreenD = R.drawable.tutorial_d;

    public static Bitmap getBitmap(Activity activity,int i)
    {
        Point size = new Point();
        Display disp = activity.getWindowManager().getDefaultDisplay();
        disp.getSize(size);
        // ARGB_8888 uses 4 bytes a pixel, so a 1080x1920 display needs about 8.3 MB for this
        // bitmap.
        Bitmap b = Bitmap.createBitmap(size.x,size.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        draw(canvas, i,activity);
        return b;
    }

    private static void draw(Canvas canvas,int pos,Activity a)
    {
        canvas.drawColor(Color.parseColor("#2B2B2D"));

        int text;
        int screen;

        // From page 7 on, the field numbers lag the page: page 7 uses Text6x, page 8 uses Text7,
        // and page 12 uses Text11.
        switch (pos)
        {
            case 1:
                text=Text1;
                screen=ScreenA;
                break;
            case 2:
                text=Text2;
                screen=ScreenA;
                break;
            case 3:
                text=Text3;
                screen=ScreenA;
                break;
            case 4:
                text=Text4;
                screen=ScreenB;
                break;
            case 5:
                text=Text5;
                screen=ScreenC;
                break;
            case 6:
                text=Text6;
                screen=ScreenC;
                break;
            case 7:
                text=Text6x;
                screen=ScreenC;
                break;
            case 8:
                text=Text7;
                screen=ScreenD;
                break;
            case 9:
                text=Text8;
                screen=ScreenA;
                break;
            case 10:
                text=Text9;
                screen=ScreenA;
                break;
            case 11:
                text=Text10;
                screen=ScreenD;
                break;
            case 12:
                text=Text11;
                screen=ScreenD;
                break;
            // Any page outside 1 to 12, including 0 and negative values, renders as page 1.
            default:
                text=Text1;
                screen=ScreenA;
                break;

        }

        Bitmap bg = BitmapFactory.decodeResource(a.getResources(),screen);

        // Aspect ratio of the background as width over height.
        float s1 = (float)bg.getWidth()/(float)bg.getHeight();

        // Here y holds the canvas width and x its height.
        int y = canvas.getWidth();
        int x = canvas.getHeight();

        // fit the background into the canvas while keeping its aspect ratio
        int newY = Math.round(y/s1);
        int newX = y;
        // Example: on a 1080x1920 canvas, a 1000x500 background (s1 = 2) gives 1080x540. A
        // 500x1000 background (s1 = 0.5) first gives a height of 2160, which is too tall, so it
        // becomes 960x1920.
        if(newY>x){newX=Math.round(x*s1);newY=x;}

        Bitmap newBg = Bitmap.createScaledBitmap(bg,newX,newY,true);

        // These offsets centre the image, e.g. 1080x540 on 1920 rows gives top = 690 and left = 0.
        float left = (float)(y-newX)/2;
        float top = (float)(x-newY)/2;
        canvas.drawBitmap(newBg,left,top,null);

        Bitmap overlay = BitmapFactory.decodeResource(a.getResources(),text);
        // The overlay is stretched to the background's scaled size whatever its own ratio, which
        // keeps the two aligned.
        Bitmap newOverlay = Bitmap.createScaledBitmap(overlay,newX,newY,true);
        canvas.drawBitmap(newOverlay,left,top,null);

        // The overlay bitmaps are recycled only after their pixels have been drawn into the canvas
        // bitmap.
        if (overlay != null)
            overlay.recycle();

        if (newOverlay != null)
            newOverlay.recycle();
    }
}
