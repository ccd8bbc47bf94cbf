/*
 * Shows the camera preview in a view half as tall as its measured height, with the preview's
 * aspect ratio, and feeds each preview frame to a background ConversionWorker. That worker
 * converts the frame into the shared frame array with ColorConvertor and hands it to the
 * IFrameSink overlay. Taking a picture runs in a fixed order. takeapicture builds the caption
 * dialog and, in a focusing mode, waits for autofocus through AutoFocusExecutor and AF_Handler;
 * startTakingThePicture stops the overlay and captures; photoCallback builds a PictureSaverHelper.
 * The OK button or skipedCaptionMode then reads GPS and runs SavePictoFile, which writes the JPEG,
 * gallery entry, thumbnail and EXIF tags, then restarts the preview and overlay.
 * take_foto_completet blocks a second shot until saving finishes, is cancelled or fails.
 */
package com.jalmeto.cadrage.viewfinder.simulationview.opengl;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.jalmeto.cadrage.R;
import com.jalmeto.cadrage.gallery.DBase.dbaseGalleryConnection;
import com.jalmeto.cadrage.gallery.objects.PictureInfos;
import com.jalmeto.cadrage.gallery.objects.PictureObject;
import com.jalmeto.cadrage.viewfinder.objects.ShootingSettings;
import com.jalmeto.cadrage.viewfinder.objects.SimulatedPictureData;
import com.jalmeto.cadrage.viewfinder.objects.Size;
import com.jalmeto.cadrage.viewfinder.simulationview.SimulationDataMax;
import com.jalmeto.cadrage.viewfinder.util.CadrageCamera.CameraManagerAPII;
import com.jalmeto.cadrage.viewfinder.util.FocalLengthStringBuilder;
import com.jalmeto.cadrage.viewfinder.util.GPSHelper;
import com.jalmeto.cadrage.viewfinder.util.GPSTracker;
import com.jalmeto.cadrage.viewfinder.util.OrientationCalculator;
import com.jalmeto.cadrage.viewfinder.util.PictureSaverHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class OpenglPreview_Max extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

	/**
	 * Static, so all instances share it. surfaceCreated registers listeners only while it is null,
	 * they are registered again after each picture, and surfaceDestroyed or release set it back
	 * to null.
	 */
	private static SensorManager mySensorManager;
	private android.hardware.Sensor mField;
	private android.hardware.Sensor mAccelerometer;
	/**
	 * Filled from the GPS tracker when a shot is confirmed, or set to 0 when the tracker cannot
	 * locate. They are stored as strings in PictureInfos, and become EXIF tags only when
	 * gpsConnected is true.
	 */
	private double longitude, latitude;

	private Bitmap bmptosave;
	/**
	 * Cleared when a shot starts and set by the dialog's cancel button. AutoFocusExecutor posts
	 * its result to AF_Handler only while this is false.
	 */
	private boolean interrupt_take_foto;

	/**
	 * One int per preview pixel, sized once in the constructor. ConversionWorker writes each
	 * converted frame here before passing it to the overlay.
	 */
	int[] frame;
	private String captureDate, imageCaption;
	private GPSTracker gps;
	private boolean gpsConnected;
	/**
	 * Set when capture starts and cleared in photoCallback. ConversionWorker's loop ends while it
	 * is true.
	 */
	private boolean nowshot;
	private boolean cameraIsPreviewing;
	/**
	 * True when no shot is in progress. takeapicture does nothing unless it is true, and only
	 * saving completion, cancel or the memory-error handler set it back to true.
	 */
	private boolean take_foto_completet;
	private Context myContext;
	IFrameSink mDrawOnTop;
	boolean mFinished;
	private String fname;
	private File file;
	private ConversionWorker convWorker;
	Camera mCamera;
	private ProgressDialog progressDialog;
	private OrientationCalculator mOrientationCalc;
	private SimulatedPictureData picData;
	/**
	 * Device orientation sampled when the shutter is triggered. photoCallback adds 90 and rounds
	 * it before the saver and the gallery record use it.
	 */
	private float orientation;
	SurfaceHolder mHolder;
	/**
	 * Width over height of the camera preview size. It is computed only while still 0, so it keeps
	 * the first surface's value.
	 */
	private double aspectRatioPreview;
	private SimulationDataMax simulationData;
	private PictureSaverHelper psHelper;
	private AlertDialog dialog;

	private ShootingSettings mShootingSettings;
	/**
	 * Volatile because the camera's autofocus callback writes it and the AutoFocusExecutor thread
	 * polls it.
	 */
	private volatile boolean af_finished;
	/**
	 * Set to the view height in surfaceChanged, then replaced in photoCallback by the display's
	 * longer side, which SavePictoFile divides by 16 for the thumbnail height.
	 */
	private int screenH;

	public OpenglPreview_Max(Context context, IFrameSink drawOnTop,
			SimulationDataMax mSimulationData, SimulatedPictureData picData,
			ShootingSettings mShootingSetttings) {
		super(context);

		aspectRatioPreview = 0;
		gpsConnected = false;
		mShootingSettings = mShootingSetttings;

		// Resetting the shared static manager makes surfaceCreated register this instance's sensor
		// listener again.
		mySensorManager = null;

		simulationData = mSimulationData;
		int w = simulationData.getPreviewSize().width;
		int h = simulationData.getPreviewSize().height;

		// For example, a 640x480 preview gives 307200 ints.
		frame = new int[w * h];
		nowshot = false;

		take_foto_completet = true;
		myContext = context;
		mDrawOnTop = drawOnTop;
		mFinished = false;
		this.picData = picData;

		orientation = 0f;

		mHolder = getHolder();
		mHolder.addCallback(this);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		bmptosave = null;
		fname = "wrongFILENAME";
		file = null;
		mOrientationCalc = new OrientationCalculator();
		// Created last because the worker starts its thread immediately and reads simulationData
		// for its converter size.
		convWorker = new ConversionWorker();

	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
		cameraIsPreviewing = false;
		// Registers the accelerometer and magnetic-field listeners only while the static manager
		// is unset, so a surface recreated without surfaceDestroyed does not add them twice.
		if (mySensorManager == null) {
			mySensorManager = (SensorManager) myContext
					.getSystemService(Context.SENSOR_SERVICE);
			mAccelerometer = mySensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			mField = mySensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
			mySensorManager.registerListener(mySensorEventListener,
					mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
			mySensorManager.registerListener(mySensorEventListener, mField,
					SensorManager.SENSOR_DELAY_NORMAL);
		}

		if (gps != null) {
			gps.stopUsingGPS();
			gps = null;
		}
		// Any previous tracker is stopped first, so only one tracker is active per surface.
		gps = new GPSTracker(myContext);

		if (convWorker == null)
			convWorker = new ConversionWorker();

		// camera
		if (mCamera == null)
			mCamera = new CameraManagerAPII().open();

		// On an IOException the camera is released and set to null. surfaceChanged then skips all
		// configuration because it needs a non-null camera.
		try {

			mCamera.setPreviewDisplay(arg0);
			mCamera.setPreviewCallback(this);

		} catch (IOException e) {
			try {
				mCamera.release();
				mCamera = null;
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing the static manager lets the next surfaceCreated open it and register the
		// listeners again.
		if (mySensorManager != null) {
			mySensorManager.unregisterListener(mySensorEventListener,
					mAccelerometer);
			mySensorManager.unregisterListener(mySensorEventListener,
					mField);
			mySensorManager.unregisterListener(mySensorEventListener);
			mySensorManager = null;
		}
		// The preview callback is removed before release, so onPreviewFrame stops feeding the
		// worker once the camera is gone.
		if (mCamera != null) {
			mFinished = true;
			mCamera.stopPreview();
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
		if (convWorker != null) {
			convWorker.stopConVersion();
			convWorker = null;
		}
		if (gps != null) {
			gps.stopUsingGPS();
			gps = null;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		if (gps == null)
			gps = new GPSTracker(myContext);
		// Configures and starts the camera only once per surface: surfaceCreated clears
		// cameraIsPreviewing and this method sets it at the end.
		if (!cameraIsPreviewing && mCamera != null) {
			Camera.Parameters parameters = mCamera.getParameters();

			parameters.set("orientation", "landscape");
			Size s = simulationData.getPreviewSize();

			parameters.setPreviewSize(s.width, s.height);

			if (aspectRatioPreview == 0) {
				aspectRatioPreview = ((float) (parameters.getPreviewSize().width))
						/ (parameters.getPreviewSize().height);
			}
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) this.getLayoutParams();
			// The view gets half the measured height and a width from the preview ratio. For
			// example, a measured height of 1080 with a 640x480 preview gives 540 x 720.
			lp.width = (int) Math.round(this.getMeasuredHeight() / 2.0
					* aspectRatioPreview);
			lp.height = (int) Math.round(this.getMeasuredHeight() / 2.0);
			lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
			this.setLayoutParams(lp);
			screenH = lp.height;
			Size p = picData.getPictureSize();
			parameters.setPictureSize(p.width, p.height);

			// ----set focus mode

			if (parameters.getSupportedFocusModes().contains(
					Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				// Continuous-picture focus is preferred and auto focus is the fallback; if neither
				// is listed, the camera keeps its current focus mode.
				parameters
						.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			} else {
				if (parameters.getSupportedFocusModes().contains(
						Camera.Parameters.FOCUS_MODE_AUTO))
					parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			}

			// ----set flash mode
			if (parameters.getSupportedFlashModes() != null) {
				// Flash setting 2 selects auto, 1 on and 0 off, each only if the camera lists that
				// mode. Any other value, or no supported flash modes, leaves the flash untouched.
				if (mShootingSettings.getFlashSettings().getCurrentFlash() == 2)
					if (parameters.getSupportedFlashModes().contains(
							Camera.Parameters.FLASH_MODE_AUTO))
						parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
				if (mShootingSettings.getFlashSettings().getCurrentFlash() == 1)
					if (parameters.getSupportedFlashModes().contains(
							Camera.Parameters.FLASH_MODE_ON))
						parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
				if (mShootingSettings.getFlashSettings().getCurrentFlash() == 0)
					if (parameters.getSupportedFlashModes().contains(
							Camera.Parameters.FLASH_MODE_OFF))
						parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			}
			// --end------set flash mode

			parameters.set("orientation", "landscape");

			mCamera.setParameters(parameters);
			// /START PREVIEW !!
			try {
				// A failure to start the preview is only logged, and cameraIsPreviewing is still
				// set, so this method will not retry on the same surface.
				mCamera.startPreview();
			} catch (Exception e) {
				e.printStackTrace();
			}
			cameraIsPreviewing = true;
		}
	}

	public void release() {
		// All teardown here runs only while a conversion worker exists. Unlike surfaceDestroyed,
		// it also drops the overlay and the sensor listener object.
		if (convWorker != null) {
			convWorker.stopConVersion();
			convWorker = null;

			if (mCamera != null) {
				mFinished = true;
				mCamera.stopPreview();
				mCamera.setPreviewCallback(null);
				mCamera.release();
				mCamera = null;
				mDrawOnTop = null;
			}
			if (mySensorManager != null) {
				mySensorManager.unregisterListener(mySensorEventListener,
						mAccelerometer);
				mySensorManager.unregisterListener(mySensorEventListener,
						mField);
				mySensorManager.unregisterListener(mySensorEventListener);
				mySensorEventListener = null;
				mySensorManager = null;
			}
			if (gps != null) {
				gps.stopUsingGPS();
				gps = null;
			}
		}
	}

	public void changeSettings(SimulationDataMax mSimulationData) {
		// Only the reference changes. The next ConversionWorker sizes its converter from the new
		// data, but the frame array keeps the size set in the constructor.
		simulationData = mSimulationData;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (data == null)
			return;
		// A null worker, as during capture, simply drops the frame.
		if (convWorker != null)
			convWorker.nextFrame(data);
	}

	public void takeapicture(SimulatedPictureData simPicData) {
		// A second request while a shot is pending is ignored.
		if (take_foto_completet) {
			interrupt_take_foto = false;
			take_foto_completet = false;

			picData = simPicData;

			af_finished = false;

			AlertDialog.Builder builder = new AlertDialog.Builder(myContext);
			builder.setTitle(R.string.main_pictureDialog_title);

			Calendar cal = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy'-'MM'-'dd'_'HH'-'mm'-'ss");
			captureDate = cal.getTime().toLocaleString();
			String sdt = sdf.format(cal.getTime());
			// The file name is the configured prefix, an underscore, a timestamp whose date and
			// time fields are joined by hyphens, and ".jpg".
			fname = mShootingSettings.getFileNamePrefix() + "_" + sdt + ".jpg";

			builder.setMessage(getContext().getString(
					R.string.main_pictureDialog_msg_part2));
			imageCaption = mShootingSettings.getStandardCaption();
			final EditText input = new EditText(myContext);
			// The standard caption is only a hint, so an empty input keeps imageCaption at that
			// default.
			input.setHint(imageCaption);

			input.setSelection(0, input.getText().length());
			builder.setView(input);
			builder.setPositiveButton(R.string.general_dialog_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							if (input.getText().toString().length() > 0) {
								imageCaption = input.getText().toString();
							}

							gpsConnected = false;
							if (gps != null) {

								// The location is read after stopping the tracker, and a new
								// tracker is created for the next shot. If gps is null, latitude
								// and longitude keep their previous values, but gpsConnected stays
								// false, so no EXIF GPS is written.
								if (gps.canGetLocation()) {

									gpsConnected = true;

									gps.stopUsingGPS();
									// getting longitude and latitude
									latitude = gps.getLatitude();
									longitude = gps.getLongitude();

									gps = null;
									gps = new GPSTracker(myContext);
								} else {
									// 0,0

									latitude = 0;
									longitude = 0;
								}
							}
							// Restores the preview callback that startTakingThePicture removed,
							// then saves in the background.
							setCallback();
							SavePictoFile task = new SavePictoFile();
							task.execute("");

						}
					});
			builder.setNegativeButton(R.string.general_dialog_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Cancel discards any pending bitmap and ends the shot, then restarts
							// the preview and the sensors, overlay and worker stopped for the
							// capture.
							if (bmptosave != null) {
								bmptosave.recycle();
								bmptosave = null;
							}
							interrupt_take_foto = true;
							take_foto_completet = true;
							restartCallback();
							restartOverlay();
						}
					});
			builder.setCancelable(false);
			// The dialog is built now but shown only by startTakingThePicture, after the shutter
			// call.
			dialog = builder.create();

			// Only auto, continuous-picture and macro focus modes wait for autofocus before
			// capture; any other mode captures at once.
			Camera.Parameters parameters = mCamera.getParameters();

			// trying autofocus
			if (parameters.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_AUTO)
					|| parameters.getFocusMode().equals(
							Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)
					|| parameters.getFocusMode().equals(
							Camera.Parameters.FOCUS_MODE_MACRO)) {
					mCamera.autoFocus(autofocusCallback);
				// Polls af_finished on its own thread, so the caller does not block while the
				// camera focuses.
				AutoFocusExecutor aF = new AutoFocusExecutor();
				aF.start();
			} else {
				// direcly check cam
				startTakingThePicture();
			}

		}
	}

	/**
	 * Same GPS and save steps as the dialog's OK button, but the caption stays the standard one.
	 */
	private void skipedCaptionMode() {
		gpsConnected = false;
		if (gps != null) {

			if (gps.canGetLocation()) {

				gpsConnected = true;

				gps.stopUsingGPS();
				// getting longitude and latitude
				latitude = gps.getLatitude();
				longitude = gps.getLongitude();

				gps = null;
				gps = new GPSTracker(myContext);
			} else {
				// 0,0

				latitude = 0;
				longitude = 0;
			}
		}
		setCallback();
		SavePictoFile task = new SavePictoFile();
		task.execute("");
	}

	private void setCallback() {
		if (mCamera != null)
			mCamera.setPreviewCallback(this);
	}

	/**
	 * Unlike setCallback, this also restarts the preview, which the camera stopped for the
	 * capture.
	 */
	private void restartCallback() {
		if (mCamera != null) {
			mCamera.setPreviewCallback(this);
			mCamera.startPreview();
		}
	}

	/**
	 * Must run on the thread that owns the dialog, which is why AF_Handler calls it rather than
	 * AutoFocusExecutor.
	 */
	private void startTakingThePicture() {
		nowshot = true;

		orientation = mOrientationCalc.getOrientation();

		// stop overlay drawing first
		stopOverlay();
		// Frames are no longer delivered once the worker has been stopped.
		mCamera.setPreviewCallback(null);
		// take the foto
		mCamera.takePicture(shutterCallback, null, photoCallback);

		// continue with dialog
		if (!mShootingSettings.isSkipCaptionInput()) {
			// Both buttons stay disabled until photoCallback has the JPEG data and a
			// PictureSaverHelper exists for saving.
			dialog.show();
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
		}
	}

	public void stopPreview() {
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
		}
	}

	public void restartPreview() {
		if (mCamera != null) {
			mCamera.setPreviewCallback(this);
			mCamera.startPreview();
		}
	}

	public boolean inFotoMode() {
		// True from the start of takeapicture until the shot is saved, cancelled or fails.
		return !take_foto_completet;
	}

	Camera.AutoFocusCallback autofocusCallback = new Camera.AutoFocusCallback() {

		public void onAutoFocus(boolean success, Camera camera) {
			// Set whether focusing succeeded or not, since AutoFocusExecutor only needs to know
			// that the camera reported back.
			af_finished = true;
		}

	};

	Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {

		public void onShutter() {
		}
	};
	Camera.PictureCallback photoCallback = new Camera.PictureCallback() {

		@Override
		public synchronized void onPictureTaken(byte[] data, Camera camera) {
			nowshot = false;

			Display display = ((WindowManager) myContext
					.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

			// The display's longer side is used whatever the device is holding, for example 1920
			// on a 1080x1920 screen.
			screenH = display.getHeight();
			if (display.getWidth() > screenH) {
				screenH = display.getWidth();
			}

			// For example, a sampled 270.4 becomes 360.4 and then 360.
			orientation += 90;
			orientation = Math.round(orientation);

			// The helper keeps the raw JPEG, orientation, fill colour and lens adapter label;
			// SavePictoFile later adds the caption and composes the bitmap.
			psHelper = new PictureSaverHelper(
					myContext,
					picData,
					data,
					orientation,
					mShootingSettings.getFillColor(),
					mShootingSettings
							.getLensAdapter()
							.String4Adapter(
									mShootingSettings.getLensAdapter()
											.getCurrentAdapter()));

			// stop listening for orientation changes
			mySensorManager.unregisterListener(mySensorEventListener);

			// With caption input on, the user's OK starts saving; otherwise saving starts right
			// away from here.
			if (!mShootingSettings.isSkipCaptionInput()) {
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
				dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(true);
			} else
				skipedCaptionMode();
		}
	};

	private Handler AF_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			boolean isAF;
			isAF = msg.getData().getBoolean("isAF");

			// When focusing timed out, pending autofocus is cancelled before capture, but only if
			// the camera still exists.
			if (isAF)
				startTakingThePicture();

			else {
				if (mCamera != null) {
					mCamera.cancelAutoFocus();
					startTakingThePicture();
				}
			}
		}

	};
	private Handler Memory_Error_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			boolean errorbool;
			errorbool = msg.getData().getBoolean("Error");

			// Sent from SavePictoFile's background thread, so the dialogs and preview restart run
			// on the handler's thread. It also ends the shot so a new one can start.
			if (errorbool) {
				showMemoryErrorDlg();
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (mCamera != null) {
					mCamera.startPreview();
				}
				take_foto_completet = true;

			}

		}

	};

	private void showMemoryErrorDlg() {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(myContext);
		AlertDialog.Builder genericDialog = new AlertDialog.Builder(myContext);
		genericDialog.setTitle(R.string.picturemaker_error_title);
		genericDialog.setMessage(R.string.picturemaker_error_msg);
		genericDialog.setPositiveButton(R.string.general_dialog_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				});

		AlertDialog genericAlert = genericDialog.create();
		genericAlert.show();

	}

	/**
	 * Each accelerometer or magnetic reading updates the calculator that startTakingThePicture
	 * samples.
	 */
	private SensorEventListener mySensorEventListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			mOrientationCalc.updateValues(event);
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	/**
	 * Scales the bitmap to the PictureObject's thumbnail size, stores it as PNG bytes, inserts the
	 * image into the gallery database and links it to the project found by name.
	 */
	private void createThump(Bitmap inBitmap, PictureObject p) {

		Bitmap mBitmapTHUMP = Bitmap.createScaledBitmap(inBitmap, p.getPicW(),
				p.getPicH(), true);

		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// PNG is lossless, so Android ignores the 70 quality value.
		mBitmapTHUMP.compress(Bitmap.CompressFormat.PNG, 70, os);
		p.setThump(os.toByteArray());

		dbaseGalleryConnection dbase = dbaseGalleryConnection
				.getInstance(myContext.getApplicationContext());
		long imageId = dbase.insertImage(p);
		long projId = dbase.getProject(picData.getProjectName()).getId();
		dbase.insertImageRef(imageId, projId);
		dbase.close();

		if (mBitmapTHUMP != null) {
			mBitmapTHUMP.recycle();
		}

	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread around doInBackground. Any exception or
	 * OutOfMemoryError in the background leads to Memory_Error_Handler.
	 */
	private class SavePictoFile extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... workerdata) {
			String directory_path;
			File mediaStorageDir;
			try {
				directory_path = picData.getSavingLocation();
				mediaStorageDir = new File(directory_path);
				// Creates the target folder and any missing parents. If the folder already exists,
				// the call does nothing.
				mediaStorageDir.mkdirs();

				psHelper.setImageCaption(imageCaption);
				// If composition returns null, nothing is written and no gallery entry is made.
				bmptosave = psHelper.composeBitmap();

				if (bmptosave != null) {
					file = new File(mediaStorageDir, fname);

					// A file with the same name, from a shot within the same second, is replaced.
					if (file.exists())
						file.delete();
					try {
						FileOutputStream out = new FileOutputStream(file);
						try {
							bmptosave
									.compress(Bitmap.CompressFormat.JPEG,
											picData.getCompressRate(), out);

							out.flush();
						} finally {
							out.close();
						}
						// LOCATION IS IN file.getAbsolutePath()
						String flString = FocalLengthStringBuilder
								.getFocalLengthStringFromString(FocalLengthStringBuilder
										.getFocalLengthStringWithValue((float) picData
												.getFocalLength()));

						// Width times the anamorphic factor over height gives the frame aspect.
						// For example, 2.39 with a 1920 px wide picture gives a stored height of
						// round(1920 / 2.39) = 803.
						float aspectRatio = (picData.getCameraFormat()
								.getFormatWidth() * picData.getCameraFormat()
								.getFormatAnamorphic())
								/ picData.getCameraFormat().getFormatHeight();

						PictureInfos newInfoObject = new PictureInfos(
								picData.getCameraFormat().getFormatName(),

								flString,
								picData.getProjectName(),
								String.format("%.1f", picData
										.getCameraSimulationInfo()
										.getHorangle()),
								String.format("%.1f", picData
										.getCameraSimulationInfo()
										.getVertangle()),
								Double.valueOf(longitude).toString(),
								Double.valueOf(latitude).toString(),

								String.format("%d", (int) orientation),
								captureDate,
								imageCaption,
								picData.getPictureSize().width,
								Math.round(picData.getPictureSize().width
										/ aspectRatio),
								0L, "", mShootingSettings.getLensAdapter()
										.String4Adapter(
												mShootingSettings
														.getLensAdapter()
														.getCurrentAdapter()),
								false, "-");

						PictureObject newPicObject = new PictureObject(null,
								newInfoObject,
								file.getAbsolutePath().toString(), false, "-");

						// For example, screenH 1920 gives a height of 120 and, at aspect 2.39, a
						// width of round(286.8) = 287.
						int thumpH = screenH / 16;
						int thumpW = Math.round(thumpH * aspectRatio);
						newPicObject.setPicH(thumpH);
						newPicObject.setPicW(thumpW);
						int pH = Math.round(picData.getPictureSize().width
								/ aspectRatio);
						// cut off the caption area before creating the thumbnail
						double imageCaptionMultiplicator = 0.13020833333333334;
						// The number of bottom rows removed is pH times the multiplier, rounded,
						// so the cut grows with the picture height.
						Bitmap readableBitmap = Bitmap.createBitmap(
								bmptosave, 0, 0, bmptosave.getWidth(),
								bmptosave.getHeight()
										- (int) Math.round(pH
												* imageCaptionMultiplicator));
						createThump(readableBitmap, newPicObject);
						if (readableBitmap != null) {
							readableBitmap.recycle();
						}

						if (bmptosave != null) {
							bmptosave.recycle();
							bmptosave = null;
						}

						// The helper and the full bitmap are released before the EXIF step reopens
						// the file, so the large buffers are freed first.
						psHelper.release();
						psHelper = null;

						ExifInterface exif = new ExifInterface(file
								.getAbsolutePath().toString());

						exif.setAttribute(ExifInterface.TAG_MAKE,
								"Cadrage Director's Viewfinder");
						// The focal length uses one decimal with any comma turned into a dot, so
						// locales with a decimal comma give the same tag text.
						exif.setAttribute(
								ExifInterface.TAG_MODEL,
								picData.getCameraFormat().getFormatName()
										+ " - "
										+ String.format("%.1f",
												picData.getFocalLength())
												.replaceAll(",", ".") + "mm");
						if (gpsConnected) {
							exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE,
									GPSHelper.decimalToDMS(latitude));
							exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE,
									GPSHelper.decimalToDMS(longitude));
							// A value of exactly 0 falls into the else branch and is tagged S or
							// W.
							if (latitude > 0)
								exif.setAttribute(
										ExifInterface.TAG_GPS_LATITUDE_REF, "N");
							else
								exif.setAttribute(
										ExifInterface.TAG_GPS_LATITUDE_REF, "S");
							if (longitude > 0)
								exif.setAttribute(
										ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
							else
								exif.setAttribute(
										ExifInterface.TAG_GPS_LONGITUDE_REF, "W");

						}

						exif.saveAttributes();
						// Makes the new file visible to the media store; the completion listener
						// does nothing.
						MediaScannerConnection.scanFile(
								myContext,
								new String[] { file.getAbsolutePath().toString() },
								null, new MediaScannerConnection.OnScanCompletedListener() {
									public void onScanCompleted(String path, Uri uri) {
									}
								});

						System.gc();
					} catch (Exception e) {
						e.printStackTrace();
						// Clearing file keeps onPostExecute from showing the saved-file toast.
						file = null;

						if (bmptosave != null) {
							bmptosave.recycle();
							bmptosave = null;
						}
						if (psHelper != null) {
							psHelper.release();
							psHelper = null;
						}
						System.gc();
						Message msg = new Message();
						Bundle bdl = new Bundle();
						bdl.putBoolean("Error", true);
						msg.setData(bdl);
						Memory_Error_Handler.sendMessage(msg);
					}
				}
			} catch (OutOfMemoryError e) {
				// Heap exhaustion anywhere in composing or saving is cleaned up like the inner
				// exception path.
				e.printStackTrace();
				file = null;

				if (bmptosave != null) {
					bmptosave.recycle();
					bmptosave = null;
				}
				if (psHelper != null) {
					psHelper.release();
					psHelper = null;
				}
				System.gc();
				Message msg = new Message();
				Bundle bdl = new Bundle();
				bdl.putBoolean("Error", true);
				msg.setData(bdl);
				Memory_Error_Handler.sendMessage(msg);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			// Called after failures too, and by then Memory_Error_Handler may already have
			// dismissed the dialog.
			progressDialog.dismiss();

			String msgString = myContext.getResources().getString(
					R.string.main_picturesavedtoastmsg_msg);

			if (mCamera != null) {
				mCamera.startPreview();
				restartOverlay();
			}
			// The toast appears only when file is set; the error paths clear it.
			if (file != null) {

				Toast.makeText(myContext, msgString + file.getAbsolutePath().toString(), Toast.LENGTH_LONG).show();

			}
			// Ends the shot, so takeapicture accepts the next request.
			take_foto_completet = true;

		}

		@Override
		protected void onPreExecute() {
			// Blocks input with a non-cancelable progress dialog while the background save runs.
			String progressdialog_message = myContext.getResources().getString(
					R.string.main_picsaverprogressdialog_caption);
			progressDialog = ProgressDialog.show(myContext, "",
					progressdialog_message);
			progressDialog.setCancelable(false);
		}

		@Override
		protected void onProgressUpdate(Void... values) {

		}
	}

	private class AutoFocusExecutor extends Thread {
		Message msg;
		Bundle bdl;

		@Override
		/*
		 * Waits for the camera's autofocus callback, up to a timeout, then
		 * tells AF_Handler whether focusing finished.
		 */
		public void run() {
			msg = new Message();
			bdl = new Bundle();
			boolean wait = true;
			int times = 0;

			while (wait) {
				try {
					// times grows by 150 per 200 ms sleep and is tested before each increase.
					// Without a focus result, the loop stops at the 28th check, when times is
					// 4050, and ends after its final sleep, about 5.6 s in total. A result adds at
					// most one more 200 ms sleep.
					if (times > 4000 || af_finished) {
						wait = false;
					}
					times += 150;

					sleep(200);
				} catch (Exception e) {
					break;
				}
			}
			// After a cancel nothing is posted, so no capture starts.
			if (!interrupt_take_foto) {
				if (af_finished) {
					bdl.putBoolean("isAF", true);
					msg.setData(bdl);
					AF_Handler.sendMessage(msg);
				} else {
					bdl.putBoolean("isAF", false);
					msg.setData(bdl);
					AF_Handler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Daemon thread that converts at most one preview frame at a time. It holds its own monitor
	 * while working and gives it up only inside wait().
	 */
	class ConversionWorker extends Thread {
		private boolean run;
		private byte[] curFrame;
		private boolean newFrame = false;
		/**
		 * Sized from simulationData when the worker is created, so a new worker is needed to pick
		 * up a changed preview size.
		 */
		private ColorConvertor mConvertor = new ColorConvertor(
				simulationData.getPreviewSize().width,
				simulationData.getPreviewSize().height);

		public ConversionWorker() {
			// Starts in the constructor, so a worker is running as soon as it exists; a stopped
			// worker is replaced, never restarted.
			setDaemon(true);
			run = true;
			start();
		}

		@Override
		public synchronized void run() {

			setName("ConversionWorker");
			// The loop ends on stopConVersion, or after finishing a frame once a capture has set
			// nowshot.
			while (run && !nowshot) {
				while (!newFrame) {
					if (!run)
						return;
					try {
						wait();
					} catch (InterruptedException e) {
						continue;
					}
				}
				newFrame = false;

				// Writes into the outer frame array, which the overlay then reads under its frame
				// lock.
				mConvertor.processframe(frame, curFrame);
				if (mDrawOnTop != null) {
					try {
						// Any exception from the overlay is swallowed, so a failing sink does not
						// stop conversion.
						mDrawOnTop.getFrameLock().lock();
						try {
							mDrawOnTop.putnextFrame(frame);
						} finally {
							mDrawOnTop.getFrameLock().unlock();
						}
					} catch (Exception e) {
					}

				}
				yield();
			}
		}

		/**
		 * notify wakes a waiting run loop so it sees run is false and returns.
		 */
		public synchronized void stopConVersion() {
			run = false;
			notify();
		}

		final void nextFrame(byte[] data) {
			synchronized (this) {
				// A frame is taken only while the worker is blocked in wait(), so frames that
				// arrive during a conversion are dropped rather than queued.
				if (getState() == Thread.State.WAITING) {
					this.curFrame = data;
					newFrame = true;
					synchronized (this) {
						notify();
					}
				}
			}
		}
	}

	/**
	 * Called before capture so no frame conversion or overlay drawing runs while the picture is
	 * taken.
	 */
	private void stopOverlay() {
		if (convWorker != null) {
			convWorker.stopConVersion();
			convWorker = null;
		}
		mDrawOnTop.stopDrawind();

	}

	/**
	 * Re-registers the sensors that photoCallback unregistered, restarts drawing and replaces the
	 * worker with a fresh thread, stopping any old one first.
	 */
	private void restartOverlay() {
		if (mySensorManager != null) {
			mySensorManager.registerListener(mySensorEventListener,
					mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
			mySensorManager.registerListener(mySensorEventListener, mField,
					SensorManager.SENSOR_DELAY_NORMAL);
		}
		if (mDrawOnTop != null)
			mDrawOnTop.restartDrawing();
		if (convWorker != null)
			convWorker.stopConVersion();
		convWorker = new ConversionWorker();
	}
}
