/*
 * Shows the timers of one device, picked by an integer handle from the launching intent, as a
 * swipeable list. When the device has no timers, it shows an empty panel for choosing a timer
 * style instead. refresh rebuilds showTimers from the device's TimerApi on start, on resume and on
 * each UE_INFO_MODIFY callback, then showEmptyView either shows the panel or notifies the adapter.
 * Tapping a row, its first slide button, the title add button or an empty-panel style opens the
 * edit page with style 0 for on/off and 1 for period. The checkbox and the second slide button
 * modify or delete the DevTimer found by id through findDevTimer. handle, devInfo and timerObj are
 * shared state that refresh sets before clicks act on them.
 */
package com.galmevo.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.DevTimer;
import com.ixnezo.clib.LedeLampInfo;
import com.ixnezo.clib.LedeLampTimerInfo;
import com.ixnezo.clib.PeriodTimer;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.StripDialog;
import com.ixnezo.view.SwipeList;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.Arrays;
import com.ixnezo.clib.CLib;

public class TimerListActivity extends BaseActivity {
    /**
     * Set by refreshDev to a regular device for the handle, or to a virtual device built from an
     * RF slave with the same handle; null when neither is found.
     */
    private DevInfo		devInfo;
    /**
     * Read from the "handle" extra in onCreate, then used to look up the device, to open the edit
     * page and as the argument to modify and del.
     */
    private int handle;
    private SwipeList list;

    /**
     * Row data the adapter reads directly; cleared at the start of each refresh, so it stays empty
     * whenever refresh returns early.
     */
    private ArrayList<TimerItem> showTimers = new ArrayList<TimerItem>();
    /**
     * Timer source for the current device; findDevTimer, the style dialog and gotoTimerEditPage do
     * nothing while it is null.
     */
    private TimerApi timerObj;
    private TimerListAdapter adapter = new TimerListAdapter();

    /**
     * Swipe distance in pixels for every row, the sum of two dimension resources; for example 60
     * px and 80 px give 140.
     */
    private int slideWidth = 0;

    /**
     * Starts true and is cleared only in setTimerPageStyle for sub_type Slave.IJ_LEDE; nothing
     * sets it back to true.
     */
    private boolean styleWhite = true;

    @Override
    protected void CallbackHandler(int what, int arg1, int arg2) {
        super.CallbackHandler(what, arg1, arg2);
        switch (what) {
        case CLib.UE_INFO_MODIFY:
            refresh();
            checkStatus(what, arg1, devInfo);
            break;
        default:
            break;
        }
    }

    /**
     * Searches a fresh getTimers() array rather than showTimers, so click handlers act on the
     * device's current timer object; returns null for no source, no timers or no id match.
     */
    private DevTimer findDevTimer(int id) {
        if (timerObj == null) {
            return null;
        }
        DevTimer[] timers = timerObj.getTimers();
        if (timers == null || timers.length <= 0) {
            return null;
        }

        for (DevTimer timer : timers) {
            if (timer.id == id) {
                return timer;
            }
        }
        return null;
    }

    /**
     * The add button and the empty panel both pass timerId 0; row taps pass the row's own id.
     */
    private void gotoTimerEditPage(int timerId, int style) {
        if (timerObj != null) {
            timerObj.gotoTimerEditPage(this, handle, timerId, style);
        }
    }

