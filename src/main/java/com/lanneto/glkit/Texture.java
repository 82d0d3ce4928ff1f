/*
 * Turns a bitmap resource into a GLES 2.0 texture and draws named quads from it. The constructor
 * decodes the bitmap, uploads it into a newly generated texture and restores whatever texture was
 * bound before. addQuadVertexBuffer builds a four-vertex strip whose texture coordinates select a
 * pixel rectangle of the image, and stores it by name. The draw methods build a model matrix,
 * upload it through a ShaderProgram, bind the texture and draw the buffer. bind toggles GL_BLEND
 * from the bitmap's alpha flag, and that setting stays in effect for later calls.
 */
package com.lanneto.glkit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import java.util.HashMap;

public class Texture {
	/**
	 * Slots in the shared textureIDs array: slot 0 receives the previously bound texture, slot 1
	 * the newly generated one.
	 */
	private static final int OLD_TEXTURE_ID = 0;
	private static final int NEW_TEXTURE_ID = 1;
	private static final int TEXTURE_ID_VAR_COUNT = 2;
	
	private int width;
	private int height;
	private boolean hasAlpha;
	
	private int textureId;
	private int textureWidth;
	private int textureHeight;
	
	private HashMap<String, VertexBuffer> vertexBuffers = new HashMap<String, VertexBuffer>();
	
	public Texture(Context context, int textureResourceId) {
		this(context, textureResourceId, false, 0);
	}
	
