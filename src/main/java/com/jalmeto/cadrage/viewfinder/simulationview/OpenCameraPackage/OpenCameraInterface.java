/*
 * Holds camera preferences as plain values behind getters and setters: picture and preview size,
 * focus mode and distance, flash mode, exposure compensation, camera id and a fake-flash flag. It
 * also relays capture events to an IOpenCameraDelegate. Setters store values as given, with no
 * checks, and getters return them unchanged. The three event methods pass straight through to the
 * delegate supplied at construction.
 */
package com.jalmeto.cadrage.viewfinder.simulationview.OpenCameraPackage;

import android.content.Context;

import java.util.Date;

public class OpenCameraInterface {
    /**
     * Focus-mode values meant for setFocusPref; getFocusPref returns whichever string was last
     * set, or null before any call.
     */
    public static String FOCUS_MODE_AUTO = "focus_mode_auto";
    public static String FOCUS_MODE_CONTINUOUS = "focus_mode_continuous_picture";
    public static String FOCUS_MODE_MANUAL = "focus_mode_manual2";

    /**
     * Flash-mode values meant for setFlashPref; getFlashPref returns null until one is set.
     */
    public static String FLASH_MODE_ALWAYS = "flash_on";
    public static String FLASH_MODE_AUTO = "flash_auto";
    public static String FLASH_MODE_OFF = "flash_off";

    private IOpenCameraDelegate mDelegate;
    private Context context;
    private CameraController.Size pictureSize;
    private CameraController.Size previewSize;
    private boolean Camera2FakeFlash;
    private int CameraIdPref;
    /**
     * Only this flag is given a start value (true, in the constructor); the other preferences keep
     * Java defaults (null, 0, 0.0f, false) until their setters run.
     */
    private boolean TakeNewPhoto;
    private String FocusPref;
    private float FocusDistancePref;
    private String FlashPref;
    private int ExposureCompensationPref;

    public OpenCameraInterface(IOpenCameraDelegate delegate,Context context){
        mDelegate = delegate;
        this.context = context;
        TakeNewPhoto = true;
    }

    public CameraController.Size getPictureSize() {
        return pictureSize;
    }

    public void setPictureSize(CameraController.Size pictureSize) {
        this.pictureSize = pictureSize;
    }

    public CameraController.Size getPreviewSize() {
        return previewSize;
    }

    public void setPreviewSize(CameraController.Size previewSize) {
        this.previewSize = previewSize;
    }

    /**
     * Returns the flag last stored by setTakeNewPhoto, which is true right after construction.
     */
    public boolean canTakeNewPhoto() {
        return TakeNewPhoto;
    }

    public void setTakeNewPhoto(boolean takeNewPhoto) {
        TakeNewPhoto = takeNewPhoto;
    }

    public String getFocusPref() {
        return FocusPref;
    }

    public void setFocusPref(String focusPref) {
        FocusPref = focusPref;
    }

    public float getFocusDistancePref() {
        return FocusDistancePref;
    }

    public void setFocusDistancePref(float focusDistancePref) {
        FocusDistancePref = focusDistancePref;
    }

    public String getFlashPref() {
        return FlashPref;
    }

    public void setFlashPref(String flashPref) {
        FlashPref = flashPref;
    }

    public int getExposureCompensationPref() {
        return ExposureCompensationPref;
    }

    public void setExposureCompensationPref(int exposureCompensationPref) {
        ExposureCompensationPref = exposureCompensationPref;
    }

    public boolean useCamera2FakeFlash() {
        return Camera2FakeFlash;
    }

    public void setCamera2FakeFlash(boolean camera2FakeFlash) {
        Camera2FakeFlash = camera2FakeFlash;
    }

    public int getCameraIdPref() {
        return CameraIdPref;
    }

    public void setCameraIdPref(int cameraIdPref) {
        CameraIdPref = cameraIdPref;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Each event below goes to mDelegate with no null check, so the constructor needs a non-null
     * delegate before any event arrives.
     */
    public void onCaptureStarted() {
        mDelegate.onCaptureStarted();
    }

    public void onPictureCompleted() {
        mDelegate.onPictureCompleted();
    }

    /**
     * Returns the delegate's own answer unchanged.
     */
    public boolean onPictureTaken(byte[] data,Date d) {
       return mDelegate.onPictureTaken(data,d);
    }
}
