/*
 * Pairs a format's display name with its long id, as the item type that CameraFormatAdapterNew
 * lists, indexes and filters by name.
 */
package com.jalmeto.cadrage.viewfinder.adapter.objects;

public class CameraFormat4Lister {
	String formatString;
	long formatID;
	
	public CameraFormat4Lister(String formatName, long formatID) {
		this.formatString = formatName;
		this.formatID = formatID;
	}

	public String getFormatString() {
		return formatString;
	}

	public void setFormatString(String formatString) {
		this.formatString = formatString;
	}

	public long getFormatID() {
		return formatID;
	}

	public void setFormatID(long formatID) {
		this.formatID = formatID;
	}	
	
}