	public Texture(Context context, int textureResourceId, boolean isFont, int data) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), textureResourceId);
		
		this.width = bitmap.getWidth();
		this.height = bitmap.getHeight();
		this.hasAlpha = bitmap.hasAlpha();
		// The bitmap is uploaded unpadded, so the texture size equals the image size; the UV
		// ratios in addQuadVertexBuffer divide by these.
		this.textureWidth = this.width;
		this.textureHeight = this.height;
		
		int[] textureIDs = new int[TEXTURE_ID_VAR_COUNT];
		
		// Saves the current 2D binding so the constructor can restore it after binding the new
		// texture for setup.
		GLES20.glGetIntegerv(GLES20.GL_TEXTURE_BINDING_2D, textureIDs, OLD_TEXTURE_ID);
		
		GLES20.glGenTextures(1, textureIDs, NEW_TEXTURE_ID);
		this.textureId = textureIDs[NEW_TEXTURE_ID];
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIDs[NEW_TEXTURE_ID]);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		// GLES 2.0 allows non-power-of-two textures only with clamp-to-edge wrapping and no
		// mipmaps. A 100x64 image gives nextPowerOf2(100) = 128, so both wraps are clamped; the
		// linear minification filter avoids needing mipmaps.
		if(nextPowerOf2(this.width) != this.width || nextPowerOf2(this.height) != this.height) {
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		}
		
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		// The pixels now live in GL, so the bitmap's memory is released; the bitmap must not be
		// used afterwards.
		bitmap.recycle();
		
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIDs[OLD_TEXTURE_ID]);
	}
	
	/**
	 * Spreads the highest set bit into every lower bit and adds one; the initial decrement keeps
	 * exact powers unchanged. For 100, 99 = 1100011b becomes 1111111b = 127, giving 128. For 64,
	 * 63 stays 63, giving 64. For 0, the result is 0.
	 */
	public static final int nextPowerOf2(int num) {
        num--;
        num |= num >> 1; 
        num |= num >> 2;
        num |= num >> 4;
        num |= num >> 8;
        num |= num >> 16;
        num++;
        return num;
    }
	
	public VertexBuffer addFullQuadVertexBuffer(String vertexBufferName) {
		return this.addQuadVertexBuffer(vertexBufferName, 0.0F, 0.0F, (float)this.width, (float)this.height);
	}
	
	/**
	 * Positions span 0..bufferWidth and 0..bufferHeight from the quad's own origin, while UVs are
	 * the pixel rectangle divided by the texture size. For a 256x128 texture and the rectangle
	 * (64, 0, 64, 32), the UVs run from 0.25 to 0.5 across and from 0 to 0.25 down.
	 */
	public VertexBuffer addQuadVertexBuffer(String vertexBufferName, float bufferX, float bufferY, float bufferWidth, float bufferHeight) {
		float textureLeftRatio = bufferX / this.textureWidth;
		float textureTopRatio = bufferY / this.textureHeight;
		float textureRightRatio = (bufferX + bufferWidth) / this.textureWidth;
		float textureBottomRatio = (bufferY + bufferHeight) / this.textureHeight;
		
		// Four x, y, u, v vertices in strip order: top-left, bottom-left, top-right, bottom-right.
		// This matches VertexBuffer's defaults of a triangle strip with 2D positions and 2D UVs.
		float[] triStripVert = {
			0.0f, 0.0f, textureLeftRatio, textureTopRatio,
			0.0f, bufferHeight, textureLeftRatio, textureBottomRatio,
			bufferWidth, 0.0f, textureRightRatio, textureTopRatio,
			bufferWidth, bufferHeight, textureRightRatio, textureBottomRatio,
		};
		
		VertexBuffer newVertexBuffer = new VertexBuffer(triStripVert, 4);
		// A name already present is replaced by the new buffer.
		vertexBuffers.put(vertexBufferName, newVertexBuffer);
		return newVertexBuffer;
	}
	
	public void bind() {
		// Blending follows the bitmap's alpha flag; the blend function itself is left as set
		// elsewhere.
		if(this.hasAlpha) {
			GLES20.glEnable(GLES20.GL_BLEND);
		} else {
			GLES20.glDisable(GLES20.GL_BLEND);
		}
		
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureId);
	}
	
	public void bindAndSkipAlphaCheck() {
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureId);
	}
	
	/**
	 * Unknown names are ignored, leaving whatever buffer was bound before.
	 */
	public void bindVertexBufferByName(String vertexBufferName) {
		VertexBuffer vertexBuffer = vertexBuffers.get(vertexBufferName);
		if(vertexBuffer != null) {
			vertexBuffer.bind();
		}
	}
	
	public void dispose() {
		GLES20.glDeleteTextures(1, new int[] { this.textureId }, 0);
		this.textureId = 0;
	}
	
	public void drawVertexBuffer(VertexBuffer vertexBuffer) {
		this.bind();
		vertexBuffer.draw();
	}
	
	public void drawVertexBuffer(VertexBuffer vertexBuffer, float[] parentMatrix, ShaderProgram program, int uniformMatrixModelViewId, float x, float y, float z,
	        float pivotX, float pivotY, float scaleWidth, float scaleHeight, float angle) {
		// A zero scale would collapse the quad, so nothing is drawn or uploaded.
		if(scaleWidth == 0.0F || scaleHeight == 0.0F) {
			return;
		}
		
		program.bind();
		
		// Each Matrix call post-multiplies, so the result is T(x,y,z) * R(angle about z) * S *
		// T(-pivot). Vertices are first shifted so the pivot sits at the origin, then scaled,
		// rotated and moved into place.
		float[] modelMatrix = new float[16];
		float[] translateMatrixM = modelMatrix;
		Matrix.setIdentityM(modelMatrix, 0);
		
		Matrix.translateM(translateMatrixM, 0, x, y, z);
		
		if(angle != 0.0F) {
			Matrix.rotateM(translateMatrixM, 0, angle, 0.0F, 0.0F, 1.0F);
		}
		
		if(scaleWidth != 1.0F || scaleHeight != 1.0F) {
			Matrix.scaleM(translateMatrixM, 0, scaleWidth, scaleHeight, 1.0F);
		}
		
		if(pivotX != 0.0F || pivotY != 0.0F) {
			Matrix.translateM(translateMatrixM, 0, -pivotX, -pivotY, 0.0F);
		}
		
		// The parent transform is applied outside the model one. The product goes into a fresh
		// array because multiplyMM's result must not share storage with its inputs.
		if(parentMatrix != null) {
			translateMatrixM = new float[16];
			Matrix.multiplyMM(translateMatrixM, 0, parentMatrix, 0, modelMatrix, 0);
		}
		
		program.setUniformLocationMatrix(uniformMatrixModelViewId, translateMatrixM);
		this.drawVertexBuffer(vertexBuffer);
	}
	
	public void drawVertexBufferByName(String vertexBufferName) {
		VertexBuffer vertexBuffer = this.findVertexBufferByName(vertexBufferName);
		this.drawVertexBuffer(vertexBuffer);
	}
	
	public void drawVertexBufferByName(String vertexBufferName, float[] parentMatrix, ShaderProgram program, int uniformMatrixModelViewId, float x, float y, float z,
	        float pivotX, float pivotY, float scaleWidth, float scaleHeight, float angle) {
		VertexBuffer vertexBuffer = this.findVertexBufferByName(vertexBufferName);
		this.drawVertexBuffer(vertexBuffer, parentMatrix, program, uniformMatrixModelViewId, x, y, z, pivotX, pivotY, scaleWidth, scaleHeight, angle);
	}
	
	public VertexBuffer findVertexBufferByName(String vertexBufferName) {
		return vertexBuffers.get(vertexBufferName);
	}
	
	public int getHeight() {
		return this.height;
	}
	
	public int getWidth() {
		return this.width;
	}
	
	public boolean hasAlpha() {
		return this.hasAlpha;
	}
}
