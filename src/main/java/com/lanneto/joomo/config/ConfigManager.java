/*
 * A lazily created singleton whose downloadConfigAtURL fetches a URL with Volley. It hands the raw
 * response string, or the error message, to an optional listener.
 */
package com.lanneto.joomo.config;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;

public class ConfigManager {
	
	/**
	 * =============================================
	 * # MEMBER VARIABLES
     * #
	 * =============================================
	 */
	
	// the singleton instance
	private static ConfigManager sConfigManager;
	
	private HashMap<String, String> mConfigMap;	
	
	
	/**
	 * =============================================
	 * # CONSTRUCTOR
     * #
	 * =============================================
	 */
	private ConfigManager() {
		mConfigMap = new HashMap<String, String>();
	}
	
	
	/**
	 * =============================================
	 * # PUBLIC METHODS
     * #
	 * =============================================
	 */
	public static ConfigManager getInstance() {
		// The instance is created on the first call, without locking.
		if (sConfigManager == null) {
			sConfigManager = new ConfigManager();
		}
		return sConfigManager;
	}
	
	public void downloadConfigAtURL(Context context, String url, 
			final OnConfigLoadListener listener) {
		
		// Each call builds and starts a new queue instead of reusing one.
		RequestQueue queue = Volley.newRequestQueue(context);
		// The two-argument StringRequest constructor sends a GET.
		StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
							
			@Override
			public void onResponse(String result) {
				if (listener != null) {
					listener.onConfigLoaded(result);
				}
						
			}
		}, new Response.ErrorListener() {
					
			@Override
			public void onErrorResponse(VolleyError error) {
				if (listener != null) {
					// getMessage can be null when the error carries no message text.
					listener.onLoadError(error.getMessage());
				}
			}
		});
		
		queue.add(stringRequest);
	}
	
	/**
	 * Callbacks run on Volley's delivery thread, which is the main thread by default.
	 */
	public interface OnConfigLoadListener {
		void onConfigLoaded(String result);
		void onLoadError(String errorMessage);
	}
}
