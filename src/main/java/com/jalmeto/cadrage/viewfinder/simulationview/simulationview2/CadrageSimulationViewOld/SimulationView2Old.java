/*
 * Wraps one CadrageSimulationViewOld child that fills this frame and passes commands to it:
 * settings changes, pictures, recording, and stopping or restarting the preview. Each command
 * reaches the child only while it exists. After pause or release the child is null and these calls
 * do nothing. The child is built with a reference to this view. The surface and recording
 * callbacks here are handed straight on to the ISurfaceExistsObserver given at construction. The
 * inSimulationMode flag is set true by construction, restart and both settings methods, and set
 * false by pause and release.
 */
package com.jalmeto.cadrage.viewfinder.simulationview.simulationview2.CadrageSimulationViewOld;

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

public class SimulationView2Old extends AbstractSimulationView {

    /**
     * The only child view. Every forwarding method checks it for null, because pause and release
     * clear it until restart builds a new one.
     */
    private CadrageSimulationViewOld simulationView;
    private SimulationDataMax formatSimData_Max;
    private SimulationDataFixed formatSimData_Fixed;
    private Context myContext;

    /**
     * Selects the data set passed to the child: 0 and 2 use the Max data, and any other value uses
     * the Fixed data. It is replaced by restart and changeSettings, but not by setNewSettings.
     */
    private int modus;

    private boolean showCaption;

    /**
     * Read through inSimulationMode(). It is not tied to whether the child exists: a settings call
     * made after pause still sets it true.
     */
    private boolean inSimulationMode;

    //um Informationen über Surface an CameraView zu geben
    private ISurfaceExistsObserver mObserver;
    boolean overlayIsCreated;

    private ShootingSettings mShootingSettings;

    // Display Optionen
    private DisplayOptions displayOptions;

    public SimulationView2Old(Context context,
                              SimulationDataMax formatSimData_Max, SimulationDataFixed formatSimData_Fixed, int modus,
                              SimulatedPictureData data,
                              DisplayOptions optionen, ShootingSettings shootingSettings, ISurfaceExistsObserver observer, CameraDevice primary, CameraDevice secondary) {

        super(context);

        this.mObserver = observer;
        overlayIsCreated = false;

        this.myContext = context;
        this.displayOptions = optionen;

        this.modus = modus;
        showCaption = true;

        this.mShootingSettings = shootingSettings;

        this.formatSimData_Max = formatSimData_Max;
        this.formatSimData_Fixed = formatSimData_Fixed;

        // The child gets both data sets, the mode and a reference to this view. Passing the view
        // lets the child reach the callback methods below.
        simulationView = new CadrageSimulationViewOld(myContext, this.formatSimData_Max, this.formatSimData_Fixed, data, displayOptions, mShootingSettings, this.modus, this, primary);
        addView(simulationView, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        inSimulationMode = true;
    }


    public boolean inSimulationMode() {
        return inSimulationMode;
    }

    @Override
    public void setFocus(float focus) {
    }

    @Override
    public void setExposure(float exposure) {
    }

    @Override
    public void setPOI(Point point) {
    }

    public void setFlashSettings(ShootingSettings shootingSettings) {

        if (simulationView != null) {
            simulationView.setFlashSettings(shootingSettings);
        }
    }


    /**
     * Keeps the current modus and only swaps the data sets. Unlike changeSettings, it also passes
     * the shooting settings to the child.
     */
    public void setNewSettings(SimulationDataMax formatSimData_Max, SimulationDataFixed formatSimData_Fixed, ShootingSettings shootingSettings) {


        this.formatSimData_Max = formatSimData_Max;
        this.formatSimData_Fixed = formatSimData_Fixed;
        // Modi 0 und 2 verwenden die Max-Daten, alle anderen die Fixed-Daten
        if ((modus != 0) && (modus != 2)) {
            if (simulationView != null) {
                simulationView.changeSettings(this.formatSimData_Fixed, modus);
                simulationView.updateShootingSettings(shootingSettings);
            }
        } else {
            if (simulationView != null) {
                simulationView.changeSettings(this.formatSimData_Max, modus);
                simulationView.updateShootingSettings(shootingSettings);
            }
        }


        // Set even when no child exists, so the flag can be true while every forwarded call is
        // skipped.
        inSimulationMode = true;
    }


    public void takeapicture(SimulatedPictureData pictureData
    ) {
        if (simulationView != null) {
            simulationView.takeapicture(pictureData);
        }
    }


    public void restart(SimulationDataMax formatSimData_Max,
                        SimulationDataFixed formatSimData_Fixed, int modus,
                        SimulatedPictureData data, CameraDevice primary
    ) {
        // The stored fields are updated before the child is built, so the new child receives the
        // new mode and data. The display options and shooting settings stay those given at
        // construction.
        this.modus = modus;
        this.formatSimData_Max = formatSimData_Max;
        this.formatSimData_Fixed = formatSimData_Fixed;

        // Uses myContext because restart has no context parameter of its own.
        simulationView = new CadrageSimulationViewOld(myContext, this.formatSimData_Max, this.formatSimData_Fixed, data, displayOptions, mShootingSettings, this.modus, this, primary);
        addView(simulationView, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));


        inSimulationMode = true;
    }


