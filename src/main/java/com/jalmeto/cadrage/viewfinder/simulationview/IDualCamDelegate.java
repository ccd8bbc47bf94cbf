/*
 * Callbacks through which a view requests a camera switch by device ID.
 */
package com.jalmeto.cadrage.viewfinder.simulationview;

public interface IDualCamDelegate {


    void switchCamPaminApp(String focusedDeviceID);

    void switchCamera(String deviceID);
}
