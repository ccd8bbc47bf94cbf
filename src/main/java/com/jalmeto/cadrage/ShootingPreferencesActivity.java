/*
 * Shows the shooting preferences (JPEG compression rate, title-input mode, default title and
 * filename prefix) in a list and lets the user edit each row through a dialog or the InputMethod
 * input activity. Each change is written both to the ShootingPrefsList model and to the
 * application object, then the list adapter is notified so the rows redraw. A prefix or title-mode
 * change builds a new ShootingSettings that copies the other fields from the current one and
 * replaces one. onCreate and onResume both fetch the application, rebuild its state if it is not
 * initialized, and create a fresh list model and adapter. The compression rate comes back
 * asynchronously through onActivityResult and is clamped to 1..100.
 */
package com.jalmeto.cadrage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.jalmeto.cadrage.viewfinder.adapter.PreferencesAdapter;
import com.jalmeto.cadrage.viewfinder.adapter.objects.ShootingPrefsList;
import com.jalmeto.cadrage.viewfinder.objects.InputMethod;
import com.jalmeto.cadrage.viewfinder.objects.ShootingSettings;
import com.jalmeto.cadrage.viewfinder.util.ApplicationInitializer;

public class ShootingPreferencesActivity extends Activity{

	/**
	 * Backed by pref.getPrefList(), so every edit to pref is followed by notifyDataSetChanged on
	 * this adapter to refresh the rows.
	 */
	private PreferencesAdapter adapter;	
	private ShootingPrefsList pref;
	private ListView listView1;
	
	/**
	 * Request code that onActivityResult matches to tell the compression-rate result apart;
	 * results with any other code are ignored.
	 */
	static final int INPUT_ACTIVITY_COMPRESSION_ID = 44;
	
	/**
	 * Re-fetched in onResume and set to null in onBackPressed, so it is only valid while the
	 * activity is in front.
	 */
	private ViewFinderApplication app;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
    	// The no-title feature has to be requested before setContentView, which is why these calls
    	// come first.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);  	

        setContentView(R.layout.shootingsprefs_layout);
        
    	app = ((ViewFinderApplication)getApplicationContext()).getInstance(); 
        // When the application state has been lost, it is rebuilt here before pref and the adapter
        // read settings and colors from it.
        if(app.app_is_not_initialized()){
    		DisplayMetrics metrics = new DisplayMetrics();
    		getWindowManager().getDefaultDisplay().getMetrics(metrics);
    		int display_Rotation = getWindowManager().getDefaultDisplay().getRotation();
        	int height = metrics.heightPixels; 
        	int width = metrics.widthPixels; 
        	// Swap so width is always the longer side: portrait metrics of 1080x1920 become width
        	// 1920, height 1080 before reinitialization.
        	if(height > width){
        		int h = height;
        		height = width;
        		width = h;
        	}
    		ApplicationInitializer appInit = new ApplicationInitializer(app);
            appInit.reInitApplication(this, width, height, display_Rotation);
            appInit.release();
        }
        
        // Built only after the possible reinitialization, because it reads its rows from app.
        pref = new ShootingPrefsList(this ,app);
        adapter = new PreferencesAdapter(this, R.layout.preferenceslist_row_type1, pref.getPrefList(), app.getDisplayOptions().getDisplaycolor(), app.getDisplayOptions().getOverlaycolor());
        
        listView1 = (ListView)findViewById(R.id.shootingprefsList);
        listView1.setAdapter(adapter);
        
