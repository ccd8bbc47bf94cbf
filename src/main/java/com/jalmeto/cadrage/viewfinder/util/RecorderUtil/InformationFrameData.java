package com.jalmeto.cadrage.viewfinder.util.RecorderUtil;

/**
 * Text lines drawn by InformationFrameHelper. A null formatName or timeString is replaced by a
 * placeholder. Null adapter or locationString removes that line.
 */
public class InformationFrameData {

    public String formatName; // Should be in the Style (Size/Look)
    public String timeString; // zBs 22-02-2018  -  21:16
    public String focalLengthString; // zBs 50mm f/1.8
    public String locationString; // zBs Wien, StÃ¤phansdom
    public String adapter; // z.Bs Canon EF

    public InformationFrameData(String formatName, String timeString, String focalLengthString, String locationString, String adapter) {
        this.formatName = formatName;
        this.timeString = timeString;
        this.focalLengthString = focalLengthString;
        this.locationString = locationString;
        this.adapter = adapter;
    }

}
