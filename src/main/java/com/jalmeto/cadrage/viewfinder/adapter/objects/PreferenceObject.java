/*
 * Builds the main settings list as rows of PreferenceAdapterObject, grouped under header rows for
 * camera, video recording, display, picture, app and a closing section. The constructor snapshots
 * state from the application object, turns the API flag and the dual camera choice into display
 * texts, then calls makeList. makeList uses the dual builder only when the new API is on and the
 * device reports dual cameras; the two builders differ only in the extra dual camera row. Most
 * setters store a value and rebuild into the same list instance, so a list obtained from
 * getPrefList stays current.
 */
package com.jalmeto.cadrage.viewfinder.adapter.objects;

import android.content.Context;

import com.jalmeto.cadrage.R;
import com.jalmeto.cadrage.ViewFinderApplication;
import com.jalmeto.cadrage.viewfinder.objects.CameraParameters;
import com.jalmeto.cadrage.viewfinder.objects.DisplayOptions;
import com.jalmeto.cadrage.viewfinder.objects.FreeZoomLense;
import com.jalmeto.cadrage.viewfinder.objects.LensAdapter;
import com.jalmeto.cadrage.viewfinder.objects.ShootingSettings;
import com.jalmeto.cadrage.viewfinder.util.MediaRecorderUtil;

import java.util.ArrayList;

public class PreferenceObject  {

	public static final int HEADER_LAYOUT = R.layout.preferenceslist_row_sectionheader;
	public static final int TYPE1_LAYOUT = R.layout.preferenceslist_row_type1;
	public static final int TYPE2_LAYOUT = R.layout.preferenceslist_row_type2;
	public static final int COLOR_LAYOUT = R.layout.preferenceslist_row_color;

	/**
	 * Mode read from the application; setModus replaces it and rebuilds the list.
	 */
	private int modus;
	private ArrayList<PreferenceAdapterObject> prefList;
	private Context mContext;
	private ArrayList<Float> primeLenses;
	private FreeZoomLense freeZoomLense;
	private CameraParameters cameraParameters;
	private DisplayOptions displayOptions;
	private String currentProject;
	private LensAdapter lensAdapter;
	private ShootingSettings shootingSettings;
	private String wideAngleString;
	/**
	 * True only when the new camera API is enabled and the application marks the device as dual
	 * camera. It decides which builder makeList runs.
	 */
	private boolean dualDevice;
	/**
	 * apiUsage and dualUsage are display texts derived once in the constructor. Later setters
	 * rebuild the list but do not recompute them.
	 */
	private String apiUsage;
	private String dualUsage;
	/**
	 * Refreshed from MediaRecorderUtil at the start of every rebuild, so the audio row reflects
	 * the setting at that moment.
	 */
	private boolean shouldRecordAudio;
	
	public PreferenceObject(Context context, ViewFinderApplication application) {

		mContext = context;
		modus = application.getModus();
		primeLenses = application.getchoosenPrimeLenseList();
		// Picks the chosen free zoom lens by looking up the application's chosen id in its free
		// zoom lens collection.
		freeZoomLense = application.getFreeZoomLenses().get(application.getChosenFreeLenseId());
		prefList = new ArrayList<PreferenceAdapterObject>();
		cameraParameters = application.getCameraParameter();
		displayOptions = application.getDisplayOptions();
		currentProject = application.getCurrentProject();
		lensAdapter = application.getLensAdapter();
		shootingSettings = application.getShootingSettings();
		// Keeps the name of the adapter that the application's wide angle adapter manager reports
		// as active.
		wideAngleString = application.getWideAngleAdapterManager().getActiveAdapter().getAdapterName();
		
		// Starts false, so with the old API the dual builder is never chosen, whatever the device
		// flag says.
		dualDevice = false;
		if (application.isUseNewAPI()) {
			dualDevice = application.isDualCameraDevice;
		}
		
		// Maps the stored dual usage code to its row text: 0 is both cameras, 1 is tele only and 2
		// is wide only. For any other code dualUsage stays null.
		if (application.dualUsage == 0) {
			dualUsage = "Use both cameras";
		}
		if (application.dualUsage == 1) {
			dualUsage = "Use tele camera only";
		}
		if (application.dualUsage == 2) {
			dualUsage = "Use wide camera only";
		}
		
		if (application.isUseNewAPI()) {
			apiUsage = "Activated";
		} else {
			apiUsage = "Deactivated";
		}
		
		// Runs last, after dualDevice, dualUsage and apiUsage are set, because the builders read
		// these fields.
		makeList();
	}

