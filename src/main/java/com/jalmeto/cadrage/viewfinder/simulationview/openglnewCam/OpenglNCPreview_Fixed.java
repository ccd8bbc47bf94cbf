package com.jalmeto.cadrage.viewfinder.simulationview.openglnewCam;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;

import com.jalmeto.cadrage.viewfinder.objects.ShootingSettings;
import com.jalmeto.cadrage.viewfinder.objects.SimulatedPictureData;
import com.jalmeto.cadrage.viewfinder.simulationview.SimulationDataFixed;
import com.jalmeto.cadrage.viewfinder.simulationview.SimulationDataMax;
import com.jalmeto.cadrage.viewfinder.simulationview.openglSTX.OpenglSTXPreview_Fixed;
import com.jalmeto.cadrage.viewfinder.simulationview.simulationview2.CadrageSimulationViewOld.ICameraConnectorDelegate;

/**
 * Camera2 twin of OpenglSTXPreview_Fixed: the camera is driven by a Camera2Connector (first back
 * camera), while the caption dialog, the composing of one frame per lens with
 * PictureSaverHelperOverview and the saving into file, gallery database, EXIF and media store are
 * those of the Camera1 preview, which receives the JPEG through its photoCallback.
 */
public class OpenglNCPreview_Fixed extends OpenglSTXPreview_Fixed implements IPreviewCameraNC, ICameraConnectorDelegate {

	private Camera2Connector connector;

	public OpenglNCPreview_Fixed(Context context, SimulationDataMax data, SimulatedPictureData picData, ShootingSettings mShootingSettings, SimulationDataFixed fSiData) {
		super(context, data, picData, mShootingSettings, fSiData);
		connector = new Camera2Connector(context, null, mShootingSettings, picData, data.getPreviewSize(), this);
	}

	@Override
	public void startPreviewCamera(SurfaceTexture st) {
		connector.setSurfaceTexture(st);
	}

	@Override
	public void releasePreviewCamera() {
		connector.releaseCamera();
	}

	@Override
	public void stopPreview() {
		connector.stopPreview();
	}

	@Override
	public void restartPreview() {
		connector.restartPreview();
	}

	/**
	 * Camera2 waits for its own focus lock inside takePicture, so the shot starts at once.
	 */
	@Override
	protected void focusAndShoot() {
		startTakingThePicture();
	}

	@Override
	protected void shoot() {
		connector.takePicture();
	}

	/**
	 * A failed shot frees the preview for the next one, as cancelling the caption dialog does.
	 */
	@Override
	public void pictureTaken(byte[] image_data) {
		if (image_data != null) {
			photoCallback.onPictureTaken(image_data, null);
		} else {
			take_foto_completet = true;
			restartPreview();
		}
	}

	@Override
	public void setFlashSettings(ShootingSettings mShootingSettings) {
		super.updateShootingSettings(mShootingSettings);
		connector.setFlashSettings(mShootingSettings);
	}

	@Override
	public void updateShootingSettings(ShootingSettings mShootingSettings) {
		super.updateShootingSettings(mShootingSettings);
		connector.updateShootingSettings(mShootingSettings);
	}

	@Override
	public void setPOI(Rect touchRect) {
		connector.setPOI(touchRect);
	}

	@Override
	public void resetPOI() {
		connector.resetFocus();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		super.surfaceDestroyed(holder);
		connector.releaseCamera();
	}
}
