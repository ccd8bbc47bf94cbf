/*
 * Holds one camera's horizontal and vertical view angles in degrees and its focal length. It also
 * carries a flag that CadrageCameraSpecsNew raises when the measured angles were replaced by
 * fallback values.
 */
package com.jalmeto.cadrage.viewfinder.util.CadrageCamera.initConfig.CadrageCamera;

public class CadrageCameraSensorParameter {

	private float HorizontalViewAngle;
	private float VerticalViewAngle;
	private float FocalLength;
	private boolean ParameterError;

	public CadrageCameraSensorParameter(float horizontalViewAngle,
			float verticalViewAngle, float focalLength) {
		HorizontalViewAngle = horizontalViewAngle;
		VerticalViewAngle = verticalViewAngle;
		FocalLength = focalLength;
		// A newly built parameter set counts as measured; only the fallback path in
		// CadrageCameraSpecsNew sets the flag afterwards.
		ParameterError = false;
	}
	
	public boolean isParameterError() {
		return ParameterError;
	}

	public void setParameterError(boolean parameterError) {
		ParameterError = parameterError;
	}

	public float getHorizontalViewAngle() {
		return HorizontalViewAngle;
	}
	public void setHorizontalViewAngle(float horizontalViewAngle) {
		HorizontalViewAngle = horizontalViewAngle;
	}
	public float getVerticalViewAngle() {
		return VerticalViewAngle;
	}
	public void setVerticalViewAngle(float verticalViewAngle) {
		VerticalViewAngle = verticalViewAngle;
	}
	public float getFocalLength() {
		return FocalLength;
	}
	public void setFocalLength(float focalLength) {
		FocalLength = focalLength;
	}
}
