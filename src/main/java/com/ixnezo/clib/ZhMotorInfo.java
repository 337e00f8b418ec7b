package com.ixnezo.clib;

/**
 * Curtain motor state. percent is the opening 0..100; index the motor's direction setting;
 * type 0 or 1 are the motor models that report a position; status the running state; magic
 * changes with every report.
 */
public class ZhMotorInfo {
	public int percent;
	public byte index;
	public byte type;
	public int status;
	public int magic;

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ZhMotorInfo)) {
			return false;
		}
		ZhMotorInfo other = (ZhMotorInfo) o;
		return percent == other.percent && index == other.index && type == other.type
				&& status == other.status && magic == other.magic;
	}

	@Override
	public int hashCode() {
		int h = percent;
		h = 31 * h + index;
		h = 31 * h + type;
		h = 31 * h + status;
		h = 31 * h + magic;
		return h;
	}
}
