/*
 * Full-screen landscape activity that shows a camera preview, takes one photo into the temporary
 * calibration image path and then closes itself. onCreate picks the preview and picture sizes from
 * the application object and builds the camera view through CalibratorCamViewSupplier. onPause
 * tears that view down and onResume rebuilds it with the same sizes. A capture click starts the
 * photo, disables the button and launches an OverWatch thread that polls for completion. OverWatch
 * then messages Closer_Handler, which releases the view on the main thread and finishes the
 * activity.
 */
package com.jalmeto.cadrage.viewfinder.calibrator;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.jalmeto.cadrage.R;
import com.jalmeto.cadrage.ViewFinderApplication;
import com.jalmeto.cadrage.viewfinder.calibrator.objects.CalibratorCamViewSupplier;
import com.jalmeto.cadrage.viewfinder.objects.Size;

import java.io.File;
import java.util.List;

public class CalibratorCamera extends Activity 
{
	private ImageButton captureBtn;
	private CalibratorCamViewSupplier camView;
	private ViewFinderApplication app;
	private PowerManager.WakeLock wl;
	private String filename;
	private Size sizePic;
	private Size sizePreview;
	private final static long MAX_PIC_PIXEL = 4480;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
               
        //Create directoy if it not exists
        filename = Calibrator.CALIBRATOR_TMP_IMAGE_PATH;
        File f_tmp = new File(filename);
        // The parent directory is created up front so the later save can open the image file
        // directly.
        f_tmp.getParentFile().mkdirs();
        
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.calibrator_camera_layout);
        
        captureBtn = (ImageButton)findViewById(R.id.camera_caputrephotoBtn);
        captureBtn.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View v) 
			{
				buttonClick();
			}
        });
          
        app = ((ViewFinderApplication)getApplicationContext()).getInstance();
        
        sizePic = app.getPictureSize();
        sizePreview = app.getPreviewSize();;

        // Sizes come from the camera chosen for calibration only when the new API is active on a
        // dual-camera device; every other case uses the standard camera.
        if(app.isUseNewAPI() == true && app.isDualCameraDevice == true)
        {
        	// TextUtils.equals also treats two nulls as equal; any id that does not match the
        	// standard camera's id selects the second camera's sizes.
        	if(TextUtils.equals(app.cameraID4Calibration, app.standardCamera.cameraID))
        	{
        		sizePic = app.standardCamera.pictureSize;
        		sizePreview = app.standardCamera.previewSize;
        	}
        	else
        	{
        		sizePic = app.secondCamera.pictureSize;
        		sizePreview = app.secondCamera.previewSize;
        	}
        }
        else
        {
        	sizePic = app.standardCamera.pictureSize;
    		sizePreview = app.standardCamera.previewSize;
        }
        
        camView = new CalibratorCamViewSupplier(this, app.getSimulatedPictureData(), sizePreview, sizePic, filename, app.getCameraAPIModus());
        FrameLayout fl = (FrameLayout)findViewById(R.id.caerma_viewframe);
        fl.addView(camView.getCamView());
        
        RelativeLayout rl1 = (RelativeLayout)findViewById(R.id.camera_controls);
        // Keeps the capture controls drawn above the preview view that was just added to the
        // frame.
        rl1.bringToFront();
    }

    /**
     * Disabling the button once the capture starts stops a second click from issuing another
     * capture while OverWatch is still waiting.
     */
    private void buttonClick()
    {
    	camView.takePicture();
    	OverWatch h = new OverWatch();
    	h.start();
    	captureBtn.setEnabled(false);
    }
    
    /**
     * Created in a field initializer on the main thread, so handleMessage runs there, where
     * removing views and calling finish are allowed.
     */
    private Handler Closer_Handler = new Handler()
    {
		@Override
		public void handleMessage(Message msg) 
		{
			// camView may already be null if onPause released it while OverWatch was polling.
			if(camView != null)
			{			
				camView.release();
				FrameLayout fl = (FrameLayout)findViewById(R.id.caerma_viewframe);
				fl.removeAllViews();
				camView = null;
			}
			System.gc();
			finish();
		}	
    };
    
    /**
     * Polls every 200 ms until the view reports the picture is saved. Any exception ends the loop,
     * including a NullPointerException once onPause has cleared camView, and the close message is
     * sent in both cases.
     */
    private class OverWatch extends Thread
    {
    	@Override
    	public void run() 
    	{
    		boolean captureIsNotFinish = true;

    		while(captureIsNotFinish)
    		{
    			try
    			{
    				Thread.sleep(200);
    				if(camView.completedTakingPic() == true)
    					captureIsNotFinish = false;
    			}
    			catch(Exception e)
    			{
    				captureIsNotFinish = false;
    			}
    		}
    		Closer_Handler.sendEmptyMessage(0);
    	}
    }
    
    public void onResume()
    {
    	super.onResume();
    	
    	//Instanz der Appliaction  
    	app = ((ViewFinderApplication)getApplicationContext()).getInstance();
    	
    	
    	
    	// camView is only null here after onPause, so the view is rebuilt on return. This path
    	// uses the per-camera choice made in onCreate.
    	if(camView == null)
        {        	        	        	
    		camView = new CalibratorCamViewSupplier(this, app.getSimulatedPictureData(), sizePreview, sizePic, filename, app.getCameraAPIModus());
    		FrameLayout fl = (FrameLayout)findViewById(R.id.caerma_viewframe);
    		fl.addView(camView.getCamView());
    		
    		RelativeLayout rl1 = (RelativeLayout)findViewById(R.id.camera_controls);
    		rl1.bringToFront();
        }
    }
    
	@Override
	public void onPause()
	{
		super.onPause();
		if(camView != null)
		{
			camView.release();
			FrameLayout fl = (FrameLayout)findViewById(R.id.caerma_viewframe);
			// Only the camera view is removed here, while the capture path clears the whole frame;
			// nulling camView tells onResume it must rebuild.
			fl.removeView(camView.getCamView());
			camView = null;
		}
	}

	private Size getBestPicSize(List<Size> lst)
	{// Methode wählt die beste Kandidatenliste
		// aus
		Size bestSize = null;

		long actSize = 0;
		long centerSize = 0;
		
		for (Size s : lst) 
		{			
			centerSize = s.height + s.width;
			if ((centerSize + 0) > actSize && centerSize <= MAX_PIC_PIXEL)	
			{
				bestSize = s;
				actSize = centerSize;
			}
		}
		return bestSize;
	}
	
}
