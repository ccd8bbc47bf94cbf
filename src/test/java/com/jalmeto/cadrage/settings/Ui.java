/*
 * What a user does on the settings, lens, format and preset screens, for their tests: start the app,
 * tap the main screen's buttons and list rows, answer dialogs, type on the number keypad.
 */
package com.jalmeto.cadrage.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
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

import com.jalmeto.cadrage.R;
import com.jalmeto.cadrage.ViewFinderApplication;
import com.jalmeto.cadrage.ViewFinderMainActivity;
import com.jalmeto.cadrage.host.AppStart;
import com.jalmeto.cadrage.host.Host;
import com.jalmeto.cadrage.viewfinder.objects.InputMethod;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

final class Ui {

	private Ui() {
	}

	private static ActivityController<? extends Activity> main;

	/** The main screen as the launcher starts it, with the first-start welcome closed. */
	static Activity start() throws Exception {
		main = AppStart.launch();
		return closeWelcome(main.get());
	}

	/** The controller of the main screen that start() started. */
	static ActivityController<? extends Activity> main() {
		return main;
	}

	/** As start(), on a device with the given number of back cameras (2: a dual-camera device). */
	@SuppressWarnings("unchecked")
	static Activity start(int backCameras) throws Exception {
		Application app = Host.install(backCameras);
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
		main = Robolectric.buildActivity(cls, launcher).setup();
		idle();
		return closeWelcome(main.get());
	}

	private static Activity closeWelcome(Activity main) {
		AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
		if (welcome != null && welcome.isShowing())
			button(welcome, DialogInterface.BUTTON_NEGATIVE);
		return main;
	}

	/** Picks the lens type in the main screen's lens menu (the app starts with prime lenses). */
	static void lensType(Activity main, boolean zoom) {
		click(main, R.id.lens_type_button);
		choose(zoom ? 1 : 0);
		button(dialog(), DialogInterface.BUTTON_POSITIVE);
	}

	static ViewFinderApplication app() {
		return ((ViewFinderApplication) org.robolectric.RuntimeEnvironment.getApplication()).getInstance();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a view (a button of the main screen or of a screen). */
	static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull("view " + a.getResources().getResourceEntryName(id), v);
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

	/** The main screen started again from what a screen started when it went back. */
	static Activity backToMain(Activity from) {
		return next(from, ViewFinderMainActivity.class).get();
	}

	/** The on-screen row at a list position, scrolled into view. */
	static View row(ListView lv, int pos) {
		lv.setSelection(pos);
		lv.measure(View.MeasureSpec.makeMeasureSpec(lv.getWidth() > 0 ? lv.getWidth() : 1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(lv.getHeight() > 0 ? lv.getHeight() : 1920, View.MeasureSpec.EXACTLY));
		lv.layout(lv.getLeft(), lv.getTop(), lv.getLeft() + lv.getMeasuredWidth(), lv.getTop() + lv.getMeasuredHeight());
		View row = lv.getChildAt(pos - lv.getFirstVisiblePosition());
		assertNotNull("row " + pos, row);
		return row;
	}

	/** Taps a list row. */
	static void tap(Activity a, int listId, int pos) {
		ListView lv = (ListView) a.findViewById(listId);
		lv.performItemClick(row(lv, pos), pos, lv.getItemIdAtPosition(pos));
		idle();
	}

	/** Long-presses a list row and picks the context menu item with the given id. */
	static void menu(Activity a, int listId, int pos, int itemId) {
		ListView lv = (ListView) a.findViewById(listId);
		row(lv, pos).performLongClick();
		idle();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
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

	/** The text of a list row's title and field, as shown. */
	static String text(Activity a, int listId, int pos) {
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

	static AlertDialog dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no dialog", d);
		return d;
	}

	/** Picks an entry of the dialog's choice list. */
	static void choose(int item) {
		shadowOf(dialog()).clickOnItem(item);
		idle();
	}

	static void button(Dialog d, int which) {
		((AlertDialog) d).getButton(which).performClick();
		idle();
	}

	/** Types into the text field of the latest dialog and presses its OK. */
	static void enterText(String text) {
		AlertDialog d = dialog();
		EditText field = editText(d.getWindow().getDecorView());
		assertNotNull("no text field in the dialog", field);
		field.setText(text);
		button(d, DialogInterface.BUTTON_POSITIVE);
	}

	private static EditText editText(View v) {
		if (v instanceof EditText)
			return (EditText) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				EditText e = editText(((ViewGroup) v).getChildAt(i));
				if (e != null)
					return e;
			}
		return null;
	}

	/**
	 * In the colour picker that is showing, touches the saturation/brightness square at the given
	 * fractions of its width and height (0,0 = white; 1,0 = the pure hue) and presses OK.
	 */
	static void pickColour(float fx, float fy) {
		AlertDialog d = dialog();
		View square = d.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
		assertNotNull("colour picker", square);
		float x = fx * square.getMeasuredWidth(), y = fy * square.getMeasuredHeight();
		long t = SystemClock.uptimeMillis();
		square.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		square.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
		button(d, DialogInterface.BUTTON_POSITIVE);
	}

	/** The number keypad the caller opened (the caller is paused under it, as on a device). */
	static InputMethod keypad(ActivityController<? extends Activity> caller) {
		ShadowActivity.IntentForResult r = shadowOf(caller.get()).peekNextStartedActivityForResult();
		assertNotNull("no keypad", r);
		assertEquals(InputMethod.class.getName(), r.intent.getComponent().getClassName());
		caller.pause();
		InputMethod keypad = Robolectric.buildActivity(InputMethod.class, r.intent).setup().get();
		idle();
		return keypad;
	}

	/** Presses keypad keys: digits, '.' separator, '-' minus, '<' delete. */
	static void keys(InputMethod keypad, String keys) {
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
	static Intent ok(ActivityController<? extends Activity> caller, InputMethod keypad) {
		click(keypad, R.id.tastatur_OK_Btn);
		ShadowActivity.IntentForResult r = shadowOf(caller.get()).getNextStartedActivityForResult();
		Intent result = shadowOf(keypad).getResultIntent();
		shadowOf(caller.get()).receiveResult(r.intent, shadowOf(keypad).getResultCode(), result);
		caller.resume();
		idle();
		return result;
	}

	/** Enters a value on the keypad the caller opened and presses OK. */
	static void enter(ActivityController<? extends Activity> caller, String keys) {
		InputMethod keypad = keypad(caller);
		keys(keypad, keys);
		ok(caller, keypad);
	}
}
