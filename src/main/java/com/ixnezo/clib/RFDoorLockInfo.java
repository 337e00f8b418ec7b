package com.ixnezo.clib;

/**
 * Private data of an RF door lock (RFDevStatu.dev_priv_data).
 */
public class RFDoorLockInfo {
	public RFDoorLockState stat;
	public RfDoorLockController[] controller;
	public RfDoorWifiLock wifilock;
	public RFDoorAlarmInfo alarm_info;
}
