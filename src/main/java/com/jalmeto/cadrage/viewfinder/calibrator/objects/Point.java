package com.jalmeto.cadrage.viewfinder.calibrator.objects;

/**
 * A tapped point of the calibration line, in bitmap pixels.
 */
public class Point
{
	public float x;
	public float y;
	
	public Point(float x, float y)
	{
		this.x = x;
		this.y = y;
	}
}
