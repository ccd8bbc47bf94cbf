/*
 * Called by the project table each time the current project changes.
 */
package com.jalmeto.cadrage.gallery.NewGallery.Overview;

public interface InewProjectActive 
{	
	public void setNewCurrentProject();
}
