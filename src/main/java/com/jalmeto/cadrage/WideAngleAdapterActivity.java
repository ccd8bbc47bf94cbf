/*
 * Lists the wide-angle adapters kept by the application's WideAngleAdapterManager and lets the
 * user pick the active one, add a new one or delete one. adapterList is a copy of the manager's
 * list, and activeAdapterID, read from the manager, is used directly as a row position in it.
 * Adding takes two steps: a name dialog stores the name in newAdapterName, then the InputMethod
 * activity returns the value to onActivityResult, which creates the adapter and rebuilds the list.
 * Deleting through the context menu selects the first entry, saves preferences and restarts the
 * activity. Leaving with Back recalculates the simulation and returns to ViewFinderMainActivity.
 */
package com.jalmeto.cadrage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.jalmeto.cadrage.viewfinder.objects.InputMethod;
import com.jalmeto.cadrage.viewfinder.util.ApplicationInitializer;
import com.jalmeto.cadrage.viewfinder.wideangleadapter.WideAngleAdapter;
import com.jalmeto.cadrage.viewfinder.wideangleadapter.WideAngleAdapterInputAdapter;

import java.util.ArrayList;

public class WideAngleAdapterActivity extends Activity{

	private ViewFinderApplication app;
	private WideAngleAdapterInputAdapter adapter;
	private ListView listView1;
	/**
	 * A copy rebuilt from the manager in onCreate, onResume and after an insert, so positions here
	 * match the manager's order only right after a rebuild.
	 */
	private ArrayList<WideAngleAdapter> adapterList;
	/**
	 * Holds the validated name between the name dialog and the value returned in onActivityResult.
	 */
	private String newAdapterName;
	private Float newAdapterValue;
	/**
	 * Row position of the active adapter; a click on this position changes nothing in the manager.
	 */
	private int activeAdapterID;
	
