/*
 * Builds one CameraDevice record for each back-facing camera that the camera2 CameraManager
 * reports. Camera ids are collected first. Then, for each id, a CadrageCameraSpecsNew reads that
 * camera's characteristics, and its getters fill the record's fields, including a preview size
 * fitted to the given display and an orientation derived from the display rotation. Each specs
 * object is released only after all its getters have run, and the records come back in the order
 * the manager lists the cameras.
 */
package com.jalmeto.cadrage.viewfinder.util.CadrageCamera.initConfig.CadrageCamera;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;

import com.jalmeto.cadrage.viewfinder.objects.CameraParameters;
import com.jalmeto.cadrage.viewfinder.objects.Size;

import java.util.ArrayList;

public class CadrageCameraIniter {
	
	public static ArrayList<CameraDevice> initCameraDevices(Context context, Size display, int displayOrientation) {
		ArrayList<CameraDevice> devices = new ArrayList<CameraDevice>();
		ArrayList<String> cameras = new ArrayList<String>();
		try {
		    CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
		    for (String camera : cameraManager.getCameraIdList()) {
		        CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(camera);
		        if (cameraCharacteristics.get(CameraCharacteristics.LENS_FACING) == CameraMetadata.LENS_FACING_BACK) {
		        	//Back Camera
		        	cameras.add(camera);
		        }
		    }
		} catch (Exception e) {
			// Any failure while listing or querying cameras yields null rather than an empty list,
			// so callers must handle both.
			return null;
		}  
		
		for (String camId : cameras) {
			CameraDevice currDevice = new CameraDevice();
			currDevice.cameraID = camId;
			CadrageCameraSpecsNew specs = new CadrageCameraSpecsNew(context, currDevice.cameraID);
			
			CadrageCameraSensorParameter camParameterTMP = specs.getCameraSensorParameter();
			currDevice.cameraParameter = new CameraParameters(camParameterTMP.getVerticalViewAngle(), camParameterTMP.getHorizontalViewAngle(), camParameterTMP.getFocalLength());
			currDevice.cameraParameterBug = camParameterTMP.isParameterError();
			currDevice.exposureCompensationRange = specs.getExposureCompensationRange();
			currDevice.exposureCompensationStep = specs.getExposureCompensationStep();
			currDevice.supportsAutoFlash = specs.isSupportedAutoFlash();
			currDevice.supportsFlash = specs.isSupportedFlash();
			currDevice.supportsAutoFocus = specs.isSupportedAutoFocus();
			currDevice.supportsTabFocusExposure = specs.isTabFocusSupported();
			currDevice.avtiveArraySize = specs.getactiveArraySize();
			currDevice.isSupportingManualSensor = specs.isSupportingManualSensor();
			currDevice.minimumFocusDistance = specs.getMinimumFocusDistance();
			// In camera2 a minimum focus distance of 0 marks a fixed-focus lens, and the getter
			// also returns 0 when the key is missing; either way manual sensor control is switched
			// off here.
			if(currDevice.minimumFocusDistance == 0.0f)
				currDevice.isSupportingManualSensor = false;
			currDevice.hardwareLevel = specs.getHardwareLevel(); 
			currDevice.supportsContinousFocus = specs.isSupportedContinousFocus();
			
			currDevice.previewSize = specs.getPreviewSize(display);
			currDevice.cameraOrientation = specs.getCameraOrientation(displayOrientation);
			
			// pick the widest picture size
			ArrayList<Size> sizes = specs.getPictureSizes();
			// Starting from 0 x 0, any size with a larger width replaces the current pick; on
			// equal widths the first listed wins, and an empty list leaves 0 x 0.
			Size picSize = new Size(0, 0);
			for (Size sizeTMP : sizes) {
				if(picSize.width < sizeTMP.width)
					picSize = sizeTMP;
			}
			
			currDevice.pictureSize = picSize;
					
			// Must stay after every specs getter above, because it clears the characteristics they
			// read.
			specs.releaseCam();
			devices.add(currDevice);
		}
		return devices;
	}	
}
