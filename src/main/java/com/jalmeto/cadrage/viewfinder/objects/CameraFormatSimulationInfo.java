/*
 * Computes the horizontal and vertical view angles, in degrees, of a camera format at a given
 * focal length and lens adapter factor. The constructor and setFormat take the size and anamorphic
 * factor from the CameraFormat. setFocalLength, setLensAdapter and setFormat each recompute both
 * angles with the same formula, so the stored angles follow the latest of these calls.
 */
package com.jalmeto.cadrage.viewfinder.objects;

public class CameraFormatSimulationInfo {

    private CameraFormat camFormat;
    private double height;
    private double width;
    private double ratio;
    private double horangle;
    private double vertangle;
    private double focalLength;
    private float anamorphic;
    private float lensAdapter;

    public CameraFormatSimulationInfo(CameraFormat camFormat, double focalLength, float lensAdapter) {
        this.camFormat = camFormat;

        this.lensAdapter = lensAdapter;
        height = camFormat.getFormatHeight();
        width = camFormat.getFormatWidth();

        this.focalLength = focalLength;
        // Width over height: 36 by 24 gives 1.5. Only the constructor and setFormat compute it.
        ratio = width / height;
        anamorphic = camFormat.getFormatAnamorphic();


        // Angle = 2 * atan(size / (2 * focal length * adapter)), converted to degrees. The adapter
        // scales the focal length and the anamorphic factor scales the width. For example, width
        // 36, factor 1, focal length 18 and adapter 1 give atan(1) = 45, so 90 degrees.
        horangle = Math.atan(anamorphic*width / (2.0 * this.focalLength*lensAdapter)) * 2 * 180 / Math.PI;
        vertangle = Math.atan(height / (2.0 * this.focalLength*lensAdapter)) * 2 * 180 / Math.PI;

    }

    public CameraFormat getCameraFormat(){
        return camFormat;
    }

    public double getHeight() {
        return height;
    }

    /**
     * Only stores the value. Ratio and angles keep their old values until setFocalLength,
     * setLensAdapter or setFormat runs.
     */
    public void setHeight(double pHeight) {
        this.height = pHeight;
    }

    public double getWidth() {
        return this.width;
    }

    public void setWidth(double pWidth) {
        this.width = pWidth;
    }

    public double getFocalLength() {
        return this.focalLength;
    }

    public void setFocalLength(double pFocalLength) {
        this.focalLength = pFocalLength;
        horangle = Math.atan(anamorphic*width / (2.0 * this.focalLength*this.lensAdapter)) * 2 * 180 / Math.PI;
        vertangle = Math.atan(height / (2.0 * this.focalLength*this.lensAdapter)) * 2 * 180 / Math.PI;

    }

    public double getRatio() {
        return ratio;
    }

    public double getHorangle() {
        return horangle;
    }

    public double getVertangle() {
        return vertangle;
    }
    public float getAnamorphic() {
        return anamorphic;
    }

    public void setLensAdapter(float pLensAdapter) {

        this.lensAdapter = pLensAdapter;
        horangle = Math.atan(anamorphic*width / (2.0 * this.focalLength*pLensAdapter)) * 2 * 180 / Math.PI;
        vertangle = Math.atan(height / (2.0 * this.focalLength*pLensAdapter)) * 2 * 180 / Math.PI;

    }

    /**
     * Keeps the current lens adapter factor while taking the new size, ratio and anamorphic factor
     * from the format.
     */
    public void setFormat(CameraFormat pCamFormat, double pFocalLength){
        this.camFormat = pCamFormat;
        height = pCamFormat.getFormatHeight();
        width = pCamFormat.getFormatWidth();

        this.focalLength = pFocalLength;
        ratio = width / height;
        anamorphic = pCamFormat.getFormatAnamorphic();


        horangle = Math.atan(anamorphic*width / (2.0 * this.focalLength*this.lensAdapter)) * 2 * 180 / Math.PI;
        vertangle = Math.atan(height / (2.0 * this.focalLength*this.lensAdapter)) * 2 * 180 / Math.PI;

    }
}
