/*
 * Shows a four-key scene panel with its battery indicator and a communication history grouped by
 * date, and runs the linkage rules bound to a key when that key is tapped. The handle from the
 * launch intent is resolved to a slave whose private RF data is a ScenePanel, and onCreate
 * finishes the screen when that lookup fails. Key taps go through cmdHandler to doSendCmd.
 * Refreshes from cmdHandler, from onResume and from SDK callbacks rebuild the battery view, the
 * history list and the buttons from the panel. A key with no bound rules is drawn faded, and
 * tapping it opens RulesListActivity to bind rules, or shows a reminder dialog when no rules exist
 * at all.
 */
package com.galmevo.rf.scenecontrol;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.ScenePanel;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.muduleslist.RulesListActivity;
import com.galmevo.rf.magnetic.CurveScroll;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import com.ixnezo.clib.CLib;

public class SceneControlActivity extends BaseActivity
{
	private DevInfo dev;
	/**
	 * Launch extras, also reused and extended as the extras passed to RulesListActivity.
	 */
	private Bundle Extras;
	/**
	 * Slave handle read from the launch extras; it stays 0 when the intent carries no extras.
	 */
	private int handle;
	
	// view
	private View parent;
	
	private CurveScroll dCurveScroll;
	private ImageView imgvPower;
	private CircleFlowerBtn mCircleFlowerBtn;
	private List<CircleFlowerBtnItem> mListBtns;
	
	private SoundUtls soundUtls;
	
	// data
	private ScenePanel mScenePanel;
	/**
	 * Serial numbers taken in initDevInfo: master from dev_info.sn, slave from the slave object;
	 * with a key id they select the rules bound to that key.
	 */
	private long masterSn;
	private long slaveSn;
	
	/**
	 * Alpha for a button whose key has rules; NO_FUNCTION_ALPHA marks a key with none, and the
	 * click handler tests for it to choose between binding and executing.
	 */
	private final int DEFAULT_ALPHA = 255;
	private final int NO_FUNCTION_ALPHA = 80;
	
