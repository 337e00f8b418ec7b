package com.ixnezo.clib;

/**
 * Hutlon lock held in an RF slave's dev_priv_data: its state, the notice settings, the users and
 * the last temporary password.
 */
public class HtlLockInfo {
	public HtlLockStat lock_stat;
	public HtlNoticeStat[] info_notice;
	public HtlUserManageStat[] user_manage;
	public HtlSetPinParam last_pin;
}
