/*
 * Lets the user pick a portrait icon for one entry on a device and sends the choice to the device
 * through CLib. onCreate reads the device handle, entry index and current pic id from the intent
 * extras, then builds mPortraits from HtlHelper.icons with the current icon marked. initSubView
 * binds the grid to that same list and adds the save button. The activity result carries the
 * chosen icon position on save and the old pic id on back. Login-state events and onResume pass
 * the device to checkStatus.
 */
package com.galmevo.rf.hutlon.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.HtlUserManagePicParam;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.BaseListAdapter;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UserIconChooseactivity extends BaseActivity{

	private Bundle Extras = null;
	private int handle = 0;
	private short index;
	private byte pic_id;
	/**
	 * Shared by the adapter and the selection helpers; initResources marks at most one entry as
	 * checked, and chosePortraitItem marks exactly one.
	 */
	private List<HeadPortrait> mPortraits = new ArrayList<HeadPortrait>(); 
	private GridView gvUserIcons;
	private IconChooseAdapter adapter;
	
	/**
	 * pos is the index into HtlHelper.icons, which is also the pic id sent to the device and
	 * returned as the result; because index 0 is skipped, list position is pos - 1.
	 */
	public class HeadPortrait{
		public int icon;
		public boolean isCheck;
		public int pos;
	}
	
	public class ViewHolder{
		ImageView ivIcon;
		ImageView ivCheck;
		
		public ViewHolder(View v) {
			ivIcon = (ImageView) v.findViewById(R.id.user_icon_choose_icon);
			ivCheck = (ImageView) v.findViewById(R.id.user_icon_choose_check);
		}
	}
	
	public class IconChooseAdapter extends BaseListAdapter<HeadPortrait>{

		public IconChooseAdapter(List<HeadPortrait> dataSource) {
			super(dataSource);
		}

		@Override
		public View getView(int arg0, View convertView, ViewGroup arg2) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_htl_user_icon, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HeadPortrait pt = mDataSource.get(arg0);
			holder.ivIcon.setImageResource(pt.icon);
			holder.ivCheck.setImageResource(pt.isCheck ? R.drawable.hutlon_check : R.drawable.hutlon_no_check);
			return convertView;
		}
		
	}	
		
	/**
	 * Example: pic_id 3 marks the entry with pos 3, which is list position 2; a pic_id beyond the
	 * array or negative marks nothing.
	 */
	private void initResources() {
		// icon 0 is not offered; an unset pic_id selects the first entry
		for (int i = 1; i < HtlHelper.icons.length; i++) {
			HeadPortrait pt = new HeadPortrait();
			pt.icon = HtlHelper.icons[i];
			pt.pos = i;
			if (pic_id == i) {
				pt.isCheck = true;				
			}
			mPortraits.add(pt);
		}
		// The guard covers an icon array holding only entry 0, which leaves the list empty.
		if (pic_id == 0) {
			if (mPortraits.size() > 0) {
				mPortraits.get(0).isCheck = true;
			}
		}
	}
	
	/**
	 * Without extras the fields keep their defaults of handle 0, index 0 and pic_id 0, so the
	 * first offered icon is preselected.
	 */
	private void getExtas(){
		Extras = getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle",0);
			index = Extras.getShort("index");
			pic_id = Extras.getByte("pic_id", (byte) 0);
		}
	}

	@Override
	protected void CallbackHandler(int arg, int obj_handle, int err_no)
	{
		super.CallbackHandler(arg, obj_handle, err_no);
		Log.Activity.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, err_no=%d", arg, obj_handle, err_no));
		switch (arg)
		{
			case CLib.UE_LOGOUT:
			case CLib.UE_LOGIN_OFFLINE:
			case CLib.UE_LOGIN_ONLINE:
			case CLib.UE_LOGIN_ERROR: {
				Slave dev = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
				if (dev == null)
					break;
				checkStatus(arg, obj_handle, dev);
				break;
			}
		}
	}
	
	/**
	 * pos is the grid position, which equals the list index because the adapter is backed by
	 * mPortraits; every other entry is cleared first.
	 */
	private void chosePortraitItem(int pos){
		for (HeadPortrait head : mPortraits) {
			head.isCheck = false;
		}
		mPortraits.get(pos).isCheck = true;
	}

	/**
	 * Returns null only when pic_id matched no offered icon and nothing has been tapped yet.
	 */
	private HeadPortrait getCheckItem(){
		for (HeadPortrait head : mPortraits) {
			if (head.isCheck) {
				return head;
			}
		}
		return null;
	}
	
	@Override
	protected void initSubView()
	{
		super.initSubView();
		gvUserIcons = (GridView) subFindViewById(R.id.user_icon_choose);
		adapter = new IconChooseAdapter(mPortraits);
		gvUserIcons.setAdapter(adapter);
		gvUserIcons.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				chosePortraitItem(arg2);
				// Needed so the grid redraws the check images after the flags change.
				adapter.notifyDataSetChanged();
			}
		});
		
		addTitleButton(getResources().getString(R.string.common_save), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HeadPortrait p = getCheckItem();
				if (p == null) {
					// Nothing is selected, so the old pic id is returned and nothing is sent to
					// the device.
					setResult(pic_id);
					finish();
				} else {
					Obj dev = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
					if (dev != null) {
						HtlHelper.removeProtraitUrl(dev.sn, pic_id);
					}
					// The result is set before the device call; if that call does not return
					// RS_OK, the result is overwritten with 0xffff and a toast is shown, and the
					// activity finishes either way.
					setResult(p.pos);
					HtlUserManagePicParam param = new HtlUserManagePicParam();
					param.index = index;
					param.pic_id = (byte) p.pos;
					if (CLib.ClHtlUserManageSetPic(handle, param) != CLib.RS_OK) {
						setResult(0xffff);
						AlertToast.showAlert(UserIconChooseactivity.this,getResources().getString(R.string.icon_change_fail));
					}
					finish();
				}
			}
		});
		
	}
	
	@Override
	protected void onBackBtnClick()
	{
		// Back returns the unchanged pic id and sends nothing to the device.
		setResult(pic_id);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_icon_choose);
		// The extras must be read before initResources, because pic_id decides which entry starts
		// checked.
		getExtas();
	    initResources();
		setTitleVisibility(true);
		setTitle(getResources().getString(R.string.icon_choose));
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the first back event (repeat count 0) is consumed, so the hardware key gives the
        // same result as the title back button.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            onBackBtnClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	@Override
	protected void onResume()
	{
		super.onResume();
		// Re-checks the device status on every resume with event code 0.
		Slave dev = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		if (dev != null)
			checkStatus(0, handle, dev);
	}
}
