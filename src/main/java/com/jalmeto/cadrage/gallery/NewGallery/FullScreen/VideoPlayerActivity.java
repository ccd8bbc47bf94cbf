/*
 * Plays one video full screen, taking its path from the application object on each resume, with a
 * controller bar that taps show and hide. onResume binds the VideoView, seek bar, play button and
 * time labels; once the player is prepared it starts playback, and onEveryMoment then polls the
 * position every 25 ms to move the seek bar and current-time label. While playing, the bar hides
 * itself three seconds after being shown, through a Handler. The listeners share the flags
 * videoIsPlaying, playerWasPlaying and barIsHidden, and the end of playback closes the activity.
 */
package com.jalmeto.cadrage.gallery.NewGallery.FullScreen;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.VideoView;

import com.jalmeto.cadrage.R;
import com.jalmeto.cadrage.ViewFinderApplication;

public class VideoPlayerActivity extends Activity {
	VideoView mVideoView;
	TextView duration, actualTime;
	RelativeLayout controlerView;
	SeekBar seekBar;
	ImageButton playButton;
	/**
	 * Set when a seek drag begins, so that releasing the thumb resumes playback only if it was
	 * running before.
	 */
	boolean playerWasPlaying;
	boolean videoIsPlaying;
	boolean barIsHidden;
	String videoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // Requesting to turn the
														// title OFF

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, // Make
																			// it
																			// full
																			// screen
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.video_player_layout);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Read on every resume, so a path changed on the application object while the activity was
		// in the background is picked up.
		videoPath = ((ViewFinderApplication) getApplicationContext())
				.getInstance().videoPath2Play;

		if (videoPath != null)
			mVideoView = (VideoView) findViewById(R.id.player_videoview);

		try {
			Uri uri = Uri.parse(videoPath); // convert String to Uri
			mVideoView.setVideoURI(uri);
		} catch (Exception e) {
			Log.e("Error", e.getMessage());
			e.printStackTrace();
		}

		if (mVideoView != null) {
			videoIsPlaying = false;
			playerWasPlaying = true;

			mVideoView.requestFocus();

			duration = (TextView) findViewById(R.id.player_total_time);

			// Playback starts only after preparation. The seek bar maximum is the duration in
			// milliseconds, so progress values are positions the player can seek to directly.
			mVideoView
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						public void onPrepared(MediaPlayer mediaPlayer) {
							mVideoView.start();
							videoIsPlaying = true;
							seekBar.setMax(mVideoView.getDuration());
							seekBar.postDelayed(onEveryMoment, 25);
							playButton
									.setBackgroundResource(R.drawable.player_pause_selector);
							duration.setText(getTimeString(mVideoView
									.getDuration()));
						}
					});

			controlerView = (RelativeLayout) findViewById(R.id.player_controlerView);
			// Starts hidden, and barIsHidden must mirror the visibility because videoTap toggles
			// based on the flag.
			controlerView.setVisibility(View.INVISIBLE);
			barIsHidden = true;

			playButton = (ImageButton) findViewById(R.id.player_playBtn);
			playButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					playButtonClick();
				}
			});

			mVideoView
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						public void onCompletion(MediaPlayer mediaPlayer) {
							onBackPressed();
						}
					});

			mVideoView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						videoTap();
					}
					// Returning true consumes the whole gesture, so each tap toggles the bar once,
					// on ACTION_UP.
					return true;

				}
			});

			seekBar = (SeekBar) findViewById(R.id.player_seekbar);

			seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					// onEveryMoment's own setProgress calls also arrive here; only user drags may
					// seek, or the player would be sent back to its own polled position.
					if (fromUser) {
						// Cancels the pending auto-hide so the bar stays visible while the user
						// scrubs.
						stopUIHider();
						mVideoView.seekTo(progress);

						if (actualTime != null)
							if (!actualTime.getText().equals(
									getTimeString(mVideoView
											.getCurrentPosition())))
								actualTime.setText(getTimeString(mVideoView
										.getCurrentPosition()));
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					if (mVideoView.isPlaying())
						playerWasPlaying = true;
					else
						playerWasPlaying = false;

					// With the player paused, onEveryMoment stops rescheduling itself, so polling
					// cannot move the thumb during a drag.
					mVideoView.pause();
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					mVideoView.seekTo(seekBar.getProgress());

					if (playerWasPlaying) {
						mVideoView.start();
						// Polling ended when the player paused, so it has to be posted again here.
						seekBar.postDelayed(onEveryMoment, 25);
					}
				}
			});

			actualTime = (TextView) findViewById(R.id.player_current_time);
			actualTime.setText("00:00");
		}

	}

	/**
	 * Showing the bar arms the auto-hide only while playing; a paused video keeps the bar up until
	 * the next tap.
	 */
	private void videoTap() {
		if (barIsHidden) {
			barIsHidden = false;
			controlerView.setVisibility(View.VISIBLE);
			controlerView.bringToFront();

			if (videoIsPlaying)
				startUIHider();
		} else {
			barIsHidden = true;
			controlerView.setVisibility(View.INVISIBLE);
		}
	}

	private void playButtonClick() {
		if (videoIsPlaying) {
			videoIsPlaying = false;
			mVideoView.pause();
			seekBar.setProgress(mVideoView.getCurrentPosition());
			playButton.setBackgroundResource(R.drawable.player_play_selector);
			// After a pause the controls stay on screen, because any pending hide is cancelled.
			stopUIHider();
		} else {
			videoIsPlaying = true;
			mVideoView.start();
			seekBar.setProgress(mVideoView.getCurrentPosition());
			playButton.setBackgroundResource(R.drawable.player_pause_selector);
			seekBar.postDelayed(onEveryMoment, 25);
			startUIHider();
		}
	}

	/**
	 * Runs on the main thread through the seek bar's post queue. It reposts itself only while the
	 * player is playing, so every path that starts playback must post it again.
	 */
	private Runnable onEveryMoment = new Runnable() {
		public void run() {
			if (mVideoView != null) {
				if (seekBar != null)
					seekBar.setProgress(mVideoView.getCurrentPosition());

				if (actualTime != null)
					if (!actualTime.getText().equals(
							getTimeString(mVideoView.getCurrentPosition())))
						actualTime.setText(getTimeString(mVideoView
								.getCurrentPosition()));

				if (mVideoView.isPlaying())
					seekBar.postDelayed(onEveryMoment, 25);
			}
		}
	};

	@Override
	public void onBackPressed() {

		finish();
	}

	/**
	 * Formats as two-digit mm:ss, prefixed with h: when an hour or more, e.g. 125000 ms gives "02:05".
	 */
	private String getTimeString(long millis) {
		String buf = "";

		// E.g. 3725000 ms: hours 1, remainder 125000 gives minutes 2, remainder 5000 gives seconds
		// 5, producing "1:02:05" (hours are not padded).
		long hours = millis / (1000 * 60 * 60);
		long minutes = (millis - hours * (1000 * 60 * 60)) / (1000 * 60);
		long seconds = (millis
				- (hours * (1000 * 60 * 60) + minutes * (1000 * 60)))
				/ (1000);

		if (hours > 0)
			buf = buf + hours + ":";

		if (minutes > 9)
			buf = buf + minutes + ":";
		else
			buf = buf + "0" + minutes + ":";

		if (seconds > 9)
			buf = buf + seconds;
		else
			buf = buf + "0" + seconds;

		return buf;
	}

	Handler uiHideHandler;
	Runnable runnable = new Runnable() {
		public void run() {
			// The flag is set alongside the visibility so the next tap shows the bar instead of
			// hiding it again.
			barIsHidden = true;
			controlerView.setVisibility(View.INVISIBLE);
		}
	};

	private void startUIHider() {
		if (uiHideHandler == null)
			uiHideHandler = new Handler();
		// Removing first restarts the timer rather than stacking posts, so each call pushes hiding
		// to 3000 ms from now.
		uiHideHandler.removeCallbacks(runnable);
		uiHideHandler.postDelayed(runnable, 3000);
	}

	private void stopUIHider() {
		// the hider may not have been started yet
		if (uiHideHandler != null)
			uiHideHandler.removeCallbacks(runnable);
	}
}
