/*
 * Adapts Volley's StringRequest to this package's params, headers and two-stage error callbacks.
 * Success goes straight to the listener given to the superclass, while errors go through the
 * overridden deliverError. For GET the encoded params are folded into the URL through the
 * identifier field; for other methods they become the body. setRequestParams derives the
 * identifier from getUrl and getBody, so it runs after construction.
 */
package com.lanneto.joomo.api;

import android.app.Activity;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

class APIRequest extends StringRequest {
	private APIRequestParams mParams;
	private Map<String, String> mHeader;

	private final APIResponseErrorListener mErrorListener;

	/**
	 * For GET this is the URL actually sent. It starts as the plain URL and gains the encoded
	 * params in setRequestParams.
	 */
	private String identifier;

	public APIRequest(APIManager.Method requestMethod, String url,
			APIResponseListener listener,
			APIResponseErrorListener errorListener) {
		super(APIUtils.getMethodID(requestMethod), url, listener, null);

		identifier = url;
		mErrorListener = errorListener;
	}

	/**
	 * True when the string ends with '=' and, without it, is wrapped in braces or angle brackets:
	 * '{x}=' gives true, while '{x}' and 'a=1' give false.
	 */
	private boolean checkIsScript(String param) {
		boolean result = false;
		if (!TextUtils.isEmpty(param)
				&& param.lastIndexOf("=") == param.length() - 1) {
			param = param.substring(0, param.length() - 1);

			boolean isStartBracket = param.startsWith("{");
			boolean isEndBracket = param.endsWith("}");
			boolean isStartTag = param.startsWith("<");
			boolean isEndTag = param.endsWith(">");

			if ((isEndBracket && isStartBracket) || (isStartTag && isEndTag)) {
				result = true;
			}
		}

		return result;
	}

	@Override
	public void deliverError(VolleyError error) {
		if (mErrorListener != null) {
			String errorMessage = error.getMessage();
			int errorCode = 0;
			String errorData = null;

			// Without a network response, as on a timeout, the code stays 0 and the data null.
			if (error.networkResponse != null) {
				errorCode = error.networkResponse.statusCode;
				errorData = APIUtils
						.convertByteToString(error.networkResponse.data);
			}

			boolean isHandlerError = false;
			// Only an Activity listener gets Volley error types mapped to ERROR_CODES. For
			// connection, network, auth, server and parse errors it stops after onGlobalError and
			// skips onError, while timeouts continue to onError.
			if (mErrorListener instanceof Activity) {
				if (error instanceof TimeoutError) {
					isHandlerError = mErrorListener.onGlobalError(
							errorMessage, ERROR_CODES.TIMEOUT.code, errorData);
				} else if (error instanceof NoConnectionError) {
					// In Volley NoConnectionError extends NetworkError, so it must be tested first
					// to keep its own code.
					mErrorListener.onGlobalError(
							errorMessage,
							ERROR_CODES.NO_CONNECTION.code, errorData);
					return;
				} else if (error instanceof NetworkError) {
					mErrorListener.onGlobalError(
							errorMessage, ERROR_CODES.NETWORK.code, errorData);
					return;
				} else if (error instanceof AuthFailureError) {
					mErrorListener.onGlobalError(
							errorMessage,
							ERROR_CODES.AUTH_FAILURE.code, errorData);
					return;
				} else if (error instanceof ServerError) {
					mErrorListener.onGlobalError(
							errorMessage, ERROR_CODES.SERVER.code, errorData);
					return;
				} else if (error instanceof ParseError) {
					mErrorListener.onGlobalError(
							errorMessage,
							ERROR_CODES.PARSE_ERROR.code, errorData);
					return;
				} else {
					// handle global HTTP error
					isHandlerError = mErrorListener.onGlobalError(
							errorMessage, errorCode, errorData);
				}
			} else {
				// handle global HTTP error
				isHandlerError = mErrorListener.onGlobalError(errorMessage,
						errorCode, errorData);
			}

			mErrorListener.onError(isHandlerError, errorMessage, errorCode,
					errorData);
		}
	}

	@Override
	protected void deliverResponse(String response) {
		super.deliverResponse(response);
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		Map<String, String> body = getParams();

		byte[] result;
		if (body != null && body.size() > 0) {
			String bodyString = APIUtils.combineParams(body);
			// A trailing '=' is dropped when the rest is wrapped in braces or angle brackets, so
			// such a body is sent as raw text.
			if (checkIsScript(bodyString)) {
				bodyString = bodyString.substring(0, bodyString.length() - 1);
			}
			result = bodyString.getBytes();
		} else {
			// With empty or null params the superclass reads getParams again and returns no body.
			result = super.getBody();
		}

		return result;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> header = super.getHeaders();
		if (mHeader != null) {
			// Custom headers replace the defaults entirely rather than merging with them.
			header = mHeader;
		}
		return header;
	}

	@Override
	protected Map<String, String> getParams() {
		Map<String, String> result = null;
		if (mParams != null) {
			result = mParams.getParamters();
		}

		return result;
	}

	@Override
	public String getUrl() {
		String result = null;
		if (getMethod() == Method.GET) {
			result = identifier;
		} else {
			result = super.getUrl();
		}

		return result;
	}

	public void setHeader(Map<String, String> mHeader) {
		this.mHeader = mHeader;
	}

	/**
	 * Call this once: for GET, getUrl here already returns the identifier, so a second call would
	 * append the params again.
	 */
	public void setRequestParams(APIRequestParams params) {
		this.mParams = params;

		try {
			if (mParams != null && !mParams.getParamters().isEmpty()) {
				identifier = getUrl() + new String(getBody());
			} else {
				identifier = getUrl();
			}
		} catch (AuthFailureError e) {
			e.printStackTrace();
		}
	}
}
