/*
 * Hosts one OpenGL preview view and one overlay view, chosen by mode: 0 and 2 build
 * OpenglSTXPreview_Max with OpenglSTXOverlayMax, and 1 builds OpenglSTXPreview_Fixed with
 * OpenglSTXOverlayFixed. Each overlay receives its preview and this view, and the overlay surface
 * callbacks here are passed on to the observer. Later calls check modus and reach the selected
 * pair. pause or release tears that pair down, restart builds a new one, and inSimulationMode
 * records which of these ran last.
 */
package com.jalmeto.cadrage.viewfinder.simulationview.openglSTX;

import android.content.Context;
import android.graphics.Point;
import android.widget.FrameLayout;

import com.jalmeto.cadrage.viewfinder.objects.DisplayOptions;
import com.jalmeto.cadrage.viewfinder.objects.ShootingSettings;
import com.jalmeto.cadrage.viewfinder.objects.SimulatedPictureData;
import com.jalmeto.cadrage.viewfinder.simulationview.AbstractSimulationView;
import com.jalmeto.cadrage.viewfinder.simulationview.IDualCamDelegate;
import com.jalmeto.cadrage.viewfinder.simulationview.ISurfaceExistsObserver;
import com.jalmeto.cadrage.viewfinder.simulationview.SimulationDataFixed;
import com.jalmeto.cadrage.viewfinder.simulationview.SimulationDataMax;
import com.jalmeto.cadrage.viewfinder.util.CadrageCamera.initConfig.CadrageCamera.CameraDevice;

public class SimulatedViewGLSTX extends AbstractSimulationView {
    private SimulationDataMax formatSimData_Max;
    private SimulationDataFixed formatSimData_Fixed;
    private DisplayOptions displayOptions;
    private ShootingSettings mShootingSettings;
    /**
     * Selects the view pair: 0 or 2 uses the Max classes and 1 the Fixed ones. restart and the
     * teardown methods treat every value other than 0 and 2 as Fixed, while the constructor builds
     * nothing for other values.
     */
    private int modus;
    private OpenglSTXPreview_Max preview_max;
    private OpenglSTXOverlayMax overlay_max;
    private OpenglSTXPreview_Fixed preview_fixed;
    private OpenglSTXOverlayFixed overlay_fixed;
    private boolean showCaption;
    /**
     * True after construction, restart and settings changes, and false after release or pause. It
     * is only reported, never used to guard other calls.
     */
    private boolean inSimulationMode;
    private ISurfaceExistsObserver mObserver;
    boolean overlayIsCreated;

    private Context myContext;

    /**
     * Builds the pair for mode, adding the preview first and then the overlay at full size (-1 is
     * MATCH_PARENT). simPictureData and shootingsettings go to the preview only.
     */
    public SimulatedViewGLSTX(Context context, SimulationDataMax datamax,
                              SimulationDataFixed dataf, int mode, SimulatedPictureData simPictureData,
                              DisplayOptions dispopt, ShootingSettings shootingsettings,
                              ISurfaceExistsObserver observer) {
        super(context);
        this.mObserver = observer;
        this.overlayIsCreated = false;
        this.myContext = context;
        this.displayOptions = dispopt;
        this.modus = mode;
        this.showCaption = true;
        this.mShootingSettings = shootingsettings;
        this.formatSimData_Max = datamax;
        this.formatSimData_Fixed = dataf;
        if (this.modus == 0) {
            this.preview_max = new OpenglSTXPreview_Max(this.myContext,
                    this.formatSimData_Max, simPictureData,
                    this.mShootingSettings);
            this.overlay_max = new OpenglSTXOverlayMax(this.myContext,
                    this.preview_max, this.formatSimData_Max,
                    this.displayOptions, this);

            addView(this.preview_max);
            addView(this.overlay_max, new FrameLayout.LayoutParams(-1, -1));
        }

        // Mode 2 uses the Max classes but takes their data from the Fixed set: the entry of
        // getSimulationData() at getfocusedFL(), cast to SimulationDataMax. That entry must be of
        // this type, or the cast throws.
        if (this.modus == 2) {
            this.preview_max = new OpenglSTXPreview_Max(
                    this.myContext,
                    (SimulationDataMax) this.formatSimData_Fixed
                            .getSimulationData().get(
                                    this.formatSimData_Fixed.getfocusedFL()),
                    simPictureData, this.mShootingSettings);
            this.overlay_max = new OpenglSTXOverlayMax(this.myContext,
                    this.preview_max, (SimulationDataMax) this.formatSimData_Fixed
                    .getSimulationData().get(
                            this.formatSimData_Fixed.getfocusedFL()),
                    this.displayOptions, this);

            addView(this.preview_max);
            addView(this.overlay_max, new FrameLayout.LayoutParams(-1, -1));
        }

        // Mode 1 gives the Fixed preview both data sets, while its overlay gets only the Fixed set
        // plus the current caption flag.
        if (this.modus == 1) {
            this.preview_fixed = new OpenglSTXPreview_Fixed(this.myContext,
                    this.formatSimData_Max, simPictureData,
                    this.mShootingSettings, this.formatSimData_Fixed);

            this.overlay_fixed = new OpenglSTXOverlayFixed(this.myContext,
                    this.preview_fixed, this.formatSimData_Fixed,
                    this.displayOptions, this.showCaption, this);
            addView(this.preview_fixed);
            addView(this.overlay_fixed, new FrameLayout.LayoutParams(-1, -1));
        }

        this.inSimulationMode = true;
    }

