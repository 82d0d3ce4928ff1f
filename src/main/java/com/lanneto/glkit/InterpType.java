/*
 * Interpolation modes stored per particle. ParticleEngine uses them to index its six-entry
 * VertexShadersMap, so the values run 0 to 5 and _Count is 6.
 */
package com.lanneto.glkit;

public class InterpType
{
	public static void Assert(int value)
	{
		return;
	}

	public static final int Linear = 0;
	public static final int Hermite = 1;
	public static final int Sinerp = 2;
	public static final int Coserp = 3;
	public static final int Boing = 4;
	public static final int Fireworks = 5;

	public static final int _Count = 6;
}
