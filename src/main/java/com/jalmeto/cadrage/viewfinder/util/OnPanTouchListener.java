/*
 * Turns touches on a view into tap, double-tap, long-press and four-way pan callbacks for
 * subclasses to override. onTouch feeds each event to a GestureDetector whose inner listener calls
 * those methods; scroll steps go to calcPanGesture, which picks an axis, sums distance and fires a
 * pan past a threshold. That pan state lives in the inner listener and is cleared on ACTION_UP.
 */
package com.jalmeto.cadrage.viewfinder.util;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * OnTouchListener which recognizes Pan Gesture and passes the information as a callbackmethod
 * to parent 
 */
public class OnPanTouchListener implements View.OnTouchListener {

	/**
	 * GestureDetector
	 */
	private GestureDetector gestureDetector;
	
	/**
	 * Constructor
	 */
	public OnPanTouchListener(Context context) {
		// mGestureListener is already set here, since field initializers run before the
		// constructor body.
		this.gestureDetector = new GestureDetector(context, mGestureListener);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Resetting before the detector sees the up event makes the next touch start with no axis
		// and zero totals.
		if(MotionEventCompat.getActionMasked(event)==MotionEvent.ACTION_UP)
		{
			mGestureListener.resetPanManager();
		}
		return this.gestureDetector.onTouchEvent(event);
	}

	private GestureListener mGestureListener= new GestureListener();
	private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

		private static final String TAG = "PANTOUCHREC";
		
		//Bei Drehungen um Hochachse sin variablen
		//ac-->c ist Richtungsvektor
		//ab--> b ist aktuelle Position
		// a ist Ursprung
		private float ac_X=0.0f;
		private float ac_Y=0.0f;
		/**
		 * ab_X and ab_Y are signed per-axis totals since the last pan or reset; ac_X and ac_Y keep
		 * the previous scroll step.
		 */
		private float ab_X=0.0f;
		private float ab_Y=0.0f;
		private int panDirection=-1;
		
		private static final int PAN_DIRECTION_UPDOWN=0;
		private static final int PAN_DIRECTION_LEFTRIGHT=1;
		/**
		 * Bonus added to the current axis, so the axis only switches when the other axis clearly
		 * dominates.
		 */
		private static final int PAN_DIRECTION_THRESHOLD=15;
		private static final int PAN_THRESHOLD=30;

		private static final int SWIPE_THRESHOLD = 300;
		private static final int SWIPE_VELOCITY_THRESHOLD = 500;

		
		
		
		public void resetPanManager()
		{
			Log.d(TAG, "resetPanManager");
			ac_X=0.0f;
			ac_Y=0.0f;
			ab_X=0.0f;
			ab_Y=0.0f;
			panDirection=-1;
		}
		
		/**
		 * Example on the left-right axis: steps 12, 12, 12 give totals 12, 24, 36; 36 exceeds
		 * PAN_THRESHOLD 30, so onPanLeft fires and the total restarts at zero.
		 */
		private void calcPanGesture(float distanceX,float distanceY)
		{
			float tmpXValue=Math.abs(distanceX)+Math.abs(ac_X);
			float tmpYValue=Math.abs(distanceY)+Math.abs(ac_Y);
			String pandebag="ac_x: "+ac_X+"\n";
			pandebag=pandebag+"ac_y: "+ac_Y+"\n";
			pandebag=pandebag+"tmpXValue: "+tmpXValue+"\n";
			pandebag=pandebag+"tmpYValue: "+tmpYValue+"\n";
			pandebag=pandebag+"ab_X: "+ab_X+"\n";
			pandebag=pandebag+"ab_y: "+ab_Y+"\n";
			pandebag=pandebag+"Pandirection: "+panDirection+"\n";
			
			float orientationXValue=tmpXValue;
			if(panDirection==PAN_DIRECTION_LEFTRIGHT)orientationXValue+=PAN_DIRECTION_THRESHOLD;
			float orientationYValue=tmpYValue;
			if(panDirection==PAN_DIRECTION_UPDOWN)orientationYValue+=PAN_DIRECTION_THRESHOLD;
			// Both inner branches assign the same value, so the axis is up-down when the weighted
			// Y wins and left-right otherwise, ties included.
			if(orientationYValue>orientationXValue)
			{
				if(panDirection==PAN_DIRECTION_LEFTRIGHT)panDirection=PAN_DIRECTION_UPDOWN;
				else panDirection=PAN_DIRECTION_UPDOWN;
			}
			else
			{
				if(panDirection==PAN_DIRECTION_UPDOWN)panDirection=PAN_DIRECTION_LEFTRIGHT;
				else panDirection=PAN_DIRECTION_LEFTRIGHT;
			}
			
			
			ac_X=distanceX;
			ac_Y=distanceY;
			if(panDirection==PAN_DIRECTION_LEFTRIGHT)
			{
				ab_X=Math.abs(ab_X)+Math.abs(ac_X);
				// The total grows by magnitude but takes its sign from the latest step only: 20
				// then -15 gives -35 and fires onPanRight.
				if (ac_X < 0) ab_X *= -1;
		        else ab_X=Math.abs(ab_X);
				if(Math.abs(ab_X)>PAN_THRESHOLD)
				{
					if(ab_X>0)
					{
					ab_X=0.0f;
					onPanLeft();}
					else
					{
					ab_X=0.0f;
					onPanRight();}
				}
			}
			else
			{
				ab_Y=Math.abs(ab_Y)+Math.abs(ac_Y);
				if (ac_Y < 0) ab_Y *= -1;
		        else ab_Y=Math.abs(ab_Y);
				if(Math.abs(ab_Y)>PAN_THRESHOLD)
				{
					if(ab_Y>0)
					{
					ab_Y=0.0f;
					onPanUp();}
					else
					{
					ab_Y=0.0f;
					onPanDown();}
				}
			}
			
		}
		
		@Override
		public boolean onDown(MotionEvent motionEvent) {
			// Returning true consumes ACTION_DOWN, so the view keeps getting the move and up
			// events that scrolling needs.
			return true;
		}

		
			@Override
		    public boolean onSingleTapUp(MotionEvent event) {
				// This runs on every quick tap, so a double tap also calls onClick before
				// onDoubleClick.
				onClick();
		        return super.onSingleTapUp(event);
		    }

			@Override
			public boolean onDoubleTap(MotionEvent event) {
				onDoubleClick();
		        return super.onDoubleTap(event);
		    }
			
			@Override
			public void onLongPress(MotionEvent event) {
				onLongClick();
				super.onLongPress(event);
			}
			
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
				calcPanGesture(distanceX, distanceY);
				return super.onScroll(e1, e2, distanceX, distanceY);
			}
			
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
				return super.onFling(e1, e2, velocityX, velocityY);
			}
	};
	
	/**
	 * Called on a click event
	 */
	public void onClick(){};

	/**
	 * Called on a pan left event
	 */
	public void onPanLeft(){};
	
	/**
	 * Called on a pan right event
	 */
	public void onPanRight(){};
	
	/**
	 * Called on a pan down event.
	 */
	public void onPanDown(){};
	
	/**
	 * Called on a pan up event
	 */
	public void onPanUp(){};

	/**
	 * Called on a doubleclick event
	 */
	public void onDoubleClick(){};
	
	/**
	 * Called on a longclick event
	 */
	public void onLongClick(){};
}
