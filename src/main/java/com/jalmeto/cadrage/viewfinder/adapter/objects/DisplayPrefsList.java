/*
 * Builds the fixed list of rows for the display preferences screen. The constructor reads the
 * display options from the application object and fills the list once, and getPrefList hands that
 * same list to the caller. Each row pairs a title and a value text with the layout resource used
 * to draw it.
 */
package com.jalmeto.cadrage.viewfinder.adapter.objects;

import android.content.Context;

import com.jalmeto.cadrage.R;
import com.jalmeto.cadrage.ViewFinderApplication;
import com.jalmeto.cadrage.viewfinder.objects.DisplayOptions;

import java.util.ArrayList;

public class DisplayPrefsList {

	public static final int HEADER_LAYOUT = R.layout.preferenceslist_row_sectionheader;
	public static final int TYPE1_LAYOUT = R.layout.preferenceslist_row_type1;
	public static final int TYPE2_LAYOUT = R.layout.preferenceslist_row_type2;
	public static final int COLOR_LAYOUT = R.layout.preferenceslist_row_color;
	
	/**
	 * Rows in display order, filled only by makeList.
	 */
	private ArrayList<PreferenceAdapterObject> prefList;
	private Context mContext;
	private DisplayOptions displayOptions;
	
	public DisplayPrefsList(Context context, ViewFinderApplication application) {
		prefList = new ArrayList<PreferenceAdapterObject>();
		mContext = context;
		displayOptions = application.getDisplayOptions();
		makeList();
	}

	private void makeList() {
		prefList.clear();

		// DISPLAY OPTIONS
		String title = mContext.getString(R.string.preferences_list_displayoptions_header);
		// An empty options string is replaced by the literal text "nothing set", so the row's
		// value is not left blank.
		String field = displayOptions.getString();
		if (field.equals("")) field = "nothing set";
		PreferenceAdapterObject po = new PreferenceAdapterObject(title, field, TYPE1_LAYOUT);
		prefList.add(po);
		
		
		
		// OVERLAY COLOR
		title = mContext.getString(R.string.shootingssettings_overlay_color_title);
		// The colour row shows a fixed resource text with the colour layout, while the stroke size
		// row below shows the current line size from the display options.
		field = mContext.getString(R.string.shootingssettings_overlay_color_field);
		po = new PreferenceAdapterObject(title, field, COLOR_LAYOUT);
		prefList.add(po);
		
		// STROKE SIZE
		title = mContext.getString(R.string.shootingssettings_stroke_size_title);
		field = displayOptions.getLineSizeString();
		po = new PreferenceAdapterObject(title, field, TYPE1_LAYOUT);
		prefList.add(po);
		
		

		
	}

	public ArrayList<PreferenceAdapterObject> getPrefList() {
		return prefList;
	}

}
