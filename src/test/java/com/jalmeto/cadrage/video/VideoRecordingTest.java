/*
 * Video recording from the main screen, with the old and the new camera API, into the gallery.
 */
package com.jalmeto.cadrage.video;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.media.MediaRecorder;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalmeto.cadrage.R;
import com.jalmeto.cadrage.Steps;
import com.jalmeto.cadrage.gallery.DBase.dbaseGalleryConnection;
import com.jalmeto.cadrage.gallery.DragNDropListView.DADListObject;
import com.jalmeto.cadrage.gallery.objects.PictureInfos;
import com.jalmeto.cadrage.host.Host;
import com.jalmeto.cadrage.host.HostMediaRecorder;
import com.jalmeto.cadrage.viewfinder.simulationview.simulationview2.SimulationView2;
import com.jalmeto.cadrage.viewfinder.util.MediaRecorderUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

import static com.jalmeto.cadrage.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoRecordingTest {

	@Test
	public void recordsIntoTheGallery() throws Exception {
		MediaRecorderUtil.saveRecordAudioSettings(RuntimeEnvironment.getApplication(), true);
		Activity a = start();
		recordAndCheck(a);
		assertTrue("with sound", HostMediaRecorder.last().recordsSound());
	}

	@Test
	public void recordsIntoTheGalleryWithTheNewApi() throws Exception {
		// newApi gives the main screen on the new camera API; a SimulationView2 as the first child
		// of viewframe confirms the switch before anything is recorded.
		Activity a = newApi(start()).get();
		assertTrue(((ViewGroup) a.findViewById(R.id.viewframe)).getChildAt(0) instanceof SimulationView2);
		recordAndCheck(a);
	}

	@Test
	public void aTapToTheFocusedPrimeKeepsRecording() throws Exception {
		Activity a = start();
		videoMode(a);
		click(a, R.id.main_captureVideoBtn);
		// The recording runs for 500 ms before the current overlay is kept as the reference for
		// the tap.
		idle(500);
		GLSurfaceView before = overlay(a);
		// the tap shows the focused prime's frame alone: the view builds another overlay
		View frame = a.findViewById(R.id.viewframe);
		touch(frame, frame.getWidth() / 2f, frame.getHeight() / 2f);
		assertNotSame(before, overlay(a));
		// Frames are counted from after the tap; more than 20 new ones within a second show that
		// the recorder follows the replacement overlay.
		int frames = HostMediaRecorder.last().frames();
		idle(1000);
		assertTrue("the new overlay's frames reach the recorder", HostMediaRecorder.last().frames() > frames + 20);
		stopAndSave(a);
		assertEquals(1, videos().length);
	}

	@Test
	public void audioPreferenceOffRecordsWithoutSound() throws Exception {
		MediaRecorderUtil.saveRecordAudioSettings(RuntimeEnvironment.getApplication(), false);
		Activity a = start();
		videoMode(a);
		click(a, R.id.main_captureVideoBtn);
		// With audio off, the recorder still takes its video from a surface and records no sound.
		assertEquals(MediaRecorder.VideoSource.SURFACE, HostMediaRecorder.last().getVideoSource());
		assertFalse(HostMediaRecorder.last().recordsSound());
	}

	@Test
	public void withoutAnEncoderNothingIsRecordedAndSavingEnds() throws Exception {
		Activity a = start(false);
		videoMode(a);
		click(a, R.id.main_captureVideoBtn);
		// Without encoders the first press starts no recorder, yet the second press still goes
		// through saving: the dialog shows after 400 ms, closes within 3 s more, and leaves no
		// .mp4.
		assertNull("no recorder runs", HostMediaRecorder.last());
		click(a, R.id.main_captureVideoBtn);
		idle(400);
		Dialog saving = ShadowDialog.getLatestDialog();
		assertTrue(saving.isShowing());
		idle(3000);
		assertFalse("the Saving dialog closes", saving.isShowing());
		assertEquals(0, videos().length);
	}

	/** Records while the main screen's timer and tally light run, stops, and checks the file and its gallery row. */
	private static void recordAndCheck(Activity a) throws Exception {
		videoMode(a);
		click(a, R.id.main_captureVideoBtn);
		assertNotNull("recording", HostMediaRecorder.last());
		assertEquals(1920, HostMediaRecorder.last().getVideoWidth());

		// the timer label counts and the tally light blinks (the main screen's timers run in real time)
		TextView label = (TextView) a.findViewById(R.id.main_video_timer_label);
		View tally = a.findViewById(R.id.main_video_timer_light);
		boolean lightOn = false;
		boolean lightOff = false;
		// The loop ends only once the label has left 00:00 and the tally light has been seen both
		// visible and invisible; the 10 s deadline fails the test instead of letting it wait
		// forever.
		long end = System.currentTimeMillis() + 10000;
		while (label.getText().toString().equals("00:00") || !lightOn || !lightOff) {
			assertTrue("timer and tally light run", System.currentTimeMillis() < end);
			// Sleeping lets wall-clock time pass for those timers, and idle(50) runs the main
			// looper's posted work over the same span.
			Thread.sleep(50);
			idle(50);
			lightOn |= tally.getVisibility() == View.VISIBLE;
			lightOff |= tally.getVisibility() == View.INVISIBLE;
		}

		assertTrue("the view's frames reach the recorder", HostMediaRecorder.last().frames() > 0);

		stopAndSave(a);
		File[] videos = videos();
		assertEquals(1, videos.length);
		assertTrue(videos[0].length() > 0);
		dbaseGalleryConnection db = dbaseGalleryConnection.getInstance(a.getApplicationContext());
		// The gallery row is looked up among the current project's pictures; exactly one row,
		// naming the single .mp4, means the recording was stored once.
		ArrayList<DADListObject> rows = db.getProjektPics(db.getProject(app().getCurrentProject()).getId());
		assertEquals(1, rows.size());
		assertEquals(videos[0].getAbsolutePath(), db.getFileNameForPic(rows.get(0).getImageId()));
		PictureInfos infos = db.getPicInfos(rows.get(0).getImageId());
		// The connection is closed once the infos are read; the asserts after it use only the
		// returned PictureInfos.
		db.close();
		assertTrue(infos.isVideo);
		assertNotEquals("00:00", infos.videoDuration);
	}

	/** Stops; the "Saving" dialog shows until the video is stored. */
	private static void stopAndSave(Activity a) throws Exception {
		click(a, R.id.main_captureVideoBtn);
		// After 400 ms the latest dialog must be the Saving dialog and still showing; waitFor then
		// waits until it closes.
		idle(400);
		Dialog saving = ShadowDialog.getLatestDialog();
		assertTrue("Saving", saving.isShowing());
		waitFor("the Saving dialog to close", () -> !saving.isShowing());
	}

	private static Activity start() throws Exception {
		return start(true);
	}

	/** The app started from its launcher, on a device with or without video encoders. */
	private static Activity start(boolean encoders) throws Exception {
		// With the last recorder forgotten, HostMediaRecorder.last() stays null unless this test
		// starts a recording.
		HostMediaRecorder.forgetLast();
		Application device = Host.install();
		// Host.install has just put the encoders in, so resetting the codec list afterwards takes
		// them out again.
		if (!encoders)
			ShadowMediaCodecList.reset();
		Activity a = Steps.start(device).get();
		for (File old : videos())
			old.delete();
		return a;
	}

	/** Settings menu → photo/video switch. */
	private static void videoMode(Activity a) {
		click(a, R.id.main_infoBtn);
		click(a, R.id.capture_mode_button);
		// A visible capture button confirms that the switch to video mode took effect.
		assertEquals(View.VISIBLE, a.findViewById(R.id.main_captureVideoBtn).getVisibility());
	}

	/** The GL overlay that draws the live view. */
	private static GLSurfaceView overlay(Activity a) {
		ViewGroup frame = (ViewGroup) a.findViewById(R.id.viewframe);
		// The overlay sits three levels down: the first child of viewframe, its first child, then
		// that child's first child; if that layout changes, the casts here throw.
		ViewGroup inner = (ViewGroup) ((ViewGroup) frame.getChildAt(0)).getChildAt(0);
		return (GLSurfaceView) inner.getChildAt(0);
	}

	private static File[] videos() {
		File dir = new File(app().getSimulatedPictureData().getSavingLocation());
		File[] files = dir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File d, String name) {
				return name.endsWith(".mp4");
			}
		});
		// listFiles returns null when the directory is missing or cannot be read; an empty array
		// keeps the callers' length checks working.
		return files != null ? files : new File[0];
	}
}
