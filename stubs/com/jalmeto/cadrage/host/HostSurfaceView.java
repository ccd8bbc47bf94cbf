/*
 * Stand-in for the display's surfaces under Robolectric (not part of the app): a SurfaceView gets a surface when
 * it is attached to a window and loses it when it leaves, and its holder's callbacks hear of both, as on a
 * device. Robolectric's own SurfaceView never calls them.
 */
package com.jalmeto.cadrage.host;

import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;

@Implements(SurfaceView.class)
public class HostSurfaceView extends ShadowSurfaceView {

	@RealObject
	private SurfaceView surfaceView;

	private boolean surfaceExists;

	@Implementation
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (surfaceExists || surfaceView.getWindowToken() == null)
					return;
				surfaceExists = true;
				SurfaceHolder holder = getFakeSurfaceHolder();
				int w = surfaceView.getWidth() > 0 ? surfaceView.getWidth() : 1;
				int h = surfaceView.getHeight() > 0 ? surfaceView.getHeight() : 1;
				for (SurfaceHolder.Callback cb : new ArrayList<>(getFakeSurfaceHolder().getCallbacks())) {
					cb.surfaceCreated(holder);
					cb.surfaceChanged(holder, PixelFormat.RGBX_8888, w, h);
				}
			}
		});
	}

	@Implementation
	protected void onDetachedFromWindow() {
		if (!surfaceExists)
			return;
		surfaceExists = false;
		for (SurfaceHolder.Callback cb : new ArrayList<>(getFakeSurfaceHolder().getCallbacks()))
			cb.surfaceDestroyed(getFakeSurfaceHolder());
	}
}
