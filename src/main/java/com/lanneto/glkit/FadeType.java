/*
 * Fade modes stored per particle. ParticleEngine uses the value to index its four-entry
 * FragmentShadersMap, which matches _Count.
 */
package com.lanneto.glkit;

public class FadeType
{
	public static void Assert(int value)
	{
		return;
	}

	public static final int None = 0;
	public static final int Linear = 1;
	public static final int FromHalf = 2;
	public static final int Fireworks = 3;

	public static final int _Count = 4;
}
