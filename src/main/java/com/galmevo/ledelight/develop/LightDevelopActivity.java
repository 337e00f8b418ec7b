/*
 * Screen for one light device, identified by the serial number passed in the launching intent.
 * Slider, colour-wheel and power-button changes are written into one shared LedeConfigParam and
 * sent through CLib as action 6. Device replies with action 6 and a matching serial are decoded
 * back into that same object and redrawn. onStart asks for the current state. Until a reply
 * arrives, the object's defaults are shown, and with power 0 the controls start hidden.
 */
package com.galmevo.ledelight.develop;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.Log;
import com.galmevo.airplug.R;

public class LightDevelopActivity extends BaseDevelopActivity
{
	/**
	 * Minimum gap in ms between power toggles. Faster clicks are ignored.
	 */
	private static final int CLICK_CTRL_SPACE = 300;
	private TextView mTxtLight = null;
	private TextView mTxtRGB = null;
	private VerticalProgressBar mVpbLight = null;
	private CircleColorPickerView mCpvPicker = null;
	private LinearLayout mLlLight = null;
	private Button mBtnPower = null;
	
	private boolean mPowerStat = true;
	private int handle = 0;
	private long mSn = 0;
	private LedeConfigParam mCurParams = new LedeConfigParam();
	
	private void checkPowerUI()
	{
		if(mPowerStat) 
		{
			mTxtRGB.setVisibility(View.VISIBLE);
			mLlLight.setVisibility(View.VISIBLE);
			mCpvPicker.setEnabled(true);
		}
		else
		{
			mTxtRGB.setVisibility(View.INVISIBLE);
			mLlLight.setVisibility(View.INVISIBLE);
			mCpvPicker.setEnabled(false);
		}
	}
	
	/**
	 * Sends nothing and returns false when no serial was received. Otherwise it returns true only
	 * if CLib answers RS_OK. It changes the caller's subcmd in place, so mCurParams keeps the last
	 * flag sent.
	 */
	private boolean doSendCmd(LedeConfigParam config, boolean isWait)
	{
		boolean result = false;
		if(config != null && mSn > 0)
		{
			if(isWait) config.subcmd = 1;
			else config.subcmd = 0;
			byte[] param = config.toBytes();
			int ret = CLib.ClSendDevelopPkt(6, mSn, param);
			Log.Activity.i("zzzz send cmd : " + ret + " ,param = " + config);
			result = ret == CLib.RS_OK ? true : false;
		}
		return result;
	}
	
	private void getExtras()
	{
		Bundle bundle = getIntent().getExtras();
		if(bundle != null)
		{
			handle = bundle.getInt("handle");
			mSn = bundle.getLong("sn");
		}
	}
	
	private void refreshUI()
	{
		mPowerStat = mCurParams.power == 1;
		mBtnPower.setSelected(mPowerStat);
		checkPowerUI();
		setLightProgress(mCurParams.org_wc_l);
		// The bytes are signed, so masking restores 0 to 255. For example, red 200 is stored as
		// -56, and -56 & 0xff gives 200.
		mCpvPicker.setRgbValue(Color.rgb(mCurParams.r & 0xff,
				mCurParams.g & 0xff, mCurParams.b & 0xff));
		setRGBText(mCpvPicker.getRgbValue());
	}
	
	private void setLightProgress(int light)
	{
		// The byte arrives sign-extended, so stored values above 127 come in negative. Both those
		// and values over 100 show as 0%. For example, 150 is stored as -106 and is shown as 0.
		int val = light < 0 || light > 100 ? 0 : light;
		mTxtLight.setText(val + "%");
		mVpbLight.setProgress(val);
	}
	
	private void setRGBText(int rgb)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("R:").append(Color.red(rgb)).append("  ");
		sb.append("G:").append(Color.green(rgb)).append("  ");
		sb.append("B:").append(Color.blue(rgb));
		mTxtRGB.setText(sb.toString());
	}
	
	@Override
	protected void developCallBack(int bSubAction, long lDriverSn, byte[] param)
	{
		super.developCallBack(bSubAction, lDriverSn, param);
		
		// Packets for other action codes or other devices are ignored.
		if(bSubAction == 6 && lDriverSn == mSn)
		{
			if(mCurParams.toObject(param))
			{
				// toObject copies the device's subcmd. It is cleared so the state does not carry
				// that flag.
				mCurParams.subcmd = 0;
				refreshUI();
			}
		}
	}
	
	@Override
    protected void initSubView()
    {
        super.initSubView();
        
        // 获取控件
        mTxtLight		= (TextView) subFindViewById(R.id.txt_develop_light);
        mTxtRGB			= (TextView) subFindViewById(R.id.txt_develop_rgb);
        mVpbLight		= (VerticalProgressBar) subFindViewById(R.id.vpb_develop_light);
        mCpvPicker		= (CircleColorPickerView) subFindViewById(R.id.cpv_develop_color_picker);
        mBtnPower		= (Button) subFindViewById(R.id.btn_develop_power);
        mLlLight		= (LinearLayout) subFindViewById(R.id.ll_develop_light);
        
        // 初始化控件
        mVpbLight.setMaxProgress(100);
        mVpbLight.setProgress(50);
        mVpbLight.setProgressChangeListener(new VerticalProgressBar.OnProgressChangeListener()
		{
			
			@Override
			public void progressChangeListener(int progress, boolean isUserAction)
			{
				mTxtLight.setText(progress + "%");
				if(isUserAction)
				{
					// The slider's maximum of 100 keeps this cast within the byte range the device
					// expects.
					mCurParams.org_wc_l = (byte) progress;
		        	doSendCmd(mCurParams, false);
				}
			}
		});
        
        // 设置默认颜色
        mCpvPicker.setRgbValue(Color.GREEN);
        
        mCpvPicker.setOnColorChangedListener(new CircleColorPickerView.OnColorChangedListener()
		{
			
			@Override
			public void onColorChanged(int color, boolean isUserAction)
			{
				// 颜色变化时显示当前颜色的RGB值
				setRGBText(color);
				
				if(isUserAction)
				{
					mCurParams.r = (byte) Color.red(color);
					mCurParams.g = (byte) Color.green(color);
					mCurParams.b = (byte) Color.blue(color);
		        	doSendCmd(mCurParams, false);
				}
			}
		});
        
        // 设置开关状态
        mBtnPower.setSelected(mPowerStat);
        mBtnPower.setOnClickListener(new View.OnClickListener()
        {
        	@Override
			public void onClick(View v)
			{
				// clickInTime returns true for a click that comes too soon after the last one.
				if(AppTimerManager.clickInTime(CLICK_CTRL_SPACE)) return;
				
				// Flips 0 to 1 and 1 to 0. The command goes out first, then refreshUI redraws from
				// the new value.
				mCurParams.power = (byte) ((mCurParams.power + 1) % 2);
        		doSendCmd(mCurParams, false);
        		refreshUI();
			}
		});
    }
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Reads the serial before anything tries to send, because doSendCmd refuses while mSn is
        // 0.
        getExtras();
        
        // 初始化界面
        setContentView(R.layout.activity_develop_lede);
        setStatusErrFullScreenEnabled(true);
		setBackButtonVisibility(true);
		setTitle("\u9009\u53d6\u989c\u8272");
        setTitleVisibility(true);
    }
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Redraws from mCurParams each time the screen returns, which may be defaults or the last
		// decoded reply.
		refreshUI();
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		// Sends with subcmd 1. This is the only call that requests the device state, and it runs
		// on every start.
		doSendCmd(mCurParams, true);
	}
}
