/*
 * Holds one camera format: long and short names, aspect ratio text, width, height, anamorphic
 * factor, id and a status code. CadragePreset reads its id, name and ratio.
 * CameraFormatSimulationInfo reads its width, height and anamorphic factor to compute view angles.
 */
package com.jalmeto.cadrage.viewfinder.objects;

/**
 * Container class for a Camera Format with all its data
 */

public class CameraFormat {

    private String formatName;

    private String formatNameShort;

    /**
     * These are the values meant for formatStatus. The class itself never checks or changes the
     * status beyond the plain setter.
     */
    public static final int STATUS_ORIGINAL = 0;
    public static final int STATUS_INSERTED = 1;
    public static final int STATUS_UPDATED = 2;
    private String formatAspectRatio;
    /**
     * Multiplies the width in CameraFormatSimulationInfo's horizontal angle, so a factor of 2
     * doubles the width used there while the height stays as is.
     */
    private float formatAnamorphic;
    private float formatWidth;
    private float formatHeight;
    /**
     * CadragePreset copies this id into its formatID when built from a CameraFormat.
     */
    private int formatid;
    private int formatStatus; // one of the STATUS_* constants


    public CameraFormat(int formatid, String formatName, String formatNameShort, String formatAspectRatio,
                        float formatAnamorphic, float formatWidth, float formatHeight, int formatStatus) {

        this.formatid = formatid;
        this.formatName = formatName;
        this.formatNameShort = formatNameShort;
        this.formatAspectRatio = formatAspectRatio;
        this.formatAnamorphic = formatAnamorphic;
        this.formatWidth = formatWidth;
        this.formatHeight = formatHeight;
        this.formatStatus = formatStatus;
    }

    /**
     * Leaves every field at its Java default: null strings, zero numbers, and status 0, which
     * equals STATUS_ORIGINAL.
     */
    public CameraFormat() {

    }

    public String getFormatAspectRatio() {
        return formatAspectRatio;
    }

    public void setFormatAspectRatio(String formatAspectRatio) {
        this.formatAspectRatio = formatAspectRatio;
    }

    public float getFormatAnamorphic() {
        return formatAnamorphic;
    }

    public void setFormatAnamorphic(float formatAnamorphic) {
        this.formatAnamorphic = formatAnamorphic;
    }

    public float getFormatWidth() {
        return formatWidth;
    }

    public void setFormatWidth(float formatWidth) {
        this.formatWidth = formatWidth;
    }

    public float getFormatHeight() {
        return formatHeight;
    }

    public void setFormatHeight(float formatHeight) {
        this.formatHeight = formatHeight;
    }

    public int getFormatid() {
        return formatid;
    }

    public void setFormatid(int formatid) {
        this.formatid = formatid;
    }


    public String getFormatName() {
        return formatName;
    }


    public void setFormatName(String formatName) {
        this.formatName = formatName;
    }

    public int getFormatStatus() {
        return formatStatus;
    }

    public void setFormatStatus(int formatStatus) {
        this.formatStatus = formatStatus;
    }

    public String getFormatNameShort() {
        return formatNameShort;
    }

    public void setFormatNameShort(String formatNameShort) {
        this.formatNameShort = formatNameShort;
    }
}
