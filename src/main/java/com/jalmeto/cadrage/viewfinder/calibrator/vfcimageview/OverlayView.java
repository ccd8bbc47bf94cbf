/*
 * Draws the user's calibration line as a transparent overlay meant to sit above another image. The
 * first setImageBitmap call creates a transparent bitmap of the same size and displays it instead
 * of the given one, and later calls are ignored. Points go into a CalibratorLine through
 * setnewPoint until the line reports finished, and every change redraws the whole overlay.
 * changeMatrix lets the overlay follow the underlying image's matrix, since the scale type is
 * MATRIX.
 */
package com.jalmeto.cadrage.viewfinder.calibrator.vfcimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.widget.ImageView;

import com.jalmeto.cadrage.viewfinder.calibrator.objects.CalibratorLine;
import com.jalmeto.cadrage.viewfinder.calibrator.objects.Point;

public class OverlayView extends ImageView {


	private CalibratorLine calLine;
	public Bitmap drawBmp;

	public OverlayView(Context context) {
		super(context);

		calLine = new CalibratorLine();

		drawBmp = null;
		setScaleType(ScaleType.MATRIX);

	}

	@Override
	public void setImageBitmap(Bitmap bm) {

		// Only the first bitmap's dimensions are used; its pixels are never shown.
		if(drawBmp == null) {
			drawBmp = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_4444);
			drawBmp.eraseColor(Color.TRANSPARENT);
			super.setImageBitmap(drawBmp);
		}

	}

	public void setnewPoint(float x, float y) {

		if(calLine.isfinished()) return;
		calLine.setPoint(new Point(x, y));
		drawImage();
		
	}
	

	private void drawImage() {

		// The bitmap is cleared on every redraw so removed points disappear.
		drawBmp.eraseColor(Color.TRANSPARENT);
		Canvas canvas = new Canvas(drawBmp);
		Paint myPaint = new Paint();
		myPaint.setColor(Color.RED);
		myPaint.setStyle(Paint.Style.STROKE);
		myPaint.setAntiAlias(true);
		
		// stroke widths and radii relative to the bitmap height

		long pw = Math.round(drawBmp.getHeight() * 0.01);
		// With a bitmap height of 1000: pw = 10, lh = 5, lw = round(7.5) = 8, aw = 15, yh = 50.
		// Each point gets a circle of radius aw at width pw and a ring of radius yh at width lh.
		long lh = pw / 2;
		long lw = Math.round(pw * 0.75);
		long aw = Math.round(drawBmp.getHeight() * 0.015);
		long yh = Math.round(drawBmp.getHeight() * 0.05);

		if (calLine.getP1() != null) {

			myPaint.setStrokeWidth(pw);
			canvas.drawCircle(calLine.getP1().x, calLine.getP1().y, aw, myPaint);
			myPaint.setStrokeWidth(lh);
			canvas.drawCircle(calLine.getP1().x, calLine.getP1().y, yh, myPaint);
			
		}
		
		if (calLine.getP2() != null) {
			
			myPaint.setStrokeWidth(pw);
			canvas.drawCircle(calLine.getP2().x, calLine.getP2().y, aw, myPaint);
			myPaint.setStyle(Paint.Style.STROKE);
			myPaint.setStrokeWidth(lh);
			canvas.drawCircle(calLine.getP2().x, calLine.getP2().y, yh, myPaint);
			
		}
		
		
		if (calLine.getP1() != null && calLine.getP2() != null) {
			
			myPaint.setColor(Color.RED);
			myPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			myPaint.setStrokeWidth(lw);
			canvas.drawLine(calLine.getP1().x, calLine.getP1().y,calLine.getP2().x, calLine.getP2().y, myPaint);

		}
		
		invalidate();
	}

	public void deletePoints() {
		calLine.clearData();
		drawImage();
	}
	
	public void deleteLastPoint() {
		// Points are removed in reverse order: P2 first, then P1.
		if (calLine.getP2() != null) {
			calLine.clearP2();
		}else if (calLine.getP1() != null) {
			calLine.clearP1();
		}
		// drawBmp is null before the first setImageBitmap and after release, so the redraw is
		// skipped then.
		if (drawBmp != null) {
			drawImage();
		}
	}

	public void changeMatrix(Matrix imgMatrix) {
		setImageMatrix(imgMatrix);
		invalidate();
	}
		
	public CalibratorLine getCalibratorLine() {
		return calLine;
	}
	
	/**
	 * After release, a later setImageBitmap creates a fresh drawing bitmap.
	 */
	public void release() {
		if (drawBmp != null) {
			drawBmp.recycle();
			drawBmp = null;
		}

	}




}
