/*
 * Contract for a camera backend used by the simulation view: surface setup, configuration, flash
 * and focus control, capture, preview control and release.
 */
package com.jalmeto.cadrage.viewfinder.simulationview.simulationview2.CadrageSimulationViewOld;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;

import com.jalmeto.cadrage.viewfinder.objects.ShootingSettings;

public interface ICameraConnector {
	void configCamera();
	void takePicture();
	void setPOI(Rect POI_Rect);
	void updateShootingSettings(ShootingSettings mShootingSettings);
	/**
	 * In Camera1Connector this opens the camera and starts the preview.
	 */
	void setSurfaceTexture(SurfaceTexture previewSurface);
	void setFlashSettings(ShootingSettings mShootingSettings);
	void releaseCamera();
	void stopPreview();
	void restartPreview();
	void resetFocus();
}
