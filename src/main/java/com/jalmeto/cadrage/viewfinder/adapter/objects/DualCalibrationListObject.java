/*
 * Builds a two-row list offering calibration for a tele camera and a wide camera. The constructor
 * fills it once and getPrefList returns it.
 */
package com.jalmeto.cadrage.viewfinder.adapter.objects;

import android.content.Context;

import com.jalmeto.cadrage.R;

import java.util.ArrayList;

public class DualCalibrationListObject {

	public static final int TYPE1_LAYOUT = R.layout.preferenceslist_row_type1;
	public static final int TYPE2_LAYOUT = R.layout.preferenceslist_row_type2;

	private ArrayList<PreferenceAdapterObject> prefList;
	private Context mContext;

	public DualCalibrationListObject(Context context) {
		mContext = context;
		prefList = new ArrayList<PreferenceAdapterObject>();
		makeList();
	}

	public ArrayList<PreferenceAdapterObject> getPrefList() {
		return prefList;
	}

	private void makeList() {

		prefList.clear();

		// TELE CAMERA CALIBRATION
		String field;
		String title;
		// Both rows share this one launch text, so only the titles differ. Clearing first keeps
		// the list at two rows if makeList runs again.
		field = mContext.getResources().getString(
				R.string.preferences_calibrationscreen_calibratorlaunch_text);
		title = "Calibrate Tele Camera";
		PreferenceAdapterObject po = new PreferenceAdapterObject(title, field,
				TYPE1_LAYOUT);
		prefList.add(po);

		// WIDE CAMERA CALIBRATION
		title = "Calibrate Wide Camera";
		po = new PreferenceAdapterObject(title, field, TYPE1_LAYOUT);
		prefList.add(po);
	}

}
