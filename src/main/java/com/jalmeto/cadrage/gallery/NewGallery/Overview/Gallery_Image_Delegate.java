/*
 * Callbacks reporting a selected item index and the current selection size.
 */
package com.jalmeto.cadrage.gallery.NewGallery.Overview;

public interface Gallery_Image_Delegate {
	public void imageSelected(int item);

	public void selectionUpdate(int selectionSize);
}
