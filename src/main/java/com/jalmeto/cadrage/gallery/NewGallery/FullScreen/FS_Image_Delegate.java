/*
 * Callbacks FullScreenImageAdapter fires when a page's image or play button is tapped.
 */
package com.jalmeto.cadrage.gallery.NewGallery.FullScreen;

public interface FS_Image_Delegate {
    public void onImageClicked();
    public void playButtonClicked();
}