	     // Row clicks are routed by position to itemClick.
	     listView1.setOnItemClickListener(new OnItemClickListener() {
	    	  @Override
	    	  public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
	    		  itemClick(position);   
	    	  }
	    	}); 
	     
	     // Only a request to the VM; collection is not guaranteed.
	     System.gc();
	}

	/* Callback Methode des ItemClicks der Hauptliste */
	private void itemClick (int position) {
		// These positions must match the row order of ShootingPrefsList: 0 compression rate, 1
		// title input, 2 default title, 3 filename prefix.
		switch(position){
			case 0:{
				
				// The current rate is passed as the starting text; the entered value returns in
				// onActivityResult under INPUT_ACTIVITY_COMPRESSION_ID.
				String MSG = getString(R.string.preferences_dialog_compressionrate_msg); 
				Intent intent = new Intent(this, InputMethod.class);
				intent.putExtra("INPUT_MINUS", 0);
				intent.putExtra("INPUT_SEPERATOR", 0);
				intent.putExtra("INPUT_VALUE", ""+app.getJPGCompressRate());
				intent.putExtra("INPUT_MINUS", 0);
				intent.putExtra("INPUT_MSG", MSG);
				intent.putExtra("INPUT_TITLE", getString(R.string.preferences_dialog_compressionrate_title));
				startActivityForResult(intent, INPUT_ACTIVITY_COMPRESSION_ID);
				break;
			}
			case 1:{
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
				dialogBuilder.setTitle("Title Input");
				
				// Index 0 asks for a title and index 1 skips it; the preselected index is taken
				// from the app's isSkipCaptionInput flag.
				String[] title_mode = {"Ask for title input", "Skip title input"};
				int sel = 0;
				if(app.getShootingSettings().isSkipCaptionInput()){sel = 1;}
				// A choice takes effect immediately when tapped, before OK; the OK button only
				// refreshes the list.
				dialogBuilder.setSingleChoiceItems(title_mode, sel, new DialogInterface.OnClickListener() {
              	  public void onClick(DialogInterface dialog, int id) {
              		  switch(id){
              		  case 0:{
              			  // Copies flash, prefix and prefix-is-project from the current pref
              			  // settings but takes color, lens adapter and caption from app; the
              			  // second argument false means the title will be asked for.
              			  pref.setShootingSettings(new ShootingSettings(pref.getShootingSettings().getFlashSettings(),false,pref.getShootingSettings().getFileNamePrefix(), pref.getShootingSettings().isPrefixisProject(), app.getDisplayOptions().getDisplaycolor(), app.getLensAdapter(), app.getStandardCaption()));
              			  // The same object is handed to app so the model and the application stay
              			  // in step.
              			  app.setShottingSettings(pref.getShootingSettings());
              			  adapter.notifyDataSetChanged();
              			  break;
              		  }
              		  case 1:{
              			  
              			  pref.setShootingSettings(new ShootingSettings(pref.getShootingSettings().getFlashSettings(),true,pref.getShootingSettings().getFileNamePrefix(), pref.getShootingSettings().isPrefixisProject(), app.getDisplayOptions().getDisplaycolor(), app.getLensAdapter(), app.getStandardCaption()));
              			  app.setShottingSettings(pref.getShootingSettings());
              			  adapter.notifyDataSetChanged();
              			  break;
              		  }
              		  }
              		 
                	  }
                    });
				  
				dialogBuilder.setPositiveButton(R.string.general_dialog_ok, new DialogInterface.OnClickListener() {
	                  	  public void onClick(DialogInterface dialog, int which) {
	                		  adapter.notifyDataSetChanged();
	                	  }
	                    }); 
				
				  AlertDialog alert = dialogBuilder.create();
				  
				  alert.show();
				  break;
			}
			
			case 3:{
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
				dialogBuilder.setTitle("Filename Prefix");
				
				String[] title_mode = {"Cadrage", "Current Project Name", "Custom Filename Prefix"};
				int sel = 0;
				// Preselection: 2 when the prefix is anything but "Cadrage", then overridden to 1
				// when the app marks the prefix as the project name, else 0. Example: prefix
				// "Trip" with the flag false gives 2.
				if(!pref.getShootingSettings().getFileNamePrefix().equals("Cadrage")){sel = 2;}
				if(app.getShootingSettings().isPrefixisProject()){sel = 1;}
				dialogBuilder.setSingleChoiceItems(title_mode, sel, new DialogInterface.OnClickListener() {
              	  public void onClick(DialogInterface dialog, int id) {
              		  
              		if(id == 0){
              			// Resets the prefix to "Cadrage" and clears the project flag.
              			pref.setShootingSettings(new ShootingSettings(pref.getShootingSettings().getFlashSettings(),pref.getShootingSettings().isSkipCaptionInput(),"Cadrage", false, app.getDisplayOptions().getDisplaycolor(), app.getLensAdapter(), app.getStandardCaption()));
              			app.setShottingSettings(pref.getShootingSettings());
              			adapter.notifyDataSetChanged();
                	  }
              		if(id == 1){
              			// The project name becomes the prefix only when the current project is not
              			// "default"; otherwise the prefix falls back to "Cadrage" while the
              			// project flag is still set to true.
              			if(!app.getCurrentProject().equals("default")){
              				pref.setShootingSettings(new ShootingSettings(pref.getShootingSettings().getFlashSettings(),pref.getShootingSettings().isSkipCaptionInput(),app.getCurrentProject(), true, app.getDisplayOptions().getDisplaycolor(), app.getLensAdapter(), app.getStandardCaption()));
              				app.setShottingSettings(pref.getShootingSettings());
              				adapter.notifyDataSetChanged();
              			}
              			else{
              				pref.setShootingSettings(new ShootingSettings(pref.getShootingSettings().getFlashSettings(),pref.getShootingSettings().isSkipCaptionInput(),"Cadrage", true, app.getDisplayOptions().getDisplaycolor(), app.getLensAdapter(), app.getStandardCaption()));
              				app.setShottingSettings(pref.getShootingSettings());
              				adapter.notifyDataSetChanged();
              			}
                  	  }
              		if(id == 2){
              			// The custom option opens the text dialog and closes this one; settings
              			// change only when that dialog's OK is pressed.
              			showInputDlg();
              			dialog.dismiss();
              		}
              		
                	  }
                    });
				  
				dialogBuilder.setPositiveButton(R.string.general_dialog_ok, new DialogInterface.OnClickListener() {
	                  	  public void onClick(DialogInterface dialog, int which) {
	                		  adapter.notifyDataSetChanged();
	                	  }
	                    }); 
				
				  AlertDialog alert = dialogBuilder.create();
				  
				  alert.show();
				break;
			}
			case 2:{
				showCaptionDlg();
				break;
			}
		}
	}
	
	/**
	 * Prefilled with the current standard caption; on OK the text, empty or not, is stored in both
	 * pref and app.
	 */
	private void showCaptionDlg(){
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Enter default title");
		    
		final EditText input = new EditText(this);
		input.setText(app.getStandardCaption());
						    
		alert.setPositiveButton(R.string.general_dialog_ok, new DialogInterface.OnClickListener() {
	                  	  public void onClick(DialogInterface dialog, int which) {
	                  		  String t = "";
	                  		  if(input.getText().toString().length() > 0){t = input.getText().toString();}
	                  		  pref.setCaption(t);
	                  		  app.setStandardCaption(t);
	                  		  adapter.notifyDataSetChanged();
	                	  }
	                    }); 
		                
		input.setSingleLine(true);		            
		alert.setView(input);
		    
		alert.create().show();
	}
	
	/**
	 * On OK an empty entry falls back to "Cadrage"; a custom prefix always clears the project
	 * flag.
	 */
	private void showInputDlg(){
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Enter a Fileprefix");
		    
		final EditText input = new EditText(this);
				
		alert.setPositiveButton(R.string.general_dialog_ok, new DialogInterface.OnClickListener() {
	                  	  public void onClick(DialogInterface dialog, int which) {
	                  		  String prefix = "Cadrage";
	                  		  if(input.getText().toString().length() > 0){prefix = input.getText().toString();}
	                  		  
	                  		  pref.setShootingSettings(new ShootingSettings(pref.getShootingSettings().getFlashSettings(),pref.getShootingSettings().isSkipCaptionInput(),prefix,false, app.getDisplayOptions().getDisplaycolor(), app.getLensAdapter(), app.getStandardCaption()));
	                		  app.setShottingSettings(pref.getShootingSettings());
	                		  adapter.notifyDataSetChanged();
	                	  }
	                    }); 
		                
		input.setSingleLine(true);
		            
		alert.setView(input);
		    
		alert.create().show();
	}
	
	@Override
	public void onBackPressed() {
	     super.onBackPressed();
	     
	     Intent intent = new Intent();
    	 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	 intent.setClass(this, PreferencesActivity.class);
    	 this.startActivity(intent);
    	 this.app = null;
    	 // The adapter is detached from the list before it is cleared, so the list does not redraw
    	 // from an emptied adapter.
    	 this.listView1.setAdapter(null);
    	 adapter.clear();
    	 adapter = null;
    	 finish();
	}
	
	@Override
    public void onResume() {
       super.onResume();    

       // Repeats the onCreate setup so the list shows settings changed while paused; the click
       // listener set in onCreate stays on the same ListView.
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
       
       pref = new ShootingPrefsList(this ,app);
       adapter = new PreferencesAdapter(this, R.layout.preferenceslist_row_type1, pref.getPrefList(), app.getDisplayOptions().getDisplaycolor(), app.getDisplayOptions().getOverlaycolor());
       
       listView1 = (ListView)findViewById(R.id.shootingprefsList);
       listView1.setAdapter(adapter);
    }

    @Override
    public void onPause() {
    	super.onPause();
   }
	
   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) { 
	   super.onActivityResult(requestCode, resultCode, data);
	   // Only the compression request with returned data is handled.
	   if(requestCode == INPUT_ACTIVITY_COMPRESSION_ID && data != null){
		   String Result = data.getStringExtra("Input_Result");
		   // An empty result leaves the current rate unchanged.
		   if(!Result.equals("")){
			   	try{
	        	int val = Integer.parseInt(Result);
	        	// Clamp to 1..100: 150 becomes 100 and 0 becomes 1.
	        	if(val > 100){val = 100;}
	        	if(val < 1){val = 1;}
	        	app.setJPGCompressRate(val);
	        	}catch (NumberFormatException e) { 
	        		String msg = getString(R.string.errortoast_inputcompressionrateerror);
	           	    Toast toast = Toast.makeText(getBaseContext(), msg, Toast.LENGTH_LONG); 
	           	    // Centers the toast and halves its default offsets.
	           	    toast.setGravity(Gravity.CENTER, toast.getXOffset()/2, toast.getYOffset()/2); 
	           	    toast.show(); 
	           	} 
		   	}
	   	}
	   }
}
