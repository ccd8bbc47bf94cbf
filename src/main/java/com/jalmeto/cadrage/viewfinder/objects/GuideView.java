/*
 * Custom view for a user guide. It paints a dark background on each draw, records the screen size
 * when the measured height grows, and counts guide pages. nextPic advances the count and requests
 * a redraw, and isFinished turns true once the count reaches 16.
 */
package com.jalmeto.cadrage.viewfinder.objects;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * Class to display user guide information
 */


public class GuideView extends View {

    private int screenHeight;
    private int screenWidth;

    private int maxpicWidth;
    private int maxpicHeight;
    public int picCounter;
    private Context mContext;
    private boolean isFinished;

    public GuideView(Context context) {
        super(context);
        screenHeight = 0;
        screenWidth = 0;
        // Starts at page 1. The constructor that takes a count starts one past the given value.
        picCounter = 1;
        mContext = context;
        isFinished = false;
    }

    public GuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public GuideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public GuideView(Context context, int int_picCounter) {

        super(context);
        screenHeight = 0;
        screenWidth = 0;
        picCounter = int_picCounter+1;
        mContext = context;
        isFinished=false;
    }


    @Override
    public void onDraw(Canvas canvas) {

        canvas.drawColor(Color.parseColor("#0a0a0a")); //clears the canvas

        Log.d("GUIDEVIEW", "drawiscalled");

    }

    @Override
    protected void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec) {

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The size is stored only when the new height exceeds the stored one, so a smaller later
        // measure keeps the earlier width and height.
        if (screenHeight<height){
            //screen was updated, update variable
            screenHeight=height;
            screenWidth=width;



        }

    }

    public void nextPic (){
        picCounter++;
        invalidate();
        // Set when the count equals 16 after an increment, and never cleared afterwards.
        if(picCounter==16){
            isFinished=true;
        }

    }

    public boolean isFinished(){
        return isFinished;
    }

}
