/*
 * Calibration: Preferences → calibration list → calibrator (photo, marks, distance and length) → the
 * stored correction, which the main screen's frames then use; the reset; the dual-camera choice.
 */
package com.jalmeto.cadrage.calibration;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;

import com.jalmeto.cadrage.CalibrationActivity;
import com.jalmeto.cadrage.PreferencesActivity;
import com.jalmeto.cadrage.R;
import com.jalmeto.cadrage.ViewFinderApplication;
import com.jalmeto.cadrage.ViewFinderMainActivity;
import com.jalmeto.cadrage.host.AppStart;
import com.jalmeto.cadrage.host.Host;
import com.jalmeto.cadrage.host.HostCaptureSession;
import com.jalmeto.cadrage.viewfinder.calibrator.Calibrator;
import com.jalmeto.cadrage.viewfinder.calibrator.CalibratorPrefDualActivity;
import com.jalmeto.cadrage.viewfinder.objects.CameraParameters;
import com.jalmeto.cadrage.viewfinder.util.ApplicationInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static com.jalmeto.cadrage.Steps.*;
import static com.jalmeto.cadrage.calibration.User.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Each test starts the app through Host.install, with one camera or with two via install(2), and
 * then drives the screens only through the Steps and User helpers. Native graphics mode lets
 * BitmapFactory read the saved JPEG's real header when the photo's format and width are checked.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalibrationTest {

	/**
	 * Both the calibration list and the dual-camera choice screen are read with this id.
	 */
	private static final int LIST = R.id.calibrationList;

	/** The calibration list, opened from the preferences' calibration row. */
	private static ActivityController<CalibrationActivity> calibrationList(Activity main) {
		// Preference rows are tapped by position: 10 opens the calibration list and 11 opens the
		// dual-camera choice. If a row is inserted before them, next() fails on its class check.
		Activity prefs = preferences(main);
		tap(prefs, R.id.preferences_List, 10);
		return next(prefs, CalibrationActivity.class);
	}

	/** Starts the calibrator from the list and goes through its wizard up to the photo. */
	private static ActivityController<Calibrator> calibratorWithPhoto(Activity list) throws Exception {
		// Row 0 starts the calibrator. Its first three dialogs (start, step 1, take the photo now)
		// each need the positive button before the camera screen is started for a result.
		tap(list, LIST, 0);
		ActivityController<Calibrator> calibrator = next(list, Calibrator.class);
		button(DialogInterface.BUTTON_POSITIVE); // start
		button(DialogInterface.BUTTON_POSITIVE); // step 1
		button(DialogInterface.BUTTON_POSITIVE); // take the photo now
		takePhoto(calibrator);
		// The step 2 title only appears after the camera screen's result has reached the
		// calibrator, so it confirms that the photo came back.
		assertEquals(calibrator.get().getString(R.string.calibrator_wizardstep2dialog_title), title());
		return calibrator;
	}

	/**
	 * Marks the object on the photo from a quarter to three quarters of its width, at half its height:
	 * the line is half the photo's width long.
	 */
	private static void markHalfThePhotoWidth(Calibrator calibrator, int photoW, int photoH) {
		// The arithmetic assumes the photo is drawn fitted inside the view and centred. For
		// example, a 4000×3000 photo in a 1080×1920 view gives s = min(0.27, 0.64) = 0.27, drawn
		// at 1080×810, with left 0 and top 555. The taps then land at x = 270 and x = 810, both at
		// y = 960.
		View photo = ((ViewGroup) calibrator.findViewById(R.id.viewframe)).getChildAt(0);
		float s = Math.min((float) photo.getWidth() / photoW, (float) photo.getHeight() / photoH);
		float left = (photo.getWidth() - photoW * s) / 2, top = (photo.getHeight() - photoH * s) / 2;
		touch(photo, left + photoW * s / 4, top + photoH * s / 2);
		touch(photo, left + photoW * s * 3 / 4, top + photoH * s / 2);
	}

	/**
	 * This is the tail of list row 1: the difference between the current and the camera's own
	 * angle, then the own angle in brackets, horizontal first, each with two decimals in the
	 * default locale. Callers use endsWith because the row text also holds the title, joined with
	 * " | ".
	 */
	private static String row1(float dh, float dv, CameraParameters own) {
		return String.format("Horizontal: %.2f (%.2f), vertical: %.2f (%.2f)", dh, own.getHorizontalViewAngle(), dv,
				own.getVerticalViewAngle());
	}

	@Test
	public void photoMarksDistanceAndLengthCalibrateTheCameraForTheFrames() throws Exception {
		Activity main = start(Host.install()).get();
		int frameWidth = app().getSimulationDataMax().getSimulationWidth();
		CameraParameters own = app().getOrgCameraParameter();
		ActivityController<CalibrationActivity> list = calibrationList(main);
		assertTrue(text(list.get(), LIST, 1).endsWith(row1(0, 0, own)));

		ActivityController<Calibrator> calibrator = calibratorWithPhoto(list.get());
		// inJustDecodeBounds reads only the header, which is enough to check the type and that the
		// photo was taken at the camera's picture size.
		File photo = new File(Calibrator.CALIBRATOR_TMP_IMAGE_PATH);
		BitmapFactory.Options jpeg = new BitmapFactory.Options();
		jpeg.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(photo.getPath(), jpeg);
		assertEquals("image/jpeg", jpeg.outMimeType);
		assertEquals(app().standardCamera.pictureSize.width, jpeg.outWidth);
		button(DialogInterface.BUTTON_POSITIVE); // step 2
		// Entry 1 of the unit list is metres. Each enter() then opens the keypad, types the value
		// and returns it, first the distance and then the length.
		choose(1); // meter
		button(DialogInterface.BUTTON_POSITIVE);
		enter(calibrator, "2"); // distance
		enter(calibrator, "2"); // length
		assertEquals(calibrator.get().getString(R.string.calibrator_wizardstep3dialog_title), title());
		button(DialogInterface.BUTTON_POSITIVE);
		// The calibration line is half the photo's width, so the 2 m object fills half the frame
		// and the full width is 4 m at 2 m distance.
		markHalfThePhotoWidth(calibrator.get(), app().standardCamera.pictureSize.width,
				app().standardCamera.pictureSize.height);
		click(calibrator.get(), R.id.main_CalibrateBtn);

		// 2 m over half the 4:3 photo at 2 m: 2·atan(1) = 90° across, 2·atan(0.75) = 73.74° down
		assertEquals(calibrator.get().getString(R.string.calibrator_calibrationdialog_title), title());
		// Keys are checked as the app spells them. The angles come from atan(half width /
		// distance): 2/2 = 1 gives 45°, doubled to 90°; the 3 m height of a 4:3 frame gives 1.5/2
		// = 0.75.
		SharedPreferences stored = main.getSharedPreferences("jalmeto.cadrage.prefs", Context.MODE_PRIVATE);
		assertEquals(90f, stored.getFloat("CameraParameter_HoricontalAngle", 0), 0.05f);
		assertEquals(73.74f, stored.getFloat("CameraParameter_VerticalAngle", 0), 0.05f);
		button(DialogInterface.BUTTON_POSITIVE);
		// Confirming the result dialog closes the calibrator and removes its temporary photo.
		assertTrue(calibrator.get().isFinishing());
		assertFalse(photo.exists());

		// Resuming the list makes it read the new parameters, so row 1 must now show the stored
		// angles minus the camera's own.
		list.resume();
		CameraParameters now = app().standardCamPam;
		assertTrue(text(list.get(), LIST, 1).endsWith(row1(now.getHorizontalViewAngle() - own.getHorizontalViewAngle(),
				now.getVerticalViewAngle() - own.getVerticalViewAngle(), own)));
		// Back from the list starts the preferences, and back from the preferences starts the main
		// screen. next() checks each started class, and the new main screen recomputes its frames
		// from the calibrated angle.
		list.get().onBackPressed();
		Activity prefs = next(list.get(), PreferencesActivity.class).get();
		prefs.onBackPressed();
		next(prefs, ViewFinderMainActivity.class);
		// a wider camera than its own values said: the same format frame covers less of the screen
		assertEquals(90f, app().getSimulationDataMax().getCameraInfos().getHorAngle(), 0.05f);
		// This compares against the width captured before calibrating.
		assertTrue(app().getSimulationDataMax().getSimulationWidth() < frameWidth);
	}

	@Test
	public void resetAfterConfirmationGoesBackToTheCamerasOwnAngles() throws Exception {
		Activity main = start(Host.install()).get();
		CameraParameters own = app().getOrgCameraParameter();
		// a calibration, stored as the calibrator stores it
		app().resetCameraParameters(new CameraParameters(50f, 70f, own.getFocalLength()));
		ActivityController<CalibrationActivity> list = calibrationList(main);
		assertTrue(text(list.get(), LIST, 1).endsWith(row1(70f - own.getHorizontalViewAngle(),
				50f - own.getVerticalViewAngle(), own)));

		// Row 2 asks before resetting. The negative answer leaves the calibrated 70° exactly in
		// place.
		tap(list.get(), LIST, 2);
		button(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(70f, app().standardCamPam.getHorizontalViewAngle(), 0f);
		tap(list.get(), LIST, 2);
		button(DialogInterface.BUTTON_POSITIVE);
		// After a confirmed reset, the differences drop to zero and the stored angles equal the
		// camera's own, with no tolerance.
		assertTrue(text(list.get(), LIST, 1).endsWith(row1(0, 0, own)));
		SharedPreferences stored = main.getSharedPreferences("jalmeto.cadrage.prefs", Context.MODE_PRIVATE);
		assertEquals(own.getHorizontalViewAngle(), stored.getFloat("CameraParameter_HoricontalAngle", 0), 0f);
		assertEquals(own.getVerticalViewAngle(), stored.getFloat("CameraParameter_VerticalAngle", 0), 0f);
	}

	@Test
	public void calibrateNamesTheFirstMissingInputAndStoresNothing() throws Exception {
		Activity main = start(Host.install()).get();
		float before = app().standardCamPam.getHorizontalViewAngle();
		ActivityController<Calibrator> calibrator = calibratorWithPhoto(calibrationList(main).get());
		Calibrator c = calibrator.get();
		int w = app().standardCamera.pictureSize.width, h = app().standardCamera.pictureSize.height;
		button(DialogInterface.BUTTON_POSITIVE); // step 2
		// Declining the unit dialog ends the wizard, so no length, distance or unit is set.
		button(DialogInterface.BUTTON_NEGATIVE); // no unit chosen: the wizard stops

		click(c, R.id.main_CalibrateBtn);
		assertEquals(c.getString(R.string.calibrator_errormissinginputdraw_msg), message());
		markHalfThePhotoWidth(c, w, h);
		// A single press removes only the last mark, which leaves an incomplete line and the same
		// message.
		click(c, R.id.main_DeleteBtn); // the second end is gone
		click(c, R.id.main_CalibrateBtn);
		assertEquals(c.getString(R.string.calibrator_errormissinginputdraw_msg), message());
		// A long press clears both ends, so the next marking starts a fresh line.
		c.findViewById(R.id.main_DeleteBtn).performLongClick(); // both ends are gone
		markHalfThePhotoWidth(c, w, h);
		click(c, R.id.main_CalibrateBtn);
		assertEquals(c.getString(R.string.calibrator_errormissinginputlength_msg), message());
		// The length button opens the keypad on its own, outside the wizard.
		click(c, R.id.cal_main_lengthBtn);
		enter(calibrator, "1");
		click(c, R.id.main_CalibrateBtn);
		assertEquals(c.getString(R.string.calibrator_errormissinginputdistance_msg), message());

		// Acknowledging the error keeps the calibrator open and stores nothing.
		button(DialogInterface.BUTTON_POSITIVE);
		assertFalse(c.isFinishing());
		assertEquals(before, app().standardCamPam.getHorizontalViewAngle(), 0f);
	}

	@Test
	public void dualCameraCalibratesTheChosenTeleCameraInFeetAndInches() throws Exception {
		Activity main = start(Host.install(2)).get();
		// The new camera API is switched on in memory only.
		app().setUseNewAPI(true);
		CameraParameters standard = app().standardCamPam, tele = app().getTeleCamera().cameraParameter;
		// The tele camera is the same object as the second camera, so its calibration lands in
		// secondCamPam.
		assertTrue(app().getTeleCamera() == app().secondCamera);
		Activity prefs = preferences(main);
		tap(prefs, R.id.preferences_List, 11);
		Activity choice = next(prefs, CalibratorPrefDualActivity.class).get();
		// Row 0 of the dual choice is the tele camera, and its list shows the tele's own angles.
		assertTrue(text(choice, LIST, 0).startsWith("Calibrate Tele Camera"));
		tap(choice, LIST, 0);
		ActivityController<CalibrationActivity> list = next(choice, CalibrationActivity.class);
		assertTrue(text(list.get(), LIST, 1).endsWith(row1(0, 0, tele)));

		ActivityController<Calibrator> calibrator = calibratorWithPhoto(list.get());
		assertEquals(app().secondCamera.cameraID, HostCaptureSession.previewCamera()); // the tele took it
		button(DialogInterface.BUTTON_POSITIVE); // step 2
		// Entry 0 is feet and inches. Each measure takes two keypad entries, feet then inches.
		// Both 6' 6" (78 in) and 3' 3" (39 in) convert through 0.0254 m per inch, so the length is
		// exactly half the distance.
		choose(0); // feet/inch
		button(DialogInterface.BUTTON_POSITIVE);
		enter(calibrator, "6"); // distance 6' 6" = 1.9812 m
		enter(calibrator, "6");
		enter(calibrator, "3"); // length 3' 3" = 0.9906 m
		enter(calibrator, "3");
		button(DialogInterface.BUTTON_POSITIVE); // step 3
		markHalfThePhotoWidth(calibrator.get(), app().secondCamera.pictureSize.width,
				app().secondCamera.pictureSize.height);
		click(calibrator.get(), R.id.main_CalibrateBtn);

		// half the distance over half the photo: 2·atan(0.5) = 53.13° across, 2·atan(0.375) = 41.11° down
		assertEquals(53.13f, app().secondCamPam.getHorizontalViewAngle(), 0.05f);
		assertEquals(41.11f, app().secondCamPam.getVerticalViewAngle(), 0.05f);
		assertEquals(standard.getHorizontalViewAngle(), app().standardCamPam.getHorizontalViewAngle(), 0f);
		button(DialogInterface.BUTTON_POSITIVE);
		list.resume();
		CameraParameters now = app().secondCamPam;
		assertTrue(text(list.get(), LIST, 1).endsWith(row1(now.getHorizontalViewAngle() - tele.getHorizontalViewAngle(),
				now.getVerticalViewAngle() - tele.getVerticalViewAngle(), tele)));
		// Reset in the tele's list restores only the second camera.
		tap(list.get(), LIST, 2); // reset
		button(DialogInterface.BUTTON_POSITIVE);
		assertEquals(tele.getHorizontalViewAngle(), app().secondCamPam.getHorizontalViewAngle(), 0f);
		assertEquals(standard.getHorizontalViewAngle(), app().standardCamPam.getHorizontalViewAngle(), 0f);
	}

	@Test
	public void secondCameraCalibrationSurvivesARestart() throws Exception {
		Activity main = start(Host.install(2)).get();
		// what the calibrator stores for the second camera
		app().resetSecondCameraParameters(new CameraParameters(20f, 30f, 6.8f));

		// a new process: a new application, initialised as its first screen does on a fresh start
		AppStart.newProcess();
		ViewFinderApplication fresh = new ViewFinderApplication();
		// The hidden attach gives the new application the existing base context, as the framework
		// does before onCreate. It therefore reads the same shared preferences that were written
		// above.
		ReflectionHelpers.callInstanceMethod(Application.class, fresh, "attach",
				ReflectionHelpers.ClassParameter.from(Context.class, main.getBaseContext()));
		fresh.onCreate();
		new ApplicationInitializer(fresh).reInitApplication(main, 1920, 1080, 0);
		// The second camera's angles are read back exactly from storage after re-initialisation.
		assertTrue(fresh.isDualCameraDevice);
		assertEquals(30f, fresh.secondCamPam.getHorizontalViewAngle(), 0f);
		assertEquals(20f, fresh.secondCamPam.getVerticalViewAngle(), 0f);
	}
}
