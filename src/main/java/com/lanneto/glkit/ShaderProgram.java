/*
 * Builds a GLES 2.0 program from two raw shader resources and wraps uniform uploads for it. The
 * constructor reads each source with readShader, compiles it with compileShader, binds the
 * caller's attribute names to fixed locations, links with linkProgram, then makes the program
 * current and releases the shader objects. Any failure deletes what was created so far and
 * rethrows the GLException. Scalar setters look up the location by GLSL name on every call. Array
 * and matrix setters look the name up in an alias table filled by addNameForUniform. Every setter
 * writes to whichever program is current, so bind must come first.
 */
package com.lanneto.glkit;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLException;

import com.lanneto.joomo.utils.LogUtility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.HashMap;

public class ShaderProgram {
	/**
	 * Name of the GL program object, created by glCreateProgram; each failure path sets it back to
	 * 0 before the exception leaves the constructor.
	 */
	private int programId;
	/**
	 * Alias-to-location table used by the array and matrix setters; entries come only from
	 * addNameForUniform, and an alias need not match the GLSL uniform name.
	 */
	private HashMap<String, Integer> uniformNameMap = new HashMap<String, Integer>();
	
	/**
	 * attribLocationMap maps attribute names to locations such as VertexAttribType.Position; it
	 * must be non-null, and an empty map leaves all locations to the linker.
	 */
	public ShaderProgram(Context context, int vertexShaderId, int fragmentShaderId, HashMap<String, Integer> attribLocationMap) {
		programId = 0;
		int vertex = 0, fragment = 0;
		programId = GLES20.glCreateProgram();
		
		try {
			vertex = ShaderProgram.compileShader(context, vertexShaderId, GLES20.GL_VERTEX_SHADER);
		} catch (GLException exception) {
			// Only the program exists yet, so only it is deleted; compileShader has already
			// deleted its own failed shader.
			GLES20.glDeleteProgram(programId);
			programId = 0;
			throw exception;
		}
		
		try {
			fragment = ShaderProgram.compileShader(context, fragmentShaderId, GLES20.GL_FRAGMENT_SHADER);
		} catch (GLException exception) {
			// The vertex shader compiled, so it is freed along with the program.
			GLES20.glDeleteShader(vertex);
			GLES20.glDeleteProgram(programId);
			programId = 0;
			throw exception;
		}
		
		GLES20.glAttachShader(programId, vertex);
		GLES20.glAttachShader(programId, fragment);
		
		// Attribute bindings take effect only at link time, so this loop must stay before
		// linkProgram; it fixes the slots that VertexBuffer.bind feeds.
		for(String attribName : attribLocationMap.keySet()) {
			int attribLocation = attribLocationMap.get(attribName);
			VertexAttribType.Assert(attribLocation);
			GLES20.glBindAttribLocation(programId, attribLocation, attribName);
		}
		
		try {
			ShaderProgram.linkProgram(programId);
		} catch (GLException exception) {
			// linkProgram does no cleanup of its own, so both shaders and the program are deleted
			// here.
			GLES20.glDeleteShader(fragment);
			GLES20.glDeleteShader(vertex);
			GLES20.glDeleteProgram(programId);
			programId = 0;
			throw exception;
		}
		
		// Leaves the new program current, so uniforms can be set right after construction without
		// calling bind.
		GLES20.glUseProgram(programId);
		
		// A linked program keeps its executable after its shaders are detached and deleted, so the
		// shader objects are dropped here.
		if(vertex != 0) {
			GLES20.glDetachShader(programId, vertex);
			GLES20.glDeleteShader(vertex);
		}
		
		if(fragment != 0) {
			GLES20.glDetachShader(programId, fragment);
			GLES20.glDeleteShader(fragment);
		}
	}
	
