/*
 * Base for statistics fragments that recount devices into four StatData buckets and redraw,
 * leaving doCount, refreshUI and the view itself to subclasses. Login, logout, device and home
 * change callbacks go through doRefresh. It runs at once if more than REFRESH_TIME_MIN ms have
 * passed since mLastRefreshTime; otherwise it collapses the burst into one run REFRESH_TIME_DELAY
 * ms after the latest event. Resume and community change zero the clock so they refresh
 * immediately.
 */
package com.galmevo.deviceslist.statistic;

import android.os.Handler;

import com.galmevo.deviceslist.BaseCallbackFragment;

import java.util.ArrayList;
import com.ixnezo.clib.CLib;

public abstract class BaseStatisticFragment extends BaseCallbackFragment {
    protected static final int REFRESH_TIME_MIN = 1000;
    protected static final int REFRESH_TIME_DELAY = 500;
    protected long mLastRefreshTime;
    /**
     * Bound to the looper of the thread that creates the fragment, so delayed refreshes run on
     * that thread.
     */
    private Handler mHandler = new Handler();

    protected StatData mSecurityCnt;
    protected StatData mTempCtrlCnt;
    protected StatData mLightingCnt;
    protected StatData mOtherDevCnt;
    /**
     * True only while onCommunityChanged runs doCount and refreshUI, so subclasses can tell a
     * community switch from an ordinary refresh.
     */
    protected boolean isChangeCommunity = false;

    @Override
    protected int setContentView() {
        // 返回类型设定为0，使其不要创建View，将创建View的任务交给子类
        return 0;
    }


    @Override
    protected void initData() {
        mSecurityCnt = new StatData();
        mTempCtrlCnt = new StatData();
        mLightingCnt = new StatData();
        mOtherDevCnt = new StatData();
    }

    @Override
    protected void initSubView() {
    }

    protected abstract void doCount();

    protected abstract void refreshUI();

    private Runnable mDelayRefreshRunable = new Runnable() {
        @Override
        public void run() {
            doCount();
            refreshUI();
        }
    };

    /**
     * Example: last refresh at 10000 ms and an event at 10400 gives 400, not over 1000, so a run
     * is posted for about 10900. A further event at 10600 reposts it for about 11100. This class
     * only ever sets mLastRefreshTime to 0, which makes the interval huge and the refresh
     * immediate.
     */
    private void doRefresh() {
        long intervalTime = System.currentTimeMillis() - mLastRefreshTime;
        if (intervalTime > REFRESH_TIME_MIN) {
            mHandler.removeCallbacks(mDelayRefreshRunable);
            doCount();
            refreshUI();
        } else {
            mHandler.removeCallbacks(mDelayRefreshRunable);
            mHandler.postDelayed(mDelayRefreshRunable, REFRESH_TIME_DELAY);
        }
    }

    @Override
    protected void onCallback(int id, int ret, int err) {
        switch (id) {
            case CLib.UE_LOGOUT:
            case CLib.UE_LOGIN_OFFLINE:
            case CLib.UE_INFO_MODIFY:
            case CLib.LDPE_DEVICE_CHANGED:
            case CLib.LA_HOME_CHANGED:
            case CLib.LA_HOME_ADDDEV_CHANGED:
                doRefresh();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCommunityChanged() {
        mLastRefreshTime = 0;
        isChangeCommunity = true;
        // Runs synchronously, bypassing the throttle; a delayed run already posted is not removed
        // and still fires later with the flag false.
        doCount();
        refreshUI();
        isChangeCommunity = false;
    }

    /**
     * addTotal and addWorking bump a count and append the serial together, with no duplicate
     * check, so a serial added twice counts twice.
     */
    protected class StatData {
        int total;
        int working;
        ArrayList<Long> onSns = new ArrayList<Long>();
        ArrayList<Long> allSns = new ArrayList<Long>();

        public void addTotal(long sn) {
            total++;
            allSns.add(sn);
        }

        public void addWorking(long sn) {
            working++;
            onSns.add(sn);
        }

        public void reset() {
            total = 0;
            working = 0;
            allSns.clear();
            onSns.clear();
        }

        /**
         * Copies counts and list contents into this object's own lists; a null source is ignored,
         * and a null list leaves the existing one as it is.
         */
        public void update(StatData data) {
            if (data == null) {
                return;
            }
            total = data.total;
            working = data.working;
            if (data.allSns != null) {
                allSns.clear();
                allSns.addAll(data.allSns);
            }
            if (data.onSns != null) {
                onSns.clear();
                onSns.addAll(data.onSns);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        mLastRefreshTime = 0;
        doRefresh();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops a pending delayed refresh so it cannot run while the fragment is stopped.
        if (mHandler != null) {
            mHandler.removeCallbacks(mDelayRefreshRunable);
        }

    }

}
