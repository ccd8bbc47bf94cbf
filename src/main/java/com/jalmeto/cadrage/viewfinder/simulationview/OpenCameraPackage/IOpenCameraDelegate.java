/*
 * Receives capture events: capture start, the taken picture's bytes with a date, then completion.
 */
package com.jalmeto.cadrage.viewfinder.simulationview.OpenCameraPackage;

import java.util.Date;

public interface IOpenCameraDelegate{
    void onCaptureStarted();
    boolean onPictureTaken(byte[] data, Date current_date);
    void onPictureCompleted();
}
