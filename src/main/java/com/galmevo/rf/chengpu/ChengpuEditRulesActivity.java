/*
 * Shows a scene panel's keys laid out to match its key count, lets the user select one, and
 * forwards that choice to the rule list. onCreate reads the device handle and looks up the
 * CpScenePanel, closing with an offline alert if there is none. It then creates the icon store for
 * the master serial number and sets the layout. Next, initKeys hides or blanks the unused cells of
 * the 3x3 key grid and tags the active ones 1..n, and refreshKeysIcon puts each key's saved or
 * default icon on it. A key click stores its tag in keyId and highlights it; the title's next
 * button sends keyId, both serial numbers and flow extras to RulesListActivity.
 */
package com.galmevo.rf.chengpu;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ixnezo.clib.CpScenePanel;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.muduleslist.RulesListActivity;
import com.ixnezo.clib.CLib;

import java.util.ArrayList;

public class ChengpuEditRulesActivity extends BaseActivity {

	// intent传值用
	private Bundle Extras;
	private int handle;

	private DevInfo dev;
	/**
	 * Holds the stored list of icon names, one per key position; it is created in initRes from the
	 * master serial number.
	 */
	private LocKeyicHelper mLocKeyicHelper;
	private CpScenePanel mCpScenePanel;
	private long slaveSn;
	private long masterSn;

	private Resources mResources;

	/**
	 * 1-based tag of the selected key; -1 means nothing has been picked, which the next button
	 * rejects.
	 */
	private int keyId = -1;
	/**
	 * Icon names actually shown, where index i matches keysImage[i]; after refreshKeysIcon it has
	 * at least one entry per key.
	 */
	private ArrayList<String> iconsName;

	private View vKeys;
	private View vKeys1;
	private View vKey1_1;
	private ImageView ivKey1_1;
	private View vLine1_1_2;
	private View vKey1_2;
	private ImageView ivKey1_2;
	private View vLine1_2_3;
	private View vKey1_3;
	private ImageView ivKey1_3;
	private View vLine1_2;
	private View vKeys2;
	private View vKey2_1;
	private ImageView ivKey2_1;
	private View vLine2_1_2;
	private View vKey2_2;
	private ImageView ivKey2_2;
	private View vLine2_2_3;
	private View vKey2_3;
	private ImageView ivKey2_3;
	private View vLine2_3;
	private View vKeys3;
	private View vKey3_1;
	private ImageView ivKey3_1;
	private View vLine3_1_2;
	private View vKey3_2;
	private ImageView ivKey3_2;
	private View vLine3_2_3;
	private View vKey3_3;
	private ImageView ivKey3_3;

	/**
	 * Active keys in tag order as set by setViewTag, and their icon views in the same order as set
	 * by initKeys; initKeys fills both only for key counts 2 to 9.
	 */
	private View[] keysView;
	private ImageView[] keysImage;

	@Override
	protected void baseViewOnClickListerCallBack(View view) {
		// keyId becomes the clicked key's 1-based tag. All active keys are cleared first, so only
		// one stays selected.
		keyId = (Integer) view.getTag();
		resetBtnsStat();
		view.setSelected(true);
	}

	/**
	 * 重置各按钮状态
	 */
	private void resetBtnsStat() {
		// keysView holds only the keys tagged for the current layout, so hidden and blank cells
		// are not touched.
		for (int i = 0; i < keysView.length; i++) {
			keysView[i].setSelected(false);
		}
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		switch(event)
		{
		case CLib.UE_LOGOUT:
		case CLib.UE_LOGIN_OFFLINE:
		case CLib.UE_LOGIN_ONLINE:
		case CLib.UE_INFO_MODIFY:
		case CLib.UE_LOGIN_ERROR:
			refreashDevInfo();
			checkStatus(event, handle, dev);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreashDevInfo();
		checkStatus(0, handle, dev);
	}

	private void initRes() {
		mResources = getResources();

		// Reads dev.sn, so this must run only after refreashDevInfo has succeeded; icons are
		// stored per master serial number.
		mLocKeyicHelper = new LocKeyicHelper(getApplicationContext(), dev.sn);
	}

	private void getExtraData() {
		Intent i = getIntent();
		Extras = i.getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle");
		}
	}

