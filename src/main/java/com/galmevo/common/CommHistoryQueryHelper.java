package com.galmevo.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Handler;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevStatu;
import com.ixnezo.clib.RfCommHistoryInfo;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.galmevo.rf.hutlon.view.tools.HutlonHttpHistoryManager;

import java.io.InvalidObjectException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 无线设备的一些业务帮助类，主要是查询最近的状态和本地历史的状态
 * 具体做法，先查询最新的状态，这时候会创建一个缓存，查询到的状态保存到内存中的缓存中
 * 查询完最新的状态后，再查询本地某个状态到最新状态的所有历史，并保存本地。这样，就把中间的历史查询完后，再把缓存中的历史
 * 直接添加到数据源列表中
 * 
 * 本助手类，还提供若干的辅助功能。
 *
 */
public class CommHistoryQueryHelper{
	//设备历史有效的时间起始时间
	public static final int MIN_TIME_STAMP = 946656000;
	public static final String ACTION_CLEAR_READ_COUNT = "com.galmevo.common.CLEAR_READ_COUNT"; 
	//查询的第一步
	private static final byte STATUS_QUERY_PRE = 0;
	//查询最新状态的下一个步骤
	private static final byte STATUS_QUERY_NEWEST = 1;
	
	@SuppressLint("UseSparseArrays")
	private static HashMap<Long,NewestCacheHistoryStatus> mMapNewestHistories = new HashMap<Long, NewestCacheHistoryStatus>();
	private static Handler mDelayHandler = new Handler();
	private static Runnable mDelayEvent = null;
	private static boolean mIsDelayQuery = false;
	private static boolean mIsControllerDelay = false;
	private static Runnable mControllerDelayEvent = null;
	private CommLocHisHelper<RfCommHistoryItem> mLocHisHelper = null;
	private long mSn = 0L;
	private boolean mIsPhoneUser = false;
	private List<RfCommHistoryItem> mDataSource = new ArrayList<RfCommHistoryItem>();
	private NewestCacheHistoryStatus mCurNewestStatus = null;
	private byte mCurQueryStatus = STATUS_QUERY_PRE;
	//已经查询完毕的最大页面index
	private int mCurQueriedIndex = 0;
	//只查询最新状态的标志
	private boolean mOnlyQueryNewest = false;
	//是否完成最新的历史查询
	private boolean mFinishNewest = false;
	private Obj mObj = null;
	//当前查询到的index，也就是当前需要查询历史的index
	private int mCurIndex = 0;
	//上一次查询的index
	private int mPreQueryIndex = 0; 
	//设备的handle id
	private int mSlaveHandle = 0;
	//控制器延时查询，默认为5000ms
	private long mDelayControlMs = 5000;
	private int mLastTimeStamp = 0;
	//检测时间戳顺序的标志，用于混乱后仍能够顺序查询
	private boolean mIsCheckTimeStamp = true;
	//当前在不在历史界面（一直定时器发送查询最新的历史）
	private boolean mCurInHisPage = false;
	//延时查询，默认为10000ms
	private long mDelayTimeMs = 10000;
	private Context mContext = null;
	//3个月前的时间戳（秒）
	private long mThresholdHistory = 0;
	// 是否删除3个月以前的历史，默认否
	private boolean mIsDeleteMonth3 = false;
	
