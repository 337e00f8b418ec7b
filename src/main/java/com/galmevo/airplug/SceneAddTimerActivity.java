/*
 * Adds a new scene timer or edits an existing one for the device whose handle arrives in the
 * launching intent's extras, with the extra "action" choosing the mode. onStart fills the name,
 * start time and weekday views once, either from the extras (edit) or from Timer.setDefault (add).
 * The onClick handlers open dialogs that write straight back into those views, so the views are
 * the only working copy of the timer. On save, getInfo parses the views into the shared timer
 * field, which is then passed to CLib's add or modify call.
 */
package com.galmevo.airplug;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.Timer;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.EditTextEnterFilter;
import com.ixnezo.view.EditTextWatcher;
import com.ixnezo.view.TimerTextWatcher;

import java.util.Calendar;

/**
 * Screen for creating or editing one scene timer; action 1 adds a timer and action 2 modifies the
 * one described by the extras.
 */
public class SceneAddTimerActivity extends BaseActivity {
    
    Button butOk ;
    private AlertDialog selfdialog;
    private TextView text_timer_name ;
    private TextView text_timer_startTime ;
    private TextView text_timer_last ;
    private TextView text_timer_week ;
    private TableRow rel_timer_laout ;
    /**
     * Start time text split on ":" by getInfo, so "08:30" becomes {"08","30"}.
     */
    String[] startTime ;
    String[] lastTime ;
    /**
     * Rebuilt by each getInfo call that passes validation; it stays null until the first such
     * call.
     */
    Timer timer=null ;
    /**
     * Last "HH:mm" string chosen in the start-time dialog.
     */
    private String dialogTitle;
    int slave_handle;
    /**
     * Id of the timer being edited, copied from the extras by init and written into the rebuilt
     * timer before modifying.
     */
    int id_2;
    int action ;
    /**
     * Enabled state of the timer being edited, kept so a modify does not reset it to the true that
     * getInfo sets.
     */
    boolean enable ;
    /**
     * Launch extras; also used on save to detect that an edit changed nothing.
     */
    private Bundle params;
    /**
     * Set on the first onStart so that later onStart calls, for example after returning from a
     * dialog or the background, do not overwrite the user's edits.
     */
    private boolean fieldsFilled;

