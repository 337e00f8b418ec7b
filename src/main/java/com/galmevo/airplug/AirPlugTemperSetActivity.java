/*
 * Lets the user view and edit an hourly temperature curve for the device found by the handle in
 * the launching intent, then sends it to the device. onStart resets the per-hour memory in
 * localCurves and loads the device's first curve, or a default one, picking heat or cool mode from
 * its points. setTemperSetShow then draws the time label, the week selection and one vertical seek
 * bar per hour. Moving a bar updates both tempCurve and localCurves, the time dialog rebuilds
 * tempCurve from localCurves for a new hour range, and the save button normalises the curve and
 * sends it through CLib.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.AcTempCurve;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.TempCurve;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.CustomVerticalSeekBar;
import com.ixnezo.view.WeekSelectView;

import java.text.DecimalFormat;

public class AirPlugTemperSetActivity extends BaseActivity {
    private Button btn_temperset_save;
    private View modeSwich;
    private TextView txt_temperset_time;
    private TextView txt_cool;
    private TextView txt_heat;
    private Bundle Extras;
    LinearLayout lin_vseekbars;

    private DevInfo dev;
    private int handle;
    /**
     * True for heat and false for cool; it decides the flag (3 or 2) written into curve points and
     * how the mode switch looks.
     */
    private boolean modeIsHeat;
    private static final boolean HEAT = true;
    private static final boolean COOL = false;
    /**
     * The curve being edited; point i stands for hour (begin_hour + i) % 24, one point per hour.
     */
    private AcTempCurve tempCurve;
    private TempCurve[] curves;
    private View rel_temperset_time;
    private WeekSelectView weekSelectView;
    /**
     * Set only for a full-day curve, where bar 0 and bar 24 show the same hour and setSeekBars
     * keeps them in step.
     */
    private CustomVerticalSeekBar seekBar0;
    private CustomVerticalSeekBar seekBar25;
    private TextView txt_top25;
    private TextView txt_top0;
    private DecimalFormat nf = new DecimalFormat("00");
    /**
     * Remembers temperature and flag per hour of the day in slots 0 to 23, so values survive when
     * the time range changes; no hour maps to slot 24.
     */
    private TempCurve[] localCurves = new TempCurve[25];

    /**
     * Builds a 22:00 to 08:00 curve of 11 hourly points and also writes each point's temperature
     * into localCurves, so localCurves must already be filled, as onStart does. Temperatures rise
     * by one every three points from a base of 26 for heat or 24 for cool: in cool mode hours 22,
     * 23 and 0 get 24, hours 1 to 3 get 25 and hours 4 to 8 get 26.
     */
    private AcTempCurve getDefaultTemperCurve() {
        tempCurve = new AcTempCurve();

        tempCurve.id = 1;
        tempCurve.time_period = 60;
        tempCurve.begin_hour = 22;
        tempCurve.end_hour = 8;
        tempCurve.count = 11;
        tempCurve.week = 0x0;

        tempCurve.curves = new TempCurve[tempCurve.count];
        for (int i = 0; i < tempCurve.count; i++) {
            TempCurve curve = new TempCurve();
            // Wraps past midnight, e.g. i = 2 gives (22 + 2) % 24 = 0.
            curve.time = (byte) ((tempCurve.begin_hour + i) % 24);
            int temp = 24;

            if (modeIsHeat) {
                curve.flag = 3;
                temp = 26;
            } else {
                curve.flag = 2;
                temp = 24;
            }

            if (i < 3) {
                curve.tmp = (byte) temp;
            } else if (i < 6) {
                curve.tmp = (byte) (temp + 1);
            } else {
                curve.tmp = (byte) (temp + 2);
            }

            tempCurve.curves[i] = curve;

            localCurves[(tempCurve.begin_hour + i) % 24].tmp = curve.tmp;
        }

        return tempCurve;
    }

    /**
     * Room temperature below which a curve with no mode points starts in heat mode; the shown code
     * returns 16 for every device.
     */
    private int getLowTrigRoomtemp() {
        if (dev != null && dev.airPlug != null) {

        } else if (dev != null && dev.com_udp_info != null) {

        }

        return 16;
    }

    /**
     * Loads the device and its curve, picks the mode, copies the points into localCurves and draws
     * the screen; an offline or unknown device goes to checkStatus instead and nothing is drawn.
     */
    private void getTemperCurveData() {
        int pointType = 0;

        dev = MyUtils.getDevByHandle(handle, isPhoneUser);

        if (dev != null && dev.is_online) {
            if (dev != null && dev.airPlug != null &&
                    dev.airPlug.is_support_temp_curve &&
                    dev.airPlug.tempCurve != null &&
                    dev.airPlug.tempCurve.length > 0) {
                // Only the first curve the device reports is edited. When the device has none, a
                // tempCurve from an earlier load is kept, and the default is built only when
                // tempCurve is null.
                tempCurve = dev.airPlug.tempCurve[0];
            }

            if (tempCurve == null) {
                tempCurve = getDefaultTemperCurve();
            }

            TempCurve[] curves = tempCurve.curves;
            if (curves != null) {
                // The first point flagged 2 (cool) or 3 (heat) sets the mode; points with any
                // other flag are skipped.
                for (int i = 0; i < tempCurve.count; i++) {
                    TempCurve curv = curves[i];

                    if (curv != null) {
                        if (curv.flag == 2) {
                            pointType = 2;
                            break;
                        } else if (curv.flag == 3) {
                            pointType = 3;
                            break;
                        }
                    }
                }
            }

            if (pointType != 0) {
                if (pointType == 2) {
                    modeIsHeat = COOL;
                } else if (pointType == 3) {
                    modeIsHeat = HEAT;
                }
            } else {
                // With no mode point, a room_temp of 14 is below 16 and gives heat; 16 or more, or
                // no airPlug, gives cool.
                if (dev.airPlug != null && dev.airPlug.room_temp < getLowTrigRoomtemp()) {
                    modeIsHeat = HEAT;
                } else {
                    modeIsHeat = COOL;
                }
            }

            // Copies each point to its hour slot; with begin_hour 22, point 3 goes to slot 1.
            if (curves != null) {
                for (int i = 0; i < tempCurve.count; i++) {
                    int index = (tempCurve.begin_hour + i) % 24;

                    for (int j = 0; j < localCurves.length; j++) {
                        if (j == index) {
                            localCurves[j].tmp = curves[i].tmp;
                            localCurves[j].flag = curves[i].flag;
                            localCurves[j].time = (byte) index;
                        }
                    }
                }
            }

            setMode(modeIsHeat);
            setTemperSetShow();
        } else {
            checkStatus(0, handle, dev);
        }
    }

    /**
     * Uses the call that matches the device type: airPlug devices use ClAcModifyTempCurve and
     * com_udp_info devices use ClCommSetTempCurv. A null dev returns RS_OFFLINE, and a device with
     * neither returns RS_ERROR.
     */
    private int sendCmd(int handle, AcTempCurve curve) {
        int ret = CLib.RS_ERROR;
        if (dev == null) {
            ret = CLib.RS_OFFLINE;
        } else {
            if (dev.airPlug != null) {
                ret = CLib.ClAcModifyTempCurve(handle, curve);
            } else if (dev.com_udp_info != null) {
                ret = CLib.ClCommSetTempCurv(handle, curve);
            }
        }
        return ret;
    }

    private void setMode(boolean isHotMode) {
        if (isHotMode == HEAT) {
            modeSwich.setBackgroundResource(R.drawable.button_hot);
            txt_heat.setVisibility(View.VISIBLE);
            txt_cool.setVisibility(View.GONE);
        } else {
            modeSwich.setBackgroundResource(R.drawable.button_cool);
            txt_heat.setVisibility(View.GONE);
            txt_cool.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both the during-drag and the drag-finished callbacks go to setSeekBars, so the label and the
     * curve follow the bar while it moves.
     */
    private void setSeekbarListener(final int index, final CustomVerticalSeekBar bar, final TextView txt_top) {
        bar.setProgressChangeFinishListener(new CustomVerticalSeekBar.CustomSeekBarProgressListener() {
            @Override
            public void seekBarProgressListener(int progress) {
                setSeekBars(index, progress, txt_top);
            }
        });
        bar.setProgressChangeListener(new CustomVerticalSeekBar.CustomSeekBarProgressListener() {
            @Override
            public void seekBarProgressListener(int progress) {
                setSeekBars(index, progress, txt_top);
            }
        });
    }

    /**
     * Stores the current week selection into tempCurve, then clears and rebuilds one bar per
     * point.
     */
    private void setTemperBars() {
        tempCurve.week = (byte) weekSelectView.getWeek();
        lin_vseekbars.removeAllViews();

        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A full-day curve is shown with an extra bar that repeats the first hour at the end
        if (tempCurve.begin_hour == tempCurve.end_hour && tempCurve.count == 24) {
            tempCurve.count = 25;
            TempCurve[] curves = new TempCurve[tempCurve.count];

            for (int i = 0; i < 24; i++) {
                curves[i] = tempCurve.curves[i];
            }

            curves[tempCurve.count - 1] = new TempCurve();
            // The extra last entry is the same object as entry 0, so edits through either bar
            // change one point.
            curves[tempCurve.count - 1] = tempCurve.curves[0];

            tempCurve.curves = curves;
        }

        for (int i = 0; i < tempCurve.count; i++) {
            View view = inflater.inflate(R.layout.item_verseekbar, null);

            lin_vseekbars.addView(view);

            final TextView txt_top = (TextView) view.findViewById(R.id.txt_top);
            TextView txt_bottom = (TextView) view.findViewById(R.id.txt_bottom);

            txt_top.setTextColor(main_color);
            txt_bottom.setTextColor(main_color);

            if (tempCurve.curves[i] == null) {
                // Stops at the first missing point, leaving the bar just inflated with no value or
                // listener.
                return;
            }

            final CustomVerticalSeekBar vseekbar = (CustomVerticalSeekBar) view.findViewById(R.id.ver_seekbar);
            // Progress 0 to 15 maps to temperature progress + 15, that is 16 to 30, and 0 means
            // powered down (flag 1).
            vseekbar.setMaxProgress(15);
            vseekbar.setBarColor(main_color);
            vseekbar.setProgressOffset(0.68f);

            final int temper_progress;

            if (tempCurve.curves[i].flag == 1 || tempCurve.curves[i].tmp == 15) {
                txt_top.setText(getString(R.string.v3_board_power_down));
                temper_progress = 0;
            } else {
                // For example, tmp 24 shows at progress 9.
                temper_progress = tempCurve.curves[i].tmp - 15;
                txt_top.setText(MyUtils.getDisplayTemp(this, tempCurve.curves[i].tmp) + MyUtils.getTempUintString(this));
            }

            // Progress is applied 500 ms after the bar is created rather than at once.
            vseekbar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    vseekbar.setProgress(temper_progress);
                }
            }, 500);

            // Hour labels wrap at midnight, and in a full-day curve bar 24 is labelled with
            // begin_hour again.
            txt_bottom.setText("" + nf.format((tempCurve.begin_hour + i) % 24));

            setSeekbarListener(i, vseekbar, txt_top);

            // Records the two bars that show the same hour in a full-day curve so setSeekBars can
            // move them together.
            if (tempCurve.begin_hour == tempCurve.end_hour) {
                if (i == 0) {
                    seekBar0 = vseekbar;
                    txt_top0 = txt_top;
                } else if (i == 24) {
                    seekBar25 = vseekbar;
                    txt_top25 = txt_top;
                }
            }
        }
    }

    /**
     * Shows the range as HH:00~HH:00 and inserts the cross-day text when end is not after begin;
     * e.g. 22 and 8 give 22:00~, then the cross-day text, then 08:00.
     */
    private void setTemperSetShow() {
        if (tempCurve.end_hour <= tempCurve.begin_hour) {
            txt_temperset_time.setText(nf.format(tempCurve.begin_hour) + ":00~" +
                    getString(R.string.period_timer_cross_day) + nf.format(tempCurve.end_hour) + ":00");
        } else {
            txt_temperset_time.setText(nf.format(tempCurve.begin_hour) + ":00~" + nf.format(tempCurve.end_hour) + ":00");
        }
        weekSelectView.setWeek(tempCurve.week);
        setTemperBars();
    }

    /**
     * Offers start and end hours on two 0 to 23 wheels and, on confirm, rebuilds tempCurve for the
     * new range from localCurves.
     */
    private void showTimeSetDialog() {
        final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach = new CustomSlidDialog.WheelViewDialogAttach(this, null);
        wheelDialogAttach.centerView.setVisibility(View.VISIBLE);

        wheelDialogAttach.initWheelVisibleItems(5);
        wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
        wheelDialogAttach.wheel1.setCyclic(true);
        wheelDialogAttach.wheel1.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
        wheelDialogAttach.wheel1.setCurrentItem(tempCurve.begin_hour);

        wheelDialogAttach.wheel2.setVisibility(View.VISIBLE);
        wheelDialogAttach.wheel2.setCyclic(true);
        wheelDialogAttach.wheel2.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
        wheelDialogAttach.wheel2.setCurrentItem(tempCurve.end_hour);

        UIHelper.showDefualtDialog(this, wheelDialogAttach, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                byte hour_start = (byte) wheelDialogAttach.wheel1.getCurrentItems();
                byte hour_end = (byte) wheelDialogAttach.wheel2.getCurrentItems();

                // Spans shorter than 5 hours are refused, except equal start and end, which mean a
                // full day; e.g. 22 to 01 gives (1 - 22 + 24) % 24 = 3 and is refused.
                if ((hour_end - hour_start + 24) % 24 < 5) {
                    if (hour_start == hour_end) {

                    } else {
                        AlertToast.showAlert(AirPlugTemperSetActivity.this, getString(R.string.timer_type_period_min));
                        return;
                    }
                }

                tempCurve.begin_hour = hour_start;
                tempCurve.end_hour = hour_end;
                tempCurve.time_period = 60;
                // Counts hourly points including both ends, e.g. 22 to 08 gives (8 - 22 + 1 + 24)
                // % 24 = 11. Equal hours become a full day of 25 points with the start hour
                // repeated, and an end one hour before the start, such as 5 to 4, would give 0 and
                // becomes 24.
                tempCurve.count = (byte) ((tempCurve.end_hour - tempCurve.begin_hour + 1 + 24) % 24);

                if (tempCurve.end_hour == tempCurve.begin_hour) {
                    tempCurve.count = 25;
                } else if (tempCurve.end_hour - tempCurve.begin_hour == -1) {
                    tempCurve.count = 24;
                } else if (tempCurve.end_hour - tempCurve.begin_hour == 23) {
                    tempCurve.count = 24;
                }

                tempCurve.curves = new TempCurve[tempCurve.count];
                for (int i = 0; i < tempCurve.count; ++i) {
                    tempCurve.curves[i] = new TempCurve();

                    if (modeIsHeat) {
                        tempCurve.curves[i].flag = 3;
                    } else {
                        tempCurve.curves[i].flag = 2;
                    }

                    // Each new point takes its hour's remembered temperature and flag from
                    // localCurves, or 26 when that hour has no temperature yet, so bars keep their
                    // values when the range moves.
                    int index = (tempCurve.begin_hour + i) % 24;

                    for (int j = 0; j < localCurves.length; j++) {
                        if (j == index) {
                            if (localCurves[j].tmp != 0) {
                                tempCurve.curves[i].tmp = localCurves[j].tmp;
                            } else {
                                tempCurve.curves[i].tmp = 26;
                            }

                            tempCurve.curves[i].flag = localCurves[j].flag;
                            tempCurve.curves[i].time = (byte) index;
                            break;
                        }
                    }
                }

                setTemperSetShow();
            }
        }, getString(R.string.period_set));
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        int id = v.getId();

        tempCurve.week = (byte) weekSelectView.getWeek();

        if (id == R.id.rel_temperset_time) {
            showTimeSetDialog();
        } else if (id == R.id.modeSwich) {
            // Toggling only changes the switch here; points get the new mode flag when a bar is
            // moved or on save.
            modeIsHeat = !modeIsHeat;
            setMode(modeIsHeat);
        } else if (id == R.id.btn_temperset_save) {
            tempCurve.enable = true;
            tempCurve.id = 1;
            tempCurve.time_period = 60;

            // Stays disabled on success because the activity finishes, and is enabled again on
            // each failure path.
            btn_temperset_save.setEnabled(false);

            // Kept so that the curve shown on screen, including the 25-point full-day form, can be
            // restored if the save is refused or fails.
            TempCurve[] shownCurves = tempCurve.curves;
            int shownCount = tempCurve.count;

            // A full-day curve goes to the device as 24 points, dropping the repeated last bar.
            if (tempCurve.begin_hour == tempCurve.end_hour) {
                tempCurve.count = 24;
                TempCurve[] curves = new TempCurve[tempCurve.count];

                for (int i = 0; i < tempCurve.count; i++) {
                    curves[i] = tempCurve.curves[i];
                }

                tempCurve.curves = curves;
            }

            int mode;
            if (modeIsHeat) {
                mode = 3;
            } else {
                mode = 2;
            }

            // Every point that is not powered down gets the current mode: 3 for heat, 2 for cool.
            for (TempCurve curve : tempCurve.curves) {
                if (curve != null && curve.flag != 1) {
                    curve.flag = (byte) mode;
                }
            }

            boolean found_mode_tmp = false;
            for (TempCurve curve : tempCurve.curves) {
                if (curve != null && curve.flag != 1) {
                    found_mode_tmp = true;
                    break;
                }
            }

            // A curve whose points are all powered down is refused, and nothing is sent.
            if (!found_mode_tmp) {
                AlertToast.showAlert(this, getString(R.string.timer_type_period_set_temp));
                tempCurve.curves = shownCurves;
                tempCurve.count = (byte) shownCount;
                btn_temperset_save.setEnabled(true);
                return;
            }

            // On RS_OK the screen closes; any other result restores the shown curve, enables the
            // button again and shows the error.
            int ret = sendCmd(handle, tempCurve);
            if (ret != CLib.RS_OK) {
                tempCurve.curves = shownCurves;
                tempCurve.count = (byte) shownCount;
                btn_temperset_save.setEnabled(true);
                CLib.showRSErro(getBaseContext(), ret);
            } else {
                finish();
            }
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        txt_cool = (TextView) findViewById(R.id.coolTv);
        txt_heat = (TextView) findViewById(R.id.heatTv);
        modeSwich = findViewById(R.id.modeSwich);
        ImageView img_right_arrow = (ImageView) findViewById(R.id.img_item_arrow);
        rel_temperset_time = findViewById(R.id.rel_temperset_time);
        txt_temperset_time = (TextView) findViewById(R.id.txt_temperset_time);
        btn_temperset_save = (Button) findViewById(R.id.btn_temperset_save);
        weekSelectView = (WeekSelectView) findViewById(R.id.weekSelectView);

        setSubViewOnClickListener(btn_temperset_save);
        setSubViewOnClickListener(rel_temperset_time);
        lin_vseekbars = (LinearLayout) findViewById(R.id.lin_vseekbars);

        img_right_arrow.setColorFilter(main_color);
        txt_temperset_time.setTextColor(main_color);
        setOnClickListner(modeSwich);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.air_plug_tmperset);

        Extras = getIntent().getExtras();
        if (Extras != null) {
            handle = Extras.getInt("handle", 0);
        }
        setMode(modeIsHeat);
        setTitle(getString(R.string.temper_curve));
    }

    @Override
    protected void onStart() {
        super.onStart();

        for (int i = 0; i < localCurves.length; i++) {
            localCurves[i] = new TempCurve();
        }

        getTemperCurveData();
    }

    /**
     * Applies a bar position to point index: 0 marks the point powered down (flag 1) and keeps its
     * old tmp; otherwise tmp becomes progress + 15 and the flag follows the mode. The point's hour
     * slot in localCurves is updated as well; e.g. begin_hour 22 and index 3 update slot 1.
     */
    protected void setSeekBarDisplay(int index, int progress, TextView txt_top) {
        if (progress == 0) {
            txt_top.setText(getString(R.string.v3_board_power_down));
            tempCurve.curves[index].flag = 1;
        } else {
            txt_top.setText(MyUtils.getDisplayTemp(this, progress + 15) + MyUtils.getTempUintString(this));
            tempCurve.curves[index].flag = modeIsHeat ? (byte) 3 : (byte) 2;
            tempCurve.curves[index].tmp = (byte) (progress + 15);
        }

        int time = (tempCurve.begin_hour + index) % 24;

        for (int i = 0; i < localCurves.length; i++) {
            if (i == time) {
                localCurves[i].tmp = tempCurve.curves[index].tmp;
                localCurves[i].flag = tempCurve.curves[index].flag;
                localCurves[i].time = (byte) time;
            }
        }
    }

    /**
     * Runs on every progress change of any bar; for bars other than 0 and 24, or when the range is
     * not a full day, it only applies setSeekBarDisplay to the moved bar.
     */
    protected void setSeekBars(int index, int progress, TextView txt_top) {
        // In a full-day curve the first and last bars are the same hour and move together
        if (tempCurve.begin_hour == tempCurve.end_hour) {
            if (index == 0) {
                seekBar25.setProgress(progress);

                setSeekBarDisplay(24, progress, txt_top25);
            } else if (index == 24) {
                seekBar0.setProgress(progress);

                setSeekBarDisplay(0, progress, txt_top0);
            }
        }

        setSeekBarDisplay(index, progress, txt_top);
    }

}