	public CameraParameters getCameraParameters() {
		return cameraParameters;
	}

	/**
	 * Unlike the other setters here, this one does not rebuild the list.
	 */
	public void setCameraParameters(CameraParameters cameraParameters) {
		this.cameraParameters = cameraParameters;
	}

	public void setModus(int modus) {
		this.modus = modus;
		makeList();
	}

	public ShootingSettings getShootingSettings() {
		return shootingSettings;
	}

	public void setShootingSettings(ShootingSettings shootingSettings) {
		this.shootingSettings = shootingSettings;
		makeList();
	}

	public void setPrimeLenses(ArrayList<Float> primeLenses) {
		this.primeLenses = primeLenses;
		makeList();
	}

	public ArrayList<Float> getprimeLensesList() {
		return primeLenses;
	}

	public int getModus() {
		return modus;
	}

	/**
	 * Returns the live list. Rebuilds clear and refill this same instance instead of replacing it.
	 */
	public ArrayList<PreferenceAdapterObject> getPrefList() {
		return prefList;
	}

	public void setFreeZoomLense(FreeZoomLense freeZoomLense) {
		this.freeZoomLense = freeZoomLense;
		makeList();
	}

	// ======= LIST MAKER =========
	private void makeList() {
		if (dualDevice) {
			makeListDual();
		} else {
			makeListStandard();
		}
	}
	
