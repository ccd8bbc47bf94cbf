/*
 * Robolectric tests that send pictures from the full screen or the overview through the export
 * menu. The intent that reaches the next activity wraps the real send intent in EXTRA_INTENT, so
 * each test unwraps it. Shared URIs point at the app's content provider, and read pulls their
 * bytes through the content resolver to compare them with the picture files on disk.
 */
package com.jalmeto.cadrage.gallery;

import android.content.Intent;
import android.net.Uri;

import com.jalmeto.cadrage.R;
import com.jalmeto.cadrage.gallery.NewGallery.FullScreen.GalleryNewFullScreenActivity;
import com.jalmeto.cadrage.gallery.NewGallery.Overview.GalleryNewOverviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static com.jalmeto.cadrage.gallery.GalleryUser.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sending pictures to other apps (mail and the like) from the gallery. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryShareTest {

	/**
	 * Every shared URI is expected to name this provider authority.
	 */
	private static final String AUTHORITY = "com.jalmeto.cadrage.provider";

	@Test
	public void sendsThePictureOnScreen() throws Exception {
		startAndShoot(1);
		GalleryNewFullScreenActivity fs = openGallery(GalleryNewFullScreenActivity.class);
		menu(fs, R.id.gallery_fs_export, R.id.send_mail);
		Intent send = shadowOf(fs).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals(AUTHORITY, uri.getAuthority());
		// The stream must be the picture file byte for byte.
		assertArrayEquals(Files.readAllBytes(new File(fileName(pictureIds("default").get(0))).toPath()), read(uri));
	}

	/** A project's pictures go as copies named after the project on screen, even when another project is current. */
	@Test
	public void sendsAProjectsPicturesAsCopiesNamedAfterIt() throws Exception {
		GalleryNewOverviewActivity ov = projectWithTwoPictures("Alps");
		// Creating Bern makes it current while the overview still shows Alps.
		newProject(ov, "Bern");
		List<Long> ids = pictureIds("Alps");
		select(ov, 0, 1);
		menu(ov, R.id.gallery_new_export, R.id.send_mail);
		Intent send = shadowOf(ov).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(2, uris.size());
		for (int i = 0; i < 2; i++) {
			Uri uri = uris.get(i);
			assertEquals(AUTHORITY, uri.getAuthority());
			// Copies are numbered from 1 after the project shown: "Alps_1_…", then "Alps_2_…". The
			// segment is the failure message.
			assertTrue(uri.getLastPathSegment(), uri.getLastPathSegment().startsWith("Alps_" + (i + 1) + "_"));
			assertArrayEquals(Files.readAllBytes(new File(fileName(ids.get(i))).toPath()), read(uri));
		}
	}

	/**
	 * Also used by the PDF tests to read the exported document.
	 */
	static byte[] read(Uri uri) throws IOException {
		try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// Copies in 8192-byte chunks until read returns -1 at the end of the stream;
			// try-with-resources closes the stream.
			for (int n; (n = in.read(buf)) > 0; )
				out.write(buf, 0, n);
			return out.toByteArray();
		}
	}
}
