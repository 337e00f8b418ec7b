/*
 * First page of connecting a socket. It shows the setup tips with the text from "2.4GHz" to the
 * end coloured red. Pressing Next opens the second configuration page with the user handle and
 * device type 16, but only while Wi-Fi is enabled; otherwise it shows an alert.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.WifiConnect;
import com.ixnezo.view.AlertToast;

public class SmartSocketConfigerOneActivity extends BaseActivity{
	private Button btnNextStep;
	private TextView txtDesp3;
	/**
	 * Passed unchanged to the next page; stays 0 when the launching intent has no extras.
	 */
	private int user_handle;
	
	private void init(){
		setTitle(getString(R.string.connect_socket));
		setTitleVisibility(true);
		Bundle b = getIntent().getExtras();
		if (b != null) {
			user_handle = b.getInt("user_handle");
		}
		AppStyleManager.setBtnClickSelectorStyle(this, btnNextStep);
		String sText = getString(R.string.smart_socket_pageone_tips3);
		int index =sText.indexOf("2.4GHz");
		int len = sText.length();
		SpannableStringBuilder style=new SpannableStringBuilder(sText);
		// The span runs from the start of the marker to the end of the text.
		style.setSpan(new ForegroundColorSpan(Color.RED),index,len,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 		
		txtDesp3.setText(style);
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View view) {
		super.baseViewOnClickListerCallBack(view);
		if(view.getId() == R.id.button_next){
			toQuikTwoPage();
		}
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();
		btnNextStep = (Button) findViewById(R.id.button_next);
		txtDesp3 = (TextView) findViewById(R.id.txt_desp3);
		setSubViewOnClickListener(btnNextStep);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_socket_configer_one);
		init();
	}
	
	/**
	 * Any Wi-Fi state other than WIFI_STATE_ENABLED, such as enabling or disabled, shows the alert
	 * instead of moving on.
	 */
	public void toQuikTwoPage(){
		WifiConnect wifiS = new WifiConnect(this);
		int nStatus = wifiS.checkState();
		if (nStatus == WifiManager.WIFI_STATE_ENABLED) {
			Intent itt = new Intent(SmartSocketConfigerOneActivity.this,SmartSocketConfigerTwoActivity.class);
			itt.putExtra("user_handle", user_handle);
			itt.putExtra("dev_type", 16);
			startActivity(itt);
		} else {
			AlertToast.showAlert(this, getString(R.string.check_wifi));
		}
	}
}
