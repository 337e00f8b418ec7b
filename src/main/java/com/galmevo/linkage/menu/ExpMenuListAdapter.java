/*
 * Binds a two-level menu to an expandable list, with group rows taken from a list of MenuItem and
 * each group's children from the list at the same index in a parallel list of lists. Row views are
 * inflated once, sized against a 1440x2560 design through ViewSizeUtils, and cached with a holder
 * in the view's tag, so recycled rows skip view lookups and resizing. Only smart-home-list groups
 * render children. Their arrow and title colour follow the expanded state, and a selected child is
 * highlighted unless it is the last one.
 */
package com.galmevo.linkage.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.utils.AppStyleManager;
import com.galmevo.airplug.R;

import java.util.List;

public class ExpMenuListAdapter extends BaseExpandableListAdapter {
	private Context mContext;
	private List<MenuItem> mGroupData;
	/**
	 * mChildData.get(i) holds the children of mGroupData.get(i). Both lists are kept by reference,
	 * so the caller's later changes show up on the next bind.
	 */
	private List<List<MenuItemChild>> mChildData;

	public ExpMenuListAdapter(Context context, List<MenuItem> groupData, List<List<MenuItemChild>> childData) {
		mContext = context;
		mGroupData = groupData;
		mChildData = childData;
	}

	/**
	 * Caches the child title view found at inflation, so rebinding a recycled row skips
	 * findViewById.
	 */
	private class ChildHolder {
		TextView mTvTitle;
	}

	/**
	 * Caches the group row's icon, arrow, title and separator lines, found once per inflated row.
	 */
	private class GroupHolder {
		ImageView mIvMore;
		ImageView mIvIcon;
		TextView mTvTitle;
		View mTopLine;
		View mBottomLine;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		Object child = null;
		// Returns null when either list is null; otherwise an out-of-range position throws from
		// List.get.
		if (mGroupData != null && mChildData != null) {
			child = mChildData.get(groupPosition).get(childPosition);
		}
		return child;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Every child id is 0, which matches hasStableIds returning false.
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
							 View convertView, ViewGroup parent) {
		MenuItem item = mGroupData.get(groupPosition);
		ChildHolder holder;
		
		// Children of any group type other than SMART_HOME_LIST get a null view.
		if (item.type != MenuItem.Type.SMART_HOME_LIST) {
			convertView = null;
			return convertView;
		}
		
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate
					(R.layout.layout_linkage_menu_item_child, parent, false);
			holder = new ChildHolder();
			holder.mTvTitle = (TextView) convertView.findViewById(R.id.tv_menu_item_child_title);
			// Limits the title width to about 16 characters' worth of ems.
			holder.mTvTitle.setMaxEms(16);
			
			/* 设置视图的尺寸 */
			View topDiv = convertView.findViewById(R.id.view_menu_item_child_top_div);
			ViewSizeUtils vUtils = ViewSizeUtils.getInstance();
			
			/* 子菜单选项 */
			AbsListView.LayoutParams lp = (AbsListView.LayoutParams) convertView.getLayoutParams();
			// Scales design pixels to the screen, e.g. on a 1920-tall screen 192 becomes
			// 1920/(2560/192) = 144.
			lp.height = vUtils.getDesiredHeight(192);
			lp.width = vUtils.getDesiredWidth(900);
			convertView.setLayoutParams(lp);
			
			/* 顶部分割线 */
			ViewGroup.LayoutParams lp2 = (LinearLayout.LayoutParams) topDiv.getLayoutParams();
			((LinearLayout.LayoutParams) lp2).leftMargin = vUtils.getDesiredWidth(308);
			topDiv.setLayoutParams(lp2);
			
			/* 子选项文本 */
			LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) holder.mTvTitle.getLayoutParams();
			// Uses the same 308 design-pixel indent as the top divider, so the divider starts
			// under the text.
			lp3.leftMargin = vUtils.getDesiredWidth(308);
			holder.mTvTitle.setLayoutParams(lp3);
			