	/**
	 * @param slave_handle 设备的handle值
	 * @param is_phone_user 是否是手机用户
	 * @throws InvalidObjectException 如果没有正确的获取到有效的设备
	 */
	public CommHistoryQueryHelper(Context ctx,int slave_handle,boolean is_phone_user) throws InvalidObjectException{
		
		this.mSlaveHandle = slave_handle;
		this.mIsPhoneUser = is_phone_user;
		this.mContext = ctx;
		//当前可允许查询的历史的时间跨度
		mThresholdHistory = System.currentTimeMillis() / 1000 - 86400 * 90; // 3个月
		// 初始情况下，移除延时查询事件
		handleDelayQueryEvent(false);
		mIsControllerDelay = false;
		mObj = UserManager.getObjByHandle(mSlaveHandle, mIsPhoneUser);
		if(mObj == null){
			throw new InvalidObjectException("there is no Obj finded by slave handle.");
		}
		mSn = mObj.sn;
		mLocHisHelper = new CommLocHisHelper<RfCommHistoryItem>(ctx, mSn,RfCommHistoryItem.class);
		//本地的历史，经过版号处理
		mLocHisHelper.setOnCheckHisValidListener(new CommLocHisHelper.OnCheckHisValidListener<RfCommHistoryItem>() {
			
			@Override
			public boolean checkVersion(HistoryItem<RfCommHistoryItem> locItems) {
				boolean is_update = false;
				if(locItems.version == 0 && !locItems.histories.isEmpty()){
					Log.Activity.i("start check version sn = "+locItems.sn);
					int preIndex = locItems.lastIndex;
					for (int i = locItems.histories.size() - 1; i >= 0; i--) {
						RfCommHistoryItem item = locItems.histories.get(i);
						if (item.index == 0) {
							item.index = --preIndex;
						} else {
							preIndex = item.index;
						}
					}
					locItems.version = 1;
					is_update = true;
				}
				return is_update;
			}
			
			@Override
			public boolean isHisValid(RfCommHistoryItem t) {
				boolean valid = true;
				if(mIsDeleteMonth3 && t.timestamp != -1 &&
						t.timestamp < mThresholdHistory){
					valid = false;
				}
				return valid;
			}
		});
		mLocHisHelper.setMaxCount(Integer.MAX_VALUE);
		mCurQueriedIndex = mLocHisHelper.getLastIndex();
		mCurIndex = mCurQueriedIndex;
        mPreQueryIndex = mCurQueriedIndex;
        int lastReadIndex = mLocHisHelper.getLastReadIndex();
        mLocHisHelper.setLastReadIndex(lastReadIndex <= 0 ? mCurQueriedIndex : lastReadIndex);
		mDataSource.addAll(mLocHisHelper.getHistories());
		if(!mDataSource.isEmpty())
		    mLastTimeStamp = mDataSource.get(mDataSource.size() - 1).timestamp;
		Log.Activity.w("Local history .size = " + mDataSource.size() + " ,index = " + mCurIndex);
	}
	
	/**
	 * 处理控制查询的事件
	 * @param is_delay 如果是true，表示需要延时事件，否则表示根据当前属性删除或关闭当前事件
	 */
	private void handleControlDelayEvent(boolean is_delay){
		if(mControllerDelayEvent != null){
			mDelayHandler.removeCallbacks(mControllerDelayEvent);
			mControllerDelayEvent = null;
			mIsControllerDelay = false;
			Log.Activity.i("remove control delay event.");
		}
		if(is_delay){
			mControllerDelayEvent = new Runnable() {
				
				@Override
				public void run() {
					Log.Activity.w("start handle control delay query");
					mIsControllerDelay = false;
					mIsDelayQuery = false;
					startQueryHistory();
				}
			};
			handleDelayQueryEvent(false);
			mIsControllerDelay = true;
			mDelayHandler.postDelayed(mControllerDelayEvent, mDelayControlMs);
		}
	}
	
	/**
	 * 处理延时查询的事件。
	 * @param is_delay 如果是true，表示需要延时事件，否则表示根据当前属性删除或关闭当前事件
	 */
	private void handleDelayQueryEvent(boolean is_delay){
		if(mDelayEvent != null){
			mDelayHandler.removeCallbacks(mDelayEvent);
			mDelayEvent = null;
			Log.Activity.i("remove delay query event");
		}
		if(is_delay){
			mDelayEvent = new Runnable() {
				
				@Override
				public void run() {
					Log.Activity.w("start handle delay query");
					mIsDelayQuery = true;
					startQueryHistory();
				}
			};
			mDelayHandler.postDelayed(mDelayEvent, mDelayTimeMs);
		}
	}
	
