/*
 * Plain holder of a title and a value text. The one-argument constructor sets the value to an
 * empty string rather than null.
 */
package com.jalmeto.cadrage.viewfinder.adapter.objects;

public class ListAdapterObject {
	
	public String title;
	public String field;
	
	public ListAdapterObject(String title, String field) {
		super();
		
		this.title = title;
		this.field = field;
		
	}
	
	public ListAdapterObject(String title) {
		super();
		
		this.title = title;
		this.field = "";
		
	}
	
	
	
	
}
