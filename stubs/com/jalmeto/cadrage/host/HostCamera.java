/*
 * Stand-in for the device's Camera1 back camera under Robolectric (not part of the app). It reports the view
 * angles and focal length of Host's standard camera, picture and preview sizes in the sensor's 4:3 ratio,
 * answers an autofocus request as a camera does (success, a moment later on the main thread), and answers
 * takePicture with a real JPEG of a frame that it makes (Robolectric's own camera hands over no bytes).
 */
package com.jalmeto.cadrage.host;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class HostCamera extends ShadowCamera {

	@RealObject
	private Camera camera;

	@Implementation
	@Override
	protected Camera.Parameters getParameters() {
		Camera.Parameters p = super.getParameters();
		if (p.get("focal-length") == null) {
			double w = Host.SENSOR[0].getWidth(), h = Host.SENSOR[0].getHeight(), f = Host.FOCAL[0];
			p.set("focal-length", String.valueOf(f));
			p.set("horizontal-view-angle", String.valueOf(Math.toDegrees(2 * Math.atan(w / 2 / f))));
			p.set("vertical-view-angle", String.valueOf(Math.toDegrees(2 * Math.atan(h / 2 / f))));
			p.set("picture-size-values", "4000x3000,1920x1440,1280x960,640x480");
			p.set("preview-size-values", "1920x1440,1440x1080,1280x960,640x480,320x240");
			p.set("focus-mode-values", "auto,continuous-picture,infinity");
			super.setParameters(p);
		}
		return p;
	}

	@Implementation
	@Override
	protected void autoFocus(final Camera.AutoFocusCallback callback) {
		super.autoFocus(callback);
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if (hasRequestedAutoFocus())
					invokeAutoFocusCallback(true, camera);
			}
		}, 300);
	}

	@Implementation
	@Override
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
			Camera.PictureCallback jpeg) {
		final Camera.Size size = getParameters().getPictureSize();
		final Camera.ShutterCallback s = shutter;
		final Camera.PictureCallback r = raw, j = jpeg;
		// a camera answers on the thread that opened it, after the exposure
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (s != null)
					s.onShutter();
				if (r != null)
					r.onPictureTaken(null, camera);
				if (j != null)
					j.onPictureTaken(Host.jpegFrame(size.width, size.height), camera);
			}
		});
	}
}
