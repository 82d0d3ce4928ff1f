/*
 * Collision category bits for the ground, normal bubbles and ghost bubbles. Each is a distinct
 * power of two, so they can be combined.
 */
package com.lanneto.bubblesview;

public class CollisionFlags {
	public static final short BubbleGhost = 4;
	public static final short BubbleNormal = 2;
	public static final short Ground = 1;
}
