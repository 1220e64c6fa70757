/*
 * Wraps one server reply as status, message and content; success means a status of exactly "200".
 */
package com.gallevel.util.http;

import com.alibaba.fastjson.JSONObject;

/**
 * The server's reply: status "200" is success.
 */
public class RResult {
	private final String status;
	private final String msg;
	private final JSONObject content;

	public RResult(String status, String msg, JSONObject content) {
		this.status = status;
		this.msg = msg;
		// A null content becomes an empty object, so callers can read its fields without checking
		// for null.
		this.content = content != null ? content : new JSONObject();
	}

	public boolean isSuccess() {
		return "200".equals(status);
	}

	public String getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}

	public JSONObject getJsonContent() {
		return content;
	}
}
