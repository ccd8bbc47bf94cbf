/*
 * Lets code that holds the grid adapter put a dragged item back.
 */
package com.jalmeto.cadrage.gallery.NewGallery.Overview;

public interface IDragInterceptor {
	
	public void wrongDrop();
}
