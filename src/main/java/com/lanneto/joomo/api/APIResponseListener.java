/*
 * A Volley success listener for String bodies, used by APIRequest.
 */
package com.lanneto.joomo.api;

import com.android.volley.Response;

public interface APIResponseListener extends Response.Listener<String>{
}
