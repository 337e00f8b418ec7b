/*
 * Management menu for one device, chosen by the integer "handle" passed in the starting Intent.
 * onCreate looks up the device's DevInfo through CLib and hides the phone-binding row when the
 * device is offline. Each menu entry forwards the same handle to another activity: the area
 * screen, a phone-binding screen chosen by login type, or a video-timer list for a chosen video
 * slave.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemManageActivity extends BaseActivity {
	RelativeLayout rel_bind_phone;
	DevInfo dev;
	/**
	 * Device handle from the starting Intent; it stays 0 when the Intent has no extras or no
	 * "handle" key.
	 */
	int slave_handle;
	private Bundle Extras;
	/**
	 * Video-capable slaves found by the last video-timer click. Each map holds "handle" and
	 * "name". The list is kept as a field because the chooser dialog's callback indexes into it
	 * after the click method has returned.
	 */
	private List<Map<String, Object>> mdata = new ArrayList<Map<String, Object>>();

	/**
	 * Logs the event before and after passing it to the base class handling.
	 */
	@Override
	public void CallbackHandler(int event, int obj_handle, int callback_handle) {
		Log.CLib.i(String.format(
				"Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, obj_handle,
				callback_handle));
		super.CallbackHandler(event, obj_handle, callback_handle);
		Log.Annotation.e("Recv a Handle  mesage, event = " + event);
	}

	protected void areaButtonClick() {
		Intent intent = new Intent(SystemManageActivity.this, AreaActivity.class);
		intent.putExtra("handle", slave_handle);
		startActivity(intent);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		switch (v.getId()) {
		case R.id.rel_sys_area:
			areaButtonClick();
			break;
		case R.id.rel_bind_phone:
			bindPhoneClick();
			break;
		case R.id.sys_video_timer:
			videoTimerButtonClick();
			break;
		default:
			break;
		}
	}

	protected void bindPhoneClick() {
		int login_type = dev.login_type;
		Log.CLib.i(String.format(
				"登陆类型： login_type=%d", login_type));
		// Unbound and normal logins open the binding tip page, which also receives the login type,
		// while a bound login opens the binding tab page. Any other login type leaves the click
		// without effect.
		if(login_type == DevInfo.LT_UNBIND ||login_type == DevInfo.LT_NORMAL){
			Intent intent = new Intent(SystemManageActivity.this,
					BindPhoneTipActivity.class);
			intent.putExtra("handle", slave_handle);
			intent.putExtra("login_type", login_type);
			startActivity(intent);
		} else if (login_type == DevInfo.LT_BIND) {
			Intent intent = new Intent(SystemManageActivity.this,
					BindPhoneTabActivity.class);
			intent.putExtra("handle", slave_handle);
			startActivity(intent);
		}

	}

	@Override
	protected void initSubView() {
		super.initSubView();
		rel_bind_phone = (RelativeLayout)findViewById(R.id.rel_bind_phone);
		View areaButton = findViewById(R.id.rel_sys_area);
		View videoTimerButton = findViewById(R.id.sys_video_timer);
		setSubViewOnClickListener(areaButton);
		setSubViewOnClickListener(rel_bind_phone);
		setSubViewOnClickListener(videoTimerButton);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_management);
		setTitleVisibility(true);
		setTitle(getString(R.string.systems_management));

		 Extras = getIntent().getExtras();

		if (Extras != null) {
			slave_handle = Extras.getInt("handle", 0);
		}
		// The device is looked up even when the handle is 0, and the offline check below reads its
		// net_type right away.
		dev = CLib.DevLookup(slave_handle);
		if(dev.net_type == DevInfo.NT_DEVICE_OFFLINE){
			rel_bind_phone.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	protected void videoTimerButtonClick() {
		mdata.clear();
		Slave slave = null;
		int count  =0;
		// The device's slaves occupy a contiguous range of objs starting at idx_slave. For
		// example, idx_slave 3 with num_slave 4 scans indices 3 to 6.
		int end = dev.idx_slave + dev.num_slave;
		for (int i = dev.idx_slave; i < end; i++) {
			Map<String, Object> map = new HashMap<String, Object>();

			slave = (Slave)dev.objs[i];
			// Only slaves that have video and whose status equals 2 are offered for a video timer.
			if (slave.has_video()) {
				if (slave.status == 2) {
					map.put("handle", slave.handle);
					map.put("name", slave.name);
					mdata.add(map);
					Log.Activity.d("video_handle:"+slave.handle+",name:"+slave.name);
				}
			}
		}
		if (mdata != null) {
			count = mdata.size();
		}

		// With no matching slave a toast is shown; with exactly one, its timer list opens directly
		// without asking.
		if (mdata == null || count == 0) {
			AlertToast.showAlert(this, getString(R.string.timer_null_dev));
		} else if (count == 1) {
			Integer now_handle =  (Integer) mdata.get(0).get("handle");
			toVideoTimerPage(now_handle);
		} else {
			// Names are listed in the same order as mdata, so the dialog's "which" index picks the
			// matching handle.
			String[] items = new String[count];
			for (int i = 0; i <count; i++) {
				items[i] = (String) mdata.get(i).get("name");
			}
			CustomDialog dlg = new CustomDialog(this);
			dlg.setTitle(getString(R.string.timer_choose_dev)).setCancelable(true)
					.setItems(items, new CustomDialogInterface.OnClickListener() {
						@Override
						public void onClick(CustomDialogInterface dialog,
								int which, CharSequence msg) {
							Integer now_handle = (Integer) mdata.get(which)
									.get("handle");
							toVideoTimerPage(now_handle);
							dialog.dismiss();
						}
					}).show();
		}
	}

	protected void toVideoTimerPage(int handle) {
		Intent it = new Intent();
		it.setClass(SystemManageActivity.this, VideoTimerListActivity.class);
		it.putExtra("handle", handle);
		startActivity(it);
	}
}
