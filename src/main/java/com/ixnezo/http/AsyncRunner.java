/*
 * Runs one HttpPacket request per call on a new thread and passes the outcome to a
 * RequestListener. The response goes to onComplete, a DsProtocolException to onError and an
 * IOException to onIOException. An AssertionError or any other exception is wrapped in a new
 * IOException, so the listener only ever sees these three callbacks.
 */
package com.ixnezo.http;

import android.content.Context;

import java.io.IOException;

/**
 * Runs HTTP requests on a background thread.
 * 
 */
public class AsyncRunner {
	private HttpPacket mPacket;
	private Context context;

	public AsyncRunner(HttpPacket packet) {
		this.mPacket = packet;
	}

	public void request(final String url, final HttpParameters params, final String httpMethod,
			final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				try {
					// Reads the context field when the thread runs, so setContext must come before
					// request; until then null is passed.
					String resp = AsyncRunner.this.mPacket.request(context, url, params, httpMethod);
					listener.onComplete(resp);
				} catch (DsProtocolException e) {
					listener.onError(e);
				} catch (IOException e) {
					listener.onIOException(e);
				} catch (AssertionError e) {
					listener.onIOException(new IOException("X509TrustManager.checkServerTrusted catch AssertionError"));
				} catch (Exception e) {
					listener.onIOException(new IOException("unknown exception: " + e.getMessage()));
				}
			}
		}.start();
	}

	/**
	 * Callback interface for API requests.
	 * 
	 */
	public static interface RequestListener {
		/**
		 * Called when a request completes with the given response.
		 * 
		 * Executed by a background thread: do not update the UI in this method.
		 */
		public void onComplete(String response);

		/**
		 * Called when a request has a network error.
		 * 
		 * Executed by a background thread: do not update the UI in this method.
		 */
		public void onIOException(IOException e);

		
		/**
		 * Api Error
		 */
		public void onError(DsProtocolException e);

	}

	public void setContext(Context context) {
		this.context = context;
		
	}


}
