/*
 * What a user does on the calibration screens, for their tests, beyond the Steps of every screen: open the settings,
 * take the calibration photo.
 */
package com.jalmeto.cadrage.calibration;

import android.app.Activity;

import com.jalmeto.cadrage.PreferencesActivity;
import com.jalmeto.cadrage.R;
import com.jalmeto.cadrage.viewfinder.calibrator.CalibratorCamera;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static com.jalmeto.cadrage.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

final class User {

	private User() {
	}

	/** The preferences screen, opened with the main screen's settings button. */
	static Activity preferences(Activity main) {
		click(main, R.id.settings_button);
		return next(main, PreferencesActivity.class).get();
	}

	/**
	 * Takes the calibration photo that the calibrator asked for: the camera screen opens (the caller
	 * is paused under it), its capture button is pressed, and once the camera screen has saved the
	 * photo and closed, the caller gets its result and resumes.
	 */
	static void takePhoto(ActivityController<? extends Activity> caller) throws InterruptedException {
		ShadowActivity.IntentForResult r = shadowOf(caller.get()).getNextStartedActivityForResult();
		assertNotNull("no camera", r);
		assertEquals(CalibratorCamera.class.getName(), r.intent.getComponent().getClassName());
		caller.pause();
		ActivityController<CalibratorCamera> camera = Robolectric.buildActivity(CalibratorCamera.class, r.intent).setup();
		idle();
		click(camera.get(), R.id.camera_caputrephotoBtn);
		// the picture is saved in the background and a watcher thread closes the screen
		for (int i = 0; i < 800 && !camera.get().isFinishing(); i++) {
			Thread.sleep(25);
			idle();
		}
		assertTrue("camera screen still open", camera.get().isFinishing());
		camera.pause().stop().destroy();
		shadowOf(caller.get()).receiveResult(r.intent, shadowOf(camera.get()).getResultCode(),
				shadowOf(camera.get()).getResultIntent());
		caller.resume();
		idle();
	}
}
