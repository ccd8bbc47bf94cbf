/*
 * Runs the legacy camera preview into a SurfaceTexture, takes a still on request, and saves it
 * with a caption, location, EXIF tags and a gallery thumbnail. A shot goes takeapicture, then
 * focusAndShoot, which either shoots at once or starts autofocus plus an AutoFocusExecutor poll
 * that posts to AF_Handler. From there it goes startTakingThePicture, shoot, photoCallback, then
 * the caption dialog or skipedCaptionMode, then SavePictoFile, whose onPostExecute restarts the
 * preview. The take_foto_completet flag keeps a second shot from starting while one is in
 * progress. Surface callbacks start and stop the orientation sensors and the GPS tracker, and
 * startPreviewCamera must have opened the camera before takeapicture is called.
 */
package com.jalmeto.cadrage.viewfinder.simulationview.openglSTX;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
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
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.EditText;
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

@SuppressLint("NewApi")
public class OpenglSTXPreview_Max extends SurfaceView implements SurfaceHolder.Callback, IPreviewCamera {
	SurfaceHolder mHolder;
	Camera mCamera;
	private SimulationDataMax simulationData;
	private SimulatedPictureData picData;
	
	/**
	 * Lets configPreviewCam apply parameters only while the preview is stopped; stopPreview and
	 * restartPreview keep it in step with the camera.
	 */
	private boolean cameraIsPreviewing;
	private int screenH;
	private Context myContext;
	boolean mFinished;
	/**
	 * True when idle; takeapicture sets it false, and only the cancel button, onPostExecute or the
	 * memory-error handler set it back to true.
	 */
	protected boolean take_foto_completet;
	private AlertDialog dialog;
	/**
	 * Holds the device orientation read when the shutter fires; photoCallback shifts it by 90
	 * degrees and SavePictoFile writes it into PictureInfos.
	 */
	private float orientation;
	private float targetOrientation;
	private Bitmap bmptosave;
	private String fname;
	private File file;
	private ProgressDialog progressDialog;
	private PictureSaverHelper psHelper;
	private String captureDate,imageCaption;
	private double longitude,latitude;
	/**
	 * Static, so every instance shares one manager; the constructor clears it so the next
	 * surfaceCreated looks it up and registers the listener again.
	 */
	private static SensorManager mySensorManager = null;
	private Sensor mAccelerometer;
	private Sensor mField;
	private GPSTracker gps;
	private OrientationCalculator mOrientationCalc;
	private double aspectRatioPreview = 0.0;
	private boolean nowshot;
	private boolean interrupt_take_foto;
	/**
	 * Written by the camera's autofocus callback and read by the AutoFocusExecutor thread, hence
	 * volatile.
	 */
	private volatile boolean af_finished;
	/**
	 * Set only when the tracker could give a location for the current shot; SavePictoFile writes
	 * GPS EXIF tags only when it is true.
	 */
	private boolean gpsConnected = false;
	private ShootingSettings mShootingSettings;
	private boolean targetFocus;
	

	public OpenglSTXPreview_Max(Context context,SimulationDataMax data, SimulatedPictureData picData,ShootingSettings mShootingSettings) {
		super(context);
		mHolder = getHolder();
		mHolder.addCallback(this);
		this.mShootingSettings = mShootingSettings;
		mySensorManager = null;
		targetFocus = false;
		nowshot = false;
		simulationData = data;
		this.picData = picData;
		myContext = context;
		mFinished = false;
		take_foto_completet = true;
		orientation = 0;
		bmptosave = null;
		// Placeholder name; takeapicture always builds the real file name before any save can
		// start.
		fname = "wrongFILENAME";
		file = null;
		mOrientationCalc = new OrientationCalculator();
	}
	
