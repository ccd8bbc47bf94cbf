/*
 * Edits the application's list of prime focal lengths: rows toggle selection, a button adds a lens
 * through the InputMethod number dialog, and a context menu deletes one. primeLenses is the list
 * held by ViewFinderApplication. The adapter is rebuilt from it on each onResume, and the list is
 * written back with setPrimeLenseList on pause and on back. Leaving via back returns to
 * ViewFinderMainActivity if the lens shortcut flag is set, otherwise to PreferencesActivity.
 */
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.jalmeto.cadrage.viewfinder.adapter.PrimeLensesInputAdapter;
import com.jalmeto.cadrage.viewfinder.objects.InputMethod;
import com.jalmeto.cadrage.viewfinder.objects.PrimeLensesObject;
import com.jalmeto.cadrage.viewfinder.util.ApplicationInitializer;

import java.util.ArrayList;
import java.util.Collections;

public class PrimeLensesInputActivity extends Activity {

	private ViewFinderApplication app;
	private ArrayList<PrimeLensesObject> primeLenses;
    private ListView listView1;
    private PrimeLensesInputAdapter adapter;
    /**
     * Largest focal length allowed for selection, read once in onCreate.
     */
    private float maxFln;
    /**
     * Request code that pairs the InputMethod launch with its result in onActivityResult.
     */
    static final int INPUT_ACTIVITY_COMPRESSION_ID =44;
	protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.primelensesinput_layout);
    app=((ViewFinderApplication)getApplicationContext()).getInstance();
    // Reinitializes the shared state only if needed, passing the longer display side as width.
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
	primeLenses=app.getPrimeLenseList(); 
	maxFln=app.getmaxFln();
    adapter=new PrimeLensesInputAdapter(this, R.layout.primelensesinput_row, primeLenses); 
    listView1 = (ListView) findViewById(R.id.primelenses_List);
    listView1.setAdapter(adapter);
    listView1.setOnItemClickListener(new OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            Button button=(Button)view.findViewById(R.id.primelenses_row_Btn);           
            // Deselecting is always allowed; selecting needs the focal length to be at most
            // maxFln, else a toast names the limit. With a maximum of 100, a tap on 135 shows the
            // message followed by 100.0mm.
            if(primeLenses.get(position).selected){
            	primeLenses.get(position).selected=false;
            	button.setBackgroundResource(R.drawable.checkmark);
           }else if(maxFln>=primeLenses.get(position).primelense){
            	primeLenses.get(position).selected=true;
            	button.setBackgroundResource(R.drawable.checkmark_high);
            }else{           	
            	String str=getString(R.string.primelenses_outofboundstoast);
            	String mfln=app.getmaxFln()+"mm";
            	String out= str+" "+mfln;
            	Toast toast=Toast.makeText(getBaseContext(),out, Toast.LENGTH_LONG);
        		toast.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL, toast.getXOffset()/2, toast.getYOffset()/2);
        		toast.show();
            } 
            adapter.notifyDataSetChanged();	                    
            }
        });
        registerForContextMenu(listView1);
        // The insert button opens the focal length dialog.
        ImageButton btn=(ImageButton)findViewById(R.id.fixedFl_InsertBtn);
        btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				insertBtnClick();				
			}        	
        });        
    }
    private void insertBtnClick(){
    	//pops up an inputMethod to get the new focal length	    	
    	String startMSG=getString(R.string.primelense_inputdialog_msg);
    	Intent intent = new Intent(PrimeLensesInputActivity.this, InputMethod.class);
    	intent.putExtra("INPUT_MINUS",0); //allow only positive numbers
    	intent.putExtra("INPUT_SEPERATOR", 1);	    	
	   	intent.putExtra("INPUT_VALUE", "");
    	intent.putExtra("INPUT_MINUS", 0);
    	intent.putExtra("INPUT_MSG", startMSG);	
    	intent.putExtra("INPUT_TITLE", getString(R.string.primelense_inputdialog_title));
   		// The typed value comes back in onActivityResult under this request code.
   		startActivityForResult(intent, INPUT_ACTIVITY_COMPRESSION_ID); 	
}
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 switch (requestCode) {
		 case INPUT_ACTIVITY_COMPRESSION_ID:
	    		// A null intent means no value was returned; an empty string is ignored as well.
	    		if (data!=null){// user has put in a value                   
	            	  String ds= data.getStringExtra("Input_Result");
	            	 if (!ds.equals("")){
	        		   try{
	        			   float value=Float.parseFloat(ds);
	        			   // app is fetched again because onPause cleared it when the dialog
	        			   // covered this screen, and the result arrives before onResume restores
	        			   // it.
	        			   app=((ViewFinderApplication)getApplicationContext()).getInstance();
	        			   primeLenses=app.getPrimeLenseList();
	        			   // New lenses start selected; the list is sorted by the natural order of
	        			   // PrimeLensesObject and stored back, so the next onResume shows the
	        			   // lens in place.
	        			   primeLenses.add(new PrimeLensesObject(value,true));        			      
	        			   Collections.sort(primeLenses);
	        			   app.setPrimeLenseList(primeLenses);				       			 
	        				}catch(NumberFormatException e){
	        				Toast toast=Toast.makeText(getBaseContext(), R.string.errortoast_numberrror, Toast.LENGTH_SHORT);
	        				toast.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL, toast.getXOffset()/2, toast.getYOffset()/2);
	        				toast.show();			        			  
	        				}
	        			}
		    	   		}
	    		break; 
		 	}
	}
	
	@Override
	public void onBackPressed() {
	    super.onBackPressed();
	    // Saves the edits, then picks the return screen; the shortcut flag is reset so it steers
	    // only this one return.
	    app.setPrimeLenseList(primeLenses);
	    if (app.lensShortCutTaken()){
	    	app.setlensShortCutTaken(false);
	    	Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    intent.setClass(this, ViewFinderMainActivity.class);
			startActivity(intent);
	    }else{
		    Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    intent.setClass(this, PreferencesActivity.class);
			startActivity(intent);
	    }
		// Clearing app lets onPause skip its own save and teardown, since adapter is already null.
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
		primeLenses=app.getPrimeLenseList(); 
	    adapter = new PrimeLensesInputAdapter(this, R.layout.primelensesinput_row, primeLenses);      
	    listView1 = (ListView) findViewById(R.id.primelenses_List);   
	    listView1.setAdapter(adapter); 
	}
	
	@Override
    public void onPause(){
			super.onPause();
			if (app!=null) {
				// Writes the list back before releasing the adapter; runs only when no earlier
				// teardown has nulled app.
				app.setPrimeLenseList(primeLenses);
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

	@Override
    public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		 
		switch (item.getItemId()) {
			case R.id.delete_primeLenseItem:
		    	// The last remaining lens cannot be deleted, yet the menu event is still reported
		    	// as handled; info.id serves as the list index.
		    	if (primeLenses.size()>1){
		    		primeLenses.remove((int)info.id);			    		
		    		adapter.notifyDataSetChanged();
		    	}   
		        return true;
		      
		    default:
		        return false;
	    }
	}
}