	/**
	 * 根据通用的查询历史的条件，判断历史查询继续还是停止（并发送查询命令时需要用到）
	 * @param commHis
	 * @param is_newest 是否是查询最新的历史
	 * @return true，表示应该继续发送查询命令，false表示不需要发送
	 */
	private boolean isContinueQueryHistory(RfCommHistoryInfo commHis,boolean is_newest){
		boolean is_query = true;
		if(mIsControllerDelay){
			//如果处于控制器延时查询，则不发送查询命令
			is_query = false;
		}else{
			mCurNewestStatus = mMapNewestHistories.get(mSn);
			if(is_newest){
				if((mCurIndex >= commHis.index_current) || //超出查询的最大范围
						(mCurQueryStatus == STATUS_QUERY_PRE && 
						mCurNewestStatus != null && //缓存中的历史状态不为空
						(mCurIndex >= mCurNewestStatus.startNewestIndex))){// curIndex大于起始的index
					is_query = false;
				}else if((mIsDelayQuery && mPreQueryIndex == (mCurIndex+1)) || 
						(mPreQueryIndex < (mCurIndex+1))){
					//如果是延时查询，或者是未达到正常的查询范围的
					is_query = true;
				}else{
					is_query = false;
				}
			}else{
				if(commHis.max_count == 0){//当前无历史数据
					is_query = false;
				}else if(commHis.index_current <= mCurIndex){
					is_query = false;
				}else if(mCurQueryStatus == STATUS_QUERY_PRE && mCurNewestStatus != null &&//已经发送查询到历史到缓存指定的index
						(mCurIndex >= mCurNewestStatus.startNewestIndex)){
					is_query = false;
				}else if(mPreQueryIndex < (mCurIndex + 1)){
					is_query = true;
				}
			}
		}
		return is_query;
	}
	
	/**
	 * 判断当前收到的历史数据是否是有效的数据
	 * @param commHis
	 * @return true表示是有效的数据，可以继续处理，否则不处理
	 */
	private boolean isObtainHistory(RfCommHistoryInfo commHis){
		boolean is_obtain = false;
		if(commHis == null || commHis.items == null 
				|| commHis.items.length == 0 || mLocHisHelper == null){//设备当前无历史数据
			is_obtain = false;
		}else{
			int getMaxIndex = (mCurIndex & 0xFFFF0000) | (commHis.index & 0xFFFF);
			if(getMaxIndex == mPreQueryIndex && getMaxIndex > mCurIndex &&
					(mCurQueryStatus != STATUS_QUERY_NEWEST || mMapNewestHistories.get(mSn) != null)){
				is_obtain = true;
			}
		}
		return is_obtain;
	}
	
	/**
	 * 从设备中获取设备当前某个连接的状态，根据此会来对比本地的历史状态
	 * 
	 * @return 返回正常的历史，可能为null
	 */
	private RfCommHistoryInfo obtainCommHisInfoFromSDK(){
		mObj = UserManager.getObjByHandle(mSlaveHandle, mIsPhoneUser);
		if(mObj != null && mObj instanceof Slave){
			if(mObj.dev_info != null && mObj.dev_info.is_online){
				RFDevStatu rf = ((Slave)(mObj)).rfdev;
				if(rf != null){
					return rf.chi;
				}
			}
		}
		return null;
	}
	
	/**
	 * 清空设备未读历史，并发送广播通知
	 * @return true表示成功，否则表示没有历史或者当前无效
	 */
	public boolean clearRemainCount(){
		if(clearRemainCountOnly()){
		    Intent intent = new Intent(ACTION_CLEAR_READ_COUNT);
		    intent.putExtra("handle", mSlaveHandle);
		    mContext.sendBroadcast(intent);
		    return true;
		}else{
		    return false;
		}
	}
	
	/**
	 * 清空设备未读历史，仅仅去除未读的数目而已，不发送广播
	 * 
	 * @return true表示成功，否则表示没有历史或者当前无效
	 */
	public boolean clearRemainCountOnly(){
	    RfCommHistoryInfo commHisInfo = obtainCommHisInfoFromSDK();
        return (commHisInfo != null 
                && mContext != null && setLastReadIndex(commHisInfo.index_current));
	}
	
	/**
	 * 删除本地历史
	 */
	public void deleteHistory(){
		if(mLocHisHelper != null){
			mLocHisHelper.deleteHistory();
		}
		mMapNewestHistories.remove(mSn);
	}
	
	/**
	 * 做控制操作 
	 */
	public void doControlCmd(){
		handleControlDelayEvent(true);
	}
	
	/**
	 * Adds the cached items past the queried index, matched by index because skipped items leave
	 * gaps in the cache.
	 */
	private void addCachedAfterQueried(List<RfCommHistoryItem> to, List<RfCommHistoryItem> cache){
		for (RfCommHistoryItem item : cache) {
			if (item.index > mCurQueriedIndex) {
				to.add(item);
			}
		}
	}

