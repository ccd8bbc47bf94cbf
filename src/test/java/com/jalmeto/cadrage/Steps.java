/*
 * What a user does on any screen, for the tests of every package: start the app with its first-start welcome answered
 * "later", tap views, list rows and points of a view, open the screen the app started, answer dialogs and menus, type
 * on the number keypad; and how the tests let the main thread run.
 */
package com.jalmeto.cadrage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalmeto.cadrage.host.AppStart;
import com.jalmeto.cadrage.viewfinder.objects.InputMethod;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public final class Steps {

	private Steps() {
	}

	/** The main screen as the launcher starts it on the device (Host.install), its first-start welcome answered "later". */
	public static ActivityController<? extends Activity> start(Application device) throws Exception {
		ActivityController<? extends Activity> main = AppStart.launch(device);
		AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
		if (welcome != null && welcome.isShowing())
			button(welcome, DialogInterface.BUTTON_NEGATIVE);
		return main;
	}

	/**
	 * The new camera API on, as the preferences' "Extended Camera Features" switch sets it: the main screen, left
	 * through its settings button, builds its view anew when it starts again. Returns the new main screen.
	 */
	public static ActivityController<ViewFinderMainActivity> newApi(Activity main) {
		app().setUseNewAPI(true);
		app().savePreferences();
		click(main, R.id.settings_button);
		ActivityController<ViewFinderMainActivity> c = Robolectric.buildActivity(ViewFinderMainActivity.class,
				main.getIntent()).setup();
		idle();
		return c;
	}

	public static ViewFinderApplication app() {
		return ((ViewFinderApplication) RuntimeEnvironment.getApplication()).getInstance();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the given time pass on the main thread. */
	public static void idle(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	/** Runs the main thread (and lets background work run) until the condition holds, at most 20 s. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		waitFor(what, 20000, 100, condition);
	}

	/**
	 * Runs the main thread in steps of the given time until the condition holds, at most timeout ms; after each step,
	 * background work runs for a tenth of it in real time.
	 */
	public static void waitFor(String what, long timeout, long step, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + timeout;
		while (!condition.call()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			idle(step);
			Thread.sleep(step / 10);
		}
	}

	/**
	 * Presses the main screen's capture button and waits until the photo is saved (the app's toast says so), keeping
	 * the standard caption when the caption dialog asks for one.
	 */
	public static void shoot(Activity main) throws Exception {
		final int toasts = ShadowToast.shownToastCount();
		assertTrue(main.findViewById(R.id.main_caputrephotoBtn).performClick());
		waitFor("the photo", 30000, 50, () -> {
			AlertDialog caption = ShadowAlertDialog.getLatestAlertDialog();
			if (caption != null && caption.isShowing() && find(caption.getWindow().getDecorView(), EditText.class) != null)
				caption.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			return ShadowToast.shownToastCount() > toasts;
		});
		idle();
	}

	/** Taps a view (a button of the main screen or of a screen). */
	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull("view " + a.getResources().getResourceEntryName(id), v);
		v.performClick();
		idle();
	}

	/** A tap at (x, y) of a view: the finger down, 50 ms on the main thread, the finger up. */
	public static void touch(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		idle(50);
		v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** The screen the activity started last, created and resumed; it must be of class cls. */
	public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started from " + from.getClass().getSimpleName(), i);
		assertEquals(cls.getName(), i.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(cls, i).setup();
		idle();
		return c;
	}

	/** The first view of class cls in a view tree. */
	public static <T> T find(View v, Class<T> cls) {
		if (cls.isInstance(v))
			return cls.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), cls);
				if (t != null)
					return t;
			}
		return null;
	}

	/** The text of a TextView. */
	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The on-screen row at a list position, scrolled into view. */
	public static View row(ListView lv, int pos) {
		lv.setSelection(pos);
		lv.measure(View.MeasureSpec.makeMeasureSpec(lv.getWidth() > 0 ? lv.getWidth() : 1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(lv.getHeight() > 0 ? lv.getHeight() : 1920, View.MeasureSpec.EXACTLY));
		lv.layout(lv.getLeft(), lv.getTop(), lv.getLeft() + lv.getMeasuredWidth(), lv.getTop() + lv.getMeasuredHeight());
		View row = lv.getChildAt(pos - lv.getFirstVisiblePosition());
		assertNotNull("row " + pos, row);
		return row;
	}

	/** Taps a list row. */
	public static void tap(Activity a, int listId, int pos) {
		ListView lv = (ListView) a.findViewById(listId);
		lv.performItemClick(row(lv, pos), pos, lv.getItemIdAtPosition(pos));
		idle();
	}

	/** The text of a list row's title and field, as shown. */
	public static String text(Activity a, int listId, int pos) {
		return texts(row((ListView) a.findViewById(listId), pos));
	}

	private static String texts(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText().toString();
		StringBuilder s = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				String t = texts(((ViewGroup) v).getChildAt(i));
				if (t.length() > 0)
					s.append(s.length() > 0 ? " | " : "").append(t);
			}
		return s.toString();
	}

	public static AlertDialog dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no dialog", d);
		return d;
	}

	/** The latest dialog's title. */
	public static String title() {
		return shadowOf(dialog()).getTitle().toString();
	}

	/** The latest dialog's message. */
	public static String message() {
		return shadowOf(dialog()).getMessage().toString();
	}

	public static void button(AlertDialog d, int which) {
		d.getButton(which).performClick();
		idle();
	}

	/** Presses a button of the latest dialog. */
	public static void button(int which) {
		button(dialog(), which);
	}

	/** Picks an entry of the latest dialog's choice list. */
	public static void choose(int item) {
		shadowOf(dialog()).clickOnItem(item);
		idle();
	}

	/** Picks an entry of the latest dialog's choice list and presses a button of that dialog. */
	public static void choose(int item, int which) {
		AlertDialog d = dialog();
		choose(item);
		button(d, which);
	}

	/** Picks the entry with the given id in a menu that shows as a dialog (a context menu). */
	public static void menuItem(AlertDialog menu, int itemId) {
		Adapter items = menu.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (((MenuItem) items.getItem(i)).getItemId() == itemId) {
				shadowOf(menu).clickOnItem(i);
				idle();
				return;
			}
		}
		throw new AssertionError("no menu item " + itemId);
	}

	/** The number keypad the caller opened (the caller is paused under it, as on a device). */
	public static InputMethod keypad(ActivityController<? extends Activity> caller) {
		ShadowActivity.IntentForResult r = shadowOf(caller.get()).peekNextStartedActivityForResult();
		assertNotNull("no keypad", r);
		assertEquals(InputMethod.class.getName(), r.intent.getComponent().getClassName());
		caller.pause();
		InputMethod keypad = Robolectric.buildActivity(InputMethod.class, r.intent).setup().get();
		idle();
		return keypad;
	}

	/** Presses keypad keys: digits, '.' separator, '-' minus, '<' delete. */
	public static void keys(InputMethod keypad, String keys) {
		for (char c : keys.toCharArray()) {
			int id;
			switch (c) {
				case '.': id = R.id.tastatur_Seperator_Btn; break;
				case '-': id = R.id.tastatur_Minus_Btn; break;
				case '<': id = R.id.tastatur_Del_Btn; break;
				default: id = DIGITS[c - '0'];
			}
			click(keypad, id);
		}
	}

	private static final int[] DIGITS = {R.id.tastatur_0_Btn, R.id.tastatur_1_Btn, R.id.tastatur_2_Btn,
			R.id.tastatur_3_Btn, R.id.tastatur_4_Btn, R.id.tastatur_5_Btn, R.id.tastatur_6_Btn, R.id.tastatur_7_Btn,
			R.id.tastatur_8_Btn, R.id.tastatur_9_Btn};

	/** Presses OK on the keypad; its result goes back to the caller, which resumes. Returns the result. */
	public static Intent ok(ActivityController<? extends Activity> caller, InputMethod keypad) {
		click(keypad, R.id.tastatur_OK_Btn);
		ShadowActivity.IntentForResult r = shadowOf(caller.get()).getNextStartedActivityForResult();
		Intent result = shadowOf(keypad).getResultIntent();
		shadowOf(caller.get()).receiveResult(r.intent, shadowOf(keypad).getResultCode(), result);
		caller.resume();
		idle();
		return result;
	}

	/** Enters a value on the keypad the caller opened and presses OK. */
	public static void enter(ActivityController<? extends Activity> caller, String keys) {
		InputMethod keypad = keypad(caller);
		keys(keypad, keys);
		ok(caller, keypad);
	}
}
