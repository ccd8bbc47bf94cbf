/*
 * Contract for a camera preview that draws into a SurfaceTexture, can be stopped, restarted and
 * released, and accepts a region-of-interest rectangle.
 */
package com.jalmeto.cadrage.viewfinder.simulationview.openglnewCam;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;

public interface IPreviewCameraNC {
    void startPreviewCamera(SurfaceTexture mDirectDisplaySTexture);
    boolean inFotoMode();
    void stopPreview();
    void restartPreview();
    void setPOI(Rect mCalculatedROI);
    void resetPOI();
    void releasePreviewCamera();
    int getCorrector();

    }
