/*
 * Lets the user name one key of a scene panel and attach linkage rule ids to it. onCreate reads
 * the handle, the 1-based keyId and the rule id strings from the intent extras. It then resolves
 * the panel through refreashDevInfo and closes at once if no panel is found. onResume shows the
 * key's stored name. The completion button binds the rules first and writes the name only when it
 * differs from that stored copy. It closes this screen plus the rule-list and rule-editing screens
 * only when both calls return 0.
 */
package com.galmevo.rf.chengpu;

import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CpScenePanel;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.EditTextWatcher;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.muduleslist.RulesListActivity;
import com.ixnezo.clib.CLib;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChengpuNameActivity extends BaseActivity{
	
	/**
	 * Rule ids parsed from the "ruleIds" extra; they are sent as an int array on completion.
	 */
	private List<Integer> mListKeyRulesId;
	
	private final int TEXT_COLOR 		= Color.parseColor("#99000000");
	private final int HINT_TEXT_COLOR 	= Color.parseColor("#55000000");
	
	private EditText  mEdName;
	private TextView  mTvNameLen;
	private ImageView mIvNameClean;
	/**
	 * Name shown when the screen was last refreshed; comparing against it skips setKey when the
	 * user left the name unchanged.
	 */
	private String	  nameBak;
	
	private DevInfo     dev;
	private CpScenePanel mCpScenePanel;
	private int   handle;
	private int   keyId;
	private long  masterSn;
	private long  slaveSn;
	
	private Bundle	Extras;
	
	private void addTitleBtn(){
		addTitleButton(getString(R.string.common_complete), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = mEdName.getText().toString();
				// An empty name is rejected before any device call is made.
				if(name.equals("")){
					AlertToast.showAlert(getApplicationContext(), getString(R.string.rf_hm_scenectrl_name_none));
				}else{
					int ret = hmCpScenePanelKeyBind();
					int ret2 = 0;
					if(!name.equals(nameBak)){
						// keyId is narrowed to a byte here, while the bind call receives it as an
						// int.
						ret2 = CpScenePanel.setKey(handle, (byte) keyId, name);
					}
					// Both results must be 0; on any non-zero value the screen stays open and the
					// codes are only logged.
					if ((ret == 0)  && (ret2 == 0)) {
						finish();
						ActivityManagement.getInstance().finishActivity(RulesListActivity.rulesList);
						ActivityManagement.getInstance().finishActivity(ChengpuEditRulesActivity.class);
					} else {
						Log.Activity.d("CpScenePanel --> retBind = " + ret + ", retSet = " + ret2);
					}
				}
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		getExtraData();
		// refreashDevInfo needs handle, so getExtraData must run first; a missing panel ends the
		// activity before any view is set up.
		if (!refreashDevInfo()) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			finish();
			return;
		}
		
		setContentView(R.layout.activity_scene_name_page);

		// addTitleBtn, setOnTextChangeListener and setOnClickListner use the views that
		// initSubView assigns, so they must follow setContentView.
		addTitleBtn();
		
		setOnTextChangeListener();	
		setOnClickListner(mIvNameClean);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (refreashDevInfo()) {
			// keyId is 1-based and key_conf is 0-based, so key 3 reads key_conf[2].
			refreshUi(keyId - 1);
		}
		checkStatus(0, handle, dev);
	}
	
	private void getExtraData() {
		Extras = this.getIntent().getExtras();
		if (Extras != null) {
			handle         = Extras.getInt("handle");
			keyId          = Extras.getInt("keyId", -1);
			mListKeyRulesId = StringToInt(Extras.getStringArray("ruleIds"));
		}
	}
	
	private String getKeyNameLen(String name) {
		int maxLen = 6;
		// Ceiling division of the byte count by 3: 7 bytes gives (7+2)/3 = 3, and 18 bytes gives
		// 6, matching maxLen; a three-byte UTF-8 character counts as one unit.
		int nameLen = (name.getBytes().length + 2) / 3;
		return String.format(Locale.US, "%d/%d", nameLen, maxLen);	//获取名称长度
	}
	
	private int hmCpScenePanelKeyBind() {
		Log.Activity.d("CpScenePanel --> masterSn = " + masterSn + ", slaveSn = " + slaveSn
				+ ", keyId = " + keyId + ", mListKeysRuleId.size() = " + mListKeyRulesId.size());
		int i = 0;
		int[] rule_id = new int[mListKeyRulesId.size()];
		for (i = 0; i < rule_id.length; i++) {
			Log.Activity.d("CpScenePanel --> ruleId = " + String.valueOf(mListKeyRulesId.get(i)));
			rule_id[i] = mListKeyRulesId.get(i);
		}
		return LinkageManager.getInstance().hmScenePanelKeyBind(masterSn, slaveSn, keyId, rule_id);
	}
	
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
		
		// When the object is found but its private data is not a CpScenePanel, the panel stored
		// earlier is kept and decides the result.
		return null != mCpScenePanel;
	}
	
	private void refreshUi(int keyIndex) {
		// An out-of-range index, a missing entry or an empty name all yield an empty field; the
		// default keyId of -1 gives index -2, for example.
		if (keyIndex >= 0 && mCpScenePanel.key_conf.length > keyIndex
				&& null != mCpScenePanel.key_conf[keyIndex]
				&& !TextUtils.isEmpty(mCpScenePanel.key_conf[keyIndex].name)) {
			nameBak = mCpScenePanel.key_conf[keyIndex].name;
		} else {
			nameBak = "";
		}
		mEdName.setText(nameBak);
		// Puts the cursor after the last character.
		mEdName.setSelection(mEdName.getText().length());
	}
	
	private void setOnTextChangeListener() {
		mEdName.addTextChangedListener(new EditTextWatcher(18) {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The counter updates only while the text fits in 18 bytes; the LengthFilter set
				// in initSubView limits characters, not bytes.
				if(s.toString().getBytes().length <= 18){
					mTvNameLen.setText(getKeyNameLen(mEdName.getText().toString()));
				}
			}
		});
		mEdName.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mEdName.setHint("");	//清除hint
				}
				// Returning false lets the EditText still handle the touch, so focus and cursor
				// placement work normally.
				return false;
			}
		});
	}
	
	public List<Integer> StringToInt(String[] s) {
		List<Integer> list = new ArrayList<Integer>();
		// Each string must be a decimal integer; parseInt throws otherwise.
		for (int i = 0; i < s.length; i++) {
			list.add(Integer.parseInt(s[i]));
		}
		return list;
	}

	@Override
	protected void CallbackHandler(int what, int arg1, int arg2) {
		super.CallbackHandler(what, arg1, arg2);
		switch (what) {
		case CLib.UE_LOGOUT:
		case CLib.UE_LOGIN_OFFLINE:
		case CLib.UE_LOGIN_ONLINE:
		case CLib.UE_INFO_MODIFY:
		case CLib.UE_LOGIN_ERROR:
			// Session and info events re-resolve the panel before checkStatus runs with the event
			// code and arg1.
			refreashDevInfo();
			checkStatus(what, arg1, dev);
			break;
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View view) {
		switch (view.getId()) {
		case R.id.scene_name_clean:
			mEdName.setText("");
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();
		setTitle(getString(R.string.rf_group_rename));
		mEdName       = (EditText)  subFindViewById(R.id.scene_name_edit);
		mTvNameLen    = (TextView)  subFindViewById(R.id.scene_name_len);
		mIvNameClean  = (ImageView) subFindViewById(R.id.scene_name_clean);
		mEdName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(18) });
		mEdName.setHintTextColor(HINT_TEXT_COLOR);
		mEdName.setTextColor(TEXT_COLOR);
	}
}
