package com.ixnezo.clib;

/**
 * Private data of an RF door sensor (RFDevStatu.dev_priv_data).
 */
public class RFDoorMagnetInfo {
	public RFDoorMagnetState stat;
	public RFDoorAlarmInfo alarm_info;
	public RFDoorHistoryInfo[] his;
	public RFAutoGuardInfo auto_on;
	public RFAutoGuardInfo auto_off;
}
