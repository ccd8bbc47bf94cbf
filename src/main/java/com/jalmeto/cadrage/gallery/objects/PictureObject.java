package com.jalmeto.cadrage.gallery.objects;

/**
 * A new picture or video to be stored in the gallery: its file, its details and its thumbnail.
 * picW and picH give the thumbnail size to scale to; they are not stored.
 */
public class PictureObject {

    private byte[] thump;
    private PictureInfos picINfos;
    private String fileName;
    private int picW;
    private int picH;
    public boolean isVideo;
    public String videoDuration;

    /**
     * thump is the PNG thumbnail (may be null and set later with setThump).
     */
    public PictureObject(byte[] thump, PictureInfos picINfos, String fileName, boolean isVideo, String videoDuration) {
        this.thump = thump;
        this.picINfos = picINfos;
        this.fileName = fileName;
        this.isVideo = isVideo;
        this.videoDuration = videoDuration;
    }

    public byte[] getThump() {
        return thump;
    }

    public void setThump(byte[] thump) {
        this.thump = thump;
    }

    public PictureInfos getPicINfos() {
        return picINfos;
    }

    public String getFileName() {
        return fileName;
    }

    public int getPicW() {
        return picW;
    }

    public void setPicW(int picW) {
        this.picW = picW;
    }

    public int getPicH() {
        return picH;
    }

    public void setPicH(int picH) {
        this.picH = picH;
    }
}
