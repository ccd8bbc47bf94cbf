package com.jalmeto.cadrage.viewfinder.simulationview.simulationview2;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;

import com.jalmeto.cadrage.viewfinder.objects.DisplayOptions;
import com.jalmeto.cadrage.viewfinder.objects.ShootingSettings;
import com.jalmeto.cadrage.viewfinder.objects.SimulatedPictureData;
import com.jalmeto.cadrage.viewfinder.simulationview.IDualCamDelegate;
import com.jalmeto.cadrage.viewfinder.simulationview.ISurfaceExistsObserver;
import com.jalmeto.cadrage.viewfinder.simulationview.SimulationDataFixed;
import com.jalmeto.cadrage.viewfinder.simulationview.SimulationDataMax;
import com.jalmeto.cadrage.viewfinder.simulationview.openglnewCam.Camera2Connector;
import com.jalmeto.cadrage.viewfinder.simulationview.openglnewCam.OpenglNCOverlayMax;
import com.jalmeto.cadrage.viewfinder.util.CadrageCamera.initConfig.CadrageCamera.CameraDevice;

/**
 * Simulation view for the new camera API (Camera2). One GL overlay draws the preview with the
 * frame lines: OpenglNCOverlayMax for modus 0 (zoom) and 2 (focused prime maximised), the
 * fixed-lens overlay with one frame per prime for modus 1. The overlay hands its SurfaceTexture
 * to a Camera2Connector on the current CameraDevice; the JPEG comes back to this view and
 * SimulationPictureSaver frames and saves it. Beyond the old view it offers flash, manual focus
 * and exposure steps and a point of interest, and with two back cameras (dual use "both") it
 * moves to the tele camera while the widest frame shown fits into the tele camera's view, and
 * back to the wide one otherwise, through IDualCamDelegate.switchCamera. Overlays, shots and
 * video are those of CadrageSimulationViewBase.
 */
public class CadrageSimulationView extends CadrageSimulationViewBase<Camera2Connector, OpenglNCOverlayMax> {

	// focus position in percent of the camera's focus range, 0 = infinity
	private static final float FOCUS_RANGE = 100f;

	private IDualCamDelegate mDualCamDelegate;

	// the camera in use; with dual use "both" the two back cameras to choose from
	private CameraDevice camDevice;
	private CameraDevice firstCamDevice;
	private CameraDevice secondCamDevice;
	// the camera asked for through the dual delegate, taken on setDualSimulationSettings
	private CameraDevice requestedCamDevice;

	// manual focus position, or -1 while the camera focuses by itself
	private float focusPosition = -1f;
	private int exposureSteps = 0;

	public CadrageSimulationView(Context context, SimulationDataMax formatSimData_Max, SimulationDataFixed formatSimData_Fixed,
			SimulatedPictureData pictureData, DisplayOptions displayOptions, ShootingSettings shootingSettings, int modus,
			ISurfaceExistsObserver observer, CameraDevice camDevice, CameraDevice secondCamDevice, IDualCamDelegate dualCamDelegate) {
		super(context, formatSimData_Max, formatSimData_Fixed, pictureData, displayOptions, shootingSettings, modus, observer);
		this.camDevice = camDevice;
		this.firstCamDevice = camDevice;
		this.secondCamDevice = secondCamDevice;
		this.mDualCamDelegate = dualCamDelegate;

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
	 * Each overlay comes with a new connector for the current camera; manual focus and exposure
	 * start over.
	 */
	@Override
	protected void buildOverlay() {
		focusPosition = -1f;
		exposureSteps = 0;
		cameraConnector = new Camera2Connector(myContext, camDevice != null ? camDevice.cameraID : null, mShootingSettings,
				pictureData, formatSimData_Max.getPreviewSize(), this);
		super.buildOverlay();
	}

	@Override
	protected PreviewCamera newPreviewCamera() {
		return new Camera2PreviewCamera();
	}

	@Override
	protected OpenglNCOverlayMax newMaxOverlay(PreviewCamera camera, SimulationDataMax data) {
		return new OpenglNCOverlayMax(myContext, camera, data, displayOptions, mObserver);
	}

	@Override
	protected void releaseMaxOverlay() {
		overlay_max.release();
	}

	@Override
	protected void changeMaxOverlaySettings(SimulationDataMax data) {
		overlay_max.changeSettings(data);
	}

	/**
	 * The widest frame on screen: in modus 1 the shortest prime.
	 */
	private SimulationDataMax widestFrame() {
		if (modus == 1 && formatSimData_Fixed != null && !formatSimData_Fixed.getSimulationData().isEmpty())
			return formatSimData_Fixed.getSimulationData().get(0);
		return simulationDataForMax();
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
	 * The camera part of one overlay; without a capture session the connector answers a shot with
	 * no picture.
	 */
	private class Camera2PreviewCamera extends PreviewCamera {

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
	}
}
