/*
 * Counts devices in three categories across every user that UserManager returns, including
 * sub-devices under RF gateways, and shows each count as a formatted sentence. A device adds to a
 * category's total when its type class reports appliance type 1, 2 or 4. It also adds to the
 * working count when it is online and open. Recounts come from resume, community changes and
 * certain library events, and doRefresh throttles them so events within a second of the last count
 * become one delayed count. The fragment also starts the circle wave animation and pauses it while
 * covered.
 */
package com.galmevo.deviceslist.statistic;

import android.os.Handler;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFGWDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.galmevo.airplug.R;
import com.galmevo.deviceslist.BaseCallbackFragment;

import java.util.ArrayList;
import java.util.Locale;
import com.ixnezo.clib.CLib;

public class DevStatisticFragment extends BaseCallbackFragment {
    /**
     * Minimum gap in ms since the last count for an immediate recount; otherwise the recount waits
     * REFRESH_TIME_DELAY ms.
     */
    private static final int REFRESH_TIME_MIN = 1000;
    private static final int REFRESH_TIME_DELAY = 500;

    private TextView mTvSecurityDevStat;
    private TextView mTvTempCtrlDevStat;
    private TextView mTvMiniAppliDevStat;
    private CircleWaveView mWaveAnim;

    private StatData mSecurityCnt;
    private StatData mTempCtrlCnt;
    private StatData mMiniAppliCnt;
    private long lastRefreshTime;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * creates the fragment.
     */
    private Handler mHandler = new Handler();
    private ArrayList<UserInfo> mUserList = new ArrayList<UserInfo>();


    /**
     * Per-category counters: total counts every matching device and working only those online and
     * open.
     */
    private class StatData {
        int total;
        int working;
        public void reset() {
            total = 0;
            working = 0;
        }
    }


    public static DevStatisticFragment createNewInstance() {
        DevStatisticFragment instance = new DevStatisticFragment();

        return instance;
    }


    @Override
    protected int setContentView() {
        return R.layout.fragment_dev_statistic;
    }

    @Override
    protected void initData() {
        mSecurityCnt = new StatData();
        mTempCtrlCnt = new StatData();
        mMiniAppliCnt = new StatData();
    }


    @Override
    protected void initSubView() {
        mTvSecurityDevStat = (TextView)findViewById(R.id.tv_main_list_security_devs_stat);
        mTvTempCtrlDevStat = (TextView)findViewById(R.id.tv_main_list_temp_ctrl_devs);
        mTvMiniAppliDevStat = (TextView)findViewById(R.id.tv_main_list_small_appliances);

        mWaveAnim = (CircleWaveView) findViewById(R.id.cwv_circle_wave);
        // The animation starts once the view is bound; onCovered toggles it later, so it must not
        // run before this.
        mWaveAnim.startWaveAnim();
    }

    @Override
    public void onCommunityChanged() {
        // Zeroing the timestamp makes doRefresh count at once instead of deferring.
        lastRefreshTime = 0;
        doRefresh();
    }

