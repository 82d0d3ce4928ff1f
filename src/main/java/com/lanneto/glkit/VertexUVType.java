/*
 * Type codes indexing VertexBuffer's UV table: 0 adds no floats, 1 adds two per vertex.
 */
package com.lanneto.glkit;

public class VertexUVType {
	public static final int None = 0;
	public static final int Dim2 = 1;
	
	public static void Assert(int vertexUVType) {
		
	}
}
