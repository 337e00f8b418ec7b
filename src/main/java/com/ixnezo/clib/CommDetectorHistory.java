package com.ixnezo.clib;

/**
 * One history record of a detector.
 */
public class CommDetectorHistory {
	public byte value;		// 对应此类型的数值
	public byte info_type;	// 记录的类型，0为未知
	public boolean is_valid;	// 是否是有效数据
	public int time_stamp;	// 时间戳，数据有效是才有值
}
