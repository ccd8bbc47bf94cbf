/*
 * Builds the three rows of a calibration screen from two CameraParameters: the current set and the
 * original set. It stores the horizontal and vertical view-angle differences, current minus
 * original. makeList clears and refills one list in place whenever a difference is set, so a
 * caller holding the getPrefList reference sees the new rows. The rows are a calibrator launcher
 * and a parameter summary, both in the type1 layout, and a reset option in the type2 layout.
 */
package com.jalmeto.cadrage.viewfinder.adapter.objects;

import android.content.Context;

import com.jalmeto.cadrage.R;
import com.jalmeto.cadrage.viewfinder.objects.CameraParameters;

import java.util.ArrayList;

//Used to set up a list of calibration parameters.

public class CalibrationListObject {

	
	/**
	 * These are the same layout ids PreferencesAdapter switches on, so these rows bind to their
	 * title and field views there.
	 */
	static final public int TYPE1_LAYOUT = R.layout.preferenceslist_row_type1;
	static final public int TYPE2_LAYOUT = R.layout.preferenceslist_row_type2;
	
	
	private Context mContext;
	private float horAngleDelta;
	private float verAngleDelta;
	private CameraParameters camp;
    private CameraParameters orgCamp;
    private ArrayList<PreferenceAdapterObject> prefList;
    
    
    public CalibrationListObject(Context context, CameraParameters cameraParameters, CameraParameters originalCameraParameters) {
    	mContext = context;
    	camp = cameraParameters;
    	orgCamp = originalCameraParameters;
		
		// For example, a current horizontal angle of 62.5 against an original of 60.0 gives a
		// difference of 2.5. The differences are computed only here; the setters overwrite them
		// directly.
		horAngleDelta = camp.getHorizontalViewAngle() - orgCamp.getHorizontalViewAngle();
		verAngleDelta = camp.getVerticalViewAngle() - orgCamp.getVerticalViewAngle();
		
		prefList = new ArrayList<PreferenceAdapterObject>();
		
		makeList();
    }

	public float getHorAngle() {
		return horAngleDelta;
	}
	
	/**
	 * The given value replaces the stored difference as is and is not subtracted from the original
	 * angle; the list is rebuilt to show it.
	 */
	public void setHorAngle(float horAngle) {
		this.horAngleDelta = horAngle;
		makeList();
	}

	public float getVertAngle() {
		return verAngleDelta;
	}
	
	public void setVertAngle(float vertAngle) {
		this.verAngleDelta = vertAngle;
		makeList();
	}

	/**
	 * Returns the same list object on every call; its contents change in place on each rebuild.
	 */
	public ArrayList<PreferenceAdapterObject> getPrefList() {
		return prefList;
	}

	
	//Used to sort the view data into a form easily understood and accessed by the Adapter
	private void makeList() {
		//The make list will be called after any value has changed, and list needs to be cleared.
		prefList.clear();
		
		//Add calibration launcher option
		String calibratorLaunchTitle = mContext.getResources().getString(R.string.preferences_calibrationscreen_calibratorlaunch_title);
		String calibratorLaunchText = mContext.getResources().getString(R.string.preferences_calibrationscreen_calibratorlaunch_text);
		prefList.add(new PreferenceAdapterObject(calibratorLaunchTitle, calibratorLaunchText, TYPE1_LAYOUT));
		
		//Add calibration parameters
		String calibrationParameterTitle = mContext.getResources().getString(R.string.preferences_calibrationscreen_parameters_title);
		
		// String.format follows the default locale, so replaceAll turns comma decimal separators
		// into dots. An original angle of 60.0 becomes " (60.00)" either way.
		String horAngleOriginal = " (" + String.format("%.2f", orgCamp.getHorizontalViewAngle()).replaceAll(",", ".") + ")";		
		String verAngleOriginal = " (" + String.format("%.2f", orgCamp.getVerticalViewAngle()).replaceAll(",", ".") + ")";
		// With a difference of 2.5 and an original of 60.0, this yields the horizontal label
		// followed by "2.50 (60.00)"; the vertical part is appended after it in the same form.
		String currentCalibrationText = mContext.getString(R.string.preferences_calibrationscreen_parameters_partHorView) + String.format("%.2f", horAngleDelta).replaceAll(",", ".") + horAngleOriginal;
		currentCalibrationText += mContext.getString(R.string.preferences_calibrationscreen_parameters_partVertView) + String.format("%.2f", verAngleDelta).replaceAll(",", ".") + verAngleOriginal;				
		prefList.add(new PreferenceAdapterObject(calibrationParameterTitle, currentCalibrationText, TYPE1_LAYOUT));
		
		//Add reset calibration option
		String resetCalibrationTitle = mContext.getResources().getString(R.string.preferences_calibrationscreen_reset_title);
		String resetCalibrationText = mContext.getResources().getString(R.string.preferences_calibrationscreen_reset_text);
		// Only the reset row uses the type2 layout; the other two use type1.
		prefList.add(new PreferenceAdapterObject(resetCalibrationTitle, resetCalibrationText, TYPE2_LAYOUT));
	}
	
}
