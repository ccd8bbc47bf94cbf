/*
 * Holds a mutable pair of float coordinates, both set on construction.
 */
package com.jalmeto.cadrage.viewfinder.util;

public class PointGL {
	public float x;
	public float y;

	public PointGL (float x1, float y1)
	{
		x = x1;
		y = y1;
	}
}
