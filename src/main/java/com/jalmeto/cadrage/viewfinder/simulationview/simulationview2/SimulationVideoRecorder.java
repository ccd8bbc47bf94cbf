package com.jalmeto.cadrage.viewfinder.simulationview.simulationview2;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.jalmeto.cadrage.gallery.objects.PictureInfos;
import com.jalmeto.cadrage.gallery.objects.PictureObject;
import com.jalmeto.cadrage.viewfinder.objects.LensAdapter;
import com.jalmeto.cadrage.viewfinder.objects.ShootingSettings;
import com.jalmeto.cadrage.viewfinder.objects.SimulatedPictureData;
import com.jalmeto.cadrage.viewfinder.objects.Size;
import com.jalmeto.cadrage.viewfinder.simulationview.ISurfaceExistsObserver;
import com.jalmeto.cadrage.viewfinder.simulationview.SimulationDataFixed;
import com.jalmeto.cadrage.viewfinder.simulationview.SimulationDataMax;
import com.jalmeto.cadrage.viewfinder.simulationview.opengl.Texture2d;
import com.jalmeto.cadrage.viewfinder.simulationview.openglSTX.OpenglSTXUtil;
import com.jalmeto.cadrage.viewfinder.simulationview.simulationview2.GLTextureUtil.EglCore;
import com.jalmeto.cadrage.viewfinder.simulationview.simulationview2.GLTextureUtil.WindowSurface;
import com.jalmeto.cadrage.viewfinder.util.FocalLengthStringBuilder;
import com.jalmeto.cadrage.viewfinder.util.GPSTracker;
import com.jalmeto.cadrage.viewfinder.util.MediaRecorderUtil;
import com.jalmeto.cadrage.viewfinder.util.RecorderUtil.CodecInfo;
import com.jalmeto.cadrage.viewfinder.util.RecorderUtil.InformationFrameData;
import com.jalmeto.cadrage.viewfinder.util.RecorderUtil.InformationFrameHelper;
import com.jalmeto.cadrage.viewfinder.util.RecorderUtil.VideoOverlayData;
import com.jalmeto.cadrage.viewfinder.util.RecorderUtil.VideoOverlayHelper;

import java.io.File;
import java.io.IOException;
import java.nio.FloatBuffer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Records the video of a simulation view: what its GL overlay shows (the camera picture cropped to
 * the simulated frame, with the frame lines) at the H.264 size CodecInfo finds, with the format and
 * focal length of VideoOverlayHelper at the bottom, closed by the information frame of
 * InformationFrameHelper; with sound when the audio preference is on. A MediaRecorder with a
 * surface source encodes it. For each video frame, on the overlay's GL thread, the overlay draws
 * itself once more at the video size into a frame buffer; a second EGL context, sharing the
 * overlay's textures, then draws that picture and the information texture into the recorder's
 * surface (WindowSurface). When the view builds another overlay, the recording moves on to it. The
 * video is stored beside the photos and entered in the gallery database as a video of the current
 * project, with its duration and a thumbnail of its first frame. The observer hears
 * startRecordingFinsished once the recorder runs and recordingDone when the video is saved or the
 * recording failed.
 */
public class SimulationVideoRecorder {

	private static final String TAG = "VideoRecorder";

	// How long the information frame closes every video. The main screen opens its "Saving" dialog
	// 350 ms after the stop, so recordingDone, which closes it, always comes later.
	private static final long INFO_FRAME_MS = 2000;

