/*
 * The update screen, as the main screen starts it (when the update notice is on, which it is not in this
 * version): Activate switches to the new camera API and stores it, Not now leaves it; both go to the main screen.
 */
package com.jalmeto.cadrage.calibration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jalmeto.cadrage.R;
import com.jalmeto.cadrage.ViewFinderMainActivity;
import com.jalmeto.cadrage.host.Host;
import com.jalmeto.cadrage.viewfinder.UpdateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static com.jalmeto.cadrage.Steps.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpdateScreenTest {

	private static Activity updateScreen(Activity main) {
		main.startActivity(new Intent(main, UpdateActivity.class));
		return next(main, UpdateActivity.class).get();
	}

	@Test
	public void activateStoresTheNewCameraApiAndNotNowLeavesIt() throws Exception {
		Activity main = start(Host.install()).get();
		assertFalse(app().isUseNewAPI());

		Activity update = updateScreen(main);
		click(update, R.id.update_deactivateBtn);
		assertTrue(update.isFinishing());
		assertFalse(app().isUseNewAPI());
		main = next(update, ViewFinderMainActivity.class).get();

		update = updateScreen(main);
		click(update, R.id.update_activateBtn);
		assertTrue(update.isFinishing());
		assertTrue(app().isUseNewAPI());
		assertTrue(update.getSharedPreferences("jalmeto.cadrage.prefs", Context.MODE_PRIVATE)
				.getBoolean("CAMERAAPIUSE", false));
		next(update, ViewFinderMainActivity.class);
	}
}
