package com.galmevo.rf;

import java.io.Serializable;

/**
 * Which group {@link RFAddGroupActivity} edits: the gateway (or one of its devices) handle and
 * the group id, 0 for a new group. Passed as the "rfAddGroup" extra.
 */
public class RFAddGroup implements Serializable {
	private static final long serialVersionUID = 1L;

	public int handle;
	public byte groupId;

	public RFAddGroup(int handle, byte groupId) {
		this.handle = handle;
		this.groupId = groupId;
	}
}