	/**
	 * Returns a compiled shader name or throws GLException; a failed compile deletes the shader
	 * before throwing, so the caller only ever owns successful results. A resource that cannot be
	 * read goes through the IOException branch and is reported with its resource id.
	 */
	public static int compileShader(Context context, int shaderResourceId, int shaderType) {
		int shaderId = 0;
		try {
			String shaderSrc = ShaderProgram.readShader(context, shaderResourceId);
			shaderId = GLES20.glCreateShader(shaderType);
			GLES20.glShaderSource(shaderId, shaderSrc);
			GLES20.glCompileShader(shaderId);
			
			// The info log is written even when compilation succeeds, so warnings reach the log as
			// well as errors.
			String errorLog = GLES20.glGetShaderInfoLog(shaderId);
			if(errorLog != null && errorLog.length() > 0) {
				LogUtility.e("PMGLKit", errorLog);
			}
			
			int[] compileStatus = new int[1];
			GLES20.glGetShaderiv(shaderId, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
			if(compileStatus[0] == 0) {
				GLES20.glDeleteShader(shaderId);
				throw new GLException(GLES20.GL_INVALID_OPERATION, "Shader compile error.");
			}
			
			return shaderId;
		} catch (IOException exception) {
			throw new GLException(GLES20.GL_INVALID_OPERATION, "Could not load shader from res id: " + shaderResourceId);
		}
	}
	
	/**
	 * Throws GLException when GL_LINK_STATUS is 0 but leaves the program and its shaders alive;
	 * the caller must delete them.
	 */
	public static void linkProgram(int programId) {
		GLES20.glLinkProgram(programId);
		String errorLog = GLES20.glGetProgramInfoLog(programId);
		if(errorLog != null && errorLog.length() > 0) {
			LogUtility.e("PMGLKit", errorLog);
		}
		
		int[] linkStatus = new int[1];
		GLES20.glGetProgramiv(programId, GLES20.GL_LINK_STATUS, linkStatus, 0);
		if(linkStatus[0] == 0) {
			throw new GLException(GLES20.GL_INVALID_OPERATION, "Program link error.");
		}
	}
	
	/**
	 * Decodes the raw resource with the platform default charset and rebuilds it line by line.
	 * readLine strips line endings, so '\n' is appended after each line to keep GLSL line
	 * structure and line numbers in logs. A three-line file yields three newline-terminated lines;
	 * an empty resource yields an empty string.
	 */
	public static String readShader(Context context, int shaderResourceId) throws IOException {
		InputStream inputStream = context.getResources().openRawResource(shaderResourceId);
		InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
		BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
		
		StringBuilder builder = new StringBuilder();
		String nextLine = null;
		
		while((nextLine = bufferedReader.readLine()) != null) {
			builder.append(nextLine);
			builder.append('\n');
		}
		
		return builder.toString();
	}
	
	/**
	 * Validates the program against the current GL state and returns true only when
	 * GL_VALIDATE_STATUS is nonzero; the log is fetched only when its reported length is positive.
	 */
	public static boolean validateProgram(int programId) {
		GLES20.glValidateProgram(programId);
		
		int[] info = new int[1];
		GLES20.glGetProgramiv(programId, GLES20.GL_INFO_LOG_LENGTH, info, 0);
		if(info[0] > 0) {
			String log = GLES20.glGetProgramInfoLog(programId);
			if(log != null && log.length() > 0) {
				LogUtility.e("PMGLKit", log);
			}
		}
		
		int[] validateStatus = new int[1];
		GLES20.glGetProgramiv(programId, GLES20.GL_VALIDATE_STATUS, validateStatus, 0);
		if(validateStatus[0] == 0) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Resolves the GLSL name uniformTran in this program and stores its location under the alias
	 * uniformName for the array and matrix setters. An inactive or misspelled uniform yields -1,
	 * which is stored and returned as is. Reusing an alias overwrites its earlier location.
	 */
	public int addNameForUniform(String uniformName, String uniformTran) {
		int uniformId = this.getUniformLocation(uniformTran);
		this.uniformNameMap.put(uniformName, new Integer(uniformId));
		return uniformId;
	}
	
	public void bind() {
		GLES20.glUseProgram(programId);
	}
	
	public int getUniformLocation(String uniformName) {
		return GLES20.glGetUniformLocation(programId, uniformName);
	}
	
	/**
	 * Only aliases registered through addNameForUniform are found; for any other name the lookup
	 * returns null and unboxing it throws NullPointerException.
	 */
	public int getUniformLocationByName(String uniformName) {
		Integer location = uniformNameMap.get(uniformName);
		return location.intValue();
	}
	
	/**
	 * Scalar setters resolve the location by GLSL name on each call rather than through the alias
	 * table.
	 */
	public void setUniform1f(String uniformName, float x) {
		int uniformLocation = this.getUniformLocation(uniformName);
		this.setUniformLocation1f(uniformLocation, x);
	}
	
	/**
	 * Array setters go through the alias table, so the name must first be registered with
	 * addNameForUniform.
	 */
	public void setUniform1fv(String uniformName, float[] v) {
		int uniformLocation = this.getUniformLocationByName(uniformName);
		this.setUniformLocation1fv(uniformLocation, v);
	}
	
	public void setUniform1i(String uniformName, int x) {
		int uniformLocation = this.getUniformLocation(uniformName);
		this.setUniformLocation1i(uniformLocation, x);
	}
	
	public void setUniform1iv(String uniformName, int[] v) {
		int uniformLocation = this.getUniformLocationByName(uniformName);
		this.setUniformLocation1iv(uniformLocation, v);
	}
	
	public void setUniform2f(String uniformName, float x, float y) {
		int uniformLocation = this.getUniformLocation(uniformName);
		this.setUniformLocation2f(uniformLocation, x, y);
	}
	
	public void setUniform2fv(String uniformName, float[] v) {
		int uniformLocation = this.getUniformLocationByName(uniformName);
		this.setUniformLocation2fv(uniformLocation, v);
	}
	
	public void setUniform2i(String uniformName, int x, int y) {
		int uniformLocation = this.getUniformLocation(uniformName);
		this.setUniformLocation2i(uniformLocation, x, y);
	}
	
	public void setUniform2iv(String uniformName, int[] v) {
		int uniformLocation = this.getUniformLocationByName(uniformName);
		this.setUniformLocation2iv(uniformLocation, v);
	}
	
	public void setUniform3f(String uniformName, float x, float y, float z) {
		int uniformLocation = this.getUniformLocation(uniformName);
		this.setUniformLocation3f(uniformLocation, x, y, z);
	}
	
	public void setUniform3fv(String uniformName, float[] v) {
		int uniformLocation = this.getUniformLocationByName(uniformName);
		this.setUniformLocation3fv(uniformLocation, v);
	}
	
	public void setUniform3i(String uniformName, int x, int y, int z) {
		int uniformLocation = this.getUniformLocation(uniformName);
		this.setUniformLocation3i(uniformLocation, x, y, z);
	}
	
	public void setUniform3iv(String uniformName, int[] v) {
		int uniformLocation = this.getUniformLocationByName(uniformName);
		this.setUniformLocation3iv(uniformLocation, v);
	}
	
	public void setUniform4f(String uniformName, float x, float y, float z, float w) {
		int uniformLocation = this.getUniformLocation(uniformName);
		this.setUniformLocation4f(uniformLocation, x, y, z, w);
	}
	
	public void setUniform4fv(String uniformName, float[] v) {
		int uniformLocation = this.getUniformLocationByName(uniformName);
		this.setUniformLocation4fv(uniformLocation, v);
	}
	
	public void setUniform4i(String uniformName, int x, int y, int z, int w) {
		int uniformLocation = this.getUniformLocation(uniformName);
		this.setUniformLocation4i(uniformLocation, x, y, z, w);
	}
	
	public void setUniform4iv(String uniformName, int[] v) {
		int uniformLocation = this.getUniformLocationByName(uniformName);
		this.setUniformLocation4iv(uniformLocation, v);
	}
	
	public void setUniformLocation1f(int uniformLocation, float x) {
		GLES20.glUniform1f(uniformLocation, x);
	}
	
	/**
	 * Copies the array into a direct, native-order buffer at 4 bytes per float and rewinds it to
	 * position 0 so GL reads from the first element. The count passed is the number of floats, one
	 * per float uniform element.
	 */
	public void setUniformLocation1fv(int uniformLocation, float[] v) {
		FloatBuffer inBuffer = ByteBuffer.allocateDirect(v.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		inBuffer.put(v).position(0);
		GLES20.glUniform1fv(uniformLocation, v.length, inBuffer);
	}
	
	public void setUniformLocation1i(int uniformLocation, int x) {
		GLES20.glUniform1i(uniformLocation, x);
	}
	
	/**
	 * Same direct-buffer copy as the float version, with one int per element; the count is the
	 * array length.
	 */
	public void setUniformLocation1iv(int uniformLocation, int[] v) {
		IntBuffer inBuffer = ByteBuffer.allocateDirect(v.length * 4).order(ByteOrder.nativeOrder()).asIntBuffer();
		inBuffer.put(v).position(0);
		GLES20.glUniform1iv(uniformLocation, v.length, inBuffer);
	}
	
	public void setUniformLocation2f(int uniformLocation, float x, float y) {
		GLES20.glUniform2f(uniformLocation, x, y);
	}
	
	public void setUniformLocation2fv(int uniformLocation, float[] v) {
		FloatBuffer inBuffer = ByteBuffer.allocateDirect(v.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		inBuffer.put(v).position(0);
		GLES20.glUniform2fv(uniformLocation, v.length, inBuffer);
	}
	
	public void setUniformLocation2i(int uniformLocation, int x, int y) {
		GLES20.glUniform2i(uniformLocation, x, y);
	}
	
	public void setUniformLocation2iv(int uniformLocation, int[] v) {
		IntBuffer inBuffer = ByteBuffer.allocateDirect(v.length * 4).order(ByteOrder.nativeOrder()).asIntBuffer();
		inBuffer.put(v).position(0);
		GLES20.glUniform2iv(uniformLocation, v.length, inBuffer);
	}
	
	public void setUniformLocation3f(int uniformLocation, float x, float y, float z) {
		GLES20.glUniform3f(uniformLocation, x, y, z);
	}
	
	/**
	 * Count is in vec3 elements, so six floats upload two vectors; any floats past the last
	 * multiple of three are not counted.
	 */
	public void setUniformLocation3fv(int uniformLocation, float[] v) {
		FloatBuffer inBuffer = ByteBuffer.allocateDirect(v.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		inBuffer.put(v).position(0);
		GLES20.glUniform3fv(uniformLocation, v.length / 3, inBuffer);
	}
	
	public void setUniformLocation3i(int uniformLocation, int x, int y, int z) {
		GLES20.glUniform3i(uniformLocation, x, y, z);
	}
	
	public void setUniformLocation3iv(int uniformLocation, int[] v) {
		IntBuffer inBuffer = ByteBuffer.allocateDirect(v.length * 4).order(ByteOrder.nativeOrder()).asIntBuffer();
		inBuffer.put(v).position(0);
		GLES20.glUniform3iv(uniformLocation, v.length, inBuffer);
	}
	
	public void setUniformLocation4f(int uniformLocation, float x, float y, float z, float w) {
		GLES20.glUniform4f(uniformLocation, x, y, z, w);
	}
	
	public void setUniformLocation4fv(int uniformLocation, float[] v) {
		FloatBuffer inBuffer = ByteBuffer.allocateDirect(v.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		inBuffer.put(v).position(0);
		GLES20.glUniform4fv(uniformLocation, v.length, inBuffer);
	}
	
	public void setUniformLocation4i(int uniformLocation, int x, int y, int z, int w) {
		GLES20.glUniform4i(uniformLocation, x, y, z, w);
	}
	
	public void setUniformLocation4iv(int uniformLocation, int[] v) {
		IntBuffer inBuffer = ByteBuffer.allocateDirect(v.length * 4).order(ByteOrder.nativeOrder()).asIntBuffer();
		inBuffer.put(v).position(0);
		GLES20.glUniform4iv(uniformLocation, v.length, inBuffer);
	}
	
	/**
	 * Uploads one untransposed 4x4 matrix from the first 16 floats of mat, passing the array
	 * directly without building a direct buffer.
	 */
	public void setUniformLocationMatrix(int uniformLocation, float[] mat) {
		GLES20.glUniformMatrix4fv(uniformLocation, 1, false, mat, 0);
	}
	
	/**
	 * count is passed through unchanged, so mat must hold at least count * 4 floats; the 3x3 and
	 * 4x4 variants below need count * 9 and count * 16.
	 */
	public void setUniformLocationMatrix2fv(int uniformLocation, int count, boolean transpose, float[] mat) {
		FloatBuffer buffer = ByteBuffer.allocateDirect(mat.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(mat).position(0);
		GLES20.glUniformMatrix2fv(uniformLocation, count, transpose, buffer);
	}
	
	public void setUniformLocationMatrix3fv(int uniformLocation, int count, boolean transpose, float[] mat) {
		FloatBuffer buffer = ByteBuffer.allocateDirect(mat.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(mat).position(0);
		GLES20.glUniformMatrix3fv(uniformLocation, count, transpose, buffer);
	}
	
	public void setUniformLocationMatrix4fv(int uniformLocation, int count, boolean transpose, float[] mat) {
		FloatBuffer buffer = ByteBuffer.allocateDirect(mat.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(mat).position(0);
		GLES20.glUniformMatrix4fv(uniformLocation, count, transpose, buffer);
	}
	
	/**
	 * Same single-matrix upload as setUniformLocationMatrix, but the location comes from the alias
	 * table.
	 */
	public void setUniformMatrix(String matrixTran, float[] mat) {
		int uniformLocation = this.getUniformLocationByName(matrixTran);
		GLES20.glUniformMatrix4fv(uniformLocation, 1, false, mat, 0);
	}
	
	public void setUniformMatrix2fv(String uniformName, int count, boolean transpose, float[] mat) {
		int uniformLocation = this.getUniformLocationByName(uniformName);
		this.setUniformLocationMatrix2fv(uniformLocation, count, transpose, mat);
	}
	
	public void setUniformMatrix3fv(String uniformName, int count, boolean transpose, float[] mat) {
		int uniformLocation = this.getUniformLocationByName(uniformName);
		this.setUniformLocationMatrix3fv(uniformLocation, count, transpose, mat);
	}
	
	public void setUniformMatrix4fv(String uniformName, int count, boolean transpose, float[] mat) {
		int uniformLocation = this.getUniformLocationByName(uniformName);
		this.setUniformLocationMatrix4fv(uniformLocation, count, transpose, mat);
	}
	
}
