/*
 * Facade that hands the calibration camera view and its capture, release and completion calls to
 * one of two camera view classes, chosen by useNewAPI. The constructor always sets that flag, so
 * every call goes to the CameraViewAPIII instance it creates. cameraAPIModus is accepted but not
 * read.
 */
package com.jalmeto.cadrage.viewfinder.calibrator.objects;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.jalmeto.cadrage.viewfinder.objects.SimulatedPictureData;
import com.jalmeto.cadrage.viewfinder.objects.Size;

public class CalibratorCamViewSupplier 
{
	private boolean useNewAPI = true;
	private CameraViewAPIII camViewNew;
	@SuppressWarnings("unused")
	private CameraViewAPII camViewOld;
	
	public CalibratorCamViewSupplier(Context myContext, SimulatedPictureData picData, Size previewSize, Size picSize, String fileName , int cameraAPIModus)
	{
		//always use the new API no matter what..
		Log.d("calibrator cam:", "Calibrator uses new API");
		useNewAPI = true;
		//create the new view
		if(useNewAPI )
			camViewNew = new CameraViewAPIII(myContext, picData, previewSize, picSize,fileName);
	}
	
	/**
	 * Returned as a plain View so callers can add it to a layout without knowing the concrete
	 * class.
	 */
	public View getCamView()
	{
		if(useNewAPI)
			return (View)camViewNew;
		else
			return (View)camViewOld;
	}
	
	public void takePicture()
	{
		if(useNewAPI)
			camViewNew.takePicture();
		else
			camViewOld.takePicture();
	}
	
	public void release()
	{
		if(useNewAPI)
			camViewNew.release();
		else
			camViewOld.release();
	}

	public boolean completedTakingPic()
	{
		if(useNewAPI)
			return camViewNew.completedTakingPic();
		else
			return camViewOld.completedTakingPic();
	}
}
