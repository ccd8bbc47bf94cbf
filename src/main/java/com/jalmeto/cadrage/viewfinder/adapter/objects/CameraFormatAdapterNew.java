/*
 * Backs a searchable camera-format list with an alphabetical fast-scroll index. items is a clone
 * of the constructor list and is the source for filtering. filtered is what getView reads, and
 * starts as the constructor list itself. FormatName does a case-insensitive substring match
 * against items. Its publishResults swaps filtered, refills the superclass list and calls
 * notifyDataSetInvalidated, which rebuilds the section index from filtered while a search is
 * active and from items otherwise. Section keys are upper-cased first letters, with any character
 * outside A–Z grouped under "#".
 */
package com.jalmeto.cadrage.viewfinder.adapter.objects;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.jalmeto.cadrage.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class CameraFormatAdapterNew extends ArrayAdapter<CameraFormat4Lister> implements SectionIndexer {
	
	/**
	 * Rows currently shown, read by getView; replaced on each published filter result.
	 */
	public ArrayList<CameraFormat4Lister> filtered;
	public ArrayList<CameraFormat4Lister> items;
	
	private Filter filter;
	private boolean filterIsOn;
	private boolean enableSections;
	private Context context;
	/**
	 * Maps each section key to the lowest list index whose name starts with it.
	 */
	private HashMap<String, Integer> alphaIndexer;
	private String[] sections = new String[0];
	
	@SuppressWarnings("unchecked")
	public CameraFormatAdapterNew(Context context, int textViewResourceId, ArrayList<CameraFormat4Lister> items) {
		super(context, textViewResourceId, items);
		this.filtered = items;
		this.items = (ArrayList<CameraFormat4Lister>) items.clone(); 
		this.context = context;
		this.filter = new FormatName();
		this.enableSections = true;
		this.filterIsOn = false;
		
		if (enableSections) {
			this.alphaIndexer = new HashMap<String, Integer>();
			// Walking from the end means the last put for a key is its lowest index. For
			// ["Alexa","Arri","Bolex"] this gives A→0 and B→2, and sections become ["A","B"].
			// Every format string must be non-empty, since substring(0, 1) throws on an empty
			// string.
			for(int i = filtered.size()-1; i>=0; i--) {
				String key = filtered.get(i).getFormatString().substring(0, 1).toUpperCase();
				if (key.charAt(0) > 'Z' || key.charAt(0) < 'A') {
					key = "#";
				}
				alphaIndexer.put(key, i);
			}
			Set<String> sectionLetters = alphaIndexer.keySet();
			Iterator<String> it = sectionLetters.iterator();
			ArrayList<String> sectionList = new ArrayList<String>();
			while (it.hasNext()) {
				sectionList.add(it.next());
			}
			// Sorting places "#" before the letters, because '#' orders below 'A'.
			Collections.sort(sectionList);
			sections = new String[sectionList.size()];
			sectionList.toArray(sections);
		}	
	}
	
	public CameraFormat4Lister getByPosition(int pos) {
		// Reads from items, the unfiltered clone, not from filtered, which getView displays.
		return this.items.get(pos);
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {   
		View view = convertView;
        if (view == null) {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.camerformatlister_row, parent, false);
        }
	    CameraFormat4Lister item = filtered.get(position);
	    if (item != null) {
	    	TextView rowtv = (TextView)view.findViewById(R.id.text0);    	
	    	rowtv.setText(item.getFormatString());
	    }
	    return view;
	}
	
	@Override
	public void notifyDataSetInvalidated() {
		// Same index build as in the constructor, run over whichever list is active, so section
		// positions match the rows on screen.
		if (!filterIsOn) { 
			this.alphaIndexer = new HashMap<String, Integer>();
			for(int i = items.size()-1; i>=0; i--) {
				String key = items.get(i).getFormatString().substring(0, 1).toUpperCase();
				if (key.charAt(0) > 'Z' || key.charAt(0) < 'A') {
					key = "#";
				}
				alphaIndexer.put(key, i);
			}
			Set<String> sectionLetters = alphaIndexer.keySet();
			Iterator<String> it = sectionLetters.iterator();
			ArrayList<String> sectionList = new ArrayList<String>();
			while (it.hasNext()) {
				sectionList.add(it.next());
			}
			Collections.sort(sectionList);
			sections = new String[sectionList.size()];
			sectionList.toArray(sections);
		}
		else {
			this.alphaIndexer = new HashMap<String, Integer>();
			for(int i = filtered.size()-1; i>=0; i--) {
				String key = filtered.get(i).getFormatString().substring(0, 1).toUpperCase();
				if (key.charAt(0) > 'Z' || key.charAt(0) < 'A') {
					key = "#";
				}
				alphaIndexer.put(key, i);
			}
			Set<String> sectionLetters = alphaIndexer.keySet();
			Iterator<String> it = sectionLetters.iterator();
			ArrayList<String> sectionList = new ArrayList<String>();
			while (it.hasNext()) {
				sectionList.add(it.next());
			}
			Collections.sort(sectionList);
			sections = new String[sectionList.size()];
			sectionList.toArray(sections);			
		}
		
		super.notifyDataSetInvalidated();
	}
	
	public int getPositionForSection(int section) {
	    if (!enableSections) {
	        return 0;
	    }
	    // Section 0 and any index outside the array both return 0. Otherwise the section's first
	    // index is looked up; with A→0 and B→2, section 1 returns 2.
	    if (section <= 0 || section >= sections.length) {
	        return 0;
	    }
	    // 	get the first occurrence of the selected section
	    String letter = sections[section];
	    return alphaIndexer.get(letter);
	}
	
	public int getSectionForPosition(int position) {
	    if (!enableSections) {
	        return 0;
	    }
	    // iterate the sections until one starts after the passed position
	    int prevIndex = 0;
	    // The loop returns the last section whose start is not past the position. With starts 0
	    // and 2, position 1 maps to section 0 and position 3 to section 1.
	    for (int i = 0; i < sections.length; i++) {
	        if (getPositionForSection(i) > position && prevIndex <= position) {
	            break;
	        }
	        prevIndex = i;
	    }
	    return prevIndex;
	}
	
	public Object[] getSections() {
	    return sections;
	}
	
	@Override
	public Filter getFilter() {
		// The constructor already sets filter, so this branch only matters if the field is null.
		if (filter == null) {
			filter = new FormatName();
		}
		return filter;
	}
	
	private class FormatName extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence searchStr) {
			// Filter runs this method on a worker thread; both the query and each name are
			// lower-cased, so "super" matches "Super 35".
			String searchString = searchStr.toString().toLowerCase();
			FilterResults results = new Filter.FilterResults();
			
			if (searchString != null && searchString.toString().length() > 0) {
				filterIsOn = true;
				ArrayList<CameraFormat4Lister> filteredItems = new ArrayList<CameraFormat4Lister>();
				
				ArrayList<CameraFormat4Lister> itemCopy = new ArrayList<CameraFormat4Lister>();
				synchronized (this) {
					itemCopy.addAll(items);
				}
				
				int count = itemCopy.size();
				for (int i=0; i<count; i++) {
					CameraFormat4Lister item = itemCopy.get(i);
					String formatString = item.getFormatString().toLowerCase();
					if (formatString.contains(searchString)) {
						filteredItems.add(item);
					}
				}
				results.count = filteredItems.size();
				results.values = filteredItems;
			}
			else {
				// An empty query restores the whole items list and clears filterIsOn, so the next
				// index rebuild uses items.
				synchronized (this) {
					filterIsOn = false;
					results.values = items;
					results.count = items.size();
				}
			}
			
			return results;
		}
		
		
		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Runs on the UI thread. getCount is not overridden, so the superclass list is cleared
			// and refilled to make the row count match filtered.
			filtered = (ArrayList<CameraFormat4Lister>) results.values;
			notifyDataSetChanged();
			clear();
			int count = filtered.size();
			for (int i=0; i < count; i++) {
				add(filtered.get(i));
			}
			
			// Rebuilds the section index for the new row set.
			notifyDataSetInvalidated();
		}
	}
}
