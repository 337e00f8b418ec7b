package com.ixnezo.http;

/**
 * A server answered a request with an error: its status (the HTTP status code, or the
 * protocol's error number) and message.
 */
public class DsProtocolException extends Exception {
	private static final long serialVersionUID = 1L;
	private final int status;

	public DsProtocolException(int status, String message) {
		super(message);
		this.status = status;
	}

	public int getStatus() {
		return status;
	}
}
