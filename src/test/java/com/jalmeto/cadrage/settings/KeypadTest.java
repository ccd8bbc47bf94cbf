/*
 * The number keypad (InputMethod), as the zoom lens screen opens it for a new lens.
 */
package com.jalmeto.cadrage.settings;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.jalmeto.cadrage.FreeLenseInputActivity;
import com.jalmeto.cadrage.R;
import com.jalmeto.cadrage.viewfinder.objects.InputMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.annotation.GraphicsMode;

import static com.jalmeto.cadrage.Steps.*;
import static com.jalmeto.cadrage.settings.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * This test opens the keypad through the zoom lens screen's insert button and checks the typed
 * value, the result intent and the dialog that follows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeypadTest {

	@Test
	public void keysAndOkReturnTheInput() throws Exception {
		Activity main = start();
		// Choosing zoom lenses makes the lens button open the zoom lens screen.
		lensType(main, true);
		click(main, R.id.lenses_button);
		ActivityController<FreeLenseInputActivity> lenses = next(main, FreeLenseInputActivity.class);
		click(lenses.get(), R.id.freeZoomLenses_InsertBtn);

		InputMethod keypad = keypad(lenses);
		TextView value = (TextView) keypad.findViewById(R.id.tastatur_Value);
		assertEquals(lenses.get().getString(R.string.freezoomlense_inputdialog_title),
				text(keypad, R.id.tastatur_Title));
		// The minus key is disabled for this input.
		assertFalse(keypad.findViewById(R.id.tastatur_Minus_Btn).isEnabled());
		// A second decimal point is ignored, so "12.3.4" gives "12.34". Each "<" removes one
		// character, and a long press on delete clears everything.
		keys(keypad, "12.3.4");
		assertEquals("12.34", value.getText().toString());
		keys(keypad, "<<");
		assertEquals("12.", value.getText().toString());
		keypad.findViewById(R.id.tastatur_Del_Btn).performLongClick();
		assertEquals("", value.getText().toString());
		keys(keypad, "9.5");
		// ok presses OK and returns the result intent, which carries the typed text as a string
		// extra.
		Intent result = ok(lenses, keypad);
		assertTrue(keypad.isFinishing());
		assertEquals("9.5", result.getStringExtra(InputMethod.Tastatur_TAG_RESULT));
		// the lens screen took the minimum and asks for the maximum
		keypad = keypad(lenses);
		assertEquals(lenses.get().getString(R.string.freezoomlense_inputdialog_msg_part2),
				text(keypad, R.id.tastatur_Msg));

		// an empty entry: the lens screen asks nothing more and adds no lens
		int count = app().getFreeZoomLenses().size();
		ok(lenses, keypad);
		ShadowActivity.IntentForResult started = shadowOf(lenses.get()).peekNextStartedActivityForResult();
		// Either nothing was started or the started activity is not the keypad.
		assertTrue(started == null || !started.intent.getComponent().getClassName().equals(InputMethod.class.getName()));
		assertEquals(count, app().getFreeZoomLenses().size());
	}
}
