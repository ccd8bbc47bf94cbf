package com.jalmeto.cadrage.gallery.view;

/**
 * Shows or hides the bars laid over a full-screen gallery picture.
 */
public interface IGalleryDelegate {
    public void bringOverlayToFront();
    public void sendOverlayToBack();
}
