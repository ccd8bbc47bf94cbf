/*
 * Activity listing the two cameras of a dual-camera device for calibration. Choosing row 0 stores
 * the tele camera's id and row 1 the wide camera's id in the application's cameraID4Calibration,
 * then starts CalibrationActivity. CalibratorCamera compares that field against the standard
 * camera id. Both onCreate and onResume first re-initialise the application if it reports itself
 * uninitialised, passing display dimensions ordered as landscape. They then rebuild the list and
 * its adapter.
 */
package com.jalmeto.cadrage.viewfinder.calibrator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalmeto.cadrage.CalibrationActivity;
import com.jalmeto.cadrage.R;
import com.jalmeto.cadrage.ViewFinderApplication;
import com.jalmeto.cadrage.viewfinder.adapter.PreferencesAdapter;
import com.jalmeto.cadrage.viewfinder.adapter.objects.DualCalibrationListObject;
import com.jalmeto.cadrage.viewfinder.util.ApplicationInitializer;

public class CalibratorPrefDualActivity extends Activity 
{
	private ListView listView;
	private PreferencesAdapter adapter; 
	private DualCalibrationListObject pref;
	private ViewFinderApplication app;
	
	// wird beim ersten erzeugen ausgeführt
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
               
        //Bildschirm-Titel wird unterdrückt
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.calibration_layout);
                 
        //Instanz der Appliaction  
    	app = ((ViewFinderApplication)getApplicationContext()).getInstance();
        
    	//Die Anwendung ist nicht initialisiert und muss neu initialisiert werden
    	if(app.app_is_not_initialized())
    	{
    		// Re-initialisation needs the screen size and rotation, read from the default display.
    		DisplayMetrics  dmetric = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dmetric);
        	int rotation = getWindowManager().getDefaultDisplay().getRotation();

        	int height = dmetric.heightPixels;
        	int width = dmetric.widthPixels;
        	// Width is forced to be the larger side, so portrait metrics of 1080 by 2340 are
        	// passed as width 2340 and height 1080, whatever the current orientation.
        	if(height > width)
        	{
        		int tmp = height;
        		height = width;
        		width = tmp;
        	}  
    		ApplicationInitializer init = new ApplicationInitializer(app);
    		init.reInitApplication(this,width,height, rotation);
    		// The initializer is released right after use; nothing here keeps a reference to it.
    		init.release();
    		init = null;
            dmetric = null;
    	}
    	
    	// Rows come from DualCalibrationListObject, and their order must match the positions
    	// handled in itemClick.
    	pref = new DualCalibrationListObject(this);
		
		adapter = new PreferencesAdapter(this, 
						R.layout.preferenceslist_row_type1, 
						pref.getPrefList(),
						0,
						0);
		
		listView = (ListView)findViewById(R.id.calibrationList);      
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
	    {
	    	public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
	    	{
	    		itemClick(position);
	    	}
	    });	
    }
    
    /**
     * Maps a tapped row to a camera: position 0 is the tele camera, 1 the wide camera, and any
     * other position does nothing. The id is stored before CalibrationActivity is started.
     */
    private void itemClick(int position)
    {
		String camID = "";
    	switch(position)
    	{
    		case 0:
    			camID = app.getTeleCamera().cameraID;
    			app.cameraID4Calibration = camID;
    			
    			startActivity(new Intent(this,CalibrationActivity.class));
    			break;
    		case 1:
    			camID = app.getWideCamera().cameraID;
    			app.cameraID4Calibration = camID;
    			
    			startActivity(new Intent(this,CalibrationActivity.class));
    			break;
    	}
    }
    
    /**
     * Repeats the onCreate setup, so on a first launch the list and adapter built there are
     * replaced here. On a return to this screen it re-initialises the application again if that
     * reports itself uninitialised, and rebuilds the rows.
     */
    public void onResume()
    {
    	super.onResume();
  
    	app = ((ViewFinderApplication)getApplicationContext()).getInstance();
    	//Die Anwendung ist nicht initialisiert und muss neu initialisiert werden
    	if(app.app_is_not_initialized())
    	{
    		DisplayMetrics  dmetric = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dmetric);
        	int rotation = getWindowManager().getDefaultDisplay().getRotation();
        	
        	int height = dmetric.heightPixels;
        	int width = dmetric.widthPixels;
        	if(height > width)
        	{
        		int tmp = height;
        		height = width;
        		width = tmp;
        	}  
    		ApplicationInitializer init = new ApplicationInitializer(app);
    		init.reInitApplication(this,width,height, rotation);
    		init.release();
    		init = null;
            dmetric = null;
    	}
    	
    	pref = new DualCalibrationListObject(this);
		
		adapter = new PreferencesAdapter(this, 
						R.layout.preferenceslist_row_type1, 
						pref.getPrefList(),
						0,
						0);
		
		listView = (ListView)findViewById(R.id.calibrationList);      
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
	    {
	    	public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
	    	{
	    		itemClick(position);
	    	}
	    });
    }
    
    public void onPause()
    {
    	super.onPause();
    }
}
