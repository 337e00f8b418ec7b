/*
 * Builds a list row for time-based config items and edits them in one of two ways. setViewHolder
 * picks the display by UI type: a time with a weekday mask, a start-end period with a mask, a
 * one-off period, or, for any other type, a duration that setShowTime shows in hours, minutes and
 * seconds. Tapping the bar either starts SetTimeActivity for a result, passing the row position
 * and the value list, or, for the last-timer type, opens the wheel dialog from
 * showTimeSelecDialog. The three adapter builders turn the range into the dialog's wheels, and
 * confirming writes seconds back into setValue at index 0 before the row is redrawn.
 */
package com.galmevo.linkage.modules;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LnkgConfigItemExport;
import com.galmevo.linkage.datas.LnkgRangeExport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public class ViewHolderTimer extends CommViewHolder{
    public TextView txvDate;
    public TextView txvTime;
    public RelativeLayout bar;

    public ViewHolderTimer(LayoutInflater mInflater){
        itemRoot = mInflater.inflate(R.layout.list_item_timer, null);
        bar = (RelativeLayout) itemRoot.findViewById(R.id.bar);
        txvTitle = (TextView) itemRoot.findViewById(R.id.txv_title);
        txvTime = (TextView) itemRoot.findViewById(R.id.txv_time);
        txvDate = (TextView) itemRoot.findViewById(R.id.txv_date);
        imvDown = (ImageView) itemRoot.findViewById(R.id.imv_down_direction);
        viewBottom = itemRoot.findViewById(R.id.view_bottom);
    }

    /**
     * Collects the distinct zero-padded hours reachable from range start to end, advancing by the
     * step but by at least one hour, and stops after 24 distinct values. For example, start 0, end
     * 7200, step 60 visits 0, 3600 and 7200, giving 00, 01 and 02. Returns null when only one hour
     * is possible, and the caller then hides that wheel.
     */
    private StringWheelAdapter getHourAdapter(LnkgRangeExport range){
        HashSet<String> set = new HashSet<String>();
        for(int i= range.start;i<=range.end;){
            String temp = String.format("%02d", i/3600);
            set.add(temp);
            if(set.size() == 24){
                break;
            }
            i += range.step < 3600 ? 3600 : range.step;
        }

        StringWheelAdapter adapter;
        if(set.size() == 1){
            adapter = null;
        }else{
            ArrayList<String> arr = new ArrayList<String>();
            arr.addAll(set);
            // Sorting the strings gives numeric order because each value is padded to two digits.
            Collections.sort(arr);

            adapter = new StringWheelAdapter(arr, 0);
        }
        return adapter;
    }

    /**
     * Same scheme for the minute within the hour, advancing by at least one minute and stopping at
     * 60 values. For example, start 30, end 330, step 60 gives 00 to 05.
     */
    private StringWheelAdapter getMinAdapter(LnkgRangeExport range){
        HashSet<String> set = new HashSet<String>();
        for(int i= range.start;i<=range.end;){
            String temp = String.format("%02d", i%3600/60);
            set.add(temp);
            if(set.size() == 60){
                break;
            }
            i += range.step < 60 ? 60 : range.step;
        }

        StringWheelAdapter adapter;
        if(set.size() == 1){
            adapter = null;
        }else{
            ArrayList<String> arr = new ArrayList<String>();
            arr.addAll(set);
            Collections.sort(arr);

            adapter = new StringWheelAdapter(arr, 0);
        }
        return adapter;
    }

    /**
     * Same scheme for the seconds part, advancing by the step, or by 1 when the step is 0. When
     * the step is a multiple of 60, every visit has the same seconds, so the result is null and
     * the wheel is hidden.
     */
    private StringWheelAdapter getSecAdapter(LnkgRangeExport range){
        HashSet<String> set = new HashSet<String>();
        for(int i= range.start;i<=range.end;){
            String temp = String.format("%02d", i%60);
            set.add(temp);
            if(set.size() == 60){
                break;
            }
            i += range.step == 0? 1: range.step;
        }
        StringWheelAdapter adapter;
        if(set.size() == 1){
            adapter = null;
        }else{
            ArrayList<String> arr = new ArrayList<String>();
            arr.addAll(set);
            Collections.sort(arr);

            adapter = new StringWheelAdapter(arr, 0);
        }
        return adapter;
    }

    /**
     * Builds a readable text for a range limit and skips zero parts. 3725 gives 1 plus the hours
     * text, 2 plus the minutes text, then 5 plus the seconds text; 0 gives an empty string.
     */
    private String getShowTime(int time){
        String hour = CLibApplication.getAppContext().getString(R.string.timeformat_hours);
        String min = CLibApplication.getAppContext().getString(R.string.timeformat_mins);
        String sec = CLibApplication.getAppContext().getString(R.string.timeformat_seconds);

        int h = time/3600;
        int m = time/60%60;
        int s = time%60;

        StringBuilder builder = new StringBuilder();
        String limit;
        if(h > 0){
            builder.append(h).append(hour);
        }
        if(m > 0){
            builder.append(m).append(min);
        }
        if(s > 0){
            builder.append(s).append(sec);
        }
        limit = builder.toString();
        return limit;
    }

    /**
     * Reads value as a weekday bit mask, with bit 0 for Sunday through bit 6 for Saturday. The
     * masks for no days, all seven days, bits 1 to 5, and bits 0 plus 6 each get their own string.
     * Any other mask lists its days after the week prefix.
     */
    private String getWeekRepeatDesc(Context ctx, int value){
        String week_sun = ctx.getString(R.string.week_sun);
        String week_mon = ctx.getString(R.string.week_mon);
        String week_tues = ctx.getString(R.string.week_tues);
        String week_wedn = ctx.getString(R.string.week_wedn);
        String week_thur = ctx.getString(R.string.week_thur);
        String week_fri = ctx.getString(R.string.week_fri);
        String week_sat = ctx.getString(R.string.week_sat);
        String []weekdesc = new String[]{week_sun, week_mon, week_tues, week_wedn, week_thur
                , week_fri, week_sat};
        String ret;
        if(value == 0){
            ret = ctx.getString(R.string.timer_week_no_day);
        }else if(value == 0x7f){
            ret = ctx.getString(R.string.timer_week_every_day);
        }else if(value == 0x3e){
            ret = ctx.getString(R.string.timer_week_workday);
        }else if(value == 0x41){
            ret = ctx.getString(R.string.timer_week_weekend);
        }else{
            String repeat = ctx.getString(R.string.week);
            // The loop visits Monday to Saturday first and maps its seventh step to Sunday, so
            // Sunday is listed last. For example, 0x05, which sets bits 0 and 2, lists Tuesday and
            // then Sunday.
            for(int i=0; i<7; i++){
                int day = i + 1;
                if(day == 7){
                    day = 0;
                }
                int mask = 1<<day;
                if((mask&value) > 0){
                    repeat += weekdesc[day]+" ";
                }
            }
            // Drops the trailing space left after the last day.
            ret = repeat.substring(0, repeat.length()-1);
        }
        return ret;
    }

    /**
     * Shows setValue[0] as a duration whose precision follows the range step, and only for
     * TYPE_ENDS ranges; other range types get an empty text. setValue must have at least one
     * element, because it is read before the range check.
     */
    private void setShowTime(LnkgConfigItemExport msg){
        String hour = CLibApplication.getAppContext().getString(R.string.timeformat_hours);
        String min = CLibApplication.getAppContext().getString(R.string.timeformat_mins);
        String sec = CLibApplication.getAppContext().getString(R.string.timeformat_seconds);

        int value = msg.setValue.get(0);
        int h = value/3600;
        int m = value/60%60;
        int s = value%60;

        StringBuilder builder = new StringBuilder();
        if(msg.range == null){
            Log.Activity.e("linkage module error, ui id = " + msg.getUiType());
            txvTime.setText("");
            return;
        }

        if(msg.range.rangeType == LnkgRangeExport.RANGE_TYPE.TYPE_ENDS){
            // A step of 0, or one that is not whole minutes, shows seconds: 3725 reads 1 hour 2
            // min 5 sec. Minutes appear as 0 when there are hours, so 3605 reads 1 hour 0 min 5
            // sec.
            if(msg.range.step == 0 || msg.range.step%60 != 0){
                if(h > 0){
                    builder.append(h).append(hour);
                }
                if(m > 0 || h > 0){
                    builder.append(m).append(min);
                }
                builder.append(s).append(sec);
            }else if(msg.range.step%3600 != 0){
                if(h > 0){
                    builder.append(h).append(hour);
                }
                builder.append(m).append(min);
            }else{
                builder.append(h).append(hour);
            }
        }
        txvTime.setText(builder.toString());
    }

    public String getTimeDesc(int time){
        int min = time/60;
        int sec = time%60;
        String minS = String.format("%02d", min);
        String secS = String.format("%02d", sec);
        return minS + ":" +secS;
    }

    /**
     * object must be a LnkgConfigItemExport. Each timer type needs a minimum list length before
     * its fields are read; with a shorter list the method returns before any tap handler is
     * attached in that bind.
     */
    @Override
    public void setViewHolder(Object object, final Context context, final int groupPosition,
                              final int childPosition, int type) {
        final LnkgConfigItemExport msg= (LnkgConfigItemExport) object;
        setCommHolderTitle(msg.title);
        setImvIsShow(childPosition);
        if(msg.range == null || msg.setValue == null
                || msg.setValue.size() <= 0){
            return;
        }

        if(msg.getUiType() == ViewType.VIEW_TYPE_TIMER.ordinal()){
            if(msg.setValue.size()<2){
                return;
            }
            // Index 0 is the time and index 1 the weekday mask.
            txvTime.setText(getTimeDesc(msg.setValue.get(0)));
            txvDate.setVisibility(View.VISIBLE);
            txvDate.setText(getWeekRepeatDesc(context, msg.setValue.get(1)));
        }else if(msg.getUiType() == ViewType.VIEW_TYPE_TIMER_PERIOD.ordinal()){
            if(msg.setValue.size()<3){
                return;
            }
            // Indices 0 and 1 are start and end, and index 2 is the weekday mask.
            txvTime.setText(getTimeDesc(msg.setValue.get(0)) + " - "+ getTimeDesc(msg.setValue.get(1)));
            txvDate.setVisibility(View.VISIBLE);
            txvDate.setText(getWeekRepeatDesc(context, msg.setValue.get(2)));
        }else if(msg.getUiType() == ViewType.VIEW_TYPE_TIMER_PERIOD_NOREAPT.ordinal()){
            if(msg.setValue.size()<2){
                return;
            }
            int start = msg.setValue.get(0);
            int end = msg.setValue.get(1);
            // An end just before the start, or the pair 0 and 1439, is shown as all day instead of
            // a range.
            if(start == end+1 || (start==0 && end == 1439)){
                txvTime.setText(context.getString(R.string.all_day));
            }else{
                txvTime.setText(getTimeDesc(msg.setValue.get(0)) + " - "+ getTimeDesc(msg.setValue.get(1)));
            }
            txvDate.setVisibility(View.GONE);
        }else{
            txvDate.setVisibility(View.GONE);
            setShowTime(msg);
        }

        bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type is checked when the bar is tapped. The last-timer type is edited in
                // place through the wheel dialog, and other types go to SetTimeActivity.
                if(msg.getUiType() == ViewType.VIEW_TYPE_TIMER_LAST.ordinal()){
                    showTimeSelecDialog((BaseActivity) context, msg);
                }else{
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    intent.setClass(context, SetTimeActivity.class);
                    // Styles 0, 1 and 2 match the three timer types above; any other type puts no
                    // style in the bundle.
                    if(msg.getUiType() == ViewType.VIEW_TYPE_TIMER.ordinal()){
                        bundle.putInt("style", 0);
                    }else if(msg.getUiType() == ViewType.VIEW_TYPE_TIMER_PERIOD.ordinal()){
                        bundle.putInt("style", 1);
                    }else if(msg.getUiType() == ViewType.VIEW_TYPE_TIMER_PERIOD_NOREAPT.ordinal()){
                        bundle.putInt("style", 2);
                    }
                    bundle.putInt("groupPosition", groupPosition);
                    bundle.putInt("childPosition", childPosition);
                    // The value list goes in together with the group and child positions, and the
                    // activity is started for a result with request code 0.
                    bundle.putIntegerArrayList("value", msg.setValue);
                    intent.putExtras(bundle);
                    ((BaseActivity) context).startActivityForResult(intent, 0);
                }
            }
        });
    }

    /**
     * Opens hour, minute and second wheels built from the range. A wheel with only one possible
     * value is hidden, and the range start supplies its part when read back.
     */
    public void showTimeSelecDialog(final BaseActivity context, final LnkgConfigItemExport msg){
        // Without a range, no dialog opens.
        LnkgRangeExport range = msg.range;
        if(range == null){
            return;
        }

        final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach = new CustomSlidDialog.WheelViewDialogAttach(context, null);
        wheelDialogAttach.initWheelVisibleItems(5);

        StringWheelAdapter hourAdapter = getHourAdapter(range);
        if(hourAdapter == null){
            wheelDialogAttach.wheel1.setVisibility(View.GONE);
        }else{
            wheelDialogAttach.wheel1.setCyclic(false);
            wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
            wheelDialogAttach.wheel1.setAdapter(hourAdapter);
            wheelDialogAttach.wheel1.setLabel(context.getString(R.string.timeformat_hour));
            // Each visible wheel starts at its part of the current value, e.g. 3725 seconds
            // selects hour 01, minute 02 and second 05.
            int i = hourAdapter.getItemIndex(String.format("%02d", msg.setValue.get(0) / 3600));
            wheelDialogAttach.wheel1.setCurrentItem(i);
        }

        StringWheelAdapter minAdapter = getMinAdapter(range);
        if(minAdapter == null){
            wheelDialogAttach.wheel2.setVisibility(View.GONE);
        }else{
            wheelDialogAttach.wheel2.setVisibility(View.VISIBLE);
            wheelDialogAttach.wheel2.setCyclic(false);
            wheelDialogAttach.wheel2.setAdapter(minAdapter);
            wheelDialogAttach.wheel2.setLabel(context.getString(R.string.timeformat_min));
            int i = minAdapter.getItemIndex(String.format("%02d", msg.setValue.get(0) / 60 % 60));
            wheelDialogAttach.wheel2.setCurrentItem(i);
        }

        StringWheelAdapter secAdapter = getSecAdapter(range);
        if(secAdapter == null){
            wheelDialogAttach.wheel3.setVisibility(View.GONE);
        }else{
            wheelDialogAttach.wheel3.setVisibility(View.VISIBLE);
            wheelDialogAttach.wheel3.setCyclic(false);
            wheelDialogAttach.wheel3.setAdapter(secAdapter);
            wheelDialogAttach.wheel3.setLabel(context.getString(R.string.timeformat_seconds));
            int i = secAdapter.getItemIndex(String.format("%02d", msg.setValue.get(0) % 60));
            wheelDialogAttach.wheel3.setCurrentItem(i);
        }
        UIHelper.showDefualtDialog(context, wheelDialogAttach, new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Rebuilds the value in seconds from the visible wheels; a hidden wheel adds the
                // matching part of range start. For example, start 30, end 330, step 60 hides the
                // hour and second wheels, so choosing minute 03 gives 0 + 180 + 30 = 210.
                int ret = 0;
                int index;
                if (wheelDialogAttach.wheel1.getVisibility() == View.VISIBLE) {
                    index = wheelDialogAttach.wheel1.getCurrentItems();
                    ret += Integer.valueOf(wheelDialogAttach.wheel1.getAdapter().getItem(index))*60*60;
                }else{
                    ret += msg.range.start/3600*3600;
                }
                if (wheelDialogAttach.wheel2.getVisibility() == View.VISIBLE) {
                    index = wheelDialogAttach.wheel2.getCurrentItems();
                    ret += Integer.valueOf(wheelDialogAttach.wheel2.getAdapter().getItem(index))*60;
                }else{
                    ret += msg.range.start%3600/60*60;
                }
                if (wheelDialogAttach.wheel3.getVisibility() == View.VISIBLE) {
                    index = wheelDialogAttach.wheel3.getCurrentItems();
                    ret += Integer.valueOf(wheelDialogAttach.wheel3.getAdapter().getItem(index));
                }else{
                    ret += msg.range.start%60;
                }

                // Only a value inside the range is stored. Otherwise the old value stays, and a
                // toast shows the message with the readable start and end put into its [@] and [%]
                // placeholders.
                if(ret<=msg.range.end && ret>=msg.range.start){
                    msg.setValue.set(0, ret);
                }else{
                    String str = context.getString(R.string.linage_delay_limit);
                    String limit;
                    limit = getShowTime(msg.range.start);
                    str = str.replace("[@]", limit);
                    limit = getShowTime(msg.range.end);
                    str = str.replace("[%]", limit);
                    AlertToast.showAlert(context, str);
                }
                // The row is redrawn whether or not the value was stored.
                setShowTime(msg);
            }
        }, msg.title);
    }
}
