package com.jalmeto.cadrage.gallery.objects;

/**
 * The database id of a picture together with the path of its file.
 */
public class PictureFilename {

    private long id;
    private String filename;

    public PictureFilename(long id, String filename) {
        this.id = id;
        this.filename = filename;
    }

    public long getId() {
        return id;
    }

    public String getFilename() {
        return filename;
    }
}
