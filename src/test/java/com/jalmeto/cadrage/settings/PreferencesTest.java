/*
 * The preferences screen, reached from the main screen's settings button: each row does its job.
 */
package com.jalmeto.cadrage.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalmeto.cadrage.CalibrationActivity;
import com.jalmeto.cadrage.PreferencesActivity;
import com.jalmeto.cadrage.R;
import com.jalmeto.cadrage.viewfinder.AboutActivity;
import com.jalmeto.cadrage.viewfinder.NewGuideActivity;
import com.jalmeto.cadrage.viewfinder.adapter.objects.CameraFormat4Lister;
import com.jalmeto.cadrage.viewfinder.objects.CameraFormat;
import com.jalmeto.cadrage.viewfinder.simulationview.simulationview2.CadrageSimulationViewOld.SimulationView2Old;
import com.jalmeto.cadrage.viewfinder.simulationview.simulationview2.SimulationView2;
import com.jalmeto.cadrage.viewfinder.util.MailWriterHelper;
import com.jalmeto.cadrage.viewfinder.util.MediaRecorderUtil;
import com.jalmeto.cadrage.viewfinder.util.dbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static com.jalmeto.cadrage.Steps.*;
import static com.jalmeto.cadrage.settings.Ui.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test taps one row of the preferences list and checks what it changes or starts. Row indices
 * shift when a dual-camera row is shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreferencesTest {

	/**
	 * This is the preferences list.
	 */
	private static final int LIST = R.id.preferences_List;

	/** The preferences screen, opened with the main screen's settings button. */
	static ActivityController<PreferencesActivity> openPreferences(Activity main) {
		click(main, R.id.settings_button);
		// The main screen finishes when the preferences screen opens, so returning means a new
		// main activity.
		assertTrue(main.isFinishing());
		return next(main, PreferencesActivity.class);
	}

	private static Class<?> simulatedView(Activity main) {
		// The simulated camera view is the first child of the view frame. Its class shows which
		// camera API is in use.
		return ((ViewGroup) main.findViewById(R.id.viewframe)).getChildAt(0).getClass();
	}

	@Test
	public void extendedCameraFeaturesSwitchTheSimulatedView() throws Exception {
		Activity main = start();
		// A fresh start uses the old view class.
		assertEquals(SimulationView2Old.class, simulatedView(main));
		Activity prefs = openPreferences(main).get();
		tap(prefs, LIST, 1);
		// The positive button activates the new API. The next main screen then builds the new view
		// class, and the negative button switches back.
		button(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(app().isUseNewAPI());
		assertTrue(text(prefs, LIST, 1).endsWith("Activated"));
		prefs.onBackPressed();
		main = backToMain(prefs);
		assertEquals(SimulationView2.class, simulatedView(main));

		prefs = openPreferences(main).get();
		tap(prefs, LIST, 1);
		button(dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(app().isUseNewAPI());
		assertTrue(text(prefs, LIST, 1).endsWith("Deactivated"));
		prefs.onBackPressed();
		assertEquals(SimulationView2Old.class, simulatedView(backToMain(prefs)));
	}

	@Test
	public void dualCameraUsage() throws Exception {
		// With start(2) the app reports a dual camera device. Once row 1 is activated, a
		// dual-camera row appears at row 2.
		Activity prefs = openPreferences(start(2)).get();
		assertTrue(app().isDualCameraDevice);
		tap(prefs, LIST, 1);
		button(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(text(prefs, LIST, 2).startsWith("Dual Camera Settings"));
		// The usages are tried in the order 1, 2, 0, so the setting ends at 0. Each usage value
		// picks its label by index.
		for (int usage : new int[] {1, 2, 0}) {
			tap(prefs, LIST, 2);
			choose(usage);
			button(dialog(), DialogInterface.BUTTON_POSITIVE);
			assertEquals(usage, app().dualUsage);
			assertTrue(text(prefs, LIST, 2).endsWith(new String[] {"both cameras", "tele camera only",
					"wide camera only"}[usage]));
		}
		// the rows below move down by one: audio is row 4
		tap(prefs, LIST, 4);
		assertEquals("Video Recording Options", title());
	}

	@Test
	public void audioRecording() throws Exception {
		Activity prefs = openPreferences(start()).get();
		// Row 3 switches audio recording, which MediaRecorderUtil reads from the stored settings.
		tap(prefs, LIST, 3);
		button(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(MediaRecorderUtil.shouldRecordAudioSettings(prefs));
		assertTrue(text(prefs, LIST, 3).endsWith("Activated"));
		tap(prefs, LIST, 3);
		button(dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(MediaRecorderUtil.shouldRecordAudioSettings(prefs));
		assertTrue(text(prefs, LIST, 3).endsWith("Deactivated"));
	}

	@Test
	public void displayColourReachesDisplayOptionsAndShootingSettings() throws Exception {
		Activity prefs = openPreferences(start()).get();
		// Row 6 is the display colour. One pick of the first colour, opaque white, updates both
		// the display options and the shooting settings' fill colour.
		tap(prefs, LIST, 6);
		pickColour(0, 0);
		assertEquals(0xffffffff, app().getDisplayOptions().getDisplaycolor());
		assertEquals(0xffffffff, (int) app().getShootingSettings().getFillColor());
	}

	@Test
	public void calibrationOpensCalibrationScreen() throws Exception {
		Activity prefs = openPreferences(start()).get();
		// Row 10 starts calibration while the preferences screen stays open, unlike the main
		// screen.
		tap(prefs, LIST, 10);
		next(prefs, CalibrationActivity.class);
		assertFalse(prefs.isFinishing());
	}

	@Test
	public void resetFormatDatabaseKeepsUserFormatsAndChoosesFormat23() throws Exception {
		Activity main = start();
		dbHelper db = new dbHelper(main);
		// Status 1 marks a user format and status 2 a changed built-in one. Format 5 is read first
		// so that its original name can be compared after the reset.
		db.insert(new CameraFormat(0, "My Gate", "MG", "2.00:1", 1, 20, 10, 1));
		CameraFormat edited = db.getCameraFormat(5);
		db.update(new CameraFormat(5, "Changed", "C", "3.00:1", 1, 30, 10, 2), 5);
		db.close();
		Activity prefs = openPreferences(main).get();
		// Format 6 is chosen first, so the reset is seen to switch to 23.
		app().setformatID(6);

		tap(prefs, LIST, 11);
		button(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(prefs.getString(R.string.preferences_dialog_dbreset_toastmsg), ShadowToast.getTextOfLatestToast());
		assertEquals(23, app().getformatID());
		assertEquals(23, app().getcamFormat().getFormatid());
		db = new dbHelper(prefs);
		// After the reset, built-in format 5 has its original name and status 0 again, while the
		// user's format stays in the list.
		assertEquals(edited.getFormatName(), db.getCameraFormat(5).getFormatName());
		assertEquals(0, db.getCameraFormat(5).getFormatStatus());
		boolean kept = false;
		for (CameraFormat4Lister f : db.queryCameraFormats2())
			kept |= f.getFormatString().equals("My Gate - 2.00:1");
		db.close();
		assertTrue(kept);
	}

	@Test
	public void tutorialOpensGuide() throws Exception {
		Activity prefs = openPreferences(start()).get();
		tap(prefs, LIST, 13);
		next(prefs, NewGuideActivity.class);
	}

	@Test
	public void feedbackMailGoesThroughAChooser() throws Exception {
		Activity prefs = openPreferences(start()).get();
		// Row 14 wraps a send intent in a chooser. The wrapped intent is addressed to the feedback
		// address constant only.
		tap(prefs, LIST, 14);
		Intent chooser = shadowOf(prefs).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {MailWriterHelper.FEEDBACK_ADRESS}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void storeLinkIsAViewIntent() throws Exception {
		Activity prefs = openPreferences(start()).get();
		// Row 15 starts a view intent on the app's store page.
		tap(prefs, LIST, 15);
		Intent view = shadowOf(prefs).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.jalmeto.cadrage", view.getDataString());
	}

	@Test
	public void aboutShowsNameAndVersionAndBackReturns() throws Exception {
		Activity prefs = openPreferences(start()).get();
		tap(prefs, LIST, 16);
		Activity about = next(prefs, AboutActivity.class).get();
		// texts gathers every text on the about screen, so name and version are found wherever
		// they sit.
		String shown = texts(about);
		assertTrue(shown, shown.contains(about.getString(R.string.app_name)));
		assertTrue(shown, shown.contains("50.0"));
		about.onBackPressed();
		assertTrue(about.isFinishing());
		assertFalse(prefs.isFinishing());
		// Back only finishes the about screen. The preferences screen stays, and nothing new is
		// started.
		assertNull(shadowOf(about).getNextStartedActivity());
	}

	private static String texts(Activity a) {
		StringBuilder s = new StringBuilder();
		// The walk starts at the decor view, so the texts of the whole window are included.
		collect(a.getWindow().getDecorView(), s);
		return s.toString();
	}

	private static void collect(android.view.View v, StringBuilder s) {
		// Every TextView, including its subclasses, adds its text and a newline. Groups are then
		// walked depth-first in child order.
		if (v instanceof TextView)
			s.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), s);
	}
}
