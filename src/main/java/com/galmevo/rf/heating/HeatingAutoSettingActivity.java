/*
 * Edits one day's automatic heating schedule for a valve device: a heat and an economy
 * temperature, plus two hot/economy pairs of switch times. On each resume it builds the selectable
 * temperature list and copies the device's current values into local working copies. It then fills
 * a list of Bundles that the inner adapter renders as rows. Tapping a row opens a two-wheel
 * dialog, and confirming writes the choice into the working copies, pushes later time points
 * forward and rebuilds the rows. The title OK button sends the temperatures and then the day
 * period through CLib, to every group handle or to the single handle.
 */
package com.galmevo.rf.heating;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HeatingValue;
import com.ixnezo.clib.HeatingValveDayPeriod;
import com.ixnezo.clib.HeatingValveStat;
import com.ixnezo.clib.HeatingValveTemp;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog.WheelViewDialogAttach;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

public class HeatingAutoSettingActivity extends BaseActivity {
    private ListView listview;
    private ParaItemAdapter paraItemAdapter;
    /**
     * Rows rendered by ParaItemAdapter, one Bundle per row; refreshListDate clears and refills it,
     * so it must exist before the first refresh.
     */
    private List<Bundle> datalist;
    /**
     * Working copy of the temperatures, stored as tenths of a degree: the wheel code multiplies by
     * 10 and getHeatTempId divides by 10.
     */
    private HeatingValveTemp hValveDate;
    /**
     * Editable copy of the selected day's period; curPeriod is the device's own entry and is only
     * read, to restore a rejected time.
     */
    private HeatingValveDayPeriod dayPeriod;
    private HeatingValveDayPeriod curPeriod;
    private DevInfo devInfo = null;
    /**
     * Device handle from the intent extras; it stays 0 when no extras were passed.
     */
    private int handle;
    /**
     * Day index from the intent: it picks the week_array title and the day_period entry, and is
     * sent to the device as position+1, so index 0 goes out as day 1.
     */
    private int position;
    /**
     * Selectable temperatures in degrees. Their order matches the wheel items, so a wheel index
     * maps back as HEATING_TEMP_MIN + index * HEATING_TEMP_STUP.
     */
    private float[] tempValues;

