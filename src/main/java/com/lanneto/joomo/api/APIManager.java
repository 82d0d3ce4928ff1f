/*
 * Wraps a Volley request queue that sends APIRequest string requests, with an optional base URL,
 * default parameters, headers, tags and a short-lived response cache. Every public start method
 * resolves a URL and passes it to startRequest. startRequest merges in the default parameters,
 * sets a single-attempt retry policy, and then either answers from a fresh cache entry or queues
 * the request. Subclasses set the base URL, and default parameters are merged when a request
 * starts, so they must be set before that. Cancellation works on the shared queue, either for all
 * requests or by tag.
 */
package com.lanneto.joomo.api;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.lanneto.joomo.utils.LogUtility;

import java.util.Calendar;
import java.util.Map;

public abstract class APIManager {
	/**
	 * Prefix for relative URLs; when null or empty, relative URLs are sent unchanged.
	 */
	private String mBaseURL;
	private RequestQueue mRequestQueue;
	private APIRequestParams mDefaultParameters;
	
	public static enum Method {
		GET, POST, PUT, DELETE, HEAD, OPTIONS, TRACE, PATCH
	}
	
	/**
	 * Volley.newRequestQueue builds and starts the queue, so each manager instance holds its own
	 * running queue.
	 */
	public APIManager(Context applicationContext) {
		mRequestQueue = Volley.newRequestQueue(applicationContext);
	}
	
	/**
	 * Copies the defaults into the caller's own params object, and the defaults win on duplicate
	 * keys: source {a=1} with defaults {a=2, b=3} gives {a=2, b=3}. With no source, a copy of the
	 * defaults is returned, so edits to that request's params leave the defaults untouched. With
	 * neither, the result is null.
	 */
	private APIRequestParams getFullParams(APIRequestParams sourceParams) {
		APIRequestParams result = null;
		if (sourceParams != null) {
			sourceParams.addParams(mDefaultParameters);
			result = sourceParams;
		} else if (mDefaultParameters != null) {
			result = mDefaultParameters.clone();
		}
		
		return result;
	}
	
