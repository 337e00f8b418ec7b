/*
 * Collapses repeats of identical events. The first (event, handle, error) triple is recorded as
 * pending and set for dispatch after mergeIntervel ms. Identical triples arriving while it is
 * pending are dropped. All bookkeeping runs inside handler's callback, so penddingEvents and
 * receiveEvent are used only on that Handler's thread.
 */
package com.galmevo.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.HashSet;

/**
 * SDK事件合并
 * 
 */
public class SdkEventMerge {

	private HashSet<SdkEvent> penddingEvents;
	private SdkEvent receiveEvent;
	private static final String KEY_EVENT = "event";
	private static final String KEY_HANDLE = "handle";
	private static final String KEY_ERROR = "error";
	private static final int WHAT_MERGE = 1;
	private static final int WHAT_DISPATCH = 2;
	private static final long INTERVAL_DEF = 1000; 
	private long mergeIntervel = INTERVAL_DEF;

	public SdkEventMerge() {
		penddingEvents = new HashSet<SdkEvent>();
		receiveEvent = new SdkEvent(0, 0, 0);
	}

	/**
	 * Built at field initialisation with no Looper given, so it uses the Looper of the
	 * constructing thread.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			int event = msg.getData().getInt(KEY_EVENT);
			int handle = msg.getData().getInt(KEY_HANDLE);
			int err = msg.getData().getInt(KEY_ERROR);
			// receiveEvent is reused as a lookup key; a new SdkEvent is stored because
			// receiveEvent is overwritten by every message.
			SdkEventMerge.this.receiveEvent.setValue(event, handle, err);
			switch (msg.what) {
			case WHAT_MERGE:
				// E.g. merging (7, 2, 0) three times within 1000 ms: the first adds it and
				// schedules dispatch, the next two find it pending and are ignored, and dispatch
				// later delivers it once.
				if (!penddingEvents.contains(receiveEvent)) {
					penddingEvents.add(new SdkEvent(event, handle, err));
					waitToMerge(receiveEvent);
				}
				break;
			case WHAT_DISPATCH:
				// Removing the entry lets the next identical event start a new window.
				penddingEvents.remove(receiveEvent);
				dispatchEvent(receiveEvent);
				break;
			default:
				break;
			}
			return false;
		}
	});

	private void waitToMerge(SdkEvent e) {
		Message msg = this.handler.obtainMessage(WHAT_DISPATCH);
		Bundle bd = new Bundle();
		bd.putInt(KEY_EVENT, e.event);
		bd.putInt(KEY_HANDLE, e.handle);
		bd.putInt(KEY_ERROR, e.error);
		msg.setData(bd);
		handler.sendMessageDelayed(msg, mergeIntervel);
	}

	public boolean isCareEvent(int event, int handle, int err) {
		return err == 0;
	}

	/**
	 * 设置合并的间隔
	 * @param msec 毫秒数
	 */
	public void setMergeIntervel(int msec) {
		// Applies only to dispatches scheduled after this call.
		this.mergeIntervel = msec;
	}
	
	public boolean mergeEvent(int event, int handle, int error) {
		// Posts the event to the Handler instead of acting directly, so callers need not be on its
		// thread; always returns true.
		Message msg = this.handler.obtainMessage(WHAT_MERGE);
		Bundle bd = new Bundle();
		bd.putInt(KEY_EVENT, event);
		bd.putInt(KEY_HANDLE, handle);
		bd.putInt(KEY_ERROR, error);
		msg.setData(bd);
		handler.sendMessage(msg);
		return true;
	}

	public void dispatchEvent(SdkEvent e) {}

}