	/**
	 * Holds the rule list last fetched by doSendCmd or refreshBtns; each call overwrites it.
	 */
	private List<Integer> mListKeyRules;
	private List<RfCommHistoryItem> mHistoryList = new ArrayList<RfCommHistoryItem>();
	/**
	 * Shared formatter created with an empty pattern; getFormatTime applies the wanted pattern
	 * before every format call.
	 */
	private static SimpleDateFormat sDateFormat = new SimpleDateFormat("", Locale.getDefault());
	
	
	/**
	 * keyId is 1-based. Opens the rule list in scene-control mode for that key and names
	 * SceneNameActivity as the screen that follows. When LinkageManager reports no rules, the
	 * reminder dialog is shown instead.
	 */
	private void gotoRulesListActivity(int keyId)
	{
		List<?> rules = LinkageManager.getInstance().getRules();
		if (rules == null || rules.size() == 0) 
		{
			showRemindDialog();
		}
		else 
		{
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), RulesListActivity.class);
			Extras.putInt("handle", handle);
			Extras.putBoolean("isSceneCtrl", true);
			Extras.putInt("keyId", keyId);
			Extras.putString("next_name_activity", SceneNameActivity.class.getName());
			Extras.putLong("masterSn", masterSn);
			Extras.putLong("slaveSn", slaveSn);
			intent.putExtras(Extras);
			startActivity(intent);
		}
	}
	
	private void showRemindDialog()
	{
		// Dimensions come back in pixels and are converted to sp before being given to the dialog.
		float titleSizePx = getResources().getDimensionPixelSize(R.dimen.text_size_big);
		final CustomSlidDialog cDialog = CustomSlidDialog.msgDialog(this);
		cDialog.setCancelable(true);
		cDialog.setTitle(getString(R.string.rf_hm_scenectrl_edit_remind));
		cDialog.setTitleSize(ScreenUtil.px2sp(SceneControlActivity.this, titleSizePx), 2);
		
		float contentSizePx = getResources().getDimensionPixelSize(R.dimen.text_size_default);
		cDialog.setMsgSize(ScreenUtil.px2sp(SceneControlActivity.this, contentSizePx));
		cDialog.setMsg(getString(R.string.rf_hm_scenectrl_edit_msg));
		cDialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				cDialog.dismiss();
			}
		});
		cDialog.show();
	}
	
	/**
	 * Maps a history entry to its point colour. Type 3 picks between two colours on whether value
	 * is 0. Any unlisted type gets the same yellow as type 3 with value 0, so the initial -1 is
	 * always replaced.
	 */
	private int getHistoryColor(RfCommHistoryItem item)
	{
		int retColor = -1;
		switch (item.type)
		{
		case 0:
			retColor = Color.parseColor("#4243ff");
			break;
		
		case 4:
			retColor = Color.parseColor("#51ff5c");
			break;

		case 5:
			retColor = Color.parseColor("#fe6ee4");
			break;
			
		case 3:
			if (item.value == 0)
				retColor = Color.parseColor("#FFFF00");
			else
				retColor = Color.parseColor("#FB8996");
			break;
			
		default:
			retColor = Color.parseColor("#FFFF00");
			break;
		}
		return retColor;
	}
	
	/**
	 * For types 0, 4 and 5, value is a 1-based key id, so value-1 is passed to getKeyDefaultName;
	 * a space separates prefix and name except when the language is Chinese. Type 3 chooses the
	 * battery message on whether value is 0.
	 */
	private String getHistoryAction(RfCommHistoryItem item)
	{
		StringBuffer buffer = new StringBuffer();
		switch (item.type)
		{
		case 0:
			// 执行
			buffer.append(getString(R.string.rf_hm_his_exe_desp));
			if (!ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH))
				buffer.append(" ");
			buffer.append(ScenePanel.getKeyDefaultName(getApplicationContext(), item.value-1));
			break;
		
		case 4:
			// 编辑
			buffer.append(getString(R.string.rf_hm_his_edit_desp));
			if (!ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH))
				buffer.append(" ");
			buffer.append(ScenePanel.getKeyDefaultName(getApplicationContext(), item.value-1));
			break;
			
		case 5:
			// 重命名
			buffer.append(getString(R.string.rf_hm_his_rename_desp));
			if (!ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH))
				buffer.append(" ");
			buffer.append(ScenePanel.getKeyDefaultName(getApplicationContext(), item.value-1));
			break;
			
		case 3:
			// 电量
			if (item.value == 0)
				buffer.append(getString(R.string.slave_rf_alarminfo_rebattery));
			else
				buffer.append(getString(R.string.slave_rf_alarminfo_battery_low));
			break;
			
		default:
			buffer.append(getString(R.string.guard_desp_error));
			break;
		}
		
		return buffer.toString();
	}
	
	/**
	 * Rows shown by the CurveScroll: date header rows interleaved with history entries, rebuilt by
	 * refreshHistory.
	 */
	private ArrayList<CurveScroll.CurveScrollData> curvList = new ArrayList<CurveScroll.CurveScrollData>();
	/**
	 * Reads curvList directly, so every change to the list must be followed by
	 * notifyDataSetChanged.
	 */
	private CurveScroll.CurveScrollDataAdapter adapter = new CurveScroll.CurveScrollDataAdapter() {

		@Override
		public int getCount() 
		{
			return curvList.size();
		}

		@Override
		public CurveScroll.CurveScrollData getItemData(int position) 
		{
			return curvList.get(position);
		}
	};
	
	/**
	 * timeStamp is in milliseconds; a negative value yields an empty string without touching the
	 * formatter.
	 */
	private String getFormatTime(String fomat, long timeStamp)
	{
		String formatStr = "";
		if (timeStamp < 0)
			formatStr = "";
		else
		{
			sDateFormat.applyPattern(fomat);
			formatStr = sDateFormat.format(new Date(timeStamp));
		}
		return formatStr;
	}
	
	/**
	 * Builds a white header row: year as the action text and month, the localized month word, then
	 * day as the time text. A negative timestamp gives the "time not synchronised" texts instead.
	 */
	private CurveScroll.CurveScrollData buildTimeTitle(long timeStamp)
	{
		CurveScroll.CurveScrollData dsData = new CurveScroll.CurveScrollData();
		if (timeStamp < 0)
		{
			dsData.mAction = getString(R.string.lock_time);
			dsData.mTime = getString(R.string.lock_unsynchronous);
		}
		else
		{
			dsData.mAction = getFormatTime("yyyy", timeStamp);
			dsData.mTime = getFormatTime("MM" + getString(R.string.rf_ds_month) + "dd", timeStamp);
		}
		dsData.mPointColor = Color.WHITE;
		return dsData;
	}
	
	/**
	 * Buttons are added top, right, bottom, left, so list position i stands for key id i+1 and for
	 * mScenePanel.keys[i]. A faded button (no rules) opens rule binding; otherwise the key id is
	 * handed to cmdHandler, whose doFirst and doLast callbacks pass it to doSendCmd.
	 */
	private void initBtns()
	{
		mListBtns = new ArrayList<CircleFlowerBtnItem>();
		mListBtns.add(new CircleFlowerBtnItem(getApplicationContext(), getString(R.string.rf_hm_scenectrl_none), R.drawable.scene_img_ctrlbtn_top));
		mListBtns.add(new CircleFlowerBtnItem(getApplicationContext(), getString(R.string.rf_hm_scenectrl_none), R.drawable.scene_img_ctrlbtn_right));
		mListBtns.add(new CircleFlowerBtnItem(getApplicationContext(), getString(R.string.rf_hm_scenectrl_none), R.drawable.scene_img_ctrlbtn_bottom));
		mListBtns.add(new CircleFlowerBtnItem(getApplicationContext(), getString(R.string.rf_hm_scenectrl_none), R.drawable.scene_img_ctrlbtn_left));
		mCircleFlowerBtn.setCircleBgEnable(true);
		mCircleFlowerBtn.setListBtns(mListBtns);
		mCircleFlowerBtn.initButton(parent);
		mCircleFlowerBtn.setBtnOnClickListener(new CircleFlowerBtn.OnBtnClickListener()
		{
			@Override
			public void onClick(int position)
			{
				if (NO_FUNCTION_ALPHA == mListBtns.get(position).drawableAlpha)
					gotoRulesListActivity(position+1);
				else
					cmdHandler.onHappened(position+1, null);
			}
		});
	}
	
	private void getExtraData()
	{
		Extras = getIntent().getExtras();
		if (Extras != null)
			handle = Extras.getInt("handle");
	}
	
	/**
	 * Returns true only when a ScenePanel is held. If the slave is found but its private data is
	 * null, the previous mScenePanel is kept and decides the result; if the slave is not found,
	 * the panel is cleared.
	 */
	private boolean initDevInfo()
	{
		Obj obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		if (obj != null && obj.dev_info != null)
		{
			dev = obj.dev_info;
			masterSn = dev.sn;
			slaveSn = obj.sn;
			Slave slave = (Slave) obj;
			if (slave.rfdev.dev_priv_data != null)
				mScenePanel = (ScenePanel) slave.rfdev.dev_priv_data;
		}
		else
			mScenePanel = null;
		
		return mScenePanel == null ? false : true;
	}
	
	private void initSound()
	{
		soundUtls = new SoundUtls();
		soundUtls.initNormalSoundPool(this);
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
	}
	
	/**
	 * doRefresh redraws only when the panel could be resolved. doFirst and doLast both treat what
	 * as the key id to execute; the delays are set in onCreate.
	 */
	private CommCmdHandler cmdHandler = new CommCmdHandler()
	{
		@Override
		public void doRefresh(){
			if (initDevInfo())
				refreshUI();
		}

		@Override public void doFirst(int what, Object tr){
			doSendCmd(what);
		}
		
		@Override public void doLast(int what, Object tr){
			doSendCmd(what);
		}
	};
	
	/**
	 * keyId is 1-based, matching the ids produced by the button handlers.
	 */
	private ArrayList<Integer> getKeyRules(int keyId)
	{
		return ScenePanel.getKeyRules(masterSn, slaveSn, keyId);
	}
	
	/**
	 * Executes each bound rule in list order through LinkageManager. Returns true when at least
	 * one rule ran and false when the key has none.
	 */
	private boolean doSendCmd(int keyId)
	{
		boolean bLoop = false;
		mListKeyRules = getKeyRules(keyId);
		if (mListKeyRules == null || mListKeyRules.size() == 0)
		{
			Log.Activity.d("ScenePanel --> mListKeyRules is null");
		}
		else
		{
			for (int i=0; i<mListKeyRules.size(); i++)
			{
				Log.Activity.d("-----hhhh---ScenePanel --> RuleExec keyId = " + keyId + ", ruleId = " +String.valueOf(mListKeyRules.get(i)));
				LinkageManager.getInstance().communityRuleExec(mListKeyRules.get(i));
			}
			
			bLoop = true;
		}
		return bLoop;
	}
	
	
	/**
	 * Needs a non-null mScenePanel; refreshUI is only reached after initDevInfo returned true. A
	 * value of 103 shows level 0, 102 shows level 100, and any other value hides the icon.
	 */
	private void refreshBatteryView()
	{
		if (mScenePanel.abc_battery == 103)
		{
			imgvPower.setImageLevel(0);
			imgvPower.setVisibility(View.VISIBLE);
		}
		else if (mScenePanel.abc_battery == 102)
		{
			imgvPower.setImageLevel(100);
			imgvPower.setVisibility(View.VISIBLE);
		}
		else
			imgvPower.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Assumes keys has at least as many entries as the four buttons. Each button starts faded and
	 * becomes opaque only if its key has rules. A key that is not valid or has an empty name shows
	 * the dimmed "none" label, e.g. a valid key 2 with name "" still shows "none".
	 */
	private void refreshBtns()
	{
		for (int i=0; i<mListBtns.size(); i++)
		{
			mListBtns.get(i).drawableAlpha = NO_FUNCTION_ALPHA;
			if (mScenePanel.keys[i].valid && !mScenePanel.keys[i].name.equals(""))
			{
				mListBtns.get(i).despColor = Color.parseColor("#FFFFFF");
				mListBtns.get(i).desp = mScenePanel.keys[i].name;
			}
			else 
			{
				mListBtns.get(i).despColor = Color.parseColor("#66FFFFFF");
				mListBtns.get(i).desp = getString(R.string.rf_hm_scenectrl_none);
			}
			
			mListKeyRules = getKeyRules(i+1);
			if (mListKeyRules != null && mListKeyRules.size() > 0)
				mListBtns.get(i).drawableAlpha = DEFAULT_ALPHA;
		}
		mCircleFlowerBtn.refreshBtnsStat(mListBtns);
	}
	
	/**
	 * History timestamps are in seconds and are scaled to milliseconds. A header is inserted
	 * whenever an entry's yyyy-MM-dd differs from the previous entry's; "#" never matches a
	 * formatted date, so the first entry always gets one. Entries on day A, A, B give header,
	 * entry, entry, header, entry.
	 */
	private void refreshHistory()
	{
		mHistoryList.clear();
		if (SceneTab.sharedHistoryQueryHelper != null)
			mHistoryList.addAll(SceneTab.sharedHistoryQueryHelper.getAllHistories());
		
		curvList.clear();
		String str = "#";
		String dateStr = "";
		for (RfCommHistoryItem item : mHistoryList)
		{
			long dayTime = item.timestamp*1000L;

			dateStr = getFormatTime("yyyy-MM-dd", dayTime);
			if (!str.equals(dateStr))
			{
				curvList.add(buildTimeTitle(dayTime));
				str = dateStr;
			}
			
			CurveScroll.CurveScrollData data = new CurveScroll.CurveScrollData();
			data.mAction = getHistoryAction(item);
			data.mTime = getFormatTime("HH:mm", dayTime);
			data.mPointColor = getHistoryColor(item);
			curvList.add(data);
		}
		adapter.notifyDataSetChanged();
	}
	
	
	/**
	 * Order matters only in that each step reads the current mScenePanel and history helper.
	 */
	private void refreshUI()
	{
		refreshBatteryView();
		refreshHistory();
		refreshBtns();
	}
	
	
	/**
	 * Login events re-resolve the device before checking status; a history summary starts a query,
	 * and each history item is pulled from the SDK and redrawn. A failed control shows a toast and
	 * schedules a refresh.
	 */
	@Override
	protected void CallbackHandler(int what, int arg1, int arg2)
	{

		super.CallbackHandler(what, arg1, arg2);
		
		switch (what)
		{
		case CLib.UE_LOGOUT:
		case CLib.UE_LOGIN_OFFLINE:
		case CLib.UE_LOGIN_ONLINE:
		case CLib.UE_LOGIN_ERROR:
			initDevInfo();
			checkStatus(what, arg1, dev);
			break;
			
		case CLib.UE_INFO_MODIFY:
			cmdHandler.doCmdRefresh();
			break;
			
		case CLib.SAE_RF_DEV_COMM_HISTORY_SUMMARY:
			if (SceneTab.sharedHistoryQueryHelper != null)
				SceneTab.sharedHistoryQueryHelper.startQueryHistory();
			break;
			
		case CLib.SAE_RF_DEV_COMM_HISTORY_ITEM:
			if (SceneTab.sharedHistoryQueryHelper != null)
			{
				SceneTab.sharedHistoryQueryHelper.obtainHisFromSDK();
				refreshHistory();
			}
			break;
			
		case CLib.SAE_COMMON_CTRL_FAILED:
			AlertToast.showAlert(SceneControlActivity.this, getString(R.string.common_fail));
			cmdHandler.doCmdRefresh();
			break;
		}
	}
	
	
	/**
	 * Hides the title bar and attaches the history adapter to the CurveScroll.
	 */
	@Override
	protected void initSubView(){
		super.initSubView();
		setTitleVisibility(false);
		mCircleFlowerBtn = (CircleFlowerBtn) findViewById(R.id.circleflowerbtn);
		imgvPower = (ImageView) findViewById(R.id.imgv_power);
		dCurveScroll = (CurveScroll) findViewById(R.id.cs_ws_his);
		dCurveScroll.setCurveScrollAdapter(adapter);
	}	

	/**
	 * When the device or panel cannot be resolved the screen finishes without inflating a layout.
	 * Otherwise the refresh delay is set to 10000 ms and the command delay to 600 ms.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		getExtraData();
		
		if (!initDevInfo())
		{
			AlertToast.showAlert(SceneControlActivity.this, getString(R.string.sys_dev_offline));
			finish();
		}
		else
		{
			parent = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_scene_ctrl_page, null);
			setContentView(parent);
			
			initSound();
			initBtns();
			cmdHandler.setRefreshDelayMs(10000);
			cmdHandler.setCmdDelayMs(600);
		}
		
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// sound is only set up when the device was found in onCreate
		if (soundUtls != null)
			soundUtls.release();
	}
	
	/**
	 * Marks the shared history page as entered, redraws history, asks for an immediate refresh and
	 * checks status with code 0, all only when the panel resolves.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		if (initDevInfo())
		{
			if (SceneTab.sharedHistoryQueryHelper != null)
			{
				SceneTab.sharedHistoryQueryHelper.setLeaveHistoryPage(false);
				refreshHistory();
			}
			cmdHandler.doRefreshNow();
			checkStatus(0, handle, dev);
		}
	}
	
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
}
