package com.jalmeto.cadrage.viewfinder.simulationview.simulationview2;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.View;
import android.widget.FrameLayout;

import com.jalmeto.cadrage.viewfinder.objects.DisplayOptions;
import com.jalmeto.cadrage.viewfinder.objects.ShootingSettings;
import com.jalmeto.cadrage.viewfinder.objects.SimulatedPictureData;
import com.jalmeto.cadrage.viewfinder.simulationview.IDualCamDelegate;
import com.jalmeto.cadrage.viewfinder.simulationview.ISurfaceExistsObserver;
import com.jalmeto.cadrage.viewfinder.simulationview.SimulationDataFixed;
import com.jalmeto.cadrage.viewfinder.simulationview.SimulationDataMax;
import com.jalmeto.cadrage.viewfinder.simulationview.openglSTX.IPreviewCamera;
import com.jalmeto.cadrage.viewfinder.simulationview.openglSTX.OpenglSTXOverlayFixed;
import com.jalmeto.cadrage.viewfinder.simulationview.openglnewCam.Camera2Connector;
import com.jalmeto.cadrage.viewfinder.simulationview.openglnewCam.IPreviewCameraNC;
import com.jalmeto.cadrage.viewfinder.simulationview.openglnewCam.OpenglNCOverlayMax;
import com.jalmeto.cadrage.viewfinder.simulationview.simulationview2.CadrageSimulationViewOld.ICameraConnectorDelegate;
import com.jalmeto.cadrage.viewfinder.util.CadrageCamera.initConfig.CadrageCamera.CameraDevice;

/**
 * Simulation view for the new camera API (Camera2). One GL overlay draws the preview with the
 * frame lines: OpenglNCOverlayMax for modus 0 (zoom) and 2 (focused prime maximised), the
 * fixed-lens overlay with one frame per prime for modus 1. The overlay hands its SurfaceTexture
 * to a Camera2Connector on the current CameraDevice; the JPEG comes back to this view and
 * SimulationPictureSaver frames and saves it. Beyond the old view it offers flash, manual focus
 * and exposure steps and a point of interest, and with two back cameras (dual use "both") it
 * moves to the tele camera while the widest frame shown fits into the tele camera's view, and
 * back to the wide one otherwise, through IDualCamDelegate.switchCamera.
 */
public class CadrageSimulationView extends FrameLayout implements ICameraConnectorDelegate, SimulationPictureSaver.IPictureSaverDelegate {

	// focus position in percent of the camera's focus range, 0 = infinity
	private static final float FOCUS_RANGE = 100f;

	private Context myContext;
	private SimulationDataMax formatSimData_Max;
	private SimulationDataFixed formatSimData_Fixed;
	private SimulatedPictureData pictureData;
	private DisplayOptions displayOptions;
	private ShootingSettings mShootingSettings;
	private ISurfaceExistsObserver mObserver;
	private IDualCamDelegate mDualCamDelegate;

	// 0 = zoom, 1 = all prime frames, 2 = focused prime maximised
	private int modus;

	// the camera in use; with dual use "both" the two back cameras to choose from
	private CameraDevice camDevice;
	private CameraDevice firstCamDevice;
	private CameraDevice secondCamDevice;
	// the camera asked for through the dual delegate, taken on setDualSimulationSettings
	private CameraDevice requestedCamDevice;

	private Camera2Connector cameraConnector;
	private SimulationPictureSaver pictureSaver;
	private SimulationVideoRecorder videoRecorder;

	private OpenglNCOverlayMax overlay_max;
	private OpenglSTXOverlayFixed overlay_fixed;
	// the camera part of the current overlay
	private volatile PreviewCamera previewCamera;

	private boolean inFotoMode;
	// manual focus position, or -1 while the camera focuses by itself
	private float focusPosition = -1f;
	private int exposureSteps = 0;

	public CadrageSimulationView(Context context, SimulationDataMax formatSimData_Max, SimulationDataFixed formatSimData_Fixed,
			SimulatedPictureData pictureData, DisplayOptions displayOptions, ShootingSettings shootingSettings, int modus,
			ISurfaceExistsObserver observer, CameraDevice camDevice, CameraDevice secondCamDevice, IDualCamDelegate dualCamDelegate) {
		super(context);
		this.myContext = context;
		this.formatSimData_Max = formatSimData_Max;
		this.formatSimData_Fixed = formatSimData_Fixed;
		this.pictureData = pictureData;
		this.displayOptions = displayOptions;
		this.mShootingSettings = shootingSettings;
		this.modus = modus;
		this.mObserver = observer;
		this.camDevice = camDevice;
		this.firstCamDevice = camDevice;
		this.secondCamDevice = secondCamDevice;
		this.mDualCamDelegate = dualCamDelegate;
		this.inFotoMode = false;

		pictureSaver = new SimulationPictureSaver(myContext, this);
		videoRecorder = new SimulationVideoRecorder(myContext, mObserver);
		buildOverlay();
		// The caller keeps this view only after the constructor, so the first choice between the
		// two cameras waits until the view runs.
		post(new Runnable() {
			@Override
			public void run() {
				checkDualCamera();
			}
		});
	}

