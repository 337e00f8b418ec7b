package com.ixnezo.clib;

import com.alibaba.fastjson.JSONObject;

/** What the stand-in holds for a device or object handle, for tests to read. */
public final class StandInView {
	private StandInView() {
	}

	/** The device's info, or the slave or equipment itself, as the stand-in keeps it. */
	public static JSONObject of(int handle) {
		synchronized (ShadowCLib.class) {
			return StandInState.get().target(handle);
		}
	}
}
