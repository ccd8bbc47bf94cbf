/*
 * Holds the process-wide state of a framing viewfinder: camera format, prime and zoom lens lists,
 * lens adapter, display options, shooting settings and camera view angles. loadPrefs fills this
 * state from shared preferences, or seeds defaults when none exist, then opens the gallery and
 * format databases. Once standardCamera, previewSize and the display size are set,
 * setDisplayDimension builds two static simulation objects, a maximized one for zoom mode and a
 * fixed one for the chosen primes, and a maximum focal length that clamps every lens choice. The
 * format, lens, adapter and camera setters update or rebuild those statics, so they need that
 * initialization first. savePreferences writes everything back under the same keys loadPrefs
 * reads.
 */
package com.jalmeto.cadrage;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.jalmeto.cadrage.gallery.DBase.dbaseGalleryConnection;
import com.jalmeto.cadrage.gallery.objects.GalleryInitializer;
import com.jalmeto.cadrage.presetdb.PresetDBHelper;
import com.jalmeto.cadrage.viewfinder.objects.CadrageFlashSettings;
import com.jalmeto.cadrage.viewfinder.objects.CadragePreset;
import com.jalmeto.cadrage.viewfinder.objects.CameraFormat;
import com.jalmeto.cadrage.viewfinder.objects.CameraFormatSimulationInfo;
import com.jalmeto.cadrage.viewfinder.objects.CameraParameters;
import com.jalmeto.cadrage.viewfinder.objects.DisplayOptions;
import com.jalmeto.cadrage.viewfinder.objects.FreeZoomLense;
import com.jalmeto.cadrage.viewfinder.objects.LensAdapter;
import com.jalmeto.cadrage.viewfinder.objects.PrimeLensesObject;
import com.jalmeto.cadrage.viewfinder.objects.ShootingSettings;
import com.jalmeto.cadrage.viewfinder.objects.SimulatedPictureData;
import com.jalmeto.cadrage.viewfinder.objects.Size;
import com.jalmeto.cadrage.viewfinder.simulationview.SimulationDataFixed;
import com.jalmeto.cadrage.viewfinder.simulationview.SimulationDataMax;
import com.jalmeto.cadrage.viewfinder.util.CadrageCamera.initConfig.CadrageCamera.CameraDevice;
import com.jalmeto.cadrage.viewfinder.util.PresetPatchObject;
import com.jalmeto.cadrage.viewfinder.util.dbHelper;
import com.jalmeto.cadrage.viewfinder.wideangleadapter.WideAngleAdapterManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

/**
 * Deprecation warnings are silenced for the whole class.
 */
@SuppressWarnings("deprecation")
public class ViewFinderApplication extends Application {

	/**
	 * updateDatabase checks whether the stored App_Version string contains this value. The value
	 * is also written as the version on first start.
	 */
	private static 	 final String APP_VERSION = "50.0";
	/**
	 * Copied into showUpdateChangesDlg when the stored version differs from APP_VERSION.
	 */
	private static final boolean APP_UPDATE_DLG_SHOW = false;
	/**
	 * Used as dbVersion only on the first-start path. Otherwise the stored DB_Version is kept and
	 * saved back unchanged.
	 */
	private static final String DB_VERSION = "18.0";
	/**
	 * The same file name is opened by loadPrefs and savePreferences. Changing it makes the next
	 * start look like a first start.
	 */
	private static 	final String APP_SHARED_PREFS = "jalmeto.cadrage.prefs";
	
	
/////////CAMERA API CHANGES VARS ///////////
	/** Basic camera API modus **/
	private int cameraAPIModus = 0;
	
	/** Flag which indicates if new Camera API wants to be used **/
	private boolean useNewAPI;
	 
	/**
	 * Persisted as PRESETPATCH. Once it is true, performPatchPreset skips the preset label rewrite
	 * on later starts.
	 */
	private boolean presetPatch = false;
	
	public boolean appInVideoRecordingModus;
	
	public String videoPath2Play;
	
	public String cameraID4Calibration;
	
	/**
	 * When no camera parameters were loaded, initSimulationData needs standardCamera to be
	 * assigned before it runs. switchCamera and getOrgCameraParameter also read it, and
	 * initSecondCamPam reads secondCamera.
	 */
	public CameraDevice secondCamera,standardCamera;
	
	/**
	 * Decides whether the second camera's parameters are saved, and whether getTeleCamera and
	 * getWideCamera compare the two cameras at all.
	 */
	public boolean isDualCameraDevice;
	/** the camera parameters of the auxiliary device **/
	public CameraParameters secondCamPam;
	
	/** Possible usage modes of the camera parameters **/
	public static final int DUAL_USE_BOTH = 0;
	/**
	 * These values are stored in dualUsage, which is persisted under DUALUSAGE. DUAL_USE_BOTH is
	 * the default in onCreate and loadPrefs.
	 */
	public static final int DUAL_USE_TELE = 1;
	public static final int DUAL_USE_WIDE = 2;
	
	public int dualUsage;
////////////////////////////////
	
	
	///SHARED PREFS////
	private SharedPreferences.Editor 	 prefsEditor;
	/**
	 * Reopened in savePreferences, so the field keeps whichever handle was fetched last.
	 */
	private SharedPreferences sharedPrefs;
	///////
	private CameraFormat camFormat;
	/**
	 * Static and shared by all callers. changeFocalLength, changeFocalLengthFocuser and
	 * changeFormat mutate it in place, while the rebuild methods replace it.
	 */
	private static CameraFormatSimulationInfo camFormatLayoutInfo;	
	/**
	 * The focal length currently simulated. In prime mode it is the focused prime; in zoom mode it
	 * is reset to the zoom's minimum whenever the zoom or the format changes.
	 */
	private double focalLength;
	/**
	 * Defaults to 1 when saved preferences lack the key, and is set to 23 on first start. It
	 * selects which format record dbHelper returns.
	 */
	private int formatID;
	private Size previewSize,pictureSize;
	/** 0 = free zoom lens, 1 = prime lenses **/
	private int modus;
	/**
	 * The full prime catalogue. Each entry carries a selected flag, and getchoosenPrimeLenseList
	 * may clear that flag in place.
	 */
	private ArrayList<PrimeLensesObject> primeLensesList;
	/**
	 * The zoom catalogue, indexed by chosenFreeLenseId. freeZoomLense is a separate working copy
	 * whose range can be clamped to maxFln without altering the catalogue entry.
	 */
	private ArrayList<FreeZoomLense> freeZoomLenses;
	private FreeZoomLense freeZoomLense;
	/**
	 * savingModus is reset to 0 on every load and is never written to preferences.
	 */
	private int chosenPicSize,savingModus,JPGCompressRate;
	/**
	 * The upper focal length bound, from getmaxFocalLength and rounded down to a multiple of 10.
	 * Selected primes above it are dropped, and zoom ranges are clamped to it.
	 */
	private float maxFln;
	/**
	 * The selected primes that fit under maxFln, in catalogue order. flFocuser indexes into this
	 * list and has to stay within its size.
	 */
	private ArrayList<Float> choosen_lensList;
	private int flFocuser;
	/**
	 * Created, used and nulled within a single method each time, so it is null between calls.
	 */
	private dbHelper openHandler;
	/**
	 * The view angles and focal length of the camera that is active for simulation. standardCamPam
	 * and secondCamPam are separate copies per camera; switchCamera copies one of them into this
	 * field.
	 */
	private static CameraParameters CameraParameter;
	/**
	 * -999 marks an orientation that has not been set yet. It is passed unchanged into
	 * SimulatedPictureData.
	 */
	private int camDisplayOrientation;
	
	private static ViewFinderApplication singleton;
	/**
	 * Static simulation objects shared across all screens. Most setters here rebuild them with the
	 * current display size, format, lenses, adapter and camera parameters.
	 */
	private static SimulationDataMax simulationData_maximized;
	private static SimulationDataFixed simulationData_fixed;
	private SimulatedPictureData pictureSim;
	
	/**
	 * timetoRate compares app_starts against this base plus RATE_IT_COUNTER.
	 */
	private long app_rate_CounterBase;
	private long app_starts;
	private boolean first_start;
	private String appVersion,dbVersion;
	private DisplayOptions displayOptions;
	/**
	 * The logcat process started by start2writeLog. It is kept so stop2writeLog can destroy it.
	 */
	private Process logprocess;
	
	private int display_width,display_height;
	
	
	/** Own camera parameters for simulation **/
	public CameraParameters standardCamPam;
	
	private GalleryInitializer mGalleryIniter;
	
	/**
	 * Boxed flag. loadPrefs sets it to false, and the getter unboxes it.
	 */
	private Boolean cameraParameterError;
	/**
	 * Id of the currently chosen project
	 */
	private String currentProject;
	
	
	/** Stored list view state **/
	private Parcelable listViewState;
	
	/** Are the prime lenses out of simulation bounds **/
	private Boolean flOutOfBounds;
	/** Are the zoom lenses out of simulation bounds **/
	private Boolean fzlOutOfBounds;
	/** Number of chosen free Lense. In freezoom modus **/
	private int chosenFreeLenseId;
	/** Whether a lens shortcut was taken **/
	private boolean lensShortCutTaken;
	/** Caption */
	private String standardCaption;
	
