/*
 * Declares the preview-camera operations: start a preview into a SurfaceTexture; stop, restart and
 * release it; report photo mode; return getCorrector's int; and set or clear a point-of-interest
 * Rect.
 */
package com.jalmeto.cadrage.viewfinder.simulationview.openglSTX;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;

public abstract interface IPreviewCamera
{
  public abstract void startPreviewCamera(SurfaceTexture paramSurfaceTexture);

  public abstract void stopPreview();

  public abstract void restartPreview();

  public abstract boolean inFotoMode();

  public abstract void releasePreviewCamera();

  public abstract int getCorrector();

  public abstract void setPOI(Rect paramRect);

  public abstract void resetPOI();
}
