/*
 * Shows one scene-panel slave device as a grid of up to nine keys, with a history timeline
 * underneath. onCreate reads the slave handle, and refreashDevInfo resolves the device and its
 * CpScenePanel data. Only when that data is valid does it inflate the layout and map the panel's
 * key count onto grid cells. Each visible cell carries its key id as a view tag. A click either
 * hands the key to cmdHandler, which runs the key's linkage rules through LinkageManager, or opens
 * the rule list so one can be bound. SDK callbacks and the static history helper shared with
 * ChengpuTab keep the key states and the timeline up to date.
 */
package com.galmevo.rf.chengpu;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CpScenePanel;
import com.ixnezo.clib.CpScenePanelKey;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.Timer;
import com.ixnezo.utils.LanguageManager.LanguageId;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.muduleslist.RulesListActivity;
import com.galmevo.rf.magnetic.CurveScroll;
import com.galmevo.rf.magnetic.CurveScroll.CurveScrollData;
import com.galmevo.rf.magnetic.CurveScroll.CurveScrollDataAdapter;
import com.ixnezo.clib.CLib;

import java.util.ArrayList;
import java.util.List;

/**场景面板控制页面
 */
public class ChengpuControlActivity extends BaseActivity {
    /**
     * Alpha for a key that has at least one linkage rule bound.
     */
    private final float DEFAULT_ALPHA = 1.0f;
    /**
     * Alpha that dims a key with no linkage rule, so it reads as unassigned.
     */
    private final float NO_FUNCTION_ALPHA = 0.5f;

	/**
	 * Intent extras, or null when the intent carried none; gotoRulesListActivity writes more keys
	 * into this same bundle and forwards it.
	 */
	private Bundle Extras;
	private DevInfo dev;
	/**
	 * Slave handle from the "handle" extra; it stays 0 when there are no extras or the key is
	 * absent, because Bundle.getInt defaults to 0.
	 */
	private int handle;

	/**
	 * Grid cells are named by row and column; the vLine fields are the dividers between the cells
	 * or rows named in them.
	 */
	private View vKeys, vKeys1, vKeys2, vKeys3, vKey1_1, vLine1_1_2, vKey1_2, vLine1_2_3, vKey1_3, vLine1_2, vKey2_1,
			vLine2_1_2, vKey2_2, vLine2_2_3, vKey2_3, vLine2_3, vKey3_1, vLine3_1_2, vKey3_2, vLine3_2_3, vKey3_3;
	private ImageView ivKey1_1, ivKey1_2, ivKey1_3, ivKey2_1, ivKey2_2, ivKey2_3, ivKey3_1, ivKey3_2, ivKey3_3;
	private TextView tvKey1_1, tvKey1_2, tvKey1_3, tvKey2_1, tvKey2_2, tvKey2_3, tvKey3_1, tvKey3_2, tvKey3_3;

	private ImageView imgvPower;
	private CurveScroll dCurveScroll;

	private CpScenePanel mCpScenePanel;

	private ArrayList<String> iconsName;
	private Resources mResources;
	private LocKeyicHelper mLocKeyicHelper;

	/**
	 * Scratch result of the latest rule lookup, overwritten by refreshKeysStat, doSendCmd and
	 * onKeyClick alike.
	 */
	private List<Integer> mListKeyRules;
	/**
	 * Filled by initKeys; index i holds the views for key id i+1. It stays null for key counts
	 * that initKeys does not handle.
	 */
	private ImageView[] keysImage;
	private TextView[] keysText;
	/**
	 * masterSn comes from dev.sn and slaveSn from the slave object; together with the key id they
	 * select a key's rules.
	 */
	private long masterSn;
	private long slaveSn;

