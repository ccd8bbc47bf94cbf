/*
 * Stand-in for android.widget.VideoView's place on the display under Robolectric (not part of the app). A VideoView
 * is a SurfaceView, so its shadow must be a HostSurfaceView (which gives it its surface when attached); Robolectric's
 * own ShadowVideoView is not, and only records calls. With this shadow the platform's VideoView code runs and plays
 * through the MediaPlayer (Robolectric's ShadowMediaPlayer, which plays a file whose length the test has told it).
 * Registered in robolectric.properties.
 */
package com.jalmeto.cadrage.host;

import android.widget.VideoView;

import org.robolectric.annotation.Implements;

@Implements(VideoView.class)
public class HostVideoView extends HostSurfaceView {
}
