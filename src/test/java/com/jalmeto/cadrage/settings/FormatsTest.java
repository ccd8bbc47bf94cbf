/*
 * Camera formats, reached from the main screen's format menu: the list (database copied from the
 * asset, filter, fast-scroll letters), choosing a format, adding, editing and deleting one.
 */
package com.jalmeto.cadrage.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.jalmeto.cadrage.CameraFormatChangeActivity;
import com.jalmeto.cadrage.CameraFormatListerNew;
import com.jalmeto.cadrage.PrimeLensesInputActivity;
import com.jalmeto.cadrage.R;
import com.jalmeto.cadrage.ViewFinderMainActivity;
import com.jalmeto.cadrage.viewfinder.adapter.objects.CameraFormat4Lister;
import com.jalmeto.cadrage.viewfinder.adapter.objects.CameraFormatAdapterNew;
import com.jalmeto.cadrage.viewfinder.objects.CameraFormat;
import com.jalmeto.cadrage.viewfinder.util.dbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

import static com.jalmeto.cadrage.Steps.*;
import static com.jalmeto.cadrage.settings.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Each test drives the format lister opened from the main screen and checks the result in the
 * adapter, the app state or the format database through dbHelper.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FormatsTest {

	/**
	 * This is the lister's list of formats.
	 */
	private static final int LIST = R.id.list_data;
	/**
	 * This is the editor's list of fields.
	 */
	private static final int EDIT = R.id.cameraformateditList;

	/**
	 * The main screen's format button starts the lister, which next picks up.
	 */
	private static Activity openFormats(Activity main) {
		click(main, R.id.format_button);
		return next(main, CameraFormatListerNew.class).get();
	}

	/**
	 * The list view holds the app's own adapter, so rows, filter results and fast-scroll sections
	 * are read from it directly.
	 */
	private static CameraFormatAdapterNew adapter(Activity lister) {
		return (CameraFormatAdapterNew) ((ListView) lister.findViewById(LIST)).getAdapter();
	}

	/** The list position of the row showing the text. */
	private static int position(Activity lister, String row) {
		// The search scans every adapter row by its display string. It throws instead of returning
		// -1, so a missing format fails with its text.
		CameraFormatAdapterNew a = adapter(lister);
		for (int i = 0; i < a.getCount(); i++)
			if (a.getItem(i).getFormatString().equals(row))
				return i;
		throw new AssertionError("no row " + row);
	}

	private static String name(CameraFormatAdapterNew a, int pos) {
		// The name is the part before " - ". For example, "Super 35 - 2.39:1" gives "Super 35", so
		// the sort is checked on names alone.
		return a.getItem(pos).getFormatString().split(" - ")[0];
	}

	private static String field(Activity editor, int pos) {
		// This reads the field view of one editor row as text.
		return text(row((ListView) editor.findViewById(EDIT), pos), R.id.camformatedit_row_field);
	}

	@Test
	public void listFilterAndFastScrollLetters() throws Exception {
		Activity lister = openFormats(start());
		CameraFormatAdapterNew a = adapter(lister);
		// The database copied from the asset holds 53 formats. Each name must sort at or after the
		// one before it, ignoring case.
		assertEquals(53, a.getCount());
		for (int i = 1; i < a.getCount(); i++)
			assertTrue(name(a, i - 1).compareToIgnoreCase(name(a, i)) <= 0);
		assertEquals("Super 35 - 2.39:1", text(lister, LIST, position(lister, "Super 35 - 2.39:1")));

		// Section 0 is "#". For each section, its first row and the row just before the next
		// section's first row (or the very last row) must both map back to that section.
		Object[] letters = a.getSections();
		assertEquals("#", letters[0]);
		for (int s = 0; s < letters.length; s++) {
			int first = a.getPositionForSection(s);
			int last = s + 1 < letters.length ? a.getPositionForSection(s + 1) - 1 : a.getCount() - 1;
			assertEquals(letters[s] + " at " + first, s, a.getSectionForPosition(first));
			assertEquals(letters[s] + " at " + last, s, a.getSectionForPosition(last));
		}

		EditText search = (EditText) lister.findViewById(R.id.cameraFormat_Filter_Input);
		// The filter works asynchronously, so waitFor polls until three rows remain. Each of them
		// has a name that starts with the typed text, whatever its case. The clear button brings
		// all 53 back.
		search.setText("venice");
		waitFor(lister, 3);
		for (int i = 0; i < 3; i++)
			assertTrue(adapter(lister).getItem(i).getFormatString().startsWith("Sony Venice"));
		click(lister, R.id.cameraFormat_search_clear);
		waitFor(lister, 53);
	}

	private static void waitFor(Activity lister, int count) throws InterruptedException {
		// The loop polls up to 500 times at 10 ms, about five seconds. It runs idle between sleeps
		// so that queued filter results reach the adapter. The final assert reports the count if
		// it never matched.
		for (int i = 0; i < 500 && adapter(lister).getCount() != count; i++) {
			Thread.sleep(10);
			idle();
		}
		assertEquals(count, adapter(lister).getCount());
	}

	@Test
	public void chooseFormatForTheMainScreen() throws Exception {
		Activity main = start();
		Activity lister = openFormats(main);
		// The main screen is paused while the lister is on top and resumed afterwards, so that it
		// takes up the new format on resume.
		main().pause();
		tap(lister, LIST, position(lister, "Super 35 - 2.39:1"));
		assertTrue(lister.isFinishing());
		// The 2.39:1 row has format id 6. Tapping it finishes the lister and sets both the stored
		// id and the current format object.
		assertEquals(6, app().getformatID());
		assertEquals(6, app().getcamFormat().getFormatid());
		main().resume();
		idle();
		assertTrue(text(main, R.id.main_formatBtn_caption).endsWith(" - 2.39:1"));
	}

	@Test
	public void smallerFormatDropsTheFocusedLongPrime() throws Exception {
		Activity first = start();
		click(first, R.id.lenses_button);
		ActivityController<PrimeLensesInputActivity> lenses = next(first, PrimeLensesInputActivity.class);
		click(lenses.get(), R.id.fixedFl_InsertBtn);
		enter(lenses, "600");
		lenses.get().onBackPressed();
		ActivityController<ViewFinderMainActivity> main = next(lenses.get(), ViewFinderMainActivity.class);
		// Four presses of the plus button step through the prime list up to the 600 mm lens added
		// above.
		for (int i = 0; i < 4; i++)
			click(main.get(), R.id.main_focalLengthplusBtn);
		assertEquals("600mm", text(main.get(), R.id.main_focalLength_label));

		// Standard 8mm reaches 420 mm at most: the 600 mm prime leaves the list
		Activity lister = openFormats(main.get());
		main.pause();
		tap(lister, LIST, position(lister, "Standard 8mm - 1.33:1"));
		main.resume();
		idle();
		// After the switch, the chosen primes are 25, 35, 50 and 85, and the label falls back to
		// 35mm.
		assertEquals("[25.0, 35.0, 50.0, 85.0]", app().getchoosenPrimeLenseList().toString());
		assertEquals("35mm", text(main.get(), R.id.main_focalLength_label));
	}

	@Test
	public void addEditAndDeleteFormats() throws Exception {
		Activity lister = openFormats(start());
		click(lister, R.id.formatLister_InsertBtn);
		ActivityController<CameraFormatChangeActivity> editor = next(lister, CameraFormatChangeActivity.class);
		Activity e = editor.get();
		// Insert mode shows the insert title. The same editor is used for editing with another
		// title.
		assertEquals(e.getString(R.string.cameraformateditor_insertmodus_title),
				text(e, R.id.cameraformatchange_title));
		tap(e, EDIT, 0);
		enterText("Test Gate");
		assertEquals("Test Gate", field(e, 1));
		tap(e, EDIT, 1);
		enterText("TG");
		tap(e, EDIT, 2);
		enter(editor, "20.5");
		tap(e, EDIT, 3);
		enter(editor, "10");
		// Width 20.5 over height 10 gives 2.05:1. The width is shown with three decimals.
		assertEquals("20.500", field(e, 2));
		assertEquals("2.05:1", field(e, 5));
		tap(e, EDIT, 4);
		// Choice 3 of the squeeze dialog is "Anamorphic 2x". It doubles the ratio, so 2.05 × 2
		// gives 4.10:1.
		choose(3);
		button(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("Anamorphic 2x", field(e, 4));
		assertEquals("4.10:1", field(e, 5));
		click(e, R.id.cameraformatchange_saveBtn);

		lister = next(e, CameraFormatListerNew.class).get();
		int row = position(lister, "Test Gate - 4.10:1");
		CameraFormat added = format(adapter(lister).getItem(row));
		assertEquals("TG", added.getFormatNameShort());
		assertEquals(20.5f, added.getFormatWidth(), 1e-4);
		assertEquals(2f, added.getFormatAnamorphic(), 1e-4);
		// A format the user added is stored with status 1.
		assertEquals(1, added.getFormatStatus());

		// an edited built-in format is marked as such
		menu(lister, LIST, position(lister, "Micro Four Thirds - 1.33:1"), R.id.edit_item);
		editor = next(lister, CameraFormatChangeActivity.class);
		e = editor.get();
		assertEquals(e.getString(R.string.cameraformateditor_editmodus_title),
				text(e, R.id.cameraformatchange_title));
		tap(e, EDIT, 3);
		// Each "<" deletes one character, as on the keypad. The old height is cleared before 9 is
		// typed, and the built-in width over 9 gives 1.92:1.
		enter(editor, "<<<<<<<<9");
		assertEquals("1.92:1", field(e, 5));
		click(e, R.id.cameraformatchange_saveBtn);
		lister = next(e, CameraFormatListerNew.class).get();
		CameraFormat edited = format(adapter(lister).getItem(position(lister, "Micro Four Thirds - 1.92:1")));
		assertEquals(9f, edited.getFormatHeight(), 1e-4);
		// A changed built-in format is stored with status 2.
		assertEquals(2, edited.getFormatStatus());

		menu(lister, LIST, position(lister, "Test Gate - 4.10:1"), R.id.delete_item);
		button(dialog(), DialogInterface.BUTTON_POSITIVE);
		// Deleting the added format brings the list back to 53 rows, and the database no longer
		// finds its id.
		assertEquals(53, adapter(lister).getCount());
		dbHelper db = new dbHelper(lister);
		assertNull(db.getCameraFormat(added.getFormatid()));
		db.close();
	}

	/**
	 * A lister row carries only an id and a display string, so the full record is read from the
	 * database by id.
	 */
	private static CameraFormat format(CameraFormat4Lister row) {
		dbHelper db = new dbHelper(app());
		CameraFormat f = db.getCameraFormat(row.getFormatID());
		db.close();
		return f;
	}

	/** dbHelper.delete hands back a format that is left, down to the last one. */
	@Test
	public void deletingFormatsDownToTheLastOne() throws Exception {
		start();
		dbHelper db = new dbHelper(app());
		ArrayList<CameraFormat4Lister> all = db.queryCameraFormats2();
		// The variable left keeps the id returned by the last delete call. The loop asks to delete
		// every listed id, yet one format remains, and that id is the one handed back.
		long left = 0;
		for (CameraFormat4Lister f : all)
			left = db.delete(f.getFormatID());
		assertEquals(1, db.queryCameraFormats2().size());
		assertEquals(db.queryCameraFormats2().get(0).getFormatID(), left);
		db.close();
	}
}
