/*
 * Sends one request over HttpURLConnection, with optional headers and body, blocking the calling
 * thread, and packs the status, the body or the failure into a RESToutput. OnGetResponse gives
 * callers separate success and error callbacks for that output.
 */
package com.ellavex.android.framework.utilities;

import com.ellavex.android.framework.model.ErrorItem;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;

/**
 * 
 * It performs one HTTP request and returns the Server's answer
 * 
 * @category 		Utilities
 * @subpackage 		Request
 * 
 */
public class REST {

	/**
	 * 
	 * @param url			The URL destination of the request
	 * @param method		HTTP Method (i. e. POST, GET, etc).
	 * @param headers		A set of key values containing header information (optional)
	 * @param entity		The body to send (optional)
	 * @return Never null: response and responseBody on success, error on failure
	 */
	public static RESToutput Request(String url, String method, HashMap<String,String> headers, HttpEntity entity) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Connect and read each time out after 15 s; a timeout throws and comes back as an
			// error output.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			// A null method throws here and also ends as an error output.
			conn.setRequestMethod(method.toUpperCase());
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					conn.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			if (entity != null) {
				conn.setDoOutput(true);
				if (entity.getContentType() != null) {
					// Set after the headers loop, so the entity's content type replaces any
					// Content-Type given in headers.
					conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
				}
				OutputStream out = conn.getOutputStream();
				entity.writeTo(out);
				out.close();
			}
			int status = conn.getResponseCode();
			// From 400 up the body is in the error stream, which can be null; the body is then
			// empty.
			InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
			// Decoded as UTF-8 whatever charset the server declares.
			String body = in == null ? "" : new String(Utils.readAll(in), "UTF-8");
			conn.disconnect();
			// Codes below 400 count as success, including a 3xx that was not followed.
			if (status >= 400) {
				return new RESToutput(null, body, new ErrorItem("Error", "The Server answered " + status));
			}
			return new RESToutput(status, body, null);
		} catch (Exception e) {
			// String.valueOf turns a null message into "null" instead of throwing.
			return new RESToutput(null, null, new ErrorItem("Error", String.valueOf(e.getMessage())));
		}
	}

	/**
	 * 
	 * The answer of one request
	 * 
	 */
	public static class RESToutput {
		/**
		 * The HTTP status code; null when the request failed
		 */
		public Integer response;
		public String responseBody;
		public ErrorItem error;

		public RESToutput(Integer response, String responseBody, ErrorItem error) {
			this.response = response;
			this.responseBody = responseBody;
			this.error = error;
		}
	}

	/**
	 * 
	 * An interface for calling back the parent class
	 * 
	 */
	public interface OnGetResponse {
		public abstract void onSuccess(RESToutput output);
		public abstract void onError(RESToutput output);
	}
}
