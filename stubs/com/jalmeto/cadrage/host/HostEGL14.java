/*
 * Stand-in for EGL's window surfaces under Robolectric (not part of the app). Robolectric's EGL14 answers every call
 * but keeps nothing; on a device eglSwapBuffers hands the drawn frame to the window the surface was made for. This
 * shadow remembers that window and counts the frames handed to it, e.g. to a video recorder's input surface.
 */
package com.jalmeto.cadrage.host;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEGL14;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

@Implements(EGL14.class)
public class HostEGL14 extends ShadowEGL14 {

	// Robolectric's EGL surfaces all have the same handle, so they are told apart by identity
	private static final Map<EGLSurface, Object> windows = Collections.synchronizedMap(new IdentityHashMap<EGLSurface, Object>());
	private static final Map<Object, Integer> frames = Collections.synchronizedMap(new IdentityHashMap<Object, Integer>());

	/** The frames handed so far to the window (a Surface or a SurfaceTexture). */
	public static int framesInto(Object window) {
		Integer n = frames.get(window);
		return n != null ? n : 0;
	}

	@Implementation
	protected static EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attributes, int offset) {
		EGLSurface surface = ShadowEGL14.eglCreateWindowSurface(display, config, window, attributes, offset);
		windows.put(surface, window);
		return surface;
	}

	@Implementation
	protected static boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
		windows.remove(surface);
		return true;
	}

	@Implementation
	protected static boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
		Object window = windows.get(surface);
		if (window == null)
			return false;
		synchronized (frames) {
			frames.put(window, framesInto(window) + 1);
		}
		return true;
	}
}
