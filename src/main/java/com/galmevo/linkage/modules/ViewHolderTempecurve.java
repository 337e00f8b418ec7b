/*
 * Builds a list row that edits a series of temperature points, one vertical seek bar per point,
 * laid out along a time axis. setViewHolder reads setValue by position: index 1 is the start time,
 * index 3 the step, index 4 the number of points, and the points themselves follow from index 5.
 * Each point is clamped to range start and end, applied to its bar after a short delay, and
 * labelled with its time below and its temperature above. Moving a bar writes the new value back
 * into the same list through valueArray, which setViewHolder points at the bound item's setValue.
 */
package com.galmevo.linkage.modules;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.CustomVerticalSeekBar;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LnkgConfigItemExport;

import java.util.ArrayList;

public class ViewHolderTempecurve extends CommViewHolder{
    public LinearLayout linVseekbars;
    private LayoutInflater mInflater;
    /**
     * The setValue list of the last bound item. The seek bar listeners write into it at index+5.
     */
    private ArrayList<Integer> valueArray;

    public ViewHolderTempecurve(LayoutInflater mInflater){
        this.mInflater = mInflater;
        itemRoot = mInflater.inflate(R.layout.list_item_tempe_curve, null);
        txvTitle = (TextView) itemRoot.findViewById(R.id.txv_title);
        linVseekbars = (LinearLayout) itemRoot.findViewById(R.id.lin_vseekbars);
        imvDown = (ImageView) itemRoot.findViewById(R.id.imv_down_direction);
        viewBottom = itemRoot.findViewById(R.id.view_bottom);
    }

    /**
     * The live-change listener and the finish listener do the same work, so the list holds the
     * bar's value during a drag as well as after it.
     */
    private void setSeekbarListener(final Context ctx, final int index, final CustomVerticalSeekBar bar, final TextView txtTop){
        bar.setProgressChangeFinishListener(new CustomVerticalSeekBar.CustomSeekBarProgressListener() {
            @Override
            public void seekBarProgressListener(int progress) {
                txtTop.setText(getDisplayTemp(ctx, progress)+MyUtils.getTempUintString(ctx));
                valueArray.set(index+5, progress);
            }
        });

        bar.setProgressChangeListener(new CustomVerticalSeekBar.CustomSeekBarProgressListener() {
            @Override
            public void seekBarProgressListener(int progress) {
                txtTop.setText(getDisplayTemp(ctx, progress)+MyUtils.getTempUintString(ctx));
                valueArray.set(index+5, progress);
            }
        });
    }

    /**
     * The value stays in stored degrees. Only for display, when the app unit is centigrade, it
     * goes through fah2centi and 0.5 is added before truncation so the result rounds, e.g. 21.6
     * shows as 22.
     */
    public int getDisplayTemp(Context context, int degree){
        Config cfg = Config.getInstance(context);
        if(cfg.getTempUnit()==Config.TEMP_UINT_CENTI) {
            return (int) (MyUtils.fah2centi((float) (degree))+0.5);
        }
        return degree;
    }

    /**
     * Formats seconds as mm:ss with no wrap into hours: 125 gives 02:05 and 3700 gives 61:40.
     */
    public String getTimeDesc(int time){
        int min = time/60;
        int sec = time%60;
        String minS = String.format("%02d", min);
        String secS = String.format("%02d", sec);
        return minS + ":" +secS;
    }

    @Override
    public void setViewHolder(Object object, final Context ctx, int groupPosition,
                              int childPosition, int type) {
        LnkgConfigItemExport ui = (LnkgConfigItemExport) object;
        setCommHolderTitle(ui.title);
        setImvIsShow(childPosition);
        // At least five entries are needed so the count at index 4 can be read.
        if(ui.range == null || ui.setValue == null
                || ui.setValue.size()<=4){
            return;
        }
        // Old bars are removed before rebuilding so a reused row does not stack bars from earlier
        // binds.
        linVseekbars.removeAllViews();
        int counts = ui.setValue.get(4);
        // The list must also hold every point: a count of 3 needs at least 8 entries, indices 0 to
        // 7.
        if(ui.setValue.size()<= (4+counts)){
            return;
        }
        valueArray = ui.setValue;
        for(int i=0; i< counts; i++){
            View view = mInflater.inflate(R.layout.modules_item_verseekbar, null);
            linVseekbars.addView(view);

            final TextView txtTop = (TextView) view.findViewById(R.id.txt_top);
            TextView txtBottom = (TextView) view.findViewById(R.id.txt_bottom);
            txtTop.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            txtBottom.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            txtTop.setTextColor(0x9a000000);
            txtBottom.setTextColor(0x9a000000);
            final CustomVerticalSeekBar vseekbar = (CustomVerticalSeekBar) view.findViewById(R.id.ver_seekbar);
            //设置控件的一些属性，如最大值，最小值，和进度等
            if(ui.range != null && ui.setValue != null){
                vseekbar.setMaxProgress(ui.range.end);
                vseekbar.setMinProgress(ui.range.start);
                // A stored point outside the range is written back clamped, so the list itself is
                // corrected and not only the bar.
                if(ui.setValue.get(5+i) < ui.range.start){
                    ui.setValue.set(5+i, ui.range.start);
                } else if(ui.setValue.get(5+i)> ui.range.end){
                    ui.setValue.set(5+i, ui.range.end);
                }
            }
            vseekbar.setBarColor(AppStyleManager.getStyleRGBColor(ctx));
            vseekbar.setProgressOffset(0.68f);

            final int progress = ui.setValue.get(5+i);
            // Apply the progress after a short delay
            vseekbar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    vseekbar.setProgress(progress);
                    txtTop.setText(getDisplayTemp(ctx, vseekbar.getProgress())+MyUtils.getTempUintString(ctx));
                }
            }, 100);

            // Each bar's time label is start plus step times its index, e.g. start 0 and step 90
            // label the third bar 03:00.
            int start = ui.setValue.get(1);
            int step = ui.setValue.get(3);
            txtBottom.setText(getTimeDesc(start+step*i));

            setSeekbarListener(ctx, i, vseekbar, txtTop);
        }
    }
}
