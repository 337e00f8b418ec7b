package com.galmevo.airplug.detect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.airplug.R;

import java.util.List;

/**
 * Rows of the network check: the step's description and, as its style says, a progress text
 * and/or a passed/failed mark.
 */
public class DetectResultAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<DetectResult> mData;

    public DetectResultAdapter(Context context, List<DetectResult> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_detect_result, parent, false);
            holder = new ViewHolder();
            holder.tvMain = (TextView) convertView.findViewById(R.id.tv_detect_main_desc);
            holder.tvProgress = (TextView) convertView.findViewById(R.id.tv_detect_progress_desc);
            holder.ivState = (ImageView) convertView.findViewById(R.id.iv_detect_check_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DetectResult result = mData.get(position);
        holder.tvMain.setText(result.mainDesc == null ? "" : result.mainDesc);
        if ((result.itemStyle & DetectResult.STYLE_ONLY_TEXT) != 0) {
            holder.tvProgress.setVisibility(View.VISIBLE);
            holder.tvProgress.setText(result.progressDesc == null ? "" : result.progressDesc);
        } else {
            holder.tvProgress.setVisibility(View.GONE);
        }
        if ((result.itemStyle & DetectResult.STYLE_ONLY_STATE) != 0) {
            holder.ivState.setVisibility(View.VISIBLE);
            holder.ivState.setImageResource(result.checkState ? R.drawable.detect_check_ok
                    : R.drawable.detect_check_fail);
        } else {
            holder.ivState.setVisibility(View.GONE);
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView tvMain;
        TextView tvProgress;
        ImageView ivState;
    }
}