	private void startRequest(String fullURL, Method method, APIRequestParams requestParams, 
			Map<String, String> header, long expiredAfterMillis, APIResponseListener apiResponseListener, 
			APIResponseErrorListener apiResponseErrorListener, Object requestTag) {
		
		boolean isComplete = false;
		APIRequest request = new APIRequest(method, fullURL, apiResponseListener, apiResponseErrorListener);
		request.setHeader(header);
		request.setTag(requestTag);
		// Params must be set before getCacheKey below, because setRequestParams rewrites the GET
		// URL that Volley builds the cache key from.
		request.setRequestParams(getFullParams(requestParams)); 
		// 15000 ms timeout, zero retries and a backoff multiplier of 1.0, so each request is tried
		// once.
		request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1.0F));
		
		String cacheKey = request.getCacheKey();
		// A zero or negative expiry skips this manual cache check.
		if (expiredAfterMillis > 0) {
			request.setShouldCache(true);
			
			// Check cache data
			Cache.Entry entry = mRequestQueue.getCache().get(cacheKey);
			// Any entry found is removed afterwards, fresh or stale, so a cached reply is served
			// at most once and the next call with the same key goes to the network.
			if (entry != null) {
				
				long currentTime = Calendar.getInstance().getTimeInMillis();
				// Age is measured from the entry's serverDate. With an expiry of 60000 and an
				// entry 30000 ms old, the cached string is delivered synchronously and the network
				// call is skipped. Without a success listener this branch never serves.
				if (currentTime - entry.serverDate < expiredAfterMillis && apiResponseListener != null) {
					// return cache data
					isComplete = true;
					String data = APIUtils.getCacheDataString(entry);
					apiResponseListener.onResponse(data);
				} 
				
				// remove current old cache
				mRequestQueue.getCache().remove(cacheKey);
			}
		}
		
		// The request is queued only when no cached reply was delivered, so the listener is not
		// called twice for one call.
		if (!isComplete) {
			mRequestQueue.add(request);
		}
	}
	
	/*============================================
	 *# PUBLIC METHODS
	 *=============================================*/

	public void cancelAllRequest() {
		// The filter accepts every request and logs each tag, so all queued and running requests
		// are cancelled.
		mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
			
			@Override
			public boolean apply(Request<?> request) {
				LogUtility.d("APIManager", "request running: " + String.valueOf(request.getTag()));
				return true;
			}
		});
	}
	
	/**
	 * Volley matches tags by identity, and requests started through overloads without a tag carry
	 * null, so they are never matched here.
	 */
	public void cancelRequest(Object requestTag) {
		mRequestQueue.cancelAll(requestTag);
	}
	
	/*============================================
	 *# SETTER GETTER METHODS
	 *=============================================*/
	
	protected void setBaseURL(String baseURL) {
		// The base URL is read at each relative request, so a change affects only later requests.
		this.mBaseURL = baseURL;
	}
	
	/**
	 * Stored by reference and read at each request start.
	 */
	public void setmDefaultParameters(APIRequestParams mDefaultParameterUtils) {
		this.mDefaultParameters = mDefaultParameterUtils;
	}
	
	/*============================================
	 *# REQUEST METHODS
	 *=============================================*/
	
	public void startRequestWithFullURL(String fullURL, Method method,
			APIRequestParams requestParams, Map<String, String> header,
			long expiredAfterMillis, APIResponseListener apiResponseListener,
			APIResponseErrorListener apiResponseErrorListener,
			Object requestTag) {
		// The URL is used as given; the base URL is not applied.
		startRequest(fullURL, method, requestParams, header, expiredAfterMillis, apiResponseListener, apiResponseErrorListener, requestTag);
	}
	
	/**
	 * Relative overloads prepend the base URL by plain concatenation, so base 'a/' plus 'b' gives
	 * 'a/b' and separator slashes are the caller's job. This overload sends no header and no tag.
	 */
	public void startRequestWithRelativeURL(String relativeURL, Method method, 
			APIRequestParams requestParams,  long expireTimeMillis,
			APIResponseListener apiResponseListener, APIResponseErrorListener apiResponseErrorListener) {
		
		String url = relativeURL;
		if (!TextUtils.isEmpty(mBaseURL)) {
			url = mBaseURL + relativeURL;
		}
		startRequest(url, method, requestParams, null, expireTimeMillis, apiResponseListener, apiResponseErrorListener, null);
	}
	
	/**
	 * Adds a tag so the request can be cancelled through cancelRequest.
	 */
	public void startRequestWithRelativeURL(String relativeURL, Method method,
			APIRequestParams requestParams, long expireTimeMillis,
			APIResponseListener apiResponseListener,
			APIResponseErrorListener apiResponseErrorListener, Object requestTag) {
		
		String url = relativeURL;
		if (!TextUtils.isEmpty(mBaseURL)) {
			url = mBaseURL + relativeURL;
		}
		startRequest(url, method, requestParams, null, expireTimeMillis, apiResponseListener, apiResponseErrorListener, requestTag);
	}
	
	/**
	 * Custom headers, no tag.
	 */
	public void startRequestWithRelativeURL(String relativeURL, Method method,
			APIRequestParams requestParams, Map<String, String> header,
			long expireTimeMillis, APIResponseListener apiResponseListener,
			APIResponseErrorListener apiResponseErrorListener) {
		
		String url = relativeURL;
		if (!TextUtils.isEmpty(mBaseURL)) {
			url = mBaseURL + relativeURL;
		}
		startRequest(url, method, requestParams, header, expireTimeMillis, apiResponseListener, apiResponseErrorListener, null);
	}
	
	/**
	 * Base-URL prefix, headers and tag.
	 */
	public void startRequestWithRelativeURL(String relativeURL, Method method,
			APIRequestParams requestParams, Map<String, String> header,
			long expireTimeMillis, APIResponseListener apiResponseListener,
			APIResponseErrorListener apiResponseErrorListener,
			Object requestTag) {
		
		String url = relativeURL;
		if (!TextUtils.isEmpty(mBaseURL)) {
			url = mBaseURL + relativeURL;
		}
		startRequest(url, method, requestParams, header, expireTimeMillis, apiResponseListener, apiResponseErrorListener, requestTag);
	}
	
	/**
	 * URL used unchanged, no header and no tag.
	 */
	public void startRequestWithType(String absoluteURL, Method method,
			APIRequestParams requestParameters, long expireTimeMillis,
			APIResponseListener apiResponseListener,
			APIResponseErrorListener apiResponseErrorListener) {
		
		startRequestWithType(absoluteURL, method, requestParameters, null, expireTimeMillis, apiResponseListener, apiResponseErrorListener);
	}
	
	public void startRequestWithType(String absoluteURL, Method method,
			APIRequestParams requestParameters, Map<String, String> header,
			long expireTimeMillis, APIResponseListener apiResponseListener,
			APIResponseErrorListener apiResponseErrorListener) {
		
		startRequest(absoluteURL, method, requestParameters, header, expireTimeMillis, apiResponseListener, apiResponseErrorListener, null);
	}
	
	public void startRequestWithType(String absoluteURL, Method method,
			APIRequestParams requestParameters, Map<String, String> header,
			long expireTimeMillis, APIResponseListener apiResponseListener,
			APIResponseErrorListener apiResponseErrorListener, Object requestTag) {
		
		startRequest(absoluteURL, method, requestParameters, header, expireTimeMillis, apiResponseListener, apiResponseErrorListener, requestTag);
	}
}
