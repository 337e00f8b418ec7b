/*
 * Lets the user switch the bind phone allow_normal setting on or off for the handle passed in.
 * onResume queries the bind data. The UE_BIND_PHONE_LIST callback then copies allow_normal into
 * the checkbox. A tap on the checkbox goes through the base class click dispatch to turn_allow.
 * turn_allow sends the checkbox state to CLib and shows a success or failure toast based on the
 * return code.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.ixnezo.clib.BindPhone;
import com.ixnezo.clib.CLib;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;

public class BindPhoneSetActivity extends BaseActivity{
		CheckBox login_set_checkBox;
		private Bundle Extras;
		int handle;
		private void initData(){
			BindPhone info = CLib.ClUserGetBindPhoneList(handle);
			if(info == null)
				return;
			// If the library has no data yet, the checkbox keeps its current state.
			login_set_checkBox.setChecked(info.allow_normal);
		}
		public void CallbackHandler(int event,int obj_handle, int callback_handle){
			Log.CLib.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d",
					event, obj_handle, callback_handle));
			super.CallbackHandler(event, obj_handle, callback_handle);	
			switch(event){
			// Event 0 shows a success toast. The case has no break, so it then runs on into the
			// re-query below.
			case 0:
				AlertToast.showAlert(this, getString(R.string.common_success));
			case CLib.UE_INFO_MODIFY:
				CLib.ClUserBindPhoneQuery(handle);
				break;
			case CLib.UE_BIND_PHONE_LIST:
				initData();
				break;
			default:
				break;
			}
		}	
		@Override
		protected void baseViewOnClickListerCallBack(View v) {
			if(v==null)
				return;
			int id = v.getId();
			switch(id)
			{	
			case R.id.login_set_checkBox:
				turn_allow(v);
				break;
			}
		}
		@Override
		protected void initSubView() {
			login_set_checkBox = (CheckBox)findViewById(R.id.login_set_checkBox);	
			// Registers the checkbox with the base class, so its clicks reach
			// baseViewOnClickListerCallBack.
			setSubViewOnClickListener(findViewById(R.id.login_set_checkBox));
		}
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.bind_set);
			setTitleVisibility(true);
			Extras = getIntent().getExtras();
			if(Extras != null)
			{
				handle = Extras.getInt("handle", 0);
			}
			// This second call overrides the setTitleVisibility(true) above, so the title ends up
			// hidden.
			setTitleVisibility(false);
		}
		protected void onStart() {
			super.onStart();
		}
		protected void onResume() {
			super.onResume();
			showBindTip = true;
			CLib.ClUserBindPhoneQuery(handle);
		}
		public void onStop(){
			super.onStop();
		}
	    protected void toVideoTimerPage(int handle) {
	        Intent iNext = new Intent(this, VideoTimerListActivity.class);
	        // The target activity receives the same handle under the "handle" key.
	        iNext.putExtra("handle", handle);
	        startActivity(iNext);
	    }
		public void turn_allow(View view) {
			int ret = -1;
			// Sends the checkbox's current checked state. Any return value other than RS_OK shows
			// the failure toast.
			boolean turn_set = login_set_checkBox.isChecked()?true:false;
			ret = CLib.ClUserBindPhoneAllowNormal(handle, turn_set);
			if(ret == CLib.RS_OK)
					AlertToast.showAlert(this, getString(R.string.common_success));
			else
			{
				AlertToast.showAlert(this, getString(R.string.common_fail));
			}
		}
}
