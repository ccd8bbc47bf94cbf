/*
 * Shows a list of PreferenceAdapterObject entries in which each entry names its own row layout.
 * The switch wires four of them: two plain text layouts, a colour swatch row and a section header.
 * getView builds a new row when there is no recycled row, or when the recycled row was inflated
 * from a different layout than the entry needs. It caches the title and field TextViews in a
 * holder stored as the row's tag, then fills in the entry's text. On colour rows the swatch is
 * painted with the overlay colour when the title is exactly "Color", and with the display colour
 * otherwise; both colours are fixed at construction.
 */
package com.jalmeto.cadrage.viewfinder.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalmeto.cadrage.R;
import com.jalmeto.cadrage.viewfinder.adapter.objects.PreferenceAdapterObject;
import com.jalmeto.cadrage.viewfinder.adapter.objects.PreferenceObject;

import java.util.List;

public class PreferencesAdapter extends ArrayAdapter<PreferenceAdapterObject> {
	
    private Context context;
    /**
     * getView reads entries by position from this reference, which is the same list object handed
     * to the ArrayAdapter superclass.
     */
    private List<PreferenceAdapterObject> data = null; 
    /**
     * Swatch colour for colour rows whose title is anything other than "Color".
     */
    private int displaycolor;
    /**
     * Swatch colour for the colour row titled exactly "Color" (a case-sensitive match).
     */
    private int overlaycolor;
    private PreferenceObject pref;
    
    
    /**
     * layoutResourceId only reaches the superclass; getView inflates each entry's own layout
     * instead, and context must be an Activity because getView casts it to get the inflater.
     */
    public PreferencesAdapter(Context context, int layoutResourceId, List<PreferenceAdapterObject> data, int displayColor, int overlayColor ) {
        super(context, layoutResourceId, data); 
        this.context = context;
        this.data = data;
        this.displaycolor = displayColor;
        this.overlaycolor = overlayColor;
    }
    
    /**
     * Per-row cache so findViewById runs once per inflation; layoutID records which layout the row
     * was built from, so a recycled row can be checked before reuse.
     */
    static class ListAdapterObjectHolder {
        TextView txtTitle;
        TextView txtField;
        /**
         * Stays 0 in a freshly created holder until the end of getView writes the entry's layout
         * into it.
         */
        int layoutID;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ListAdapterObjectHolder holder;
        // The entry is read before any inflation because its layout field decides which XML to
        // inflate and which view ids to look up.
        final PreferenceAdapterObject object = data.get(position);
        