	/** The lens adapter for simulation **/
	private LensAdapter lensAdapter;
	
	/** The wide angle adapter manager**/
	private WideAngleAdapterManager wideAngleAdapterManager;
	
	/** needed for initialization **/
	private boolean created_butnot_init;
	
	/**
	 * Built from defaults at the start of loadPrefs and rebuilt from stored values when
	 * preferences exist. savePreferences reads it, so it has to be non-null by then.
	 */
	private ShootingSettings shootingSettings;
	private Boolean showUpdateChangesDlg;
	/**
	 * The number of app starts after the rate-counter base at which timetoRate reports true.
	 */
	private static final int RATE_IT_COUNTER = 20;
	
	/**
	 * Only marks the object as created and publishes it as the singleton. Preference loading and
	 * simulation setup wait for explicit calls to loadPrefs and setDisplayDimension.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		
		created_butnot_init = true;
		
		ViewFinderApplication.singleton = this;
		// Sentinel value until setCamDisplayOrientation is called.
		this.camDisplayOrientation = -999;
		
		this.created_butnot_init = true;
		 showUpdateChangesDlg = false;
		 // Null here means initSecondCamPam reads the second camera's own parameters, unless
		 // loadPrefs finds stored ones first.
		 this.secondCamPam = null;
		 dualUsage = DUAL_USE_BOTH;
	}
	
	
	
	/**
	 * Resets the defaults, then reads every stored value when Pref_Exists is set, or seeds the
	 * first-start lens catalogues otherwise. It ends by preparing the gallery and format databases
	 * and loading camFormat for formatID.
	 */
	@SuppressWarnings("unchecked")
	public void loadPrefs(){
		
		shootingSettings = null;
		
		useNewAPI = false;
		presetPatch = false;
		// Adapter factor 1, which the shooting settings below are built with unless a stored
		// factor replaces it.
		lensAdapter = new LensAdapter(1f);
		wideAngleAdapterManager = new WideAngleAdapterManager(this);
		lensShortCutTaken = false;
		cameraParameterError = false;
		listViewState = null;
		first_start = false;
	
		freeZoomLense = null;
		
		cameraAPIModus = 0;
		
		standardCaption = "Cadrage";
		displayOptions = new DisplayOptions();
		
		displayOptions.setDisplaycolor(Color.parseColor("#005c99"));
		displayOptions.setOverlaycolor(Color.parseColor("#ffffff"));
		displayOptions.setLineSize(0);
		
		standardCaption = "Cadrage";
		
		// Built before preferences are read, so shootingSettings is non-null on the first-start
		// path as well.
		shootingSettings = new ShootingSettings(new CadrageFlashSettings(0), true, standardCaption,false,displayOptions.getDisplaycolor(),lensAdapter,standardCaption);
		
		
		
		primeLensesList = new ArrayList<PrimeLensesObject>();
		freeZoomLenses = new ArrayList<FreeZoomLense>();
		
		
		
		
		
		// Mode 0 is MODE_PRIVATE, the same mode savePreferences uses.
		sharedPrefs = getSharedPreferences(APP_SHARED_PREFS, 0);	
		// savePreferences writes Pref_Exists as true on every save, so its absence marks a first
		// start.
		if (sharedPrefs.getBoolean("Pref_Exists", false) ){
		
			this.modus = sharedPrefs.getInt("Modus", 0);
			this.formatID = sharedPrefs.getInt("FormatID", 1);
			
			// -1 when the key is missing, the same value the first-start branch uses.
			this.cameraAPIModus = sharedPrefs.getInt("CAMERAMODUS", -1);
			
			this.dualUsage = sharedPrefs.getInt("DUALUSAGE",DUAL_USE_BOTH);
		
			this.appVersion = sharedPrefs.getString("App_Version", "0.0");
			this.dbVersion = sharedPrefs.getString("DB_Version", "1.0");
			// The stored count is incremented on each load and saved back later, so it counts the
			// loads that were followed by a save.
			this.app_starts = sharedPrefs.getLong("App_Start_Count", 0l);
			this.app_starts = this.app_starts + 1;
			
			this.useNewAPI = sharedPrefs.getBoolean("CAMERAAPIUSE", false);
			this.presetPatch = sharedPrefs.getBoolean("PRESETPATCH", false);
			
			
			/// SET FIRST RATE IT COUNTER TO APP STARTS ////
			this.app_rate_CounterBase = sharedPrefs.getLong("App_RateIt_Counter", this.app_starts);
			
			// The static active parameters and standardCamPam get separate instances with the same
			// values, so replacing or changing one does not touch the other.
			ViewFinderApplication.CameraParameter = new CameraParameters(sharedPrefs.getFloat("CameraParameter_VerticalAngle", 1.0f), sharedPrefs.getFloat("CameraParameter_HoricontalAngle", 1.0f), sharedPrefs.getFloat("CameraParameter_FocalLength", 1.0f));
			
			this.standardCamPam = new CameraParameters(sharedPrefs.getFloat("CameraParameter_VerticalAngle", 1.0f), sharedPrefs.getFloat("CameraParameter_HoricontalAngle", 1.0f), sharedPrefs.getFloat("CameraParameter_FocalLength", 1.0f));
			
			// Read whenever they were stored (only a dual-camera device stores them):
			// isDualCameraDevice is only set after loadPrefs, and initSecondCamPam keeps these.
			if(sharedPrefs.contains("CameraParameter2_VerticalAngle"))
				this.secondCamPam = new CameraParameters(sharedPrefs.getFloat("CameraParameter2_VerticalAngle", 1.0f), sharedPrefs.getFloat("CameraParameter2_HoricontalAngle", 1.0f), sharedPrefs.getFloat("CameraParameter2_FocalLength", 1.0f));
			
			// Not persisted; it always starts at 0.
			this.savingModus = 0;
			
			// -1 when no picture size has been chosen yet.
			this.chosenPicSize = sharedPrefs.getInt("PicSizeNr", -1);
			
			this.JPGCompressRate = sharedPrefs.getInt("JPGCompressRate", 70);
			
		
			
			int primesEntries;
			primesEntries = sharedPrefs.getInt("PrimeLenseCount",0);
			
			// Keys follow the indexes used by savePreferences. With PrimeLenseCount 3, it reads
			// PrimeLense0..2 and PrimeLenseSet0..2.
			for(int i = 0; i < primesEntries; i ++){
				String Entity = new String("PrimeLense"+i);
				String Entityname = new String("PrimeLenseSet"+i);
				float primelense = 0;
				boolean selected = false;
				
				primelense = sharedPrefs.getFloat(Entity,0);
				selected = sharedPrefs.getBoolean(Entityname, false);
				
				this.primeLensesList.add(new PrimeLensesObject(primelense, selected));
			}
			
			
			///FREEZOOM LENS ///
			
			int freezoomLenses;
			
			freezoomLenses = sharedPrefs.getInt("FreeZoomLenseCount",0);
			
			// Reads FreeZoomLenseMin<i> and FreeZoomLenseMax<i> for i up to FreeZoomLenseCount -
			// 1, in the same order savePreferences writes them.
			for(int i = 0; i < freezoomLenses; i ++){
				String EntityMin = new String("FreeZoomLenseMin"+i);
				String EntityMax = new String("FreeZoomLenseMax"+i);
				float flmin = 0;
				float flmax = 0;
				
				flmin = sharedPrefs.getFloat(EntityMin,0);
				flmax = sharedPrefs.getFloat(EntityMax, 0);
				
				this.freeZoomLenses.add(new FreeZoomLense( flmin, flmax));
			}
			
			// The chosen zoom is copied into freeZoomLense, so later clamping to maxFln changes
			// only the copy.
			this.chosenFreeLenseId  = sharedPrefs.getInt("FreeZoomLenseID",0);
			this.freeZoomLense = new FreeZoomLense(this.freeZoomLenses.get(chosenFreeLenseId).getMinFln(), this.freeZoomLenses.get(chosenFreeLenseId).getMaxfln());
			
			
			///////
			
			//DisplayOptions//
			displayOptions.setActionSafe(sharedPrefs.getBoolean("ActionSafe", false));
			displayOptions.setCenterCross(sharedPrefs.getBoolean("CenterCross", false));
			displayOptions.setGoldenRatio(sharedPrefs.getBoolean("GoldenRatio", false));
			displayOptions.setGrid(sharedPrefs.getBoolean("Grid", false));
			displayOptions.setRuleOfThirds(sharedPrefs.getBoolean("RuleOfThirds", false));
			displayOptions.setTitleSafe(sharedPrefs.getBoolean("TitleSafe", false));
			// The defaults match the colors set at the top of loadPrefs, so a missing key does not
			// change them.
			displayOptions.setDisplaycolor(sharedPrefs.getInt("DisplayColor", Color.parseColor("#005c99")));
			displayOptions.setOverlaycolor(sharedPrefs.getInt("OverlayColor", Color.parseColor("#ffffff")));
			displayOptions.setLineSize(sharedPrefs.getInt("LineSize", 0));
			
			//currentProject//
			this.currentProject = sharedPrefs.getString("currentProject", "default");
			
			//ShootingSettings//
			int currentFlash = sharedPrefs.getInt("CurrentFlash", 0);
			boolean skipCaption = sharedPrefs.getBoolean("SkipIntro", false);
			String caption = sharedPrefs.getString("PrefixString", "Cadrage");
			boolean projectasPrefix = sharedPrefs.getBoolean("PrefixIsProject", false);
			standardCaption = sharedPrefs.getString("StandardCaption", "Cadrage");
			
			
			//LensAdapterSettings//
			float currentAdapter = sharedPrefs.getFloat("CurrentAdapter", 1f);
			// The adapter is replaced before the shooting settings are built, so those settings
			// hold the stored adapter factor.
			lensAdapter = new LensAdapter(currentAdapter);
			
			shootingSettings = new ShootingSettings(new CadrageFlashSettings(currentFlash),skipCaption,caption,projectasPrefix,displayOptions.getDisplaycolor(),lensAdapter,standardCaption);
			
			//GalleryInitializer
			int modus,galleryViewModus;
			
			modus = sharedPrefs.getInt("GalleryModus", 0);
			galleryViewModus =  sharedPrefs.getInt("GalleryViewModus", 0);
			// The gallery initializer is created with 0 in its first argument and the stored
			// gallery modes and project.
			this.mGalleryIniter = new GalleryInitializer(0,modus,galleryViewModus, currentProject);
		
		}
		else{
			
			// First-start defaults: prime mode, format 23, JPEG rate 70 and start count 1.
			this.modus = 1;
			this.cameraAPIModus = -1;  
			this.formatID = 23;

			this.savingModus = 0;
			this.chosenPicSize = -1;
			this.JPGCompressRate = 70;
		
			this.app_starts = 1l;
			this.app_rate_CounterBase = 1;
			this.appVersion = APP_VERSION;
			this.dbVersion = DB_VERSION;
			
			// Null makes initSimulationData take the parameters from standardCamera and also fill
			// standardCamPam. Through `this`, the assignment writes the static field.
			this.CameraParameter = null;
			
			this.mGalleryIniter = new GalleryInitializer(0,0,0, "default");
			this.currentProject = "default";
			
			// The default prime catalogue, with 25, 35, 50 and 85 selected. If all four fit under
			// maxFln, choosen_lensList is [25, 35, 50, 85] and flFocuser is (4-1)/2 = 1, which
			// focuses 35.
			primeLensesList.add(new PrimeLensesObject(6.0f, false));
			primeLensesList.add(new PrimeLensesObject(8.0f, false));
			primeLensesList.add(new PrimeLensesObject(9.5f, false));
			primeLensesList.add(new PrimeLensesObject(10.0f, false));
			primeLensesList.add(new PrimeLensesObject(12.0f, false));
			primeLensesList.add(new PrimeLensesObject(14.0f, false));
			primeLensesList.add(new PrimeLensesObject(16.0f, false));
			primeLensesList.add(new PrimeLensesObject(18.0f, false));
			primeLensesList.add(new PrimeLensesObject(20.0f, false));
			primeLensesList.add(new PrimeLensesObject(21.0f, false));
			primeLensesList.add(new PrimeLensesObject(24.0f, false));
			primeLensesList.add(new PrimeLensesObject(25.0f, true));
			primeLensesList.add(new PrimeLensesObject(27.0f, false));
			primeLensesList.add(new PrimeLensesObject(28.0f, false));
			primeLensesList.add(new PrimeLensesObject(32.0f, false));
			primeLensesList.add(new PrimeLensesObject(35.0f, true));
			primeLensesList.add(new PrimeLensesObject(40.0f, false));
			primeLensesList.add(new PrimeLensesObject(50.0f, true));
			primeLensesList.add(new PrimeLensesObject(65.0f, false));
			primeLensesList.add(new PrimeLensesObject(75.0f, false));
			primeLensesList.add(new PrimeLensesObject(85.0f, true));
			primeLensesList.add(new PrimeLensesObject(100.0f, false));
			primeLensesList.add(new PrimeLensesObject(135.0f, false));
			primeLensesList.add(new PrimeLensesObject(150.0f, false));
			primeLensesList.add(new PrimeLensesObject(180.0f, false));
			primeLensesList.add(new PrimeLensesObject(300.0f, false));
			
			// The default zoom catalogue. chosenFreeLenseId 5 below selects the 17.0–80.0 entry.
			freeZoomLenses.add(new FreeZoomLense(15.0f, 40.0f));
			freeZoomLenses.add(new FreeZoomLense(15.5f, 45.0f));
			freeZoomLenses.add(new FreeZoomLense(16.0f, 42.0f));
			freeZoomLenses.add(new FreeZoomLense(16.5f, 110.0f));
			freeZoomLenses.add(new FreeZoomLense(17.0f, 50.0f));
			freeZoomLenses.add(new FreeZoomLense(17.0f, 80.0f));
			freeZoomLenses.add(new FreeZoomLense(18.0f, 85.0f));
			freeZoomLenses.add(new FreeZoomLense(19.5f, 94.0f));
			freeZoomLenses.add(new FreeZoomLense(24.0f, 290.0f));
			freeZoomLenses.add(new FreeZoomLense(28.0f, 76.0f));
			freeZoomLenses.add(new FreeZoomLense(28.0f, 80.0f));
			freeZoomLenses.add(new FreeZoomLense(28.0f, 340.0f));
			freeZoomLenses.add(new FreeZoomLense(30.0f, 80.0f));
			freeZoomLenses.add(new FreeZoomLense(45.0f, 120.0f));
			freeZoomLenses.add(new FreeZoomLense(70.0f, 200.0f));
			
			
			
			chosenFreeLenseId = 5;
			freeZoomLense = new FreeZoomLense(this.freeZoomLenses.get(chosenFreeLenseId).getMinFln(), this.freeZoomLenses.get(chosenFreeLenseId).getMaxfln());
					
		}
		
		
			/**
			 * Creates the gallery database
			 */
			dbaseGalleryConnection galleryConnection = dbaseGalleryConnection.getInstance(this.getApplicationContext());
			// LOADING STANDARD DATABASE /////
			try {
				galleryConnection.createDataBase();
			} catch (IOException e) {
				e.printStackTrace();
			}
			galleryConnection.close();
			
			
			// FORMAT OPTIONS OPERATIONS /////
			boolean updatedone;
			// updateDatabase runs first, and its result, true when the stored app version changed,
			// is passed on to the format helper's createDataBase.
			openHandler = new dbHelper(this);
			updatedone = updateDatabase();
			try {
				openHandler.createDataBase(updatedone);
			} catch (IOException e) {
				e.printStackTrace();
			}	
			// The format record for formatID is read once here. changeFormat reads it again
			// whenever the format changes.
			camFormat = openHandler.getCameraFormat(this.formatID);
			openHandler.close();
			openHandler = null;
			
		
	}
	
