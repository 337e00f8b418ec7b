/*
 * Shows the scene panel's keys as a list of editable rows, each with a direction icon, a name
 * field and a length counter. When the panel is found on resume or a login event, the rows are
 * rebuilt from the stored key names and rule lists, with the icon dimmed when a key has no rules.
 * That rebuild is skipped once the user has typed. Text watchers write each row's edits back into
 * mItemList, and a touch listener moves focus between rows and re-renders the list. On completion,
 * every changed name is written with 1-based key ids, and the screen closes only if none of the
 * changed names is empty.
 */
package com.galmevo.rf.scenecontrol;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.ScenePanel;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.EditTextWatcher;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import com.ixnezo.clib.CLib;

public class SceneRenameActivity extends BaseActivity
{
	/**
	 * Used only as the denominator of the character-count label stored in afterTextChanged.
	 */
	private final int NAME_MAX_LEN = 6;
	private final int EDITED_COLOR = Color.parseColor("#d9000000");
	private final int DEFAULT_COLOR = Color.parseColor("#99000000");
	private final int DEFAULT_ALPHA = 255;
	/**
	 * Alpha out of 255 for the icon of a key that has no rules bound; 255 is full opacity.
	 */
	private final int NO_FUNCTION_ALPHA = 80;
	private int handle;
	private long masterSn;
	private long slaveSn;
	private Bundle Extras;
	private DevInfo dev;
	private ScenePanel mScenePanel;
	private ListView mListView;
	private List<ItemData> mItemList = new ArrayList<ItemData>();
	private RenameListAdapter adapter;
	private int[] mBtnsImg;
	private List<Integer> mListKeyRules;
	/**
	 * Set once any row's text changes within 18 bytes, and stays set until completion is pressed.
	 * While set, refreshUI is not called, so panel data cannot overwrite the user's edits.
	 */
	private boolean isChange = false;
	/**
	 * The row that receives focus in getView; it starts at 0, so the first row is focused
	 * initially.
	 */
	private int touchedPosition = 0;

