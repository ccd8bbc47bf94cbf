/*
 * Sends the device's camera details by mail and then thanks the user. The first onResume builds a
 * CameraAPIMailer from the device model, the Android release and the app's preview size, opens a
 * chooser for its intent and sets sendMail. The next onResume, after the chooser returns, sees the
 * flag and shows a thank-you dialog whose button leads back to the main activity.
 */
package com.jalmeto.cadrage.viewfinder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.jalmeto.cadrage.ViewFinderApplication;
import com.jalmeto.cadrage.ViewFinderMainActivity;
import com.jalmeto.cadrage.viewfinder.objects.Size;
import com.jalmeto.cadrage.viewfinder.util.CameraAPIMailUtil.CameraAPIMailer;

public class ApiMailerActivity extends Activity {
	
	/**
	 * The flag is not saved across recreation, so a recreated activity opens the chooser again.
	 */
	boolean sendMail = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sendMail = false;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (sendMail)
			showthanksDlg();
		else {
			ViewFinderApplication app =(ViewFinderApplication) getApplicationContext();
			Size camSize = app.getInstance().getPreviewSize();
			CameraAPIMailer cameraApiMailer = new CameraAPIMailer(getBaseContext(), 0, Build.MODEL, Build.VERSION.RELEASE, camSize);
			// The flag is set before the chooser starts, so the return to this activity shows the
			// dialog instead of another chooser.
			sendMail = true;
			startActivity(Intent.createChooser(cameraApiMailer.getIntent(), "Send Camera Settings"));
		}
	}
	
	private void showthanksDlg() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("Thank You!");
		alertDialogBuilder.setMessage("Thank you for sending us the camera specs of your device!");
		alertDialogBuilder.setPositiveButton("Continue",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				onBackPressed();
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	@Override
	public void onBackPressed() {
		Intent i = new Intent(this, ViewFinderMainActivity.class);
		// CLEAR_TOP clears any activities above an existing main activity, and finish() removes
		// this one.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		startActivity(i);
		finish();
	}
}
