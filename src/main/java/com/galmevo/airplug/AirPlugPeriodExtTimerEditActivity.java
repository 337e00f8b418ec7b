/*
 * Lets the user create or edit one period timer of an air plug device. onCreate reads the device
 * handle, timer id and style from the launching intent and loads the device's period timers. It
 * then works on a copy of the matching timer, or on a newly generated timer when the id is 0 or
 * has no match. initListItemData turns that working timer into Bundle rows for
 * TimeEditItemAdapter, and tapping a row opens a wheel dialog that writes into taskTimer and into
 * the row's text. The simple and advanced buttons reset the timer values and rebuild the rows, and
 * the save button sends taskTimer through modify and closes with result 1 on success.
 */
package com.galmevo.airplug;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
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

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.AirplugPeriodTimer;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.WeekSelectView;

import java.util.ArrayList;

public class AirPlugPeriodExtTimerEditActivity extends BaseActivity{
    private ListView sigleList;
    private ViewGroup viewGroupTimerMode;

    private Button btnSave;
    /**
     * One Bundle per list row, rebuilt by initListItemData; its last entry is always the repeat
     * row carrying the week selector.
     */
    private Bundle data[];
    private TimeEditItemAdapter adapter;

    /**
     * Device handle, timer id and style from the intent extras; a timerId of 0 means a new timer,
     * and style 1, style 2 or any other value picks which rows are built.
     */
    private int handle;
    private int timerId;
    private int style;

    private ArrayList<String> modeList;

    private View btnSimpleMode;
    private View btnAdvanceMode;

    /**
     * True when only time rows are shown; false adds the mode and temperature rows in front of
     * them.
     */
    private boolean isSimepleTimer = true;

    /**
     * Row actions that showWheelDialog routes to a dialog; a row whose title matches none of them
     * keeps action 0 and opens nothing.
     */
    private static final int ACTION_SET_MODE = 0X10;
    private static final int ACTION_SET_TEMP = 0X20;
    private static final int ACTION_SET_TIME_ON = 0X30;
    private static final int ACTION_SET_TIME_OFF = 0X40;



    //dev info LIb
    private AirPlug aPlug;
    private TimerApi timerObj;
    /**
     * Every period timer the timer API reports for the device; it is only searched by id and
     * patched in place after a successful save.
     */
    private AirplugPeriodTimer aPlugPeriodTimer[];

    /**
     * Working timer that every dialog and the week selector write into; nothing reaches the device
     * until modify is called on save.
     */
    private AirplugPeriodTimer taskTimer;


    /**
     * Views of one row: a clickable bar with a title, a description and a right icon, plus a frame
     * below the bar that can hold extra content such as the week selector.
     */
    private class TimeItemHodler{
        private View itemRoot;

        private View bar;
        private TextView title;
        private TextView desc;
        private ImageView itemIc;
        private FrameLayout itemExt;

        private int extItemDefHeight;


        public TimeItemHodler(ViewGroup parent) {
            itemRoot = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.liststyle_sigle_list_item_style, parent, false);
            bar = itemRoot.findViewById(R.id.item_content);
            title = (TextView) itemRoot.findViewById(R.id.item_title);
            desc = (TextView) itemRoot.findViewById(R.id.item_desc);
            itemIc = (ImageView) itemRoot.findViewById(R.id.item_right_ic);
            itemExt = (FrameLayout) itemRoot.findViewById(R.id.item_ext_content);

            //设置背景选中效果
            extItemDefHeight = ScreenUtil.dp2px(parent.getContext(), 16);
            // The pressed and normal backgrounds both draw border lines (see
            // buildBgSeletorDrawable), while the extension frame stays transparent.
            bar.setBackgroundDrawable(buildBgSeletorDrawable());
            itemExt.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        }

        /**
         * When the frame has a positive fixed height, that height becomes its top margin and the
         * frame takes the bar's height instead. The view is then added full width with its own
         * height.
         */
        public void addExtraContent(View view){
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) itemExt.getLayoutParams();
            if(layoutParams.height > 0) {
                layoutParams.topMargin = layoutParams.height;
                layoutParams.height = bar.getLayoutParams().height;
                itemExt.setLayoutParams(layoutParams);
            }
            // Only the first call adds the view, so repeated calls on one holder keep the existing
            // child rather than stacking copies.
            if(itemExt.getChildCount() == 0){
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams
                        (FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                itemExt.addView(view, params);

            }
        }