	// 设备主机等状态改变则会回调
	private boolean refreashDevInfo() {
		Obj Parent = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		if (Parent != null && Parent.dev_info != null) {
			dev = Parent.dev_info;
			// masterSn comes from the device info and slaveSn from the slave object itself; the
			// next button forwards both.
			masterSn = dev.sn;
			slaveSn = Parent.sn;
			// This local shadows the dev field, which already holds dev_info from two lines above.
			Slave dev = (Slave) Parent;
			if (dev.rfdev.dev_priv_data instanceof CpScenePanel) {
				mCpScenePanel = (CpScenePanel) (((Slave) Parent).rfdev.dev_priv_data);
			}
		} else {
			mCpScenePanel = null;
		}
		return mCpScenePanel != null;
	}

	private void addTitleBtn() {
		addTitleButton(getString(R.string.common_next), new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (-1 == keyId) {
					AlertToast.showAlert(getApplicationContext(), getString(R.string.rf_hm_scenectrl_edit_none_btn));
					return;
				}
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), RulesListActivity.class);
				// The bundle read at launch is extended and sent on, so whatever extras the caller
				// passed reach RulesListActivity as well.
				Extras.putInt("handle", handle);
				Extras.putBoolean("isSceneCtrl", true);
				Extras.putInt("keyId", keyId);
				Extras.putString("next_name_activity", ChengpuNameActivity.class.getName());
				Extras.putLong("masterSn", masterSn);
				Extras.putLong("slaveSn", slaveSn);
				intent.putExtras(Extras);
				startActivity(intent);
			}
		});
	}

	/**
	 * 刷新按键图标
	 */
	private void refreshKeysIcon() {
		iconsName = mLocKeyicHelper.getData();
		boolean hasIcon = true;
		// A null or empty stored list means nothing was saved, so each key gets the default icon
		// and name from CpScenePanel at its own index.
		if (null == iconsName || iconsName.size() == 0) {
			iconsName = new ArrayList<String>();
			hasIcon = false;
		}
		// Indexes CpScenePanel.iconsId and iconsName by key position, so both need at least as
		// many entries as the panel has keys (up to nine).
		for (int i = 0; i < keysImage.length; i++) {
			if (!hasIcon) {
				iconsName.add(CpScenePanel.iconsName[i]);
				keysImage[i].setImageResource(CpScenePanel.iconsId[i]);
				continue;
			}
			int resId;
			// For a 4-key panel with two stored names, keys 0 and 1 look up those names, while
			// keys 2 and 3 take the defaults and append their names, so iconsName ends with four
			// entries.
			if (i < iconsName.size()) {
				resId = getImgResIdByName(mResources, iconsName.get(i));
			} else {
				resId = CpScenePanel.iconsId[i];
				iconsName.add(CpScenePanel.iconsName[i]);
			}
			// A resource id of 0 means the name has no drawable, so the key shows its default icon
			// and its name at i is replaced. set is valid because i is already below the list size
			// in both branches.
			if (0 != resId) keysImage[i].setImageResource(resId);
			else {
				keysImage[i].setImageResource(CpScenePanel.iconsId[i]);
				iconsName.set(i, CpScenePanel.iconsName[i]);
			}
		}
	}

	/**
	 * 通过图片文件名获取图片资源
	 * 
	 * @param resources
	 * @param imgName
	 * @return 0:不存在
	 */
	private int getImgResIdByName(Resources resources, String imgName) {
		// getIdentifier matches bare resource names, so a stored name must not include a file
		// extension.
		return resources.getIdentifier(imgName, "drawable", getPackageName());
	}

	/**
	 * 根据按键数量初始化按键布局
	 */
	private void initKeys() {
		// The layout has three rows of three keys, with lines between keys in a row (lineR_a_b)
		// and between rows (line1_2, line2_3); each case removes what it does not use. setGone
		// lets neighbours take the freed space, setInvisible keeps the slot but blanks and
		// disables it, and the order passed to setViewTag must match keysImage.
		switch (mCpScenePanel.key_num) {
		// Two stacked keys: row 2 and columns 2 and 3 of rows 1 and 3 are removed, so each
		// remaining key spans the full width and gets a background rounded on both top or both
		// bottom corners.
		case 2:
			setGone(vLine1_1_2, vKey1_2, vLine1_2_3, vKey1_3, vKeys2, vLine2_3, vLine3_1_2, vKey3_2, vLine3_2_3,
					vKey3_3);
			setViewTag(vKey1_1, vKey3_1);
			keysImage = new ImageView[] { ivKey1_1, ivKey3_1 };

			vKey1_1.setBackgroundResource(R.drawable.selector_chengpu_key_topleftright);
			vKey3_1.setBackgroundResource(R.drawable.selector_chengpu_key_bottomleftright);
			break;
		// A single column of three keys; both row separators stay.
		case 3:
			setGone(vLine1_1_2, vKey1_2, vLine1_2_3, vKey1_3, vLine2_1_2, vKey2_2, vLine2_2_3, vKey2_3, vLine3_1_2,
					vKey3_2, vLine3_2_3, vKey3_3);
			setViewTag(vKey1_1, vKey2_1, vKey3_1);
			keysImage = new ImageView[] { ivKey1_1, ivKey2_1, ivKey3_1 };

			vKey1_1.setBackgroundResource(R.drawable.selector_chengpu_key_topleftright);
			vKey3_1.setBackgroundResource(R.drawable.selector_chengpu_key_bottomleftright);
			break;
		// Corner keys only: the middle cells of rows 1 and 3 with one line each, plus row 2 and
		// its upper separator, are removed, leaving a 2x2 block with the corner backgrounds from
		// initSubView.
		case 4:
			setGone(vKey1_2, vLine1_1_2, vKeys2, vLine1_2, vKey3_2, vLine3_2_3);
			setViewTag(vKey1_1, vKey1_3, vKey3_1, vKey3_3);
			keysImage = new ImageView[] { ivKey1_1, ivKey1_3, ivKey3_1, ivKey3_3 };

			break;
		// Three top keys and the two bottom corners; the bottom middle cell stays as a blank gap,
		// so the corners keep their columns.
		case 5:
			setGone(vKeys2, vLine1_2);
			setInvisible(vKey3_2);
			setViewTag(vKey1_1, vKey1_2, vKey1_3, vKey3_1, vKey3_3);
			keysImage = new ImageView[] { ivKey1_1, ivKey1_2, ivKey1_3, ivKey3_1, ivKey3_3 };
			break;
		case 6:
			setGone(vKeys2, vLine1_2);
			setViewTag(vKey1_1, vKey1_2, vKey1_3, vKey3_1, vKey3_2, vKey3_3);
			keysImage = new ImageView[] { ivKey1_1, ivKey1_2, ivKey1_3, ivKey3_1, ivKey3_2, ivKey3_3 };
			break;
		case 7:
			// Both bottom corners are blanked, leaving the bottom middle key under two full rows.
			setInvisible(vKey3_1, vKey3_3);
			setViewTag(vKey1_1, vKey1_2, vKey1_3, vKey2_1, vKey2_2, vKey2_3, vKey3_2);
			keysImage = new ImageView[] { ivKey1_1, ivKey1_2, ivKey1_3, ivKey2_1, ivKey2_2, ivKey2_3, ivKey3_2 };
			break;
		case 8:
			// Only the centre cell is blanked.
			setInvisible(vKey2_2);
			setViewTag(vKey1_1, vKey1_2, vKey1_3, vKey2_1, vKey2_3, vKey3_1, vKey3_2, vKey3_3);
			keysImage = new ImageView[] { ivKey1_1, ivKey1_2, ivKey1_3, ivKey2_1, ivKey2_3, ivKey3_1, ivKey3_2,
					ivKey3_3 };
			break;
		case 9:
			setViewTag(vKey1_1, vKey1_2, vKey1_3, vKey2_1, vKey2_2, vKey2_3, vKey3_1, vKey3_2, vKey3_3);
			keysImage = new ImageView[] { ivKey1_1, ivKey1_2, ivKey1_3, ivKey2_1, ivKey2_2, ivKey2_3, ivKey3_1,
					ivKey3_2, ivKey3_3 };
			break;
		}
	}

	private void setViewTag(View... views) {
		// Each view is tagged with its 1-based position in the argument list. For example, with
		// five keys vKey3_1 is the fourth argument and gets tag 4, matching keysImage[3].
		keysView = views;
		for (int i = 0; i < views.length; i++) {
			views[i].setTag(i + 1);
		}
	}

	private void setGone(View... views) {
		for (View view : views) {
			view.setVisibility(View.GONE);
		}
	}

	private void setInvisible(View... views) {
		for (View view : views) {
			// Unlike setGone, the cell keeps its space. Disabling it stops it from delivering
			// clicks, which the click callback needs, because setViewTag gives these cells no tag.
			view.setEnabled(false);
			view.findViewById(R.id.image).setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		setTitle(getString(R.string.common_edit));

		vKeys = findViewById(R.id.ll_keys_style1);
		vKeys1 = vKeys.findViewById(R.id.ll_keys_1);
		vKey1_1 = vKeys1.findViewById(R.id.key_1_1);
		ivKey1_1 = (ImageView) vKey1_1.findViewById(R.id.image);
		vLine1_1_2 = vKeys1.findViewById(R.id.line1_1_2);
		vKey1_2 = vKeys1.findViewById(R.id.key_1_2);
		ivKey1_2 = (ImageView) vKey1_2.findViewById(R.id.image);
		vLine1_2_3 = vKeys1.findViewById(R.id.line1_2_3);
		vKey1_3 = vKeys1.findViewById(R.id.key_1_3);
		ivKey1_3 = (ImageView) vKey1_3.findViewById(R.id.image);
		vLine1_2 = vKeys.findViewById(R.id.line1_2);
		vKeys2 = vKeys.findViewById(R.id.ll_keys_2);
		vKey2_1 = vKeys2.findViewById(R.id.key_2_1);
		ivKey2_1 = (ImageView) vKey2_1.findViewById(R.id.image);
		vLine2_1_2 = vKeys2.findViewById(R.id.line2_1_2);
		vKey2_2 = vKeys2.findViewById(R.id.key_2_2);
		ivKey2_2 = (ImageView) vKey2_2.findViewById(R.id.image);
		vLine2_2_3 = vKeys2.findViewById(R.id.line2_2_3);
		vKey2_3 = vKeys2.findViewById(R.id.key_2_3);
		ivKey2_3 = (ImageView) vKey2_3.findViewById(R.id.image);
		vLine2_3 = vKeys.findViewById(R.id.line2_3);
		vKeys3 = vKeys.findViewById(R.id.ll_keys_3);
		vKey3_1 = vKeys3.findViewById(R.id.key_3_1);
		ivKey3_1 = (ImageView) vKey3_1.findViewById(R.id.image);
		vLine3_1_2 = vKeys3.findViewById(R.id.line3_1_2);
		vKey3_2 = vKeys3.findViewById(R.id.key_3_2);
		ivKey3_2 = (ImageView) vKey3_2.findViewById(R.id.image);
		vLine3_2_3 = vKeys3.findViewById(R.id.line3_2_3);
		vKey3_3 = vKeys3.findViewById(R.id.key_3_3);
		ivKey3_3 = (ImageView) vKey3_3.findViewById(R.id.image);

		// Corner and centre backgrounds for the full 3x3 grid; initKeys overrides the first
		// column's ends for 2 and 3 keys.
		vKey1_1.setBackgroundResource(R.drawable.selector_chengpu_key_topleft);
		vKey1_2.setBackgroundResource(R.drawable.selector_chengpu_key_center);
		vKey1_3.setBackgroundResource(R.drawable.selector_chengpu_key_topright);
		vKey2_1.setBackgroundResource(R.drawable.selector_chengpu_key_center);
		vKey2_2.setBackgroundResource(R.drawable.selector_chengpu_key_center);
		vKey2_3.setBackgroundResource(R.drawable.selector_chengpu_key_center);
		vKey3_1.setBackgroundResource(R.drawable.selector_chengpu_key_bottomleft);
		vKey3_2.setBackgroundResource(R.drawable.selector_chengpu_key_center);
		vKey3_3.setBackgroundResource(R.drawable.selector_chengpu_key_bottomright);

		// All nine cells get a listener; initKeys later removes or disables the ones a panel does
		// not use.
		setOnClickListner(vKey1_1, vKey1_2, vKey1_3, vKey2_1, vKey2_2, vKey2_3, vKey3_1, vKey3_2, vKey3_3);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();
		if (!refreashDevInfo()) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			finish();
			return;
		}
		// initRes needs dev from refreashDevInfo. initKeys needs the key views and the panel, and
		// refreshKeysIcon needs the keysImage array that initKeys builds, so these calls must stay
		// in this order.
		initRes();
		setContentView(R.layout.activity_chengpu_editrules_page);
		addTitleBtn();

		initKeys();
		refreshKeysIcon();
	}
}
