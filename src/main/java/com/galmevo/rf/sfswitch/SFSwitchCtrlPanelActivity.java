/*
 * Drives a control panel for an RF switch with up to three channels, picked by the handle passed
 * in the intent. refreshData copies the device's RFSwitchStat into path1 to path3. refreshUI then
 * paints the centre text, the channel buttons and the circle images from those flags. A tap on a
 * channel button or a slide of asvSwitch flips the flags locally, sends the command and repaints
 * at once. clickSendCmdEvent then stops device events in CallbackHandler from repainting for ten
 * seconds, and mRefreshUiRunner turns them back on.
 */
package com.galmevo.rf.sfswitch;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFSwitchStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.LanguageManager.LanguageId;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.popmenu.PopMenu;
import com.ixnezo.view.popmenu.PopMenuItem;
import com.ixnezo.view.popmenu.PopMenuItemClickListener;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.magnetic.AnimSwitchView;
import com.ixnezo.clib.CLib;

public class SFSwitchCtrlPanelActivity extends BaseActivity
{

	private Slave slave;
	private DevInfo dev;
	/**
	 * Taken from slave.rfdev.dev_priv_data, and set only when that data is an RFSwitchStat;
	 * nothing here ever sets it back to null.
	 */
	private RFSwitchStat rfSwitchStat;

	private View viewContenerSwitch1, viewContenerSwitch2, viewContenerSwitch3;
	private TextView tvSwitch1, tvSwitch2, tvSwitch3;
	private ImageView imgvCircle1, imgvCircle2, imgvCircle3;
	private ImageView imgvCenter;
	private TextView txtvCenter;
	private AnimSwitchView asvSwitch;

	/**
	 * Centre circle edge in dp until getExtraData converts it to pixels; setCenterImgLayout then
	 * scales it by channel count.
	 */
	private int mDefCenterCircleSize = 300;
	/**
	 * Scale of the centre circle for each layout. With 600 px, three channels give (int)(600 *
	 * 0.732) = 439 px, one channel 508 px (mTwoPathScale) and two channels the full 600 px, as on
	 * MlSwitchCtrlPanelActivity.
	 */
	private float mThreePathScale = 0.732f;
	private float mTwoPathScale = 0.848f;
	private float mOnePathScale = 1.0f;

	/**
	 * Button ring stroke in dp until getExtraData converts it to pixels for setSwitchSelector.
	 */
	private int mStrokeSize = 1;
	private int main_color = 0xFF28AAE4;
	private int normalTxtSize = 48;
	private int allCtrlEnTxtSize = 24;
	/** 低版本状态置灰时的颜色滤镜 */
	private static final int SF_VIEW_ALPHA = 0x40000000;
	/** 关闭状态的透明度 */
	private static final float SF_VIEW_FLOAT_ALPHA = 0.4f;
	/** 开启状态的透明度 */
	private static final float SF_VIEW_FLOAT_NO_ALPHA = 1f;
	/** 发送命令后恢复刷新UI的延迟(10S) */
	private final static int SF_REFRESH_EFECT_TIME = 10 * 1000;

	/**
	 * On/off state of channels 0 to 2, read from the device by refreshData and flipped locally by
	 * clicks before the device reports back.
	 */
	private boolean path1, path2, path3;
	private int handle;

	private PopMenu mMenu;
	private SoundUtls soundUtls;

	/**
	 * False while a sent command's ten-second window runs; CallbackHandler re-reads the device
	 * only while this is true.
	 */
	private boolean mRefreshSign = false;
	/**
	 * Fires SF_REFRESH_EFECT_TIME after the last command: it turns refreshing back on and, if the
	 * page is visible, passes event 4 through CallbackHandler, the same path a device event takes.
	 */
	private Runnable mRefreshUiRunner = new Runnable() {
		@Override
		public void run() {
			mRefreshSign = true;
			if(isPageVisible) {
				CallbackHandler(4, handle, 0);
			}
		}
	};
	/**
	 * Built on the thread that creates the activity, so the runner runs on that thread too.
	 */
	private Handler mEffectRefreshHandler = new Handler();

