/*
 * Chooses which simulation view to build for the host and returns it as an AbstractSimulationView.
 * The flag selects SimulationView2; otherwise the older SimulationView2Old is built. The remaining
 * arguments are handed to the chosen constructor.
 */
package com.jalmeto.cadrage.viewfinder.simulationview;

import android.content.Context;

import com.jalmeto.cadrage.viewfinder.objects.DisplayOptions;
import com.jalmeto.cadrage.viewfinder.objects.ShootingSettings;
import com.jalmeto.cadrage.viewfinder.objects.SimulatedPictureData;
import com.jalmeto.cadrage.viewfinder.simulationview.simulationview2.CadrageSimulationViewOld.SimulationView2Old;
import com.jalmeto.cadrage.viewfinder.simulationview.simulationview2.SimulationView2;
import com.jalmeto.cadrage.viewfinder.util.CadrageCamera.initConfig.CadrageCamera.CameraDevice;

public class SimulationViewSupplier {
    public static AbstractSimulationView generateView(Context context, SimulationDataMax simulationCameraData, SimulationDataFixed simFixedData, int orientation, SimulatedPictureData simulatedPictureData, DisplayOptions display, ShootingSettings shootingSettings, ISurfaceExistsObserver observer, int sensorOrientation, CameraDevice currentDevice, CameraDevice otherDevice, boolean useSimulationView2, IDualCamDelegate mDualCamDelegate) {
        // When the flag is false, the older view gets null in place of mDualCamDelegate, and
        // sensorOrientation goes to neither branch.
        if (useSimulationView2)
            return new SimulationView2(context, simulationCameraData, simFixedData, orientation, simulatedPictureData, display, shootingSettings, observer, currentDevice, otherDevice, mDualCamDelegate);
        else
            return new SimulationView2Old(context, simulationCameraData, simFixedData, orientation, simulatedPictureData, display, shootingSettings, observer, currentDevice, null);
    }
}
