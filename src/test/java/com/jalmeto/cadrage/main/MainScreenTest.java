/*
 * The main viewfinder screen's jobs with the default (old) camera API, each from the app's start as a user reaches
 * it, and the rules that they rest on.
 */
package com.jalmeto.cadrage.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.jalmeto.cadrage.R;
import com.jalmeto.cadrage.host.Host;
import com.jalmeto.cadrage.viewfinder.NewGuideActivity;
import com.jalmeto.cadrage.viewfinder.simulationview.IDualCamDelegate;
import com.jalmeto.cadrage.viewfinder.simulationview.SimulationDataFixed;
import com.jalmeto.cadrage.viewfinder.simulationview.openglSTX.OpenglSTXOverlayFixed;
import com.jalmeto.cadrage.viewfinder.simulationview.openglSTX.OpenglSTXOverlayMax;
import com.jalmeto.cadrage.viewfinder.simulationview.simulationview2.CadrageSimulationViewOld.CadrageSimulationViewOld;
import com.jalmeto.cadrage.viewfinder.simulationview.simulationview2.CadrageSimulationViewOld.SimulationView2Old;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.concurrent.Callable;

import static com.jalmeto.cadrage.Steps.*;
import static com.jalmeto.cadrage.main.Viewfinder.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test starts from its own fresh install through launch or start, which also set
 * Viewfinder.main for the pause and resume steps.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Test
	public void startShowsPrimeFramingWelcomeAndTutorial() throws Exception {
		// Unlike start, launch leaves the welcome dialog open, so the dialog can be answered
		// below.
		Activity a = launch(1);
		assertEquals(1, app().getModus());
		assertEquals(23, app().getcamFormat().getFormatid());
		assertTrue(view(a) instanceof SimulationView2Old);
		// The focused prime is the list's second entry, so the label reads 35mm.
		assertEquals("[25.0, 35.0, 50.0, 85.0]", app().getchoosenPrimeLenseList().toString());
		assertEquals(4, primes(a).getSimulationData().size());
		assertEquals("35mm", text(a, R.id.main_focalLength_label));

		AlertDialog welcome = dialog();
		assertTrue(welcome.isShowing());
		button(welcome, DialogInterface.BUTTON_POSITIVE);
		// Robolectric records the started intent without running it, so the guide is built from
		// that intent by hand.
		Intent guide = shadowOf(a).getNextStartedActivity();
		assertEquals(NewGuideActivity.class.getName(), guide.getComponent().getClassName());
		Activity g = Robolectric.buildActivity(NewGuideActivity.class, guide).setup().get();
		assertEquals(12, find(g.getWindow().getDecorView(), ViewPager.class).getAdapter().getCount());
	}

	/** The prime frames the live view shows. */
	private static SimulationDataFixed primes(Activity a) throws Exception {
		OpenglSTXOverlayFixed overlay = find(view(a), OpenglSTXOverlayFixed.class);
		assertNotNull("all prime frames", overlay);
		// Reflection through Viewfinder.field walks the superclasses, so a private field declared
		// in a parent class is found too.
		return (SimulationDataFixed) field(overlay, "simulationData");
	}

	/** The height of the single frame the live view shows (zoom or the maximised prime). */
	private static int frameHeight(Activity a) throws Exception {
		OpenglSTXOverlayMax overlay = find(view(a), OpenglSTXOverlayMax.class);
		assertNotNull("a single frame", overlay);
		// Unboxing throws if h is null, which fails the test.
		return (Integer) field(overlay, "h");
	}

	private static float fl(Activity a) {
		// The label "35mm" becomes 35.0; a zoom label with a decimal such as "35.1mm" parses the
		// same way.
		return Float.parseFloat(text(a, R.id.main_focalLength_label).replace("mm", ""));
	}

	/** Lens menu, lens type: 0 prime lenses, 1 zoom. */
	private static void lensType(Activity a, int item) {
		click(a, R.id.main_focalLengthInput);
		click(a, R.id.lens_type_button);
		// choose picks the list item and then confirms with the dialog's positive button.
		choose(item, DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void zoomButtonsHoldAndPinch() throws Exception {
		final Activity a = start();
		lensType(a, 1);
		assertEquals(0, app().getModus());
		float f0 = fl(a);
		int h0 = frameHeight(a);
		click(a, R.id.main_focalLengthplusBtn);
		// One click on plus in zoom mode steps by 0.1 mm; the 0.01 tolerance absorbs float
		// rounding.
		assertEquals(f0 + 0.1f, fl(a), 0.01f);
		// A longer focal length frames less, so the single frame gets shorter.
		assertTrue(frameHeight(a) < h0);

		// hold: the zoom runs while the button is held and stops when it is released
		View plus = a.findViewById(R.id.main_focalLengthplusBtn);
		// A long click starts the repeating zoom; waitFor then polls until it has gone past 40 mm.
		assertTrue(plus.performLongClick());
		waitFor("the zoom", new Callable<Boolean>() {
			public Boolean call() {
				return fl(a) > 40;
			}
		});
		// Lifting the finger is what stops the repeat.
		plus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		// Both the wall clock and the looper's clock are advanced, so a pending step runs either
		// way; a second round then checks that nothing moved.
		Thread.sleep(150);
		idle(300);
		float held = fl(a);
		Thread.sleep(300);
		idle(300);
		assertEquals(held, fl(a), 0.001f);
		// Below 80 mm shows that the release stopped the zoom early.
		assertTrue(held < 80);
		assertEquals(app().getSimulationDataMax().getSimulationHeight(), frameHeight(a));

		// A factor of 0.5 brings the fingers together, which zooms out.
		pinch(a, 0.5f);
		assertTrue(fl(a) < held);
		assertEquals(app().getSimulationDataMax().getSimulationHeight(), frameHeight(a));
	}

	/** Two fingers on the live view move apart (factor > 1) or together. */
	private static void pinch(Activity a, float factor) {
		View v = view(a);
		// Fingers start at cx ± d0, half the width apart: at width 800 they sit at 200 and 600,
		// and a factor of 0.5 ends them at 300 and 500.
		float cx = v.getWidth() / 2f, cy = v.getHeight() / 2f, d0 = v.getWidth() / 4f;
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(two(t, MotionEvent.ACTION_DOWN, 1, cx, cy, d0));
		// The pointer index is shifted into the action, so the second finger (index 1) goes down.
		v.dispatchTouchEvent(two(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, cx, cy, d0));
		for (int i = 1; i <= 10; i++) {
			idle(16);
			// The distance moves linearly over 10 steps: at i = 5 with a factor of 0.5 it is d0 ·
			// (1 − 0.5 · 5/10) = 0.75 d0.
			v.dispatchTouchEvent(two(t, MotionEvent.ACTION_MOVE, 2, cx, cy, d0 * (1 + (factor - 1) * i / 10)));
		}
		// The second finger lifts first, then ACTION_UP ends the gesture with the first one.
		v.dispatchTouchEvent(two(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, cx, cy, d0 * factor));
		v.dispatchTouchEvent(two(t, MotionEvent.ACTION_UP, 1, cx, cy, d0 * factor));
		idle();
	}

	/**
	 * Builds an event with n fingers (1 or 2): pointer 0 sits d left of the centre and pointer 1
	 * sits d right of it, both on the same row.
	 */
	private static MotionEvent two(long down, int action, int n, float cx, float cy, float d) {
		MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			p[i] = new MotionEvent.PointerProperties();
			p[i].id = i;
			p[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			c[i] = new MotionEvent.PointerCoords();
			c[i].x = i == 0 ? cx - d : cx + d;
			c[i].y = cy;
			c[i].pressure = 1;
			c[i].size = 1;
		}
		return MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), action, n, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void primeStepsAndTapToMaximise() throws Exception {
		Activity a = start();
		click(a, R.id.main_focalLengthplusBtn);
		assertEquals("50mm", text(a, R.id.main_focalLength_label));
		// After one step from 35 mm, the focused index is 2 (50 mm).
		assertEquals(2, primes(a).getfocusedFL());
		click(a, R.id.main_focalLengthplusBtn);
		assertEquals("85mm", text(a, R.id.main_focalLength_label));
		// At the last prime, plus is disabled.
		assertFalse(a.findViewById(R.id.main_focalLengthplusBtn).isEnabled());

		// The tap maximises the focused prime, so a single frame with the 85 mm entry's height is
		// shown.
		tap(a);
		assertEquals(85, app().getSimulationDataFixed().getSimulationData().get(3).getFocalLength(), 0.01);
		assertEquals(app().getSimulationDataFixed().getSimulationData().get(3).getSimulationHeight(), frameHeight(a));
		// Minus while maximised moves the single frame to 50 mm, and a second tap returns to all
		// primes with 50 mm still focused.
		click(a, R.id.main_focalLengthminusBtn);
		assertEquals("50mm", text(a, R.id.main_focalLength_label));
		assertEquals(app().getSimulationDataFixed().getSimulationData().get(2).getSimulationHeight(), frameHeight(a));
		tap(a);
		assertEquals(2, primes(a).getfocusedFL());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void photoWithButtonAndVolumeKey() throws Exception {
		Activity a = start();
		click(a, R.id.main_caputrephotoBtn);
		photoSaved(a, "the photo");
		assertEquals(1, photos().length);
		assertEquals(1, galleryCount("default"));
		// the framed picture at the format's 1.78:1, with the white info panel below it
		byte[] jpeg = Files.readAllBytes(photos()[0].toPath());
		Bitmap photo = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		// The panel adds rows, so the height exceeds the frame's width / 1.78 by more than 5%: at
		// width 1780 the frame alone would be 1000 rows, and the check needs more than 1050.
		assertTrue(photo.getHeight() > photo.getWidth() / 1.78f * 1.05f);
		// The pixel 5 px in from the bottom-left corner lies in the panel and must be near white.
		int panel = photo.getPixel(5, photo.getHeight() - 5);
		assertTrue(Color.red(panel) > 240 && Color.green(panel) > 240 && Color.blue(panel) > 240);

		// the focused prime maximised, shot with a volume key: one frame (a second later, as photos are
		// named by the second they are taken in)
		tap(a);
		// Without the one-second wait, both photos would get the same name and only one file would
		// remain.
		Thread.sleep(1000);
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		photoSaved(a, "the second photo");
		assertEquals(2, galleryCount("default"));
		assertEquals(2, photos().length);
	}

	@Test
	public void noExternalStorageToast() throws Exception {
		Application device = Host.install();
		// Storage is marked removed after install but before launch, so the app starts without it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Activity a = launch(device);
		button(dialog(), DialogInterface.BUTTON_NEGATIVE);
		click(a, R.id.main_caputrephotoBtn);
		assertEquals(a.getString(R.string.errortoast_noexternalstorage), ShadowToast.getTextOfLatestToast());
		assertFalse(view(a).inFotoMode());
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		// One toast comes from the button and one from the volume key, and neither enters photo
		// mode.
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(view(a).inFotoMode());
	}

	@Test
	public void flashLensTypeAdapterDialogsAndMenus() throws Exception {
		Activity a = start();
		// Each pair is a button and the menu it moves; the idle of 300 ms lets the slide finish,
		// and the first click shifts the menu to −height while the second shifts it to +height.
		int[][] menus = {{R.id.main_infoBtn, R.id.settings_menu}, {R.id.main_formatBtn, R.id.format_menu},
				{R.id.main_focalLengthInput, R.id.lens_menu}};
		for (int[] m : menus) {
			View menu = a.findViewById(m[1]);
			assertTrue(menu.getHeight() > 0);
			click(a, m[0]);
			idle(300);
			assertEquals(-menu.getHeight(), menu.getTranslationY(), 0.5f);
			click(a, m[0]);
			idle(300);
			assertEquals(menu.getHeight(), menu.getTranslationY(), 0.5f);
		}

		click(a, R.id.main_infoBtn);
		click(a, R.id.flash_button);
		// Item 1 of the flash dialog sets it on; the camera's own parameters are then read through
		// two private fields to see that the setting reached it.
		choose(1, DialogInterface.BUTTON_POSITIVE);
		assertEquals("Flash On", text(a, R.id.flash_menu_label));
		Camera camera = (Camera) field(field(find(view(a), CadrageSimulationViewOld.class), "cameraConnector"), "mCamera");
		assertEquals(Camera.Parameters.FLASH_MODE_ON, camera.getParameters().getFlashMode());

		// the lens type already in use stays
		lensType(a, 0);
		assertEquals(1, app().getModus());
		lensType(a, 1);
		assertEquals(0, app().getModus());

		click(a, R.id.main_focalLengthInput);
		click(a, R.id.lens_adapter_button);
		// Item 7 of the adapter list shows as "Tele 1.4x" both on the label and in the app's
		// adapter.
		choose(7, DialogInterface.BUTTON_POSITIVE);
		assertEquals(View.VISIBLE, a.findViewById(R.id.main_speedbooster_label).getVisibility());
		assertEquals("Tele 1.4x", text(a, R.id.main_speedbooster_label));
		assertEquals("Tele 1.4x", app().getLensAdapter().String4AdapterShort(app().getLensAdapter().getCurrentAdapter()));
	}

	@Test
	public void pauseAndResumeKeepTheViewfinder() throws Exception {
		Activity a = start();
		main.pause();
		// Pausing removes the inner viewfinder; resuming rebuilds it with the camera open and
		// previewing.
		assertNull(find(view(a), CadrageSimulationViewOld.class));
		main.resume();
		idle();
		CadrageSimulationViewOld inner = find(view(a), CadrageSimulationViewOld.class);
		assertNotNull("the viewfinder after resume", inner);
		assertEquals(4, primes(a).getSimulationData().size());
		Object connector = field(inner, "cameraConnector");
		assertNotNull("camera open again", field(connector, "mCamera"));
		assertTrue((Boolean) field(connector, "cameraIsPreviewing"));

		// onResume's other branch, taken when no loss of the surface was reported: the six-argument restart
		main.pause();
		// Calls restart directly with the app's current data, primes mode and the activity as the
		// dual-camera delegate.
		view(a).restart(app().getSimulationDataMax(), app().getSimulationDataFixed(), 1, app().getSimulatedPictureData(),
				app().standardCamera, (IDualCamDelegate) a);
		assertNotNull("the viewfinder after restart", find(view(a), CadrageSimulationViewOld.class));
	}

	@Test
	public void afterZoomThePrimesHoldNoContinuousZoom() throws Exception {
		Activity a = start();
		lensType(a, 1);
		lensType(a, 0);
		assertEquals(1, app().getModus());
		View plus = a.findViewById(R.id.main_focalLengthplusBtn);
		// In primes mode, a long click is not consumed and starts no repeat, so after waiting the
		// label stays 35mm and a plain click still steps.
		assertFalse(plus.performLongClick());
		Thread.sleep(300);
		idle(300);
		assertEquals("35mm", text(a, R.id.main_focalLength_label));
		click(a, R.id.main_focalLengthplusBtn);
		assertEquals("50mm", text(a, R.id.main_focalLength_label));
	}
}
