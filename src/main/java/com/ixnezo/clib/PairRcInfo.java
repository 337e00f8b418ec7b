package com.ixnezo.clib;

/**
 * The remotes paired with an air plug.
 */
public class PairRcInfo {
	public String name;
	public RcInfo stb_info;
	public RcInfo tv_info;
}
