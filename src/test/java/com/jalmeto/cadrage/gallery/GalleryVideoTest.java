/*
 * Drives the gallery through a recorded video: the overview cell shows the stored duration, the
 * full-screen page shows a picture and a play button, and the player opens, shows the total time
 * and closes itself when playback ends. The second test clears the shadow retriever's data, so the
 * page has no readable frame, and checks that play is still offered. Robolectric's shadow media
 * classes answer for the decoder and player, so each test registers or clears what they know
 * before the step that reads them.
 */
package com.jalmeto.cadrage.gallery;

import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.jalmeto.cadrage.R;
import com.jalmeto.cadrage.gallery.NewGallery.FullScreen.GalleryNewFullScreenActivity;
import com.jalmeto.cadrage.gallery.NewGallery.FullScreen.VideoPlayerActivity;
import com.jalmeto.cadrage.gallery.NewGallery.Overview.GalleryNewOverviewActivity;
import com.jalmeto.cadrage.gallery.objects.PictureInfos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import static com.jalmeto.cadrage.Steps.text;
import static com.jalmeto.cadrage.gallery.GalleryUser.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Videos recorded on the main screen, in the gallery and its player. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryVideoTest {

	@Test
	public void showsTheVideosLengthAndPlaysIt() throws Exception {
		startAndShoot(0);
		record(1500);
		// The recording is the first picture id in the "default" project; its row's isVideo and
		// videoDuration are what the grid cell's label is checked against.
		long id = pictureIds("default").get(0);
		PictureInfos video = infos(id);
		assertTrue(video.isVideo);
		GalleryNewOverviewActivity ov = overview();
		View cell = grid(ov).getChildAt(0);
		assertEquals(View.VISIBLE, cell.findViewById(R.id.grid_cell_video_time_label).getVisibility());
		assertEquals(video.videoDuration, text(cell, R.id.grid_cell_video_time_label));

		tapItem(ov, 0);
		GalleryNewFullScreenActivity fs = opened(ov, GalleryNewFullScreenActivity.class);
		View page = page(fs);
		assertTrue(((SubsamplingScaleImageView) page.findViewById(R.id.imgDisplay)).hasImage());
		// the device's player knows the file's length, as its media retriever does
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		retriever.setDataSource(fileName(id));
		// METADATA_KEY_DURATION is a string of milliseconds; parseInt throws if the retriever has
		// no value for it.
		int length = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
		// The shadow player plays only sources it has MediaInfo for; MediaInfo(length, 0) gives it
		// that duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(fileName(id)), new ShadowMediaPlayer.MediaInfo(length, 0));
		assertTrue(page.findViewById(R.id.play_button).performClick());
		VideoPlayerActivity player = opened(fs, VideoPlayerActivity.class);
		assertTrue(((VideoView) player.findViewById(R.id.player_videoview)).isPlaying());
		// Zero-padded minutes and seconds, truncated: a length of 75300 ms gives 75300 / 60000 = 1
		// and 75300 / 1000 % 60 = 15, so "01:15".
		assertEquals(String.format("%02d:%02d", length / 60000, length / 1000 % 60), text(player, R.id.player_total_time));
		// Advancing the main looper 500 ms past the end lets the completion run, and the player
		// finishing itself is the check that it did.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(length + 500));
		assertTrue(player.isFinishing());
	}

	/** A video whose first frame cannot be read still gets its page, without a picture. */
	@Test
	public void aVideoWithoutReadableFrameStillOpens() throws Exception {
		startAndShoot(0);
		record(500);
		// the device's decoder cannot read the file (as for a damaged one)
		ShadowMediaMetadataRetriever.reset();
		GalleryNewFullScreenActivity fs = openGallery(GalleryNewFullScreenActivity.class);
		View page = page(fs);
		assertFalse(((SubsamplingScaleImageView) page.findViewById(R.id.imgDisplay)).hasImage());
		assertEquals(View.VISIBLE, page.findViewById(R.id.play_button).getVisibility());
	}

	private static View page(GalleryNewFullScreenActivity fs) {
		ViewGroup pager = (ViewGroup) fs.findViewById(R.id.gallery_new_viewpager);
		// There is only one item, so the pager must hold a single page, and child 0 is that
		// video's page.
		assertEquals(1, pager.getChildCount());
		return pager.getChildAt(0);
	}
}
