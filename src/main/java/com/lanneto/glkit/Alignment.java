/*
 * Bit flags for horizontal and vertical alignment that combine with |. For example, Center is
 * HCenter | VCenter = 2 | 16 = 18, and TopLeft is Top | Left = 8 | 1 = 9.
 */
package com.lanneto.glkit;

public class Alignment
{
	public static final int None = 0;
	public static final int Left = 1 << 0;
	public static final int HCenter = 1 << 1;
	public static final int Right = 1 << 2;
	public static final int Center = HCenter | Alignment.VCenter;
	public static final int Top = 1 << 3;
	public static final int VCenter = 1 << 4;
	public static final int Bottom = 1 << 5;
	public static final int TopLeft = Top | Left;
}
