/*
 * Declares a text drawing buffer: its constructors take a Font with a maximum length or an initial
 * string, and its methods take positioned, aligned strings.
 */
package com.lanneto.glkit;

public class StringDrawBuffer {
	public StringDrawBuffer(int maxStringLen, Font font) {
		
	}
	
	public StringDrawBuffer(String stringVal, Font font) {
		
	}
	
	public void appendString(String appendSt, float x, float y, float z, int alignment) {
		
	}
	
	public void clear() {
		
	}
	
	public void draw() {
		
	}
	
	public void setFont(Font fontToUse) {
		
	}
	
	public void setString(String stringToSet) {
		
	}
}
