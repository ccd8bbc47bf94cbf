/*
 * Callback DropBoxListUploader calls after an upload succeeds while more files follow.
 */
package com.jalmeto.cadrage.gallery.NewGallery.DropBox2;

public interface DBListUploaderDelegate {
    public void nextFile();
}
