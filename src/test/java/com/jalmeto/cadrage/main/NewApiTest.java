/*
 * The main screen's jobs with the new camera API (Camera2) on: framing and photo, focus and exposure steps, point of
 * interest, and the two cameras of a dual-camera device.
 */
package com.jalmeto.cadrage.main;

import android.app.Activity;
import android.graphics.Rect;
import android.hardware.camera2.CaptureRequest;
import android.view.View;

import com.jalmeto.cadrage.R;
import com.jalmeto.cadrage.host.HostCaptureSession;
import com.jalmeto.cadrage.viewfinder.simulationview.SimulationDataFixed;
import com.jalmeto.cadrage.viewfinder.simulationview.openglSTX.OpenglSTXOverlayFixed;
import com.jalmeto.cadrage.viewfinder.simulationview.simulationview2.SimulationView2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;


import static com.jalmeto.cadrage.Steps.*;
import static com.jalmeto.cadrage.main.Viewfinder.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NewApiTest {

	private static CaptureRequest preview() {
		CaptureRequest r = HostCaptureSession.previewRequest();
		assertNotNull("no preview running", r);
		return r;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void framingAndPhoto() throws Exception {
		Activity a = startNewApi(1);
		assertTrue(view(a) instanceof SimulationView2);
		OpenglSTXOverlayFixed overlay = find(view(a), OpenglSTXOverlayFixed.class);
		assertNotNull("live framing", overlay);
		assertEquals(4, ((SimulationDataFixed) field(overlay, "simulationData")).getSimulationData().size());
		assertEquals("0", HostCaptureSession.previewCamera());
		click(a, R.id.main_caputrephotoBtn);
		photoSaved(a, "the photo");
		assertEquals(1, photos().length);
		assertEquals(1, galleryCount("default"));
	}

	@Test
	public void focusAndExposureSteps() throws Exception {
		Activity a = startNewApi(1);
		View v = view(a);
		assertEquals(CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE, (int) preview().get(CaptureRequest.CONTROL_AF_MODE));
		// a drag down focuses nearer in steps, a drag up back towards infinity
		drag(a, v.getWidth() / 2f, 40, 0, 120);
		assertEquals(CaptureRequest.CONTROL_AF_MODE_OFF, (int) preview().get(CaptureRequest.CONTROL_AF_MODE));
		float near = preview().get(CaptureRequest.LENS_FOCUS_DISTANCE);
		assertTrue(near > 0 && near <= 10f);
		drag(a, v.getWidth() / 2f, 200, 0, -40);
		assertTrue(preview().get(CaptureRequest.LENS_FOCUS_DISTANCE) < near);
		// a drag right brightens, a drag left darkens, in the camera's steps
		drag(a, 40, v.getHeight() / 2f, 120, 0);
		int ev = preview().get(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION);
		assertTrue(ev > 0);
		drag(a, 300, v.getHeight() / 2f, -40, 0);
		assertEquals(ev - 1, (int) preview().get(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION));
	}

	/** On a wide screen, where the 1.78:1 frame leaves black bars left and right. */
	@Test
	@Config(qualifiers = "w720dp-h320dp")
	public void pointOfInterestWithLongPress() throws Exception {
		Activity a = startNewApi(1);
		View v = view(a);
		drag(a, v.getWidth() / 2f, 40, 0, 120);
		// a long press in the middle of the live view focuses and meters on the middle of the sensor
		longPress(a, v.getWidth() / 2f, v.getHeight() / 2f);
		assertEquals(CaptureRequest.CONTROL_AF_MODE_AUTO, (int) preview().get(CaptureRequest.CONTROL_AF_MODE));
		assertNull(preview().get(CaptureRequest.LENS_FOCUS_DISTANCE));
		Rect region = preview().get(CaptureRequest.CONTROL_AF_REGIONS)[0].getRect();
		assertEquals(2016, region.centerX(), 10);
		assertEquals(1512, region.centerY(), 10);
		// outside the preview (on the bar left of the frame) nothing changes
		longPress(a, 20, v.getHeight() / 2f);
		assertEquals(region, preview().get(CaptureRequest.CONTROL_AF_REGIONS)[0].getRect());
		// the same with the focused prime maximised: right of the middle is right of the sensor's middle
		tap(a);
		longPress(a, v.getWidth() / 2f, v.getHeight() / 2f);
		region = preview().get(CaptureRequest.CONTROL_AF_REGIONS)[0].getRect();
		assertEquals(2016, region.centerX(), 10);
		assertEquals(1512, region.centerY(), 10);
		longPress(a, v.getWidth() * 0.6f, v.getHeight() / 2f);
		assertTrue(preview().get(CaptureRequest.CONTROL_AF_REGIONS)[0].getRect().centerX() > 2100);
	}

	@Test
	public void dualCameraTeleAndWide() throws Exception {
		Activity a = startNewApi(2);
		assertEquals("1", app().getTeleCamera().cameraID);
		// all primes shown: the widest, 25 mm, needs the wide camera
		assertEquals("0", HostCaptureSession.previewCamera());
		tap(a);
		click(a, R.id.main_focalLengthplusBtn);
		click(a, R.id.main_focalLengthplusBtn);
		assertEquals("85mm", text(a, R.id.main_focalLength_label));
		assertEquals("1", HostCaptureSession.previewCamera());
		click(a, R.id.main_focalLengthminusBtn);
		click(a, R.id.main_focalLengthminusBtn);
		assertEquals("35mm", text(a, R.id.main_focalLength_label));
		assertEquals("0", HostCaptureSession.previewCamera());
	}
}
