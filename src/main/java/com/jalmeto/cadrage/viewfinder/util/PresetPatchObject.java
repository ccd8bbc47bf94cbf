/*
 * Pairs a numeric id with a format name in two public mutable fields.
 */
package com.jalmeto.cadrage.viewfinder.util;

public class PresetPatchObject {
	
	public long pid;
	public String formatName;
	
	public PresetPatchObject(long mpid, String mformatSelectName){
		this.pid = mpid;
		this.formatName = mformatSelectName;
		
	}

}
