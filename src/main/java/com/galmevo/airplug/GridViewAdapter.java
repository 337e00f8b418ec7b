/*
 * Shows a grid of remote keys, each cell taking the key's name and image. The exception is RF lamp
 * equipment, whose image comes from Equipment.setRFLampImg. A tap passes the context, the key's
 * equipment handle and the key id to CLib.onClickCtrl. For the two RF lamp types it then calls
 * CLib.ClRefreshEquipmentStat for that handle. The adapter keeps a reference to the caller's list,
 * not a copy, so the list must not be null.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.Equipment;
import com.ixnezo.clib.Key;

import java.util.ArrayList;

public class GridViewAdapter extends BaseAdapter{

	private ArrayList<Key> mGist;
	private Context mContext;
	public  GridViewAdapter(Context context,ArrayList<Key> gist) {
		mContext = context;
		mGist = gist;
	}

	@Override
	public int getCount() {
		return mGist.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return mGist.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GViewHolder gvh = null;
		if(convertView==null)
		{
			gvh = new GViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.gridstyle_video_control, null, false);
			gvh.item = convertView.findViewById(R.id.lin_grid_item);
			gvh.name = (TextView) convertView.findViewById(R.id.key_name);
			gvh.img = (ImageView) convertView.findViewById(R.id.img);
			convertView.setTag(gvh);
		}else{
			gvh = (GViewHolder) convertView.getTag();
		}
		final Key key = mGist.get(position);
		// Looked up again on each bind, so the lamp image reflects the equipment object found at
		// that moment.
		Equipment eq = (Equipment) CLib.ObjLookupByHandle(key.eq_handle);	// 遥控器设备
		if(eq != null && (eq.dev_type == Equipment.CL_RT_DB_RF_LAMP || eq.dev_type == Equipment.CL_RT_DB_RF_DIMMING_LAMP))
		{
			gvh.img.setImageResource(Equipment.setRFLampImg(eq));
		}else
		{
			gvh.img.setImageResource(key.img);
		}
		gvh.name.setText(key.name);
		addClickListener(gvh, position, eq,key);
		return convertView;
	}
	/*点击事件监听*/
	private void addClickListener(GViewHolder gvh, int position, final Equipment eq,final Key key) {
		gvh.item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CLib.onClickCtrl(mContext, key.eq_handle, key.key_id);
				if(eq != null && (eq.dev_type == Equipment.CL_RT_DB_RF_LAMP || eq.dev_type == Equipment.CL_RT_DB_RF_DIMMING_LAMP))
				{
					CLib.ClRefreshEquipmentStat(key.eq_handle);
				}
			}
		});
	}
/**
 * 界面组件
 * 
 *
 */
	public static class GViewHolder
	{
		View item;
		TextView name;
		ImageView img;
	}
}
