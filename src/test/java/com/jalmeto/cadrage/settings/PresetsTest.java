/*
 * Presets (camera packages): saved from the main screen's format menu into the preset database,
 * listed, checked, loaded and deleted on the presets screen.
 */
package com.jalmeto.cadrage.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.jalmeto.cadrage.PresetsActivity;
import com.jalmeto.cadrage.R;
import com.jalmeto.cadrage.gallery.DBase.dbaseGalleryConnection;
import com.jalmeto.cadrage.gallery.objects.PictureFilename;
import com.jalmeto.cadrage.presetdb.PresetDBHelper;
import com.jalmeto.cadrage.viewfinder.objects.CadragePreset;
import com.jalmeto.cadrage.viewfinder.objects.FreeZoomLense;
import com.jalmeto.cadrage.viewfinder.objects.LensAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static com.jalmeto.cadrage.Steps.*;
import static com.jalmeto.cadrage.settings.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * These tests save camera packages from the main screen, then open the presets screen and check
 * both the list and the preset database.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PresetsTest {

	private static final int LIST = R.id.preset_List;

	private static ArrayList<CadragePreset> stored() {
		// A new helper is opened and closed on each call, so every read reflects the last write.
		PresetDBHelper db = new PresetDBHelper(app());
		ArrayList<CadragePreset> presets = db.getPresets();
		db.close();
		return presets;
	}

	@Test
	public void saveFromTheFormatMenu() throws Exception {
		Activity main = start();
		// A fresh start saves format 23, mode 1, a 17–80 zoom and the chosen primes.
		click(main, R.id.savepackage_button);
		assertEquals("Package saved!", ShadowToast.getTextOfLatestToast());
		ArrayList<CadragePreset> presets = stored();
		assertEquals(1, presets.size());
		CadragePreset p = presets.get(0);
		assertEquals(23, p.getFormatID());
		assertEquals("Super 35 - 1.78:1", p.getCamFormatName());
		assertEquals(1, p.getModus());
		assertEquals(17f, p.getFreeZoomLens().getMinFln(), 0);
		assertEquals(80f, p.getFreeZoomLens().getMaxfln(), 0);
		assertEquals(app().getchoosenPrimeLenseList(), p.getPrimeLensesList());

		// Saving the same package again is refused, and one row stays.
		click(main, R.id.savepackage_button);
		assertEquals("Same Package already exists!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, stored().size());
	}

	@Test
	public void listDropLoadAndDelete() throws Exception {
		Activity main = start();
		click(main, R.id.savepackage_button);
		app().setformatID(6);
		// Changing only the format to 6 makes the second save a distinct package.
		click(main, R.id.savepackage_button);
		PresetDBHelper db = new PresetDBHelper(app());
		// Two more presets are written straight to the database. One uses format 6 with another
		// zoom and mode, and the other uses format id 999.
		db.savePreset(new CadragePreset(0, "Gone - 1.00:1", 6, 0, new LensAdapter(1f), new FreeZoomLense(10, 20),
				new ArrayList<Float>(Arrays.asList(25f))));
		db.savePreset(new CadragePreset(0, "Lost - 1.00:1", 999, 0, new LensAdapter(1f), new FreeZoomLense(17, 80),
				new ArrayList<Float>(Arrays.asList(25f))));
		db.close();
		assertEquals(4, stored().size());
		app().setformatID(5);

		click(main, R.id.loadpackage_button);
		assertTrue(main.isFinishing());
		Activity presets = next(main, PresetsActivity.class).get();
		// Opening the screen removes two of the four packages and shows a toast. The two saved
		// from the main screen remain, listed in the order they were saved.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("One or more camera packages have been deleted"));
		assertEquals(2, stored().size());
		assertEquals(2, ((ListView) presets.findViewById(LIST)).getCount());
		assertTrue(text(presets, LIST, 0), text(presets, LIST, 0).startsWith("Super 35 - 1.78:1 | Prime Lenses: "));
		assertTrue(text(presets, LIST, 1), text(presets, LIST, 1).startsWith("Super 35 - 2.39:1"));

		// Deleting a package restarts the presets screen, which next picks up.
		menu(presets, LIST, 1, R.id.delete_primeLenseItem);
		assertEquals(1, stored().size());
		presets = next(presets, PresetsActivity.class).get();
		assertEquals(1, ((ListView) presets.findViewById(LIST)).getCount());

		tap(presets, LIST, 0);
		// Tapping the remaining package loads format 23, and the new main screen shows its 1.78:1
		// caption.
		assertEquals(23, app().getformatID());
		main = backToMain(presets);
		assertTrue(text(main, R.id.main_formatBtn_caption).endsWith(" - 1.78:1"));
	}

	@Test
	public void loadedAdapterReachesLabelAndPhotos() throws Exception {
		Activity main = start();
		click(main, R.id.lens_adapter_button);
		// Entry 8 of the adapter dialog is the 2x adapter, which is saved in the package. Entry 0
		// then hides the adapter label again.
		choose(8, DialogInterface.BUTTON_POSITIVE);
		click(main, R.id.savepackage_button);
		click(main, R.id.lens_adapter_button);
		choose(0, DialogInterface.BUTTON_POSITIVE);
		assertEquals(View.INVISIBLE, main.findViewById(R.id.main_speedbooster_label).getVisibility());

		click(main, R.id.loadpackage_button);
		Activity presets = next(main, PresetsActivity.class).get();
		tap(presets, LIST, 0);
		// Loading the package restores the 2x factor, and the main screen shows its label again.
		assertEquals(2f, app().getLensAdapter().getCurrentAdapter(), 0);
		main = backToMain(presets);
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_speedbooster_label).getVisibility());
		assertEquals("Tele 2x", text(main, R.id.main_speedbooster_label));

		// A picture taken now stores the adapter's name with its gallery record.
		shoot(main);
		dbaseGalleryConnection db = dbaseGalleryConnection.getInstance(app());
		ArrayList<PictureFilename> files = db.getFileNameList();
		assertEquals(1, files.size());
		assertEquals("Tele 2x", db.getPicInfos(files.get(0).getId()).getAdapterName());
		db.close();
	}
}
