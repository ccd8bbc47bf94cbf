/*
 * Holds a camera's vertical and horizontal view angles and its focal length exactly as passed in,
 * with plain getters and setters and no checks or derived values.
 */
package com.jalmeto.cadrage.viewfinder.objects;

/**
 * Camera parameter info container class
 */

public class CameraParameters {

    private float VerticalViewAngle;
    private float HorizontalViewAngle;
    private float FocalLength;

    /**
     * The vertical angle comes before the horizontal one, so callers must pass the two in that
     * order.
     */
    public CameraParameters(float verticalViewAngle, float horizontalViewAngle, float zfocalLength) {
        this.VerticalViewAngle = verticalViewAngle;
        this.HorizontalViewAngle = horizontalViewAngle;
        this.FocalLength = zfocalLength;
    }

    public float getFocalLength() {
        return FocalLength;
    }


    public void setFocalLength(float focalLength) {
        this.FocalLength = focalLength;
    }


    public float getVerticalViewAngle() {
        return VerticalViewAngle;
    }

    public void setVerticalViewAngle(float verticalViewAngle) {
        this.VerticalViewAngle = verticalViewAngle;
    }

    public float getHorizontalViewAngle() {
        return HorizontalViewAngle;
    }


    public void setHorizontalViewAngle(float horizontalViewAngle) {
        this.HorizontalViewAngle = horizontalViewAngle;
    }

}
