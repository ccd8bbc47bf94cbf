/*
 * Shows the live camera preview and feeds each preview frame through a background converter to an
 * overlay sink, then takes, captions, composes and saves a photo. Surface callbacks open and
 * configure the camera, register orientation sensors and start a location tracker, and they
 * release all of these when the surface goes away. A shot runs in a fixed order: takeapicture
 * prepares a caption dialog and may wait for autofocus, startTakingThePicture stops the overlay
 * and fires the shutter, onPictureTaken builds the composer, and SavePictoFile writes the JPEG,
 * thumbnail, gallery entry and EXIF off the UI thread. Handlers bring results from worker threads
 * back to the thread that built the view.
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

public class OpenglPreview_Fixed extends SurfaceView implements	SurfaceHolder.Callback, Camera.PreviewCallback {


	SurfaceHolder mHolder;
	Camera mCamera;
	/**
	 * One int per preview pixel, sized in the constructor from the preview width times height; the
	 * conversion worker writes into it and hands it to the overlay sink.
	 */
	int[] frame;

	IFrameSink mDrawOnTop;
	boolean mFinished;
	private SimulationDataMax simulationData;
	private SimulatedPictureData picData;
	private boolean cameraIsPreviewing;
	private Context myContext;
	
	// Variables for orientation
	private static SensorManager mySensorManager=null;
	private Sensor mOrientation;
	private Sensor mField;
	private Sensor mAccelerometer;
	private float	orientation;
	
	

	/**
	 * True while no shot is in progress; takeapicture only starts when it is true, and the cancel
	 * button, the memory error handler and onPostExecute set it back.
	 */
	private  boolean take_foto_completet;
	private  boolean interrupt_take_foto;


	private ProgressDialog progressDialog;

	private  double latitude;
	private  double longitude;
	private  boolean gpsConnected = false;

	private  String captureDate;
	private  String imageCaption;
	private  String fname;


	/**
	 * Written by the camera's autofocus callback and polled by AutoFocusExecutor on its own
	 * thread, so it is volatile.
	 */
	private volatile boolean	af_finished;

	private 	boolean		nowshot;

	private  Bitmap				bmptosave;
	private  PictureSaverHelper		psHelper;

	/**
	 * Set to half the measured height in surfaceChanged, then replaced in onPictureTaken by the
	 * longer display side, which SavePictoFile divides by 16 for the thumbnail height.
	 */
	private  int					screenH;


	private  File 	file;


	private AlertDialog dialog; 

	private ShootingSettings mShootingSettings;

	private OrientationCalculator mOrientationCalc;

	private ConversionWorker convWorker;

	//GPS tracker for the location of the shot
	private GPSTracker gps;

	/**
	 * Computed once, on the first surfaceChanged, and kept for later surfaces so the view keeps
	 * the same shape.
	 */
	private double	aspectRatioPreview=0;

	//----------------------------------------------------------------

	//Methods handle for the autofocus result
	private Handler AF_Handler = new Handler() { 
		// Runs on the thread that built the view. Both outcomes take the picture; on a timeout the
		// pending autofocus is cancelled first, and nothing happens then if the camera is already
		// gone.
		public void   handleMessage(Message msg)
		{
			if (msg.getData().getBoolean("isAF"))
			{

				startTakingThePicture();

			} else
			{
				if (mCamera != null)
				{
					mCamera.cancelAutoFocus();
					startTakingThePicture();
				}
			}
		}
	};
	
	//------------------------------------------------------------------------
	// Handler for Memory Errors
	private Handler Memory_Error_Handler = new Handler() {

		// Posted from SavePictoFile's background thread, so the dialog, the progress dismissal and
		// the preview restart happen here; resetting the flag lets the user try another shot.
		public void   handleMessage(Message msg)
		{
			if (msg.getData().getBoolean("Error"))
			{
				showMemoryErrorDlg();
				if (progressDialog.isShowing()) progressDialog.dismiss();
				if (mCamera != null ) mCamera.startPreview();
				take_foto_completet = true;
			}
		}
	};    
	//------------------------------------------------------------------------

	
	public OpenglPreview_Fixed(
			Context context,
			IFrameSink  drawontop, 
			SimulationDataMax simData,
			SimulatedPictureData picData,
			ShootingSettings ShootingParams) 
	{
		super(context);
		// The sensor manager is static and shared, so clearing it here makes surfaceCreated
		// register the sensor listeners again.
		mySensorManager = null;
		mShootingSettings  = ShootingParams;
		
		nowshot = false;


		simulationData = simData;

		this.picData = picData;
		frame = new int[simulationData.getPreviewSize().width * simulationData.getPreviewSize().height]; 




		myContext = context;
		mDrawOnTop = drawontop;


		mFinished=false;
		// Starts idle, so the first takeapicture call is accepted.
		take_foto_completet = true;
		orientation = 0;
		// Install a SurfaceHolder.Callback so we get notified when the
		// underlying surface is created and destroyed.
		mHolder = getHolder();
		mHolder.addCallback(this);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		bmptosave = null;

		fname = "wrongFILENAME";

		file = null;

		mOrientationCalc = new OrientationCalculator();

		convWorker = new ConversionWorker();

	}


	
	@Override
	public void surfaceCreated(SurfaceHolder holder) 
	{

		// Reset so the next surfaceChanged configures the camera again for this surface.
		cameraIsPreviewing = false;


		// Listeners are only registered when the shared manager is null, which keeps them from
		// being registered twice.
		if (mySensorManager == null)
		{
			mySensorManager = (SensorManager) myContext.getSystemService(Context.SENSOR_SERVICE); 

			mAccelerometer = mySensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			mField = mySensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

			mySensorManager.registerListener(mySensorEventListener, mAccelerometer,SensorManager.SENSOR_DELAY_NORMAL);
			mySensorManager.registerListener(mySensorEventListener, mField,SensorManager.SENSOR_DELAY_NORMAL);

		}
		// Any earlier tracker is stopped before a new one is made, so one tracker runs per
		// surface.
		if (gps != null)
		{
			gps.stopUsingGPS();	 
			gps = null;
		}


		gps = new GPSTracker(myContext);

		if (convWorker == null)
		{
			convWorker = new ConversionWorker();
		}

		// The camera is kept across surfaces if still open and only opened when null.
		if (mCamera == null)
		{
			CameraManagerAPII cmanager_v9 = new CameraManagerAPII();
			mCamera = cmanager_v9.open();
		}


		try {
			mCamera.setPreviewDisplay(holder); 
			mCamera.setPreviewCallback(this);
		} catch (IOException e) {

			// If the preview display cannot be attached, the camera is released and set to null;
			// later methods test for null before using it.
			try
			{
				mCamera.release();
				mCamera = null;
			}
			catch (Exception e0)
			{  
				e0.printStackTrace();
			}

			e.printStackTrace();

		}


	}
	
	//------------------------------------------------------------------------
	// Re-register the preview callback
	private void setCallback()
	{
		// Used after the shutter, where the callback was cleared, so frames reach the overlay
		// again once the picture is saved.
		if (mCamera != null)
		{
			mCamera.setPreviewCallback(this);
		}
	}
	
	
	//------------------------------------------------------------------------
	private void restartCallback()
	{
		if (mCamera != null)
		{
			// Unlike setCallback, also restarts the preview, which takePicture stops.
			mCamera.setPreviewCallback(this);
			mCamera.startPreview();
		}
	}
	//------------------------------------------------------------------------

	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) 
	{


		if (mySensorManager != null)
		{
			mySensorManager.unregisterListener(mySensorEventListener, mAccelerometer);
			mySensorManager.unregisterListener(mySensorEventListener, mField);
			// The per-sensor calls are followed by an unregister for all sensors of this listener.
			mySensorManager.unregisterListener(mySensorEventListener);
			mySensorManager = null;
		}

		if (mCamera != null){
			// The preview callback is removed before release so that no frame arrives on a released
			// camera.
			mFinished=true;

			mCamera.stopPreview();
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}

		// Stops the worker thread so it leaves its wait and ends.
		if (convWorker != null)
		{
			convWorker.stopConVersion();
			convWorker = null;
		}

		if (gps != null)
		{
			gps.stopUsingGPS();	 
			gps = null;
		}

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

		// A tracker is made here too in case surfaceCreated's tracker was consumed or never made.
		if (gps==null)
		{
			gps = new GPSTracker(myContext);

		}

		// Runs once per created surface; later size changes keep the parameters already set.
		if (!cameraIsPreviewing && mCamera != null)
		{

			Camera.Parameters camParameters = mCamera.getParameters();

			camParameters.set("orientation", "landscape");


			// SET PREVIEW SIZES

			Size tmpSize = simulationData.getPreviewSize();
			camParameters.setPreviewSize(tmpSize.width, tmpSize.height);



			if (aspectRatioPreview == 0)
			{
				// Read back from the camera after setPreviewSize, so it reflects the size the
				// parameters now hold. Example: 1280x720 gives 1.7778.
				aspectRatioPreview = (float)camParameters.getPreviewSize().width/camParameters.getPreviewSize().height;
			}


			FrameLayout.LayoutParams	params123 = (FrameLayout.LayoutParams)this.getLayoutParams();
			// The view is made half the measured height tall and as wide as the preview ratio
			// needs. Example: measured height 1080 and ratio 1.7778 give height 540 and width
			// round(540 * 1.7778) = 960.
			params123.width =(int)Math.round((this.getMeasuredHeight() / 2.0) * aspectRatioPreview);
			params123.height = (int)Math.round(this.getMeasuredHeight() / 2.0);
			params123.gravity = Gravity.CENTER;  
			this.setLayoutParams(params123); 

			screenH = params123.height;


			// SET TARGET PICTURE SIZES
			Size tmpSize_2 = picData.getPictureSize();
			camParameters.setPictureSize(tmpSize_2.width, tmpSize_2.height);


			//Try to enable continous auto focus

			if (camParameters.getSupportedFocusModes().contains(
					Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) 
			{
				// Continuous picture focus is preferred; auto focus is the fallback; if neither is
				// supported the mode is left as it was.
				camParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			} else
				if (camParameters.getSupportedFocusModes().contains(
						Camera.Parameters.FOCUS_MODE_AUTO)) 
				{
					camParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				}

			//Activate or deactivate the flashlight

			if (camParameters.getSupportedFlashModes() != null)
			{
				// Flash setting 2 selects auto, 1 on and 0 off, each only when the camera lists
				// that mode; otherwise the camera's current flash mode stays.
				if ((mShootingSettings.getFlashSettings().getCurrentFlash() == 2) && (camParameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_AUTO)))
				{
					camParameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
				}

				if ((mShootingSettings.getFlashSettings().getCurrentFlash() == 1) &&(camParameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_ON)))
				{
					camParameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
				}

				if ((mShootingSettings.getFlashSettings().getCurrentFlash() == 0) && (camParameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_OFF)))
				{
					camParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				}

			}
			camParameters.set("orientation", "landscape");


			mCamera.setParameters(camParameters);
			try
			{
				// A failed start is only printed, and the flag below is still set, so the camera
				// is not configured again for this surface.
				mCamera.startPreview();
			}
			catch (Exception Ex)
			{
				Ex.printStackTrace();
			}
			cameraIsPreviewing = true;
		}

	}

	//------------------------------------------------------------------------

	public void release() {

		// Tears down the same resources as surfaceDestroyed, and also drops the overlay sink and
		// the sensor listener.
		if (convWorker != null){

			convWorker.stopConVersion();
			convWorker = null;
		}

		if (mCamera != null){
			mFinished=true;

			mCamera.stopPreview();
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
			mDrawOnTop = null;
		}
		if (mySensorManager != null)
		{
			mySensorManager.unregisterListener(mySensorEventListener, mAccelerometer);
			mySensorManager.unregisterListener(mySensorEventListener, mField);
			mySensorManager.unregisterListener(mySensorEventListener);
			mySensorEventListener = null;
			mySensorManager = null;
		}
		if (gps != null)
		{
			gps.stopUsingGPS();

			gps = null;
		}
	}

	//------------------------------------------------------------------------


	public void changeSettings(SimulationDataMax loadSimulationData)
	{
		simulationData = loadSimulationData;
	}

	//------------------------------------------------------------------------
	// take a foto
	public void takeapicture(SimulatedPictureData newPicData)
	{


		// A call while a shot is running is ignored.
		if (take_foto_completet)
		{


			// Cleared here; the cancel button sets it so a late AutoFocusExecutor does not fire a
			// picture.
			interrupt_take_foto = false;

			take_foto_completet = false; //take a foto is running

			picData = newPicData;


			af_finished = false;

			//Dialog where the user can add the image caption
			AlertDialog.Builder inputalert = new AlertDialog.Builder(myContext);
			inputalert.setTitle(R.string.main_pictureDialog_title);

			Calendar curdate = Calendar.getInstance();

			// Quoted hyphens and an underscore give a name made only of digits, hyphens and an
			// underscore, such as prefix_YYYY-MM-DD_HH-MM-SS.jpg.
			SimpleDateFormat sdf = new  SimpleDateFormat("yyyy'-'MM'-'dd'_'HH'-'mm'-'ss");


			captureDate = curdate.getTime().toLocaleString();


			String currentTimeStamp = sdf.format(curdate.getTime());

			fname = mShootingSettings.getFileNamePrefix() + "_" + currentTimeStamp + ".jpg";


			inputalert.setMessage(getContext().getString(R.string.main_pictureDialog_msg_part2));

			// Set an EditText view to get user input 


			imageCaption = mShootingSettings.getStandardCaption();

			final EditText input = new EditText(myContext);

			input.setHint(imageCaption);

			input.setSelection(0, input.getText().length());

			inputalert.setView(input);




			inputalert.setPositiveButton(R.string.general_dialog_ok, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {
					// The location is read once, for this shot, and the tracker is then replaced
					// with a fresh one for the next shot.
					if (input.getText().toString().length()>0)
					{
						imageCaption = input.getText().toString();
					} 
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

						} else
						{

							// Without a fix the coordinates are zero and gpsConnected stays false,
							// so no GPS EXIF tags are written.
							latitude = 0.0;
							longitude = 0.0;
						}
					}

					setCallback();

					new SavePictoFile().execute("");

				}
			}); 

			inputalert.setNegativeButton(R.string.general_dialog_cancel,
					new DialogInterface.OnClickListener() {
				public void onClick(
						DialogInterface dialog,
						int whichButton) {


					// Cancelling discards any composed bitmap, clears the running flag and
					// restarts preview and overlay; no file is written.
					if (bmptosave != null) 
					{
						bmptosave.recycle();
						bmptosave = null;
					}


					interrupt_take_foto = true;
					take_foto_completet = true;
					restartCallback();
					restartOverlay();

				}
			});

			inputalert.setCancelable(false);

			// The dialog is created now but only shown by startTakingThePicture, once the shutter
			// has been triggered.
			dialog = inputalert.create();

			Camera.Parameters camParameters = mCamera.getParameters();


			if (camParameters.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_AUTO) ||
					camParameters.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) ||
					camParameters.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_MACRO))
			{

				// Focus modes that support autoFocus start it; AutoFocusExecutor then posts to
				// AF_Handler when focus finishes or the wait runs out.
				mCamera.autoFocus(autofocusCallback);


				//attempt to interrupt the AF after 4000ms

				AutoFocusExecutor		afe = new AutoFocusExecutor();
				afe.start();

			} else
			{

				// Other focus modes shoot at once.
				startTakingThePicture();
			}

		}
	}

	//------------------------------------------------------------------------
	private void skipedCaptionMode()
	{

		// Same location and save steps as the dialog's OK button, used when caption input is
		// skipped; the caption stays the standard one.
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

			} else
			{
				latitude = 0.0;
				longitude = 0.0;
			}
		}



		setCallback();

		new SavePictoFile().execute("");

	}
	//------------------------------------------------------------------------

	private void startTakingThePicture()
	{


		// The orientation is taken at the moment of the shot and later adjusted in onPictureTaken.
		orientation = mOrientationCalc.getOrientation();

		// Makes the conversion worker loop end after the frame it is on.
		nowshot = true;

		stopOverlay();


		// The preview callback is removed before takePicture so no more frames go to the stopped
		// overlay.
		mCamera.setPreviewCallback(null);
		mCamera.takePicture(shutterCallback, null, photoCallback);


		if (!mShootingSettings.isSkipCaptionInput())
		{
			dialog.show();


			// The buttons stay disabled until onPictureTaken has the image data, so saving cannot
			// start before there is data to compose.
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);


		}



	}

	//------------------------------------------------------------------------
	public void stopPreview()
	{
		if (mCamera != null)
		{
			mCamera.stopPreview();
		}
	}

	//------------------------------------------------------------------------
	public void restartPreview()
	{
		if (mCamera != null)
		{
			mCamera.startPreview();
		}
	}

	//------------------------------------------------------------------------
	public boolean inFotoMode()
	{
		// True from an accepted takeapicture until the save finishes, the shot is cancelled or a
		// memory error is handled.
		return !take_foto_completet;
	}

	//------------------------------------------------------------------------
	private void showMemoryErrorDlg()
	{
		AlertDialog.Builder alert;

		alert = new AlertDialog.Builder(myContext);

		alert = new AlertDialog.Builder(myContext);

		alert.setTitle(R.string.picturemaker_error_title);

		alert.setMessage(R.string.picturemaker_error_msg);

		alert.setPositiveButton(R.string.general_dialog_ok,
				new DialogInterface.OnClickListener() {
			public void onClick(
					DialogInterface dialog,
					int whichButton) {
				// Do nothing.
			}
		});

		AlertDialog memDialog = alert.create();

		memDialog.show();
	}

	//------------------------------------------------------------------------
	private void createThump(Bitmap bmp, PictureObject picobj)
	{
		Bitmap thump = null;
		// The thumbnail size comes from the PictureObject, set by SavePictoFile from the screen
		// height and format aspect.
		thump = Bitmap.createScaledBitmap(bmp, picobj.getPicW(), picobj.getPicH(), true);

		ByteArrayOutputStream blob = new ByteArrayOutputStream();


		thump.compress(Bitmap.CompressFormat.PNG, 70, blob);

		picobj.setThump(blob.toByteArray());

		//Insert the freshly makde picture into the gallery database and link it to the current project


		dbaseGalleryConnection gallery = dbaseGalleryConnection.getInstance(myContext.getApplicationContext());


		// The picture is stored in the gallery database and then linked to the project found by
		// picData's project name.
		long picdbId = gallery.insertImage(picobj);

		gallery.insertImageRef(picdbId,gallery.getProject(picData.getProjectName()).getId());

		gallery.close();



		// Only the scaled copy is recycled here; the caller owns and recycles the bitmap passed
		// in.
		if (thump != null)
		{
			thump.recycle();
		}
	}




	//CALLBACK METHODS NECESSARY FOR THE USE WITH THE CAMERA------------------------------------

	Camera.AutoFocusCallback autofocusCallback = new Camera.AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera) {

			// The success flag is not used; a failed focus also ends the wait and the shot goes
			// ahead.
			af_finished = true;

		}
	};

	//------------------------------------------------------------------------

	Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {

		public void onShutter() {

		}
	};

	//------------------------------------------------------------------------

	Camera.PictureCallback photoCallback = new Camera.PictureCallback() {

		public synchronized void onPictureTaken(byte[] data, Camera camera) {


			nowshot = false;

			Display display = ((WindowManager) myContext
					.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();

			// Uses the longer display side, whatever the current rotation. Example: a 1080x1920
			// display gives 1920.
			screenH = display.getHeight();


			if (display.getWidth() > screenH)
			{
				screenH = display.getWidth();
			}


			// The sensor orientation is turned by 90 degrees and rounded. Example: 44.6 becomes
			// 134.6, then 135.
			orientation = orientation + 90;

			orientation = (float)Math.round(orientation);




			// Holds the JPEG bytes and the settings until SavePictoFile composes the final bitmap.
			psHelper = new PictureSaverHelper(myContext, picData,data, orientation, mShootingSettings.getFillColor(), mShootingSettings.getLensAdapter().String4Adapter(mShootingSettings.getLensAdapter().getCurrentAdapter()));



			if (!mShootingSettings.isSkipCaptionInput())
			{


				// With caption input on, the user's OK button starts the save; otherwise the save
				// starts right here.
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
				dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(true);

			} else
			{

				skipedCaptionMode();

			}


		}

	};

	//------------------------------------------------------------------------



	private class SavePictoFile extends AsyncTask<String, Void, String>
	{

		@Override
		protected String doInBackground(String... params) 
		{

			try
			{		

				// Cleared first so onPostExecute only shows the saved toast when this run gets as
				// far as a file.
				file = null;
				File path = new File(picData.getSavingLocation());
				path.mkdirs();





				psHelper.setImageCaption(imageCaption);

				// If composing returns null, nothing is written and no error is reported;
				// onPostExecute still restarts the preview.
				bmptosave = psHelper.composeBitmap();


				if (bmptosave != null)
				{
					file = new File(path, fname);


					// A file with the same name is replaced.
					if (file.exists()) file.delete();


					try
					{
						FileOutputStream out = new FileOutputStream(file);
						try
						{
							bmptosave.compress(Bitmap.CompressFormat.JPEG, picData.getCompressRate(), out);
							out.flush();
						}
						finally
						{
							out.close();
						}


						String FLatString =  FocalLengthStringBuilder.getFocalLengthStringFromString(FocalLengthStringBuilder.getFocalLengthStringWithValue((float)picData.getFocalLength()));


						// Width times anamorphic factor over height. Example: a 36 by 24 format
						// with factor 1 gives 1.5.
						float aspect = ((picData.getCameraFormat().getFormatWidth()*picData.getCameraFormat().getFormatAnamorphic())/picData.getCameraFormat().getFormatHeight());



						// Pixel height is derived from width and format aspect, not from the
						// bitmap. Example: width 3000 and aspect 1.5 give 2000.
						PictureInfos	picInfos = new PictureInfos(picData.getCameraFormat().getFormatName(), 
								FLatString,
								picData.getProjectName(),
								String.format("%.1f",picData.getCameraSimulationInfo().getHorangle()),
								String.format("%.1f",picData.getCameraSimulationInfo().getVertangle()),
								Double.valueOf(longitude).toString(), 
								Double.valueOf(latitude).toString(),
								String.format("%d",(int)orientation),
								captureDate,
								imageCaption,
								picData.getPictureSize().width, 
								Math.round((float)picData.getPictureSize().width / (float)aspect), 
								0,
								"",
								mShootingSettings.getLensAdapter().String4Adapter(mShootingSettings.getLensAdapter().getCurrentAdapter()),
								false,
						"-");

						PictureObject	picObject = new PictureObject(null, 
								picInfos, 
								file.getAbsolutePath().toString(),
								false,
						"-");


						// set the thump size
						int thumpHeight = screenH / 16;
						int thumpWidth = Math.round((float)thumpHeight * (float)aspect);

						picObject.setPicH(thumpHeight);
						picObject.setPicW(thumpWidth);
					
					    final double PREVIEWBARHEIGHT_PERCENT = 0.13020833333333334;
					    
					    int correctedHeight = Math.round((float)picData.getPictureSize().width / (float)aspect);
					    
					    // Example: a corrected height of 2000 gives round(2000 *
					    // 0.13020833333333334) = 260 rows, which are cut from the bottom of the
					    // composed bitmap for the thumbnail.
					    int previewBarHeight = (int)Math.round((double)correctedHeight * PREVIEWBARHEIGHT_PERCENT);

					    Bitmap thump = Bitmap.createBitmap(bmptosave, 0, 0, bmptosave.getWidth(), bmptosave.getHeight() - previewBarHeight);

					    
						createThump(thump, picObject);
						if (thump != null)
						{
							thump.recycle();
						}



						//Set some exif data at the picture

						ExifInterface exif = null;

						// The full bitmap is freed once the JPEG and thumbnail exist, before the
						// file is reopened for EXIF.
						if (bmptosave != null)
						{
							bmptosave.recycle();
							bmptosave = null;
						}


						psHelper.release();

						psHelper = null;

						exif = new ExifInterface(file.getAbsolutePath().toString());

						exif.setAttribute("Make", "Cadrage Director's Viewfinder");
						// The focal length is formatted with one decimal and any comma becomes a
						// dot, so a locale that writes 35,0 still gives 35.0mm.
						exif.setAttribute("Model", picData.getCameraFormat().getFormatName() + " - " + String.format("%.1f",picData.getFocalLength()).replaceAll(",",".") + "mm");

						if (gpsConnected)
						{
							exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, GPSHelper.decimalToDMS((latitude)));
							exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, GPSHelper.decimalToDMS((longitude)));

							// Only values above zero count as north or east, so exactly zero is
							// tagged S or W.
							if (latitude > 0)
							{
								exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
							} else 
							{
								exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "S");
							}

							if (longitude > 0)
							{
								exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
							} else 
							{ 
								exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "W");
							}
						}

						exif.saveAttributes();



						// Lets the media store index the new file; the completion callback does
						// nothing.
						MediaScannerConnection.scanFile(myContext, new String[]{file.getAbsolutePath().toString()},null,
								new MediaScannerConnection.OnScanCompletedListener() {
							public void onScanCompleted(String path, Uri uri) {

							}
						});


						exif = null;
						System.gc();


					} catch (Exception e) {


						// Any failure while writing: buffers are freed, file is cleared so no
						// toast shows, and the UI thread is told to show the memory error.
						e.printStackTrace();

						if (bmptosave != null)
						{
							bmptosave.recycle();
							bmptosave = null;
						}

		              	 if (psHelper != null) psHelper.release();
		              	 file = null;

		              	 psHelper = null;
		              	 
		              	 System.gc();

						//inform the user about the memory error

						Message msg = new Message();
						Bundle bdl = new Bundle();
						bdl.putBoolean("Error", true);
						msg.setData(bdl);
						Memory_Error_Handler.sendMessage(msg);

					}

				} 
			} catch (OutOfMemoryError outOfMemo) {

				// Out of memory anywhere in the save gets the same cleanup and error message.
				file = null;


				if (bmptosave != null)
				{
					bmptosave.recycle();
					bmptosave = null;
				}


				if (psHelper != null) psHelper.release();

				psHelper = null; 
				
				System.gc(); 

				//inform the user about the memory error

				Message msg = new Message();
				Bundle bdl = new Bundle();
				bdl.putBoolean("Error", true);
				msg.setData(bdl);
				Memory_Error_Handler.sendMessage(msg);

			}

			return null;
		}

		//------------------------------------------------------------------------

		@Override
		protected void onPostExecute(String result) 
		{



			// Runs on the UI thread after every background run, including after an error has
			// already been posted.
			progressDialog.dismiss();



			String infoMsg =myContext.getResources().getString(R.string.main_picturesavedtoastmsg_msg);

			if (mCamera != null)
			{
				mCamera.startPreview();
				restartOverlay();
			}

			if (file != null)
			{
				Toast.makeText(myContext, infoMsg + file.getAbsolutePath().toString(), Toast.LENGTH_LONG).show();
			}

			// Reset last, so a new shot can only start once the preview and overlay run again.
			take_foto_completet = true;
		}



		protected void onPreExecute() {

			String title=myContext.getResources().getString(R.string.main_picsaverprogressdialog_caption);


			progressDialog= ProgressDialog.show(myContext,"", title);
			// Not cancelable, so the user waits for the save to finish.
			progressDialog.setCancelable(false);



		}

		@Override
		protected void onProgressUpdate(Void... values) {

		}



	}

	//------------------------------------------------------------------------


	public void onPreviewFrame(byte[] realpicture, Camera camera) 
	{
		if(realpicture == null )
		{
			return;
		}

		// The worker is null between stopOverlay and restartOverlay, and frames are then dropped.
		if (convWorker != null)
		{
			convWorker.nextFrame(realpicture); 
		}
	}

	//------------------------------------------------------------------------
	//Methods to stop and restart the overlay

	private void stopOverlay()
	{

		if (convWorker != null)
		{
			convWorker.stopConVersion();
			convWorker = null;
		}


		// The overlay sink must still be set here; release nulls it.
		mDrawOnTop.stopDrawind();

	}

	//------------------------------------------------------------------------
	private void restartOverlay()
	{
		mDrawOnTop.restartDrawing();


		if (convWorker != null)
		{
			convWorker.stopConVersion();
		}
		// A new worker is always made, and its constructor starts the thread; any old worker is
		// stopped first.
		convWorker = new ConversionWorker();
	}

	//------------------------------------------------------------------------

	private SensorEventListener  mySensorEventListener = new SensorEventListener()
	{

		public void onSensorChanged(SensorEvent event) 
		{
			// Each accelerometer and magnetic field event updates the calculator that
			// startTakingThePicture reads.
			mOrientationCalc.updateValues(event);

		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) 
		{

		}

	};
	//------------------------------------------------------------------------

	// Thread Methods

	private class AutoFocusExecutor extends Thread
	{
		Message msg;
		Bundle bdl;

		public void run()
		{
			msg = new Message();
			bdl = new Bundle();

			boolean wait = true;
			int waitcounter = 0;

			while(wait)
			{
				try
				{
					// The counter rises 150 per 200 ms sleep, so without focus it passes 4000 on
					// the 28th check, after about 5.6 s; one more sleep follows the stop, also
					// after focus ends.
					if ((waitcounter > 4000) || (af_finished))
					{
						wait = false;
					}
					waitcounter += 150;

					AutoFocusExecutor.sleep(200);
				}
				catch(Exception e)
				{
					break;
				}
			}


			// Nothing is posted if the shot was cancelled while waiting.
			if (!interrupt_take_foto) 
			{

				if (af_finished)
				{

					bdl.putBoolean("isAF", true);
					msg.setData(bdl);
					AF_Handler.sendMessage(msg);

				}else
				{

					// Make sure that the Autofocusmethod is rested

					bdl.putBoolean("isAF", false);
					msg.setData(bdl);
					AF_Handler.sendMessage(msg);

				}
			}



		}



	}

	//------------------------------------------------------------------------

	class ConversionWorker extends Thread
	{

		/**
		 * Cleared by stopConVersion; checked both while waiting and between frames.
		 */
		private boolean	run;

		private 	byte[] curFrame = null;

		private 	boolean newFrame = false;

		private ColorConvertor mConvertor;


		public ConversionWorker()
		{	

			// Built with the preview size at construction, matching frame's length.
			this.mConvertor = new ColorConvertor(simulationData.getPreviewSize().width, simulationData.getPreviewSize().height);

			// A daemon thread, so it does not keep the process alive; the thread starts as soon as
			// the object is built.
			this.setDaemon(true);
			run = true;
			start();
		}






		/**
		 * The whole loop holds this object's monitor, and it releases it only inside wait().
		 * nextFrame() and stopConVersion() can therefore only get in while the worker is idle. The
		 * run flag is also checked while waiting; nowshot only after a frame has been converted.
		 */
		public synchronized void run()
		{
			setName("ConversionWorker");
			while ((run) && (!nowshot))
			{
				while (!newFrame && run)
				{


					try 
					{
						wait();

					} catch (InterruptedException e) { }
				}

				// Woken by stopConVersion with no frame pending, so the loop ends.
				if (!newFrame)
				{
					break;
				}
				newFrame = false;




				// Converts the latest camera bytes into the shared frame array that the overlay
				// then receives.
				this.mConvertor.processframe(frame, this.curFrame);



				if (mDrawOnTop != null)
				{ 
					try 
					{
						// The sink's lock is held while the frame is passed, and any exception
						// from the sink is ignored so the loop goes on.
						mDrawOnTop.getFrameLock().lock();
						try
						{
							mDrawOnTop.putnextFrame(frame);
						}
						finally
						{
							mDrawOnTop.getFrameLock().unlock();
						}

					} catch (Exception e) { } 

				} 

				yield();

			} 

		}

		public synchronized void stopConVersion()
		{
			run = false;
			// Wakes the waiting loop so it sees run is false and exits.
			notify();
		}

		final void nextFrame( byte[] nextFrame )
		{

			synchronized( this )
			{
				// A frame is only taken while the worker waits; frames that arrive while it
				// converts are dropped, not queued, so the overlay always shows a recent frame.
				if( getState() == Thread.State.WAITING )
				{
					this.curFrame = nextFrame;
					this.newFrame = true;

					synchronized( this )
					{ 

						notify();

					}
				}
			}
		}




	}



}
