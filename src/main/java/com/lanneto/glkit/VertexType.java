/*
 * Type codes indexing VertexBuffer's position table: 0 gives two floats per vertex, 1 gives three.
 */
package com.lanneto.glkit;

public class VertexType {
	public static final int Dim2 = 0;
	public static final int Dim3 = 1;
	
	public static void Assert(int vertexType) {
		
	}
}