	private void getExtraData()
	{
		Extras = getIntent().getExtras();
		if (null != Extras)
		{
			handle = Extras.getInt("handle");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getExtraData();
		setContentView(R.layout.activity_scene_rename_page);
		addTitleBtn();
	}
	
	private void addTitleBtn()
	{
		addTitleButton(getString(R.string.common_complete), new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Cleared before saving, so if saving fails on an empty name, a later onResume or
				// login event can rebuild the rows from the panel and discard the edits.
				isChange = false;
				if (setKeyName())
				{
					finish();
				}
				else
				{
					AlertToast.showAlert(getApplicationContext(), getString(R.string.rf_hm_scenectrl_name_none));
				}
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if ((true == initDevInfo()) && (false == isChange))
		{
			refreshUI();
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
				if ((initDevInfo() == true) && (false == isChange))
				{
					refreshUI();
				}
				checkStatus(act, param, dev);
				break;

			default:
				break;
		}
	}

	private boolean initDevInfo()
	{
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
		// The icon order top, right, bottom, left matches key index 0..3 in refreshUI.
		mBtnsImg = new int[]
		{ R.drawable.scene_img_ctrlbtn_top, R.drawable.scene_img_ctrlbtn_right, R.drawable.scene_img_ctrlbtn_bottom, R.drawable.scene_img_ctrlbtn_left };
		mListView = (ListView) subFindViewById(R.id.scene_rename_list);
		adapter = new RenameListAdapter(getApplicationContext());
		mListView.setAdapter(adapter);
	}

	private void refreshUI()
	{
		mItemList.clear();
		for (int i = 0; i < mScenePanel.keys.length; i++)
		{
			ItemData itemData = new ItemData();
			// The name is left null for an invalid or empty key, so getView keeps the hint and the
			// counter text stays null.
			if ((true == mScenePanel.keys[i].valid) && (!mScenePanel.keys[i].name.equals("")))
			{
				itemData.name = mScenePanel.keys[i].name;
			}
			itemData.nameColor = DEFAULT_COLOR;
			itemData.imgId = mBtnsImg[i];
			// Rule lists are queried with 1-based key ids, hence i + 1.
			mListKeyRules = getKeyRules(i + 1);
			if ((null != mListKeyRules) && (0 != mListKeyRules.size()))
			{
				itemData.imgAlpha = DEFAULT_ALPHA;
			}
			else
			{
				itemData.imgAlpha = NO_FUNCTION_ALPHA;
			}
			if (itemData.name != null)
			{
				itemData.nameLen = getKeyNameLen(itemData.name);
			}
			itemData.isChanged = false;
			mItemList.add(itemData);
		}
		adapter.notifyDataSetChanged();
	}

	private class RenameListAdapter extends BaseAdapter
	{
		private Context mContext;

		public RenameListAdapter(Context context)
		{
			mContext = context;
		}

		@Override
		public int getCount()
		{
			return mItemList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mItemList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A new row is inflated on every call and convertView is ignored, so the listeners
			// added in setOnclick never pile up on a reused view.
			ItemHodler holder = new ItemHodler(parent);
			convertView = holder.mView;
			convertView.setTag(holder);
			ItemData data = mItemList.get(position);

			holder.mBtnImg.setImageResource(data.imgId);
			holder.mBtnImg.setAlpha(data.imgAlpha);
			if (data.name != null)
			{
				// The text is set before setOnclick attaches the watcher, so filling a row does
				// not mark it as changed or set isChange.
				holder.mEdName.setText(data.name);
			}
			holder.mEdName.setTextColor(data.nameColor);
			holder.mTvNameLen.setText(data.nameLen);
			holder.setOnclick(position);

			// Only the touched row takes focus with an empty hint; the other rows show the
			// no-nickname hint.
			if (touchedPosition == position)
			{
				holder.mEdName.requestFocus();
				holder.mEdName.setHint("");
			}
			else
			{
				holder.mEdName.clearFocus();
				holder.mEdName.setHint(getString(R.string.no_user_nickname));
			}
			return convertView;
		}
	}

	private class ItemData
	{
		int imgId;
		int imgAlpha;
		String name;
		int nameColor;
		String nameLen;
		boolean isChanged;
	}

	private class ItemHodler
	{
		private View mView;
		private ImageView mBtnImg;
		private EditText mEdName;
		private TextView mTvNameLen;

		public ItemHodler(ViewGroup parent)
		{
			mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_scene_rename_listitem, parent, false);
			mBtnImg = (ImageView) subFindViewById(R.id.scene_rename_btn_img, mView);
			mEdName = (EditText) subFindViewById(R.id.scene_rename_btn_name, mView);
			mTvNameLen = (TextView) subFindViewById(R.id.scene_rename_btn_name_len, mView);
			mEdName.setFilters(new InputFilter[]
			{ new InputFilter.LengthFilter(18) });
		}

		public void setOnclick(int position)
		{
			// Fixes the row index for the listeners below.
			final int pos = position;

			mEdName.addTextChangedListener(new EditTextWatcher(18)
			{
				@Override
				public void afterTextChanged(Editable edit)
				{
					super.afterTextChanged(edit);
					mItemList.get(pos).name = edit.toString();
					// Stores a character-count label such as "3/6" in the row data; getView shows
					// it on the next render, while the live label uses the byte-based count.
					mItemList.get(pos).nameLen = mEdName.getText().length() + "/" + NAME_MAX_LEN;
					mItemList.get(pos).isChanged = isChange(pos);
					mItemList.get(pos).nameColor = EDITED_COLOR;
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					// Only text within 18 bytes updates the live counter and marks the screen as
					// edited.
					if (s.toString().getBytes().length <= 18)
					{
						mTvNameLen.setText(getKeyNameLen(mEdName.getText().toString()));
						isChange = true;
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
						// Tapping the row that already has focus just clears its hint.
						if (touchedPosition == pos)
						{
							mEdName.setHint("");
						}
						else
						{
							// Restore the stored name of the previously focused key if it was cleared
							if ((0 <= touchedPosition) && (4 > touchedPosition))
							{
								if (null != mItemList.get(touchedPosition).name && mItemList.get(touchedPosition).name.equals(""))
								{
									if (mScenePanel.keys[touchedPosition].valid &&
										null != mScenePanel.keys[touchedPosition].name)
									{
										mItemList.get(touchedPosition).name = mScenePanel.keys[touchedPosition].name;
									}
								}
							}
							// Focus moves to the tapped row, and the full re-render lets getView
							// reapply focus and hints to every row.
							touchedPosition = pos;
							adapter.notifyDataSetChanged();
						}
					}
					return false;
				}
			});
		}
	}

	// Counts three bytes per character, out of six characters at most
	private String getKeyNameLen(String name)
	{
		// Rounds the byte count up to groups of three: "abcd" gives (4+2)/3=2, so "2/6".
		int nLen = (name.getBytes().length + 2) / 3;
		return String.format(Locale.US, "%d/%d", nLen, 6);
	}

	private ArrayList<Integer> getKeyRules(int keyId)
	{
		return ScenePanel.getKeyRules(masterSn, slaveSn, keyId);
	}

	/**
	 * Compares the row's name with the stored key name at the same index. Every pass of the loop
	 * checks that same index, so the first pass decides the result. It returns false when the
	 * stored key is valid but has a null name.
	 */
	private boolean isChange(int keyId)
	{
		boolean isChanged = false;
		for (int i = 0; i < mScenePanel.keys.length; i++)
		{
			if (((true == mScenePanel.keys[keyId].valid) && (null == mScenePanel.keys[keyId].name)) == true)
			{
				break;
			}
			if (!mItemList.get(keyId).name.equals(mScenePanel.keys[keyId].name))
			{
				isChanged = true;
				break;
			}
		}
		return isChanged;
	}

	private boolean setKeyName()
	{
		// At most four rows are saved; a shorter list ends the loop early.
		for (byte i = 0; (i < 4) && (i < mItemList.size()); i++)
		{
			if (true == mItemList.get(i).isChanged)
			{
				Log.Activity.d("ScenePanel --> keyId = " + (i + 1) + ", name = " + mItemList.get(i).name);
				// A changed, empty name stops the save and returns false; any earlier changed rows
				// have already been sent by then.
				if (mItemList.get(i).name.equals(""))
				{
					return false;
				}
				// Key ids sent to the panel are 1-based: row 0 is key 1.
				ScenePanel.setKey(handle, (byte) (i + 1), mItemList.get(i).name);
			}
		}
		return true;
	}
}