    /**
     * The child is released before its reference is dropped. removeAllViews then detaches it from
     * this frame. pause performs the same steps.
     */
    public void release() {

        if (simulationView != null) {
            simulationView.release();
            simulationView = null;

        }
        this.removeAllViews();
        inSimulationMode = false;
    }


    public void pause() {
        if (simulationView != null) {
            simulationView.release();
            simulationView = null;
        }
        this.removeAllViews();
        inSimulationMode = false;
    }


    public void changeSettings(SimulationDataMax formatSimData_Max, SimulationDataFixed formatSimData_Fixed, int modus

    ) {

        // The modus is stored first, and the branch below reads the stored value. For example,
        // modus 1 sends formatSimData_Fixed to the child, while modus 2 sends formatSimData_Max.
        // The shooting settings are not touched here.
        this.modus = modus;

        this.formatSimData_Max = formatSimData_Max;
        this.formatSimData_Fixed = formatSimData_Fixed;

        // Modi 0 und 2 verwenden die Max-Daten, alle anderen die Fixed-Daten
        if ((this.modus != 0) && (this.modus != 2)) {
            if (simulationView != null) {
                simulationView.changeSettings(this.formatSimData_Fixed, this.modus);
            }
        } else {
            if (simulationView != null) {
                simulationView.changeSettings(this.formatSimData_Max, this.modus);

            }
        }

        inSimulationMode = true;
    }


    public void stopMaxPreview() {
        if (simulationView != null) {
            simulationView.stopPreview();
        }
    }


    public void restartMaxPreview() {
        if (simulationView != null) {
            simulationView.restartPreview();
        }
    }


    public void changeCaptionVisibility() {
    }


    public boolean inFotoMode() {
        // With no child, for example after pause, this reports false instead of throwing.
        if (simulationView != null) {
            return simulationView.inFotoMode();
        } else {
            return false;
        }

    }


    public void setDualCamSettings(SimulationDataMax formatSimData_Max, SimulationDataFixed formatSimData_Fixed, int modus) {
    }

    @Override
    public void setSimulationMode3(boolean simulationModus3) {
        if (simulationView != null) {
            simulationView.setSimulationModus3(simulationModus3);
        }
    }


    /**
     * This and the other observer callbacks are dropped silently if no observer was given.
     */
    public void overlaySurfaceWasCreated() {
        if (mObserver != null) {
            mObserver.overlaySurfaceWasCreated();
        }
    }


    public void overlaySurfaceWasDestryed() {
        if (mObserver != null) {
            mObserver.overlaySurfaceWasDestryed();
        }
    }


    public void recordingDone() {
        if (mObserver != null) {
            mObserver.recordingDone();
        }
    }


    /**
     * Start and stop go to differently named methods on the child: startVideoRec and
     * start2StopRecording. Completion comes back through startRecordingFinsished and
     * recordingDone.
     */
    public void startRecording() {
        if (simulationView != null) {
            simulationView.startVideoRec();
        }
    }


    public void stopRecording() {
        if (simulationView != null) {
            simulationView.start2StopRecording();
        }
    }


    public void startRecordingFinsished() {
        if (mObserver != null) {
            mObserver.startRecordingFinsished();
        }
    }

    public void setDualCamDelegate(IDualCamDelegate delegate) {
    }

    /**
     * The old API has no dual camera, so the delegate is not used; the five-argument restart
     * rebuilds the view.
     */
    @Override
    public void restart(SimulationDataMax formatSimData_Max, SimulationDataFixed formatSimData_Fixed, int modus, SimulatedPictureData data, CameraDevice primary, IDualCamDelegate delegate) {
        // Delegates to the five-argument restart, so the delegate is dropped.
        restart(formatSimData_Max, formatSimData_Fixed, modus, data, primary);
    }
}
