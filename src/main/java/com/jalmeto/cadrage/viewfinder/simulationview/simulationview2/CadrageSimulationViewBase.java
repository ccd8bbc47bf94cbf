package com.jalmeto.cadrage.viewfinder.simulationview.simulationview2;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.jalmeto.cadrage.viewfinder.objects.DisplayOptions;
import com.jalmeto.cadrage.viewfinder.objects.ShootingSettings;
import com.jalmeto.cadrage.viewfinder.objects.SimulatedPictureData;
import com.jalmeto.cadrage.viewfinder.simulationview.ISurfaceExistsObserver;
import com.jalmeto.cadrage.viewfinder.simulationview.SimulationDataFixed;
import com.jalmeto.cadrage.viewfinder.simulationview.SimulationDataMax;
import com.jalmeto.cadrage.viewfinder.simulationview.openglSTX.IPreviewCamera;
import com.jalmeto.cadrage.viewfinder.simulationview.openglSTX.OpenglSTXOverlayFixed;
import com.jalmeto.cadrage.viewfinder.simulationview.openglnewCam.IPreviewCameraNC;
import com.jalmeto.cadrage.viewfinder.simulationview.simulationview2.CadrageSimulationViewOld.ICameraConnector;
import com.jalmeto.cadrage.viewfinder.simulationview.simulationview2.CadrageSimulationViewOld.ICameraConnectorDelegate;

/**
 * What the simulation views of both camera APIs (CadrageSimulationView, CadrageSimulationViewOld)
 * share. One GL overlay draws the preview with the frame lines: the max overlay M of the camera API
 * for modus 0 (zoom) and 2 (focused prime maximised), OpenglSTXOverlayFixed with one frame per
 * prime for modus 1. Each overlay gets a fresh camera part (PreviewCamera) that hands its
 * SurfaceTexture to the connector C; the JPEG comes back to this view and SimulationPictureSaver
 * frames and saves it, SimulationVideoRecorder records what the overlay shows. The subclass makes
 * the connector (before its first buildOverlay), the max overlay and the camera part.
 */
