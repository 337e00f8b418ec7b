/*
 * An Android screen that creates a new recording timer or edits an existing one on the device
 * given by the slave_handle extra. onCreate reads the extras and wires the save button, and the
 * first onStart fills the four text views from the extras (edit) or from Timer.setDefault (add).
 * The name, start time, duration and week/date dialogs each write a string back into one of those
 * views, and picking a date or weekdays switches is_once. On save, getInfo parses the views into a
 * VrtItem, CLib adds or modifies it with the current zone, and the screen finishes.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.Timer;
import com.ixnezo.clib.VrtItem;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.utils.wheel.OnWheelScrollListener;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.EditTextEnterFilter;
import com.ixnezo.view.EditTextWatcher;
import com.ixnezo.view.TimerTextWatcher;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * SimpleDateFormat is built here without an explicit Locale, which is what this lint suppression
 * covers.
 */
@SuppressLint("SimpleDateFormat")
public class VideoAddTimerActivity extends BaseActivity {

    private Button butOk;

    private TextView text_timer_name;// 名称
    private TextView text_timer_last;// 持续时间
    private TextView text_timer_startTime;// 开始时间
    private TextView text_timer_week;// 重复日期

    /**
     * action 1 takes the add branch on save and 2 the edit branch; id_2 holds the edited timer's
     * id from the extras.
     */
    int action, id_2;
    private Bundle params;
    private boolean fieldsFilled;
    /**
     * Pieces of the "HH:mm" start and duration texts, refilled by every successful getInfo call.
     */
    String[] startTime, lastTime;
    int slave_handle;
    /**
     * The edited timer's enabled flag from the extras; getInfo always sets enable to true, so the
     * edit path puts this value back.
     */
    boolean enable;
    /**
     * True when the week view holds a "yyyy-M-d" date rather than weekday names; getInfo then
     * fills location_time instead of hour, minute and week.
     */
    boolean is_once = false;
    /**
     * Stays null until getInfo passes validation; a failed validation leaves the previous value in
     * place.
     */
    VrtItem timer = null;

    private String dialogTitle;

    /**
     * Holds the wheel dialog currently being built so its cancel button can cancel it.
     */
    private AlertDialog selfdialog;

    private void addChangingListener(WheelView wheel, final String str) {
    }

    // 将时间字符串转换成秒数
    private int getTime(String str) {
        // The month and day are unpadded to match the date text made by dateListener and init;
        // parsing uses the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d HH:mm:ss");
        Date date;
        try {
            date = sdf.parse(str);
            long l = date.getTime();
            // Milliseconds since the epoch are turned into seconds and narrowed to int.
            return (int) (l / 1000);
        } catch (ParseException e) {
            e.printStackTrace();
            // An unparsable string gives 0, which getInfo stores as location_time.
            return 0;
        }
    }

