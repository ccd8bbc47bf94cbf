package com.jalmeto.cadrage.viewfinder.simulationview.simulationview2.CadrageSimulationViewOld;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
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
import com.jalmeto.cadrage.viewfinder.simulationview.openglSTX.OpenglSTXOverlayMax;
import com.jalmeto.cadrage.viewfinder.simulationview.simulationview2.SimulationPictureSaver;
import com.jalmeto.cadrage.viewfinder.simulationview.simulationview2.SimulationVideoRecorder;
import com.jalmeto.cadrage.viewfinder.util.CadrageCamera.initConfig.CadrageCamera.CameraDevice;

/**
 * Simulation view for the old camera API. One GL overlay draws the preview with the frame lines:
 * OpenglSTXOverlayMax for modus 0 (zoom) and 2 (focused prime maximised), OpenglSTXOverlayFixed
 * with one frame per prime for modus 1. The overlay hands its SurfaceTexture to a
 * Camera1Connector once its surface exists; the connector drives the camera and returns the
 * JPEG to this view, which lets SimulationPictureSaver frame and save it. The overlay reports
 * surface created/destroyed to the observer.
 */
public class CadrageSimulationViewOld extends FrameLayout implements ICameraConnectorDelegate, SimulationPictureSaver.IPictureSaverDelegate {

    private Context myContext;
    private SimulationDataMax formatSimData_Max;
    private SimulationDataFixed formatSimData_Fixed;
    private SimulatedPictureData pictureData;
    private DisplayOptions displayOptions;
    private ShootingSettings mShootingSettings;
    private ISurfaceExistsObserver mObserver;

    // 0 = zoom, 1 = all prime frames, 2 = focused prime maximised
    private int modus;

    private Camera1Connector cameraConnector;
    private SimulationPictureSaver pictureSaver;
    private SimulationVideoRecorder videoRecorder;

    private OpenglSTXOverlayMax overlay_max;
    private OpenglSTXOverlayFixed overlay_fixed;
    // the camera part of the current overlay
    private volatile PreviewCamera previewCamera;

    // true from takeapicture until the picture is saved or the shot ends otherwise
    private boolean inFotoMode;

    public CadrageSimulationViewOld(Context context, SimulationDataMax formatSimData_Max, SimulationDataFixed formatSimData_Fixed,
                                    SimulatedPictureData data, DisplayOptions optionen, ShootingSettings shootingSettings, int modus,
                                    ISurfaceExistsObserver observer, CameraDevice primary) {
        super(context);
        this.myContext = context;
        this.formatSimData_Max = formatSimData_Max;
        this.formatSimData_Fixed = formatSimData_Fixed;
        this.pictureData = data;
        this.displayOptions = optionen;
        this.mShootingSettings = shootingSettings;
        this.modus = modus;
        this.mObserver = observer;
        this.inFotoMode = false;

        // All simulation data of one camera share its preview size.
        cameraConnector = new Camera1Connector(mShootingSettings, pictureData, formatSimData_Max.getPreviewSize(), this);
        pictureSaver = new SimulationPictureSaver(myContext, this);
        videoRecorder = new SimulationVideoRecorder(myContext, mObserver);
        buildOverlay();
    }

    /**
     * Adds the overlay for the current modus, with a fresh camera part; a camera part left from an
     * earlier overlay no longer reaches the connector.
     */
    private void buildOverlay() {
        previewCamera = new PreviewCamera();
        if (modus == 1) {
            overlay_fixed = new OpenglSTXOverlayFixed(myContext, previewCamera, formatSimData_Fixed, displayOptions, true, mObserver);
            addView(overlay_fixed, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            overlay_max = new OpenglSTXOverlayMax(myContext, previewCamera, simulationDataForMax(), displayOptions, mObserver);
            addView(overlay_max, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Releases the overlay (and with it the camera) and removes it.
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

    public void changeSettings(SimulationDataFixed formatSimData_Fixed, int modus) {
        this.formatSimData_Fixed = formatSimData_Fixed;
        applyModus(modus);
    }

    public void changeSettings(SimulationDataMax formatSimData_Max, int modus) {
        this.formatSimData_Max = formatSimData_Max;
        applyModus(modus);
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
     * Stored for the next camera configuration and applied at once to an open camera.
     */
    public void setFlashSettings(ShootingSettings shootingSettings) {
        updateShootingSettings(shootingSettings);
        cameraConnector.setFlashSettings(shootingSettings);
    }

    /**
     * Shoots with the open camera; without one (no surface yet, or the camera failed to open)
     * nothing happens.
     */
    public void takeapicture(SimulatedPictureData pictureData) {
        if (inFotoMode || previewCamera == null || !previewCamera.cameraStarted)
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
     * The camera side of one overlay: it opens the camera on the overlay's SurfaceTexture. Once
     * another overlay took over, its calls are ignored.
     */
    private class PreviewCamera implements IPreviewCamera {
        volatile boolean cameraStarted = false;

        private boolean isCurrent() {
            return previewCamera == this;
        }

        @Override
        public void startPreviewCamera(SurfaceTexture surfaceTexture) {
            if (!isCurrent())
                return;
            cameraStarted = false;
            cameraConnector.setSurfaceTexture(surfaceTexture);
            cameraStarted = true;
        }

        @Override
        public void stopPreview() {
            if (isCurrent())
                cameraConnector.stopPreview();
        }

        @Override
        public void restartPreview() {
            if (isCurrent())
                cameraConnector.restartPreview();
        }

        @Override
        public boolean inFotoMode() {
            return inFotoMode;
        }

        @Override
        public void releasePreviewCamera() {
            if (!isCurrent())
                return;
            cameraStarted = false;
            cameraConnector.releaseCamera();
        }

        @Override
        public int getCorrector() {
            return cameraConnector.getCorrector();
        }

        @Override
        public void setPOI(Rect paramRect) {
            if (isCurrent())
                cameraConnector.setPOI(paramRect);
        }

        @Override
        public void resetPOI() {
            if (isCurrent())
                cameraConnector.resetFocus();
        }
    }
}
