/*
 * Hosts a GL camera preview and an overlay drawn over it, building either the max pair (modus 0
 * and 2) or the fixed pair (modus 1). At construction the other pair's fields stay null, so most
 * forwarding methods pick a pair by modus and skip it when null. Settings, picture, flash and
 * preview-state calls are routed to whichever pair exists. pause and release tear both pairs down
 * and clear inSimulationMode, and pause also detaches the child views, so restart is what builds a
 * new pair afterwards. Overlay surface created/destroyed notifications reaching this view are
 * passed on to mObserver.
 */
package com.jalmeto.cadrage.viewfinder.simulationview.openglnewCam;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;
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

/*
 Simulation view that renders the camera preview through OpenGL using the newer camera implementation.
 Modus 0: max simulation, modus 2: focused fixed focal length shown as max, modus 1: fixed simulation.
 */
public class SimulatedViewGLNC extends AbstractSimulationView {

	// Dependencies
	private Context myContext;
	/**
	 * Handed to every overlay built in the constructor and in restart.
	 */
	private DisplayOptions displayOptions;
	/**
	 * setNewSettings forwards its argument without storing it here, so restart builds previews
	 * with the settings given to the constructor.
	 */
	private ShootingSettings mShootingSettings;

	// ViewType
	private int modus;
	/**
	 * True after construction, changeSettings, restart and setNewSettings; false after pause or
	 * release.
	 */
	private boolean inSimulationMode;
	
	//Formats
	private SimulationDataMax formatSimData_Max;
	/**
	 * In modus 2 the constructor takes the SimulationDataMax entry for getfocusedFL() from this
	 * object; in modus 1 it goes to the fixed overlay while the fixed preview gets
	 * formatSimData_Max.
	 */
	private SimulationDataFixed formatSimData_Fixed;

	// Components of the Simulation View
	private OpenglNCPreview_Max preview_max;
	/**
	 * Each overlay is constructed around its preview and receives this view as its last argument.
	 */
	private OpenglNCOverlayMax overlay_max;
	private OpenglNCPreview_Fixed preview_fixed;
	private OpenglNCOverlayFixed overlay_fixed;

	// Observer
	private ISurfaceExistsObserver mObserver;

	// OVERLAY
	boolean overlayIsCreated;
    /**
     * Starts true and is passed to each new fixed overlay, so a rebuilt overlay keeps the last
     * toggled state.
     */
    private boolean showCaption;

