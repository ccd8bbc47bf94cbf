/*
 * Plain data holder: the constructor fills every field once. Afterwards only the focal length,
 * caption, comment and adapter name change through setters, along with the two public video
 * fields, which callers write directly. Nothing is validated or converted here, so values come
 * back exactly as they were passed in.
 */
package com.jalmeto.cadrage.gallery.objects;

/**
 * The stored details of one gallery picture or video (a row of the pictures table).
 * Angles, position, heading and date are kept as the text written into the database.
 */
public class PictureInfos {

    private String formatName;
    private String focalLength;
    private String projectName;
    private String horAngel;
    private String verAngle;
    private String longitude;
    private String latitude;
    private String orientation;
    private String captureDate;
    private String cpation;
    /**
     * Paired with oriImageHeight; neither has a setter, so the size is fixed for the object's
     * lifetime.
     */
    private int origImageWidth;
    private int oriImageHeight;
    /**
     * No setter exists, so the id given to the constructor, 0 included, stays for the object's
     * lifetime.
     */
    private long picid;
    private String comment;
    private String adapterName;
    /**
     * Public and without accessors, unlike the other fields, so callers read and set these two
     * directly.
     */
    public boolean isVideo;
    public String videoDuration;

    /**
     * origImageWidth and oriImageHeight are the size of the picture part, without the info strip.
     * picid is the database id (0 for a picture not stored yet); adapterName "None" means no
     * lens adapter.
     */
    public PictureInfos(String formatName, String focalLength, String projectName, String horAngel,
                        String verAngle, String longitude, String latitude, String orientation,
                        String captureDate, String cpation, int origImageWidth, int oriImageHeight,
                        long picid, String comment, String adapterName, boolean isVideo,
                        String videoDuration) {
        // Arguments are stored as given, with no copies or checks, so null strings reach the
        // getters unchanged.
        this.formatName = formatName;
        this.focalLength = focalLength;
        this.projectName = projectName;
        this.horAngel = horAngel;
        this.verAngle = verAngle;
        this.longitude = longitude;
        this.latitude = latitude;
        this.orientation = orientation;
        this.captureDate = captureDate;
        this.cpation = cpation;
        this.origImageWidth = origImageWidth;
        this.oriImageHeight = oriImageHeight;
        this.picid = picid;
        this.comment = comment;
        this.adapterName = adapterName;
        this.isVideo = isVideo;
        this.videoDuration = videoDuration;
    }

    public String getFormatName() {
        return formatName;
    }

    public String getFocalLength() {
        return focalLength;
    }

    /**
     * Changing the focal length does not touch horAngel or verAngle; the stored angles keep their
     * old text.
     */
    public void setFocalLength(String focalLength) {
        this.focalLength = focalLength;
    }

    public String getHorAngel() {
        return horAngel;
    }

    public String getVerAngle() {
        return verAngle;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getOrientation() {
        return orientation;
    }

    public String getCaptureDate() {
        return captureDate;
    }

    public String getCpation() {
        return cpation;
    }

    /**
     * Each setter replaces one field only; no other field is derived from it or updated with it.
     */
    public void setCpation(String cpation) {
        this.cpation = cpation;
    }

    public int getOrigImageWidth() {
        return origImageWidth;
    }

    public int getOriImageHeight() {
        return oriImageHeight;
    }

    public long getPicid() {
        return picid;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getAdapterName() {
        return adapterName;
    }

    public void setAdapterName(String adapterName) {
        this.adapterName = adapterName;
    }
}
