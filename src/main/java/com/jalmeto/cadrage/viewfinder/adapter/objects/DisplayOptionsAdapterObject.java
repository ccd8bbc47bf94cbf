/*
 * Holds one display option's title and on/off flag as a mutable pair, the entry type that
 * DisplayOptionsAdapterList builds six of.
 */
package com.jalmeto.cadrage.viewfinder.adapter.objects;

public class DisplayOptionsAdapterObject {
	
	
	private String title;
	private Boolean isSet;

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public Boolean getIsSet() {
		return isSet;
	}
	public void setIsSet(Boolean isSet) {
		this.isSet = isSet;
	}
	public DisplayOptionsAdapterObject(String title, Boolean isSet) {
		this.title = title;
		this.isSet = isSet;
	}
}
