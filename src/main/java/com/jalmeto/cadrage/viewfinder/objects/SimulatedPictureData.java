/*
 * Works out how many pixels of a real phone photo cover the field of view of the camera format
 * being simulated. The constructor builds a CameraInfo from the photo size and the camera's view
 * angles and focal length, then converts the simulated format's angles into pixel dimensions.
 * changeSettings swaps the format and repeats the calculation against the same photo data. The
 * class also carries save options such as compression rate, project name and save location.
 */
package com.jalmeto.cadrage.viewfinder.objects;

import android.os.Environment;

import java.io.File;

public class SimulatedPictureData {

    private Size realpictureSize;
    private CameraParameters parameters;
    private CameraInfo picInfo;
    private int camDisplayOrientation;
    private int compressRate;
    private int savingLocation;
    private String projectName;
    private float wideAdapter;
    private int SimulatedPicHeight;
    private int SimulatedPicWidth;
    private CameraFormatSimulationInfo simFormatInfo;

    /**
     * Intermediate sizes left over from the most recent calculation; only the pixel counts derived
     * from them are exposed.
     */
    private double PhoneTargetHeight;
    private double PhoneTargeWidth;

    public SimulatedPictureData(Size realpictureSize, CameraFormatSimulationInfo simFormatInfo, CameraParameters parameters, int savingLocation, int compressRate, String projectName, float wideAdapter, int camDisplayOrientation) {
        this.savingLocation = savingLocation;
        this.compressRate = compressRate;
        this.projectName = projectName;
        this.camDisplayOrientation = camDisplayOrientation;
        this.realpictureSize = realpictureSize;
        this.parameters = parameters;
        // picInfo has to exist before the two calculations below, because both read its focal
        // length and pixel size.
        this.picInfo = new CameraInfo(realpictureSize.width, realpictureSize.height, this.parameters.getVerticalViewAngle(), this.parameters.getHorizontalViewAngle(), this.parameters.getFocalLength(), wideAdapter);
        this.wideAdapter = wideAdapter;
        this.simFormatInfo = simFormatInfo;
        this.SimulatedPicWidth = calculateFormatWidth(this.simFormatInfo, this.picInfo);
        this.SimulatedPicHeight = calculateFormatHeight(this.simFormatInfo, this.picInfo);
    }

    public float getWideAdapter() {
        return wideAdapter;
    }

    public CameraParameters getParameters() {
        return parameters;
    }

    public Size getRealpictureSize() {
        return realpictureSize;
    }

    public void setSavingLocation(int savingLocation) {
        this.savingLocation = savingLocation;
    }

    public int getCamDisplayOrientation() {
        return camDisplayOrientation;
    }

    public void setCamDisplayOrientation(int camDisplayOrientation) {
        this.camDisplayOrientation = camDisplayOrientation;
    }

    public int getCompressRate() {
        return compressRate;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public void setCompressRate(int compressRate) {
        this.compressRate = compressRate;
    }

    private int calculateFormatHeight(CameraFormatSimulationInfo _simFormatInfo, CameraInfo _picInfo) {
        // Converts the half-angle from degrees to radians and takes the full height that angle
        // spans at the focal length, then divides it by the height of one pixel. For example, a
        // focal length of 4 and a vertical angle of 90 give 2 * 4 * tan(45°) = 8, and with a pixel
        // height of 0.002 that rounds to 4000 pixels.
        PhoneTargetHeight = 2 * _picInfo.getFocalLength() * Math.tan(((_simFormatInfo.getVertangle() / 2.0)) * (Math.PI / 180));
        return (int) Math.round(PhoneTargetHeight / _picInfo.getSinglePixH());
    }

    private int calculateFormatWidth(CameraFormatSimulationInfo _simFormatInfo, CameraInfo _picInfo) {
        // The same calculation as the height, using the horizontal angle and the pixel width.
        PhoneTargeWidth = 2 * _picInfo.getFocalLength() * Math.tan(((_simFormatInfo.getHorangle() / 2.0)) * (Math.PI / 180));
        return (int) Math.round((PhoneTargeWidth) / _picInfo.getSinglePixW());
    }

    public int getsimPicHeight() {
        return SimulatedPicHeight;
    }

    public int getsimPicWidth() {
        return SimulatedPicWidth;
    }

    /**
     * Only the simulated format changes; the photo size, camera parameters and picInfo stay as
     * they were built in the constructor.
     */
    public void changeSettings(CameraFormatSimulationInfo _simFormatInfo) {
        this.simFormatInfo = _simFormatInfo;
        this.SimulatedPicWidth = calculateFormatWidth(this.simFormatInfo, this.picInfo);
        this.SimulatedPicHeight = calculateFormatHeight(this.simFormatInfo, this.picInfo);
    }

    public CameraFormat getCameraFormat() {
        return simFormatInfo.getCameraFormat();
    }

    /**
     * Returns the simulated format's focal length, not the phone camera's focal length used in the
     * calculations.
     */
    public double getFocalLength() {
        return simFormatInfo.getFocalLength();
    }

    public CameraFormatSimulationInfo getCameraSimulationInfo() {
        return simFormatInfo;
    }

    public Size getPictureSize() {
        return realpictureSize;
    }

    /**
     * Only location 0 gives a path, a fixed folder under the external storage directory; any other
     * value returns null.
     */
    public String getSavingLocation() {
        String dirname = null;
        if (this.savingLocation == 0) {
            dirname = Environment.getExternalStorageDirectory().getPath()
                    + File.separatorChar
                    + "examplestudio" + File.separatorChar + "cadrage" + File.separatorChar + "CadrageSnapshots";
            File dir = new File(dirname);
            dirname = dir.getAbsolutePath();
        }

        return dirname;
    }

}
