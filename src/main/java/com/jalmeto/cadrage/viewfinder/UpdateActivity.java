/*
 * Full-screen prompt with two buttons. The deactivate button just returns to the main activity.
 * The activate button turns on useNewAPI in the application's instance, saves the preferences and
 * then returns there.
 */
package com.jalmeto.cadrage.viewfinder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.jalmeto.cadrage.R;
import com.jalmeto.cadrage.ViewFinderApplication;
import com.jalmeto.cadrage.ViewFinderMainActivity;

public class UpdateActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.update_view);

		Button activateBtn = (Button) findViewById(R.id.update_activateBtn);
		Button deactivateBtn = (Button) findViewById(R.id.update_deactivateBtn);

		deactivateBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		activateBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activatePressed();
			}
		});

	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes this activity; the main activity is then started with
		// CLEAR_TOP, so any activities above it are cleared.
		super.onBackPressed();
		Intent i = new Intent(this, ViewFinderMainActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		startActivity(i);
		finish();
	}
	
	public void activatePressed() {
		super.onBackPressed();
		ViewFinderApplication app =(ViewFinderApplication) getApplicationContext();
		// The preference is saved before the main activity is started, so the stored value already
		// holds the new setting.
		app.getInstance().setUseNewAPI(true);
		app.getInstance().savePreferences();
		Intent i = new Intent(this, ViewFinderMainActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		startActivity(i);
		finish();
	}

}
