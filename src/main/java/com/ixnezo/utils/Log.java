package com.ixnezo.utils;

import com.ixnezo.utils.logger.Logger;

/**
 * The app's log: one {@link Logger} per category, the category's name being its tag.
 */
public class Log {
	public static Logger Activity;
	public static Logger CLib;
	public static Logger CLibService;
	public static Logger File;
	public static Logger Annotation;
	public static Logger Comm;
	public static Logger AirPlug;
	public static Logger BindPhone;
	public static Logger Video;
	public static Logger Learn;
	public static Logger Http;
	public static Logger Bitmap;

	static {
		initLoggers();
	}

	/** (Re)makes the category loggers; each reads LoggerConfig.DEBUG_ALL when made. */
	public static void initLoggers() {
		Activity = new Logger("Activity", true);
		CLib = new Logger("CLib", true);
		CLibService = new Logger("CLibService", true);
		File = new Logger("File", true);
		Annotation = new Logger("Annotation", true);
		Comm = new Logger("Comm", true);
		AirPlug = new Logger("AirPlug", true);
		BindPhone = new Logger("BindPhone", true);
		Video = new Logger("Video", true);
		Learn = new Logger("Learn", true);
		Http = new Logger("Http", true);
		Bitmap = new Logger("Bitmap", true);
	}
}
