package com.ixnezo.clib;

/**
 * Notifications shown for one device: the id of its notification and how many messages it
 * groups.
 */
public class NotificationDevGroup {
	public long dev_sn;
	public int count;
	public int notifyId;

	public NotificationDevGroup() {
	}

	public NotificationDevGroup(long dev_sn, int count, int notifyId) {
		this.dev_sn = dev_sn;
		this.count = count;
		this.notifyId = notifyId;
	}
}
