/*
 * Edits one timer for a device and saves it back. The handle, timer id and page style come from
 * the intent extras. The code finds the device, its type class and that class's timer API, then
 * loads the matching timer or makes a new one. It turns the timer's hour, minute, onoff and
 * duration into an on time and an off time, where hour 24 or minute 60 means that side is not set.
 * Each row of the list opens a wheel dialog or holds a week picker, and these write into the
 * shared fields. On save the fields are turned back into a single on, single off or period timer
 * and sent with modify.
 */
package com.galmevo.eplug.saudi;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.EplugOEMInfo;
import com.ixnezo.clib.UdpPeriodTimer;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.EPlugQLDev;
import com.ixnezo.devtype.HtchpDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.utils.wheel.OnWheelChangedListener;
import com.ixnezo.utils.wheel.OnWheelScrollListener;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.WeekSelectView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SaudiEplugTimerEditActivity extends BaseActivity {
    /**
     * Written to ext_data_type on save whenever the device info is an EplugOEMInfo.
     */
    public static final short PT_EXT_DT_101_OEM = 3;

    /**
     * For this request code, onActivityResult stores the result code itself as the timer's week
     * value.
     */
    public static final int REPEAT_ACTIVITY_REQUEST = 0xee;

    /**
     * Values of the "style" extra. SIGLE_OPEN and SIGLE_CLOSE also serve as click actions meaning
     * "edit on time" and "edit off time" in setOnItemClickListener and showWheelDialog, and NA is
     * the action for rows that open no dialog.
     */
    public static final int PERIODTIMER_PAGE_STYLE_SIGLE_OPEN = 1;
    public static final int PERIODTIMER_PAGE_STYLE_SIGLE_CLOSE = 2;
    public static final int PERIODTIMER_PAGE_STYLE_PERIOD = 3;
    public static final int PERIODTIMER_PAGE_STYLE_NA = 0;

    /**
     * Kept apart from the style values so the temperature row's action cannot be taken for a time
     * action.
     */
    public static final int ACTION_SET_TEMP = 4;

    /**
     * Default gap in minutes between on and off for a new timer: created at 23:45 it gets an off
     * time of 00:15.
     */
    public static final int DEF_OFF_INTERVAL = 30;

    /**
     * Sentinels one past the valid hour and minute ranges. They are used for both the on and the
     * off side to mean "not set", and refreshView shows them as the plug_timer_none text.
     */
    private static final int OFF_HOUR_DISABLE = 24;
    private static final int OFF_MIN_DISABLE = 60;

    /**
     * Duration value that marks a single on or off timer instead of a period one.
     */
    private static final int TIME_INVALID = 0xffff;
    /**
     * Offset added to stored temperatures for wheel positions and display text. The temperature
     * wheels run from MIN to MAX.
     */
    private static final int TEMPER_BEFORE_MIN = 0;
    private static final int TEMPER_BEFORE_MAX = 40;

    private TimeEditItemAdapter adapter;

    /**
     * Display strings, filled by refreshView and overwritten when a time dialog is confirmed.
     */
    private String onhourStr, onminStr;
    private String offhourStr, offminStr;
    private String mOnTime, mOffTime;

    private ListView sigleList;
    private Button btnSave;

    /**
     * One Bundle per list row, with keys title, desc, show_right_ic, show_ext and, for the week
     * row, ext_data.
     */
    private List<Bundle> dataList;
    private TimerApi timerObj;
    private int mHandle = 0;
    private int mTimerId = 0;
    private int mStyle = 0;
    /**
     * mCurTimer is edited in place by the dialogs and the week picker, then sent by
     * onClickSaveBtn.
     */
    private UdpPeriodTimer[] mPeriodTimers = null;
    private UdpPeriodTimer mCurTimer = null;

    /**
     * The off side starts as TIME_INVALID, but initData always replaces it before anything reads
     * it.
     */
    private int mOffHour = TIME_INVALID, mOffMin = TIME_INVALID;
    private int mOnHour = 0, mOnMin = 0;

    /**
     * Set from the device type in initData. isHtchp forces the week on save, isQLDev adds the
     * temperature row on the period page, and isEplugOem sets the extension data type.
     */
    private boolean isHtchp = false;
    private boolean isQLDev = false;
    private boolean isEplugOem = false;
    /**
     * Copied from the timer at load time, only to build the temperature row's first text.
     */
    private int temperMin = 0;
    private int temperMax = 0;

    /**
     * Returns true when both sides are unset, or when either side has just one of hour and minute
     * unset. For example, on 24:60 with off 08:30 is valid (a single off timer), but on 24:15 is
     * not.
     */
    private boolean checkTimeWheelIsInvalide()
    {
        boolean onAllFail = false,onSignlFail = false, offAllFail = false, offSignalFail = false;
        if (mOnHour == OFF_HOUR_DISABLE && mOnMin == OFF_MIN_DISABLE)
            onAllFail = true;
        if (mOnHour == OFF_HOUR_DISABLE && mOnMin != OFF_MIN_DISABLE ||
            mOnHour != OFF_HOUR_DISABLE && mOnMin == OFF_MIN_DISABLE )
            onSignlFail = true;

        if (mOffHour == OFF_HOUR_DISABLE && mOffMin == OFF_MIN_DISABLE)
            offAllFail = true;
        if (mOffHour == OFF_HOUR_DISABLE && mOffMin != OFF_MIN_DISABLE ||
            mOffHour != OFF_HOUR_DISABLE && mOffMin == OFF_MIN_DISABLE )
            offSignalFail = true;

        if (onAllFail && offAllFail || onSignlFail || offSignalFail)
            return true;

        return false;
    }

    /**
     * Callers still return false after this, so onCreate does no further setup.
     */
    private void doParamError()
    {
        AlertToast.showAlert(this, getString(R.string.error_param));
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Linear search that returns the first timer with this id. It returns null when there is no
     * list or no match.
     */
    private UdpPeriodTimer findTimerById(int id)
    {
        if (mPeriodTimers == null)
            return null;

        for(UdpPeriodTimer timer: mPeriodTimers) {
            if (id == timer.id)
                return timer;
        }

        return null;
    }

    /**
     * A missing extras bundle is a parameter error. Id 0 means "add a new timer". A missing style
     * reads as 0 (NA), which initListItemData treats like a period page with both time rows.
     */
    private boolean getIntentData()
    {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            doParamError();
            return false;
        }

        mHandle = bundle.getInt("handle", 0);
        mTimerId = bundle.getInt("id",0);
        mStyle = bundle.getInt("style");

        return true;
    }

    /**
     * Phone users look the device up by handle. Other users get it through the user's master
     * device. Each failed step shows the error, finishes the activity and returns false.
     */
    private boolean initData()
    {
        DevInfo dev;

        if (isPhoneUser)
            dev = CLib.DevLookup(mHandle);
        else {
            UserInfo user = UserManager.sharedUserManager().findUserByHandle(mHandle);
            if (user == null)
                dev = null;
            else
                dev = user.getMasterDeviceInfo();
        }

        if (dev == null) {
            doParamError();
            return false;
        }

        // The device type class supplies the timer API used for loading and creating timers.
        WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
        if (wuDev == null) {
            doParamError();
            return false;
        }

        if (wuDev instanceof HtchpDev)
            isHtchp = true;
        else if (wuDev instanceof EPlugQLDev)
            isQLDev = true;
        if (dev.com_udp_info.device_info != null && dev.com_udp_info.device_info instanceof EplugOEMInfo)
            isEplugOem = true;

        timerObj = wuDev.getTimerApi(dev);
        if (timerObj == null) {
            doParamError();
            return false;
        }

        // The cast requires the timer API to hand back UdpPeriodTimer objects.
        mPeriodTimers = (UdpPeriodTimer[])timerObj.getPeriodTimers();
        if (mTimerId != 0) {
            mCurTimer = findTimerById(mTimerId);
            if (mCurTimer == null) {
                doParamError();
                return false;
            }

            Log.Activity.d("xxxddd onoff = "+mCurTimer.onoff);
            // 当前定时器是定时开或者定时关还是周期定时
            if (mCurTimer.duration == TIME_INVALID) {
                // Single timer: onoff picks which side holds the stored time, and the other side
                // gets the sentinels.
                if (mCurTimer.onoff) {
                    mOnHour = mCurTimer.hour;
                    mOnMin = mCurTimer.minute;
                    mOffHour = OFF_HOUR_DISABLE;
                    mOffMin = OFF_MIN_DISABLE;
                } else {
                    mOnHour = OFF_HOUR_DISABLE;
                    mOnMin = OFF_MIN_DISABLE;
                    mOffHour = mCurTimer.hour;
                    mOffMin = mCurTimer.minute;
                }
            } else {
                // Period timer: off equals start plus duration, wrapping at midnight. For 22:50
                // with duration 90, minutes 50+90=140, so hour (22+2)%24=0 and minute 140%60=20,
                // giving 00:20.
                mOnHour = mCurTimer.hour;
                mOnMin = mCurTimer.minute;
                mOffHour = (mCurTimer.hour + (mCurTimer.minute + mCurTimer.duration)/60) % 24;
                mOffMin = (mCurTimer.minute + mCurTimer.duration) % 60;
            }
        } else {
            // New timer: enabled, on type, starting at the current local time.
            mCurTimer = (UdpPeriodTimer) timerObj.generatePeriodTimer();
            Calendar cal = Calendar.getInstance();
            mCurTimer.hour = cal.get(Calendar.HOUR_OF_DAY);
            mCurTimer.minute = cal.get(Calendar.MINUTE);
            mCurTimer.enable = true;

            mCurTimer.onoff = true;

            mOnHour = mCurTimer.hour;
            mOnMin = mCurTimer.minute;
            mOffHour = (mCurTimer.hour + (mCurTimer.minute + DEF_OFF_INTERVAL)/60 ) % 24;
            mOffMin = (mCurTimer.minute + DEF_OFF_INTERVAL) % 60;
        }

        // The page style overrides what was loaded. A period timer opened on a single-on page
        // loses its off side and duration, so saving stores it as a single on timer.
        if (mStyle == PERIODTIMER_PAGE_STYLE_SIGLE_OPEN) {
            mOffHour = OFF_HOUR_DISABLE;
            mOffMin = OFF_MIN_DISABLE;
            mCurTimer.duration = TIME_INVALID;
        } else if (mStyle == PERIODTIMER_PAGE_STYLE_SIGLE_CLOSE) {
            mOnHour = OFF_HOUR_DISABLE;
            mOnMin = OFF_MIN_DISABLE;
            mCurTimer.duration = TIME_INVALID;
        }

        // Used by initListItemData for the temperature row text.
        temperMin = mCurTimer.min_temp;
        temperMax = mCurTimer.max_temp;

        return true;
    }

    /**
     * Row order is: temperature range (QL devices on the period page only), then the time rows for
     * the style, then the repeat row. Row titles are matched back to actions by text in
     * setOnItemClickListener, so titles must use these same string resources. refreshView must
     * have filled mOnTime and mOffTime first.
     */
    private void initListItemData()
    {
        dataList = new ArrayList<Bundle>();
        if (isQLDev && mStyle == PERIODTIMER_PAGE_STYLE_PERIOD) {
            dataList.add(setItemData(
                    getString(R.string.appli_aircleaner_temper_desp),
                    MyUtils.getDisplayTemp(this, temperMin + TEMPER_BEFORE_MIN) + "-" + MyUtils.getDisplayTemp(this, temperMax + TEMPER_BEFORE_MIN) + MyUtils.getTempUintString(this), true, false));
        }

        if (mStyle == PERIODTIMER_PAGE_STYLE_SIGLE_OPEN) {
            dataList.add(setItemData(getString(R.string.airplug_on_time), mOnTime, true, false));
        } else if (mStyle == PERIODTIMER_PAGE_STYLE_SIGLE_CLOSE) {
            dataList.add(setItemData(getString(R.string.airplug_off_time), mOffTime, true, false));
        } else {
            dataList.add(setItemData(getString(R.string.airplug_on_time), mOnTime, true, false));
            dataList.add(setItemData(getString(R.string.airplug_off_time), mOffTime, true, false));
        }

        // The repeat row has no right icon and shows the week selector. setItemData adds the
        // timer's week value for it.
        dataList.add(setItemData(getString(R.string.date_repeate), "", false, true));
    }

    private void initTitle()
    {
        setTitleVisibility(true);
        // Id 0 is the "add" case set up in getIntentData.
        if (mTimerId == 0)
            setTitle(getString(R.string.plug_time_add));
        else
            setTitle(getString(R.string.plug_time_edit));
    }

    /**
     * Returns early if the login check fails. For an invalid pair, X and Y in the message are
     * replaced with the timer's stored on and off descriptions, and nothing is sent. On success
     * the result is 1 and the page closes. On failure it shows an alert and stays open.
     */
    private void onClickSaveBtn(View view)
    {
        if (!DevInfo.checkLoginType(mHandle, this, getBaseContext()))
            return ;

        if (checkTimeWheelIsInvalide()) {
            String on = mCurTimer.getOnDesc(this).trim();
            String off = mCurTimer.getOffDesc(this).trim();
            String msg = getString(R.string.select_on_or_off_time);
            msg = msg.replace("X",on);
            msg = msg.replace("Y",off);
            AlertToast.showAlert(this, msg);
            return ;
        }

        int duration = TIME_INVALID;
        // Tested first, so an unset off side always yields a single on timer.
        if (mOffHour == OFF_HOUR_DISABLE || mOffMin == OFF_MIN_DISABLE) {
            mCurTimer.onoff = true;
            mCurTimer.hour = mOnHour;
            mCurTimer.minute = mOnMin;
        } else if (mOnHour == OFF_HOUR_DISABLE || mOnMin == OFF_MIN_DISABLE) {
            mCurTimer.onoff = false;
            mCurTimer.hour = mOffHour;
            mCurTimer.minute = mOffMin;
        } else {
            // Period duration in minutes, wrapped forward across midnight. On 22:00 and off 06:30
            // give 390-1320=-930, plus 1440 = 510.
            int onTotal = (mOnHour * 60+mOnMin);
            int offTotal =(mOffHour*60 + mOffMin);
            duration = offTotal - onTotal;
            if (duration < 0)
                duration += 24*60;

            mCurTimer.onoff = true;
            mCurTimer.hour = mOnHour;
            mCurTimer.minute = mOnMin;
        }
        // Stays TIME_INVALID for single timers, which is the value initData tests to tell them
        // from period timers.
        mCurTimer.duration = duration;

        // all seven weekdays
        if (isHtchp)
            mCurTimer.week = 127;
        if (isEplugOem)
            mCurTimer.ext_data_type = PT_EXT_DT_101_OEM;
        // Every save enables the timer.
        mCurTimer.enable = true;

        // modify sends the edited timer for this handle, and only CLib.RS_OK counts as success.
        if (mCurTimer.modify(mHandle) == CLib.RS_OK) {
            setResult(1);
            finish();
        } else
            AlertToast.showAlert(this, getString(R.string.common_fail));
    }

    /**
     * Hour and minute are each checked on their own, so 7:05 becomes "07:05 " and an unset side
     * shows the none text for each part.
     */
    private void refreshView()
    {
        String none = getString(R.string.plug_timer_none)+" ";
        offhourStr = (mOffHour == OFF_HOUR_DISABLE) ? none : String.format("%02d", mOffHour);
        offminStr = (mOffMin == OFF_MIN_DISABLE) ? none : String.format("%02d", mOffMin);
        mOffTime = offhourStr + ":" + offminStr +" ";
        onhourStr = (mOnHour == OFF_HOUR_DISABLE) ? none : String.format("%02d", mOnHour);
        onminStr = (mOnMin == OFF_MIN_DISABLE) ? none : String.format("%02d", mOnMin);
        mOnTime = onhourStr + ":" + onminStr + " ";
    }

    /**
     * ext_data reads mCurTimer.week, so this must run after initData.
     */
    private Bundle setItemData(String title, String desc, boolean showRightIc, boolean showExt)
    {
        Bundle bundle = new Bundle();

        bundle.putString("title", title);
        bundle.putString("desc", desc);
        bundle.putBoolean("show_right_ic", showRightIc);
        bundle.putBoolean("show_ext", showExt);
        if (showExt)
            bundle.putInt("ext_data", mCurTimer.week);
        return bundle;
    }

    /**
     * Holds the views of one inflated list row. The value text takes the page's main color.
     */
    private class TimeItemHodler {
        private View itemRoot;
        private View bar;
        private TextView title;
        private TextView desc;
        private ImageView itemIc;
        private FrameLayout itemExt;

        public TimeItemHodler(ViewGroup parent) {
            itemRoot = LayoutInflater.from(parent.getContext()).inflate(R.layout.liststyle_sigle_list_item_style, parent, false);
            bar = itemRoot.findViewById(R.id.item_content);
            title = (TextView) itemRoot.findViewById(R.id.item_title);
            desc = (TextView) itemRoot.findViewById(R.id.item_desc);
            itemIc = (ImageView) itemRoot.findViewById(R.id.item_right_ic);
            itemExt = (FrameLayout) itemRoot.findViewById(R.id.item_ext_content);

            desc.setTextColor(main_color);
        }

        /**
         * When the extension container has a positive fixed height, it is pushed down by that
         * height and given the bar's height. A view is added only while the container is empty, so
         * a reused row keeps the first week selector it got.
         */
        public void addExtraContent(View view)
        {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) itemExt.getLayoutParams();
            if (lp.height > 0) {
                lp.topMargin = lp.height;
                lp.height = bar.getLayoutParams().height;
                itemExt.setLayoutParams(lp);
            }

            if (itemExt.getChildCount() == 0) {
                itemExt.addView(view, new FrameLayout.LayoutParams(-1, -2));
            }
        }

    }


    /**
     * Moves the minute wheel one step forward so the chosen time differs from the other side's
     * time. At minute 59 it instead moves the hour up one and the minute to 0, so 08:59 becomes
     * 09:00.
     */
    private void setWheel12Diff(final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach, int hour, int min)
    {
        if (min + 1 >= 60) {
            wheelDialogAttach.wheel1.setCurrentItem(hour+1);
            wheelDialogAttach.wheel2.setCurrentItem(0);
        } else {
            wheelDialogAttach.wheel2.setCurrentItem(min+1);
        }
    }
    /**
     * The wheels start at the current time for the chosen side, or at 0 if that side is unset.
     * Confirming writes the wheel positions into the shared fields and updates the row text
     * directly, not its Bundle. Both wheels nudge away when they stop on the other side's exact
     * time.
     */
    private void showTimeDialog(final TextView textView, final boolean start)
    {
        final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach = new CustomSlidDialog.WheelViewDialogAttach(this, null);

        // wheel time set
        wheelDialogAttach.initWheelVisibleItems(5);
        wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
        wheelDialogAttach.wheel1.setCyclic(false);
        final StringWheelAdapter hourSWA = getHourAdapter();
        wheelDialogAttach.wheel1.setAdapter(hourSWA);
        wheelDialogAttach.wheel2.setVisibility(View.VISIBLE);
        wheelDialogAttach.wheel2.setCyclic(false);
        final StringWheelAdapter minSWA = getMinAdapter();
        wheelDialogAttach.wheel2.setAdapter(minSWA);

        if (start) {
            wheelDialogAttach.wheel1.setCurrentItem(mOnHour == OFF_HOUR_DISABLE ? 0 : mOnHour);
            wheelDialogAttach.wheel2.setCurrentItem(mOnMin == OFF_MIN_DISABLE ? 0 : mOnMin);
        } else {
            wheelDialogAttach.wheel1.setCurrentItem(mOffHour == OFF_HOUR_DISABLE ? 0 : mOffHour);
            wheelDialogAttach.wheel2.setCurrentItem(mOffMin == OFF_MIN_DISABLE ? 0 : mOffMin);
        }

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (start) {
                    // Wheel positions equal the hour and minute values, because the adapters list
                    // 00 upward in order.
                    mOnHour = wheelDialogAttach.wheel1.getCurrentItems();
                    mOnMin = wheelDialogAttach.wheel2.getCurrentItems();

                    onhourStr = hourSWA.getItem(mOnHour);
                    onminStr = minSWA.getItem(mOnMin);

                    textView.setText(onhourStr + ":" + onminStr);
                } else {
                    mOffHour = wheelDialogAttach.wheel1.getCurrentItems();
                    mOffMin = wheelDialogAttach.wheel2.getCurrentItems();

                    offhourStr = hourSWA.getItem(mOffHour);
                    offminStr = minSWA.getItem(mOffMin);

                    textView.setText(offhourStr + ":" + offminStr);
                }
            }
        };

        wheelDialogAttach.wheel1.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // Same check as on the minute wheel, so the two sides are never left on the same
                // time by scrolling either wheel.
                int hour = wheelDialogAttach.wheel1.getCurrentItems();
                int min = wheelDialogAttach.wheel2.getCurrentItems();

                if (start) {
                    if (hour == mOffHour && min == mOffMin)
                        setWheel12Diff(wheelDialogAttach, hour, min);
                } else {
                    if (hour == mOnHour && min == mOnMin)
                        setWheel12Diff(wheelDialogAttach, hour, min);
                }
            }
        });

        wheelDialogAttach.wheel2.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                int hour = wheelDialogAttach.wheel1.getCurrentItems();
                int min = wheelDialogAttach.wheel2.getCurrentItems();

                if (start) {
                    if (hour == mOffHour && min == mOffMin)
                        setWheel12Diff(wheelDialogAttach, hour, min);
                } else {
                    if (hour == mOnHour && min == mOnMin)
                        setWheel12Diff(wheelDialogAttach, hour, min);
                }
            }
        });

        // The dialog title names the side being edited.
        UIHelper.showDefualtDialog(this, wheelDialogAttach, listener, start ? getString(R.string.airplug_on_time):
                getString(R.string.airplug_off_time));
    }

    /**
     * Two wheels pick the minimum and maximum temperature. Each change listener drags the other
     * wheel along to keep min <= max: moving min to 30 while max is 25 sets max to 30.
     */
    private void showTempDialog(final TextView text) {
        final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach = new CustomSlidDialog.WheelViewDialogAttach(this, null);

        wheelDialogAttach.initWheelVisibleItems(5);
        wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
        wheelDialogAttach.wheel1.setCyclic(false);
        wheelDialogAttach.wheel1.setAdapter(new NumericWheelAdapter(this, TEMPER_BEFORE_MIN, TEMPER_BEFORE_MAX, 31));
        wheelDialogAttach.wheel1.setCurrentItem(mCurTimer.min_temp + TEMPER_BEFORE_MIN);
        wheelDialogAttach.wheel1.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (wheelDialogAttach.wheel1.getCurrentItems() > wheelDialogAttach.wheel2.getCurrentItems()) {
                    wheelDialogAttach.wheel2.setCurrentItem(wheelDialogAttach.wheel1.getCurrentItems());
                }
            }
        });
        wheelDialogAttach.wheel2.setVisibility(View.VISIBLE);
        wheelDialogAttach.wheel2.setCyclic(false);
        wheelDialogAttach.wheel2.setAdapter(new NumericWheelAdapter(this, TEMPER_BEFORE_MIN, TEMPER_BEFORE_MAX, 31));
        wheelDialogAttach.wheel2.setCurrentItem(5);
        wheelDialogAttach.wheel2.setCurrentItem(mCurTimer.max_temp + TEMPER_BEFORE_MIN);
        wheelDialogAttach.wheel2.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (wheelDialogAttach.wheel1.getCurrentItems() > wheelDialogAttach.wheel2.getCurrentItems()) {
                    wheelDialogAttach.wheel1.setCurrentItem(wheelDialogAttach.wheel2.getCurrentItems());
                }
            }
        });

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored as bytes, and the wheel range 0..40 fits.
                mCurTimer.min_temp = (byte)wheelDialogAttach.wheel1.getCurrentItems();
                mCurTimer.max_temp = (byte)wheelDialogAttach.wheel2.getCurrentItems();
                text.setText(mCurTimer.getTempStr(getBaseContext()));
            }
        };

        UIHelper.showDefualtDialog(this, wheelDialogAttach, listener, getString(R.string.appli_aircleaner_temper_desp));
    }

    private void showWheelDialog(int action, final TextView t)
    {
        // 定时温度设置
        if (action == ACTION_SET_TEMP) {
            // Not followed by a return, but the checks below do not match ACTION_SET_TEMP, so only
            // the temperature dialog opens. NA opens nothing.
            showTempDialog(t);
        }

        if (action == PERIODTIMER_PAGE_STYLE_SIGLE_OPEN)
            showTimeDialog(t, true);
        else if (action == PERIODTIMER_PAGE_STYLE_SIGLE_CLOSE)
            showTimeDialog(t, false);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v)
    {
        super.baseViewOnClickListerCallBack(v);

        // The save button is registered through setSubViewOnClickListener in initSubView, which is
        // how its clicks get here.
        if (v.getId() == R.id.btn_save_timer)
            onClickSaveBtn(v);
    }

    /**
     * 24 entries "00" to "23", so a position equals the hour.
     */
    StringWheelAdapter getHourAdapter()
    {
        ArrayList<String> list = new ArrayList<String>();
        for(int i=0;i<24;i++)
        {
            list.add(String.format("%02d",i));
        }
        StringWheelAdapter hourSWA = new StringWheelAdapter(list,0);
        return hourSWA;
    }

    /**
     * 60 entries "00" to "59", so a position equals the minute.
     */
    StringWheelAdapter getMinAdapter()
    {
        ArrayList<String> list = new ArrayList<String>();
        for(int i=0;i<60;i++)
        {
            list.add(String.format("%02d",i));
        }
        StringWheelAdapter hourSWA = new StringWheelAdapter(list,0);
        return hourSWA;
    }

    @Override
    protected void initSubView()
    {
        super.initSubView();

        btnSave = (Button) findViewById(R.id.btn_save_timer);
        setSubViewOnClickListener(btnSave);

        sigleList = (ListView) findViewById(R.id.listview_timer);
        adapter = new TimeEditItemAdapter();
        // getCount reads dataList, which onCreate builds before setContentView.
        sigleList.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The result code from the repeat page is taken as the week value itself.
        if (requestCode == REPEAT_ACTIVITY_REQUEST) {
            mCurTimer.week = resultCode;
            refreshView();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Order matters: initData fills the time fields, refreshView turns them into text, and
        // initListItemData puts that text in the rows before the layout is set. If getIntentData
        // fails, doParamError has already finished the activity.
        if (getIntentData()) {
            if (initData())
                refreshView();
            else {
                AlertToast.showAlert(this,  getString(R.string.sys_dev_offline));
                Log.Activity.e("error param!");
                finish();
                return;
            }

            initListItemData();
            setContentView(R.layout.page_saudi_eplug_timer_edit);
            initTitle();
        }
    }

    /**
     * Shows the dataList rows. Each row's click action is chosen from its title.
     */
    private class TimeEditItemAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            return dataList.size();
        }

        @Override
        public Object getItem(int i)
        {
            return dataList.get(i);
        }

        @Override
        public long getItemId(int i)
        {
            return i;
        }
        private void setOnItemClickListener(final TimeItemHodler holder, String title)
        {
            int action = PERIODTIMER_PAGE_STYLE_NA;

            // The temperature check is a separate if, but its title never equals the time titles,
            // so the later checks leave ACTION_SET_TEMP alone. The repeat row stays NA.
            if (getString(R.string.appli_aircleaner_temper_desp).equals(title))
                action = ACTION_SET_TEMP;
            if (getString(R.string.airplug_on_time).equals(title))
                action = PERIODTIMER_PAGE_STYLE_SIGLE_OPEN;
            else if (getString(R.string.airplug_off_time).equals(title))
                action = PERIODTIMER_PAGE_STYLE_SIGLE_CLOSE;

            final int finalAction = action;
            holder.bar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showWheelDialog(finalAction, holder.desc);
                }
            });
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup)
        {
            TimeItemHodler hodler;
            // Reused rows get their holder back from the view tag.
            if (view != null) {
                hodler = (TimeItemHodler) view.getTag();
            } else {
                hodler = new TimeItemHodler(viewGroup);
                view = hodler.itemRoot;
                view.setTag(hodler);
            }

            Bundle bundle = dataList.get(i);
            hodler.title.setText(bundle.getString("title"));
            hodler.desc.setText(bundle.getString("desc"));
            // Rows without a right icon have the drawable cleared.
            if (bundle.getBoolean("show_right_ic"))
                hodler.itemIc.setColorFilter(main_color);
            else
                hodler.itemIc.setImageDrawable(null);

            boolean showExt = bundle.getBoolean("show_ext");
            if (showExt) {
                // A new selector is built on each bind, but addExtraContent attaches it only to an
                // empty container.
                WeekSelectView weekSelectView = new WeekSelectView(viewGroup.getContext());
                weekSelectView.setStrokeColor(main_color);
                int week = bundle.getInt("ext_data");
                weekSelectView.setWeek(week);
                weekSelectView.setWeekChangeListener(new WeekSelectView.WeekSetChangeListener() {
                    @Override
                    public void weekChangeLister(WeekSelectView view, int week) {
                        // Week changes go straight into mCurTimer and are sent on the next save.
                        mCurTimer.week = week;
                    }
                });
                hodler.addExtraContent(weekSelectView);
            }

            setOnItemClickListener(hodler, bundle.getString("title"));

            return view;
        }
    }

}
