/*
 * Looks up the first rear-facing camera through the camera2 CameraManager service and returns its
 * string id, or null if there is none.
 */
package com.jalmeto.cadrage.viewfinder.util.CadrageCamera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

@SuppressLint("NewApi")
public class CameraManagerAPIII {
	/**
	 * @return id of the first rear facing camera if present, otherwise null
	 */
	public static String getCameraID(Context context) {
		String selectedCameraId = null;
	    // Any failure while listing cameras or reading their characteristics is swallowed, so the
	    // caller gets null, the same as when no rear camera exists.
	    try {
	      CameraManager cm = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
	      for (String cameraId : cm.getCameraIdList()) {
	        CameraCharacteristics c = cm.getCameraCharacteristics(cameraId);
	        if (c.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_BACK) {
	        	selectedCameraId = cameraId;
	        	break;
	        }
	      }
	    } catch (Exception e) {
	      // ignore
	    }
	    return selectedCameraId;
	  }

}
