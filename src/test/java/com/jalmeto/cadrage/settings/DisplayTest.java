/*
 * Display preferences (overlay colour, line size) and display options (the six guides), reached
 * from the main screen through the preferences.
 */
package com.jalmeto.cadrage.settings;

import android.app.Activity;
import android.content.DialogInterface;

import com.jalmeto.cadrage.DisplayOptionsActivity;
import com.jalmeto.cadrage.DisplayPreferencesActivity;
import com.jalmeto.cadrage.PreferencesActivity;
import com.jalmeto.cadrage.R;
import com.jalmeto.cadrage.viewfinder.objects.DisplayOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static com.jalmeto.cadrage.Steps.*;
import static com.jalmeto.cadrage.settings.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Each test starts the app fresh, walks from the main screen through the preferences to the
 * display preferences, and then reads the app-wide display options that these screens write into.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DisplayTest {

	/**
	 * These are the rows of the display preferences list. Row 0 opens the guide screen, row 1 the
	 * overlay colour picker and row 2 the line size choice.
	 */
	private static final int LIST = R.id.displayprefsList;

	/**
	 * Row 5 of the preferences list opens this screen, and the preferences screen finishes as it
	 * goes. Callers must therefore use the activity that next picks up, not the preferences
	 * activity.
	 */
	static Activity openDisplayPreferences() throws Exception {
		Activity prefs = PreferencesTest.openPreferences(start()).get();
		tap(prefs, R.id.preferences_List, 5);
		assertTrue(prefs.isFinishing());
		return next(prefs, DisplayPreferencesActivity.class).get();
	}

	@Test
	public void overlayColourAndLineSize() throws Exception {
		Activity display = openDisplayPreferences();
		tap(display, LIST, 1);
		// The second colour of the first picker row is stored as opaque red in ARGB, 0xffff0000.
		pickColour(1, 0);
		assertEquals(0xffff0000, app().getDisplayOptions().getOverlaycolor());

		tap(display, LIST, 2);
		choose(2);
		// The size is kept once the positive button is pressed. Row 2 then shows its label, which
		// for size 2 ends in "bold".
		button(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, app().getDisplayOptions().getLineSize());
		assertTrue(text(display, LIST, 2).endsWith("bold"));

		display.onBackPressed();
		// Back from the display preferences starts the preferences screen again, and next expects
		// that activity.
		next(display, PreferencesActivity.class);
	}

	@Test
	public void sixGuidesOnAndOff() throws Exception {
		Activity display = openDisplayPreferences();
		tap(display, LIST, 0);
		Activity guides = next(display, DisplayOptionsActivity.class).get();
		// Tapping each of the six rows once turns every guide on. Tapping row 3 again turns that
		// one off, and the asserts show that row 3 is the grid.
		for (int row = 0; row < 6; row++)
			tap(guides, R.id.displayoptions_List, row);
		tap(guides, R.id.displayoptions_List, 3);
		guides.onBackPressed();

		DisplayOptions o = app().getDisplayOptions();
		assertTrue(o.isCenterCross() && o.isActionSafe() && o.isTitleSafe() && o.isRuleOfThirds() && o.isGoldenRatio());
		assertFalse(o.isGrid());
		// Leaving the guide screen starts a new display preferences activity. Its row 0 lists the
		// active guides after the header, joined by " | " and then by commas in this order.
		display = next(guides, DisplayPreferencesActivity.class).get();
		assertEquals(display.getString(R.string.preferences_list_displayoptions_header)
				+ " | Center Cross, Action Safe, Title Safe, Rule of Thirds, Golden Ratio", text(display, LIST, 0));
	}
}
