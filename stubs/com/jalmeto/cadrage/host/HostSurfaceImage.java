/*
 * Stand-in for the image buffers of a JPEG ImageReader under Robolectric (not part of the app): a camera's JPEG
 * image has one plane that holds the compressed bytes. Robolectric's images have no planes; this shadow gives
 * each image the JPEG of the frame the stand-in camera makes, at the reader's size.
 */
package com.jalmeto.cadrage.host;

import android.media.Image;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageReader;

import java.nio.ByteBuffer;

@Implements(className = "android.media.ImageReader$SurfaceImage")
public class HostSurfaceImage extends ShadowImageReader.ShadowSurfaceImage {

	private Image.Plane[] planes;

	@Implementation
	protected Image.Plane[] getPlanes() {
		if (planes == null) {
			final ByteBuffer jpeg = ByteBuffer.wrap(Host.jpegFrame(getWidth(), getHeight()));
			planes = new Image.Plane[] {new Image.Plane() {
				@Override
				public int getRowStride() {
					return 0;
				}

				@Override
				public int getPixelStride() {
					return 0;
				}

				@Override
				public ByteBuffer getBuffer() {
					return jpeg;
				}
			}};
		}
		return planes;
	}
}
