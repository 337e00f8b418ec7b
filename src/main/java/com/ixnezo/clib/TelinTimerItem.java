package com.ixnezo.clib;

/**
 * One time piece of a heating controller: from hour:min on, keep temp (tenths of a degree).
 */
public class TelinTimerItem {
	public short hour;
	public short min;
	public short temp;

	public TelinTimerItem() {
	}

	public TelinTimerItem(TelinTimerItem src) {
		this.hour = src.hour;
		this.min = src.min;
		this.temp = src.temp;
	}

	/* 深拷贝，编辑时不改动原数据 */
	public static TelinTimerItem[] copyTimerArray(TelinTimerItem[] src) {
		if (src == null) {
			return null;
		}
		TelinTimerItem[] dst = new TelinTimerItem[src.length];
		for (int i = 0; i < src.length; i++) {
			dst[i] = src[i] == null ? null : new TelinTimerItem(src[i]);
		}
		return dst;
	}
}