	/**
	 * Builds only the pair for the given modus; a value other than 0, 1 or 2 adds no children yet
	 * still sets inSimulationMode true.
	 */
	public SimulatedViewGLNC(Context context, SimulationDataMax formatSimData_Max, SimulationDataFixed formatSimData_Fixed, int modus,
                             SimulatedPictureData pictureData, DisplayOptions displayOptions, ShootingSettings mShootingSettings, ISurfaceExistsObserver mObserver) {
		super(context);
		Log.d("Simulation Supplier", "new CameraAPIVIEW started!");

		this.mObserver = mObserver;
		overlayIsCreated = false;

        myContext = context;
		this.displayOptions = displayOptions;

		this.modus = modus;
        showCaption = true;
		this.mShootingSettings = mShootingSettings;

		this.formatSimData_Max = formatSimData_Max;
		this.formatSimData_Fixed = formatSimData_Fixed;
		
		if (this.modus == 0){
			preview_max = new OpenglNCPreview_Max(this.myContext, this.formatSimData_Max, pictureData, mShootingSettings);
			overlay_max = new OpenglNCOverlayMax(this.myContext, preview_max, this.formatSimData_Max, this.displayOptions, this);

			// The preview is added first and the overlay second, with fill-parent params so it
			// covers the same area.
			addView(preview_max);
			addView(overlay_max, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		}

		if (this.modus == 2){
			// The focused focal length keys into getSimulationData(), and the entry is cast to
			// SimulationDataMax, so it must be of that type or a ClassCastException is thrown.
			preview_max = new OpenglNCPreview_Max(this.myContext, (SimulationDataMax)this.formatSimData_Fixed.getSimulationData().get(this.formatSimData_Fixed.getfocusedFL()),pictureData, mShootingSettings);
			overlay_max = new OpenglNCOverlayMax(this.myContext,  preview_max, (SimulationDataMax)this.formatSimData_Fixed.getSimulationData().get(this.formatSimData_Fixed.getfocusedFL()), this.displayOptions, this);

			addView(preview_max);
			addView(overlay_max, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		}

		if (this.modus == 1){
			preview_fixed = new OpenglNCPreview_Fixed(this.myContext, this.formatSimData_Max, pictureData, mShootingSettings, this.formatSimData_Fixed);
			overlay_fixed = new OpenglNCOverlayFixed(this.myContext, preview_fixed, this.formatSimData_Fixed, this.displayOptions, showCaption, this);

			addView(preview_fixed);
			addView(overlay_fixed, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		}

		inSimulationMode = true;
	}

	/**
	 * Updates data in place without rebuilding views; modus 0 and 2 go to the max pair, any other
	 * value to the fixed pair, and null checks skip a pair that was not built.
	 */
	@Override
	public void changeSettings(SimulationDataMax formatSimData_Max, SimulationDataFixed formatSimData_Fixed, int modus){
		this.modus = modus;
		this.formatSimData_Max = formatSimData_Max;
		this.formatSimData_Fixed = formatSimData_Fixed;
		
		if (modus == 2 || modus == 0){
			if (overlay_max != null){			
				overlay_max.changeSettings(this.formatSimData_Max);
			}
			if(preview_max != null){
				preview_max.changeSettings(this.formatSimData_Max);
			}
		}
		else{
			if (overlay_fixed != null){			
				overlay_fixed.changeSettings(this.formatSimData_Fixed);
			}
			if (preview_fixed != null){			
				// The fixed preview takes the max data, while its overlay above took the fixed
				// data.
				preview_fixed.changeSettings(this.formatSimData_Max);
			}
		}
		inSimulationMode = true;
	}

	/**
	 * No-op here, like the dual-cam, exposure and focus overrides below.
	 */
	@Override
    public void setSimulationMode3(boolean bool) {
	}

	@Override
	public void setDualCamSettings(SimulationDataMax formatSimData_Max, SimulationDataFixed formatSimData_Fixed, int modus){
	}
	
	@Override
    public void setExposure(float exposure) {
	}
	
	@Override
    public void setFocus(float focus) {
	}
	
	@Override
    public boolean inSimulationMode() {
		return inSimulationMode;
	}
	
	
	// Method to let user take a screenshot
	@Override
	public void takeapicture(SimulatedPictureData pictureData){
		// The capture comes from whichever preview matches modus, and nothing happens when it is
		// absent.
		if (modus == 0 || modus == 2){
			if (preview_max != null){
				preview_max.takeapicture(pictureData);
			}
		}
		else{
			if (preview_fixed != null){
				preview_fixed.takeapicture(pictureData);	
			}
		}
	}

    @Override
    public void changeCaptionVisibility(){
        // The flag is flipped even with no fixed overlay, so a fixed overlay created later starts
        // with it.
        showCaption = !showCaption;
        if (overlay_fixed != null){
            overlay_fixed.cahngeCapVisibility(showCaption);
        }

    }

	/**
	 * Adds a new pair for the given modus, normally after pause has emptied the container; any
	 * modus other than 0 or 2 builds the fixed pair, whereas the constructor builds nothing for
	 * unknown values.
	 */
	public void restart(SimulationDataMax formatSimData_Max, SimulationDataFixed formatSimData_Fixed, int modus,
			SimulatedPictureData pictureData, CameraDevice device) {
		this.modus = modus;
		this.formatSimData_Max = formatSimData_Max;
		this.formatSimData_Fixed = formatSimData_Fixed;

		if (this.modus == 0 || this.modus == 2){
			preview_max = new OpenglNCPreview_Max(myContext, this.formatSimData_Max, pictureData, mShootingSettings);
			overlay_max = new OpenglNCOverlayMax(myContext, preview_max, this.formatSimData_Max, displayOptions, this);

			addView(preview_max);
			addView(overlay_max, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		}
		else{
			preview_fixed = new OpenglNCPreview_Fixed(myContext, this.formatSimData_Max, pictureData, mShootingSettings, this.formatSimData_Fixed);
			overlay_fixed = new OpenglNCOverlayFixed(myContext, preview_fixed, this.formatSimData_Fixed, displayOptions, showCaption, this);

			addView(preview_fixed);
			addView(overlay_fixed, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		}
		inSimulationMode = true;
	}

	/**
	 * The delegate variant of restart does nothing in this view.
	 */
	@Override
	public void restart(SimulationDataMax formatSimData_Max, SimulationDataFixed formatSimData_Fixed, int modus,
			SimulatedPictureData pictureData, CameraDevice device,
			IDualCamDelegate delegate) {
	}

	/**
	 * Each overlay is released and then paused before its preview is released, and every reference
	 * is nulled so a second call does nothing; unlike pause, the child views stay attached.
	 */
	@Override
	public void release() {
        if (overlay_max != null || preview_max != null){
            if (overlay_max != null){
                overlay_max.release();
                overlay_max.onPause();
                overlay_max = null;

            }
            if (preview_max != null){
                preview_max.release();
                preview_max = null;
            }
        }
        if (overlay_fixed != null || preview_fixed != null){
            if (overlay_fixed != null) {
                overlay_fixed.release();
                overlay_fixed.onPause();
                overlay_fixed = null;
            }
            if (preview_fixed != null){
                preview_fixed.release();
                preview_fixed = null;
            }
        }
        inSimulationMode = false;
	}

	/**
	 * Same teardown as release, plus removeAllViews so a later restart adds its pair to an empty
	 * container.
	 */
	@Override
	public void pause() {
        if (overlay_max != null || preview_max != null){
            if (overlay_max != null){
                overlay_max.release();
                overlay_max.onPause();
                overlay_max = null;

            }
            if (preview_max != null){
                preview_max.release();
                preview_max = null;
            }
        }
        if (overlay_fixed != null || preview_fixed != null){
            if (overlay_fixed != null) {
                overlay_fixed.release();
                overlay_fixed.onPause();
                overlay_fixed = null;
            }
            if (preview_fixed != null){
                preview_fixed.release();
                preview_fixed = null;
            }
        }
        removeAllViews();
		inSimulationMode = false;
	}
	
	/**
	 * Keeps the current modus; each preview gets the new shooting settings before the new
	 * simulation data.
	 */
	@Override
	public void setNewSettings(SimulationDataMax formatSimData_Max, SimulationDataFixed formatSimData_Fixed, ShootingSettings mShootingSettings){
		this.formatSimData_Max = formatSimData_Max;
		this.formatSimData_Fixed = formatSimData_Fixed;

		if (modus == 0 || modus == 2){
			if (overlay_max != null){
				overlay_max.changeSettings(this.formatSimData_Max);
			}
			if(preview_max != null){
				preview_max.updateShootingSettings(mShootingSettings);
				preview_max.changeSettings(this.formatSimData_Max);
			}
		}
		else{
			if (overlay_fixed != null){
				overlay_fixed.changeSettings(this.formatSimData_Fixed);
			}
			if (preview_fixed != null){
				preview_fixed.updateShootingSettings(mShootingSettings);
				preview_fixed.changeSettings(this.formatSimData_Max);
			}
		}
		inSimulationMode = true;
	}

	@Override
	public void setDualCamDelegate(IDualCamDelegate delegate) {
		//Nothing to do here

		
	}


	/**
	 * Picks the preview by modus without null checks, so the pair for the current modus must
	 * exist, which is not the case after pause or release.
	 */
	@Override
	public void setFlashSettings(ShootingSettings mShootingSettings) {


		if (this.modus == 0){

			preview_max.setFlashSettings(mShootingSettings);
		}

		if (this.modus == 2){

			preview_max.setFlashSettings(mShootingSettings);
		}

		if (this.modus == 1){

			preview_fixed.setFlashSettings(mShootingSettings);
		}

	}


	/**
	 * Recording callbacks are no-ops in this view.
	 */
	@Override
	public void recordingDone() {
	}

	@Override
	public void startRecordingFinsished() {
	}

	@Override
	public void startRecording() {
	}

	@Override
	public void stopRecording() {
	}

	@Override
	public void overlaySurfaceWasCreated() {
		// mObserver is dereferenced directly, so the constructor must have been given a non-null
		// observer.
		this.mObserver.overlaySurfaceWasCreated();
	}

	@Override
	public void overlaySurfaceWasDestryed() {
		this.mObserver.overlaySurfaceWasDestryed();
	}

	/**
	 * Points of interest are ignored here.
	 */
	@Override
	public void setPOI(Point poiPoint) {
	}

	@Override
	public void stopMaxPreview() {
		// Only the max preview is addressed and there is no null check, so this holds only in
		// modus 0 or 2 while that pair exists.
		preview_max.stopPreview();
	}

	@Override
	public void restartMaxPreview() {
		preview_max.restartPreview();
	}

	@Override
	public boolean inFotoMode() {
		if (modus == 0 || modus == 2){
			if(preview_max != null){
				return preview_max.inFotoMode();
			}
		}
		else{
			if (preview_fixed != null){
				return preview_fixed.inFotoMode();
			}
		}
		// Reached when the preview for the current modus has not been built or was released.
		return false;
	}
  
}
