/*
 * Derives the phone's effective sensor size in mm, and the sensor size covered by one preview
 * pixel, from the camera's view angles, focal length, preview size and a scale factor. All of
 * these are computed once, in the constructor.
 */
package com.jalmeto.cadrage.viewfinder.objects;

/**
 * This class contains a number of properties regarding the mobile's camera.
 * Sensor width horizontal/vertical is measured in mm.
 */

public class CameraInfo {

    private int previewH;
    private int previewW;
    private double vertAngle;
    private double horAngle;
    private double focalLength;

    private double phoneSensorW;
    private double phoneSensorH;
    private double singlePixW;
    private double singlePixH;


    public CameraInfo(int previewW, int previewH, float zvertangle,
                      float zhorangle, float zfocalLength, float prefScalerFactor) {

        this.previewH = previewH;
        this.previewW = previewW;

        this.vertAngle = zvertangle;
        this.horAngle = zhorangle;
        this.focalLength = zfocalLength;

        // Inverts the view-angle formula: size = tan(angle / 2) * 2 * focal length, then divided
        // by prefScalerFactor. For example, 90 degrees, focal length 4 and factor 1 give 1 * 8 = 8
        // mm.
        this.phoneSensorW = (Math.tan(horAngle / 2 * Math.PI/180) * (focalLength * 2)) / prefScalerFactor; //in mm
        this.phoneSensorH = (Math.tan(vertAngle / 2 * Math.PI/180) * (focalLength * 2)) / prefScalerFactor; //in mm

        // Sensor size per preview pixel: 8 mm over 800 pixels gives 0.01 mm.
        this.singlePixW = phoneSensorW / previewW;
        this.singlePixH = phoneSensorH / previewH;
    }

    public double getPhoneSensorW() {
        return this.phoneSensorW;
    }

    public double getPhoneSensorH() {
        return this.phoneSensorH;
    }

    public double getSinglePixW() {
        return singlePixW;
    }

    public double getSinglePixH() {
        return singlePixH;
    }

    public int getPreviewH() {
        return previewH;
    }

    /**
     * The setters only store values. Sensor and pixel sizes stay as the constructor computed them.
     */
    public void setPreviewH(int previewH) {
        this.previewH = previewH;
    }

    public int getPreviewW() {
        return previewW;
    }

    public void setPreviewW(int previewW) {
        this.previewW = previewW;
    }

    public double getVertAngle() {
        return vertAngle;
    }

    public void setVertAngle(float vertAngle) {
        this.vertAngle = vertAngle;
    }

    public double getHorAngle() {
        return horAngle;
    }

    public void setHorAngle(float horAngle) {
        this.horAngle = horAngle;
    }

    public double getFocalLength() {
        return focalLength;
    }

    public void setFocalLength(float focalLength) {
        this.focalLength = focalLength;
    }
}