	/**
	 * 
	 * @return the camera API modus
	 */
	public int getCameraAPIModus(){
		return this.cameraAPIModus;
	}
	
	/**
	 * 
	 * @param mode set camera api modus
	 */
	public void setCameraAPIModus(int mode){
		this.cameraAPIModus = mode;
	}
	
	
	
	/**
	 * Stores the display dimension and initializes the simulation data
	 * @param displayWidth 
	 * @param displayHeight 
	 */
	public void setDisplayDimension(int displayWidth,int displayHeight){
		// Requires camFormat, previewSize, wideAngleAdapterManager and, when no parameters were
		// loaded, standardCamera. All of them feed initSimulationData.
		this.display_width  = displayWidth;
		this.display_height = displayHeight;
		
		this.initSimulationData();
	}
	
	public CameraFormatSimulationInfo getCamLayoutInfo(){
		return ViewFinderApplication.camFormatLayoutInfo;
	}
	
	/**
	 * 
	 * @return true if new API has to be used
	 */
	public boolean isUseNewAPI() {
		return useNewAPI;
	}


	/**
	 * Sets usage of new API
	 * @param useNewAPI
	 */
	public void setUseNewAPI(boolean useNewAPI) {
		this.useNewAPI = useNewAPI;
	}


	/**
	 * Returns true and resets shootingSettings to defaults when the stored version string does not
	 * contain APP_VERSION. For example, a stored "0.0" gives true and adopts APP_VERSION, which
	 * savePreferences later persists.
	 */
	public boolean updateDatabase(){
		if (! this.appVersion.contains(APP_VERSION)){
			Log.d("APLLICATION", " DB UPDate!!");
			
			// Rebuilt with the defaults used in loadPrefs, but keeping the standardCaption and
			// lensAdapter loaded earlier.
			shootingSettings = new ShootingSettings(new CadrageFlashSettings(0), true, standardCaption,false,displayOptions.getDisplaycolor(),lensAdapter,standardCaption);
			
			this.appVersion = APP_VERSION;
			showUpdateChangesDlg = APP_UPDATE_DLG_SHOW;
			return true;
		}
		else
			Log.d("APLLICATION", "NO DB UPDate!!");
			return false;
		
	}
	
	
	/**
	 * Computes maxFln, filters the chosen primes against it, picks the middle prime as focus and a
	 * starting focal length, then builds both simulation statics. It finishes by marking the app
	 * initialized and running the one-time preset patch.
	 */
	private void initSimulationData(){
		
	
		// CameraParameter is null on first start. In that case the standard camera's own
		// parameters are copied into both the static field and standardCamPam.
		if (ViewFinderApplication.CameraParameter == null){
			ViewFinderApplication.CameraParameter = new CameraParameters(standardCamera.cameraParameter.getVerticalViewAngle(), standardCamera.cameraParameter.getHorizontalViewAngle(),standardCamera.cameraParameter.getFocalLength());
			this.standardCamPam = new CameraParameters(standardCamera.cameraParameter.getVerticalViewAngle(), standardCamera.cameraParameter.getHorizontalViewAngle(),standardCamera.cameraParameter.getFocalLength());
		}
		
		
		// maxFln is evaluated on a temporary maximized simulation using a fixed 23.0 focal length,
		// the same reference that switchCamera uses.
		this.maxFln = (float)this.getmaxFocalLength(new SimulationDataMax(this.display_width, this.display_height, new CameraFormatSimulationInfo(this.camFormat, 23.0d, this.lensAdapter.getCurrentAdapter()), this.previewSize, ViewFinderApplication.CameraParameter,this.wideAngleAdapterManager.getActiveAdapter().getAdapterValue()));
		
		this.choosen_lensList = this.getchoosenPrimeLenseList();
		// Middle index rounded down. With 4 lenses it is 1; with 1 or 2 lenses it is 0. When the
		// prime catalogue is not empty, the list holds at least one lens because of the fallback
		// in getchoosenPrimeLenseList.
		this.flFocuser =(this.choosen_lensList.size()-1) / 2;
		
		// Modus 1 is prime mode and starts on the focused prime. Zoom mode starts at the zoom's
		// minimum, or at 23.0 when no zoom copy exists.
		if (modus == 1)
			this.focalLength = this.choosen_lensList.get(this.flFocuser);
		else{
			if (this.freeZoomLense != null)
				this.focalLength = this.freeZoomLense.getMinFln();
			else
				this.focalLength = 23.0d;
		}
		this.camFormatLayoutInfo = new CameraFormatSimulationInfo(this.camFormat, this.focalLength, this.lensAdapter.getCurrentAdapter());
		ViewFinderApplication.simulationData_maximized = new SimulationDataMax(this.display_width, this.display_height,this.camFormatLayoutInfo,previewSize,CameraParameter,this.wideAngleAdapterManager.getActiveAdapter().getAdapterValue());
	 	ViewFinderApplication.simulationData_fixed = new SimulationDataFixed(this.display_width, this.display_height, this.camFormat,this.choosen_lensList,this.flFocuser,previewSize,CameraParameter,this.lensAdapter.getCurrentAdapter(),this.wideAngleAdapterManager.getActiveAdapter().getAdapterValue());
		
	 	// Cleared only here and in switchCamera. app_is_not_initialized reads this flag.
	 	this.created_butnot_init = false;
	 	
	 	// Runs after the simulations exist. Because the patch saves preferences, presetPatch =
	 	// true is persisted by the time it finishes.
	 	this.performPatchPreset();
	 	
	}
	