	/**
	 * Request code for the value input of a new adapter, checked in onActivityResult.
	 */
	static final int INPUT_ACTIVITY_COMPRESSION_ID = 134564;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.wideangeladapter_layout);
		
		app = ((ViewFinderApplication)getApplicationContext()).getInstance();
		if(app.app_is_not_initialized()){
    		DisplayMetrics metrics = new DisplayMetrics();
    		getWindowManager().getDefaultDisplay().getMetrics(metrics);
    		int display_Rotation = getWindowManager().getDefaultDisplay().getRotation();
        	int height = metrics.heightPixels; 
        	int width = metrics.widthPixels; 
        	if(height > width){
        		int h = height;
        		height = width;
        		width = h;
        	}
    		ApplicationInitializer appInit = new ApplicationInitializer(app);
            appInit.reInitApplication(this, width, height, display_Rotation);
            appInit.release();
        }
		
		adapterList = new ArrayList<WideAngleAdapter>(app.getWideAngleAdapterManager().getAllAdapter());
		activeAdapterID = app.getWideAngleAdapterManager().getActiveAdapterID();
		adapter = new WideAngleAdapterInputAdapter(this, R.layout.wideadapter_row, adapterList, activeAdapterID);
		 
	    listView1 = (ListView)findViewById(R.id.wide_adapter_List);
	    listView1.setAdapter(adapter);
	    
	    listView1.setOnItemClickListener(new OnItemClickListener() {
	    	  @Override
	    	  public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
	    		  	  // Tapping another row makes the manager select that adapter by name and
	    		  	  // moves the highlight; every tap refreshes the list.
	    		  	  if(position != activeAdapterID){
	    		  		  activeAdapterID = position;
	        			  app.getWideAngleAdapterManager().selectAdapter(adapterList.get(activeAdapterID).getAdapterName());
	        			  adapter.setLenseId(activeAdapterID);
	        		  }
	    		  	  adapter.notifyDataSetChanged();
	    	  }
	    	}); 
	    
	    // A long press opens the menu built in onCreateContextMenu.
	    registerForContextMenu(this.listView1);
	    
	    ImageButton InsertBtn = (ImageButton)findViewById(R.id.wide_adapter_InsertBtn);     
        InsertBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			insertBtnClick();
		}
	 });  
	}
	
	private void insertBtnClick(){
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Enter a name for the new adapter");
		    
		alert.setMessage("Name");
		    
		final EditText input = new EditText(this);
				
		alert.setPositiveButton(R.string.general_dialog_ok, new DialogInterface.OnClickListener() {
	                  	  public void onClick(DialogInterface dialog, int which) {
	                  		  
	                  		  // The name goes on to step two only when checkName returns false and
	                  		  // the text is not empty; otherwise a toast rejects it and nothing is
	                  		  // stored.
	                  		  if(!app.getWideAngleAdapterManager().checkName(input.getText().toString()) && !input.getText().toString().equals("")){
	                  		  	newAdapterName = input.getText().toString();
	                  		  	insertBtnClickStep2();
	                  		  }
	                  		  else{
	                  			  Toast toast = Toast.makeText(getBaseContext(), "Adapter already exits or name is invalid!", Toast.LENGTH_LONG); 
	                  			  toast.setGravity(Gravity.CENTER, toast.getXOffset()/2, toast.getYOffset()/2); 
	                  			  toast.show(); 
	                  		  }
	                  		  	
	                	  }
	                    }); 
		                
		input.setSingleLine(true);
		            
		alert.setView(input);
		    
		alert.create().show();
	}
	
	private void insertBtnClickStep2(){
		// Opens the input activity with an empty starting value; the entry returns in
		// onActivityResult under INPUT_ACTIVITY_COMPRESSION_ID.
		String MSG = "Enter the adapter value";
		  Intent intent = new Intent(this, InputMethod.class);
		  intent.putExtra("INPUT_MINUS", 0);
		  intent.putExtra("INPUT_SEPERATOR", 1);
		  intent.putExtra("INPUT_VALUE", "");
		  intent.putExtra("INPUT_MINUS", 0);
		  intent.putExtra("INPUT_MSG", MSG);
		  intent.putExtra("INPUT_TITLE", getString(R.string.widetele_inputdialog_title));
		  startActivityForResult(intent, INPUT_ACTIVITY_COMPRESSION_ID);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		app = ((ViewFinderApplication)getApplicationContext()).getInstance();
		// The simulation is recomputed from the current adapter selection before the references
		// are released and the main activity is brought back with CLEAR_TOP.
		app.reCalculateSimulation();
		app = null;
	 	this.listView1.setAdapter(null);
	 	adapter.clear();
	 	adapter = null;
	     super.onBackPressed();
	     
	     Intent intent = new Intent(this, ViewFinderMainActivity.class);
		 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 this.startActivity(intent);
		 finish();
	}
	
	@Override
    public void onResume() {
       super.onResume();    

       // Rebuilds the application state if needed, then reloads the list, the active position and
       // the adapter, undoing the release done in onPause.
       this.app = ((ViewFinderApplication)getApplicationContext()).getInstance();
       if(app.app_is_not_initialized()){
      		DisplayMetrics metrics = new DisplayMetrics();
       		getWindowManager().getDefaultDisplay().getMetrics(metrics);
       		int display_Rotation = getWindowManager().getDefaultDisplay().getRotation();
           	int height = metrics.heightPixels; 
           	int width = metrics.widthPixels; 
           	if(height > width){
           		int h = height;
           		height = width;
           		width = h;
           	}
       		ApplicationInitializer appInit = new ApplicationInitializer(app);
               appInit.reInitApplication(this, width, height, display_Rotation);
               appInit.release();
           }
       
       adapterList = new ArrayList<WideAngleAdapter>(app.getWideAngleAdapterManager().getAllAdapter());
       activeAdapterID = app.getWideAngleAdapterManager().getActiveAdapterID();
       adapter = new WideAngleAdapterInputAdapter(this, R.layout.wideadapter_row, adapterList, activeAdapterID);
  	 
       listView1 = (ListView)findViewById(R.id.wide_adapter_List);
       listView1.setAdapter(adapter); 
    }

    @Override
    public void onPause() {
    	  super.onPause();
    	  
          // The null check skips the release when onBackPressed has already cleared app and the
          // adapter.
          if(app != null)
          {
        	  this.app = null;
          	 this.listView1.setAdapter(null);
          	 adapter.clear();
          	 adapter = null;
          }    
   }
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);
	    
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.primelense_menu, menu);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	  // info.id is used as the index into adapterList for the long-pressed row.
	  AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
	     switch (item.getItemId()) {
	        case R.id.delete_primeLenseItem: {
	        	// Deletion is attempted only when more than one adapter exists and the row is not
	        	// index 0; otherwise the menu item does nothing and still returns true.
	        	if(this.adapterList.size() > 1 && (int)info.id != 0){
	        	String name = adapterList.get((int)info.id).getAdapterName();
	        	
	        	// When the manager refuses the deletion, a toast reports it and false is returned
	        	// without touching the list.
	        	if(!app.getWideAngleAdapterManager().deleteAdapter(name)){
	        		Toast toast = Toast.makeText(getBaseContext(), "Can't delete factory preset!", Toast.LENGTH_SHORT);
				    toast.setGravity(Gravity.CENTER, toast.getXOffset()/2, toast.getYOffset()/2);
				    toast.show();
				    
			    	   return false;
	        	}
	        	this.adapter.deleteAdapter((int)info.id);
	        	// After a deletion the first entry becomes active, preferences are saved and the
	        	// activity restarts so the list reloads from the manager.
	        	app.getWideAngleAdapterManager().selectAdapter(adapterList.get(0).getAdapterName());
	        	app.savePreferences();
	        	activeAdapterID = 0;
	        	listView1.invalidate();
	        	this.reEnterActivity();
	        	return true;
	        	}
	        	return true;
	        }
	        default:
	            return false;
	     }
	}
	
	/**
	 * Starts a new instance of this activity with CLEAR_TOP and finishes the current one, so
	 * onCreate rebuilds the list and active position from the manager.
	 */
	public void reEnterActivity(){
		 Intent intent = new Intent(this, WideAngleAdapterActivity.class);
		 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 this.startActivity(intent);
		 finish();
	}
	
	   @Override
	   public void onActivityResult(int requestCode, int resultCode, Intent data) { 
		   super.onActivityResult(requestCode, resultCode, data);
		   if(requestCode == INPUT_ACTIVITY_COMPRESSION_ID && data != null){
			   String Result = data.getStringExtra("Input_Result");
			   // An empty result adds no adapter.
			   if(!Result.equals("")){
				   	try{
		        	// The text is parsed as a float, e.g. "0.75" gives 0.75f, and combined with
		        	// the name saved in newAdapterName.
		        	newAdapterValue = Float.parseFloat(Result);
		        	
		        	WideAngleAdapter w = new WideAngleAdapter(newAdapterName, newAdapterValue, 1);
		        	app = ((ViewFinderApplication)getApplicationContext()).getInstance();
		        	// After adding, the list, the active position and the adapter are rebuilt from
		        	// the manager so the new entry shows up.
		        	app.getWideAngleAdapterManager().newAdapter(w);
		        	adapterList = new ArrayList<WideAngleAdapter>(app.getWideAngleAdapterManager().getAllAdapter());
		       		activeAdapterID = app.getWideAngleAdapterManager().getActiveAdapterID();
		       		adapter = new WideAngleAdapterInputAdapter(this, R.layout.wideadapter_row, adapterList, activeAdapterID);
		       		 
		       		listView1 = (ListView)findViewById(R.id.wide_adapter_List);
		       		listView1.setAdapter(adapter);
		        	
		        	}catch (NumberFormatException e) { 
		           	    // A value that does not parse shows an error toast and no adapter is
		           	    // created.
		           	    Toast toast = Toast.makeText(getBaseContext(), R.string.errortoast_numberrror, Toast.LENGTH_SHORT); 
		           	    toast.setGravity(Gravity.CENTER, toast.getXOffset()/2, toast.getYOffset()/2); 
		           	    toast.show(); 
		           	} 
			   	}
		   	}
		   }
}
