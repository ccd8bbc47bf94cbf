/*
 * These tests cover Dropbox export from the gallery's full-screen and overview screens, using the
 * GalleryUser helpers and HostDropbox. HostDropbox issues and revokes tokens, records the paths it
 * received and keeps the stored files. The first test links through the AuthActivity intent and
 * then compares the uploaded bytes. The second uploads two project pictures and checks their
 * order. The third shows that a refused token is dropped and linking starts again. Tests that skip
 * linking share one piece of state: the token that linkedBefore writes under "access-token" in
 * DropboxUtil's preferences.
 */
package com.jalmeto.cadrage.gallery;

import android.app.Activity;
import android.content.Intent;

import com.dropbox.core.android.AuthActivity;
import com.jalmeto.cadrage.R;
import com.jalmeto.cadrage.gallery.NewGallery.DropBox2.DropboxUtil;
import com.jalmeto.cadrage.gallery.NewGallery.FullScreen.GalleryNewFullScreenActivity;
import com.jalmeto.cadrage.gallery.NewGallery.Overview.GalleryNewOverviewActivity;
import com.jalmeto.cadrage.host.HostDropbox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static com.jalmeto.cadrage.gallery.GalleryUser.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Uploads to Dropbox (the host's stand-in server) after linking the app to an account. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryDropboxTest {

	@Test
	public void linksDropboxThenUploadsThePicture() throws Exception {
		startAndShoot(1);
		GalleryNewFullScreenActivity fs = openGallery(GalleryNewFullScreenActivity.class);
		// With no token stored, choosing Dropbox starts AuthActivity instead of uploading.
		menu(fs, R.id.gallery_fs_export, R.id.send_dropbox);
		Intent auth = shadowOf(fs).getNextStartedActivity();
		assertEquals(AuthActivity.class.getName(), auth.getComponent().getClassName());
		// The screen is left while signing in and resumed afterwards; the toast and token check
		// follow on resuming.
		leave(fs);
		HostDropbox.signIn(auth);
		comeBack(fs);
		assertEquals("Dropbox access authorized! You can now upload.", ShadowToast.getTextOfLatestToast());
		assertTrue(DropboxUtil.tokenExists(fs));

		File picture = new File(fileName(pictureIds("default").get(0)));
		upload(fs, R.id.gallery_fs_export);
		assertEquals("File(s) successfully uploaded", ShadowToast.getTextOfLatestToast());
		// The server keeps each file at "/" plus the picture's file name, and the bytes must
		// match.
		assertArrayEquals(Files.readAllBytes(picture.toPath()),
				Files.readAllBytes(HostDropbox.stored("/" + picture.getName()).toPath()));
	}

	@Test
	public void uploadsAProjectsPicturesOneAfterAnother() throws Exception {
		GalleryNewOverviewActivity ov = projectWithTwoPictures("Alps");
		linkedBefore();
		// Counting earlier receipts first means only this upload's two files are checked.
		int before = HostDropbox.received().size();
		select(ov, 0, 1);
		int toasts = ShadowToast.shownToastCount();
		upload(ov, R.id.gallery_new_export);
		waitFor(() -> HostDropbox.received().size() == before + 2 && ShadowToast.shownToastCount() > toasts);
		List<String> received = HostDropbox.received().subList(before, before + 2);
		// The uploads arrive one after another in project order, and both end with a single toast.
		assertTrue(received.toString(), received.get(0).startsWith("/Alps_1_") && received.get(1).startsWith("/Alps_2_"));
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals("File(s) successfully uploaded", ShadowToast.getTextOfLatestToast());
	}

	/** A token that Dropbox refuses is forgotten, and the user is asked to link again. */
	@Test
	public void aRefusedLinkAsksToRelink() throws Exception {
		startAndShoot(1);
		// A token from an earlier session that the server now refuses.
		HostDropbox.revoke(linkedBefore());
		GalleryNewFullScreenActivity fs = openGallery(GalleryNewFullScreenActivity.class);
		upload(fs, R.id.gallery_fs_export);
		assertEquals("Dropbox Link error! Relink Dropbox and retry upload!", ShadowToast.getTextOfLatestToast());
		assertFalse(DropboxUtil.tokenExists(fs));
		menu(fs, R.id.gallery_fs_export, R.id.send_dropbox);
		assertEquals(AuthActivity.class.getName(), shadowOf(fs).getNextStartedActivity().getComponent().getClassName());
	}

	/** The app was linked to Dropbox in an earlier session: the token is where DropboxUtil keeps it. */
	private static String linkedBefore() {
		String token = HostDropbox.issueToken();
		RuntimeEnvironment.getApplication().getSharedPreferences(DropboxUtil.ACCOUNT_PREFS_NAME, 0).edit()
				.putString("access-token", token).commit();
		return token;
	}

	/** Chooses Dropbox in the export menu and waits for the upload's toast. */
	private static void upload(Activity screen, int exportButton) throws Exception {
		// The wait ends on a toast shown after this point, not on an earlier one.
		int toasts = ShadowToast.shownToastCount();
		menu(screen, exportButton, R.id.send_dropbox);
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
	}
}
