/*
 * Computes how many preview pixels a simulated camera format's frame covers at one focal length.
 * The format's horizontal and vertical view angles become a target width and height on the phone
 * sensor, via the phone's focal length. Each is then divided by the size of one preview pixel.
 * Both constructors and changeSettings recompute these two sizes. Instances order by simulated
 * focal length, which lets SimulationDataFixed sort them.
 */
package com.jalmeto.cadrage.viewfinder.simulationview;

import com.jalmeto.cadrage.viewfinder.objects.CameraFormat;
import com.jalmeto.cadrage.viewfinder.objects.CameraFormatSimulationInfo;
import com.jalmeto.cadrage.viewfinder.objects.CameraInfo;
import com.jalmeto.cadrage.viewfinder.objects.CameraParameters;
import com.jalmeto.cadrage.viewfinder.objects.Size;

/**
 * Klasse die alle Daten für eine einzige Bildsimulation in sich enthält
 */
public class SimulationDataMax implements Comparable<SimulationDataMax> {
    private int SimulatedFormatWidth;
    private int SimulatedFormatHeight;
    private CameraInfo camInfo;
    private Size OptimalPreviewSize;
    private boolean simulationError = false;
    private double scaleFactorPreview;
    /**
     * Intermediate sensor-size results from the latest calculateFormat call, in the same unit as
     * camInfo's focal length; getInfo reports them.
     */
    private double PhoneTargeWidth;
    private double PhoneTargetHeight;
    private CameraFormatSimulationInfo simFormatInfo;
    private int screenW;
    private int screenH;
    private CameraParameters parameters;

    /**
     * This constructor builds its own CameraInfo from parameters, while the other one shares a
     * CameraInfo passed in, as SimulationDataFixed does.
     */
    public SimulationDataMax(int screenW, int screenH, CameraFormatSimulationInfo simFormatInfo, Size OptimalPreviewSize, CameraParameters parameters, float sensorWidth) {
        this.screenW = screenW;
        this.screenH = screenH;
        this.parameters = parameters;
        this.OptimalPreviewSize = OptimalPreviewSize;
        this.camInfo = new CameraInfo(this.OptimalPreviewSize.width, this.OptimalPreviewSize.height, this.parameters.getVerticalViewAngle(), this.parameters.getHorizontalViewAngle(), this.parameters.getFocalLength(), sensorWidth);
        this.simFormatInfo = simFormatInfo;
        // Both sizes read simFormatInfo and camInfo, so those two must be assigned before these
        // calls.
        this.SimulatedFormatHeight = calculateFormatHeight(this.simFormatInfo, this.camInfo);
        this.SimulatedFormatWidth = calculateFormatWidth(this.simFormatInfo, this.camInfo);
    }

    public SimulationDataMax(CameraInfo camInfo, CameraFormatSimulationInfo simFormatInfo, int screenW, int screenH, Size optimalPreviewSize) {
        this.screenW = screenW;
        this.screenH = screenH;
        this.OptimalPreviewSize = optimalPreviewSize;
        this.camInfo = camInfo;
        this.simFormatInfo = simFormatInfo;
        // As in the first constructor, the sizes depend on camInfo and simFormatInfo being set
        // just above.
        this.SimulatedFormatHeight = calculateFormatHeight(this.simFormatInfo, this.camInfo);
        this.SimulatedFormatWidth = calculateFormatWidth(this.simFormatInfo, this.camInfo);
    }

    public Size getPreviewSize() {
        return this.OptimalPreviewSize;
    }

    public double getScaleFactorPreview() {
        return this.scaleFactorPreview;
    }

    public CameraInfo getCameraInfos() {
        return this.camInfo;
    }

    public int getSimulationWidth() {
        return this.SimulatedFormatWidth;
    }

    public int getSimulationHeight() {
        return this.SimulatedFormatHeight;
    }

    public int getScreenWidth() {
        return this.screenW;
    }

    public int getScreenHeight() {
        return this.screenH;
    }

    public boolean getSimulationError() {
        return simulationError;
    }

    public CameraFormatSimulationInfo getSimFormatInfo() {
        return this.simFormatInfo;
    }

