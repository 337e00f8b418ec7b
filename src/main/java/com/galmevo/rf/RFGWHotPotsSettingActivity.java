/*
 * Lets the user edit a device's access point settings (SSID, password, channel and power mode) and
 * send them back through CLib. onCreate reads the device handle from the intent extras. Each
 * onStart calls refreshData to fetch the device's CommApConfig, then refreshUI to copy it into the
 * views. Channel and power mode edits are held in selectedMode and PowerMode until onSaveClick
 * writes them, with the text fields, into that same CommApConfig object and passes it to
 * ClSetApConfig, closing the page on RS_OK. The power mode rows sit in a panel that the mode row
 * shows and hides with an animation.
 */
package com.galmevo.rf;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommApConfig;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.dialog.NoticeDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class RFGWHotPotsSettingActivity extends BaseActivity
{
	/**
	 * Device handle from the intent's "handle" extra, which stays 0 when there are no extras; it
	 * is used both to look up the device and to filter callbacks.
	 */
	private int mHandle;	
	private EditText mSsid;
	private EditText mPwd;
	private RelativeLayout mChannal;
	private TextView mChannalText;
	private RelativeLayout mMode;
	private TextView mModeText;
	private ImageView mModeIcon;
	private View mModeLine;
	private LinearLayout mModeSelector;
	private RelativeLayout mModeEnvir;
	private TextView mEnvirSelet;
	private RelativeLayout mModeNormal;
	private TextView mNormalSelet;
	private RelativeLayout mModeThrouthWall;
	private TextView mThrouthSelet;
	
	/**
	 * Config object taken from the device info by refreshData; it stays null until a device with
	 * an ap_config is found, and while it is null saving does nothing.
	 */
	private CommApConfig mApConfig;
	/**
	 * Power mode chosen on screen: 1 environmental, 2 normal, 3 through-wall; setPowerLayout
	 * treats any other value like 3.
	 */
	private int PowerMode;
	
	/**
	 * Channel wheel index: 0 means automatic, and 1 to 13 are the channel number itself, because
	 * getItems puts the auto label at index 0.
	 */
	private int selectedMode;
	/**
	 * Snapshot of the SSID text taken before each edit, restored when an edit goes past the byte
	 * limit.
	 */
	private String lastInput;

	/**
	 * Whether the power mode panel should end up visible; the animation end listener reads it to
	 * set the final visibility.
	 */
	private boolean isOpened = false;
	private TranslateAnimation mOpenAnim;
	private TranslateAnimation mCloseAnim;
	private NoticeDialog mDialog;
	
	private void getIntentData()
	{
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			mHandle = bundle.getInt("handle",0);
		}
	} 
	
	@Override
	protected void CallbackHandler(int msg, int handle, int err_no)
	{
		super.CallbackHandler(msg, handle, err_no);
		// Only events for this page's device are considered, and no message has handling of its
		// own here, so everything is left to the base class.
		if (handle==mHandle)
		{
			switch (msg)
			{
				default:
					break;
			}
		}
	}
	
	/**
	 * Builds the wheel labels so that index equals channel: index 0 is the auto label, then "1" to
	 * "13" at indexes 1 to 13, fourteen items in all.
	 */
	private ArrayList<String> getItems()
	{
		ArrayList<String> items1 = new ArrayList<String>();
		items1.add(getString(R.string.appli_air_mode_auto));
		for(int i = 1;i < 14;i++)
		{
			items1.add(String.valueOf(i));
		}
		return items1;
	}
	
	/**
	 * Keeps the previous mApConfig when the device or its config can't be found, so a failed
	 * lookup doesn't clear what the screen shows.
	 */
	private void refreshData()
	{
		DevInfo dev = MyUtils.getDevByHandle(mHandle, isPhoneUser);
		if (dev != null)
		{
			if(dev.com_udp_info != null && dev.com_udp_info.ap_config != null)
			{
				mApConfig = dev.com_udp_info.ap_config;
			}
		}
	}
	
	/**
	 * Runs on every onStart, so edits not yet saved are replaced by the device's current values
	 * when the page comes back. A channle_mode of 0 maps to wheel index 0 (auto); otherwise the
	 * stored channel is used as the index, e.g. channel 6 selects the item "6".
	 */
	private void refreshUI()
	{
		if(mApConfig != null)
		{
			mSsid.setText(mApConfig.ssid);
			mPwd.setText(mApConfig.pwd);
			if(mApConfig.channle_mode == 0)
			{
				selectedMode = 0;
				mChannalText.setText(getString(R.string.appli_air_mode_auto));
			}
			else
			{
				selectedMode = mApConfig.channel;
				mChannalText.setText(String.format(getString(R.string.rf_gw_s4_ap_config_channal), String.valueOf(mApConfig.channel)));
			}
			PowerMode = mApConfig.pow;
			setPowerLayout(PowerMode);

			if(isOpened)
			{
				mModeSelector.setVisibility(View.VISIBLE);
			}
			else
			{
				mModeSelector.setVisibility(View.GONE);
			}
			
		}
	}

	/**
	 * Hides all three check marks first so that only the one for the given mode is shown; 1 and 2
	 * pick environmental and normal, and any other value falls through to through-wall.
	 */
	private void setPowerLayout(int power)
	{
		mEnvirSelet.setVisibility(View.GONE);
		mNormalSelet.setVisibility(View.GONE);
		mThrouthSelet.setVisibility(View.GONE);
		
		if(power == 1)
		{
			mModeText.setText(R.string.rf_gw_s4_ap_config_enronmental_pro);
			mEnvirSelet.setVisibility(View.VISIBLE);
		}
		else if(power == 2)
		{
			mModeText.setText(R.string.rf_gw_s4_ap_config_normal);
			mNormalSelet.setVisibility(View.VISIBLE);
		}
		else
		{
			mModeText.setText(R.string.rf_gw_s4_ap_config_throug);
			mThrouthSelet.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Opens a single-wheel picker over getItems, starting at selectedMode. Confirming stores the
	 * picked index in selectedMode and updates the label: index 0 shows the auto text, and index
	 * 11 shows the channel format filled with "11". The config itself only changes on save.
	 */
	private void showTempeDialog()
	{
		final CustomSlidDialog.WheelViewDialogAttach attach=new CustomSlidDialog.WheelViewDialogAttach(this, null);
		attach.initWheelVisibleItems(3);
		attach.wheel1.setVisibility(View.VISIBLE);
		attach.wheel1.setCyclic(false);
		ArrayList<String> items1=getItems();
		final StringWheelAdapter itemAdapter=new StringWheelAdapter(items1, 31);
		attach.wheel1.setAdapter(itemAdapter);
		attach.wheel1.setCurrentItem(selectedMode);
		
		attach.wheel1.post( new Runnable() {
			
			@Override
			public void run() {
				attach.wheel1.scroll(0, 500);
			}
		});
		
		UIHelper.showDefualtDialog(RFGWHotPotsSettingActivity.this, attach, new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				selectedMode = attach.wheel1.getCurrentItems();
				if(selectedMode == 0)
				{
					mChannalText.setText(getString(R.string.appli_air_mode_auto));
				}
				else
				{
					mChannalText.setText(String.format(getString(R.string.rf_gw_s4_ap_config_channal), String.valueOf(selectedMode)));
				}
			}
		}, getString(R.string.rf_gw_s4_ap_config_wifi_channal));
	}
	
	@Override
	protected void initSubView()
	{
		setTitle(getString(R.string.rf_gw_s4_ap_config));
		
		mSsid = (EditText) findViewById(R.id.rfgw_ap_config_ssid);
		mPwd = (EditText) findViewById(R.id.rfgw_ap_config_password);
		mChannal = (RelativeLayout) findViewById(R.id.rfgw_ap_advanced_channal);
		mChannalText = (TextView) findViewById(R.id.rfgw_ap_advanced_channal_text);
		mMode = (RelativeLayout) findViewById(R.id.rfgw_ap_advanced_mode_layout);
		mModeText = (TextView) findViewById(R.id.rfgw_ap_advanced_mode);
		mModeIcon = (ImageView) findViewById(R.id.rfgw_ap_advanced_mode_right_icon);
		mModeLine = findViewById(R.id.rfgw_ap_advanced_mode_line);
		mModeSelector = (LinearLayout) findViewById(R.id.rfgw_ap_advanced_mode_selecter);
		mModeEnvir = (RelativeLayout) findViewById(R.id.rfgw_ap_advanced_mode_envirment_layout);
		mEnvirSelet = (TextView) findViewById(R.id.rfgw_ap_advanced_envirment_selected);
		mModeNormal = (RelativeLayout) findViewById(R.id.rfgw_ap_advanced_mode_normal_layout);
		mNormalSelet = (TextView) findViewById(R.id.rfgw_ap_advanced_normal_selected);
		mModeThrouthWall = (RelativeLayout) findViewById(R.id.rfgw_ap_advanced_mode_throuth_layout);
		mThrouthSelet = (TextView) findViewById(R.id.rfgw_ap_advanced_throuth_selected);
		
		// The mode arrow starts gray, matching the closed panel; the mode click switches it
		// between gray and the main color.
		mModeIcon.setColorFilter(getResources().getColor(R.color.gray));
		// Clicks on these rows are routed to baseViewOnClickListerCallBack.
		setSubViewOnClickListener(mChannal);
		setSubViewOnClickListener(mMode);
		setSubViewOnClickListener(mModeNormal);
		setSubViewOnClickListener(mModeEnvir);
		setSubViewOnClickListener(mModeThrouthWall);
		
		// Both animations hold the panel one width to the side and slide it down by its own height
		// over 300 ms; the shared listener then sets its final visibility from isOpened.
		mOpenAnim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 1.0f,
		        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
		mOpenAnim.setDuration(300);
		
		mCloseAnim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f,
		        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
		mCloseAnim.setDuration(300);
		
		mOpenAnim.setAnimationListener(mAnimListener);
		mCloseAnim.setAnimationListener(mAnimListener);
		
		// SSID is limited to 32 bytes; longer input is reverted
		mSsid.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
				lastInput = s.toString();
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				// getBytes uses the platform default charset, so a character that takes several
				// bytes counts more than once toward the limit. Moving the cursor to the end keeps
				// it in range after the text is replaced.
				if(s.toString().getBytes().length > 32)
				{
					mSsid.setText(lastInput);
					mSsid.setSelection(mSsid.getText().length());
				}
			}
		});
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v)
	{
		if(v == mChannal)
		{
			showTempeDialog();
		}
		else if(v == mMode)
		{
			// The panel is made visible before either animation so it can be seen while moving.
			// isOpened is flipped before the animation starts, so the end listener hides the panel
			// after closing and keeps it shown after opening.
			if(isOpened)
			{
				mModeSelector.setVisibility(View.VISIBLE);
				isOpened = false;
				mModeIcon.setColorFilter(getResources().getColor(R.color.gray));
				mModeSelector.startAnimation(mOpenAnim);
			}
			else
			{
				mModeSelector.setVisibility(View.VISIBLE);
				isOpened = true;
				mModeIcon.setColorFilter(getResources().getColor(R.color.main_color));
				mModeSelector.startAnimation(mCloseAnim);
			}
		}
		else if(v == mModeEnvir)
		{
			// Mode rows only change the on-screen selection; the value is sent with the rest of
			// the config on save.
			PowerMode = 1;
			setPowerLayout(PowerMode);
		}
		else if(v == mModeNormal)
		{
			PowerMode = 2;
			setPowerLayout(PowerMode);
		}
		else if(v == mModeThrouthWall)
		{
			PowerMode = 3;
			setPowerLayout(PowerMode);
		}
	}
	
	Animation.AnimationListener mAnimListener = new Animation.AnimationListener()
	{
		@Override
		public void onAnimationStart(Animation animation)
		{
		}
		
		@Override
		public void onAnimationRepeat(Animation animation)
		{
		}
		
		@Override
		public void onAnimationEnd(Animation animation)
		{
			if(isOpened)
			{
				mModeSelector.setVisibility(View.VISIBLE);
			}
			else
			{
				mModeSelector.setVisibility(View.GONE);
			}
			
			mModeSelector.clearAnimation();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getIntentData();
		setContentView(R.layout.activity_rfgw_ap_config_setting);
		// The save button in the title bar is the only path that sends the config.
		addTitleButton(getString(R.string.common_save), new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onSaveClick();
			}
		});
	}
	
	/**
	 * All fields are written into mApConfig before the SSID check, but ClSetApConfig is only
	 * called when no message was set; an empty SSID shows a notice instead.
	 */
	protected void onSaveClick()
	{
		String msg_str="";
		String ssid = mSsid.getText().toString();
		String pwd = mPwd.getText().toString();
		if(mApConfig == null)
		{
			return;
		}
		
		if(TextUtils.isEmpty(ssid))
		{
			msg_str = getString(R.string.health_enter_name);
		}
		// An empty password means an open network (is_enc 0); any password turns encryption on.
		if(TextUtils.isEmpty(pwd))
		{
			mApConfig.is_enc = 0;
		}
		else
		{
			mApConfig.is_enc = 1;
		}
		
		mApConfig.ssid = ssid;
		mApConfig.pwd = pwd;
		mApConfig.pow = (byte)PowerMode;
		mApConfig.enable = 1;
		// Index 0 keeps automatic mode and leaves the stored channel as it was. Any other index
		// switches to manual mode with that channel, e.g. index 6 gives channle_mode 1 and channel
		// 6.
		if(selectedMode == 0)
		{
			mApConfig.channle_mode = (byte)selectedMode;
		}
		else
		{
			//channel_mode为1代表手动模式
			mApConfig.channle_mode = 1;
			mApConfig.channel = (byte)selectedMode;
		}
		
		if(TextUtils.isEmpty(msg_str))
		{
			int ret = CLib.ClSetApConfig(mHandle, mApConfig);
			// On success the page closes; any other return code shows an invalid-parameter toast
			// and leaves the page open for another try.
			if(ret == CLib.RS_OK)
			{
				finish();
			}
			else
			{
				AlertToast.showShortAlert(this, getString(R.string.common_err_invlid_param));
			}
		}
		else
		{
			mDialog = new NoticeDialog(this, null,msg_str);
			WindowManager.LayoutParams layoutParams = mDialog.getWindow().getAttributes();
			// The notice dialog is sized to half the screen width.
			layoutParams.width = (int)(ScreenUtil.getScreenWidth() * 0.5);
			mDialog.getWindow().setAttributes(layoutParams);
			mDialog.show();
		}
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		// Data is fetched before the UI is refreshed because refreshUI reads only mApConfig.
		refreshData();
		refreshUI();
	}
}
