/*
 * Shows each label as a swipeable row with an icon for its type, a background, its name and an
 * "open / total" device count. Non-default labels get a 140dp swipe area holding two 70dp buttons.
 * Their clicks pass the label, the button index and the button text to the listener set on the
 * base adapter. Default labels get a zero-width swipe area and no new listeners. ViewHolder finds
 * and sizes a row's views once, and they are reused through the view tag.
 */
package com.galmevo.linkage.label;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.SwipeListView;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LnkgLabelExport;

import java.util.List;

public class LabelTabListAdapter extends BaseSwipeAdapter<Object, LnkgLabelExport>{

	public LabelTabListAdapter(Context c, List<LnkgLabelExport> labelList) {
		super(c, labelList);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_label_tab_list, null);
			holder = new ViewHolder();
			holder.initView(mContext, convertView, mSwipeListView);
			convertView.setTag(holder);
		} 
		else
			holder = (ViewHolder) convertView.getTag();

		// Only group 0 is read, so childPosition indexes the label list given to the constructor.
		LnkgLabelExport label = mChildList.get(0).get(childPosition);
		holder.txtName.setText(label.name);
		// LabelHelper picks the row's background drawable from the label.
		holder.rlContent.setBackgroundResource(LabelHelper.getInstance().getLabelItemDrawableId(label));
		holder.setItemIcon(mContext, label);
		int openNum = LabelHelper.getInstance().getDevOpenNum(label.devMembers);
		// The text is built from the open count and the member count; for example, with 2 of 5
		// members open it reads "2 / 5".
		holder.txtDesc.setText(openNum +" / "+ label.devMembers.size());
		
		// Default labels get a slide width of 0, so their edit and delete buttons are not revealed
		// and no listeners are attached here.
		if(label.isDefaultLabel())
			setSlideWidth(groupPosition, childPosition, 0);
		else{
			// 140dp matches the two 70dp slide buttons sized in initView.
			setSlideWidth(groupPosition,childPosition,ScreenUtil.dp2px(mContext, 140));
			holder.setSlideItemListener(mChildSwipeItemClickListener, label);
		}
		return convertView;
	}
	
	static class ViewHolder{
		/**
		 * 标签的背景框
		 */
		public RelativeLayout rlContent = null;
		/**
		 * 标签的图标
		 */
		public ImageView imgVIcon = null;
		/**
		 * 标签名
		 */
		public TextView txtName = null;
		/**
		 * 标签下设备个数
		 */
		public TextView txtDesc = null;
		/**
		 * 标签item右侧的指向箭头
		 */
		private ImageView imgvArrow = null;
		
		public RelativeLayout slideLlContainer1 = null;
		public ImageView slideImgVItem1 = null;
		public TextView slideTxtItem1 = null;
		
		public RelativeLayout slideLlContainer2 = null;
		public ImageView slideImgVItem2 = null;
		public TextView slideTxtItem2 = null;
		

		/**
		 * appliType values 1 to 4 each select their own icon, and any other value uses the generic
		 * label icon. Every icon is tinted white_15 with SRC_IN, which keeps only the drawable's
		 * shape.
		 */
		public void setItemIcon(Context context, LnkgLabelExport label){
			switch (label.appliType) {
			case 1:
				imgVIcon.setImageResource(R.drawable.label_icon_defence);
				break;
			case 2:
				imgVIcon.setImageResource(R.drawable.label_icon_temp);
				break;
			case 3:
				imgVIcon.setImageResource(R.drawable.label_icon_light);
				break;
			case 4:
				imgVIcon.setImageResource(R.drawable.label_icon_other);
				break;
			default:
				imgVIcon.setImageResource(R.drawable.label_item_icon);
				break;
			}
			imgVIcon.setColorFilter(context.getResources().getColor(R.color.white_15),PorterDuff.Mode.SRC_IN); 
		}
		/**
		 * 滑出标签 编辑和删除item的监听实现
		 */
		private void setSlideItemListener(
				final BaseSwipeAdapter.OnSwipeItemClickListener<LnkgLabelExport> listener,
				final LnkgLabelExport curLabel) {
			// When no listener has been set on the adapter, nothing is attached.
			if (null != listener) {
				slideLlContainer1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The trimmed button text is passed on because the activity tells edit
						// from delete by comparing it with string resources. Index 0 is the first
						// button and 1 is the second.
						String operate = slideTxtItem1.getText().toString().trim();
						listener.onItemClick(curLabel, 0, operate);
					}
				});
				slideLlContainer2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String operate = slideTxtItem2.getText().toString().trim();
						listener.onItemClick(curLabel, 1, operate);
					}
				});
			}
		}
		
		/**
		 * 初始化item各控件, 并设置滑出item的宽度
		 */
		public void initView(Context context,View convertView ,SwipeListView swipeListView){
			rlContent = (RelativeLayout) convertView
					.findViewById(R.id.rl_label_content);
			imgVIcon = (ImageView) convertView
					.findViewById(R.id.img_label_icon);
			txtName = (TextView) convertView
					.findViewById(R.id.txt_label_name);
			txtDesc = (TextView) convertView
					.findViewById(R.id.txt_label_desc);
			imgvArrow = (ImageView) convertView
					.findViewById(R.id.imgv_label_arrow);
			imgvArrow.setColorFilter(context.getResources().getColor(R.color.label_item_arrow));
			
			// 滑动的item容器
			slideLlContainer1 = (RelativeLayout) convertView
					.findViewById(R.id.slide_container_1);
			slideImgVItem1 = (ImageView) convertView.findViewById(R.id.slide_img1);
			slideImgVItem1.setColorFilter(context.getResources().getColor(R.color.white));
			slideTxtItem1 = (TextView) convertView.findViewById(R.id.slide_text1);
			slideLlContainer2 = (RelativeLayout) convertView
					.findViewById(R.id.slide_container_2);
			slideImgVItem2 = (ImageView) convertView.findViewById(R.id.slide_img2);
			slideImgVItem2.setColorFilter(context.getResources().getColor(R.color.white));
			slideTxtItem2 = (TextView) convertView.findViewById(R.id.slide_text2);
			
			// The cast requires the slide containers' parent in the layout to be a LinearLayout;
			// each button is fixed at 70dp so the pair fills the 140dp slide width.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) slideLlContainer1
					.getLayoutParams();
			lp.width = ScreenUtil.dp2px(context, 70);
			slideLlContainer1.setLayoutParams(lp);

			lp = (LinearLayout.LayoutParams) slideLlContainer2.getLayoutParams();
			lp.width = ScreenUtil.dp2px(context, 70);
			slideLlContainer2.setLayoutParams(lp);
		}
	}
}