	/**
	 * Row order is the order of the add calls, so inserting a row here shifts the position of
	 * every row after it. The dual camera row sits third, directly after the API row.
	 */
	private void makeListDual() {
		shouldRecordAudio = MediaRecorderUtil.shouldRecordAudioSettings(mContext);

		// Clearing first lets repeated rebuilds from the setters replace the rows instead of
		// appending a second copy.
		prefList.clear();

		// ************** CAMERA SETTINGS ******************
		
		// API USAGE
		PreferenceAdapterObject po = new PreferenceAdapterObject("Camera Options", HEADER_LAYOUT);
		prefList.add(po);
		po = new PreferenceAdapterObject("Extended Camera Features (BETA)", apiUsage, TYPE1_LAYOUT);
		prefList.add(po);
				
		// DUAL CAMERA USAGE
		po = new PreferenceAdapterObject("Dual Camera Settings", dualUsage, TYPE1_LAYOUT);
		prefList.add(po);
		
		// ************** VIDEO RECORDING OPTIONS ******************
		
		po = new PreferenceAdapterObject("Video Recording Options", HEADER_LAYOUT);
		prefList.add(po);
		
		// AUDIO RECORDING
		String field = "Activated";
		if (!shouldRecordAudio) {
			field = "Deactivated";
		}
		po = new PreferenceAdapterObject("Audio Recording", field, TYPE1_LAYOUT);
		prefList.add(po);

		
		
		
		
		// ************** DISPLAY OPTIONS ******************
		
		String title = mContext.getString(R.string.preferences_list_deisplayoptions_seperator);
		po = new PreferenceAdapterObject(title, HEADER_LAYOUT);
		prefList.add(po);
		
		// DISPLAY SETTINGS
		title = mContext.getString(R.string.preferences_displaysettings_title);
		// The display and shooting rows show fixed resource texts rather than current values.
		field = mContext
				.getString(R.string.preferences_displaysettings_field);
		po = new PreferenceAdapterObject(title, field, TYPE1_LAYOUT);
		prefList.add(po);

		// DISPLAY COLOR
		title = mContext
				.getString(R.string.preferences_displaysettings_displaycolor_title);
		field = mContext
				.getString(R.string.preferences_displaysettings_displaycolor_field);
		// The colour row uses COLOR_LAYOUT rather than the plain text row layout.
		po = new PreferenceAdapterObject(title, field, COLOR_LAYOUT);
		prefList.add(po);

		// ************** PICTURE OPTIONS ******************

		title = mContext.getString(R.string.preferences_list_picsettings_seperator);
		po = new PreferenceAdapterObject(title, HEADER_LAYOUT);
		prefList.add(po);

		// SHOOTING OPTIONS
		title = mContext.getString(R.string.preferences_shootingsettings_title);
		field = mContext
				.getString(R.string.preferences_shootingsettings_field);
		po = new PreferenceAdapterObject(title, field, TYPE1_LAYOUT);
		prefList.add(po);

		// ************** APP Settings ******************

		title = mContext.getString(R.string.preferences_list_appsettings_seperator);
		po = new PreferenceAdapterObject(title,HEADER_LAYOUT);
		prefList.add(po);

		// app calibration
		title = mContext.getString(R.string.preferences_list_appsettings_calibrator_header);
		field = mContext.getString(R.string.preferences_list_appsettings_calibrator_field);
		po = new PreferenceAdapterObject(title, field, TYPE1_LAYOUT);
		prefList.add(po);

		// RESET PREFERENCES
		title = mContext.getString(R.string.preferences_list_appsettings_dbasereset_header);
		field = mContext.getString(R.string.preferences_list_appsettings_dbasereset_field);
		// The reset row and the closing-section entries use TYPE2_LAYOUT, while the value rows
		// above them use TYPE1_LAYOUT.
		po = new PreferenceAdapterObject(title, field, TYPE2_LAYOUT);
		prefList.add(po);

		// ************** LAST SECTION ******************

		title = mContext.getString(R.string.preferences_list_lastsection_seperator);
		po = new PreferenceAdapterObject(title, HEADER_LAYOUT);
		prefList.add(po);

		// TUTORIAL
		title = mContext.getString(R.string.preferences_list_lastsection_guide_header);
		field = mContext.getString(R.string.preferences_list_lastsection_guide_field);
		po = new PreferenceAdapterObject(title, field, TYPE2_LAYOUT);
		prefList.add(po);

		// FEEDBACK
		title = mContext.getString(R.string.preferences_list_lastsection_feedback_header);
		field = mContext.getString(R.string.preferences_list_lastsection_feedback_field);
		po = new PreferenceAdapterObject(title, field, TYPE2_LAYOUT);
		prefList.add(po);

		// RATE IT
		title = mContext.getString(R.string.preferences_list_lastsection_rateIt_header);
		field = mContext.getString(R.string.preferences_list_lastsection_rateIt_field);
		po = new PreferenceAdapterObject(title, field, TYPE2_LAYOUT);
		prefList.add(po);

		// ABOUT
		title = mContext.getString(R.string.preferences_list_lastsection_about_header);
		field = mContext.getString(R.string.preferences_list_lastsection_about_field);
		po = new PreferenceAdapterObject(title, field, TYPE2_LAYOUT);
		prefList.add(po);

	}

