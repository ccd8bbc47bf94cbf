/*
 * SurfaceView that drives the legacy android.hardware.Camera to preview and capture one
 * calibration photo. The camera is opened when the surface is created, configured and started on
 * the first surfaceChanged, and stopped and freed on surfaceDestroyed or release. When the focus
 * mode allows it, takePicture runs autofocus first: an AutoFocusExecutor thread waits for the
 * focus callback and hands over through AF_Handler. The JPEG callback then stops the preview, and
 * a SavePictoFile task writes the image to fileName behind a progress dialog. When that task ends
 * it clears capture_mode and sets the flag that completedTakingPic reports.
 */
package com.jalmeto.cadrage.viewfinder.calibrator.objects;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.jalmeto.cadrage.R;
import com.jalmeto.cadrage.viewfinder.objects.SimulatedPictureData;
import com.jalmeto.cadrage.viewfinder.objects.Size;
import com.jalmeto.cadrage.viewfinder.util.CadrageCamera.CameraManagerAPII;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraViewAPII  extends SurfaceView implements SurfaceHolder.Callback
{
	private boolean previewing;
	/**
	 * Volatile because the autofocus callback writes it while the AutoFocusExecutor thread reads
	 * it.
	 */
	private volatile boolean af_finished;
	/**
	 * True from the start of a capture until the save task finishes; takePicture ignores calls
	 * meanwhile.
	 */
	private boolean capture_mode;
	private boolean take_foto_completet;	
	/**
	 * Zero means not yet computed; it is taken from the configured preview size on the first setup
	 * and reused after that.
	 */
	private float aspectRatioPreview;	//Format of the preview size
	
	private Context myContext;
	private Size previewSize;
	private Size picSize;
	private ProgressDialog progressDialog;
	private SimulatedPictureData picData;
	private String fileName;

	
	@SuppressWarnings("deprecation")
	SurfaceHolder mHolder;
	Camera mCamera;
	
	@SuppressWarnings("deprecation")
    Camera.AutoFocusCallback autofocusCallback = new Camera.AutoFocusCallback()
    {
    	public void onAutoFocus(boolean success, Camera camera) 
    	{
    		af_finished = true;
    	};
    };
      
    @SuppressWarnings("deprecation")
	Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback()
    {
		public void onShutter() {
		}
    };
    
    Camera.PictureCallback photoCallback = new Camera.PictureCallback()
    {
    	// Receives the JPEG bytes, the third callback given to takePicture in
    	// startTakingThePicture.
    	public synchronized void onPictureTaken(byte[] imgData, Camera c)
    	{
    		savePicture(imgData);
    	}
    };
	
    @SuppressWarnings("deprecation")
	public CameraViewAPII(Context myContext, SimulatedPictureData picData,
    		Size previewSize, Size picSize, String fileName) 
    {
		super(myContext);
		
		Log.d("Cadrage new APIVersion", "Camera API1 in use for calibration!");
		
		this.myContext = myContext;
		this.picData = picData; 
		this.previewSize = previewSize;
		this.picSize = picSize;
		aspectRatioPreview = 0f;
		previewing = false;
		capture_mode = false;
		
		// Install a SurfaceHolder.Callback so we get notified when the
		// underlying surface is created and destroyed.
		mHolder = getHolder();
		mHolder.addCallback(this);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		this.fileName = fileName;
	}

	@SuppressWarnings("deprecation")
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) 
	{
	   // previewing makes this setup run only on the first surfaceChanged per surface. mCamera must already be
	   // open from surfaceCreated.
	   if(!previewing)
	   {
		   // Now that the size is known, set up the camera parameters and begin
		   // the preview.n
		   Camera.Parameters parameters = mCamera.getParameters();

		   //Set the best suitable preview size
		   parameters.setPreviewSize(previewSize.width, previewSize.height);
		   parameters.setPictureSize(picSize.width, picSize.height);

		   //Set the Format of the Surface View
		   if (aspectRatioPreview == 0f) 
		   {
		       // Example: a 1920 by 1080 preview gives 1.777..., so a view measured 720 high is
		       // laid out 1280 wide and centred.
		       aspectRatioPreview = (float) parameters.getPreviewSize().width / (float) parameters.getPreviewSize().height;
		   }
		   FrameLayout.LayoutParams mParams = (FrameLayout.LayoutParams) getLayoutParams();
		   mParams.width = Math.round(getMeasuredHeight() * aspectRatioPreview);   
		   mParams.height = getMeasuredHeight(); 
		   mParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		   setLayoutParams(mParams);

		   //Set the focus mode to autofocus if posible
		   if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) 
		   {
		       parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		   }
		   
		   parameters.set("orientation", "landscape");
		   // setRotation sets the rotation applied to captured pictures, while
		   // setDisplayOrientation turns the on-screen preview; both use the same value from
		   // picData.
		   parameters.setRotation(picData.getCamDisplayOrientation());
		   mCamera.setDisplayOrientation(picData.getCamDisplayOrientation());
		   mCamera.setParameters(parameters);
		   
		   try 
		   {	
			   mCamera.setPreviewDisplay(holder);
			   mCamera.startPreview();
			   previewing = true;
		   }
		   catch (IOException e) 
		   {
				mCamera.stopPreview();
				mCamera.setPreviewCallback(null);
				mCamera.release();
				mCamera = null;
		   }
	   }
	}

	@SuppressWarnings("deprecation")
	public void surfaceCreated(SurfaceHolder holder) 
	{
		//Check if the camera is exists
		if(mCamera != null)
		{
			mCamera.stopPreview();
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
		mCamera = new CameraManagerAPII().open();
	}

	@SuppressWarnings("deprecation")
	public void surfaceDestroyed(SurfaceHolder holder) 
	{
		// Surface will be destroyed when we return, so stop the preview.
		previewing = false;
		//Check if the camera is exists
		if(mCamera != null)
		{
			mCamera.stopPreview();
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
	}
	
	@SuppressWarnings("deprecation")
	public void release()
	{
		//Check if the camera is exists
		if(mCamera != null)
		{
			// A second call finds mCamera null and does nothing.
			mCamera.stopPreview();
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
	}   
    
	public void takePicture()
    {
    	//Wenn noch kein Prozess beim Capture ist
    	if(capture_mode == false && mCamera != null)
    	{
    		capture_mode = true;
    		af_finished = false;
	    	//Die Aufnahme wurde noch nicht abgespeichert
	    	take_foto_completet = false;
	    	
	    	Camera.Parameters parameters = null;
	    	parameters = mCamera.getParameters();
	    	
			//AutoFocus ist zugelassen
			if(parameters.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_AUTO) || parameters.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_MACRO))
			{
				//Wir starten den Autofokus
				mCamera.autoFocus(autofocusCallback);
				//Wir starten einen AF Ausführer
				AutoFocusExecutor afe = new AutoFocusExecutor();
				afe.start();
			}
			else
			{
				startTakingThePicture();
			}
    	}
    }
	
	/**
	 * Bound to the thread that constructs the view, so the capture is started there rather than on
	 * the AutoFocusExecutor thread.
	 */
	private Handler AF_Handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			Bundle data = msg.getData();
        	boolean isAF = data.getBoolean("isAF");
        	
			//Wir starten den Bildschnitt
			if(isAF == true)
			{
				startTakingThePicture();
			}
			//Wir starten den Bildschnitt trotzdem da wir keinen Fokus hinkriegen
			else
			{
				// The focus callback did not arrive in time, so the pending autofocus is cancelled
				// and the picture is taken anyway.
				mCamera.cancelAutoFocus();
				startTakingThePicture();
			}
		}
	};
	
	private void startTakingThePicture()
	{
		mCamera.setPreviewCallback(null);
		mCamera.takePicture(shutterCallback, null, photoCallback);
	}
	
	@SuppressWarnings("deprecation")
	private void savePicture(byte[] data)
	{
		mCamera.stopPreview();
	
		// The file write runs in an AsyncTask so the camera callback returns without waiting on
		// decoding and disk I/O.
		SavePictoFile save = new SavePictoFile();
		save.execute(data);
	}
	
	/**
	 * Waits for af_finished or a timeout, then posts isAF to AF_Handler. The counter grows by 150
	 * per pass while each pass sleeps 200 ms. The check therefore first sees a value above 4000 on
	 * the 28th pass (4050), after about 5.4 s, and one more sleep follows. An interrupt ends the
	 * wait early and reports the current af_finished.
	 */
	private class AutoFocusExecutor extends Thread
	{
		Message msg;
		Bundle bundle;
		public void run()
		{
			msg = new Message();
			bundle = new Bundle();
			boolean isWaiting = true;
			int timer = 0;
			while(isWaiting)
	    	{
	    		try
	    		{
	    			if(timer > 4000 || af_finished == true)
	    				isWaiting = false;
	    			timer = timer + 150;
	    			Thread.sleep(200);
	    		}
	    		catch(Exception e)
	    		{
	    			isWaiting = false;
	    			break;
	    		}
	    	}
			
			if(af_finished == true)
			{
				bundle.putBoolean("isAF", true);
				msg.setData(bundle);
        		AF_Handler.sendMessage(msg);
			}
			else
			{
				bundle.putBoolean("isAF", false);
				msg.setData(bundle);
        		AF_Handler.sendMessage(msg);
			}
		}
	}
	
	private class SavePictoFile extends AsyncTask<byte[], Void, String> 
	{
		@Override
	    protected String doInBackground(byte[] ... data) 
		{
			// The JPEG bytes are decoded and re-encoded at quality 100 rather than written as
			// received. Bytes that do not decode write nothing, yet onPostExecute still reports
			// completion.
			Bitmap bmp = BitmapFactory.decodeByteArray(data[0], 0, data[0].length);

			if(bmp != null)
			{
				if(fileName != null)
		        {
					File f = new File(fileName);
		            //Wenn die alte Datei schon existiert
		            if (f.exists())
		            {
		            	// Any earlier image at the same path is removed before the new one is
		            	// written.
		            	f.delete();
		            }
			            
		            FileOutputStream out = null;
		            try 
		            {
		            	out = new FileOutputStream(f);
		            	bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
		                out.flush();
		                out.close();
		                if(bmp != null)
		                {
		                	bmp.recycle();
		                	bmp = null;
		                }
		            }
		            catch (Exception e) 
		            {
		                // On a write failure the stream is closed and the bitmap recycled; the
		                // task still returns normally.
		                e.printStackTrace();
		                if(out != null)
		                {
		                	try
		                	{
		                		out.close();
		                	}
		                	catch (IOException ioe)
		                	{
		                	}
		                }
		                if(bmp != null)
		                {
		                	bmp.recycle();
		                	bmp = null;
		                }
		                System.gc();
		            }
		        }
			}
	        return null; 
	    }
	   
	    protected void onProgressUpdate(Void... values) 
	    {}
	
	    protected void onPreExecute() 
	    {
	    	// Runs on the thread that calls execute, before the background work. The user cannot
	    	// cancel the dialog, so it stays until onPostExecute.
	    	String senderProgressDialogTitle = myContext.getResources().getString(R.string.main_picsaverprogressdialog_caption);
	        progressDialog = ProgressDialog.show(myContext, "", senderProgressDialogTitle);
	        progressDialog.setCancelable(false);
	    }
	
	    protected void onPostExecute(String result) 
	    {
	    	// Runs after doInBackground whether or not a file was written.
	    	progressDialog.dismiss();
	        
	        //Die Aufnahme wurde nun abgespeichert
			take_foto_completet = true;
			
			capture_mode = false;
	    }
	}
	
	/**
	 * False before the first capture and during one; true once that capture's save task has
	 * finished.
	 */
	public boolean completedTakingPic()
	{
		return take_foto_completet;
	}
}
