/*
 * Collects the Wi-Fi name and password for smart config. On every onStart the active network must
 * be Wi-Fi; if it is, the current SSID is filled in, and if not, a notice is shown and the screen
 * closes. The configure button passes both fields to CLib.ClStartSmartConfig and, on RS_OK, opens
 * QuikConfigerThree with the dev_sn received from the previous screen. The static qConfigW lets
 * QuikConfigerThree finish this screen.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.WifiConnect;
import com.ixnezo.view.AlertToast;

public class QuikConfigerWifi extends BaseActivity {

	private ConnectivityManager cm;
	private NetworkInfo net_info;
	private int ConnectivityType;
	private TextView texv_ssid;
	private TextView texv_pwd;
	private Bundle Extras;
	private long dev_sn;
	private WifiConnect wifiConnect;
	private String wifi_ssid;
	/**
	 * Assigned in onCreate so QuikConfigerThree.stopCon can close this screen.
	 */
	public static QuikConfigerWifi qConfigW = null;


	@Override
	protected void baseViewOnClickListerCallBack(View view) {
		super.baseViewOnClickListerCallBack(view);
		int id = view.getId();
		if (id == R.id.button_configer) {
			toQuikTwoPage();

		}

	}

	@Override
	protected void initSubView() {
		super.initSubView();
		texv_ssid = (TextView) findViewById(R.id.editText_ssid);
		texv_pwd = (TextView) findViewById(R.id.editText_ssid_pwd);
		Button next_butt = (Button) findViewById(R.id.button_configer);
		setSubViewOnClickListener(next_butt);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quik_configer_page);
		setTitleVisibility(true);
		qConfigW = this;
		setTitle(getString(R.string.quik_configer) + "-"
				+ getString(R.string.quik_config_begin));
		Intent it = getIntent();
		Extras = it.getExtras();
		if (Extras != null) {
			dev_sn = Extras.getLong("dev_sn", 0);

		}
		wifiConnect = new WifiConnect(QuikConfigerWifi.this);
	    cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Checked on every start, so returning after a network change reads the SSID again. With
		// no active network the type is set to 0, which is not TYPE_WIFI, so the screen closes.
		net_info = cm.getActiveNetworkInfo();		
		if(net_info==null) ConnectivityType=0;
		else ConnectivityType = net_info.getType();
		if (ConnectivityType == ConnectivityManager.TYPE_WIFI) {
			wifi_ssid = wifiConnect.getSSID();
			texv_ssid.setText(wifi_ssid);
		} else {
			AlertToast.showAlert(QuikConfigerWifi.this, getString(R.string.quik_no_wifi));
			finish();
		}
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	protected void toQuikTwoPage() {

		// Only the SSID must be non-empty; an empty password is sent unchanged.
		String pwd = texv_pwd.getText().toString();
		String SSID = texv_ssid.getText().toString();
		if (SSID.equals("")) {
			AlertToast.showAlert(QuikConfigerWifi.this, getString(R.string.quik_config_null_ssid));
		} else {

			int ret  = CLib.ClStartSmartConfig(SSID, pwd);

			// Any code other than RS_OK keeps the user on this screen with a failure notice.
			if (ret == CLib.RS_OK) {
				Log.CLib.i("配置信息发送成功： ret = " + ret);
				Intent intent = new Intent(QuikConfigerWifi.this,QuikConfigerThree.class);
				intent.putExtra("dev_sn", dev_sn);
				startActivity(intent);
			} else {
				AlertToast.showAlert(QuikConfigerWifi.this, getString(R.string.quik_confige_fail));
			}

		}

	}

}
