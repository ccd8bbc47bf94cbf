/*
 * Holds one preference row: a title, a value text and the layout resource id that selects how the
 * row is drawn. The two-argument form leaves the value empty.
 */
package com.jalmeto.cadrage.viewfinder.adapter.objects;

public class PreferenceAdapterObject {
	
	public String title;
	public String field;
	public int layout;
	
	public PreferenceAdapterObject(String title, String field, int layout) {
		super();
		
		this.title = title;
		this.field = field;
		this.layout = layout;
		
	}
	
	
	
	public PreferenceAdapterObject(String title, int layout) {
		super();
		
		this.title = title;
		this.field = "";
		this.layout = layout;
		
	}
	
	
	
	
}
