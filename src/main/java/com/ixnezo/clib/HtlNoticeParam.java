package com.ixnezo.clib;

/**
 * A notice setting of a Hutlon lock: the low bits are the notice type (HtlNoticeStat.type),
 * 0x10 switches it on.
 */
public class HtlNoticeParam {
	public byte sbit_temp;
}