	/**
	 * Adds the overlay for the current modus, with a new connector for the current camera and a
	 * fresh camera part; a camera part left from an earlier overlay no longer reaches the camera.
	 */
	private void buildOverlay() {
		focusPosition = -1f;
		exposureSteps = 0;
		cameraConnector = new Camera2Connector(myContext, camDevice != null ? camDevice.cameraID : null, mShootingSettings,
				pictureData, formatSimData_Max.getPreviewSize(), this);
		previewCamera = new PreviewCamera();
		if (modus == 1) {
			overlay_fixed = new OpenglSTXOverlayFixed(myContext, previewCamera, formatSimData_Fixed, displayOptions, true, mObserver);
			addView(overlay_fixed, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		} else {
			overlay_max = new OpenglNCOverlayMax(myContext, previewCamera, simulationDataForMax(), displayOptions, mObserver);
			addView(overlay_max, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * Releases the overlay and the camera and removes the overlay.
	 */
	private void removeOverlay() {
		View removed = null;
		if (overlay_max != null) {
			overlay_max.release();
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
	private SimulationDataMax simulationDataForMax() {
		if (modus == 2 && formatSimData_Fixed != null) {
			int focused = formatSimData_Fixed.getfocusedFL();
			if (focused >= 0 && focused < formatSimData_Fixed.getSimulationData().size())
				return formatSimData_Fixed.getSimulationData().get(focused);
		}
		return formatSimData_Max;
	}

	/**
	 * The widest frame on screen: in modus 1 the shortest prime.
	 */
	private SimulationDataMax widestFrame() {
		if (modus == 1 && formatSimData_Fixed != null && !formatSimData_Fixed.getSimulationData().isEmpty())
			return formatSimData_Fixed.getSimulationData().get(0);
		return simulationDataForMax();
	}

	/**
	 * Switches to the given modus: a change between the fixed overlay (modus 1) and the max
	 * overlay (modus 0, 2) builds the other overlay, otherwise the overlay takes the new data.
	 */
	private void applyModus(int newModus) {
		boolean rebuild = (newModus == 1) != (modus == 1);
		modus = newModus;
		if (rebuild) {
			removeOverlay();
			buildOverlay();
		} else if (overlay_max != null) {
			overlay_max.changeSettings(simulationDataForMax());
		} else if (overlay_fixed != null) {
			overlay_fixed.changeSettings(formatSimData_Fixed);
		}
	}

	public void changeSettings(SimulationDataFixed formatSimData_Fixed, int modus, boolean checkDualCam) {
		this.formatSimData_Fixed = formatSimData_Fixed;
		applyModus(modus);
		if (checkDualCam)
			checkDualCamera();
	}

	public void changeSettings(SimulationDataMax formatSimData_Max, int modus, boolean checkDualCam) {
		this.formatSimData_Max = formatSimData_Max;
		applyModus(modus);
		if (checkDualCam)
			checkDualCamera();
	}

	/**
	 * true shows the focused prime maximised (modus 2), false all prime frames (modus 1).
	 */
	public void setSimulationModus3(boolean simulationModus3) {
		applyModus(simulationModus3 ? 2 : 1);
	}

	/**
	 * With two cameras: the tele camera while the widest frame fits into its view angles,
	 * otherwise the wide camera. A change is asked for through the dual delegate, which answers
	 * with setDualSimulationSettings.
	 */
	private void checkDualCamera() {
		if (secondCamDevice == null || firstCamDevice == null || mDualCamDelegate == null || camDevice == null || inFotoMode)
			return;
		if (firstCamDevice.cameraParameter == null || secondCamDevice.cameraParameter == null)
			return;
		CameraDevice tele = firstCamDevice;
		CameraDevice wide = secondCamDevice;
		if (firstCamDevice.cameraParameter.getVerticalViewAngle() >= secondCamDevice.cameraParameter.getVerticalViewAngle()
				&& firstCamDevice.cameraParameter.getHorizontalViewAngle() >= secondCamDevice.cameraParameter.getHorizontalViewAngle()) {
			tele = secondCamDevice;
			wide = firstCamDevice;
		}
		SimulationDataMax frame = widestFrame();
		if (frame == null)
			return;
		boolean fitsTele = frame.getSimFormatInfo().getHorangle() <= tele.cameraParameter.getHorizontalViewAngle()
				&& frame.getSimFormatInfo().getVertangle() <= tele.cameraParameter.getVerticalViewAngle();
		CameraDevice wanted = fitsTele ? tele : wide;
		if (!wanted.cameraID.equals(camDevice.cameraID)) {
			requestedCamDevice = wanted;
			mDualCamDelegate.switchCamera(wanted.cameraID);
		}
	}

	/**
	 * The simulation data of the camera asked for by checkDualCamera: opens that camera and shows
	 * the new data.
	 */
	public void setDualSimulationSettings(SimulationDataMax formatSimData_Max, SimulationDataFixed formatSimData_Fixed, int modus) {
		this.formatSimData_Max = formatSimData_Max;
		this.formatSimData_Fixed = formatSimData_Fixed;
		if (requestedCamDevice != null && !requestedCamDevice.cameraID.equals(camDevice.cameraID)) {
			camDevice = requestedCamDevice;
			requestedCamDevice = null;
			this.modus = modus;
			removeOverlay();
			buildOverlay();
		} else {
			applyModus(modus);
		}
	}

	public void updateShootingSettings(ShootingSettings shootingSettings) {
		this.mShootingSettings = shootingSettings;
		cameraConnector.updateShootingSettings(shootingSettings);
	}

	/**
	 * Flash off/on/auto of the shooting settings, applied to the running preview.
	 */
	public void setFlashSettings(ShootingSettings shootingSettings) {
		this.mShootingSettings = shootingSettings;
		cameraConnector.setFlashSettings(shootingSettings);
	}

	/**
	 * Steps the manual focus by the given percent of the focus range (positive = nearer), on a
	 * camera with manual sensor control. The first step leaves the autofocus, starting at
	 * infinity.
	 */
	public void setFocus(float step) {
		if (camDevice == null || !camDevice.isSupportingManualSensor || camDevice.minimumFocusDistance <= 0f || inFotoMode)
			return;
		float position = focusPosition < 0f ? 0f : focusPosition;
		focusPosition = Math.max(0f, Math.min(FOCUS_RANGE, position + step));
		cameraConnector.setManualFocus(camDevice.minimumFocusDistance * focusPosition / FOCUS_RANGE);
	}

	/**
	 * Steps the exposure compensation by the given number of the camera's steps, within its
	 * range.
	 */
	public void setExposure(float step) {
		if (camDevice == null || !camDevice.isSupportingExposureCompensation() || inFotoMode)
			return;
		int steps = exposureSteps + Math.round(step);
		steps = Math.max(camDevice.exposureCompensationRange.getLower(), Math.min(camDevice.exposureCompensationRange.getUpper(), steps));
		exposureSteps = steps;
		cameraConnector.setExposureCompensation(exposureSteps);
	}

	/**
	 * Focuses and meters on a point of this view: the overlay that draws the preview maps it onto
	 * the camera and shows its target there; points outside the preview are ignored.
	 */
	public void setPOI(Point point) {
		if (inFotoMode || point == null)
			return;
		if (overlay_max != null)
			overlay_max.setPOI(point);
		else if (overlay_fixed != null)
			overlay_fixed.setPOI(point);
	}

	/**
	 * Shoots with the current camera; without a capture session the connector answers with no
	 * picture.
	 */
	public void takeapicture(SimulatedPictureData pictureData) {
		if (inFotoMode || previewCamera == null)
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
	 * the camera on the overlay's SurfaceTexture. Once another overlay took over, its calls are
	 * ignored.
	 */
	private class PreviewCamera implements IPreviewCamera, IPreviewCameraNC {
		private final Camera2Connector connector = cameraConnector;

		private boolean isCurrent() {
			return previewCamera == this;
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

		/**
		 * -1 for a camera shown upside down (display orientation 180, which also turns the JPEG),
		 * else 1.
		 */
		@Override
		public int getCorrector() {
			return pictureData.getCamDisplayOrientation() == 180 ? -1 : 1;
		}

		/**
		 * The autofocus takes over from a manual focus.
		 */
		@Override
		public void setPOI(Rect rect) {
			if (!isCurrent())
				return;
			focusPosition = -1f;
			connector.setPOI(rect);
		}

		@Override
		public void resetPOI() {
			if (isCurrent())
				connector.resetFocus();
		}
	}
}
