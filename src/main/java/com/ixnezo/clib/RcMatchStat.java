package com.ixnezo.clib;

/**
 * Progress of a remote code match (CLib.ClRcGetMatchStat).
 */
public class RcMatchStat {
	public byte cur_step;
	public byte max_step;
	public byte recommon_key_id;
	public byte error;
}
