package com.jalmeto.cadrage.viewfinder.simulationview.OpenCameraPackage;

/** The camera controller; only its size type is used so far.
 */
public abstract class CameraController {

    /** Picture or preview size in pixels.
     */
    public static class Size {
        public int width;
        public int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

}
