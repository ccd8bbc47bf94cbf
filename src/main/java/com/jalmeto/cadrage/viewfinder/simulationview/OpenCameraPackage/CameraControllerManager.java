package com.jalmeto.cadrage.viewfinder.simulationview.OpenCameraPackage;

/** This class interfaces with the available camera classes.
 */
public abstract class CameraControllerManager {



    /** Returns the number of cameras the device supports.
     *  Typically will be 0 (if no cameras), 1, or 2, but could be more.
     */
    public abstract int getNumberOfCameras();

    /** Whether this camera device (for the specified camera_id) is front-facing.
     */
    public abstract boolean isFrontFacing(int cameraId);


}