	// texture coordinates: a bitmap texture holds its top row first, the frame buffer its bottom row
	private static final float[] BITMAP_COORDS = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};
	private static final float[] FRAME_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

	private Context myContext;
	private ISurfaceExistsObserver mObserver;
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	// the recording from start to finish, null while idle
	private volatile Recording rec;
	// a start that failed ends with recordingDone on the stop all the same
	private boolean startFailed;

	// guards the GL side, which the overlay's GL thread and the main thread share
	private final Object glLock = new Object();
	private GlState gl;
	private GLSurfaceView target;
	private boolean framePending;

	public SimulationVideoRecorder(Context context, ISurfaceExistsObserver observer) {
		this.myContext = context;
		this.mObserver = observer;
	}

	/**
	 * Starts recording the GL overlay in simulationView. Format and focal length are those of the
	 * frame shown: the zoom data in modus 0, else the focused prime; the overlay's focal length
	 * follows changes of that frame while recording.
	 */
	public void start(ViewGroup simulationView, SimulationDataMax maxData, SimulationDataFixed fixedData, int modus,
			SimulatedPictureData picData, ShootingSettings shootingSettings) {
		if (rec != null)
			return;
		Recording r = new Recording();
		r.view = simulationView;
		r.maxData = maxData;
		r.fixedData = fixedData;
		r.modus = modus;
		r.picData = picData;
		try {
			describe(r, shootingSettings);
			setUpRecorder(r);
		} catch (Exception e) {
			Log.e(TAG, "video recording could not start", e);
			if (r.recorder != null)
				r.recorder.release();
			if (r.file != null)
				r.file.delete();
			startFailed = true;
			Toast.makeText(myContext, "The video could not be recorded", Toast.LENGTH_LONG).show();
			return;
		}
		startFailed = false;
		rec = r;
		mainHandler.post(tick);
		mObserver.startRecordingFinsished();
	}

	/**
	 * Ends the recording with the information frame; the video is then stored. Without a
	 * recording nothing happens.
	 */
	public void stop() {
		final Recording r = rec;
		if (r != null) {
			if (r.closing)
				return;
			r.closing = true;
			mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					finish(r);
				}
			}, INFO_FRAME_MS);
		} else if (startFailed) {
			startFailed = false;
			mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mObserver.recordingDone();
				}
			}, INFO_FRAME_MS);
		}
	}

	/**
	 * What the video and its gallery row tell: format, focal length, angles, adapter, time, place.
	 */
	private void describe(Recording r, ShootingSettings shootingSettings) {
		SimulationDataMax frame = r.shownFrame();
		Calendar c = Calendar.getInstance();
		r.fileName = shootingSettings.getFileNamePrefix() + "_"
				+ new SimpleDateFormat("yyyy'-'MM'-'dd'_'HH'-'mm'-'ss").format(c.getTime()) + ".mp4";
		r.captureDate = c.getTime().toLocaleString();
		r.timeString = new SimpleDateFormat("dd-MM-yyyy'  -  'HH:mm").format(c.getTime());
		r.caption = shootingSettings.getStandardCaption();
		r.formatName = frame.getCameraFormat().getFormatName() + " - " + frame.getCameraFormat().getFormatAspectRatio();
		r.focalString = FocalLengthStringBuilder.getFocalLengthStringFromString(
				FocalLengthStringBuilder.getFocalLengthStringWithValue(frame.getFocalLength()));
		r.horAngle = String.format("%.1f", frame.getSimFormatInfo().getHorangle());
		r.vertAngle = String.format("%.1f", frame.getSimFormatInfo().getVertangle());
		LensAdapter adapter = shootingSettings.getLensAdapter();
		r.adapterShort = adapter.String4AdapterShort(adapter.getCurrentAdapter());
		r.adapterName = adapter.isInUse() ? adapter.String4Adapter(adapter.getCurrentAdapter()) : null;
		GPSTracker gps = new GPSTracker(myContext);
		if (gps.canGetLocation()) {
			r.latitude = gps.getLatitude();
			r.longitude = gps.getLongitude();
			r.locationString = String.format(Locale.US, "%.4f, %.4f", r.latitude, r.longitude);
		}
		gps.stopUsingGPS();
	}

	/**
	 * A MediaRecorder with a surface source, H.264 at the size, frame and bit rate CodecInfo
	 * found, AAC sound if the audio preference is on and the app may use the microphone; started.
	 */
	private void setUpRecorder(Recording r) throws IOException {
		CodecInfo codec = new CodecInfo();
		codec.configCodec();
		if (codec.width <= 0 || codec.height <= 0)
			throw new IOException("no H.264 encoder for 1920x1080 or 1280x720");
		String dir = r.picData.getSavingLocation();
		if (dir == null)
			throw new IOException("no external storage");
		new File(dir).mkdirs();
		r.file = new File(dir, r.fileName);
		r.width = codec.width;
		r.height = codec.height;
		r.frameRate = codec.frameRate;
		boolean audio = MediaRecorderUtil.shouldRecordAudioSettings(myContext)
				&& myContext.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;

		MediaRecorder recorder = new MediaRecorder();
		r.recorder = recorder;
		if (audio)
			recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		recorder.setOutputFile(r.file.getAbsolutePath());
		recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		recorder.setVideoSize(r.width, r.height);
		recorder.setVideoFrameRate(r.frameRate);
		if (codec.videoEncodingBitRate > 0)
			recorder.setVideoEncodingBitRate(codec.videoEncodingBitRate);
		if (audio) {
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			if (codec.audioSamplingRate > 0)
				recorder.setAudioSamplingRate(codec.audioSamplingRate);
			if (codec.audioEncodingBitRate > 0)
				recorder.setAudioEncodingBitRate(codec.audioEncodingBitRate);
		}
		recorder.prepare();
		r.surface = recorder.getSurface();
		recorder.start();
	}

	/**
	 * Asks the overlay's GL thread for a video frame at the recorder's frame rate; one at a time,
	 * so a slow GL thread drops frames rather than piling them up. A new overlay in the view takes
	 * over: the EGL side of the old one is let go here, the new one sets up at its first frame.
	 */
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			final Recording r = rec;
			if (r == null)
				return;
			final GLSurfaceView overlay = findOverlay(r.view);
			synchronized (glLock) {
				if (overlay != target) {
					releaseGl(r);
					target = overlay;
					framePending = false;
				}
				if (overlay != null && !framePending) {
					framePending = true;
					overlay.queueEvent(new Runnable() {
						@Override
						public void run() {
							drawFrame(r, overlay);
						}
					});
				}
			}
			mainHandler.postDelayed(this, 1000 / Math.max(1, r.frameRate));
		}
	};

	private static GLSurfaceView findOverlay(ViewGroup view) {
		for (int i = 0; i < view.getChildCount(); i++) {
			View child = view.getChildAt(i);
			if (child instanceof GLSurfaceView && child instanceof GLSurfaceView.Renderer)
				return (GLSurfaceView) child;
		}
		return null;
	}

	/**
	 * One video frame, on the overlay's GL thread with the overlay's context current.
	 */
	private void drawFrame(Recording r, GLSurfaceView overlay) {
		synchronized (glLock) {
			if (rec != r || target != overlay)
				return;
			framePending = false;
			int screenW = overlay.getWidth();
			int screenH = overlay.getHeight();
			// a paused overlay may have no context now
			EGLContext current = EGL14.eglGetCurrentContext();
			if (current == null || current.equals(EGL14.EGL_NO_CONTEXT))
				return;
			if (screenW <= 0 || screenH <= 0 || (gl != null && gl.failed))
				return;
			try {
				if (gl == null)
					setUpGl(r, overlay);
				if (!r.closing) {
					// the overlay draws its picture and frame lines once more, at the video size
					GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) overlay;
					GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, gl.frameBuffer[0]);
					renderer.onSurfaceChanged(null, r.width, r.height);
					renderer.onDrawFrame(null);
					GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
					renderer.onSurfaceChanged(null, screenW, screenH);
					float focalLength = r.shownFrame().getFocalLength();
					if (focalLength != gl.focalLength) {
						gl.overlayHelper.changeFocalLength(focalLength);
						gl.focalLength = focalLength;
					}
				}
				// the other context reads what this one drew
				GLES20.glFinish();
				drawVideoFrame(r);
			} catch (RuntimeException e) {
				Log.e(TAG, "no video frames from this overlay", e);
				if (gl != null)
					gl.failed = true;
			}
		}
	}

	/**
	 * Draws into the recorder's surface and gives the frame to the recorder; the overlay's
	 * surface and context are current again afterwards.
	 */
	private void drawVideoFrame(Recording r) {
		EGLDisplay display = EGL14.eglGetCurrentDisplay();
		EGLSurface draw = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
		EGLSurface read = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
		EGLContext context = EGL14.eglGetCurrentContext();
		r.windowSurface.makeCurrent();
		try {
			GLES20.glViewport(0, 0, r.width, r.height);
			GLES20.glClearColor(0f, 0f, 0f, 1f);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			if (r.closing) {
				GLES20.glEnable(GLES20.GL_BLEND);
				drawTexture(gl.infoHelper.getTexture().getTextureName()[0], -1f, -1f, 1f, 1f, BITMAP_COORDS);
			} else {
				GLES20.glDisable(GLES20.GL_BLEND);
				drawTexture(gl.frameTexture[0], -1f, -1f, 1f, 1f, FRAME_COORDS);
				// format and focal length centred at the bottom
				Texture2d info = gl.overlayHelper.getTexture();
				float halfW = info.getBmpW() / r.width;
				GLES20.glEnable(GLES20.GL_BLEND);
				drawTexture(info.getTextureName()[0], -halfW, -1f, halfW, -1f + 2f * info.getBmpH() / r.height, BITMAP_COORDS);
			}
			r.windowSurface.setPresentationTime(System.nanoTime());
			r.windowSurface.swapBuffers();
		} finally {
			EGL14.eglMakeCurrent(display, draw, read, context);
		}
	}

	private void drawTexture(int texture, float left, float bottom, float right, float top, float[] coords) {
		gl.positions.clear();
		gl.positions.put(new float[]{left, bottom, right, bottom, left, top, right, top});
		gl.positions.position(0);
		gl.coords.clear();
		gl.coords.put(coords);
		gl.coords.position(0);
		GLES20.glUseProgram(gl.program);
		int position = GLES20.glGetAttribLocation(gl.program, "vCapPos");
		int coord = GLES20.glGetAttribLocation(gl.program, "inputTextureCoord");
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
		GLES20.glUniform1i(GLES20.glGetUniformLocation(gl.program, "capBtm"), 0);
		GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, gl.positions);
		GLES20.glEnableVertexAttribArray(position);
		GLES20.glVertexAttribPointer(coord, 2, GLES20.GL_FLOAT, false, 0, gl.coords);
		GLES20.glEnableVertexAttribArray(coord);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLES20.glDisableVertexAttribArray(position);
		GLES20.glDisableVertexAttribArray(coord);
	}

	/**
	 * On the overlay's GL thread: a context sharing the overlay's, with the recorder's surface;
	 * in the overlay's context a frame buffer of the video size, the drawing program and the
	 * information textures (textures and programs are shared, frame buffers are not).
	 */
	private void setUpGl(Recording r, GLSurfaceView overlay) {
		gl = new GlState();
		gl.overlay = overlay;
		gl.eglCore = new EglCore(EGL14.eglGetCurrentContext(), EglCore.FLAG_RECORDABLE);
		if (r.windowSurface == null)
			r.windowSurface = new WindowSurface(gl.eglCore, r.surface, false);
		else
			r.windowSurface.recreate(gl.eglCore);

		GLES20.glGenTextures(1, gl.frameTexture, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, gl.frameTexture[0]);
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, r.width, r.height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glGenFramebuffers(1, gl.frameBuffer, 0);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, gl.frameBuffer[0]);
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, gl.frameTexture[0], 0);
		int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		if (status != GLES20.GL_FRAMEBUFFER_COMPLETE)
			throw new RuntimeException("frame buffer incomplete: " + status);

		gl.program = OpenglSTXUtil.createProgram(OpenglSTXUtil.DisplayCapsShader_vsh(), OpenglSTXUtil.DisplayCapsShader_fsh());
		gl.positions = OpenglSTXUtil.allocateFloatBuffer(4 * 8);
		gl.coords = OpenglSTXUtil.allocateFloatBuffer(4 * 8);
		Size videoSize = new Size(r.width, r.height);
		gl.focalLength = r.shownFrame().getFocalLength();
		gl.overlayHelper = new VideoOverlayHelper(new VideoOverlayData(r.formatName, gl.focalLength, r.adapterName), videoSize);
		gl.infoHelper = new InformationFrameHelper(new InformationFrameData(r.formatName, r.timeString,
				FocalLengthStringBuilder.getFocalLengthStringWithValue(gl.focalLength), r.locationString, r.adapterName), videoSize);
	}

	/**
	 * On the main thread: lets go of the EGL side (never current there, as every frame makes the
	 * overlay's context current again); the overlay's thread deletes the GL objects, or they go
	 * with its context.
	 */
	private void releaseGl(Recording r) {
		if (gl == null)
			return;
		final GlState old = gl;
		gl = null;
		if (r.windowSurface != null)
			r.windowSurface.releaseEglSurface();
		if (old.eglCore != null)
			old.eglCore.release();
		old.overlay.queueEvent(new Runnable() {
			@Override
			public void run() {
				if (old.frameBuffer[0] != 0)
					GLES20.glDeleteFramebuffers(1, old.frameBuffer, 0);
				if (old.frameTexture[0] != 0)
					GLES20.glDeleteTextures(1, old.frameTexture, 0);
				if (old.program != 0)
					GLES20.glDeleteProgram(old.program);
				if (old.overlayHelper != null)
					old.overlayHelper.deleteTextures();
				if (old.infoHelper != null)
					old.infoHelper.deleteTextures();
			}
		});
	}

	/**
	 * After the information frame: no more frames, the recorder writes the file, which is then
	 * stored in the gallery.
	 */
	private void finish(Recording r) {
		mainHandler.removeCallbacks(tick);
		synchronized (glLock) {
			releaseGl(r);
			rec = null;
			target = null;
			framePending = false;
		}
		if (r.windowSurface != null)
			r.windowSurface.release();
		boolean written = false;
		try {
			r.recorder.stop();
			written = true;
		} catch (RuntimeException e) {
			// a recorder that got no frame writes no file
			Log.e(TAG, "the recorder wrote no video", e);
		}
		r.recorder.release();
		if (written) {
			new SaveVideo(r).execute();
		} else {
			r.file.delete();
			mObserver.recordingDone();
		}
	}

	/**
	 * Enters the video in the gallery: duration and first frame from the file, thumbnail, a
	 * video row in the current project, media scan; then recordingDone.
	 */
	private class SaveVideo extends AsyncTask<Void, Void, Void> {

		private Recording r;
		private int thumbH;

		SaveVideo(Recording r) {
			this.r = r;
		}

		@Override
		protected void onPreExecute() {
			thumbH = SimulationGalleryEntry.thumbnailHeight(myContext);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				long durationMs = 0;
				Bitmap first = null;
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				try {
					retriever.setDataSource(r.file.getAbsolutePath());
					String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
					if (d != null)
						durationMs = Long.parseLong(d);
					first = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
				} finally {
					try {
						retriever.release();
					} catch (Exception ignored) {
						// nothing is left to free
					}
				}
				// shown as the main screen's timer shows it, e.g. "01:05"
				long seconds = Math.round(durationMs / 1000.0);
				String duration = String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);

				int thumbW = Math.round(thumbH * (float) r.width / r.height);
				Bitmap thumb = first != null ? Bitmap.createScaledBitmap(first, thumbW, thumbH, true)
						: Bitmap.createBitmap(thumbW, thumbH, Bitmap.Config.ARGB_8888);
				byte[] thumbPng = SimulationGalleryEntry.thumbnailPng(thumb);

				PictureInfos pi = new PictureInfos(r.formatName, r.focalString, r.picData.getProjectName(), r.horAngle, r.vertAngle,
						Double.valueOf(r.longitude).toString(), Double.valueOf(r.latitude).toString(), "0", r.captureDate, r.caption,
						r.width, r.height, 0L, "", r.adapterShort, true, duration);
				PictureObject pico = new PictureObject(thumbPng, pi, r.file.getAbsolutePath(), true, duration);
				SimulationGalleryEntry.insert(myContext, pico, r.picData.getProjectName());
				MediaScannerConnection.scanFile(myContext, new String[]{r.file.getAbsolutePath()}, new String[]{"video/mp4"}, null);
			} catch (Throwable e) {
				// the file stays; the gallery does not show it
				Log.e(TAG, "the video could not be entered in the gallery", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mObserver.recordingDone();
		}
	}

	/**
	 * One recording: what is recorded, the recorder and its surface, and what the gallery row
	 * tells.
	 */
	private static class Recording {
		ViewGroup view;
		SimulationDataMax maxData;
		SimulationDataFixed fixedData;
		int modus;
		SimulatedPictureData picData;

		MediaRecorder recorder;
		Surface surface;
		WindowSurface windowSurface;
		File file;
		int width;
		int height;
		int frameRate;
		// from the stop on, frames show the information frame
		volatile boolean closing;

		String fileName;
		String captureDate;
		String timeString;
		String caption;
		String formatName;
		String focalString;
		String horAngle;
		String vertAngle;
		String adapterShort;
		String adapterName;
		String locationString;
		double latitude;
		double longitude;

		SimulationDataMax shownFrame() {
			if (modus != 0 && fixedData != null) {
				int focused = fixedData.getfocusedFL();
				if (focused >= 0 && focused < fixedData.getSimulationData().size())
					return fixedData.getSimulationData().get(focused);
			}
			return maxData;
		}
	}

	/**
	 * The GL side of a recording on one overlay.
	 */
	private static class GlState {
		GLSurfaceView overlay;
		EglCore eglCore;
		int[] frameBuffer = new int[1];
		int[] frameTexture = new int[1];
		int program;
		FloatBuffer positions;
		FloatBuffer coords;
		VideoOverlayHelper overlayHelper;
		InformationFrameHelper infoHelper;
		float focalLength;
		boolean failed;
	}
}
