/*
 * Zoom lenses, prime lenses and wide-angle adapters, reached from the main screen's lens menu.
 */
package com.jalmeto.cadrage.settings;

import android.app.Activity;

import com.jalmeto.cadrage.FreeLenseInputActivity;
import com.jalmeto.cadrage.PrimeLensesInputActivity;
import com.jalmeto.cadrage.R;
import com.jalmeto.cadrage.WideAngleAdapterActivity;
import com.jalmeto.cadrage.viewfinder.objects.FreeZoomLense;
import com.jalmeto.cadrage.viewfinder.objects.PrimeLensesObject;
import com.jalmeto.cadrage.viewfinder.wideangleadapter.WideAngleAdapterManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static com.jalmeto.cadrage.Steps.*;
import static com.jalmeto.cadrage.settings.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * These tests cover the three lens screens. Each of them opens from the main screen, changes the
 * selection, adds an entry and deletes one, and then checks the app state.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LensesTest {

	/**
	 * The exact float match holds here because the values come from the typed entries 24 and 105.
	 * It returns -1 when there is no match.
	 */
	private static int indexOf(ArrayList<FreeZoomLense> lenses, float min, float max) {
		for (int i = 0; i < lenses.size(); i++)
			if (lenses.get(i).getMinFln() == min && lenses.get(i).getMaxfln() == max)
				return i;
		return -1;
	}

	/**
	 * It returns null when no prime has that focal length, so primeRow then gives -1.
	 */
	private static PrimeLensesObject prime(float fl) {
		for (PrimeLensesObject p : app().getPrimeLenseList())
			if (p.primelense == fl)
				return p;
		return null;
	}

	private static int primeRow(float fl) {
		return app().getPrimeLenseList().indexOf(prime(fl));
	}

	@Test
	public void zoomLensesChooseAddDelete() throws Exception {
		Activity main = start();
		lensType(main, true);
		// Mode 0 is zoom lenses. The prime test below shows mode 1 for primes.
		assertEquals(0, app().getModus());
		click(main, R.id.lenses_button);
		assertTrue(main.isFinishing());
		ActivityController<FreeLenseInputActivity> lenses = next(main, FreeLenseInputActivity.class);
		final int list = R.id.freezoomlenses_List;

		tap(lenses.get(), list, 0);
		assertEquals(0, app().getChosenFreeLenseId());

		click(lenses.get(), R.id.freeZoomLenses_InsertBtn);
		// The values are typed as 105 and then 24, and the lens is stored as 24–105. The screen
		// orders the two values, whatever order they were typed in.
		enter(lenses, "105");
		enter(lenses, "24");
		int added = indexOf(app().getFreeZoomLenses(), 24, 105);
		assertTrue(added >= 0);
		// The new lens becomes the chosen one, at its own list index.
		assertEquals(added, app().getChosenFreeLenseId());
		assertTrue(text(lenses.get(), list, added), text(lenses.get(), list, added).contains("105"));

		menu(lenses.get(), list, added, R.id.delete_primeLenseItem);
		assertEquals(-1, indexOf(app().getFreeZoomLenses(), 24, 105));
		// Deleting the chosen lens moves the choice back to index 0.
		assertEquals(0, app().getChosenFreeLenseId());

		lenses.get().onBackPressed();
		backToMain(lenses.get());
		// Index 0 is the 15–40 mm lens, which the main screen uses after returning.
		assertEquals(15f, app().getFreeZoomLense().getMinFln(), 0);
		assertEquals(40f, app().getFreeZoomLense().getMaxfln(), 0);
	}

	@Test
	public void primeLensesChooseAddDelete() throws Exception {
		Activity main = start();
		lensType(main, true);
		// Switching to zoom and then to primes leaves the app in mode 1.
		lensType(main, false);
		assertEquals(1, app().getModus());
		click(main, R.id.lenses_button);
		ActivityController<PrimeLensesInputActivity> lenses = next(main, PrimeLensesInputActivity.class);
		final int list = R.id.primelenses_List;

		// Each tap toggles a prime, so 24 ends up selected and 25 unselected.
		tap(lenses.get(), list, primeRow(24));
		tap(lenses.get(), list, primeRow(25));
		assertTrue(prime(24).selected);
		assertFalse(prime(25).selected);

		click(lenses.get(), R.id.fixedFl_InsertBtn);
		enter(lenses, "33");
		// An added prime is selected at once.
		assertTrue(prime(33).selected);
		assertTrue(text(lenses.get(), list, primeRow(33)).contains("33"));

		menu(lenses.get(), list, primeRow(33), R.id.delete_primeLenseItem);
		lenses.get().onBackPressed();
		backToMain(lenses.get());
		assertEquals(null, prime(33));
		// Deleting 33 removes it from the list. The chosen primes still hold 24 and not 25.
		assertTrue(app().getchoosenPrimeLenseList().contains(24f));
		assertFalse(app().getchoosenPrimeLenseList().contains(25f));
	}

	@Test
	public void wideAngleAdaptersChooseAddDelete() throws Exception {
		Activity main = start();
		click(main, R.id.wideadapter_button);
		ActivityController<WideAngleAdapterActivity> caller = next(main, WideAngleAdapterActivity.class);
		Activity adapters = caller.get();
		final int list = R.id.wide_adapter_List;
		WideAngleAdapterManager manager = app().getWideAngleAdapterManager();

		tap(adapters, list, 1);
		// Row 1 becomes the active adapter.
		assertEquals("Moment Lens (Wide)", manager.getActiveAdapter().getAdapterName());

		click(adapters, R.id.wide_adapter_InsertBtn);
		enterText("Own Wide");
		// A new adapter takes a name first and then a factor from the keypad. It becomes active,
		// and the total count grows to 8.
		enter(caller, "0.7");
		assertEquals("Own Wide", manager.getActiveAdapter().getAdapterName());
		assertEquals(0.7f, manager.getActiveAdapter().getAdapterValue(), 1e-6);
		assertEquals(8, manager.getAllAdapter().size());

		menu(adapters, list, 2, R.id.delete_primeLenseItem);
		// Row 2 is a factory preset, so the delete is refused with a toast and the count stays at
		// 8.
		assertEquals("Can't delete factory preset!", ShadowToast.getTextOfLatestToast());
		assertEquals(8, manager.getAllAdapter().size());

		// Row 7 is the new adapter. Deleting it while it is active makes "No Adapter" active
		// again, and the screen restarts itself, which next picks up.
		menu(adapters, list, 7, R.id.delete_primeLenseItem);
		assertFalse(manager.checkName("Own Wide"));
		assertEquals("No Adapter", manager.getActiveAdapter().getAdapterName());
		adapters = next(adapters, WideAngleAdapterActivity.class).get();
		adapters.onBackPressed();
		backToMain(adapters);
	}
}