    private void getExtraData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            handle = extras.getInt("handle");
            position = extras.getInt("position");
        }
    }

    /**
     * Maps a stored tenths value to its wheel index by exact float equality with value/10, for
     * example 215 becomes 21.5f. When no entry matches, the wheel starts at index 0.
     */
    private int getHeatTempId(short heatTemp) {
        for(int i=0; i<tempValues.length; i++){
            if(heatTemp/10f == tempValues[i]){
                return i;
            }
        }
        return 0;
    }

    /**
     * Hour wheel with 24 items, "00" to "23". An item's index equals its hour, so dayPeriod.hh1
     * can be passed to setCurrentItem directly.
     */
    private StringWheelAdapter getHourAdapter() {
        ArrayList<String> dataSet = new ArrayList<String>();
        for (int i = 0; i < 24; i++) {
            dataSet.add(String.format("%02d", i));
        }
        return new StringWheelAdapter(dataSet, 0);
    }

    /**
     * Minute wheel with six items, 00 to 50 in steps of 10. The index is minute/10 and the minute
     * is index*10, so a stored 35 shows as 30.
     */
    private StringWheelAdapter getMinAdapter() {
        ArrayList<String> dataSet = new ArrayList<String>();
        for (int i = 0; i < 60; i=i+10) {
            dataSet.add(String.format("%02d", i));
        }
        return new StringWheelAdapter(dataSet, 0);
    }

    /**
     * Labels are built in tempValues order and only converted for display, so the selected index
     * still refers to the same tempValues entry.
     */
    private StringWheelAdapter getTempAdapter() {
        ArrayList<String> tempDataSet = new ArrayList<String>();
        for(int i=0; i<tempValues.length; i++){
            tempDataSet.add(""+ MyUtils.getDisplayTemp(this,tempValues[i]));
        }
        return new StringWheelAdapter(tempDataSet, 0);
    }

    private void initTempValue() {
        // The count includes both ends, (MAX-MIN)/STEP + 1. For example, a range from 5 to 30 in
        // steps of 0.5 would give 51 entries.
        tempValues = new float[(int)((HeatingValveStat.HEATING_TEMP_MAX-HeatingValveStat.HEATING_TEMP_MIN)/HeatingValveStat.HEATING_TEMP_STUP)+1];
        for(int i=0; i<tempValues.length; i++){
            tempValues[i] = MyUtils.getFormat(HeatingValveStat.HEATING_TEMP_MIN+i*HeatingValveStat.HEATING_TEMP_STUP, 1).floatValue();
        }
    }

    /**
     * Returns true only when both working copies exist. Because the fields are not reset, copies
     * from an earlier successful call stay in place, and the method still returns true if a later
     * lookup fails.
     */
    private boolean refreshData() {
        HeatingValveStat stat = null;
        // isPhoneUser comes from the base activity and is passed along to the lookup.
        Obj obj = UserManager.getObjByHandle(handle,isPhoneUser);
        if (obj != null && obj.dev_info != null) {
            devInfo = obj.dev_info;
            // Only a Slave carries the rf private data read below; any other object leaves the
            // working copies as they were.
            if (obj instanceof Slave){
                Slave slave = (Slave) obj;
                if(slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null){
                    HeatingValue heatingValue = (HeatingValue) slave.rfdev.dev_priv_data;
                    if(heatingValue != null){
                        if (heatingValue.stat != null)
                            stat = heatingValue.stat;
                        if (stat != null) {
                            // A fresh object is used, so dialog edits never touch the live stat
                            // until OK sends them.
                            hValveDate = new HeatingValveTemp();
                            hValveDate.economy_temp = stat.economy_temp;
                            hValveDate.heat_temp = stat.heat_temp;
                            hValveDate.manual_temp = stat.manual_temp;
                        }
                        // Guards the index so that a short or missing period array cannot throw.
                        if(heatingValue.day_period != null && heatingValue.day_period.length > position) {
                            dayPeriod = new HeatingValveDayPeriod();
                            curPeriod = heatingValue.day_period[position];
                            // The fields are copied one by one, so dayPeriod can be edited while
                            // curPeriod keeps the device values for restoring.
                            dayPeriod.hh1 = curPeriod.hh1;
                            dayPeriod.hm1 = curPeriod.hm1;
                            dayPeriod.eh1 = curPeriod.eh1;
                            dayPeriod.em1 = curPeriod.em1;
                            dayPeriod.hh2 = curPeriod.hh2;
                            dayPeriod.hm2 = curPeriod.hm2;
                            dayPeriod.eh2 = curPeriod.eh2;
                            dayPeriod.em2 = curPeriod.em2;
                        }
                    }
                }
            }
        }
        return hValveDate != null && dayPeriod != null;
    }

    /**
     * Builds five fixed rows, plus one optional row. The titles set here are matched by string
     * equality in showWhellDialog, so a row title decides which dialog opens.
     */
    private void refreshListDate() {
        datalist.clear();
        // Only this row's title equals heating_temp_set, which makes its dialog show the two
        // temperature wheels.
        datalist.add(setItemData(
                getString(R.string.heating_temp_set),
                null,
                getString(R.string.heating_temp_desc),
                hValveDate.getHotEconTempDesc(this),
                true, false, true, true, true));
        datalist.add(setItemData(
                getString(R.string.heating_group1)+getString(R.string.heating_hot_temp),
                null,
                getString(R.string.heating_time_desc),
                dayPeriod.getHotTimePeriod1Desc(true),
                true, false, true, false, true));
        datalist.add(setItemData(
                getString(R.string.heating_group1)+getString(R.string.heating_economic_temp),
                null, null,
                dayPeriod.getEconomicTimePeriod1Desc(true),
                true, false, false, true, true));
        datalist.add(setItemData(
                getString(R.string.heating_group2)+getString(R.string.heating_hot_temp),
                null, null,
                dayPeriod.getHotTimePeriod2Desc(true),
                true, false, true, false, true));
        datalist.add(setItemData(
                getString(R.string.heating_group2)+getString(R.string.heating_economic_temp),
                null, null,
                dayPeriod.getEconomicTimePeriod2Desc(true),
                true, false, false, true, true));

        // The extra row is added only when the second economy end is not 23:59. Its show_content
        // is false, so its clickable content view is hidden and the row only shows text.
        if(dayPeriod.eh2 != 23 || dayPeriod.em2 != 59) {
            datalist.add(setItemData(null, null, "\n" + getString(R.string.heating_last_time)
                    + dayPeriod.getHotTimePeriod3Desc(true)
                    + getString(R.string.heating_hot_temp), null, false, false, true, false, false));
        }

        // The adapter is null until initSubView has run; the list is still refilled, and the
        // adapter picks it up when it is attached.
        if (paraItemAdapter != null)
            paraItemAdapter.notifyDataSetChanged();
    }

    /**
     * Rows are rebuilt only when working copies exist; otherwise the list keeps what it showed
     * before.
     */
    private void refreshUI() {
        if (refreshData()) {
            refreshListDate();
        }
    }

    /**
     * Logs each event with the object handle in hex. An info change rechecks status against
     * devInfo, a control OK closes the screen, and a control failure shows a toast.
     */
    @Override
    protected void CallbackHandler(int cmd, int param1, int param2) {
        Log.CLib.i(String.format(
                "Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d",
                cmd, param1, param2));
        super.CallbackHandler(cmd, param1, param2);
        switch (cmd) {
            case CLib.UE_INFO_MODIFY:
                checkStatus(cmd, param1, devInfo);
                break;
            case CLib.SAE_COMMON_CTRL_OK:
                finish();
                break;
            case CLib.SAE_COMMON_CTRL_FAILED:
                AlertToast.showAlert(this, getString(R.string.common_fail));
                break;
            default:
                break;
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        listview = (ListView) findViewById(R.id.listview_para);
        paraItemAdapter = new ParaItemAdapter();
        listview.setAdapter(paraItemAdapter);
        subFindViewById(R.id.view_top).setVisibility(View.VISIBLE);
        addTitleButton(getString(R.string.common_ok), new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null copies mean refreshData never found the device data, so nothing is sent and
                // the offline message is shown instead.
                if (hValveDate != null && dayPeriod != null) {
                    // mGroupHandles comes from the base activity. When it is non-empty, each
                    // handle is sent the temperatures, and its period only if that call returned
                    // RS_OK.
                    if(!MyUtils.isArrayEmpty(mGroupHandles))
                    {
                        for (int handle : mGroupHandles) {
                            if(CLib.RS_OK == CLib.ClHeatingValveTempCtrl(handle, hValveDate))
                                CLib.ClHeatingValvePeriodCtrl(handle,
                                        (byte)(position+1),
                                        dayPeriod.hh1,dayPeriod.hm1,dayPeriod.eh1,dayPeriod.em1,
                                        dayPeriod.hh2,dayPeriod.hm2,dayPeriod.eh2,dayPeriod.em2);
                        }
                        // The group path closes the screen whatever the individual calls returned.
                        finish();
                    }else {
                        // The && short-circuits: the period is sent only after the temperature
                        // call succeeds, and the screen closes only when both return RS_OK.
                        if (CLib.RS_OK == CLib.ClHeatingValveTempCtrl(handle, hValveDate)
                            && CLib.RS_OK == CLib.ClHeatingValvePeriodCtrl(handle,
                                (byte)(position+1),
                                dayPeriod.hh1,dayPeriod.hm1,dayPeriod.eh1,dayPeriod.em1,
                                dayPeriod.hh2,dayPeriod.hm2,dayPeriod.eh2,dayPeriod.em2)
                            ) {
                            finish();
                        } else {
                            AlertToast.showAlert(HeatingAutoSettingActivity.this,
                                    getString(R.string.common_fail));
                        }

                    }
                } else {
                    AlertToast.showAlert(HeatingAutoSettingActivity.this,
                            getString(R.string.sys_dev_offline));
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras must be read before setTitle, because position indexes week_array.
        getExtraData();

        // The list is created here, before onResume, so the first refreshListDate has a list to
        // clear.
        datalist = new ArrayList<Bundle>();
        setContentView(R.layout.ele_adjust_activity);
        setTitleVisibility(true);
        //所标题显示选中的周几
        setTitle(getResources().getStringArray(R.array.week_array)[position]);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on every resume before refreshUI, so device values are read again whenever the
        // screen returns to the front.
        initTempValue();
        refreshUI();
    }

    /**
     * Packs a row into the Bundle keys that getView reads. The drawable argument is stored as
     * str_desc and shown as description text when it is non-null. has_ic chooses the right icon
     * over the checkbox.
     */
    private Bundle setItemData(String title, String drawable,
                               String extDesc, String modeName,
                               boolean has_ic, boolean state,
                               boolean showDesc, boolean viewBottom,
                               boolean showContent) {
        Bundle b = new Bundle();
        b.putString("title", title);
        b.putString("str_desc", drawable);
        b.putString("ext_desc", extDesc);
        b.putString("right_set_value", modeName);
        b.putBoolean("show_right_ic", has_ic);
        b.putBoolean("check_state", state);
        b.putBoolean("show_ext", showDesc);
        b.putBoolean("show_view_long", viewBottom);
        b.putBoolean("show_content", showContent);
        return b;
    }

    private void showDialog(WheelViewDialogAttach wheelViewDialogAttach, OnClickListener okListener, String title) {
        UIHelper.showDefualtDialog(this, wheelViewDialogAttach, okListener, title);
    }

    /**
     * The row title selects the mode: the temperature title gives two temperature wheels, and any
     * other title gives hour and minute wheels. ringhtSetValue is the tapped row's value view,
     * which is updated directly on confirm.
     */
    private void showWhellDialog(final String title, final TextView ringhtSetValue) {
        WheelViewDialogAttach wheelViewDialogAttach = new WheelViewDialogAttach(this, null);
        final WheelViewDialogAttach attach = wheelViewDialogAttach;
        wheelViewDialogAttach.initWheelVisibleItems(5);
        wheelViewDialogAttach.wheel1.setVisibility(View.VISIBLE);
        wheelViewDialogAttach.wheel1.setCyclic(false);
        wheelViewDialogAttach.wheel2.setVisibility(View.VISIBLE);
        wheelViewDialogAttach.wheel2.setCyclic(false);
        wheelViewDialogAttach.wheelDesp.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        //温度
        String original_title = title;
        String dialogTitle = title;
        // In temperature mode, wheel1 edits the heat temperature and wheel2 the economy
        // temperature, each starting at its current index.
        if (original_title.equals(getString(R.string.heating_temp_set))){
            wheelViewDialogAttach.wheel1.setAdapter(getTempAdapter());
            wheelViewDialogAttach.wheel1.setLabel(MyUtils.getTempUintString(this));
            wheelViewDialogAttach.wheel1.setCurrentItem(getHeatTempId(hValveDate.heat_temp));
            wheelViewDialogAttach.wheel2.setAdapter(getTempAdapter());
            wheelViewDialogAttach.wheel2.setLabel(MyUtils.getTempUintString(this));
            wheelViewDialogAttach.wheel2.setCurrentItem(getHeatTempId(hValveDate.economy_temp));
        } else {
            // The suffix is added to the dialog title only; the title without it is still used for
            // matching, here and in the confirm listener.
            dialogTitle += getString(R.string.heating_timing);
            wheelViewDialogAttach.wheel1.setAdapter(getHourAdapter());
            wheelViewDialogAttach.wheel1.setLabel(getString(R.string.timeformat_hour));
            wheelViewDialogAttach.wheel2.setAdapter(getMinAdapter());
            wheelViewDialogAttach.wheel2.setLabel(getString(R.string.timeformat_min));
            if(original_title.equals(getString(R.string.heating_group1)+getString(R.string.heating_hot_temp))){
                // The tip has "@" replaced with the earliest allowed time. For the first hot start
                // that is 00:00; each later point uses the time before it.
                wheelViewDialogAttach.wheelDesp.setText(getString(R.string.heating_dialog_time_tip).replaceAll("@", "00:00"));
                wheelViewDialogAttach.wheel1.setCurrentItem(dayPeriod.hh1);
                // The minute is turned into an index by dividing by 10, for example 40 becomes
                // index 4.
                wheelViewDialogAttach.wheel2.setCurrentItem(dayPeriod.hm1 / 10);
            } else if(original_title.equals(getString(R.string.heating_group1)+getString(R.string.heating_economic_temp))){
                wheelViewDialogAttach.wheelDesp.setText(getString(R.string.heating_dialog_time_tip).replaceAll("@", dayPeriod.getHotTime1()));
                wheelViewDialogAttach.wheel1.setCurrentItem(dayPeriod.eh1);
                wheelViewDialogAttach.wheel2.setCurrentItem(dayPeriod.em1 / 10);
            } else if(original_title.equals(getString(R.string.heating_group2)+getString(R.string.heating_hot_temp))){
                wheelViewDialogAttach.wheelDesp.setText(getString(R.string.heating_dialog_time_tip).replaceAll("@", dayPeriod.getEconomicTime1()));
                wheelViewDialogAttach.wheel1.setCurrentItem(dayPeriod.hh2);
                wheelViewDialogAttach.wheel2.setCurrentItem(dayPeriod.hm2 / 10);
            } else if(original_title.equals(getString(R.string.heating_group2)+getString(R.string.heating_economic_temp))){
                wheelViewDialogAttach.wheelDesp.setText(getString(R.string.heating_dialog_time_tip).replaceAll("@", dayPeriod.getHotTime2()));
                wheelViewDialogAttach.wheel1.setCurrentItem(dayPeriod.eh2);
                wheelViewDialogAttach.wheel2.setCurrentItem(dayPeriod.em2 / 10);
            }
        }

        // The confirm listener stores the chosen wheel values into the working copies. It rejects
        // a time that is not after the previous point, then moves later points forward and
        // refreshes the rows.
        showDialog(attach, new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (title.equals(getString(R.string.heating_temp_set))){
                    // Turns a wheel index back into tenths. For example, with a minimum of 5 and a
                    // step of 0.5, index 33 gives 21.5 and is stored as 215.
                    hValveDate.heat_temp = (short)((HeatingValveStat.HEATING_TEMP_MIN+attach.wheel1.getCurrentItems()*HeatingValveStat.HEATING_TEMP_STUP)*10);
                    hValveDate.economy_temp = (short)((HeatingValveStat.HEATING_TEMP_MIN+attach.wheel2.getCurrentItems()*HeatingValveStat.HEATING_TEMP_STUP)*10);
                    ringhtSetValue.setText(hValveDate.getHotEconTempDesc(HeatingAutoSettingActivity.this));
                } else if(title.equals(getString(R.string.heating_group1)+getString(R.string.heating_hot_temp))){
                    dayPeriod.hh1 = (byte) attach.wheel1.getCurrentItems();
                    dayPeriod.hm1 = (byte)(attach.wheel2.getCurrentItems()*10);
                    // The first hot start must be after 00:00. On rejection the device value from
                    // curPeriod is restored, not the previous edit, and the method returns without
                    // rebuilding the rows.
                    if((dayPeriod.hh1*60 + dayPeriod.hm1) <= 0){
                        AlertToast.showAlert(HeatingAutoSettingActivity.this, getString(R.string.heating_end_time_tip));
                        dayPeriod.hh1 = curPeriod.hh1;
                        dayPeriod.hm1 = curPeriod.hm1;
                        return;
                    }
                    ringhtSetValue.setText(dayPeriod.getHotTimePeriod1Desc(true));
                } else if(title.equals(getString(R.string.heating_group1)+getString(R.string.heating_economic_temp))){
                    dayPeriod.eh1 = (byte) attach.wheel1.getCurrentItems();
                    dayPeriod.em1 = (byte)(attach.wheel2.getCurrentItems()*10);
                    // The end must be strictly later in minutes of the day, so a hot start of
                    // 06:30 with an economy time of 06:30 is rejected.
                    if((dayPeriod.eh1*60 + dayPeriod.em1) <= (dayPeriod.hh1*60 + dayPeriod.hm1)){
                        AlertToast.showAlert(HeatingAutoSettingActivity.this, getString(R.string.heating_end_time_tip));
                        dayPeriod.eh1 = curPeriod.eh1;
                        dayPeriod.em1 = curPeriod.em1;
                        return;
                    }
                    ringhtSetValue.setText(dayPeriod.getEconomicTimePeriod1Desc(true));
                } else if(title.equals(getString(R.string.heating_group2)+getString(R.string.heating_hot_temp))){
                    dayPeriod.hh2 = (byte) attach.wheel1.getCurrentItems();
                    dayPeriod.hm2 = (byte)(attach.wheel2.getCurrentItems()*10);
                    // The second hot start must follow the first economy time.
                    if((dayPeriod.hh2*60 + dayPeriod.hm2) <= (dayPeriod.eh1*60 + dayPeriod.em1)){
                        AlertToast.showAlert(HeatingAutoSettingActivity.this, getString(R.string.heating_end_time_tip));
                        dayPeriod.hh2 = curPeriod.hh2;
                        dayPeriod.hm2 = curPeriod.hm2;
                        return;
                    }
                    ringhtSetValue.setText(dayPeriod.getHotTimePeriod2Desc(true));
                } else if(title.equals(getString(R.string.heating_group2)+getString(R.string.heating_economic_temp))){
                    dayPeriod.eh2 = (byte) attach.wheel1.getCurrentItems();
                    dayPeriod.em2 = (byte)(attach.wheel2.getCurrentItems()*10);
                    // The second economy time must follow the second hot start.
                    if((dayPeriod.eh2*60 + dayPeriod.em2) <= (dayPeriod.hh2*60 + dayPeriod.hm2)){
                        AlertToast.showAlert(HeatingAutoSettingActivity.this, getString(R.string.heating_end_time_tip));
                        dayPeriod.eh2 = curPeriod.eh2;
                        dayPeriod.em2 = curPeriod.em2;
                        return;
                    }
                    ringhtSetValue.setText(dayPeriod.getEconomicTimePeriod2Desc(true));
                }

                // Keep the four time points strictly increasing
                if((dayPeriod.hh1*60 + dayPeriod.hm1) <= 0)
                    dayPeriod.hm1 = 10;
                // When the first economy time is not after the first hot start, it moves to the
                // hot start plus 10 minutes. Past 50 minutes this carries into the next hour, so
                // 08:50 becomes 09:00, and it is capped at 23:50.
                if((dayPeriod.eh1*60 + dayPeriod.em1) <= (dayPeriod.hh1*60 + dayPeriod.hm1)) {
                    dayPeriod.eh1 = dayPeriod.hh1;
                    dayPeriod.em1 = (byte) (dayPeriod.hm1 + 10);
                    if(dayPeriod.em1>50) {
                        dayPeriod.em1 = 0;
                        dayPeriod.eh1++;
                    }
                    if(dayPeriod.eh1 > 23) {
                        dayPeriod.eh1 = 23;
                        dayPeriod.em1 = 50;
                    }
                }
                // The same push applies to the second hot start, relative to the first economy
                // time that may have just moved.
                if((dayPeriod.hh2*60 + dayPeriod.hm2) <= (dayPeriod.eh1*60 + dayPeriod.em1)) {
                    dayPeriod.hh2 = dayPeriod.eh1;
                    dayPeriod.hm2 = (byte) (dayPeriod.em1 + 10);
                    if(dayPeriod.hm2>50) {
                        dayPeriod.hm2 = 0;
                        dayPeriod.hh2++;
                    }
                    if(dayPeriod.hh2 > 23) {
                        dayPeriod.hh2 = 23;
                        dayPeriod.hm2 = 50;
                    }
                }
                // The same push applies to the second economy time, relative to the second hot
                // start.
                if((dayPeriod.eh2*60 + dayPeriod.em2) <= (dayPeriod.hh2*60 + dayPeriod.hm2)){
                    dayPeriod.eh2 = dayPeriod.hh2;
                    dayPeriod.em2 = (byte) (dayPeriod.hm2 + 10);
                    if(dayPeriod.em2>50) {
                        dayPeriod.em2 = 0;
                        dayPeriod.eh2++;
                    }
                    if(dayPeriod.eh2 > 23) {
                        dayPeriod.eh2 = 23;
                        dayPeriod.em2 = 50;
                    }
                }

                // The whole list is rebuilt because the push above can change rows other than the
                // one whose text was just set.
                refreshListDate();
            }
        }, dialogTitle);
    }

    /**
     * Shows datalist rows; getCount and getItem read the shared list directly, so
     * notifyDataSetChanged after each rebuild keeps them in step.
     */
    private class ParaItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return datalist.size();
        }

        @Override
        public Object getItem(int nPos) {
            return datalist.get(nPos);
        }

        @Override
        public long getItemId(int nPos) {
            return nPos;
        }

        /**
         * Reuses the holder stored in the view's tag when a row view is recycled, and inflates a
         * new one only when convertView is null.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ParaItemHodler hodler = null;
            if (convertView != null) {
                hodler = (ParaItemHodler) convertView.getTag();
            } else {
                hodler = new ParaItemHodler(parent);
                convertView = hodler.itemRoot;
                convertView.setTag(hodler);
            }
            Bundle b = datalist.get(position);

            // Hiding the content view also hides the click target that setBarOnclickListenre
            // attaches to.
            if (b.getBoolean("show_content")) {
                hodler.itemContent.setVisibility(View.VISIBLE);
            } else {
                hodler.itemContent.setVisibility(View.GONE);
            }
            if (b.getBoolean("show_ext")) {
                hodler.itemExt.setVisibility(View.VISIBLE);
            } else {
                hodler.itemExt.setVisibility(View.GONE);
            }
            hodler.txvExtDesc.setText(b.getString("ext_desc"));
            hodler.title.setText(b.getString("title"));
            String desc = b.getString("str_desc");
            if (desc != null) {
                hodler.extDesc.setVisibility(View.VISIBLE);
                hodler.extDesc.setText(desc);

            } else {
                hodler.extDesc.setVisibility(View.GONE);
            }
            hodler.ringhtSetValue.setText(b.getString("right_set_value"));
            // The right icon and the checkbox are mutually exclusive; check_state is applied only
            // when the checkbox is visible.
            if (b.getBoolean("show_right_ic")) {
                hodler.rightIc.setVisibility(View.VISIBLE);
                hodler.checkbox.setVisibility(View.GONE);
            } else {
                hodler.rightIc.setVisibility(View.GONE);
                hodler.checkbox.setVisibility(View.VISIBLE);
                hodler.checkbox.setChecked(b.getBoolean("check_state"));
            }
            if (b.getBoolean("show_view_long")) {
                hodler.viewBottomLong.setVisibility(View.VISIBLE);
                hodler.viewBottomShort.setVisibility(View.GONE);
            } else {
                hodler.viewBottomLong.setVisibility(View.GONE);
                hodler.viewBottomShort.setVisibility(View.VISIBLE);
            }
            // The listener is attached again on every bind, because a recycled holder may have
            // shown another row with a different title.
            hodler.setBarOnclickListenre(b.getString("title"));
            return convertView;
        }

    }

    /**
     * Caches the child views of one inflated row, so that getView does not look them up again on
     * each bind.
     */
    private class ParaItemHodler {
        private View itemRoot;
        private RelativeLayout itemContent;
        private TextView title, ringhtSetValue;
        private ImageView rightIc;
        private CheckBox checkbox;
        private RelativeLayout itemExt;
        private TextView txvExtDesc;
        private TextView extDesc;
        private View viewBottomShort, viewBottomLong;

        public ParaItemHodler(ViewGroup parent) {
            // The row is inflated against parent without attaching it, so the ListView adds the
            // view itself.
            itemRoot = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.liststyle_heating_setting, parent, false);
            itemContent = (RelativeLayout) subFindViewById(R.id.item_content,
                    itemRoot);

            title = (TextView) subFindViewById(R.id.item_title,
                    itemRoot);
            ringhtSetValue = (TextView) subFindViewById(R.id.item_set_value,
                    itemRoot);

            rightIc = (ImageView) subFindViewById(R.id.item_right_ic,
                    itemRoot);
            checkbox = (CheckBox) subFindViewById(R.id.item_checkbox,
                    itemRoot);
            itemExt = (RelativeLayout) subFindViewById(R.id.item_ext_content,
                    itemRoot);
            txvExtDesc = (TextView) subFindViewById(R.id.txv_ext_desc, itemRoot);
            extDesc = (TextView) subFindViewById(R.id.item_desc,
                    itemRoot);
            viewBottomShort = subFindViewById(R.id.view_bottom_short, itemRoot);
            viewBottomLong = subFindViewById(R.id.view_bottom_long, itemRoot);

        }

        /**
         * The click passes this row's title and value view; showWhellDialog uses the title to pick
         * its mode and the view to show the confirmed value.
         */
        private void setBarOnclickListenre(final String title) {
            itemContent.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showWhellDialog(title, ringhtSetValue);
                }
            });
        }
    }
}
