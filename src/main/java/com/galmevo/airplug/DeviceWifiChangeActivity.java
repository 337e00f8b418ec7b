/*
 * Sends the phone's current Wi-Fi SSID and a typed password to a device so the device can switch
 * to that network. onCreate closes the page when Wi-Fi is not enabled or isIn5GFreq reports the
 * current network. Otherwise it captures the SSID as a string and as raw bytes, then looks up the
 * device. The change button routes an empty password through a confirmation dialog and otherwise
 * sends at once. CallbackHandler refreshes the device on info changes and finishes on
 * SAE_COMMON_CTRL_OK.
 */
package com.galmevo.airplug;

import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.utils.WifiConnect;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

public class DeviceWifiChangeActivity extends BaseActivity {

	private int handle;
	private DevInfo dev;
	private ImageView imgWifi;
	private TextView txtSsid;
	private EditText edtPwd;
	private Button btnChange;
	private WifiConnect wifiConnect;
	/**
	 * Refreshed together with ssid in setTxtSsid. sendCmd uses these bytes when they are non-empty
	 * and the string otherwise.
	 */
	private byte[] rawSsid;
	private String ssid;
	private String pwd;
	
	private UserManager userManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dev_reset_ssid);
		setTitle(getString(R.string.page_dev_reset_device_wifi));
		handle = getIntent().getIntExtra("handle", 0);
		wifiConnect = new WifiConnect(getApplicationContext());
		if(wifiConnect.checkState()!=WifiManager.WIFI_STATE_ENABLED){
			AlertToast.showAlert(this, getString(R.string.check_wifi));
			finish();
		}
		else{
			rawSsid = wifiConnect.getOctetSSid();
			ssid = wifiConnect.getSSID();
			
			if( wifiConnect.isIn5GFreq(ssid) ){
				AlertToast.showAlert(this, getString(R.string.remind_content3));
				finish();
				return;
			}
			
			userManager = UserManager.sharedUserManager();
			setTxtSsid();
			refreshDev();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// checkStatus is inherited. It gets event 0 here, and the real event and refreshed device
		// on UE_INFO_MODIFY.
		checkStatus(0, handle, dev);
	}

	 @Override
	protected void CallbackHandler(int event, int objHandle, int errNo) {
		super.CallbackHandler(event, objHandle, errNo);
		
		// Events for other handles are ignored, except for phone users, for whom every event
		// passes.
		if (handle != objHandle && !isPhoneUser)
			return;
		switch (event) {
		case CLib.UE_INFO_MODIFY:
			refreshDev();
			checkStatus(event, objHandle, dev);
			break;
			
		case CLib.SAE_COMMON_CTRL_OK: 
			AlertToast.showAlert(this, getString(R.string.common_success));
            finish();
			break;
		case CLib.SAE_COMMON_CTRL_FAILED:
			// On failure the page stays open so the user can retry.
			AlertToast.showAlert(this, getString(R.string.common_changewifi_failed));
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		
		int id = v.getId();
		
		// Tapping the Wi-Fi icon re-reads the current SSID.
		if(id == R.id.imgv_reset_ssid){
			refreshSSID();
			
		}else if(id == R.id.btn_change){
			onClickChange();

		}
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();
		imgWifi = (ImageView) findViewById(R.id.imgv_reset_ssid);
		txtSsid = (TextView) findViewById(R.id.txtv_ssid);

		edtPwd = (EditText) findViewById(R.id.edt_pwd);
		
		btnChange = (Button) findViewById(R.id.btn_change);
		
		AppStyleManager.setEditTextStyle(this, edtPwd);
		AppStyleManager.setBtnClickSelectorStyle(this, btnChange);
		
		imgWifi.setColorFilter(main_color);
		imgWifi.setBackgroundDrawable(ViewUtils.buildShapeStrokeCircleDrawable(main_color, 0, 2));
		setSubViewOnClickListener(btnChange);
		setSubViewOnClickListener(imgWifi);
	}

	private void onClickChange(){
		pwd = edtPwd.getText().toString();
		ViewUtils.tryHideSoftInput(this, getCurrentFocus());
		
		// An empty password goes to a dialog in which the user can still confirm sending it empty.
		if(TextUtils.isEmpty(pwd)){
			showWifiPwdConfirDialog();
		}
		else{
			sendCmd();
		}
		
	}
	
	private void refreshDev() {
    	// Phone users look the device up directly by handle. Otherwise handle identifies a user,
    	// and dev becomes that user's master device. If no user is found, dev keeps its previous
    	// value.
    	if(isPhoneUser)
    		dev = CLib.DevLookup(handle);
    	else{
    		UserInfo ui = userManager.findUserByHandle(handle);
    		if(null != ui){
    			dev = ui.getMasterDeviceInfo();
    		}
    	}
    }
	
	private void refreshSSID(){
		setTxtSsid();
	}
	
	private void sendCmd(){
		int rs;
		// The raw SSID bytes are preferred when present. A non-RS_OK result is reported at once,
		// while the device's own outcome arrives later as SAE events.
		if(rawSsid != null && rawSsid.length > 0){
			rs = CLib.ClResetDevWifiRaw(handle, rawSsid, pwd);
		}
		else{
			rs = CLib.ClResetDevWifi(handle, ssid, pwd);
		}
		if(rs != CLib.RS_OK){
			CLib.showRSErro(getBaseContext(), rs);
		}
	}
	
	private void setTxtSsid(){
		if(wifiConnect.checkState()==WifiManager.WIFI_STATE_ENABLED){
			ssid = wifiConnect.getSSID();
			rawSsid = wifiConnect.getOctetSSid();
			
			// A null SSID or the literal "NULL" leaves the text view unchanged.
			if(null != ssid && !ssid.equals("NULL")){
				txtSsid.setText(ssid);
			}
		}
	}
	
	private void showComfirDialog() {
		new CustomDialog(this)
				.setTitle(getString(R.string.warn))
				.setMessage(getString(R.string.slave_resetwifi_sure))
				.setCancelable(true)
				.setPositiveButton(getString(R.string.common_ok),
						new CustomDialogInterface.OnClickListener() {

							@Override
							public void onClick(CustomDialogInterface dialog, int which,
									CharSequence nValue) {
								sendCmd();
							}
						    
						})
			    .setNegativeButton(getString(R.string.slave_reboot_cancel), null)
				.show();
	}
	
	private void showWifiPwdConfirDialog(){
		View view = getLayout(R.layout.pop_tips_nopwd);
		
		TextView txt = (TextView) view.findViewById(R.id.txt_nopwd_tip1);
		txt.setText(ssid);
		
		final CustomSlidDialog cDialog = CustomSlidDialog.msgDefualtDialog(this);
		// The dialog height is four 56dp rows.
		cDialog.setDialogRealHeight(ScreenUtil.dp2px(this, 56)*4);
		cDialog.setCancelable(true);
		cDialog.setTitle(getString(R.string.smart_config_mode_change));
		cDialog.setCanceledOnTouchOutside(true);
		cDialog.setContentView(view);
		
		cDialog.setPositiveButton(getString(R.string.smart_config_null_pwd_positive), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendCmd();
				cDialog.dismiss();
			}
		});
		
		cDialog.setNegativeButton(getString(R.string.smart_config_null_pwd_negtivie), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cDialog.dismiss();
			}
		});
		cDialog.show();
	}
}