	/**
	 * Builds the single camera variant. Its rows, in order, are the dual list's rows without the
	 * Dual Camera Settings row, so a change to a shared row must be made in both builders to keep
	 * the two lists alike.
	 */
	private void makeListStandard() {
		shouldRecordAudio = MediaRecorderUtil.shouldRecordAudioSettings(mContext);

		prefList.clear();

		// ************** CAMERA SETTINGS ******************
		
		// API USAGE
		PreferenceAdapterObject po = new PreferenceAdapterObject("Camera Options", HEADER_LAYOUT);
		prefList.add(po);
		// Without the dual row, each later row sits one position earlier than in the dual list.
		// For example, the Video Recording Options header is at index 2 here and at index 3 in the
		// dual list.
		po = new PreferenceAdapterObject("Extended Camera Features (BETA)", apiUsage, TYPE1_LAYOUT);
		prefList.add(po);
		
		// ************** VIDEO RECORDING OPTIONS ******************
		
		po = new PreferenceAdapterObject("Video Recording Options", HEADER_LAYOUT);
		prefList.add(po);
		
		// AUDIO RECORDING
		String field = "Activated";
		if (!shouldRecordAudio) {
			field = "Deactivated";
		}
		po = new PreferenceAdapterObject("Audio Recording", field, TYPE1_LAYOUT);
		prefList.add(po);

		
		
		
		
		// ************** DISPLAY OPTIONS ******************
		
		String title = mContext.getString(R.string.preferences_list_deisplayoptions_seperator);
		po = new PreferenceAdapterObject(title, HEADER_LAYOUT);
		prefList.add(po);
		
		// DISPLAY SETTINGS
		title = mContext.getString(R.string.preferences_displaysettings_title);
		field = mContext
				.getString(R.string.preferences_displaysettings_field);
		po = new PreferenceAdapterObject(title, field, TYPE1_LAYOUT);
		prefList.add(po);

		// DISPLAY COLOR
		title = mContext
				.getString(R.string.preferences_displaysettings_displaycolor_title);
		field = mContext
				.getString(R.string.preferences_displaysettings_displaycolor_field);
		po = new PreferenceAdapterObject(title, field, COLOR_LAYOUT);
		prefList.add(po);

		// ************** PICTURE OPTIONS ******************

		title = mContext.getString(R.string.preferences_list_picsettings_seperator);
		po = new PreferenceAdapterObject(title, HEADER_LAYOUT);
		prefList.add(po);

		// SHOOTING OPTIONS
		title = mContext.getString(R.string.preferences_shootingsettings_title);
		field = mContext
				.getString(R.string.preferences_shootingsettings_field);
		po = new PreferenceAdapterObject(title, field, TYPE1_LAYOUT);
		prefList.add(po);

		// ************** APP Settings ******************

		title = mContext.getString(R.string.preferences_list_appsettings_seperator);
		po = new PreferenceAdapterObject(title,HEADER_LAYOUT);
		prefList.add(po);

		// app calibration
		title = mContext.getString(R.string.preferences_list_appsettings_calibrator_header);
		field = mContext.getString(R.string.preferences_list_appsettings_calibrator_field);
		po = new PreferenceAdapterObject(title, field, TYPE1_LAYOUT);
		prefList.add(po);

		// RESET PREFERENCES
		title = mContext.getString(R.string.preferences_list_appsettings_dbasereset_header);
		field = mContext.getString(R.string.preferences_list_appsettings_dbasereset_field);
		po = new PreferenceAdapterObject(title, field, TYPE2_LAYOUT);
		prefList.add(po);

		// ************** LAST SECTION ******************

		title = mContext.getString(R.string.preferences_list_lastsection_seperator);
		po = new PreferenceAdapterObject(title, HEADER_LAYOUT);
		prefList.add(po);

		// TUTORIAL
		title = mContext.getString(R.string.preferences_list_lastsection_guide_header);
		field = mContext.getString(R.string.preferences_list_lastsection_guide_field);
		po = new PreferenceAdapterObject(title, field, TYPE2_LAYOUT);
		prefList.add(po);

		// FEEDBACK
		title = mContext.getString(R.string.preferences_list_lastsection_feedback_header);
		field = mContext.getString(R.string.preferences_list_lastsection_feedback_field);
		po = new PreferenceAdapterObject(title, field, TYPE2_LAYOUT);
		prefList.add(po);

		// RATE IT
		title = mContext.getString(R.string.preferences_list_lastsection_rateIt_header);
		field = mContext.getString(R.string.preferences_list_lastsection_rateIt_field);
		po = new PreferenceAdapterObject(title, field, TYPE2_LAYOUT);
		prefList.add(po);

		// ABOUT
		title = mContext.getString(R.string.preferences_list_lastsection_about_header);
		field = mContext.getString(R.string.preferences_list_lastsection_about_field);
		po = new PreferenceAdapterObject(title, field, TYPE2_LAYOUT);
		prefList.add(po);

	}

	public void setSavgingLocation(int location) {

	}



}
