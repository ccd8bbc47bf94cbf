/*
 * Hosts one CadrageSimulationView that fills this layout and forwards almost every call to it
 * while it exists. pause and release destroy the child and clear the layout; restart builds a new
 * child from the stored context, display options, shooting settings and second camera device. The
 * child receives this view as a constructor argument, and the observer methods here relay surface
 * and recording events to mObserver. modus picks which format data the child gets: 0 and 2 use the
 * Max data, all others the Fixed data.
 */
package com.jalmeto.cadrage.viewfinder.simulationview.simulationview2;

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

public class SimulationView2 extends AbstractSimulationView {
	
	/**
	 * Null between pause or release and restart; every forwarding method checks it first.
	 */
	private CadrageSimulationView simulationView;
	
	private ISurfaceExistsObserver mObserver;
	boolean overlayIsCreated;
	private SimulationDataMax formatSimData_Max;
	private SimulationDataFixed formatSimData_Fixed;
	private DisplayOptions displayOptions;
	private boolean inSimulationMode;
	private Context myContext;
	private int modus;
	private boolean showCaption;
	private ShootingSettings mShootingSettings;
	private CameraDevice secondCamDevice;

	/**
	 * camDevice goes only to the child and is not kept, so restart must be given it again; the
	 * second device is kept and reused.
	 */
	public SimulationView2(Context context,SimulationDataMax simdata_max,SimulationDataFixed simdata_fixed,int modus,SimulatedPictureData pictureData,DisplayOptions displayOptions,ShootingSettings shooting,ISurfaceExistsObserver observer,CameraDevice camDevice,CameraDevice datCamDevice,IDualCamDelegate dualCamDelegate) {
		super(context);
		mObserver = observer;
		this.overlayIsCreated = false;
		this.myContext = context;
		this.secondCamDevice = datCamDevice;

		this.displayOptions = displayOptions;
		this.modus = modus;
		this.showCaption = true;
		this.mShootingSettings = shooting;
		this.formatSimData_Max = simdata_max;
		this.formatSimData_Fixed = simdata_fixed;
		
		this.simulationView = new CadrageSimulationView(myContext, this.formatSimData_Max, this.formatSimData_Fixed, pictureData, this.displayOptions, this.mShootingSettings, this.modus, this,camDevice,this.secondCamDevice,dualCamDelegate);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);	
		this.addView(this.simulationView, lp);
		this.inSimulationMode = true;
	}

	@Override
	public boolean inSimulationMode()
	{
		return this.inSimulationMode;
	}
	
	@Override
	public void setFlashSettings(ShootingSettings shootinginfo)
	{
		if(simulationView != null)
			this.simulationView.setFlashSettings(shootinginfo);
	}
	
	@Override
	public void setPOI(Point point)
	{
		if(this.simulationView != null && point != null)
			this.simulationView.setPOI(point);
	}
	
	@Override
	public void setNewSettings(SimulationDataMax format_data_max,SimulationDataFixed format_data_fixed,ShootingSettings mShootingSettings)
	{
		this.formatSimData_Max = format_data_max;
		this.formatSimData_Fixed = format_data_fixed;
		// Example: modus 1 or 3 sends the Fixed data, modus 0 or 2 the Max data.
		if(this.modus != 0 && this.modus != 2)
		{
			if(this.simulationView != null)
			{
				this.simulationView.changeSettings(this.formatSimData_Fixed, this.modus, true);
				// The parameter shadows the field, which stays unchanged, so a later restart still
				// uses the shooting settings from the constructor.
				this.simulationView.updateShootingSettings(mShootingSettings);
			}		
		}
		else
		{
			if(this.simulationView != null)
			{
				this.simulationView.changeSettings(this.formatSimData_Max, this.modus, true);
				this.simulationView.updateShootingSettings(mShootingSettings);
			}			
		}
		// Set true even when no child exists.
		this.inSimulationMode = true;
	}

	@Override
	public void takeapicture(SimulatedPictureData pictureData)
	{		
		if(this.simulationView != null)
			this.simulationView.takeapicture(pictureData);
	}
	@Override
	public void pause()
	{
		if(this.simulationView != null)
		{
			// Release the child before dropping it so it can free its camera and surfaces; pause
			// and release do the same work.
			this.simulationView.release();
			this.simulationView = null;
		}
		this.removeAllViews();
		this.inSimulationMode = false;
	}
	
	@Override
	public void release()
	{
		if(this.simulationView != null)
		{
			this.simulationView.release();
			this.simulationView = null;
		}
		this.removeAllViews();
		
		this.inSimulationMode = false;	
	}
	@Override
	public void changeSettings(SimulationDataMax simdata_max,SimulationDataFixed simdata_fixed,int modus)
	{
		this.modus = modus;
		
		this.formatSimData_Max = simdata_max;
		this.formatSimData_Fixed = simdata_fixed;
		
		if(this.modus != 0 && this.modus != 2)
		{
			if(this.simulationView != null)
				this.simulationView.changeSettings(this.formatSimData_Fixed,this.modus,true);
		}
		else
		{
			if(this.simulationView != null)
				this.simulationView.changeSettings(this.formatSimData_Max,this.modus,true);
		}
		this.inSimulationMode = true;
	}
	
	@Override
	public void restart(SimulationDataMax simdata_max,SimulationDataFixed simdata_fixed,int Modus,SimulatedPictureData pictureData,CameraDevice camDevice,IDualCamDelegate dualCamDelegate)
	{
		this.modus = Modus;
		this.formatSimData_Max = simdata_max;
		this.formatSimData_Fixed = simdata_fixed;
		// Any child still held is overwritten without release or removal, so this pairs with a
		// prior pause or release; mShootingSettings here is the constructor's value.
		this.simulationView = new CadrageSimulationView(myContext, this.formatSimData_Max, this.formatSimData_Fixed, pictureData, this.displayOptions, this.mShootingSettings, this.modus, this,camDevice,this.secondCamDevice,dualCamDelegate);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
		this.addView(this.simulationView,lp);
		this.inSimulationMode = true;
	}	
	
	
	@Override
	public void stopMaxPreview()
	{
		if(this.simulationView != null)
			this.simulationView.stopPreview();
	}
	
	@Override
	public void restartMaxPreview()
	{
		if(this.simulationView != null)
			this.simulationView.restartPreview();
	}	
	
	@Override
	public boolean inFotoMode()
	{
		if(this.simulationView != null)
			return this.simulationView.inFotoMode();
		// Without a child the view never reports photo mode.
		return false;
	}

	// Change the Settings for Simulation Modus 3
	@Override
	public void setSimulationMode3(boolean state)
	{
		if(this.simulationView != null)
			this.simulationView.setSimulationModus3(state);
	}
	
	// Pass the Observer callbacks on to the observer:
	
	@Override
	public void overlaySurfaceWasCreated()
	{
		// Observer callbacks are dropped when no observer was supplied.
		if(mObserver != null)
			mObserver.overlaySurfaceWasCreated();
	}	
	
	@Override
	public void overlaySurfaceWasDestryed()
	{
		if(mObserver != null)
			mObserver.overlaySurfaceWasDestryed();
	}	
	
	@Override
	public void recordingDone()
	{
		if(mObserver != null)
			mObserver.recordingDone();
	}

	@Override
	public void startRecording()
	{
		if(simulationView != null)
			simulationView.startVideoRec();
	}
	
	@Override
	public void stopRecording()
	{
		// Stopping is delegated to the child's start2StopRecording; completion returns later
		// through recordingDone.
		if(simulationView != null)
			simulationView.start2StopRecording();
	}
	
	@Override
	public void startRecordingFinsished()
	{
		if(this.mObserver != null)
			mObserver.startRecordingFinsished();
	}
	
	@Override
	public void setFocus(float focus)
	{
		if(this.simulationView != null)
			this.simulationView.setFocus(focus);
	}
	
	@Override
	public void setExposure(float exposure)
	{
		if(this.simulationView != null)
			this.simulationView.setExposure(exposure);
	}
	
	@Override
	public void setDualCamSettings(SimulationDataMax simdata_max,SimulationDataFixed simdata_fixed,int modus)
	{
		// Unlike changeSettings, these values are not stored here, so a restart does not see them.
		if(this.simulationView != null)
			this.simulationView.setDualSimulationSettings(simdata_max, simdata_fixed,modus);
	}

	/**
	 * Does nothing; showCaption keeps the value set in the constructor.
	 */
	@Override
	public void changeCaptionVisibility()
	{
		
	}

	/**
	 * Does nothing; the dual-cam delegate reaches the child only through the constructor or
	 * restart.
	 */
	@Override
	public void setDualCamDelegate(IDualCamDelegate delegate) {
		
	}
}
