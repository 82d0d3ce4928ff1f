/*
 * Static helpers for the Volley layer: they map the app's method enum to Volley codes, turn cached
 * or raw response bytes into text, and join parameters.
 */
package com.lanneto.joomo.api;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

class APIUtils {

	public static int getMethodID(APIManager.Method method) {
		switch (method) {
			case GET:
				return Request.Method.GET;
			case PUT:
				return Request.Method.PUT;
			case DELETE:
				return Request.Method.DELETE;
			case HEAD:
				return Request.Method.HEAD;
			case OPTIONS:
				return Request.Method.OPTIONS;
			case TRACE:
				return Request.Method.TRACE;
			case PATCH:
				return Request.Method.PATCH;
			// POST, and any other constant not listed, ends up here.
			default:
				return Request.Method.POST;
		}
	}

	public static String getCacheDataString(Cache.Entry entry) {
		try {
			// The charset comes from the cached response headers; if the JVM does not support that
			// name, the platform default charset is used.
			return new String(entry.data, HttpHeaderParser.parseCharset(entry.responseHeaders));
		} catch (UnsupportedEncodingException e) {
			return new String(entry.data);
		}
	}

	public static String convertByteToString(byte[] data) {
		// Uses the platform default charset; null data gives null rather than an exception.
		return data == null ? null : new String(data);
	}

	/**
	 * Joins the parameters as key=value pairs separated by '&', unencoded:
	 * a request body may travel whole as a key with an empty value.
	 */
	public static String combineParams(Map<String, String> params) {
		StringBuilder builder = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (builder.length() > 0) {
				builder.append('&');
			}
			// Example: {a=1, b=null} gives "a=1&b=", in the map's iteration order.
			builder.append(param.getKey()).append('=').append(param.getValue() == null ? "" : param.getValue());
		}
		return builder.toString();
	}
}
