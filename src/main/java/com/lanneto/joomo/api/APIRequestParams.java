/*
 * Ordered map of request parameters, where a later write to the same key overwrites the earlier
 * value.
 */
package com.lanneto.joomo.api;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This class provide utils to build request parameters
 */
public class APIRequestParams {

	/**
	 * =============================================
	 * # MEMBER VARIABLES
	 * #
	 * =============================================
	 */
	private LinkedHashMap<String, String> mParamters;

	/**
	 * =============================================
	 * # CONSTRUCTOR
	 * #
	 * =============================================
	 */
	public APIRequestParams() {
		this.mParamters = new LinkedHashMap<String, String>();
	}

	/**
	 * =============================================
	 * # PUBLIC METHODS
	 * #
	 * =============================================
	 */
	public void addParams(APIRequestParams params) {
		if (params != null) {
			// On shared keys the incoming values win; a null argument is ignored.
			mParamters.putAll(params.getParamters());
		}
	}

	public void clear() {
		this.mParamters.clear();
	}

	public APIRequestParams clone() {
		// Copies the entries into a new map, so edits to the copy leave this one unchanged.
		APIRequestParams result = new APIRequestParams();
		result.addParams(this);
		return result;
	}

	public String getParam(String key) {
		return mParamters.get(key);
	}

	public Map<String, String> getParamters() {
		// Returns the live map, so changes made through it alter these params.
		return mParamters;
	}

	public void setParam(String key, String value) {
		mParamters.put(key, value);
	}
}
