/*
 * Stand-in for the display's texture surfaces under Robolectric (not part of the app): on a device a TextureView
 * gets its SurfaceTexture, at the view's size, when it is first drawn in its window, and tells its listener
 * (onSurfaceTextureAvailable); Android then reports size changes and, when the view leaves the window, the
 * texture's end. Robolectric draws nothing and has no texture layers, so no texture ever comes; this shadow gives
 * an attached view its texture once it has been laid out. The size changes and the end are Android's own code,
 * which acts on that texture.
 */
package com.jalmeto.cadrage.host;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

@Implements(TextureView.class)
public class HostTextureView extends ShadowTextureView {

	@RealObject
	private TextureView textureView;

	@Implementation
	protected void onAttachedToWindow() {
		reflector(TextureViewReflector.class, textureView).onAttachedToWindow();
		// the first frame is drawn after the traversal that attached and laid out the view
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (textureView.getWindowToken() == null || textureView.getSurfaceTexture() != null)
					return;
				int w = textureView.getWidth() > 0 ? textureView.getWidth() : 1;
				int h = textureView.getHeight() > 0 ? textureView.getHeight() : 1;
				SurfaceTexture texture = new SurfaceTexture(false);
				texture.setDefaultBufferSize(w, h);
				ReflectionHelpers.setField(textureView, "mSurface", texture);
				TextureView.SurfaceTextureListener listener = textureView.getSurfaceTextureListener();
				if (listener != null)
					listener.onSurfaceTextureAvailable(texture, w, h);
			}
		});
	}

	@ForType(TextureView.class)
	interface TextureViewReflector {
		@Direct
		void onAttachedToWindow();
	}
}
