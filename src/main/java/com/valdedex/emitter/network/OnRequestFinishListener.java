package com.valdedex.emitter.network;

/**
 * The Interface OnRequestFinishListener. Used within a {@link RequestQueryHandler} to notify the corresponding requester
 * listeners the request finishes successful or not.
 */
public interface OnRequestFinishListener {

	/**
	 * Called if the client receives a successful response from the server.
	 */
	void onFinsihOk();
	
	/**
	 * Called if the request could not be sent or did not get a successful response.
	 */
	void onFinsihError();

}
