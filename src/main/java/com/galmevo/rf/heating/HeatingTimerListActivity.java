/*
 * Lists the heating timers of one RF slave device and lets the user add, edit, delete and switch
 * them on or off. getAndRefreshDev looks up the slave by handle, rebuilds the commTimers list from
 * its timer info and shows either the list or a no-content panel; getTimerList sorts that same
 * list and hands it to the adapter. Edits and deletes go straight to CLib, and library events
 * reaching CallbackHandler trigger a fresh reload. After a local on/off toggle, setPostHandlerRun
 * holds off reloads for five seconds so the toggled state stays on screen.
 */
package com.galmevo.rf.heating;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.CommTimerExtHv;
import com.ixnezo.clib.CommTimerInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.Collections;

public class HeatingTimerListActivity extends BaseActivity implements View.OnClickListener {

    private ListView lv_timer_list;
    private RelativeLayout rlNoContent;
    private TextView tvNoContent;

    private RFTimerListAdapter rfTimerListAdapter;
    /**
     * Device handle from the launching intent; used for every lookup and CLib call. It is 0 when
     * the extra is missing.
     */
    private int handle;
    private DevInfo dev = null;
    private CommTimerInfo rfTimerInfo;
    /**
     * Count of listed timers that onClick checks against maxTimerNum. It is reset on each reload
     * and raised by one when the edit page reports success.
     */
    private int timerCount = 0;
    public static final int ADD_TIMER_REQUEST_CODE = 255;
    private boolean addClicked = false;
    private boolean showTitle = true;
    private View topPad;
    /**
     * Limit used until the device reports a positive max_timer_count, which then replaces it.
     */
    private int maxTimerNum = 32;
    /**
     * Created in onCreate and never replaced, so the adapter and this activity share one list
     * object. Clearing it here also clears what the adapter shows.
     */
    private ArrayList<CommTimer> commTimers;
    /**
     * While false, getAndRefreshDev does nothing. It is cleared by setPostHandlerRun and set again
     * by refreshRunnable or a failure callback.
     */
    private boolean isCanRefreshUI = true;
    /**
     * Constructed with the activity on the main thread, so the delayed refresh runs on the UI
     * thread.
     */
    private Handler postHandler = new Handler();
    private Runnable refreshRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            isCanRefreshUI = true;
            getAndRefreshDev();
        }
    };

    /**
     * Reloads from the library object each time rather than patching the list. If no slave is
     * found, dev and rfTimerInfo keep their earlier values, so an earlier successful load is
     * reused. finish() is only reached when no load has succeeded since onCreate.
     */
    private void getAndRefreshDev() {
        if (isCanRefreshUI) {
            commTimers.clear();
            Slave slave = (Slave) UserManager.getObjByHandle(handle, isPhoneUser);
            if(slave != null) {
                dev = DevInfo.buildRFSlaveVirtualDevInfo(handle,slave.dev_info);
                rfTimerInfo = slave.comm_timer;
            }
            if (dev == null) {
                AlertToast.showAlert(this, getString(R.string.error_param));
                Log.CLib.e("SmartSocketTimerListActivity---> devInfo==null");
                finish();
            } else {
                // An offline device closes the page at once, and the return skips the view updates
                // below.
                if (dev.is_online == false) {
                    AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
                    finish();
                    return;
                }
                if (rfTimerInfo != null){
                    // One slot is kept back from the reported maximum. For example, a reported
                    // max_timer_count of 10 gives maxTimerNum 9, so adding stops once 9 timers are
                    // listed.
                    if (rfTimerInfo.max_timer_count > 0) {
                        maxTimerNum = rfTimerInfo.max_timer_count - 1;
                    }
                    if (rfTimerInfo.timers != null && rfTimerInfo.timers.size() != 0) {
                        for (CommTimer timer : rfTimerInfo.timers) {
                            // Timers whose type is 6 are never listed or counted.
                            if (timer.type != 6) {
                                // 加入链表
                                commTimers.add(timer);
                            }
                        }
                    }
                }

                Log.Activity.e("commTimers "+commTimers);
                if (commTimers != null) {
                    timerCount = commTimers.size();
                }
                // The adapter is only built or refreshed when there is at least one timer. With an
                // empty list, any adapter already set keeps the cleared shared list, and the list
                // view is hidden.
                if (commTimers != null && commTimers.size() > 0) {
                    rlNoContent.setVisibility(View.GONE);
                    lv_timer_list.setVisibility(View.VISIBLE);
                    getTimerList();
                } else {
                    if (dev.is_online) {
                        lv_timer_list.setVisibility(View.GONE);
                        rlNoContent.setVisibility(View.VISIBLE);
                        tvNoContent.setText(getString(R.string.air_timer_no_content));
                    } else {
                        lv_timer_list.setVisibility(View.GONE);
                        rlNoContent.setVisibility(View.VISIBLE);
                        tvNoContent.setText(getString(R.string.sys_dev_offline));
                    }
                }
            }
        }
    }

    /**
     * Both the title add button and the empty-state panel route to onClick, so tapping the "no
     * timers" area also starts adding a timer.
     */
    private void initClick() {
        addTitleButton(R.drawable.com_title_add, this);
        rlNoContent.setOnClickListener(this);
    }

    /** Blocks list refreshes for a short while after a local change, then refreshes. */
    private void setPostHandlerRun() {
        // Removing any pending run first keeps a single refresh queued, so repeated toggles push
        // the five-second window forward instead of stacking refreshes.
        postHandler.removeCallbacks(refreshRunnable);
        postHandler.postDelayed(refreshRunnable, 5000L);
        isCanRefreshUI = false;
    }

    /**
     * Holds the row's child views so recycled rows skip findViewById. It also caches the period
     * text size and padding once they are first read.
     */
    public class ViewHolder {
        public TextView tvbeginTime;
        public TextView tvEndTime;
        public TextView tvEndCrossDay;
        public TextView week;
        public TextView tvBeginOnOff;
        public TextView tvEndOnOff;
        CheckBox enable;
        RelativeLayout bar;
        public ImageView imgvListIcon;

        private float periodTextSize = 0;
        private int periodPaddingSize = 0;
        public int getPeriodPaddingSize() {
            // A value of 0 means it has not been computed yet, so the resource is read only once
            // per holder.
            if (periodPaddingSize == 0) {
                float paddingSize = HeatingTimerListActivity.this.getResources()
                        .getDimension(R.dimen.period_timer_list_text_pad);
                periodPaddingSize = ScreenUtil.dp2px(HeatingTimerListActivity.this, paddingSize);
            }
            return periodPaddingSize;
        }
        /**
         * getDimension returns pixels, but TextView.setTextSize(float) expects sp, so the value is
         * converted before caching. A result of 0 would be recomputed on every call.
         */
        public float getPeriodTextSize() {
            if (periodTextSize == 0) {
                float textSize = HeatingTimerListActivity.this.getResources()
                        .getDimension(R.dimen.text_size_period_timer_list);
                periodTextSize = ScreenUtil.px2sp(HeatingTimerListActivity.this, textSize);
            }
            return periodTextSize;
        }
        public void initSubView(View rootView) {
            tvbeginTime = (TextView) rootView.findViewById(R.id.text_main_title);
            tvBeginOnOff = (TextView) rootView.findViewById(R.id.text_sub_title);
            tvEndTime = (TextView) rootView.findViewById(R.id.text_main_title2);
            tvEndCrossDay = (TextView) rootView.findViewById(R.id.text_sub_title4);
            tvEndOnOff = (TextView) rootView.findViewById(R.id.text_sub_title2);
            week = (TextView) rootView.findViewById(R.id.text_sub_title3);
            enable = (CheckBox) rootView.findViewById(R.id.check_box);
            bar = (RelativeLayout) rootView.findViewById(R.id.rl_list_bar);
            imgvListIcon = (ImageView) rootView.findViewById(R.id.imgv_timer_icon);

        }
    }

    /**
     * Binds CommTimer entries to rows. Its list is the activity's commTimers, set again on every
     * getTimerList call.
     */
    private class RFTimerListAdapter extends BaseAdapter {

        private final Context mContext;
        private final LayoutInflater mInflater;
        private ArrayList<CommTimer> commtimers;

        public RFTimerListAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
        }

        public void setData(ArrayList<CommTimer> timers) {
            this.commtimers = timers;
        }

        @Override
        public int getCount() {
            return commtimers == null ? 0 : commtimers.size();
        }

        @Override
        public Object getItem(int position) {
            // An empty or missing list yields null rather than an exception. A non-empty list
            // still requires an in-range position.
            if (commtimers == null || commtimers.size() == 0) {
                return null;
            }
            return commtimers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so each type branch below sets the visibility of every field it
            // uses. Otherwise a row would keep the layout from the timer it showed before.
            ViewHolder vh = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.liststyle_smart_socket_timer_item, null);
                vh = new ViewHolder();
                vh.initSubView(convertView);
                AppStyleManager.setListItemClickSelectorStyle(HeatingTimerListActivity.this, vh.bar);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            // Every entry is cast to CommTimerExtHv for its description helpers.
            CommTimerExtHv t = (CommTimerExtHv) commtimers.get(position);

            // Type 1 rows show one time with its on text and hide all end-time fields, including
            // the cross-day mark.
            if (t.type == 1) {
                vh.tvBeginOnOff.setVisibility(View.VISIBLE);
                vh.tvbeginTime.setVisibility(View.VISIBLE);
                vh.tvEndTime.setVisibility(View.GONE);
                vh.tvEndOnOff.setVisibility(View.GONE);
                vh.tvEndCrossDay.setVisibility(View.GONE);

                vh.tvbeginTime.setTextSize(vh.getPeriodTextSize());

                vh.tvbeginTime.setText(t.getTimerDesc(HeatingTimerListActivity.this));
                vh.tvBeginOnOff.setText(t.getListTimerOnDesc(HeatingTimerListActivity.this));
            } else if (t.type == 3) {
                vh.tvBeginOnOff.setVisibility(View.VISIBLE);
                vh.tvbeginTime.setVisibility(View.VISIBLE);
                vh.tvEndTime.setVisibility(View.VISIBLE);
                vh.tvEndOnOff.setVisibility(View.VISIBLE);

                vh.tvbeginTime.setTextSize(vh.getPeriodTextSize());
                vh.tvEndTime.setTextSize(vh.getPeriodTextSize());

                vh.tvbeginTime.setText(t.getTimerDesc(HeatingTimerListActivity.this));
                vh.tvEndTime.setText(t.getOffTimeDesc(HeatingTimerListActivity.this));
                vh.tvBeginOnOff.setPadding(0, 0, 0, vh.getPeriodPaddingSize());
                vh.tvEndOnOff.setPadding(0, 0, 0, vh.getPeriodPaddingSize());
                vh.tvBeginOnOff.setText(t.getListTimerOnDesc(HeatingTimerListActivity.this));
                vh.tvEndOnOff.setText(t.getListTimerOffDesc(HeatingTimerListActivity.this));

                if (t.isCrossDay()) {
                    vh.tvEndCrossDay.setVisibility(View.VISIBLE);
                    vh.tvEndCrossDay.setPadding(0, 0, 0, 0);
                } else {
                    vh.tvEndCrossDay.setVisibility(View.GONE);
                }
            }
            // An empty or null weekday description hides the week line instead of leaving a blank
            // gap.
            String s = TimeUtils.getWeek(t.week, HeatingTimerListActivity.this);
            if (s == null || s.length() == 0) {
                vh.week.setVisibility(View.GONE);
            } else {
                vh.week.setVisibility(View.VISIBLE);
                vh.week.setText(s);
            }
            // setChecked does not fire the click listener, so binding the saved state sends
            // nothing to the device.
            vh.enable.setChecked(t.enable);
            setTextColor(vh, t);
            // Listeners are attached again on every bind because a recycled row now stands for a
            // different position.
            addClickListener(vh, position);

            return convertView;
        }

        /**
         * Each handler captures the position at bind time. It checks that position against the
         * current list size, because a reload may have shrunk the list since the row was drawn.
         */
        private void addClickListener(final ViewHolder vh, final int position) {
            vh.bar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every edit path first asks DevInfo.checkLoginType, and a false result stops
                    // the action silently here.
                    if (DevInfo.checkLoginType(handle, HeatingTimerListActivity.this, getBaseContext()) == false) {
                        return;
                    }
                    if (commtimers == null || position >= commtimers.size()) {
                        return;
                    }
                    if (rfTimerInfo == null) {
                        return;
                    }
                    timerListItemToEditPage(position);
                }
            });

            vh.bar.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View arg0) {
                    if (commtimers == null || position >= commtimers.size()) {
                        return false;
                    }
                    CustomSlidDialog sd = new CustomSlidDialog(HeatingTimerListActivity.this);
                    sd.setDialogBackgound(getResources().getDrawable(android.R.color.white));
                    sd.setImageFilterColor(getResources().getColor(R.color.dialog_text_grayer));
                    sd.setItemTextColor(getResources().getColor(R.color.dialog_text_grayer));
                    sd.setCancelable(true);
                    String[] items = new String[] {
                            getString(R.string.common_del_dev)
                    };
                    int[] imgsId = new int[] {
                        R.drawable.air_plug_list_del_dev
                    };
                    // The dialog offers one delete item, matched by its label text. Any pick
                    // dismisses the dialog.
                    sd.setIconItems(items, imgsId, new CustomSlidDialog.CustomSlidDialogItemOnClickListener() {

                        @Override
                        public void onItemClick(CustomSlidDialog dialog, String item, int id) {
                            if (item.equals(getString(R.string.common_del_dev)) == true) {
                                if (commtimers != null && position < commtimers.size()) {
                                    // Only the immediate return code is checked here. A failure
                                    // reported later arrives as
                                    // COMMON_UE_DEV_COMM_TIMER_DEL_FAILED in CallbackHandler,
                                    // which shows a toast and reloads the list.
                                    int res = CLib.ClRfTimerDel(handle, commtimers.get(position).id, 0);
                                    if (res != CLib.RS_OK) {
                                        AlertToast.showAlert(HeatingTimerListActivity.this,
                                                getString(R.string.v3_board_del_timer_failed));
                                    }
                                }
                            }
                            dialog.dismiss();
                        }

                    });
                    sd.show();
                    // Returning true consumes the long press, so a normal click does not
                    // follow it.
                    return true;
                }

            });
            // A CheckBox toggles itself before its click listener runs, so isChecked() already
            // holds the new state.
            vh.enable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (DevInfo.checkLoginType(handle, HeatingTimerListActivity.this, getBaseContext()) == false) {
                        return;
                    }
                    if (commtimers == null) {
                        return;
                    }
                    if (position < commtimers.size()) {
                        CommTimer t = commtimers.get(position);
                        // Changes the shared CommTimer in place and recolors the row at once,
                        // before the device answers.
                        t.enable = vh.enable.isChecked();
                        setTextColor(vh, t);
                        int result = CLib.ClRfTimerSet(handle, t, 0);
                        // Called whatever the result, so the next five seconds of info events do
                        // not redraw the list from device data and undo the local change.
                        setPostHandlerRun();
                        if (result != CLib.RS_OK) {
                            AlertToast.showAlert(HeatingTimerListActivity.this, getString(R.string.common_fail));
                            return;
                        }
                    }
                }
            });
        }

        /**
         * Passes the timer id and its type (as "style"). Using ADD_TIMER_REQUEST_CODE means edits
         * return through the same onActivityResult path as additions.
         */
        private void timerListItemToEditPage(int position) {
            CommTimer t = commtimers.get(position);
            Intent intent = new Intent();
            intent.setClass(HeatingTimerListActivity.this, HeatingTimerEditActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("handle", handle);
            bundle.putInt("id", t.id);
            bundle.putInt("style", t.type);
            intent.putExtras(bundle);
            startActivityForResult(intent, ADD_TIMER_REQUEST_CODE);
        }

    }

    /**
     * Enabled timers get dark text on white, and disabled ones get gray text on the timer
     * background. Both the checkbox listener and getView use it so the colors always follow
     * t.enable.
     */
    private void setTextColor(final ViewHolder vh, final CommTimer t) {
        if (vh == null || t == null) {
            return;
        }
        int r_color = 0;
        int b_color = 0;
        if (t.enable) {
            r_color = this.getResources().getColor(R.color.dark);
            b_color = this.getResources().getColor(R.color.white);
        } else {
            r_color = this.getResources().getColor(R.color.timer_gray);
            b_color = this.getResources().getColor(R.color.timer_background);
        }
        vh.week.setTextColor(r_color);
        vh.tvbeginTime.setTextColor(r_color);
        vh.tvBeginOnOff.setTextColor(r_color);
        vh.tvEndTime.setTextColor(r_color);
        vh.tvEndOnOff.setTextColor(r_color);
        vh.tvEndCrossDay.setTextColor(r_color);
        vh.bar.setBackgroundColor(b_color);
    }

    /**
     * Creates the adapter on first use, then sorts the shared list in place using CommTimer's
     * natural order. notifyDataSetChanged redraws the rows in that order.
     */
    protected void getTimerList() {
        if (rfTimerListAdapter == null) {
            rfTimerListAdapter = new RFTimerListAdapter(this);
            rfTimerListAdapter.setData(commTimers);
            lv_timer_list.setAdapter(rfTimerListAdapter);
        }
        if (this.commTimers != null) {
            Collections.sort(this.commTimers);
        }
        rfTimerListAdapter.setData(commTimers);
        rfTimerListAdapter.notifyDataSetChanged();
    };

    @Override
    protected void initSubView() {
        super.initSubView();
        lv_timer_list = (ListView) this.findViewById(R.id.lv_timer_list);
        rlNoContent = (RelativeLayout) findViewById(R.id.rel_no_content);
        tvNoContent = (TextView) findViewById(R.id.txt_no_content);
        topPad = findViewById(R.id.top_pad);
        // The top padding view is hidden on this page.
        topPad.setVisibility(View.GONE);
        // Tapping the error status area closes the page.
        setErrStausClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void CallbackHandler(int event, int obj_handle, int cb_arglen) {
        super.CallbackHandler(event, obj_handle, cb_arglen);
        Log.CLib.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event,
                obj_handle, cb_arglen));

        // Login state events only update the status display, and only when the title is shown.
        switch (event) {
            case CLib.UE_LOGOUT:
            case CLib.UE_LOGIN_OFFLINE:
            case CLib.UE_LOGIN_ONLINE:
            case CLib.UE_LOGIN_ERROR:
                if (showTitle) {
                    checkStatus(event, obj_handle, dev);
                }
                break;
            case CLib.UE_INFO_MODIFY:
                // Subject to isCanRefreshUI, so info updates are ignored during the five-second
                // hold after a toggle.
                getAndRefreshDev();
                if (showTitle) {
                    checkStatus(event, obj_handle, dev);
                }
                break;
            case CLib.SAE_COMMON_CTRL_FAILED:
            case CLib.COMMON_UE_DEV_COMM_TIMER_ADD_FAILED:
            case CLib.COMMON_UE_DEV_COMM_TIMER_DEL_FAILED:
                AlertToast.showAlert(HeatingTimerListActivity.this, getString(R.string.common_fail));
                // A failure lifts the hold early, so the reload replaces any optimistic local
                // change with the device's data.
                isCanRefreshUI = true;
                getAndRefreshDev();
                break;
            // A time conflict only shows a message. The list is left as is until the next info
            // event.
            case CLib.COMMON_UE_DEV_COMM_TIMER_TIME_CONFLICT:
                AlertToast.showAlert(HeatingTimerListActivity.this, getString(R.string.common_timer_conflict));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the add page and the edit page return here. The add guard is cleared whatever the
        // result.
        if (requestCode == ADD_TIMER_REQUEST_CODE) {
            setAddClicked(false);
            if (resultCode == 1) {	// 添加定时器成功
                // The count rises by one before the data check, even when no extras come back.
                ++ timerCount;
                if (data == null) {
                    return;
                }
                Bundle b = data.getExtras();
                // Fields are read as bytes (duration as a short). A listed timer with the same id
                // is patched in place, and the list is sorted and redrawn after each match.
                byte timerId = b.getByte("id");
                byte hour = b.getByte("hour");
                byte min = b.getByte("min");
                byte week = b.getByte("week");
                short duration = b.getShort("duration");
                if (commTimers != null && commTimers.size() != 0) {
                    for (int j = 0; j < commTimers.size(); j++) {
                        if (commTimers.get(j).id == timerId) {
                            commTimers.get(j).hour = hour;
                            commTimers.get(j).min = min;
                            commTimers.get(j).week = week;
                            commTimers.get(j).duration = duration;
                            getTimerList();
                        }
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Adding is blocked by the login check and by the timer limit. For example, with
        // maxTimerNum 9 and 9 timers listed, a message shows the limit and no page opens.
        if (addClicked == false) {
        	if (DevInfo.checkLoginType(handle, HeatingTimerListActivity.this, getBaseContext()) == false) {
                return;
            }
        	if (timerCount >= maxTimerNum) {
        		AlertToast.showAlert(HeatingTimerListActivity.this, String.format(getString(R.string.v3_board_max_timer), maxTimerNum));
            	return;
            }
            // The device-type helper may supply a device-specific edit page class. Otherwise null
            // is passed and UIHelper picks the page.
            WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
            if (wuDev != null) {
                UIHelper.showHeatingTimerEditPage(this, handle, 0, wuDev.getTimerEditPageClass());
            } else {
                UIHelper.showHeatingTimerEditPage(this, handle, 0, null);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the extras check so that getAndRefreshDev always has a list to clear.
        commTimers = new ArrayList<CommTimer>();
        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        if (b == null) {
            AlertToast.showAlert(this, this.getString(R.string.error_param));
            Log.CLib.e("SmartSocketTimerListActivity---> devInfo==null");
            finish();
        } else {
            handle = b.getInt("handle", 0);
            // With ShowTitle false, the title bar is hidden, login events no longer reach
            // checkStatus, and error status uses full screen.
            showTitle = b.getBoolean("ShowTitle", true);
            setContentView(R.layout.plug_timer_list);
            setTitle(getString(R.string.air_timer));
            setTitleVisibility(showTitle);
            if(showTitle == false){
                setStatusErrFullScreenEnabled(true);
            }
            // Runs after setContentView because both calls use views from the inflated layout.
            initClick();
            getAndRefreshDev();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume picks up changes made on the edit page. checkStatus is called
        // with event 0 to refresh the status display.
        this.getAndRefreshDev();
        this.checkStatus(0, handle, dev);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public void setAddClicked(boolean addClicked) {
        this.addClicked = addClicked;
    }
}
