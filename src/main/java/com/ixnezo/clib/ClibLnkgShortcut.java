package com.ixnezo.clib;

/**
 * A shortcut key of a linkage home, bound to a rule when enable is set.
 */
public class ClibLnkgShortcut {
	public boolean enable;
	public int index;
	public String name;
	public int rule_id;
}
