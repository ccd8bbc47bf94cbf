/*
 * Turns a DisplayOptions object into six title and flag pairs in fixed order: Center Cross, Action
 * Safe, Title Safe, Grid, Rule Of Thirds and Golden Ratio. Each flag is copied from the matching
 * DisplayOptions getter when the list is built. makeList refills the same list in place at
 * construction and whenever setDisplayOptions installs a new source. Flags changed on
 * DisplayOptions afterwards show up only after setDisplayOptions runs again.
 */
package com.jalmeto.cadrage.viewfinder.adapter.objects;

import android.content.Context;

import com.jalmeto.cadrage.viewfinder.objects.DisplayOptions;

import java.util.ArrayList;

public class DisplayOptionsAdapterList {
	
	private DisplayOptions displayOptions;
	private Context mContext;
    private ArrayList<DisplayOptionsAdapterObject> prefList;
    
    
    public DisplayOptionsAdapterList(DisplayOptions displayoptions, Context context) {
    	displayOptions = displayoptions;
    	mContext = context;
    	
		prefList = new ArrayList<DisplayOptionsAdapterObject>();
		
		makeList();
    }


	public DisplayOptions getDisplayOptions() {
		return displayOptions;
	}

	public void setDisplayOptions(DisplayOptions displayOptions) {
		this.displayOptions = displayOptions;
		makeList();
	}

	/**
	 * The same list object is returned for the life of this instance; makeList changes its
	 * contents in place.
	 */
	public ArrayList<DisplayOptionsAdapterObject> getPrefList() {
		return prefList;
	}

	
	private void makeList() {
		// Clearing first keeps the list at exactly six entries on every rebuild instead of
		// appending duplicates.
		prefList.clear();
		
		DisplayOptionsAdapterObject tmpObj;
		// Each option becomes an entry whose flag equals the getter's result at this moment; later
		// changes to displayOptions are not tracked.
		if (displayOptions.isCenterCross()) {
			tmpObj = new DisplayOptionsAdapterObject("Center Cross", true);
		}
		else {
			tmpObj = new DisplayOptionsAdapterObject("Center Cross", false);
		}
		prefList.add(tmpObj);
		
		
		if (displayOptions.isActionSafe()) {
			tmpObj = new DisplayOptionsAdapterObject("Action Safe", true);
		}
		else {
			tmpObj = new DisplayOptionsAdapterObject("Action Safe", false);
		}
		prefList.add(tmpObj);
		
		if (displayOptions.isTitleSafe()) {
			tmpObj = new DisplayOptionsAdapterObject("Title Safe", true);
		}
		else {
			tmpObj = new DisplayOptionsAdapterObject("Title Safe", false);
		}
		prefList.add(tmpObj);
		
		if (displayOptions.isGrid()) {
			tmpObj = new DisplayOptionsAdapterObject("Grid", true);
		}
		else {
			tmpObj = new DisplayOptionsAdapterObject("Grid", false);
		}
		prefList.add(tmpObj);
		
		if (displayOptions.isRuleOfThirds()) {
			tmpObj = new DisplayOptionsAdapterObject("Rule Of Thirds", true);
		}
		else {
			tmpObj = new DisplayOptionsAdapterObject("Rule Of Thirds", false);
		}
		prefList.add(tmpObj);

		if (displayOptions.isGoldenRatio()) {
			tmpObj = new DisplayOptionsAdapterObject("Golden Ratio", true);
		}
		else {
			tmpObj = new DisplayOptionsAdapterObject("Golden Ratio", false);
		}
		prefList.add(tmpObj);
	}
}
