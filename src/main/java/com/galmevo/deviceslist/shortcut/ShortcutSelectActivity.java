/*
 * Shows six shortcut slots as ring layouts and keeps their look in step with the current
 * community's shortcut list. refreshUI reads that list on every resume and on the info-modify,
 * home-changed and shortcut-added callbacks, and styles each slot as configured or empty. Tapping
 * a slot opens ShortcutEditActivity for its 1-based position. The slot holders built in
 * initSubView are shared by the click and refresh paths, and refreshUI indexes all six of them, so
 * they must exist before a refresh that finds six shortcuts.
 */
package com.galmevo.deviceslist.shortcut;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.ixnezo.utils.Log;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageCommunityExport;
import com.galmevo.linkage.datas.LnkgShortcutExport;
import com.galmevo.linkage.family.LinkageCommunityUtils;

import java.util.ArrayList;
import java.util.List;
import com.ixnezo.clib.CLib;

public class ShortcutSelectActivity extends BaseActivity {
	/**
	 * Alpha out of 255 applied to main_color for the ring of a configured slot, roughly a quarter
	 * opacity.
	 */
	private static final int RING_ALPHA = 63;
	private static final int MAIN_COLOR_ALPHA = 153;
	/**
	 * Text sizes in sp: configured slots show their name at 15, empty slots show the default label
	 * at 12.
	 */
	private static final int CONFIGURED_SIZE = 15;
	private static final int TXT_SIZE_NORMAL = 12;
	/**
	 * One holder per slot, in order a to f; list position i matches shortcut i and edit index i +
	 * 1.
	 */
	private List<ShortcutHolder> mQuickBtnList = new ArrayList<ShortcutHolder>(6);
	/**
	 * Local copy of the community's shortcuts, replaced on each refresh that finds at least six.
	 */
	private List<LnkgShortcutExport> mShortcuts = new ArrayList<LnkgShortcutExport>();
	private int mColorConfigured;
	private int mColorNormal;
	private int mConfiguredRingColor;
	
    public static ShortcutFragment getInstance() {
    	ShortcutFragment fragment = new ShortcutFragment();
        return fragment;
    }

