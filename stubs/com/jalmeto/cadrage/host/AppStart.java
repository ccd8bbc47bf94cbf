/*
 * The app's start under Robolectric, its host here (not part of the app): `mvn test -Dtest=AppStart`.
 * It starts the app as Android would: the device (Host), then the application named in the manifest, then the
 * activity that the manifest declares as MAIN/LAUNCHER, through its lifecycle to resumed and visible. It then
 * writes a picture of the first screen, with any dialog on top of it, to target/start.png.
 */
package com.jalmeto.cadrage.host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.content.FileProvider;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.jalmeto.cadrage.ViewFinderApplication;
import com.jalmeto.cadrage.ViewFinderMainActivity;
import com.jalmeto.cadrage.gallery.DBase.dbaseGalleryConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	/** Starts the launcher activity of the manifest on the stand-in device, as a tap on the app's icon does. */
	@SuppressWarnings("unchecked")
	public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
		return launch(Host.install());
	}

	/** Classes whose static state a new process starts without; Robolectric keeps it from one test to the next. */
	private static final Class<?>[] PROCESS_STATE = {ViewFinderApplication.class, ViewFinderMainActivity.class,
			dbaseGalleryConnection.class, FileProvider.class};

	/** Drops the app's static state, as a new process starts without it (but the application that it made). */
	public static void newProcess() {
		for (Class<?> c : PROCESS_STATE)
			for (Field f : c.getDeclaredFields()) {
				if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())
						|| f.getType() == ViewFinderApplication.class)
					continue;
				f.setAccessible(true);
				try {
					if (f.get(null) instanceof Map)
						((Map<?, ?>) f.get(null)).clear();
					else
						f.set(null, f.getType().isPrimitive() ? Array.get(Array.newInstance(f.getType(), 1), 0) : null);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
	}

	/** The same on a device that Host.install(n) has set up. */
	@SuppressWarnings("unchecked")
	public static ActivityController<? extends Activity> launch(Application app) throws ClassNotFoundException {
		newProcess();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
		// the device turns to the orientation that the manifest asks for the activity
		int orientation = app.getPackageManager().resolveActivity(launcher, 0).activityInfo.screenOrientation;
		if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
			RuntimeEnvironment.setQualifiers("+land");
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, launcher).setup();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return controller;
	}

	@Test
	public void start() throws Exception {
		Activity activity = launch().get();
		View root = activity.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(shot);
		root.draw(canvas);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			View d = dialog.getWindow().getDecorView();
			canvas.save();
			canvas.translate((shot.getWidth() - d.getWidth()) / 2f, (shot.getHeight() - d.getHeight()) / 2f);
			d.draw(canvas);
			canvas.restore();
		}
		File out = new File("target/start.png");
		try (FileOutputStream os = new FileOutputStream(out)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		System.out.println("Started " + activity.getClass().getName()
				+ (dialog != null && dialog.isShowing() ? " with a dialog" : "") + "; picture: " + out.getAbsolutePath());
	}
}
