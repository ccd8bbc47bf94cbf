package com.jalmeto.cadrage.gallery;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import com.jalmeto.cadrage.R;
import com.jalmeto.cadrage.gallery.NewGallery.FullScreen.GalleryNewFullScreenActivity;
import com.jalmeto.cadrage.gallery.NewGallery.Overview.GalleryNewOverviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;

import static com.jalmeto.cadrage.gallery.GalleryUser.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A PDF of the selected pictures with their data, then offered to mail or Dropbox. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryPdfTest {

	@Test
	public void writesAPdfOfTheSelectionAndMailsIt() throws Exception {
		startAndShoot(2);
		GalleryNewOverviewActivity ov = overview();
		makePdf(ov, "Location scout", 0, 1);
		choose(R.id.send_mail);
		Intent send = shadowOf(ov).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("application/pdf", send.getType());
		assertEquals("Location scout", send.getStringExtra(Intent.EXTRA_SUBJECT));
		byte[] pdf = GalleryShareTest.read((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM));
		String text = new String(pdf, StandardCharsets.ISO_8859_1);
		assertTrue(text.startsWith("%PDF-"));
		int xref = Integer.parseInt(text.substring(text.lastIndexOf("startxref") + 10).trim().split("\\s")[0]);
		assertTrue(text.startsWith("xref", xref));
		assertTrue(text.contains("/Type /Pages") && text.contains("/Count 1 "));
		// the page: both pictures' blocks, with the photos (the host camera's sky) and their text
		int start = text.indexOf("stream\n", text.indexOf("/DCTDecode")) + 7;
		Bitmap page = BitmapFactory.decodeByteArray(pdf, start, text.indexOf("\nendstream", start) - start);
		int sky = 0, ink = 0;
		for (int y = 0; y < page.getHeight(); y += 2) {
			for (int x = 0; x < page.getWidth(); x += 2) {
				int c = page.getPixel(x, y);
				if (Math.abs(Color.red(c) - 0x6f) + Math.abs(Color.green(c) - 0xa8) + Math.abs(Color.blue(c) - 0xdc) < 40)
					sky++;
				else if (Color.red(c) < 80 && Color.green(c) < 80 && Color.blue(c) < 80)
					ink++;
			}
		}
		assertTrue("sky " + sky, sky > 10000);
		assertTrue("ink " + ink, ink > 2000);
	}

	/** Closing the export menu that follows a PDF leaves the PDF behind: the next mail sends the pictures. */
	@Test
	public void afterClosingThePdfsMenuMailSendsPicturesAgain() throws Exception {
		startAndShoot(1);
		GalleryNewOverviewActivity ov = overview();
		makePdf(ov, "Location scout", 0);
		dialog().cancel();
		idle();
		menu(ov, R.id.gallery_new_export, R.id.send_mail);
		Intent send = shadowOf(ov).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		assertEquals("image/jpeg", send.getType());
	}

	/** In full screen: closing the menu after a PDF of the picture on screen, mail sends the picture again. */
	@Test
	public void afterClosingThePdfsMenuMailSendsThePictureOnScreenAgain() throws Exception {
		startAndShoot(1);
		GalleryNewFullScreenActivity fs = openGallery(GalleryNewFullScreenActivity.class);
		tap(fs, R.id.gallery_fs_pdfexport);
		answer("Scene 4");
		waitForMenu();
		dialog().cancel();
		idle();
		menu(fs, R.id.gallery_fs_export, R.id.send_mail);
		Intent send = shadowOf(fs).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/jpeg", send.getType());
	}

	/** Selects the pictures, asks for a PDF with the title and waits for the export menu that follows it. */
	static void makePdf(GalleryNewOverviewActivity ov, String title, int... positions) throws Exception {
		select(ov, positions);
		tap(ov, R.id.gallery_new_pdfexport);
		answer(title);
		waitForMenu();
	}

	/** Waits until the PDF is written and the export menu is on screen. */
	static void waitForMenu() throws Exception {
		waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()
					&& ((AlertDialog) d).getListView() != null;
		});
	}
}