    @Override
    public void onCallback(int event, int obj_handle, int err) {
        // These user, device and home events trigger a recount; all other events are ignored.
        switch (event) {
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

    private void doRefresh() {
        long now = System.currentTimeMillis();
        // Example: a count ends at t = 0, and an event at 300 schedules a count at 800. Another at
        // 600 cancels that and schedules 1100, and an event at 1200 counts immediately and cancels
        // the pending one.
        if(now - lastRefreshTime > REFRESH_TIME_MIN){
            mHandler.removeCallbacks(mDelayRefreshRunable);
            doCount();
        }else{
            mHandler.removeCallbacks(mDelayRefreshRunable);
            mHandler.postDelayed(mDelayRefreshRunable, REFRESH_TIME_DELAY);
        }
    }

    /**
     * Calls doCount directly, so a deferred count is not throttled again.
     */
    private Runnable mDelayRefreshRunable = new Runnable() {

        @Override
        public void run() {
            doCount();
        }
    };

    private void count(WuDev wd, DevInfo dev){
        if(wd == null || dev == null) return;

        // Types other than 1, 2 and 4 are counted in no category.
        switch(wd.getAppliType()){
            case 1:
                mSecurityCnt.total += 1;
                if(dev.isDevOnline() && wd.isDevOpen(dev))
                    mSecurityCnt.working += 1;
                break;
            case 2:
                mTempCtrlCnt.total += 1;
                if(dev.isDevOnline() && wd.isDevOpen(dev))
                    mTempCtrlCnt.working += 1;
                break;
            case 4:
                mMiniAppliCnt.total += 1;
                if(dev.isDevOnline() && wd.isDevOpen(dev))
                    mMiniAppliCnt.working += 1;
                break;
        }
    }

    private void doCount(){
        mUserList = UserManager.sharedUserManager().getAllUserInfo();
        // Counters are reset first so each pass replaces the previous totals instead of adding to
        // them.
        mSecurityCnt.reset();
        mTempCtrlCnt.reset();
        mMiniAppliCnt.reset();
        for(UserInfo user : mUserList){
            DevInfo dev = user.getMasterDeviceInfo();
            if (dev == null) continue;
            WuDev wd = ShareData.getDevTypeCallback().getDevTypeClass(dev);
            if (wd == null) continue;
            count(wd, dev);
            // RF网关下的子设备也计入统计
            if (wd instanceof RFGWDev) {
                UserInfo[] slaves = DevInfo.buildRFSlaveVirtualUserInfos(user);
                if(slaves == null) continue;
                for(UserInfo slave : slaves){
                    DevInfo s = slave.getMasterDeviceInfo();
                    if (s == null) continue;
                    WuDev swd = ShareData.getDevTypeCallback().getDevTypeClass(s);
                    if(swd == null) continue;
                    count(swd, s);
                }
            }
        }
        refreshUI();
        // The timestamp is set after counting and updating the UI, so the one-second window starts
        // when the count ends.
        lastRefreshTime = System.currentTimeMillis();
    }


    private String getCntDesc(String noDevStr, String numberStr, StatData stat) {
        // A zero total shows the no-device text; otherwise only the working count is formatted, so
        // total 5 with 2 working shows 2.
        return stat.total == 0 ? noDevStr :
            String.format(Locale.getDefault(), numberStr, stat.working);
    }

    private void refreshUI(){
        // When isAttached() is false, the counts are kept but no text is updated.
        if (!isAttached()) return;
        String noDevStr = getString(R.string.dev_statistic_no_dev);
        String numberStr = null;

        // Security uses the plural format when more than one device is working; the other
        // categories have a single format.
        numberStr = mSecurityCnt.working > 1 ?
                getString(R.string.dev_statistic_security_format_more):
                getString(R.string.dev_statistic_security_format);
        mTvSecurityDevStat.setText(getCntDesc(noDevStr, numberStr, mSecurityCnt));

        numberStr = getString(R.string.dev_statistic_temp_ctrl_format);
        mTvTempCtrlDevStat.setText(getCntDesc(noDevStr, numberStr, mTempCtrlCnt));

        // Mini appliances have their own no-device text.
        noDevStr = getString(R.string.dev_statistic_mini_appli_no_dev);
        numberStr = getString(R.string.dev_statistic_mini_appli_format);
        mTvMiniAppliDevStat.setText(getCntDesc(noDevStr, numberStr, mMiniAppliCnt));
    }

    public void onCovered(boolean covered) {
        // Uses mWaveAnim, which is assigned in initSubView.
        if(covered){
            mWaveAnim.stopWaveAnim();
        }else{
            mWaveAnim.startWaveAnim();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forces an immediate count on each resume.
        lastRefreshTime = 0;
        doRefresh();

    }
}
