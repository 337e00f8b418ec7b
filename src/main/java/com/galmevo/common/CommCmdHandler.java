/*
 * Debounces repeated taps per event id on an Android Handler and decides when the UI refreshes.
 * The first onHappened for an id calls doFirst at once, counts one pending command and arms a
 * timeout refresh. Later taps within mDelayMs push the delayed message back, and when it fires
 * after two or more taps, doLast runs and counts another command. doCmdResult counts results down
 * and posts the refresh at zero, or refreshRunnable runs when the timeout ends. The refresh first
 * copies updated slave info from CLib into its gateway's device record, then calls doRefresh.
 */
package com.galmevo.common;

import android.os.Handler;
import android.os.Message;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;

import java.util.HashMap;

/**
 * 点击发送的消息的处理类 ，主要是用于控制单击，连续单击频繁的发送命令，UI刷新的时机的控制等
 *
 */
public abstract class CommCmdHandler  {
	
	/**
	 * Quiet period after the latest tap before the delayed message fires.
	 */
	private int 							mDelayMs = 600;
	/**
	 * Timeout before the fallback refresh; 0 turns the timeout off.
	 */
	private int 							mRefreshDelayMs = 5000;
	private int 							mSlaveHandle = -1;
	private boolean							isNeedUpdateFromSdk = false;
	/**
	 * The map keys are String.valueOf of the event id. This map counts taps since the last delayed
	 * message fired, the next map counts pending commands, and the params map keeps only the
	 * latest tap's params.
	 */
	private HashMap<String,Integer> 		mClickMap = new HashMap<String, Integer>();
	private HashMap<String,Integer> 		mCmdSendCountMap = new HashMap<String, Integer>();
	private HashMap<String,Object> 			mClickParamsMap = new HashMap<String, Object>();
	private boolean 						isWiFiModel = false;
	private boolean 						isWaitRefresh = false;
	
	/**
	 * Bound to the Looper of the thread that builds this object, so doLast, refreshRunnable and
	 * doRefresh all run on that thread.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {

			String key = String.valueOf(msg.what);
			
			//用于控制只有多次点击才需要最后更新
			int clickTime = mClickMap.get(key) == null ? -1 : mClickMap.get(key);
			
			// With one tap the count is 1 and doLast is skipped, because doFirst already sent the
			// command. With three taps the count is 3 and doLast runs once, with the params of the
			// third tap.
			Log.Activity.d("===Recv Message -- key = " +key +" ,clickTime = " +clickTime);
			
			//当连续点击条件达成，执行doLast()方法
			if (clickTime > 1) { 
					
				Log.Activity.i("===Prepare to invoke doLast method===");
				
				// Marks a refresh as pending, so doCmdRefresh waits for results or the timeout.
				isWaitRefresh = true;
				
				doLast(msg.what,mClickParamsMap.get(key));
					
				isNeedUpdateFromSdk = true;

				//只有命令处理中时，才需要进行判断并刷新UI
				doCmdCount(msg.what);

				// Re-arms the timeout that the repeat taps cancelled, counting from the doLast
				// send.
				if (mRefreshDelayMs > 0){
					mHandler.removeCallbacks(refreshRunnable);
					mHandler.postDelayed(refreshRunnable,mRefreshDelayMs);
					
					Log.Activity.d("===Start  the time ,mRefreshDelayMs = " +mRefreshDelayMs);
				}
			}
			
			//将该类型的消息ID清零
			mClickMap.put(String.valueOf(msg.what), 0);
			
			// The tap count has just been reset to 0, so the next tap for this id is a first tap
			// again and calls doFirst.
			return true;
		}
	});
	
	/**
	 * 为了处理刷新响应时间过长或者发送的命令一直不返回，而需要增加的一个Runnable，主要是为了提高响应时间
	 * 加入该Runnable后，当没有指定时间内收到命令处理结果，则不等待了，直接执行doRefresh函数；
	 */
	private Runnable refreshRunnable = new Runnable() {
		
		@Override
		public void run() {
			
			Log.Activity.i("======Prepare to doReresh Method======");
			
			// Runs before doRefresh, so the refresh sees updated slave data.
			checkAndUpdateSlaveInfo();
			
			doRefresh();
			
			isWaitRefresh = false;
		}
	};
	
	/***
	 * 当点击事件发生时，首先进行的初始执行函数，比如显示loadingView、禁用按钮等函数进行初始操作；
	 * 注意：此函数在主线程中执行，请不要执行连接网络等耗时操作
	 * @param key 唯一标识
	 * @param params 附加参数，比如进度条的progress进度；可通过强制转换拿出来
	 */
	public abstract void doFirst(int key,Object params);
	
