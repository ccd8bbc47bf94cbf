/*
 * Stand-in for the device's video recorder and encoders under Robolectric (not part of the app). Robolectric's
 * MediaRecorder only keeps the settings it is given and writes nothing; on a device stop() leaves an MP4 file at the
 * output path. This shadow does that: stop() writes a real, tiny MP4 (one 32x18 H.264 frame, made once with
 * `ffmpeg -f lavfi -i color=c=0x2060a0:s=32x18:r=1:d=1 -c:v libx264 -profile:v baseline -g 1 -bf 0
 * -bsf:v filter_units=remove_types=6 -movflags +faststart -fflags +bitexact`) at the path the app set, and tells
 * Robolectric's media retriever that file's duration (the time from start() to stop() on the main looper's clock)
 * and its first frame. It also tells whether the app asked for sound, and how many frames the app drew into the
 * recorder's input surface (counted by HostEGL14). installEncoders() lists the encoders of a current device (named as on Android 10
 * and later) in Robolectric's MediaCodecList, which has none by itself.
 */
package com.jalmeto.cadrage.host;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.Base64;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

@Implements(MediaRecorder.class)
public class HostMediaRecorder extends ShadowMediaRecorder {

	private static final String TINY_MP4 =
			"AAAAIGZ0eXBpc29tAAACAGlzb21pc28yYXZjMW1wNDEAAALrbW9vdgAAAGxtdmhkAAAAAAAAAAAAAAAAAAAD6AAAA+gAAQAA" +
			"AQAAAAAAAAAAAAAAAAEAAAAAAAAAAAAAAAAAAAABAAAAAAAAAAAAAAAAAABAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA" +
			"AAAAAgAAAjp0cmFrAAAAXHRraGQAAAADAAAAAAAAAAAAAAABAAAAAAAAA+gAAAAAAAAAAAAAAAAAAAAAAAEAAAAAAAAAAAAA" +
			"AAAAAAABAAAAAAAAAAAAAAAAAABAAAAAACAAAAASAAAAAAAkZWR0cwAAABxlbHN0AAAAAAAAAAEAAAPoAAAAAAABAAAAAAGy" +
			"bWRpYQAAACBtZGhkAAAAAAAAAAAAAAAAAABAAAAAQABVxAAAAAAALWhkbHIAAAAAAAAAAHZpZGUAAAAAAAAAAAAAAABWaWRl" +
			"b0hhbmRsZXIAAAABXW1pbmYAAAAUdm1oZAAAAAEAAAAAAAAAAAAAACRkaW5mAAAAHGRyZWYAAAAAAAAAAQAAAAx1cmwgAAAA" +
			"AQAAAR1zdGJsAAAAuXN0c2QAAAAAAAAAAQAAAKlhdmMxAAAAAAAAAAEAAAAAAAAAAAAAAAAAAAAAACAAEgBIAAAASAAAAAAA" +
			"AAABDExhdmMgbGlieDI2NAAAAAAAAAAAAAAAAAAAAAAAAAAAGP//AAAAL2F2Y0MBQsAK/+EAF2dCwArcl+IwEQAAAwABAAAD" +
			"AAIPEieAAQAFaM4DnIAAAAAQcGFzcAAAAAEAAAABAAAAFGJ0cnQAAAAAAAAAsAAAALAAAAAYc3R0cwAAAAAAAAABAAAAAQAA" +
			"QAAAAAAcc3RzYwAAAAAAAAABAAAAAQAAAAEAAAABAAAAFHN0c3oAAAAAAAAAFgAAAAEAAAAUc3RjbwAAAAAAAAABAAADGwAA" +
			"AD11ZHRhAAAANW1ldGEAAAAAAAAAIWhkbHIAAAAAAAAAAG1kaXJhcHBsAAAAAAAAAAAAAAAACGlsc3QAAAAIZnJlZQAAAB5t" +
			"ZGF0AAAAEmWIhDoRigAG44ABCOAAybrdeA==";

	private static HostMediaRecorder last;

	private boolean sound;
	private long startedAt;
	private Surface input;

	/** The recorder started last, or null. */
	public static HostMediaRecorder last() {
		return last;
	}

	/** Whether the app set the recorder up with sound. */
	public boolean recordsSound() {
		return sound;
	}

	/** The frames the app has drawn into the recorder's input surface so far. */
	public int frames() {
		return input != null ? HostEGL14.framesInto(input) : 0;
	}

	/** An H.264 encoder up to 1080p and an AAC encoder at 48 kHz, as a current device lists them. */
	public static void installEncoders() {
		MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
		level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
		level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel42;
		ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.android.avc.encoder").setIsEncoder(true)
				.setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
						.setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080))
						.setIsEncoder(true).setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{level})
						.setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}).build())
				.build());
		ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.android.aac.encoder").setIsEncoder(true)
				.setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
						.setMediaFormat(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 48000, 2))
						.setIsEncoder(true).build())
				.build());
	}

	@Implementation
	protected void setAudioSource(int audioSource) {
		super.setAudioSource(audioSource);
		sound = true;
	}

	@Implementation
	protected Surface getSurface() {
		input = super.getSurface();
		return input;
	}

	@Implementation
	protected void start() {
		super.start();
		startedAt = SystemClock.uptimeMillis();
		last = this;
	}

	@Implementation
	protected void stop() {
		super.stop();
		String path = getOutputPath();
		if (path == null)
			return;
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(Base64.decode(TINY_MP4, Base64.DEFAULT));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION,
				Long.toString(SystemClock.uptimeMillis() - startedAt));
		Bitmap first = Bitmap.createBitmap(getVideoWidth(), getVideoHeight(), Bitmap.Config.ARGB_8888);
		first.eraseColor(Color.rgb(0x20, 0x60, 0xa0));
		// the first frame, asked for at 0 or (as the gallery does) 1 microsecond
		ShadowMediaMetadataRetriever.addFrame(path, 0, first);
		ShadowMediaMetadataRetriever.addFrame(path, 1, first);
	}

	/** For a test's start: Robolectric keeps this JVM's statics from test to test. */
	public static void forgetLast() {
		last = null;
	}
}
