package com.ixnezo.clib;

/**
 * A remote controller paired with an RF door lock (CLib.ClRFDoorSetController). state is
 * 1 (normal), 2 (reported lost) or 3 (deleted).
 */
public class RfDoorLockController {
	public int id;
	public int state;
	public String name;
}
