/*
 * Error callbacks: the boolean from onGlobalError may reach onError as isHandlerError.
 */
package com.lanneto.joomo.api;

public interface APIResponseErrorListener {
	public boolean onGlobalError(String message, int errorCode, String errorData);
	public void onError(boolean isHandlerError, String message, int errorCode, String errorData);
}
