/*
 * Singleton that forwards event notices to one DoCallBack: onHappened invokes it whenever cnt2 is
 * non-zero and then resets the merge counter to 0. setCallback must run first, because the
 * callback is invoked without a null check.
 */
package com.galmevo.common;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;
import com.ixnezo.clib.CLib;

/**
 * 事件回调触发类
 */
public class CommMergeEvent {
    private static CommMergeEvent _instance = null;
    private DoCallBack callbackListener;

    private int mMergeEventCnt = 0;
    private Handler mHandler = new Handler();

    private Timer mTimer;

    private static final int TIME_DELAY = 1000;
    private static final int TIME_TIMER = 3000;
    private static final int TIME_TIMER_MIN = 500;
    private static final int TIME_TIMER_MAX = 5000;

    /**
     * The first call creates the instance; later calls return that same one.
     */
    public static CommMergeEvent getInstance() {
        if (_instance == null)
            _instance = new CommMergeEvent();
        return _instance;
    }

    public interface DoCallBack {
        void onDoCallBack();
    }

    public void setCallback(DoCallBack _Callback) {
        callbackListener = _Callback;
    }


    public void onHappened(int key1, int key2, int cnt2) {
        if (cnt2 != 0) {
            doCallBackCnt0();
        }
    }

    // 检查事件是否需要合并统计
    private boolean eventIsNeedMerge(int eventId, int ext) {

        // Returns true only when ext is 0 and eventId is one of the nine listed ids.
        if (ext != 0) return false;
        switch (eventId) {
            case CLib.UE_LOGOUT:
            case CLib.UE_LOGIN_OFFLINE:
            case CLib.UE_LOGIN_ONLINE:
            case CLib.UE_INFO_MODIFY:
            case CLib.UE_LOGIN_ERROR:
            case CLib.LDPE_DEVICE_CHANGED:
            case CLib.LA_USER_CHANGED:
            case CLib.LA_HOME_CHANGED:
            case CLib.LA_HOME_ADDDEV_CHANGED:
                return true;
            default:
                return false;
        }
    }

    private int AddCnt() {
        return mMergeEventCnt++;
    }

    private Runnable mDelayRunable = new Runnable() {
        public void run() {
            System.out.println("------xxhh-do runnale--");
            doCallBackCnt0();
        }
    };

    private void doCallBackCnt0() {
        callbackListener.onDoCallBack();
        mMergeEventCnt = 0;
    }

    /**
     * Posts an empty message 0 to mHandler, which is bound to the looper of the thread that
     * created this object.
     */
    private TimerTask mTimerTask = new TimerTask() {
        @Override
        public void run() {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(0);
            }
        }
    };
}
