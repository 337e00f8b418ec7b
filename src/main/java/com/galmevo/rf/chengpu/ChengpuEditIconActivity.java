/*
 * Lets the user pick an icon for one scene-panel key from a grid and hands the choice back to the
 * screen that opened it. The launching intent supplies the device handle, the key id and the key's
 * current icon name. onCreate looks up the device's CpScenePanel and closes with an offline alert
 * if there is none; otherwise it builds one GridItemData per built-in icon and sets the layout.
 * MyGridAdapter draws each item through GridItemHodler, whose click listener puts the chosen icon
 * name and the unchanged key id into the result intent and finishes the activity.
 */
package com.galmevo.rf.chengpu;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.ixnezo.clib.CpScenePanel;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.ixnezo.clib.CLib;

import java.util.ArrayList;

public class ChengpuEditIconActivity extends BaseActivity{


	private int handle;
	private Bundle Extras;
	private DevInfo dev;
	private CpScenePanel mCpScenePanel;

	private GridView mGridview;

	private ArrayList<GridItemData>  mItemGrid;
	private MyGridAdapter adaperGrid;
	
	/**
	 * Key being edited; -1 when the intent carries no keyId. It is only echoed back in the result.
	 */
	private int keyId;
	/**
	 * Icon name currently on the key; the grid entry with the same name is drawn as selected.
	 */
	private String keyIcon;
	
	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		switch(event)
		{
		case CLib.UE_LOGOUT:
		case CLib.UE_LOGIN_OFFLINE:
		case CLib.UE_LOGIN_ONLINE:
		case CLib.UE_INFO_MODIFY:
		case CLib.UE_LOGIN_ERROR:
			// Login-state and info changes look the panel up again before the event, handle and
			// device info are passed to checkStatus.
			refreashDevInfo();
			checkStatus(event, obj_handle, dev);
			break;
		default:
			break;
		}
	}
	
	private void getExtraData()
	{
		Intent i = getIntent();
		Extras = i.getExtras();
		if(Extras != null) {
			handle = Extras.getInt("handle");
			keyId = Extras.getInt("keyId", -1);
			keyIcon = Extras.getString("keyIcon");
		}
	}
	
	private void initData() {
		mItemGrid = new ArrayList<ChengpuEditIconActivity.GridItemData>();
		
		// Stops at the shorter of the two icon arrays, so every grid position also has a name at
		// iconsName[pos] for the click handler. equals is called on the array element, so a null
		// keyIcon simply leaves every item unselected.
		for (int i = 0; i < CpScenePanel.iconsId.length && i < CpScenePanel.iconsName.length; i++) {
			GridItemData item = new GridItemData(CpScenePanel.iconsId[i]);
			if(CpScenePanel.iconsName[i].equals(keyIcon)) item.isSelect = true;
			mItemGrid.add(item);
		}
	}
	
	// 设备主机等状态改变则会回调
	private boolean refreashDevInfo() {
		// If the handle resolves to nothing, or to an object without device info, the panel is
		// cleared and onCreate then closes the page.
		Obj Parent = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		if (Parent != null && Parent.dev_info != null) {
			dev = Parent.dev_info;
			// This local shadows the dev field, which was already set from dev_info on the line
			// above.
			Slave dev = (Slave) Parent;
			if(dev.rfdev.dev_priv_data instanceof CpScenePanel)
			{
				mCpScenePanel = (CpScenePanel) (((Slave) Parent).rfdev.dev_priv_data);
			}
		} else {
			mCpScenePanel = null;
		}
		return mCpScenePanel != null;
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		setTitle(getString(R.string.rf_hm_his_pick_icon));
		adaperGrid = new MyGridAdapter(this, mItemGrid);
		mGridview = (GridView) findViewById(R.id.ic_gridview);
		mGridview.setAdapter(adaperGrid);
		// A transparent selector stops the grid from drawing its press highlight; selection is
		// shown only by the item's own iv_select image.
		mGridview.setSelector(new ColorDrawable(0));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();
		if(!refreashDevInfo())
		{
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			// Finishing here skips initData and setContentView, so no grid is built for an offline
			// device.
			finish();
			
		}else{
			initData();
			setContentView(R.layout.activity_chengpu_editicon_page);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreashDevInfo();
		checkStatus(0, handle, dev);
	}

	
	
	private class GridItemHodler{
		private View view;
		private ImageView icon;
		private ImageView iconSel;
		public GridItemHodler(ViewGroup parent) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_chengpu_editicon_griditem, parent,false);
			icon = (ImageView) view.findViewById(R.id.iv_icon);
			iconSel = (ImageView) view.findViewById(R.id.iv_select);
		}
		
		public void setOnclick(final int pos)
		{
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("keyIcon", CpScenePanel.iconsName[pos]);
					intent.putExtra("keyId", keyId);
					// The result code is RESULT_CANCELED, and the intent carries the chosen icon
					// name together with the key id that was passed in.
					setResult(RESULT_CANCELED, intent);
					finish();
				}
			});
		}
	}
	
	public class MyGridAdapter extends BaseAdapter{
		private ArrayList<GridItemData> items;
		private Context mContext;
		
		public MyGridAdapter(Context context, ArrayList<GridItemData> datas) {
			mContext = context;
			items = datas;
		}
		
		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int arg0) {
			// getItem and getItemId both return the position itself, not a GridItemData.
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GridItemHodler hodler = null;
			if(convertView != null) {
				// A recycled row carries the holder that was stored in its tag when it was first
				// inflated.
				hodler = (GridItemHodler) convertView.getTag();
			}else{
				hodler = new GridItemHodler(parent);
				convertView = hodler.view;
				convertView.setTag(hodler);
			}
			hodler.icon.setBackgroundResource(items.get(position).resId);
			// Both branches are needed because a recycled view keeps the visibility set for the
			// item it showed before.
			if(items.get(position).isSelect)hodler.iconSel.setVisibility(View.VISIBLE);
			else hodler.iconSel.setVisibility(View.GONE);
			// The listener is replaced on every bind, so a recycled view reports its current
			// position and not the one it was created for.
			hodler.setOnclick(position);
			return convertView;
		}
	}
	
	public class GridItemData{
		
		public int resId;
		public boolean isSelect;
		
		public GridItemData(int resId) {
			this.resId = resId;
		}
	}
}