    private void getViews() {

        // Caps the name length at the limit reported by CLib's configuration.
        text_timer_name.addTextChangedListener(new EditTextWatcher(ConfigUtils.getCLibInfo().limit.max_record_timer_name_len));

        butOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A name that is empty or only spaces shows a toast and nothing is saved.
                if (text_timer_name.getText() == null || text_timer_name.getText().toString().trim().equals("")) {
                    AlertToast.showAlert(VideoAddTimerActivity.this, getString(R.string.common_null_name));
                }
                else if (action == 1) {
                    // getInfo may stop at a toast without building an item, so the call below runs
                    // only when timer is set.
                    getInfo();
                    if (timer != null) {
                        // getInfo always writes is_once as false, so the screen's own mode is
                        // copied over it here.
                        timer.is_once = is_once;
                        // The result code is only logged; the screen closes whatever tet holds.
                        int tet = CLib.ClVideoRecTimerAdd(slave_handle, timer, Timer.getZone());
                        Log.CLib.i(String.format("添加定时器操作结果, tet=%d, slave_handle = %d", tet, slave_handle));
                        finish();
                    }
                }
                else if (action == 2) {
                    // When all four texts still equal the extras, nothing was changed, so a toast
                    // is shown and the screen stays open.
                    if (text_timer_name.getText().toString().equals(params.getString("name")) &&
                            text_timer_startTime.getText().toString().equals(params.getString("startTime")) &&
                            text_timer_last.getText().toString().equals(params.getString("last")) &&
                            text_timer_week.getText().toString().equals(params.getString("despWeek"))) {
                        AlertToast.showAlert(VideoAddTimerActivity.this, getString(R.string.info_008_same_timer));
                    }
                    else {
                        getInfo();
                        // getInfo resets id to 0 and enable to true; the edited timer's values
                        // replace them before the modify call.
                        timer.id = id_2;
                        timer.enable = enable;
                        timer.is_once = is_once;
                        int tet = CLib.ClVideoRecTimerModify(slave_handle, timer, Timer.getZone());
                        Log.CLib.i(String.format("修改定时器操作结果, tet=%d, slave_handle = %d", tet, slave_handle));
                        finish();
                    }
                }
            }
        });
    }

    @SuppressLint("SimpleDateFormat")
    private void init() {
        text_timer_name.setText(params.getString("name"));
        // getTextSize reports pixels while setTextSize takes sp, so the threshold of 23 is
        // compared in pixels.
        if (text_timer_week.getTextSize() > 23) {
            text_timer_week.setTextSize(13);
        }
        else {
            text_timer_week.setTextSize(14);
        }
        text_timer_last.setText(params.getString("last"));
        id_2 = params.getInt("id");

        is_once = params.getBoolean("is_once");
        // For a one-shot timer this is its start moment in epoch seconds.
        int locationTime = params.getInt("location_time");
        if (is_once) {

            // The local moment is formatted as "yyyy-M-d H:mm" and split on its single space: the
            // date goes into the week view and the time into the start view, the same two parts
            // getInfo joins back.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d H:mm");
            String time = sdf.format(new Date(locationTime * 1000L));
            String[] loctime = time.split(" ");
            text_timer_week.setText(loctime[0]);
            text_timer_startTime.setText(loctime[1]);

        }
        else {
            // A repeating timer shows the weekday description and start time exactly as passed in
            // the extras.
            text_timer_week.setText(params.getString("despWeek"));
            text_timer_startTime.setText(params.getString("startTime"));
        }
        this.enable = params.getBoolean("enable");

    }

    public void SelectDate() {
        // Opens on today's date; Calendar.DATE is the day of the month.
        new DatePickerDialog(VideoAddTimerActivity.this, dateListener, Calendar.getInstance().get(Calendar.YEAR), Calendar
                .getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DATE)).show();
    }

    /** 选择日期 */
    public DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayofMonth) {

            // The picker's month is zero-based, so March arrives as 2 and is written as "-3-",
            // matching the "yyyy-M-d" pattern getTime parses.
            is_once = true;
            text_timer_week.setText(year + "-" + (month + 1) + "-" + dayofMonth);

        }
    };

    public void getInfo() {
        // Each field is checked with all spaces removed; the first empty one shows its toast and
        // no item is built.
        if (text_timer_name.getText().toString().replace(" ", "").equals("")) {
            AlertToast.showAlert(this, getString(R.string.info_008_timer_no_name));
        }
        else if (text_timer_startTime.getText().toString().replace(" ", "").equals("")) {
            AlertToast.showAlert(this, getString(R.string.info_008_timer_no_start));
        }
        else if (text_timer_last.getText().toString().replace(" ", "").equals("")) {
            AlertToast.showAlert(this, getString(R.string.info_008_timer_no_last));
        }
        else {
            // A fresh item each call, so values from an earlier save never leak into this one.
            timer = new VrtItem();
            startTime = text_timer_startTime.getText().toString().split(":");
            lastTime = text_timer_last.getText().toString().split(":");
            try {
                int hour = Integer.parseInt(startTime[0]);
                // Duration "HH:mm" becomes total minutes, e.g. "01:30" gives 1*60+30 = 90.
                int minute = Integer.parseInt(lastTime[0]) * 60 + Integer.parseInt(lastTime[1]);
                timer.last = minute;
                // Spaces are removed from the stored name, not only trimmed at the ends.
                timer.name = text_timer_name.getText().toString().replace(" ", "");
                timer.enable = true;
                timer.is_once = false;
                timer.location_time = 0;
                timer.id = 0;

                String week = text_timer_week.getText().toString();

                if (is_once) {
                    // For a one-shot timer the date and start time are joined with seconds, e.g.
                    // date text + " 08:30:00", and parsed to epoch seconds.
                    week = week + " " + text_timer_startTime.getText().toString() + ":" + "00";
                    int loctime = getTime(week);
                    timer.location_time = loctime;
                }
                else {

                    timer.hour = hour;
                    // A repeating timer stores the start hour and minute and leaves location_time
                    // at 0.
                    timer.minute = Integer.parseInt(startTime[1]);

                    // The localized weekday text is turned into the integer form the item expects
                    // by TimeUtils.getWeekInt.
                    timer.week = TimeUtils.getWeekInt(week, getBaseContext());

                }

            } catch (Exception e) {
                e.getStackTrace();
            }
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();

        butOk = (Button) findViewById(R.id.btn_sceneedit_save);

        // desp1 to desp4 are the name, start time, duration and weekday views, in that order.
        text_timer_name = (TextView) findViewById(R.id.text_timer_desp1);
        text_timer_startTime = (TextView) findViewById(R.id.text_timer_desp2);
        text_timer_last = (TextView) findViewById(R.id.text_timer_desp3);
        text_timer_week = (TextView) findViewById(R.id.text_timer_desp4);

    }

    public void onClickLast(View view) {
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Duration dialog: an hour wheel and a minute wheel whose choice is written back as
        // "HH:mm".
        View textEntryView = inflater.inflate(R.layout.plug_time_layout, null);
        WheelView wheel = (WheelView) textEntryView.findViewById(R.id.desp);
        wheel.setLabel(getString(R.string.timer_desp_wheel_last));

        final WheelView hours = (WheelView) textEntryView.findViewById(R.id.hour);
        // The hour range reaches 24 so a full day can be chosen; the scroll listener below keeps
        // it at exactly 24:00.
        hours.setAdapter(new NumericWheelAdapter(0, 24));
        hours.setLabel(getString(R.string.timer_desp_start_hour));
        hours.setCyclic(true);

        final WheelView mins = (WheelView) textEntryView.findViewById(R.id.mins);
        mins.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
        mins.setLabel(getString(R.string.timer_desp_start_minute));
        mins.setCyclic(true);

        if (text_timer_last.getText().toString().equals("")) {
            hours.setCurrentItem(0);
            mins.setCurrentItem(0);
        }
        else {
            String[] str = text_timer_last.getText().toString().split(":");
            try {
                // A value that fails to parse leaves the wheels at their default position.
                hours.setCurrentItem(Integer.parseInt(str[0]));
                mins.setCurrentItem(Integer.parseInt(str[1]));
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
        addChangingListener(mins, getString(R.string.timer_desp_start_minute));
        addChangingListener(hours, getString(R.string.timer_desp_start_hour));
        OnWheelScrollListener tt = new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // At 24 hours the minutes are forced to 0, so the longest duration is 24:00.
                if (hours.getCurrentItems() == 24) {
                    mins.setCurrentItem(0);
                    AlertToast.showAlert(VideoAddTimerActivity.this, getString(R.string.timer_desp_most_24hours));
                }

                // 00:00 is moved to 00:01, so a duration is at least one minute.
                if (hours.getCurrentItems() == 0 && mins.getCurrentItems() == 0) {
                    mins.setCurrentItem(1);
                    AlertToast.showAlert(VideoAddTimerActivity.this, getString(R.string.timer_desp_least_1min));
                }

            }
        };
        hours.addScrollingListener(tt);
        mins.addScrollingListener(tt);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(textEntryView);
        selfdialog = builder.create();
        selfdialog.setButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String str_hours, str_mins;
                // Both parts are zero-padded to two digits, e.g. 1 hour 5 minutes gives "01:05",
                // the form getInfo splits on ':'.
                if (hours.getCurrentItems() < 10) {
                    str_hours = "0" + hours.getCurrentItems();
                }
                else {
                    str_hours = hours.getCurrentItems() + "";
                }
                if (mins.getCurrentItems() < 10) {
                    str_mins = "0" + mins.getCurrentItems();
                }
                else {
                    str_mins = mins.getCurrentItems() + "";
                }
                String end = str_hours + ":" + str_mins;
                dialogTitle = end;
                text_timer_last.setText(dialogTitle);

            }
        });
        selfdialog.setButton2(getString(R.string.common_cancle), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                selfdialog.cancel();
            }
        });
        selfdialog.show();
    }

    public void onClickSelectDays(View view) {
        // The current week text is turned into seven flags ordered Monday to Sunday, the same
        // order as the items below.
        final boolean[] isChecked = TimeUtils.weekStrToBoolean(text_timer_week.getText().toString(), getBaseContext());

        new AlertDialog.Builder(this)
                .setIcon(null)
                .setTitle(getString(R.string.timer_desp_repeat))
                .setMultiChoiceItems(
                        new String[] { getString(R.string.timer_week_mon2), getString(R.string.timer_week_tues2),
                                getString(R.string.timer_week_wed2), getString(R.string.timer_week_thur2), getString(R.string.timer_week_fri2),
                                getString(R.string.timer_week_sat2), getString(R.string.timer_week_sun2) }, isChecked,
                        new DialogInterface.OnMultiChoiceClickListener() {

                            // Nothing is done per click; Android's dialog updates the passed
                            // isChecked array itself, and the OK handler reads it.
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {

                            }
                        }).setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Picking weekdays turns the timer back into a repeating one. The neutral
                        // button shows the date picker; a picked date turns it into a one-shot
                        // timer and replaces the week text.
                        is_once = false;
                        String str = TimeUtils.weekBooleanToStr(isChecked, getBaseContext());
                        text_timer_week.setText(str);
                        // Weekday text longer than 20 characters is drawn one size smaller.
                        if (str.length() > 20) {
                            text_timer_week.setTextSize(13);
                        }
                        else {
                            text_timer_week.setTextSize(14);
                        }
                    }
                }).setNeutralButton(getString(R.string.timer_choose_day), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Choosing a date goes through dateListener, which sets is_once and
                        // overwrites the week text.
                        SelectDate();

                    }
                }).setNegativeButton(getString(R.string.common_cancle), null).show();

    }

    /**
     * Start time dialog: same wheels as the duration dialog but with hours 0 to 23.
     */
    public void onClickStart(View view) {
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View textEntryView = inflater.inflate(R.layout.plug_time_layout, null);
        WheelView wheel = (WheelView) textEntryView.findViewById(R.id.desp);
        wheel.setLabel(getString(R.string.timer_desp_start));

        final WheelView hours = (WheelView) textEntryView.findViewById(R.id.hour);
        hours.setAdapter(new NumericWheelAdapter(0, 23));
        hours.setLabel(getString(R.string.timer_desp_start_hour));
        hours.setCyclic(true);

        final WheelView mins = (WheelView) textEntryView.findViewById(R.id.mins);
        mins.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
        mins.setLabel(getString(R.string.timer_desp_start_minute));
        mins.setCyclic(true);

        if (text_timer_startTime.getText().toString().equals("")) {
            // An empty start field preselects the current local time.
            Calendar c = Calendar.getInstance();
            int h = c.get(Calendar.HOUR_OF_DAY);
            int m = c.get(Calendar.MINUTE);
            hours.setCurrentItem(h);
            mins.setCurrentItem(m);
        }
        else {
            String[] str = text_timer_startTime.getText().toString().split(":");
            try {
                hours.setCurrentItem(Integer.parseInt(str[0]));
                mins.setCurrentItem(Integer.parseInt(str[1]));
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
        addChangingListener(mins, getString(R.string.timer_desp_start_minute));
        addChangingListener(hours, getString(R.string.timer_desp_start_hour));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setView(textEntryView);
        selfdialog = builder.create();
        selfdialog.setButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String str_hours, str_mins;
                // Zero-padded like the duration, e.g. 9:07 becomes "09:07".
                if (hours.getCurrentItems() < 10) {
                    str_hours = "0" + hours.getCurrentItems();
                }
                else {
                    str_hours = hours.getCurrentItems() + "";
                }
                if (mins.getCurrentItems() < 10) {
                    str_mins = "0" + mins.getCurrentItems();
                }
                else {
                    str_mins = mins.getCurrentItems() + "";
                }
                String end = str_hours + ":" + str_mins;
                dialogTitle = end;
                text_timer_startTime.setText(dialogTitle);
            }
        });

        selfdialog.setButton2(getString(R.string.common_cancle), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                selfdialog.cancel();
            }
        });
        selfdialog.show();

    }

    public void onClickWriteDesp(View view) {
        LayoutInflater factory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Name dialog reusing a generic rename layout; its title and hint are replaced for a timer
        // name.
        final View textEntryView = factory.inflate(R.layout.changenick, null);
        TextView changeNickTitle = (TextView) textEntryView.findViewById(R.id.text_device_chgnick);
        changeNickTitle.setText(getString(R.string.timer_input_desp));
        final EditText editName = (EditText) textEntryView.findViewById(R.id.edt_device_nickname);
        editName.addTextChangedListener(new TimerTextWatcher());
        // 限制EditText输入特殊字符
        editName.setFilters(new InputFilter[] { new EditTextEnterFilter(getBaseContext(), editName.getText().toString()) });
        editName.setHint(getString(R.string.timer_input_hint));
        editName.setText(text_timer_name.getText());
        editName.setSingleLine();
        editName.setSelection(editName.getText().length());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setView(textEntryView);
        // Not cancelable, so the dialog closes only through its buttons.
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String end = (editName.getText().toString());
                // Spaces are stripped, matching how getInfo stores the name; an empty result keeps
                // the old name and shows a toast.
                end = end.replace(" ", "");
                if (end.length() == 0) {
                    AlertToast.showAlert(VideoAddTimerActivity.this, getString(R.string.info_008_timer_no_name));
                }
                else {
                    text_timer_name.setText(end);
                    text_timer_name.setTextSize(14);
                }
            }
        }).setNegativeButton(getString(R.string.common_cancle), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        builder.show(); // 让弹出框显示
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plug_timer);

        params = this.getIntent().getExtras();
        // slave_handle defaults to 0 when absent; action has no explicit default, so the getInt
        // default of 0 takes neither save branch.
        slave_handle = params.getInt("slave_handle", 0);
        action = params.getInt("action");
        // getViews needs the views bound by initSubView.
        getViews();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only the first onStart fills the fields, from the extras (edit) or from the defaults
        // (add), so returning to the screen keeps unsaved changes.
        if (fieldsFilled) {
            return;
        }
        fieldsFilled = true;
        // Edit mode fills the fields from the extras; add mode lets Timer.setDefault fill them,
        // passing the "num" extra along.
        if (action == 2) {
            setTitle(getString(R.string.edit_timer_title));
            init();
        }
        else {
            setTitle(getString(R.string.plug_time_add));
            Timer.setDefault(this.getBaseContext(), text_timer_name, text_timer_startTime, text_timer_last, text_timer_week, params.getInt("num"));
        }
    }

}
