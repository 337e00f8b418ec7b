/*
 * Base class for request packets. A subclass fills url and params, and SendRequest hands them to
 * an AsyncRunner, which reports back through the Listener built in the constructor. Each callback
 * sets errNo and errMsg, and a successful reply's text goes to the subclass's processResult. When
 * a handler is set, the outcome is posted to it as message 0, with errno and errmsg stored in the
 * shared data Bundle.
 */
package com.ixnezo.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;

public abstract class HttpPacket {
	protected Context context=null;
	protected Bundle data = null;
	protected int errNo = 0;
	protected String errMsg = null;
	protected Handler handler;

	protected AsyncRunner AsyncRunner;
	protected String url;
	protected HttpParameters params;
	protected AsyncRunner.RequestListener Listener;
	/**
	 * When false, I/O failures are recorded in errNo and errMsg but are not posted to the handler.
	 */
	protected boolean recv_IOException;
	
	/**
	 * Loads the subclass by simple name from this package, e.g. "Login" becomes
	 * com.ixnezo.http.Login. Returns null if the class is missing or cannot be instantiated.
	 */
	public static HttpPacket clone(Context context, String className, Handler handler) {
		HttpPacket packet = null;
		String packageName=HttpPacket.class.getPackage().getName();
		try {
			packet = (HttpPacket) Class.forName(packageName+"."+className).newInstance();
			packet.setHandler(handler);
			packet.setContext(context);
			// Packets from this factory stay silent on I/O errors unless the overload below turns
			// that on.
			packet.recv_IOException=false;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return packet;
	}
	
	/**
	 * Same as the three-argument factory, and then it also sets whether I/O failures are posted to
	 * the handler.
	 */
	public static HttpPacket clone(Context context, String className, Handler handler, boolean recv_IOException) {
		HttpPacket packet = HttpPacket.clone(context, className, handler);
		packet.recv_IOException=recv_IOException;
		return packet;
	}

	public HttpPacket() {
		data = new Bundle();
		// The runner keeps a reference to this packet, and setContext passes it the context later.
		AsyncRunner = new AsyncRunner(this);
		params = new HttpParameters();
		
		Listener = new AsyncRunner.RequestListener() {
			
			@Override
			public void onIOException(IOException e) {
				// I/O failures share code 8 with JSON errors and with protocol errors that carry
				// status 0.
				HttpPacket.this.errNo = 8;
				HttpPacket.this.fail(e);
				if (handler != null && recv_IOException) {
					sendResult();
				}
			}
			
			@Override
			public void onError(DsProtocolException e) {
				HttpPacket.this.errNo = e.getStatus();
				// Status 3 is kept and any other nonzero status passes through unchanged. A status
				// of 0 becomes 8, so a failure never reports errNo 0.
				if (e.getStatus() == 3) {
					HttpPacket.this.errNo = 3;
				} else {
					if (HttpPacket.this.errNo == 0) {
						HttpPacket.this.errNo = 8;
					}
				}
				HttpPacket.this.fail(e);
				if (handler != null) {
					sendResult();
				}
			}

			@Override
			public void onComplete(String retString) {
				// Reset first, so a success leaves errNo 0 and errMsg empty unless processResult
				// throws.
				HttpPacket.this.errNo = 0;
				HttpPacket.this.errMsg = "";
				try {
					HttpPacket.this.processResult(retString);
				} catch (IOException e) {
					HttpPacket.this.errNo = 8;
					HttpPacket.this.fail(e);
				} catch (DsProtocolException e) {
					HttpPacket.this.errNo = e.getStatus();
					if (HttpPacket.this.errNo == 0) {
						HttpPacket.this.errNo = 8;
					}
					HttpPacket.this.errMsg = e.getMessage();					
					e.printStackTrace();
				} catch (JSONException e) {
					HttpPacket.this.errNo = 8;
					HttpPacket.this.fail(e);
				}
				// Every outcome of onComplete, success or failure, is posted when a handler is
				// set.
				if (handler != null) {
					sendResult();
				}
			}
		};
		
	}	

	/**
	 * Posts errNo and errMsg to the handler as message 0. The same data Bundle is sent every time,
	 * so keys set by processResult or earlier replies stay in it.
	 */
	private void sendResult() {
		Message message = new Message();
		message.what = 0;
		data.putInt("errno", errNo);
		data.putString("errmsg", errMsg);
		message.setData(data);
		handler.sendMessage(message);
	}

	public abstract int makeSendBuffer(Bundle bundle);

	/**
	 * Receives the raw reply text. Anything it throws is turned into errNo and errMsg by
	 * onComplete and does not propagate.
	 */
	protected abstract void processResult(String s) throws IOException,
			DsProtocolException, JSONException;

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setContext(Context context) {
		this.context = context;
		// Keeps the runner's context in step with the packet's context.
		AsyncRunner.setContext(context);
	}
    
	/**
	 * Formats epoch milliseconds with the pattern below in the default time zone.
	 */
	protected String getTime(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date t = new Date(time);
		return sdf.format(t);
	}

	protected void fail(Exception e) {
		// errMsg takes the form "fully.qualified.ExceptionClass: message". fail does not touch
		// errNo, so callers set it first.
		errMsg = e.getClass().getName() + ": " + e.getMessage();
		e.printStackTrace();
	}
	
	/**
	 * Calls Utility.openUrl directly. Unlike SendRequest, it returns the reply and lets exceptions
	 * reach the caller instead of going through Listener.
	 */
	public String request(Context context, String url, HttpParameters params, String httpMethod)
			throws DsProtocolException, IOException{
		
		return Utility.openUrl(context, url, httpMethod, params);
	}
	
	public void SendRequest(String httpMethod) {
		// url is never assigned in this class, so a subclass must set it and fill params before
		// this call. The outcome arrives through Listener.
		AsyncRunner.request(url, params, httpMethod, Listener);
	}
}