	/**
	 * 获取当前收到或者还在缓存的的所有历史，无论本地是否保存。返回的列表为倒序
	 * @return 所有历史
	 */
	public synchronized List<RfCommHistoryItem> getAllHistories(){
		List<RfCommHistoryItem> alls = new ArrayList<RfCommHistoryItem>(mDataSource);
		mCurNewestStatus = mMapNewestHistories.get(mSn);
		Log.Activity.i("mCurQueriedIndex = " + mCurQueriedIndex+" ,mCurNewestStatus = "+mCurNewestStatus);
		if(mCurNewestStatus != null && mCurNewestStatus.cacheHisData != null && 
		        mCurNewestStatus.cacheSize > 0){
		    List<RfCommHistoryItem> allCacheList = new ArrayList<RfCommHistoryItem>(mCurNewestStatus.cacheHisData);
		    if(mCurQueriedIndex > mCurNewestStatus.startNewestIndex){
		        addCachedAfterQueried(alls, allCacheList);
            }else if(mCurQueriedIndex <= mCurNewestStatus.startNewestIndex){
                //如果收到的index还未到达当前缓存的起始位置，则可以全部尽数添加
                alls.addAll(allCacheList);
            }
		}
		Collections.reverse(alls);
		return alls;
	}
	
	/**
	 * 获取是否最新的历史全部获取完毕
	 * @return true表示是查询完毕，否则为false
	 */
	public boolean getFinishQueryNewest(){
		return mFinishNewest;
	}
	
	/**
	 * 获取当前的本地的历史助手
	 * @return 本地历史助手
	 */
	public CommLocHisHelper<RfCommHistoryItem> getLocHisHelper() {
		return mLocHisHelper;
	}
	
	/**
	 * 获取当前设备的本地摘要
	 * @return 本地摘要，不为空
	 */
	public HutlonHttpHistoryManager.LocalHisSummary getLocalSummary(){
		HutlonHttpHistoryManager.LocalHisSummary localSummary = new HutlonHttpHistoryManager.LocalHisSummary();
		if(mLocHisHelper != null){
			List<RfCommHistoryItem> his = mLocHisHelper.getHistories();
			if(his != null && !his.isEmpty()){
			    localSummary.timestamp = his.get(0).timestamp;
				if(localSummary.timestamp == -1){
				    localSummary.timestamp = System.currentTimeMillis() / 1000;
				}
				localSummary.index = his.get(0).index;
				int preIndex = his.get(0).index;
				for (RfCommHistoryItem commHisItem : his) {
					if((preIndex + 1) < commHisItem.index){
					    localSummary.addPoint(new Point(++preIndex, commHisItem.index-1));
					}
					preIndex = commHisItem.index;
				}
			}else{
			    localSummary.timestamp = System.currentTimeMillis() / 1000;
				localSummary.index = Integer.MAX_VALUE;
			}
		}
		return localSummary;
	}
	
	/**
	 * 获取最新的历史
	 * @return 最新的历史，可能为null
	 */
	public RfCommHistoryItem getNewestHistoryItem(){
		RfCommHistoryItem item = null;
		mCurNewestStatus = mMapNewestHistories.get(mSn);
		if(mCurNewestStatus != null && mCurNewestStatus.cacheHisData != null && 
		        mCurNewestStatus.cacheSize > 0){
			item = mCurNewestStatus.cacheHisData.get(mCurNewestStatus.cacheSize - 1);
		}else if(mDataSource != null && mDataSource.size() > 0){
			item = mDataSource.get(mDataSource.size() - 1);
		}
		return item;
	}
	
	/**
	 * 获取本地还剩余的历史数，最大值为设备的最大历史数
	 * 
	 * @return 返回剩余的历史数
	 */
	public int getRemainCount() {
		int cnt = 0;
		if(getNewestHistoryItem() == null){
			//当前没有历史数据
			cnt = 0;
		}else {
			int lastReadIndex = 0;
			RfCommHistoryInfo commHisInfo = obtainCommHisInfoFromSDK();
			lastReadIndex = mLocHisHelper.getLastReadIndex();
			if(commHisInfo != null && commHisInfo.max_count > 0){
				cnt = commHisInfo.index_current - lastReadIndex;
				if(cnt > commHisInfo.max_count){
					cnt = commHisInfo.max_count;
				}
			}
			if(cnt <= 0){
				cnt = 0;
			}
		}
		return cnt;
	}
	
