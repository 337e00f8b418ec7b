/*
 * Shows the timers stored for one device, chosen by the "handle" intent extra, and lets the user
 * add, edit, enable, disable or delete them. On create, on every resume and on each UE_INFO_MODIFY
 * callback, refresh pulls the device's timer collection through refreshDev. It turns each timer
 * into a TimerItem in showTimers, then shows either the adapter-backed SwipeList or an empty view.
 * Adding and editing open SFSwitchTimerEditActivity with an id and a style code, while toggles and
 * deletes go straight to the timer objects. The delayRefresh flag, set after an edit result or a
 * toggle, makes the next refresh wait 800 ms.
 */
package com.galmevo.rf.sfswitch;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.CommTimerInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.MlDHXTimer;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.StripDialog;
import com.ixnezo.view.SwipeList;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import com.ixnezo.clib.CLib;

public class SFSwitchTimerListActivity extends BaseActivity {
    /**
     * Passed as the request code when the edit page starts; onActivityResult compares the returned
     * result code against this same value to decide whether a save happened.
     */
    public static final int ACTIVITY_RESULT_CODE_TIMER_SAVE = 9527;
    /**
     * This cap is checked only against the number of timers currently in commTimers, before the
     * style dialog is offered.
     */
    public static final int MAX_TIMER_COUNT = 10;
    /**
     * Raw timer list from the device. getView indexes it by position alongside showTimers, so both
     * lists must keep the same order and length.
     */
    private ArrayList<CommTimer> commTimers;
    private CommTimerInfo mCommTimers;
    /**
     * Display snapshots, one per entry of commTimers, rebuilt on each refresh and read by the
     * adapter.
     */
    private ArrayList<TimerItem> showTimers = new ArrayList<>();
    private TimerListAdapter adapter = new TimerListAdapter();
    private SwipeList list;

    /**
     * Total pixel width of the edit and delete slide-out panels; initUi sets it and refresh gives
     * it to every list row.
     */
    private int slideWidth = 0;
    private boolean styleWhite = true;
    /**
     * When true, the next refresh from onResume or UE_INFO_MODIFY goes through refreshDelay
     * instead of running at once. runnableRef clears it after the deferred refresh runs.
     */
    private boolean delayRefresh = false;
    private Handler handler = new Handler();
    /**
     * One shared runnable, so refreshDelay can cancel a pending post before adding a new one. It
     * clears delayRefresh only after the refresh has finished.
     */
    private Runnable runnableRef = new Runnable() {
        @Override
        public void run() {
            refresh();
            delayRefresh = false;
        }
    };
    /**
     * Device or sub-device handle read from the launching intent; it stays 0 when the extra is
     * absent.
     */
    private int handle;
    private DevInfo devInfo;

