/*
 * Lists the camera presets stored through PresetDBHelper and lets the user apply or delete them.
 * onCreate makes sure the preset database exists and the shared ViewFinderApplication is
 * initialized. onResume first purges presets whose zoom lens, prime lenses or camera format are
 * gone, then reloads presetList and rebuilds the adapter from it. A tap hands the chosen preset to
 * the application and switches to ViewFinderMainActivity. A context-menu delete removes the row
 * from the database and relaunches this activity so the list is read again.
 */
package com.jalmeto.cadrage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.jalmeto.cadrage.presetdb.PresetDBHelper;
import com.jalmeto.cadrage.viewfinder.adapter.PresetManagerAdapter;
import com.jalmeto.cadrage.viewfinder.objects.CadragePreset;
import com.jalmeto.cadrage.viewfinder.objects.CameraFormat;
import com.jalmeto.cadrage.viewfinder.objects.FreeZoomLense;
import com.jalmeto.cadrage.viewfinder.objects.PrimeLensesObject;
import com.jalmeto.cadrage.viewfinder.util.ApplicationInitializer;
import com.jalmeto.cadrage.viewfinder.util.dbHelper;

import java.io.IOException;
import java.util.ArrayList;

public class PresetsActivity extends Activity {
/**
 * Shared application state; set to null once the screen is torn down, which tells onPause that the
 * list and adapter are already released.
 */
private ViewFinderApplication app;
private ArrayList<CadragePreset>presetList;
private PresetManagerAdapter adapter;
private ListView listView1;

@Override
protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		    requestWindowFeature(Window.FEATURE_NO_TITLE);
		    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		    WindowManager.LayoutParams.FLAG_FULLSCREEN);
		    setContentView(R.layout.preset_activity_layout);
	        app=((ViewFinderApplication)getApplicationContext()).getInstance();	 
	        // Only when the shared state is not yet initialized, the initializer is given the
	        // longer display side as width, so a 1080x1920 portrait reading passes 1920 and 1080.
	        if (app.app_is_not_initialized()){
	        	DisplayMetrics metrics = new DisplayMetrics();
		        getWindowManager().getDefaultDisplay().getMetrics(metrics);
		        int rotation=getWindowManager().getDefaultDisplay().getRotation();	    
		        int minSize=metrics.heightPixels;
		        int maxSize=metrics.widthPixels;
		        int width,height;
		        // width always gets the longer side
		        if (minSize>maxSize){
		        	width=minSize;
		        	height=maxSize;
		         }else {
		        	 width=maxSize;
		        	 height=minSize;
		         }
		        ApplicationInitializer appInitializer=new ApplicationInitializer(app);
		        appInitializer.reInitApplication(this, width, height,rotation);
		        appInitializer.release();
	        }			
			// createDataBase runs first so that the database the presets are read from exists; a
			// failure is only logged, and a fresh helper then reads the list.
			PresetDBHelper helper= new PresetDBHelper((Context)this); 
			try {
				helper.createDataBase();
			} catch (IOException e) {
				e.printStackTrace();
			}
			helper.close();	
			helper= new PresetDBHelper((Context)this);	    
			presetList=helper.getPresets();
			helper.close();
			adapter = new PresetManagerAdapter(this, R.layout.preset_row_layout, presetList);
		    listView1 = (ListView) findViewById(R.id.preset_List);
		    listView1.setAdapter(adapter);
		    listView1.setOnItemClickListener(new OnItemClickListener() {
		    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
		                presetClick(position);
		            }
		        });
		        // Long-pressing a row opens the delete menu handled in onContextItemSelected.
		        registerForContextMenu(listView1);
	}
/**
 * Applies the tapped preset, reading it from presetList before the list view and adapter are
 * released, then returns to the viewfinder. Nulling app makes the later onPause skip its own
 * teardown, which would otherwise call clear on the already-null adapter.
 */
private void presetClick(int position){
	      		app.loadPreset(presetList.get(position));				
	      		app=null;
	      		listView1.setAdapter(null);
	      		adapter.clear();
	      		adapter=null;
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(this, ViewFinderMainActivity.class);
				startActivity(intent);
				finish();
}

/**
 * Snapshots the current format, mode, lens adapter, chosen zoom lens and chosen prime lenses into
 * a new preset. It is stored only if no listed preset yields the same preset string; formatExists
 * stays true exactly when no such match is found, and the id returned by savePreset replaces the
 * placeholder 0.
 */
private void insertBtnClick(){
	CadragePreset newPreset=new CadragePreset(0,app.getcamFormat(),app.getModus(),app.getLensAdapter(),
			app.getFreeZoomLenses().get(app.getChosenFreeLenseId()),
			app.getchoosenPrimeLenseList());
	boolean formatExists=true;
	for (CadragePreset preset:presetList){
		if(preset.getPresetString().equals(newPreset.getPresetString())){
			formatExists=false;
			break;
		}
	}	
	if (formatExists){
		PresetDBHelper helper= new PresetDBHelper((Context)this);	    
		long presetID=helper.savePreset(newPreset);
		newPreset.setPresetID(presetID);
		presetList.add(newPreset);
		adapter.notifyDataSetChanged();
	}	
}