	/**
	 * 此方法的作用是抽取出无线设备中的历史，并保持到内存中(不会保持到本地去)，在UI更新时从此方法中获取 
	 * @return false 表示当前无历史，或者历史无获取到
	 */
	public synchronized boolean obtainHisFromSDK(){
		boolean is_obtain = false;
		RfCommHistoryInfo commHis = obtainCommHisInfoFromSDK();
		if(isObtainHistory(commHis)){
			is_obtain = true;
			//轮询获取指定index的历史
			for(int i = 0 ; i < commHis.items.length ; i++){
				RfCommHistoryItem hisItem = commHis.items[i];
				if(!hisItem.valid){
					Log.Activity.e("history is invalid-->" + hisItem);
					//本次数据无效，跳过本次历史
					continue;
				}
				if(hisItem.timestamp < MIN_TIME_STAMP){
				    hisItem.timestamp = -1;
				}
				// 如果是3个月以前的数据，则丢弃
				if(mIsDeleteMonth3 && hisItem.timestamp != -1 
						&& hisItem.timestamp < mThresholdHistory){
					Log.Activity.i("delete item before three month. item = "+hisItem);
					continue;
				}
				if(mIsCheckTimeStamp){
				    if(hisItem.timestamp < mLastTimeStamp && hisItem.timestamp != -1){
					    continue;
				    }
				}
				
				hisItem.index = commHis.index | (mCurIndex & 0xFFFF0000);
				hisItem.index += i;
				if(mCurQueryStatus == STATUS_QUERY_NEWEST){
					//最新的历史先放入缓存
					mCurNewestStatus = mMapNewestHistories.get(mSn);
					mCurNewestStatus.addHistory(hisItem);
				}else if(mCurQueryStatus == STATUS_QUERY_PRE){
					mDataSource.add(hisItem);
				}
				mLastTimeStamp = (hisItem.timestamp == -1) ? mLastTimeStamp : hisItem.timestamp;
			}
			mCurIndex += commHis.items.length;
			if(mCurQueryStatus == STATUS_QUERY_PRE){
				mCurQueriedIndex += commHis.items.length;
				mLocHisHelper.setLastIndex(mCurQueriedIndex);
				Log.Activity.w("mCurQueriedIndex = " + mCurQueriedIndex);
			}else{
				mCurNewestStatus.indexSize += commHis.items.length;
			}
			Log.Activity.w("commHis.items.length = " + commHis.items.length + " ," + mCurNewestStatus);
			boolean is_continue_query = isContinueQueryHistory(commHis,false);
			if(is_continue_query){
				//继续发送查询下一条历史的命令
				Log.Activity.e("send update query cmd : " + (mCurIndex+1));
				CLib.ClRfCommQueryHistroy(mSlaveHandle, mCurIndex+1);
				mPreQueryIndex = mCurIndex+1;
				//每次发送查询命令，都延迟再次发送查询命令
				handleDelayQueryEvent(true);
			}else{
				if(!mOnlyQueryNewest){
					//如果还需要继续查询，则继续
					mFinishNewest = true;
					if(mCurQueryStatus == STATUS_QUERY_NEWEST){
						if(mCurNewestStatus.startIndex < (commHis.index_current
								- mCurNewestStatus.indexSize)){
							mCurIndex = mCurNewestStatus.startIndex;
							//阻止不连续的查询的偶然性
							mPreQueryIndex = mCurIndex;
							mLastTimeStamp = (!mDataSource.isEmpty()) ? mDataSource.get(mDataSource.size()-1).timestamp : 0;
							Log.Activity.w("start query data before，mCurIndex = " + mCurIndex + " ,"+mCurNewestStatus);
							startQueryHistory();
						}
					}
				}else{
					mFinishNewest = true;
				}
			}
		}else{
			//延时查询，默认为10000ms
			handleDelayQueryEvent(true);
			if(commHis != null && commHis.items != null){
				Log.Activity.w("invalid History : commHis.items.length = " + commHis.items.length + 
						" ,index = " + (int) commHis.index + ",mPreQueryIndex = " + mPreQueryIndex);
			}
		}
		return is_obtain;
	}
	
