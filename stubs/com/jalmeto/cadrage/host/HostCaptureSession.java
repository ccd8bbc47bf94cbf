/*
 * Stand-in for the Camera2 back camera's still capture under Robolectric (not part of the app). Robolectric's
 * capture session accepts a capture request and delivers nothing; a camera delivers one image to each output
 * of the request. For every JPEG ImageReader among the request's targets this shadow queues an image there, so
 * that the reader's listener fires as on a device; HostSurfaceImage gives that image its JPEG bytes. It keeps the
 * repeating (preview) request that the camera runs and which camera runs it, as a device's camera applies them
 * (focus, exposure, regions), so that tests can see what reached the camera.
 */
package com.jalmeto.cadrage.host;

import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.media.ImageReader;
import android.os.Handler;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowImageReader;

import java.lang.reflect.Field;
import java.util.concurrent.Executor;

@Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl")
public class HostCaptureSession extends ShadowCameraCaptureSessionImpl {

	@RealObject
	private CameraCaptureSession session;

	private static CaptureRequest repeating;
	private static String repeatingCamera;

	/** The last preview (repeating) request a camera was given, or null. */
	public static CaptureRequest previewRequest() {
		return repeating;
	}

	/** The id of the camera that was given it. */
	public static String previewCamera() {
		return repeatingCamera;
	}

	@Implementation
	@Override
	protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback listener,
			Handler handler) throws CameraAccessException {
		repeating = request;
		repeatingCamera = session.getDevice().getId();
		return super.setRepeatingRequest(request, listener, handler);
	}

	@Resetter
	public static void reset() {
		repeating = null;
		repeatingCamera = null;
	}

	@Implementation
	@Override
	protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback listener, Handler handler)
			throws CameraAccessException {
		int id = super.capture(request, listener, handler);
		deliver(request);
		return id;
	}

	@Implementation
	@Override
	protected int captureSingleRequest(CaptureRequest request, Executor executor,
			CameraCaptureSession.CaptureCallback callback) throws CameraAccessException {
		int id = super.captureSingleRequest(request, executor, callback);
		deliver(request);
		return id;
	}

	private static void deliver(CaptureRequest request) {
		for (Surface surface : request.getTargets()) {
			ImageReader reader = readerOf(surface);
			if (reader != null && reader.getImageFormat() == ImageFormat.JPEG) {
				Canvas c = surface.lockCanvas(null);
				surface.unlockCanvasAndPost(c);
			}
		}
	}

	/** The ImageReader whose surface this is, or null for other surfaces (a preview's SurfaceTexture). */
	private static ImageReader readerOf(Surface surface) {
		try {
			Field outer = surface.getClass().getDeclaredField("this$0");
			outer.setAccessible(true);
			Object shadow = outer.get(surface);
			if (!(shadow instanceof ShadowImageReader))
				return null;
			Field reader = ShadowImageReader.class.getDeclaredField("imageReader");
			reader.setAccessible(true);
			return (ImageReader) reader.get(shadow);
		} catch (NoSuchFieldException | IllegalAccessException e) {
			return null;
		}
	}
}
