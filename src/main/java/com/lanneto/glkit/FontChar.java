/*
 * Eight floats describing one glyph. The constructor sets only x, y, w and h, leaving u1, v1, u2
 * and v2 at 0, and copy carries all eight into a new object.
 */
package com.lanneto.glkit;

public class FontChar
{
	public float x;
	public float y;
	public float w;
	public float h;
	public float u1;
	public float v1;
	public float u2;
	public float v2;

	public FontChar(float x, float y, float w, float h)
	{
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
	}
	
	public FontChar copy()
	{
		FontChar fc = new FontChar(this.x, this.y, this.w, this.h);
		fc.u1 = this.u1;
		fc.v1 = this.v1;
		fc.u2 = this.u2;
		fc.v2 = this.v2;
		return fc;
	}
}
