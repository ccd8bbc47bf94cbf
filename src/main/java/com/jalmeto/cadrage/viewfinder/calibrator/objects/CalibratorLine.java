/*
 * Measured segment between two points, filled in order, first p1 then p2. Once both exist, the
 * Euclidean distance is stored and the line counts as finished.
 */
package com.jalmeto.cadrage.viewfinder.calibrator.objects;

public class CalibratorLine
{
	private Float length;  
	private Point p1;
	private Point p2;
	private boolean finished;
	
	public CalibratorLine()
	{
		length = 0f;
		p1 = null;
		p2 = null;
		finished = false;
	}
	
	/**
	 * Computes the length at once but leaves finished false, so isfinished reports true only after
	 * setPoint.
	 */
	public CalibratorLine(Point p1, Point p2)
	{
		this.p1 = p1;
		this.p2 = p2;
		this.calculateLength();
	}
	
	public Point getP1()
	{
		return p1;
	}
	
	public Point getP2()
	{
		return p2;
	}
	
	public void clearP1()
	{
		p1 = null;
		length = 0f;
	}
	
	public void clearP2()
	{
		p2 = null;
		length = 0f;
		finished = false;
	}
	
	private void calculateLength()
	{
		// Example: points (0,0) and (3,4) give sqrt(9 + 16) = 5.
		length = (float)Math.sqrt((p1.x - p2.x) * (p1.x - p2.x) + (p1.y - p2.y) * (p1.y - p2.y)); 
	}
	
	/**
	 * A call when both points are already set changes nothing. If the two points coincide, the
	 * length stays 0, yet the first check still marks the line finished.
	 */
	public void setPoint(Point p)
	{
		if(p1 == null)
			p1 = p;
		else if(p2 == null)
			p2 = p;
		
		if(p1 != null && p2 != null && length == 0f)
		{
			calculateLength();
			finished = true;
		}
		
		if(p1 != null && p2 != null && length != 0f)
			finished = true;
	}
	
	public float getLength()
	{
		return length;
	}
	
	public void clearData()
	{
		length = 0f;
		p1 = null;
		p2 = null;
		finished = false;
	}
	
	public boolean isfinished()
	{
		return finished;
	}
}
