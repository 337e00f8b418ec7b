/*
 * Shows and saves one network page of a gateway device: the outside WAN link, the WiFi link with
 * its own WAN settings, or the inside DHCP address pool, chosen by an intent extra. onStart copies
 * the device's cached info into mCommInfo and fills the page; the three mode buttons then switch
 * mOutConnType and which rows are visible; Save validates the fields and pushes them through CLib.
 * mOutConnType is the shared state that ties these together: the button listener, the show
 * methods, isLegal and onSaveClick all branch on it. Device change events only reload mCommInfo;
 * the fields are redrawn on the next onStart.
 */
package com.galmevo.rf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommDhcpConfig;
import com.ixnezo.clib.CommUdpInfo;
import com.ixnezo.clib.CommWanConfig;
import com.ixnezo.clib.CommWanConfigItem;
import com.ixnezo.clib.CommWanPhyConfig;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.DevStateInfo;
import com.ixnezo.clib.WanRequestConfig;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.StripDialog;
import com.ixnezo.view.dialog.NoticeDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RFGWNetworkSettingsActivity extends BaseActivity{

	private  CommUdpInfo mCommInfo;	
	/**
	 * Device handle from the intent; every CLib call and the event filter in CallbackHandler use
	 * it.
	 */
	private  int mHandle;
	/**
	 * Page kind, one of the NETWORK_TYPE constants, or 0 when the intent has no extras. It is also
	 * compared with wan_phy_type to pick the matching WAN entry.
	 */
	private  int mShowType;
	/**
	 * Index of the WAN entry being shown. It is copied from mPhyConfig and sent back in
	 * WanRequestConfig so that the save reaches the same entry.
	 */
	private  byte mOutSideIndex;
	/**
	 * Current connection mode, one of the OUTSID_TYPE constants. It decides which rows are
	 * visible, which checks isLegal runs and which wan_type is saved.
	 */
	private int mOutConnType;
	/**
	 * WAN entry for this page's physical type. Its config array holds up to three mode items, read
	 * by slot index.
	 */
	private CommWanPhyConfig mPhyConfig;
	public final static String SHOWTYPE = "ActivityShowType";
	public final static int NETWORK_TYPE_OUTSIDE = 1;
	public final static int NETWORK_TYPE_WIFI = 2;
	public final static int NETWORK_TYPE_INSIDE = 3;
	public  final static int OUTSID_TYPE_STATIC = 1;   //静态IP
	public  final static int OUTSID_TYPE_DHCP = 2;     //动态IP
	public  final static int OUTSID_TYPE_PPPOE = 3;    //ADSL
	public  final static int OUTSID_TYPE_IP_POOL = 4;  //内部IP地址池

	//internal ip
	private LinearLayout mInsideLayout;
	private EditText mInsidegetway;
	private EditText mInsideStartIp;
	private EditText mInsideEndIp;
	private EditText mInsideMask;
	private TextView mIpLease;
	

	// outside ip
	private LinearLayout mOutSideLayout;
	private LinearLayout mIpLayout;
	private LinearLayout mMaskLayout;
	private LinearLayout mGetawayLyout;
	private LinearLayout mAccountLayout;
	private LinearLayout mPsdLayout;
	private LinearLayout mPeerLayou;
	private LinearLayout mRelayLayout;
	/**
	 * Factor between the stored DHCP lease time and the lease value offered in the picker. For
	 * example, 12 in the picker is saved as 720, and 720 reads back as 12.
	 */
	public final static int INSIDE_MINUTE = 60;
	private View mIpLine;
	private View mMaskLine;
	private View mGetawayLine;
	private View mAccountLine;
	private View mPsdLine;
	private View mPeerLine;
	private View mRelayLine;
	private EditText mOutsideIp;
	private EditText mOutsideMask;
	private EditText mOutsideGetaway;
	// ADSL
	private EditText mBroadAccount;
	private EditText mBroadPsd;
	private TextView mPeerIP;
	// DNS
	private EditText mFirstDNS;
	private EditText mSecondDNS;
	private RadioButton mLeft;
	private RadioButton mMid;
	private RadioButton mRight;
	
	// wifi manager
	private LinearLayout mWifiLayout;
	private EditText mWifissid;
	private EditText mWifiPsd;
	private CheckBox mRelay;
	

	
	//internal ip pool layout
	private  LinearLayout mPoolLayout;
	/**
	 * Lease value picked or loaded. 0 stands for the "all" choice and is saved as time 0.
	 */
	private int lease;
	/**
	 * Picker labels, built in initSubView. itemColors is a parallel array with one colour for each
	 * label.
	 */
	private String[] items;
	private int[] itemColors;
	StripDialog.ItemOnClickListener  itemListener= new StripDialog.ItemOnClickListener(){

		@Override
		public void onItemClick(StripDialog dialog, String text, int which) {
			dialog.dismiss();
			if (text.equals(getString(R.string.rf_gw_s4_config_inside_lease_6)))
			{
				lease = 6;
			}else if (text.equals(getString(R.string.rf_gw_s4_config_inside_lease_12))){
				lease = 12;
			}else if (text.equals(getString(R.string.rf_gw_s4_config_inside_lease_18))){
				lease = 18;
			}else if (text.equals(getString(R.string.rf_gw_s4_config_inside_lease_24))){
				lease = 24;
			}else {
				lease = 0;
			}
			setIpLeaseString(lease);
		}
		
		
	};

	NoticeDialog dialog;

	
	/**
	 * Reads the handle and page kind. It then starts the inside page in pool mode and the other
	 * pages in DHCP, before the device data is loaded.
	 */
	private void getIntentData(){
		Bundle bundle = this.getIntent().getExtras();
		if (null != bundle) {
			mHandle = bundle.getInt("handle", 0);
			mShowType = bundle.getInt(SHOWTYPE, 0);
		}
		if (mShowType == NETWORK_TYPE_INSIDE)
		{
			mOutConnType = OUTSID_TYPE_IP_POOL;
		}else {
			mOutConnType = OUTSID_TYPE_DHCP;
		}
		
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the layout and the save button are set up, so mShowType and mOutConnType
		// already hold the intent values.
		getIntentData();
		setContentView(R.layout.activity_rfgw_s4_network_setting);
		addTitleButton(getString(R.string.common_save), new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onSaveClick();
			}
		});
	
		
	}

	/**
	 * <p>description：初始化View控件的实例，
	 * 			 并且进行View控件的属性设置和事件监听</p>
	 * */
	@Override
	protected void initSubView() {
		
		// Any type other than outside or inside, including 0 when no extras were passed, gets the
		// WiFi title.
		if (mShowType == NETWORK_TYPE_OUTSIDE)
		{
			setTitle(getString(R.string.rf_gw_s4_outside_setting));
		}else if (mShowType == NETWORK_TYPE_INSIDE) {
			setTitle(getString(R.string.rf_gw_s4_inside_setting));
		}else {
			setTitle(getString(R.string.rf_gw_s4_wifi_setting));
		}

		
		mWifiLayout = (LinearLayout) findViewById(R.id.rfgw_s4_network_wifi_setting_layout);
		mInsideLayout = (LinearLayout) findViewById(R.id.rfgw_s4_network_inside_setting_layout);
		mPoolLayout = (LinearLayout) findViewById(R.id.rfgw_s4_network_inside_IPpool_layout);	
		mOutSideLayout = (LinearLayout)findViewById(R.id.rfgw_s4_network_outside_setting_layout);
		mIpLayout = (LinearLayout)findViewById(R.id.rfgw_s4_outside_ip_address_layout);
		mMaskLayout = (LinearLayout)findViewById(R.id.rfgw_s4_outside_mask_layout);
		mGetawayLyout = (LinearLayout)findViewById(R.id.rfgw_s4_outside_getaway_layout);
		mAccountLayout = (LinearLayout)findViewById(R.id.rfgw_s4_outside_account_layout);
		mPsdLayout = (LinearLayout)findViewById(R.id.rfgw_s4_outside_password_layout);
		mPeerLayou = (LinearLayout)findViewById(R.id.rfgw_s4_outside_peer_address_layout);
		mRelayLayout = (LinearLayout) findViewById(R.id.rfgw_s4_wifi_relay_isenable_layout);
		mIpLine = findViewById(R.id.rfgw_s4_outside_ip_address_line);
		mMaskLine = findViewById(R.id.rfgw_s4_outside_mask_line);
		mGetawayLine = findViewById(R.id.rfgw_s4_outside_getaway_line);
		mAccountLine = findViewById(R.id.rfgw_s4_outside_account_line);
		mPsdLine = findViewById(R.id.rfgw_s4_outside_password_line);
		mPeerLine = findViewById(R.id.rfgw_s4_outside_peer_address_line);
		mRelayLine = findViewById(R.id.rfgw_s4_wifi_relay_isenable_line);
		
		//wifi
		mWifissid = (EditText) findViewById(R.id.rfgw_s4_wifi_ssid);
		mWifiPsd = (EditText) findViewById(R.id.rfgw_s4_wifi_password);
		mRelay = (CheckBox) findViewById(R.id.rfgw_s4_wifi_relay_isenable);
		
		// inside ip
		mInsidegetway = (EditText) findViewById(R.id.rfgw_s4_inside_ip);
		mInsideMask = (EditText) findViewById(R.id.rfgw_s4_inside_ip_mask);
		mInsideStartIp = (EditText) findViewById(R.id.rfgw_s4_inside_ip_start);
		mInsideEndIp = (EditText) findViewById(R.id.rfgw_s4_insdie_ip_end);
		mIpLease = (TextView) findViewById(R.id.rfgw_s4_insdie_ip_lease);
		
		//outside ip
		mOutsideIp = (EditText) findViewById(R.id.rfgw_s4_outside_ip_address);
		mOutsideMask = (EditText) findViewById(R.id.rfgw_s4_outside_mask);
		mOutsideGetaway = (EditText) findViewById(R.id.rfgw_s4_outside_getaway);
		//adsl
		mBroadAccount = (EditText) findViewById(R.id.rfgw_s4_outside_account);
		mBroadPsd = (EditText) findViewById(R.id.rfgw_s4_outside_password);
		mPeerIP = (TextView) findViewById(R.id.rfgw_s4_outside_peer_address);
		//dns
		mFirstDNS = (EditText) findViewById(R.id.rfgw_s4_outside_setting_first_dns);
		mSecondDNS = (EditText) findViewById(R.id.rfgw_s4_outside_setting_second_dns);
		// The DNS fields are grey by default. Their text is filled from the device entry in
		// setOutsideConnectType.
		mFirstDNS.setTextColor(getResources().getColor(R.color.gray));
		mSecondDNS.setTextColor(getResources().getColor(R.color.gray));

		mLeft = (RadioButton) findViewById(R.id.rfgw_s4_btn_switch_left);
		mMid = (RadioButton) findViewById(R.id.rfgw_s4_btn_switch_mide);
		mRight = (RadioButton) findViewById(R.id.rfgw_s4_btn_switch_right);
		
		//监听器
		mRelay.setOnCheckedChangeListener(mChangeListener);
		mLeft.setOnCheckedChangeListener(mChangeListener);
		mMid.setOnCheckedChangeListener(mChangeListener);
		mRight.setOnCheckedChangeListener(mChangeListener);
		//点击事件
		setOnClickListner(mIpLease);

		//是否显示wifi
		mLeft.setSelected(true);
		setViewType();
		
		// The order of these labels must match the strings that itemListener compares against. The
		// last label is the "all" choice, which maps to lease 0.
		items = new String[]{getString(R.string.rf_gw_s4_config_inside_lease_6),getString(R.string.rf_gw_s4_config_inside_lease_12),
				getString(R.string.rf_gw_s4_config_inside_lease_18),getString(R.string.rf_gw_s4_config_inside_lease_24),getString(R.string.rf_gw_s4_config_inside_lease_all)};
		itemColors = new int[] { getResources().getColor(R.color.black_70),
				getResources().getColor(R.color.black_70),
				getResources().getColor(R.color.black_70),
				getResources().getColor(R.color.black_70),
				getResources().getColor(R.color.black_70)};
	}


	/**
	 * <p>description：按钮的点击事件，开启下拉列表</p>
	 * */
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if (v == mIpLease) {
			// A new picker is built on each tap. The chosen item is handled in itemListener, which
			// closes it.
			StripDialog dialog = new StripDialog(this, false);;
			dialog.setItems(items, itemColors);
			dialog.setOnClickListener(itemListener);
			dialog.show();
		}
	}
	
	/**
	 * <p>description：按钮改变监听器</p>
	 * */
	android.widget.CompoundButton.OnCheckedChangeListener mChangeListener  = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
			// Ignores buttons with no id, so the id comparisons below only run for real views.
			if(btn == null || btn.getId() == 0){
				return;
			}
			// Mode buttons act only on the button that becomes checked. The unchecked event fired
			// for the other button is ignored, so each switch runs setOutsideConnectType once.
			if (isChecked) {
				// The three buttons map to fixed types: left is DHCP (2), or the address pool on the
				// inside page, middle is static (1),
				// right is PPPoE (3). setItemVisiable and the switch in ShowOutSideUI use the same
				// mapping and must stay in step.
				if (btn.getId() == R.id.rfgw_s4_btn_switch_left) {
					mOutConnType = (mShowType == NETWORK_TYPE_INSIDE) ? OUTSID_TYPE_IP_POOL : 2;
					mLeft.setSelected(true);
					mMid.setSelected(false);
					mRight.setSelected(false);
					setOutsideConnectType(mOutConnType);
				} else if (btn.getId() == R.id.rfgw_s4_btn_switch_mide) {
					mOutConnType = 1;
					mMid.setSelected(true);
					mLeft.setSelected(false);
					mRight.setSelected(false);
					setOutsideConnectType(mOutConnType);
				} else if (btn.getId() == R.id.rfgw_s4_btn_switch_right) {
					mOutConnType = 3;
					mRight.setSelected(true);
					mLeft.setSelected(false);
					mMid.setSelected(false);
					setOutsideConnectType(mOutConnType);
				}
			}
			// Unlike the other settings, the relay switch is sent to the device at once, on both
			// check and uncheck, without waiting for Save. ShowOutSideUI's setChecked also reaches
			// here when the value changes, sending back the value it just read.
			if (btn.getId() == R.id.rfgw_s4_wifi_relay_isenable) {
				CLib.ClSetRelayOnoff(mHandle, isChecked);
			}
			
		}
	};
	
	/** 
	 * <p>description：将点分十进制的地址字符串转换为整型</p>
	 * @param : mask 	        	 地址字符串
	 * <p>
	 * @return 转换后的整型值，格式不正确时返回0
	 * */
	private int convertAddress(String mask){
		int addr = 0;
		String[] separate = mask.split("\\.");
		if (separate.length == 4){
			try {
				for (int i = 0; i < separate.length; i++){
					// The shift amount is (3 - i) * 8, because multiplication binds tighter than
					// the shift: 24, 16, 8, then 0.
					addr += Integer.parseInt(separate[i]) << (3 - i) * 8;
				}
			} catch (Exception e) {
				e.printStackTrace();
				addr = 0;
			}
		}
		return addr;
	}


	/**
	 * <p>description：输入完毕后判断是否合法，当不合法时用对话框提示</p>
	 *     <p> 仅当输入合法时返回true   </p>
	 *     <p> @return true:合法   false:不合法
	 * */
	private boolean isLegal()
	{
		// Only the first failed check sets message. Each later check tests isEmpty(message), so
		// the dialog reports one error, the earliest in the order below.
		String message = null;
		if (mOutConnType == OUTSID_TYPE_PPPOE)
		{
			// PPPoE needs an account and then a password. The other fields are not checked in this
			// mode.
			if (TextUtils.isEmpty(mBroadAccount.getText().toString()))
			{
				if (TextUtils.isEmpty(message))
				{
					message = getString(R.string.rf_gw_s4_config_error_no_account);
				}
			}else if (TextUtils.isEmpty(mBroadPsd.getText().toString())) 
			{
				if (TextUtils.isEmpty(message))
				{
					message = getString(R.string.rf_gw_s4_config_error_no_password);
				}
			}
			
		}else if (mOutConnType == OUTSID_TYPE_IP_POOL) {
			if (!isIPAddress(mInsidegetway.getText().toString()))
			{
				if (TextUtils.isEmpty(message))
				{
					message = getString(R.string.rf_gw_s4_config_error_getway);
				}
			}else if (!isIPAddress(mInsideStartIp.getText().toString())) {
				if (TextUtils.isEmpty(message))
				{
					message = getString(R.string.rf_gw_s4_config_error_start_ip);
				}
			}else if (!isIPAddress(mInsideEndIp.getText().toString())) {
				if (TextUtils.isEmpty(message))
				{
					message = getString(R.string.rf_gw_s4_config_error_end_ip);
				}
			}
			
			if (!isIPAddress(mInsideMask.getText().toString()) || Integer.toBinaryString(convertAddress(mInsideMask.getText().toString())).contains("01"))
			{
				if (TextUtils.isEmpty(message))
				{
					message = getString(R.string.rf_gw_s4_config_error_mask);
				}
			}
			
			if ((convertAddress(mInsideStartIp.getText().toString()) & convertAddress(mInsideMask.getText().toString())) != (convertAddress(mInsidegetway.getText().toString()) & convertAddress(mInsideMask.getText().toString())))
			{
				if (TextUtils.isEmpty(message))
				{
					message = getString(R.string.rf_gw_s4_config_error_not_match);
				}
			}
			
			// Same subnet test for the end address.
			if ((convertAddress(mInsideEndIp.getText().toString()) & convertAddress(mInsideMask.getText().toString())) != (convertAddress(mInsideMask.getText().toString()) & convertAddress(mInsidegetway.getText().toString()))) 
			{
				if (TextUtils.isEmpty(message))
				{
					message = getString(R.string.rf_gw_s4_config_error_not_match);
				}
			}	
			
			
		}else if (mOutConnType == OUTSID_TYPE_DHCP) {
			// In DHCP mode the first DNS is optional, but it must be a valid address if one is
			// typed.
			if (!TextUtils.isEmpty(mFirstDNS.getText().toString()))
			{
				if (!isIPAddress(mFirstDNS.getText().toString()))
				{
					if (TextUtils.isEmpty(message))
					{
						message = getString(R.string.rf_gw_s4_config_error_DNS);
					}
				}
			}
		}else if (mOutConnType == OUTSID_TYPE_STATIC) {
			String ip = mOutsideIp.getText().toString();
			String mask = mOutsideMask.getText().toString();
			String getway = mOutsideGetaway.getText().toString();
			
			if (!isIPAddress(ip))
			{
				if (TextUtils.isEmpty(message))
				{
					message = getString(R.string.rf_gw_s4_config_error_ip);
				}
			}else if (!isIPAddress(mask)) {
				if (TextUtils.isEmpty(message))
				{
					message = getString(R.string.rf_gw_s4_config_error_mask);
				}
			}else if (!isIPAddress(getway)){
				if (TextUtils.isEmpty(message))
				{
					message = getString(R.string.rf_gw_s4_config_error_getway);
				}
			}
			
			// Runs even when the mask failed the format check, but message already holds that
			// error, so nothing changes.
			if (Integer.toBinaryString(convertAddress(mask)).contains("01"))
			{
				if (TextUtils.isEmpty(message))
				{
					message = getString(R.string.rf_gw_s4_config_error_mask);
				}
			}
			
			if ((convertAddress(ip) & convertAddress(mask)) != (convertAddress(mask) & convertAddress(getway)))
			{
				if (TextUtils.isEmpty(message))
				{
					message = getString(R.string.rf_gw_s4_config_error_not_match);
				}
			}
			
			// A static setup needs a first DNS, unlike DHCP. The second DNS is never checked in
			// any mode.
			if (TextUtils.isEmpty(mFirstDNS.getText().toString()) || !isIPAddress(mFirstDNS.getText().toString()))
			{
				if (TextUtils.isEmpty(message))
				{
					message = getString(R.string.rf_gw_s4_config_error_DNS);
				}
			}
		}
		
		// The dialog is shown here, so callers only need the boolean.
		if (TextUtils.isEmpty(message) ) {
			
			return true;
		}else {
			showNoticeDialog(message);
			return false;
		}
	}

	/**
	 * <p>description：刷新数据</p>
	 *  <p> @return NONE   
	 * */
	private void refreshData(){
		// Looks the device up by handle. If it is not found, mCommInfo keeps its previous value,
		// possibly null, and refreshUI then draws nothing.
		DevInfo info = MyUtils.getDevByHandle(mHandle, isPhoneUser);
		if (null != info) {
			mCommInfo = info.com_udp_info;
		}
	}
	
	/**
	 * <p>description：刷新UI</p>
	 *  <p> @return NONE   
	 * */
	private void refreshUI() {
		// Nothing is drawn until device info has been loaded at least once.
		if (mCommInfo != null) {
			if (mShowType == NETWORK_TYPE_INSIDE) {
				ShowInSideUI();
			} else {
				ShowOutSideUI();
			}
		}
	}
	
	/**
	 * <p>description：显示内部网络</p>
	 *  <p> @return NONE   
	 * */
	private void ShowInSideUI(){
		// The inside page reuses the left button as a single full-width "address pool" button and
		// hides the other two. The lease is converted from the stored time with INSIDE_MINUTE.
		if (mCommInfo != null && mCommInfo.dhcp_Config != null) {
			CommDhcpConfig config = mCommInfo.dhcp_Config;
			mInsidegetway.setText(config.getway_ip);
			mInsideStartIp.setText(config.start_ip);
			mInsideEndIp.setText(config.end_ip);
			mInsideMask.setText(config.mask);
			setIpLeaseString(config.time/INSIDE_MINUTE);
			lease = config.time/INSIDE_MINUTE;
		}
		mLeft.setBackgroundResource(R.drawable.selector_rfgw_network_mode_whole);
		mLeft.setText(getString(R.string.rf_gw_s4_config_dhcp_address_pool));
		mMid.setVisibility(View.GONE);
		mRight.setVisibility(View.GONE);
		mLeft.setSelected(true);
	}
	
	/**
	 * <p>description：显示外部数据</p>
	 *  <p> @return NONE   
	 * */
	private void ShowOutSideUI() {
		CommWanConfig config = mCommInfo.wan_config;

		mPhyConfig = new CommWanPhyConfig();

		// Picks the WAN entry whose wan_phy_type equals the page kind. The last match wins. If
		// none matches, the new empty object stays and the block below runs only if its config
		// array is non-null.
		for (int i = 0; i < config.config.length; i++) {
			if (config.config[i].wan_phy_type == mShowType) {
				mPhyConfig = config.config[i];
			}
		}
		
		if (mPhyConfig.config != null) {
			
			if (mShowType == NETWORK_TYPE_WIFI)
			{
				DevStateInfo wifi = CLib.ClGetDevStateInfo(mHandle);
				if(wifi != null){
					// The SSID and password are read from the device state, not from mCommInfo.
					mWifi_ssid = wifi.ap_ssid;
					mWifi_psswd = wifi.ap_passwd;
					mWifissid.setText(mWifi_ssid);
					mWifiPsd.setText(mWifi_psswd);
					// Posted so that focus and the keyboard request run after the view has been
					// laid out. Flag 2 is InputMethodManager.SHOW_FORCED.
					mWifissid.post(new Runnable() {
						public void run() {
							mWifissid.requestFocus();
							final InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
							inputManager.showSoftInput(mWifissid,2);

							Log.Activity.e("open the inputMethod .....");
						}
					});

				}
				// The relay row is shown only when the device reports relay support. Otherwise the
				// row and its divider are hidden.
				if (mCommInfo.is_support_repeat)
				{
					boolean isEnable = mCommInfo.repeat_onoff;
					mRelay.setChecked(isEnable);
				}else {
					mRelayLayout.setVisibility(View.GONE);
					mRelayLine.setVisibility(View.GONE);
				}
			}

			mOutSideIndex = mPhyConfig.index;
			// All three buttons start hidden, and the branches below make visible only those with
			// a filled slot.
			mLeft.setVisibility(View.GONE);
			mMid.setVisibility(View.GONE);
			mRight.setVisibility(View.GONE);
			// Three modes are in slots 0 to 2. With only slot 0 filled, one full-width button is
			// shown and the type is taken from that slot.
			if (mPhyConfig.config[2] == null && mPhyConfig.config[1] == null) {

				RadioButton btm = setItemVisiable(mPhyConfig.config[0]);
				if (btm != null) {
					btm.setBackgroundResource(R.drawable.selector_rfgw_network_mode_whole);
				}
				// With one mode, the type comes from the slot itself, not from
				// select_network_type. A type outside 1 to 3 keeps the value from getIntentData.
				if (mPhyConfig.config[0].network_type == 1) {
					mOutConnType = 1;
				} else if (mPhyConfig.config[0].network_type == 2) {
					mOutConnType = 2;
				}else if (mPhyConfig.config[0].network_type == 3) {
					mOutConnType = 3;
				}
			} else if (mPhyConfig.config[0] != null
					&& mPhyConfig.config[1] != null
					&& mPhyConfig.config[2] == null) {
				RadioButton btm = setItemVisiable(mPhyConfig.config[0]);
				if (btm != null) {
					// Two modes: the first slot's button gets the right-hand background and the
					// second slot's button the left-hand one. The selected mode is the device's
					// select_network_type.
					btm.setBackgroundResource(R.drawable.selector_rfgw_network_mode_right);
				}
				btm = setItemVisiable(mPhyConfig.config[1]);
				if (btm != null) {
					btm.setBackgroundResource(R.drawable.selector_rfgw_network_mode_left);
				}

				mOutConnType = mPhyConfig.select_network_type;

			} else {
				// Any other slot pattern shows all three buttons.
				mLeft.setVisibility(View.VISIBLE);
				mMid.setVisibility(View.VISIBLE);
				mRight.setVisibility(View.VISIBLE);
				mOutConnType = mPhyConfig.select_network_type;
			}

			// Highlights the button that matches the mode, using the same mapping as
			// setItemVisiable. An unknown mode highlights the left button.
			switch (mOutConnType) {

			case 1:
				mLeft.setSelected(false);
				mMid.setSelected(true);
				mRight.setSelected(false);

				break;

			case 2:
				mLeft.setSelected(true);
				mMid.setSelected(false);
				mRight.setSelected(false);
				break;

			case 3:
				mLeft.setSelected(false);
				mMid.setSelected(false);
				mRight.setSelected(true);
				break;

			default:
				mLeft.setSelected(true);
				mMid.setSelected(false);
				mRight.setSelected(false);
				break;
			}

			// Applies the row visibility and fills the fields from the matching slot.
			setOutsideConnectType(mOutConnType);

		}
	}

	/**
	 * Maps a mode item to its button and makes that button visible: 1 to mid, 2 and unknown types
	 * to left, 3 to right. It returns null for an empty slot so callers can skip the background.
	 */
	private RadioButton setItemVisiable(CommWanConfigItem config)
	{
		
		if (config == null) {
			return null;
		}
		
		RadioButton btm;
		switch (config.network_type) 
		{
		case 1:
			mMid.setVisibility(View.VISIBLE);
			btm = mMid;
			break;
			
		case 2:
			mLeft.setVisibility(View.VISIBLE);
			btm = mLeft;
			break;
			
		case 3:
			mRight.setVisibility(View.VISIBLE);
			btm = mRight;
			break;
			
		default:
			mLeft.setVisibility(View.VISIBLE);
			btm = mLeft;
			break;
		}
		return btm;
	}
	

	/**
	 * <p>description：外部网络连接方式改变的UI改变</p>
	 *  <p> @return NONE   
	 * */
	private void setOutsideConnectType(int type)
	{
		// First sets the default rows for the mode. Type 4 and unknown types hide every outside
		// row.
		switch (type) {
		case OUTSID_TYPE_STATIC:
			mAccountLayout.setVisibility(View.GONE);
			mAccountLine.setVisibility(View.GONE);
			mPsdLayout.setVisibility(View.GONE);
			mPsdLine.setVisibility(View.GONE);
			mPeerLayou.setVisibility(View.GONE);
			mPeerLine.setVisibility(View.GONE);
			mIpLayout.setVisibility(View.VISIBLE);
			mIpLine.setVisibility(View.VISIBLE);
			mMaskLayout.setVisibility(View.VISIBLE);
			mMaskLine.setVisibility(View.VISIBLE);
			mGetawayLyout.setVisibility(View.VISIBLE);
			mGetawayLine.setVisibility(View.VISIBLE);
			break;

		case OUTSID_TYPE_DHCP:
			mAccountLayout.setVisibility(View.GONE);
			mAccountLine.setVisibility(View.GONE);
			mPsdLayout.setVisibility(View.GONE);
			mPsdLine.setVisibility(View.GONE);
			mPeerLayou.setVisibility(View.GONE);
			mPeerLine.setVisibility(View.GONE);
			mIpLayout.setVisibility(View.GONE);	
			mIpLine.setVisibility(View.GONE);
			mGetawayLyout.setVisibility(View.GONE);
			mGetawayLine.setVisibility(View.GONE);
			mMaskLayout.setVisibility(View.GONE);
			mMaskLine.setVisibility(View.GONE);
			break;

		case OUTSID_TYPE_PPPOE:
			mAccountLayout.setVisibility(View.VISIBLE);
			mAccountLine.setVisibility(View.VISIBLE);
			mPsdLayout.setVisibility(View.VISIBLE);
			mPsdLine.setVisibility(View.VISIBLE);
			mPeerLayou.setVisibility(View.VISIBLE);
			mPeerLine.setVisibility(View.VISIBLE);
			mIpLayout.setVisibility(View.VISIBLE);
			mIpLine.setVisibility(View.VISIBLE);
			mMaskLayout.setVisibility(View.GONE);
			mMaskLine.setVisibility(View.GONE);
			mGetawayLyout.setVisibility(View.GONE);
			mGetawayLine.setVisibility(View.GONE);
			break;
			
		default:
			mAccountLayout.setVisibility(View.GONE);
			mAccountLine.setVisibility(View.GONE);
			mPsdLayout.setVisibility(View.GONE);
			mPsdLine.setVisibility(View.GONE);
			mPeerLayou.setVisibility(View.GONE);
			mPeerLine.setVisibility(View.GONE);
			mIpLayout.setVisibility(View.GONE);	
			mIpLine.setVisibility(View.GONE);
			mGetawayLyout.setVisibility(View.GONE);
			mGetawayLine.setVisibility(View.GONE);
			mMaskLayout.setVisibility(View.GONE);
			mMaskLine.setVisibility(View.GONE);
			break;
		}
		
		// Then fills the fields from every slot whose network_type equals the mode; if two slots
		// match, the last one wins. Slots of other modes are left untouched.
		if (mPhyConfig != null && mPhyConfig.config != null)
		{
			for (int j = 0; j < mPhyConfig.config.length; j++) 
			{
				if (mPhyConfig.config[j] != null) 
				{
					if (mPhyConfig.config[j].network_type == type) 
					{
						if (type == OUTSID_TYPE_PPPOE) {
							mBroadAccount.setText(mPhyConfig.config[j].name);
							mBroadPsd.setText(mPhyConfig.config[j].pwd);
							mPeerIP.setText(mPhyConfig.config[j].peer_ip);
							// In PPPoE mode the IP row shows the address obtained by the device,
							// so it is read-only.
							mOutsideIp.setEnabled(false);
						}else if (type == OUTSID_TYPE_DHCP) {
							// In DHCP mode the IP, gateway and mask rows hidden above come back,
							// read-only, but only when the device reported a value for them.
							if (!TextUtils.isEmpty(mPhyConfig.config[j].ip))
							{
								mIpLayout.setVisibility(View.VISIBLE);
								mIpLine.setVisibility(View.VISIBLE);
								mOutsideIp.setEnabled(false);
							}
							if (!TextUtils.isEmpty(mPhyConfig.config[j].getway_ip)) 
							{
								mGetawayLyout.setVisibility(View.VISIBLE);
								mGetawayLine.setVisibility(View.VISIBLE);
								mOutsideGetaway.setText(mPhyConfig.config[j].getway_ip);
								mOutsideGetaway.setEnabled(false);
							}
							if (!TextUtils.isEmpty(mPhyConfig.config[j].mask)) 
							{
								mMaskLayout.setVisibility(View.VISIBLE);
								mMaskLine.setVisibility(View.VISIBLE);
								mOutsideMask.setText(mPhyConfig.config[j].mask);
								mOutsideMask.setEnabled(false);
							}
							
						}else if (type == OUTSID_TYPE_STATIC) 
						{
							// A static setup re-enables the fields, which an earlier DHCP or PPPoE
							// view may have disabled.
							mOutsideIp.setEnabled(true);
							mOutsideGetaway.setEnabled(true);
							mOutsideMask.setEnabled(true);
							mOutsideGetaway.setText(mPhyConfig.config[j].getway_ip);
							mOutsideMask.setText(mPhyConfig.config[j].mask);
						}
							
						// The IP and DNS fields are filled for every mode, including modes where
						// their rows are hidden.
						mOutsideIp.setText(mPhyConfig.config[j].ip);	
						mFirstDNS.setText(mPhyConfig.config[j].main_dns);
						mSecondDNS.setText(mPhyConfig.config[j].sub_dns);
					}
				}
			}
		}
	}

	private String mWifi_ssid;
	private String mWifi_psswd;

	/**
	 * <p>description：根据不同的网络连接方式和显示不同的View左右</p>
	 *  <p> @return NONE   
	 * */
	private void setViewType(){
		// The WiFi page shows the WiFi block and the outside block together, because it also edits
		// a WAN entry. With mShowType 0, no branch runs and the layout keeps its inflated
		// visibility.
		if (mShowType == NETWORK_TYPE_INSIDE) {
			mInsideLayout.setVisibility(View.VISIBLE);
			mPoolLayout.setVisibility(View.VISIBLE);
			mWifiLayout.setVisibility(View.GONE);
			mOutSideLayout.setVisibility(View.GONE);
		} else if (mShowType == NETWORK_TYPE_OUTSIDE){
			mWifiLayout.setVisibility(View.GONE);
			mInsideLayout.setVisibility(View.GONE);
			mOutSideLayout.setVisibility(View.VISIBLE);
			mPoolLayout.setVisibility(View.GONE);
		}
		else if (mShowType == NETWORK_TYPE_WIFI) {
			mWifiLayout.setVisibility(View.VISIBLE);
			mInsideLayout.setVisibility(View.GONE);
			mOutSideLayout.setVisibility(View.VISIBLE);
			mPoolLayout.setVisibility(View.GONE);
		}
	}
	private void showNoticeDialog(String message){
		// Each call builds a new dialog in the field, set to half the screen width.
		dialog = new NoticeDialog(this, null, message);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width=(int) (ScreenUtil.getScreenWidth() * 0.5);
		dialog.getWindow().setAttributes(params);
		dialog.show();
	}
	
	/**
	 * <p>description：跟新IP租期说明</p>
	 *  <p> @param : lease 租期   
	 * */
	private void setIpLeaseString(int lease)
	{
		String any ;
		// 0 stands for the "all" choice; any other value is put into the lease format string.
		if (lease == 0) {
			any = getString(R.string.rf_gw_s4_config_inside_lease_all);
		}else {
			any =  String.format(getString(R.string.rf_gw_s4_config_inside_lease_any), String.valueOf(lease));
		}
		mIpLease.setText(any);
	}
	
	/** 
	 * <p>description：判断 输入的IP地址是否合法</p>
	 * @param : ip 	        	输入的字符串
	 * <p>
	 * @return true:合法   false:不合法
	 * */
	public boolean isIPAddress(String ip) {
		String regex = "\\b((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\b";
		final Pattern pattern = Pattern.compile(regex);
		final Matcher matcher = pattern.matcher(ip);
		return matcher.matches();
	}
	
	/**
	 * <p>description：保存到设备</p>
	 *  <p> 保存之前先判断输入的合法性   </p>
	 *  <p> @return NONE   
	 * */
	@SuppressLint("ShowToast")
	protected void onSaveClick() {
		// Nothing is sent unless isLegal passes. isLegal shows its own error dialog.
		if (isLegal()) {
			int  ret = -1;
			String error = "";
			String ip = mOutsideIp.getText().toString();
			String getway = mOutsideGetaway.getText().toString();
			String mask = mOutsideMask.getText().toString();
			String dns1 = mFirstDNS.getText().toString();
			String dns2 = mSecondDNS.getText().toString();
			// The request is always built from the outside fields, whatever the page. Only the
			// wan_type and account fields depend on the mode.
			WanRequestConfig config = new WanRequestConfig();
			config.ip = ip;
			config.getway_ip = getway;
			config.mask = mask;
			config.main_dns = dns1;
			config.sub_dns = dns2;
			config.index = (byte) mOutSideIndex;
			if (mShowType == NETWORK_TYPE_OUTSIDE) {
				if (mOutConnType == OUTSID_TYPE_DHCP) {
					config.wan_type = 2;
				}else if (mOutConnType == OUTSID_TYPE_STATIC) {
					config.wan_type = 1;
				}else if (mOutConnType == OUTSID_TYPE_PPPOE) {
					config.name = mBroadAccount.getText().toString();
					config.pwd = mBroadPsd.getText().toString();
					config.peer_ip = mPeerIP.getText().toString();
					config.wan_type = (byte) OUTSID_TYPE_PPPOE;
				}
				ret = CLib.ClSetWanConfig(mHandle, config);
				
			}else if (mShowType == NETWORK_TYPE_WIFI) {
				if (mOutConnType == OUTSID_TYPE_DHCP) {
					config.wan_type = 2;
				}else if (mOutConnType == OUTSID_TYPE_STATIC) {
					config.wan_type = 1;
				}else if (mOutConnType == OUTSID_TYPE_PPPOE) {
					config.name = mBroadAccount.getText().toString();
					config.pwd = mBroadPsd.getText().toString();
					// On the WiFi page, the PPPoE request carries no peer_ip, unlike the outside
					// page.
					config.wan_type = (byte) OUTSID_TYPE_PPPOE;
				}
				String wifi_ssid = mWifissid.getText().toString();
				String wifi_psd = mWifiPsd.getText().toString();
				
				// The SSID must not be empty. The password may be empty.
				if (TextUtils.isEmpty(wifi_ssid))
				{
					if (TextUtils.isEmpty(error))
					{
						error  = getString(R.string.rf_gw_s4_config_error_no_wifissid);
					}
				}
				
				if (!TextUtils.isEmpty(error))
				{
					showNoticeDialog(error);
					return ;
				}
				
				int retVal = CLib.ClSetSSIDAndPSD(mHandle, wifi_ssid, wifi_psd);
				// A failed SSID or password update only shows a toast. The WAN config is still
				// sent, and its result alone decides whether the page closes.
				if (retVal != CLib.RS_OK)
				{
					AlertToast.showShortAlert(this, getString(R.string.common_err_invlid_param));
				}
				ret = CLib.ClSetWanConfig(mHandle, config);
			}else if (mShowType == NETWORK_TYPE_INSIDE) {
				
				CommDhcpConfig getwayconfig = new CommDhcpConfig();
				getwayconfig.getway_ip = mInsidegetway.getText().toString();
				getwayconfig.start_ip = mInsideStartIp.getText().toString();
				getwayconfig.end_ip = mInsideEndIp.getText().toString();
				getwayconfig.mask = mInsideMask.getText().toString();
				// Converts the picked lease back to the stored unit. For example, lease 6 is sent
				// as time 360, and the "all" choice as 0.
				getwayconfig.time = lease * INSIDE_MINUTE;
				ret = CLib.ClSetDhcpServerConfig(mHandle, getwayconfig);
			}
			
			// The page closes only when the device call returns RS_OK. A page kind that sends
			// nothing leaves ret at -1 and shows the failure toast.
			if (ret == CLib.RS_OK && TextUtils.isEmpty(error)) {
				finish();
			}else {
				Toast.makeText(getBaseContext(), "保存失败", Toast.LENGTH_SHORT).show();
			}

		}
	}
	@Override
	protected void CallbackHandler(int cmd, int handle, int errorType) 
	{
		super.CallbackHandler(cmd, handle, errorType);
		// Only events for this page's device are handled. UE_INFO_MODIFY reloads mCommInfo but
		// does not redraw, so fields the user is editing are not overwritten.
		if (handle == mHandle) 
		{
			Log.Activity.d("wifi manage event:" + cmd + ", obj_handle:"	+ handle + ", err_no:" + errorType);
			switch (cmd) 
			{	
				case CLib.UE_INFO_MODIFY:	
					refreshData();
					break;
					
				default:
					break;
			}
		}
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();
		// Runs on every start, so each return to the page reloads the device values into the
		// fields.
		refreshData();
		refreshUI();
	}
}
