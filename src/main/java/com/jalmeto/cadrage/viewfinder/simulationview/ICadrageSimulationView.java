/*
 * Declares what a simulation view offers its host: it takes simulation data, runs capture and
 * recording, applies focus, exposure, flash and point-of-interest input, and handles pause and
 * release. Per-simulation data comes as SimulationDataMax and shared data as SimulationDataFixed.
 * Settings arrive either whole, with ShootingSettings, or as changes with an orientation int.
 */
package com.jalmeto.cadrage.viewfinder.simulationview;

import android.graphics.Point;

import com.jalmeto.cadrage.viewfinder.objects.ShootingSettings;
import com.jalmeto.cadrage.viewfinder.objects.SimulatedPictureData;
import com.jalmeto.cadrage.viewfinder.util.CadrageCamera.initConfig.CadrageCamera.CameraDevice;

public interface ICadrageSimulationView {

    void setDualCamDelegate(IDualCamDelegate camDelegate);

    void setNewSettings(SimulationDataMax simulationCameraData, SimulationDataFixed simFixedData, ShootingSettings shootingSettings);

    void changeSettings(SimulationDataMax simulationCameraData, SimulationDataFixed simFixedData, int orientation);

    void takeapicture(SimulatedPictureData simulatedPictureData);

    /**
     * Unlike changeSettings, this also carries the selected CameraDevice and a dual-camera
     * delegate, so an implementation can replace them together with the data.
     */
    void restart(SimulationDataMax simulationCameraData, SimulationDataFixed simFixedData, int orientation, SimulatedPictureData simulatedPictureData, CameraDevice selected, IDualCamDelegate mDualCamDelegate);

    void restartMaxPreview();

    void stopRecording();

    void stopMaxPreview();

    void startRecording();

    void setFocus(float distance);

    void setExposure(float value);

    void changeCaptionVisibility();

    void pause();

    void release();

    void setFlashSettings(ShootingSettings shootingSettings);

    void setDualCamSettings(SimulationDataMax simulationCameraData, SimulationDataFixed simFixedData, int orientation);

    void setSimulationMode3(boolean activate);

    void setPOI(Point poiPos);

    boolean inSimulationMode();

    boolean inFotoMode();

}
