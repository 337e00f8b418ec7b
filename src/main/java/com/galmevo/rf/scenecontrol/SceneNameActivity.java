/*
 * Lets the user name one scene-panel key and bind a list of rule ids to it. The intent extras
 * supply the slave handle, a 1-based key id and the rule ids as strings. onResume resolves the
 * panel from the handle and fills the editor with the stored name of key keyId-1. On completion,
 * the rules are bound through LinkageManager, and the name is written with ScenePanel.setKey only
 * if it differs from the name that was loaded. When both calls return 0, the screen closes
 * together with the rules-list and scene-edit screens.
 */
package com.galmevo.rf.scenecontrol;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.ScenePanel;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.EditTextWatcher;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.muduleslist.RulesListActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import com.ixnezo.clib.CLib;

public class SceneNameActivity extends BaseActivity
{
	/**
	 * The hint alpha (0x55) is lower than the text alpha (0x99), so the hint shows fainter than
	 * typed text.
	 */
	private final int TEXT_COLOR = Color.parseColor("#99000000");
	private final int HINT_TEXT_COLOR = Color.parseColor("#55000000");
	private DevInfo dev;
	private ScenePanel mScenePanel;
	private int handle;
	private long masterSn;
	private long slaveSn;
	private int keyId;
	private Bundle Extras;
	private EditText mEdName;
	private TextView mTvNameLen;
	private ImageView mIvNameClean;
	/**
	 * Holds the name loaded by refreshUi; on completion it is compared with the edited text so an
	 * unchanged name is not sent again.
	 */
	private String nameBak;
	private List<Integer> mListKeyRulesId;

	private void getExtraData()
	{
		Extras = getIntent().getExtras();
		if (null != Extras)
		{
			handle = Extras.getInt("handle");
			// With no "keyId" extra this is -1, so refreshUi receives -2, which is outside 0..3,
			// and the editor starts empty.
			keyId = Extras.getInt("keyId", -1);
			// Integer.parseInt throws NumberFormatException on any non-numeric rule id string.
			mListKeyRulesId = StringToInt(Extras.getStringArray("ruleIds")); 
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getExtraData();
		setContentView(R.layout.activity_scene_name_page);
		addTitleBtn();
		setOnTextChangeListener();
		setOnClickListner(mIvNameClean);
	}

	private void addTitleBtn()
	{
		addTitleButton(getString(R.string.common_complete), new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String name = mEdName.getText().toString();
				// An empty name only shows a toast; neither the bind nor the rename is sent.
				if (name.equals(""))
				{
					AlertToast.showAlert(getApplicationContext(), getString(R.string.rf_hm_scenectrl_name_none));
				}
				else
				{
					int retSet;
					// The bind always runs before the rename and does not depend on whether the
					// name changed; 0 counts as success for both calls.
					int retBind = hmScenePanelKeyBind();
					if (!name.equals(nameBak))
					{
						retSet = ScenePanel.setKey(handle, (byte)keyId, name);
					}
					else
					{
						// An unchanged name counts as a successful set, so only the bind result
						// decides the outcome.
						retSet = 0;
					}
					if (0 == retBind && 0 == retSet)
					{
						finish();
						// Closing the rules list and the scene editor as well takes the user back
						// past both screens.
						ActivityManagement.getInstance().finishActivity(RulesListActivity.rulesList);
						ActivityManagement.getInstance().finishActivity(SceneEditActivity.class);
					}
					else
					{
						Log.Activity.d("ScenePanel --> retBind = " + retBind + ", retSet = " + retSet);
					}
				}
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The editor is refilled only when a panel was found, but checkStatus runs either way with
		// act 0.
		if (true == initDevInfo())
		{
			refreshUi(keyId - 1);
		}
		checkStatus(0, handle, dev);
	}

	@Override
	protected void CallbackHandler(int act, int param, int sn)
	{
		super.CallbackHandler(act, param, sn);

		switch (act)
		{
			case CLib.UE_LOGOUT:
			case CLib.UE_LOGIN_OFFLINE:
			case CLib.UE_LOGIN_ONLINE:
			case CLib.UE_INFO_MODIFY:
			case CLib.UE_LOGIN_ERROR:
				// Refreshes dev so that checkStatus sees the current device; the editor is not
				// refilled here, so typed text survives login events.
				initDevInfo();
				checkStatus(act, param, dev);
				break;

			default:
				break;
		}
	}

	/**
	 * Parses the rule id strings into integers.
	 */
	public List<Integer> StringToInt(String[] strArray)
	{
		List<Integer> mListInt = new ArrayList<Integer>();
		for (int i = 0; i < strArray.length; i++)
		{
			mListInt.add(Integer.parseInt(strArray[i]));
		}
		return mListInt;
	}

	private boolean initDevInfo()
	{
		// mScenePanel is cleared only when the object or its dev_info is missing; if the private
		// data is null, the previous panel is kept. The cast assumes the handle resolves to a
		// Slave.
		Obj obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		if ((null != obj) && (null != obj.dev_info))
		{
			dev = obj.dev_info;
			masterSn = dev.sn;
			slaveSn = obj.sn;
			Slave slave = (Slave) obj;
			if (slave.rfdev.dev_priv_data != null)
			{
				mScenePanel = (ScenePanel) slave.rfdev.dev_priv_data;
			}
		}
		else
		{
			mScenePanel = null;
		}
		return (null != mScenePanel) ? true : false;
	}

	@Override
	protected void initSubView()
	{
		super.initSubView();
		setTitle(getString(R.string.rf_group_rename));

		mEdName = (EditText) subFindViewById(R.id.scene_name_edit);
		mTvNameLen = (TextView) subFindViewById(R.id.scene_name_len);
		mIvNameClean = (ImageView) subFindViewById(R.id.scene_name_clean);
		mEdName.setFilters(new InputFilter[]
		{ new InputFilter.LengthFilter(18) });
		mEdName.setHintTextColor(HINT_TEXT_COLOR);
		mEdName.setTextColor(TEXT_COLOR);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v)
	{
		if (R.id.scene_name_clean == v.getId())
		{
			mEdName.setText("");
		}
	}

	/**
	 * Maps index 0..3 to the top, right, bottom and left key names; any other index gives "".
	 * Outside Chinese, only the text before the first space is kept.
	 */
	private String getKeyDefaultName(Context context, int keyId)
	{
		String name = "";
		switch (keyId)
		{
			case 0:
				name = context.getString(R.string.rf_hm_his_top_key);
				break;

			case 1:
				name = context.getString(R.string.rf_hm_his_right_key);
				break;

			case 2:
				name = context.getString(R.string.rf_hm_his_bottom_key);
				break;

			case 3:
				name = context.getString(R.string.rf_hm_his_left_key);
				break;

			default:
				break;
		}
		if (!ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH))
		{
			String[] strArr = name.split(" ");
			if ((null != strArr) && (0 != strArr.length))
			{
				name = strArr[0]; // default name just need first word in foreign language
			}
		}
		return name;
	}

	private void setOnTextChangeListener()
	{
		mEdName.addTextChangedListener(new EditTextWatcher(18)
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// The counter is updated only while the text encodes to at most 18 bytes.
				if (s.toString().getBytes().length <= 18)
				{
					mTvNameLen.setText(getKeyNameLen(mEdName.getText().toString()));
				}
			}
		});