@Override
public void onBackPressed() {
    // Same teardown as presetClick, ending at ViewFinderMainActivity; app is cleared so onPause
    // does not repeat it.
    super.onBackPressed();
    Intent intent = new Intent();
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.setClass(this, ViewFinderMainActivity.class);
	startActivity(intent);
	app=null;
	listView1.setAdapter(null);
	adapter.clear();
	adapter=null;
	finish();
}
	
@Override
public void onResume() {
    super.onResume();
    app=((ViewFinderApplication)getApplicationContext()).getInstance();
    if (app.app_is_not_initialized()){
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int rotation=getWindowManager().getDefaultDisplay().getRotation();	    
        int minSize=metrics.heightPixels;
        int maxSize=metrics.widthPixels;
        int width,height;
        // width always gets the longer side
        if (minSize>maxSize){
        	width=minSize;
        	height=maxSize;
         }else {
        	 width=maxSize;
        	 height=minSize;
         }
        ApplicationInitializer appInitializer=new ApplicationInitializer(app);
        appInitializer.reInitApplication(this, width, height,rotation);
        appInitializer.release();
    }		
	// The consistency check runs before the list is read, so presets it deletes never reach the
	// adapter.
	boolean dataisOK=checkDataConsistens();
	PresetDBHelper helper= new PresetDBHelper((Context)this);	    
	presetList=helper.getPresets();
	helper.close();
	adapter = new PresetManagerAdapter(this, R.layout.preset_row_layout, presetList);
    listView1 = (ListView) findViewById(R.id.preset_List);
    listView1.setAdapter(adapter);
    if (!dataisOK){
    	showWarningDlg();
    }
}

public void showWarningDlg(){
	Toast toast=Toast.makeText(getBaseContext(), "One or more camera packages have been deleted due to a missing format or lens.", Toast.LENGTH_LONG);
	// Centers the toast, halving its default offsets.
	toast.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL, toast.getXOffset()/2, toast.getYOffset()/2);
	toast.show();
}

@Override
public void onPause(){
		super.onPause();
		if (app!=null) {
		app=null;
		listView1.setAdapter(null);
  		adapter.clear();
  		adapter=null;
		}
}
@Override
public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.primelense_menu, menu);
}

public boolean onContextItemSelected(MenuItem item) {
	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();	 
	switch (item.getItemId()) {
		// info.id is used directly as the index into presetList.
		case R.id.delete_primeLenseItem:
			PresetDBHelper helper= new PresetDBHelper((Context)this);
			helper.deletePreset(presetList.get((int)info.id).getPresetID());
			helper.close();
       // Instead of patching the list, the activity relaunches itself so onCreate and onResume
       // reload presets from the database.
       restartAdapter();
       return true;
	default:
	return false;
 }
}
private void restartAdapter(){
	Intent intent = new Intent(this, PresetsActivity.class);
	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	startActivity(intent);
	finish();
}

// deletes presets whose zoom lens, prime lenses or camera format no longer exist
private boolean checkDataConsistens(){
	// Becomes false as soon as any preset is deleted.
	boolean consistent=true;
	PresetDBHelper helper= new PresetDBHelper((Context)this);	    
	ArrayList<CadragePreset> localList=helper.getPresets();
	helper.close();
	
	for (CadragePreset c:localList){	
		// Zoom mode (modus 0): the preset survives only if some zoom lens in the application has
		// the same maximum and minimum focal length.
		if (c.getModus()==0){
			int idx=-1;
			int foundIdx=-1;
			for (FreeZoomLense l:app.getFreeZoomLenses()){
				idx++;
				if (l.getMaxfln()==c.getFreeZoomLens().getMaxfln()){
					if (l.getMinFln()==c.getFreeZoomLens().getMinFln()){
						foundIdx=idx;
					}
				}
			}
			if (foundIdx==-1){
				PresetDBHelper helper1=new PresetDBHelper((Context)this);
				consistent=false;
				helper1.deletePreset(c.getPresetID());	
			}
		}
		// Prime mode (modus 1): counts the application's prime lenses whose focal length appears
		// in the preset; a preset with 25, 50 and 85 checked against lenses 25 and 50 counts 2,
		// not 3, and is deleted.
		if (c.getModus()==1){
			ArrayList<PrimeLensesObject> myLenses=new ArrayList<PrimeLensesObject>(app.getPrimeLenseList());
			int idx=0;
			for (PrimeLensesObject l:myLenses){
				if (c.getPrimeLensesList().contains(l.primelense)){
					idx++;
				}				
			}
			
			if (idx!=c.getPrimeLensesList().size()){
				PresetDBHelper helper1=new PresetDBHelper((Context)this);
				consistent=false;
				helper1.deletePreset(c.getPresetID());	
				
			}
		}
		// Every preset, whatever its mode, is also dropped when its camera format id no longer
		// resolves to a format.
		dbHelper mydbhelper=new dbHelper((Context)this);
		CameraFormat checkformat=mydbhelper.getCameraFormat(c.getFormatID());
		mydbhelper.close();
		if (checkformat==null){
			PresetDBHelper helper1=new PresetDBHelper((Context)this);
			consistent=false;
			helper1.deletePreset(c.getPresetID());	
			
		}
	}	
	
	return consistent;
}
}
