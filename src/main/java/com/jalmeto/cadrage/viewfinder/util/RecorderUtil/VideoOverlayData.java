/*
 * Mutable holder for overlay text; a null adapterName makes VideoOverlayHelper use its shorter
 * layout without an adapter line.
 */
package com.jalmeto.cadrage.viewfinder.util.RecorderUtil;

public class VideoOverlayData {

    public String formatString;
    public String adapterName;
    public float focalLength;

    public VideoOverlayData(String formatString, float focalLength, String adapterName) {
        this.formatString = formatString;
        this.focalLength = focalLength;
        this.adapterName = adapterName;
    }
}
