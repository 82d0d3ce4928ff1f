/*
 * Integer ids 0 to 2 for three triangle drawing modes.
 */
package com.lanneto.glkit;

public class PrimitiveType
{
	public static void Assert(int value)
	{
		return;
	}

	public static final int Triangles = 0;
	public static final int TriangleStrip = 1;
	public static final int TriangleFan = 2;
}
