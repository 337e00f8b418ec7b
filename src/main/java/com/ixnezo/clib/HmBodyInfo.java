package com.ixnezo.clib;

import java.util.Arrays;

/**
 * Body (infrared) sensor held in an RF slave's dev_priv_data. battary is a percentage, 103
 * meaning low; detectd_num counts the detections. Two infos are equal when their state is.
 */
public class HmBodyInfo {
	public boolean is_guard;
	public byte battary;
	public int detectd_num;
	public boolean is_support_new_history;
	public RFDoorHistoryInfo[] his;
	public RFDoorAlarmInfo alarm_info;
	public CommDetectorAlarmTime alarm_time;

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		HmBodyInfo other = (HmBodyInfo) obj;
		return is_guard == other.is_guard
				&& battary == other.battary
				&& detectd_num == other.detectd_num
				&& Arrays.equals(his, other.his);
	}

	@Override
	public int hashCode() {
		int result = is_guard ? 1 : 0;
		result = 31 * result + battary;
		result = 31 * result + detectd_num;
		return result;
	}
}
