package com.ixnezo.http;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Plain HTTP requests for the packets: the parameters go in the query of a GET and as a form
 * body of a POST; the answer's body is returned as text.
 */
public class Utility {
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 20000;

	/**
	 * Sends the request and returns the body of a 2xx answer.
	 *
	 * @throws DsProtocolException the server answered with another status (the exception's
	 *                             status), its body being the message
	 * @throws IOException         the request could not be made or read
	 */
	public static String openUrl(Context context, String url, String method, HttpParameters params)
			throws DsProtocolException, IOException {
		boolean isPost = "POST".equalsIgnoreCase(method);
		String query = encodeUrl(params);
		String target = url;
		if (!isPost && query.length() > 0) {
			target = url + (url.contains("?") ? "&" : "?") + query;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod(isPost ? "POST" : "GET");
			conn.setRequestProperty("Accept-Charset", "UTF-8");
			if (isPost) {
				byte[] body = query.getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				try {
					out.write(body);
					out.flush();
				} finally {
					out.close();
				}
			}
			int status = conn.getResponseCode();
			if (status < 200 || status >= 300) {
				InputStream err = conn.getErrorStream();
				String msg = err != null ? read(err) : conn.getResponseMessage();
				throw new DsProtocolException(status, msg);
			}
			return read(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	/** key=value pairs, URL-encoded and joined by '&'. */
	private static String encodeUrl(HttpParameters params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params == null) {
			return "";
		}
		for (int i = 0; i < params.size(); i++) {
			String value = params.getValue(i);
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(params.getKey(i), "UTF-8")).append('=')
					.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
		}
		return sb.toString();
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				bos.write(buf, 0, n);
			}
			return bos.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
