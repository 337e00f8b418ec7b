package com.galmevo.airplug;

import android.os.Bundle;
import android.view.View;

/**
 * Shown when a scanned QR code is not one the app knows (not a device, family or login code).
 */
public class ScanQrFailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_qr_fail);
		setTitle(getString(R.string.scan_qr_fail_title));
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		View btnBack = subFindViewById(R.id.btn_scan_qr_fail_back);
		setOnClickListner(btnBack);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if (v.getId() == R.id.btn_scan_qr_fail_back) {
			finish();
		}
	}
}
