/*
 * Groups slave events under a master event. Each mapMasterEvent call adds the triple (event,
 * slaveHandle, err) to a set keyed by (event, masterHandle, err). The first slave for a master
 * creates the set and schedules dispatch after mapIntervel ms; later slaves in that window join
 * it. On dispatch the set is removed and handed to dispatchEvent with the master values. All map
 * work runs in the Handler callback.
 */
package com.galmevo.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.HashSet;

/**
 * 关联事件映射
 * 
 */
public class SdkSlaveEventMapper {

	private HashMap<SdkEvent, HashSet<SdkEvent>> masterMaps;
	private SdkEvent receiveEvent;
	private static final String KEY_EVENT = "event";
	private static final String KEY_SLAVE_HANDLE = "slave_handle";
	private static final String KEY_MASTER_HANDLE = "master_handle";
	private static final String KEY_ERROR = "error";
	private static final int MSG_WHAT_MAP = 1;
	private static final int MSG_WHAT_DISPATCH = 2;
	private static final int INTERVAL_DEF = 1000;
	private long mapIntervel = INTERVAL_DEF;

	public SdkSlaveEventMapper() {
		masterMaps = new HashMap<SdkEvent, HashSet<SdkEvent>>();
		receiveEvent = new SdkEvent(0, 0, 0);
	}

	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			int event = msg.getData().getInt(KEY_EVENT);
			int slaveHandle = msg.getData().getInt(KEY_SLAVE_HANDLE);
			int err = msg.getData().getInt(KEY_ERROR);
			int masterHandle = msg.getData().getInt(KEY_MASTER_HANDLE);
			// The lookup key uses masterHandle, so slaves with different handles share one master
			// entry.
			SdkSlaveEventMapper.this.receiveEvent.setValue(event,
					masterHandle, err);
			HashSet<SdkEvent> set = null;
			switch (msg.what) {
			case MSG_WHAT_MAP:
				set = masterMaps.get(receiveEvent);
				// E.g. (4, slave 10, 0, master 1) then (4, slave 11, 0, master 1) within the
				// interval give one dispatch with slaves {(4,10,0), (4,11,0)}; a repeated slave is
				// kept once because the set holds it.
				if (set == null) {
					set = new HashSet<SdkEvent>();
					masterMaps.put(new SdkEvent(event, masterHandle, err), set);
					// The delayed message also carries the first slave handle, but dispatch reads
					// only the master values to find the set.
					waitToMap(event, slaveHandle, err, masterHandle);
				}
				set.add(new SdkEvent(event, slaveHandle, err));
				break;
			case MSG_WHAT_DISPATCH:
				set = masterMaps.get(receiveEvent);
				if (set != null) {
					// Removed before dispatching, so a later event for the same master opens a new
					// window.
					masterMaps.remove(receiveEvent);
					dispatchEvent(event, masterHandle, err, set);
				}
				break;
			default:
				break;
			}
			return false;
		}
	});

	private void waitToMap(int event, int slaveHandle, int error, int masterHandle) {
		Message msg = this.handler.obtainMessage(MSG_WHAT_DISPATCH);
		Bundle bd = new Bundle();
		bd.putInt(KEY_EVENT, event);
		bd.putInt(KEY_SLAVE_HANDLE, slaveHandle);
		bd.putInt(KEY_ERROR, error);
		bd.putInt(KEY_MASTER_HANDLE, masterHandle);
		msg.setData(bd);
		handler.sendMessageDelayed(msg, mapIntervel);
	}
	
	public boolean isCareEvent(int event, int handle, int err) {
		return true;
	}
	
	public void setInterval(long msec) {
		this.mapIntervel = msec;
	}

	public boolean mapMasterEvent(int event, int slaveHandle, int err, int masterHandle) {
		Message msg = this.handler.obtainMessage(MSG_WHAT_MAP);
		Bundle bd = new Bundle();
		bd.putInt(KEY_EVENT, event);
		bd.putInt(KEY_SLAVE_HANDLE, slaveHandle);
		bd.putInt(KEY_ERROR, err);
		bd.putInt(KEY_MASTER_HANDLE, masterHandle);
		msg.setData(bd);
		// Always returns true; the mapping happens later on the Handler's thread.
		handler.sendMessage(msg);
		return true;
	}

	public void dispatchEvent(int event, int masterHandle, int err, HashSet<SdkEvent> slaveEvents) {}

}