	/**
	 * 将在内存中的历史（包括最近查询的历史和已经获取的所有历史）保存到本地 
	 * @return 保存本地是否成功
	 */
	public synchronized boolean saveAllHistories(){
		boolean is_saved = false;
		handleDelayQueryEvent(false);
		handleControlDelayEvent(false);
		if(mLocHisHelper != null){
			List<RfCommHistoryItem> all = new ArrayList<RfCommHistoryItem>(mDataSource);
			Log.Activity.w("=====start to save local history.====");
			mCurNewestStatus = mMapNewestHistories.get(mSn);
			if(mCurNewestStatus != null && mCurNewestStatus.cacheSize > 0 &&
			        (mCurQueriedIndex >= mCurNewestStatus.startNewestIndex) ){
			    Log.Activity.e(mCurNewestStatus +",getLastIndex = "+mCurQueriedIndex);
			    addCachedAfterQueried(all, mCurNewestStatus.cacheHisData);
			    mLocHisHelper.setLastIndex(Math.max(mCurQueriedIndex, mCurNewestStatus.getNewestQueriedIndex()));
			}
			is_saved = mLocHisHelper.saveHistory(all);
		}
		return is_saved;
	}
	
	/**
	 * 是否需要验证时间戳,默认为true
	 * @param ischeck true 表示需要，否则不需要
	 */
	public void setCheckTimeStamp(boolean ischeck){
		mIsCheckTimeStamp = ischeck;
	}
	
	/**
	 * 设置控制后延时查询的时长，默认是5000ms
	 * @param delayMs 延时时间
	 */
	public void setControlDelayMs(long delayMs){
		if(delayMs > 0){
			mDelayControlMs = delayMs;
		}
	}
	
	/**
	 * 延时查询的时长，默认是10000ms
	 * @param delayMs
	 */
	public void setDelayQueryMs(long delayMs){
		if(delayMs > 0){
			mDelayTimeMs = delayMs;
		}
	}
	
	/**
	 * 是否删除3个月以前的历史
	 * @param is_delete_3month true表示删除，默认为false，表示不删除
	 */
	public void setDelete3MonthEnable(boolean is_delete_3month){
		mIsDeleteMonth3 = is_delete_3month;
	}
	
	/**
	 * 设置消除剩余历史的标志，并且马上同步到实体数据。
	 * @param  index 需要修改的index
	 * @return 设置是否成功
	 */
	public boolean setLastReadIndex(int index){
		boolean bOk = false;
		try {
			mLocHisHelper.setLastReadIndex(index);
			bOk = true;
		} catch (Exception e) {
			e.printStackTrace();
			bOk = false;
		}
		return bOk;
	}
	
	/**
	 * 标志当前是否在界面上，该标志决定是否定时器发送使主线程频繁处理
	 * @param is_set true表示在界面上，false表示已经不在界面上
	 */
	public void setLeaveHistoryPage(boolean is_set) {
		if((mCurInHisPage && is_set) || (!mCurInHisPage && !is_set)){
			return;
		}
		//查询标志变化，延时查询事件应该也变化
		handleDelayQueryEvent(!is_set);
		//处理控制器延时查询
		handleControlDelayEvent(false);
		mCurInHisPage = is_set;
	}
	
	/**
	 * 设置成只查询最新的历史
	 * @param isOnly 是否只查询最新的历史，true，表示只查询最新的历史  false表示查询完最新的历史，还需查询未知的历史
	 */
	public void setOnlyQueryNewestStatus(boolean isOnly){
		mOnlyQueryNewest = isOnly;
	}
	