	/***
	 * 连续点击时，在最后一次点击后延迟一定时间（默认600ms）执行的最后的发送方法，比如发送Tcp命令等
	 * <p>**注意：doLast函数在Handler所在的线程中执行**</p>
	 * @param key 唯一标识 
	 * @param params 附加参数，比如进度条的progress进度；可通过强制转换拿出来
	 */
	public abstract void doLast(int key,Object params);
	
	/***
	 * 发送的命令全部返回，或者等待超时（默认5000ms）后执行的函数，主要在该方法中执行
	 * init、refresh、notifyDataChanged等刷新操作或者标识该命令执行完毕之类的操作；
	 */
	public abstract void doRefresh();
	
	/**
	 * 取消等待中的刷新，立即执行刷新
	 */
	public void doRefreshNow() {
		
		// Removing first leaves one pending refresh, so a timeout armed earlier does not refresh a
		// second time.
		mHandler.removeCallbacks(refreshRunnable);
		mHandler.post(refreshRunnable);
		
		Log.Activity.d("===Invoke doRefresh at now===");
	}
	
	/***
	 * 用于处理单击、连续单击频繁发送命令的对象控制，该方法是用户点击时调用的第一个方法，doFirst、doLast方法都由该方法触发；
	 * <p>**注意：该方法一般在主线程中才被执行，即不可以在该方法中进行耗时操作（如TCP、Http请求等）**</p>
	 * 
	 * @param viewId 事件的唯一标示
	 * @param params 附加参数，可传null值，点击事件对象的标示
	 */
	public void onHappened(int viewId,Object params) {
		
		Integer value = mClickMap.get(String.valueOf(viewId)) ;
		
		if (null == value) value = 0;
		mClickMap.put(String.valueOf(viewId), value + 1);
		
		// Each tap overwrites the stored params, so doLast receives those of the final tap.
		mClickParamsMap.put(String.valueOf(viewId), params);
		
		Log.Activity.d("===Cmd Happened：key = " +viewId +" ,Count = "+(value + 1));
		
		//第一次发生的事件，我们直接调用doFirst方法，从而快速响应用户点击事件
		if (mClickMap.get(String.valueOf(viewId)) == 1) {
			
			Log.Activity.i("===Prepare to invoke doFirst method===");
			
			isWaitRefresh = true;
			
			doFirst(viewId,params);
			
			isNeedUpdateFromSdk = true;
			
			doCmdCount(viewId);
			
			// The delayed message with what equal to viewId is the one that later runs doLast;
			// removing earlier ones keeps one pending per id.
			mHandler.removeMessages(viewId);
			mHandler.sendMessageDelayed(
			mHandler.obtainMessage(viewId,params), mDelayMs);
			
			if (mRefreshDelayMs > 0) {
				mHandler.removeCallbacks(refreshRunnable);
				mHandler.postDelayed(refreshRunnable,mRefreshDelayMs);
				
				Log.Activity.d("===Start  the time ,mRefreshDelayMs = " +mRefreshDelayMs);
			}
		}else {
			
			// Repeat taps cancel the timeout; it is armed again only if the delayed message runs
			// doLast.
			if (mRefreshDelayMs > 0) mHandler.removeCallbacks(refreshRunnable);
			
			mHandler.removeMessages(viewId);
			mHandler.sendMessageDelayed(
			mHandler.obtainMessage(viewId,params), mDelayMs);
			
			Log.Activity.d("===Delay to send Cmd ,mDelayMs = " +mDelayMs);
		}
	}
	
	/**
	 * 收到命令的处理结果时调用，所有已发送的命令都返回后立即刷新；
	 * <p>**注意：该方法在命令结果返回时调用，很可能不是在主线程中调用，如需要刷新UI需要通过Hanlder进行其他中转**</p>
	 * @param viewId 事件的唯一标示
	 */
	public void doCmdResult(int viewId) {
		
		// In WiFi mode each result counts against the single Integer.MIN_VALUE key that doCmdCount
		// uses.
		if (isWiFiModel) viewId = Integer.MIN_VALUE;
		
		Integer currCount = mCmdSendCountMap.get(String.valueOf(viewId)) ;
		
		// A result for an id with no counted commands is ignored.
		if (null != currCount) {
			
			Integer count = currCount - 1;
			
			// For doFirst and then doLast, the count is 2. The first result leaves 1, and the
			// second reaches 0 and refreshes at once, cancelling the timeout. Further results
			// clamp to 0 without refreshing again.
			if (count == 0) { mHandler.removeCallbacks(refreshRunnable); mHandler.post(refreshRunnable); }
			else if (count < 0) count = 0; //如果消息都回来了，还继续返回，则重置为0即可
			
			mCmdSendCountMap.put(String.valueOf(viewId), count);
			
			Log.Activity.d("===Recv Cmd Result ,key = " +viewId +" ,curCount = " +count);
		}
	}
	
