/*
 * Wraps android.util.Log so that each message is prefixed with the caller's file name without
 * ".java", its method name and its line number. A message is written only when both the
 * constructor's debug flag and LoggerConfig.DEBUG_ALL were true when the logger was built. Every
 * public method checks DEBUG, builds the text with buildMessage and logs it under the
 * constructor's tag at the matching level.
 */
package com.ixnezo.utils.logger;

import android.text.TextUtils;
import android.util.Log;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;

public class Logger {
	private boolean DEBUG = true;
	private String TAG;
	
	public Logger(String tag, boolean debug) {
		this.TAG = tag;
		// The flag is fixed here, so later changes to LoggerConfig.DEBUG_ALL don't affect loggers
		// that already exist.
		this.DEBUG = LoggerConfig.DEBUG_ALL && debug;
	}
	
	protected String buildMessage(String message) {
		// Index 4 depends on a fixed call depth. buildMessage must be called directly from one
		// public logging method, which in turn is called by the code being logged. An extra
		// wrapper layer would report the wrapper instead.
		StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
		return (caller.getFileName().replace(".java", "") + "." + caller.getMethodName() + "(" + caller.getLineNumber() + "):" + message);
	}
	
	public void d(String msg) {
		if(DEBUG) {
			Log.d(TAG, buildMessage(msg));
		}
	}
	
	public void d(String msg, Throwable tr) {
		if (DEBUG) {
			Log.d(TAG, buildMessage(msg), tr);
		}
	}
	
	public void e(String msg) {
		if(DEBUG) {
			Log.e(TAG, buildMessage(msg));
		}
	}

	public void e(String msg, Throwable tr) {
		if (DEBUG) {
			Log.e(TAG, buildMessage(msg), tr);
		}
	}

	public void w(String msg) {
		if(DEBUG) {
			Log.w(TAG, buildMessage(msg));
		}
	}
	
	public void w(String msg, Throwable tr) {
		if (DEBUG) {
			Log.w(TAG, buildMessage(msg), tr);
		}
	}

	public void w(Throwable tr) {
		if (DEBUG) {
			Log.w(TAG, buildMessage(""), tr);
		}
	}
	
	public void i(String msg) {
		if(DEBUG) {
			Log.i(TAG, buildMessage(msg));
		}
	}
	
	public void i(String msg, Throwable tr) {
		if (DEBUG) {
			Log.i(TAG, buildMessage(msg), tr);
		}
	}
	
	public void v(String msg) {
		if(DEBUG) {
			Log.v(TAG, buildMessage(msg));
		}
	}
	
	public void v(String msg, Throwable tr) {
		if (DEBUG) {
			Log.v(TAG, buildMessage(msg), tr);
		}
	}
	
	public void dump(String prompt, byte[] data) {
		if (DEBUG) {
			// A null or empty prompt becomes "" so the builder starts with no prefix. data itself
			// must be non-null.
			if (TextUtils.isEmpty(prompt)) {
				prompt = "";
			}
			StringBuilder sb = new StringBuilder(prompt);
			for (byte temp:data) {
				// Each byte is written as uppercase hex followed by a space, with a leading zero
				// for values 0 to 9. For example, 5 gives "05 " and 26 gives "1A ".
				if (temp >=0 && temp <10) {
					sb.append("0");
				}
				sb.append(Integer.toHexString(temp).toUpperCase()).append(" ");
			}
			Log.d(TAG, buildMessage(sb.toString()));
		}
	}

	private SimpleDateFormat dateFormat = null; 
	private FileOutputStream fileOutputStream = null;
	
}