	/**
	 * get Start counter of the app
	 * @return Start counter
	 */
	public long getAppStartCount(){
		return this.app_starts;
	}
	
	/**
	 * 
	 * @return true on first start
	 */
	public boolean onFirstStart(){
		// Only the first call with a start count of 1 returns true. It bumps the count to 2, so
		// later calls, and the count saved afterward, no longer match.
		if (this.app_starts == 1l  && ! this.first_start){
			this.first_start = true;
			this.app_starts++ ;
		}
		else
			this.first_start = false;
		return this.first_start;
	}
	
	
	/**
	 * @return true when the start count is RATE_IT_COUNTER above the rate counter base
	 */
	public boolean timetoRate(){
		// Strict equality, so it is true on exactly one start count. With base 1, it is true only
		// when app_starts is 21.
		return this.app_rate_CounterBase + RATE_IT_COUNTER == this.app_starts;
	}
	
	  /**
	   * Changes only the maximized (zoom) simulation. The fixed prime simulation keeps its focused
	   * lens.
	   */
	  public void changeFocalLength(float newLength )
	  {
		  this.focalLength= newLength;
		  this.camFormatLayoutInfo.setFocalLength(this.focalLength);
		  ViewFinderApplication.simulationData_maximized.changeSettings(this.camFormatLayoutInfo);
	  }
	  
	  /**
	   * pos has to be a valid index into choosen_lensList. Both simulations are moved to that
	   * prime.
	   */
	  public void changeFocalLengthFocuser( int pos)
	  {
		  this.flFocuser = pos;
		  this.focalLength =this.choosen_lensList.get(this.flFocuser).doubleValue();  
		  ViewFinderApplication.simulationData_fixed.changeFocusedFl(this.flFocuser);
		  this.camFormatLayoutInfo.setFocalLength(this.focalLength);
		  ViewFinderApplication.simulationData_maximized.changeSettings(this.camFormatLayoutInfo);
	  }
	  
	  /**
	   * Loads the new format and pushes it into the maximized simulation, then recomputes maxFln
	   * from that simulation at the current focal length. It clamps the chosen zoom, resets the
	   * focal length to the zoom minimum, refilters the primes and refreshes both simulations.
	   */
	  public void changeFormat (int formatID){
		  this.openHandler= new dbHelper (this);
		  this.camFormat = this.openHandler.getCameraFormat(formatID);
		  this.openHandler.close();
		  this.openHandler = null;
		  this.camFormatLayoutInfo.setFormat(this.camFormat,this.focalLength);
		  ViewFinderApplication.simulationData_maximized.changeSettings(this.camFormatLayoutInfo);
		  this.maxFln = (float) this.getmaxFocalLength(ViewFinderApplication.simulationData_maximized);
		  
		  // Example: with maxFln 60, the zoom 17–80 becomes a copy 17–60. With maxFln 10, both
		  // ends become 10. The catalogue entry is kept unchanged either way.
		  if (this.freeZoomLenses.get(this.chosenFreeLenseId).getMaxfln() > this.maxFln  ||  this.freeZoomLenses.get(this.chosenFreeLenseId).getMinFln() > this.maxFln){
			  this.fzlOutOfBounds = true;
			  this.freeZoomLense = new FreeZoomLense(this.freeZoomLenses.get(this.chosenFreeLenseId).getMinFln(), this.freeZoomLenses.get(this.chosenFreeLenseId).getMaxfln());
			  if (this.freeZoomLenses.get(this.chosenFreeLenseId).getMaxfln() > this.maxFln)
				  this.freeZoomLense.setMaxfln(this.maxFln);
			  if (this.freeZoomLenses.get(this.chosenFreeLenseId).getMinFln() > this.maxFln)
				  this.freeZoomLense.setMinFln(this.maxFln);
		  }
		  else{
			  this.fzlOutOfBounds = false;
			  this.freeZoomLense = new FreeZoomLense(this.freeZoomLenses.get(this.chosenFreeLenseId).getMinFln(), this.freeZoomLenses.get(this.chosenFreeLenseId).getMaxfln());
		  }
		
		  // Set to the zoom minimum regardless of the current mode, and then used as the layout
		  // focal length below.
		  this.focalLength = this.freeZoomLense.getMinFln();
		  
		  
		  
		  this.choosen_lensList = this.getchoosenPrimeLenseList();
		  // The focus is kept if it is still a valid index into the refiltered list. Otherwise it
		  // moves to the middle, e.g. index 1 for 3 or 4 lenses.
		  if (this.flFocuser >= this.choosen_lensList.size())
			  this.flFocuser = (this.choosen_lensList.size()-1) / 2;
		  ViewFinderApplication.simulationData_fixed.changeSettings(this.camFormat,this.choosen_lensList, this.flFocuser,this.lensAdapter.getCurrentAdapter());
		  this.camFormatLayoutInfo.setFormat(this.camFormat,this.focalLength);
		  ViewFinderApplication.simulationData_maximized.changeSettings(this.camFormatLayoutInfo);
	  }
	  
	  public CameraFormat getcamFormat(){
		  return this.camFormat;
	  }
	  
	  public int getformatID(){
		  return this.formatID;
	  }

	  /**
	   * Reloads the format through changeFormat, so the simulation statics have to exist already.
	   */
	  public void setformatID(int formatID){
		  this.formatID = formatID;
		  this.changeFormat(this.formatID);
	  }
	  
	  
	  public int getModus(){
		  return this.modus;
	  }
	  
	  /**
	   * Toggles between free zoom and prime lens modus
	   */
	  public void changeModus(){
		  if(this.modus == 0){
			  this.modus = 1;
			  this.focalLength = ViewFinderApplication.simulationData_fixed.getSimulationData().get(this.flFocuser).getFocalLength();
		  }
		  else{
			  this.modus = 0;
			  this.focalLength = this.freeZoomLense.getMinFln();
			  this.camFormatLayoutInfo.setFocalLength(this.focalLength);
			  ViewFinderApplication.simulationData_maximized.changeSettings(this.camFormatLayoutInfo);
		  }
	  }
	  
