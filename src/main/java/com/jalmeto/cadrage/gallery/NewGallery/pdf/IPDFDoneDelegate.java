package com.jalmeto.cadrage.gallery.NewGallery.pdf;

/** interface which Activity is calling (create pdf) has to implement */

public interface IPDFDoneDelegate {

    /**
     * Receives the full path of the written file after the progress dialog is dismissed.
     */
    public void finishedPDFCreation(String filename);

}
