/*
 * Sends each request as a single JSON POST to the server's request path, adding the request type
 * to the params, and turns the reply's status, msg and content into an RResult. Any exception,
 * such as a timeout, an error reply or unreadable JSON, becomes status -1 with a connection
 * message.
 */
package com.gallevel.util.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts requests to the app's server, at the system property esms.server.
 */
public class HttpDao {
	private static final String DEFAULT_SERVER = "http://127.0.0.1:8080/ESMS/";

	public RResult doPost(RequestParams request) {
		JSONObject body = new JSONObject(request.getParams());
		body.put("requesttype", request.getRequesttype());
		try {
			URL url = new URL(System.getProperty("esms.server", DEFAULT_SERVER) + "request");
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			// Gives up after 10 s without a connection, or after 30 s without data during a read.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(30000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(JSON.toJSONString(body).getBytes(StandardCharsets.UTF_8));
			}
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			try (InputStream in = connection.getInputStream()) {
				byte[] buffer = new byte[4096];
				// Reads until the stream ends, 4096 bytes at a time.
				for (int n; (n = in.read(buffer)) != -1;) {
					reply.write(buffer, 0, n);
				}
			}
			JSONObject json = JSON.parseObject(new String(reply.toByteArray(), StandardCharsets.UTF_8));
			// A reply without content gets an empty object from RResult instead of null.
			return new RResult(json.getString("status"), json.getString("msg"), json.getJSONObject("content"));
		} catch (Exception e) {
			// Callers can't tell a network failure from a server reply of -1.
			return new RResult("-1", "无法连接服务器，请稍后重试", null);
		}
	}
}
