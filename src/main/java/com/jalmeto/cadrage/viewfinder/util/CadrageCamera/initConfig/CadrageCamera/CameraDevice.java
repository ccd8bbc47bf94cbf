/*
 * Plain record of one camera's capabilities and chosen sizes. CadrageCameraIniter fills it field
 * by field after the no-argument constructor, or the full constructor sets every field at once.
 * Beyond the fields, it derives exposure-compensation support from the range and formats all
 * fields into a multi-line description.
 */
package com.jalmeto.cadrage.viewfinder.util.CadrageCamera.initConfig.CadrageCamera;

import android.graphics.Rect;
import android.util.Range;

import com.jalmeto.cadrage.viewfinder.objects.CameraParameters;
import com.jalmeto.cadrage.viewfinder.objects.Size;

public class CameraDevice {
	public String cameraID;
	public CameraParameters cameraParameter;
	public Size previewSize;
	public Size pictureSize;
	public boolean supportsAutoFocus;
	public boolean supportsContinousFocus;
	public boolean supportsAutoFlash;
	public boolean supportsFlash;
	public boolean supportsTabFocusExposure;
	/**
	 * As filled by CadrageCameraIniter, the value is only 0 or 180, because the orientation
	 * getters map every other result to 0.
	 */
	public int cameraOrientation;
	public float exposureCompensationStep;
	public Range<Integer> exposureCompensationRange;
	/**
	 * True when the view angles in cameraParameter are fallback values rather than measured ones.
	 */
	public boolean cameraParameterBug;
	/**
	 * May be null when the characteristics lacked the key or could not be read.
	 */
	public Rect avtiveArraySize;
	public int hardwareLevel;
	/**
	 * Holds 0 either for a fixed-focus lens or when the value was unavailable; CadrageCameraIniter
	 * then forces isSupportingManualSensor to false.
	 */
	public float minimumFocusDistance;
	public boolean isSupportingManualSensor;
	
	/**
	 * Leaves every field at its default; CadrageCameraIniter assigns the fields one by one
	 * afterwards.
	 */
	public CameraDevice() {
		
	}
	
	public CameraDevice(String cameraID, CameraParameters cameraParameter,
			Size previewSize, Size pictureSize, boolean supportsAutoFocus,
			boolean supportsContinousFocus, boolean supportsAutoFlash,
			boolean supportsFlash, boolean supportsTabFocusExposure,
			int cameraOrientation, float exposureCompensationStep,
			Range<Integer> exposureCompensationRange, boolean cameraParameterBug, 
			Rect avtiveArraySize, int hardwareLevel, float minimumFocusDistance, 
			boolean isSupportingManualSensor) {
		super();
		this.cameraID = cameraID;
		this.cameraParameter = cameraParameter;
		this.previewSize = previewSize;
		this.pictureSize = pictureSize;
		this.supportsAutoFocus = supportsAutoFocus;
		this.supportsContinousFocus = supportsContinousFocus;
		this.supportsAutoFlash = supportsAutoFlash;
		this.supportsFlash = supportsFlash;
		this.supportsTabFocusExposure = supportsTabFocusExposure;
		this.cameraOrientation = cameraOrientation;
		this.exposureCompensationStep = exposureCompensationStep;
		this.exposureCompensationRange = exposureCompensationRange;
		this.cameraParameterBug = cameraParameterBug;
		this.avtiveArraySize = avtiveArraySize;
		this.hardwareLevel = hardwareLevel;
		this.minimumFocusDistance = minimumFocusDistance; 
		this.isSupportingManualSensor = isSupportingManualSensor;
	}
	/**
	 * Null counts as unsupported; otherwise either bound being nonzero is enough, e.g. [-12, 12]
	 * gives true and [0, 0] gives false.
	 */
	public boolean isSupportingExposureCompensation() {
		if (null == exposureCompensationRange)
			return false;
		if (Math.abs(exposureCompensationRange.getUpper()) > 0) {
			return true;
		} else if (Math.abs(exposureCompensationRange.getLower()) > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public String toString() {
		String result = "-------Camera Description------\n";
		result += "CameraId: "+cameraID+"\n";
		result += "Camera Parameter: "+cameraParameter.getVerticalViewAngle()+" - "+cameraParameter.getHorizontalViewAngle()+"\n";
		result += "Preview Size: "+previewSize.width+" x "+previewSize.height+"\n";
		result += "Picture Size: "+pictureSize.width+" x "+pictureSize.height+"\n";
		result += "Supports Auto Focus: "+supportsAutoFocus+"\n";
		result += "Supports Continous Focus: "+supportsContinousFocus+"\n";
		result += "Supports AutoFlash: "+supportsAutoFlash+"\n";
		result += "Supports Flash: "+supportsFlash+"\n";
		result += "Supports TabFocus: "+supportsTabFocusExposure+"\n";
		result += "CameraOrientation: "+cameraOrientation+"\n";
		result += "Camera Parameter Bug: "+cameraParameterBug+"\n";
		result += "Exposure Compensation Range: "+exposureCompensationRange.getLower()+" - "+exposureCompensationRange.getUpper()+"\n";
		result += "Exposure Compensation Step: "+exposureCompensationStep+"\n";
		result += "Active Array Size: "+avtiveArraySize.width()+" x "+avtiveArraySize.height()+"\n";
		result += "MinimumFocusDistance: "+minimumFocusDistance +"\n";
		result += "Supports Manual Sensor: "+isSupportingManualSensor+"\n";
		result += "HardwareLevel: "+hardwareLevel+"\n";
		return result;
	}
}