        if(row == null) { 
        	//If the row is new
            row = ((Activity)context).getLayoutInflater().inflate(object.layout, null); 
            holder = new ListAdapterObjectHolder();
            
	        // Maps each layout to the ids of its title and field views; the layouts use different
	        // ids, so one shared lookup would not work.
	        switch (object.layout) {
		    	case R.layout.preferenceslist_row_type1: 
		    	{
		    		holder.txtTitle = (TextView) row.findViewById(R.id.preferences_row1_title);
		    		holder.txtField = (TextView) row.findViewById(R.id.preferences_row1_field);
		    		break;
		    	}
	    		case R.layout.preferenceslist_row_type2:
	    		{
	    			holder.txtTitle = (TextView) row.findViewById(R.id.preferences_row2_title);
	    			holder.txtField = (TextView) row.findViewById(R.id.preferences_row2_field);
	    			break;
	    		}
	    		case R.layout.preferenceslist_row_color:
	    		{
	    			holder.txtTitle = (TextView) row.findViewById(R.id.preferences_color_title);
	    			holder.txtField = (TextView) row.findViewById(R.id.preferences_color_field);
	    					    		
	    			if (object.title.equals("Color")) {
	            		Log.d("Overlay Color", "set");
	    				// mutate() gives this swatch its own drawable state, so setting its colour
	    				// does not change other views that share the same background drawable.
	    				GradientDrawable gd = (GradientDrawable) row.findViewById(R.id.preferences_color_colorfield).getBackground().mutate();
	    				gd.setColor(this.overlaycolor);	
	    			}
	    			else {
	    				GradientDrawable gd = (GradientDrawable) row.findViewById(R.id.preferences_color_colorfield).getBackground().mutate();
	    				gd.setColor(this.displaycolor);	
	    			}
	    			break;
	    		}
	    		case R.layout.preferenceslist_row_sectionheader:
	    		{
	    			holder.txtTitle = (TextView) row.findViewById(R.id.preferences_row_headertitle);
	    			holder.txtField = (TextView) row.findViewById(R.id.preferences_row_headerfield);
	    			break;
	    		}
	    		
	    		
    		}
	        
	        row.setTag(holder);
        } 
        else
        {
            // Recycled row: the holder saved by setTag when the row was first built is recovered
            // here.
            holder = (ListAdapterObjectHolder)row.getTag();
            
            //Is the correct layout inflated?
            if(holder.layoutID != object.layout) {
            	// The recycled view is dropped and a new one inflated. For example, a
            	// section-header row offered for a type1 entry has a header layoutID, so it cannot
            	// be reused.
            	row = ((Activity)context).getLayoutInflater().inflate(object.layout, null); 
            	holder = new ListAdapterObjectHolder();
            	
    	        switch (object.layout) {
    		    	case R.layout.preferenceslist_row_type1: 
    		    	{
    		    		holder.txtTitle = (TextView) row.findViewById(R.id.preferences_row1_title);
    		    		holder.txtField = (TextView) row.findViewById(R.id.preferences_row1_field);
    		    		break;
    		    	}
    	    		case R.layout.preferenceslist_row_type2:
    	    		{
    	    			holder.txtTitle = (TextView) row.findViewById(R.id.preferences_row2_title);
    	    			holder.txtField = (TextView) row.findViewById(R.id.preferences_row2_field);
    	    			break;
    	    		}
    	    		case R.layout.preferenceslist_row_color:
    	    		{
    	    			holder.txtTitle = (TextView) row.findViewById(R.id.preferences_color_title);
    	    			holder.txtField = (TextView) row.findViewById(R.id.preferences_color_field);    				    		
    	    			if (object.title.equals("Color")) {
    	            		Log.d("Overlay Color", "set");
    	    				GradientDrawable gd = (GradientDrawable) row.findViewById(R.id.preferences_color_colorfield).getBackground().mutate();
    	    				gd.setColor(this.overlaycolor);	
    	    			}
    	    			else {
    	    				GradientDrawable gd = (GradientDrawable) row.findViewById(R.id.preferences_color_colorfield).getBackground().mutate();
    	    				gd.setColor(this.displaycolor);	
    	    			}
    	    			break;
    	    		}
    	    		case R.layout.preferenceslist_row_sectionheader:
    	    		{
    	    			holder.txtTitle = (TextView) row.findViewById(R.id.preferences_row_headertitle);
    	    			holder.txtField = (TextView) row.findViewById(R.id.preferences_row_headerfield);
    	    			break;
    	    		}
    	    		
    	    		
    	        }
    	        
    	        row.setTag(holder);
            }
        }
        
        //Sets the values from the object
        if(object.layout == R.layout.preferenceslist_row_sectionheader) {
        	// Headers show only their title; the field is blanked, so object.field is ignored for
        	// header entries.
        	holder.txtTitle.setText(object.title);
	        holder.txtField.setText("");
        }
        else {
	        holder.txtTitle.setText(object.title);
	        holder.txtField.setText(object.field);        	
        }
        if(object.layout == R.layout.preferenceslist_row_color) {
        	// The swatch is repainted on every bind because a recycled colour row that passes the
        	// layout check skips the switch, and would otherwise keep the previous entry's colour.
        	GradientDrawable gd = (GradientDrawable) row.findViewById(R.id.preferences_color_colorfield).getBackground().mutate();
        	gd.setColor(object.title.equals("Color") ? this.overlaycolor : this.displaycolor);
        }
        // Recorded after binding, so the next reuse of this row compares against the layout it now
        // holds.
        holder.layoutID = object.layout;
        
        return row;
    }
    
    public PreferenceObject getPreferences() {
    	return pref;
    }
}
