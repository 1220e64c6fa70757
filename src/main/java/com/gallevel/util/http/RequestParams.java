package com.gallevel.util.http;

import java.util.Map;

/**
 * One request to the app's server: its type number and its params.
 */
public class RequestParams {

	public enum RequestType {
		INNERREQUEST
	}

	private final int requesttype;
	private final Map<String, Object> params;

	public RequestParams(int requesttype, Map<String, Object> params, RequestType type) {
		this.requesttype = requesttype;
		// The map is kept as passed, so later changes to it show up in the request.
		this.params = params;
	}

	public int getRequesttype() {
		return requesttype;
	}

	public Map<String, Object> getParams() {
		return params;
	}
}
