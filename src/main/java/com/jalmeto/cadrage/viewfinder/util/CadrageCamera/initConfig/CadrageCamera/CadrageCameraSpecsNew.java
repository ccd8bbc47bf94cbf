/*
 * Reads one camera's camera2 characteristics once in the constructor and answers capability, size
 * and orientation queries from them. Construction derives view angles from the physical sensor
 * size, the active array and the first focal length, then checks them. Angles outside 0 to 180
 * degrees, or a ratio that matches no JPEG output size, are replaced by fallback angles chosen
 * from the ratios of the JPEG sizes. Picture and preview sizes are filtered by the resulting
 * aspect ratio. After releaseCam, the getters that read the characteristics fall back to false, 0
 * or null.
 */
package com.jalmeto.cadrage.viewfinder.util.CadrageCamera.initConfig.CadrageCamera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Log;
import android.util.Range;
import android.util.SizeF;
import android.view.Surface;

import com.jalmeto.cadrage.viewfinder.objects.Size;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class CadrageCameraSpecsNew {

	/**
	 * Upper bounds for preview candidates: getPreviewSize skips larger sizes and prefers heights
	 * nearest MAX_PREVIEW_HEIGHT.
	 */
	private static final int MAX_PREVIEW_WIDTH = 1920;
	private static final int MAX_PREVIEW_HEIGHT = 1080;

	CameraManager mManager;
	CameraCharacteristics mCharacateristics;

	/**
	 * Tolerance on the width/height ratio: a 4:3 ratio of 1.333 accepts 1.3 (difference 0.033) but
	 * rejects 16:9 at 1.778.
	 */
	private static final double CLOSE_TO = 0.05;

	private CadrageCameraSensorParameter mCameraSensorParameter;

	/**
	 * On any failure the exception is only printed and mCameraSensorParameter stays null, which
	 * makes getPreviewSize and getPictureSizes return null. The manager is dropped right after the
	 * lookup because only the characteristics are kept.
	 */
	public CadrageCameraSpecsNew(Context context, String cameraID) {
		Log.d("Cadrage new APIVersion", "Camera API2 in use for getting Camera Specs!");
		try {
			mManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
			mCharacateristics = mManager.getCameraCharacteristics(cameraID);
			mManager = null;
			mCameraSensorParameter = findCameraSensorParameter();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Size getPreviewSize(Size display) {
		
		if(null != mCameraSensorParameter) {
			// The focal lengths cancel, leaving tan(h/2)/tan(v/2); degrees times PI/360 gives the
			// half angle in radians. For 60 and 47 degrees this is 0.5774/0.4348, about 1.328,
			// close to 4:3.
			float imageRatio = (float) (2.0f * mCameraSensorParameter.getFocalLength() * Math.tan((mCameraSensorParameter.getHorizontalViewAngle()*Math.PI) / 360.0))/(float) (2.0f * mCameraSensorParameter.getFocalLength() * Math.tan((mCameraSensorParameter.getVerticalViewAngle()*Math.PI) / 360.0));
			int dispWidth = (int)display.width;
			int dispHeigth = (int)display.height;
			List<Size> used43Sizes = getPictureSizes();
			int minValueWidth = (int) Math.round(dispWidth * 0.8f);
			int minValueHeight = (int) Math.round(dispHeigth * 0.8f);
			if (dispWidth < dispHeigth) {
				minValueWidth = (int) Math.round(dispWidth * 0.8f);
				minValueHeight = (int) Math.round(dispHeigth * 0.8f);
			} else {
				minValueWidth = (int) Math.round(dispWidth * 0.8f);
				minValueHeight = (int) Math.round(dispHeigth * 0.8f);
			}
			Size match = null;
			// Distance of the current best height from MAX_PREVIEW_HEIGHT; the strict less-than
			// keeps the first of equally close sizes.
			double clostestDif = Double.MAX_VALUE;
			Log.d("Cadrage Cam Spec 2 -", "Display Size:" + dispWidth + " x" + dispHeigth);
			for (Size size : used43Sizes) {
				boolean heightFits = size.height <= MAX_PREVIEW_HEIGHT;
				boolean widthFits = size.width <= MAX_PREVIEW_WIDTH;
				if (heightFits & widthFits) {
					// Example with a 4:3 ratio: 1440 x 1080 matches at distance 0 and wins over
					// 1280 x 960 at distance 120.
					if (Math.abs(((float) size.width / (float) size.height)
							- imageRatio) < CLOSE_TO) {
						// prefer the size whose height is closest to the
						// maximum preview height
						if (Math.abs(size.height - MAX_PREVIEW_HEIGHT) < clostestDif) {
							match = new Size(size.width, size.height);
							clostestDif = Math.abs(size.height
									- MAX_PREVIEW_HEIGHT);
						}
					}
				}
			}

			// fall back to the first size if we did not succeed above
			if (match == null) {
				// With no match, the first ratio-filtered size is used even if it exceeds the
				// preview caps; if no sizes pass the filter, the result is null.
				if (used43Sizes == null || used43Sizes.isEmpty()) {
					return null;
				}
				match = new Size(used43Sizes.get(0).width, used43Sizes.get(0).height);
			}
			Log.d("PreviewSize:", "Size:" + match.width + "x" + match.height);
			return match;
		}
		return null;
	}

	/**
	 * Lists the JPEG output sizes whose ratio lies within CLOSE_TO of the derived sensor ratio, in
	 * the order camera2 reports them. A missing stream map yields null, and so does a missing
	 * sensor parameter.
	 */
	public ArrayList<Size> getPictureSizes() {
		if (null != mCameraSensorParameter) {
			float imageRatio = (float) (2.0f * mCameraSensorParameter.getFocalLength() * Math.tan((mCameraSensorParameter.getHorizontalViewAngle()*Math.PI) / 360.0))/(float) (2.0f * mCameraSensorParameter.getFocalLength() * Math.tan((mCameraSensorParameter.getVerticalViewAngle()*Math.PI) / 360.0));
			ArrayList<Size> used43Sizes = new ArrayList<Size>();

			try {
				StreamConfigurationMap map = mCharacateristics
						.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

				for (android.util.Size size : map
						.getOutputSizes(ImageFormat.JPEG)) {

					if (Math.abs((float) size.getWidth()
							/ (float) size.getHeight() - imageRatio) < CLOSE_TO) {
						used43Sizes.add(new Size(size.getWidth(), size
								.getHeight()));
					}
				}
			} catch (NullPointerException e) {
				return null;
			}
			return used43Sizes;
		}

		return null;
	}

	/**
	 * Returns JPEG sizes without filtering. It does not use mCameraSensorParameter, so the
	 * constructor's checks can call it before that field is set.
	 */
	public ArrayList<Size> getPictureSizesAll() {
		
		ArrayList<Size> used43Sizes = new ArrayList<Size>();
		try {
			StreamConfigurationMap map = mCharacateristics
					.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

			for (android.util.Size size : map.getOutputSizes(ImageFormat.JPEG)) {

				used43Sizes.add(new Size(size
						.getWidth(), size
						.getHeight()));
			}
		} catch (NullPointerException e) {
			return null;
		}
		return used43Sizes;
	}

	public CadrageCameraSensorParameter getCameraSensorParameter() {
		return mCameraSensorParameter;
	}

	/**
	 * After this, the getters that read the characteristics hit null and return their fallback
	 * values, so call it last.
	 */
	public void releaseCam() {
		mCharacateristics = null;
		mManager = null;
	}

	/**
	 * Unlike the int overload, this reads the first camera id on the device rather than this
	 * instance's camera. It assumes a sensor orientation of 90 when the query fails.
	 */
	public int getCameraOrientation(Context context, int cameraRotation) {
		CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
		boolean isFrontFacing = false;
		int orientation = 90;
		try {
			String camera = cameraManager.getCameraIdList()[0];
			CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(camera);
			if (cameraCharacteristics.get(CameraCharacteristics.LENS_FACING) == CameraMetadata.LENS_FACING_FRONT) {
	        	isFrontFacing = true;
	        } else if (cameraCharacteristics.get(CameraCharacteristics.LENS_FACING) == CameraMetadata.LENS_FACING_BACK) {
	        	isFrontFacing = false;
	        }
			
			orientation = cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
		} catch (Exception e) {
			orientation = 90;
		}
		Log.d("CamOrientation:", "CamOrientation:"+orientation);
		
		int rotation = 0;
		// An unrecognised rotation code leaves rotation at 0.
		switch (cameraRotation) {
        case Surface.ROTATION_0: rotation = 0; break;
        case Surface.ROTATION_90: rotation = 90; break;
        case Surface.ROTATION_180: rotation = 180; break;
        case Surface.ROTATION_270: rotation = 270; break;
    	}
		
		int result = 0;
		
		// Front sensors are mirrored, so the angles are added and the sum is negated modulo 360;
		// back sensors subtract. Example for a back camera with sensor 90 and ROTATION_270: (90 -
		// 270 + 360) % 360 = 180.
		if(isFrontFacing) {
			result = (orientation+rotation)%360;
			result = (360 - result) % 360;
		}else {
			result = (orientation-rotation+360)%360;
		}
		
		// only an upside-down result is kept, everything else maps to 0
		if(result != 180) {
			result = 0;
		}
		
		return result;
	}
	
	/**
	 * Returns null only when extraction fails. Otherwise, out-of-range angles are replaced by
	 * fallback values flagged as errors, and so are angles whose ratio matches no JPEG size. The
	 * ratio test also runs on fallback values, so they can be replaced a second time.
	 */
	private CadrageCameraSensorParameter findCameraSensorParameter() {
		CadrageCameraSensorParameter camParameter = extractCameraParameter();
		if(null != camParameter) {
			if(camParameter.getVerticalViewAngle() < 0.0f || camParameter.getVerticalViewAngle() > 180.0f || camParameter.getHorizontalViewAngle() < 0.0f  || camParameter.getHorizontalViewAngle() > 180.0f) {
				camParameter = bugOnParameters();
				camParameter.setParameterError(true);
				Log.d("CadrageCameraSpecsNew", "Sensor null! Bug true");
			}
				
			if(!testParams(camParameter))  {
				camParameter = bugOnParameters();
				camParameter.setParameterError(true);
				Log.d("CadrageCameraSpecsNew", "Sensor null! Bug true on TEST");
			}
		}else {
			Log.d("CadrageCameraSpecsNew", "Sensor null!");
			return null;
		}
		return camParameter;	
	}
	
	/**
	 * Passes when at least one JPEG size lies within CLOSE_TO of tan(h/2)/tan(v/2); any exception,
	 * such as a null size list, counts as a failure.
	 */
	private boolean testParams(CadrageCameraSensorParameter camParameter) {
		boolean match1 = false;
		try {
			float camRatioTMP =	(float) (2.0F * camParameter.getFocalLength() * Math.tan((camParameter.getHorizontalViewAngle() * Math.PI) / 360.0))/ 
					(float) (2.0F *camParameter.getFocalLength() * Math.tan((camParameter.getVerticalViewAngle() * Math.PI)/ 360.0));
			int countMatch = 0;
			for (Size size : getPictureSizesAll()) {
				if (Math.abs((float) size.width / (float) size.height - camRatioTMP) < CLOSE_TO) {
					countMatch++;
				}
			}
			if (countMatch > 0) {
				match1 = true;
			} else {
				match1 = false;
			}
		} catch (Exception e) {
			match1 = false;
		}
		return match1;
	}

	/**
	 * Counts JPEG sizes near 3:2 and near 4:3 and keeps a 60 degree horizontal angle. More 3:2
	 * sizes gives 42 degrees vertical (tan30/tan21, about 1.504); otherwise, ties included, it
	 * gives 47 degrees (about 1.328). Example: 4000 x 3000, 3264 x 2448 and 3000 x 2000 count 2
	 * against 1, so 47.
	 */
	private CadrageCameraSensorParameter bugOnParameters() {
		CadrageCameraSensorParameter camParmeter = extractCameraParameter();
		int countMatch1 = 0;
		int countMatch2 = 0;
		for (Size size : getPictureSizesAll()) {
			float currRatio = (float) size.width / (float) size.height;
			if (Math.abs(currRatio - 1.5f) < CLOSE_TO) {
				countMatch1++;
			}
			if (Math.abs(currRatio - 1.3333334f) < CLOSE_TO) {
				countMatch2++;
			}
		}

		float focal = camParmeter.getFocalLength();
		// Focal lengths outside 3 to 5 mm are replaced by 4 mm; the fallback angles do not depend
		// on this value.
		if (focal < 3.0f || focal > 5.0f) {
			focal = 4.0f;
		}

		if (countMatch1 < countMatch2) {
			return new CadrageCameraSensorParameter(60.0f, 47.0f, focal);
		} else if (countMatch1 > countMatch2) {
			return new CadrageCameraSensorParameter(60.0f, 42.0f, focal);
		} else if (countMatch1 == countMatch2) {
			return new CadrageCameraSensorParameter(60.0f, 47.0f, focal);
		}
		return null;
	}
	
	public Rect getactiveArraySize(){
		try{
			Rect activeArraySize = mCharacateristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
			return activeArraySize;
		}catch(Exception e){
			return null;
		}
	}
	
	/**
	 * The active sensor size in mm is the physical size scaled by the share of pixels in the
	 * active array. Each view angle is 2 atan(size / 2f), using only the first listed focal
	 * length, and is turned into degrees by 180/PI. Example: a 6.17 mm width, full active array
	 * and f = 4 mm give 2 atan(0.771), about 75.3 degrees. Any missing key ends in null.
	 */
	private CadrageCameraSensorParameter extractCameraParameter() {
		CadrageCameraSensorParameter camParameter = null;
		try {
			float[] camFocals = mCharacateristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
			Rect aree = mCharacateristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
			SizeF sensorSize = mCharacateristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
			android.util.Size pixelArraySize = mCharacateristics.get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE); 
															
			float activeWidth = (sensorSize.getWidth() / (float)pixelArraySize.getWidth()) * aree.width();
			float activeHeight = (sensorSize.getHeight() / (float) pixelArraySize.getHeight()) * aree.height();
			
			float cropRatioHorizontal = (float) (Math.atan(activeWidth / (2.0f * camFocals[0])) * 2.0);
			float cropRatioVertical = (float) (Math.atan(activeHeight / (2.0f * camFocals[0])) * 2.0); 
			
			float calcCamHorizontalViewAngle = (float) (cropRatioHorizontal*57.29577951308232);
			float calcCamVerticalViewAngle = (float) (cropRatioVertical*57.29577951308232);
			
			camParameter = new CadrageCameraSensorParameter(calcCamHorizontalViewAngle,calcCamVerticalViewAngle, camFocals[0]);
			return camParameter;
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * True when the AE mode list contains auto-flash; a missing list or released characteristics
	 * give false.
	 */
	public boolean isSupportedAutoFlash(){
		try{
			int[] testFlash = mCharacateristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES);
			for(int i=0 ; i<testFlash.length; i++){
				if(testFlash[i] == CameraMetadata.CONTROL_AE_MODE_ON_AUTO_FLASH)
					return true;  
			}
			return false;
		}catch(NullPointerException e){
			return false;
		}
	}
	
	/**
	 * Reports flash support from the presence of CONTROL_AE_MODE_ON in the AE mode list; missing
	 * data gives false.
	 */
	public boolean isSupportedFlash(){
		try{
			int[] testFlash = mCharacateristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES);
			for(int i = 0; i < testFlash.length; i++){
				if(testFlash[i] == CameraMetadata.CONTROL_AE_MODE_ON)
					return true;
			}
			return false;
		}catch (NullPointerException e){
			return false; 
		}
	}
	
	/**
	 * Returns null when the key or the characteristics are missing; CameraDevice treats null as no
	 * exposure compensation.
	 */
	public Range<Integer> getExposureCompensationRange(){
		try{
			return mCharacateristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
		}catch(NullPointerException e){
			return null;
		}
	}
	
	/**
	 * The step is a camera2 Rational converted to float; missing data gives 0.
	 */
	public float getExposureCompensationStep(){
		try{
		return mCharacateristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP).floatValue();
		}catch(NullPointerException e){
			return 0.0f;
		}
	}
	
	public boolean isSupportedContinousFocus(){
		try{
			int[] testFocus = mCharacateristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
			for(int i = 0; i < testFocus.length;i++){
				if(testFocus[i] == CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
					return true;
			}
			return false;
		}catch(NullPointerException e){
			return false;
		}
	}
	
	public boolean isSupportedAutoFocus(){
		try{
			int[] testFlash = mCharacateristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
			for(int i = 0; i < testFlash.length;i++){
				if(testFlash[i] == CameraMetadata.CONTROL_AF_MODE_AUTO)
					return true;
			}
			return false;
		}catch(NullPointerException e){
			return false;
		}
	}
	
	/**
	 * Unboxing a missing value throws and is caught, so to callers an absent value looks the same
	 * as a fixed-focus 0.
	 */
	public float getMinimumFocusDistance(){
		float s = 0.0f;
		try{
			s = mCharacateristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
		}catch(NullPointerException e){
			s = 0.0f;
		}
		return s;
	}
	
	/**
	 * The fallback 0 is also the value camera2 assigns to the LIMITED hardware level, so a missing
	 * key reads as LIMITED.
	 */
	public int getHardwareLevel(){
		int n = 0;
		try{
			n = mCharacateristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
		}catch(NullPointerException e){
			n = 0;
		}
		return n;
	}
	
	/**
	 * Tap-to-focus requires at least one metering region for both auto-exposure and auto-focus.
	 */
	public boolean isTabFocusSupported(){
		try{
				int ae = mCharacateristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE);
				int af = mCharacateristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
				boolean sup_ae=false , sup_af = false;
				if(ae>0)
					sup_ae = true;
				if(af>0)
					sup_af = true;
				
				return sup_af & sup_ae;
		}catch(NullPointerException e){
			return false;
		}
	}
	
	/**
	 * Uses the same rotation arithmetic as the Context overload, but for this instance's camera;
	 * any failure returns 0 directly instead of assuming 90.
	 */
	public int getCameraOrientation( int cameraRotation) {
		boolean isFrontFacing = false;
		int orientation = 0;
		try {
			if (mCharacateristics.get(CameraCharacteristics.LENS_FACING) == CameraMetadata.LENS_FACING_FRONT) {
	        	isFrontFacing = true;
	        } else if (mCharacateristics.get(CameraCharacteristics.LENS_FACING) == CameraMetadata.LENS_FACING_BACK) {
	        	isFrontFacing = false;
	        }
			
			orientation = mCharacateristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
		} catch (Exception e) {
			return 0;
		}
		
		int rotation = 0;
		switch (cameraRotation) {
        case Surface.ROTATION_0: rotation = 0; break;
        case Surface.ROTATION_90: rotation = 90; break;
        case Surface.ROTATION_180: rotation = 180; break;
        case Surface.ROTATION_270: rotation = 270; break;
    	}
		
		int result = 0;
		
		if(isFrontFacing) {
			result = (orientation+rotation)%360;
			result = (360 - result) % 360;
		}else {
			result = (orientation-rotation+360)%360;
		}
		
		// only an upside-down result is kept, everything else maps to 0
		if(result != 180) {
			result = 0;
		}
		
		return result;
	}
	
	/**
	 * True only when the MANUAL_SENSOR capability is listed.
	 */
	public boolean isSupportingManualSensor() {
		try {
			int arr[] = mCharacateristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
			for (int i = 0; i < arr.length; i++) {
				if (arr[i] == CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_MANUAL_SENSOR)
					return true;
			}
			return false;
		} catch (NullPointerException e) {
			return false;
		}
	}
}