	/**
	 * 开始查询历史
	 * @return true　表示已发送查询命令
	 */
	public synchronized boolean startQueryHistory(){
		boolean is_query_start = false;
		RfCommHistoryInfo commHis = obtainCommHisInfoFromSDK();
		if(commHis == null || commHis.max_count == 0 || mLocHisHelper == null){//设备当前无历史数据
			return false;
		}
		Log.Activity.w("newest-summary --> maxCount = " + commHis.max_count + 
				" ,cur_index = " + commHis.index_current +",client_index = " + mCurIndex + 
				" ,mPreQueryIndex = " + mPreQueryIndex);
		//检查历史跨度,如果手机当前的历史跨度超前或者落后于无线设备，则重新调整
		if(mCurIndex > commHis.index_current || mCurIndex < (commHis.index_current - commHis.max_count)){
			mCurQueriedIndex = commHis.index_current - commHis.max_count;
			mPreQueryIndex = mCurQueriedIndex;
			mCurIndex = mCurQueriedIndex;
			mMapNewestHistories.remove(mSn);
			Log.Activity.e("reset client index to min_value:" + mCurIndex);
		}
		
		mCurNewestStatus = mMapNewestHistories.get(mSn);
		if(mCurNewestStatus != null && (mCurNewestStatus.getNewestQueriedIndex() >= commHis.index_current)){
			//最新的历史已经查询完毕，则开始查询之前的历史
			if(mCurQueryStatus == STATUS_QUERY_NEWEST){
				mPreQueryIndex = mCurIndex;
			}
			mCurQueryStatus = STATUS_QUERY_PRE;
			//mCurIndex应该保持与上一次查询的index一致
			mFinishNewest = true;
			Log.Activity.e("mCurIndex = " + mCurIndex);
		}else{
			//正在查询最新的历史
			mCurQueryStatus = STATUS_QUERY_NEWEST;
			mFinishNewest = false;
			if(mCurNewestStatus == null){
				mCurNewestStatus = new NewestCacheHistoryStatus();
				//记录手机从哪个位置开始查询
				mCurNewestStatus.setStartIndex(mCurIndex);
				mMapNewestHistories.put(mSn, mCurNewestStatus);
				mCurIndex = ((commHis.index_current-3) <= mCurIndex) ? mCurIndex : (commHis.index_current-3);
				mCurNewestStatus.startNewestIndex = mCurIndex;
			}else{
				mCurIndex = mCurNewestStatus.getNewestQueriedIndex();
				//开始最新的历史查询，创建起始的index。如果查询中途断开查询，则根据起始的index来，
				//而不需要缓存的历史的index
				mCurNewestStatus.setStartIndex(mCurQueriedIndex);
			}
			if(mPreQueryIndex != (mCurIndex + 1)){
				//防止查询还未开始，就返回了历史到来
				mPreQueryIndex = mCurIndex - 1;
			}
			Log.Activity.e(mCurNewestStatus.toString() + "  ,mCurIndex = " + mCurIndex);
		}
		Log.Activity.e("mCurQueryStatus = " + mCurQueryStatus + 
				",mCurIndex = " + mCurIndex + " ,mPreQueryIndex = " + mPreQueryIndex);
		if(isContinueQueryHistory(commHis,true)){
			mIsDelayQuery = false;
			CLib.ClRfCommQueryHistroy(mSlaveHandle, mCurIndex+1);
			mPreQueryIndex = mCurIndex+1;
			Log.Activity.e("send query cmd : "+mPreQueryIndex);
			//延时查询，默认为10000ms
			handleDelayQueryEvent(true);
			is_query_start = true;
		}
		return is_query_start;
	}
	
	/**
	 * 一个cache区域，用来记录当前历史查询到的状态。
	 * 作用包括最新的history列表，最近已经查询到到index范围值以及最新的查询
	 * 的开始位置
	 *
	 */
	private class NewestCacheHistoryStatus implements Serializable{
		
		private static final long serialVersionUID = 1L;
		//开始查询最新历史前，手机所处的查询位置
		public int startIndex = 0;
		//缓存中的历史条数
		public int cacheSize = 0;
		//查询最新历史时已经查询过的index数量
		public int indexSize = 0;
		//查询最新历史的起始index
		public int startNewestIndex = -1;
		//当前的历史查询的缓存地方
		public List<RfCommHistoryItem> cacheHisData = null;
		public void addHistory(RfCommHistoryItem item){
			if(cacheHisData == null){
				cacheHisData = new ArrayList<RfCommHistoryItem>();
			}
			cacheHisData.add(item);
			cacheSize = cacheHisData.size();
		}
		
		public int getNewestQueriedIndex(){
		    return (startNewestIndex + indexSize);
		}
		
		public void setStartIndex(int index){
			startIndex = index;
		}
		
		@Override
		public String toString() {
			return "NewestCacheHistoryStatus [startIndex=" + startIndex + 
					", cacheSize=" + cacheSize + ", indexSize=" + indexSize + ", startNewestIndex="+startNewestIndex+
					", cacheHisData=" + (cacheHisData==null ? 0 :cacheHisData.size()) + "]";
		}
	}
	
}