	private void getExtraData()
	{
		Intent in = getIntent();
		handle = in.getIntExtra("handle", 0);

		// Runs once, from onCreate; a second call would scale the values again. With density 2.0,
		// 300 becomes 600 px and the stroke of 1 becomes 2 px.
		mDefCenterCircleSize = Math.round(mDefCenterCircleSize * getResources().getDisplayMetrics().density);
		mStrokeSize = Math.round(mStrokeSize * getResources().getDisplayMetrics().density);
	}

	private void initMoreMenu()
	{
		addTitleButton(R.drawable.com_title_btn_more, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMenu == null) {
					mMenu = new PopMenu(SFSwitchCtrlPanelActivity.this);
					mMenu.addItem(new PopMenuItem(R.drawable.more_menu_dev_info,
							getString(R.string.dev_info_title)));
					mMenu.setOnItemClickListener(new PopMenuItemClickListener() {
						@Override
						public void onItemClick(String title) {
							if (getString(R.string.dev_info_title).equals(title) && slave != null) {
								UIHelper.showSlaveInfoPage(SFSwitchCtrlPanelActivity.this, slave);
							}
						}
					});
				}
				mMenu.show(v);
			}
		});
	}

	/**
	 * Maps the tapped button to channel index 0, 1 or 2; any view that is neither tvSwitch1 nor
	 * tvSwitch2 counts as index 2. The flag is flipped first so sw carries the new state. Refresh
	 * is suspended before the command goes out, and the screen is repainted from the local flags
	 * without waiting for the device.
	 */
	private void onClickView(View view)
	{
		int group = -1;
		boolean sw = false;
		if (view == tvSwitch1) {
			group = 0;
			path1 = !path1;
			sw = path1;
		} else if (view == tvSwitch2) {
			group = 1;
			path2 = !path2;
			sw = path2;
		} else {
			group = 2;
			path3 = !path3;
			sw = path3;
		}
		clickSendCmdEvent();
		// send mesage to controller
		rfSwitchStat.sendCtrlCmd(group, sw, handle);
		refreshUI();
	}

	/**
	 * Chooses the centre text, its size and asvSwitch's alpha and position from the flags. With
	 * two channels path3 is ignored; otherwise all three count. When all channels agree, the
	 * slider is set on or off at full opacity; when they differ, it is dimmed to 0.4 and the text
	 * lists the channels that are on.
	 */
	private void refreshCenterText()
	{
		String centerTxt = null;
		int centerTxtSize = normalTxtSize;
		if (rfSwitchStat.group_num == 2) {
			if (path1 && path2) {
				setViewAlpha(asvSwitch, SF_VIEW_FLOAT_NO_ALPHA);
				centerTxt = getString(R.string.rf_dhx_switch_all_on);
				// English all-on/all-off text drops from 48 to 24 dp; single switches keep 48.
				if (ConfigUtils.languageManager.isLanguage(LanguageId.LANG_EN) && !rfSwitchStat.isSingleSwitch())
					centerTxtSize = allCtrlEnTxtSize;
				asvSwitch.immeSwitch(true);
			} else if (!path1 && !path2) {
				setViewAlpha(asvSwitch, SF_VIEW_FLOAT_NO_ALPHA);
				centerTxt = getString(R.string.rf_dhx_switch_all_off);
				if (ConfigUtils.languageManager.isLanguage(LanguageId.LANG_EN) && !rfSwitchStat.isSingleSwitch())
					centerTxtSize = allCtrlEnTxtSize;
				asvSwitch.immeSwitch(false);
			} else {
				// Exactly one of path1 and path2 is on here, so the text is that channel's number.
				setViewAlpha(asvSwitch, SF_VIEW_FLOAT_ALPHA);
				if (path1)
					centerTxt = "1";
				if (path2)
					centerTxt = "2";
			}
		} else {
			if (path1 && path2 && path3) {
				setViewAlpha(asvSwitch, SF_VIEW_FLOAT_NO_ALPHA);
				// Single switches get plain on/off text; refreshData mirrors path1 into path2 and
				// path3 for them.
				if (rfSwitchStat.isSingleSwitch())
					centerTxt = getString(R.string.guard_title_on);
				else {
					centerTxt = getString(R.string.rf_dhx_switch_all_on);
					if (ConfigUtils.languageManager.isLanguage(LanguageId.LANG_EN) && !rfSwitchStat.isSingleSwitch())
						centerTxtSize = allCtrlEnTxtSize;
				}
				asvSwitch.immeSwitch(true);
			} else if (!path1 && !path2 && !path3) {
				setViewAlpha(asvSwitch, SF_VIEW_FLOAT_NO_ALPHA);
				if (rfSwitchStat.isSingleSwitch())
					centerTxt = getString(R.string.guard_title_off);
				else {
					centerTxt = getString(R.string.rf_dhx_switch_all_off);
					if (ConfigUtils.languageManager.isLanguage(LanguageId.LANG_EN) && !rfSwitchStat.isSingleSwitch())
						centerTxtSize = allCtrlEnTxtSize;
				}
				asvSwitch.immeSwitch(false);
			} else {
				// Lists the channels that are on, e.g. path1 and path3 on with path2 off gives "1
				// | 3".
				setViewAlpha(asvSwitch, SF_VIEW_FLOAT_ALPHA);
				if (path1)
					centerTxt = "1";
				if (path2) {
					if (centerTxt == null)
						centerTxt = "2";
					else
						centerTxt += " | 2";
				}
				if (path3) {
					if (centerTxt == null)
						centerTxt = "3";
					else
						centerTxt += " | 3";
				}
			}
		}

		// centerTxt is not null here, because every mixed branch has at least one flag true.
		txtvCenter.setTextSize(TypedValue.COMPLEX_UNIT_DIP, centerTxtSize);
		setCenterTextColor(txtvCenter, centerTxt);
	}

	/**
	 * Looks up the slave by handle and reports whether an RFSwitchStat is held. A failed lookup
	 * clears no field, so once a stat has been found this keeps returning true and reading that
	 * same object.
	 */
	private boolean refreshData()
	{
		slave = (Slave) UserManager.getObjByHandle(handle, isPhoneUser);
		if (slave != null) {
			dev = slave.dev_info;
			if (slave.rfdev != null) {
				if (slave.rfdev.dev_priv_data instanceof RFSwitchStat) {
					rfSwitchStat = (RFSwitchStat) slave.rfdev.dev_priv_data;
				}
			}
		}
		if (rfSwitchStat != null) {
			path1 = rfSwitchStat.getSwitchStat(0);
			path2 = rfSwitchStat.getSwitchStat(1);
			path3 = rfSwitchStat.getSwitchStat(2);
			// A single switch has one real channel; copying it into path2 and path3 lets the
			// all-on/all-off logic treat it as a full set.
			if (rfSwitchStat.isSingleSwitch()) {
				path2 = path1;
				path3 = path1;
			}
		}
		return rfSwitchStat != null;
	}

	/**
	 * Paints everything from path1 to path3 alone; it sends nothing and fetches no new device
	 * data.
	 */
	private void refreshUI()
	{
		refreshCenterText();

		tvSwitch1.setSelected(path1);
		tvSwitch2.setSelected(path2);
		tvSwitch3.setSelected(path3);

		setImageViewStatus(path1, imgvCircle1);
		setImageViewStatus(path2, imgvCircle2);
		setImageViewStatus(path3, imgvCircle3);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		soundUtls = new SoundUtls();
		soundUtls.initNormalSoundPool(this);
		soundUtls.setSoundAndViabrate(true, false);
		getExtraData();

		// Without an RFSwitchStat the page closes before setContentView, so no layout is built
		// over missing data.
		if (!refreshData()) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			finish();
			return;
		}

		setContentView(R.layout.activity_rf_sf_switch_panel);

		if (slave != null)
			setTitle(slave.getObjName());
		else
			setTitle(getString(R.string.rf_dhx_page_title));

		initMoreMenu();
	}

	/**
	 * Binds the views, styles the three channel buttons and wires their clicks, then sizes the
	 * layout by rfSwitchStat.group_num: 1 hides every channel container, 2 hides the third, and
	 * any other value shows all three. It reads rfSwitchStat directly, which onCreate checks
	 * before setting the layout.
	 */
	@Override
	protected void initSubView()
	{
		super.initSubView();

		viewContenerSwitch1 = findViewById(R.id.rel_sf_content1);
		viewContenerSwitch2 = findViewById(R.id.rel_sf_content2);
		viewContenerSwitch3 = findViewById(R.id.rel_sf_content3);

		tvSwitch1 = (TextView) findViewById(R.id.txtv_sf_switch1);
		tvSwitch2 = (TextView) findViewById(R.id.txtv_sf_switch2);
		tvSwitch3 = (TextView) findViewById(R.id.txtv_sf_switch3);

		imgvCircle1 = (ImageView) findViewById(R.id.imgv_switch_circle1);
		imgvCircle2 = (ImageView) findViewById(R.id.imgv_switch_circle2);
		imgvCircle3 = (ImageView) findViewById(R.id.imgv_switch_circle3);
		imgvCenter = (ImageView) findViewById(R.id.imgv_switch_center);
		txtvCenter = (TextView) findViewById(R.id.txtv_switch_center);
		asvSwitch = (AnimSwitchView) findViewById(R.id.asv_sf_switch);

		setSwitchSelector(tvSwitch1);
		setSwitchSelector(tvSwitch2);
		setSwitchSelector(tvSwitch3);

		setSubViewOnClickListener(tvSwitch1);
		setSubViewOnClickListener(tvSwitch2);
		setSubViewOnClickListener(tvSwitch3);

		asvSwitch.setmLeftIc(getResources().getDrawable(R.drawable.rf_sf_switch_off));
		asvSwitch.setmRightIc(getResources().getDrawable(R.drawable.rf_sf_switch_on));
		asvSwitch.setmCenterDesc(getString(R.string.rf_dhx_switch_slide_on), getString(R.string.rf_dhx_switch_slide_off));
		// A slide sets all three flags to the new state, sends one all-channel command, then
		// suspends refresh just as a button tap does.
		asvSwitch.setSwitchStatusChangeListener(new AnimSwitchView.SwitchStatusChange() {
			@Override
			public void onSwitchStatusChangeListener(AnimSwitchView Switch, boolean isChecked) {
				path1 = isChecked;
				path2 = isChecked;
				path3 = isChecked;
				rfSwitchStat.sendAllCtrlCmd(isChecked, handle);
				clickSendCmdEvent();
				refreshUI();
			}
		});

		float scale = mThreePathScale;
		if (rfSwitchStat.group_num == 1) {
			scale = mTwoPathScale;
			viewContenerSwitch1.setVisibility(View.GONE);
			viewContenerSwitch2.setVisibility(View.GONE);
			viewContenerSwitch3.setVisibility(View.GONE);
			imgvCircle1.setImageResource(R.drawable.rf_sf_panel_circle1);
		} else if (rfSwitchStat.group_num == 2) {
			scale = mOnePathScale;
			viewContenerSwitch3.setVisibility(View.GONE);
			imgvCircle1.setImageResource(R.drawable.rf_sf_panel_circle1);
			imgvCircle2.setImageResource(R.drawable.rf_sf_panel_circle2);
		} else {
			imgvCircle1.setImageResource(R.drawable.rf_sf_panel_circle1);
			imgvCircle2.setImageResource(R.drawable.rf_sf_panel_circle2);
			imgvCircle3.setImageResource(R.drawable.rf_sf_panel_circle3);
		}
		// At density 3.0 (900 px), group_num 1 gives (int)(900 * 0.848) = 763 px and three
		// channels give 658 px.
		setCenterImgLayout(imgvCenter, scale);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Re-enables refresh even while a command window is still open, so coming back to the page
		// shows device state.
		mRefreshSign = true;
		if(refreshData()){
			refreshUI();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (soundUtls != null)
			soundUtls.release();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void CallbackHandler(int event, int _handle, int result)
	{
		super.CallbackHandler(event, _handle, result);
		switch (event) {
		case CLib.UE_INFO_MODIFY:
			// While mRefreshSign is false, info events leave the locally flipped flags alone;
			// checkStatus still runs with the current dev.
			if (mRefreshSign) {
				if(refreshData()){
					refreshUI();
				}
			}
			checkStatus(event, _handle, dev);
			break;
		default:
			break;
		}
	}

	@SuppressLint("NewApi") // 方法内有版本判断
	private void setViewAlpha(View view, float alpha)
	{
		// Below API 11 nothing happens, so the slider is not dimmed on those versions.
		if (Build.VERSION.SDK_INT >= 11)
			view.setAlpha(alpha);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v)
	{
		super.baseViewOnClickListerCallBack(v);
		// Clicks that AppTimerManager.clickInTime(300L) reports are dropped before reaching
		// onClickView.
		if (!AppTimerManager.clickInTime(300L))
			onClickView(v);
	}

	/**
	 * Below API 11 an off channel is greyed with the SF_VIEW_ALPHA colour filter and an on channel
	 * has the filter cleared; from API 11 the image alpha switches between 0.4 and 1.
	 */
	@SuppressLint("NewApi") // 低版本用另外方法
	private void setImageViewStatus(boolean isSelected, ImageView imageView)
	{
		if (isSelected) {
			if (Build.VERSION.SDK_INT < 11)
				imageView.clearColorFilter();
			else
				imageView.setAlpha(SF_VIEW_FLOAT_NO_ALPHA);
		} else {
			if (Build.VERSION.SDK_INT < 11)
				imageView.setColorFilter(SF_VIEW_ALPHA);
			else
				imageView.setAlpha(SF_VIEW_FLOAT_ALPHA);
		}
	}

	/**
	 * Builds fresh drawables on every call, passed as selected, normal, pressed and disabled;
	 * refreshUI drives the selected state from the channel flags, and normal text uses main_color.
	 */
	private void setSwitchSelector(TextView tv)
	{
		Drawable bgSelected = ViewUtils.buildShapeStrokeCircleDrawable(0x80ffffff, 0x80ffffff, mStrokeSize);
		Drawable bgNormal = ViewUtils.buildShapeStrokeCircleDrawable(0xffffffff, 0xffffffff, mStrokeSize);
		Drawable bgPressed = ViewUtils.buildShapeStrokeCircleDrawable(0x80ffffff, 0x80ffffff, mStrokeSize);
		Drawable bgDisabled = ViewUtils.buildShapeStrokeCircleDrawable(0x80ffffff, 0, mStrokeSize);
		Drawable bgRes = ViewUtils.buildStateListDrawable(bgSelected, bgNormal, bgPressed, bgDisabled);

		tv.setBackgroundDrawable(bgRes);
		tv.setTextColor(ViewUtils.buildColorStateListDrawable(0x80ffffff, main_color, 0x50000000, 0x80ffffff));
	}

	/**
	 * Only the first '|' found by indexOf gets the translucent colour span; text with no bar is
	 * set unchanged.
	 */
	private void setCenterTextColor(TextView textView, String textContainer)
	{
		if (textContainer.contains("|")) {
			SpannableString sp = new SpannableString(textContainer);
			int index = textContainer.indexOf("|");
			sp.setSpan(new ForegroundColorSpan(0x80ffffff), index, index + 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			textView.setText(sp);
		} else {
			textView.setText(textContainer);
		}
	}

	/**
	 * The cast truncates. The view must already have layout params, as one inflated from XML does.
	 */
	private void setCenterImgLayout(ImageView view, float scale)
	{
		int ic_size = (int) (mDefCenterCircleSize * scale);
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		layoutParams.width = ic_size;
		layoutParams.height = ic_size;
		view.setLayoutParams(layoutParams);
	}

	/**
	 * Each call cancels the pending runner and posts it again, so the window restarts: taps at 0 s
	 * and 4 s resume refreshing at 14 s.
	 */
	protected void clickSendCmdEvent()
	{
		mRefreshSign = false;

		mEffectRefreshHandler.removeCallbacks(mRefreshUiRunner);
		mEffectRefreshHandler.postDelayed(mRefreshUiRunner, SF_REFRESH_EFECT_TIME);
	}

}