	  /**
	   * Sets the given modus
	   * @param modus
	   */
	  public void changeModus(int modus ){
		  if(modus == 1){
			  this.modus = 1;
			   this.focalLength = ViewFinderApplication.simulationData_fixed.getSimulationData().get(this.flFocuser).getFocalLength();
		  }
		  else{
			  this.modus = 0;
			  this.focalLength = this.freeZoomLense.getMinFln();
			  this.camFormatLayoutInfo.setFocalLength(this.focalLength);
			  ViewFinderApplication.simulationData_maximized.changeSettings(this.camFormatLayoutInfo);
		  }
	  }
	  
	  
	  public int getCamDisplayOrientation(){
		  return this.camDisplayOrientation;
	  }
	  
	  public ArrayList<PrimeLensesObject> getPrimeLenseList(){
		  return this.primeLensesList;
	  }
	  
	  public SimulationDataMax getSimulationDataMax (){
		 
		  return ViewFinderApplication.simulationData_maximized;
	  }
	  
	  public SimulationDataFixed getSimulationDataFixed(){
		  return ViewFinderApplication.simulationData_fixed;
	  }
	  
	  /**
	   * Returns the selected primes that fit under maxFln, in catalogue order, and sets
	   * flOutOfBounds. Any selected prime above maxFln is deselected in the shared catalogue. For
	   * example, with 25/35/50/85 selected and maxFln 60, it returns [25, 35, 50] and flags 85.
	   */
	  @SuppressLint("UseValueOf")
	public ArrayList<Float> getchoosenPrimeLenseList(){
		  ArrayList<Float> returner = new ArrayList<Float>();
		  boolean bounds = false;
		  	for (PrimeLensesObject i : this.primeLensesList){
		  		if (i.selected ){
		  			if (i.primelense > this.maxFln	){
		  				// Prime lens out of simulation bounds --> deselect it
		  				i.selected = false;
		  				bounds = true;
		  			}
		  			else
		  			returner.add(new Float (i.primelense));
		  		}
		  	}
		  	// When nothing remains, the first catalogue lens is selected and returned, and the
		  	// flag is set. On the defaults that lens is 6.0. The catalogue must not be empty here.
		  	if (returner.size() == 0){
		  		bounds =  true;
		  		returner.add(this.primeLensesList.get(0).primelense);
		  		this.primeLensesList.get(0).selected = true;
		  	}
		  		
		  	this.flOutOfBounds = bounds;
		  	return returner;
	  }
	  
	  public void setPrimeLenseList(ArrayList<PrimeLensesObject> lenses){
		  // Only the list is copied. The PrimeLensesObject entries are shared with the caller, so
		  // changes to their selected flags show through on both sides.
		  this.primeLensesList = new ArrayList < PrimeLensesObject>(lenses);
		  boolean bounds = false;
		  	for (PrimeLensesObject i : primeLensesList){
		  		
		  		if (i.selected && i.primelense > this.maxFln){
		  			i.selected = false;
		  			bounds = true;
		  		}
		  	}
		  	this.flOutOfBounds = bounds;
		  	this.choosen_lensList = this.getchoosenPrimeLenseList();
		  	// The focus is reset to the middle of the new selection.
		  	this.flFocuser =(this.choosen_lensList.size()-1) / 2;
		  	// Only the fixed (prime) simulation is rebuilt. maxFln and the maximized simulation
		  	// stay as they were.
		  	ViewFinderApplication.simulationData_fixed = new SimulationDataFixed(this.display_width,this.display_height,this.camFormat,this.choosen_lensList,this.flFocuser,previewSize ,CameraParameter,this.lensAdapter.getCurrentAdapter(),this.wideAngleAdapterManager.getActiveAdapter().getAdapterValue());
		  
	  }
	  
	  public float getmaxFln() {
		  return this.maxFln;
	  }
	  
	  
	  /**
	   * The stored double is narrowed to float.
	   */
	  public Float getFocalLength(){
		  return (float) this.focalLength;
	  }
	  
	  public void setFocalLength(float focallenght){
		  this.focalLength = focallenght;
		  this.camFormatLayoutInfo.setFocalLength(this.focalLength);
		  ViewFinderApplication.simulationData_maximized.changeSettings(this.camFormatLayoutInfo);
	  }
	  
	  public ViewFinderApplication getInstance(){
		  return this.singleton;
	  }
	  
	  
	  /**
	   * Writes every persisted field under the keys loadPrefs reads. commit() writes
	   * synchronously, and its boolean result is ignored.
	   */
	  public void savePreferences(){
		  sharedPrefs = getSharedPreferences(APP_SHARED_PREFS, MODE_PRIVATE);
		  prefsEditor = sharedPrefs.edit();
		  
		  prefsEditor.putString("App_Version", this.appVersion);
		  prefsEditor.putString("DB_Version", this.dbVersion);
		  prefsEditor.putString("StandardCaption", this.standardCaption);
		  prefsEditor.putInt("CAMERAMODUS", this.cameraAPIModus);
		  // This flag is what lets loadPrefs take the stored-values path on the next start.
		  prefsEditor.putBoolean("Pref_Exists", true);
		  
		  
		  prefsEditor.putInt("Modus", this.modus);
		  prefsEditor.putInt("FormatID", this.formatID);
		  
		  prefsEditor.putInt("DUALUSAGE", this.dualUsage);
		  
		  prefsEditor.putBoolean("CAMERAAPIUSE",this.useNewAPI);
		  prefsEditor.putBoolean("PRESETPATCH",this.presetPatch);
		  
		  
			  
		  prefsEditor.putInt("PicSizeNr", this.chosenPicSize);
		  
		  prefsEditor.putInt("JPGCompressRate", this.JPGCompressRate);
		  
		  // Writes the count and then entries 0..count-1. If the list shrank, higher-index keys
		  // remain in the file, but loadPrefs never reads past the count.
		  if(this.primeLensesList != null ){
			  int primesEntries = this.primeLensesList.size();
			  
			  prefsEditor.putInt("PrimeLenseCount", primesEntries);
			  
			  for(int i = 0; i < primesEntries; i ++){
				  
				  String Entity = new String("PrimeLense"+i);
				  String Entityname = new String("PrimeLenseSet"+i);
				  float primelense = 0f;
				  boolean selected = false;
				  
				  primelense = this.primeLensesList.get(i).primelense;
				  selected = this.primeLensesList.get(i).selected;
				  
				  prefsEditor.putFloat(Entity, primelense);
				  prefsEditor.putBoolean(Entityname,selected);
				   
			  }
		  }
		  
		  if (this.freeZoomLenses != null){
			  	int freeZoomLenses = this.freeZoomLenses.size();
			  	prefsEditor.putInt("FreeZoomLenseCount", freeZoomLenses);
			  	
				for(int i = 0; i < freeZoomLenses; i ++){
					String EntityMin = new String("FreeZoomLenseMin"+i);
					String EntityMax = new String("FreeZoomLenseMax"+i);
					float flmin = this.freeZoomLenses.get(i).getMinFln();
					float flmax = this.freeZoomLenses.get(i).getMaxfln();
					
					
					prefsEditor.putFloat(EntityMin, flmin);
					prefsEditor.putFloat(EntityMax, flmax);
				}
		  }
		 
		  prefsEditor.putInt("FreeZoomLenseID", this.chosenFreeLenseId);
		  
		  // The standard camera's own copy is saved, not the static CameraParameter, which may
		  // currently hold the second camera's values.
		  if (this.standardCamPam != null){
			  prefsEditor.putFloat("CameraParameter_VerticalAngle",standardCamPam.getVerticalViewAngle());
			  prefsEditor.putFloat("CameraParameter_HoricontalAngle",standardCamPam.getHorizontalViewAngle());
			  prefsEditor.putFloat("CameraParameter_FocalLength",standardCamPam.getFocalLength());
		  }
		  
		  // Second-camera angles are written only on a dual-camera device once initSecondCamPam,
		  // or a setter, has filled them.
		  if (  this.isDualCameraDevice && this.secondCamPam != null){
			  prefsEditor.putFloat("CameraParameter2_VerticalAngle",secondCamPam.getVerticalViewAngle());
			  prefsEditor.putFloat("CameraParameter2_HoricontalAngle",secondCamPam.getHorizontalViewAngle());
			  prefsEditor.putFloat("CameraParameter2_FocalLength",secondCamPam.getFocalLength());
		  }
		  
		  prefsEditor.putLong("App_Start_Count",this.app_starts);
		  
		  prefsEditor.putLong("App_RateIt_Counter", this.app_rate_CounterBase);
		  
		  //DisplayOptions//
		  prefsEditor.putBoolean("ActionSafe", this.displayOptions.isActionSafe());
		  prefsEditor.putBoolean("CenterCross",this.displayOptions.isCenterCross());
		  prefsEditor.putBoolean("GoldenRatio",this.displayOptions.isGoldenRatio());
		  prefsEditor.putBoolean("Grid",this.displayOptions.isGrid());
		  prefsEditor.putBoolean("RuleOfThirds",this.displayOptions.isRuleOfThirds());
		  prefsEditor.putBoolean("TitleSafe",this.displayOptions.isTitleSafe());
		  prefsEditor.putInt("DisplayColor",this.displayOptions.getDisplaycolor());
		  prefsEditor.putInt("OverlayColor",this.displayOptions.getOverlaycolor());
		  prefsEditor.putInt("LineSize",this.displayOptions.getLineSize());
		  
		  //ShootingSettings//
		  prefsEditor.putInt("CurrentFlash", this.shootingSettings.getFlashSettings().getCurrentFlash());
		  prefsEditor.putBoolean("SkipIntro", this.shootingSettings.isSkipCaptionInput());
		  prefsEditor.putString("PrefixString", this.shootingSettings.getFileNamePrefix());
		  prefsEditor.putBoolean("PrefixIsProject", this.shootingSettings.isPrefixisProject());
		  
		  //LensAdapterSettings//
		  prefsEditor.putFloat("CurrentAdapter", this.lensAdapter.getCurrentAdapter());
		  
		  
		
		  prefsEditor.putString("currentProject",this.currentProject);
		  prefsEditor.putInt("GalleryModus",this.mGalleryIniter.getModus());
		  prefsEditor.putInt("GalleryViewModus", this.mGalleryIniter.getGalleryViewModus());
		
		  prefsEditor.commit();
	  }
	  
