/*
 * Runs the landscape viewfinder screen: it places a simulation view over the camera preview and
 * lets the user change the simulated focal length with buttons, pinch, held buttons or a typed
 * value. It also handles photo capture, video recording, the slide-up menus and the dialogs that
 * lead to other screens. Most state lives in the shared ViewFinderApplication object. The activity
 * copies focal length, format, lens and simulation data from it in onCreate, onResume and the
 * update methods, and writes the focal length or chosen lens back before shots, pauses and camera
 * switches. The simulation view sits in a static field; startSimulating creates it, and onResume
 * later restarts or rebuilds it depending on the overlay-surface callbacks. In mode 0 the focal
 * length is a continuous value inside the zoom lens range, while modes 1 and 2 pick it by index
 * from a fixed list of lenses.
 */
package com.jalmeto.cadrage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaActionSound;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmeto.cadrage.gallery.objects.GalleryInitializer;
import com.jalmeto.cadrage.presetdb.PresetDBHelper;
import com.jalmeto.cadrage.viewfinder.NewGuideActivity;
import com.jalmeto.cadrage.viewfinder.UpdateActivity;
import com.jalmeto.cadrage.viewfinder.objects.CadrageFlashSettings;
import com.jalmeto.cadrage.viewfinder.objects.CadragePreset;
import com.jalmeto.cadrage.viewfinder.objects.CameraFormat;
import com.jalmeto.cadrage.viewfinder.objects.CameraFormatSimulationInfo;
import com.jalmeto.cadrage.viewfinder.objects.FreeZoomLense;
import com.jalmeto.cadrage.viewfinder.objects.InputMethod;
import com.jalmeto.cadrage.viewfinder.objects.LensAdapter;
import com.jalmeto.cadrage.viewfinder.objects.ShootingSettings;
import com.jalmeto.cadrage.viewfinder.simulationview.AbstractSimulationView;
import com.jalmeto.cadrage.viewfinder.simulationview.IDualCamDelegate;
import com.jalmeto.cadrage.viewfinder.simulationview.ISurfaceExistsObserver;
import com.jalmeto.cadrage.viewfinder.simulationview.SimulationDataFixed;
import com.jalmeto.cadrage.viewfinder.simulationview.SimulationDataMax;
import com.jalmeto.cadrage.viewfinder.simulationview.SimulationViewSupplier;
import com.jalmeto.cadrage.viewfinder.util.ApplicationInitializer;
import com.jalmeto.cadrage.viewfinder.util.FocalLengthStringBuilder;
import com.jalmeto.cadrage.viewfinder.util.OnPanTouchListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives overlay-surface callbacks from the simulation view, which decide whether onResume
 * restarts or rebuilds it, and the dual-camera and recording callbacks through IDualCamDelegate.
 */
public class ViewFinderMainActivity extends Activity implements
		ISurfaceExistsObserver, IDualCamDelegate