    // Wheel changes are not tracked; the values are read when the dialog is confirmed.
    private void addChangingListener(final WheelView wheel, final String desp) {
    }
    

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plug_timer);
        setTitle(this.getString(R.string.scenetimer_add));
        params=getIntent().getExtras();
        // A missing handle falls back to 0; a missing action reads as 0, which matches neither
        // branch of the save handler, so saving then does nothing.
        slave_handle = params.getInt("slave_handle", 0);
        action = params.getInt("action");
        // getViews dereferences the views assigned in initSubView, so those fields must already be
        // set when this line runs.
        getViews();
    }
    

    
    
    @Override
    public void onStart()
    {
        super.onStart();
        if(fieldsFilled)
        {
            return;
        }
        fieldsFilled = true;
        // Edit mode fills the views from the extras; any other mode asks Timer.setDefault to fill
        // them, passing the "num" extra.
        if(action==2)
        {
            init();
        }
        else
        {
            Timer.setDefault(getBaseContext(),text_timer_name,text_timer_startTime,text_timer_last,text_timer_week,params.getInt("num"));
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void CallbackHandler(int cmd,int arg1 , int arg2)
    {
        super.CallbackHandler(cmd, arg1, arg2);
    }
    
    /**
     * Copies the existing timer's fields from the extras into the views and keeps its id and
     * enabled flag for the later modify call.
     */
    private void init() {
                text_timer_name.setText(params.getString("name"));
                text_timer_startTime.setText(params.getString("startTime"));
                text_timer_week.setText(params.getString("despWeek"));
                // This tests the view's current text size in pixels, not the length of the weekday
                // text; either branch then sets a new size in scaled points.
                if(text_timer_week.getTextSize()>23)
                {
                    text_timer_week.setTextSize(13);
                }
                else
                {
                    text_timer_week.setTextSize(14);
                }
                id_2=params.getInt("id");
                enable=params.getBoolean("enable");
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        butOk =(Button)findViewById(R.id.btn_sceneedit_save);
        text_timer_name = (TextView)findViewById(R.id.text_timer_desp1); 
        text_timer_startTime = (TextView)findViewById(R.id.text_timer_desp2);
        text_timer_last = (TextView)findViewById(R.id.text_timer_desp3);
        text_timer_week = (TextView)findViewById(R.id.text_timer_desp4);
        rel_timer_laout = (TableRow)findViewById(R.id.tableRow3);
    }
    
    private void getViews() {
        // Limits the name field using the scene timer name length from the CLib configuration.
        text_timer_name.addTextChangedListener(new EditTextWatcher(ConfigUtils.getCLibInfo().limit.max_scene_timer_name_len));
        rel_timer_laout.setVisibility(View.GONE);
        butOk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Rejects a name that is empty or only whitespace before either mode runs.
                if(text_timer_name.getText()==null || text_timer_name.getText().toString().trim().equals(""))
                {
                    AlertToast.showAlert(SceneAddTimerActivity.this,getString(R.string.common_null_name));
                    return ;
                }
                if (action == 1)
                {
                    getInfo();
                    // getInfo leaves timer untouched when its own validation fails, so this check
                    // only skips the call while no timer has been built yet.
                    if (timer != null) {
                        int ret = CLib.ClSceneTimerAdd(timer, slave_handle);
                        Log.CLib.i(String.format("添加情景定时器操作结果: ret=%d, slave_handle = %d", ret, slave_handle));
                        // On success the screen closes; on failure it stays open so the user can
                        // retry.
                        if (ret == CLib.RS_OK) {
                            AlertToast.showAlert(SceneAddTimerActivity.this,getString(R.string.common_success));
                            SceneAddTimerActivity.this.finish();
                        } else {
                            AlertToast.showAlert(SceneAddTimerActivity.this,getString(R.string.common_fail));
                        }

                    }
                }
                else if(action == 2)
                {
                    // If name, start time and weekday text all still equal the extras, the user is
                    // told the timer is unchanged and no modify call is made.
                    if(
                            text_timer_name.getText().toString().equals(params.getString("name")) &&
                            text_timer_startTime.getText().toString().equals(params.getString("startTime")) &&
                            text_timer_week.getText().toString().equals(params.getString("despWeek"))
                      )
                    {
                        AlertToast.showAlert(SceneAddTimerActivity.this, getString(R.string.info_008_same_timer));
                    }
                    else
                    {
                        getInfo();
                        // getInfo always sets id 0 and enable true, so the original id and enabled
                        // state are restored here before modifying.
                        timer.id=id_2;
                        timer.enable=enable;
                        int ret = CLib.ClSceneTimerModify(timer,slave_handle);
                        Log.CLib.i(String.format("修改情景定时器操作结果, tet=%d, slave_handle = %d", ret, slave_handle));
                        // The screen is finished before the result toast, so the edit closes
                        // whether or not the modify succeeded.
                        SceneAddTimerActivity.this.finish();
                        if (ret == CLib.RS_OK) {
                            AlertToast.showAlert(SceneAddTimerActivity.this,getString(R.string.common_success));
                        } else {
                            AlertToast.showAlert(SceneAddTimerActivity.this,getString(R.string.common_fail));
                         }
                    }
                 }
                
            }
        });
    }
    
    
    /**
     * Checks that name and start time are not blank after removing spaces, then builds a fresh
     * Timer from the views; on a failed check it shows a toast and leaves the timer field as it
     * was.
     */
    public void getInfo()
    {
        if(text_timer_name.getText().toString().replace(" ", "").equals(""))
        {
            AlertToast.showAlert(this, getString(R.string.info_008_timer_no_name));
            return ;
        }
        if(text_timer_startTime.getText().toString().replace(" ", "").equals(""))
        {
            AlertToast.showAlert(this, getString(R.string.info_008_timer_no_start));
            return ;
        }
        
            // Timer is assigned before parsing, so a parse failure leaves a non-null timer holding
            // only the fields set before the exception.
            timer = new Timer() ;
            startTime=text_timer_startTime.getText().toString().split(":");
            lastTime = text_timer_last.getText().toString().split(":");
            try
            {
                String week_tmp = text_timer_week.getText().toString();
                // For "07:45" this gives hour 7 and minute 45; a string without ":" throws on
                // startTime[1] and is caught below.
                int startH_t=Integer.parseInt(startTime[0]);
                timer.hour=startH_t ;
                timer.minute=Integer.parseInt(startTime[1]);
                // Weekday text is turned back into the integer form by TimeUtils, the inverse of
                // the text shown in the weekday view.
                timer.week=TimeUtils.getWeekInt(week_tmp, getBaseContext());
                // Stored name has every space removed, so "Morning Lamp" is saved as
                // "MorningLamp".
                timer.name=text_timer_name.getText().toString().replace(" ", "");
                timer.enable=true;
                timer.id=0 ;
            }
           catch(Exception e)
          {
               e.getStackTrace();
          }
        
        
    }
    public void onClickLast(View v)
    {
    }
    
    public void onClickSelectDays(View v)
    {
        // Converts the weekday text into seven checked flags, Monday first, matching the item
        // order below.
        boolean[] is = TimeUtils.weekStrToBoolean(text_timer_week.getText().toString(), getBaseContext());
        // AlertDialog updates the checked-items array in place as boxes are toggled, which is why
        // the item listener can stay empty and OK reads the array directly.
        new AlertDialog.Builder(this)
        .setIcon(null)
        .setTitle(getString(R.string.timer_desp_repeat))
        .setMultiChoiceItems(new String[]{getString(R.string.timer_week_mon2), getString(R.string.timer_week_tues2), getString(R.string.timer_week_wed2), getString(R.string.timer_week_thur2), getString(R.string.timer_week_fri2), getString(R.string.timer_week_sat2), getString(R.string.timer_week_sun2)}, is,
                new DialogInterface.OnMultiChoiceClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which,
                            boolean isChecked) {
                        
                    }
                })
                .setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel discards the toggles because only OK converts the array back to
                        // text.
                        String timer_week_t = TimeUtils.weekBooleanToStr(is, getBaseContext());
                        text_timer_week.setText(timer_week_t);
                        text_timer_week.setText(timer_week_t);
                        // Longer weekday descriptions (over 20 characters) get the smaller
                        // 13-point size so they fit the row.
                        if(timer_week_t.length()>20)
                        {
                            text_timer_week.setTextSize(13);
                        }
                        else
                        {
                            text_timer_week.setTextSize(14);
                        }
                    }
                }).setNegativeButton(getString(R.string.common_cancle), null).show();
    }
    
    /**
     * Shows hour and minute wheels for choosing the start time and writes the choice back as
     * zero-padded "HH:mm".
     */
    public void onClickStart(View v)
    {
            LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View startTime = inflater.inflate(R.layout.plug_time_layout,null);
            WheelView desp_start= (WheelView)startTime.findViewById(R.id.desp);
            desp_start.setLabel(getString(R.string.timer_desp_start));
            final WheelView hour_start= (WheelView)startTime.findViewById(R.id.hour);
            // Hours run 0 to 23 and minutes 0 to 59, both cyclic, so the item index equals the
            // value shown.
            hour_start.setAdapter(new NumericWheelAdapter(0, 23));
            hour_start.setLabel(getString(R.string.timer_desp_start_hour));
            hour_start.setCyclic(true);
            final WheelView minutes_start = (WheelView)startTime.findViewById(R.id.mins);
            minutes_start.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
            minutes_start.setLabel(getString(R.string.timer_desp_start_minute));
            minutes_start.setCyclic(true);
            // An empty start field seeds the wheels from the current clock time; otherwise the
            // existing "HH:mm" text is parsed.
            if(text_timer_startTime.getText().toString().equals(""))
            {
                Calendar c = Calendar.getInstance();
                int hour = c.get(Calendar.HOUR_OF_DAY);
                int minutes = c.get(Calendar.MINUTE);
                hour_start.setCurrentItem(hour);
                minutes_start.setCurrentItem(minutes);
            }
            else
            {
                String[] start = text_timer_startTime.getText().toString().split(":");
                // Unparseable text is ignored here, leaving the wheels at their default positions.
                try
                {
                    hour_start.setCurrentItem(Integer.parseInt(start[0]));
                    minutes_start.setCurrentItem(Integer.parseInt(start[1]));
                }
                catch(Exception e)
                {
                    e.getStackTrace();
                }
            }
            
            addChangingListener(minutes_start,getString(R.string.timer_desp_start_minute));
            addChangingListener(hour_start,getString(R.string.timer_desp_start_hour));
            
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setView(startTime);
            selfdialog=dialog.create();
            selfdialog.setButton(getString(R.string.common_ok), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which) {
                    String hour_str_start=null ;
                    String m_str = null;
                    // Pads single digits, so hour 7 and minute 5 become "07:05", the same form
                    // getInfo splits on ":".
                    if(hour_start.getCurrentItems()<10)
                    {
                        hour_str_start="0"+hour_start.getCurrentItems() ;
                    }
                    else
                    {
                        hour_str_start=hour_start.getCurrentItems()+"";
                    }
                    if(minutes_start.getCurrentItems()<10)
                    {
                        m_str = "0"+minutes_start.getCurrentItems();
                    }
                    else
                    {
                        m_str = minutes_start.getCurrentItems()+"";
                    }
                    
                    dialogTitle =hour_str_start+":"+m_str;
                    text_timer_startTime.setText(dialogTitle);
                    
                }
                });
                // setButton2 registers the second button, used here as cancel.
                selfdialog.setButton2(getString(R.string.common_cancle), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int i) 
                    {
                        selfdialog.cancel();   
                    }
                });
                selfdialog.show();
    }
    
    /**
     * Opens a non-cancelable dialog to edit the timer name, seeded with the current name.
     */
    public void onClickWriteDesp(View v)
    {
          View openDesp = ((LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.changenick, null);
          ((TextView)openDesp.findViewById(R.id.text_device_chgnick)).setText(getString(R.string.timer_input_desp));
          final EditText editName = (EditText)openDesp.findViewById(R.id.edt_device_nickname);
          // The watcher and enter filter come from the shared view library and constrain what can
          // be typed into the field.
          editName.addTextChangedListener(new TimerTextWatcher());
          editName.setFilters(new InputFilter[]{new EditTextEnterFilter(getBaseContext(), editName.getText().toString())});
          editName.setHint(getString(R.string.timer_input_hint));
          editName.setText(text_timer_name.getText());
          editName.setSingleLine();
          editName.setSelection(editName.getText().length());
          AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
          alertDialog.setView(openDesp);
          alertDialog.setCancelable(false);
          alertDialog.setPositiveButton(getString(R.string.common_ok),new android.content.DialogInterface.OnClickListener() {
          
          @Override
          public void onClick(DialogInterface dialog, int which) 
          {
              // Spaces are stripped before checking, so a name of only spaces is rejected with a
              // toast and the old name is kept.
              String newName = editName.getText().toString().replace(" ", "");
              if(newName.length()==0)
              {
                  AlertToast.showAlert(SceneAddTimerActivity.this, getString(R.string.info_008_timer_no_name));
              }
              else
              {
                  text_timer_name.setText(newName);
                  // Resets the size so a renamed timer is always shown at 14 points.
                  text_timer_name.setTextSize(14);
              }
            }
          }).setNegativeButton(getString(R.string.common_cancle), new android.content.DialogInterface.OnClickListener() 
          {
              
              @Override
              public void onClick(DialogInterface dialog, int which) 
              {
              }
          });
          alertDialog.show();
        
    }
}
