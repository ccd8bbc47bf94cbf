/*
 * Drives the legacy android.hardware.Camera for preview and still capture, and hands the resulting
 * bytes to an ICameraConnectorDelegate. setSurfaceTexture opens the camera when none is held,
 * attaches the texture, applies sizes, focus, flash and rotation through configCamera, and starts
 * the preview. takePicture starts autofocus and an AutoFocusExecutor thread that polls
 * af_finished, then posts to AF_Handler, which calls startTakingThePicture. The picture callback
 * passes the bytes to the delegate, or null if takePicture throws. af_finished is shared between
 * the autofocus callback and the polling thread.
 */
package com.jalmeto.cadrage.viewfinder.simulationview.simulationview2.CadrageSimulationViewOld;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jalmeto.cadrage.viewfinder.objects.ShootingSettings;
import com.jalmeto.cadrage.viewfinder.objects.SimulatedPictureData;
import com.jalmeto.cadrage.viewfinder.objects.Size;
import com.jalmeto.cadrage.viewfinder.util.CadrageCamera.CameraManagerAPII;

import java.io.IOException;

public class Camera1Connector implements ICameraConnector {
	
	private Camera mCamera;
	private ShootingSettings mShootingSettings;
	private SimulatedPictureData mPictureData;
	private ICameraConnectorDelegate mDelegate;
	
	/**
	 * Preview size fixed at construction and applied only inside configCamera.
	 */
	private Size optimalPreviewSize;
	
	/**
	 * configCamera writes parameters only while this is false; setSurfaceTexture clears it first
	 * so a new surface always gets reconfigured.
	 */
	private boolean cameraIsPreviewing;
	
