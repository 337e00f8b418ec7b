package com.galmevo.airplug;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.Equipment;
import com.ixnezo.clib.Key;

import java.util.ArrayList;

/**
 * Rows of learned IR equipment on the video screen: the equipment's name and one button per
 * learned key; a button sends that key's signal. The two lists are parallel.
 */
public class ListViewAdapter extends BaseAdapter {
	private final Context context;
	private final ArrayList<Equipment> equipments;
	private final ArrayList<ArrayList<Key>> keys;

	public ListViewAdapter(Context context, ArrayList<Equipment> equipments, ArrayList<ArrayList<Key>> keys) {
		this.context = context;
		this.equipments = equipments;
		this.keys = keys;
	}

	@Override
	public int getCount() {
		return equipments == null ? 0 : equipments.size();
	}

	@Override
	public Object getItem(int position) {
		return equipments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_video_eq_control, parent, false);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_video_eq_name);
			holder.llKeys = (LinearLayout) convertView.findViewById(R.id.ll_video_eq_keys);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Equipment eq = equipments.get(position);
		holder.tvName.setText(eq.getObjName());
		holder.llKeys.removeAllViews();
		ArrayList<Key> eqKeys = (keys != null && keys.size() > position) ? keys.get(position) : null;
		if (eqKeys != null) {
			for (final Key key : eqKeys) {
				Button btn = new Button(context);
				btn.setText(key.name == null ? "" : key.name);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CLib.onClickCtrl(context, eq.handle, key.key_id);
					}
				});
				holder.llKeys.addView(btn, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView tvName;
		LinearLayout llKeys;
	}
}
