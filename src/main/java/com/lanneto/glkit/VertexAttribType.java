/*
 * Names attribute slots 0, 1 and 2, which VertexBuffer.bind feeds with position, UV and color
 * data.
 */
package com.lanneto.glkit;

public class VertexAttribType {
	public static final int Position = 0;
	public static final int TexCoord0 = 1;
	public static final int Color = 2;
	
	public static void Assert(int vertexAttribType) {
		
	}
}