	/**
	 * Opens the camera on first use, binds its preview to the given texture, configures it and
	 * starts the preview. If binding the texture fails, the camera is released and mCamera is left
	 * null.
	 */
	public void startPreviewCamera(SurfaceTexture st) {
		// Cleared first so configPreviewCam always applies the full parameter set on this call.
		cameraIsPreviewing = false;
		
		if(mCamera == null) {

			mCamera = new CameraManagerAPII().open();
		}
		try {
			mCamera.setPreviewTexture(st);
			
			configPreviewCam(mCamera);
			mCamera.startPreview();
			cameraIsPreviewing = true;
		} catch (IOException t) {
			t.printStackTrace();
			try {
				mCamera.release();
				mCamera = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Builds one Camera.Parameters from the simulation and picture data and applies it in a single
	 * setParameters call, so nothing takes effect until the end.
	 */
	private void configPreviewCam(Camera camera) {
		
		if (cameraIsPreviewing == false) {
			Camera.Parameters parameters = camera.getParameters();
			
			//Config Preview
			Size previewSize = simulationData.getPreviewSize();
			parameters.setPreviewSize(previewSize.width, previewSize.height);
			
			//Config Picture
			Size pictureSize = picData.getPictureSize();
			parameters.setPictureSize(pictureSize.width, pictureSize.height);
			
			
			//Config autofocus
			if (parameters.getSupportedFocusModes().contains(
					Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) 
			{
				// Continuous-picture focus is preferred, then auto; if the camera supports
				// neither, its current focus mode stays.
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			} 
			else if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) 
			{
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			}
			
			//Config flash
			if(parameters.getSupportedFlashModes() != null) {
				// Flash codes: 2 is auto, 1 is on, 0 is off. Each is applied only if the camera
				// lists that mode, so an unsupported choice leaves the camera's flash mode
				// unchanged.
				if (mShootingSettings.getFlashSettings().getCurrentFlash() == 2 && parameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_AUTO))
				{
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
				}
				if (mShootingSettings.getFlashSettings().getCurrentFlash() == 1 && parameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_ON)) 
				{
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
				}
				if (mShootingSettings.getFlashSettings().getCurrentFlash() == 0	&&	parameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_OFF)) 
				{
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				}
			}

			// Raw parameter string passed straight to the driver alongside the typed setters.
			parameters.set("orientation", "landscape");
			parameters.setRotation(picData.getCamDisplayOrientation()); // rotation of the taken picture
			camera.setDisplayOrientation(picData.getCamDisplayOrientation());  // rotation of the preview frames

			camera.setParameters(parameters);
		}
	}
	
	/**
	 * Stops and releases the camera and resets the preview flag; it does nothing when no camera is
	 * open.
	 */
	public void releasePreviewCamera() {
		if (mCamera != null) {
			mFinished = true;
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
			cameraIsPreviewing = false;
		}
	}

	/**
	 * Tears down in order: sensor listeners, then the GPS tracker, then the camera.
	 */
	public void release() {
		if (mySensorManager != null) {
			mySensorManager.unregisterListener(mySensorEventListener,mAccelerometer);
			mySensorManager.unregisterListener(mySensorEventListener, mField);
			mySensorManager.unregisterListener(mySensorEventListener);
			mySensorEventListener = null;
			mySensorManager = null;
		}
		if (gps != null) {
			gps.stopUsingGPS();
			gps = null;
		}
		releasePreviewCamera();
	}

	/**
	 * Only stores the new data; it is read by the next configPreviewCam, which runs when the
	 * preview starts again.
	 */
	public void changeSettings(SimulationDataMax simulationData) {
		this.simulationData = simulationData;
	}

	/**
	 * Prepares the caption dialog and file name, then starts focusing. The dialog is built now but
	 * shown only from photoCallback once the JPEG has arrived.
	 */
	public void takeapicture(SimulatedPictureData picData) {

		// A call made while a shot is still in progress is ignored.
		if (take_foto_completet) 
		{
			interrupt_take_foto = false;
			take_foto_completet = false;
			this.picData = picData;
			af_finished = false;
			AlertDialog.Builder alert = new AlertDialog.Builder(myContext);

			alert.setTitle(R.string.main_pictureDialog_title);
			Calendar c = Calendar.getInstance();
			SimpleDateFormat df = new SimpleDateFormat("yyyy'-'MM'-'dd'_'HH'-'mm'-'ss");
			// captureDate is the human-readable capture time stored in PictureInfos; the formatted
			// date below goes into the file name.
			captureDate = c.getTime().toLocaleString();
			String date = df.format(c.getTime());
			
			// The name is the settings prefix, an underscore, the capture time as
			// year-month-day_hour-minute-second, and .jpg.
			fname = mShootingSettings.getFileNamePrefix() + "_" + date + ".jpg";
			
			alert.setMessage(getContext().getString(R.string.main_pictureDialog_msg_part2));

			imageCaption = mShootingSettings.getStandardCaption();
			final EditText input = new EditText(myContext);
			input.setText(imageCaption);
			// Preselects the whole default caption so typing replaces it.
			input.setSelection(0, input.getText().length());
			alert.setView(input);
			
			alert.setPositiveButton(R.string.general_dialog_ok,	new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					// An empty entry keeps the default caption rather than saving a blank one.
					if (input.getText().toString().length() > 0)
					{
						imageCaption = input.getText().toString();
					}

					gpsConnected = false;
					// When a fix is available, the location is read after stopping the tracker,
					// and a fresh tracker is created so the next shot can also get one. Without a
					// fix, the coordinates are zeroed and gpsConnected stays false.
					if (gps != null) 
					{
						if (gps.canGetLocation()) 
						{
							gpsConnected = true;
							gps.stopUsingGPS();
							latitude = gps.getLatitude();
							longitude = gps.getLongitude();
							gps = null;
							gps = new GPSTracker(myContext);
						} 
						else 
						{
							latitude = 0;
							longitude = 0;
						}
					}
					new SavePictoFile().execute("");
				}
			});

