/*
 * Builds a send intent whose text lists the device name, the Android version and the camera specs
 * gathered through both camera APIs. All of the work happens in the constructor, which fills the
 * recipient, subject and body once. getIntent only copies those fields into a new ACTION_SEND
 * intent, so every call returns an intent with the same content.
 */
package com.jalmeto.cadrage.viewfinder.util.CameraAPIMailUtil;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import com.jalmeto.cadrage.R;
import com.jalmeto.cadrage.viewfinder.objects.Size;

/**
 * Klasse, die zum Erstellen eines Mail-Intents dient.
 * Anbei befinden sich alle benötigten Hardware-Spezifikationen von der getesteten Kamera.
 *
 */
@SuppressLint("NewApi")
public class CameraAPIMailer {

	public static final String FEEDBACK_ADRESS = "feedback@app.example";
	public static final int MESSAGARTYP_FEEDBACK = 1;
	public static final int MESSAGARTYP_BUGREPORT = 2;
	
	private Size usedPreview;
	private Context cxt;
	private String address;
	private String subject;
	private String msg;

	/**
	 * The constructor runs both extractors itself, so the camera is opened and queried while the
	 * object is being built. usedPreviewSize must be non-null, because its width and height are
	 * printed in the old API section.
	 */
	public CameraAPIMailer(Context context, int messagetyp, String Devicename, String AndroidVersion, Size usedPreviewSize) {
		cxt = context;
		msg = "";
		usedPreview=usedPreviewSize;
		address = "";
		subject = "";
				//Falls gewünscht, kann man hier über einen
				// IF - else die Ansrpechperson sowie die Betreffzeile definieren.

		address = FEEDBACK_ADRESS;
		subject = "Cadrage Development: Camera Specs";

		msg = cxt.getString(R.string.mail_feedback_device)+Devicename + "\n";
		msg += cxt.getString(R.string.mail_feedback_androidversion)+AndroidVersion+ "\n\n";
		msg += getCameraInfos();
	}

	public Intent getIntent() {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("plain/text");
		// EXTRA_EMAIL is passed as a String array with the single recipient, as the send intent
		// expects.
		i.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
		i.putExtra(Intent.EXTRA_SUBJECT, subject);
		i.putExtra(Intent.EXTRA_TEXT, msg);
		return i;
	}

	private String getCameraInfos() {
		String msg="";
		msg += OldApiExtractor.cameraParameterList(usedPreview);
		msg += NewApiExtractor.getSettingsList(cxt);
		return msg;
	}

	

}
