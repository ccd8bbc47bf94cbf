package com.jalmeto.cadrage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.jalmeto.cadrage.viewfinder.adapter.PreferencesAdapter;
import com.jalmeto.cadrage.viewfinder.adapter.objects.CalibrationListObject;
import com.jalmeto.cadrage.viewfinder.calibrator.Calibrator;
import com.jalmeto.cadrage.viewfinder.objects.CameraParameters;
import com.jalmeto.cadrage.viewfinder.util.ApplicationInitializer;

/**
 * Calibration list: start the calibrator, the current corrections against the camera's own view
 * angles, and a reset to the camera's own angles. On a dual-camera device with the new API the
 * camera is the one chosen in CalibratorPrefDualActivity (app.cameraID4Calibration); otherwise it
 * is the standard camera.
 */
public class CalibrationActivity extends Activity {

	private ViewFinderApplication app;
	private PreferencesAdapter adapter;
	private ListView listView1;
	private CalibrationListObject pref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.calibration_layout);

		app = ((ViewFinderApplication)getApplicationContext()).getInstance();

		//if app is not initialized. Required if a user re-enters aplication!
		if(app.app_is_not_initialized()){
			reInitApplication();
		}

		restartAdapter();
	}

	@Override
	public void onResume(){
		super.onResume();
		// The list is rebuilt, so the corrections stored by the calibrator show on return.
		app = ((ViewFinderApplication)getApplicationContext()).getInstance();

		//if app is not initialized. Required if a user re-enters aplication!
		if(app.app_is_not_initialized()){
			reInitApplication();
		}

		restartAdapter();
	}

	@Override
	public void onPause(){
		super.onPause();
	}

	/**
	 * Positions follow the row order of CalibrationListObject: launcher, current corrections,
	 * reset. The corrections row only informs.
	 */
	private void itemClick(int position){
		switch(position){
		case 0:
			Intent intent = new Intent(CalibrationActivity.this, Calibrator.class);
			startActivity(intent);
			break;
		case 2:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.preferences_calibrationscreen_reset_title);
			builder.setMessage(R.string.preferences_calibrationscreen_reset_text);
			builder.setPositiveButton(R.string.general_dialog_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					resetCalibration();
				}
			});
			builder.setNegativeButton(R.string.general_dialog_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.create().show();
			break;
		}
	}

	/**
	 * The same test as the calibrator's: only on a dual-camera device with the new API, and only
	 * when the chosen id is not the standard camera's, is the second camera calibrated.
	 */
	private boolean calibratesSecondCamera(){
		return app.isUseNewAPI() && app.isDualCameraDevice
				&& !TextUtils.equals(app.cameraID4Calibration, app.standardCamera.cameraID);
	}

	/**
	 * Stores the camera's own view angles as its calibration. Each reset method saves the
	 * preferences.
	 */
	private void resetCalibration(){
		if(calibratesSecondCamera()){
			app.resetSecondCameraParameters(app.secondCamera.cameraParameter);
		}
		else{
			app.resetCameraParameters(app.getOrgCameraParameter());
		}
		restartAdapter();
	}

	/**
	 * Builds the list from the calibrated camera's current angles and its own angles. A camera
	 * that has no stored angles yet counts as uncalibrated.
	 */
	private void restartAdapter(){
		CameraParameters current;
		CameraParameters original;
		if(calibratesSecondCamera()){
			original = app.secondCamera.cameraParameter;
			current = app.secondCamPam;
		}
		else{
			original = app.getOrgCameraParameter();
			current = app.standardCamPam;
		}
		if(current == null){
			current = original;
		}

		pref = new CalibrationListObject(this, current, original);
		adapter = new PreferencesAdapter(this, R.layout.preferenceslist_row_type1, pref.getPrefList(),app.getDisplayOptions().getDisplaycolor(),app.getDisplayOptions().getOverlaycolor());
		listView1 = (ListView)findViewById(R.id.calibrationList);
		listView1.setAdapter(adapter);

		listView1.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				itemClick(position);
			}
		});
	}

	/**
	 * Rebuilds the application state from the current display. The longer screen side is passed
	 * as the width, whatever the rotation.
	 */
	private void reInitApplication(){
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int Orientation = getWindowManager().getDefaultDisplay().getRotation();
		int sensor_height, sensor_width;
		sensor_height = metrics.heightPixels;
		sensor_width = metrics.widthPixels;
		if(sensor_height > sensor_width){
			int tmp = sensor_height;
			sensor_height = sensor_width;
			sensor_width = tmp;
		}

		ApplicationInitializer initializer = new ApplicationInitializer(app);
		initializer.reInitApplication(this, sensor_width, sensor_height, Orientation);
		initializer.release();
	}

	@Override
	public void onBackPressed(){
		super.onBackPressed();
		Intent intent = new Intent();
		// CLEAR_TOP brings an existing PreferencesActivity to the front and removes the activities
		// above it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(CalibrationActivity.this, PreferencesActivity.class);
		startActivity(intent);
		app = null;
		listView1.setAdapter(null);
		adapter.clear();
		adapter = null;
		finish();
	}
}
