package com.ixnezo.clib;

/**
 * A linkage rule of a home; rule is its JSON text.
 */
public class CLibLinkageRule {
	public int rule_id;
	public boolean enable;
	public byte state;
	public int last_exec_time;
	public String rule;
}
