/*
 * What a user does on the settings, lens, format and preset screens, for their tests, beyond the Steps of every
 * screen: start the app, pick the lens type, go back to the main screen, long-press list rows for their menu, type
 * into a dialog, pick a colour.
 */
package com.jalmeto.cadrage.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.jalmeto.cadrage.R;
import com.jalmeto.cadrage.Steps;
import com.jalmeto.cadrage.ViewFinderMainActivity;
import com.jalmeto.cadrage.host.Host;

import org.robolectric.android.controller.ActivityController;

import static com.jalmeto.cadrage.Steps.*;
import static org.junit.Assert.assertNotNull;

final class Ui {

	private Ui() {
	}

	private static ActivityController<? extends Activity> main;

	/** The main screen as the launcher starts it, with the first-start welcome closed. */
	static Activity start() throws Exception {
		return start(1);
	}

	/** The controller of the main screen that start() started. */
	static ActivityController<? extends Activity> main() {
		return main;
	}

	/** As start(), on a device with the given number of back cameras (2: a dual-camera device). */
	static Activity start(int backCameras) throws Exception {
		main = Steps.start(Host.install(backCameras));
		return main.get();
	}

	/** Picks the lens type in the main screen's lens menu (the app starts with prime lenses). */
	static void lensType(Activity main, boolean zoom) {
		click(main, R.id.lens_type_button);
		choose(zoom ? 1 : 0, DialogInterface.BUTTON_POSITIVE);
	}

	/** The main screen started again from what a screen started when it went back. */
	static Activity backToMain(Activity from) {
		return next(from, ViewFinderMainActivity.class).get();
	}

	/** Long-presses a list row and picks the context menu item with the given id. */
	static void menu(Activity a, int listId, int pos, int itemId) {
		row((ListView) a.findViewById(listId), pos).performLongClick();
		idle();
		menuItem(dialog(), itemId);
	}

	/** Types into the text field of the latest dialog and presses its OK. */
	static void enterText(String text) {
		AlertDialog d = dialog();
		EditText field = find(d.getWindow().getDecorView(), EditText.class);
		assertNotNull("no text field in the dialog", field);
		field.setText(text);
		button(d, DialogInterface.BUTTON_POSITIVE);
	}

	/**
	 * In the colour picker that is showing, touches the saturation/brightness square at the given
	 * fractions of its width and height (0,0 = white; 1,0 = the pure hue) and presses OK.
	 */
	static void pickColour(float fx, float fy) {
		AlertDialog d = dialog();
		View square = d.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
		assertNotNull("colour picker", square);
		touch(square, fx * square.getMeasuredWidth(), fy * square.getMeasuredHeight());
		button(d, DialogInterface.BUTTON_POSITIVE);
	}
}
