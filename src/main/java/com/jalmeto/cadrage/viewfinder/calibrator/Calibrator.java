/*
 * Runs a guided calibration that measures the camera's real view angles from a photo of an object
 * of known size at a known distance. A chain of dialogs and child activities drives the wizard. A
 * photo from CalibratorCamera is loaded from a fixed temp path into a VFCImageView, where the user
 * draws a line over the object. The unit, the distance and the length are then collected through
 * InputMethod activities, whose answers arrive in onActivityResult. The flag wizard_modus decides
 * whether each finished step opens the next one; cancelling a dialog or clearing an input turns it
 * off, so later edits stand alone. showCalibrateDialog turns line length, object size, distance
 * and photo size into angle corrections, which are added to the chosen camera's angles and handed
 * to the shared application object before the temp photo is removed.
 */
package com.jalmeto.cadrage.viewfinder.calibrator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmeto.cadrage.R;
import com.jalmeto.cadrage.ViewFinderApplication;
import com.jalmeto.cadrage.viewfinder.calibrator.vfcimageview.VFCImageView;
import com.jalmeto.cadrage.viewfinder.objects.CameraParameters;
import com.jalmeto.cadrage.viewfinder.objects.InputMethod;
import com.jalmeto.cadrage.viewfinder.util.ApplicationInitializer;

import java.io.File;

/**
 * this activity determines the view angles of the camera
 * it caught the events of the user and control the calibrator view
 */
public class Calibrator extends Activity {

	   
	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them, so each
	 * must stay distinct. Each US pair splits one value into a feet step (US1) and an inch step
	 * (US2).
	 */
	private static final int CAMERA_REQUEST = 1888;
	private static final int INPUT_ACTIVITY_Distance_ID = 44;
	private static final int INPUT_ACTIVITY_Length_ID = 55;
	private static final int INPUT_ACTIVITY_DistanceUS1_ID = 45;
	private static final int INPUT_ACTIVITY_DistanceUS2_ID = 46;
	private static final int INPUT_ACTIVITY_LengthUS1_ID = 56;
	private static final int INPUT_ACTIVITY_LengthUS2_ID = 57;
	
	/**
	 * Labels for the unit dialog, indexed by metricModus: 0 is feet/inch and 1 is meter, so the
	 * order must match every metricModus==1 check.
	 */
	private static final String[] strings = { "feet/inch", "meter" };
	
	/**
	 * Fixed path that grabImage decodes and that startFinishing and onBackPressed delete along
	 * with its parent folder; built once from the external storage root when the class loads.
	 */
	public static final String CALIBRATOR_TMP_IMAGE_PATH = Environment.getExternalStorageDirectory().getPath()+File.separatorChar+"jalmeto"+File.separatorChar+"cadrage"+File.separatorChar+"tmp"+File.separatorChar+"temp.jpg";
	
	private ViewFinderApplication app;
	
	private RelativeLayout lengthBtn;
	private RelativeLayout distanceBtn;
	private RelativeLayout changeMetrciBtn;
	
	private ImageButton deleteBtn; 
	private ImageButton newPhotoBtn;
	private Button calibrateBtn;
	private TextView lengthLabel;
	private TextView distanceLabel;
	private TextView changeMetrciLabel;
	
