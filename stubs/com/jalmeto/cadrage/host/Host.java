/*
 * Stand-in for the device under Robolectric (not part of the app): the back camera(s) as Camera2 characteristics
 * and Camera1 info, video encoders, mounted external storage, a last known location and the granted runtime
 * permissions. Tests and the start call install() before the launcher activity is created; the shadows registered
 * in robolectric.properties (HostCamera, HostGLSurfaceView and the others) do the rest.
 */
package com.jalmeto.cadrage.host;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.util.Range;
import android.util.Rational;
import android.util.Size;
import android.util.SizeF;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import static org.robolectric.Shadows.shadowOf;

public final class Host {

	/** Where the stand-in device is: Zurich, 47.3769 N, 8.5417 E. */
	public static final double LATITUDE = 47.3769, LONGITUDE = 8.5417;

	/** The wide (standard) back camera: 4.25 mm lens on a 4.8 x 3.6 mm sensor; the tele: 6.8 mm on 4.0 x 3.0 mm. */
	static final float[] FOCAL = {4.25f, 6.8f};
	static final SizeF[] SENSOR = {new SizeF(4.8f, 3.6f), new SizeF(4.0f, 3.0f)};

	private Host() {
	}

	/** One back camera. */
	public static Application install() {
		return install(1);
	}

	/** backCameras 1 or 2: with 2 the device is a dual-camera device (a wide and a tele camera). */
	public static Application install(int backCameras) {
		Application app = RuntimeEnvironment.getApplication();
		CameraManager cm = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
		for (int i = 0; i < backCameras; i++)
			shadowOf(cm).addCamera(String.valueOf(i), characteristics(i));
		ShadowCamera.clearCameraInfo();
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		info.orientation = 90;
		ShadowCamera.addCameraInfo(0, info);

		ShadowMediaCodecList.reset();
		HostMediaRecorder.installEncoders();

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
			Location l = new Location(provider);
			l.setLatitude(LATITUDE);
			l.setLongitude(LONGITUDE);
			l.setTime(System.currentTimeMillis());
			shadowOf(lm).setProviderEnabled(provider, true);
			shadowOf(lm).setLastKnownLocation(provider, l);
		}

		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		return app;
	}

	private static CameraCharacteristics characteristics(int i) {
		CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
		ShadowCameraCharacteristics s = shadowOf(c);
		s.set(CameraCharacteristics.LENS_FACING, CameraMetadata.LENS_FACING_BACK);
		s.set(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, new float[] {FOCAL[i]});
		s.set(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE, SENSOR[i]);
		s.set(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE, new Size(4032, 3024));
		s.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(16, 12, 4016, 3012));
		s.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
		s.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE, new Range<>(-12, 12));
		s.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP, new Rational(1, 6));
		s.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES, new int[] {CameraMetadata.CONTROL_AE_MODE_OFF,
				CameraMetadata.CONTROL_AE_MODE_ON, CameraMetadata.CONTROL_AE_MODE_ON_AUTO_FLASH,
				CameraMetadata.CONTROL_AE_MODE_ON_ALWAYS_FLASH});
		s.set(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES, new int[] {CameraMetadata.CONTROL_AF_MODE_OFF,
				CameraMetadata.CONTROL_AF_MODE_AUTO, CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE});
		s.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AE, 1);
		s.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AF, 1);
		s.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AWB, 0);
		s.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
		s.set(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE, 10f);
		s.set(CameraCharacteristics.LENS_INFO_HYPERFOCAL_DISTANCE, 0.5f);
		s.set(CameraCharacteristics.LENS_INFO_FOCUS_DISTANCE_CALIBRATION,
				CameraMetadata.LENS_INFO_FOCUS_DISTANCE_CALIBRATION_CALIBRATED);
		s.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
		s.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, new int[] {
				CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE,
				CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_MANUAL_SENSOR});
		StreamConfigurationMapBuilder map = StreamConfigurationMapBuilder.newBuilder();
		for (Size size : new Size[] {new Size(4000, 3000), new Size(1920, 1440), new Size(1280, 960),
				new Size(1920, 1080), new Size(640, 480)}) {
			// the map takes the HAL's formats: BLOB (JPEG), IMPLEMENTATION_DEFINED (previews), YCbCr_420_888
			map.addOutputSize(0x21, size);
			map.addOutputSize(0x22, size);
			map.addOutputSize(0x23, size);
		}
		s.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map.build());
		return c;
	}

	/** The frame the stand-in camera "sees" (a sky, a horizon and a grid), as a JPEG of the given size. */
	static byte[] jpegFrame(int width, int height) {
		android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(width, height,
				android.graphics.Bitmap.Config.ARGB_8888);
		android.graphics.Canvas canvas = new android.graphics.Canvas(bmp);
		android.graphics.Paint p = new android.graphics.Paint();
		p.setColor(0xff6fa8dc);
		canvas.drawRect(0, 0, width, height / 2f, p);
		p.setColor(0xff6aa84f);
		canvas.drawRect(0, height / 2f, width, height, p);
		p.setColor(0xffffffff);
		p.setStrokeWidth(Math.max(1, width / 400f));
		for (int k = 1; k < 8; k++) {
			canvas.drawLine(width * k / 8f, 0, width * k / 8f, height, p);
			canvas.drawLine(0, height * k / 8f, width, height * k / 8f, p);
		}
		p.setColor(0xffcc0000);
		canvas.drawCircle(width / 2f, height / 2f, height / 10f, p);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		bmp.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
		bmp.recycle();
		return out.toByteArray();
	}
}