    /**
     * Keeps camInfo, the screen size and the preview size, and recomputes only the
     * format-dependent sizes.
     */
    public void changeSettings(CameraFormatSimulationInfo simFormatInfo) {
        this.simFormatInfo = simFormatInfo;
        this.SimulatedFormatHeight = calculateFormatHeight(this.simFormatInfo, this.camInfo);
        this.SimulatedFormatWidth = calculateFormatWidth(this.simFormatInfo, this.camInfo);
    }


    public CameraFormat getCameraFormat() {
        return this.simFormatInfo.getCameraFormat();
    }

    /**
     * Target height = focalLength·2·tan(vertAngle/2), with the angle converted from degrees to
     * radians, then divided by camInfo's single-pixel height. Example: focal length 4.0 and angle
     * 53.13° give tan(26.565°) ≈ 0.5, so the target is 4.0·2·0.5 = 4.0; with a pixel height of
     * 0.0025 that is 1600 pixels. Math.round returns a long, which is narrowed to int.
     */
    private int calculateFormatHeight(CameraFormatSimulationInfo simulationInfo, CameraInfo camInfo) {
        PhoneTargetHeight = camInfo.getFocalLength() * 2.0 * Math.tan((simulationInfo.getVertangle() / 2.0) * (Math.PI / 180));
        int SimFormatHeight = (int) Math.round(PhoneTargetHeight / (camInfo.getSinglePixH()));
        return SimFormatHeight;
    }


    /**
     * Same formula using the horizontal angle and camInfo's single-pixel width; it also overwrites
     * PhoneTargeWidth as a side effect.
     */
    private int calculateFormatWidth(CameraFormatSimulationInfo simulationInfo, CameraInfo camInfo) {
        PhoneTargeWidth = camInfo.getFocalLength() * 2.0 * Math.tan((simulationInfo.getHorangle() / 2.0) * (Math.PI / 180));
        int SimFormatWidth = (int) Math.round(PhoneTargeWidth / (camInfo.getSinglePixW()));
        return SimFormatWidth;
    }

    /**
     * Builds multi-line debug text from camInfo, simFormatInfo and the last computed target and
     * pixel sizes.
     */
    public String getInfo() {
        String info = "INFOS: \n\n" +
                "Camera-Infos:+" + " \n" +
                "Focal Length       : " + this.camInfo.getFocalLength() + "\n" +
                "Horicontal Angle  : " + this.camInfo.getHorAngle() + "\n" +
                "Vertical Angle    : " + this.camInfo.getVertAngle() + "\n" +
                "LivePreview Width : " + this.camInfo.getPreviewW() + "\n" +
                "LivePreview Height: " + this.camInfo.getPreviewH() + "\n" +
                "PhoneSensorW      :" + this.camInfo.getPhoneSensorW() + "\n" +
                "PhoneSensorH      :" + this.camInfo.getPhoneSensorH() + "\n" +
                "SinglePixelW      :" + this.camInfo.getSinglePixW() + "\n" +
                "SinglePixelH      :" + this.camInfo.getSinglePixH() + "\n" +
                "\n" +
                " SimulatedFormat Infos:" + "\n" +
                "\n" +
                "Format Size: " + this.simFormatInfo.getWidth() + "x" + this.simFormatInfo.getHeight() + "\n" +
                "FocalLength: " + this.simFormatInfo.getFocalLength() + "\n" +
                "Format AspectRatio\t\t:" + this.simFormatInfo.getRatio() + "\n" +
                "Format Horizontal Angle:" + this.simFormatInfo.getHorangle() + "\n" +
                "Format Vertical Angle\t: " + this.simFormatInfo.getVertangle() + "\n" +
                "Format Phone Target Width:" + PhoneTargeWidth + "\n" +
                "Format Phone Target Height: " + PhoneTargetHeight + "\n" +
                " Simulated Format Size\t:" + SimulatedFormatWidth + "x" + SimulatedFormatHeight + "\n" +
                "\n" +
                "Simulation -Infos: " + "\n";
        return info;
    }

    /**
     * Narrows the format's focal length to float and boxes it, so compareTo can rely on
     * Float.compareTo.
     */
    public Float getFocalLength() {
        return (float) this.simFormatInfo.getFocalLength();
    }

    /**
     * Orders by simulated focal length only, so two entries with length 35 compare as 0 whatever
     * their format.
     */
    @Override
    public int compareTo(SimulationDataMax o) {
        return getFocalLength().compareTo(o.getFocalLength());
    }
}
