/*
 * Rectangle made of an origin Point and a Size. copy builds a new Point and Size from their
 * values, so the copy shares neither object.
 */
package com.lanneto.glkit;

public class Rect
{
	public Point origin;
	public Size size;

	public Rect(float x, float y, float width, float height)
	{
		this.origin = new Point(x, y);
		this.size = new Size(width, height);
	}
	
	public Rect copy()
	{
		return new Rect(this.origin.x, this.origin.y, this.size.width, this.size.height);
	}
}