    /**
     * Flips the flag even when no Fixed overlay exists, so a Fixed overlay built later by restart
     * starts with the new value. The Max overlay never receives this flag.
     */
    public void changeCaptionVisibility() {
        this.showCaption = (!this.showCaption);
        if (this.overlay_fixed != null)
            this.overlay_fixed.cahngeCapVisibility(this.showCaption);
    }

    public boolean inSimulationMode() {
        return this.inSimulationMode;
    }

    /**
     * Has no null checks: the preview for the current modus must exist, or this throws
     * NullPointerException, for example after pause or release. Modes other than 0, 1 and 2 do
     * nothing.
     */
    public void setFlashSettings(ShootingSettings options) {
        if (this.modus == 0)
            this.preview_max.setFlashSettings(options);
        if (this.modus == 2)
            this.preview_max.setFlashSettings(options);
        if (this.modus == 1)
            this.preview_fixed.setFlashSettings(options);
    }

    /**
     * Stores both data sets, then updates the active pair, overlay first. The preview receives
     * options before changeSettings. Both preview classes receive the Max data, while the Fixed
     * overlay receives the Fixed data.
     */
    public void setNewSettings(SimulationDataMax newsetting_Max,
                               SimulationDataFixed newsetting_Fixed, ShootingSettings options) {
        this.formatSimData_Max = newsetting_Max;
        this.formatSimData_Fixed = newsetting_Fixed;

        if ((this.modus == 0) || (this.modus == 2)) {
            if (this.overlay_max != null) {
                this.overlay_max.changeSettings(this.formatSimData_Max);
            }

            if (this.preview_max != null) {
                this.preview_max.updateShootingSettings(options);
                this.preview_max.changeSettings(this.formatSimData_Max);
            }

        } else {
            if (this.overlay_fixed != null)
                this.overlay_fixed.changeSettings(this.formatSimData_Fixed);
            if (this.preview_fixed != null) {
                this.preview_fixed.updateShootingSettings(options);
                this.preview_fixed.changeSettings(this.formatSimData_Max);
            }
        }

        this.inSimulationMode = true;
    }

    /**
     * Forwards to the active preview and does nothing once that preview has been released.
     */
    public void takeapicture(SimulatedPictureData simPictureData) {
        if ((this.modus == 0) || (this.modus == 2)) {
            if (this.preview_max != null) {
                this.preview_max.takeapicture(simPictureData);
            }
        } else if (this.preview_fixed != null)
            this.preview_fixed.takeapicture(simPictureData);
    }

    /**
     * Builds a pair for the new mode and adds its views without removing existing children, so
     * call pause first or the old views stay attached beside the new ones. Unlike the constructor,
     * mode 2 here uses datamax directly, and any mode other than 0 and 2 gets the Fixed pair.
     * Shooting settings, display options and the caption flag from earlier calls are reused.
     */
    public void restart(SimulationDataMax datamax, SimulationDataFixed dataf,
                        int mode, SimulatedPictureData simPictureData, CameraDevice cam) {
        this.modus = mode;
        this.formatSimData_Max = datamax;
        this.formatSimData_Fixed = dataf;
        if ((this.modus != 0) && (this.modus != 2)) {
            this.preview_fixed = new OpenglSTXPreview_Fixed(this.myContext,
                    this.formatSimData_Max, simPictureData,
                    this.mShootingSettings, this.formatSimData_Fixed);
            this.overlay_fixed = new OpenglSTXOverlayFixed(this.myContext,
                    this.preview_fixed, this.formatSimData_Fixed,
                    this.displayOptions, this.showCaption, this);

            addView(this.preview_fixed);
            addView(this.overlay_fixed, new FrameLayout.LayoutParams(-1, -1));
        } else {
            this.preview_max = new OpenglSTXPreview_Max(this.myContext,
                    this.formatSimData_Max, simPictureData,
                    this.mShootingSettings);
            this.overlay_max = new OpenglSTXOverlayMax(this.myContext,
                    this.preview_max, this.formatSimData_Max,
                    this.displayOptions, this);

            addView(this.preview_max);
            addView(this.overlay_max, new FrameLayout.LayoutParams(-1, -1));
        }

        this.inSimulationMode = true;
    }

