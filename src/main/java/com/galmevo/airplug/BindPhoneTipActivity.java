/*
 * Shows a phone's bind status and offers to apply for binding. onCreate reads handle and
 * login_type from the extras. When login_type equals DevInfo.LT_UNBIND, the texts switch to the
 * unbound wording; otherwise the layout's defaults stay. Tapping button_apply goes through the
 * base class click callback to applyBind. applyBind opens BindPhoneApplytActivity with handle,
 * login_type and is_login=true, and then finishes this screen.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.Log;

public class BindPhoneTipActivity extends BaseActivity{
	private Bundle Extras;
	int handle;
	int login_type;
	TextView text_bind_sta;
	TextView text_bind_dec;
	Button button_approve;
	private void initView(){
		if(login_type == DevInfo.LT_UNBIND){
			text_bind_sta.setText(getString(R.string.unbind_phone));
			text_bind_dec.setText(getString(R.string.unbind_phone_dec));
			button_approve.setText(getString(R.string.apply_bind));
		}	
	}
	/**
	 * Only logs the event and passes it to the base class. This screen takes no action of its own
	 * on events.
	 */
	public void CallbackHandler(int event,int obj_handle, int callback_handle){
		Log.CLib.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d",
				event, obj_handle, callback_handle)); 	
		super.CallbackHandler(event, obj_handle, callback_handle);	
	}
	public void applyBind(View view) {
		Intent intent = new Intent(this,BindPhoneApplytActivity.class);
		intent.putExtra("handle", handle);
		intent.putExtra("login_type", login_type);
		intent.putExtra("is_login", true);
		startActivity(intent);
		// Finishing removes this tip screen, so going back from the apply screen does not return
		// here.
		BindPhoneTipActivity.this.finish();
	}
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if(v==null) {
			return;
		}
		int id = v.getId();
		switch(id)
		{	
		case R.id.button_apply:
			applyBind(v);
			break;
		}
	}
	@Override
	protected void initSubView() {
		text_bind_sta = (TextView)findViewById(R.id.text_bind_sta);
		text_bind_dec = (TextView)findViewById(R.id.text_bind_dec);
		button_approve = (Button)findViewById(R.id.button_apply);
		// Registers the apply button with the base class, so its clicks reach
		// baseViewOnClickListerCallBack.
		setSubViewOnClickListener(findViewById(R.id.button_apply));
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_tip);
		setTitleVisibility(true);
		setTitle(getString(R.string.bind_phone));
		Extras = getIntent().getExtras();
		if(Extras != null)
		{
			handle = Extras.getInt("handle", 0);
			// Both values default to 0 when the keys are absent.
			login_type = Extras.getInt("login_type", 0);
		}
		initView();
	}
	protected void onStart() {
		super.onStart();
	}
	protected void onResume() {
		super.onResume();
	}
	public void onStop(){
		super.onStop();
	}
}
