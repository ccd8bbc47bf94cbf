/*
 * Shooting preferences, reached from the main screen through the preferences: JPEG compression on
 * the number keypad, title input, default title, filename prefix or project name.
 */
package com.jalmeto.cadrage.settings;

import android.app.Activity;

import com.jalmeto.cadrage.R;
import com.jalmeto.cadrage.ShootingPreferencesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import static com.jalmeto.cadrage.Steps.*;
import static com.jalmeto.cadrage.settings.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Drives the shooting preferences screen as a user would and checks that each choice reaches the
 * application's settings and the text of its list row. openShootingPreferences starts the main
 * screen, opens the preferences through PreferencesTest, taps its row 8 and returns the controller
 * of the activity that tap started; every test begins there. The tests then tap rows of the
 * shooting list by position (0 compression, 1 title input, 2 default title, 3 filename prefix),
 * answer the dialog that opens and read the result back through app().
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShootingTest {

	/**
	 * The shooting screen's list; each row tap and row text in these tests goes through it by
	 * position.
	 */
	private static final int LIST = R.id.shootingprefsList;

	static ActivityController<ShootingPreferencesActivity> openShootingPreferences() throws Exception {
		Activity prefs = PreferencesTest.openPreferences(start()).get();
		tap(prefs, R.id.preferences_List, 8);
		// The tap finishes the preferences screen, and next() then takes the activity it started,
		// which must be the shooting screen.
		assertTrue(prefs.isFinishing());
		return next(prefs, ShootingPreferencesActivity.class);
	}

	@Test
	public void jpegCompressionOnTheKeypad() throws Exception {
		ActivityController<ShootingPreferencesActivity> shooting = openShootingPreferences();
		tap(shooting.get(), LIST, 0);
		enter(shooting, "<<<85");
		// The stored rate and the row label are checked separately, so a keypad entry that saves
		// 85 without relabelling the row still fails.
		assertEquals(85, app().getJPGCompressRate());
		assertTrue(text(shooting.get(), LIST, 0).endsWith("85%"));
	}

	@Test
	public void titleInputDefaultTitleAndPrefix() throws Exception {
		Activity shooting = openShootingPreferences().get();
		tap(shooting, LIST, 1);
		// Option 1 turns caption input off and the row then ends with the skip message; option 0
		// below turns it back on.
		choose(1);
		assertTrue(app().getShootingSettings().isSkipCaptionInput());
		assertTrue(text(shooting, LIST, 1).endsWith(shooting.getString(R.string.shootingssettings_caption_input_skipmsg)));
		tap(shooting, LIST, 1);
		choose(0);
		assertFalse(app().getShootingSettings().isSkipCaptionInput());

		// row 2 shows the default title and opens its dialog
		assertTrue(text(shooting, LIST, 2).startsWith("Default title"));
		tap(shooting, LIST, 2);
		enterText("Take");
		assertEquals("Take", app().getStandardCaption());
		assertEquals("Default title | Take", text(shooting, LIST, 2));

		// row 3 shows the filename prefix and opens its dialog
		app().setCurrentProject("Harbour");
		// The current project is set to Harbour first, so option 1, which ties the prefix to the
		// project, must give the prefix Harbour.
		tap(shooting, LIST, 3);
		choose(1);
		assertTrue(app().getShootingSettings().isPrefixisProject());
		assertEquals("Harbour", app().getShootingSettings().getFileNamePrefix());
		tap(shooting, LIST, 3);
		// Option 2 opens a text dialog; typing Shot there unties the prefix from the project, and
		// the row then ends with Shot and an asterisk.
		choose(2);
		enterText("Shot");
		assertFalse(app().getShootingSettings().isPrefixisProject());
		assertEquals("Shot", app().getShootingSettings().getFileNamePrefix());
		assertTrue(text(shooting, LIST, 3).endsWith("Shot*"));
	}
}