	  /**
	   * @return the displayOptions
	   */
	  public DisplayOptions getDisplayOptions() {
		  return this.displayOptions;
	  }

	  public void setDisplayOptions(DisplayOptions displayOptions) {
		  this.displayOptions = displayOptions;
	  }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		super.onConfigurationChanged(newConfig);	
		
	}
	
	/**
	 * A one-time migration. It prepares the preset database, reads all presets, and for each one
	 * looks up its format to build a "format name - aspect ratio" label. It writes each label back
	 * through a fresh preset helper, then saves preferences so the presetPatch flag sticks.
	 */
	private void performPatchPreset(){
		Log.d("APLLICATION", "Cadrage preset patch ...");
		if (! this.presetPatch){
			Log.d("APLLICATION", "Cadrage Patch32 .... should be applied!");
			// Set before the work starts, so the savePreferences call at the end records that the
			// patch ran.
			this.presetPatch = true;
			PresetDBHelper phandler = new PresetDBHelper(this);
			
			try {
				phandler.createDataBase();
			} catch (IOException e) {
				e.printStackTrace();
			}
			phandler.close();
			
			phandler = new PresetDBHelper(this);
			
			ArrayList<CadragePreset> presets = phandler.getPresets();
			ArrayList<PresetPatchObject> presetsToPatch = new ArrayList<PresetPatchObject>();
			phandler.close();
			
			for (CadragePreset i : presets){
				// A new format helper is created and closed for each preset. createDataBase(false)
				// is called without the version-change flag.
				dbHelper dbHandler = new dbHelper(this);
				try {
					dbHandler.createDataBase(false);
				} catch (IOException e) {
					
					e.printStackTrace();
				}
				CameraFormat formatas = dbHandler.getCameraFormat(i.getFormatID());
				// The format name and aspect ratio are joined with " - ". For example, name N and
				// ratio R produce "N - R".
				String formatName = formatas.getFormatName()+" - "+formatas.getFormatAspectRatio();
				presetsToPatch.add(new PresetPatchObject(i.getPresetID(), formatName));
				dbHandler.close();
			}
			
			if(presetsToPatch.size() > 0 ){
				for (PresetPatchObject i : presetsToPatch){
					phandler = new PresetDBHelper(this);
					phandler.patchFormatNameAspectratio(i);
					phandler.close();
				}
			}
			presetsToPatch.clear();
			presets.clear();
			
			Log.d("APLLICATION", "Cadrage Patch32 .... Presets update!");
			this.savePreferences();
			Log.d("APLLICATION", "Cadrage Patch32 .... update done!");
		}
		else
			Log.d("APLLICATION", "Cadrage Patch32 .... already done!");
	}


	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}


	@Override
	public void onTerminate() {
		// Destroys the logcat process before the framework teardown.
		this.stop2writeLog();
		
		super.onTerminate();
	}


	/**
	 * Recomputes the clamped zoom copy on every call, with the same rule as changeFormat, and
	 * updates fzlOutOfBounds. It returns a new FreeZoomLense each time.
	 */
	public FreeZoomLense getFreeZoomLense() {
		
		if (this.freeZoomLenses.get(this.chosenFreeLenseId).getMaxfln() > this.maxFln  ||  this.freeZoomLenses.get(this.chosenFreeLenseId).getMinFln() > this.maxFln){
			this.fzlOutOfBounds = true;
			this.freeZoomLense = new FreeZoomLense(this.freeZoomLenses.get(this.chosenFreeLenseId).getMinFln(), this.freeZoomLenses.get(this.chosenFreeLenseId).getMaxfln());
			if (this.freeZoomLenses.get(this.chosenFreeLenseId).getMaxfln() > this.maxFln)
				this.freeZoomLense.setMaxfln(this.maxFln);
			if (this.freeZoomLenses.get(this.chosenFreeLenseId).getMinFln() > this.maxFln)
				this.freeZoomLense.setMinFln(this.maxFln);
		}
		else{
			this.fzlOutOfBounds = false;
			this.freeZoomLense = new FreeZoomLense(this.freeZoomLenses.get(this.chosenFreeLenseId).getMinFln(), this.freeZoomLenses.get(this.chosenFreeLenseId).getMaxfln());
		}
		return this.freeZoomLense;
	}


	

	/**
	 * @param camDisplayOrientation the camDisplayOrientation to set
	 */
	public void setCamDisplayOrientation(int camDisplayOrientation) {
		this.camDisplayOrientation = camDisplayOrientation;
	}
	//////////////////////////SIMULATION STUFF

	  private double getmaxFocalLength(SimulationDataMax simData) {

		    double maxFocalLength;

		    // The simulation's single-pixel size is scaled by 10 and used as the scanned width and
		    // height.
		    double scanWidth = simData.getCameraInfos().getSinglePixW()*10; 
		    double scanHeight = simData.getCameraInfos().getSinglePixH()*10;


		    // atan(scan / 2f) * 360 / PI is the full view angle in degrees, i.e. 2·atan converted
		    // from radians.
		    double horizontalViewAngle = Math.atan(scanWidth/(float)(simData.getCameraInfos().getFocalLength()*2))*360/(float)Math.PI;
		    double verticalViewAngle = Math.atan(scanHeight/(float)(simData.getCameraInfos().getFocalLength()*2))*360/(float)Math.PI;

		    // Dividing by 57.29578 turns the half-angle back into radians, so tan gives scan / 2f.
		    // Each bound therefore reduces to formatDimension · f / scan; for example, 24 · 23 / 6
		    // = 92.
		    float _maxFLLandscape = (float) (simData.getCameraFormat().getFormatWidth()/(Math.tan(horizontalViewAngle/(2*57.29578f)) *2));
		    float _maxFLPortrait = (float) (simData.getCameraFormat().getFormatHeight()/(Math.tan(verticalViewAngle/(2*57.29578f))*2));

		    
		    // The tighter of the landscape and portrait bounds wins.
		    maxFocalLength = (float) ((_maxFLLandscape <_maxFLPortrait) ?_maxFLLandscape:_maxFLPortrait );

		    // Floors to a multiple of 10 with a floating remainder: 92 becomes 90, and 87.4
		    // becomes 80.
		    return (float) (maxFocalLength - maxFocalLength%10);
		 }
	  
	  public CameraParameters getCameraParameter(){
		  return ViewFinderApplication.CameraParameter;
	  }


	  /**
	   * Returns the standard camera's own parameters object directly, not the stored
	   * standardCamPam copy.
	   */
	  public CameraParameters getOrgCameraParameter(){
		  
		  return this.standardCamera.cameraParameter;
	  }
	  
	  /**
	   * Stores a copy as the standard camera's saved parameters. The active static parameters and
	   * the simulations are left unchanged.
	   */
	  public void setOrgCameraParameter(CameraParameters camParam){
		  
		  this.standardCamPam = new CameraParameters(camParam.getVerticalViewAngle(), camParam.getHorizontalViewAngle(),camParam.getFocalLength());
	  }
	  
	  public void setOrgSecondCameraParameter(CameraParameters camParam){
		   
		  this.secondCamPam = new CameraParameters(camParam.getVerticalViewAngle(), camParam.getHorizontalViewAngle(),camParam.getFocalLength());
	  }
	  
	  public Size getPreviewSize(){
		  return this.previewSize;
	  }
	  
	  public void setPreviewSize(Size size){
		  this.previewSize  =  size;
	  }

	public Size getPictureSize() {
		return pictureSize;
	}


	public void setPictureSize(Size pictureSize) {
		this.pictureSize = pictureSize;
	}


	/**
	 * Builds the data for a captured picture from the active mode's focal length: the current
	 * value in zoom mode, the focused fixed-simulation prime in prime mode. For any other modus,
	 * it returns the previously built object, which may be null.
	 */
	public SimulatedPictureData getSimulatedPictureData() {
		
		
		if (this.modus == 0 ){
			CameraFormatSimulationInfo previewLayoutInfo2 = new CameraFormatSimulationInfo(this.camFormat, this.focalLength, this.lensAdapter.getCurrentAdapter());
			pictureSim = new SimulatedPictureData(this.pictureSize, previewLayoutInfo2, CameraParameter, savingModus, this.JPGCompressRate,new String(this.currentProject),this.wideAngleAdapterManager.getActiveAdapter().getAdapterValue(),this.camDisplayOrientation);
		}
		
		if (this.modus == 1 ){
			CameraFormatSimulationInfo previewLayoutInfo2 = new CameraFormatSimulationInfo(this.camFormat, ViewFinderApplication.simulationData_fixed.getSimulationData().get(ViewFinderApplication.simulationData_fixed.getfocusedFL()).getFocalLength(), this.lensAdapter.getCurrentAdapter());
			pictureSim = new SimulatedPictureData(this.pictureSize, previewLayoutInfo2, CameraParameter, savingModus, this.JPGCompressRate,new String(this.currentProject),this.wideAngleAdapterManager.getActiveAdapter().getAdapterValue(),this.camDisplayOrientation);
		}
		return this.pictureSim;
	}


	public int getChosenPicSize() {
		return chosenPicSize;
	}


	public void setChosenPicSize(int chosenPicSize) {
		this.chosenPicSize = chosenPicSize;
	}

	public int getJPGCompressRate() {
		return JPGCompressRate;
	}


	public void setJPGCompressRate(int jPGCompressRate) {
		JPGCompressRate = jPGCompressRate;
	}


	public int getSavingModus() {
		return savingModus;
	}


	public void setSavingModus(int savingModus) {
		this.savingModus = savingModus;
	}





	
	/**
	 * Reset the Camera parameters and recalculate the simulation view
	 * @param params
	 */
	public void resetCameraParameters(CameraParameters params){
		
		ViewFinderApplication.CameraParameter = new CameraParameters(params.getVerticalViewAngle(), params.getHorizontalViewAngle(),params.getFocalLength());
		this.standardCamPam = new CameraParameters(params.getVerticalViewAngle(), params.getHorizontalViewAngle(),params.getFocalLength());
		
		
		this.camFormatLayoutInfo = new CameraFormatSimulationInfo(this.camFormat, this.focalLength, this.lensAdapter.getCurrentAdapter());
		ViewFinderApplication.simulationData_maximized = new SimulationDataMax(this.display_width, this.display_height,this.camFormatLayoutInfo,previewSize,CameraParameter,this.wideAngleAdapterManager.getActiveAdapter().getAdapterValue());
	 	ViewFinderApplication.simulationData_fixed = new SimulationDataFixed(this.display_width, this.display_height, this.camFormat,this.choosen_lensList,this.flFocuser,previewSize,CameraParameter,this.lensAdapter.getCurrentAdapter(),this.wideAngleAdapterManager.getActiveAdapter().getAdapterValue());
	 	this.maxFln = (float)this.getmaxFocalLength(ViewFinderApplication.simulationData_maximized);
	 	
	 	this.savePreferences();
	}

	public ArrayList<FreeZoomLense> getFreeZoomLenses() {
		return freeZoomLenses;
	}

	public void setFreeZoomLenses(ArrayList<FreeZoomLense> freeZoomLenses) {
		// The catalogue is copied, but chosenFreeLenseId and freeZoomLense are left as they are.
		// Later lookups index the new list with the old id.
		this.freeZoomLenses =  new ArrayList<FreeZoomLense>(freeZoomLenses) ;
	}

	public int getChosenFreeLenseId() {
		return chosenFreeLenseId;
	}


	/** Sets the choosen free lense and returns true if the selected freezoom lense is out of bounds**/
	public boolean setChosenFreeLenseId(int chosenFreeLenseId) {
		this.chosenFreeLenseId = chosenFreeLenseId;
		
		boolean bounds = false;
		
		if (this.freeZoomLenses.get(this.chosenFreeLenseId).getMaxfln() > this.maxFln  ||  this.freeZoomLenses.get(this.chosenFreeLenseId).getMinFln() > this.maxFln){
			this.fzlOutOfBounds = true;
			
			this.freeZoomLense = new FreeZoomLense(this.freeZoomLenses.get(this.chosenFreeLenseId).getMinFln(), this.freeZoomLenses.get(this.chosenFreeLenseId).getMaxfln());
			if (this.freeZoomLenses.get(this.chosenFreeLenseId).getMaxfln() > this.maxFln)
				this.freeZoomLense.setMaxfln(this.maxFln);
			if (this.freeZoomLenses.get(this.chosenFreeLenseId).getMinFln() > this.maxFln)
				this.freeZoomLense.setMinFln(this.maxFln);
			bounds = true;
		}
		else{
			this.fzlOutOfBounds = false;
			this.freeZoomLense = new FreeZoomLense(this.freeZoomLenses.get(this.chosenFreeLenseId).getMinFln(), this.freeZoomLenses.get(this.chosenFreeLenseId).getMaxfln());
			
		}
		this.focalLength = this.freeZoomLense.getMinFln();
		this.camFormatLayoutInfo=new CameraFormatSimulationInfo(this.camFormat, this.focalLength, this.lensAdapter.getCurrentAdapter());
		ViewFinderApplication.simulationData_maximized = new SimulationDataMax(this.display_width, this.display_height,this.camFormatLayoutInfo,previewSize,CameraParameter,this.wideAngleAdapterManager.getActiveAdapter().getAdapterValue());
		return bounds;
	}

	
	////////VIEWSTATE///////////
	public void setListViewState(Parcelable parcel){
		this.listViewState = parcel;
	}
	
	public Parcelable getListViewState(){
		return this.listViewState;
	}

	/**
	 * Returns the flag of the active mode. The zoom flag is set only by changeFormat,
	 * getFreeZoomLense and setChosenFreeLenseId.
	 */
	public Boolean lensesOutOfBounds(){
		if (this.modus == 1) return this.flOutOfBounds;
				else
					return this.fzlOutOfBounds;
	}


	public boolean getCameraParameterError() {
		return this.cameraParameterError;
	}


	public void setCameraParameterError() {
		this.cameraParameterError = true;
	}


	/**
	 * True from onCreate until initSimulationData or switchCamera completes.
	 */
	public boolean app_is_not_initialized() {
		return this.created_butnot_init;
	}
	
	/**
	 * Both accessors copy the string, so callers never share the stored instance.
	 */
	public String getCurrentProject(){
		return new String(this.currentProject);
	}
	public void setCurrentProject(String str){
		this.currentProject = new String(str);
	}

	public GalleryInitializer getmGalleryIniter() {
		return mGalleryIniter;
	}


	public void setmGalleryIniter(GalleryInitializer mGalleryIniter) {
		this.mGalleryIniter = mGalleryIniter;
	}


	public Boolean showUpdateChangeDlg() {
		return this.showUpdateChangesDlg;
	}

	public void setUpdateChangeDlgShown(){
		this.showUpdateChangesDlg = false;
	}


	public boolean lensShortCutTaken() {
		return this.lensShortCutTaken;
	}


	public void setlensShortCutTaken(boolean lensShortCutTaken2) {
		this.lensShortCutTaken = lensShortCutTaken2;
		
	}


	public LensAdapter getLensAdapter() {
		return this.lensAdapter;
	}
	
	
	/**
	 * Rebuilds both simulations and maxFln by reapplying the current adapter factor.
	 */
	public void reCalculateSimulation(){
		this.setLensAdapter(this.lensAdapter);
	}
	
	
	/**
	 * Copies the adapter and rebuilds both simulations with it, then recomputes maxFln.
	 * shootingSettings still holds the previous adapter object until setShottingSettings runs,
	 * which is why loadPreset calls it next.
	 */
	public void setLensAdapter(LensAdapter lensAdapter) {
		this.lensAdapter = new LensAdapter(lensAdapter.getCurrentAdapter());
		this.camFormatLayoutInfo=new CameraFormatSimulationInfo(this.camFormat, this.focalLength, lensAdapter.getCurrentAdapter());
		ViewFinderApplication.simulationData_maximized = new SimulationDataMax(this.display_width, this.display_height,this.camFormatLayoutInfo,previewSize,CameraParameter,this.wideAngleAdapterManager.getActiveAdapter().getAdapterValue());
	 	ViewFinderApplication.simulationData_fixed = new SimulationDataFixed(this.display_width, this.display_height, this.camFormat,this.choosen_lensList,this.flFocuser,previewSize,CameraParameter,lensAdapter.getCurrentAdapter(),this.wideAngleAdapterManager.getActiveAdapter().getAdapterValue());
	 	this.maxFln = (float)this.getmaxFocalLength(ViewFinderApplication.simulationData_maximized);
	}

	public ShootingSettings getShootingSettings() {
		return shootingSettings;
	}


	public String getStandardCaption() {
		return standardCaption;
	}


	public void setStandardCaption(String standardCaption) {
		this.standardCaption = standardCaption;
		// Rebuilds the shooting settings so they carry the new caption.
		this.setShottingSettings(this.shootingSettings);
		
	}


	/**
	 * Copies the flash, prefix and color fields from the argument. The lens adapter and standard
	 * caption come from this application instead.
	 */
	public void setShottingSettings(ShootingSettings shootingSettings) {
		
		this.shootingSettings = new ShootingSettings(shootingSettings.getFlashSettings(),shootingSettings.isSkipCaptionInput(),shootingSettings.getFileNamePrefix(), shootingSettings.isPrefixisProject(),shootingSettings.getFillColor(),this.lensAdapter,this.standardCaption);
	}
	
	/**
	 * Applies a preset in order: mode, lens choice, adapter, shooting settings (to pick up the new
	 * adapter), then format. The format comes last because changeFormat recomputes maxFln and
	 * reclamps the lenses against the final state.
	 */
	public void loadPreset(CadragePreset preset){
		this.changeModus(preset.getModus());
		if (this.modus == 0){
			int number = -1;
			int chosenNumber = 0;
			
			// On duplicates, the last catalogue zoom whose min and max exactly match wins. With no
			// match, index 0 is chosen.
			for (FreeZoomLense i : this.freeZoomLenses){
				number++;
				if (i.getMaxfln() == preset.getFreeZoomLens().getMaxfln() && i.getMinFln() == preset.getFreeZoomLens().getMinFln()){
					chosenNumber = number;
				}
			}
			this.setChosenFreeLenseId(chosenNumber);
		}
		else{
			// The copied list shares its entries with the catalogue, so setting the selected flags
			// here also changes the catalogue objects.
			ArrayList<PrimeLensesObject> freshList = new ArrayList<PrimeLensesObject>(this.getPrimeLenseList());
			for (PrimeLensesObject i : freshList)
				if (preset.getPrimeLensesList().contains(i.primelense))
					i.selected = true;
				else
					i.selected = false;
			this.setPrimeLenseList( freshList);
		}
		this.setLensAdapter(preset.getLensAdapter());
		this.setShottingSettings(this.shootingSettings);
		this.setformatID(preset.getFormatID());
	}


	/**
	 * Writes a header with the device model and OS release into a log file under external storage,
	 * replacing any old file. It then starts a logcat process directed at that file. Any exception
	 * is printed, and logging simply does not start.
	 */
	public void start2writeLog() {
		
		try {
			final String filePath = Environment.getExternalStorageDirectory().getPath() + File.separatorChar + "jalmeto"
			+ File.separatorChar + "cadrage" + File.separatorChar + "logfile" + File.separatorChar + "logcat_cadrage.txt";
		
			String out = this.getString(R.string.mail_feedback_device)+Build.MODEL+"\n";
			
			out += this.getString(R.string.mail_feedback_androidversion)+Build.VERSION.RELEASE+"\n\n";
			
			File file = new File(filePath);

			// create the parent directory if missing

			if (!file.getParentFile().exists()) {
				// The parent directories must exist before the FileOutputStream opens the file.
				file.getParentFile().mkdirs();
			}
			if (file.exists())
				file.delete();
			
			
			FileOutputStream fOut;

			fOut = new FileOutputStream(file);
			
			
			 OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
			 myOutWriter.append(out);
			 myOutWriter.close();
			 
			 fOut.close();
			
			
			// The handle is kept so stop2writeLog, or onTerminate, can end the process.
			logprocess = Runtime.getRuntime().exec("logcat -f "+file.getAbsolutePath());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
	public void stop2writeLog(){
		try{
			// Null when logging was never started; destroy is skipped in that case.
			if (this.logprocess != null)
				this.logprocess.destroy();
		}
		catch (Exception c){
			c.printStackTrace();
		}
	}

	
	//////////// LOG STOPER 
	
	private class LogStoper extends Thread{
		/**
		 * Waits 60000 ms, then ends logcat capture. Failures of either step are swallowed.
		 */
		public void run(){
			try {
				sleep(60000);
			} catch (Exception e) {
			}
			try{
				stop2writeLog();
			}
			catch (Exception e){
				
			}
		}
	}

	/**
	 * @return the wideAngleAdapterManager
	 */
	public WideAngleAdapterManager getWideAngleAdapterManager() {
		return wideAngleAdapterManager;
	}
	
	
	/**
	 * Stores a copy for the second camera and saves it. The active parameters and the simulations
	 * are not rebuilt here.
	 */
	public void resetSecondCameraParameters(CameraParameters params){
		
		this.secondCamPam = new CameraParameters(params.getVerticalViewAngle(), params.getHorizontalViewAngle(),params.getFocalLength());
		
	 	
	 	this.savePreferences();
	}	
	
	/**
	 * Keeps parameters that loadPrefs already read, and only falls back to the second camera's own
	 * values when none were stored.
	 */
	public void initSecondCamPam (){
		if (this.secondCamPam == null)
			this.secondCamPam = new CameraParameters(secondCamera.cameraParameter.getVerticalViewAngle(), secondCamera.cameraParameter.getHorizontalViewAngle(),secondCamera.cameraParameter.getFocalLength());
	}
	
	
	/**
	 * On a dual device, the second camera is the tele camera when the standard camera is at least
	 * as wide in both angles. For example, standard 60/45 and second 30/22 returns the second.
	 * Otherwise, or on a single camera, it returns the standard one.
	 */
	public CameraDevice getTeleCamera (){
		if ( ! this.isDualCameraDevice || this.standardCamera == null || this.secondCamera == null)
			return this.standardCamera;
		else
			if ( this.standardCamera.cameraParameter.getVerticalViewAngle() >= this.secondCamera.cameraParameter.getVerticalViewAngle() && this.standardCamera.cameraParameter.getHorizontalViewAngle() >= this.secondCamera.cameraParameter.getHorizontalViewAngle())
				return this.secondCamera;
		
		return this.standardCamera;
	}
	
	/**
	 * Mirrors getTeleCamera. When both angles are equal, wide is the standard camera and tele is
	 * the second.
	 */
	public CameraDevice getWideCamera (){
		if ( ! this.isDualCameraDevice  || this.standardCamera == null || this.secondCamera == null)
			return this.standardCamera;
		else
			if ( this.standardCamera.cameraParameter.getVerticalViewAngle() >= this.secondCamera.cameraParameter.getVerticalViewAngle() && this.standardCamera.cameraParameter.getHorizontalViewAngle() >= this.secondCamera.cameraParameter.getHorizontalViewAngle())
			return this.standardCamera;
		
			return this.secondCamera;
	}
	

	/**
	 * Reset the camera parameters and recalculate the simulation view if necessary
	 * @param cameraID
	 */
	public void switchCamera(String cameraID){
		
		
		ViewFinderApplication.CameraParameter = null;
	
		// TextUtils.equals also accepts null ids. Any id other than the standard camera's selects
		// the stored second-camera parameters, so secondCamPam has to be set.
		if (TextUtils.equals(cameraID, this.standardCamera.cameraID))
			ViewFinderApplication.CameraParameter = new CameraParameters(this.standardCamPam.getVerticalViewAngle(), this.standardCamPam.getHorizontalViewAngle(),this.standardCamPam.getFocalLength());
		else
			ViewFinderApplication.CameraParameter = new CameraParameters(this.secondCamPam.getVerticalViewAngle(), this.secondCamPam.getHorizontalViewAngle(),this.secondCamPam.getFocalLength());
		
		if (ViewFinderApplication.CameraParameter == null){
			
			ViewFinderApplication.CameraParameter = new CameraParameters(standardCamera.cameraParameter.getVerticalViewAngle(), standardCamera.cameraParameter.getHorizontalViewAngle(),standardCamera.cameraParameter.getFocalLength());
		}
		
		// maxFln is recomputed with the fixed 23.0 reference used at startup. choosen_lensList is
		// not refiltered against it here.
		this.maxFln = (float)this.getmaxFocalLength(new SimulationDataMax(this.display_width, this.display_height, new CameraFormatSimulationInfo(this.camFormat, 23.0d, this.lensAdapter.getCurrentAdapter()), this.previewSize, ViewFinderApplication.CameraParameter,this.wideAngleAdapterManager.getActiveAdapter().getAdapterValue()));

		this.camFormatLayoutInfo = null;
		ViewFinderApplication.simulationData_fixed = null;
		ViewFinderApplication.simulationData_maximized = null;
		
		
		
		
		
		
		// Both simulations are rebuilt from scratch with the new camera parameters and the
		// unchanged format, lenses, focus and adapter.
		this.camFormatLayoutInfo = new CameraFormatSimulationInfo(this.camFormat, this.focalLength, this.lensAdapter.getCurrentAdapter());
		ViewFinderApplication.simulationData_maximized = new SimulationDataMax(this.display_width, this.display_height,this.camFormatLayoutInfo,previewSize,CameraParameter,this.wideAngleAdapterManager.getActiveAdapter().getAdapterValue());
	 	ViewFinderApplication.simulationData_fixed = new SimulationDataFixed(this.display_width, this.display_height, this.camFormat,this.choosen_lensList,this.flFocuser,this.previewSize,CameraParameter,this.lensAdapter.getCurrentAdapter(),this.wideAngleAdapterManager.getActiveAdapter().getAdapterValue());
		
	 	this.created_butnot_init = false;
	}



	/**
	 * Always returns false, so the change-log dialog is never requested.
	 */
	public boolean showChangeLogDLG() {
		
		return false;
	}
	
	
	
}
