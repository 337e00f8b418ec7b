/*
 * Adapts either one flat list of child items or a list of groups with matching child lists to an
 * expandable list, and maps a group/child pair to a flat row index for a SwipeListView. When
 * mGroupList is null the adapter runs in flat mode: it reports one group at index 0 whose children
 * are the only inner list, and getGroupView expands that group and returns an empty View as its
 * header. Swipe widths and blocked rows are forwarded to the SwipeListView given to
 * setSwipeListView. In flat mode that view must be set before the list asks for group views.
 */
package com.galmevo.linkage.label;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.ixnezo.view.SwipeListView;

import java.util.ArrayList;
import java.util.List;

/**
 * G is the group item type and C the child item type; the group and child click listeners are
 * typed to match.
 */
public abstract class BaseSwipeAdapter<G, C> extends BaseExpandableListAdapter {
	protected Context mContext = null;
	protected SwipeListView mSwipeListView = null;
	/** @param mGroupList expandList的group数组,用来记录group上的view */
	protected List<G> mGroupList = null;
	/** @param mChildList expandList的childList数组,用来记录group上的view */
	protected List<List<C>> mChildList = null;
	/**@param mIndexOffset 列表偏移量*/
	protected int mIndexOffset = 0;

	protected OnSwipeItemClickListener<G> mGroupSwipeItemClickListener = null;
	protected OnSwipeItemClickListener<C> mChildSwipeItemClickListener = null;

	protected BaseSwipeAdapter(@NonNull Context context) {
		// Only the application context is kept, so the adapter does not hold on to an Activity
		// passed in.
		mContext = context.getApplicationContext();
	}

	protected BaseSwipeAdapter(@NonNull Context context, List<C> itemList) {
		// Flat mode: mGroupList stays null and the single item list becomes the only child list.
		this(context);
		List<List<C>> tmpChildList = new ArrayList<>();
		tmpChildList.add(itemList);
		setChildList(tmpChildList);
	}

	protected BaseSwipeAdapter(@NonNull Context context, List<G> groupList, @NonNull List<List<C>> childList) {
		this(context);
		// Grouped mode: childList.get(i) is read as the children of groupList.get(i), so both
		// lists must line up by index.
		mGroupList = groupList;
		mChildList = childList;
	}

	/**
	 * 设置item的侧滑宽度
	 */
	protected boolean setSlideWidth(int groupPos, int childPos, int width) {
		if (mSwipeListView == null) {
			return false;
		}

		// getListPos reads expansion state from mSwipeListView, which is why the null check above
		// has to come first.
		int position = getListPos(groupPos, childPos);
		// mIndexOffset shifts the index past rows that come before this adapter's items.
		mSwipeListView.setSlideWidth(position + mIndexOffset, width);
		return true;
	}

	/**
	 * 获取列表中item位置
	 */
	private int getListPos(int groupPos, int childPos) {
		int position = 0;
		// Flat mode puts the hidden group header at row 0, so child n sits at row n + 1.
		if (mGroupList == null) {
			position = childPos + 1;
		}else {
			// Each earlier group adds its header row, plus its children when expanded. Example:
			// groupPos 2, childPos 1, group 0 expanded with 3 children and group 1 collapsed gives
			// 3+1, then +1, then +2, so row 7. A childPos of -1 gives the group's own header row.
			for (int i = 0; i < groupPos; i++) {
				if (mSwipeListView.isGroupExpanded(i)) {
					position += mChildList.get(i).size();
				}
				position++;
			}
			position += (childPos + 1);
		}
		return position;
	}
	
	
	/**
	 * Gets count items
	 */
	public int getAllItemCount() {
		int count = 0;
		
		// Counts one header row (the hidden one in flat mode), then every child regardless of
		// expansion, with an empty child list counted as one row. Example: 2 groups with child
		// sizes 3 and 0 gives 2 + 3 + 1 = 6, plus mIndexOffset.
		if (mGroupList == null) {
			count += 1;
		}else {
			count += mGroupList.size();
		}
		
		for (int i = 0; i < mChildList.size(); i++) {
			int childSize = mChildList.get(i).size();
			if (childSize == 0) childSize++;
			count += childSize;
		}
		return mIndexOffset + count;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		if (mGroupList == null) {
			// Flat mode folds any group index onto the single child list.
			groupPosition = 0;
		}
		return mChildList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which fits hasStableIds returning false.
		return mChildList == null ? 0 : childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		if (mGroupList == null) {
			groupPosition = 0;
		}
		// Returns 0 when there are no child lists at all.
		return mChildList == null || mChildList.size() == 0 ? 0 : mChildList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroupList == null ? null : mGroupList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mGroupList == null ? 1 : mGroupList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return mGroupList == null ? 0 : groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Expanding group 0 on every draw keeps the flat list open, and the empty View stands in
		// for its header. In grouped mode this base returns null, so group headers have to come
		// from a subclass override.
		if (mGroupList == null) {
			mSwipeListView.expandGroup(0);
			return new View(mContext);
		}
		return null;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean isEmpty(){
		// Flat mode is empty when its only child list is; grouped mode looks at groups only, not
		// children.
		return mGroupList == null ? mChildList.get(0).isEmpty() : mGroupList.isEmpty();
	}

	/**
	 * 设置列表群组
	 * @param childList 群组列表
	 */
	public void setChildList(@NonNull List<List<C>> childList) {
		// A null argument is ignored and the previous lists stay in place.
		if (childList != null) {
			mChildList = childList;
		}
	}

	/**
	 * Sets listview,corresponding swipelistview
	 */
	public void setSwipeListView(@NonNull SwipeListView swipeListView) {
		if (swipeListView != null) {
			mSwipeListView = swipeListView;
		}
	}

	public void setOnGroupSwipeItemClickListener(OnSwipeItemClickListener<G> groupSwipeItemClickListener) {
		mGroupSwipeItemClickListener = groupSwipeItemClickListener;
	}

	public void setOnChildSwipeItemClickListener(OnSwipeItemClickListener<C> childSwipeItemClickListener) {
		mChildSwipeItemClickListener = childSwipeItemClickListener;
	}
	
	/**
	 * 禁止滑动item位置 
	 */
	public void setUnScrollPos(int position){
		// Calls made before a SwipeListView is set are dropped.
		if(mSwipeListView != null){
			mSwipeListView.setUnScrollPos(position);
		}
	}
	
	
	/**
	 * 侧滑item点击事件
	 */
	public interface OnSwipeItemClickListener<T> {
		/**
		 * Values passed as slideIndex, numbering the swipe buttons from 0.
		 */
		int SLIDE_INDEX_0 = 0;
		int SLIDE_INDEX_1 = 1;
		int SLIDE_INDEX_2 = 2;
		int SLIDE_INDEX_3 = 3;
		/**
		 * 点击事件 
		 * @param obj 选中的item项目
		 * @param slideIndex index 从0开始 -> 0,1,2,3
		 */
        void onItemClick(T obj, int slideIndex, String actionView);
    }
}
