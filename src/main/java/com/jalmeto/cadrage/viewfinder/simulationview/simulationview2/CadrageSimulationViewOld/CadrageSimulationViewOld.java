package com.jalmeto.cadrage.viewfinder.simulationview.simulationview2.CadrageSimulationViewOld;

import android.content.Context;
import android.graphics.SurfaceTexture;

import com.jalmeto.cadrage.viewfinder.objects.DisplayOptions;
import com.jalmeto.cadrage.viewfinder.objects.ShootingSettings;
import com.jalmeto.cadrage.viewfinder.objects.SimulatedPictureData;
import com.jalmeto.cadrage.viewfinder.simulationview.ISurfaceExistsObserver;
import com.jalmeto.cadrage.viewfinder.simulationview.SimulationDataFixed;
import com.jalmeto.cadrage.viewfinder.simulationview.SimulationDataMax;
import com.jalmeto.cadrage.viewfinder.simulationview.openglSTX.OpenglSTXOverlayMax;
import com.jalmeto.cadrage.viewfinder.simulationview.simulationview2.CadrageSimulationViewBase;
import com.jalmeto.cadrage.viewfinder.util.CadrageCamera.initConfig.CadrageCamera.CameraDevice;

/**
 * Simulation view for the old camera API. One GL overlay draws the preview with the frame lines:
 * OpenglSTXOverlayMax for modus 0 (zoom) and 2 (focused prime maximised), OpenglSTXOverlayFixed
 * with one frame per prime for modus 1. The overlay hands its SurfaceTexture to a
 * Camera1Connector once its surface exists; the connector drives the camera and returns the
 * JPEG to this view, which lets SimulationPictureSaver frame and save it. The overlay reports
 * surface created/destroyed to the observer. Overlays, shots and video are those of
 * CadrageSimulationViewBase.
 */
public class CadrageSimulationViewOld extends CadrageSimulationViewBase<Camera1Connector, OpenglSTXOverlayMax> {

    public CadrageSimulationViewOld(Context context, SimulationDataMax formatSimData_Max, SimulationDataFixed formatSimData_Fixed,
                                    SimulatedPictureData data, DisplayOptions optionen, ShootingSettings shootingSettings, int modus,
                                    ISurfaceExistsObserver observer, CameraDevice primary) {
        super(context, formatSimData_Max, formatSimData_Fixed, data, optionen, shootingSettings, modus, observer);

        // All simulation data of one camera share its preview size.
        cameraConnector = new Camera1Connector(mShootingSettings, pictureData, formatSimData_Max.getPreviewSize(), this);
        buildOverlay();
    }

    @Override
    protected PreviewCamera newPreviewCamera() {
        return new Camera1PreviewCamera();
    }

    @Override
    protected OpenglSTXOverlayMax newMaxOverlay(PreviewCamera camera, SimulationDataMax data) {
        return new OpenglSTXOverlayMax(myContext, camera, data, displayOptions, mObserver);
    }

    @Override
    protected void releaseMaxOverlay() {
        overlay_max.release();
    }

    @Override
    protected void changeMaxOverlaySettings(SimulationDataMax data) {
        overlay_max.changeSettings(data);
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
     * Stored for the next camera configuration and applied at once to an open camera.
     */
    public void setFlashSettings(ShootingSettings shootingSettings) {
        updateShootingSettings(shootingSettings);
        cameraConnector.setFlashSettings(shootingSettings);
    }

    /**
     * The camera part of one overlay: shots wait for the open camera; without one (no surface
     * yet, or the camera failed to open) nothing happens.
     */
    private class Camera1PreviewCamera extends PreviewCamera {
        volatile boolean cameraStarted = false;

        @Override
        protected boolean readyToShoot() {
            return cameraStarted;
        }

        @Override
        public void startPreviewCamera(SurfaceTexture surfaceTexture) {
            if (!isCurrent())
                return;
            cameraStarted = false;
            connector.setSurfaceTexture(surfaceTexture);
            cameraStarted = true;
        }

        @Override
        public void releasePreviewCamera() {
            if (!isCurrent())
                return;
            cameraStarted = false;
            connector.releaseCamera();
        }

        @Override
        public int getCorrector() {
            return connector.getCorrector();
        }
    }
}