			alert.setNegativeButton(R.string.general_dialog_cancel,	new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					// Cancel drops any composed bitmap, marks the shot finished and resumes the
					// preview; nothing is written to disk.
					if (bmptosave != null) 
					{
						bmptosave.recycle();
						bmptosave = null;
					}
					// AutoFocusExecutor checks this before posting to AF_Handler, so a cancelled
					// shot is not fired.
					interrupt_take_foto = true;
					take_foto_completet = true;
					restartPreview();
				}
			});
			// The dialog can only close through OK or Cancel, and each resets the shot state, so
			// the view cannot be left stuck in foto mode.
			alert.setCancelable(false);
			
			dialog = alert.create();

			focusAndShoot();
		}
	}

	/**
	 * Auto, continuous and macro modes wait for autofocus through the watcher thread. Any other
	 * mode shoots at once. The Camera2 preview overrides this.
	 */
	protected void focusAndShoot() {
		// Reads the focus mode the camera reports now, which resetFocus may have changed after the
		// last preview restart.
		Camera.Parameters parameters = mCamera.getParameters();

		if (parameters.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_AUTO)	|| parameters.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			mCamera.autoFocus(autofocusCallback);
			// The poll thread is started only after autoFocus is requested, so af_finished, which
			// was cleared in takeapicture, can only be set by this request.
			AutoFocusExecutor afExecutor = new AutoFocusExecutor();
			afExecutor.start();
		} else if (parameters.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_MACRO)) {
			mCamera.autoFocus(autofocusCallback);
			AutoFocusExecutor afExecutor = new AutoFocusExecutor();
			afExecutor.start();
		} else {
			startTakingThePicture();
		}
	}
	
	/**
	 * Same location step as the dialog's OK button, used when caption input is turned off; the
	 * default caption from takeapicture is kept.
	 */
	private void skipedCaptionMode() 
	{
		gpsConnected = false;
		if (gps != null) 
		{
			if (gps.canGetLocation()) 
			{
				gpsConnected = true;
				gps.stopUsingGPS();
				latitude = gps.getLatitude();
				longitude = gps.getLongitude();
				gps = null;
				gps = new GPSTracker(myContext);
			} 
			else 
			{
				latitude = 0;
				longitude = 0;
			}
		}
		new SavePictoFile().execute("");
	}

	Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() 
	{
		public void onShutter() 
		{
		}
	};

	protected Camera.PictureCallback photoCallback = new Camera.PictureCallback() 
	{
		// Runs with the JPEG bytes after takePicture. It hands them to a PictureSaverHelper, then
		// asks for a caption or saves straight away, and finally stops the preview while saving
		// runs.
		public synchronized void onPictureTaken(byte[] data, Camera camera) 
		{
			nowshot = false;
			WindowManager wm = (WindowManager) myContext.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();

			// use the longer display side
			screenH = display.getHeight();
			if (display.getWidth() > screenH) 
			{
				screenH = display.getWidth();
			}

			// Orientation calculation
			orientation = orientation + 90;
			orientation = Math.round(orientation);

			psHelper = new PictureSaverHelper(myContext, picData,data, orientation, mShootingSettings.getFillColor(),mShootingSettings.getLensAdapter().String4Adapter(mShootingSettings.getLensAdapter().getCurrentAdapter()));
			// Orientation updates stop while saving; restartPreview registers the listeners again.
			mySensorManager.unregisterListener(mySensorEventListener);

			if (!mShootingSettings.isSkipCaptionInput()) {
				dialog.show();
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
				dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(true);
			} else 
			{
				skipedCaptionMode();
			}
			stopPreview();
		}
	};

	/**
	 * Posted by AutoFocusExecutor. A Handler built with no Looper argument runs its messages on
	 * the thread that created this view, so the shot is fired from there.
	 */
	private Handler AF_Handler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg)
		{
			Bundle bdl = msg.getData();
			boolean isAF = bdl.getBoolean("isAF");
			if (isAF) 
			{
				startTakingThePicture();
			} 
			else 
			{
				// On a focus timeout, the pending autofocus is cancelled before shooting; if the
				// camera was already released, no picture is taken.
				if (mCamera != null) 
				{
					mCamera.cancelAutoFocus();
					startTakingThePicture();
				}
			}
		}
	};

	/**
	 * Posted from SavePictoFile's background thread when saving fails, so the dialogs and preview
	 * restart run on the view's thread.
	 */
	private Handler Memory_Error_Handler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			Bundle bdl = msg.getData();
			boolean hasError = bdl.getBoolean("Error");
			if (hasError) 
			{
				showMemoryErrorDlg();
				if (progressDialog.isShowing()) 
				{
					progressDialog.dismiss();
				}
				if (mCamera != null) 
				{
					mCamera.startPreview();
				}
				// Clears the busy flag so a new shot can be started after the failure.
				take_foto_completet = true;
			}
		}
	};

	/**
	 * Only records that focus has ended; the success flag is ignored, so a failed focus still lets
	 * the shot go ahead.
	 */
	Camera.AutoFocusCallback autofocusCallback = new Camera.AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera) {
			af_finished = true;
		}
	};

	/**
	 * Polls af_finished until focus ends or the limit passes, then posts the result to AF_Handler.
	 */
	private class AutoFocusExecutor extends Thread 
	{
		Message msg;
		Bundle bdl;

		public void run()
		{
			msg = new Message();
			bdl = new Bundle();
			boolean notFinished = true;
			int time = 0;
	
			while (notFinished) 
			{
				try 
				{
					// Checked before each sleep. The counter grows by 150 per 200 ms sleep, so it
					// first passes 4000 at 4050, after 27 sleeps; the loop then exits after one
					// more sleep, about 5.6 s in all.
					if (time > 4000 || af_finished)
					{
						notFinished = false;
					}
					time = time + 150;
					Thread.sleep(200);
				} catch (Exception e) 
				{
					// An interrupted sleep ends polling early, and the result is judged from
					// af_finished as it stands.
					break;
				}
			}
			// A cancelled shot posts nothing, so AF_Handler never fires it.
			if (!interrupt_take_foto) 
			{
				if (af_finished) 
				{
					bdl.putBoolean("isAF", true);
					msg.setData(bdl);
					AF_Handler.sendMessage(msg);
				} 
				else 
				{
					bdl.putBoolean("isAF", false);
					msg.setData(bdl);
					AF_Handler.sendMessage(msg);
				}
			}
		}
	}
	
	/**
	 * Fixes the orientation at the moment the shot starts, before takePicture is called.
	 */
	protected void startTakingThePicture() 
	{
		nowshot = true;
		orientation = mOrientationCalc.getOrientation();
		shoot();
	}

	/**
	 * Takes the still; the JPEG arrives in photoCallback. The Camera2 preview overrides this.
	 */
	protected void shoot() {
		mCamera.takePicture(shutterCallback, null, photoCallback);
	}
	
	/**
	 * Composes and writes the picture off the UI thread, with a non-cancellable progress dialog
	 * shown during the work.
	 */
	private class SavePictoFile extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				File sdCard = new File(picData.getSavingLocation());

				// Makes sure the target folder exists before the file is created in it.
				sdCard.mkdirs();
				file = null;
				psHelper.setImageCaption(imageCaption);
				bmptosave = psHelper.composeBitmap();
				// If composing returns null, nothing is written, file stays null, and
				// onPostExecute shows no toast.
				if (bmptosave != null) {
					file = new File(sdCard, fname);
					if (file.exists()) {
						file.delete();
					}

					try {
						FileOutputStream out = new FileOutputStream(file);
						try {
							// The JPEG quality comes from the picture data's compression rate.
							bmptosave.compress(Bitmap.CompressFormat.JPEG, picData.getCompressRate(),
									out);

							out.flush();
						} finally {
							out.close();
						}
						String focal = FocalLengthStringBuilder.getFocalLengthStringFromString(
										FocalLengthStringBuilder.getFocalLengthStringWithValue((float) picData.getFocalLength()));
						String modeSelected = picData.getCameraFormat().getFormatName() + " - " + picData.getCameraFormat().getFormatAspectRatio();
						
						// fw is the format's displayed aspect ratio with anamorphic squeeze: width
						// 24, height 18 and factor 2 give 48 / 18 ≈ 2.667.
						float ft = (float) picData.getCameraFormat().getFormatWidth()
								* (float) picData.getCameraFormat().getFormatAnamorphic();
						float fw = ft / (float) picData.getCameraFormat().getFormatHeight();
						
						PictureInfos pi = new PictureInfos(
								modeSelected,
								focal,
								picData.getProjectName(),
								String.format("%.1f", picData.getCameraSimulationInfo().getHorangle()),
								String.format("%.1f", picData.getCameraSimulationInfo().getVertangle()),
								Double.valueOf(longitude).toString(),
								Double.valueOf(latitude).toString(),
								String.format("%d", (int) orientation),
								captureDate,
								imageCaption,
								picData.getPictureSize().width,
								Math.round(picData.getPictureSize().width / fw),
								0L,
								"",
								mShootingSettings.getLensAdapter().String4AdapterShort(mShootingSettings.getLensAdapter().getCurrentAdapter()),
								false,"-");
						PictureObject pico = new PictureObject(null, pi,
								file.getAbsolutePath().toString(), false,"-");
						// The thumbnail is one eighth of the longer screen side tall: with screenH
						// 1920 it is 240 high and round(240 × 2.667) = 640 wide.
						int displayH = (int) (screenH / 8);
						int displayW = Math.round(displayH * fw);

						pico.setPicH(displayH);
						pico.setPicW(displayW);
						// The picture height implied by the aspect ratio: width 1920 over fw 2.667
						// gives 720, and 720 × 50/384 = 93.75, so 94 rows are cut.
						int bmptosaveH = Math.round(picData.getPictureSize().width / fw) ;
						
						// height of the bottom elements: 50/384 of the picture height
						double deElemsH = bmptosaveH * (50 / 384.0);
						
						Bitmap temp = Bitmap.createBitmap(bmptosave, 0, 0,
								bmptosave.getWidth(), bmptosave.getHeight()
										- (int) Math.round(deElemsH));// cut out of bottom elements
						
						
						// The thumbnail is made from the cropped copy, so it leaves out the bottom
						// strip that the full JPEG keeps.
						createThump(temp, pico);

						if (temp != null) 
						{
							temp.recycle();
						}
						if (bmptosave != null) {
							bmptosave.recycle();
							bmptosave = null;
						}
						// The helper holds the raw JPEG data and is released once the file and
						// thumbnail exist.
						psHelper.release();
						psHelper = null;
						ExifInterface ei = null;
						ei = new ExifInterface(file.getAbsolutePath()
								.toString());
						// EXIF tags are written into the saved file in place; saveAttributes below
						// rewrites it.
						ei.setAttribute(ExifInterface.TAG_MAKE,
								"Cadrage Director's Viewfinder");
						ei.setAttribute(ExifInterface.TAG_MODEL,
								picData.getCameraFormat().getFormatName() + " - "
										+ String.format("%.1f",picData.getFocalLength())
												.replaceAll(",", ".")
										+ "mm");
						// The reference letters follow the sign: a value of exactly 0 counts as S
						// for latitude and W for longitude.
						if (gpsConnected) 
						{
							ei.setAttribute(ExifInterface.TAG_GPS_LATITUDE,GPSHelper.decimalToDMS(latitude));
							ei.setAttribute(ExifInterface.TAG_GPS_LONGITUDE,GPSHelper.decimalToDMS(longitude));
							if (latitude > 0) 
							{
								ei.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF,"N");
							} 
							else 
							{
								ei.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF,"S");
							}
							
							if (longitude > 0) 
							{
								ei.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF,"E");
							} 
							else 
							{
								ei.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF,"W");
							}
						}
						ei.saveAttributes();
						// Makes the new file visible to other apps through the media index.
						MediaScannerConnection.scanFile(myContext,
								new String[] { file.getAbsolutePath().toString() },
								null, new MediaScannerConnection.OnScanCompletedListener() {
									@Override
									public void onScanCompleted(String path,
											Uri uri) {
									}
								});
						System.gc();
					} catch (Exception e) {
						e.printStackTrace();
						file = null;

						// Any exception after composing drops the bitmap and helper and posts the
						// error dialog; onPostExecute still runs afterwards with file null.
						if (bmptosave != null) {
							bmptosave.recycle();
							bmptosave = null;
						}
						if (psHelper != null)
							psHelper.release();
						psHelper = null;
						System.gc();
						Message msg = new Message();
						Bundle bdl = new Bundle();
						bdl.putBoolean("Error", true);
						msg.setData(bdl);
						Memory_Error_Handler.sendMessage(msg);
					}
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				file = null;

				if (bmptosave != null) {
					bmptosave.recycle();
					bmptosave = null;
				}
				if (psHelper != null)
					psHelper.release();
				psHelper = null;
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
			progressDialog.dismiss();
			// END PROGRESS
			String toastmsg = myContext.getResources().getString(
					R.string.main_picturesavedtoastmsg_msg);
			restartPreview();

			if (file != null) {
				Toast.makeText(myContext,
						toastmsg + file.getAbsolutePath().toString(),
						Toast.LENGTH_LONG).show();
			}

			take_foto_completet = true;
		}

		@Override
		protected void onPreExecute() {
			String str = myContext.getResources().getString(R.string.main_picsaverprogressdialog_caption);
			progressDialog = ProgressDialog.show(myContext, "", str);
			progressDialog.setCancelable(false);
		}

		@Override
		protected void onProgressUpdate(Void... values) {

		}
	}

	/**
	 * Stops the preview frames but keeps the camera open so restartPreview can resume it.
	 */
	public void stopPreview() {
		if (mCamera != null) {
			mCamera.stopPreview();
			cameraIsPreviewing = false;
		}
	}
	
	/**
	 * Resumes the preview, restores the focus mode, and registers the orientation sensors again if
	 * a manager is present.
	 */
	public void restartPreview() 
	{
		if (mCamera != null) 
		{
			mCamera.startPreview();
			cameraIsPreviewing = true;
			resetFocus();
		}
		if (mySensorManager != null) 
		{
			mySensorManager.registerListener(mySensorEventListener,mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
			mySensorManager.registerListener(mySensorEventListener,mField, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}
	
	/**
	 * True from takeapicture until the shot is cancelled, saved or fails.
	 */
	public boolean inFotoMode() 
	{
		return !take_foto_completet;
	}
	
	private void showMemoryErrorDlg() 
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(myContext);
		dialog = new AlertDialog.Builder(myContext);

		dialog.setTitle(R.string.picturemaker_error_title);
		dialog.setMessage(R.string.picturemaker_error_msg);

		dialog.setPositiveButton(R.string.general_dialog_ok,new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		AlertDialog helpDlg = dialog.create();
		helpDlg.show();
	}
	
	/**
	 * Scales the cropped image to the thumbnail size stored in pico, stores it as PNG bytes, and
	 * adds the picture to the gallery database under its project. Runs on SavePictoFile's
	 * background thread.
	 */
	private void createThump(Bitmap image, PictureObject pico) {
		Bitmap resized = Bitmap.createScaledBitmap(image, pico.getPicW(),pico.getPicH(), true);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 70 has no effect.
		resized.compress(Bitmap.CompressFormat.PNG, 70, bos);
		pico.setThump(bos.toByteArray());
		dbaseGalleryConnection dbCon = dbaseGalleryConnection.getInstance(myContext.getApplicationContext());
		// insertImage's result is linked to the id of the project named in picData; that project
		// is looked up by name.
		dbCon.insertImageRef(dbCon.insertImage(pico), dbCon.getProject(picData.getProjectName()).getId());
		dbCon.close();
		if (resized != null) {
			resized.recycle();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (mySensorManager == null) {
			mySensorManager = (SensorManager) myContext.getSystemService(Context.SENSOR_SERVICE);
			mAccelerometer = mySensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			mField = mySensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
			mySensorManager.registerListener(mySensorEventListener,mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
			mySensorManager.registerListener(mySensorEventListener,mField, SensorManager.SENSOR_DELAY_NORMAL);
		}

		if (gps != null) {
			gps.stopUsingGPS();
			gps = null;
		}
		gps = new GPSTracker(myContext);
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		if (gps == null) {
			gps = new GPSTracker(myContext);
		}
		if (mySensorManager == null) {
			mySensorManager = (SensorManager) myContext.getSystemService(Context.SENSOR_SERVICE);
			mAccelerometer = mySensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			mField = mySensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
			mySensorManager.registerListener(mySensorEventListener,mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
			mySensorManager.registerListener(mySensorEventListener,mField, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mySensorManager != null) {
			mySensorManager.unregisterListener(mySensorEventListener,mAccelerometer);
			mySensorManager.unregisterListener(mySensorEventListener,mField);
			mySensorManager.unregisterListener(mySensorEventListener);
			mySensorManager = null;
		}

		if (mCamera != null) {
			mFinished = true;
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		if (gps != null) {
			gps.stopUsingGPS();
			gps = null;
		}
	}
	
	  /**
	   * Feeds every sensor event to the orientation calculator. While targetFocus is set, a turn
	   * of more than 45 degrees away from targetOrientation calls resetPOI.
	   */
	  private SensorEventListener mySensorEventListener=
	    new SensorEventListener() 
	    {
		  public void onAccuracyChanged(Sensor sensor, int accuracy) {
		  }

		  public void onSensorChanged(SensorEvent event)
		  {
			  mOrientationCalc.updateValues(event);
			  if(targetFocus)
			  {
				  if(Math.abs(targetOrientation - mOrientationCalc.getOrientation()) > 45)
				  {
					  resetPOI();
				  }
			  }
		  }
        };
        
		/**
		 * Returns -1 when the camera display orientation is 180 degrees and 1 for every other
		 * value.
		 */
		@Override
		public int getCorrector() 
		{
			if (picData.getCamDisplayOrientation() == 180) 
			{
				return -1;
			} 
			else 
			{
				return 1;
			}
		}

		/**
		 * Applies the flash choice to the open camera with the same mapping as configPreviewCam.
		 * With no camera open, nothing changes, not even the stored settings.
		 */
		public void setFlashSettings(ShootingSettings mShootingSettings) {
		if (mCamera != null) {
			this.mShootingSettings = mShootingSettings;
			Camera.Parameters parameters = mCamera.getParameters();
			if (parameters.getSupportedFlashModes() != null) 
			{
				if (mShootingSettings.getFlashSettings().getCurrentFlash() == 2 && parameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_AUTO)) 
				{
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
				}
				if (mShootingSettings.getFlashSettings().getCurrentFlash() == 1 && parameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_ON))
				{
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
				}
				if (mShootingSettings.getFlashSettings().getCurrentFlash() == 0 && parameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_OFF))
				{
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				}
			}
			mCamera.setParameters(parameters);
		}
	}
	 
		/**
		 * Stores the settings without touching the camera; they take effect at the next
		 * configPreviewCam or shot.
		 */
		public void updateShootingSettings( ShootingSettings mShootingSettings) {
			this.mShootingSettings = mShootingSettings;
		}
	/**
	 * Called after the preview restarts so a focus locked for the last shot is released. Each step
	 * has its own try, so a failed cancel does not stop the focus mode from being restored.
	 */
	private void resetFocus()
	{
		try 
		{
			mCamera.cancelAutoFocus();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		try 
		{
			Camera.Parameters parameters = mCamera.getParameters();
			if (parameters.getSupportedFocusModes().contains(
					Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters
						.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			} else if (parameters.getSupportedFocusModes().contains(
					Camera.Parameters.FOCUS_MODE_AUTO)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			}
			mCamera.setParameters(parameters);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
	}
	@Override
	public void resetPOI() {
		
	}

	@Override
	public void setPOI(Rect touchRect) {
		
	}
}
