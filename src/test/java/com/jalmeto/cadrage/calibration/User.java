/*
 * What a user does on the calibration screens, for their tests: start the app, open the settings, tap
 * buttons, list rows and dialog buttons, take the photo, tap the photo, type on the number keypad.
 */
package com.jalmeto.cadrage.calibration;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalmeto.cadrage.PreferencesActivity;
import com.jalmeto.cadrage.R;
import com.jalmeto.cadrage.ViewFinderApplication;
import com.jalmeto.cadrage.host.AppStart;
import com.jalmeto.cadrage.viewfinder.calibrator.CalibratorCamera;
import com.jalmeto.cadrage.viewfinder.objects.InputMethod;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

final class User {

	private User() {
	}

	/** The main screen as the launcher starts it on the given device, with the first-start welcome closed. */
	static Activity start(Application device) throws Exception {
		Activity main = AppStart.launch(device).get();
		AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
		if (welcome != null && welcome.isShowing())
			button(DialogInterface.BUTTON_NEGATIVE);
		return main;
	}

	static ViewFinderApplication app() {
		return ((ViewFinderApplication) RuntimeEnvironment.getApplication()).getInstance();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The preferences screen, opened with the main screen's settings button. */
	static Activity preferences(Activity main) {
		click(main, R.id.settings_button);
		return next(main, PreferencesActivity.class).get();
	}

	static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull(a.getResources().getResourceEntryName(id), v);
		v.performClick();
		idle();
	}

	/** The screen the activity started last, created and resumed; it must be of class cls. */
	static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started from " + from.getClass().getSimpleName(), i);
		assertEquals(cls.getName(), i.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(cls, i).setup();
		idle();
		return c;
	}

	/** Taps a list row, laid out on the screen. */
	static void tap(Activity a, int listId, int pos) {
		ListView lv = (ListView) a.findViewById(listId);
		lv.performItemClick(row(lv, pos), pos, lv.getItemIdAtPosition(pos));
		idle();
	}

	/** The texts of a list row, as shown. */
	static String text(Activity a, int listId, int pos) {
		return texts(row((ListView) a.findViewById(listId), pos));
	}

	private static View row(ListView lv, int pos) {
		lv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, lv.getMeasuredWidth(), lv.getMeasuredHeight());
		View row = lv.getChildAt(pos - lv.getFirstVisiblePosition());
		assertNotNull("row " + pos, row);
		return row;
	}

	private static String texts(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText().toString();
		StringBuilder s = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				s.append(s.length() > 0 ? " | " : "").append(texts(((ViewGroup) v).getChildAt(i)));
		return s.toString();
	}

	static AlertDialog dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no dialog", d);
		return d;
	}

	/** The latest dialog's title. */
	static String title() {
		return shadowOf(dialog()).getTitle().toString();
	}

	/** The latest dialog's message. */
	static String message() {
		return shadowOf(dialog()).getMessage().toString();
	}

	/** Presses a button of the latest dialog. */
	static void button(int which) {
		dialog().getButton(which).performClick();
		idle();
	}

	/** Picks an entry of the latest dialog's choice list. */
	static void choose(int item) {
		shadowOf(dialog()).clickOnItem(item);
		idle();
	}

	/** A tap at (x, y) of a view. */
	static void touch(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
		MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
		v.dispatchTouchEvent(down);
		v.dispatchTouchEvent(up);
		down.recycle();
		up.recycle();
		idle();
	}

	/**
	 * Types the keys (digits and '.') on the number keypad that the caller opened for a result and
	 * presses OK; the keypad's result goes back to the caller, which resumes.
	 */
	static void enter(ActivityController<? extends Activity> caller, String keys) {
		ShadowActivity.IntentForResult r = shadowOf(caller.get()).getNextStartedActivityForResult();
		assertNotNull("no keypad", r);
		assertEquals(InputMethod.class.getName(), r.intent.getComponent().getClassName());
		caller.pause();
		InputMethod keypad = Robolectric.buildActivity(InputMethod.class, r.intent).setup().get();
		for (char c : keys.toCharArray())
			click(keypad, c == '.' ? R.id.tastatur_Seperator_Btn : DIGITS[c - '0']);
		click(keypad, R.id.tastatur_OK_Btn);
		shadowOf(caller.get()).receiveResult(r.intent, shadowOf(keypad).getResultCode(),
				shadowOf(keypad).getResultIntent());
		caller.resume();
		idle();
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

	private static final int[] DIGITS = {R.id.tastatur_0_Btn, R.id.tastatur_1_Btn, R.id.tastatur_2_Btn,
			R.id.tastatur_3_Btn, R.id.tastatur_4_Btn, R.id.tastatur_5_Btn, R.id.tastatur_6_Btn, R.id.tastatur_7_Btn,
			R.id.tastatur_8_Btn, R.id.tastatur_9_Btn};
}
