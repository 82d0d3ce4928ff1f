package com.valdedex.emitter.network;

import android.content.Context;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * This class handles a simple http connection queue. Using the max concurrent requests the user is able
 * to define how much request at a time she/he wants to execute. If the number is not set the default
 * DEFAULT_NUM_CONCURENT_REQUESTS is used.
 */
public class RequestQueryHandler {

	/** The default max concurrent requests per time. */
	public final static int DEFAULT_NUM_CONCURENT_REQUESTS = 1;
	
	/** The queued http requests. */
	private final LinkedList<Request> requests = new LinkedList<Request>();
	
	/** The request listener map. */
	private final HashMap<Request,OnRequestFinishListener> listenerMap = new HashMap<Request, OnRequestFinishListener>();
	
	/** The number of currently running requests. */
	private int runninRequests;
	
	/** The max concurrent requests per time. */
	private int maxConcurentRequests = DEFAULT_NUM_CONCURENT_REQUESTS;
	
	/** The instance. */
	private static RequestQueryHandler instance = new RequestQueryHandler();
	
	/**
	 * Instantiates a new request query handler.
	 */
	private RequestQueryHandler(){
	}
	
	/**
	 * Execute a specific request.
	 *
	 * @param request
	 *            the request
	 */
	private void executeRequest(final Request request){
			// The slot is claimed before the request starts, so the loop in update sees the new
			// count at once. This runs under the handler's lock because update is synchronized.
			runninRequests++;
			// This replaces any listener already set on the request. The caller's listener is kept
			// in listenerMap and called from here.
			request.setOnRequestFinishListener(new OnRequestFinishListener() {

				@Override
				public void onFinsihOk() {
					// remove from the current requests and handle the next request
					// if available
					removeRequest(request);
					// The caller's listener is called outside the lock, after removeRequest has
					// already started the next queued request.
					OnRequestFinishListener l;
					synchronized (RequestQueryHandler.this) {
						l = listenerMap.remove(request);
					}
					if (l != null) {
                        l.onFinsihOk();
                    }
				}

				@Override
				public void onFinsihError() {
					// remove from the current requests and handle the next request
					// if available
					removeRequest(request);
					OnRequestFinishListener l;
					synchronized (RequestQueryHandler.this) {
						l = listenerMap.remove(request);
					}
					if (l != null) {
						l.onFinsihError();
					}
				}
			});
			request.executeAsync();
	}

	/**
	 * Gets the single instance of RequestQueryHandler.
	 *
	 * @return single instance of RequestQueryHandler
	 */
	public static RequestQueryHandler getRequestHandler(){
		return instance;
	}
	
	/**
	 * Removes the request from the queue.
	 *
	 * @param request
	 *            the request
	 */
	private synchronized void removeRequest(Request request){
		// The request was already polled when it started, so this only removes another queued
		// entry for the same object. The main effect is freeing the slot.
		requests.remove(request);
		runninRequests--;
		update();
	}
	
	/**
	 * Starts queued requests while the concurrency limit allows it.
	 */
	private synchronized void update(){
		// Requests start in FIFO order. If the limit is zero or negative, nothing ever starts.
		while(runninRequests < maxConcurentRequests && !requests.isEmpty()) {
			executeRequest(requests.poll());
		}
	}
	
	/**
	 * Sends a request to the queue for later execution.
	 *
	 * @param context
	 *            the context
	 * @param request
	 *            the request
	 * @param onRequestFinishListener
	 *            the listener which wants to know the status of the request
	 */
	public synchronized void send(Context context, Request request, OnRequestFinishListener onRequestFinishListener){
		// The map is keyed by the request object, so sending the same request again replaces its
		// listener.
		if(onRequestFinishListener != null)
           listenerMap.put(request, onRequestFinishListener);
		requests.add(request);
		update();
	}
	
	/**
	 * Sets the max concurrent requests.
	 *
	 * @param maxConcurentRequests            the number of concurrent requests
	 */
	public void setMaxConcurentRequests(int maxConcurentRequests){
		// Not synchronized. A new limit only takes effect on the next send or completion, so
		// raising it does not start waiting requests immediately.
		this.maxConcurentRequests = maxConcurentRequests;
	}
}
