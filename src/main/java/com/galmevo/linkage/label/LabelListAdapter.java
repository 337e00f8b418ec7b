/*
 * Binds each label to a row that shows its name, how many devices it holds, and a check box that
 * is ticked when the label already contains the device whose serial was last passed to
 * setCurrentSn. Rows come from the base adapter's first child list. Views are reused through a
 * ViewHolder kept as the row's tag.
 */
package com.galmevo.linkage.label;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LnkgLabelExport;

import java.util.List;

/**
 * 显示标签列表, 是否包含当前设备
 */
public class LabelListAdapter extends BaseSwipeAdapter<Object, LnkgLabelExport> {

	/** 当前配置过程中的设备Sn*/
	private long mCurSn = 0;

	public LabelListAdapter(Context c, List<LnkgLabelExport> labelList) {
		super(c, labelList);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_label_list, null);
			holder = new ViewHolder();
			holder.initView(convertView);
			
			convertView.setTag(holder);
		} 
		else
			holder = (ViewHolder) convertView.getTag();

		// Only group 0 is read, so childPosition is a direct index into the single label list
		// given to the constructor.
		LnkgLabelExport label = mChildList.get(0).get(childPosition);
		holder.txtLabelName.setText(label.name);
		// A label whose devMembers is null is shown with a count of 0.
		int num = 0;
		if (null != label.devMembers)
			num = label.devMembers.size();
		holder.txtLableNum.setText(String.format(mContext.getString(R.string.label_list_desc), num));
		
		// mCurSn stays 0 until setCurrentSn is called, so call it before the list is drawn or
		// refreshed; otherwise the check boxes are computed for serial 0.
		boolean isContain = LabelHelper.getInstance().existSnInLabel(mCurSn, label);
		holder.chbLabelState.setChecked(isContain);
		
		return convertView;
	}
	
	static class ViewHolder {
		/**
		 *标签名 
		 */
		public TextView txtLabelName = null;
		/**
		 * 标签下设备数
		 */
		public TextView txtLableNum = null;
		/**
		 * 当前标签是否包含当前设备的CheckBox
		 */
		public CheckBox chbLabelState = null;
		
		public void initView(View convertView){
			txtLabelName = (TextView) convertView.findViewById(R.id.txt_label_name);
			txtLableNum = (TextView) convertView.findViewById(R.id.txt_label_num);
			chbLabelState = (CheckBox) convertView.findViewById(R.id.chb_label_state);
		}
	}
	
	/**
	 * 当前配置的设备sn
	 */
	public void setCurrentSn(long sn){
		mCurSn = sn;
	}
}
