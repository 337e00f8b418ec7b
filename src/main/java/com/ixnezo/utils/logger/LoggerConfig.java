package com.ixnezo.utils.logger;

import com.ixnezo.utils.Log;

/**
 * Global switch of the app's loggers.
 */
public class LoggerConfig {
	/** Every Logger logs only while this is on; read when a Logger is made. */
	public static boolean DEBUG_ALL = true;

	/**
	 * Sets the global switch (on for a debuggable build) and remakes the category loggers of
	 * {@link Log} so that they follow it.
	 */
	public static void initLogger(boolean debug) {
		DEBUG_ALL = debug;
		Log.initLoggers();
	}
}