	@Override
	protected void onResume() {
		super.onResume();
		refreshUI();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shortcut_select);
	}

	@Override
	protected void initSubView() {
		setTitle(getString(R.string.quick_btn_select_title));
		mQuickBtnList.add(new ShortcutHolder(R.id.ll_shortcut_select_a, R.id.tv_shortcut_select_a, R.id.iv_shortcut_select_a));
		mQuickBtnList.add(new ShortcutHolder(R.id.ll_shortcut_select_b, R.id.tv_shortcut_select_b, R.id.iv_shortcut_select_b));
		mQuickBtnList.add(new ShortcutHolder(R.id.ll_shortcut_select_c, R.id.tv_shortcut_select_c, R.id.iv_shortcut_select_c));
		mQuickBtnList.add(new ShortcutHolder(R.id.ll_shortcut_select_d, R.id.tv_shortcut_select_d, R.id.iv_shortcut_select_d));
		mQuickBtnList.add(new ShortcutHolder(R.id.ll_shortcut_select_e, R.id.tv_shortcut_select_e, R.id.iv_shortcut_select_e));
		mQuickBtnList.add(new ShortcutHolder(R.id.ll_shortcut_select_f, R.id.tv_shortcut_select_f, R.id.iv_shortcut_select_f));
		mColorNormal = getResources().getColor(R.color.black_60);
		mColorConfigured = getResources().getColor(R.color.main_color);
		// Keeps main_color's RGB but swaps its alpha for RING_ALPHA, so the ring is a faint tint
		// of the configured label color.
		mConfiguredRingColor = Color.argb(RING_ALPHA, Color.red(mColorConfigured), Color.green(mColorConfigured), Color.blue(mColorConfigured));
		// Every slot starts with the empty-slot background until refreshUI finds a name for it.
		for (int i = 0; i < 6; i++) {
			mQuickBtnList.get(i).mLayout.setBackgroundResource(R.drawable.shape_shortcut_circle);
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		// Maps each slot's layout id to its 1-based button index; clicks on any other view do
		// nothing.
		if (R.id.ll_shortcut_select_a == v.getId()) {
			gotoEditPage(1);
		} else if (R.id.ll_shortcut_select_b == v.getId()) {
			gotoEditPage(2);
		} else if (R.id.ll_shortcut_select_c == v.getId()) {
			gotoEditPage(3);
		} else if (R.id.ll_shortcut_select_d == v.getId()) {
			gotoEditPage(4);
		} else if (R.id.ll_shortcut_select_e == v.getId()) {
			gotoEditPage(5);
		} else if (R.id.ll_shortcut_select_f == v.getId()) {
			gotoEditPage(6);
		} 
	}


	private void gotoEditPage(int index) {
		Intent intent = new Intent(ShortcutSelectActivity.this,
				ShortcutEditActivity.class);
		Bundle mbundle = new Bundle();
		// button_index runs from 1 to 6, one above the holder's list position.
		mbundle.putInt("button_index", index);
		mbundle.putInt("model", 2);
		mbundle.putString(
				"title", getString(R.string.quick_btn_edit_title));
		intent.putExtras(mbundle);
		startActivity(intent);
	}

	private void refreshUI() {
		LinkageCommunityExport cmnty = LinkageCommunityUtils.getCurrentCommunity();
		// Needs at least six shortcuts; with fewer, or with no current community, nothing is
		// redrawn and the slots keep their previous look. Entries past the sixth are ignored.
		if (cmnty != null && cmnty.shortcuts != null && cmnty.shortcuts.size() >= 6) {
			// Cleared before copying so repeated refreshes do not pile up entries.
			mShortcuts.clear();
			mShortcuts.addAll(cmnty.shortcuts);
			for (int i = 0; i < 6; i++) {
				String shortcutName = mShortcuts.get(i).name;
				ShortcutHolder holder = mQuickBtnList.get(i);
				// A null or empty name marks the slot as unset.
				if (!TextUtils.isEmpty(shortcutName)) {
					// Configured look: name in main_color at 15 sp, icon hidden, selector
					// background and faint main-color ring.
					holder.mText.setText(shortcutName);
					holder.mText.setTextColor(mColorConfigured);
					holder.mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, CONFIGURED_SIZE);
					holder.mImage.setVisibility(View.GONE);
					holder.mLayout.setBackgroundResource(R.drawable.selector_shortcut_circle);
					holder.mLayout.setRingColor(mConfiguredRingColor);
				} else {
					// Unset look: default label in black_60 at 12 sp, icon shown, plain circle
					// background and black_15 ring.
					holder.mText.setText(R.string.quick_btn_def_name);
					holder.mText.setTextColor(mColorNormal);
					holder.mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, TXT_SIZE_NORMAL);
					holder.mImage.setVisibility(View.VISIBLE);
					holder.mLayout.setBackgroundResource(R.drawable.shape_shortcut_circle);
					holder.mLayout.setRingColor(getResources().getColor(R.color.black_15));
				}
			}
		}
	}

	@Override
	protected void CallbackHandler(int id, int ret, int err) {
		// Base handling runs first; only these three event ids redraw the slots, and other events
		// leave them as they are.
		super.CallbackHandler(id, ret, err);
		Log.Activity.d("--debug 快捷按钮：" + id);
		switch (id) {
		case CLib.UE_INFO_MODIFY:
		case CLib.LA_HOME_CHANGED:
		case CLib.LA_SHORTCUT_ADD_SUCCESSD:
			refreshUI();
			break;
		
		default:
			break;
		}
	}
	
	/**
	 * Looks up a slot's ring layout, label and icon view once and registers the layout for clicks,
	 * which baseViewOnClickListerCallBack then routes by id. findViewById needs the content view
	 * already set.
	 */
	private class ShortcutHolder {
		TextView mText;
		TextView mImage;
		RingLayout mLayout;
		
		public ShortcutHolder(int id, int tid, int iid) {
			mLayout = (RingLayout)ShortcutSelectActivity.this.findViewById(id);
			mText = (TextView)ShortcutSelectActivity.this.findViewById(tid);
			mImage = (TextView)ShortcutSelectActivity.this.findViewById(iid);
			setSubViewOnClickListener(mLayout);
		}
	}

}
