package com.jalmeto.cadrage.viewfinder.calibrator.vfcimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalmeto.cadrage.viewfinder.calibrator.objects.CalibratorLine;

/**
 * Shows the calibration photo with the OverlayView stacked on top. Both use one image matrix, so
 * the marks stay on the photo. The photo is fitted into the view; two fingers zoom and one finger
 * pans. A tap is turned into photo pixels through the inverse of the matrix and handed to the
 * overlay as a point of the calibration line.
 */
public class VFCImageView extends FrameLayout {

	/**
	 * Largest zoom, as a multiple of the fitted size.
	 */
	private static final float MAX_ZOOM = 8f;

	private ImageView photoView;
	private OverlayView overlay;
	private Bitmap photo;
	private String imagePath;

	private Matrix matrix;
	private float fitScale;

	private ScaleGestureDetector scaleDetector;
	private int touchSlop;
	private float downX, downY, lastX, lastY;
	private boolean dragging;
	private boolean multiTouch;

	public VFCImageView(Context context) {
		super(context);

		matrix = new Matrix();
		fitScale = 1f;
		photo = null;
		imagePath = null;

		photoView = new ImageView(context);
		photoView.setScaleType(ImageView.ScaleType.MATRIX);
		addView(photoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		overlay = new OverlayView(context);
		addView(overlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
	}

	/**
	 * The file the photo was loaded from.
	 */
	public void setImagePath(String path) {
		imagePath = path;
	}

	/**
	 * Shows a new photo and starts a new line on it. The overlay makes a drawing bitmap of the
	 * photo's size first; that may throw OutOfMemoryError, and then the photo is not taken over,
	 * so the caller can retry with a smaller one.
	 */
	public void setImageBitmap(Bitmap bm) {
		clearOverlay();
		overlay.setImageBitmap(bm);

		photo = bm;
		photoView.setImageBitmap(bm);
		fitImage();
	}

	/**
	 * True while a photo is shown.
	 */
	public boolean picFound() {
		return photo != null;
	}

	/**
	 * Never null, also before a photo is loaded.
	 */
	public CalibratorLine getCalibratorLine() {
		return overlay.getCalibratorLine();
	}

	public void deleteLastPoint() {
		overlay.deleteLastPoint();
	}

	public void deletePoints() {
		// The overlay can only redraw while it has its drawing bitmap.
		if (overlay.drawBmp != null)
			overlay.deletePoints();
		else
			overlay.getCalibratorLine().clearData();
	}

	/**
	 * Frees the photo and the overlay's bitmap and clears the line. Afterwards picFound() is false.
	 */
	public void release() {
		clearOverlay();
		photoView.setImageDrawable(null);
		if (photo != null) {
			photo.recycle();
			photo = null;
		}
	}

	private void clearOverlay() {
		// The overlay stops showing its bitmap before it is recycled.
		overlay.setImageDrawable(null);
		overlay.release();
		overlay.getCalibratorLine().clearData();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	/**
	 * Scales the photo to fit the view and centres it.
	 */
	private void fitImage() {
		if (photo == null || getWidth() == 0 || getHeight() == 0)
			return;

		fitScale = Math.min((float) getWidth() / photo.getWidth(), (float) getHeight() / photo.getHeight());
		matrix.setScale(fitScale, fitScale);
		matrix.postTranslate((getWidth() - photo.getWidth() * fitScale) / 2f,
				(getHeight() - photo.getHeight() * fitScale) / 2f);
		applyMatrix();
	}

	private void zoom(float factor, float focusX, float focusY) {
		if (photo == null)
			return;

		float[] values = new float[9];
		matrix.getValues(values);
		float scale = values[Matrix.MSCALE_X];
		float newScale = Math.max(fitScale, Math.min(scale * factor, fitScale * MAX_ZOOM));
		matrix.postScale(newScale / scale, newScale / scale, focusX, focusY);
		keepInView();
		applyMatrix();
	}

	private void pan(float dx, float dy) {
		matrix.postTranslate(dx, dy);
		keepInView();
		applyMatrix();
	}

	/**
	 * A photo smaller than the view is centred; a larger one is not moved past its edges.
	 */
	private void keepInView() {
		RectF rect = new RectF(0, 0, photo.getWidth(), photo.getHeight());
		matrix.mapRect(rect);

		float dx = 0;
		float dy = 0;
		if (rect.width() <= getWidth())
			dx = (getWidth() - rect.width()) / 2f - rect.left;
		else if (rect.left > 0)
			dx = -rect.left;
		else if (rect.right < getWidth())
			dx = getWidth() - rect.right;

		if (rect.height() <= getHeight())
			dy = (getHeight() - rect.height()) / 2f - rect.top;
		else if (rect.top > 0)
			dy = -rect.top;
		else if (rect.bottom < getHeight())
			dy = getHeight() - rect.bottom;

		matrix.postTranslate(dx, dy);
	}

	private void applyMatrix() {
		photoView.setImageMatrix(matrix);
		overlay.changeMatrix(matrix);
	}

	/**
	 * Turns a tap in view coordinates into photo pixels and sets it as a point of the line. Taps
	 * beside the photo are ignored.
	 */
	private void tap(float x, float y) {
		Matrix inverse = new Matrix();
		if (!matrix.invert(inverse))
			return;

		float[] pt = new float[] { x, y };
		inverse.mapPoints(pt);
		if (pt[0] < 0 || pt[1] < 0 || pt[0] >= photo.getWidth() || pt[1] >= photo.getHeight())
			return;

		overlay.setnewPoint(pt[0], pt[1]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (photo == null)
			return false;

		scaleDetector.onTouchEvent(event);

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = event.getX();
			downY = lastY = event.getY();
			dragging = false;
			multiTouch = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// A second finger makes the gesture a zoom, never a tap.
			multiTouch = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!multiTouch && event.getPointerCount() == 1) {
				if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop)
					dragging = true;
				if (dragging)
					pan(event.getX() - lastX, event.getY() - lastY);
			}
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			if (!dragging && !multiTouch)
				tap(event.getX(), event.getY());
			break;
		default:
			break;
		}
		return true;
	}
}
