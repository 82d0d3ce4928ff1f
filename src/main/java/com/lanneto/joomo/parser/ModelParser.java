package com.lanneto.joomo.parser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * All parsers extend this class. 
 */
public abstract class ModelParser<T> {
	private static final String TAG = "ModelParser";
	
	
	/**
	 * Set by the stream-based parse. It stays null until then.
	 */
	protected InputStreamReader mReader;
	protected final Class<T> mModelClass;
	
	public ModelParser(Class<T> modelClass) {
		mModelClass = modelClass;
	}
	
	
	/**
	 * This methods responsibility is to convert data from any format to an
	 * object. This is where the magic happens.
	 * 
	 * @param stream is the input stream in any given format
	 * @return will return the parsed object
	 */
	public abstract T parse(InputStream stream);
	public abstract T parse(String string);
	
	
	/**
	 * This method is called when the object is done with the Reader and it
	 * can be closed.
	 */
	protected void closeStream() {
		// Only valid once mReader is set, or this throws NullPointerException. Close errors are
		// swallowed.
		try {
			mReader.close();
		} catch (IOException e) {
		}
	}


}
