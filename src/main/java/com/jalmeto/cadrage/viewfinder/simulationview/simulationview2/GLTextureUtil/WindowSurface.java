package com.jalmeto.cadrage.viewfinder.simulationview.simulationview2.GLTextureUtil;

import android.graphics.SurfaceTexture;
import android.view.Surface;

public class WindowSurface extends EglSurfaceBase {
    private Surface mSurface;
    private boolean mReleaseSurface;

    /**
     * Creates a window surface.
     * <p>
     * @param surface The Surface to render into.
     * @param releaseSurface Whether the surface should be released when the WindowSurface is
     *     released.
     */
    public WindowSurface(EglCore eglCore, Surface surface, boolean releaseSurface) {
        super(eglCore);
        createWindowSurface(surface);
        mSurface = surface;
        mReleaseSurface = releaseSurface;
    }

    /**
     * Creates a window surface from a SurfaceTexture.
     */
    public WindowSurface(EglCore eglCore, SurfaceTexture surfaceTexture) {
        super(eglCore);
        createWindowSurface(surfaceTexture);
    }

    /**
     * Releases any resources associated with the EGL surface (and, if configured to do so,
     * with the Surface as well).
     */
    public void release() {
        // The EGL surface goes first. The Surface is released only when this object owns it.
        // Nulling it makes a second call skip it.
        releaseEglSurface();
        if (mSurface != null) {
            if (mReleaseSurface) {
                mSurface.release();
            }
            mSurface = null;
        }
    }

    /**
     * 	Recreates the EGLSurface, using the new EglCore.
     * 	Only supported for surfaces created from a Surface.
     */
    public void recreate(EglCore newEglCore) {
        // mSurface is set only by the Surface constructor, so surfaces built from a SurfaceTexture
        // end up here.
        if (mSurface == null) {
            throw new RuntimeException("not yet implemented for SurfaceTexture");
        }
        mEglCore = newEglCore;          // switch to new context
        createWindowSurface(mSurface);  // create new surface
    }
}