	/**
	 * AutoFocusExecutor posts the shot to AF_Handler only while this is false; takePicture resets
	 * it before every capture.
	 */
	private boolean interrupt_take_foto = false;
	private boolean take_foto_completet = false;
	private boolean nowshot = false;
	/**
	 * Volatile because the autofocus callback writes it while the AutoFocusExecutor thread reads
	 * it in its loop; without it the loop might never see the change and would always wait out the
	 * timeout.
	 */
	private volatile boolean af_finished;
	
	
	// AutoFocus and Shutter Callback:
	Camera.AutoFocusCallback autofocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera)
		{
			// The success flag is ignored, so a failed focus attempt still counts as finished and
			// the shot is taken as "with autofocus".
			af_finished = true;			
		}
	};
	
	Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback()
	{
		 @Override
		 public void onShutter()
		 {
			 
		 }
	};
	
	Camera.PictureCallback photoCallback = new Camera.PictureCallback()
	{
	    @Override
	    public synchronized void onPictureTaken(byte[] data, Camera camera)
	    {    	
	    	// The bytes come from the third takePicture callback, which the Camera API fills with
	    	// JPEG data.
	    	mDelegate.pictureTaken(data);
	    }
	 };


	// Takes the picture once the autofocus wait is over
	private Handler AF_Handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// isAF true means focus finished within the polling window; false means the wait timed
			// out, so focus is cancelled before shooting. Only the false branch checks for a
			// released camera.
			Bundle bdl = msg.getData();
			boolean af = bdl.getBoolean("isAF");
			if(af)
			{
				startTakingThePicture();
			}
			else
			{
				if(mCamera != null)
				{
					mCamera.cancelAutoFocus();
					startTakingThePicture();
				}
			}
			
		}
	};
	
	/**
	 * No camera is opened here; the first setSurfaceTexture call does that.
	 */
	public Camera1Connector(ShootingSettings shootingSettings, SimulatedPictureData pictureData,Size previewSize,ICameraConnectorDelegate delegate)
	{
		this.mShootingSettings = shootingSettings;
		this.mPictureData = pictureData;
		this.mDelegate = delegate;
		this.optimalPreviewSize = previewSize;
	}
	
	@Override
	public void setPOI(Rect POI_Rect) {
		
	}

	@Override
	public void setSurfaceTexture(SurfaceTexture previewSurface) {
		
		// Cleared before configCamera so its guard lets the new parameters through even if a
		// preview was already running.
		this.cameraIsPreviewing = false;
		if(this.mCamera == null)
		{
			// A camera that is already open is reused, so later surface changes only reattach and
			// reconfigure.
			this.mCamera = new CameraManagerAPII().open();
		}	
		try {
			this.mCamera.setPreviewTexture(previewSurface);
			// Configure the Camera:
			this.configCamera();
			// Start camera preview:
			this.mCamera.startPreview();
			this.cameraIsPreviewing = true;
		}catch (IOException e)
		{
			// On failure the camera is released and nulled, so takePicture and the preview methods
			// become no-ops and the next setSurfaceTexture opens a fresh camera.
			e.printStackTrace();
			try
			{
				this.mCamera.release();
				this.mCamera = null;
			}catch (Exception ec)
			{
				ec.printStackTrace();
			}
		}
	}

	@Override
	public void configCamera() {
		// Set preview size and picture size, focus mode, flash mode and orientation:
		if(!this.cameraIsPreviewing)
		{
			// Assumes mCamera is non-null; it is reached only after setSurfaceTexture has opened
			// the camera.
			Camera.Parameters params = mCamera.getParameters();
			
			// Set the preview size:
			params.setPreviewSize(this.optimalPreviewSize.width, this.optimalPreviewSize.height);
			// Set the picture size:
			Size pictureSize = mPictureData.getPictureSize();
			// The picture size is read from mPictureData at this moment; later changes there take
			// effect only on the next configuration.
			params.setPictureSize(pictureSize.width, pictureSize.height);
			// Set the focus:
			if(params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			else
			{
				if(params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO))
					params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			}
			// Set the Flash Mode: 0 = Flash Off; 1 = Flash On; 2= Flash Auto
			if(params.getSupportedFlashModes() != null)
			{
				// Flash codes 0, 1 and 2 map to off, on and auto; a code the device cannot honour,
				// or any other value, leaves the current flash mode unchanged.
				if(mShootingSettings.getFlashSettings().getCurrentFlash() == 2 && params.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_AUTO))
					params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
				if(mShootingSettings.getFlashSettings().getCurrentFlash() == 1 && params.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_ON))
					params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
				if(mShootingSettings.getFlashSettings().getCurrentFlash() == 0 && params.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_OFF))
					params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			}

			// Orientation and rotation:
			params.set("orientation", "landscape");
			// The same orientation value rotates both the saved picture and the on-screen preview.
			params.setRotation(mPictureData.getCamDisplayOrientation());
			this.mCamera.setDisplayOrientation(mPictureData.getCamDisplayOrientation());
			this.mCamera.setParameters(params);
		}
	}

	@Override
	public void takePicture() {
		// With no camera open nothing happens and the delegate is never called.
		if (this.mCamera != null) {
			this.interrupt_take_foto = false;
			this.take_foto_completet = false;
			this.af_finished = false;
			Camera.Parameters params = mCamera.getParameters();
			// Only these three focus modes wait for autofocus; any other mode, such as fixed,
			// shoots immediately.
			if (params.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_AUTO)
					|| params.getFocusMode().equals(
							Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)
					|| params.getFocusMode().equals(
							Camera.Parameters.FOCUS_MODE_MACRO)) {
				// The flag was reset above before autofocus starts, so a callback from this
				// attempt is the one the executor sees.
				this.mCamera.autoFocus(autofocusCallback);
				AutoFocusExecutor afe = new AutoFocusExecutor();
				afe.start();
			} else {
				// No Autofocus, shoot now:
				this.af_finished = true;
				this.startTakingThePicture();
			}
		}			
	}
	
	// Trigger the shutter
	private void startTakingThePicture() {
			nowshot = true;
			Log.d("FotoMaker", "Camera shie\u00dft jetzt");
			// Cancel the autofocus before takePicture():
			if (af_finished == false) {
				// Focus still running is cancelled before shooting; on the timeout path AF_Handler
				// has already cancelled it once.
				mCamera.cancelAutoFocus();
			}
			try {
				mCamera.takePicture(shutterCallback, null,photoCallback);
			}catch (Exception e) 
			{
				e.printStackTrace();
				// A failed capture is reported as null, so the delegate still hears back for this
				// shot.
				this.mDelegate.pictureTaken(null);
			}
			
	}

	@Override
	public void updateShootingSettings(ShootingSettings shootingSettings) {
		// Only stored here; the values take effect on the next configCamera call, whereas
		// setFlashSettings applies flash immediately.
		this.mShootingSettings = shootingSettings;
	}
	
	@Override
	public void setFlashSettings(ShootingSettings shootingSettings)
	{
		// Without an open camera the new settings are not even stored.
		if(this.mCamera != null)
		{
			this.mShootingSettings = shootingSettings;
			Camera.Parameters params = mCamera.getParameters();
			if(params.getSupportedFlashModes() != null)
			{
				if(this.mShootingSettings.getFlashSettings().getCurrentFlash() == 2 && params.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_AUTO))
					params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
				if(this.mShootingSettings.getFlashSettings().getCurrentFlash() == 1 && params.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_ON))
					params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
				if(this.mShootingSettings.getFlashSettings().getCurrentFlash() == 0 && params.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_OFF))
					params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			}
			this.mCamera.setParameters(params);
		}
	}

	@Override
	public void releaseCamera() {
		if(this.mCamera != null)
		{
			this.mCamera.stopPreview();
			this.mCamera.release();
			this.mCamera = null;
			this.cameraIsPreviewing = false;
		}
	}
	
	@Override
	public void stopPreview()
	{
		if(this.mCamera != null)
		{
			this.mCamera.stopPreview();
			this.cameraIsPreviewing = false;
		}		
	}

	@Override
	public void restartPreview() {
		if(this.mCamera != null)
		{
			this.mCamera.startPreview();
			this.cameraIsPreviewing = true;
			// Restores continuous or auto focus after a capture left focus locked.
			resetFocus();
		}			
	}

	/**
	 * Returns -1 when the display orientation is 180 and 1 otherwise; for example 90 gives 1.
	 */
	public int getCorrector()
	{
		int koeff=1;			
		if(this.mPictureData.getCamDisplayOrientation() == 180)
		{
			koeff=-1;
		}
		return koeff;
	}

	
	// **
	// Waits for the AutoFocus, then lets the handler take the picture
	// **
	private class AutoFocusExecutor extends Thread {
		Bundle bdl;
		Message msg;

		@Override
		public void run() {
			// Starte den Handler
			msg = new Message();
			bdl = new Bundle();
			// timer adds 150 per pass while each pass sleeps 200 ms; the exit check first sees
			// timer above 4000 at 4050, on the 28th pass, so a focus that never completes waits
			// about 5.6 s.
			int monitor = 1;
			int timer = 0;
			int maxDur = 4000;
			int resolution = 150;
			while (monitor != 0) {
				try {
					if (timer > maxDur || af_finished) {
						monitor = 0;
					} else {
						timer = timer + resolution;
					}
					// The sleep also runs on the exiting pass, so even an immediate focus waits
					// 200 ms.
					Thread.sleep(resolution + 50);
				} catch (Exception e) {
					// An interrupted sleep ends the wait early and falls through to posting with
					// whatever af_finished holds.
					break;
				}
			}
			if (!interrupt_take_foto) {
				if (af_finished) {
					bdl.putBoolean("isAF", true);
					msg.setData(bdl);
					AF_Handler.sendMessage(msg);
					Log.d("AutoFocusExecutor",
							"Take Picture With Autofocus");
				} else {
					// Nicht mit Autofocus fotografieren
					bdl.putBoolean("isAF", false);
					msg.setData(bdl);
					AF_Handler.sendMessage(msg);
					Log.d("AutoFocusExecutor",
							"Take Picture With No Autofocus");
				}
			}
			Log.d("AutoFocusExecutor", "...is finished");
		}
	}

	@Override
	public void resetFocus() {
		
		// Each step has its own try, so a failed cancel still lets the focus mode be restored; a
		// null camera lands in the catch blocks.
		try
		{
			this.mCamera.cancelAutoFocus();
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			Camera.Parameters params = this.mCamera.getParameters();
			if(params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			else
			{
				if(params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO))
					params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			}
			this.mCamera.setParameters(params);
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
}