        /**
         * Clears any extra content and restores the 16dp default height measured in the
         * constructor.
         */
        public void resetItemExt(){
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams
                    (FrameLayout.LayoutParams.MATCH_PARENT, extItemDefHeight);
            itemExt.removeAllViews();
            itemExt.setLayoutParams(p);
        }
    }

    private class TimeEditItemAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return data.length;
        }

        @Override
        public Object getItem(int position) {
            return data[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new holder and row view are inflated on every call and convertView is ignored, so
            // the extension frame is always empty when addExtraContent runs.
            final TimeItemHodler holder = new TimeItemHodler(parent);
            View v = holder.itemRoot;

            v.setTag(holder);
            Bundle item = data[position];

            holder.title.setText(item.getString("title"));
            holder.desc.setText(item.getString("desc"));

            // Rows flagged with show_right_ic get the icon tinted with main_color; other rows lose
            // the icon image entirely.
            if(item.getBoolean("show_right_ic")){
                holder.itemIc.setColorFilter(main_color);
            }else{
                holder.itemIc.setImageDrawable(null);
            }

            // Only the repeat row sets show_ext. Its selector starts from the week stored in
            // ext_data.
            if(item.getBoolean("show_ext")){
                WeekSelectView week = new WeekSelectView(parent.getContext());
                week.setWeek(item.getInt("ext_data"));
                week.setWeekChangeListener(new WeekSelectView.WeekSetChangeListener() {
                    @Override
                    public void weekChangeLister(WeekSelectView weekView, int week) {
                        // Week changes go straight into the working timer, so a later rebuild by
                        // setItemData picks them up again through ext_data.
                        taskTimer.week = week;
                    }
                });

                holder.addExtraContent(week);
            }else{
                holder.resetItemExt();
            }

            setOnItemClickListener(holder, item.getString("title"));
            return v;
        }

        /**
         * The action is chosen by comparing the row title with the same string resources used in
         * initListItemData, so both places must use identical titles.
         */
        private void setOnItemClickListener(final TimeItemHodler holder, String where){
            int aciton = 0;

            if (getString(R.string.v3_layout_mode).equals(where)){
                aciton =  ACTION_SET_MODE;
            }else
            if (getString(R.string.appli_aircleaner_temper_desp).equals(where)){
                aciton =  ACTION_SET_TEMP;
            }else
            if (getString(R.string.v3_electric_begin_time).equals(where)){
                aciton =  ACTION_SET_TIME_ON;
            }else
            if (getString(R.string.v3_electric_end_time).equals(where)){
                aciton =  ACTION_SET_TIME_OFF;
            }

            // Copied into a final local so the anonymous click listener can capture it.
            final int finalAciton = aciton;
            holder.bar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AirPlugPeriodExtTimerEditActivity.this.showWheelDialog(finalAciton, holder.desc);
                }
            });
        }
    }

    /**
     * StateListDrawable uses the first state set that matches, and the empty set matches every
     * state, so the pressed entry must be added before it.
     */
    private Drawable buildBgSeletorDrawable(){
        StateListDrawable drawable = new StateListDrawable();
        LineDrawable pressDrawable = new LineDrawable(getResources().getColor(R.color.deep_gray_line),
                getResources().getColor(R.color.light_gray));
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressDrawable);

        LineDrawable lineDrawable = new LineDrawable(getResources().getColor(R.color.deep_gray_line),
                getResources().getColor(R.color.white));
        drawable.addState(new int[]{}, lineDrawable);

        return drawable;
    }

    /**
     * Row counts include the trailing repeat row. For example, the default style in advanced mode
     * gives mode, temperature, on, off and repeat, so 5 rows; style 2 gives end time plus repeat,
     * so 2 rows.
     */
    private void initListItemData(){
        int size;
        if(style == 1){
            if(isSimepleTimer){
                size = 2;
                data = new Bundle[size];
            }else{
                size = 3+1;
                data = new Bundle[size];
            }
        } else if(style == 2){
            size = 2;
            data = new Bundle[size];
        } else if(isSimepleTimer){
            size = 3;
            data = new Bundle[size];
        }else{
            size = 4+1;
            data = new Bundle[size];
        }

        int index = 0;
        if(style == 1){
            if(isSimepleTimer){
                // The index is not advanced here; that is harmless because the repeat row is
                // written to data.length-1, which is index 1 for this two-row case.
                setItemData(index, getString(R.string.v3_electric_begin_time),
                        taskTimer.getOnTime(), true, false);
            }else{
                setItemData(index++, getString(R.string.v3_layout_mode),
                        taskTimer.getModeName(this), true, false);
                setItemData(index++, getString(R.string.appli_aircleaner_temper_desp),
                        taskTimer.getTempStr(this), true, false);
                setItemData(index++, getString(R.string.v3_electric_begin_time),
                        taskTimer.getOnTime(), true, false);
            }

            // Style 1 edits only the start time, so offHour is forced to 24, a value outside the
            // 0–23 range the hour wheel offers.
            taskTimer.offHour = 24;
        } else if(style == 2){
            // Style 2 edits only the end time, so onHour is forced to 24 and simple values are
            // applied regardless of isSimepleTimer.
            taskTimer.onHour = 24;

            taskTimer.setSimpleTimerValues();
            setItemData(index++, getString(R.string.v3_electric_end_time),
                    taskTimer.getOffTime(), true, false);
        } else if(isSimepleTimer){
            setItemData(index++, getString(R.string.v3_electric_begin_time),
                    taskTimer.getOnTime(), true, false);
            setItemData(index++, getString(R.string.v3_electric_end_time),
                    taskTimer.getOffTime(), true, false);
        }else{
            setItemData(index++, getString(R.string.v3_layout_mode),
                    taskTimer.getModeName(this), true, false);
            setItemData(index++, getString(R.string.appli_aircleaner_temper_desp),
                    taskTimer.getTempStr(this), true, false);
            setItemData(index++, getString(R.string.v3_electric_begin_time),
                    taskTimer.getOnTime(), true, false);
            setItemData(index++, getString(R.string.v3_electric_end_time),
                    taskTimer.getOffTime(), true, false);

        }

        // Always last, with no description or icon and with the week selector as extra content.
        setItemData(data.length-1, getString(R.string.timer_desp_repeat), "", false, true );
    }

    private void setItemData(int index, String title, String desc, boolean showIc, boolean showExt){
        data[index] = new Bundle();
        data[index].putString("title", title);
        data[index].putString("desc", desc);
        data[index].putBoolean("show_right_ic", showIc);
        data[index].putBoolean("show_ext", showExt);

        // The repeat row stores the current week so that getView can seed the WeekSelectView from
        // it.
        if(showExt) data[index].putInt("ext_data", taskTimer.week);

    }


    /**
     * Returns null when no timer list was loaded or when no timer carries the id; the first match
     * wins.
     */
    private AirplugPeriodTimer findTimerById(int id){
        AirplugPeriodTimer result = null;
        if(aPlugPeriodTimer == null) return result;
        for (AirplugPeriodTimer timer:aPlugPeriodTimer){
            if(id == timer.id) {result = timer; break;}
        }

        return result;
    }


    /**
     * Without extras the fields keep 0, which makes the screen create a new timer with the default
     * style.
     */
    private void getExtraData(){
        Bundle bundle = getIntent().getExtras();
        if(bundle == null) return ;

        handle = bundle.getInt("handle");
        timerId = bundle.getInt("id");
        style = bundle.getInt("style");
    }

    // returns true when the device and its timer could be loaded
    private boolean initTimerData(){
        boolean isOk = false;

        DevInfo dev = null;
        // Phone users look the device up directly by handle; otherwise the handle names a user and
        // that user's master device is taken.
        if (isPhoneUser)
            dev = CLib.DevLookup(handle);
        else
        {
            UserInfo master = UserManager.sharedUserManager().findUserByHandle(handle);
            if (master != null){
                dev= master.getMasterDeviceInfo();
            }
        }

        // aPlug is assigned inside the condition, so a device without an air plug part fails the
        // whole load.
        if(dev == null || (aPlug = dev.airPlug) == null)
            return false;

        WuDev wudev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
        if(wudev == null) return false;

        timerObj = wudev.getTimerApi(dev);
        if(timerObj == null) return false;

        // The timer API returns a general array that is cast to the period timer type; later
        // lookups depend on this cast.
        aPlugPeriodTimer = (AirplugPeriodTimer[]) timerObj.getPeriodTimers();
        if(timerId != 0){
            AirplugPeriodTimer theTimer = findTimerById(timerId);
            if(theTimer != null){
                // Edits work on a copy so that an unsaved change does not touch the loaded list;
                // resetTimeData is applied to that copy.
                taskTimer = new AirplugPeriodTimer(theTimer);
                taskTimer.resetTimeData();
                return true;
            }
        }

        // Reached for a new timer and also when an id was given but not found, so an unknown id
        // silently becomes an add.
        taskTimer = (AirplugPeriodTimer) timerObj.generatePeriodTimer();
        isOk = true;

        return isOk;
    }


    /**
     * Replaces every entry whose id equals the saved timer's id; when none match, the list is left
     * unchanged.
     */
    private void setTimerData(@NonNull AirplugPeriodTimer timer){
        if(aPlugPeriodTimer == null) return;
        for (int i = 0; i < aPlugPeriodTimer.length; i++) {
            if(aPlugPeriodTimer[i].id == timer.id) aPlugPeriodTimer[i] = timer;
        }
    }


    /**
     * Switches to advanced mode: advanced values are taken from the plug, then mode and
     * temperature rows are rebuilt.
     */
    private void onClickAdvance(){
        taskTimer.setTimerValues(aPlug);
        refreshAddTimerList(false);
    }

    /**
     * Switches to simple mode: simple values are applied and the rows are rebuilt with time rows
     * only.
     */
    private void onClickSimple(){
        taskTimer.setSimpleTimerValues();
        refreshAddTimerList(true);
    }


    /**
     * isAdd is the new simple-mode flag. The button selection, the row data and the adapter are
     * refreshed together so that they stay consistent.
     */
    private void refreshAddTimerList(boolean isAdd){
        isSimepleTimer = isAdd;
        btnSimpleMode.setSelected(isSimepleTimer);
        btnAdvanceMode.setSelected(!isSimepleTimer);
        initListItemData();
        adapter.notifyDataSetChanged();
    }


    /**
     * The label at each wheel index is that index zero-padded, so index 7 shows "07" and the
     * selected index is the hour itself.
     */
    private StringWheelAdapter getHourAdapter(){
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0 ; i < 24; i++){
            list.add(String.format("%02d", i));
        }

        return new StringWheelAdapter(list, 0);
    }

    private StringWheelAdapter getMinAdapter(){
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0 ; i < 60; i++){
            list.add(String.format("%02d", i));
        }

        return new StringWheelAdapter(list, 0);
    }

    private void showDialog(CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach,
                            View.OnClickListener listenerL, String title){
        UIHelper.showDefualtDialog(this, wheelDialogAttach, listenerL, title);
    }

    /**
     * isFirstMode selects the on time, otherwise the off time. Both wheels are preset from
     * taskTimer, and confirming writes the chosen indices back.
     */
    private void showTimeDialog(final TextView view, final boolean isFirstMode){
        final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach = new CustomSlidDialog.WheelViewDialogAttach(this, null);
        wheelDialogAttach.initWheelVisibleItems(5);

        wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
        wheelDialogAttach.wheel1.setCyclic(false);
        wheelDialogAttach.wheel1.setAdapter(getHourAdapter());

        wheelDialogAttach.wheel2.setVisibility(View.VISIBLE);
        wheelDialogAttach.wheel2.setCyclic(false);
        wheelDialogAttach.wheel2.setAdapter(getMinAdapter());

        if(isFirstMode){
            wheelDialogAttach.wheel1.setCurrentItem((int)taskTimer.onHour);
            wheelDialogAttach.wheel2.setCurrentItem((int)taskTimer.onMinutes);
        }else{
            wheelDialogAttach.wheel1.setCurrentItem((int)taskTimer.offHour);
            wheelDialogAttach.wheel2.setCurrentItem((int)taskTimer.offMinutes);
        }

        View.OnClickListener listener  = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isFirstMode){
                    // Wheel indices map directly to hour 0–23 and minute 0–59 because of the
                    // adapters built above.
                    taskTimer.onHour = wheelDialogAttach.wheel1.getCurrentItems();
                    taskTimer.onMinutes = wheelDialogAttach.wheel2.getCurrentItems();

                    view.setText(taskTimer.getOnTime());
                }else{

                    taskTimer.offHour = wheelDialogAttach.wheel1.getCurrentItems();
                    taskTimer.offMinutes = wheelDialogAttach.wheel2.getCurrentItems();

                    view.setText(taskTimer.getOffTime());
                }
            }
        };

        int titleResId = isFirstMode?R.string.v3_electric_begin_time:R.string.v3_electric_end_time;
        showDialog(wheelDialogAttach, listener, getString(titleResId));
    }

    /**
     * The mode value is used as the wheel index into modeList, which holds five entries, indices 0
     * to 4 in the order added in initSubView.
     */
    private void showModeDialog(final TextView view){

        final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach = new CustomSlidDialog.WheelViewDialogAttach(this, null);
        wheelDialogAttach.initWheelVisibleItems(3);

        wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
        wheelDialogAttach.wheel1.setCyclic(false);
        wheelDialogAttach.wheel1.setAdapter(new StringWheelAdapter(modeList, 0));
        wheelDialogAttach.wheel1.setCurrentItem((int)taskTimer.mode);


        View.OnClickListener listener  = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored as a byte to match the timer's mode field, then the row text is refreshed
                // from the timer's own mode name.
                taskTimer.mode = (byte) wheelDialogAttach.wheel1.getCurrentItems();
                view.setText(taskTimer.getModeName(AirPlugPeriodExtTimerEditActivity.this.getBaseContext()));
            }
        };


        showDialog(wheelDialogAttach, listener, getString(R.string.v3_layout_mode));

    }

    /**
     * The wheel starts at 16, so the index is temp minus 16; for example, temp 25 selects index 9,
     * and confirming index 9 stores 25 again.
     */
    private void showTempDialog(final TextView view){

        final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach = new CustomSlidDialog.WheelViewDialogAttach(this, null);
        wheelDialogAttach.initWheelVisibleItems(3);

        wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
        wheelDialogAttach.wheel1.setCyclic(false);
        wheelDialogAttach.wheel1.setAdapter(new NumericWheelAdapter(this, 16, 30, 31));
        wheelDialogAttach.wheel1.setCurrentItem((int)taskTimer.temp - 16 );


        View.OnClickListener listener  = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                taskTimer.temp = (byte)( wheelDialogAttach.wheel1.getCurrentItems() + 16 );
                view.setText(taskTimer.getTempStr(AirPlugPeriodExtTimerEditActivity.this.getBaseContext()));
            }
        };


        showDialog(wheelDialogAttach, listener, getString(R.string.appli_aircleaner_temper_desp));
    }



    /**
     * Dispatches on the row action chosen in setOnItemClickListener; an unmatched flag such as 0
     * does nothing.
     */
    private void showWheelDialog(int flag, TextView view){

        if(flag == ACTION_SET_MODE){

            showModeDialog(view);

        }else if(flag == ACTION_SET_TEMP){

            showTempDialog(view);

        }else if(flag == ACTION_SET_TIME_ON){

            showTimeDialog(view, true);

        }else if(flag == ACTION_SET_TIME_OFF){

            showTimeDialog(view, false);

        }

    }



    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        int resId = v.getId();

        if (resId == R.id.btn_sigle_list_page_bottom){
            // The working timer is sent to the device here, and only the return code decides what
            // happens next.
            int ret = taskTimer.modify(handle);
            // -5: the on/off time collides with an existing timer
            if(ret == CLib.RS_INVALID_PARAM){
                String onDesc = taskTimer.getOnDesc(this).trim();
                String offDesc = taskTimer.getOffDesc(this).trim() ;
                // The message template's X and Y placeholders are replaced with the trimmed on and
                // off descriptions.
                AlertToast.showAlert(this, getString(R.string.select_on_or_off_time).replace("X", onDesc).replace("Y", offDesc));
            } else if(ret != CLib.RS_OK){
                AlertToast.showAlert(this, getString(R.string.common_fail));
            }else{
                // On success the local list is patched, result code 1 is set for the caller and
                // the screen closes.
                setTimerData(taskTimer);
                setResult(1);
                finish();
            }
        }else if (resId == R.id.air_plug_ext_timer_simple){
            // Clicks on the already selected mode are ignored so that the current values are not
            // reset by a second reset.
            if(!btnSimpleMode.isSelected())
                onClickSimple();
        }else if (resId == R.id.air_plug_ext_timer_advance){
            if(!btnAdvanceMode.isSelected())
                onClickAdvance();
        }

    }

    /**
     * Reads taskTimer and timerId, so initTimerData must have succeeded before this runs.
     */
    @Override
    protected void initSubView() {
        super.initSubView();
        viewGroupTimerMode = (ViewGroup) findViewById(R.id.rel_timer_mode);
        btnSimpleMode = findViewById(R.id.air_plug_ext_timer_simple);
        btnAdvanceMode = findViewById(R.id.air_plug_ext_timer_advance);


        sigleList = (ListView) findViewById(R.id.listview_sigle);
        btnSave = (Button) findViewById(R.id.btn_sigle_list_page_bottom);
        setSubViewOnClickListener(btnSave);
        setSubViewOnClickListener(btnSimpleMode);
        setSubViewOnClickListener(btnAdvanceMode);

        modeList = new ArrayList<>();
        modeList.add(getString(R.string.eq_air_btn_auto));
        modeList.add(getString(R.string.eq_air_btn_cold));
        modeList.add(getString(R.string.eq_air_btn_hum));
        modeList.add(getString(R.string.eq_air_btn_wind));
        modeList.add(getString(R.string.eq_air_btn_hot));


        // An existing timer keeps its own simple or advanced kind and the mode switch is hidden,
        // so the kind cannot change while editing.
        if(timerId != 0){
            viewGroupTimerMode.setVisibility(View.GONE);
            isSimepleTimer = taskTimer.isSimpleTimer();
        }else{

            // Style 2 always uses simple mode and hides the switch as well.
            if(style == 2)
            {
                isSimepleTimer = true;
                viewGroupTimerMode.setVisibility(View.GONE);
            }

            // A new timer starts in simple mode with simple values applied.
            btnSimpleMode.setSelected(true);
            taskTimer.setSimpleTimerValues();
        }

        // A transparent selector leaves the press feedback to each row's LineDrawable background.
        sigleList.setSelector(new ColorDrawable(Color.TRANSPARENT));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras must be read before loading because initTimerData uses handle and timerId.
        getExtraData();
        // On a failed load the screen shows the offline message and closes before any layout is
        // set.
        if(!initTimerData()){
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            Log.Activity.e("error param!");
            finish();
            return;
        }




        setContentView(R.layout.activity_sigle_listview_);
        this.initListItemData();
        // The row data is built before the adapter is attached, because getCount reads
        // data.length.
        adapter = new TimeEditItemAdapter();
        sigleList.setAdapter(adapter);
        // The title reflects the requested id, even when an unknown id fell back to a new timer.
        if(timerId == 0)
            setTitle(getString(R.string.plug_time_add));
        else
            setTitle(getString(R.string.plug_time_edit));
    }

    /**
     * Background for row bars: fills with one color and draws a line along the top and the bottom
     * edge in another.
     */
    private class LineDrawable extends Drawable{

        private int lineColor;
        private int bgColor;

        private Paint mPaint;

        public LineDrawable(int lineColor, int bgColor) {
            this.lineColor = lineColor;
            this.bgColor = bgColor;

            // A stroke width of 2 with FILL_AND_STROKE keeps each edge line visible even though
            // half of it lies outside the canvas.
            this.mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mPaint.setStrokeWidth(2.0f);
            mPaint.setColor(this.lineColor);
        }

        @Override
        public void draw(Canvas canvas) {
            // Uses the canvas size rather than the drawable bounds, so the lines span whatever
            // area it is drawn into.
            int width = canvas.getWidth();
            int height = canvas.getHeight();

            canvas.drawColor(bgColor);
            canvas.drawLine(0, 0, width, 0, this.mPaint);
            canvas.drawLine(0, height, width, height, this.mPaint);
        }

        /**
         * Alpha and color filter requests have no effect on this drawable.
         */
        @Override
        public void setAlpha(int alpha) {

        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {

        }

        @Override
        public int getOpacity() {
            // Reports an unknown opacity instead of claiming opaque or translucent.
            return PixelFormat.UNKNOWN;
        }
    };
}