{

	/**
	 * Request code passed to startActivityForResult for the focal length input; onActivityResult
	 * only acts on results that carry this code and a non-null Intent.
	 */
	static final int INPUT_ACTIVITY_ID = 44;
	static final int FormatChooserId =  22;
	/**
	 * Simulated focal length in mm. In mode 0 it is the free zoom value; in modes 1 and 2 it
	 * follows the lens at fln_focuser. focalLengthUpdater also reads it from its own thread on
	 * every loop.
	 */
	private float focalLength;
	private MediaActionSound mediaActionSound;
	/**
	 * The widgets are static so that the static setFLength can reach them; onCreate and
	 * bindUIButtons reassign them from the current layout each time.
	 */
	private static Button focalLengthInputBtn;
	private static TextView focalLength_label;
	private static TextView lensSpeedLabel;
	private static TextView lensSpeedAdapterLabel;
	private static ImageButton focalLengthplusBtn;
	private static ImageButton focalLengthminusBtn;
	private static ImageButton formatBtn;
	private static TextView formatBtnCaption;
	private static RelativeLayout formatChooseBtn;
	private static RelativeLayout recordingView;
	private static TextView recordingTimeLabel;
	private static ImageView tallyLightBtn;
	private static RelativeLayout formatMenu;
	private static RelativeLayout lensMenu;
	private static RelativeLayout formatDummy;
	private static ImageButton captureBtn;
	private static ImageButton recordButton;
	private static TextView capture_mode_menu_label;
	private static ImageView capture_mode_menu_image;
	private static ImageButton fotovideoModeBtn;

	private static ImageButton formatSaveBtn;
	private static ImageButton formatLoadBtn;
	private static TextView lensTyp;
	private static TextView lensList;
	private static TextView lensAdapter;
	private static TextView lensTitle;
	/**
	 * Short adapter text shown beside the focal length while an adapter is in use. It is reset to
	 * empty in onCreate, then filled from the shooting settings there or from the adapter dialog.
	 */
	private static String speedBoster;

	private static ImageButton lenstypBtn;
	private static ImageButton lensListBtn;
	private static ImageButton wideAdapterBtn;
	private static ImageButton lensAdapterBtn;
	private static ImageButton infoBtn;
	private static ImageButton flashBtn;
	private static ImageButton settingsBtn;
	private static ImageButton galleryBtn;

	private FreeZoomLense freeZoomLense;
	private CameraFormat camFormat;
	private CameraFormatSimulationInfo camFormatLayoutInfo;

	/**
	 * 0 means free zoom and 1 the fixed lens list. A tap in fixed mode switches it between 1 and 2
	 * to drive the view's third simulation mode. Elsewhere only the value 0 is treated as zoom.
	 */
	private int modus;

	/**
	 * Static, so one simulation view can outlive a single activity instance. Null means no view
	 * exists, and most handlers then do nothing. startSimulating only builds a new view while this
	 * is null, which is why every path that leaves the screen for good releases it and sets it to
	 * null.
	 */
	static private AbstractSimulationView sView;


	
	private SimulationDataMax simulationData_maximized;
	private SimulationDataFixed simulationData_fixed;

	/**
	 * Index of the selected lens in simulationData_fixed's list. The increase and decrease
	 * handlers keep it between 0 and size - 1.
	 */
	private int fln_focuser;
	private ViewFinderApplication app;
	/**
	 * Repeat thread that runs while a focal length button is held in zoom mode. The button's
	 * ACTION_UP stops it and drops the reference, so a new one is created for each long press.
	 */
	private focalLengthUpdater flIncreaser;
	private ScaleGestureDetector mScaleDetector;
	/**
	 * True from pinch start to pinch end. While it is set, one-finger pans and long-press focus
	 * points are ignored so a pinch does not also trigger them.
	 */
	private boolean inScaleMode;
	/**
	 * Pinch factor collected since the pinch began; 1.0 means the focal length saved at pinch
	 * start.
	 */
	private float saveScale = 1.0f;
	private boolean tookAFoto = false;

	/**
	 * Record which slide-up menu is open. The show and hide methods flip them, and the touch and
	 * click handlers read them so a tap can close an open menu instead of acting on the view.
	 */
	private boolean isShowingFormatMenu = false;
	private boolean isShowingLensMenu = false;
	private boolean isShowingSettingsMenu = false;

	private static RelativeLayout settingsMenu;


	
	private static RelativeLayout settingsMenuContainer;

	
	private static RelativeLayout formatMenuAnimationDummy;
	private static RelativeLayout formatMenuContainer;
	private static RelativeLayout lensMenuContainer;
	private static RelativeLayout lensMenuAnimationDummy;

	private static RelativeLayout settingsMenuAnimationDummy;

	private ProgressDialog mProgress;

	

	/**
	 * Focal length at the moment a pinch began; onScale multiplies it by saveScale instead of
	 * compounding event by event.
	 */
	private float savedFocalLength;

	/**
	 * Presets read from the preset database by presetUpdate in onResume. savePackageClick checks
	 * it for duplicates and appends new entries.
	 */
	private ArrayList<CadragePreset> presetList;

	private boolean showFormatMenu;

	private boolean showLensMenu;

	private boolean showSettingsMenu;

	private OnPanTouchListener mSwipeTouchDetector;

	/**
	 * Local mirror of app.appInVideoRecordingModus. The mode toggle button reads it to decide
	 * whether to switch to photo or to video.
	 */
	private boolean appinRecordingModus;

	/**
	 * Static because setFLength reads it. onResume and both update methods refresh it from the
	 * app's lens adapter.
	 */
	private static boolean adapterIsSet;

	/**
	 * Set true when the overlay surface is destroyed and false when it is created. While it is
	 * true, onResume and the other restart paths rebuild the view instead of restarting the
	 * existing one.
	 */
	private boolean reCreateSimulation;
	/**
	 * Last touch position on the simulation view; a long press passes it to the view as the point
	 * of interest.
	 */
	private Point lastTouchPoint;
	/**
	 * True between startRecording and stopRecording. The record button starts or stops recording
	 * depending on it.
	 */
	private boolean recordingStarted;

	private boolean takeFoto;
	private PowerManager.WakeLock wl;
	private Timer videoTimer;
	private Timer recLightTimer;

	/**
	 * System time in ms when recording started; the timer label shows the time elapsed since then.
	 */
	private long startVideoTime;
	/**
	 * Milliseconds of holding a focal length button over which focalLengthUpdater halves or
	 * doubles the sine of the half field of view.
	 */
	private static final long TIME_FACTOR = 7000;
	static final int SCREENWIDTH_FORMAT_LONG = 1100;

	private static final String DISTANBLUE_STORE_URL = "https://play.google.com/store/apps/details?id=com.jalmeto.cadrage";
	
	/**
	 * While true, onBackPressed ignores the back key. Within this class it is only ever set to
	 * false.
	 */
	private boolean inputDlg_shown;
	/**
	 * Built while the activity is constructed on the main thread, so the no-argument Handler posts
	 * to the main looper. Messages sent by focalLengthUpdater are therefore handled there, and
	 * each applies the value stored under FocalLength to the view.
	 */
	private Handler GUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle vals = msg.getData();
			double focalLength = vals.getDouble("FocalLength");
			setnewfocalLength(focalLength);

		}
	};
		
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Per-instance flags are reset first. reCreateSimulation starts true, so the following
		// onResume rebuilds the view unless overlaySurfaceWasCreated has already cleared it.
		appinRecordingModus=false;
		speedBoster = "";
		inScaleMode = false;
		reCreateSimulation = true;
		adapterIsSet = false;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// the activity is rotated to LANDSCAPE orientation
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// the activity runs in fullscreen and keeps the screen on
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The layout must be set before the findViewById calls below, which otherwise return null.
		setContentView(R.layout.vf_main_layout);
		inputDlg_shown = false;

		infoBtn = (ImageButton) findViewById(R.id.main_infoBtn);
		formatChooseBtn = (RelativeLayout) findViewById(R.id.main_formatBtn);
		formatBtnCaption = (TextView) findViewById(R.id.main_formatBtn_caption);
		focalLengthInputBtn = (Button) (findViewById(R.id.main_focalLengthInput));
		focalLengthplusBtn = (ImageButton) (findViewById(R.id.main_focalLengthplusBtn));
		focalLengthminusBtn = (ImageButton) (findViewById(R.id.main_focalLengthminusBtn));
		captureBtn = (ImageButton) (findViewById(R.id.main_caputrephotoBtn));
		galleryBtn = (ImageButton) (findViewById(R.id.main_galleryBtn));
		recordButton = (ImageButton) (findViewById(R.id.main_captureVideoBtn));
		fotovideoModeBtn = (ImageButton) (findViewById(R.id.capture_mode_button));
		recordingView = (RelativeLayout) (findViewById(R.id.main_video_timer));

		recordingTimeLabel = (TextView) (findViewById(R.id.main_video_timer_label));
		tallyLightBtn = (ImageView) (findViewById(R.id.main_video_timer_light));

		focalLength_label = (TextView) (findViewById(R.id.main_focalLength_label));
		lensSpeedLabel = (TextView) (findViewById(R.id.main_focalLength_label_speed));

		lensSpeedAdapterLabel = (TextView) (findViewById(R.id.main_speedbooster_label));
		capture_mode_menu_image = (ImageView) (findViewById(R.id.capture_mode_menu_image));

		capture_mode_menu_label = (TextView) (findViewById(R.id.capture_mode_menu_label));



		// The app object is read before any label is filled, because setFLength, getFormatString
		// and the mode bindings all use values copied from it.
		app = ((ViewFinderApplication) getApplicationContext()).getInstance();
		// reinitialize the application if it is not initialized
		if (app.app_is_not_initialized()) {
			DisplayMetrics displaymetrics = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay()
					.getMetrics(displaymetrics);
			int rw = getWindowManager().getDefaultDisplay().getRotation();
			int hi = displaymetrics.heightPixels;
			int wi = displaymetrics.widthPixels;
			if (hi > wi) {
				int h = hi;
				hi = wi;
				wi = h;
			}
			ApplicationInitializer init = new ApplicationInitializer(app);
			init.reInitApplication(this, wi, hi, rw);
			init.release();
		}
		// Copies the standard camera's orientation into the app while the app still reports -999,
		// and restores the recording UI when the app was left in video mode.
		setCameraDisplayOrientation();

		ShootingSettings setMe = app.getShootingSettings();
		// The adapter text is only read when the shooting settings carry an adapter; otherwise
		// speedBoster keeps the empty value set above.
		if (setMe.getLensAdapter() != null) {
			speedBoster = setMe.getLensAdapter().String4AdapterShort(
					setMe.getLensAdapter().getCurrentAdapter());
		}
		modus = app.getModus();
		focalLength = app.getFocalLength();
		freeZoomLense = app.getFreeZoomLense();
		camFormat = app.getcamFormat();
		camFormatLayoutInfo = app.getCamLayoutInfo();
		simulationData_maximized = app.getSimulationDataMax();
		simulationData_fixed = app.getSimulationDataFixed();
		// The lens index comes from the fixed simulation data, so a relaunch starts on the lens
		// chosen last time.
		fln_focuser = simulationData_fixed.getfocusedFL();
		



		// Toggles between photo and video capture. The label and icon are set here, the swap
		// between shutter and record button happens in ui2FotoModus or ui2RecordingModus, and the
		// settings menu is then closed.
		fotovideoModeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (appinRecordingModus) {
					capture_mode_menu_label.setText("Photo Mode");
					capture_mode_menu_image.setBackgroundResource(R.drawable.photo_mode);
					ui2FotoModus();
				} else {
					capture_mode_menu_label.setText("Video Mode");
					capture_mode_menu_image.setBackgroundResource(R.drawable.video_mode);
					ui2RecordingModus();
				}
				hideSettingsMenu();

			}
		});


		// One button serves for both start and stop, chosen by recordingStarted.
		recordButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (recordingStarted) {
					stopRecording();
				} else {
					startRecording();
				}

			}
		});


		formatBtnCaption.setText(getFormatString());
		// In zoom mode the label shows the stored focal length; in fixed mode it shows the focal
		// length of the lens at fln_focuser.
		if (modus == 0)
			setFLength(focalLength);
		else {
			SimulationDataMax smx = simulationData_fixed.getSimulationData()
					.get(fln_focuser);
			setFLength(smx.getFocalLength());
		}

		// The caption area opens the format slide-up menu; the format list itself is reached
		// through formatBtn in that menu.
		formatChooseBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				formatMenuBtnClick();
			}
		});

		galleryBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				galleryBtnClick();
			}
		});

		infoBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				infoBtnClick();
			}

		});

		// Any open menu is closed first. A picture is taken only when a view exists, it is not
		// already in its photo state, and a saving mode is available (getSavingModus is not -1).
		// Otherwise a toast reports missing external storage.
		captureBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideAllMenus();
				if (sView != null) {
					if (!sView.inFotoMode()) {

						if ((app.getSavingModus() != -1)) {
							// The current focal length or lens is written to the app before the
							// shot, so the picture data and the saved preferences match the
							// screen. The gallery initializer is then reset to position 0, 0 for
							// the current project.
							appUpdated();
							sView.takeapicture(app.getSimulatedPictureData());
							app.setmGalleryIniter(new GalleryInitializer(0, 0,
									app.getmGalleryIniter().getGalleryViewModus(), 
									app.getCurrentProject()));
							app.savePreferences();

						} else {
							Toast toast = Toast.makeText(getBaseContext(),
									R.string.errortoast_noexternalstorage,
									Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2,
									toast.getYOffset() / 2);
							toast.show();
						}
					}
				}
			}

		});

		// Binds the plus, minus and label buttons for the current mode before checkListBoarders
		// sets whether they are enabled.
		if (modus == 0) {
			setFunctions_ZoomModus();
		} else {
			setFunctions_FixedModus();
		}
		checkListBoarders();
		// Comes last because it needs the simulation data and camera info loaded above.
		startSimulating();

	}

	/**
	 * Builds and attaches a simulation view only when none exists. On dual-camera devices using
	 * the new API, app.dualUsage picks the cameras: 0 passes the standard and second camera, 1 the
	 * tele camera and 2 the wide camera. For 1 and 2 the app first switches to that camera. Any
	 * exception in that branch turns the new API off and falls back to a standard-camera view.
	 * Other devices get a standard-camera view directly.
	 */
	private void startSimulating() {
		if (sView == null) {
			boolean useNewAPI = app.isUseNewAPI();
			int dualUssage = app.dualUsage;
			if (app.isDualCameraDevice && useNewAPI) {
				try {
					if (dualUssage == 0) {
						sView = SimulationViewSupplier.generateView(this,
								simulationData_maximized,
								simulationData_fixed, modus,
								app.getSimulatedPictureData(),
								app.getDisplayOptions(),
								app.getShootingSettings(), this,
								app.getCameraAPIModus(), app.standardCamera,
								app.secondCamera, useNewAPI, this);
						sView.setDualCamDelegate(this);
					}

					if (dualUssage == 1) {
						// Switching camera changes the app's layout info, zoom lens and simulation
						// data, so the local copies are reloaded before they are handed to the new
						// view.
						if (app.getTeleCamera().cameraID != app.standardCamera.cameraID) {
							app.switchCamera(app.getTeleCamera().cameraID);
							camFormatLayoutInfo = app.getCamLayoutInfo();
							camFormatLayoutInfo = app.getCamLayoutInfo();
							freeZoomLense = app.getFreeZoomLense();
							simulationData_fixed = app.getSimulationDataFixed();
							simulationData_maximized = app
									.getSimulationDataMax();
						}

						sView = SimulationViewSupplier.generateView(this,
								simulationData_maximized,
								simulationData_fixed, modus,
								app.getSimulatedPictureData(),
								app.getDisplayOptions(),
								app.getShootingSettings(), this,
								app.getCameraAPIModus(), app.getTeleCamera(),
								null, useNewAPI, this);
						sView.setDualCamDelegate(this);
					}
					if (dualUssage == 2) {

						if (app.getWideCamera().cameraID != app.standardCamera.cameraID) {
							app.switchCamera(app.getWideCamera().cameraID);
							camFormatLayoutInfo = app.getCamLayoutInfo();
							camFormatLayoutInfo = app.getCamLayoutInfo();
							freeZoomLense = app.getFreeZoomLense();
							simulationData_fixed = app.getSimulationDataFixed();
							simulationData_maximized = app
									.getSimulationDataMax();
						}

						sView = SimulationViewSupplier.generateView(this,
								simulationData_maximized,
								simulationData_fixed, modus,
								app.getSimulatedPictureData(),
								app.getDisplayOptions(),
								app.getShootingSettings(), this,
								app.getCameraAPIModus(), app.getWideCamera(),
								null, useNewAPI, this);
						sView.setDualCamDelegate(this);
					}

				} catch (Exception e) {
					// if something with the dual definition is breaking - save
					// the settings to disable the dual api next time.
					app.setUseNewAPI(false);

					// Saving stores the disabled flag, so later starts go straight to the
					// single-camera branch.
					app.savePreferences();

					sView = SimulationViewSupplier.generateView(this,
							simulationData_maximized, simulationData_fixed,
							modus, app.getSimulatedPictureData(),
							app.getDisplayOptions(),
							app.getShootingSettings(), this,
							app.getCameraAPIModus(), app.standardCamera, null,
							useNewAPI, this);
				}
			} else {
				sView = SimulationViewSupplier.generateView(this,
						simulationData_maximized, simulationData_fixed, modus,
						app.getSimulatedPictureData(),
						app.getDisplayOptions(), app.getShootingSettings(),
						this, app.getCameraAPIModus(), app.standardCamera,
						null, useNewAPI, this);
			}

			// The view fills the viewframe container, whose children are removed whenever the view
			// is released.
			sView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));

			((LinearLayout) findViewById(R.id.viewframe)).addView(sView);
			// In zoom mode, a touch while any menu is open only closes the menus. Otherwise it
			// feeds the pinch detector and, unless a pinch is running or two fingers are down, the
			// pan detector. Other modes only use the pan detector. Both detectors are fields
			// created by setTheGestureRecognizer in onResume, which runs before any touch arrives.
			if (modus == 0)
				sView.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (isShowingFormatMenu || isShowingLensMenu
								|| isShowingSettingsMenu) {
							hideAllMenus();
						} else {
							lastTouchPoint = new Point((int) event.getX(),
									(int) event.getY());
							// The pinch detector sees every event, so it can update inScaleMode
							// before the pan detector check below.
							mScaleDetector.onTouchEvent(event);

							if (!inScaleMode && event.getPointerCount() < 2)
								mSwipeTouchDetector.onTouch(v, event);
						}

						return true;
					}
				});
			else {
				sView.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {

						lastTouchPoint = new Point((int) event.getX(),
								(int) event.getY());

						mSwipeTouchDetector.onTouch(v, event);

						return true;
					}
				});
			}
		}

		// The welcome dialog comes first. The update screen is only shown when this is not a first
		// start, and it is marked as shown before it opens, so it appears only once.
		if (app.onFirstStart()) {
			show_fiststartDlg();
		} else if (app.showUpdateChangeDlg()) {
			app.setUpdateChangeDlgShown();
			show_UpdateDlg();
		}

	}

	// opens the camera format list activity
	private void formatBtnClick() {
		
		// Ignored when there is no view or it is in its photo state. Otherwise the view is paused
		// before the list opens, and onResume restarts or rebuilds it on return.
		if ((sView == null) || (sView.inFotoMode())) {
			// do nothing
		} else {
			Intent intent = new Intent();
			pauseSimulating();
			intent.setClass(ViewFinderMainActivity.this,
					CameraFormatListerNew.class);

			startActivity(intent);

		}
	}

	/**
	 * Same guard as formatBtnClick. The stored gallery initializer, reset after every shot,
	 * decides where the gallery opens.
	 */
	private void galleryBtnClick() {
	
		if ((sView == null) || (sView.inFotoMode())) {
			// do nothing
		} else {
			pauseSimulating();
			hideAllMenus();
		  app.getmGalleryIniter().launch(ViewFinderMainActivity.this);


		}
		
	}

	/**
	 * Closes the other two menus first so that only the settings menu can be open, then toggles
	 * it.
	 */
	private void infoBtnClick() {
	
		if (isShowingLensMenu)
			hideLensMenu();
		if (isShowingFormatMenu)
			hideFormatMenu();
		if (!isShowingSettingsMenu)
			showSettingsMenu();
		else
			hideSettingsMenu();

	}

	/**
	 * Pausing keeps the view object, so onResume can restart it with new data.
	 */
	private void pauseSimulating() {
		if (sView != null)
			sView.pause();
	}

	/**
	 * Unlike pauseSimulating, this releases the view and empties the container, so the next
	 * startSimulating must build a new one.
	 */
	private void stopSimulation() {
	
		if (sView != null) {
			sView.release();
			sView = null;
			((LinearLayout) findViewById(R.id.viewframe)).removeAllViews();
		}

	}

	/**
	 * Rebuilds the screen's state from the app on every resume. It recreates the gestures,
	 * re-initialises the app if needed, switches dual-camera devices back to the standard camera,
	 * reloads focal length and mode bindings, rebinds menus, reloads presets, and then restarts or
	 * rebuilds the simulation view.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Creates mScaleDetector and mSwipeTouchDetector, which the view's touch listeners call
		// into.
		setTheGestureRecognizer();
		app = ((ViewFinderApplication) getApplicationContext()).getInstance();

		if (app.app_is_not_initialized()) {
			DisplayMetrics displaymetrics1 = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay()
					.getMetrics(displaymetrics1);
			int rw = getWindowManager().getDefaultDisplay().getRotation();
			int hi = displaymetrics1.heightPixels;
			int wi = displaymetrics1.widthPixels;
			if (hi > wi) {
				int h = hi;
				hi = wi;
				wi = h;
			}
			ApplicationInitializer init = new ApplicationInitializer(app);
			init.reInitApplication(this, wi, hi, rw);
			init.release();
		}
		setCameraDisplayOrientation();

		adapterIsSet = app.getLensAdapter().isInUse();

		// Dual-camera devices always come back to the standard camera here. A rebuild through
		// startSimulating may then switch to the tele or wide camera again, depending on
		// dualUsage.
		if (app.isDualCameraDevice) {
			app.switchCamera(app.standardCamera.cameraID);
			camFormatLayoutInfo = app.getCamLayoutInfo();
			camFormatLayoutInfo = app.getCamLayoutInfo();
			freeZoomLense = app.getFreeZoomLense();
			simulationData_fixed = app.getSimulationDataFixed();
			simulationData_maximized = app.getSimulationDataMax();
		}

		camFormat = app.getcamFormat();
		focalLength = app.getFocalLength();
		camFormatLayoutInfo = app.getCamLayoutInfo();
		freeZoomLense = app.getFreeZoomLense();
		int mod = app.getModus();
		// Button bindings are only replaced when the app's mode differs from the bound one. A
		// local mode 2 from the tap toggle is set back to 1 when the app reports 1.
		if (modus != mod) {
			if (mod == 0) {
				setFunctions_ZoomModus();
				modus = mod;
			}
			if ((mod == 1)) {
				setFunctions_FixedModus();
				modus = mod;
			}

		}
		simulationData_fixed = app.getSimulationDataFixed();
		fln_focuser = simulationData_fixed.getfocusedFL();
		int m = app.getModus();
		// In zoom mode, setnewfocalLength also pushes the value into the view. It does nothing
		// without a view or in photo state, so setFLength follows to keep the label current either
		// way.
		if (m == 0) {
			setnewfocalLength(focalLength);
			setFLength(focalLength);
		}
		else {
			SimulationDataMax smx = simulationData_fixed.getSimulationData()
					.get(fln_focuser);
			setFLength(smx.getFocalLength());
		}
		formatBtnCaption.setText(getFormatString());
		simulationData_maximized = app.getSimulationDataMax();

		// When the app reports lenses out of bounds, a toast appends the app's maximum focal
		// length in mm to the warning text.
		if (app.lensesOutOfBounds()) {
			String msg = getString(R.string.warningtoast_lensesproblem);
			msg = msg + " " + app.getmaxFln() + "mm";
			Toast toast = Toast.makeText(getBaseContext(), msg, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2,
					toast.getYOffset() / 2);
			toast.show();
		}

		showLensMenu = false;
		showFormatMenu = false;
		showSettingsMenu = false;
		// bindUIButtons must run before any menu is shown or hidden, because it looks up the menu
		// views and sets their sizes.
		bindUIButtons();
		bindSettingsMenuLbl();
		presetUpdate();
		// A view outside simulation mode is restarted with fresh data while its surface still
		// exists, and rebuilt once the surface is gone. A view still in simulation mode is rebuilt
		// only when its surface was destroyed.
		if (!sView.inSimulationMode()) {
			if (!reCreateSimulation)
				sView.restart(simulationData_maximized,
						simulationData_fixed, m,
						app.getSimulatedPictureData(), app.standardCamera, this);
			else
				recreateTheView();
		} else {
			if (reCreateSimulation)
				recreateTheView();
		}

		checkListBoarders();
		hideAllMenusOnStart();
		System.gc();

	}

	/**
	 * Copies the standard camera's orientation into the app only while the app reports -999. It
	 * then switches the UI to recording mode if the app flag says video mode. onCreate and
	 * onResume both call it.
	 */
	public void setCameraDisplayOrientation() {

		ViewFinderApplication app = ((ViewFinderApplication) getApplicationContext())
				.getInstance();
		if (app.getCamDisplayOrientation() == -999)
			app.setCamDisplayOrientation(app.standardCamera.cameraOrientation);
		if (app.appInVideoRecordingModus)
			ui2RecordingModus();
	}

	/**
	 * The container is emptied even when no view existed, so startSimulating always adds into an
	 * empty frame.
	 */
	private void recreateTheView() {

		if (sView != null) {
			sView.release();
			sView = null;
		}
		((LinearLayout) findViewById(R.id.viewframe)).removeAllViews();
		startSimulating();

	}

	/**
	 * Back is ignored while the view is in its photo state or inputDlg_shown is set. Otherwise
	 * logging stops and preferences are saved before leaving. Without a view the activity simply
	 * finishes.
	 */
	@Override
	public void onBackPressed() {
		if (sView != null) {
			if (!sView.inFotoMode()) {
				if (!inputDlg_shown) {
					app.stop2writeLog();
					app.savePreferences();
					// When the rate dialog is shown, both of its buttons release the view and
					// finish the activity, so the view is not released here.
					if (app.timetoRate()) {
						show_RateItDlg();
					} else {
						// The static view is released and cleared here so that the next activity
						// instance builds a fresh one.
						finish();
						sView.release();
						sView = null;
						((LinearLayout) findViewById(R.id.viewframe))
								.removeAllViews();
						super.onBackPressed();
					}
				}
			}
		}else {app.stop2writeLog();super.onBackPressed();finish();}

	}

	/**
	 * Recording is cleaned up first so that timers and the saving dialog do not outlive the
	 * screen. Then the view is paused and the current focal length or lens is written to the app
	 * and saved.
	 */
	@Override
	public void onPause() {

		super.onPause();
		hideAllMenus();
		cleanUpVideo();
		if (sView != null) {
			pauseSimulating();
			appUpdated();
			app.savePreferences();
		}

	}

	/**
	 * Called before onResume when the input screen returns. An empty result changes nothing. A
	 * number is clamped to the zoom lens range and stored in the app, and onResume then applies it
	 * through setnewfocalLength. Example: with a 24–70 mm range, an input of 100 gives 70 and 10
	 * gives 24. Text that does not parse shows a number error toast.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((requestCode == INPUT_ACTIVITY_ID)
				&& (data != null)) {
				
				String result = data.getStringExtra("Input_Result");
				if(!result.equals("")){

				try {
					float l = Float.parseFloat(result);
					focalLength = l;
					if (focalLength > freeZoomLense.getMaxfln()) {
						focalLength = freeZoomLense.getMaxfln();
					}
					if (focalLength < freeZoomLense.getMinFln()) {
						focalLength = freeZoomLense.getMinFln();
					}
					app.setFocalLength(focalLength);
					checkListBoarders();
				} catch (NumberFormatException e) {
					Toast toast = Toast.makeText(getBaseContext(),
							R.string.errortoast_numberrror,
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2,
							toast.getYOffset() / 2);
					toast.show();
				}
				}
			}
		}
	

	// updates the format btn caption and restarts the simulation with the new format
	private void setnewFormat() {

		camFormat = app.getcamFormat();
		String t = getFormatString();
		formatBtnCaption.setText(t);
		focalLength = app.getFocalLength();
		camFormatLayoutInfo = app.getCamLayoutInfo();
		simulationData_maximized = app.getSimulationDataMax();
		simulationData_fixed = app.getSimulationDataFixed();
		int m = app.getModus();
		if (m == 0)
			setFLength(focalLength);
		else {
			SimulationDataMax smx = simulationData_fixed.getSimulationData()
					.get(fln_focuser);
			setFLength(smx.getFocalLength());
		}
		sView.restart(simulationData_maximized, simulationData_fixed, m,
				app.getSimulatedPictureData(), app.standardCamera, this);
	}


	// in zoom modus the focal length buttons and the lens menu button
	// must be bound again.

	private void setFunctions_ZoomModus() {

		// Clears the previous key and click listeners before binding zoom behaviour. A tap steps
		// by 0.1 mm, a long press starts a focalLengthUpdater thread, and lifting the finger stops
		// it.
		focalLengthInputBtn.setOnKeyListener(null);
		focalLengthInputBtn.setOnClickListener(null);
		focalLengthplusBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				focalLengthplusClick();
				checkListBoarders();

			}
		});



		// Returning true consumes the long press, so no extra 0.1 mm step fires when the finger
		// lifts.
		focalLengthplusBtn.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				flIncreaser = new focalLengthUpdater(true);
				flIncreaser.setRunning(true);
				flIncreaser.start();

				return true;
			}
		});

		focalLengthplusBtn.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returns false so the button still receives the event for its own click and
				// long-click handling. On ACTION_UP it stops a running repeat thread and refreshes
				// the enabled state.
				if ((event.getAction() == MotionEvent.ACTION_UP)) {

					if ((flIncreaser != null) && (flIncreaser.isRunning())) {
						flIncreaser.setRunning(false);
						flIncreaser = null;

					}
					checkListBoarders();
				}
				return false;
			}
		});

		focalLengthminusBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				focalLengthminusClick();
				checkListBoarders();

			}
		});

		focalLengthminusBtn.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				flIncreaser = new focalLengthUpdater(false);
				flIncreaser.setRunning(true);
				flIncreaser.start();

				return true;
			}
		});

		focalLengthminusBtn.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if ((event.getAction() == MotionEvent.ACTION_UP)) {

					if ((flIncreaser != null) && (flIncreaser.isRunning())) {
						flIncreaser.setRunning(false);
						flIncreaser = null;

					}
					checkListBoarders();

				}

				return false;
			}

		});

		// The focal length label button opens the lens menu, the same as in fixed mode.
		focalLengthInputBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				lensMenuClick();

			}
		});

	}

	// if in zoom-modus the user can insert the focal length by keyboard,
	// between the minimum value and the maximum value.
	private void insertBtnClick_freeZoom() {
		if ((sView == null) || (sView.inFotoMode())) {
			// do nothing
		} else {

			String float_string = getString(R.string.main_focallengthdialog_msg_firstpart);
			float_string += " ";
			String minfl = String.format("%.1f", freeZoomLense.getMinFln())
					.replaceAll(",", ".");
			String maxfl = String.format("%.1f", freeZoomLense.getMaxfln())
					.replaceAll(",", ".");
			float_string = float_string + minfl + " - " + maxfl + "mm";
			Intent intent = new Intent(ViewFinderMainActivity.this,
					InputMethod.class);
			intent.putExtra("INPUT_MINUS", 0);
			intent.putExtra("INPUT_SEPERATOR", 1);
			String fl = String.format("%.1f", focalLength);
			fl = fl.replaceAll(",", ".");
			intent.putExtra("INPUT_VALUE", fl);
			intent.putExtra("INPUT_MINUS", 0);
			intent.putExtra("INPUT_MSG", float_string);
			intent.putExtra("INPUT_TITLE",
					getString(R.string.main_focallengthdialog_title));
			startActivityForResult(intent,
		INPUT_ACTIVITY_ID);

		}
	}

	// method executed when the value is increased via button pressed.
	private void focalLengthplusClick() {
		// Steps by 0.1 mm only while a whole step still fits under the maximum, so the value never
		// passes it. With a 70 mm maximum, 69.9 moves to about 70.0, while 69.95 stays where it
		// is.
		if (!(sView == null) && !(sView.inFotoMode())) {
			if (focalLength <= (freeZoomLense.getMaxfln() - 0.1)) {
				focalLength += 0.1;
				// The new value goes into the layout info, from there into the maximized
				// simulation data, and then to the view together with the fixed data. The label is
				// updated last.
				camFormatLayoutInfo.setFocalLength(focalLength);
				simulationData_maximized.changeSettings(camFormatLayoutInfo);
				sView.changeSettings(simulationData_maximized,
						simulationData_fixed, modus);
				setFLength(focalLength);
			}

		}
	}

	private void focalLengthminusClick() {
		if (!(sView == null) && !(sView.inFotoMode())) {
			if (focalLength >= (freeZoomLense.getMinFln() + 0.1)) {
				focalLength -= 0.1;
				camFormatLayoutInfo.setFocalLength(focalLength);
				simulationData_maximized.changeSettings(camFormatLayoutInfo);
				sView.changeSettings(simulationData_maximized,
						simulationData_fixed, modus);
				setFLength(focalLength);
			}
		}
	}

	/**
	 * Shared by the repeat handler, the pinch and the resume and update paths. It does not clamp,
	 * so each caller bounds the value first or passes one read from the app.
	 */
	private void setnewfocalLength(double focalLength) {
		if (!(sView == null) && !(sView.inFotoMode())) {
			this.focalLength = (float) focalLength;
			camFormatLayoutInfo.setFocalLength(this.focalLength);
			simulationData_maximized.changeSettings(camFormatLayoutInfo);
			sView.changeSettings(simulationData_maximized,
					simulationData_fixed, modus);
			setFLength(this.focalLength);
		}
	}

	// if in fixed-modus the button bind must be different.
	private void setFunctions_FixedModus() {

		// The hold-to-repeat touch and long-click listeners from zoom mode are removed. In fixed
		// mode each press moves exactly one lens along the list.
		focalLengthInputBtn.setOnKeyListener(null);
		focalLengthminusBtn.setOnTouchListener(null);
		focalLengthplusBtn.setOnTouchListener(null);
		focalLengthminusBtn.setOnLongClickListener(null);
		focalLengthplusBtn.setOnLongClickListener(null);

		// Each tap moves exactly one lens; the click methods check the index bounds themselves.
		focalLengthplusBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				focalLengthIncreaseClick();
				checkListBoarders();

			}

		});
		focalLengthminusBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				focalLengthDecreaseClick();
				checkListBoarders();

			}

		});

		focalLengthInputBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				lensMenuClick();

			}
		});

	}

	// the method called when the list item is changed up
	private void focalLengthIncreaseClick() {
		// Moves to the next lens if there is one, takes its focal length, records the new index in
		// the fixed data, and refreshes the maximized data and the view. With lenses 24, 35 and 50
		// and index 1 (35 mm), a tap gives index 2 (50 mm); at index 2 nothing changes.
		if (!(sView == null) && !(sView.inFotoMode())) {

			if (fln_focuser < simulationData_fixed.getSimulationData().size() - 1) {
				fln_focuser++;
				focalLength = simulationData_fixed.getSimulationData()
						.get(fln_focuser).getFocalLength();

				setFLength(focalLength);
				simulationData_fixed.changeFocusedFl(fln_focuser);
				camFormatLayoutInfo.setFocalLength(focalLength);
				simulationData_maximized.changeSettings(camFormatLayoutInfo);
				sView.changeSettings(simulationData_maximized,
						simulationData_fixed, modus);
			}

		}
	}

	/**
	 * Mirror of focalLengthIncreaseClick: index 0 is the lower bound, so a tap on the first lens
	 * does nothing.
	 */
	private void focalLengthDecreaseClick() {

		if (!(sView == null) && !(sView.inFotoMode())) {

			if (fln_focuser > 0) {
				fln_focuser--;
				focalLength = simulationData_fixed.getSimulationData()
						.get(fln_focuser).getFocalLength();
				setFLength(focalLength);
				simulationData_fixed.changeFocusedFl(fln_focuser);
				camFormatLayoutInfo.setFocalLength(focalLength);
				simulationData_maximized.changeSettings(camFormatLayoutInfo);
				sView.changeSettings(simulationData_maximized,
						simulationData_fixed, modus);

			}
		}

	}

	// writes the current focal length or the focused lens back to the app.
	private void appUpdated() {

		// Zoom mode stores the continuous focal length; the fixed modes, including mode 2, store
		// the lens index.
		if (modus == 0) {
			app.setFocalLength(focalLength);

		} else {
			app.changeFocalLengthFocuser(fln_focuser);

		}
	}

	/**
	 * The message differs when the app recorded a camera parameter error. The positive button
	 * pauses the view and opens the guide; the negative button only closes the dialog.
	 */
	private void show_fiststartDlg() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.welcome_dialog_title);

		String message;

		if (app.getCameraParameterError()) {
			message = getString(R.string.welcome_dialog_msg_withParameterError);
		} else
			message = getString(R.string.welcome_dialog_msg);

		dialog.setMessage(message);
		dialog.setPositiveButton(R.string.welcome_dialog_positiveBtn,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						pauseSimulating();
						Intent startupActivity = new Intent(getBaseContext(),
								NewGuideActivity.class);

						startActivity(startupActivity);

					}
				});

		dialog.setNegativeButton(R.string.welcome_dialog_negativeBtn,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		AlertDialog alert = dialog.create();
		alert.show();

	}

	/**
	 * Both buttons release the view and finish the activity. The positive one first opens the page
	 * in DISTANBLUE_STORE_URL with an ACTION_VIEW intent.
	 */
	private void show_RateItDlg() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.rateIt_dialog_title);

		String message = getString(R.string.rateIt_dialog_msg);

		dialog.setMessage(message);
		dialog.setPositiveButton(R.string.rateIt_dialog_positiveBtn,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Uri uri = Uri
								.parse(DISTANBLUE_STORE_URL);
						Intent startupActivity;
						startupActivity = new Intent(Intent.ACTION_VIEW, uri);
					
						startActivity(startupActivity);
						stopSimulation();
						finish();
					}
				});

		dialog.setNegativeButton(R.string.welcome_dialog_negativeBtn,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						 stopSimulation();
						 finish();
					}
				});

		AlertDialog alert = dialog.create();
		alert.show();

	}
	
	
	
	/**
	 * Replaces this screen with UpdateActivity. The static view is released first because it would
	 * otherwise survive the finished activity.
	 */
	private void show_UpdateDlg() {
	
				stopSimulation();
		Intent startupActivity = new Intent(this,
					UpdateActivity.class);

				startActivity(startupActivity);
				finish();
		

	}
	// ISurfaceExistsObserver
	@Override
	public void overlaySurfaceWasCreated() {

		// Lets onResume and other restart paths reuse the existing view instead of rebuilding it.
		reCreateSimulation = false;

	}

	// marks the simulation view to be recreated on the next resume
	@Override
	public void overlaySurfaceWasDestryed() {
		reCreateSimulation = true;

	}

	// updates the focal length label, or the lens speed and adapter labels
	// when a lens adapter is set

	private static void setFLength(float fl) {
		// Each branch switches visibility only when the wrong set of labels is showing, then
		// writes the formatted value. The adapter branch shows the stored speedBoster text beside
		// it.
		if (adapterIsSet) {

			if (lensSpeedAdapterLabel.getVisibility() == View.INVISIBLE) {
				focalLength_label.setVisibility(View.INVISIBLE);
				lensSpeedAdapterLabel.setVisibility(View.VISIBLE);
				lensSpeedLabel.setVisibility(View.VISIBLE);

			}
			if (focalLength_label.getVisibility() == View.VISIBLE) {
				focalLength_label.setVisibility(View.INVISIBLE);
			}
			lensSpeedLabel.setText(FocalLengthStringBuilder
					.getFocalLengthStringWithValue(fl));
			lensSpeedAdapterLabel.setText(speedBoster);

		}

		else {
			if (focalLength_label.getVisibility() == View.INVISIBLE) {
				focalLength_label.setVisibility(View.VISIBLE);
				lensSpeedAdapterLabel.setVisibility(View.INVISIBLE);
				lensSpeedLabel.setVisibility(View.INVISIBLE);

			}
			if (lensSpeedAdapterLabel.getVisibility() == View.VISIBLE) {

				lensSpeedAdapterLabel.setVisibility(View.INVISIBLE);
				lensSpeedLabel.setVisibility(View.INVISIBLE);

			}

			focalLength_label.setText(FocalLengthStringBuilder
					.getFocalLengthStringWithValue(fl));
		}

	}

	private static String adAdapterMarker() {
		String marker = "";
		if (adapterIsSet) {
			marker = "*";
		}
		return marker;
	}

	/**
	 * Zoom mode compares the focal length with the lens limits for exact equality, so a button is
	 * disabled only when a value was set exactly to a limit, as the clamping paths do. Fixed mode
	 * disables minus at index 0 and plus at the last index; a list of one lens disables both. Each
	 * button is re-enabled once it is away from its limit.
	 */
	private void checkListBoarders() {
		if (modus == 0) {
			if (focalLength == freeZoomLense.getMinFln())
				focalLengthminusBtn.setEnabled(false);
			if (focalLength == freeZoomLense.getMaxfln())
				focalLengthplusBtn.setEnabled(false);

			if ((focalLength != freeZoomLense.getMaxfln())
					&& !(focalLengthplusBtn.isEnabled()))
				focalLengthplusBtn.setEnabled(true);

			if ((focalLength != freeZoomLense.getMinFln())
					&& !(focalLengthminusBtn.isEnabled()))
				focalLengthminusBtn.setEnabled(true);
		} else {
			if (fln_focuser == 0)
				focalLengthminusBtn.setEnabled(false);
			if (fln_focuser == simulationData_fixed.getSimulationData().size() - 1)
				focalLengthplusBtn.setEnabled(false);
			if ((fln_focuser != simulationData_fixed.getSimulationData().size() - 1)
					&& !(focalLengthplusBtn.isEnabled()))
				focalLengthplusBtn.setEnabled(true);

			if ((fln_focuser != 0) && !(focalLengthminusBtn.isEnabled()))
				focalLengthminusBtn.setEnabled(true);

		}

	}

	/**
	 * Looks up the slide-up menus and their buttons again on every resume, binds each button to
	 * its click method, and then sizes the menus for the current display.
	 */
	private void bindUIButtons() {

		lensMenu = (RelativeLayout) findViewById(R.id.lens_menu);

		formatMenu = (RelativeLayout) findViewById(R.id.format_menu);
		settingsMenu = (RelativeLayout) findViewById(R.id.settings_menu);
		formatDummy = (RelativeLayout) findViewById(R.id.format_dummy);
		settingsMenuAnimationDummy = (RelativeLayout) findViewById(R.id.settings_menu_animationdummy);
		settingsMenuContainer = (RelativeLayout) findViewById(R.id.settings_menu_container);

			formatMenuAnimationDummy = (RelativeLayout) findViewById(R.id.format_menu_animationdummy);
		formatMenuContainer = (RelativeLayout) findViewById(R.id.format_menu_container);
		lensMenuAnimationDummy = (RelativeLayout)findViewById(R.id.lens_menu_animationdummy);
		lensMenuContainer = (RelativeLayout)findViewById(R.id.lens_menu_container);
		
settingsBtn = (ImageButton)findViewById(R.id.settings_button);
wideAdapterBtn = (ImageButton)findViewById(R.id.wideadapter_button);
flashBtn = (ImageButton)findViewById(R.id.flash_button);


		formatBtn = (ImageButton) findViewById(R.id.format_button);
		formatSaveBtn = (ImageButton) findViewById(R.id.savepackage_button);
		formatLoadBtn = (ImageButton) findViewById(R.id.loadpackage_button);
		lensTyp = (TextView) findViewById(R.id.lens_menu_lenstyp_label);
		lensList = (TextView) findViewById(R.id.lenses_list);
		lensAdapter = (TextView) findViewById(R.id.lens_menu_adapter_label);
		lensTitle = (TextView) findViewById(R.id.lenses_title);
		lenstypBtn = (ImageButton) findViewById(R.id.lens_type_button);
		lensListBtn = (ImageButton) findViewById(R.id.lenses_button);
		lensAdapterBtn = (ImageButton) findViewById(R.id.lens_adapter_button);

		settingsBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				settingsBtnClick();
			}
		});
		wideAdapterBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				wideAdapterBtnClick();
			}
		});
		
		
		flashBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				flashBtnClick();
			}
		});
		formatBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				formatBtnClick();
			}
		});
		
		formatSaveBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				savePackageClick();
			}
		});
		
		formatLoadBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadPackageClick();
			}
		});
		lenstypBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				changeLensTypClick();
			}
		});
		
		lensListBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectLensesClick();
			}
		});
		
		lensAdapterBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectLensAdapterClick();
			}
		});

		// Runs after the lookups above, because it reads the layout parameters of the menus and
		// dummies just found.
		setFormatMenuWidth();
	}

	/**
	 * Closes the other two menus first so that only the lens menu can be open, then toggles it.
	 */
	private void lensMenuClick() {
		if (isShowingFormatMenu)
		hideFormatMenu();
		if (isShowingSettingsMenu)
			hideSettingsMenu();
		if (!isShowingLensMenu)
			showLensMenu();
			else
			hideLensMenu();
	}
	
	/**
	 * The list starts on the current flash's position. Picking an item stores new shooting
	 * settings at once, copying every other value from the current ones. OK refreshes the labels,
	 * sends the flash settings to the view and closes the menus.
	 */
	private void flashBtnClick(){
			
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
	        dialog.setTitle(R.string.preferences_flash_dlg_title);
	        int pos = app.getShootingSettings().getFlashSettings().getAdapterList().indexOf(app.getShootingSettings().getFlashSettings().getCurrentFlash());       
	               
	                dialog.setSingleChoiceItems(CadrageFlashSettings.FLASH_NAMES, pos, new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int item) {
	                           
	                	CadrageFlashSettings fl0 = new CadrageFlashSettings(item);  	
	                	ViewFinderApplication app = ((ViewFinderApplication) getApplicationContext()).getInstance();
	                	// ShootingSettings is rebuilt as a whole rather than changed, so each
	                	// field except the flash is read back from the current settings and
	                	// display options.
	                	app.setShottingSettings(new ShootingSettings(fl0,app.getShootingSettings().isSkipCaptionInput(), app.getShootingSettings()
	                       		 .getFileNamePrefix(),app.getShootingSettings()
	         						.isPrefixisProject(),app.getDisplayOptions().getDisplaycolor(),app.getLensAdapter(), app.getStandardCaption()));
	                	 
	                }
	      	   
	                });
	                dialog.setPositiveButton(R.string.general_dialog_ok, new DialogInterface.OnClickListener() {
	                               @Override
	                               public void onClick(DialogInterface dialog, int id) {
	                            	   bindSettingsMenuLbl();
	                            	   updateFlashSettings();
	                            	   hideAllMenus();
	                                  
	                               }
	                });
	               
	                AlertDialog alert = dialog.create();
	                alert.show();
	        
	}
	
	/**
	 * Leaves this screen completely: the view is released and the activity finished before
	 * PreferencesActivity takes over.
	 */
	private void settingsBtnClick(){
		
		if ((sView == null) || (sView.inFotoMode())) {
			// do nothing
		} else {
			stopSimulation();
			startActivity(new Intent(this,
					PreferencesActivity.class));
			finish();

		}
	
	}
	
	/**
	 * Same pattern as settingsBtnClick, opening WideAngleAdapterActivity.
	 */
	private void wideAdapterBtnClick(){
		if ((sView == null) || (sView.inFotoMode())) {
			// do nothing
		} else {
			stopSimulation();
			startActivity(new Intent(this,
					WideAngleAdapterActivity.class));
			finish();

		}
	
	}

	
	/**
	 * Closes the lens and settings menus first, then toggles the format menu.
	 */
	private void formatMenuBtnClick() {
	
		if (isShowingLensMenu)
		hideLensMenu();
		if (isShowingSettingsMenu)
			hideSettingsMenu();
		if (!isShowingFormatMenu)
			showFormatMenu();
		else
			hideFormatMenu();
	}

	/**
	 * Builds a preset from the app's format, mode, adapter, chosen zoom lens and prime list, and
	 * compares its preset string with each stored one. A match skips saving. A new preset is
	 * written to the database, given the returned id and added to the list.
	 */
	private void savePackageClick() {

		CadragePreset newPreset = new CadragePreset(
				0,
				app.getcamFormat(),
				app.getModus(),
				app.getLensAdapter(),
				app.getFreeZoomLenses()
						.get(app.getChosenFreeLenseId()),
				app.getchoosenPrimeLenseList());

		boolean notExist = true;

		for (CadragePreset p : presetList) {
			if (p.getPresetString().equals(
					newPreset.getPresetString())) {
				notExist = false;
				break;
			}
		}
		String msg = "Same Package already exists!";
		if (notExist) {
			PresetDBHelper prh = new PresetDBHelper(
					this);
			long id = prh.savePreset(newPreset);
			newPreset.setPresetID(id);
			presetList.add(newPreset);
			msg = "Package saved!";
		}
		// Reloads the list from the database after saving, so presetList matches the stored rows.
		presetUpdate();
		hideAllMenus();
		Toast toast = Toast.makeText(getBaseContext(), msg,
				Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER,
				toast.getXOffset() / 2,
				toast.getYOffset() / 2);
		toast.show();
	}
	
	/**
	 * Opens the preset list and finishes this screen.
	 */
	private void loadPackageClick() {
		startActivity(new Intent(this, PresetsActivity.class));
		finish();
	}

	/**
	 * The first helper creates the database if needed and is closed; a second helper then reads
	 * all presets. An IOException during creation is only printed, and the read still runs.
	 */
	private void presetUpdate() {
		PresetDBHelper prh = new PresetDBHelper(this);

		try {
			prh.createDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}

		prh.close();
		prh = new PresetDBHelper(this);

		presetList = prh.getPresets();
		prh.close();

	}

	
	/**
	 * List position 0 is prime lenses (mode 1) and position 1 is free zoom (mode 0), so the
	 * mapping is inverted both for the preselection and for the stored choice. Each choice changes
	 * the app's mode at once, and OK refreshes everything and rebuilds the view through
	 * updateSettings.
	 */
	private void changeLensTypClick(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.preferences_dialog_modus_title);
        String[] items = new String[2];
       
    items[1] =  getString(R.string.preferences_dialog_modus_FeeZoomModus);
    items[0] =  getString(R.string.preferences_dialog_modus_PrimeLensesModus);
                int pos       = 1;
                if(app.getModus() == 0)
                	pos = 1;
                else
                	pos = 0;
              
               
                dialog.setSingleChoiceItems(items, pos, new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface dialog, int item) {
                            	   ViewFinderApplication app = ((ViewFinderApplication) getApplicationContext()).getInstance();
                            	   // Position 0 stores mode 1 and position 1 stores mode 0.
                            	   app.changeModus(item == 0 ? 1 : 0);
                            	 
  
                               }
                });
                dialog.setPositiveButton(R.string.general_dialog_ok, new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface dialog, int id) {
                            	   updateSettings();
                            	   bindSettingsMenuLbl();
                            	   checkListBoarders();
                            	   hideAllMenus();
                               }
                });
               
                AlertDialog alert = dialog.create();
                alert.show();
        
	}
	
	/**
	 * Marks the lens shortcut as taken, then releases the view and replaces this screen with the
	 * prime lens input in mode 1 or the free lens input in the other modes.
	 */
	private void selectLensesClick() {
		if ((sView == null) || (sView.inFotoMode())) {
			// do nothing
		} else {
			app = ((ViewFinderApplication) getApplicationContext())
					.getInstance();
			app.setlensShortCutTaken(true);
			if (app.getModus() == 1) {
				stopSimulation();
				startActivity(new Intent(this, PrimeLensesInputActivity.class));
				finish();

			} else {
				stopSimulation();
				startActivity(new Intent(this, FreeLenseInputActivity.class));
				finish();
			}

		}
	
	
	}
	
	/**
	 * The chosen adapter is stored in the app at once, together with shooting settings that carry
	 * it, and speedBoster is refreshed. OK applies the change without rebuilding the view, through
	 * updateSettings_norestart.
	 */
	private void selectLensAdapterClick(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.preferences_lensadapter_dlg_title);
        
                int pos       = app.getLensAdapter().getAdapterList().indexOf(app.getLensAdapter().getCurrentAdapter());
         
               
                dialog.setSingleChoiceItems(LensAdapter.ADAPTER_NAMES, pos, new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface dialog, int item) {
                            	   ViewFinderApplication app = ((ViewFinderApplication) getApplicationContext()).getInstance();

                           
           
                            	   LensAdapter lAdapter = new LensAdapter(app.getLensAdapter().getAdapterList().get(item));
                	 
                            	   app.setLensAdapter(lAdapter);
                	
                            		   boolean lAdapter_inUse;
                    
                            		   if(lAdapter.getCurrentAdapter()>1f)
                            			   lAdapter_inUse = true;
                            		   if(lAdapter.getCurrentAdapter()==1f)
                            			   lAdapter_inUse = false;
                            		   else
                            			   lAdapter_inUse= false;
                            	// Every other setting is copied from the current shooting
                            	// settings, so only the adapter changes.
                            	ShootingSettings newSettings = new ShootingSettings(app.getShootingSettings().getFlashSettings(),app.getShootingSettings().isSkipCaptionInput(), app.getShootingSettings()
                              		 .getFileNamePrefix(),app.getShootingSettings()
                						.isPrefixisProject(),app.getDisplayOptions().getDisplaycolor(),app.getLensAdapter(), app.getStandardCaption());
                              	 app.setShottingSettings(newSettings);
                              	ShootingSettings setMe = app.getShootingSettings();
                        		speedBoster = setMe.getLensAdapter().String4AdapterShort(
                        				setMe.getLensAdapter().getCurrentAdapter());
                        		 

                            	   }
                });
                dialog.setPositiveButton(R.string.general_dialog_ok, new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface dialog, int id) {
                            	   updateSettings_norestart();
                            	   bindSettingsMenuLbl();
                            	   checkListBoarders();
                            	   hideAllMenus();
                               }
                });
               
                AlertDialog alert = dialog.create();
                alert.show();

        
	}
	
	/**
	 * Fills the menu labels from the app: wide angle adapter name, flash name, format name and
	 * ratio, lens type, either the zoom range or the list of prime lenses, and the adapter text.
	 */
	private void bindSettingsMenuLbl(){
		ViewFinderApplication app = ((ViewFinderApplication) getApplicationContext()).getInstance();
		TextView lbl = (TextView)findViewById(R.id.wideadapter_menu_label);
		
		lbl.setText(app.getWideAngleAdapterManager().getActiveAdapter().getAdapterName());
		 lbl = (TextView)findViewById(R.id.flash_menu_label);
		
		lbl.setText(app.getShootingSettings().getFlashSettings().getAdapterNameList().get(app.getShootingSettings().getFlashSettings().getCurrentFlash()));
		  lbl = (TextView)findViewById(R.id.format_menu_label);
		 String label = camFormat.getFormatName() + " - " + camFormat.getFormatAspectRatio();
		lbl.setText(label);
		formatBtnCaption.setText(getFormatString());
		
		  // Zoom mode shows the range from the lens minimum to its maximum in mm.
		  if(modus == 0) {
			  lensTyp.setText(R.string.preferences_list_modus_field);
			  lensTitle.setText("Zoom Range");
			  String listLbl = FocalLengthStringBuilder
						.getFocalLengthStringWithValueForCaption(freeZoomLense.getMinFln())
						+ "  - "
						+ FocalLengthStringBuilder
						  .getFocalLengthStringWithValueForCaption(freeZoomLense.getMaxfln()) + "mm";
			 lensList.setText(listLbl);
		  }
		 
		  if(modus == 1){
			  lensTyp.setText(R.string.preferences_list_modus_lenses_title);
		  String lblLL = "";
			
			// Each prime lens gets trailing spaces chosen by its size and by whether it has a
			// decimal part, to keep the list roughly even. Examples: 35 reads as 35.0 and gets
			// five spaces, 8.5 gets four, 135 gets three.
			for(float fl: app.getchoosenPrimeLenseList())
			{
				String spaces = "";
				// Formatted with one decimal and commas turned into dots, so the .0 check also
				// works in locales that write a decimal comma.
				String floatString = String.format("%.1f", fl).replaceAll(",", ".");
				if(floatString.endsWith(".0")){
					if(fl< 10.0f){
						spaces = "       ";
					}
					else
					if(fl < 100.0f){
						spaces = "     ";
					}
					else
					if(fl >= 100.0f){
						spaces = "   ";
					}
				
				} else {
					if(fl< 10.0f){
						spaces = "    ";
					}
					
					else
					if(fl < 100.0f){
						spaces = "  ";
					}
					else
					if(fl >= 100.0f){
						spaces = " ";
					}
					
				}
				if(lblLL.equalsIgnoreCase("")){
					lblLL = lblLL + FocalLengthStringBuilder
							  .getFocalLengthStringWithValue(fl) + spaces ;
								
				}
				else {
					lblLL = lblLL + FocalLengthStringBuilder
							  .getFocalLengthStringWithValue(fl) + spaces ;
				}
				}
			  lensTitle.setText("Lenses");
			  lensList.setText(lblLL);
		  }
		 lensAdapter.setText(app.getLensAdapter().String4Adapter(app.getLensAdapter().getCurrentAdapter()));
		 
	}

	/**
	 * Only the view's flash settings change; the simulation keeps running.
	 */
	private void updateFlashSettings() {
		if (sView != null) {
			ViewFinderApplication app = ((ViewFinderApplication) getApplicationContext())
					.getInstance();

			sView.setFlashSettings(app.getShootingSettings());
		
		}
	}
	
	/**
	 * Copies everything from the app again, rebinds the buttons for the mode, updates the label,
	 * warns about lenses out of bounds and saves preferences. It then hands the new data and
	 * shooting settings to the existing view.
	 */
	private void updateSettings_norestart() {
	
			app = ((ViewFinderApplication) getApplicationContext())
					.getInstance();
			adapterIsSet = app.getLensAdapter().isInUse();
			modus = app.getModus();
			focalLength = app.getFocalLength();
			freeZoomLense = app.getFreeZoomLense();
			camFormat = app.getcamFormat();
			camFormatLayoutInfo = app.getCamLayoutInfo();
			simulationData_maximized = app.getSimulationDataMax();
			simulationData_fixed = app.getSimulationDataFixed();
			fln_focuser = simulationData_fixed.getfocusedFL();
		
		camFormat = app.getcamFormat();
			
			focalLength = app.getFocalLength();
			camFormatLayoutInfo = app.getCamLayoutInfo();
			freeZoomLense = app.getFreeZoomLense();
			if (modus == 0) {
				setFunctions_ZoomModus();

			}
			if ((modus == 1)) {
				setFunctions_FixedModus();

			}
			simulationData_fixed = app.getSimulationDataFixed();
			fln_focuser = simulationData_fixed.getfocusedFL();
			int m = app.getModus();
			if (m == 0) {
				setnewfocalLength(focalLength);
				setFLength(focalLength);
			} else {
				SimulationDataMax smx = simulationData_fixed
						.getSimulationData().get(fln_focuser);
				setFLength(smx.getFocalLength());
			}
			formatBtnCaption.setText(getFormatString());
			simulationData_maximized = app.getSimulationDataMax();

			if (app.lensesOutOfBounds()) {
				String msg = getString(R.string.warningtoast_lensesproblem);
				msg = msg + " " + app.getmaxFln() + "mm";
				Toast toast = Toast.makeText(getBaseContext(), msg,
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2,
						toast.getYOffset() / 2);
				toast.show();
			}

			app.savePreferences();
			// The existing view takes the new data in place, so no surface is recreated.
			sView.setNewSettings(simulationData_maximized, simulationData_fixed, app.getShootingSettings());

		}

	/**
	 * Same refresh as updateSettings_norestart, but it ends by rebuilding the view. The lens type
	 * dialog uses it after a mode change.
	 */
	private void updateSettings() {
		{
			app = ((ViewFinderApplication) getApplicationContext())
					.getInstance();
			adapterIsSet = app.getLensAdapter().isInUse();
			modus = app.getModus();
			focalLength = app.getFocalLength();
			freeZoomLense = app.getFreeZoomLense();
			camFormat = app.getcamFormat();
			camFormatLayoutInfo = app.getCamLayoutInfo();
			simulationData_maximized = app.getSimulationDataMax();
			simulationData_fixed = app.getSimulationDataFixed();
			fln_focuser = simulationData_fixed.getfocusedFL();
		
		camFormat = app.getcamFormat();
			
			focalLength = app.getFocalLength();
			camFormatLayoutInfo = app.getCamLayoutInfo();
			freeZoomLense = app.getFreeZoomLense();
			if (modus == 0) {
				setFunctions_ZoomModus();

			}
			if ((modus == 1)) {
				setFunctions_FixedModus();

			}
			simulationData_fixed = app.getSimulationDataFixed();
			fln_focuser = simulationData_fixed.getfocusedFL();
			int m = app.getModus();
			if (m == 0) {
				setnewfocalLength(focalLength);
				setFLength(focalLength);
			} else {
				SimulationDataMax smx = simulationData_fixed
						.getSimulationData().get(fln_focuser);
				setFLength(smx.getFocalLength());
			}
			formatBtnCaption.setText(getFormatString());
			simulationData_maximized = app.getSimulationDataMax();

			if (app.lensesOutOfBounds()) {
				String msg = getString(R.string.warningtoast_lensesproblem);
				msg = msg + " " + app.getmaxFln() + "mm";
				Toast toast = Toast.makeText(getBaseContext(), msg,
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2,
						toast.getYOffset() / 2);
				toast.show();
			}

			app.savePreferences();

			// Releases the old view and builds a new one that uses the mode just read.
			recreateTheView();

		}
	}


	/**
	 * Catches the Keycode from the tablet and mobile devices for volume
	 * control.In this case, the volume buttons are used as camera buttons to
	 * take pictures in the simulation mode.
	 * 
	 * */

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Both volume keys act as shutter buttons. Their key-up events are consumed as well, so
		// they never reach the default handling, and only ACTION_DOWN events take a picture. Every
		// other key goes to the default dispatch.
		int action = event.getAction();
		int keyCode = event.getKeyCode();
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (action == KeyEvent.ACTION_DOWN) {
				takePicwithVolume();
			}
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (action == KeyEvent.ACTION_DOWN) {
				takePicwithVolume();
			}
			return true;
		default:
			return super.dispatchKeyEvent(event);
		}
	}

	/**
	 * Same checks and order as the capture button: write the focal length to the app, take the
	 * picture, reset the gallery position, and save.
	 */
	private void takePicwithVolume() {

		if (sView != null) {
			if (!sView.inFotoMode()) {

				if ((app.getSavingModus() != -1)) {
					appUpdated();

					sView.takeapicture(app.getSimulatedPictureData());
					app.setmGalleryIniter(new GalleryInitializer(0,
							0, app.getmGalleryIniter().getGalleryViewModus(), 
					app.getCurrentProject()));
					app.savePreferences();

				} else {
					Toast toast = Toast.makeText(getBaseContext(),
							R.string.errortoast_noexternalstorage,
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2,
							toast.getYOffset() / 2);
					toast.show();
				}
			}
		}
	}

	/**
	 * Sets the OnScaleGestureListener and the swipe touch detector.
	 * 
	 * */

	private void setTheGestureRecognizer() {
		// Builds both gesture detectors afresh on each resume. The pinch detector only acts in
		// zoom mode, because only that mode's touch listener feeds it.
		mScaleDetector = new ScaleGestureDetector(
				ViewFinderMainActivity.this,
				new ScaleGestureDetector.OnScaleGestureListener() {

					@Override
					public void onScaleEnd(ScaleGestureDetector detector) {

						inScaleMode = false;
					}

					@Override
					public boolean onScaleBegin(ScaleGestureDetector detector) {

						// Each pinch starts from the current focal length with a neutral scale.
						savedFocalLength = focalLength;
						saveScale = 1.0f;
						inScaleMode = true;
						return true;
					}

					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						inScaleMode = true;
						float scale = detector.getScaleFactor();
						// Each event's factor is added to saveScale as an offset from 1 instead of
						// being multiplied: factors of 1.1 then 0.95 give 1.0 + 0.1 - 0.05 = 1.05.
						if (scale < 1.0f)
							saveScale -= 1.0f - scale;
						else
							saveScale += scale - 1.0f;
						float fl = savedFocalLength;
						float maxFl = freeZoomLense.getMaxfln();
						float minFl = freeZoomLense.getMinFln();
						// Diagonal size of the format from the horizontal size times the
						// anamorphic factor and the vertical size, as read from the layout info.
						double diag = Math
								.sqrt((camFormatLayoutInfo.getHorangle()
										* camFormatLayoutInfo.getAnamorphic() * camFormatLayoutInfo
										.getHorangle()
										* camFormatLayoutInfo.getAnamorphic())
										+ (camFormatLayoutInfo.getVertangle() * camFormatLayoutInfo
												.getVertangle()));

						// The angle steps cancel out. The half-angle tangent is diag/(2*fl),
						// dividing it by saveScale and converting back gives f = savedFocalLength
						// * saveScale. Example: 50 mm at pinch start and saveScale 1.2 give 60 mm.
						double angle = Math.atan((diag / (2 * fl))) * 2 * (180
								/ Math.PI);
						double angle2 = DegreesToRadians(angle);
						double sin1 = Math.tan(angle2 / 2);
						sin1 = sin1 * (1 / saveScale);
						sin1 = Math.atan(sin1) * 2;
						sin1 = RadiansToDegrees(sin1);
						float f = (float) (diag / (2 * Math.tan(sin1
								* Math.PI / 360)));
						// The result is clamped to the zoom lens range, and a NaN result becomes
						// the maximum. A saveScale of zero or below gives a tiny or negative f,
						// which ends at the minimum.
						if (f > maxFl || Double.isNaN(f)) {
							f = maxFl;
						}
						if (f < minFl || Double.isNaN(f))
							f = minFl;

						setnewfocalLength(f);

						checkListBoarders();

						return true;
					}

				});

		// Pan directions drive focus and exposure in every mode; taps and long presses have the
		// extra rules below.
		mSwipeTouchDetector = new OnPanTouchListener(ViewFinderMainActivity.this) {
			@Override
			public void onClick() {
				// In the fixed modes a tap with a menu open only closes the menus. Otherwise it
				// switches between modes 1 and 2 and turns the view's third simulation mode on or
				// off, unless the view is in its photo state. Zoom mode does nothing here.
				super.onClick();
				if (modus != 0) {
					if (!isShowingFormatMenu && !isShowingLensMenu
							&& !isShowingSettingsMenu) {

						if (sView != null) {

							if (sView.inFotoMode()) {
							} else { 
								if (modus == 1) {
									modus = 2;
									sView.setSimulationMode3(true);
									sView.changeSettings(simulationData_maximized,
											simulationData_fixed, 2);
								} else {
									modus = 1;

									sView.setSimulationMode3(false);
									sView.changeSettings(simulationData_maximized,
											simulationData_fixed, 1);
								}
							}
						}

					} else {
						hideAllMenus();
					}
				}
			}

			@Override
			public void onDoubleClick() {
				super.onDoubleClick();
			}

			@Override
			public void onLongClick() {
				super.onLongClick();
				// A long press during a pinch is ignored; otherwise the last touch point becomes
				// the point of interest.
				if ((sView != null) && !inScaleMode) {
					sView.setPOI(lastTouchPoint);
				}
			}

			@Override
			public void onPanUp() {
				super.onPanUp();
				// Vertical pans move focus by 9 in either direction and horizontal pans change
				// exposure by 1; the view decides what those steps mean.
				if (sView != null)
					sView.setFocus(-9f);
			}

			@Override
			public void onPanDown() {
				super.onPanDown();
				if (sView != null)
					sView.setFocus(9f);
			}

			@Override
			public void onPanLeft() {
				super.onPanLeft();
				if (sView != null)
					sView.setExposure(-1f);
			}

			@Override
			public void onPanRight() {
				super.onPanRight();
				if (sView != null)
					sView.setExposure(1f);
			}
		};
	}

	/**
	 * Calculated the string depending on the Display with for format button on
	 * the section label;
	 * */
	private String getFormatString() {
		// Fits the format caption into 35% of the display width by shrinking a 15 sp text size in
		// 10% steps. It then applies the size to the caption and, scaled by 13/15, to the menu
		// label. Example: on a 2000 px wide display the text may measure at most 700 px.
		String formatString = "";
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		formatString = camFormat.getFormatName() + " - " + camFormat.getFormatAspectRatio();
		
		TextView formatLbl = (TextView)findViewById(R.id.format_menu_label);
		float textSize_SP = spToPixel(this, 15f);
		float ratio = textSize_SP/spToPixel(this,13f);
		
		Paint textPaint = new Paint();
		textPaint.setTextSize(textSize_SP);
		Rect textBounds = new Rect();
		textPaint.getTextBounds(formatString, 0, formatString.length() - 1, textBounds);
		// shrink the text until it fits into 35% of the display width
		while(textBounds.width() > width*0.35){
			textSize_SP = (float)(textSize_SP * 0.9);
			textPaint = new Paint() ;
			textPaint.setTextSize(textSize_SP);
			textBounds = new Rect();
		textPaint.getTextBounds(formatString, 0, formatString.length() - 1, textBounds);
		}
		// getTextSize returns pixels, the same unit as textSize_SP, so the sizes are only reset
		// when they differ.
		if(textSize_SP != formatBtnCaption.getTextSize()){
			formatBtnCaption.setTextSize(pixelsToSp(this,textSize_SP));
			formatLbl.setTextSize(pixelsToSp(this,textSize_SP/ratio));
		}
		// When the fitted size falls below 6.5 sp, the short format name is used instead and the
		// caption goes back to 15 sp.
		if(pixelsToSp(this,textSize_SP)< 6.5f){
			formatString = camFormat.getFormatNameShort() + " - " + camFormat.getFormatAspectRatio();
			formatBtnCaption.setTextSize(15f);
			formatLbl.setTextSize(pixelsToSp(this,textSize_SP/ratio));
		}
		
		
		return formatString;
	}
	/**
	 * scaledDensity includes the user's font scale; at 3.0, 45 px become 15 sp.
	 */
	public static float pixelsToSp(Context context, float px) {
		float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		return px/scaledDensity;
	}
	
	/**
	 * Inverse of pixelsToSp: at a scaledDensity of 3.0, 15 sp become 45 px.
	 */
	public static float spToPixel(Context context, float sp){
		float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		return sp * scaledDensity;
	}
	/**
	 * Gives the format menu the display width minus 346 dp, bounded to 260–375 dp, and moves half
	 * of any clamped amount into the dummy beside it, which starts at 112 dp. Examples: 640 dp
	 * gives 294 and 112; 560 dp gives 260 and 89; 800 dp gives 375 and 151.5.
	 */
	private void setFormatMenuWidth() {

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;

		ViewGroup.LayoutParams fM = formatMenu
				.getLayoutParams();

		ViewGroup.LayoutParams fD = formatDummy
				.getLayoutParams();

		float dpWidth = convertPixelsToDp(width, this);
		float wFM = dpWidth - 346;
		float wFD = 112;

		if (wFM < 260)
			wFD = wFD - ((260 - wFM) / 2);

		if (wFM < 260)
			wFM = 260;

		if (wFM > 375)
			wFD = wFD + ((wFM - 375) / 2);

		if (wFM > 375)
			wFM = 375;

		fM.width = (int) convertDpToPixel(wFM, this);
		fD.width = (int) convertDpToPixel(wFD, this);

		ViewGroup.LayoutParams lp0 = settingsMenuContainer
				.getLayoutParams();
		ViewGroup.LayoutParams lp1 = settingsMenuAnimationDummy
				.getLayoutParams();
		// Each menu container is twice the display height, and each animation dummy is the display
		// height minus 40 dp.
		lp0.height = 2 * height;
	
		lp1.height = height - (int) convertDpToPixel(40, this);

		ViewGroup.LayoutParams lp0f = formatMenuContainer
				.getLayoutParams();
		ViewGroup.LayoutParams lp1f = formatMenuAnimationDummy
				.getLayoutParams();
		lp0f.height = 2 * height;
		lp1f.height = height - (int) convertDpToPixel(40, this);

		ViewGroup.LayoutParams lp0L = lensMenuContainer
				.getLayoutParams();
		ViewGroup.LayoutParams lp1L = lensMenuAnimationDummy
				.getLayoutParams();
		lp0L.height = 2 * height;
		lp1L.height = height - (int) convertDpToPixel(40, this);
		
	}
	
	/**
	 * This method converts dp unit to equivalent pixels, depending on device
	 * density.
	 * 
	 * @param dp
	 *            A value in dp (density independent pixels) unit. Which we need
	 *            to convert into pixels
	 * @param context
	 *            Context to get resources and device specific display metrics
	 * @return A float value to represent px equivalent to dp depending on
	 *         device density
	 */
	public float convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// densityDpi / 160 is pixels per dp, so at 480 dpi 40 dp become 120 px.
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}

	/**
	 * This method converts device specific pixels to density independent
	 * pixels.
	 * 
	 * @param px
	 *            A value in px (pixels) unit. Which we need to convert into dp
	 * @param context
	 *            Context to get resources and device specific display metrics
	 * @return A float value to represent dp equivalent to px value
	 */
	public float convertPixelsToDp(float px, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Inverse of convertDpToPixel: at 480 dpi a 1920 px width is 640 dp.
		float dp = px / (metrics.densityDpi / 160f);
		return dp;
	}

	/**
	 * Each hide call only runs when its flag is set, so hiding an already closed menu is skipped.
	 */
	private void hideAllMenus() {
		if (isShowingFormatMenu)
			hideFormatMenu();
		if (isShowingLensMenu)
			hideLensMenu();
		if (isShowingSettingsMenu)
			hideSettingsMenu();
	}

	private void showSettingsMenu() {
		// Shown menus sit at minus their height and hidden ones at plus their height, so the two
		// positions lie two menu heights apart. Each move takes 200 ms, and the flag changes at
		// once rather than when the animation ends.
		float ty = -settingsMenu.getHeight();
settingsMenu.animate().translationY(ty).setDuration(200);
		isShowingSettingsMenu = true;
	}

	private void showFormatMenu() {

		
		float ty = - formatMenu.getHeight();
formatMenu.animate().translationY(ty).setDuration(200);
		isShowingFormatMenu = true;
		
	}
	private void showLensMenu() {

	
		float ty = -lensMenu.getHeight();
lensMenu.animate().translationY(ty).setDuration(200);
		isShowingLensMenu = true;
		
	}

	private void hideSettingsMenu() {
		settingsMenu.animate().translationY(settingsMenu.getHeight()).setDuration(200);
		isShowingSettingsMenu = false;
	}

	private void hideFormatMenu() {
		formatMenu.animate().translationY(formatMenu.getHeight()).setDuration(200);
		isShowingFormatMenu = false;

	}
	private void hideLensMenu() {
		lensMenu.animate().translationY((lensMenu.getHeight()) ).setDuration(200);
		isShowingLensMenu = false;

	}

	/**
	 * Updates the label only when it does not already read Video Mode, since
	 * setCameraDisplayOrientation also calls this on create and resume.
	 */
	private void ui2RecordingModus() {
		if(!capture_mode_menu_label.getText().equals("Video Mode")){
			capture_mode_menu_label.setText("Video Mode");
			capture_mode_menu_image.setBackgroundResource(R.drawable.video_mode);
		}
		
		recordingStarted = false;
		ViewFinderApplication	app = ((ViewFinderApplication) getApplicationContext()).getInstance();

		app.appInVideoRecordingModus = true;
		captureBtn.setVisibility(View.INVISIBLE);
		recordButton.setVisibility(View.VISIBLE);
		appinRecordingModus = true;
	}

	/**
	 * Resets recordingStarted as well, so the next record press after a mode switch starts a
	 * recording.
	 */
	private void ui2FotoModus() {
		ViewFinderApplication	app = ((ViewFinderApplication) getApplicationContext()).getInstance();
		app.appInVideoRecordingModus=false;
		recordingStarted = false;
		captureBtn.setVisibility(View.VISIBLE);
		recordButton.setVisibility(View.INVISIBLE);
		appinRecordingModus = false;
	}

	/**
	 * Hides gallery and info, disables the format and focal length buttons and greys the caption
	 * while recording. The elapsed-time timers start only when the view reports back through
	 * startRecordingFinsished.
	 */
	private void startRecording() {
		recordingStarted= true;
		startVideoTime = System.currentTimeMillis();
		recordingView.setVisibility(View.VISIBLE);
		galleryBtn.setVisibility(View.INVISIBLE);
		infoBtn.setVisibility(View.INVISIBLE);
		formatChooseBtn.setEnabled(false);
		formatBtnCaption.setTextColor(Color.GRAY);
		focalLengthInputBtn.setEnabled(false);
		recordButton.setBackgroundResource(R.drawable.video_stop_selector);
		sView.startRecording();
		recordingTimeLabel.setText("00:00");

	}

	/**
	 * The record button stays disabled and the Saving dialog stays up until the view calls
	 * recordingDone. The stop sound is posted 350 ms later on the main looper, and any exception
	 * from it is ignored.
	 */
	private void stopRecording() {
		mProgress = ProgressDialog.show(this, "Please wait...", "Saving",true);
		sView.stopRecording();
		final Handler progessHandler = new Handler(Looper.getMainLooper());
       

	        // The stop sound is delayed by 350 ms on the main looper. The "Saving" progress
	        // dialog opened above stays up until recordingDone dismisses it.
	        progessHandler.postDelayed (new Runnable () {
              
				@Override
	            public void run () {
							
					try {
						
						playRecStopSound();
						
					} catch (Exception e) {}
	            
	            }

	        }, 350);
		// The UI returns to idle at once, even though saving still runs in the view.
		recordingStarted = false;
		recordButton.setEnabled(false);
		galleryBtn.setVisibility(View.VISIBLE);
		infoBtn.setVisibility(View.VISIBLE);
		recordingView.setVisibility(View.INVISIBLE);
		formatBtnCaption.setTextColor(Color.WHITE);
		recordButton.setBackgroundResource(R.drawable.video_selector);
		if (videoTimer != null) {
			videoTimer.cancel();
			videoTimer=null;
		}
		if (recLightTimer != null) {
			recLightTimer.cancel();
			recLightTimer=null;
		}
	}

	/**
	 * Plays on a new thread and creates the MediaActionSound on first use; recordingDone releases
	 * it.
	 */
	public void playRecStopSound() {
		 Thread sound = new Thread(new Runnable() {
			  @Override
			  public void run() {
				  Log.d("cadrage","stop movie rec sound");
					if (mediaActionSound == null) {
						mediaActionSound = new MediaActionSound();
					}
					mediaActionSound.play(MediaActionSound.STOP_VIDEO_RECORDING);
				  Log.d("cadrage","stop movie rec sound played");
			  }
		});
		 sound.start();

	}

	/**
	 * Called by the view when saving ends. It resets the gallery position for the current project,
	 * saves preferences, re-enables the controls, closes the dialog and releases the sound.
	 */
	@Override
	public void recordingDone() {
		ViewFinderApplication	app = ((ViewFinderApplication) getApplicationContext()).getInstance();
		app.setmGalleryIniter(new GalleryInitializer(0,
				0, app.getmGalleryIniter().getGalleryViewModus(),
		app.getCurrentProject()));
		app.savePreferences();
		formatChooseBtn.setEnabled(true);
		focalLengthInputBtn.setEnabled(true);
		recordButton.setEnabled(true);
		if (mProgress != null) {
			mProgress.dismiss();
			mProgress = null;
		}
		if (mediaActionSound != null) {
			
			mediaActionSound.release();
			mediaActionSound = null;
		}
	
	}

	@Override
	public void startRecordingFinsished() {
		// Timers start only once the view confirms the recording began, so the clock counts from
		// that point onward.
		startRecordingTimer();
		
	}
	
	/**
	 * Two timers run on their own threads and post their work to the UI thread. One writes the
	 * elapsed time as mm:ss every second; the other toggles the tally light every 500 ms. Example:
	 * 125000 ms elapsed gives 125 s, shown as 02:05.
	 */
	public void startRecordingTimer(){
		videoTimer = new Timer();
	    TimerTask videoTimerTask = new TimerTask() {
		     @Override
		     public void run() {
		    	  runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
		    		  long recTime =  System.currentTimeMillis()- startVideoTime;
		    		  int seconds = (int)(recTime/1000);
		    		  int minutes = seconds / 60;
                                              seconds = seconds % 60;
                             recordingTimeLabel.setText(String.format("%02d:%02d", minutes, seconds));	 
		 }
	});	     }
	  };
	  videoTimer.scheduleAtFixedRate(videoTimerTask, 0, 1000);  
	  recLightTimer = new Timer();
	    TimerTask recLightTimerTask = new TimerTask() {
		     @Override
		     public void run() {
		    	  runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
		    		  if(tallyLightBtn.getVisibility()==View.VISIBLE){
		    			  tallyLightBtn.setVisibility(View.INVISIBLE);
		    		  }
		    		  else
		    		  {
		    			  tallyLightBtn.setVisibility(View.VISIBLE);
		    		  }
                	  
		 }
	});	     }
	  };
	  recLightTimer.scheduleAtFixedRate(recLightTimerTask, 0, 500);  

}	
	    /**
	     * Called from onPause. It stops both timers, re-enables the controls, closes any saving
	     * dialog, and calls stopRecording on the view whether or not a recording was running. It
	     * then resets the recording UI.
	     */
	    private void cleanUpVideo() {
	    	if (videoTimer != null) {
	    		videoTimer.cancel();
	    		videoTimer=null;
	    	}
	    	if (recLightTimer != null) {
	    		recLightTimer.cancel();
	    		recLightTimer=null;
	    	}
			 
	    	formatChooseBtn.setEnabled(true);
			focalLengthInputBtn.setEnabled(true);
			recordButton.setEnabled(true);
			formatBtnCaption.setTextColor(Color.WHITE);

	    	if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
	    	if (sView != null) {
	    		sView.stopRecording();
	    	}
			    recordingStarted = false;
			    galleryBtn.setVisibility(View.VISIBLE);
			    infoBtn.setVisibility(View.VISIBLE);
			    recordingView.setVisibility(View.INVISIBLE);
			    recordButton.setBackgroundResource(R.drawable.video_selector);
			  
	  }

		/**
		 * Called by the view on dual-camera devices. The current focal length or lens index is
		 * written to the app first so it carries over to the new camera. The app then switches,
		 * and the local per-camera data is reloaded, checked, saved and handed to the view.
		 */
		@Override
		public void switchCamera(String newCameraId) {
			updateApplication();
			if (app == null)
				app = ((ViewFinderApplication) getApplicationContext())
						.getInstance();
			app.switchCamera(newCameraId);
			Log.d("CadrageDual", "switch to camera:" + newCameraId);
			camFormatLayoutInfo = app.getCamLayoutInfo();
			camFormatLayoutInfo = app.getCamLayoutInfo();
			freeZoomLense = app.getFreeZoomLense();
			simulationData_fixed = app.getSimulationDataFixed();
			simulationData_maximized = app.getSimulationDataMax();

			if (app.lensesOutOfBounds()) {
				String msg = getString(R.string.warningtoast_lensesproblem);
				msg = msg + " " + app.getmaxFln() + "mm";
				Toast toast = Toast.makeText(getBaseContext(), msg,
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2,
						toast.getYOffset() / 2);
				toast.show();
			}

			app.savePreferences();
			sView.setDualCamSettings(simulationData_maximized,
					simulationData_fixed, modus);
		}

	
		@Override
		public void switchCamPaminApp(String newCameraId) {
			Log.d("CadrageDual", "switch to cameraPam:"
					+ newCameraId);
		}
		
			/**
			 * Uses the app's change methods, which the camera switch relies on to keep the current
			 * focal length or lens.
			 */
			private void updateApplication(){
				if(app == null)
					app = ((ViewFinderApplication) getApplicationContext())
							.getInstance();
				if (modus == 0) {
					app.changeFocalLength(focalLength);
					}
					else {
					app.changeFocalLengthFocuser(fln_focuser);
					}
				
			}

			// changes the focal length continuously while a focal length button is held
			private class focalLengthUpdater extends Thread {
				/**
				 * Total time the button has been held, increased by 100 ms on each loop.
				 */
				private long mlsec;
				private boolean _run;
				private boolean increase;

				public focalLengthUpdater(boolean incr) {
					increase = incr;
				}

				public void setRunning(boolean run) {
					_run = run;
				}

				public boolean isRunning() {
					return _run;
				}

				@Override
				public void run() {
					mlsec = 0;
					// Each loop sends one message and sleeps 100 ms. The main thread then updates
					// focalLength, which the next loop reads, so the change compounds and speeds
					// up the longer the button is held.
					while (_run) {
						try {
							mlsec = mlsec + 100;
							Message msg = new Message();
							Bundle vals = new Bundle();

							if (increase) {
								double diag = Math.sqrt((camFormatLayoutInfo
										.getHorangle()
										* camFormatLayoutInfo.getAnamorphic() * camFormatLayoutInfo
										.getHorangle()
										* camFormatLayoutInfo.getAnamorphic())
										+ (camFormatLayoutInfo.getVertangle() * camFormatLayoutInfo
												.getVertangle()));
								// Diagonal field of view in degrees for the current focal length.
								float angle = (float) (Math.atan((diag / (2 * focalLength))) * 2 * (180
										/ Math.PI));
								// The following steps compute a new half-angle whose sine is the
								// current one times 2^(-mlsec/TIME_FACTOR), then turn it back into
								// a focal length. After 700 ms the factor is 2^(-0.1), about
								// 0.933, so the sine shrinks by about 7% on that loop and the
								// focal length grows.
								double a = angle / 2.0;
								a = Math.toRadians(a);
								a = Math.sin(a);
								a = Math.log10(a);
								a = -TIME_FACTOR * a;
								a = a / Math.log10(2);
								a += mlsec;

								a = -a;
								a = a / (float) TIME_FACTOR;
								double q = 2;
								a = Math.pow(q, a);
								a = Math.asin(a) * 2;
								double fn = Math.toDegrees(a);
								fn = fn * Math.PI / 360;
								fn = 2 * Math.tan(fn);
								double newfl = diag / fn;
								if (newfl < focalLength) {
									newfl = freeZoomLense.getMaxfln();
									_run = false;

								}

								// Values above the zoom maximum are clamped to it, and the loop
								// ends.
								if (newfl > freeZoomLense.getMaxfln()) {
									newfl = freeZoomLense.getMaxfln();
									_run = false;
								}

								vals.putDouble("FocalLength", newfl);
								msg.setData(vals);
								GUIHandler.sendMessage(msg);
							} else {
								double diag = Math.sqrt((camFormatLayoutInfo
										.getHorangle()
										* camFormatLayoutInfo.getAnamorphic() * camFormatLayoutInfo
										.getHorangle()
										* camFormatLayoutInfo.getAnamorphic())
										+ (camFormatLayoutInfo.getVertangle() * camFormatLayoutInfo
												.getVertangle()));
								float angle = (float) (Math.atan((diag / (2 * focalLength))) * 2 * (180
										/ Math.PI));
								double a = angle / 2.0;
								a = Math.toRadians(a);
								a = Math.sin(a);
								a = Math.log10(a);
								a = -TIME_FACTOR * a;
								a = a / Math.log10(2);
								// Decreasing uses the factor 2^(+mlsec/TIME_FACTOR), so the sine
								// grows. Once it passes 1, asin returns NaN, which the check below
								// turns into the minimum.
								a -= mlsec;

								a = -a;
								a = a / (float) TIME_FACTOR;
								double q = 2;
								a = Math.pow(q, a);
								a = Math.asin(a) * 2;
								double fn = Math.toDegrees(a);
								fn = fn * Math.PI / 360;
								fn = 2 * Math.tan(fn);
								double newfl = diag / fn;
								// Clamping to the minimum, whether the value fell below it or
								// became NaN, also ends the loop.
								if (newfl < freeZoomLense.getMinFln()
										|| Double.isNaN(newfl)) {
									newfl = freeZoomLense.getMinFln();
									_run = false;
								}

								vals.putDouble("FocalLength", newfl);
								msg.setData(vals);
								GUIHandler.sendMessage(msg);
							}
							
							sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

					}

				}
			}
			
			private void hideAllMenusOnStart(){
			}
			/**
			 * Used by onScale together with RadiansToDegrees; Math.toRadians gives the same
			 * result.
			 */
			private double DegreesToRadians(double degrees) {
				return degrees * Math.PI / 180.0;
				}

				private double RadiansToDegrees(double radians) {
				return radians * 180.0 / Math.PI;
				}
}
