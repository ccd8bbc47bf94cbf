/*
 * Shows a full-screen list of display preferences and lets the user edit them: row 0 opens
 * DisplayOptionsActivity, row 1 opens a color picker for the overlay color, and row 2 opens a
 * single-choice dialog for the line size. onCreate and onResume both re-initialize the shared
 * application object when needed, then build DisplayPrefsList and PreferencesAdapter from the
 * application's DisplayOptions. Every edit fetches DisplayOptions, changes one field and hands it
 * back through setDisplayOptions, and restartAdapter then rebuilds the list so it shows the new
 * values. Back returns to PreferencesActivity.
 */
package com.jalmeto.cadrage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.jalmeto.cadrage.viewfinder.adapter.PreferencesAdapter;
import com.jalmeto.cadrage.viewfinder.adapter.objects.DisplayPrefsList;
import com.jalmeto.cadrage.viewfinder.objects.DisplayOptions;
import com.jalmeto.cadrage.viewfinder.util.ApplicationInitializer;

import yuku.ambilwarna.AmbilWarnaDialog;
import yuku.ambilwarna.AmbilWarnaDialog.OnAmbilWarnaListener;

/**
 * shows Displayoptions
 */
public class DisplayPreferencesActivity extends Activity {

	private ViewFinderApplication app;
	private PreferencesAdapter adapter;
	private ListView listView1;
	private DisplayPrefsList pref;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.displayprefs_layout);
		
		// All activities read and write the same application-wide state through this instance, so
		// changes made here are seen by the other screens.
		app = ((ViewFinderApplication)getApplicationContext()).getInstance();
		
		//if app is not initialized. Required if a user re-enters aplication!
		if(app.app_is_not_initialized()){
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);					
			int Orientation = getWindowManager().getDefaultDisplay().getRotation();
			int sensor_height, sensor_width;
			sensor_height = metrics.heightPixels;
			sensor_width = metrics.widthPixels;
			// The width is always made the longer side, whatever the rotation; for example, a
			// portrait 1080x1920 display gives width 1920 and height 1080, and the raw rotation is
			// passed on separately.
			if(sensor_height > sensor_width){
				int tmp = sensor_height;
				sensor_height = sensor_width;
				sensor_width = tmp;					
			}		
			
			ApplicationInitializer initializer = new ApplicationInitializer(app);				
			initializer.reInitApplication(this, sensor_width, sensor_height, Orientation);
			// The initializer is used once and released straight after re-initializing.
			initializer.release();
		}
		
		
		pref = new DisplayPrefsList(this, app);		
		//delivering the default array to the adapter. After that we can change the preferencesList!
		adapter = new PreferencesAdapter(this,R.layout.preferenceslist_row_type1, pref.getPrefList(),app.getDisplayOptions().getDisplaycolor(),app.getDisplayOptions().getOverlaycolor());
		listView1 = (ListView)findViewById(R.id.displayprefsList);
		listView1.setAdapter(adapter);
		
		listView1.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				itemClick(position);
				
			}
			
		});

	}
	
	private void itemClick(int position){
		// The positions must match the row order of DisplayPrefsList's list, and any other
		// position is ignored.
		switch(position){
		case 0:	
			Intent intent = new Intent(DisplayPreferencesActivity.this,DisplayOptionsActivity.class);  
			startActivity(intent);
			// This screen finishes, so DisplayOptionsActivity replaces it instead of stacking on
			// top of it.
			finish();
			break;
		case 1:
			//ColorPicker
	        OnAmbilWarnaListener listener = new OnAmbilWarnaListener() {
	                @Override
	                public void onOk(AmbilWarnaDialog dialog, int color) {
	                	changeOverlayColor(color);
	                }
	                @Override
	                public void onCancel(AmbilWarnaDialog dialog) {
	                }
	        };
	        // The picker opens at the current overlay color, and Cancel leaves that color
	        // unchanged because onCancel does nothing.
	        AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, app.getDisplayOptions().getOverlaycolor(), listener);
	        dialog.show();
	        break;
		case 2: 
		    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.shootingssettings_stroke_size_dialog_title);
				// The stored line size is used as the checked index, so it is expected to be 0, 1
				// or 2 (small, medium, large). Each tap is saved at once, before OK is pressed.
				builder.setSingleChoiceItems(new String[]{getString(R.string.preferences_strokesize_small),getString(R.string.preferences_strokesize_medium),getString(R.string.preferences_strokesize_large)}, app.getDisplayOptions().getLineSize(), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						DisplayOptions displayOptions = app.getDisplayOptions();
						displayOptions.setLineSize(which);						
						app.setDisplayOptions(displayOptions);
					}
				});
				// OK only refreshes the list, because the choice was already saved when it was
				// tapped.
				builder.setPositiveButton(R.string.general_dialog_ok,new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						restartAdapter();
					}
				});
				builder.create().show();
				break;
		}
	}
	
	
	@Override
	public void onResume(){
		super.onResume();
		// the ColorPreference may have changed the index of the DisplayColor. 
		// Thus, the adapter has to be restarted!
		
		app = ((ViewFinderApplication)getApplicationContext()).getInstance();
		
		//if app is not initialized. Required if a user re-enters aplication!
		if(app.app_is_not_initialized()){
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);					
			int Orientation = getWindowManager().getDefaultDisplay().getRotation();
			int sensor_height, sensor_width;
			sensor_height = metrics.heightPixels;
			sensor_width = metrics.widthPixels;
			if(sensor_height > sensor_width){
				int tmp = sensor_height;
				sensor_height = sensor_width;
				sensor_width = tmp;					
			}		
			
			ApplicationInitializer initializer = new ApplicationInitializer(app);				
			initializer.reInitApplication(this, sensor_width, sensor_height, Orientation);
			initializer.release();
		}
		
		
		pref = new DisplayPrefsList(this, app);		
		//delivering the default array to the adapter. After that we can change the preferencesList!
		adapter = new PreferencesAdapter(this,R.layout.preferenceslist_row_type1, pref.getPrefList(),app.getDisplayOptions().getDisplaycolor(),app.getDisplayOptions().getOverlaycolor());
		listView1 = (ListView)findViewById(R.id.displayprefsList);
		listView1.setAdapter(adapter);
		
		listView1.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				itemClick(position);
				
			}
			
		});
	}
	
	@Override
	public void onPause(){
		super.onPause();
	}
    
    
    /**
	 * when the Ambilwarna dialog returns positive, the Overlaycolor is changed.
	 * @param color
	 */
	private void changeOverlayColor(int color){
		DisplayOptions displayOptions = app.getDisplayOptions();
		displayOptions.setOverlaycolor(color);
		app.setDisplayOptions(displayOptions);
		// The list is rebuilt so its rows show the new overlay color.
		restartAdapter();
	}

	@Override
	public void onBackPressed(){
		//Do this, if we quit this Activity. The adapter has to be finished properly!	
		super.onBackPressed();
		Intent intent = new Intent();	
		// With CLEAR_TOP, an existing PreferencesActivity already in the task is brought forward
		// and the activities above it are removed.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(DisplayPreferencesActivity.this, PreferencesActivity.class); 
		startActivity(intent);		
		app = null;
		// The adapter is detached from the list before it is cleared, and references are dropped
		// as this screen finishes.
		listView1.setAdapter(null);
		adapter.clear();
		adapter = null;
		finish();
	}
	
	private void restartAdapter(){
		pref = new DisplayPrefsList(this, app);
		// The old adapter is detached before the replacement is built from a fresh
		// DisplayPrefsList, so the rows reflect the current DisplayOptions and both colors.
		listView1.setAdapter(null);
		adapter = null;
		adapter = new PreferencesAdapter(this, R.layout.preferenceslist_row_type1, pref.getPrefList(),app.getDisplayOptions().getDisplaycolor() , app.getDisplayOptions().getOverlaycolor());
		listView1 = (ListView)findViewById(R.id.displayprefsList);
		listView1.setAdapter(adapter);	
		adapter.notifyDataSetChanged();
	}
	
		
}
