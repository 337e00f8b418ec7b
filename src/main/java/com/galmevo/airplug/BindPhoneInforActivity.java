/*
 * Shows one bind request passed in the extras by the request list, and lets the user accept or
 * deny it through ClUserBindPhoneOperation with the request's bind_uuid. The result arrives as
 * UE_BIND_PHONE_OPERATION_RESULT: ULGE_NONE shows a toast and closes the page, and ULGE_OTHER_BIND
 * shows the other bind's details and closes the page on OK. Any other err_code, or a null result,
 * leaves the page open. Event 0 also shows success and closes.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixnezo.clib.BindPhone;
import com.ixnezo.clib.BindPhoneItem;
import com.ixnezo.clib.BindPhoneResult;
import com.ixnezo.clib.CLib;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

public class BindPhoneInforActivity extends BaseActivity {

	TextView text_phone_name, text_phone_modle, text_time, text_phone_number,
			text_mesg;
	Button button_approve, button_reject;
	/**
	 * Session handle from the "handle" extra, or 0 when the intent has no extras.
	 */
	int handle;
	int login_type;
	BindPhoneItem bind_info;
	private Bundle Extras;

	@Override
	public void CallbackHandler(int event, int obj_handle, int source_handle) {
		Log.CLib.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, obj_handle, source_handle));
		super.CallbackHandler(event, obj_handle, source_handle);
		switch (event) {
		// Event 0 is treated as success and closes the page.
		case 0:
			AlertToast.showAlert(
					BindPhoneInforActivity.this,
					getString(R.string.common_success));
			BindPhoneInforActivity.this.finish();
			break;
		case CLib.UE_BIND_PHONE_OPERATION_RESULT:
			BindPhoneResult ret = CLib.ClUserGetBindPhoneOpResult(handle);
			if (null != ret) {
				Log.CLib.i(String.format(
						"操作返回值： err_code=%d", ret.err_code));
			}
			// Nothing is shown when the library has no result to report.
			if (null == ret) {
				break;
			}
			// Unlike the list page, this dialog also includes the other bind's message.
			if (ret.err_code == CLib.ULGE_OTHER_BIND) {
				String tip = getString(R.string.bind_apply_name)
						+ ret.bind_name + "\n"
						+ getString(R.string.bind_decs) + ret.bind_message
						+ "\n" + getString(R.string.bind_apply_time)
						+ ret.timestamp;
				CustomDialog cd = new CustomDialog(this);
				cd.setTitle(getString(R.string.bind_done)).setMessage(tip)
						.setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener() {
							
							@Override
							public void onClick(CustomDialogInterface dialog, int whichBtn,
									CharSequence btnString) {
								dialog.dismiss();
								BindPhoneInforActivity.this.finish();
							}
						}).show();
			} else if (ret.err_code == CLib.ULGE_NONE) {
				AlertToast.showAlert(
						BindPhoneInforActivity.this,
						getString(R.string.common_success));
				BindPhoneInforActivity.this.finish();

			}
			break;
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if (v == null)
			return;
		int viewId = v.getId();
		switch (viewId) {
		// Approve and reject are routed here by the base class once initSubView has registered
		// both buttons.
		case R.id.button_approve:
			onClickApprove(v);
			break;
		case R.id.button_reject:
			onClickReject(v);
			break;
		}

	}

	@Override
	protected void initSubView() {
		text_phone_name = (TextView) findViewById(R.id.text_phone_name);
		text_phone_modle = (TextView) findViewById(R.id.text_phone_modle);
		text_time = (TextView) findViewById(R.id.text_time);
		text_phone_number = (TextView) findViewById(R.id.text_phone_number);
		text_mesg = (TextView) findViewById(R.id.text_mesg);
		button_approve = (Button) findViewById(R.id.button_approve);
		button_reject = (Button) findViewById(R.id.button_reject);

		setSubViewOnClickListener(findViewById(R.id.button_approve));
		setSubViewOnClickListener(findViewById(R.id.button_reject));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_phone_operation);
		setTitleVisibility(true);
		setTitle(getString(R.string.bind_apply_op));
		Extras = getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle", 0);
			// bind_info exists only when extras are present, and all six string keys must be
			// present because each value is trimmed.
			bind_info = new BindPhoneItem();
			bind_info.bind_message = Extras.getString("bind_message").trim();
			bind_info.bind_name = Extras.getString("bind_name").trim();
			bind_info.bind_uuid = Extras.getString("bind_uuid").trim();
			bind_info.phone_model = Extras.getString("phone_model").trim();
			bind_info.phone_number = Extras.getString("phone_number").trim();
			bind_info.timestamp = Extras.getString("timestamp").trim();
		}
		// initView reads bind_info, so it must run after the extras have been copied.
		initView();
	}

	public void onClickApprove(View view) {
		// Accepts the request identified by its trimmed bind_uuid; only the return code is logged,
		// and the user sees the result through the later result event.
		int ret = CLib.ClUserBindPhoneOperation(handle,
				BindPhone.BIND_PHONE_ACCEPT, bind_info.bind_uuid.trim());
		Log.CLib.i(String.format("允许操作： ret=%d, handle=0x%08x, action=%d", ret, handle, BindPhone.BIND_PHONE_ACCEPT));
	}

	public void onClickReject(View view) {
		// Same as approve but with the deny action; the page closes only when the result event
		// reports ULGE_NONE or ULGE_OTHER_BIND.
		int ret = CLib.ClUserBindPhoneOperation(handle,
				BindPhone.BIND_PHONE_DENY, bind_info.bind_uuid.trim());
		Log.CLib.i(String.format("拒绝操作： ret=%d, handle=0x%08x, action=%d", ret, handle, BindPhone.BIND_PHONE_DENY));
	}

	
	private void initView() {
		text_phone_name.setText(bind_info.bind_name);
		text_phone_modle.setText(bind_info.phone_model);
		text_time.setText(getString(R.string.bind_apply_time)
				+ bind_info.timestamp);
		text_mesg.setText(getString(R.string.bind_decs)
				+ bind_info.bind_message);

		// An empty phone_number, sent by users who are not phone users, hides the number row
		// instead of showing a bare label.
		if (bind_info.phone_number.equals("")) {
			text_phone_number.setVisibility(View.GONE);
		} else {
			text_phone_number.setText(getString(R.string.phone_number)
					+ bind_info.phone_number);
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
}