	/**
	 * Starts true so the first pass chains step after step; cleared when a dialog is cancelled or
	 * an input is emptied, and set again when a photo returns from the camera.
	 */
	private boolean wizard_modus = true;
	/**
	 * Object size and camera distance in meters; 0 means not entered, which showCalibrateDialog
	 * rejects.
	 */
	private float objectLength;
	private float objectDistance;
	/**
	 * Feet and inch parts of the last feet/inch entry; the metric input paths zero them so that
	 * the unit dialog recomputes them from the meter values.
	 */
	private float feet_length;
	private float inch_length;
	private float feet_distance;
	private float inch_distance;
	/**
	 * Pixel size of the bitmap actually decoded, after any downsampling; 0 until grabImage
	 * succeeds.
	 */
	private int picWidth;
	private int picHeight;
	private int metricModus;
	private File photo;
	/**
	 * Set only after an accepted calibration; startFinishing does nothing while it is false.
	 */
	private boolean calibrated;
	
	
	private VFCImageView imageView;
	private PowerManager.WakeLock wl;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Full screen without title bar, with the screen kept on for the whole calibration.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_calibrator);
		
		app = ((ViewFinderApplication)getApplicationContext()).getInstance();
		

		// When the shared application state is not set up, it is rebuilt from the display size and
		// rotation before any camera parameters are read.
		if (app.app_is_not_initialized())
		{
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			
			int rotation = getWindowManager().getDefaultDisplay().getRotation();
			
			int displayWidth=0;
			int displayHeight=0;
			
			// Orders the sides so displayWidth is the longer one in either orientation: a portrait
			// reading of 1080×1920 gives width 1920 and height 1080; equal sides pass through
			// unchanged.
			if (metrics.heightPixels > metrics.widthPixels)
			{
				displayHeight = metrics.widthPixels;
				displayWidth = metrics.heightPixels;
			}else{
				displayHeight = metrics.heightPixels;
				displayWidth = metrics.widthPixels;
			}
			
			ApplicationInitializer  init = new ApplicationInitializer(app);
			init.reInitApplication(this, displayWidth, displayHeight, rotation);
			init.release();
		}
				
		// Every run starts with no measurement, meters as the unit and no calibration; nothing is
		// restored from savedInstanceState.
		objectLength=0;
		objectDistance=0;
		picWidth=0;
		picHeight=0;
		metricModus=1;// 1=meter 0=feet/inch
		feet_distance=0;
		feet_length=0;
		inch_distance=0;
		inch_length=0;
		calibrated=false;

		newPhotoBtn = (ImageButton)findViewById(R.id.main_caputrephotoBtn);
		deleteBtn = (ImageButton)findViewById(R.id.main_DeleteBtn);
		calibrateBtn = (Button)findViewById(R.id.main_CalibrateBtn);
		changeMetrciBtn = (RelativeLayout)findViewById(R.id.cal_main_metricBtn);
		distanceBtn = (RelativeLayout)findViewById(R.id.cal_main_distanceBtn);
		lengthBtn = (RelativeLayout)findViewById(R.id.cal_main_lengthBtn);
		lengthLabel = (TextView)findViewById(R.id.main_lengthInputLabel);
		distanceLabel = (TextView)findViewById(R.id.main_distanceInputLabel);
		changeMetrciLabel = (TextView)findViewById(R.id.main_setMetricSystemLabel);
		
		deleteBtn.setLongClickable(true);			
		deleteBtn.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// Removes the last drawn point; the null check covers the time after
				// startFinishing or onBackPressed has released and nulled the view.
				if (imageView != null)
					imageView.deleteLastPoint();
				
			}
		} );

		deleteBtn.setOnLongClickListener(new OnLongClickListener()
		{
			public boolean onLongClick(View v) {
				if (imageView != null)
					imageView.deletePoints();
				// Returning false does not consume the long press, so the framework may also run
				// the click listener when the finger lifts.
				return false;
			}
			
		} );
		
		newPhotoBtn.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				shownewPicDialog();			
			}
		} );

		changeMetrciBtn.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				showMetricDialog();			
			}
		} );

		distanceBtn.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// Meters take one input activity; feet/inch take two chained ones, feet first and
				// then inches.
				if (metricModus==1)
					showDistanceInputDialog();
				else showDistanceInputUS();
			}
		} );
		
		lengthBtn.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				if (metricModus==1)
					showLengthInputDialog();
				else showLengthInputUS();
			}
		} );
		calibrateBtn.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				showCalibrateDialog();			
			}
		} );
		
		// The drawing view is built in code and fills the viewframe container; it holds the photo
		// and the user's line that showCalibrateDialog measures.
		imageView =  new VFCImageView(this);	
        
        LayoutParams layoutParams = new LayoutParams(
        		LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT );

        imageView.setLayoutParams(layoutParams);
        FrameLayout frame = (FrameLayout)this.findViewById(R.id.viewframe);
        frame.addView(imageView);
        // Starts the wizard: the start dialog leads to step 1, which leads to the photo capture
        // dialog.
        showstartDialog();
		
	}
	
    private void showPhotoCaptureDialog()
    {
  
    	   AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	   builder.setTitle(R.string.calibrator_fotodialog_title);
    	   String msg = this.getString(R.string.calibrator_fotodialog_msg);
    	   builder.setMessage(msg);
    	   builder.setPositiveButton(R.string.calibrator_fotodialog_positiveBtn, new DialogInterface.OnClickListener() {
    	       public void onClick(DialogInterface dialog, int id) {		    	   
		    	   // The camera's return is handled under CAMERA_REQUEST, where grabImage reads
		    	   // the photo from CALIBRATOR_TMP_IMAGE_PATH.
		    	   Intent CamIntent = new Intent (Calibrator.this.getBaseContext(), CalibratorCamera.class);    			 
	    		   Calibrator.this.startActivityForResult(CamIntent, CAMERA_REQUEST);
    	       }
    	   });
    	   // Declining keeps the current picture and ends the wizard chain.
    	   builder.setNegativeButton(R.string.calibrator_fotodialog_negativeBtn, new DialogInterface.OnClickListener() {
    	       public void onClick(DialogInterface dialog, int id) {
    	           // User cancelled the dialog
    	    	   wizard_modus = false;
    	       }
    	   });
    	   
    	   builder.create().show();
    }
    
    private void showMetricDialog()
    {  	   
    	   AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	   builder.setTitle(R.string.calibrator_metricdialog_title);
    	   // The current unit is preselected, and a tap changes metricModus at once, so the choice
    	   // stays even if the dialog is then cancelled.
    	   builder.setSingleChoiceItems(strings, metricModus, new DialogInterface.OnClickListener() {
    	       public void onClick(DialogInterface dialog, int item) {
    	    	   metricModus = item;    				    	      
    	       }
    	   });
    	   builder.setPositiveButton(R.string.general_dialog_ok, new DialogInterface.OnClickListener() {
    	       public void onClick(DialogInterface dialog, int id) {		    	   
		    	   // Inside the wizard the distance input opens next in the chosen unit; outside
		    	   // it the stored values are only reformatted in the new unit.
		    	   changeMetrciLabel.setText(strings[metricModus]);
		    	   if (wizard_modus==true)
		    	   {
		    		   if (metricModus==1)
		    			   showDistanceInputDialog();
		    		   else showDistanceInputUS();
		    	   }
		    	   else
		    	   {
			    	   if (objectDistance>=0)
			    	   {
			    		   if (metricModus!=1)
			    		   {
			    			   // Feet/inch parts already entered are shown as they are; otherwise
			    			   // they are derived from the meter value.
			    			   if (inch_distance>0)
			    			   {
			    				   // String.format uses the default locale, so decimal commas are
			    				   // replaced by dots to keep every label in one notation.
			    				   distanceLabel.setText(String.format("%.2f", feet_distance).replaceAll(",", ".")+"' "+ String.format("%.2f", inch_distance).replaceAll(",", ".")+"\"");
			    			   }
			    			   else
			    			   {
			    				   // Whole feet by truncation, remainder in inches: 2 m gives
			    				   // (int)(2 / 0.3048) = 6 feet and (2 − 1.8288) / 0.0254 ≈ 6.74
			    				   // inches. The feet field is a float but holds a whole number
			    				   // here.
			    				   feet_distance = (int)(objectDistance / (0.0254f*12));
			    				   inch_distance = (objectDistance - (feet_distance * (0.0254f* 12)))/0.0254f;
			    				   distanceLabel.setText(String.format("%.2f", feet_distance).replaceAll(",", ".")+"' "+ String.format("%.2f", inch_distance).replaceAll(",", ".")+"\"");			    				   			    				   
			    			   }			    			   		    			   
			    		   }
			    		   else distanceLabel.setText(String.format("%.3f", objectDistance).replaceAll(",", ".")+"m");
			    	   }
		    	   
			    	   if (objectLength>=0)
			    	   {
			    		   if (metricModus!=1)
			    		   {
			    			   if (inch_length>0)
			    			   {
			    				   lengthLabel.setText(String.format("%.2f", feet_length).replaceAll(",", ".")+"' "+ String.format("%.2f", inch_length).replaceAll(",", ".")+"\"");
			    			   }
			    			   else
			    			   {
			    				   // Same split as for the distance, applied to the object length.
			    				   feet_length = (int)(objectLength / (0.0254f*12));
			    				   inch_length = (objectLength - (feet_length * (0.0254f* 12)))/0.0254f;
			    				   lengthLabel.setText(String.format("%.2f", feet_length).replaceAll(",", ".")+"' "+ String.format("%.2f", inch_length).replaceAll(",", ".")+"\"");			    				   			    				   
			    			   }			    			   		    			   
			    		   }
			    		   else lengthLabel.setText(String.format("%.3f", objectLength).replaceAll(",", ".")+"m");
			    	   }
		    	   }
    	       }
    	   });
    	   // Cancel keeps any unit already tapped but ends the wizard chain.
    	   builder.setNegativeButton(R.string.general_dialog_cancel, new DialogInterface.OnClickListener() {
    	       public void onClick(DialogInterface dialog, int id) {
    	    	   wizard_modus=false;
    	       }
    	   });
    	   
    	   builder.create().show();
    }
    
    /**
     * Opens InputMethod for the distance in meters, prefilled with the current value to three
     * decimals or blank when it is 0; the answer returns under INPUT_ACTIVITY_Distance_ID.
     */
    private void showDistanceInputDialog()
    {
    	String string;
    	string = this.getString(R.string.calibrator_distancedialog_msg);
    			
		Intent  InputIntent = new Intent (this, InputMethod.class);
		InputIntent.putExtra("INPUT_MINUS", 0);
		InputIntent.putExtra("INPUT_SEPERATOR",1 );
		InputIntent.putExtra("INPUT_VALUE", (objectDistance>0 ? String.format("%.3f", objectDistance).replaceAll(",", ".") : ""));
		InputIntent.putExtra("INPUT_MSG", string);
		InputIntent.putExtra("INPUT_TITLE", this.getString(R.string.calibrator_distancedialog_title));
		this.startActivityForResult(InputIntent, INPUT_ACTIVITY_Distance_ID);
 
    }

    /**
     * Same as the distance input but for the object length, answered under
     * INPUT_ACTIVITY_Length_ID.
     */
    private void showLengthInputDialog()
    {   		
    	String string;
    	string = this.getString(R.string.calibrator_lengthinputdialog_msg);
    	
		Intent  InputIntent = new Intent (this, InputMethod.class);
		InputIntent.putExtra("INPUT_MINUS", 0);
		InputIntent.putExtra("INPUT_SEPERATOR",1 );
		InputIntent.putExtra("INPUT_VALUE", (objectLength>0 ? String.format("%.3f", objectLength).replaceAll(",", ".") : ""));
		InputIntent.putExtra("INPUT_MINUS", 0);
		InputIntent.putExtra("INPUT_MSG", string);
		InputIntent.putExtra("INPUT_TITLE", this.getString(R.string.calibrator_lengthinputdialog_title));
		this.startActivityForResult(InputIntent, INPUT_ACTIVITY_Length_ID);
    }
    
    /**
     * First of two steps for a feet/inch length: asks for feet, prefilled from feet_length;
     * onActivityResult launches the inch step once the feet value parses.
     */
    private void showLengthInputUS()
    {   		
    	String string;
    	string = this.getString(R.string.calibrator_lengthinputdialogUS_msg1);
    	
		Intent  InputIntent = new Intent (this, InputMethod.class);
		InputIntent.putExtra("INPUT_MINUS", 0);
		InputIntent.putExtra("INPUT_SEPERATOR",1 );
		InputIntent.putExtra("INPUT_VALUE", (feet_length>0 ? String.format("%.2f", feet_length).replaceAll(",", ".") : ""));
		InputIntent.putExtra("INPUT_MINUS", 0);
		InputIntent.putExtra("INPUT_MSG", string);
		InputIntent.putExtra("INPUT_TITLE", this.getString(R.string.calibrator_lengthinputdialog_title));
		this.startActivityForResult(InputIntent, INPUT_ACTIVITY_LengthUS1_ID);
    }

    /**
     * First of two steps for a feet/inch distance: asks for feet, prefilled from feet_distance;
     * the inch step follows from onActivityResult.
     */
    private void showDistanceInputUS()
    {
    	String string;
    	string = this.getString(R.string.calibrator_distanceinputdialogUS_msg1);
    			
		Intent  InputIntent = new Intent (this, InputMethod.class);
		InputIntent.putExtra("INPUT_MINUS", 0);
		InputIntent.putExtra("INPUT_SEPERATOR",1 );
		InputIntent.putExtra("INPUT_VALUE", (feet_distance>0 ? String.format("%.2f", feet_distance).replaceAll(",", ".") : ""));
		InputIntent.putExtra("INPUT_MINUS", 0);
		InputIntent.putExtra("INPUT_MSG", string);
		InputIntent.putExtra("INPUT_TITLE", this.getString(R.string.calibrator_distancedialog_title));
		this.startActivityForResult(InputIntent, INPUT_ACTIVITY_DistanceUS1_ID);
    }

    /**
     * Checks the inputs in a fixed order (drawn line, length, distance) and reports only the first
     * one missing, then computes the angle corrections for the camera being calibrated.
     */
    private void showCalibrateDialog()
    {
    	final float pixelWidth;
    	final float viewAngleV;
    	final float viewAngleH;
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	// All dialogs built here share this OK handler; startFinishing ignores it unless a
    	// calibration already succeeded, so an error dialog simply closes.
    	builder.setPositiveButton(R.string.general_dialog_ok, new DialogInterface.OnClickListener() {
    	       public void onClick(DialogInterface dialog, int id) {		    	   
		    	   Calibrator.this.startFinishing();
		    	 
    	       }
    	   });

    	if (imageView.getCalibratorLine().isfinished() == false)
    	{    		
    			builder.setTitle(R.string.calibrator_errormissinginput_title);
    			builder.setMessage(R.string.calibrator_errormissinginputdraw_msg);
    			builder.create().show();
    	}else
    	{	
    		// A length or distance of exactly 0 counts as missing; a failed parse also leaves the
    		// value at 0.
    		if (objectLength==0)
    		{
	        	builder.setTitle(R.string.calibrator_errormissinginput_title);
				builder.setMessage(R.string.calibrator_errormissinginputlength_msg);
				builder.create().show();
		    }
    		else
		    {    	
    			if (objectDistance==0)
        		{
    	        	builder.setTitle(R.string.calibrator_errormissinginput_title);
    				builder.setMessage(R.string.calibrator_errormissinginputdistance_msg);
    				builder.create().show();
    			}
    			else            	
    			{
    				final float length = objectLength;
    				final float distance = objectDistance;
    				
    				// On a dual-camera device using the new API, only the camera chosen for
    				// calibration receives the correction. Otherwise the standard camera always
    				// does. The correction is taken against that camera's own angles.
    				final boolean secondCam = app.isUseNewAPI() && app.isDualCameraDevice
    						&& !TextUtils.equals(app.cameraID4Calibration, app.standardCamera.cameraID);
    				final CameraParameters orgCamParam = secondCam ? app.secondCamera.cameraParameter : app.getOrgCameraParameter();
    				// Reference angles: each correction below is the measured angle minus one of
    				// these.
    				final float hAN = orgCamParam.getHorizontalViewAngle();
    				final float vAN = orgCamParam.getVerticalViewAngle();
    				
    				// real size of one pixel of the photo
    				pixelWidth=length/(float)imageView.getCalibratorLine().getLength();
    				
    				float a;
    				float c;
    				
    				// c becomes the photo's longer side and a its shorter, so the horizontal angle
    				// uses the longer side whether the photo is portrait or landscape.
    				if (picWidth < picHeight)
    				{
    					c=picHeight;
    					a=picWidth;
    				}
    				else
    				{
    					c=picWidth;
    					a=picHeight;
    				}
    				
    				// b is the real-world extent of the shorter side; c*pixelWidth below is that
    				// of the longer side.
    				float b=pixelWidth*a;
    				
    				// Full view angle is 2·atan(half covered width / distance) in degrees, minus
    				// the reference. Example: 1 m over a 500 px line gives 0.002 m per px; a
    				// 4000×3000 photo then covers 8 m × 6 m; at 5 m the angles are 2·atan(0.8) ≈
    				// 77.3° and 2·atan(0.6) ≈ 61.9°. A 70° horizontal reference then yields a
    				// +7.3° correction.
    				viewAngleH=(float)(2*Math.atan((c*pixelWidth/2)/distance)*180.0 / Math.PI-hAN);
    				viewAngleV=(float)(2*Math.atan((b/2)/distance)*180.0 / Math.PI-vAN);
    			
    			    if (secondCam) {
                        calcSecondParameter(viewAngleV, viewAngleH);
    			    } else {
    			        calcStandardParameter(viewAngleV, viewAngleH);
    			    }
    			    
				}
		    }
    	}
    }

	/**
	 * Adds the corrections to the standard camera's current angles and keeps its focal length. The
	 * result equals the measured angle only when the current and reference angles agree. It is
	 * accepted only if both angles lie between 0 and 180 degrees.
	 */
	private void calcStandardParameter(float vAngle, float hAngle) {
        CameraParameters camerParam = new CameraParameters(app.standardCamera.cameraParameter.getVerticalViewAngle()+vAngle,
		        app.standardCamera.cameraParameter.getHorizontalViewAngle()+hAngle,
		        app.standardCamera.cameraParameter.getFocalLength());
		
		// On an out-of-range angle nothing is stored and calibrated stays false, so the user can
		// change the line or the inputs and try again.
		if ((camerParam.getHorizontalViewAngle()>180) || (camerParam.getHorizontalViewAngle()<0)
		  ||(camerParam.getVerticalViewAngle()>180)   || (camerParam.getVerticalViewAngle()<0))
        {
        	String errorMsg = this.getString(R.string.errortoast_calibrationerror_msg);  	
        	Toast MalibrationToast = Toast.makeText(this.getBaseContext(), errorMsg, Toast.LENGTH_SHORT);
			MalibrationToast.setGravity(Gravity.CENTER, MalibrationToast.getXOffset()/2, MalibrationToast.getYOffset()/2);
			MalibrationToast.show();
		
        }
		else
		{
	        app.resetCameraParameters(camerParam);
	        
	 		String msg = this.getString(R.string.calibrator_calibrationdialog_msg_part0);
			// The message reports the corrections added, not the resulting angles.
			msg+= this.getString(R.string.calibrator_calibrationdialog_msg_part2)+hAngle+this.getString(R.string.calibrator_calibrationdialog_msg_part1)+vAngle;
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setPositiveButton(R.string.general_dialog_ok, new DialogInterface.OnClickListener() {
		    	       public void onClick(DialogInterface dialog, int id) {		    	   
				    	   Calibrator.this.startFinishing();
				    	 
		    	       }
		    	   });
		    builder.setTitle(R.string.calibrator_calibrationdialog_title);
			builder.setMessage(msg);
			builder.create().show();
			// Set before the user can press OK, so the OK handler's startFinishing call does close
			// the activity.
			calibrated = true;
		}	
    }
	
	/**
	 * Mirror of calcStandardParameter for the second camera: the same range check, with the result
	 * handed to resetSecondCameraParameters.
	 */
	private void calcSecondParameter(float vAngle, float hAngle) {
        CameraParameters camerParam = new CameraParameters(app.secondCamera.cameraParameter.getVerticalViewAngle()+vAngle,
                app.secondCamera.cameraParameter.getHorizontalViewAngle()+hAngle,
                app.secondCamera.cameraParameter.getFocalLength());
        
        if ((camerParam.getHorizontalViewAngle()>180) || (camerParam.getHorizontalViewAngle()<0)
          ||(camerParam.getVerticalViewAngle()>180)   || (camerParam.getVerticalViewAngle()<0))
        {
            String errorMsg = this.getString(R.string.errortoast_calibrationerror_msg);   
            Toast MalibrationToast = Toast.makeText(this.getBaseContext(), errorMsg, Toast.LENGTH_SHORT);
            MalibrationToast.setGravity(Gravity.CENTER, MalibrationToast.getXOffset()/2, MalibrationToast.getYOffset()/2);
            MalibrationToast.show();
        
        }
        else
        {
            app.resetSecondCameraParameters(camerParam);
            
             String msg = this.getString(R.string.calibrator_calibrationdialog_msg_part0);
            msg+= this.getString(R.string.calibrator_calibrationdialog_msg_part2)+hAngle+this.getString(R.string.calibrator_calibrationdialog_msg_part1)+vAngle;
            
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton(R.string.general_dialog_ok, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {                   
                       Calibrator.this.startFinishing();
                    
                   }
               });
            builder.setTitle(R.string.calibrator_calibrationdialog_title);
            builder.setMessage(msg);
            builder.create().show();
            calibrated = true;
        }   
    }
    
    /**
     * When a photo is already loaded, asks before replacing it; confirming releases the view's
     * picture before the capture dialog opens.
     */
    private void shownewPicDialog()
    {  

    	if (imageView.picFound())
    	{
    	   AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	   builder.setTitle(R.string.calibrator_warningNewFotoDialog_title);
    	   String msg = this.getString(R.string.calibrator_warningNewFotoDialog_msg);
    	   builder.setMessage(msg);
    	   
    	   builder.setPositiveButton(R.string.general_dialog_yes, new DialogInterface.OnClickListener() {
    	       public void onClick(DialogInterface dialog, int id) {
    	    	   if (imageView != null)
    	    		   imageView.release();
    	    	   showPhotoCaptureDialog();
    			}
    	   });
    	   builder.setNegativeButton(R.string.general_dialog_cancel, new DialogInterface.OnClickListener() {
    	       public void onClick(DialogInterface dialog, int id) {//do nothing
    	       }
    	   });
    	   builder.create().show();
    	}
    	else showPhotoCaptureDialog();
    }
    
    /**
     * First wizard dialog; its OK leads to step 1 and from there to the photo capture dialog.
     */
    private void showstartDialog()
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
 	   builder.setTitle(R.string.calibration_startdialog_title);
 	   String msg = this.getString(R.string.calibrator_startdialog_msg);
 	   builder.setMessage(msg);
 	   
 	   builder.setPositiveButton(R.string.general_dialog_ok, new DialogInterface.OnClickListener() {
 	       public void onClick(DialogInterface dialog, int id) {
 	    	   showDialogStep_1();		    	   
		}
 	   });
 	   builder.create().show();
    }
    
	private void showDialogStep_1()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.calibrator_wizardstep1dialog_title);
		String msg = this.getString(R.string.calibrator_wizardstep1dialog_msg);
		builder.setMessage(msg);

		builder.setPositiveButton(R.string.general_dialog_ok, new DialogInterface.OnClickListener() {
	       public void onClick(DialogInterface dialog, int id) {
	    	   showPhotoCaptureDialog();		    	   
			}
		   });
		
		builder.create().show();
	}
    
    /**
     * Shown by grabImage once the photo is displayed; OK opens the unit dialog, whose OK continues
     * to the distance input while the wizard runs.
     */
    private void showDialogStep_2()
	{    	
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.calibrator_wizardstep2dialog_title);
		builder.setMessage(R.string.calibrator_wizardstep2dialog_msg);

		builder.setPositiveButton(R.string.general_dialog_ok, new DialogInterface.OnClickListener() {
	       public void onClick(DialogInterface dialog, int id) {
	    	   showMetricDialog();    	   
			}
		   });
		
		builder.create().show();
	}
	
	/**
	 * Last wizard dialog, reached after the length is entered; its OK only closes it, leaving the
	 * user to draw and press calibrate.
	 */
	private void showDialogStep_3()
	{    	
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.calibrator_wizardstep3dialog_title);
		String msg = this.getString(R.string.calibrator_wizardstep3dialog_msg);
		builder.setMessage(msg);

		builder.setPositiveButton(R.string.general_dialog_ok, new DialogInterface.OnClickListener() {
	       public void onClick(DialogInterface dialog, int id) {	    	   
			}
		   });
		
		builder.create().show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Routes each child result by request code; resultCode is not read, and a null data intent
		// leaves every value unchanged.
		switch (requestCode)
		{
			case CAMERA_REQUEST:
				// A returning camera restarts the chained wizard even if it had ended, and the
				// photo is loaded from the fixed path.
				wizard_modus = true;
				grabImage();
				break;
			case INPUT_ACTIVITY_Distance_ID:

				if (data != null)
				{
					String value = data.getStringExtra("Input_Result");
					// An empty answer clears the distance, shows 0.000m and ends the wizard chain.
					if (value.equals(""))
					{				
						objectDistance = 0;
						inch_distance=0;
						feet_distance=0;
						distanceLabel.setText(String.format("%.3f", objectDistance).replaceAll(",", ".")+"m");
						
						wizard_modus=false;
					}
					else
					{
						try
						{
							objectDistance = Float.parseFloat(value);
							// Feet/inch parts are zeroed so a later switch to feet/inch derives
							// them from this meter value.
							feet_distance=0;
							inch_distance=0;
							distanceLabel.setText(String.format("%.3f", objectDistance).replaceAll(",", ".")+"m");
							// In the wizard the length input follows, in whichever unit is
							// currently chosen.
							if (wizard_modus)
							{
								if (metricModus==1)
									showLengthInputDialog();
								else showLengthInputUS();
							}
						}catch(NumberFormatException e)
						{
							// A parse failure zeroes the distance and shows a toast; no next step
							// is opened, though wizard_modus is left as it was.
							objectDistance = 0;
							Toast MinputToast = Toast.makeText(this.getBaseContext(), R.string.errortoast_numberrror, Toast.LENGTH_SHORT);
							MinputToast.setGravity(Gravity.CENTER, MinputToast.getXOffset()/2, MinputToast.getYOffset()/2);
							MinputToast.show();
						}
					}
				}
				break;
			case INPUT_ACTIVITY_Length_ID:
				if (data != null)
				{
					String value = data.getStringExtra("Input_Result");
					if (value.equals(""))
					{				
						objectLength = 0;
						feet_length=0;
						inch_length=0;
						lengthLabel.setText(String.format("%.3f", objectLength).replaceAll(",", ".")+"m");
						wizard_modus=false;
					}
					else
					{
						try
						{
							objectLength = Float.parseFloat(value);
							feet_length=0;
							inch_length=0;
							lengthLabel.setText(String.format("%.3f", objectLength).replaceAll(",", ".")+"m");
							// The length is the last value, so the wizard closes with step 3.
							if (wizard_modus)
								showDialogStep_3();
						}catch(NumberFormatException e)
						{
							objectLength = 0;
							Toast MinputToast = Toast.makeText(this.getBaseContext(), R.string.errortoast_numberrror, Toast.LENGTH_SHORT);
							MinputToast.setGravity(Gravity.CENTER, MinputToast.getXOffset()/2, MinputToast.getYOffset()/2);
							MinputToast.show();
						}
					}
				}
				break;
			case INPUT_ACTIVITY_DistanceUS1_ID:

				if (data != null)
				{
					// Feet step of the distance: an empty answer clears all three distance values
					// and ends the wizard.
					String value = data.getStringExtra("Input_Result");
					if (value.equals(""))
					{				
						objectDistance = 0;
						feet_distance=0;
						inch_distance=0;
						distanceLabel.setText(String.format("%.2f", feet_distance).replaceAll(",", ".")+"' "+ String.format("%.2f", inch_distance).replaceAll(",", ".")+"\"");
						wizard_modus=false;
					}
					else
					{
						try
						{
							// The inch input is launched whether or not the wizard runs;
							// objectDistance changes only once the inches arrive.
							feet_distance = Float.parseFloat(value);
							String string;
			    	    	string = this.getString(R.string.calibrator_distanceinputdialogUS_msg2);
			    			
			    			Intent  InputIntent = new Intent (this, InputMethod.class);
			    			InputIntent.putExtra("INPUT_MINUS", 0);
			    			InputIntent.putExtra("INPUT_SEPERATOR",1 );
			    			InputIntent.putExtra("INPUT_VALUE", (inch_distance>0 ? String.format("%.2f", inch_distance).replaceAll(",", ".") : ""));
			    			InputIntent.putExtra("INPUT_MSG", string);
			    			InputIntent.putExtra("INPUT_TITLE", this.getString(R.string.calibrator_distancedialog_title));
			    			this.startActivityForResult(InputIntent, INPUT_ACTIVITY_DistanceUS2_ID);
						}catch(NumberFormatException e)
						{
							objectDistance = 0;
							feet_distance=0;
							inch_distance=0;
							Toast MinputToast = Toast.makeText(this.getBaseContext(), R.string.errortoast_numberrror, Toast.LENGTH_SHORT);
							MinputToast.setGravity(Gravity.CENTER, MinputToast.getXOffset()/2, MinputToast.getYOffset()/2);
							MinputToast.show();
						}
					}
				}
				break;
			case INPUT_ACTIVITY_DistanceUS2_ID:
				if (data != null)
				{
					String value = data.getStringExtra("Input_Result");
					if (value.equals(""))
					{				
						objectDistance = 0;
						feet_distance=0;
						inch_distance=0;
						distanceLabel.setText(String.format("%.2f", feet_distance).replaceAll(",", ".")+"' "+ String.format("%.2f", inch_distance).replaceAll(",", ".")+"\"");
						wizard_modus=false;
					}
					else
					{
						try
						{
							inch_distance = Float.parseFloat(value);
							// Converts with 12 inches per foot and 0.0254 m per inch: 5' 6" gives
							// 5·12·0.0254 + 6·0.0254 = 1.524 + 0.1524 = 1.6764 m.
							objectDistance = (feet_distance * 12 * 0.0254f) + ( inch_distance * 0.0254f);															
							distanceLabel.setText(String.format("%.2f", feet_distance).replaceAll(",", ".")+"' "+ String.format("%.2f", inch_distance).replaceAll(",", ".")+"\"");
							// Same continuation as after a metric distance.
							if (wizard_modus)
							{
								if (metricModus==1)
									showLengthInputDialog();
								else showLengthInputUS();
							}
						}catch(NumberFormatException e)
						{
							objectDistance = 0;
							feet_distance=0;
							inch_distance=0;
							Toast MinputToast = Toast.makeText(this.getBaseContext(), R.string.errortoast_numberrror, Toast.LENGTH_SHORT);
							MinputToast.setGravity(Gravity.CENTER, MinputToast.getXOffset()/2, MinputToast.getYOffset()/2);
							MinputToast.show();
						}
					}
				}
				break;
				
			case INPUT_ACTIVITY_LengthUS1_ID:
				if (data != null)
				{
					String value = data.getStringExtra("Input_Result");
					if (value.equals(""))
					{				
						objectLength = 0;
						feet_length=0;
						inch_length=0;
						lengthLabel.setText(String.format("%.2f", feet_length).replaceAll(",", ".")+"' "+ String.format("%.2f", inch_length).replaceAll(",", ".")+"\"");
						wizard_modus=false;
					}
					else
					{
						try
						{
							// Feet step of the length, mirroring the distance's feet step;
							// objectLength is unchanged until the inches arrive.
							feet_length= Float.parseFloat(value);
							String string;
			    	    	string = this.getString(R.string.calibrator_lengthinputdialogUS_msg2);
			    			
			    			Intent  InputIntent = new Intent (this, InputMethod.class);
			    			InputIntent.putExtra("INPUT_MINUS", 0);
			    			InputIntent.putExtra("INPUT_SEPERATOR",1 );
			    			InputIntent.putExtra("INPUT_VALUE", (inch_length>0 ? String.format("%.2f", inch_length).replaceAll(",", ".") : ""));
			    			InputIntent.putExtra("INPUT_MINUS", 0);
			    			InputIntent.putExtra("INPUT_MSG", string);
			    			InputIntent.putExtra("INPUT_TITLE", this.getString(R.string.calibrator_lengthinputdialog_title));
			    			this.startActivityForResult(InputIntent, INPUT_ACTIVITY_LengthUS2_ID);
						}catch(NumberFormatException e)
						{
							objectLength = 0;
							feet_length=0;
							inch_length=0;
							Toast MinputToast = Toast.makeText(this.getBaseContext(), R.string.errortoast_numberrror, Toast.LENGTH_SHORT);
							MinputToast.setGravity(Gravity.CENTER, MinputToast.getXOffset()/2, MinputToast.getYOffset()/2);
							MinputToast.show();
						}
					}
				}
				break;
			case INPUT_ACTIVITY_LengthUS2_ID:
				if (data != null)
				{
					String value = data.getStringExtra("Input_Result");
					if (value.equals(""))
					{				
						objectLength = 0;
						feet_length=0;
						inch_length=0;
						lengthLabel.setText(String.format("%.2f", feet_length).replaceAll(",", ".")+"' "+ String.format("%.2f", inch_length).replaceAll(",", ".")+"\"");
						wizard_modus=false;
					}
					else
					{
						try
						{
							inch_length = Float.parseFloat(value);
							// Same feet/inch to meter conversion as for the distance.
							objectLength = (feet_length * 12 * 0.0254f) + (inch_length * 0.0254f);															
							lengthLabel.setText(String.format("%.2f", feet_length).replaceAll(",", ".")+"' "+ String.format("%.2f", inch_length).replaceAll(",", ".")+"\"");
							if (wizard_modus)
								showDialogStep_3();
						}catch(NumberFormatException e)
						{
							objectLength = 0;
							feet_length=0;
							inch_length=0;
							Toast MinputToast = Toast.makeText(this.getBaseContext(), R.string.errortoast_numberrror, Toast.LENGTH_SHORT);
							MinputToast.setGravity(Gravity.CENTER, MinputToast.getXOffset()/2, MinputToast.getYOffset()/2);
							MinputToast.show();
						}
					}
				}
				break;
	

				
		}
	}
	
	/**
	 * Decodes the temp photo in RGB_565 (two bytes per pixel), records its size and shows it. If
	 * decoding returns null or runs out of memory, it retries once at half width and half height.
	 */
	private void grabImage()
	{
		
		Bitmap bitmap;
	    BitmapFactory.Options opt;
	    boolean ok = false;
		try {

			opt = new BitmapFactory.Options();
			opt.inPreferredConfig = Bitmap.Config.RGB_565;

			
			try
			{
				bitmap = BitmapFactory.decodeFile(CALIBRATOR_TMP_IMAGE_PATH,opt);
			}
			catch(OutOfMemoryError e1)
			{
				// An out-of-memory decode becomes a null bitmap, which sends control to the
				// downsampled retry.
				bitmap = null;
				System.gc();
			}
			
				
				if (bitmap != null)
				try
				{
					// Stored before display so that showCalibrateDialog uses the size of the
					// bitmap actually shown.
					picHeight = bitmap.getHeight();
					picWidth = bitmap.getWidth();
					
					imageView.setImagePath(CALIBRATOR_TMP_IMAGE_PATH);
					imageView.setImageBitmap(bitmap);
					
					
					showDialogStep_2();
					ok=true;
				}
				catch(OutOfMemoryError e2)
				{
					// If showing the bitmap runs out of memory, the full-size bitmap is recycled
					// before the smaller decode.
					if (bitmap != null){
						bitmap.recycle();
					}
					bitmap = null;
		        	System.gc();
		        	ok=false;
				}
				

				// retry with a downsampled picture
				if (ok==false)
				{
					opt = new BitmapFactory.Options();
					opt.inPreferredConfig = Bitmap.Config.RGB_565;
					// A sample size of 2 halves width and height, leaving a quarter of the pixels;
					// picWidth and picHeight then hold the halved size.
					opt.inSampleSize=2;
					// A null from this retry fails at getHeight and lands in the outer catch,
					// which shows the failure toast.
					bitmap = BitmapFactory.decodeFile(CALIBRATOR_TMP_IMAGE_PATH,opt);
					picHeight = bitmap.getHeight();
					picWidth = bitmap.getWidth();
					
					imageView.setImagePath(CALIBRATOR_TMP_IMAGE_PATH);
					imageView.setImageBitmap(bitmap);			
					showDialogStep_2();
				}
			
		} catch (Exception e) {
			Toast.makeText(this, "Failed to load picture",
					Toast.LENGTH_SHORT).show();
		}
			
		}
	    

    /**
     * Closes only after a successful calibration: releases the drawing view, deletes the temp
     * photo and then its folder, which File.delete removes only when it is empty.
     */
    private void startFinishing()
	{
    	if (calibrated==true)
    	{
	    	imageView.release();
	    	imageView=null;
	
	   	
			photo = new File(CALIBRATOR_TMP_IMAGE_PATH);
	
			if (photo.exists()) 
			{
				photo.delete();
				photo.getParentFile().delete();
			}

			this.finish();
    	}
	}

    @Override
	public void onBackPressed()
	{
	    // super.onBackPressed already finishes the activity; the cleanup below still runs and
	    // deletes the temp photo whether or not a calibration succeeded.
	    super.onBackPressed();	
	    
	    // imageView may already be null after startFinishing.
	    if (imageView != null)
	    {
	    	imageView.release();
	    	imageView=null;
	    }
	    
		photo = new File(CALIBRATOR_TMP_IMAGE_PATH);
		if (photo.exists()) 
		{
			photo.delete();
			photo.getParentFile().delete();
		}
		this.finish();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Repeats onCreate's initialization check on each resume, with app fetched again first.
		app = ((ViewFinderApplication) getApplicationContext()).getInstance();
		

		if (app.app_is_not_initialized()) {
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);

			int rotation = getWindowManager().getDefaultDisplay().getRotation();

			int displayWidth = 0;
			int displayHeight = 0;

			if (metrics.heightPixels > metrics.widthPixels) {
				displayHeight = metrics.widthPixels;
				displayWidth = metrics.heightPixels;
			} else {
				displayHeight = metrics.heightPixels;
				displayWidth = metrics.widthPixels;
			}

			ApplicationInitializer init = new ApplicationInitializer(app);
			init.reInitApplication(this, displayWidth, displayHeight, rotation);
			init.release();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
