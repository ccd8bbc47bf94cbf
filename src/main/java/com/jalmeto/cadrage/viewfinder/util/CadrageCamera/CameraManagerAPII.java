/*
 * Finds the first rear-facing camera through the legacy android.hardware.Camera API. getCameraID
 * returns that camera's index, while open repeats the same scan and opens the camera. Neither
 * method throws when nothing is found: they return -1 or null instead.
 */
package com.jalmeto.cadrage.viewfinder.util.CadrageCamera;

import android.hardware.Camera;
import android.util.Log;

public class CameraManagerAPII {

	  public static int getCameraID() {
		    int numCameras = android.hardware.Camera.getNumberOfCameras();
		  
		    /* Android Device that has no camera */
		    if (numCameras == 0) {
		      return -1;
		    }
		    
		    int id;
		    // Without a break the loop ends with id equal to numCameras, which the check below
		    // reads as no rear camera; for example, two front cameras leave id at 2.
		    for (id = 0; id < numCameras; ++id) {
		      android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
		      android.hardware.Camera.getCameraInfo(id, info);
		      if (info.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK) {
		        break;
		      }
		    }
		    if (id < numCameras) {
		      Log.i("Cadrage", "Opening camera #" + id);
		      return id;
		    } else {
		      Log.i("Cadrage", "No camera facing back; returning no camera");
		      return -1;
		    }
	  }
		
	public android.hardware.Camera open() {
		    int numCameras = android.hardware.Camera.getNumberOfCameras();
		    if (numCameras == 0) {
		      Log.w("Cadrage", "No cameras!");
		      return null;
		    }
		    int index;
		    for (index = 0; index < numCameras; index++) {
		      android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
		      android.hardware.Camera.getCameraInfo(index, info);
		      if (info.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK) {
		        break;
		      }
		    }
 
		    // Stays null when no camera faces back, so open then returns null without logging. An
		    // exception from Camera.open also gives null, after its stack trace is printed.
		    android.hardware.Camera camera = null;
		    if (index < numCameras) {
		      Log.i("Jalmeto", "Opening camera #" + index);
		      try {
		    	  camera = android.hardware.Camera.open(index);
		      } catch (Exception e) {
		    	  e.printStackTrace();
		    	  return null;
		      }
		    }
		    return camera;
		  }

}