			// Stores the holder so the else branch can reuse it when this view is recycled.
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}
		
		/* 设置选择美化 */
	    AppStyleManager.setMenuItemClickSelectorStyle(mContext, convertView);
		
		/* 设置子选项文字 */
		MenuItemChild child = mChildData.get(groupPosition).get(childPosition);
		// A null title is shown as an empty string.
		String title = child.title == null ? "" : child.title;
		
		/* 设置内容 */
		switch (item.type) {
		case SMART_HOME_LIST:
			holder.mTvTitle.setText(title);
			
			/* 最后一项始终使用正常样式  */
			if (!child.isSelected || isLastChild) {
            	// Unselected children and the last child keep the selector colour. When the
            	// children come from LinkageMenuUtils.getSmartHomeChild, the last one is its
            	// create-family entry, so that entry never looks selected.
            	holder.mTvTitle.setTextColor(mContext.getResources().getColorStateList(R.color.selector_linkage_menu_child_text));
				// Leaves the switch early so the highlight below is skipped.
				break;
			} 

		   	// A selected child that is not last gets white text on the main colour background.
		   	holder.mTvTitle.setTextColor(mContext.getResources().getColor(R.color.white));
        	convertView.setBackgroundColor(mContext.getResources().getColor(R.color.main_color));
			break;

		default:
			break;
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int count = 0;
		if (mGroupData != null && mChildData != null) {
			// Counts the inner list for this group, or 0 when either list is null.
			count = mChildData.get(groupPosition).size();
		}
		return count;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Returns null only when there is no group list at all.
		return mGroupData == null ? null : mGroupData.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mGroupData == null ? 0 : mGroupData.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
							 ViewGroup parent) {
		GroupHolder holder;
		if (convertView == null) {
			// Inflates with the parent but without attaching, so getLayoutParams below returns the
			// list's AbsListView params for the casts.
			convertView = LayoutInflater.from(mContext).inflate
					(R.layout.layout_linkage_menu_item, parent, false);
			holder = new GroupHolder();
			holder.mIvIcon = (ImageView) convertView.findViewById(R.id.iv_linkage_menu_item_icon);
			holder.mTvTitle = (TextView) convertView.findViewById(R.id.tv_linkage_menu_item_title);
			holder.mIvMore = (ImageView) convertView.findViewById(R.id.iv_linkage_menu_item_more);
			holder.mTopLine = convertView.findViewById(R.id.view_linkage_menu_item_top_line);
			holder.mBottomLine = convertView.findViewById(R.id.view_linkage_menu_item_bottom_line);
			
            /* 设置选择美化 */
		    AppStyleManager.setMenuItemClickSelectorStyle(mContext, convertView);
			
			/* 设置视图的尺寸 */
			ViewSizeUtils vUtils = ViewSizeUtils.getInstance();
			
			/* 菜单选项 */
			AbsListView.LayoutParams lp = (AbsListView.LayoutParams) convertView.getLayoutParams();
			// On a 1080-wide screen, width 900 becomes 1080/(1440/900) = 675.
			lp.height = vUtils.getDesiredHeight(224);
			lp.width = vUtils.getDesiredWidth(900);
			convertView.setLayoutParams(lp);
			
			/* 图标 */
			ViewGroup.LayoutParams lp2 = (RelativeLayout.LayoutParams) holder.mIvIcon.getLayoutParams();
			((RelativeLayout.LayoutParams) lp2).leftMargin = ViewSizeUtils.getInstance().getDesiredWidth(120);
			// The icon is a 120x120 design-pixel square, scaled separately on each axis.
			lp2.height = vUtils.getDesiredHeight(120);
			lp2.width = vUtils.getDesiredWidth(120);
			holder.mIvIcon.setLayoutParams(lp2);
			
			/* 选项文本 */
			RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) holder.mTvTitle.getLayoutParams();
			// Sets the gap between icon and title.
			lp3.leftMargin = ViewSizeUtils.getInstance().getDesiredWidth(68);
			holder.mTvTitle.setLayoutParams(lp3);

			RelativeLayout.LayoutParams lp4 = (RelativeLayout.LayoutParams) holder.mIvMore.getLayoutParams();
			// The arrow is a 64x64 design-pixel square.
			lp4.height = vUtils.getDesiredHeight(64);
			lp4.width = vUtils.getDesiredWidth(64);
			holder.mIvMore.setLayoutParams(lp4);

			// Keeps the holder on the row so later binds go straight to the else branch.
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();			
		}
		
		MenuItem item = mGroupData.get(groupPosition);
		holder.mIvIcon.setImageResource(item.iconResId);
		// Tints the icon and the arrow with the main colour on every bind.
		holder.mIvIcon.setColorFilter(mContext.getResources().getColor(R.color.main_color));
		holder.mTvTitle.setText(item.title);
		holder.mIvMore.setColorFilter(mContext.getResources().getColor(R.color.main_color));
		// showArrow decides the arrow for most types, but the smart-home case below overrides it.
		if (item.showArrow) {
			holder.mIvMore.setVisibility(View.VISIBLE);
		} else {
			holder.mIvMore.setVisibility(View.GONE);			
		}
		
		// The smart-home group always shows its arrow, and its image and title colour track
		// whether the group is expanded.
		if (item.type == MenuItem.Type.SMART_HOME_LIST) {
			holder.mIvMore.setVisibility(View.VISIBLE);
			
			if (isExpanded) {
				holder.mIvMore.setImageResource(R.drawable.linkage_more_menu_more_unfold);
	        	holder.mTvTitle.setTextColor(mContext.getResources().getColor(R.color.main_color));
			} else {
				holder.mIvMore.setImageResource(R.drawable.linkage_more_menu_more_fold);
	        	holder.mTvTitle.setTextColor(mContext.getResources().getColorStateList(R.color.selector_linkage_menu_text));
			}
		} else {
        	holder.mTvTitle.setTextColor(mContext.getResources().getColorStateList(R.color.selector_linkage_menu_text));
		}
		
		// Chooses separator lines per item type: top line only, no lines, or bottom line only for
		// EXIT.
		switch (item.type) {
		case LINKAGE_USER:
		case LINKAGE_SWITCH_USER:
		case SMART_HOME_LIST:
		case SETTING:
			holder.mTopLine.setVisibility(View.VISIBLE);
			holder.mBottomLine.setVisibility(View.GONE);
			break;
		case MODIFY_PWD:
		case HOME_MANAGE:
			holder.mTopLine.setVisibility(View.GONE);
			holder.mBottomLine.setVisibility(View.GONE);
			break;
		case EXIT:
			holder.mTopLine.setVisibility(View.GONE);
			holder.mBottomLine.setVisibility(View.VISIBLE);
			break;
		default:
			// Other types hide the top line.
			holder.mTopLine.setVisibility(View.GONE);
			break;
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are all 0, so the list cannot rely on them to track rows.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child can be selected, including the create-family entry.
		return true;
	}
}
