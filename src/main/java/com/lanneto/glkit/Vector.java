/*
 * Holds a pair of public float components, dx and dy, defaulting to zero.
 */
package com.lanneto.glkit;

public class Vector {
	public float dx;
	public float dy;
	
	public Vector() {
		this.dx = 0.0f;
		this.dy = 0.0f;
	}
	
	public Vector(float newDx, float newDy) {
		this.dx = newDx;
		this.dy = newDy;
	}
}