    /**
     * Opens the edit page with the device handle, a timer id and a style code. Every add path here
     * passes -1 as the id, and the callers use 5 for on/off and 4 for period. The page is started
     * for a result so that onActivityResult can arm delayRefresh.
     */
    private void gotoTimerEditPage(int id, int style) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("handle", handle);
        bundle.putInt("id", id);
        bundle.putInt("style", style);
        intent.putExtras(bundle);
        intent.setClass(SFSwitchTimerListActivity.this, SFSwitchTimerEditActivity.class);
        startActivityForResult(intent, ACTIVITY_RESULT_CODE_TIMER_SAVE);
    }

    private void initUi() {
        setBackButtonVisibility(true);
        setTitle(R.string.air_timer);
        // The title "add" button always opens the style chooser; showStyeChooseDialog does not
        // read the 0 it is given.
        addTitleButton(R.drawable.com_title_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStyeChooseDialog(0);
            }
        });
        // Example: if the two slide containers measure 60 px and 90 px, each row can slide by 150
        // px to reveal both panels.
        slideWidth = this.getResources().getDimensionPixelSize(R.dimen.timer_list_item_slide_container1);
        slideWidth += this.getResources().getDimensionPixelSize(R.dimen.timer_list_item_slide_container2);
        list.setAdapter(adapter);
    }

    /**
     * Rebuilds showTimers from the device's current data. If the device can't be found or has no
     * timers, the empty view is shown and the adapter is not notified. Otherwise each timer is
     * converted, and showEmptyView(false) notifies the adapter.
     */
    private void refresh() {
        // Cleared first so that a failed lookup leaves no stale rows in the adapter's source.
        showTimers.clear();
        refreshDev();
        if(null == devInfo) {
            showEmptyView(true);
            return;
        }
        if (null == mCommTimers || null == mCommTimers.timers || 0 == mCommTimers.timers.size()) {
            Log.d("DEBUG", "commTimers is null");
            showEmptyView(true);
            return;
        }
        // Reassigned only when the device list is non-empty.
        commTimers = mCommTimers.timers;
        for (int i = 0; i < commTimers.size(); i++) {
            // Every entry is expected to be an MlDHXTimer; any other CommTimer subclass would
            // throw ClassCastException here and in getView.
            MlDHXTimer comm_timer = (MlDHXTimer) commTimers.get(i);
            // The slide width is set per row index, so each row 0..size-1 can reveal the edit and
            // delete panels.
            list.setSlideWidth(i, slideWidth);
            TimerItem timer = timerToItemData(comm_timer);
            if (timer != null) {
                showTimers.add(timer);
            }
        }
        showEmptyView(false);
    }

    /**
     * Debounces refreshes. Because any pending runnableRef is removed before the new post, a burst
     * of calls within 800 ms gives one refresh, 800 ms after the last call.
     */
    private void refreshDelay() {
        handler.removeCallbacks(runnableRef);
        handler.postDelayed(runnableRef, 800);
    }

    /**
     * Looks the handle up as an RF slave first, building a virtual DevInfo from the slave's own
     * info and taking its timers. If no slave is found, it falls back to a plain device and the
     * timers in its UDP info.
     */
    private void refreshDev() {
        Slave slave = (Slave) UserManager.getObjByHandle(handle, isPhoneUser);
        if (null != slave) {
            devInfo = DevInfo.buildRFSlaveVirtualDevInfo(handle, slave.dev_info);
            mCommTimers = slave.comm_timer;
        } else {
            devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
            // When the device or its com_udp_info is missing, mCommTimers keeps whatever it held
            // from the previous lookup.
            if (null != devInfo && null != devInfo.com_udp_info) {
                mCommTimers = devInfo.com_udp_info.comm_timer;
            }
        }
    }

    /**
     * Applies the light palette to the page and to the empty-state widgets; it does nothing when
     * styleWhite is false.
     */
    private void setTimerPageStyle() {
        if (styleWhite) {
            ((LinearLayout) findViewById(R.id.ll_timer_page)).setBackgroundColor(Color.WHITE);
            ((TextView) findViewById(R.id.timer_empty_title)).setTextColor(Color.DKGRAY);
            ((TextView) findViewById(R.id.timer_empty_sub_title)).setTextColor(0xff858585);
            ((TextView) findViewById(R.id.tv_timer_empty_style_onoff)).setTextColor(0xff474747);
            ((TextView) findViewById(R.id.tv_timer_empty_style_period)).setTextColor(0xff474747);
            ((TextView) findViewById(R.id.timer_empty_add_timer)).setTextColor(0xff808080);
            findViewById(R.id.timer_empty_bottom_bar_line).setBackgroundColor(0xffe5e5e5);
            findViewById(R.id.timer_empty_style_top_line).setBackgroundColor(0xffe5e5e5);
            ((LinearLayout) findViewById(R.id.rl_timer_empty_style)).setBackgroundColor(Color.WHITE);
            findViewById(R.id.timer_empty_style_seperator).setBackgroundColor(0xffe5e5e5);
        }
    }

    /**
     * Switches between the swipe list and the empty-state layout. Only the non-empty branch calls
     * notifyDataSetChanged, so the adapter is redrawn only while it is visible.
     */
    private void showEmptyView(boolean empty) {
        if (empty) {
            list.setVisibility(View.GONE);
            findViewById(R.id.rl_timer_empty).setVisibility(View.VISIBLE);
            int[] styles = new int[] {1,2};
            if(styles==null || styles.length==2) {
                return;
            }
            ImageView ivStyleOnOff = (ImageView) findViewById(R.id.iv_timer_empty_style_onoff);
            ImageView ivStylePeriod = (ImageView) findViewById(R.id.iv_timer_empty_style_period);
            TextView tvStyleOnOff = (TextView) findViewById(R.id.tv_timer_empty_style_onoff);
            TextView tvStylePeriod = (TextView) findViewById(R.id.tv_timer_empty_style_period);
            View rlOnfOff = findViewById(R.id.rl_timer_empty_style_onoff);
            View rlPeriod = findViewById(R.id.rl_timer_empty_style_period);
            int gray = getResources().getColor(R.color.timer_list_item_seperator);
            if (styles.length == 0) {
                ivStyleOnOff.setImageResource(R.drawable.one_way_timer_disable);
                ivStylePeriod.setImageResource(R.drawable.period_timer_disable);
                tvStyleOnOff.setTextColor(gray);
                tvStylePeriod.setTextColor(gray);
                rlOnfOff.setClickable(false);
                rlPeriod.setClickable(false);
            } else if (styles[0] == 0) {
                ivStylePeriod.setImageResource(R.drawable.period_timer_disable);
                tvStylePeriod.setTextColor(gray);
                rlPeriod.setClickable(false);
            } else if (styles[0] == 1) {
                ivStyleOnOff.setImageResource(R.drawable.one_way_timer_disable);
                tvStyleOnOff.setTextColor(gray);
                rlOnfOff.setClickable(false);
            }
        } else {
            list.setVisibility(View.VISIBLE);
            findViewById(R.id.rl_timer_empty).setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Blocks creation once commTimers holds MAX_TIMER_COUNT entries or more; with 10 timers, for
     * example, the limit toast shows. Otherwise it offers a two-item dialog, and the choice opens
     * the edit page for a new timer.
     */
    private void showStyeChooseDialog(int current) {
        if (commTimers.size() >= MAX_TIMER_COUNT) {
            //板子上定时超过10个不让创建了
            AlertToast.showAlert(getBaseContext(), String.format(getString(R.string.v3_board_max_timer), MAX_TIMER_COUNT));
        } else {
            StripDialog styleChooseDialog = new StripDialog(this);
            // Holds indexes into allTitles; {0, 1} puts on/off first and period second.
            int[] title = new int[]{0, 1};
            String[] items = new String[title.length];
            String[] allTitles = new String[]{getString(R.string.timer_style_onoff), getString(R.string.timer_style_period)};
            for (int i = 0; i < items.length; i++) {
                items[i] = allTitles[title[i]];
            }
            styleChooseDialog.setItems(items);
            styleChooseDialog.setOnClickListener(new StripDialog.ItemOnClickListener() {
                @Override
                public void onItemClick(StripDialog dialog, String item, int index) {
                    // The choice is matched by its label text, not its index, so the two strings
                    // must stay distinct. On/off maps to style 5 and period to style 4, the same
                    // codes the empty-state buttons use.
                    if (item.equals(getString(R.string.timer_style_onoff))) {
                        dialog.dismiss();
                        gotoTimerEditPage(-1, 5);
                    } else if (item.equals(getString(R.string.timer_style_period))) {
                        dialog.dismiss();
                        gotoTimerEditPage(-1, 4);
                    }
                }
            });
            styleChooseDialog.show();
        }
    }

    /**
     * Per-row display snapshot built by timerToItemData. The adapter reads it, and the enable
     * toggle updates its enable field in place.
     */
    class TimerItem {
        int timerId;
        boolean enable;
        String weekDesc;
        String action;
        int type;
        short duration;
        boolean crossDay;
        int color;
        byte scene_mode;
        byte run_mode;
        byte wind_speed;
        short tmp;
        String timeDesc;
    }

    /**
     * Copies the display fields from one timer. It never returns null, which keeps showTimers
     * index-aligned with commTimers.
     */
    private TimerItem timerToItemData(MlDHXTimer timer) {
        TimerItem item = new TimerItem();
        item.timerId = timer.id;
        item.enable = timer.enable;
        item.weekDesc = timer.getRepeatDescV2(this);
        item.action = timer.getAction(this);
        item.type = timer.type;
        item.duration = timer.duration;
        // A nonzero duration marks a period timer, whose time text holds two lines: the start time
        // and the off time. A zero duration gives a single line.
        if (timer.duration != 0) {
            item.timeDesc = timer.getTimerDesc(this) + "\n" + timer.getOffTimeDesc(this);
        } else {
            item.timeDesc = timer.getTimerDesc(this);
        }
        item.crossDay = timer.isCrossDay();
        System.out.println("item.crossDay:" + item.crossDay);
        return item;
    }

    /**
     * Runs the base handler first, then reacts to library events. A modify event reloads the list,
     * deferred when delayRefresh is armed, and then rechecks status with devInfo as last loaded.
     * Add and delete failures show a toast.
     */
    @Override
    protected void CallbackHandler(int cmd, int result, int parambID) {
        super.CallbackHandler(cmd, result, parambID);
        switch (cmd) {
            case CLib.UE_INFO_MODIFY:
                Log.d("DEBUG", "######## UE_INFO_MODIFY #######");
                if (delayRefresh) {
                    refreshDelay();
                } else {
                    refresh();
                }
                // If the refresh was deferred, devInfo here still holds the value from the
                // previous refresh.
                checkStatus(cmd, result, devInfo);
                break;
            case CLib.SAE_COMMON_CTRL_OK:
                Log.d("DEBUG", "SAE_COMMON_CTRL_OK");
                break;
            case CLib.COMMON_UE_DEV_COMM_TIMER_ADD_FAILED:
                AlertToast.showAlert(getApplicationContext(), getString(R.string.phone_adddevice_fail));
                break;
            case CLib.COMMON_UE_DEV_COMM_TIMER_DEL_FAILED:
                AlertToast.showAlert(getApplicationContext(), getString(R.string.linkage_del_family_failed));
                break;
            default:
                break;
        }
    }

    /**
     * Handles taps on the two empty-state style buttons registered in initSubView, using the same
     * style codes as the chooser dialog.
     */
    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        switch (v.getId()) {
            case R.id.rl_timer_empty_style_onoff:
                gotoTimerEditPage(-1, 5);
                break;
            case R.id.rl_timer_empty_style_period:
                gotoTimerEditPage(-1, 4);
                break;
            default:
                break;
        }
    }

    /**
     * Binds the swipe list and registers the empty-state buttons for
     * baseViewOnClickListerCallBack. initUi later depends on list being set here.
     */
    @Override
    protected void initSubView() {
        super.initSubView();
        list = (SwipeList) findViewById(R.id.swipe_list);
        setOnClickListner(findViewById(R.id.rl_timer_empty_style_onoff), findViewById(R.id.rl_timer_empty_style_period));
    }

    /**
     * Any result code equal to ACTIVITY_RESULT_CODE_TIMER_SAVE arms delayRefresh, whatever the
     * request code. onResume runs right after this, so its refresh is then deferred by 800 ms.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (ACTIVITY_RESULT_CODE_TIMER_SAVE == resultCode) {
            delayRefresh = true;
            Log.d("DEBUG", "delayRefresh = " + delayRefresh);
        }
    }

    /**
     * Requires intent extras, since getExtras is read without a null check. commTimers starts
     * empty so that showStyeChooseDialog works before any timers have loaded.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        commTimers = new ArrayList<CommTimer>();
        Bundle bundle = getIntent().getExtras();
        handle = bundle.getInt("handle", handle);
        setImmerseAdjustEnable(bundle.getBoolean("immerse", false));
        setTabImmerseStyle(bundle.getBoolean("immerse", false));
        // The content view must be set before initUi and setTimerPageStyle, which look views up by
        // id.
        setContentView(R.layout.timerlist);
        setTitleVisibility(bundle.getBoolean("ShowTitle", true));
        initUi();
        setTimerPageStyle();
    }

    /**
     * Refreshes on each return to the page, deferred if a save or a toggle armed delayRefresh. It
     * then checks status, passing the handle as the second argument.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (delayRefresh) {
            refreshDelay();
        } else {
            refresh();
        }
        checkStatus(0, handle, devInfo);
    }

    /**
     * Adapter over showTimers. Rows are recycled, so each getView call resets visibility, colors,
     * icon and listeners for the current position.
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
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(SFSwitchTimerListActivity.this).inflate(R.layout.list_style_timer_list, null);
            }
            final TimerItem itemData = (TimerItem) getItem(position);
            // Uses the same index into commTimers and relies on the alignment that refresh keeps.
            final MlDHXTimer timer = (MlDHXTimer) commTimers.get(position);
            final ImageView image_left = (ImageView) convertView.findViewById(R.id.image_left);
            final TextView timer_time = (TextView) convertView.findViewById(R.id.timer_time);
            final TextView time_to = (TextView) convertView.findViewById(R.id.time_to);
            final TextView next_day = (TextView) convertView.findViewById(R.id.next_day);
            final TextView week_repeat = (TextView) convertView.findViewById(R.id.week_repeat);
            final TextView timer_action = (TextView) convertView.findViewById(R.id.timer_action);
            final ImageView lamp_color = (ImageView) convertView.findViewById(R.id.lamp_color);
            final CheckBox timer_enable = (CheckBox) convertView.findViewById(R.id.timer_enable);
            final View normal_container = convertView.findViewById(R.id.rl_normal_container);
            if (styleWhite) {
                normal_container.setBackgroundColor(Color.WHITE);
                next_day.setTextColor(0x9a000000);
                time_to.setTextColor(0x9a000000);
                week_repeat.setTextColor(0x9a000000);
                timer_action.setTextColor(0x9a000000);
                // Enabled rows draw the time in a more opaque black and leave the icon unfiltered;
                // disabled rows dim both with the lighter black.
                if (itemData.enable) {
                    timer_time.setTextColor(0xda000000);
                    image_left.clearColorFilter();
                } else {
                    image_left.setColorFilter(0x9a000000);
                    timer_time.setTextColor(0x9a000000);
                }
                lamp_color.setVisibility(View.GONE);
                convertView.findViewById(R.id.seperator).setBackgroundColor(0x1a000000);
                convertView.findViewById(R.id.view_line).setBackgroundColor(0x1a000000);
                ((RelativeLayout) convertView.findViewById(R.id.rl_slide_container1)).setBackgroundColor(0x33000000);
                timer_enable.setButtonDrawable(R.drawable.timer_checkbox_selector_default);
            }
            // A nonzero duration selects the period layout: the period icon, larger time text, the
            // "to" label, and the next-day label when the off time falls on the following day.
            if (itemData.duration != 0) {
                if (itemData.enable) {
                    image_left.setImageResource(R.drawable.period_timer_enable);
                } else {
                    image_left.setImageResource(R.drawable.period_timer_disable);
                }
                int txtSizePx = SFSwitchTimerListActivity.this.getResources().getDimensionPixelSize(R.dimen.timer_list_item_period_time_txt);
                // The pixel size is converted back to a dp number because setTextSize(float) reads
                // its argument in scaled pixels.
                timer_time.setTextSize(ScreenUtil.px2dp(SFSwitchTimerListActivity.this, txtSizePx));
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
                    image_left.setImageResource(R.drawable.one_way_timer_disable);
                }
                int txtSizePx = SFSwitchTimerListActivity.this.getResources().getDimensionPixelSize(R.dimen.timer_list_item_single_time_txt);
                timer_time.setTextSize(ScreenUtil.px2dp(SFSwitchTimerListActivity.this, txtSizePx));
                time_to.setVisibility(View.GONE);
                next_day.setVisibility(View.GONE);
            }
            // With no repeat days, the weekday text is made INVISIBLE rather than GONE so it keeps
            // its place as the ALIGN_LEFT anchor, and the action text is centered vertically.
            // Otherwise the action text aligns with the icon's bottom.
            if (itemData.weekDesc.equals(getString(R.string.timer_week_no_day))) {
                week_repeat.setVisibility(View.INVISIBLE);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                int backPx = SFSwitchTimerListActivity.this.getResources().getDimensionPixelSize(R.dimen.timer_list_item_h_margin_4);
                ScreenUtil.px2dp(SFSwitchTimerListActivity.this, backPx);
                lp.addRule(RelativeLayout.ALIGN_LEFT, R.id.week_repeat);
                lp.addRule(RelativeLayout.RIGHT_OF, R.id.seperator);
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                timer_action.setLayoutParams(lp);
            } else {
                week_repeat.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                int backPx = SFSwitchTimerListActivity.this.getResources().getDimensionPixelSize(R.dimen.timer_list_item_h_margin_4);
                ScreenUtil.px2dp(SFSwitchTimerListActivity.this, backPx);
                lp.addRule(RelativeLayout.ALIGN_LEFT, R.id.week_repeat);
                lp.addRule(RelativeLayout.RIGHT_OF, R.id.seperator);
                lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.image_left);
                timer_action.setLayoutParams(lp);
            }
            week_repeat.setText(itemData.weekDesc);
            timer_time.setText(itemData.timeDesc);
            timer_action.setText(itemData.action);
            lamp_color.setColorFilter(itemData.color);
            timer_enable.setChecked(itemData.enable);
            // The toggle flips the timer locally, sends the change with modify and updates the row
            // at once. It also arms delayRefresh, so the modify event that follows is deferred.
            timer_enable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    timer.enable = !timer.enable;
                    timer.modify(handle, 0);
                    itemData.enable = timer.enable;
                    if (itemData.duration != 0) {
                        if (itemData.enable) {
                            image_left.setImageResource(R.drawable.period_timer_enable);
                        } else {
                            image_left.setImageResource(R.drawable.period_timer_disable);
                        }
                    } else {
                        if (itemData.enable) {
                            image_left.setImageResource(R.drawable.one_way_timer_enable);
                        } else {
                            image_left.setImageResource(R.drawable.one_way_timer_disable);
                        }
                    }
                    if (timer.enable) {
                        timer_time.setTextColor(0xda000000);
                        image_left.setImageResource(itemData.duration != 0 ? R.drawable.period_timer_enable : R.drawable.one_way_timer_enable);
                        image_left.clearColorFilter();
                    } else {
                        image_left.setImageResource(itemData.duration != 0 ? R.drawable.period_timer_disable : R.drawable.one_way_timer_disable);
                        image_left.setColorFilter(0x9a000000);
                        timer_time.setTextColor(0x9a000000);
                    }
                    delayRefresh = true;
                }
            });
            // Tapping the row body or the slide edit panel opens the edit page for this timer,
            // with style 4 for period timers and 5 for one-way ones.
            normal_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int style = 5;
                    if (itemData.duration != 0) {
                        style = 4;
                    }
                    gotoTimerEditPage(timer.id, style);
                }
            });
            View edit_container = convertView.findViewById(R.id.rl_slide_container1);
            View delete_container = convertView.findViewById(R.id.rl_slide_container2);
            edit_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int style = 5;
                    if (itemData.duration != 0) {
                        style = 4;
                    }
                    gotoTimerEditPage(timer.id, style);
                    // Closes the open swipe so the row is back in place on return.
                    list.cancelSwipe();
                }
            });
            delete_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (timer != null) {
                        // A nonzero return from del means the request failed and shows a toast. On
                        // success the row stays until a later refresh rebuilds the list.
                        int retval = timer.del(handle, 0);
                        if (retval != 0) {
                            AlertToast.showAlert(SFSwitchTimerListActivity.this, getString(R.string.common_fail));
                        }
                    }
                    list.cancelSwipe();
                }
            });
            return convertView;
        }
    }
}
