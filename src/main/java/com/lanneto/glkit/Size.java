/*
 * A mutable pair of float dimensions, width and height.
 */
package com.lanneto.glkit;

public class Size {
	public float width;
	public float height;

	public Size(float width, float height) {
		this.width = width;
		this.height = height;
	}
}
