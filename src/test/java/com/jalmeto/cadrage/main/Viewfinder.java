/*
 * What a user does on the main viewfinder screen, for its tests: start the app, tap and hold its buttons, touch and
 * pinch the live view, press keys, answer dialogs; and what the tests look at: the simulated view, the photos
 * written and the gallery's rows.
 */
package com.jalmeto.cadrage.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalmeto.cadrage.R;
import com.jalmeto.cadrage.ViewFinderApplication;
import com.jalmeto.cadrage.ViewFinderMainActivity;
import com.jalmeto.cadrage.gallery.DBase.dbaseGalleryConnection;
import com.jalmeto.cadrage.host.AppStart;
import com.jalmeto.cadrage.host.Host;
import com.jalmeto.cadrage.viewfinder.simulationview.AbstractSimulationView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

final class Viewfinder {

	private Viewfinder() {
	}

	static ActivityController<? extends Activity> main;

	/** The app started from its launcher, as a fresh process, on a device with the given number of back cameras. */
	static Activity launch(int backCameras) throws Exception {
		return launch(Host.install(backCameras));
	}

	/** The same on a device that Host.install set up (and a test changed). */
	static Activity launch(Application device) throws Exception {
		main = AppStart.launch(device);
		return main.get();
	}

	/** The main screen of a fresh install, its welcome dialog answered with "later". */
	static Activity start() throws Exception {
		return start(1);
	}

	static Activity start(int backCameras) throws Exception {
		Activity a = launch(backCameras);
		AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
		if (welcome != null && welcome.isShowing())
			button(welcome, DialogInterface.BUTTON_NEGATIVE);
		return a;
	}

	/**
	 * The main screen with the new camera API on: the preferences' "Extended Camera Features" switch sets it, and the
	 * main screen, left through its settings button, builds its view anew when it starts again.
	 */
	static Activity startNewApi(int backCameras) throws Exception {
		Activity a = start(backCameras);
		app().setUseNewAPI(true);
		app().savePreferences();
		click(a, R.id.settings_button);
		assertTrue(a.isFinishing());
		main = Robolectric.buildActivity(ViewFinderMainActivity.class, a.getIntent()).setup();
		idle();
		return main.get();
	}

	static ViewFinderApplication app() {
		return ((ViewFinderApplication) RuntimeEnvironment.getApplication()).getInstance();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the given time pass on the main thread. */
	static void idle(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	/** Runs the main thread (and lets background work run) until the condition holds, at most 20 s. */
	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			idle(100);
			Thread.sleep(10);
		}
	}

	static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull(v);
		v.performClick();
		idle();
	}

	static void button(AlertDialog d, int which) {
		d.getButton(which).performClick();
		idle();
	}

	static AlertDialog dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no dialog", d);
		return d;
	}

	/** Picks an item of the showing choice dialog and presses its OK. */
	static void choose(int item) {
		AlertDialog d = dialog();
		shadowOf(d).clickOnItem(item);
		idle();
		button(d, DialogInterface.BUTTON_POSITIVE);
	}

	static String label(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The simulated view in the main screen's frame. */
	static AbstractSimulationView view(Activity a) {
		LinearLayout frame = (LinearLayout) a.findViewById(R.id.viewframe);
		return frame.getChildCount() == 1 ? (AbstractSimulationView) frame.getChildAt(0) : null;
	}

	static <T> T find(View v, Class<T> cls) {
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

	/** A private field of an object of the app (the state a view holds and shows). */
	static Object field(Object o, String name) throws Exception {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// the superclass may hold it
			}
		throw new NoSuchFieldException(name);
	}

	/** Touches the live view: one event at x, y. */
	static void touch(Activity a, int action, float x, float y, long downTime) {
		View v = view(a);
		v.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	/** A tap in the middle of the live view. */
	static void tap(Activity a) {
		View v = view(a);
		long t = SystemClock.uptimeMillis();
		touch(a, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, t);
		idle(50);
		touch(a, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, t);
		idle(1000);
	}

	/** A long press on the live view at x, y. */
	static void longPress(Activity a, float x, float y) {
		long t = SystemClock.uptimeMillis();
		touch(a, MotionEvent.ACTION_DOWN, x, y, t);
		idle(1500);
		touch(a, MotionEvent.ACTION_UP, x, y, t);
		idle();
	}

	/** Drags on the live view from x, y by dx, dy in small steps. */
	static void drag(Activity a, float x, float y, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		touch(a, MotionEvent.ACTION_DOWN, x, y, t);
		for (int i = 1; i <= 10; i++) {
			idle(20);
			touch(a, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, t);
		}
		touch(a, MotionEvent.ACTION_UP, x + dx, y + dy, t);
		idle();
	}

	/** The photos in the app's snapshot folder under external storage. */
	static File[] photos() {
		File dir = new File(Environment.getExternalStorageDirectory(), "examplestudio/cadrage/CadrageSnapshots");
		File[] files = dir.listFiles();
		return files != null ? files : new File[0];
	}

	/** The number of pictures in the gallery database's project. */
	static long galleryCount(String project) {
		dbaseGalleryConnection db = dbaseGalleryConnection.getInstance(RuntimeEnvironment.getApplication());
		long n = db.getPicCountForProject(db.getProject(project).getId());
		db.close();
		return n;
	}
}
