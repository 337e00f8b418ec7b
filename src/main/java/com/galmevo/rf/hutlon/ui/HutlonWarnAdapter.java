package com.galmevo.rf.hutlon.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.common.BaseListAdapter;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;

import java.util.List;

/**
 * Warning records of the Hutlon lock: the warning's description and its time.
 */
public class HutlonWarnAdapter extends BaseListAdapter<HutlonHistory> {

    public HutlonWarnAdapter(Context context, List<HutlonHistory> histories) {
        super(context, histories);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_list_opendoor, null);
            holder.IvIcon = (ImageView) convertView.findViewById(R.id.opendoor_icon);
            holder.TxtName = (TextView) convertView.findViewById(R.id.opendoor_name);
            holder.TxtDate = (TextView) convertView.findViewById(R.id.opendoor_date);
            holder.IvCategory = (ImageView) convertView.findViewById(R.id.opendoor_category);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HutlonHistory his = mDataSource.get(position);
        holder.TxtName.setText(his.category);
        holder.TxtDate.setText(HtlHelper.getHutlonDate(mContext, his.date));
        holder.IvIcon.setImageResource(R.drawable.ms_history_warning);
        holder.IvCategory.setVisibility(View.GONE);
        return convertView;
    }

    private static class ViewHolder {
        ImageView IvIcon;
        TextView TxtName;
        TextView TxtDate;
        ImageView IvCategory;
    }
}