    /**
     * Releases, pauses and drops the overlay, then releases and drops the preview of the pair
     * chosen by modus; the child views stay attached. A second call finds null fields and only
     * clears the flag.
     */
    public void release() {
        if ((this.modus != 0) && (this.modus != 2)) {
            if (this.overlay_fixed != null) {
                this.overlay_fixed.release();
                this.overlay_fixed.onPause();
                this.overlay_fixed = null;
            }
            if (this.preview_fixed != null) {
                this.preview_fixed.release();
                this.preview_fixed = null;
            }
        } else {
            if (this.overlay_max != null) {
                this.overlay_max.release();
                this.overlay_max.onPause();
                this.overlay_max = null;
            }
            if (this.preview_max != null) {
                this.preview_max.release();
                this.preview_max = null;
            }
        }
        this.inSimulationMode = false;
    }

    /**
     * Same teardown as release, followed by removing every child view, which leaves the layout
     * empty for restart to add a fresh pair.
     */
    public void pause() {
        if ((this.modus != 0) && (this.modus != 2)) {
            if (this.overlay_fixed != null) {
                this.overlay_fixed.release();
                this.overlay_fixed.onPause();
                this.overlay_fixed = null;
            }
            if (this.preview_fixed != null) {
                this.preview_fixed.release();
                this.preview_fixed = null;
            }
        } else {
            if (this.overlay_max != null) {
                this.overlay_max.release();
                this.overlay_max.onPause();
                this.overlay_max = null;
            }
            if (this.preview_max != null) {
                this.preview_max.release();
                this.preview_max = null;
            }
        }
        removeAllViews();
        this.inSimulationMode = false;
    }

    /**
     * Like setNewSettings, except that no new shooting settings are passed to the preview.
     */
    public void changeSettings(SimulationDataMax newsetting_Max,
                               SimulationDataFixed newsetting_Fixed, int newfocusedFL) {
        this.formatSimData_Max = newsetting_Max;
        this.formatSimData_Fixed = newsetting_Fixed;
        if ((this.modus == 0) || (this.modus == 2)) {
            if (this.overlay_max != null) {
                this.overlay_max.changeSettings(this.formatSimData_Max);
            }
            if (this.preview_max != null)
                this.preview_max.changeSettings(this.formatSimData_Max);
        } else {
            if (this.overlay_fixed != null)
                this.overlay_fixed.changeSettings(this.formatSimData_Fixed);
            if (this.preview_fixed != null)
                this.preview_fixed.changeSettings(this.formatSimData_Max);
        }
        this.inSimulationMode = true;
    }

    /**
     * This method and restartMaxPreview require modus 0 or 2 and a preview that has not been
     * released; otherwise preview_max is null and they throw NullPointerException.
     */
    public void stopMaxPreview() {
        this.preview_max.stopPreview();
    }

    public void restartMaxPreview() {
        this.preview_max.restartPreview();
    }

    /**
     * Returns false whenever the preview for the current modus is absent, for example after pause.
     */
    public boolean inFotoMode() {
        boolean fotomode = false;
        if ((this.modus == 0) || (this.modus == 2)) {
            if (this.preview_max != null)
                fotomode = this.preview_max.inFotoMode();
        } else {
            if (this.preview_fixed != null)
                fotomode = this.preview_fixed.inFotoMode();
        }
        return fotomode;
    }

    /**
     * Does nothing; the dual-camera, recording, POI, exposure and focus methods below are also
     * empty in this view.
     */
    public void setDualCamSettings(SimulationDataMax newsetting_Max,
                                   SimulationDataFixed newsetting_Fixed, int newfocusedFL) {
    }

    /**
     * Forwards to the observer passed to the constructor, which must not be null.
     */
    public void overlaySurfaceWasCreated() {
        this.mObserver.overlaySurfaceWasCreated();
    }

    /**
     * Forwards surface destruction to the same observer.
     */
    @Override
    public void overlaySurfaceWasDestryed() {
        this.mObserver.overlaySurfaceWasDestryed();
    }

    @Override
    public void setDualCamDelegate(IDualCamDelegate mDualCamDelegate) {
    }

    @Override
    public void recordingDone() {
    }

    @Override
    public void startRecordingFinsished() {
    }

    @Override
    public void setPOI(Point point){
    }

    @Override
    public void setExposure(float position){
    }

    @Override
    public void setFocus(float position){
    }

    @Override
    public void startRecording(){
    }

    @Override
    public void stopRecording(){
    }

    @Override
    public void setSimulationMode3(boolean mSimulationMode3){
    }
 /**
  * Ignores all of its arguments. Unlike the five-argument restart, it builds no views and leaves
  * inSimulationMode unchanged.
  */
 public void	restart(SimulationDataMax datamax, SimulationDataFixed dataf, int mode, SimulatedPictureData simPictureData, CameraDevice cam, IDualCamDelegate dualCamDelegate){}

}