		mEdName.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					// Returning false lets the EditText still handle the tap itself (cursor,
					// keyboard) after the hint is cleared.
					mEdName.setHint("");
				}
				return false;
			}
		});
	}

	private int hmScenePanelKeyBind()
	{
		Log.Activity.d("ScenePanel --> masterSn = " + masterSn + ", slaveSn = " + slaveSn + ", keyId = " + keyId + ", mListKeysRuleId.size() = "
				+ mListKeyRulesId.size());
		int[] ruleIds = new int[mListKeyRulesId.size()];
		for (int i = 0; i < ruleIds.length; i++)
		{
			Log.Activity.d("ScenePanel --> ruleId = " + mListKeyRulesId.get(i));
			ruleIds[i] = mListKeyRulesId.get(i);
		}
		return LinkageManager.getInstance().hmScenePanelKeyBind(masterSn, slaveSn, keyId, ruleIds);
	}

	private void refreshUi(int keyId)
	{
		// A stored name is used only for an index in 0..3 whose key is valid and non-empty; every
		// other case starts the editor empty.
		if ((0 <= keyId) && (4 > keyId))
		{
			if ((true == mScenePanel.keys[keyId].valid) && (!mScenePanel.keys[keyId].name.equals("")))
			{
				nameBak = mScenePanel.keys[keyId].name;
			}
			else
			{
				nameBak = "";
			}
		}
		else
		{
			nameBak = "";
		}

		mEdName.setText(nameBak);
		// Puts the cursor after the prefilled text.
		mEdName.setSelection(mEdName.getText().length());
	}

	// Counts three bytes per character, out of six characters at most
	private String getKeyNameLen(String name)
	{
		// Rounds the byte count up to whole groups of three: "ab" gives (2+2)/3=1, and two CJK
		// characters (6 bytes) give 8/3=2, so "2/6".
		int nLen = (name.getBytes().length + 2) / 3;
		return String.format(Locale.US, "%d/%d", nLen, 6);
	}
}
