package com.ixnezo.clib;

/**
 * Multi-way switch timer. on_off_stat holds, per way, a mask in the high 16 bits (bit set = way
 * not controlled) and the on/off state in the low 16 bits.
 */
public class MlDHXTimer extends CommTimer {
	public int on_off_stat;

	public MlDHXTimer() {
		super();
	}
}