public abstract class CadrageSimulationViewBase<C extends ICameraConnector, M extends GLSurfaceView> extends FrameLayout
		implements ICameraConnectorDelegate, SimulationPictureSaver.IPictureSaverDelegate {

	protected Context myContext;
	protected SimulationDataMax formatSimData_Max;
	protected SimulationDataFixed formatSimData_Fixed;
	protected SimulatedPictureData pictureData;
	protected DisplayOptions displayOptions;
	protected ShootingSettings mShootingSettings;
	protected ISurfaceExistsObserver mObserver;

	// 0 = zoom, 1 = all prime frames, 2 = focused prime maximised
	protected int modus;

	protected C cameraConnector;
	private SimulationPictureSaver pictureSaver;
	private SimulationVideoRecorder videoRecorder;

	protected M overlay_max;
	protected OpenglSTXOverlayFixed overlay_fixed;
	// the camera part of the current overlay
	protected volatile PreviewCamera previewCamera;

	// true from takeapicture until the picture is saved or the shot ends otherwise
	protected boolean inFotoMode;

	protected CadrageSimulationViewBase(Context context, SimulationDataMax formatSimData_Max, SimulationDataFixed formatSimData_Fixed,
			SimulatedPictureData pictureData, DisplayOptions displayOptions, ShootingSettings shootingSettings, int modus,
			ISurfaceExistsObserver observer) {
		super(context);
		this.myContext = context;
		this.formatSimData_Max = formatSimData_Max;
		this.formatSimData_Fixed = formatSimData_Fixed;
		this.pictureData = pictureData;
		this.displayOptions = displayOptions;
		this.mShootingSettings = shootingSettings;
		this.modus = modus;
		this.mObserver = observer;
		this.inFotoMode = false;

		pictureSaver = new SimulationPictureSaver(myContext, this);
		videoRecorder = new SimulationVideoRecorder(myContext, mObserver);
	}

	/**
	 * A fresh camera part for the overlay about to be built.
	 */
	protected abstract PreviewCamera newPreviewCamera();

	/**
	 * The overlay of modus 0 and 2, showing data, with the camera part camera.
	 */
	protected abstract M newMaxOverlay(PreviewCamera camera, SimulationDataMax data);

	protected abstract void releaseMaxOverlay();

	protected abstract void changeMaxOverlaySettings(SimulationDataMax data);

	/**
	 * Adds the overlay for the current modus, with a fresh camera part; a camera part left from an
	 * earlier overlay no longer reaches the camera.
	 */
	protected void buildOverlay() {
		previewCamera = newPreviewCamera();
		if (modus == 1) {
			overlay_fixed = new OpenglSTXOverlayFixed(myContext, previewCamera, formatSimData_Fixed, displayOptions, true, mObserver);
			addView(overlay_fixed, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		} else {
			overlay_max = newMaxOverlay(previewCamera, simulationDataForMax());
			addView(overlay_max, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * Releases the overlay and the camera and removes the overlay.
	 */
	protected void removeOverlay() {
		View removed = null;
		if (overlay_max != null) {
			releaseMaxOverlay();
			overlay_max.onPause();
			removed = overlay_max;
			overlay_max = null;
		}
		if (overlay_fixed != null) {
			overlay_fixed.release();
			overlay_fixed.onPause();
			removed = overlay_fixed;
			overlay_fixed = null;
		}
		if (cameraConnector != null)
			cameraConnector.releaseCamera();
		previewCamera = null;
		if (removed != null)
			removeView(removed);
	}

	/**
	 * Modus 2 shows the focused prime of the fixed data; modus 0 the zoom data.
	 */
	protected SimulationDataMax simulationDataForMax() {
		if (modus == 2 && formatSimData_Fixed != null) {
			int focused = formatSimData_Fixed.getfocusedFL();
			if (focused >= 0 && focused < formatSimData_Fixed.getSimulationData().size())
				return formatSimData_Fixed.getSimulationData().get(focused);
		}
		return formatSimData_Max;
	}

	/**
	 * Switches to the given modus: a change between the fixed overlay (modus 1) and the max
	 * overlay (modus 0, 2) builds the other overlay, otherwise the overlay takes the new data.
	 */
	protected void applyModus(int newModus) {
		boolean rebuild = (newModus == 1) != (modus == 1);
		modus = newModus;
		if (rebuild) {
			removeOverlay();
			buildOverlay();
		} else if (overlay_max != null) {
			changeMaxOverlaySettings(simulationDataForMax());
		} else if (overlay_fixed != null) {
			overlay_fixed.changeSettings(formatSimData_Fixed);
		}
	}

	/**
	 * true shows the focused prime maximised (modus 2), false all prime frames (modus 1).
	 */
	public void setSimulationModus3(boolean simulationModus3) {
		applyModus(simulationModus3 ? 2 : 1);
	}

	public void updateShootingSettings(ShootingSettings shootingSettings) {
		this.mShootingSettings = shootingSettings;
		cameraConnector.updateShootingSettings(shootingSettings);
	}

	/**
	 * Shoots with the current camera once its camera part is ready for it.
	 */
	public void takeapicture(SimulatedPictureData pictureData) {
		if (inFotoMode || previewCamera == null || !previewCamera.readyToShoot())
			return;
		inFotoMode = true;
		this.pictureData = pictureData;
		pictureSaver.shotStarted(mShootingSettings);
		cameraConnector.takePicture();
	}

	/**
	 * The JPEG (or null if the shot failed) from the connector. The preview stays still until the
	 * picture is saved.
	 */
	@Override
	public void pictureTaken(byte[] image_data) {
		cameraConnector.stopPreview();
		pictureSaver.pictureTaken(image_data, pictureData, mShootingSettings, modus == 1 ? formatSimData_Fixed : null);
	}

	@Override
	public void pictureSavingDone() {
		cameraConnector.restartPreview();
		inFotoMode = false;
	}

	public boolean inFotoMode() {
		return inFotoMode;
	}

	public void stopPreview() {
		cameraConnector.stopPreview();
	}

	public void restartPreview() {
		cameraConnector.restartPreview();
	}

	public void release() {
		removeOverlay();
		pictureSaver.release();
		// a recording still running ends and is saved
		videoRecorder.stop();
	}

	/**
	 * Records what the overlay shows; the observer hears startRecordingFinsished and, after
	 * start2StopRecording, recordingDone.
	 */
	public void startVideoRec() {
		videoRecorder.start(this, formatSimData_Max, formatSimData_Fixed, modus, pictureData, mShootingSettings);
	}

	public void start2StopRecording() {
		videoRecorder.stop();
	}

	/**
	 * The camera side of one overlay (both overlay families take the same eight calls): it opens
	 * the camera on the overlay's SurfaceTexture through the connector of its time. Once another
	 * overlay took over, its calls are ignored.
	 */
	protected abstract class PreviewCamera implements IPreviewCamera, IPreviewCameraNC {
		protected final C connector = cameraConnector;

		protected boolean isCurrent() {
			return previewCamera == this;
		}

		/**
		 * Whether takeapicture may shoot; a connector that answers every shot (without a picture
		 * when it cannot take one) is always ready.
		 */
		protected boolean readyToShoot() {
			return true;
		}

		@Override
		public void startPreviewCamera(SurfaceTexture surfaceTexture) {
			if (isCurrent())
				connector.setSurfaceTexture(surfaceTexture);
		}

		@Override
		public void stopPreview() {
			if (isCurrent())
				connector.stopPreview();
		}

		@Override
		public void restartPreview() {
			if (isCurrent())
				connector.restartPreview();
		}

		@Override
		public boolean inFotoMode() {
			return inFotoMode;
		}

		@Override
		public void releasePreviewCamera() {
			if (isCurrent())
				connector.releaseCamera();
		}

		@Override
		public void setPOI(Rect rect) {
			if (isCurrent())
				connector.setPOI(rect);
		}

		@Override
		public void resetPOI() {
			if (isCurrent())
				connector.resetFocus();
		}
	}
}
