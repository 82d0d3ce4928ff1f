/*
 * Uploads interleaved float vertex data into a GL array buffer once, at construction, and draws it
 * with glDrawArrays. Type codes from VertexType, VertexUVType and VertexColorType index the
 * component tables to size each vertex. All three attributes use the same byte stride because they
 * share one record. The shorter constructors default to a triangle strip of 2D positions with 2D
 * UVs and no color. bind points the fixed VertexAttribType slots at this buffer, and draw calls it
 * before each draw.
 */
package com.lanneto.glkit;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class VertexBuffer {
	/**
	 * Indexed by primitiveType: 0 triangles, 1 triangle strip, 2 triangle fan.
	 */
	private static final int[] PrimitiveGLMap = { GLES20.GL_TRIANGLES, GLES20.GL_TRIANGLE_STRIP, GLES20.GL_TRIANGLE_FAN };
	
	/**
	 * Floats per vertex for each type code, indexed by the values of VertexType, VertexUVType and
	 * VertexColorType.
	 */
	private static final int[] VertexComponentCount = { 2, 3 };
	private static final int[] VertexUVComponentCount = { 0, 2 };
	private static final int[] VertexColorComponentCount = { 0, 4 };
	
	private int primitiveType;
	
	private int vertexType;
	private int vertexCount;
	private int vertexStride;
	private int vertexSize;
	
	private int vertexUVType;
	private int vertexUVStride;
	private int vertexUVSize;
	
	private int vertexColorType;
	private int vertexColorStride;
	private int vertexColorSize;
	
	private int vertexBufferId;
	
	public VertexBuffer(float[] vertexData, int vertexCount) {
		this(vertexData, vertexCount, 1);
	}
	
	public VertexBuffer(float[] vertexData, int vertexCount, int primitiveType) {
		this(vertexData, vertexCount, primitiveType, 0);
	}
	
	public VertexBuffer(float[] vertexData, int vertexCount, int primitiveType, int vertexType) {
		this(vertexData, vertexCount, primitiveType, vertexType, 1);
	}
	
	public VertexBuffer(float[] vertexData, int vertexCount, int primitiveType, int vertexType, int vertexUVType) {
		this(vertexData, vertexCount, primitiveType, vertexType, vertexUVType, 0);
	}
	
	public VertexBuffer(float[] vertexData, int vertexCount, int primitiveType, int vertexType, int vertexUVType, int vertexColorType) {
		PrimitiveType.Assert(primitiveType);
		VertexType.Assert(vertexType);
		VertexUVType.Assert(vertexUVType);
		VertexColorType.Assert(vertexColorType);
		
		int[] vertexBufferIDs = new int[1];
		// The native GL call is handed a direct, native-order copy, rewound to position 0 so it
		// reads from the first float.
		FloatBuffer inBuffer = ByteBuffer.allocateDirect(vertexData.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		inBuffer.put(vertexData).position(0);
		
		this.primitiveType = primitiveType;
		this.vertexType = vertexType;
		this.vertexUVType = vertexUVType;
		this.vertexColorType = vertexColorType;
		this.vertexCount = vertexCount;
		
		this.vertexStride = this.vertexUVStride = this.vertexColorStride = 0;
		
		this.vertexSize = VertexComponentCount[vertexType] * 4;
		this.vertexUVSize = VertexUVComponentCount[vertexUVType] * 4;
		this.vertexColorSize = VertexColorComponentCount[vertexColorType] * 4;
		
		// Attributes are interleaved in one record, so every stride is the full record size. 2D
		// position with 2D UV and no color gives 8 + 8 + 0 = 16 bytes; 3D with UV and RGBA gives
		// 12 + 8 + 16 = 36.
		this.vertexStride = this.vertexUVStride = this.vertexColorStride = this.vertexSize + this.vertexUVSize + this.vertexColorSize;
		
		GLES20.glGenBuffers(1, vertexBufferIDs, 0);
		this.vertexBufferId = vertexBufferIDs[0];
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, this.vertexBufferId);
		// Uploads stride * vertexCount bytes, so vertexData must hold at least that many bytes of
		// floats; four 16-byte vertices need 16 floats. The buffer stays bound after construction.
		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, this.vertexStride * vertexCount, inBuffer, GLES20.GL_STATIC_DRAW);
	}
	
	public void bind() {
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, this.vertexBufferId);
		GLES20.glEnableVertexAttribArray(VertexAttribType.Position);
		GLES20.glVertexAttribPointer(VertexAttribType.Position, VertexComponentCount[this.vertexType], GLES20.GL_FLOAT, false, this.vertexStride, 0);
		// offset counts floats and is turned into bytes with * 4: UVs start after the position
		// components, and color starts after the UVs.
		int offset = VertexComponentCount[this.vertexType];
		
		if(this.vertexUVType != 0) {
			GLES20.glEnableVertexAttribArray(VertexAttribType.TexCoord0);
			GLES20.glVertexAttribPointer(VertexAttribType.TexCoord0, VertexUVComponentCount[this.vertexUVType], GLES20.GL_FLOAT, false, this.vertexUVStride, offset * 4);
			offset += VertexUVComponentCount[this.vertexUVType];
		} else {
			// Unused arrays are disabled so a pointer left by another buffer is not read.
			GLES20.glDisableVertexAttribArray(VertexAttribType.TexCoord0);
		}
		
		if(this.vertexColorType != 0) {
			GLES20.glEnableVertexAttribArray(VertexAttribType.Color);
			GLES20.glVertexAttribPointer(VertexAttribType.Color, VertexColorComponentCount[this.vertexColorType], GLES20.GL_FLOAT, false, this.vertexColorStride, offset * 4);
		} else {
			GLES20.glDisableVertexAttribArray(VertexAttribType.Color);
		}
	}
	
	public void dispose() {
		if(this.vertexBufferId != 0) {
			GLES20.glDeleteBuffers(1, new int[] { this.vertexBufferId }, 0);
		}
	}
	
	public void draw() {
		this.bind();
		GLES20.glDrawArrays(PrimitiveGLMap[this.primitiveType], 0, this.vertexCount);
	}
	
	/**
	 * Relies on this buffer's layout having been set by an earlier bind.
	 */
	public void drawWithoutBind() {
		GLES20.glDrawArrays(PrimitiveGLMap[this.primitiveType], 0, this.vertexCount);
	}
}
