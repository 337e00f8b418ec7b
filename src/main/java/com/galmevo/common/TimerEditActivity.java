/*
 * Lets the user create or edit one device timer, either a single on/off timer (style 0) or a
 * period timer with a start and an end (style 1). onCreate reads the handle, timer id and style
 * from the intent, resolves the device and its timer API, and then either generates a new timer or
 * takes a clone of an existing one. Hour, minute, duration and on/off are written straight into
 * that working timer. The repeat week and the lamp colour values wait in the tmp fields. The save
 * button copies them into the timer, calls modify(handle) and closes the page. The two ListViews
 * are rebuilt from scratch by refreshUi after every change.
 */
package com.galmevo.common;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.DevTimer;
import com.ixnezo.clib.LedeLampInfo;
import com.ixnezo.clib.LedeLampTimerInfo;
import com.ixnezo.clib.PeriodTimer;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.ledelight.LedeTimerColorSetActivity;
import com.galmevo.ledelight.MagicLightTimerSetActivity;

import java.util.ArrayList;
import com.ixnezo.clib.CLib;

public class TimerEditActivity extends BaseActivity {
	/**
	 * Request code for both colour pages; onActivityResult reads results back only for this code.
	 */
	public final  static int  LEDECOLOR_ACTIVITY_REQUEST=0xEF;	// 0xEF = 239
    /**
     * Values passed to showTimeSelecDialog; each one decides which timer fields the wheels are
     * preset from and written to.
     */
    private final static int TYPE_ONOFF = 0;
    private final static int TYPE_PERIOD_START = 1;
    private final static int TYPE_PERIOD_END = 2;

    // 应用场景
    private int style;

    private ListView listTime ;
    private ListView listDetail ;
    /**
     * Row models for the two lists; they are cleared and refilled on every refresh, and the
     * adapters keep references to these same lists.
     */
    private ArrayList<TimerEditItem> timeItems = new ArrayList<TimerEditItem>() ;
    private ArrayList<TimerEditItem> detailItems = new ArrayList<TimerEditItem>() ;
    private TimerEditAdapter timeAdpater = new TimerEditAdapter() ;
    private TimerEditAdapter detailAdpater = new TimerEditAdapter() ;

    /**
     * Device handle taken from the intent; used to look up the device and passed to modify on
     * save.
     */
    private int handle ;
    /**
     * 0 means no existing timer was given, so refreshData generates a fresh one instead of
     * searching the timer list.
     */
    private int timerId = 0;
    private DevInfo devInfo ;
    private TimerApi timerObj ;
    /**
     * Working copy being edited: either freshly generated or a clone from findDevTimer, so edits
     * reach the device only through modify.
     */
    private DevTimer timer ;
    
    /**
     * Pending values shown in the rows but applied to the timer only when save is pressed: the
     * week comes from the week selector, the colour fields from the colour page.
     */
    private int tmpWeek = 0;
    private int tmpR = 0;
    private int tmpG = 0;
    private int tmpB = 0;
    private int tmpL = 0;
    private int tmpAction = 0;
    private int tmpCold = 0;
    private int tmpColdLight = 0;
    