    private void initUi() {
        setBackButtonVisibility(true);
        setTitle(R.string.air_timer);

        addTitleButton(R.drawable.com_title_add, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showStyeChooseDialog(0);
            }
        });

        // 计算item右侧两个按键宽度
        slideWidth = getResources().getDimensionPixelSize(
                R.dimen.timer_list_item_slide_container1);
        // The total is later given to the list for each row index in refresh.
        slideWidth += getResources().getDimensionPixelSize(
                R.dimen.timer_list_item_slide_container2);

        list.setAdapter(adapter);
    }

    /**
     * Walks device, device type, timer source and timers in turn; any missing link shows the empty
     * panel and returns with showTimers already cleared.
     */
    private void refresh() {
        this.showTimers.clear();

        refreshDev();
        if (devInfo == null) {
            showEmptyView(true);
            return;
        }

        WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
        if (wuDev == null) {
            showEmptyView(true);
            return;
        }

        timerObj = wuDev.getTimerApi(devInfo);
        // A LedeLampInfo source gets the current handle stored on it before its timers are read.
        if (timerObj != null && timerObj instanceof LedeLampInfo) {
            ((LedeLampInfo) timerObj).handle = handle;
        }
        if (timerObj == null) {
            showEmptyView(true);
            return;
        }

        DevTimer[] timers = timerObj.getTimers();
        if (timers == null || timers.length == 0) {
            showEmptyView(true);
            return;
        }

        Arrays.sort(timers); // 闹钟时间排序
        for (int i = 0; i < timers.length; i++) {
            DevTimer aTimer = timers[i];
            // Swipe width is set by array index; timerObj is non-null here, so timerToItemData
            // never returns null and indices match adapter positions.
            this.list.setSlideWidth(i, this.slideWidth);

            TimerItem item = timerToItemData(aTimer);
            if (item != null) {
                showTimers.add(item);
            }
        }
        // This path holds the only notifyDataSetChanged call, so the adapter learns of new rows
        // only when timers exist.
        showEmptyView(false);
    }

    private void refreshDev() {
        // Falls back to treating the handle as an RF slave; if both lookups fail, devInfo stays
        // null.
        devInfo = MyUtils.getDevByHandle(this.handle, isPhoneUser);
        if (devInfo == null) {
            Slave slave = (Slave) UserManager.getObjByHandle(this.handle,
                    this.isPhoneUser);
            if (slave != null) {
                devInfo = DevInfo.buildRFSlaveVirtualDevInfo(this.handle,
                        slave.dev_info);
            }
        }
    }

    // 设置页面样式
    private void setTimerPageStyle() {
        // Reloads the device only to test its sub_type; without white style the layout's own
        // colors stay.
        refreshDev();
        if (devInfo != null && devInfo.sub_type == Slave.IJ_LEDE) {
            this.styleWhite = false;
        }

        if (this.styleWhite) {
            // 白色风格
            ((LinearLayout) findViewById(R.id.ll_timer_page))
                    .setBackgroundColor(0xfff2f2f2);
            ((TextView) findViewById(R.id.timer_empty_title))
                    .setTextColor(0xff444444);
            ((TextView) findViewById(R.id.timer_empty_sub_title))
                    .setTextColor(0xff858585);
            ((TextView) findViewById(R.id.tv_timer_empty_style_onoff))
                    .setTextColor(0xff474747);
            ((TextView) findViewById(R.id.tv_timer_empty_style_period))
                    .setTextColor(0xff474747);
            ((TextView) findViewById(R.id.timer_empty_add_timer))
                    .setTextColor(0xff808080);

            findViewById(R.id.timer_empty_bottom_bar_line)
                    .setBackgroundColor(0xffe5e5e5);
            findViewById(R.id.timer_empty_style_top_line).setBackgroundColor(
                    0xffe5e5e5);
            ((LinearLayout) findViewById(R.id.rl_timer_empty_style))
                    .setBackgroundColor(0xffffffff);

            findViewById(R.id.timer_empty_style_seperator)
                    .setBackgroundColor(0xffe5e5e5);
        }
    }

    /**
     * Keeps the panel's default look when types is null or has two entries. Otherwise it greys out
     * one style or both and makes them unclickable. For example, {0} leaves only on/off usable,
     * and {1} leaves only period.
     */
    private void showEmptyView(boolean show) {
        if (show) {
            this.list.setVisibility(View.GONE);
            findViewById(R.id.rl_timer_empty).setVisibility(View.VISIBLE);

            int[] types = null;
            if (timerObj != null) {
                types = timerObj.getSupportTimerSytle();
            }
            if (types == null || types.length == 2) { // 没有指定支持的类型，或者支持两种
                                                      // 不修改默认效果
                return;
            }

            ImageView imgOnoff = (ImageView) findViewById(R.id.iv_timer_empty_style_onoff);
            ImageView imgPeriod = (ImageView) findViewById(R.id.iv_timer_empty_style_period);
            TextView txtOnoff = (TextView) findViewById(R.id.tv_timer_empty_style_onoff);
            TextView txtPeriod = (TextView) findViewById(R.id.tv_timer_empty_style_period);
            View viewOnoff = findViewById(R.id.rl_timer_empty_style_onoff);
            View viewPeriod = findViewById(R.id.rl_timer_empty_style_period);

            // A single grey, taken from the separator color resource, is used for every disabled
            // label.
            int gray = getResources().getColor(R.color.timer_list_item_seperator);
            if (types.length == 0) { // 两种都不支持
                imgOnoff.setImageResource(R.drawable.one_way_timer_disable);
                imgPeriod.setImageResource(R.drawable.period_timer_disable);
                txtOnoff.setTextColor(gray);
                txtPeriod.setTextColor(gray);
                viewOnoff.setClickable(false);
                viewPeriod.setClickable(false);
            } else if (types[0] == 0) { // 只支持单向
                imgPeriod.setImageResource(R.drawable.period_timer_disable);
                txtPeriod.setTextColor(gray);
                viewPeriod.setClickable(false);
                // Only the on/off-only case also hides the period row and separator; the
                // period-only case keeps both rows visible.
                findViewById(R.id.timer_empty_style_seperator).setVisibility(
                        View.GONE);
                findViewById(R.id.rl_timer_empty_style_period).setVisibility(
                        View.GONE);
            } else if (types[0] == 1) { // 只支持周期
                imgOnoff.setImageResource(R.drawable.one_way_timer_disable);
                txtOnoff.setTextColor(gray);
                viewOnoff.setClickable(false);
            }
        } else {
            // Shows the list, hides the panel and rebinds rows from showTimers.
            this.list.setVisibility(View.VISIBLE);
            findViewById(R.id.rl_timer_empty).setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Each supported type indexes strDefault, so 0 maps to the on/off label and 1 to the period
     * label; null means both. An empty array gives a dialog with no entries.
     */
    private void showStyeChooseDialog(final int tid) {
        if (timerObj == null) {
            return;
        }
        StripDialog dialog = new StripDialog(this);

        int[] types = timerObj.getSupportTimerSytle();
        if (types == null) { // 没有指定支持的类型，支持两种
            types = new int[] { 0, 1 };
        }
        String[] valStr = new String[types.length];
        String[] strDefault = { getString(R.string.timer_style_onoff),
                getString(R.string.timer_style_period) };
        for (int i = 0; i < valStr.length; i++) {
            valStr[i] = strDefault[types[i]];
        }
        dialog.setItems(valStr);
        dialog.setOnClickListener(new StripDialog.ItemOnClickListener() {
            @Override
            public void onItemClick(StripDialog dialog, String value,
                    int position) {
                // Matches by label, not position, because positions shift when only one type is
                // offered; for example, types {1} puts period at position 0.
                if (value.equals(getString(R.string.timer_style_onoff))) {
                    dialog.dismiss();
                    gotoTimerEditPage(tid, 0);
                } else if (value.equals(getString(R.string.timer_style_period))) {
                    dialog.dismiss();
                    gotoTimerEditPage(tid, 1);
                }
            }
        });

        dialog.show();
    }

    /**
     * The display style is chosen by timerObj.isPeriodTimer for all timers at once. Period timers
     * show their on and off times on two lines. Others show zero-padded HH:mm, so hour 7, minute 5
     * gives "07:05".
     */
    private TimerItem timerToItemData(DevTimer timer) {
        if (this.timerObj == null) {
            return null;
        }

        TimerItem item = new TimerItem();
        item.timerId = timer.id;
        item.enable = timer.enable;
        item.weekDesc = timer.getRepeatDescV2(this);
        item.action = timer.getAction(this);
        item.onoff = timer.onoff;

        if (this.timerObj.isPeriodTimer()) { // 设备只支持周期闹钟
            // A period-only source must return PeriodTimer objects, or this cast throws
            // ClassCastException.
            PeriodTimer pt = (PeriodTimer) timer;
            item.period = true;
            item.timeDesc = pt.getOnTimeDesc() + "\n" + pt.getOffTimeDesc();
            item.crossDay = pt.isCrossDay();
        } else {
            item.period = false;
            item.timeDesc = String.format("%02d:%02d", timer.hour, timer.minute);
            item.crossDay = false;
        }

        if (timer instanceof LedeLampTimerInfo) {
            item.color = ((LedeLampTimerInfo) timer).timerColor();
        } else {
            // Non-lamp timers get the transparent color resource, so the later color filter has no
            // visible tint.
            item.color = getResources().getColor(R.color.transparent);
        }

        return item;
    }

    /**
     * getItemId returns the position, and getView binds rows by position from showTimers. Click
     * handlers look timers up again by id at click time.
     */
    class TimerListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return showTimers.size();
        }

        @Override
        public Object getItem(int position) {
            return showTimers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            // Rows are recycled, so visibility, text and layout params set below overwrite what
            // the previous row left.
            if (null == convertView) {
                convertView = LayoutInflater.from(TimerListActivity.this)
                        .inflate(R.layout.list_style_timer_list, parent, false);
            }

            // 设置数据
            final TimerItem itemData = (TimerItem) getItem(position);

            ImageView image_left = (ImageView) convertView
                    .findViewById(R.id.image_left);
            TextView timer_time = (TextView) convertView
                    .findViewById(R.id.timer_time);
            TextView time_to = (TextView) convertView
                    .findViewById(R.id.time_to);
            TextView next_day = (TextView) convertView
                    .findViewById(R.id.next_day);
            TextView week_repeat = (TextView) convertView
                    .findViewById(R.id.week_repeat);
            TextView timer_action = (TextView) convertView
                    .findViewById(R.id.timer_action);
            ImageView lamp_color = (ImageView) convertView
                    .findViewById(R.id.lamp_color);
            CheckBox chk = (CheckBox) convertView
                    .findViewById(R.id.timer_enable);
            View container1 = convertView
                    .findViewById(R.id.rl_normal_container);

            if (styleWhite) { // 白色风格
                final int bgColor = 0x0c000000;
                final int periodTxtColor = 0x9a000000;
                final int timerTxtColor = 0x9a000000;
                final int subTxtColor = 0xda000000;
                final int lineColor = 0x1a000000;
                final int tailBgColor = 0x33000000;

                // 背景
                container1.setBackgroundColor(bgColor);
                // 次要文字
                next_day.setTextColor(periodTxtColor);
                time_to.setTextColor(periodTxtColor);
                week_repeat.setTextColor(periodTxtColor);
                timer_action.setTextColor(periodTxtColor);
                // 闹钟时间
                if (itemData.enable) {
                    timer_time.setTextColor(subTxtColor);
                } else {
                    image_left.setColorFilter(timerTxtColor);
                    timer_time.setTextColor(timerTxtColor);
                }
                // 去掉左上角颜色图标
                lamp_color.setVisibility(View.GONE);
                // 分隔线和尾部背景
                convertView.findViewById(R.id.seperator).setBackgroundColor(lineColor);
                convertView.findViewById(R.id.view_line).setBackgroundColor(lineColor);
                ((RelativeLayout) (convertView.findViewById(R.id.rl_slide_container1)))
                        .setBackgroundColor(tailBgColor);
            }

            // 设置闹钟图标和闹钟时间提示
            if (itemData.period) {
                if (itemData.enable) {
                    image_left.setImageResource(R.drawable.period_timer_enable);
                } else {
                    image_left
                            .setImageResource(R.drawable.period_timer_disable);
                }

                // The pixel dimension is converted to dp because TextView.setTextSize(float) reads
                // its argument as sp.
                int px = getResources().getDimensionPixelSize(
                        R.dimen.timer_list_item_period_time_txt);
                timer_time.setTextSize(ScreenUtil.px2dp(
                        TimerListActivity.this, px));
                time_to.setVisibility(View.VISIBLE);
                if (itemData.crossDay) {
                    next_day.setVisibility(View.VISIBLE);
                } else {
                    next_day.setVisibility(View.GONE);
                }
            } else {
                if (itemData.enable) {
                    image_left.setImageResource(R.drawable.one_way_timer_enable);
                } else {
                    image_left
                            .setImageResource(R.drawable.one_way_timer_disable);
                }

                int px = getResources().getDimensionPixelSize(
                        R.dimen.timer_list_item_single_time_txt);
                timer_time.setTextSize(ScreenUtil.px2dp(
                        TimerListActivity.this, px));
                time_to.setVisibility(View.GONE);
                next_day.setVisibility(View.GONE);
            }

            // 无星期的时候闹钟动作向上移动
            if (itemData.weekDesc
                    .equals(getString(R.string.timer_week_no_day))) { // 无星期
                // INVISIBLE, not GONE, keeps week_repeat in the layout as the ALIGN_LEFT anchor
                // used by timer_action.
                week_repeat.setVisibility(View.INVISIBLE);

                // New params are built on every bind because a recycled row may hold the other
                // variant's rules. The no-day case centers the action vertically instead of
                // aligning it to image_left's bottom.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                int px = getResources().getDimensionPixelSize(
                        R.dimen.timer_list_item_h_margin_4);
                ScreenUtil.px2dp(TimerListActivity.this, px);
                params.addRule(RelativeLayout.ALIGN_LEFT, R.id.week_repeat);
                params.addRule(RelativeLayout.RIGHT_OF, R.id.seperator);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                timer_action.setLayoutParams(params);
            } else {
                week_repeat.setVisibility(View.VISIBLE);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                int px = getResources().getDimensionPixelSize(
                        R.dimen.timer_list_item_h_margin_4);
                ScreenUtil.px2dp(TimerListActivity.this, px);
                params.addRule(RelativeLayout.ALIGN_LEFT, R.id.week_repeat);
                params.addRule(RelativeLayout.RIGHT_OF, R.id.seperator);
                params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.image_left);
                timer_action.setLayoutParams(params);
            }

            week_repeat.setText(itemData.weekDesc);
            timer_time.setText(itemData.timeDesc);
            timer_action.setText(itemData.action);

            // The icon is hidden when the action is off. In white style it stays hidden from the
            // earlier step; in dark style it is shown again. The color filter is applied in every
            // case.
            if (!itemData.onoff) {
                // 关闭动作时隐藏颜色图标
                lamp_color.setVisibility(View.INVISIBLE);
            } else if (!styleWhite) {
                lamp_color.setVisibility(View.VISIBLE);
            }
            lamp_color.setColorFilter(itemData.color);

            // 设置闹钟enable CheckBox
            chk.setChecked(itemData.enable);
            // Flips enable on the device timer and sends it with modify(handle); the row itself is
            // unchanged until the next refresh.
            chk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DevTimer t = findDevTimer(itemData.timerId);
                    if (t == null) {
                        return;
                    }
                    t.enable = !t.enable;
                    t.modify(handle);
                }
            });

            // The edit style comes from the DevTimer's actual class: PeriodTimer gives 1, anything
            // else gives 0.
            container1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DevTimer tt = findDevTimer(showTimers.get(position).timerId);
                    if (tt == null) {
                        return;
                    }

                    if (tt instanceof PeriodTimer) {
                        gotoTimerEditPage(showTimers.get(position).timerId,
                                1);
                    } else {
                        gotoTimerEditPage(showTimers.get(position).timerId,
                                0);
                    }
                }
            });

            View container2 = convertView
                    .findViewById(R.id.rl_slide_container1);
            View buttonContainer = convertView
                    .findViewById(R.id.rl_slide_container2);

            // Same as tapping the row, but the swipe is closed even when the timer is no longer
            // found.
            container2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DevTimer tt = findDevTimer(showTimers.get(position).timerId);
                    if (tt != null) {
                        if (tt instanceof PeriodTimer) {
                            gotoTimerEditPage(showTimers.get(position).timerId,
                                    1);
                        } else {
                            gotoTimerEditPage(showTimers.get(position).timerId,
                                    0);
                        }
                    }
                    list.cancelSwipe();
                }
            });

            // Deletes the timer on the device; any result other than RS_OK shows a failure toast.
            // The row stays in showTimers until a later refresh.
            buttonContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DevTimer t = findDevTimer(showTimers.get(position).timerId);
                    if (t != null) {
                        if (t.del(handle) != CLib.RS_OK) {
                            AlertToast.showAlert(TimerListActivity.this, getString(R.string.common_fail));
                        }
                    }
                    list.cancelSwipe();
                }
            });
            return convertView;
        }
    }

    // 定时器
    class TimerItem {
        int timerId; // 用于查找定时器
        boolean enable; // 定时器启用状态
        boolean period; // 是否是周期定时器
        String timeDesc; // 定时器时间描述(时间段中间可加\n换行符)
        String weekDesc; // 星期描述
        String action; // 闹钟动作（开/关）
        /**
         * Lamp color from LedeLampTimerInfo, or the transparent resource; used as the color filter
         * on lamp_color.
         */
        int color;
        /**
         * Copied from DevTimer.onoff; false hides the color icon.
         */
        boolean onoff;
        boolean crossDay; // 是否跨天
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        int id = v.getId();

        if (id == R.id.rl_timer_empty_style_onoff) {
            gotoTimerEditPage(0, 0);
        } else if (id == R.id.rl_timer_empty_style_period) {
            gotoTimerEditPage(0, 1);
        }
    }

    @Override
    protected void initSubView() {
        // Finds the list and registers both empty-panel rows so their clicks reach
        // baseViewOnClickListerCallBack.
        super.initSubView();

        this.list = (SwipeList) findViewById(R.id.swipe_list);

        setOnClickListner(findViewById(R.id.rl_timer_empty_style_onoff),
                findViewById(R.id.rl_timer_empty_style_period));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView comes before initUi and setTimerPageStyle because both look up views in
        // the timerlist layout.
        super.onCreate(savedInstanceState);

        // 根据传递的参数获取数据
        Bundle bundle = getIntent().getExtras();
        // Without a "handle" extra, the field keeps its current value, which is 0 here.
        this.handle = bundle.getInt("handle", this.handle);
        setImmerseAdjustEnable(bundle.getBoolean("immerse", false));
        setTabImmerseStyle(bundle.getBoolean("immerse", false));

        // 初始化 Activity 控件
        setContentView(R.layout.timerlist);
        setTitleVisibility(bundle.getBoolean("ShowTitle", true));
        initUi();
        
        setTimerPageStyle();
    }
    
    @Override
    protected void onResume() {
        // onResume runs after onStart, so a normal launch refreshes and checks status twice.
        super.onResume();

        refresh();
        checkStatus(0, this.handle, this.devInfo);
    }

    @Override
    protected void onStart() {
        super.onStart();

        refresh();
        checkStatus(0, this.handle, this.devInfo);
    }
}
