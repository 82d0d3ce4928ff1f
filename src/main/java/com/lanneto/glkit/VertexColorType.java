/*
 * Type codes indexing VertexBuffer's color table: 0 adds no floats, 1 adds four per vertex.
 */
package com.lanneto.glkit;

public class VertexColorType {
	public static final int None = 0;
	public static final int RGBA = 1;
	
	public static void Assert(int vertexColorType) {
		
	}
}
