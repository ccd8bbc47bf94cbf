/*
 * Lists projects, each row showing the name, an object count read from the database, and a check
 * button that is highlighted for the current project. Tapping the current project's button
 * switches back to "default"; tapping any other project's button makes that project current. Each
 * tap may update the file name prefix, saves the preferences, tells the delegate, and redraws the
 * list.
 */
package com.jalmeto.cadrage.gallery.NewGallery.Overview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.jalmeto.cadrage.R;
import com.jalmeto.cadrage.ViewFinderApplication;
import com.jalmeto.cadrage.gallery.DBase.dbaseGalleryConnection;
import com.jalmeto.cadrage.gallery.objects.ProjectObject;
import com.jalmeto.cadrage.viewfinder.objects.ShootingSettings;

import java.util.ArrayList;

public class Gallery_New_TableViewAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * Compared by name with each row, and read back from the application after every tap.
     */
    private String currentProject;

    // Delegate
    private InewProjectActive newDelegate;

    // Data:
    private ArrayList<ProjectObject> projectList = new ArrayList<ProjectObject>();

    public Gallery_New_TableViewAdapter(Context c, ArrayList<ProjectObject> projects, String current, InewProjectActive delegate) {
        newDelegate = delegate;
        mContext = c;
        this.projectList = projects;
        currentProject = current;
    }

    /**
     *
     * @return
     * 			The size of the List array
     */
    @Override
    public int getCount() {
        return projectList.size();
    }

    /**
     *
     * @return
     * 			the element at the specified position in the List
     */
    public Object getItem(int position) {
        return projectList.get(position);
    }

    /**
     *
     * @return
     * 			the row id of the specified item, in this case the position is being used
     * 			as the row id
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     *
     * @return
     * 			returns an inflated row View showing the project name, its object count
     * 			and the checkmark Button.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // builds a new View to contain each row of ListView
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call and convertView is ignored, so every bind queries
        // the count again.
        View rowView = inflater.inflate(R.layout.gallery_overview_projecttable_row, parent, false);

        TextView tvProjectName = (TextView) rowView.findViewById(R.id.gallery_overview_table_projectName);
        TextView tvProjectPics = (TextView) rowView.findViewById(R.id.gallery_overview_table_projectCount);

        dbaseGalleryConnection mDB = dbaseGalleryConnection.getInstance(mContext.getApplicationContext());
        // Shows text such as "5 objects".
        tvProjectPics.setText(mDB.getPicCountForProject(projectList.get(position).getId())+" objects");
        mDB.close();

        tvProjectName.setText(projectList.get(position).getName());


        // SET CHECKMARK:
        Button mBtn = (Button) rowView.findViewById(R.id.gallery_overview_table_Btn);
        
        // Highlights the check of the row whose name equals currentProject, which must not be
        // null.
        if (currentProject.equals(projectList.get(position).getName())) {
        	mBtn.setBackgroundResource(R.drawable.checkmark_high);
        }
        else {
        	mBtn.setBackgroundResource(R.drawable.checkmark);
        }
        
        mBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
            	ViewFinderApplication app = ((ViewFinderApplication)mContext.getApplicationContext()).getInstance();

            	// Tapping the check of the project that is already current clears it back to
            	// "default".
            	if (projectList.get(position).getName().equals(currentProject)) {
            		prefixCheckl("default");
            		app.setCurrentProject("default");
            		app.savePreferences();
            	}
            	else {
            		
            		dbaseGalleryConnection mDB = dbaseGalleryConnection.getInstance(mContext.getApplicationContext());
            		// The project is reloaded by id, and its name is taken from the database
            		// rather than from the list entry.
            		ProjectObject tmp = mDB.getProject(projectList.get(position).getId());
            		
            		// Prefix Checkl:
            		prefixCheckl(tmp.getName());
            		app.setCurrentProject(tmp.getName());
            		app.savePreferences();
            		
            		mDB.close();
            	}
            	
            	// Reading the value back means the next redraw marks whatever project the
            	// application stored.
            	currentProject = app.getCurrentProject();
				
				// Notify delegate:
				newDelegate.setNewCurrentProject();
				
				notifyDataSetChanged();
			}
		});

        return rowView;
    }

    private void prefixCheckl(String newName) {
    	ViewFinderApplication app = ((ViewFinderApplication)mContext.getApplicationContext()).getInstance();
    	
        // Only when the settings tie the file name prefix to the project, the prefix becomes the
        // project name. "default" is written as "Cadrage", and "Trip" stays "Trip".
        if (app.getShootingSettings().isPrefixisProject()) {
        	String std = new String("default");

			if (new String(newName).equals(std)) {
				newName = new String("Cadrage");
			}
        	
        	ShootingSettings mSS = app.getShootingSettings();
        	mSS.setFileNamePrefix(newName);
            app.setShottingSettings(mSS);
        }
    }	


}