	private List<RfCommHistoryItem> mHistoryList = new ArrayList<RfCommHistoryItem>();
	/**
	 * Both doFirst and doLast run the key's rules. doRefresh repaints the keys only when the
	 * device data is still valid, so a stale panel is never drawn.
	 */
	private CommCmdHandler cmdHandler = new CommCmdHandler() {

		@Override
		public void doFirst(int keyId, Object param) {
			doSendCmd(keyId);
		}

		@Override
		public void doLast(int keyId, Object param) {
			doSendCmd(keyId);
		}

		@Override
		public void doRefresh() {
			if (refreashDevInfo()) {
				refreshUI();
			}
		}
	};

	/**
	 * Timeline entries: date-title entries interleaved with history entries, rebuilt whole by
	 * refreshHistory.
	 */
	private ArrayList<CurveScrollData> curvList = new ArrayList<CurveScrollData>();

	/**
	 * Reads curvList live, so curvList must be fully rebuilt before notifyDataSetChanged is
	 * called.
	 */
	private CurveScrollDataAdapter adapter = new CurveScrollDataAdapter() {
		@Override
		public int getCount() {
			return curvList.size();
		}
		@Override
		public CurveScrollData getItemData(int idx) {
			return curvList.get(idx);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come first, because refreashDevInfo looks the slave up by handle.
		getExtraData();
		// With no valid panel data, the page shows the offline toast and closes without inflating
		// its layout.
		if (refreashDevInfo()) {
			setContentView(R.layout.activity_chengpu_ctrl_page);
			initRes();
			initKeys();
		} else {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			finish();
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		if (refreashDevInfo()) {
			// The history helper is a static owned by ChengpuTab and may be null, in which case
			// the timeline is left untouched.
			if (ChengpuTab.sharedHistoryQueryHelper != null) {
				ChengpuTab.sharedHistoryQueryHelper.setLeaveHistoryPage(false);
				refreshHistory();
			}
			cmdHandler.doRefreshNow();
			checkStatus(0, handle, dev);
		}
	}

	/**
	 * 设置下方的历史事件
	 * 
	 */
	private void refreshHistory() {
		// Copies the shared history, then rebuilds the timeline from scratch, so repeated calls
		// never duplicate entries.
		mHistoryList.clear();
		if (ChengpuTab.sharedHistoryQueryHelper != null) {
			mHistoryList.addAll(ChengpuTab.sharedHistoryQueryHelper.getAllHistories());
		}

		curvList.clear();
		// 临时缓存上一条历史的日期
		String preDate = "#";
		String nowDate = null;
		for (RfCommHistoryItem item : mHistoryList) {
			// History timestamps are in seconds; for example 1 becomes 1000 ms for Timer.getTime.
			long timestamp = item.timestamp * 1000L;
			nowDate = Timer.getTime(Long.valueOf(timestamp), "yyyy-MM-dd");

			// A title is added only when the day changes between neighbouring items: days A, A, B
			// yield title A, item, item, title B, item.
			if (!preDate.equals(nowDate)) {
				curvList.add(buildTimeTitle(timestamp));
				preDate = nowDate;
			}
			curvList.add(buildHisItem(item));

		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Builds one timeline entry. Types 0, 4 and 5 each combine a description, a key label and the
	 * key number, each with its own point colour. Type 3 picks a battery message by value. Any
	 * other type shows the error text.
	 */
	private CurveScrollData buildHisItem(RfCommHistoryItem rfCommHistoryItem) {
		CurveScrollData sEvent = new CurveScrollData();

		StringBuffer strbuf = new StringBuffer();

		switch (rfCommHistoryItem.type) {
		case 0:
			strbuf.append(getString(R.string.rf_hm_his_exe_desp));
			// 非中文时将描述与键序号分开
			if (!ConfigUtils.languageManager.isLanguage(LanguageId.LANG_ZH)) {
				strbuf.append(" ");
			}
			strbuf.append(getString(R.string.rf_hm_his_key));
			// 添加键值
			if (rfCommHistoryItem.value <= mCpScenePanel.key_num) {
				strbuf.append((int) rfCommHistoryItem.value + "");
			}
			sEvent.mAction = strbuf.toString();
			sEvent.mPointColor = Color.parseColor("#4243ff");
			break;
		case 4:
			strbuf.append(getString(R.string.rf_hm_his_edit_desp));
			// 非中文时将描述与键序号分开
			if (!ConfigUtils.languageManager.isLanguage(LanguageId.LANG_ZH)) {
				strbuf.append(" ");
			}
			strbuf.append(getString(R.string.rf_hm_his_key));
			// 添加键值
			if (rfCommHistoryItem.value <= mCpScenePanel.key_num) {
				strbuf.append((int) rfCommHistoryItem.value + "");
			}
			sEvent.mAction = strbuf.toString();
			sEvent.mPointColor = Color.parseColor("#51ff5c");
			break;
		case 3:
			// Value 0 selects the normal-battery text; any other value selects the low-battery
			// text.
			if (rfCommHistoryItem.value == 0) {// 0为正常
				sEvent.mAction = getString(R.string.slave_rf_alarminfo_rebattery);
				sEvent.mPointColor = Color.parseColor("#FFFF00");
			}else {
				sEvent.mAction = getString(R.string.slave_rf_alarminfo_battery_low);
				sEvent.mPointColor = Color.parseColor("#FB8996");
			}
			
			break;
		// 改名
		case 5:
			strbuf.append(getString(R.string.rf_hm_his_rename_desp));
			// 非中文时将描述与键序号分开
			if (!ConfigUtils.languageManager.isLanguage(LanguageId.LANG_ZH)) {
				strbuf.append(" ");
			}
			strbuf.append(getString(R.string.rf_hm_his_key));
			// 添加键值
			if (rfCommHistoryItem.value <= mCpScenePanel.key_num) {
				strbuf.append((int) rfCommHistoryItem.value + "");
			}
			sEvent.mAction = strbuf.toString();
			sEvent.mPointColor = Color.parseColor("#fe6ee4");
			break;
		default:
			sEvent.mAction = getString(R.string.guard_desp_error);
			sEvent.mPointColor = Color.parseColor("#FFFF00");
			break;
		}
		sEvent.mTime = Timer.getTime(rfCommHistoryItem.timestamp, "HH:mm");
		return sEvent;
	}

	/**
	 * A negative time yields the unsynchronised labels. Otherwise the year goes in mAction and
	 * month, localized month word and day go in mTime, so a date in March gives "03" + word + day.
	 */
	private CurveScrollData buildTimeTitle(long time) {
		CurveScrollData sEvent = new CurveScrollData();
		if (time < 0) {
			sEvent.mAction = getString(R.string.lock_time);
			sEvent.mTime = getString(R.string.lock_unsynchronous);
		} else {
			sEvent.mAction = Timer.getTime(Long.valueOf(time), "yyyy");
			sEvent.mTime = Timer.getTime(Long.valueOf(time), "MM" + getString(R.string.rf_ds_month) + "dd");
		}
		sEvent.mPointColor = Color.WHITE;
		return sEvent;
	}

	@SuppressLint("NewApi")
	private void refreshKeysStat() {
		// Bounded by key_num and both array lengths, so a key count larger than the laid-out cells
		// never overruns the arrays.
		for (int i = 0; i < mCpScenePanel.key_num && i < keysImage.length && i < keysText.length; i++) {
			mListKeyRules = getKeyRules(i + 1);// 传递的是按键的id值(第i键的id值为i+1)
			if (mListKeyRules != null && mListKeyRules.size() > 0) {// 有联动
				keysImage[i].setAlpha(DEFAULT_ALPHA);
			} else {// 无联动
				keysImage[i].setAlpha(NO_FUNCTION_ALPHA);
			}

			// A missing key config or an empty name shows the placeholder text in white at alpha
			// 0x66 (about 40 percent).
			CpScenePanelKey key_temp = mCpScenePanel.key_conf[i];
			if (key_temp != null && !TextUtils.isEmpty(key_temp.name)) {
				keysText[i].setText(key_temp.name);
				keysText[i].setTextColor(Color.WHITE);
			} else {
				keysText[i].setText(getString(R.string.rf_hm_scenectrl_none));
				keysText[i].setTextColor(0x66ffffff);
			}
		}
	}

	/**
	 * Uses the saved icon names when there are any, otherwise each key's default icon. A name that
	 * is missing or resolves to id 0 falls back to the default. Afterwards iconsName holds one
	 * resolved name per key; for example, saved ["a"] with three keys keeps "a" if it resolves and
	 * adds the defaults for keys 2 and 3.
	 */
	private void refreshKeysIcon() {
		iconsName = mLocKeyicHelper.getData();
		boolean isDefault = false;
		if (null == iconsName || iconsName.size() == 0) {
			isDefault = true;
			iconsName = new ArrayList<String>();
		}

		for (int i = 0; i < keysImage.length; i++) {
			if (isDefault) {
				iconsName.add(CpScenePanel.iconsName[i]);
				keysImage[i].setImageResource(CpScenePanel.iconsId[i]);
			} else {
				int resId = 0;
				// Once i reaches the saved list's size, default names are appended, so the set
				// call below always has an index inside the list.
				if (i < iconsName.size()) {
					resId = getImgResIdByName(mResources, iconsName.get(i));
				} else {
					resId = CpScenePanel.iconsId[i];
					iconsName.add(CpScenePanel.iconsName[i]);
				}

				if (resId != 0) {
					keysImage[i].setImageResource(resId);
				} else {
					keysImage[i].setImageResource(CpScenePanel.iconsId[i]);
					iconsName.set(i, CpScenePanel.iconsName[i]);
				}
			}
		}
	}

	private ArrayList<Integer> getKeyRules(int keyId) {
		return CpScenePanel.getKeyRules(masterSn, slaveSn, keyId);
	}

	/**
	 * 根据图标名称获取drawable资源id
	 */
	private int getImgResIdByName(Resources resources, String name) {
		// getIdentifier returns 0 when no drawable of that name exists in this package, and
		// callers treat 0 as "use the default".
		return resources.getIdentifier(name, "drawable", getPackageName());
	}

	/**
	 * 控制处发送命令
	 * 
	 * @param keyId
	 *            :按键的id值,用来查找要执行的联动
	 */

	private boolean doSendCmd(int keyId) {
		boolean ret = false;
		mListKeyRules = getKeyRules(keyId);
		if (null != mListKeyRules && mListKeyRules.size() != 0) {
			ret = true;
			for (int i = 0; i < mListKeyRules.size(); i++) {
				Log.Activity.d("-----hhhh---CpScenePanel --> RuleExec keyId = " + keyId + ", ruleId = "
						+ String.valueOf(mListKeyRules.get(i)));
				LinkageManager.getInstance().communityRuleExec(mListKeyRules.get(i));
			}
		} else {
			Log.Activity.d("CpScenePanel --> mListKeyRules is null");
		}
		return ret;
	}

	private void onKeyClick(int keyId) {
		mListKeyRules = getKeyRules(keyId);
		// An unassigned key opens the rule list instead, so the user can bind a rule to it.
		if (null != mListKeyRules && mListKeyRules.size() > 0) {
			// 延迟发送控制命令
			cmdHandler.onHappened(keyId, null);
		} else {
			gotoRulesListActivity(keyId);
		}
	}

	private void getExtraData() {
		Extras = getIntent().getExtras();
		if (null != Extras) {
			handle = Extras.getInt("handle");
		}
	}

	private void initRes() {
		// Needs dev, set by refreashDevInfo. The icon helper is keyed by the master serial number.
		mResources = getResources();
		mLocKeyicHelper = new LocKeyicHelper(getApplicationContext(), dev.sn);

		// cmdHandler uses a 10 000 ms refresh delay and a 600 ms command delay.
		cmdHandler.setRefreshDelayMs(10 * 1000);
		cmdHandler.setCmdDelayMs(600);
	}

	/**
	 * Maps key_num onto the 3x3 grid. GONE collapses rows and cells that are not used, while
	 * setInvisible keeps a cell's space but empties and disables it. Visible keys are tagged 1..n
	 * in argument order, and that tag is the key id used on click. For example, with 4 keys the
	 * middle row is hidden and the corners become ids 1 to 4.
	 */
	private void initKeys() {
		switch (mCpScenePanel.key_num) {
		case 2:
			setGone(vLine1_1_2, vKey1_2, vLine1_2_3, vKey1_3, vKeys2, vLine2_3, vLine3_1_2, vKey3_2, vLine3_2_3,
					vKey3_3);
			setViewTag(vKey1_1, vKey3_1);
			keysImage = new ImageView[] { ivKey1_1, ivKey3_1 };
			keysText = new TextView[] { tvKey1_1, tvKey3_1 };
			// Single-column layouts (2 or 3 keys) round both corners of the top and bottom cells,
			// overriding the per-corner backgrounds set in initSubView.
			vKey1_1.setBackgroundResource(R.drawable.selector_chengpu_key_topleftright);
			vKey3_1.setBackgroundResource(R.drawable.selector_chengpu_key_bottomleftright);
			break;
		case 3:
			setGone(vLine1_1_2, vKey1_2, vLine1_2_3, vKey1_3, vLine2_1_2, vKey2_2, vLine2_2_3, vKey2_3, vLine3_1_2,
					vKey3_2, vLine3_2_3, vKey3_3);
			setViewTag(vKey1_1, vKey2_1, vKey3_1);
			keysImage = new ImageView[] { ivKey1_1, ivKey2_1, ivKey3_1 };
			keysText = new TextView[] { tvKey1_1, tvKey2_1, tvKey3_1 };
			vKey1_1.setBackgroundResource(R.drawable.selector_chengpu_key_topleftright);
			vKey3_1.setBackgroundResource(R.drawable.selector_chengpu_key_bottomleftright);
			break;
		case 4:
			setGone(vKey1_2, vLine1_1_2, vKeys2, vLine1_2, vKey3_2, vLine3_2_3);
			setViewTag(vKey1_1, vKey1_3, vKey3_1, vKey3_3);
			keysImage = new ImageView[] { ivKey1_1, ivKey1_3, ivKey3_1, ivKey3_3 };
			keysText = new TextView[] { tvKey1_1, tvKey1_3, tvKey3_1, tvKey3_3 };
			break;
		case 5:
			setGone(vKeys2, vLine1_2);
			setInvisible(vKey3_2);
			setViewTag(vKey1_1, vKey1_2, vKey1_3, vKey3_1, vKey3_3);
			keysImage = new ImageView[] { ivKey1_1, ivKey1_2, ivKey1_3, ivKey3_1, ivKey3_3 };
			keysText = new TextView[] { tvKey1_1, tvKey1_2, tvKey1_3, tvKey3_1, tvKey3_3 };
			break;
		case 6:
			setGone(vKeys2, vLine1_2);
			setViewTag(vKey1_1, vKey1_2, vKey1_3, vKey3_1, vKey3_2, vKey3_3);
			keysImage = new ImageView[] { ivKey1_1, ivKey1_2, ivKey1_3, ivKey3_1, ivKey3_2, ivKey3_3 };
			keysText = new TextView[] { tvKey1_1, tvKey1_2, tvKey1_3, tvKey3_1, tvKey3_2, tvKey3_3 };
			break;
		case 7:
			// With 7 keys the bottom row shows only its middle cell, which becomes key 7.
			setInvisible(vKey3_1, vKey3_3);
			setViewTag(vKey1_1, vKey1_2, vKey1_3, vKey2_1, vKey2_2, vKey2_3, vKey3_2);
			keysImage = new ImageView[] { ivKey1_1, ivKey1_2, ivKey1_3, ivKey2_1, ivKey2_2, ivKey2_3, ivKey3_2 };
			keysText = new TextView[] { tvKey1_1, tvKey1_2, tvKey1_3, tvKey2_1, tvKey2_2, tvKey2_3, tvKey3_2 };
			break;
		case 8:
			// With 8 keys the centre cell stays as an empty placeholder and the keys run around
			// it.
			setInvisible(vKey2_2);
			setViewTag(vKey1_1, vKey1_2, vKey1_3, vKey2_1, vKey2_3, vKey3_1, vKey3_2, vKey3_3);
			keysImage = new ImageView[] { ivKey1_1, ivKey1_2, ivKey1_3, ivKey2_1, ivKey2_3, ivKey3_1, ivKey3_2,
					ivKey3_3 };
			keysText = new TextView[] { tvKey1_1, tvKey1_2, tvKey1_3, tvKey2_1, tvKey2_3, tvKey3_1, tvKey3_2,
					tvKey3_3 };
			break;
		case 9:
			setViewTag(vKey1_1, vKey1_2, vKey1_3, vKey2_1, vKey2_2, vKey2_3, vKey3_1, vKey3_2, vKey3_3);
			keysImage = new ImageView[] { ivKey1_1, ivKey1_2, ivKey1_3, ivKey2_1, ivKey2_2, ivKey2_3, ivKey3_1,
					ivKey3_2, ivKey3_3 };
			keysText = new TextView[] { tvKey1_1, tvKey1_2, tvKey1_3, tvKey2_1, tvKey2_2, tvKey2_3, tvKey3_1,
					tvKey3_2, tvKey3_3 };
			break;
		// Other counts leave keysImage, keysText and the tags unset.
		default:
			break;
		}
	}



	private void setGone(View... views) {
		for (View view : views) {
			view.setVisibility(View.GONE);
		}
	}

	private void setInvisible(View... views) {
		for (View view : views) {
			// Disabled and emptied, but the cell keeps its space so the grid stays aligned.
			view.setEnabled(false);
			view.findViewById(R.id.img).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.desp).setVisibility(View.INVISIBLE);
		}
	}

	private void setViewTag(View... views) {
		for (int i = 0; i < views.length; i++) {
			// Tags are 1-based and follow argument order, which defines the key numbering.
			views[i].setTag(i + 1);
		}
	}


	/*
	 * 进入联动列表
	 */
	private void gotoRulesListActivity(int keyId) {
		List rls = LinkageManager.getInstance().getRules();
		// With no rules defined at all, a reminder dialog is shown instead of an empty list.
		if (rls == null || rls.size() == 0) {
			showRemindDialog();
		} else {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), RulesListActivity.class);
			// 添加标示集
			Extras.putInt("handle", handle);
			Extras.putBoolean("isSceneCtrl", true);
			Extras.putInt("keyId", keyId);
			Extras.putString("next_name_activity", ChengpuNameActivity.class.getName());
			Extras.putLong("masterSn", masterSn);
			Extras.putLong("slaveSn", slaveSn);
			intent.putExtras(Extras);
			startActivity(intent);
		}
	}

	private void showRemindDialog() {
		// The dimension is read in pixels and converted to sp, because the dialog setters take sp
		// sizes.
		float size = getResources().getDimensionPixelSize(R.dimen.text_size_big);
		final CustomSlidDialog cDialog = CustomSlidDialog.msgDialog(this);
		cDialog.setCancelable(true);

		cDialog.setTitle(getString(R.string.rf_hm_scenectrl_edit_remind));
		cDialog.setTitleSize(ScreenUtil.px2sp(this, size), 2);
		cDialog.setMsgSize(ScreenUtil.px2sp(this, getResources().getDimensionPixelSize(R.dimen.text_size_default)));
		cDialog.setMsg(getString(R.string.rf_hm_scenectrl_edit_msg));
		cDialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cDialog.dismiss();
			}
		});
		cDialog.show();
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		// The tag set by setViewTag is the key id; it is auto-unboxed from Integer.
		onKeyClick((Integer) v.getTag());
	}

	@Override
	protected void initSubView() {
		super.initSubView();

		setTitleVisibility(false);

		vKeys = findViewById(R.id.ll_keys_style1);
		vKeys1 = vKeys.findViewById(R.id.ll_keys_1);

		vKey1_1 = vKeys1.findViewById(R.id.key_1_1);
		ivKey1_1 = (ImageView) vKey1_1.findViewById(R.id.img);
		tvKey1_1 = (TextView) vKey1_1.findViewById(R.id.desp);
		vLine1_1_2 = vKeys1.findViewById(R.id.line1_1_2);

		vKey1_2 = vKeys1.findViewById(R.id.key_1_2);
		ivKey1_2 = (ImageView) vKey1_2.findViewById(R.id.img);
		tvKey1_2 = (TextView) vKey1_2.findViewById(R.id.desp);
		vLine1_2_3 = vKeys1.findViewById(R.id.line1_2_3);

		vKey1_3 = vKeys1.findViewById(R.id.key_1_3);
		ivKey1_3 = (ImageView) vKey1_3.findViewById(R.id.img);
		tvKey1_3 = (TextView) vKey1_3.findViewById(R.id.desp);
		vLine1_2 = vKeys.findViewById(R.id.line1_2);

		vKeys2 = vKeys.findViewById(R.id.ll_keys_2);

		vKey2_1 = vKeys2.findViewById(R.id.key_2_1);
		ivKey2_1 = (ImageView) vKey2_1.findViewById(R.id.img);
		tvKey2_1 = (TextView) vKey2_1.findViewById(R.id.desp);
		vLine2_1_2 = vKeys2.findViewById(R.id.line2_1_2);

		vKey2_2 = vKeys2.findViewById(R.id.key_2_2);
		ivKey2_2 = (ImageView) vKey2_2.findViewById(R.id.img);
		tvKey2_2 = (TextView) vKey2_2.findViewById(R.id.desp);
		vLine2_2_3 = vKeys2.findViewById(R.id.line2_2_3);

		vKey2_3 = vKeys2.findViewById(R.id.key_2_3);
		ivKey2_3 = (ImageView) vKey2_3.findViewById(R.id.img);
		tvKey2_3 = (TextView) vKey2_3.findViewById(R.id.desp);
		vLine2_3 = vKeys.findViewById(R.id.line2_3);

		vKeys3 = vKeys.findViewById(R.id.ll_keys_3);

		vKey3_1 = vKeys3.findViewById(R.id.key_3_1);
		ivKey3_1 = (ImageView) vKey3_1.findViewById(R.id.img);
		tvKey3_1 = (TextView) vKey3_1.findViewById(R.id.desp);
		vLine3_1_2 = vKeys3.findViewById(R.id.line3_1_2);

		vKey3_2 = vKeys3.findViewById(R.id.key_3_2);
		ivKey3_2 = (ImageView) vKey3_2.findViewById(R.id.img);
		tvKey3_2 = (TextView) vKey3_2.findViewById(R.id.desp);
		vLine3_2_3 = vKeys3.findViewById(R.id.line3_2_3);

		vKey3_3 = vKeys3.findViewById(R.id.key_3_3);
		ivKey3_3 = (ImageView) vKey3_3.findViewById(R.id.img);
		tvKey3_3 = (TextView) vKey3_3.findViewById(R.id.desp);

		imgvPower = (ImageView) findViewById(R.id.imgv_power);
		dCurveScroll = (CurveScroll) findViewById(R.id.cs_ws_his);


		// Attached once; later timeline changes reach the view through notifyDataSetChanged.
		dCurveScroll.setCurveScrollAdapter(adapter);

		// 背景
		vKey1_1.setBackgroundResource(R.drawable.selector_chengpu_key_topleft);
		vKey1_2.setBackgroundResource(R.drawable.selector_chengpu_key_center);
		vKey1_3.setBackgroundResource(R.drawable.selector_chengpu_key_topright);

		vKey2_1.setBackgroundResource(R.drawable.selector_chengpu_key_center);
		vKey2_2.setBackgroundResource(R.drawable.selector_chengpu_key_center);
		vKey2_3.setBackgroundResource(R.drawable.selector_chengpu_key_center);

		vKey3_1.setBackgroundResource(R.drawable.selector_chengpu_key_bottomleft);
		vKey3_2.setBackgroundResource(R.drawable.selector_chengpu_key_center);
		vKey3_3.setBackgroundResource(R.drawable.selector_chengpu_key_bottomright);
		setOnClickListner(vKey1_1, vKey1_2, vKey1_3, vKey2_1, vKey2_2, vKey2_3, vKey3_1, vKey3_2, vKey3_3);
	}


	@Override
	protected void CallbackHandler(int what, int arg1, int arg2) {
		super.CallbackHandler(what, arg1, arg2);
		switch (what) {
		case CLib.SAE_COMMON_CTRL_FAILED:
			AlertToast.showAlert(this, getString(R.string.common_fail));
			cmdHandler.doCmdRefresh();
			break;
		case CLib.UE_LOGOUT:
		case CLib.UE_LOGIN_OFFLINE:
		case CLib.UE_LOGIN_ONLINE:
		case CLib.UE_LOGIN_ERROR:
			refreashDevInfo();
			checkStatus(what, arg1, dev);
			break;
		case CLib.SAE_RF_DEV_COMM_HISTORY_SUMMARY:

			if (ChengpuTab.sharedHistoryQueryHelper != null) {
				ChengpuTab.sharedHistoryQueryHelper.startQueryHistory();
			}
			Log.Activity.d("DEBUG SAE_RF_DEV_COMM_HISTORY_SUMMARY");
			break;
		case CLib.SAE_RF_DEV_COMM_HISTORY_ITEM:

			if (ChengpuTab.sharedHistoryQueryHelper != null) {
				ChengpuTab.sharedHistoryQueryHelper.obtainHisFromSDK();
				refreshHistory();		
			}
			Log.Activity.d("DEBUG SAE_RF_DEV_COMM_HISTORY_ITEM");
			break;
		case CLib.UE_INFO_MODIFY:
			cmdHandler.doCmdRefresh();
			break;
		default:
			break;
		}
	}

	/**
	 * 刷新主界面UI
	 */
	private void refreshUI() {
		// Key names and alpha come first, then icons; the battery view is also reset.
		refreshKeysStat();
		refreshKeysIcon();
		refreshBatteryView();
	}

	private void refreshBatteryView() {
		// The power indicator is always hidden on this page.
		imgvPower.setVisibility(View.INVISIBLE);
	}


	/**
	 * Resolves the slave by handle and takes dev, both serial numbers and the panel data from it.
	 * If the slave exists but its private data is not a CpScenePanel, the earlier panel is kept.
	 * If the slave or its dev_info is missing, the panel is cleared.
	 */
	private boolean refreashDevInfo() {
		Obj obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		if (null != obj && null != obj.dev_info) {
			dev = obj.dev_info;
			masterSn = dev.sn;
			slaveSn = obj.sn;
			Slave slave = (Slave) obj;
			if (slave.rfdev.dev_priv_data instanceof CpScenePanel) {
				mCpScenePanel = (CpScenePanel) slave.rfdev.dev_priv_data;
			}
		} else {
			mCpScenePanel = null;
		}
		// True only when a panel exists and reports its data as valid.
		return mCpScenePanel != null ? mCpScenePanel.isDataValid() : false;
	}

}
