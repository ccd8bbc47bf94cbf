package com.jalmeto.cadrage.viewfinder.simulationview.OpenCameraPackage;

/** Static helper class to check if we are in debug mode.
 */
public class MyDebug {
    /**
     * Constant false turns off logging guarded by this flag.
     */
    public final static boolean LOG = false; // set to false for release
}
