/*
 * Codes 1 to 6 that APIRequest reports for Volley error types.
 */
package com.lanneto.joomo.api;

/**
 * The enum <code>ERROR_CODES</code>
 */
public enum ERROR_CODES {
	TIMEOUT(1), 
	NO_CONNECTION(2), 
	NETWORK(3), 
	AUTH_FAILURE(4), 
	SERVER(5), 
	PARSE_ERROR(6);

	public int code;

	private ERROR_CODES(int code) {
		this.code = code;
	};
}
