/*
 * Fetches a device's missing history items from a server in index ranges and merges them into
 * local storage for that serial number. startHandle checks the summary, creates a fresh
 * CommLocHisHelper and queues a task that asks for the server's index span over the last 90 days;
 * that span is split into ranges and added to the summary's empty points. checkAndFindEmpty then
 * requests every range, counts outstanding replies in mRequestMaps, polls until they reach zero,
 * saves the last index (or only the version) and raises mHandleFinish. saveCurLocHistory aborts a
 * running session by dropping the helper, which the polling loop notices.
 */
package com.galmevo.rf.hutlon.view.tools;

import android.content.Context;
import android.graphics.Point;
import android.os.SystemClock;

import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.utils.Log;
import com.galmevo.common.CommLocHisHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HutlonHttpHistoryManager {
	/**
	 * Step added to each range's upper bound in handlePoint; because the next range starts one
	 * past the previous end, the first range spans 101 indexes and later ones 100.
	 */
	private static final int MAX_REQUEST_HISTORY_COUNT = 100; //每次请求HISTORY ITEM最大数量
	private static final int THRESHOLD_MAX_TIMESTAMP = 60*60*24*90; // 历史查询的最大时间跨度(秒)，90天

	private static HutlonHttpHistoryManager _instance = null;
	private Context mContext = null;
	/* 正在请求服务器的SN和剩余请求次数 */
	private Map<Long, Integer> mRequestMaps = new HashMap<Long, Integer>();
	/* 已经处理过历史记录的SN */
	private Set<Long> mHasHandleSn = new HashSet<Long>();
	/** 当前INDEX数据全部请求完成标志 */
	private boolean mHandleFinish = true;
	/* 当前数据的工具类指针 */
	private CommLocHisHelper<RfCommHistoryItem> mLocHisHelper = null;
	/* 异步请求对象 */
	private ExecutorService mThreadPool = Executors.newFixedThreadPool(2);

	/** 排序 */
	private Comparator<RfCommHistoryItem> comparator = new Comparator<RfCommHistoryItem>() {
		@Override
		public int compare(RfCommHistoryItem item1, RfCommHistoryItem item2) {
			// Ascending by index; both the merge in addOrderHistory and the choice of last item in
			// getLastItem depend on this order.
			return item1.index - item2.index;
		}
	};
	/**
	 * Every call overwrites the stored context, so a helper built later in startHandle uses the
	 * context of the most recent caller.
	 */
	public static HutlonHttpHistoryManager getInstance(Context _context) {
		if (_instance == null) {
			synchronized (HutlonHttpHistoryManager.class) {
				if (_instance == null) {
					_instance = new HutlonHttpHistoryManager();
				}
			}}
		_instance.setCurrentContext(_context);
		return _instance;
	}
	
	private  HutlonHttpHistoryManager() {
		mHandleFinish = true;
	}
	
	private void setCurrentContext(Context _context) {
		this.mContext = _context;
	}
	
	/**
	 * 获取请求数量
	 */
	private int getReqCount(long sn) {
		Integer countInteger = mRequestMaps.get(sn);
		if (countInteger == null) {
			countInteger = 0;
		}
		Log.Activity.i("get current request map : "+ mRequestMaps);
		return countInteger;
	}
	
	private void setReqCount(long sn, int count) {
		mRequestMaps.put(sn, count);
		Log.Activity.i("put current request map : "+ mRequestMaps);
	}

	/** 在请求完成后清理请求数字 */
	private void subReqCount(long sn) {
		// An unknown serial number reads as 0, so a stray decrement stores -1, which still ends
		// the polling loop's count check.
		int cur = getReqCount(sn);
		mRequestMaps.put(sn, cur - 1);
		Log.Activity.i("sub current request map : "+ mRequestMaps);
	}
	
	public boolean isHandleFinish() {
		return mHandleFinish;
	}
	
	/**
	 * <p>Description: 将当前的历史记录保存至本地</p>
	 */
	public void saveCurLocHistory(long sn) {
		if (mLocHisHelper != null) {
			// A shut-down executor rejects new tasks, hence the new pool below; clearing the
			// helper is what makes a running poll loop return without saving again.
			mThreadPool.shutdownNow();
			// Removing the serial number lets startHandle accept it again; it is only ever removed
			// here, so after a completed run startHandle keeps returning false for it.
			mHasHandleSn.remove(sn);
			mLocHisHelper.saveVersion(mLocHisHelper.getVersion());
			mLocHisHelper = null;
			mThreadPool = Executors.newFixedThreadPool(2);
			Log.Activity.i("request server history but not finish. save current data.");
		}
	}

	
	/**
	 * <p>Description: 设置指定CUBE的HISTORY URL地址 </p>
	 */
	public void setHisRequestServerAddr(long sn, String addr) {
		HutlonHttpHelper.getInstance(sn).setHistoryServerAddr(addr);
	}
	
	public boolean checkHandleEnable(long sn) {
		return !mHasHandleSn.contains(sn);
	}
	
	/**
	 * Returns true only when the fetch task was queued; the serial number is marked as handled
	 * before the task runs.
	 */
	public synchronized boolean startHandle(final long sn, final LocalHisSummary summary) {
		boolean result = false;
		if (checkHandleEnable(sn) && checkSummaryValid(summary)) {
			mHasHandleSn.add(sn);
			mHandleFinish = false;
			mLocHisHelper = new CommLocHisHelper<RfCommHistoryItem>(mContext, sn, RfCommHistoryItem.class);
			mLocHisHelper.setMaxCount(Integer.MAX_VALUE);
			Runnable runnable = new Runnable() {
				
				@Override
				public void run() {
					long maxTime = System.currentTimeMillis() / 1000;
					// The window runs from 90 days ago up to the summary's timestamp, both in
					// seconds and cast to int for the request.
					long minTime = maxTime - THRESHOLD_MAX_TIMESTAMP;									
					// A non-zero return skips the summary callback and continues straight away
					// with whatever points the summary already holds.
					if (HutlonHttpHelper.getInstance(sn).requestHisSummary((int)minTime, (int)summary.timestamp, new HutlonHttpHelper.Callback<HistorySummResponse> () {

						@Override
						public void onError(int code, String desc) {
							Log.Activity.e("requestHisSummary Error :"+ code + ",desc = "+ desc);
							checkAndFindEmpty(sn, summary);
						}

						@Override
						public void onStart() {
						}

						@Override
						public void onSuccess(HistorySummResponse response) {
							try {
								Log.Activity.i("hutlon his summary = "+ response);
								if (response.result == 0 && response.minIndex <= response.maxIndex
										&& response.sn == sn) {
									// Requests stop one below the summary's index: server span
									// 5..400 with summary.index 300 gives 5..299. A span whose cap
									// equals minIndex adds nothing.
									int curMax = Math.min(response.maxIndex, summary.index - 1);
									if (curMax > response.minIndex) {
										if (summary.mEmptyPoints == null) {
											summary.mEmptyPoints = new ArrayList<Point>();
										}
										summary.mEmptyPoints.addAll(handlePoint(response.minIndex, curMax));
									}
								}
								// Reached for rejected or mismatched responses too, so previously
								// recorded gaps are still fetched.
								checkAndFindEmpty(sn, summary);
							}catch (Exception e) {
								e.printStackTrace();
							}
						}
					}) != 0) {
						checkAndFindEmpty(sn, summary);
					}
				}
			};
			mThreadPool.execute(runnable);
			result = true;
		} else {
			Log.Activity.d("hutlon history no need to request.");
		}
		return result;
	}
	/** 判断历史摘要。现在最大有效时间为90天 */
	private boolean checkSummaryValid(LocalHisSummary summary) {
		boolean result = false;
		long min = System.currentTimeMillis() / 1000 - THRESHOLD_MAX_TIMESTAMP;
		// 如果历史item最大时间未超过90天，返回true
		if (min < summary.timestamp) {
			result  = true;
		}else if (summary.mEmptyPoints != null 
				&& !summary.mEmptyPoints.isEmpty()) {
			for (int i = 0; i < summary.mEmptyPoints.size(); i++) {
				Point point = summary.mEmptyPoints.get(i);
				if (point.x > point.y) {
					// Decrementing i after removal keeps the next element from being skipped.
					summary.mEmptyPoints.remove(i--);
				}
			}
			if (!summary.mEmptyPoints.isEmpty()) {
				result = true;
			}
			
		}
		return result;
	}

	/**
	 * Example: min 1, max 250 gives (1,101), (102,201), (202,250); min greater than max yields an
	 * empty list.
	 */
	private List<Point> handlePoint(int min, int max) {
		List<Point> pointList = new ArrayList<Point>();
		if (min <= max) {
			//多次请求拆分
			int start = min;
			int curMax = min;
			do {
				// 获取下次最大值，不超过max值
				curMax += MAX_REQUEST_HISTORY_COUNT;
				curMax = Math.min(max, curMax);
				pointList.add(new Point(start, curMax));
				// 下一段从当前最大值的下一个开始，防止重复
				start = curMax + 1;
			} while (curMax < max);
			Log.Activity.i("request hutlon history,point size = "+ pointList.size());
		}
		return pointList;
	}
	/**
	 * With no points, only the finish flag is raised; the helper created in startHandle stays
	 * assigned.
	 */
	private void checkAndFindEmpty(final long sn, final LocalHisSummary summary) {
		if (summary.mEmptyPoints != null && !summary.mEmptyPoints.isEmpty()) {
			Runnable runnable = new Runnable() {
	
				@Override
				public void run() {
					// Captured so callbacks keep writing to this session's helper and the loop can
					// tell whether saveCurLocHistory replaced it.
					final CommLocHisHelper<RfCommHistoryItem> helper = mLocHisHelper;
					// Set to the number of ranges before any request is sent; each error, success
					// or unsent request decrements it once.
					setReqCount(sn, summary.mEmptyPoints.size());
					for (Point point : summary.mEmptyPoints) {
						if (HutlonHttpHelper.getInstance(sn).requestHisItem(point.x, point.y, new HutlonHttpHelper.Callback<HistoryItemResponse> () {
							@Override
							public void onError(int code, String desc) {
								subReqCount(sn);
								Log.Activity.e("requestHisItem Error :" + code  + ",desc = " + desc);
							}
	
							@Override
							public void onStart() {
								
							}
	
							@Override
							public void onSuccess(HistoryItemResponse response) {
								if (helper != null && response.result == 0 && response.sn == sn
										&& response.items != null && !response.items.isEmpty()) {
									helper.addOrderHistory(HtlHelper.transferFormAlarms(response.items), comparator);
									Log.Activity.i("hutlon his item size = "+response.items.size()+", reqCount = "+ getReqCount(sn));
								}
								subReqCount(sn);
							}
						}) != 0) {
							subReqCount(sn);
							Log.Activity.i("hutlon no request , reqCount = "+ getReqCount(sn));
						}
					}
					// Polls every 100 ms until all requests report back or this session is reset.
					while (getReqCount(sn) > 0 && mLocHisHelper == helper) {
						SystemClock.sleep(100);
					}
					// The aborting call has already saved the version, so nothing more is written
					// here.
					if (mLocHisHelper != helper) {
						return;
					}
					Log.Activity.i("hutlon request finish. prepare to save file.");
					if (helper != null) {
						// Highest index under the comparator; its index is saved so the next
						// summary can start from it.
						RfCommHistoryItem last = helper.getLastItem(comparator);
						if (last != null) {
							helper.saveLastIndex(last.index);
						}else {
							// 如果未获取到值。至少保存版本号
							helper.saveVersion(helper.getVersion());
						}
					}
					mLocHisHelper = null;
					mHandleFinish = true;
				}
			};
			mThreadPool.execute(runnable);
		} else {
			mHandleFinish = true;
		}
	}
	/**
	 * <p>Description: 记录本地缺失的历史点，用于需要获取历史信息 </p>
	 */
	public static class LocalHisSummary {
		/**
		 * Seconds since 1970, compared against the 90-day cutoff; index caps server requests at
		 * index - 1.
		 */
		public long timestamp = 0;
		public int index = 0;
		public List<Point> mEmptyPoints = null;
		public void addPoint(Point point) {
			if (mEmptyPoints == null) {
				mEmptyPoints = new ArrayList<Point>();
			}
			mEmptyPoints.add(point);
		}
		@Override
		public String toString() {
			return "LocalHisSummary [timestamp=" + timestamp + ", index="
					+ index + ", mEmptyPoints=" + mEmptyPoints + "]";
		}
	}
}
