/*
 * What a user does on the main viewfinder screen, for its tests, beyond the Steps of every screen: start the app, touch
 * and pinch the live view; and what the tests look at: the simulated view, the photos written and the gallery's rows.
 */
package com.jalmeto.cadrage.main;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.jalmeto.cadrage.R;
import com.jalmeto.cadrage.Steps;
import com.jalmeto.cadrage.gallery.DBase.dbaseGalleryConnection;
import com.jalmeto.cadrage.host.AppStart;
import com.jalmeto.cadrage.host.Host;
import com.jalmeto.cadrage.viewfinder.simulationview.AbstractSimulationView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static com.jalmeto.cadrage.Steps.*;
import static org.junit.Assert.assertTrue;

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
		main = Steps.start(Host.install(backCameras));
		return main.get();
	}

	/** The main screen with the new camera API on (Steps.newApi). */
	static Activity startNewApi(int backCameras) throws Exception {
		Activity a = start(backCameras);
		main = newApi(a);
		assertTrue(a.isFinishing());
		return main.get();
	}

	/** The photo that the live view is taking (in photo mode) is saved and the live view leaves photo mode. */
	static void photoSaved(final Activity a, String what) throws Exception {
		assertTrue(view(a).inFotoMode());
		waitFor(what, new Callable<Boolean>() {
			public Boolean call() {
				return !view(a).inFotoMode();
			}
		});
	}

	/** The simulated view in the main screen's frame. */
	static AbstractSimulationView view(Activity a) {
		LinearLayout frame = (LinearLayout) a.findViewById(R.id.viewframe);
		return frame.getChildCount() == 1 ? (AbstractSimulationView) frame.getChildAt(0) : null;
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
		Steps.touch(v, v.getWidth() / 2f, v.getHeight() / 2f);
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
