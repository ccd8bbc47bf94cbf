package com.jalmeto.cadrage.gallery.DragNDropListView;

import android.graphics.Bitmap;

/**
 * One cell of the gallery grid: a picture's id and the details shown with its thumbnail.
 * projectId and position are its project link (both 0 in the main gallery). A dummy object is
 * the empty placeholder shown while a cell is dragged. Objects compare by identity.
 */
public class DADListObject {

    private Bitmap thumb;
    private String camFormat;
    private String date;
    private String focalLength;
    private String caption;
    private long imageId;
    private long projectId;
    private int position;
    private String lensAdapter;
    public boolean isDummy;
    public boolean isVideo;
    public String videoDuration;

    /**
     * The drag placeholder.
     */
    public DADListObject() {
        isDummy = true;
    }

    public DADListObject(Bitmap thumb, String camFormat, String date, String focalLength, String caption,
                         long imageId, long projectId, int position, String lensAdapter, boolean isDummy,
                         boolean isVideo, String videoDuration) {
        this.thumb = thumb;
        this.camFormat = camFormat;
        this.date = date;
        this.focalLength = focalLength;
        this.caption = caption;
        this.imageId = imageId;
        this.projectId = projectId;
        this.position = position;
        this.lensAdapter = lensAdapter;
        this.isDummy = isDummy;
        this.isVideo = isVideo;
        this.videoDuration = videoDuration;
    }

    public long getImageId() {
        return imageId;
    }

    public String getCamFormat() {
        return camFormat;
    }

    public String getDate() {
        return date;
    }

    public String getFocalLength() {
        return focalLength;
    }

    public void setFocalLength(String focalLength) {
        this.focalLength = focalLength;
    }

    public String getCaption() {
        return caption;
    }

    public String getLensAdapter() {
        return lensAdapter;
    }

    public void setLensAdapter(String lensAdapter) {
        this.lensAdapter = lensAdapter;
    }
}
