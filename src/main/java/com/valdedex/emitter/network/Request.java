package com.valdedex.emitter.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.valdedex.emitter.push.R1PushConfig;
import com.valdedex.emitter.utils.NetworkUtils;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Simple class which encapsulates a request.
 */

public class Request {

	/**
	 * The Class RequestHolder.
	 */
	private static class RequestHolder{
		
		/** The http request method. */
		private String method;
		
		/** The url. */
		private String url;
		
		/** The http entity. */
		private String entity;
		
		/**
		 * Instantiates a new request holder.
		 *
		 * @param method
		 *            the request http method
		 * @param url
		 *            the url
		 */
		public RequestHolder(String method, String url) {
			this.method = method;
			this.url = url;
		}

		/**
		 * Sets the entity.
		 *
		 * @param entity the new entity
		 */
		public void setEntity(String entity) {
			this.entity = entity;
		}
	}
	
	/** Http connection methods. */
	public static final String GET = "GET";
	public static final String POST = "POST"; 
	public static final String PUT = "PUT"; 
	
	/** The request holder. */
	private RequestHolder request;
	
	/** A reference to the listener which wants to know the result of the request. */
	private OnRequestFinishListener listener;

	/** The application context. */
	private Context applicationContext;
	
	/**
	 * Instantiates a new request.
	 *
	 * @param context
	 *            the context
	 * @param method
	 *            the http connection method
	 * @param url
	 *            the requst url
	 */
	public Request(Context context, String method, String url){
		// Only the application context is kept, because the request may outlive its caller while
		// running on the executor thread started by executeAsync.
		applicationContext = context.getApplicationContext();
		request = new RequestHolder(method, url);
	}
	
	/**
	 * Instantiates a new request.
	 *
	 * @param context
	 *            the context
	 * @param method
	 *            the http connection method
	 * @param url
	 *            the requst url
	 * @param listener
	 *            the listener
	 */
	public Request(Context context, String method, String url, OnRequestFinishListener listener){
        this(context, method, url);
		this.listener = listener;
	}
	
	/**
	 * Executes the request synchronously and notifies the listener of the result.
	 */
	public void execute(){
		// Each failed precondition reports an error to the listener and returns instead of
		// throwing, so a queued caller still gets a result.
		if(!NetworkUtils.checkInternetConnection(applicationContext)) {
			if (listener != null) {
				listener.onFinsihError();
			}
			return;
		}

		// An empty or missing entity fails every request, including GET, so setEntity must be
		// called before execute.
		if (request == null || request.method == null || TextUtils.isEmpty(request.entity)) {
			if (listener != null) {
				listener.onFinsihError();
			}
			return;
		}
		
		String appId = R1PushConfig.getInstance(applicationContext).getAppId();
		if (TextUtils.isEmpty(appId)) {
			if (listener != null) {
				listener.onFinsihError();
			}
			return;
		}

		String clientKey = R1PushConfig.getInstance(applicationContext).getClientKey();
		if (TextUtils.isEmpty(clientKey)) {
			if (listener != null) {
				listener.onFinsihError();
			}
			return;
		}
		
		if (request.url == null) {
			if (listener != null) {
				listener.onFinsihError();
			}
			return;
		}
		
		URL url = null;
		try {
			url = new URL(request.url);
		}  catch (MalformedURLException e) {
			e.printStackTrace();
			if (listener != null) {
				listener.onFinsihError();
			}
			return;
		}
        
		HttpURLConnection con = null;
		OutputStreamWriter out = null;
		try{
			con = (HttpURLConnection)url.openConnection();
			con.setDoInput(true);
			
			//if is a non-get request then and output
			if(request.method != null && !request.method.equals(GET) ){
				con.setChunkedStreamingMode(0);
			    con.setDoOutput(true);
			}
			
			// Timeouts are in milliseconds: 20 s to read, 25 s to connect.
			con.setReadTimeout(20000);
			con.setConnectTimeout(25000);
	        con.setRequestMethod(request.method);
	        // Redirects are not followed, so a 3xx response falls outside 200–299 and is reported
	        // as an error.
	        con.setInstanceFollowRedirects(false);
	        
	        //add basic auth header
	        con.setRequestProperty("Authorization", "Basic " + Base64.encodeToString((appId+":"+clientKey).getBytes(), Base64.NO_WRAP));
	    	con.setRequestProperty("Content-Type","application/json");
        	con.setRequestProperty("Accept", "application/vnd.valdedex-v1+json");
        	
        	//if is a non-get request then and output
 			if(request.method != null && !request.method.equals(GET) ){
 				con.setChunkedStreamingMode(0);
 			    con.setDoOutput(true);
 			    // Opening the output stream starts the connection, so every header must be set
 			    // above this point.
 			    out = new OutputStreamWriter(con.getOutputStream());
 			    out.write(request.entity);
 			    out.flush();
 			}
	        
	        //read the response code, retrying once if the first attempt fails
	        int statusCode = -1;
	        // If the second attempt also throws, the IOException reaches the outer catch and is
	        // reported as an error.
	        try {
	        	statusCode = con.getResponseCode(); 
			} catch (IOException e) {
				statusCode = con.getResponseCode(); 
			}

	        // Only status codes 200 to 299 count as success.
	        if(statusCode > 199 && statusCode < 300){
				// this is the success case.
				if (listener != null)
					listener.onFinsihOk();
			}else{
				// this is the failed case
				if (listener != null)
					listener.onFinsihError();
			}
	        
		}catch(Throwable t){
			// this is the failed case
			if (listener != null)
				listener.onFinsihError();
		}finally{
			if(con != null)
				con.disconnect();
			if(out != null){
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}	
		}
	}
	
	/**
	 * Executes the request asynchronously and notifies the listener of the result.
	 */
	public void executeAsync(){
		// Each call gets its own single-thread executor, so separate executeAsync calls run in no
		// fixed order. Shutdown still lets the submitted task finish, and then the thread ends.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(new Runnable() {
			
			@Override
			public void run() {
				execute();
			}
		});
		executor.shutdown();
	}
	
	/**
	 * Ignored when there is no holder. The payload is sent as the body of non-GET requests.
	 */
	public void setEntity(String payload){
		if (request != null)
			request.setEntity(payload);
	}
	
	/**
	 * Sets the on request finish listener.
	 *
	 * @param onRequestFinishListener the new on request finish listener
	 */
	public void setOnRequestFinishListener(OnRequestFinishListener onRequestFinishListener){
		listener = onRequestFinishListener;
	}
}
