package com.ixnezo.clib;

import java.io.Serializable;

/**
 * Base of the history records a device keeps (air plug, RF devices); stored by index in the
 * local database.
 */
public class CommDevHisItem implements Serializable {
	private static final long serialVersionUID = 1L;
	public int index;
	public int timestamp;
	public boolean valid;
}
