/*
 * The camera specs mail: started by an explicit intent (nothing in the app's screens starts it), it offers a
 * mail with the device's camera data through a chooser, thanks the user on return and goes back to the main
 * screen.
 */
package com.jalmeto.cadrage.calibration;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import com.jalmeto.cadrage.ViewFinderMainActivity;
import com.jalmeto.cadrage.host.Host;
import com.jalmeto.cadrage.viewfinder.ApiMailerActivity;
import com.jalmeto.cadrage.viewfinder.util.CameraAPIMailUtil.CameraAPIMailer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import static com.jalmeto.cadrage.Steps.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraSpecsMailTest {

	@Test
	public void mailWithTheCameraDataThenThanksThenMainScreen() throws Exception {
		Activity main = start(Host.install()).get();
		main.startActivity(new Intent(main, ApiMailerActivity.class));
		ActivityController<ApiMailerActivity> mailer = next(main, ApiMailerActivity.class);

		Intent chooser = shadowOf(mailer.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {CameraAPIMailer.FEEDBACK_ADRESS}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text.contains(Build.MODEL));
		// Camera1: the view angles and the preview size in use; Camera2: the back camera's sensor
		assertTrue(text.contains("Camera API 1 Settings"));
		assertTrue(text.contains("Focal Length: 4.25"));
		assertTrue(text.contains("Used Preview Size: " + app().getPreviewSize().width + "x" + app().getPreviewSize().height));
		assertTrue(text.contains("Camera API 2 Settings"));
		assertTrue(text.contains("SENSOR_INFO_PHYSICAL_SIZE:4.8x3.6"));

		// back from the mail app
		mailer.pause().resume();
		idle();
		assertEquals("Thank You!", title());
		button(DialogInterface.BUTTON_POSITIVE);
		assertTrue(mailer.get().isFinishing());
		Intent back = shadowOf(mailer.get()).getNextStartedActivity();
		assertEquals(ViewFinderMainActivity.class.getName(), back.getComponent().getClassName());
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}
}
