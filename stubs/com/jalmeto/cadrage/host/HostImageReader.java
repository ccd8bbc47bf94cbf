/*
 * Stand-in for the camera's image queues under Robolectric (not part of the app): keeps every ImageReader on
 * Robolectric's Java image path, whatever the graphics mode, so that the stand-in camera (HostCaptureSession,
 * HostSurfaceImage) can hand its JPEG images to the app's readers.
 */
package com.jalmeto.cadrage.host;

import android.media.ImageReader;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageReader;

@Implements(ImageReader.class)
public class HostImageReader extends ShadowImageReader {
}
