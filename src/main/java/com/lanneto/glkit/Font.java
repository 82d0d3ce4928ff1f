/*
 * Font constructors chain downward, defaulting charAdvance to 0 and then lineHeight to 16 before
 * reaching the five-argument constructor.
 */
package com.lanneto.glkit;

import java.util.Vector;

public class Font
{
	public Font(Vector<FontChar> chars, String charMap, Texture texture)
	{
		this(chars, charMap, texture, 0.0f);
	}
	
	public Font(Vector<FontChar> chars, String charMap, Texture texture, float charAdvance)
	{
		this(chars, charMap, texture, charAdvance, 16.0f);
	}

	public Font(Vector<FontChar> chars, String charMap, Texture texture,
	        float charAdvance, float lineHeight)
	{
	}
}
