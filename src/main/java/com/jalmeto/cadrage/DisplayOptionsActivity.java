/*
 * Lets the user toggle six viewfinder overlay options and writes them back to the application.
 * onCreate and onResume each read the current DisplayOptions from the application, wrap them in a
 * DisplayOptionsAdapterList and show its pref list; a tap flips one entry's isSet flag and its
 * checkmark. Leaving through back or pause copies the flags into a new DisplayOptions, keeps
 * colors and line size from the loaded one, and stores it in the application, and back also
 * reopens DisplayPreferencesActivity. Both exits null the app field, which onPause checks so the
 * options are written once, and onResume fetches it again.
 */
package com.jalmeto.cadrage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.jalmeto.cadrage.viewfinder.adapter.DisplayOptionsAdapter;
import com.jalmeto.cadrage.viewfinder.adapter.objects.DisplayOptionsAdapterList;
import com.jalmeto.cadrage.viewfinder.objects.DisplayOptions;
import com.jalmeto.cadrage.viewfinder.util.ApplicationInitializer;

public class DisplayOptionsActivity extends Activity {

    /**
     * Nulled when the options are saved; onPause reads null as already saved and onResume fetches
     * it again.
     */
    private ViewFinderApplication app;
    private ListView listView1;
    /**
     * The options loaded at start, kept to supply the overlay color, display color and line size
     * that the toggle list does not hold.
     */
    private DisplayOptions displayOptions;
    private DisplayOptionsAdapterList displayOptionsList;
    private DisplayOptionsAdapter adapter;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.displayoptions_layout);

        app = ((ViewFinderApplication) this.getApplicationContext()).getInstance();
        // When the application reports it is not initialized, it is rebuilt from the display with
        // width as the larger side, e.g. a 1080x1920 reading becomes width 1920, height 1080.
        if (app.app_is_not_initialized() == true) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int camera_orientation = this.getWindowManager().getDefaultDisplay()
                    .getRotation();
            int height = metrics.heightPixels;
            int width = metrics.widthPixels;
            if (height > width){
                int v = height;
                height = width;
                width = v;
            }

            ApplicationInitializer aInit = new ApplicationInitializer(app);
            aInit.reInitApplication(this,width, height,camera_orientation);
            aInit.release();
        }

        displayOptions = app.getDisplayOptions();
        // The pref list built here is the data the adapter shows and the item listener toggles, so
        // both work on the same entries.
        displayOptionsList = new DisplayOptionsAdapterList(displayOptions, getBaseContext());

        DisplayOptionsAdapter dAdapter = new DisplayOptionsAdapter(DisplayOptionsActivity.this,
                R.layout.displayoptions_row, displayOptionsList.getPrefList());

        this.adapter = dAdapter;

        listView1= (ListView)findViewById(R.id.displayoptions_List);
        listView1.setAdapter(adapter);
        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentadapter, View view, int pos,
                                    long id) {

                Button b = (Button)view.findViewById(R.id.displayoptions_row_Btn);

                // A tap inverts the entry's flag: a set entry is cleared and shows checkmark, an
                // unset one is set and shows checkmark_high.
                if (displayOptionsList.getPrefList().get(pos).getIsSet()){
                    displayOptionsList.getPrefList().get(pos).setIsSet(false);
                    b.setBackgroundResource(R.drawable.checkmark);
                }
                else{
                    displayOptionsList.getPrefList().get(pos).setIsSet(true);
                    b.setBackgroundResource(R.drawable.checkmark_high);
                }

                adapter.notifyDataSetChanged();
                }
            });

    }

    @Override
    public void onBackPressed() {

        // Saving runs after super.onBackPressed while the fields are still intact; app is nulled
        // afterwards so the following onPause skips a second save.
        super.onBackPressed();

        // get(0) through get(5) need at least six entries, mapped in order to center cross, action
        // safe, title safe, grid, rule of thirds and golden ratio; only set entries are switched
        // on, the rest keep what a new DisplayOptions starts with.
        DisplayOptions dOp = new DisplayOptions();
        if (displayOptionsList.getPrefList().get(0).getIsSet()) dOp.setCenterCross(true);
        if (displayOptionsList.getPrefList().get(1).getIsSet()) dOp.setActionSafe(true);
        if (displayOptionsList.getPrefList().get(2).getIsSet()) dOp.setTitleSafe(true);
        if (displayOptionsList.getPrefList().get(3).getIsSet()) dOp.setGrid(true);
        if (displayOptionsList.getPrefList().get(4).getIsSet()) dOp.setRuleOfThirds(true);
        if (displayOptionsList.getPrefList().get(5).getIsSet()) dOp.setGoldenRatio(true);
        dOp.setOverlaycolor(displayOptions.getOverlaycolor());
        dOp.setDisplaycolor(displayOptions.getDisplaycolor());
        dOp.setLineSize(displayOptions.getLineSize());
        app.setDisplayOptions(dOp);

        Intent i = new Intent();
        // CLEAR_TOP brings back an existing DisplayPreferencesActivity in the task and closes the
        // activities above it.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.setClass(this, DisplayPreferencesActivity.class);
        startActivity(i);

        app = null;
        listView1.setAdapter(null);
        adapter.clear();
        adapter = null;

        finish();
    }

    @Override
    public void onResume() {
        super.onResume();

        // onPause nulls app and the adapter, so onResume repeats the whole onCreate setup and
        // reloads the list from the application's current options.
        app = ((ViewFinderApplication) this.getApplicationContext()).getInstance();
        if (app.app_is_not_initialized() == true) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int camera_orientation = this.getWindowManager().getDefaultDisplay()
                    .getRotation();
            int height = metrics.heightPixels;
            int width = metrics.widthPixels;
            if (height > width){
                int v = height;
                height = width;
                width = v;
            }

            ApplicationInitializer aInit = new ApplicationInitializer(app);
            aInit.reInitApplication(this,width, height,camera_orientation);
            aInit.release();
        }

        displayOptions = app.getDisplayOptions();
        displayOptionsList = new DisplayOptionsAdapterList(displayOptions, getBaseContext());

        DisplayOptionsAdapter dAdapter = new DisplayOptionsAdapter(DisplayOptionsActivity.this,
                R.layout.displayoptions_row, displayOptionsList.getPrefList());

        this.adapter = dAdapter;

        listView1= (ListView)findViewById(R.id.displayoptions_List);
        listView1.setAdapter(adapter);
        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentadapter, View view, int pos,
                                    long id) {

                Button b = (Button)view.findViewById(R.id.displayoptions_row_Btn);

                if (displayOptionsList.getPrefList().get(pos).getIsSet()){
                    displayOptionsList.getPrefList().get(pos).setIsSet(false);
                    b.setBackgroundResource(R.drawable.checkmark);
                }
                else{
                    displayOptionsList.getPrefList().get(pos).setIsSet(true);
                    b.setBackgroundResource(R.drawable.checkmark_high);
                }

                adapter.notifyDataSetChanged();
            }
        });


    }

    @Override
    public void onPause() {
        super.onPause();

        // app is null here when onBackPressed has already saved, so this block writes the options
        // only once per visit.
        if (app != null) {
            DisplayOptions dOp = new DisplayOptions();
            if (displayOptionsList.getPrefList().get(0).getIsSet()) dOp.setCenterCross(true);
            if (displayOptionsList.getPrefList().get(1).getIsSet()) dOp.setActionSafe(true);
            if (displayOptionsList.getPrefList().get(2).getIsSet()) dOp.setTitleSafe(true);
            if (displayOptionsList.getPrefList().get(3).getIsSet()) dOp.setGrid(true);
            if (displayOptionsList.getPrefList().get(4).getIsSet()) dOp.setRuleOfThirds(true);
            if (displayOptionsList.getPrefList().get(5).getIsSet()) dOp.setGoldenRatio(true);
            dOp.setOverlaycolor(displayOptions.getOverlaycolor());
            dOp.setDisplaycolor(displayOptions.getDisplaycolor());
            dOp.setLineSize(displayOptions.getLineSize());
            app.setDisplayOptions(dOp);

            // Released here and rebuilt by onResume if the activity comes back.
            app = null;
            listView1.setAdapter(null);
            adapter.clear();
            adapter = null;
        }
    }

}
