/*
 * Shows lock users as a grid of portrait and name cells and reports a tapped user to a listener.
 * The list and the serial number passed to the constructor are shared by the fragment and its
 * adapter. onCreateView keeps the inflater and the grid. onStart attaches an adapter on the first
 * start and afterwards only asks it to redraw. onItemClick hands the user at the tapped position
 * to OnUserSelectedListener when one is set.
 */
package com.galmevo.rf.hutlon.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.HtlUserManageStat;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.common.BaseListAdapter;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Suppresses the lint check against fragments with non-default constructors, since the data and
 * listener arrive through the second constructor.
 */
@SuppressLint("ValidFragment")
public class HutlonUserFragment extends Fragment implements AdapterView.OnItemClickListener{

	private List<HtlUserManageStat> mUserList = null;
	private long mSn = 0;
	private GridView mGridView = null;
	private UserInfoAdapter mAdapter = null;
	private LayoutInflater mInflater = null;
	private OnUserSelectedListener mListener = null;

	public HutlonUserFragment(){
		// The no-argument form starts with an empty list and no listener.
		mUserList = new ArrayList<HtlUserManageStat>();
		mSn = 0;
	}

	public HutlonUserFragment(List<HtlUserManageStat> deviceList,
			long sn, OnUserSelectedListener listener) {
		// The caller's list is kept by reference, not copied; onItemClick reads positions from it.
		mUserList = deviceList;
		mSn = sn;
		mListener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("InflateParams") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The inflater is kept for the adapter's getView, which runs only after onStart has set
		// the adapter, so after this method.
		mInflater = inflater;
		View parentView = inflater.inflate(R.layout.page_user_manage_gridview, null);
		mGridView = (GridView) parentView.findViewById(R.id.user_manager);
		mGridView.setOnItemClickListener(this);
		return parentView;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long id) {
		// Taps are ignored while no listener is set.
		if(mListener != null){
			HtlUserManageStat userInfo = mUserList.get(position);
			mListener.onSelected(userInfo);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The adapter is built once; on later starts the existing one is told to redraw.
		if(mAdapter == null){
			mAdapter = new UserInfoAdapter(CLibApplication.getAppContext());
			mGridView.setAdapter(mAdapter);
		}else{
			mAdapter.notifyDataSetChanged();
		}
	}

	class UserInfoAdapter extends BaseListAdapter<HtlUserManageStat>{

		public UserInfoAdapter(Context context) {
			super(context, mUserList);
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Cells are recycled: a new view gets a ViewHolder stored as its tag, and a reused one
			// reads it back instead of calling findViewById again.
			if(view == null){
				view = HutlonUserFragment.this.mInflater.inflate(R.layout.item_user_manage, null);
				viewHolder = new ViewHolder();
				viewHolder.mPortrait = (ImageView) view.findViewById(R.id.user_manager_icon);
				viewHolder.mName = (TextView) view.findViewById(R.id.user_manager_name);
				view.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) view.getTag();
			}
			HtlUserManageStat userInfo = mDataSource.get(position);
			// The portrait is chosen from the lock serial number and the user's pic_id.
			HtlHelper.setUserProtrait(mContext, mSn, userInfo.pic_id, viewHolder.mPortrait);
			viewHolder.mName.setText(HtlHelper.getUserShowName(getContext(), userInfo));

			return view;
		}

		class ViewHolder{
			public ImageView mPortrait;
			public TextView mName;

			public ViewHolder(){
				mPortrait = null;
				mName = null;
			}
		}
	}

	public interface OnUserSelectedListener{
		void onSelected(HtlUserManageStat userInfo);
	}

	/**
	 * Replaces any listener given to the constructor.
	 */
	public void setOnUserSelectedListener(OnUserSelectedListener listener){
		mListener = listener;
	}

}
