/*
 * Stand-in for Android's GL thread under Robolectric (not part of the app). Robolectric runs no GL thread and
 * has no display surface, so a GLSurfaceView's renderer would never be called. This shadow calls it as the
 * device would, on the main looper: onSurfaceCreated and onSurfaceChanged when the view gets its surface (it is
 * attached to a window, or resumed after a pause), onDrawFrame on every requestRender; queued events run there
 * too; and surfaceDestroyed reaches the view's holder callbacks when it leaves the window. GL calls themselves
 * do nothing here.
 */
package com.jalmeto.cadrage.host;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(GLSurfaceView.class)
public class HostGLSurfaceView extends HostSurfaceView {

	@RealObject
	private GLSurfaceView view;

	private GLSurfaceView.Renderer renderer;
	private final Handler glThread = new Handler(Looper.getMainLooper());
	private boolean hasSurface, paused, drawPending;
	private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;

	@Implementation
	protected void setRenderer(GLSurfaceView.Renderer renderer) {
		this.renderer = renderer;
	}

	@Implementation
	protected void setEGLContextClientVersion(int version) {
	}

	@Implementation
	protected void setRenderMode(int renderMode) {
		this.renderMode = renderMode;
	}

	@Implementation
	protected int getRenderMode() {
		return renderMode;
	}

	@Implementation
	protected void queueEvent(Runnable r) {
		glThread.post(r);
	}

	@Implementation
	protected void requestRender() {
		if (drawPending)
			return;
		drawPending = true;
		glThread.post(new Runnable() {
			@Override
			public void run() {
				drawPending = false;
				if (hasSurface && !paused)
					renderer.onDrawFrame(null);
			}
		});
	}

	@Implementation
	@Override
	protected void onAttachedToWindow() {
		createSurface();
	}

	@Implementation
	@Override
	protected void onDetachedFromWindow() {
		if (hasSurface)
			view.surfaceDestroyed(view.getHolder());
		hasSurface = false;
	}

	@Implementation
	protected void onPause() {
		paused = true;
	}

	@Implementation
	protected void onResume() {
		if (paused && hasSurface) {
			// the EGL context was lost in the pause: the renderer sets up its surface again
			hasSurface = false;
			paused = false;
			createSurface();
		}
		paused = false;
	}

	@Implementation
	protected void surfaceCreated(SurfaceHolder holder) {
	}

	@Implementation
	protected void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
	}

	@Implementation
	protected void surfaceDestroyed(SurfaceHolder holder) {
	}

	private void createSurface() {
		glThread.post(new Runnable() {
			@Override
			public void run() {
				if (renderer == null || hasSurface || paused || view.getWindowToken() == null)
					return;
				hasSurface = true;
				int w = view.getWidth(), h = view.getHeight();
				if (w == 0 || h == 0) {
					w = view.getResources().getDisplayMetrics().widthPixels;
					h = view.getResources().getDisplayMetrics().heightPixels;
				}
				renderer.onSurfaceCreated(null, null);
				renderer.onSurfaceChanged(null, w, h);
				renderer.onDrawFrame(null);
			}
		});
	}
}
