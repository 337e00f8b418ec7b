/*
 * Lists the people invited to a device and lets the user rename or remove each one. onResume
 * builds the adapter from the ShareRecord list carried by the launching intent, and a
 * UE_INFO_MODIFY event rebuilds it from the device's live share records, skipping entries whose
 * phone_index is 0. The inner adapter holds the displayed list. Its dialogs send the rename or
 * delete request to the native library, then change the same list locally and redraw, closing the
 * screen when the last entry is removed.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.ShareRecord;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;

import java.util.ArrayList;
import java.util.List;

/** 扫码邀请家人已邀请人员页面 */
public class ScanInviteListActivity extends BaseActivity {
	
	/**
	 * Shared by the remark editor's length setting and the byte-length check on confirm.
	 */
	private static final int MAX_INPUT_LEN = 15;
	
	private ListView mLvInviteList;
	private InviteListAdapter mAdapter;
	
	/**
	 * List from the intent's ShareRecords extra; null when the extra is absent, in which case no
	 * adapter is set.
	 */
	private ArrayList<ShareRecord> mSahredData;
	private DevInfo mDev;
	private AirPlug mPlug;
	private int mHandle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_invite_list);
		initView();
	}
	
	@Override
    protected void onResume() {
        super.onResume();
		// Runs on every resume, so returning to the screen resets the adapter to the list carried
		// by the intent.
		initData();
	}
	
	private void initView() {
		setTitle(getString(R.string.scan_invite_title_invited));
		mLvInviteList = (ListView) findViewById(R.id.lv_scan_invite_list);
	}
	
	private void initData() {
		mHandle = getIntent().getIntExtra("handle", mHandle);
		mSahredData = (ArrayList<ShareRecord>) getIntent().getSerializableExtra("ShareRecords");
		if (mSahredData != null) {
			mAdapter = new InviteListAdapter(this, mSahredData);
			mLvInviteList.setAdapter(mAdapter);
		}
	}
	
	private void refreshData() {
		// Same lookup as the invite screen: by handle for phone users, otherwise the user's master
		// device; if nothing is found, the previous mDev and mPlug stay.
		if (isPhoneUser) {
			mDev = CLib.DevLookup(mHandle);
		} else {
			UserInfo user = UserManager.sharedUserManager()
					.findUserByHandle(mHandle);
			if (user != null) {
				mDev = user.getMasterDeviceInfo();
			}
		}
		if (mDev != null) {
			mPlug = mDev.airPlug;
		}
		// Rebuilds only when more than one record exists; with 0 or 1 the current list stays on
		// screen.
		if (mPlug != null && mPlug.share_info.record_num > 1) {
			ArrayList<ShareRecord> datas = new ArrayList<ShareRecord>();
			for (ShareRecord record : mPlug.share_info.records) {
				if (record.phone_index == 0) {
					continue;
				}
				datas.add(record);
			}
			Log.Activity.d("record count=" + mPlug.share_info.records.length);
			mAdapter = new InviteListAdapter(this, datas);
			mLvInviteList.setAdapter(mAdapter);
		}
	}

	@Override
	protected void CallbackHandler(int what, int arg1, int arg2) {
		super.CallbackHandler(what, arg1, arg2);
		switch (what) {
		case CLib.UE_INFO_MODIFY:
			refreshData();
			break;
			
		default:
			break;
		}
	}
	
	/** 已邀请人员列表的Adapter */
	private class InviteListAdapter extends BaseAdapter {
		
		private Context mContext;
		private List<ShareRecord> mRecords = new ArrayList<ShareRecord>();
		
		public InviteListAdapter(Context context, List<ShareRecord> records) {
			mContext = context;
			mRecords = records;
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so the ListView shows no rows.
			return mRecords == null ? 0 : mRecords.size();
		}

		@Override
		public Object getItem(int position) {
			return mRecords == null ? null : mRecords.size();
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_item_scan_invite, null);
				holder.mTvName = (TextView) convertView
						.findViewById(R.id.tv_scan_invite_list_name);
				holder.mTvDate = (TextView) convertView
						.findViewById(R.id.tv_scan_invite_list_time);
				holder.mTvSetRmk = (TextView) convertView
						.findViewById(R.id.tv_scan_invite_list_set_remark);
				holder.mIvDel = (ImageView) convertView
						.findViewById(R.id.iv_scan_invite_list_del);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 复用的列表项也需绑定当前位置
			holder.mTvSetRmk.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {// 点击显示设置备注的弹窗
					showRemarkDialog(position);
				}
			});
			holder.mIvDel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {// 点击右侧显示删除已邀请人员的弹窗
					showDelDialog(position);
				}
			});
			holder.mTvName.setText(mRecords.get(position).phone_desc);
			// phone_share_time is treated as seconds by TimeUtils.getDateBySec.
			holder.mTvDate.setText(TimeUtils.getDateBySec(mRecords.get(position).phone_share_time));
			return convertView;
		}
		
		private class ViewHolder {
			TextView mTvName;
			TextView mTvDate;
			TextView mTvSetRmk;
			ImageView mIvDel;
		}
		
		/** 显示设置备注的弹窗 */
		private void showRemarkDialog(final int index) {
			final int color = getResources().getColor(R.color.dialog_text_gray);
			final CustomSlidDialog dialog = CustomSlidDialog.editDialog(ScanInviteListActivity.this);
			// Prefills the editor with the current remark so the user edits it rather than
			// retyping.
			dialog.setEditText(mRecords.get(index).phone_desc);
			dialog.setEditMaxLength(MAX_INPUT_LEN);
			dialog.setTitleTextColor(color);
			dialog.setButtonTextColor(color);
			dialog.setEditInputType(1);
			dialog.setEditTextColor(color);
			dialog.initEditInputType();
			dialog.setCancelable(true);
			dialog.setTitle(getString(R.string.scan_invite_modify_remark));
			dialog.setLineColor(color);
			int pxSize = getResources().getDimensionPixelSize(R.dimen.text_size_big);
			dialog.setTitleSize(ScreenUtil.px2sp(
					ScanInviteListActivity.this, pxSize),
					2);
			dialog.setDialogBackgound(getResources().getDrawable(R.color.white));
			dialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The dialog closes before validation, so an empty or too-long remark shows a
					// toast and the user must open the dialog again.
					dialog.dismiss();
					String remark = dialog.getTypeString();
					if (remark == null || remark.isEmpty()) {
						AlertToast.showAlert(
								ScanInviteListActivity.this, getString(
												R.string.scan_invite_remark_empty_tip));
						return;
					}
					// Counts encoded bytes in the platform default charset, UTF-8 on Android, not
					// characters: 5 three-byte characters make 15 bytes and pass, 6 make 18 and
					// are rejected.
					if (remark.getBytes().length > MAX_INPUT_LEN) {
						AlertToast.showAlert(
								ScanInviteListActivity.this, getString(
												R.string.scan_invite_remark_too_long));
						return;
					}
					// The request is sent by phone_index, then the local record is updated and the
					// list redrawn without waiting for a reply.
					CLib.ClModSharePhone(mHandle,
							mRecords.get(index).phone_index, remark);// 修改备注
					mRecords.get(index).phone_desc = remark;
					mAdapter.notifyDataSetChanged();
				}
			});
			dialog.setNegativeButton(getString(R.string.common_cancle),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
			dialog.show();
		}
		
		/** 显示删除已邀请人员的弹窗 */
		private void showDelDialog(final int index) {
			final CustomSlidDialog dialog = CustomSlidDialog.editDialog(ScanInviteListActivity.this);
			final int color = getResources().getColor(R.color.dialog_text_gray);
			int pxSize = getResources().getDimensionPixelSize(R.dimen.text_size_big);
			View layout = getLayout(R.layout.scan_invite_del_tip);
			// Height is four rows of 56 dp, converted to pixels.
			dialog.setDialogRealHeight(ScreenUtil.dp2px(ScanInviteListActivity.this, 56) * 4);
			dialog.setTitleTextColor(color);
			dialog.setLineColor(color);
			dialog.setButtonTextColor(color);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setTitle(getString(R.string.scan_invite_del_invite));
			dialog.setContentView(layout);
			dialog.setTitleSize(
					ScreenUtil.px2sp(ScanInviteListActivity.this, pxSize),
					2);
			dialog.setDialogBackgound(getResources().getDrawable(R.color.white));
			dialog.setPositiveButton(getString(R.string.common_ok),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// phone_index is read before the record is removed; removal shifts
							// later rows up, and the redraw gives their listeners the new
							// positions.
							CLib.ClDelSharePhone(mHandle,
									mRecords.get(index).phone_index);// 删除已邀请人员
							mRecords.remove(index);
							mAdapter.notifyDataSetChanged();
							if (mRecords.size() == 0) {
								finish();
							}
						}
					});
			dialog.setNegativeButton(getString(R.string.common_cancle),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
			dialog.show();
		}
		
	}
}
