/*
 * Robolectric tests of the gallery's full-screen screen, each run as a user would: startAndShoot
 * resets GalleryUser's shared screen state, starts the app and takes photos, openGallery sends the
 * main screen to the background and returns the full screen, and taps, swipes and dialog answers
 * drive it from there. Every check compares what the screen shows with the gallery database
 * (infos, pictureIds, fileName) or with the picture files on disk. Native graphics mode lets real
 * JPEGs be decoded, so sizes and drawn pixels can be checked.
 */
package com.jalmeto.cadrage.gallery;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.jalmeto.cadrage.R;
import com.jalmeto.cadrage.gallery.NewGallery.FullScreen.GalleryNewFullScreenActivity;
import com.jalmeto.cadrage.gallery.NewGallery.Overview.GalleryNewOverviewActivity;
import com.jalmeto.cadrage.gallery.objects.PictureInfos;
import com.jalmeto.cadrage.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static com.jalmeto.cadrage.Steps.text;
import static com.jalmeto.cadrage.gallery.GalleryUser.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The gallery's full screen, opened from the main screen after shots taken there. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryFullScreenTest {

	@Test
	public void swipesThroughThePictures() throws Exception {
		// Each photo is taken in its own second, because the file name holds the second of the
		// shot.
		startAndShoot(2);
		GalleryNewFullScreenActivity fs = openGallery(GalleryNewFullScreenActivity.class);
		// pictureIds("default") lists every picture in the order the gallery shows them, so index
		// 0 is the page the full screen opens on.
		List<Long> ids = pictureIds("default");
		assertEquals(infos(ids.get(0)).getCaptureDate(), text(fs, R.id.gallery_fs_date));
		// swipeLeft drags from 90% to 10% of the pager's width in eight moves, then idles a second
		// so the pager settles on the next page.
		swipeLeft(pager(fs));
		assertEquals(1, pager(fs).getCurrentItem());
		assertEquals(infos(ids.get(1)).getCaptureDate(), text(fs, R.id.gallery_fs_date));
	}

	@Test
	public void showsThePictureInfoAndPlace() throws Exception {
		startAndShoot(1);
		GalleryNewFullScreenActivity fs = openGallery(GalleryNewFullScreenActivity.class);
		PictureInfos shot = infos(pictureIds("default").get(0));
		// The panel with the format, focal length, field of view and compass is hidden until this
		// button is tapped.
		tap(fs, R.id.gallery_fs_more);
		assertEquals(View.VISIBLE, fs.findViewById(R.id.gallery_fs_moreview).getVisibility());
		assertEquals(shot.getFormatName(), text(fs, R.id.gallery_fs_format));
		assertEquals(shot.getFocalLength(), text(fs, R.id.gallery_fs_focallength));
		// The expected label is built from the stored horizontal and vertical angles, with a
		// degree sign after each.
		assertEquals("Field of View: " + shot.getHorAngel() + "\u00B0 (H) / " + shot.getVerAngle() + "\u00B0 (V)",
				text(fs, R.id.gallery_fs_fov));
		assertNotNull(((ImageView) fs.findViewById(R.id.gallery_fs_compass)).getDrawable());
		tap(fs, R.id.gallery_fs_showlocation);
		// The started intent carries the map intent in EXTRA_INTENT, so the test unwraps it before
		// reading its data.
		Intent map = shadowOf(fs).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The geo URI must begin with the host's fixed coordinates; anything after them is
		// allowed. The data string is the failure message.
		assertTrue(map.getDataString(), map.getDataString().startsWith("geo:" + Host.LATITUDE + "," + Host.LONGITUDE));
	}

	@Test
	public void renamesThePicture() throws Exception {
		startAndShoot(1);
		GalleryNewFullScreenActivity fs = openGallery(GalleryNewFullScreenActivity.class);
		long id = pictureIds("default").get(0);
		File file = new File(fileName(id));
		// The bytes are read before the rename so the test can prove the file was rewritten.
		byte[] before = Files.readAllBytes(file.toPath());
		tap(fs, R.id.gallery_fs_edittitle);
		answer("Sunset");
		// The file is rewritten while a progress dialog shows; this waits up to 30 s until the
		// latest dialog is no longer such a dialog or is closed.
		waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Sunset", infos(id).getCpation());
		assertEquals("Sunset", text(fs, R.id.gallery_fs_image_title));
		// the picture's info strip is drawn again with the new name; the JPEG keeps its size and EXIF
		assertFalse(Arrays.equals(before, Files.readAllBytes(file.toPath())));
		// inJustDecodeBounds fills only outWidth and outHeight without decoding pixels; comparing
		// "WxH" strings shows both sizes on failure.
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(before, 0, before.length, o);
		BitmapFactory.Options n = new BitmapFactory.Options();
		n.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), n);
		assertEquals(o.outWidth + "x" + o.outHeight, n.outWidth + "x" + n.outHeight);
		assertNotNull(new ExifInterface(file.getPath()).getAttribute(ExifInterface.TAG_MAKE));
	}

	@Test
	public void storesNotes() throws Exception {
		startAndShoot(1);
		GalleryNewFullScreenActivity fs = openGallery(GalleryNewFullScreenActivity.class);
		EditText notes = (EditText) fs.findViewById(R.id.gallery_fs_editText);
		// requestFocus must succeed so that clearFocus below is a real loss of focus, the moment
		// the notes are stored.
		assertTrue(notes.requestFocus());
		notes.setText("Wide shot, morning light");
		notes.clearFocus();
		// Lets the main looper run what the focus change queued before the database is read.
		idle();
		assertEquals("Wide shot, morning light", infos(pictureIds("default").get(0)).getComment());

		// typed and left with back while the field still has the focus
		assertTrue(notes.requestFocus());
		notes.setText("Tracking shot");
		// Back is pressed while the field still has focus, so no clearFocus comes first.
		fs.onBackPressed();
		idle();
		assertEquals("Tracking shot", infos(pictureIds("default").get(0)).getComment());
	}

	/** Notes typed for a picture are kept when the user swipes on to the next one. */
	@Test
	public void notesAreKeptWhenSwipingOn() throws Exception {
		startAndShoot(2);
		GalleryNewFullScreenActivity fs = openGallery(GalleryNewFullScreenActivity.class);
		List<Long> ids = pictureIds("default");
		EditText notes = (EditText) fs.findViewById(R.id.gallery_fs_editText);
		assertTrue(notes.requestFocus());
		notes.setText("Crane from here");
		// The swipe happens with the field still focused.
		swipeLeft(pager(fs));
		assertEquals("Crane from here", infos(ids.get(0)).getComment());
		// The same EditText now shows the second picture's notes, which are empty.
		assertEquals("", notes.getText().toString());
		assertEquals("", infos(ids.get(1)).getComment());
	}

	@Test
	public void deletesThePicture() throws Exception {
		startAndShoot(2);
		GalleryNewFullScreenActivity fs = openGallery(GalleryNewFullScreenActivity.class);
		List<Long> ids = pictureIds("default");
		File file = new File(fileName(ids.get(1)));
		swipeLeft(pager(fs));
		// Taps the trash button, then the delete_main_all entry; answer(null) presses the confirm
		// button without typing.
		menu(fs, R.id.gallery_fs_trash, R.id.delete_main_all);
		answer(null);
		assertFalse(file.exists());
		// subList(0, 1) is just the first id, the only picture left.
		assertEquals(ids.subList(0, 1), pictureIds("default"));
		assertEquals(1, pager(fs).getAdapter().getCount());
		assertEquals(infos(ids.get(0)).getCaptureDate(), text(fs, R.id.gallery_fs_date));
	}

	/** Deleting the first picture shows the next one; the gallery stays open while pictures remain. */
	@Test
	public void deletingTheFirstPictureShowsTheNext() throws Exception {
		startAndShoot(2);
		GalleryNewFullScreenActivity fs = openGallery(GalleryNewFullScreenActivity.class);
		List<Long> ids = pictureIds("default");
		// No swipe happens, so the first picture is the one deleted.
		menu(fs, R.id.gallery_fs_trash, R.id.delete_main_all);
		answer(null);
		assertFalse(fs.isFinishing());
		// The pager stays on index 0, which the second picture now fills.
		assertEquals(0, pager(fs).getCurrentItem());
		assertEquals(infos(ids.get(1)).getCaptureDate(), text(fs, R.id.gallery_fs_date));
	}

	/** A picture whose file was deleted outside the app leaves the list, and the next one shows on its page. */
	@Test
	public void aPictureWithItsFileGoneGivesItsPageToTheNext() throws Exception {
		startAndShoot(3);
		List<Long> ids = pictureIds("default");
		// Only the middle file is removed from disk; the database still lists its picture when the
		// gallery opens.
		assertTrue(new File(fileName(ids.get(1))).delete());
		GalleryNewFullScreenActivity fs = openGallery(GalleryNewFullScreenActivity.class);
		ViewPager pager = pager(fs);
		swipeLeft(pager);
		// For ids [a, b, c] the list is now [a, c].
		assertEquals(Arrays.asList(ids.get(0), ids.get(2)), pictureIds("default"));
		assertEquals(1, pager.getCurrentItem());
		assertEquals(infos(ids.get(2)).getCaptureDate(), text(fs, R.id.gallery_fs_date));
		// The pager lays its pages out one width apart, so the page at index 1 is the child whose
		// left edge equals the pager's width.
		View page = null;
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == pager.getWidth())
				page = pager.getChildAt(i);
		assertNotNull("blank page", page);
		// hasImage proves a bitmap reached the page, not an empty view.
		assertTrue(((SubsamplingScaleImageView) page.findViewById(R.id.imgDisplay)).hasImage());
	}

	@Test
	public void goesToTheOverviewAndBack() throws Exception {
		startAndShoot(2);
		GalleryNewFullScreenActivity fs = openGallery(GalleryNewFullScreenActivity.class);
		swipeLeft(pager(fs));
		tap(fs, R.id.gallery_fs_overview);
		// opened takes the newest started activity and tears down the full screen, since it is
		// finishing.
		GalleryNewOverviewActivity ov = opened(fs, GalleryNewOverviewActivity.class);
		assertTrue(fs.isFinishing());
		tapItem(ov, 1);
		fs = opened(ov, GalleryNewFullScreenActivity.class);
		assertEquals(1, pager(fs).getCurrentItem());
		// backToMain presses back, destroys the finished screen and restarts and resumes the main
		// screen.
		Activity main = backToMain(fs);
		assertFalse(main.isFinishing());
		fs = openGallery(GalleryNewFullScreenActivity.class);
		// Opening again from the main screen returns to the page viewed last.
		assertEquals(1, pager(fs).getCurrentItem());
	}

	/**
	 * Looked up on each call, because after a delete or a reopen the screen may hold a new pager
	 * state.
	 */
	static ViewPager pager(Activity fs) {
		return (ViewPager) fs.findViewById(R.id.gallery_new_viewpager);
	}
}
