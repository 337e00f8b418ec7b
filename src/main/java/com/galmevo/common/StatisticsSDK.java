/*
 * Singleton that counts received events over one time window. setInit sets the window length, the
 * ids to count and the start time. receiveEvent adds to the total and per-id counters until the
 * window has passed, then prints them once. statisticsMethodStart and getMethodDoTime log the
 * milliseconds between those two calls.
 */
package com.galmevo.common;

import com.ixnezo.utils.Log;

import java.util.ArrayList;

/**
 * 事件统计
 * 
 */
public class StatisticsSDK {
	private int mEventAllCnt = 0; // 所有事件的接收次数
	private ArrayList<Integer> mGivenEvents; // 指定的事件数组
	private int mCallGivenMethodCnt = 0; // 指定方法被调用次数
	private int mStatisticsTime = 1000; // 统计时间，方法被调用次数数据
	private long mBeginTime; // 统计开始时间，指定方法被调用次数数据
	private ArrayList<Integer> mGivenEventsCnt = new ArrayList<Integer>(); // 指定的事件的次数
	private boolean mIsFirst = true;

	private static StatisticsSDK _instance = null;
	private long mMethodBeginTime;

	public static StatisticsSDK getInstance() {
		if (_instance == null)
			_instance = new StatisticsSDK();
		return _instance;
	}

	/**
	 * 输出统计方法耗时结果
	 */
	private void printStatisticsLogs() {
		Log.CLib.e("-------xxhh " + mStatisticsTime + "毫秒内，打印统计数据开始--------------");
		Log.CLib.d("----xxhh 所有事件统计次数" + mEventAllCnt);
		// 输出指定事件的次数
		if (mGivenEvents != null) {
			for (int i : mGivenEvents) {
				// indexOf returns the first match, so a repeated id prints its first counter; a
				// counter not yet created prints 0.
				Log.CLib.d("----xxhh 指定事件：" + i + ",统计次数："
						+ String.valueOf(mGivenEvents.indexOf(i) < mGivenEventsCnt.size()
								? mGivenEventsCnt.get(mGivenEvents.indexOf(i)) : 0));
			}
		} else {
			Log.CLib.e("----xxhh 指定事件数组长度不统一");
		}

		Log.CLib.e("--------------xxhh 打印统计数据完成--------------");
	}

	public void getMethodDoTime() {
		Log.CLib.e("--------------xxhh Service收到事件后到分发耗时：--------------"
				+ (System.currentTimeMillis() - mMethodBeginTime));
	}

	public void receiveEvent(int event_id) {
		// mIsFirst stays false after the single print, so later calls keep counting but print
		// nothing. Without setInit, mBeginTime is 0 and the first call prints at once.
		if (System.currentTimeMillis() - mBeginTime >= mStatisticsTime && mIsFirst) {
			printStatisticsLogs();
			mIsFirst = false;
		} else {
			// 记录所有事件的接收次数
			mEventAllCnt++;
			if (mGivenEvents != null) {
				for (int i = 0; i < mGivenEvents.size(); i++) {
					// Counters grow lazily, kept index-parallel to mGivenEvents; e.g. ids [5, 9]
					// and event 9 give counts [0, 1].
					if (i >= mGivenEventsCnt.size())
						mGivenEventsCnt.add(0);
					// The Integer is unboxed, so this compares values, not references.
					if (mGivenEvents.get(i) == event_id) {
						mGivenEventsCnt.set(i, mGivenEventsCnt.get(i) + 1);
					}
				}

			}
		}

	}

	/**
	 * Leaves the total, the per-id counters and mIsFirst unchanged.
	 */
	public void setInit(int time, ArrayList<Integer> given) {
		mCallGivenMethodCnt = 0;
		mStatisticsTime = time;
		mGivenEvents = given;
		mBeginTime = System.currentTimeMillis();
	}

	/**
	 * 方法记录开始
	 */
	public void statisticsMethodStart() {
		mMethodBeginTime = System.currentTimeMillis();
	}

}
