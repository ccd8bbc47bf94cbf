package com.jalmeto.cadrage.gallery.view;

/**
 * The full-screen picture view. The full-screen gallery only declares a field of this type; it
 * shows its pictures with the pager's own image views.
 */
public class GalleryView {
}