    // 单路定时页面的样式, true为白色页面, false为黑色页面
    private boolean styleWhite = true;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timer_edit_page_v1);
		getIntentData() ;
		// The order matters: the extras must be read before the device lookup, and initUi needs
		// devInfo and timerObj to pick the page style and title.
		refreshData() ;
		initUi() ;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		refreshUi() ;
		// Runs on every start with reason 0, the same check that CallbackHandler repeats on
		// device-info changes.
		checkStatus(0, this.handle, this.devInfo);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked, so any returned data replaces all seven pending values; a
		// missing extra becomes 0.
		if(requestCode==LEDECOLOR_ACTIVITY_REQUEST && data!=null){
			tmpR = data.getIntExtra("r", 0);
			tmpG = data.getIntExtra("g", 0);
			tmpB = data.getIntExtra("b", 0);
			tmpL = data.getIntExtra("l", 0);
			tmpAction = data.getIntExtra("action", 0);
            tmpCold = data.getIntExtra("cold", 0);
            tmpColdLight = data.getIntExtra("coldLight", 0);
			refreshUi();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

    private void initUi() {
        setTitleVisibility(true);
        setTimerPageStyle();
        addTitleButton(this.getString(R.string.common_save), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pending week is always written. Colour fields are copied only while the
                // timer is switched on, so an off timer keeps the colours it already had.
                timer.week = tmpWeek;
                if (timer instanceof LedeLampTimerInfo)    {
                    LedeLampTimerInfo ledeTimer = (LedeLampTimerInfo) timer;
                    if (ledeTimer.onoff) {
                        ledeTimer.r = tmpR ;
                        ledeTimer.g = tmpG ;
                        ledeTimer.b = tmpB ;
                        ledeTimer.l = tmpL ;
                        ledeTimer.action = tmpAction ;
                        ledeTimer.cold = tmpCold;
                        ledeTimer.cold_l = tmpColdLight;
                        ledeTimer.modeId = 0; 
                    }
                }
                // A non-zero return shows a failure toast, but the page finishes either way.
                int ret = timer.modify(handle);
                if (ret!=0){
                    AlertToast.showAlert(TimerEditActivity.this, getString(R.string.common_fail));
                }
                finish();
            }
        });
        // The title is set only when a timer API was found; style 1 shows the period title and any
        // other style shows the one-way title.
        if (timerObj != null) {
            if (style == 1) {
                setTitle(R.string.timer_edit_period);
            } else {
                setTitle(R.string.timer_edit_one_way);
            }
        }
        listTime.setAdapter(timeAdpater) ;
        listDetail.setAdapter(detailAdpater) ;
    }
    
    private void setTimerPageStyle() {
        // A LEDE slave forces the dark page. Every other device keeps the white styling set up
        // below.
        if (devInfo != null && devInfo.sub_type == Slave.IJ_LEDE) {
            styleWhite = false;
        }
        if(styleWhite){
            ((LinearLayout)findViewById(R.id.ll_timer_edit_page)).setBackgroundColor(0x0C000000);
            listTime.setBackgroundColor(android.graphics.Color.WHITE);
            listDetail.setBackgroundColor(android.graphics.Color.WHITE);
            findViewById(R.id.view_top).setBackgroundColor(0x1A000000);
            findViewById(R.id.view_time_list_top).setBackgroundColor(0x1A000000);
            findViewById(R.id.view_time_list_bottom).setBackgroundColor(0x1A000000);
            findViewById(R.id.view_detail_list_top).setBackgroundColor(0x1A000000);
            findViewById(R.id.view_detail_list_bottom).setBackgroundColor(0x1A000000);
        }else{
            this.setTitleBackgroudColor(getResources().getColor(R.color.dark));
        }
    }

    
	private void refreshUi() {
		getListItems() ;
		
		// The detail list is empty for every style except 0. The separator is hidden then, and
		// nothing here makes it visible again.
		if (this.detailItems.size() == 0) {
			this.findViewById(R.id.block1_seperator).setVisibility(View.GONE) ;
		}
		
		timeAdpater.notifyDataSetChanged() ;
		detailAdpater.notifyDataSetChanged() ;
	}

	private void getListItems() {
		timeItems.clear() ;
		detailItems.clear() ;
		
		getTimeListItems();
		getDetailListItem();
		
		timeAdpater.setListData(timeItems) ;
		detailAdpater.setListData(detailItems) ;
	}

	private void getDetailListItem() {
		// Only style 0 gets the switch row. It shows a checkbox that mirrors timer.onoff instead
		// of an arrow.
		if (style == 0) {
			TimerEditItem item = new TimerEditItem() ;
			item.title = this.getString(R.string.eq_light_switch) ;
			item.time = null ;
			item.week = null ;
			item.colorVisible = false ;
			item.checkBox = true ;
			item.power = timer.onoff ;
			detailItems.add(item);
		}
	}

	private void getTimeListItems() {
		// Style 1 needs a PeriodTimer; if style is 1 but the timer is of another type, neither
		// branch runs and the time list stays empty.
		if (style == 1 && timer instanceof PeriodTimer) {
			PeriodTimer periodTimer = (PeriodTimer) timer ;
			
			TimerEditItem item = new TimerEditItem() ;
			item.title = this.getString(R.string.v3_electric_begin_time) ;
			item.time =	 periodTimer.getEditOnDesc(TimerEditActivity.this);
			item.week = null ;
			item.colorVisible = false ;
			item.checkBox = false ;
			timeItems.add(item) ;
			
			item = new TimerEditItem() ;
			item.title = getString(R.string.v3_electric_end_time);
			item.time = periodTimer.getEditOffDesc(TimerEditActivity.this);
            // An end row that crosses midnight carries the next-day label in its week text.
            if (periodTimer.isCrossDay()){
                item.week = getString(R.string.intell_temp_nextday);
            }else {
                item.week = null;
            }
			item.colorVisible = false ;
			item.checkBox = false ;
			timeItems.add(item) ;
			
			item = new TimerEditItem() ;
			item.title = this.getString(R.string.time_repeat) ;
            // The timer's week is swapped to the pending tmpWeek only long enough to build the
            // repeat text, then restored, so the real value changes only on save.
            int week = periodTimer.week;
            periodTimer.week = tmpWeek;
            item.time = periodTimer.getRepeatDescV2(TimerEditActivity.this) ;
            periodTimer.week = week;
			item.week = null ;
			item.colorVisible = false ;
			item.checkBox = false ;
			timeItems.add(item) ;
		} else if (style == 0) {
			TimerEditItem item = new TimerEditItem() ;
			item.title = this.getString(R.string.record_set_time) ;
			item.time = this.timer.getTimerDesc(TimerEditActivity.this) ;
			item.week = null ;
			item.colorVisible = false ;
			item.checkBox = false ;
			timeItems.add(item) ;
			
			item = new TimerEditItem() ;
			item.title = this.getString(R.string.time_repeat) ;
            int week = timer.week;
            timer.week = tmpWeek;
            item.time = timer.getRepeatDescV2(TimerEditActivity.this) ;
            timer.week = week;
			item.week = null ;
			item.colorVisible = false ;
			item.checkBox = false ;
			timeItems.add(item) ;
			 
			// Only lamp timers get the colour row; its swatch comes from getTimerTempColorColor,
			// using the pending values.
			if (timer instanceof LedeLampTimerInfo) {
			    LedeLampTimerInfo ledeLampTimer = (LedeLampTimerInfo) timer ;
				item = new TimerEditItem() ;
				item.title = this.getString(R.string.timer_edit_choose_color) ;
				item.time = null ;
				item.week = null ;
				item.colorVisible =  true;
				item.color = getTimerTempColorColor(ledeLampTimer.isSupportWc);
				item.checkBox = false ;
				// With action 1 a brightness label is shown: the cold-light value for white-cold
				// lamps, otherwise l. For example tmpL 80 gives "80%".
				if(tmpAction == 1){
				    item.light = ledeLampTimer.isSupportWc ? tmpColdLight + "%" : tmpL +"%";
				} else {
				    item.light = null;
				}
				timeItems.add(item) ;
			}
		}
	}
	
	private void refreshData() {
		refreshDev() ;
		if (this.devInfo != null) {
            // The device-type object supplies the timer API for this device; a null result leaves
            // timerObj and timer unset.
            WuDev wudev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
            if (wudev != null) {
                this.timerObj = wudev.getTimerApi(devInfo) ;
                if (this.timerObj != null && this.timerObj instanceof LedeLampInfo) {
                    LedeLampInfo inf = (LedeLampInfo) this.timerObj;
                    // A lamp API is given the page's handle before timers are generated or read
                    // from it.
                    inf.handle = handle;
                }
                if (this.timerObj != null) {
                    // An id of 0 creates a new timer; any other id is looked up among the device's
                    // current timers.
                    if (this.timerId == 0) {
                        this.timer = this.timerObj.generateTimer() ;
                    } else {
                        this.timer = findDevTimer(this.timerId) ;
                    }
                }
                // No matching timer, or no timer API, shows a toast and closes the page. Otherwise
                // the pending fields are seeded from the timer so that an unchanged save writes
                // its own values back.
                if (this.timer == null) {
                    AlertToast.showAlert(this, getString(R.string.timer_edit_timer_null)) ;
                    finish();
                } else {
                    tmpWeek = timer.week;
                    if (timer instanceof LedeLampTimerInfo)  {
                        LedeLampTimerInfo ledeTimer = (LedeLampTimerInfo) timer;
                        tmpR = ledeTimer.r ;
                        tmpG = ledeTimer.g ;
                        tmpB = ledeTimer.b ;
                        tmpL = ledeTimer.l ;
                        tmpAction = ledeTimer.action ;
                        tmpCold = ledeTimer.cold;
                        tmpColdLight = ledeTimer.cold_l ;
                    }
                }
            }
        } else {
            // A handle that resolves to neither a device nor a slave closes the page at once.
            finish();
        }
	}
	
    /**
     * Scans the API's timers in order and returns a clone of the first one with the id, or null
     * when the list is null, empty or has no match.
     */
    private DevTimer findDevTimer(int id) {
        DevTimer ret = null;

        if (this.timerObj != null) {
            DevTimer[] timers = this.timerObj.getTimers();

            if (timers != null && timers.length > 0) {
                for (DevTimer devTimer : timers) {
                    if (devTimer.id == id) {
                        ret = devTimer.clone();
                        break;
                    }
                }
            }
        }

        return ret;
    }

	private void refreshDev() {
		// A direct device lookup is tried first. If it fails, a slave with the same handle is
		// wrapped into a virtual DevInfo built from its dev_info.
		this.devInfo = MyUtils.getDevByHandle(this.handle, this.isPhoneUser) ;
		if (this.devInfo == null) {
			Slave slave = (Slave)UserManager.getObjByHandle(this.handle, this.isPhoneUser);
			if (slave != null) {
				this.devInfo = DevInfo.buildRFSlaveVirtualDevInfo(this.handle, slave.dev_info);
			}
		}
	}


	private void getIntentData() {
		Bundle bundle = getIntent().getExtras() ;
		this.handle = bundle.getInt("handle", 0) ;
		this.timerId = bundle.getInt("id", 0) ;
		// When no style extra is present, the field's current value is kept, which is 0 (one-way)
		// on a fresh activity.
		this.style = bundle.getInt("style", this.style) ;
	}
	
    /**
     * 获取timer对应的颜色Color
     */
    public int getTimerTempColorColor(boolean isSupportWc){
        // Action 1 scales tmpCold from 0..100 to 0..255 as the blue channel, e.g. 50 gives
        // (int)127.5 = 127, so rgb(255,255,127); lamps without white-cold support just show white.
        // Any other action uses the pending RGB.
        if(tmpAction == 1){
            int coldValue = (int) (tmpCold / 100f * 255f);
            int color = isSupportWc ? Color.rgb(255, 255, coldValue) : android.graphics.Color.WHITE;
            return color;
        }else {
            return Color.rgb(tmpR, tmpG, tmpB);
        }
    }

	@Override
	protected void CallbackHandler(int reason, int devHandle, int param) {
		super.CallbackHandler(reason, devHandle, param);
		switch (reason) {
		// Only device-info modification events trigger a status re-check; every other reason is
		// left to the base class.
		case CLib.UE_INFO_MODIFY:
			checkStatus(reason, this.handle, this.devInfo);
			break;
		default:
			break;
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		// initUi sets adapters on these two views, so they must be assigned before onCreate calls
		// initUi.
		this.listTime  =(ListView)this.findViewById(R.id.timer_edit_time_list) ;
		this.listDetail =(ListView)this.findViewById(R.id.timer_edit_detail_list) ;
	}
	
	/**
	 * Opens a dialog with an hour wheel (0..23) and a minute wheel (0..59). Each wheel index
	 * equals its value, so the timer fields can be used directly as indices.
	 */
	private void showTimeSelecDialog(final int timeType) {
        View.OnClickListener click = null;
        final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach = new CustomSlidDialog.WheelViewDialogAttach(TimerEditActivity.this, null);
        wheelDialogAttach.initWheelVisibleItems(5);

        wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
        wheelDialogAttach.wheel1.setCyclic(false);
        wheelDialogAttach.wheel1.setAdapter(getHourAdapter());
        wheelDialogAttach.wheel1.setLabel(getString(R.string.timeformat_hour));
        wheelDialogAttach.wheel1.setValueColor(getResources().getColor(R.color.white));
        wheelDialogAttach.wheel1.setLabelColr(getResources().getColor(R.color.timer_edit_wheel_dialog_label_color));
        wheelDialogAttach.wheel1.setItemsColor(getResources().getColor(R.color.timer_edit_wheel_dialog_value_color));
        wheelDialogAttach.wheel1.setWheelBgColor(getResources().getColor(R.color.timer_list_item_normal));
        wheelDialogAttach.wheel1.setCenterRectBgColor(getResources().getColor(R.color.timer_edit_wheel_dialog_title_bg));

        wheelDialogAttach.wheel2.setVisibility(View.VISIBLE);
        wheelDialogAttach.wheel2.setCyclic(false);
        wheelDialogAttach.wheel2.setAdapter(getMinAdapter());
        wheelDialogAttach.wheel2.setLabel(getString(R.string.timeformat_min));
        wheelDialogAttach.wheel2.setValueColor(getResources().getColor(R.color.white));
        wheelDialogAttach.wheel2.setLabelColr(getResources().getColor(R.color.timer_edit_wheel_dialog_label_color));
        wheelDialogAttach.wheel2.setItemsColor(getResources().getColor(R.color.timer_edit_wheel_dialog_value_color));
        wheelDialogAttach.wheel2.setWheelBgColor(getResources().getColor(R.color.timer_list_item_normal));
        wheelDialogAttach.wheel2.setCenterRectBgColor(getResources().getColor(R.color.timer_edit_wheel_dialog_title_bg));

        wheelDialogAttach.setBackgroundColor(getResources().getColor(R.color.timer_list_item_normal));
        wheelDialogAttach.setFillFull(TimerEditActivity.this);  // 设置background size
        String title = "";
        switch (timeType) {
        case TYPE_ONOFF:
            // The one-way title follows the timer's current on/off state.
            title = this.timer.onoff ? getString(R.string.airplug_on_time) : getString(R.string.airplug_off_time) ;
            wheelDialogAttach.wheel1.setCurrentItem(this.timer.hour);
            wheelDialogAttach.wheel2.setCurrentItem(this.timer.minute);
            break;
        case TYPE_PERIOD_START:
            title = getString(R.string.v3_electric_begin_time) ;
            wheelDialogAttach.wheel1.setCurrentItem(this.timer.hour);
            wheelDialogAttach.wheel2.setCurrentItem(this.timer.minute);
            break;
        case TYPE_PERIOD_END:
            title = getString(R.string.v3_electric_end_time);
            // The end wheels are preset from the period's computed off time; for a non-period
            // timer they keep their default position.
            if (timer instanceof PeriodTimer) {
                PeriodTimer periodTimer = (PeriodTimer) timer;
                wheelDialogAttach.wheel1.setCurrentItem(periodTimer.getOffHour());
                wheelDialogAttach.wheel2.setCurrentItem(periodTimer.getOffMin());
            }
            break;
        }

        click = new View.OnClickListener() {
            @Override
            public void onClick(View v) { 
                switch(timeType) {
                case TYPE_ONOFF:
                case TYPE_PERIOD_START:
                    // The start and one-way cases write hour and minute; duration is untouched.
                    timer.hour = wheelDialogAttach.wheel1.getCurrentItems() ;
                    timer.minute = wheelDialogAttach.wheel2.getCurrentItems() ;
                    break;
                case TYPE_PERIOD_END:
                    if (timer instanceof PeriodTimer) {
                        PeriodTimer periodTimer = (PeriodTimer) timer;
                        // The end is stored as a duration in minutes from the start, wrapped past
                        // midnight. Example: start 22:30 (1350), end 06:15 (375) gives 375 - 1350
                        // = -975, plus 1440 = 465. An end equal to the start gives 0.
                        periodTimer.duration = wheelDialogAttach.wheel1.getCurrentItems() * 60 + wheelDialogAttach.wheel2.getCurrentItems() -
                                (timer.hour * 60 + timer.minute);
                        if (periodTimer.duration < 0) {
                            periodTimer.duration += 24 * 60;
                        }
                    }
                    break ;
                }
                // The rows are rebuilt so the new times and any next-day label show at once.
                refreshUi() ;
            }
        };
        showWheelDialog(wheelDialogAttach, click, title);
	}
 

	private void showWheelDialog(CustomSlidDialog.WheelViewDialogAttach attach, View.OnClickListener btOkCall, String title) {
		UIHelper.showWheelDialog(this, attach, btOkCall, title);
	}
	
	/**
	 * Two-digit labels "00".."23" in order, so the position of a label equals its hour.
	 */
	private StringWheelAdapter getHourAdapter() {
		ArrayList<String> strings = new ArrayList<String>() ;
		
		for (int i = 0 ; i < 24 ; i++) {
			strings.add(String.format("%02d", i)) ;
		}
		return new StringWheelAdapter(strings, 0) ;
	}
	
	/**
	 * "00".."59" in order, so the position of a label equals its minute.
	 */
	private StringWheelAdapter getMinAdapter() {
		ArrayList<String> strings = new ArrayList<String>() ;
		
		for (int i = 0 ; i < 60 ; i++) {
			strings.add(String.format("%02d", i)) ;
		}
		return new StringWheelAdapter(strings, 0) ;
	}
	
	/**
	 * Display model for one row: a null time, week or light hides that text view, and the colour
	 * and checkbox flags choose which widgets show.
	 */
	class TimerEditItem {
		String title ;
		String time ;
		String week ;
		String light;
		int color ;
		boolean colorVisible ;
		boolean checkBox ;
		boolean power ;
	}
	
	class TimerEditAdapter extends BaseAdapter {
		private ArrayList<TimerEditItem> listData ;

		@Override
		public int getCount() {
			// Until setListData is called the list counts as empty instead of failing.
			return listData == null ? 0 : listData.size() ;
		}

		@Override
		public TimerEditItem getItem(int position) {
			return listData.get(position) ;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			// convertView is ignored and a fresh row is inflated on every call, so the week
			// selector below is also rebuilt on each refresh.
			View view = getLayoutInflater().inflate(R.layout.list_style_timer_edit, null) ;

			TimerEditItem item = getItem(position) ;
			
			// 设置各个widget的值
            TextView titleView = (TextView) view.findViewById(R.id.timer_edit_title);
            TextView textTime = (TextView) view.findViewById(R.id.timer_edit_time);
            TextView weekTime = (TextView) view.findViewById(R.id.timer_edit_week);
            ImageView colorView = (ImageView) view.findViewById(R.id.timer_edit_color);
            CheckBox boxEnable = (CheckBox) view.findViewById(R.id.timer_edit_enable);
            ImageView imBt = (ImageView) view.findViewById(R.id.timer_edit_right_arrow);
            TextView tvLight =(TextView)view.findViewById(R.id.timer_edit_light);

            // Only the white style recolours the row; the dark style keeps the layout's own
            // colours.
            if (TimerEditActivity.this.styleWhite) {
                view.findViewById(R.id.rl_timer_edit_bar).setBackgroundColor(Color.WHITE);
                titleView.setTextColor(0xDA000000);
                textTime.setTextColor(0x9A000000);
                weekTime.setTextColor(0x9A000000);
                imBt.setColorFilter(0x9A000000);
            }

            if (item.light != null) {
                tvLight.setText(item.light);
                tvLight.setVisibility(View.VISIBLE);
            } else {
                tvLight.setVisibility(View.GONE);
            }

            titleView.setText(item.title);
            if (item.time != null) {
                textTime.setVisibility(View.VISIBLE);
                textTime.setText(item.time);
            } else {
                textTime.setVisibility(View.GONE);
            }

            // 重复项展示为周选择适配器，需要加载周选择视图
            if (getString(R.string.time_repeat).equals(item.title)) {

                // 1、加载周选择视图
                view.findViewById(R.id.rel_normal_style).setVisibility(View.GONE);

                // The repeat row swaps its normal layout for the week layout and inflates the week
                // stub.
                ViewGroup weekStyleGroup = (ViewGroup) view.findViewById(R.id.rel_week_style);
                weekStyleGroup.setVisibility(View.VISIBLE);
                ((ViewStub) view.findViewById(R.id.vs_week)).setVisibility(View.VISIBLE);

                ViewGroup weekSelectView = (ViewGroup) view.findViewById(R.id.lil_week_kit_layout);

                // The selector starts from the pending week, and clicks update only tmpWeek; the
                // timer gets that value when save is pressed.
                CommTimerWeekSetAttacher attacher = new CommTimerWeekSetAttacher(weekSelectView);
                attacher.setWeek(tmpWeek);
                attacher.setStyle(styleWhite ? CommTimerWeekSetAttacher.WeekLayoutStyle.WHITE : CommTimerWeekSetAttacher.WeekLayoutStyle.BLACK);
                attacher.setWeekItemClickListener(new CommTimerWeekSetAttacher.WeekItemClickListener() {
                    @Override
                    public void itemClick(int week) {
                        tmpWeek = week;
                    }
                });
                attacher.buildAttacer();
            }

            if (item.week != null) {
                weekTime.setVisibility(View.VISIBLE);
                weekTime.setText(item.week);
            } else {
                weekTime.setVisibility(View.GONE);
            }
            if (item.colorVisible ) {
                colorView.setVisibility(View.VISIBLE);
                colorView.setColorFilter(item.color);
            } else {
                colorView.setVisibility(View.GONE);
            }

            // A checkbox row hides the arrow; every other row shows the arrow as a sign that it
            // opens something.
            if (item.checkBox) {
                boxEnable.setVisibility(View.VISIBLE);
                imBt.setVisibility(View.GONE);
                boxEnable.setChecked(item.power);
            } else {
                boxEnable.setVisibility(View.GONE);
                imBt.setVisibility(View.VISIBLE);
            }
			
			// Rows are told apart by their title string, so titles must stay the ones the list
			// builders set. The repeat row has no action here because its week buttons handle
			// input.
			view.findViewById(R.id.rl_timer_edit_bar).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String title = getItem(position).title ;
					if (title.equals(getString(R.string.v3_electric_begin_time))) {
						showTimeSelecDialog(TYPE_PERIOD_START) ;
					} else if (title.equals(getString(R.string.v3_electric_end_time))) {
						showTimeSelecDialog(TYPE_PERIOD_END) ;
					} else if (title.equals(getString(R.string.record_set_time))) {
						showTimeSelecDialog(TYPE_ONOFF) ;
					} else if (title.equals(getString(R.string.time_repeat))) {
						// 重复项由周选择视图直接设置
					} else if (title.equals(getString(R.string.timer_edit_choose_color))) {
					    showColorSelectPage() ;
					}
				}
			}) ;

			boxEnable.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The switch changes the timer directly. Only the time list is refreshed, so
					// the colour row shows or hides through judgeViewVisible.
					timer.onoff = !timer.onoff ;
					timeAdpater.notifyDataSetChanged() ;
				}

			}) ;
			
	        judgeViewVisible(view, item);
	        
			return view; 
		}
		
		/***
		 * 根据灯的开关状态不同，改变项目可见性
		 */
        private void judgeViewVisible(View currentView, TimerEditItem item) {
            // When the timer is off, the colour row's view is set to GONE; every other row, and
            // every row while on, is made visible.
            if(timer.onoff){
                currentView.setVisibility(View.VISIBLE);
            }else if(getString(R.string.timer_edit_choose_color).equals(item.title)){
                currentView.setVisibility(View.GONE);
            }else{
                currentView.setVisibility(View.VISIBLE);
            }
        }
		
		/**
		 * The adapter keeps a reference to the passed list rather than a copy, so clearing and
		 * refilling the activity's list changes what it shows.
		 */
		public void setListData(ArrayList<TimerEditItem> listData) {
			this.listData = listData ;
		}
	}
	
	private void showColorSelectPage() {
	    // The colour page applies only to lamp timers; for anything else the click does nothing.
	    if (timer == null || !(timer instanceof LedeLampTimerInfo)) return ;

	    Intent intent = null;
	    // White-cold lamps open the magic-light page; others open the plain colour page.
	    if (((LedeLampTimerInfo) timer).isSupportWc) {
	        intent = new Intent(this, MagicLightTimerSetActivity.class);
	    } else {
	        intent = new Intent(this, LedeTimerColorSetActivity.class);
	    }

	    Bundle bundle = new Bundle();
	    
        // The same keys are read back in onActivityResult, so the colour page receives the pending
        // values and can return them changed.
        bundle.putInt("r", tmpR);
        bundle.putInt("g", tmpG);
        bundle.putInt("b", tmpB);
        bundle.putInt("l", tmpL);
        bundle.putInt("action", tmpAction);
        bundle.putInt("cold", tmpCold);
        bundle.putInt("coldLight", tmpColdLight);

        intent.putExtras(bundle);
        startActivityForResult(intent, LEDECOLOR_ACTIVITY_REQUEST);
    }
	
     // 周选择按钮标签
    private enum WeekBtTags {
        WEEK_BT_SUN, WEEK_BT_MON,
        WEEK_BT_TUES, WEEK_BT_WED, 
        WEEK_BT_THUR, WEEK_BT_FRI,
        WEEK_BT_SAT, WEEK_BT_ALL_DAY, 
        WEEK_BT_OK,  WEEK_BT_CANCEL
    }
    
}
