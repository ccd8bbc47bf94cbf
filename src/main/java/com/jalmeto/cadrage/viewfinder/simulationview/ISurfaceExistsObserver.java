/*
 * Callbacks reporting overlay surface creation and destruction, and recording start and
 * completion.
 */
package com.jalmeto.cadrage.viewfinder.simulationview;

public interface ISurfaceExistsObserver {

    void overlaySurfaceWasCreated();

    void overlaySurfaceWasDestryed();

    void startRecordingFinsished();

    void recordingDone();
}
