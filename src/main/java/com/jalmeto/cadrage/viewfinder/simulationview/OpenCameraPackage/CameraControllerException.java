package com.jalmeto.cadrage.viewfinder.simulationview.OpenCameraPackage;

/** Thrown if an error occurred in the CameraController.
 */
public class CameraControllerException extends Exception {
    /**
     * A fixed serialVersionUID keeps serialized instances readable after the class changes.
     */
    private static final long serialVersionUID = 7904697847749213106L;
}