	/**
	 * 设置UI进行刷新的超时时间；比如按钮点击后间隔多长时间触发UI刷新动作，默认为5000ms，为0时不启动超时刷新
	 * @param delayMs 超时时间（单位ms）
	 */
	public void setRefreshDelayMs(int delayMs) {
		// 0 is accepted and turns off the timeout, which makes doCmdRefresh refresh at once.
		if (delayMs >= 0) mRefreshDelayMs = delayMs;
	}
	
	/**
	 * 设置延迟时长，如果未设定，默认为600ms
	 * @param delayMs 延迟时长，单位ms
	 */
	public void setCmdDelayMs(int delayMs) {
		// Zero and negative values are ignored.
		if (delayMs > 0) mDelayMs = delayMs;
	}
	
	/**
	 * 设置当前的设备Handle，以便命令处理结束时进行设备数据更新
	 * @param handle
	 */
	public void setSlaveHandle(int handle) {
		mSlaveHandle = handle;
	}
	
	/**
	 * 设置当前类型是否是wifi设备，如果是wifi设备，则所有指令共用一个数字，即Intger.MIN_VALUE
	 * @param isWifiModel
	 */
	public void setWiFiModel(boolean isWifiModel) {
		// Counts are keyed by this flag at call time, so changing it while commands are pending
		// leaves their counts under the old key.
		isWiFiModel = isWifiModel;
	}
	
	private void checkAndUpdateSlaveInfo() {
		
		Log.Activity.i("====needUpdateSDK:" +isNeedUpdateFromSdk +",handle:" +mSlaveHandle +"====");
		// Runs only after doFirst or doLast marked a send; doCmdRefresh clears the flag, so a
		// refresh started there skips the CLib lookup.
		if (isNeedUpdateFromSdk && MyUtils.isObjHandle(mSlaveHandle)) {
			
			Slave slaveInfo = CLib.ClGetSlaveInfo(mSlaveHandle);
			if (null != slaveInfo) {
				
				// Finds the gateway user first through UserManager, then through CLib, and
				// replaces the slave record in that gateway's device info.
				UserInfo gateUser = UserManager.sharedUserManager().findUserInfoByObjectHandle(slaveInfo.masterDevHandle);
				if (null == gateUser) gateUser = CLib.UserLookup(slaveInfo.masterDevHandle);
				if (null != gateUser) {
					
					DevInfo gateDev = gateUser.findDevInfoByObjHandle(slaveInfo.masterDevHandle);
					if (null != gateDev) gateDev.ReplaceSlave(slaveInfo);
				}
			}
			
			// Cleared after one attempt even when a lookup returns null; with an invalid handle
			// the flag stays set.
			isNeedUpdateFromSdk = false;
		}
	}
	
	/**
	 * 记录命令处理的个数，以便控制是否需要刷新UI
	 * @param viewId
	 */
	private void doCmdCount(int viewId) {
		
		if (isWiFiModel) viewId = Integer.MIN_VALUE;//如果是wifi需要使其发送命令数统一（即无论发送什么命令，只要有返回，则刷新UI）
		
		Integer currCount = mCmdSendCountMap.get(String.valueOf(viewId));
		
		if(null == currCount) currCount = 0;
		
		Integer count = currCount + 1;
		
		mCmdSendCountMap.put(String.valueOf(viewId), count);
	}
	
	/** 
	 * 当前不处于等待刷新中，或者未设置超时刷新时，立即执行doRefresh方法，起到立即刷新UI的作用；
	 * 处于等待中时不刷新
	 */
	public void doCmdRefresh() {
		
		Log.Activity.d("===Current Waiting State = " +isWaitRefresh);
		isNeedUpdateFromSdk = false;
		
		// Refreshes at once when nothing is pending or the timeout is off; otherwise the timeout
		// or the last result refreshes.
		if (mRefreshDelayMs == 0 || !isWaitRefresh) {//当前不处于等待中
			doRefreshNow();
		
		}
	}
}
