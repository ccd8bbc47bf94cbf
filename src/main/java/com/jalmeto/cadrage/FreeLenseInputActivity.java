package com.jalmeto.cadrage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.jalmeto.cadrage.viewfinder.adapter.FreeZoomLenseInputAdapter;
import com.jalmeto.cadrage.viewfinder.objects.FreeZoomLense;
import com.jalmeto.cadrage.viewfinder.objects.InputMethod;
import com.jalmeto.cadrage.viewfinder.util.ApplicationInitializer;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Displays a list of Freezoomlenses. Holding on an item will display a delete context menu
 * Clicking on an item will change the current chosen focal length.
 * An insert button adds new focal lenses.
 * 
 */
public class FreeLenseInputActivity extends Activity {
	
	/**
	 * The request codes tell the two input steps apart in onActivityResult.
	 */
	static final int INPUT_ACTIVITY_fflmin_ID = 44; //DEFINE ID for startActivity!
	static final int INPUT_ACTIVITY_fflmAX_ID = 54; //DEFINE ID for startActivity!
	private ArrayList<FreeZoomLense> freeZoomLenses;
	private ViewFinderApplication app;
	private FreeZoomLenseInputAdapter adapter;
	private int lenseId;
	private ListView listView1;
	/**
	 * These hold the first input while the second input dialog is open.
	 */
	private float flmin, flmax;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.freezoomlensesinput_layout);
		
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
		
		
		freeZoomLenses = app.getFreeZoomLenses();				//Get array of free zoom lenses;
		lenseId = app.getChosenFreeLenseId();					//Get last chosen focal Length;

		
		adapter = new FreeZoomLenseInputAdapter(this, R.layout.freezoomlenses_row, freeZoomLenses, lenseId);	
		listView1 = (ListView)findViewById(R.id.freezoomlenses_List);
		listView1.setAdapter(adapter);
		listView1.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping the row that is already chosen only refreshes the list.
				if(position != lenseId){
					lenseId = position;
					// A true result shows the out-of-bounds toast with the maximum focal length.
					if(app.setChosenFreeLenseId(lenseId)){
						String msg = getString(R.string.freezoomlense_outofboundstoast) + " " + app.getmaxFln() +"mm";
						Toast toast = Toast.makeText(getBaseContext(), msg, Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, toast.getXOffset()/2, toast.getYOffset()/2);
						toast.show();
					}
					adapter.setLenseId(lenseId);
				}
				adapter.notifyDataSetChanged();
			}
		});
		
		//The LongPress will prompt a PopUpMenu displaying the delete Option
		registerForContextMenu(listView1);
		
		//Add a new focal length to the list 
		ImageButton insert = (ImageButton)findViewById(R.id.freeZoomLenses_InsertBtn);		//Add
		insert.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {
				insertBtnClick();
			}
		});
	}
	
	
	/** 
	 * pressing the insert button will add a new focal lense with user dialogs.
	 * 
	 */
	private void	insertBtnClick(){
		// Both values are reset so that values from an earlier entry are not reused.
		flmin = 00;
		flmax = 00;
		//Start a dialog to get the minimal focal length;
		String msg =getString(R.string.freezoomlense_inputdialog_msg);
		Intent intent = new Intent(this, InputMethod.class);
		// No minus sign, a decimal separator allowed, and an empty starting value.
		intent.putExtra("INPUT_MINUS",0);
		intent.putExtra("INPUT_SEPERATOR",1);
		intent.putExtra("INPUT_VALUE", "");
		intent.putExtra("INPUT_MINUS",0);			//allow a minus?
		intent.putExtra("INPUT_MSG",msg);
		intent.putExtra("INPUT_TITLE", getString(R.string.freezoomlense_inputdialog_title));
		startActivityForResult(intent,INPUT_ACTIVITY_fflmin_ID);
	}
	
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		
		// The list and the choice are saved before leaving. Both branches open the main screen.
		app.setFreeZoomLenses(freeZoomLenses);		//Save the new lense list.
		app.setChosenFreeLenseId(lenseId);			//Set the new Chosen lens Id;
		
		if(app.lensShortCutTaken()){				//in case of entering this activity via shortcut
			// The flag is cleared so that a later normal entry is not treated as a shortcut.
			app.setlensShortCutTaken(false);
			Intent intent = new Intent();	
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(FreeLenseInputActivity.this, ViewFinderMainActivity.class); 
			startActivity(intent);	
		}else{		
			Intent intent = new Intent();	
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(FreeLenseInputActivity.this, ViewFinderMainActivity.class); 
			startActivity(intent);				
		}
		//Do this, if we quit this Activity. The adapter has to be finished properly!
		app = null;
		listView1.setAdapter(null);
		adapter.clear();
		adapter = null;
		finish();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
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
		
		
		// onPause cleared app and the adapter, so both are rebuilt here. The click listener set in
		// onCreate stays on the same ListView and reads the current adapter field.
		freeZoomLenses = app.getFreeZoomLenses();				//Get array of free zoom lenses;
		lenseId = app.getChosenFreeLenseId();					//Get last chosen focal Length;

		
		adapter = new FreeZoomLenseInputAdapter(this, R.layout.freezoomlenses_row, freeZoomLenses, lenseId);	
		listView1 = (ListView)findViewById(R.id.freezoomlenses_List);
		listView1.setAdapter(adapter);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		// app is null after onBackPressed, and then this cleanup has already run.
		if(app != null){
			// The list is saved on every pause, including when the input dialog comes to the
			// front.
			app.setFreeZoomLenses(freeZoomLenses);
			app = null;
			listView1.setAdapter(null);
			adapter.clear();
			adapter = null;
		}
	}
	
	/**
	 * The onCreateContextMenu specifys the Actions on Longpressing an item in the list to delete the item.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo); 
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.primelense_menu, menu);					//no Save option;		
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();

	switch (item.getItemId()) {
	    case R.id.delete_primeLenseItem:
	    	// At least one lens always remains; deleting the last one is ignored.
	    	if(freeZoomLenses.size() > 1){
				// info.id is used as the list index, so the adapter's ids must equal positions.
				freeZoomLenses.remove((int)info.id);
				
				// Example: with lens 3 chosen, deleting 1 gives 2, deleting 3 gives 0, and
				// deleting 5 leaves 3.
				if(info.id == lenseId)	//if we deleted the chosen id; set to first id;
					lenseId = 0;
				if(lenseId > info.id)
					lenseId --;
				adapter.setLenseId(lenseId);
				adapter.notifyDataSetChanged();
				
				app.setChosenFreeLenseId(lenseId);
				app.setFreeZoomLenses(freeZoomLenses);
				// A deletion is stored at once, not only when leaving.
				app.savePreferences();
	    	}	    	
	        return true;	        
	    default:
	        return false;
	    }
	}
	
	@Override	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null result ends the sequence without input. An empty string means the dialog was
		// cancelled.
		if ((requestCode == INPUT_ACTIVITY_fflmin_ID) && (data != null)){
            String inputVal = (String)data.getStringExtra("Input_Result");
            if(inputVal.equals("")){
            	//do nothing, the dialog was canceled;
            }else{
	            try{
	            	// Only a parsable minimum opens the second dialog. A parse error shows a toast
	            	// and ends the sequence.
	            	flmin = Float.parseFloat(inputVal);
	    			String msg =getString(R.string.freezoomlense_inputdialog_msg_part2);
	    			Intent intent2 = new Intent(this, InputMethod.class);
		    		intent2.putExtra("INPUT_MINUS",0);
		    		intent2.putExtra("INPUT_SEPERATOR",1);
		    		intent2.putExtra("INPUT_VALUE", "");
		    		intent2.putExtra("INPUT_MINUS",0);			//allow a minus?
		    		intent2.putExtra("INPUT_MSG",msg);
		    		intent2.putExtra("INPUT_TITLE", getString(R.string.freezoomlense_inputdialog_title));
		    		startActivityForResult(intent2,INPUT_ACTIVITY_fflmAX_ID);		        
	        	
             	} catch(NumberFormatException nfe) {
             	   Toast toast =Toast.makeText(getBaseContext(),R.string.errortoast_numberrror , Toast.LENGTH_LONG);	
             	  toast.setGravity(Gravity.CENTER, toast.getXOffset()/2, toast.getYOffset()/2);
       			  toast.show();
             	}
            }
		}else if((requestCode == INPUT_ACTIVITY_fflmAX_ID) && (data != null)){
            String inputVal = (String)data.getStringExtra("Input_Result");
            if(inputVal.equals("")){
            	//do nothing, the dialog was canceled;
            }else{
	            try{
		            flmax = Float.parseFloat(inputVal);
					// The inputs may come in either order. For example, 70 then 24 gives 24–70 mm.
					if (flmin > flmax){		//adjust input;
						float tmp = Float.valueOf(flmax);
						flmax = Float.valueOf(flmin);
						flmin = Float.valueOf(tmp);
					}
					// The minimum never goes below 1. For example, 0.5 becomes 1.
					if(flmin < 1)
						flmin = 1;
					
					// onPause nulled app when the input dialog opened, and this runs before
					// onResume, so app is fetched again.
					app = ((ViewFinderApplication)getApplicationContext()).getInstance();
					freeZoomLenses = app.getFreeZoomLenses();				//Get array of free zoom lenses;
					lenseId = app.getChosenFreeLenseId();
					
					freeZoomLenses.add(new FreeZoomLense(flmin,flmax));
					// Sorting moves the new lens, so its index is searched for afterwards.
					Collections.sort(freeZoomLenses);
					//search for the new added item in the list;
					int Id = -1;
					// If an equal lens already exists, the last matching index is taken.
					for(int i = 0; i < freeZoomLenses.size(); i++){ 
						if((freeZoomLenses.get(i).getMinFln() == flmin) && (freeZoomLenses.get(i).getMaxfln() == flmax)){
							Id = i;
						}
					}
					if(Id != -1)
						lenseId = Id;			
					//====Save the new values
					app.setFreeZoomLenses(freeZoomLenses);
					// The list on screen is rebuilt from these values in onResume, which follows
					// this callback.
					app.setChosenFreeLenseId(Id);


					
	             } catch(NumberFormatException nfe) {
	            	   Toast toast =Toast.makeText(getBaseContext(),R.string.errortoast_numberrror , Toast.LENGTH_LONG);	
	            	  toast.setGravity(Gravity.CENTER, toast.getXOffset()/2, toast.getYOffset()/2);
	      			  toast.show();
	            }
            }
		}
	}
}
