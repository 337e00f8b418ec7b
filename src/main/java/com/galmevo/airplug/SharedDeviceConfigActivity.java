/*
 * Takes a recipient account and an optional text message, then shares one device through the
 * shared FansBoxHttpConnect instance. init reads the device serial and the current username from
 * the intent and creates handler to receive reply 1003. Tapping share_complete runs confirm, which
 * checks the recipient before sendMsg fills the connection fields and shows a progress dialog. The
 * handler shows the outcome in a toast, finishes on success and dismisses the dialog in every
 * case.
 */
package com.galmevo.airplug;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ixnezo.http.FansBoxHttpConnect;
import com.ixnezo.view.AlertToast;

public class SharedDeviceConfigActivity extends BaseActivity {
	
	EditText dUser; //分享用户，必须是手机号码
	CheckBox cBox; //是否发送短信
	EditText sInf; //短信中的内容
	private Context context;
	private Handler handler;
	private ProgressDialog pDialog;
	private FansBoxHttpConnect fbcConnect;
	private String device_sn;
	private String username;
	
	public void confirm() {
		String user = dUser.getText().toString(); 
		String msg = sInf.getText().toString();
		
		// The recipient must be exactly 11 characters long and differ from the current user; e.g.
		// entering the username passed in the intent is refused.
		if (user != null && user.length() == 11) {
			
			if (user.equals(username)) {
				AlertToast.showAlert(context, getString(R.string.cannot_share_to_self)); 	
			}else {
				sendMsg(user, msg);
			}
			
		}else {
			AlertToast.showAlert(context, getString(R.string.notifi_input_right)); 		
		}
	}
	
	/**
	 * Dismisses any open progress dialog before closing, including when the handler finishes after
	 * a successful share.
	 */
	@Override
	public void finish() {
		if (pDialog != null) {
			pDialog.dismiss();
			pDialog = null;
		}
		super.finish();
	}

	public void init(){
		
		fbcConnect = FansBoxHttpConnect.getInstance();
		Intent intent=getIntent();
	    device_sn = intent.getStringExtra("device_sn");
	    if (device_sn == null) {
	    	AlertToast.showAlert(this, getString(R.string.cant_find_device)); 	
	    	finish();
		}
	    
	    username = intent.getStringExtra("username");
	    if (username == null) {
	    	// An absent username becomes empty, so the self-share check in confirm could only
	    	// match an empty recipient, which the length rule already rejects.
	    	username = "";
	    }
	    
	    setTitle(getString(R.string.device)+" sn_"+device_sn);
	    
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == 1003) {
					Bundle bundle = msg.getData();
					String result = bundle.getString("result");
					if (result == null) {
						AlertToast.showAlert(context, getString(R.string.share_fail)); 	
					}else if (result.equals("fail")) {
						AlertToast.showAlert(context, bundle.getString("errormsg")); 
					}else if (result.equals("success")) {
						AlertToast.showAlert(context, getString(R.string.share_success)); 	
						finish();
					}else {
						AlertToast.showAlert(context, getString(R.string.share_fail)); 	
					}
				}
				// Runs for any message, not only 1003, and clears pDialog so that finish does not
				// dismiss it a second time.
				if (pDialog != null) {
					pDialog.dismiss();
					pDialog = null;
				}

				return false;
			}
		});
		
	}
	
	@Override
	protected void initSubView() {
	    super.initSubView();
	    dUser = (EditText) findViewById(R.id.share_receiver);
	    cBox = (CheckBox) findViewById(R.id.check_send_message);
	    sInf = (EditText) findViewById(R.id.share_inf);
	    setSubViewOnClickListener(findViewById(R.id.share_complete));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_device_config);
		context = this;
		init();
	}
	
	protected void sendMsg(String user, String content)
	{
		
		fbcConnect.setUsername(user);
		fbcConnect.setDevice_sn(device_sn);
		
		// With SMS on, empty content stops here before any request is sent, although the username
		// and serial are already set on the connection.
		if (cBox.isChecked()) {
			if (content == null || content.equals("")) {
				AlertToast.showAlert(context, getString(R.string.notifi_input_content)); 
				return;
			}
			
			fbcConnect.setIs_send_msg("true");
			fbcConnect.setMsg(content);
		}else {
			fbcConnect.setIs_send_msg("false");
		}
		
		// Request type 2 replies to handler as message 1003.
		fbcConnect.sendPostRequest(this, handler, 1003, 2);
		
		pDialog = ProgressDialog.show(context, "", getString(R.string.handling));
		pDialog.setCancelable(true);
	}
	

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		switch (v.getId()) {
		case R.id.share_complete:
			confirm();
			break;
		}
		
		
	}
	
}
