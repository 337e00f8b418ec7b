/*
 * Lists the device's temperature adjustment and lets the user pick a new offset on a wheel, which
 * is sent to the device. Row data is kept in mListData as Bundles keyed by position. initListData
 * seeds the title and a placeholder value. refreshEnvirTempAdjust rewrites the value from
 * rfWukongStat.tmp_adjust. refreshUi creates the adapter on its first run and notifies the list
 * only when something changed. onResume and UE_INFO_MODIFY both look up the device again before
 * refreshing.
 */
package com.galmevo.rf.freedompaster;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.RfWukongStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class FDPParamAdjustActivity extends BaseActivity
{
	private final int ITEM_ENVIR_TEMP = 0;
	private final String KEY_REFRESH_VALUE = "comm.list.item.refresh";
	private final String KEY_TITLE = "comm.list.item.title";
	private final String KEY_SUB_TITLE = "comm.list.item.sub_title";
	/**
	 * Placeholder value shown before the first refresh. A converted number never equals it, so the
	 * first refresh always counts as a change.
	 */
	private final String ERROR_TEMP_VALUE = "error";
	
	
	private class ListAdapter extends BaseAdapter
	{
		private void setOnItemBarClickListener(final int position, View view)
		{
			view.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(position == ITEM_ENVIR_TEMP)
					{
						// Adds 5 to turn the stored offset into a wheel index, because the wheel
						// starts at -5. For example, an offset of -2 selects item 3.
						int curValue = (rfWukongStat.tmp_adjust + 5);
						showTempeDialog(curValue);
					}
				}
			});
		}
		@Override
		public int getCount()
		{
			// Only position ITEM_ENVIR_TEMP is ever stored, so the list has one row.
			return mListData.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mListData.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			
			Bundle bundle = getListItemData(position);
			String title = bundle.getString(KEY_TITLE);
			String subTitle = bundle.getString(KEY_SUB_TITLE);
			String value = bundle.getString(KEY_REFRESH_VALUE);
			// The unit string is appended to every value, so before the first refresh the row
			// shows the placeholder followed by the unit.
			value = value + MyUtils.getTempUintString(getBaseContext());
			// A new row is inflated on each call and receives a click listener bound to its
			// position.
			View retView = buildItemStyle1(parent, title, subTitle, value);
			
			setOnItemBarClickListener(position, retView);
			return retView;
		}
	}
	
	private int mHandle;
	private Slave mSlave;
	private RfWukongStat rfWukongStat;
	private ListView mListView;
	private ListAdapter mListAdapter;
	
	private SparseArray<Bundle> mListData;
	
	@Override
	protected void CallbackHandler(int what, int arg1, int arg2)
	{
		super.CallbackHandler(what, arg1, arg2);
		switch (what)
		{
			case CLib.UE_INFO_MODIFY:
				refresh();
				checkStatus(what, arg1, mSlave);
				break;
			default:
				break;
		}
		
	}

	@Override
	protected void initSubView()
	{
		super.initSubView();
		mListView = (ListView) findViewById(R.id.list_view);
		setTitle(getString(R.string.parameter_adjust));
	}

	private View buildItemStyle1(ViewGroup parent, String title, String subTitle, String value)
	{
		LayoutInflater inflater = getLayoutInflater();
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_comm_list_item_style1, parent, false);
		View imgView = v.findViewById(R.id.imgv_item_ic);
		TextView tvTitle = (TextView) v.findViewById(R.id.tv_item_title);
		TextView tvValue = (TextView) v.findViewById(R.id.tv_item_desc);
		TextView tvSubTitle = (TextView) v.findViewById(R.id.tv_sub_item_desc);
		imgView.setVisibility(View.GONE);
		tvTitle.setText(title);
		tvSubTitle.setText(subTitle);
		tvValue.setText(value);
		return v;
	}
	
	private void getExtra()
	{
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			mHandle = bundle.getInt("handle", 0);
		}
	}
	
	private boolean initOrRefreshSlave()
	{
		mSlave = (Slave) UserManager.getObjByHandle(mHandle, isPhoneUser);
		
		if(mSlave != null)
		{
			rfWukongStat = RfWukongStat.getRFWukongStat(mSlave);
		}
		return rfWukongStat != null;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getExtra();
		if(!initOrRefreshSlave())
		{
			finish();
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
		}
		else
		{
			// Created only when the device resolves. On the offline path refresh never reaches it,
			// because initOrRefreshSlave returns false.
			mListData = new SparseArray<Bundle>();
			setContentView(R.layout.layout_comm_list);
			initListData();
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		refresh();
		checkStatus(0, 0, mSlave);
	}
	
	private void initListData()
	{
		Bundle bundle = getListItemData(ITEM_ENVIR_TEMP);
		bundle.putString(KEY_TITLE, getString(R.string.tempe_adjust));
		bundle.putString(KEY_SUB_TITLE, getString(R.string.tempe_adjust_des));
		bundle.putString(KEY_REFRESH_VALUE, ERROR_TEMP_VALUE);
		setListItemData(ITEM_ENVIR_TEMP, bundle);
	}

	private void refresh()
	{
		if(initOrRefreshSlave())
		{
			refreshUi();
		}
	}
	
	private void refreshUi()
	{
		// Does nothing while the page is finishing, so no adapter is attached to a closing page.
		if(rfWukongStat == null || isFinishing())
		{
			return;
		}
		boolean needNotifyIfChange = false;
		if(mListAdapter == null)
		{
			mListAdapter = new ListAdapter();
			mListView.setAdapter(mListAdapter);
			needNotifyIfChange = true;
		}
		// refreshEnvirTempAdjust is called before the OR, so the stored value is updated even when
		// the adapter was just created.
		needNotifyIfChange = refreshEnvirTempAdjust() || needNotifyIfChange;
		if(needNotifyIfChange)
		{
			mListAdapter.notifyDataSetChanged();
		}
	}
	
	private boolean refreshEnvirTempAdjust()
	{
		boolean needResfresh = false;
		Bundle envirTempeData = getListItemData(ITEM_ENVIR_TEMP);
		final String oldValue = envirTempeData.getString(KEY_REFRESH_VALUE);
		// Only a change in the converted display string marks the row dirty. The same raw value
		// gives the same string, so it causes no redraw.
		final int tempe = MyUtils.getDisplayTemp(this,rfWukongStat.tmp_adjust);
		String value = String.valueOf(tempe);
		if(!oldValue.equals(value))
		{
			needResfresh = true;
			// This Bundle is the one held in mListData, so putString updates the row in place
			// without calling setListItemData.
			envirTempeData.putString(KEY_REFRESH_VALUE, value);
		}
		return needResfresh;
	}
	
	
	private Bundle getListItemData(int position)
	{
		// For an empty position this returns a new Bundle that is not stored. initListData stores
		// its Bundle explicitly for that reason.
		return mListData.get(position, new Bundle());
	}
	
	private void setListItemData(int position, Bundle data)
	{
		mListData.put(position, data);
	}
	
	private void showTempeDialog(int curValue)
	{
		final CustomSlidDialog.WheelViewDialogAttach wheelAttach = new CustomSlidDialog.WheelViewDialogAttach(this, null);
		wheelAttach.initWheelVisibleItems(3);
		wheelAttach.wheel1.setVisibility(View.VISIBLE);
		wheelAttach.wheel1.setCyclic(false);
		// The wheel covers -5 to 5, and index i shows the value i - 5.
		NumericWheelAdapter sensAdapter = new NumericWheelAdapter(this, - 5, 5, 31);
		wheelAttach.wheel1.setAdapter(sensAdapter);
        wheelAttach.wheel1.setCurrentItem(curValue);
        
        wheelAttach.wheel1.post(new Runnable()
		{
			@Override
			public void run()
			{
				wheelAttach.wheel1.scroll(0, 500);
			}
		});
        
		UIHelper.showDefualtDialog(this, wheelAttach, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Converts the index back to an offset: item 3 gives -2. The byte cast keeps the
				// signed value, so -2 is sent as 0xFE.
				int curSens = wheelAttach.wheel1.getCurrentItems() - 5;
				byte adjust = (byte) (curSens & 0xFF);
				// Nothing here updates the row. The shown value changes when refresh next runs, on
				// UE_INFO_MODIFY or on resume.
				int rs = CLib.RfWukongTempAdjust(mHandle, adjust);
				if(rs != CLib.RS_OK)
				{
					CLib.showRSErro(getBaseContext(), rs);
				}
			}
		}, getString(R.string.tempe_adjust));
	}
}
