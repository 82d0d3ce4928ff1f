/*
 * A mutable 2D point of floats, at the origin by default.
 */
package com.lanneto.glkit;

public class Point {
	public float x;
	public float y;

	public Point() {
		this.x = 0.0f;
		this.y = 0.0f;
	}

	public Point(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
