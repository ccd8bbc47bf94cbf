/*
 * Saves whether audio should be recorded in an app-private SharedPreferences file and reads it
 * back, defaulting to false.
 */
package com.jalmeto.cadrage.viewfinder.util;

import android.content.Context;
import android.content.SharedPreferences;

public class MediaRecorderUtil {
	private static final String APP_SHARED_PREFS  = "jalmeto.cadrage.mediarecorder.prfs"; 
	public static void saveRecordAudioSettings(Context context,boolean audio)
	{
		SharedPreferences appSharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS,Context.MODE_PRIVATE);
	    SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
	    // Pref_Exists marks that a save has happened; the reader returns false until it is set.
	    prefsEditor.putBoolean("Pref_Exists", true);
	    prefsEditor.putBoolean("RECOR_DAUDIO", audio);
	    // commit writes the values to storage synchronously before returning.
	    prefsEditor.commit();
	}
	public static boolean shouldRecordAudioSettings(Context context)
	{
		SharedPreferences appSharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS,Context.MODE_PRIVATE);
	    boolean prefExists=appSharedPrefs.getBoolean("Pref_Exists",false);
	    if(!prefExists)return false;
	    return appSharedPrefs.getBoolean("RECOR_DAUDIO", false);
	}
}
