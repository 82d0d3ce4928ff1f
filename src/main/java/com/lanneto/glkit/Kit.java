/*
 * Shared constants and a soft assertion. When DEBUG is set and the condition is false, Assert logs
 * the given text through LogUtility.e and then returns rather than throwing.
 */
package com.lanneto.glkit;

import com.lanneto.joomo.utils.LogUtility;

public class Kit
{
	public static final String LOG_TAG = "PMGLKit";
	public static final int SIZEOF_GLINT = 4;
	public static final int SIZEOF_GLFLOAT = 4;
	public static final boolean DEBUG = true;

	public static void Assert(boolean condition, String format)
	{
		if (DEBUG && condition != true)
			LogUtility.e(LOG_TAG, "com.lanneto.glkit Assertion: " + format);

		return;
	}
}
