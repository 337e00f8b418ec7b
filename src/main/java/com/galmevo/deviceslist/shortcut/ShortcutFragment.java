/*
 * Shows six shortcut buttons for the current community and either runs or sets up each one.
 * initSubView binds the six button views in order A to F, so list position i belongs to button
 * index i + 1, and it also binds an edit entry. refreshUI copies the community's shortcut list
 * into mShortcuts and restyles each button as configured or empty. It runs on resume, on a
 * community change and on the events handled in onCallback. A tap runs the bound rule through
 * LinkageManager, or opens ShortcutEditActivity when the button has no rule.
 */
package com.galmevo.deviceslist.shortcut;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;
import com.galmevo.deviceslist.BaseCallbackFragment;
import com.galmevo.linkage.datas.LinkageCommunityExport;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgShortcutExport;
import com.galmevo.linkage.family.LinkageCommunityUtils;

import java.util.ArrayList;
import java.util.List;
import com.ixnezo.clib.CLib;

public class ShortcutFragment extends BaseCallbackFragment {

    /**
     * Holders kept in button order, A first; filled once in initSubView.
     */
    private List<ShortcutHolder> mQuickBtnList = new ArrayList<ShortcutHolder>(BUTTON_SIZE);

    private LinearLayout mLayoutEdit;

    /**
     * 呈现数据源
     */
    private List<LnkgShortcutExport> mShortcuts = new ArrayList<LnkgShortcutExport>();

    /**
     * Button indices are 1-based; handleClick, ShortcutEditActivity and the name page all subtract
     * one to reach the list position.
     */
    public static final int BUTTON_INDEX_A = 1;
    public static final int BUTTON_INDEX_B = 2;
    public static final int BUTTON_INDEX_C = 3;
    public static final int BUTTON_INDEX_D = 4;
    public static final int BUTTON_INDEX_E = 5;
    public static final int BUTTON_INDEX_F = 6;

    /**
     * refreshUI changes nothing unless the community holds at least this many shortcuts.
     */
    public static final int BUTTON_SIZE = 6;

    private int mColorNormal;
    private int mColorConfigured;

    /**
     * Text sizes in sp: 12 for an empty button, 15 for one showing its rule name.
     */
    private static final int TXT_SIZE_NORMAL = 12;
    private static final int TXT_SIZE_CONFIGURED = 15;

    /**
     * 刷新最小间隔
     */
    private static final long REFRESH_UI_INTERVAL = 1000L;

    private SoundUtls soundUtls;

    public static ShortcutFragment createNewInstance() {
        ShortcutFragment fragment = new ShortcutFragment();
        return fragment;
    }

    @Override
    protected int setContentView() {
        return R.layout.fragment_shortcut_area;
    }

    @Override
    protected void initData() {
        initSound();
    }

    @Override
    protected void initSubView() {
        // Text colours used by refreshUI for empty and configured buttons.
        mColorNormal = getResources().getColor(R.color.linkage_black_transparent_60);
        mColorConfigured = getResources().getColor(R.color.main_color);

        // ABCDEF六个快捷按钮管理
        mQuickBtnList.add(new ShortcutHolder(R.id.ll_main_list_quick_btn_a, R.id.tv_main_list_quick_btn_a, R.id.iv_main_list_quick_btn_a));
        mQuickBtnList.add(new ShortcutHolder(R.id.ll_main_list_quick_btn_b, R.id.tv_main_list_quick_btn_b, R.id.iv_main_list_quick_btn_b));
        mQuickBtnList.add(new ShortcutHolder(R.id.ll_main_list_quick_btn_c, R.id.tv_main_list_quick_btn_c, R.id.iv_main_list_quick_btn_c));
        mQuickBtnList.add(new ShortcutHolder(R.id.ll_main_list_quick_btn_d, R.id.tv_main_list_quick_btn_d, R.id.iv_main_list_quick_btn_d));
        mQuickBtnList.add(new ShortcutHolder(R.id.ll_main_list_quick_btn_e, R.id.tv_main_list_quick_btn_e, R.id.iv_main_list_quick_btn_e));
        mQuickBtnList.add(new ShortcutHolder(R.id.ll_main_list_quick_btn_f, R.id.tv_main_list_quick_btn_f, R.id.iv_main_list_quick_btn_f));

        // 底部编辑按钮
        mLayoutEdit = (LinearLayout) findViewById(R.id.ll_main_dev_list_btn_edit);
        // The edit icon is tinted in code; only the surrounding layout receives clicks.
        ImageView ivEdit = (ImageView) findViewById(R.id.iv_main_dev_list_edit_icon);
        ivEdit.setColorFilter(getResources().getColor(R.color.black_40));

        setSubViewOnClickListener(mLayoutEdit);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUI();
    }

    @Override
    protected void onSubViewClick(View v) {
        // Edit opens ShortcutSelectActivity; each button layout maps to its 1-based index.
        if (v.getId() == R.id.ll_main_dev_list_btn_edit) {
            // 点击编辑
            UIHelper.showPage(getContext(), ShortcutSelectActivity.class, new Bundle());
            return;
        } else if (R.id.ll_main_list_quick_btn_a == v.getId()) {
            handleClick(BUTTON_INDEX_A);
            return;
        } else if (R.id.ll_main_list_quick_btn_b == v.getId()) {
            handleClick(BUTTON_INDEX_B);
            return;
        } else if (R.id.ll_main_list_quick_btn_c == v.getId()) {
            handleClick(BUTTON_INDEX_C);
            return;
        } else if (R.id.ll_main_list_quick_btn_d == v.getId()) {
            handleClick(BUTTON_INDEX_D);
            return;
        } else if (R.id.ll_main_list_quick_btn_e == v.getId()) {
            handleClick(BUTTON_INDEX_E);
            return;
        } else if (R.id.ll_main_list_quick_btn_f == v.getId()) {
            handleClick(BUTTON_INDEX_F);
            return;
        }
    }

    private void handleClick(int btnIndex) {
        // mShortcuts is empty until refreshUI has copied a full list, so taps before that do
        // nothing. Button 6 needs at least six entries. A bound shortcut runs at once; an unbound
        // one opens setup.
        if ( mShortcuts != null && mShortcuts.size() > btnIndex - 1 ) {
            LnkgShortcutExport shortcut = mShortcuts.get(btnIndex - 1);
            if ( shortcut != null ) {
                if ( shortcut.isBound ) {
                    executeRule(shortcut.bindRuleId);
                } else {
                    gotoEditPage(btnIndex);
                }
            }
        }
    }

    private void executeRule(int bindRuleId) {
        // The sound plays before the request, whatever the request returns.
        soundUtls.playSound(1);
        // A 0 return is reported as success, and any other value as failure.
        int ret = LinkageManager.getInstance().communityRuleExec(bindRuleId);
        Log.Activity.d("--debug ruleId:" + bindRuleId);
        Log.Activity.d("--debug communityRuleExec ret:" + ret);
        if (ret == 0) {
            AlertToast.showShortAlert(getContext(), getString(R.string.quick_btn_execute_success));
        } else {
            AlertToast.showShortAlert(getContext(), getString(R.string.quick_btn_execute_fail));
        }
    }

    private void gotoEditPage(int btnIndex) {
        Intent intent = new Intent(getContext(), ShortcutEditActivity.class);
        Bundle extras = new Bundle();
        // ShortcutEditActivity reads the index under this key, still 1-based.
        extras.putInt("button_index", btnIndex);
        extras.putInt("model", 2);
        extras.putString("title", getString(R.string.quick_btn_edit_title));
        intent.putExtras(extras);
        startActivity(intent);
    }

    @Override
    public void onCommunityChanged() {
        // 切换小区了
        refreshUI();
    }

    @Override
    public void onCallback(int event, int obj_handle, int err) {
        // These four events reload the buttons; the shortcut-add success is the same event
        // ShortcutEditNameAvtivity waits for after saving.
        switch (event) {
            case CLib.UE_INFO_MODIFY:
            case CLib.LA_HOME_CHANGED:
            case CLib.LA_HOME_SHRED_DELETED_BY_CREATOR:
            case CLib.LA_SHORTCUT_ADD_SUCCESSD: // 快捷按钮配置更新

                refreshUI();
                break;
        }
    }

    private void refreshUI() {
        // Skipped while detached, because the holders and resources need the fragment's view.
        if (isAttached()) {
            LinkageCommunityExport curCommunity = LinkageCommunityUtils.getCurrentCommunity();
            // A missing community, or one with fewer than six shortcuts, leaves the buttons as
            // they were.
            if (curCommunity != null && curCommunity.shortcuts != null && curCommunity.shortcuts.size() >= BUTTON_SIZE) {
                mShortcuts.clear();
                mShortcuts.addAll(curCommunity.shortcuts);
                for (int i = 0 ; i < BUTTON_SIZE; i++) {
                    LnkgShortcutExport shortcut = mShortcuts.get(i);
                    ShortcutHolder holder = mQuickBtnList.get(i);
                    // A button counts as configured only when it is bound and named; a bound
                    // shortcut with an empty name keeps the default look.
                    if ( shortcut != null && shortcut.isBound && !TextUtils.isEmpty(shortcut.name) ) {
                        holder.mText.setText(shortcut.name);
                        holder.mText.setTextColor(mColorConfigured);
                        holder.mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, TXT_SIZE_CONFIGURED);

                        holder.mImage.setVisibility(View.GONE);
                    } else {
                        holder.mText.setText(R.string.quick_btn_def_name);
                        holder.mText.setTextColor(mColorNormal);
                        holder.mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, TXT_SIZE_NORMAL);

                        holder.mImage.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    private void initSound() {

        // Sound and vibration follow the saved settings read here, once, at setup.
        Config cfg = Config.getInstance(getContext());
        soundUtls = new SoundUtls();
        soundUtls.initNormalSoundPool(getContext());
        soundUtls.setSoundAndViabrate(cfg.getSoundEnable(), cfg.getViabrateEnable());
    }

    private class ShortcutHolder
    {
        LinearLayout mLayout;
        TextView mText;
        TextView mImage;

        /**
         * Looks its views up in the fragment's layout, so it must be built after the content view
         * exists, as initSubView does. It also registers the button layout for clicks.
         */
        public ShortcutHolder(int layoutId, int textId, int imageId)
        {
            mLayout = (LinearLayout) findViewById(layoutId);
            mText = (TextView) findViewById(textId);
            mImage = (TextView) findViewById(imageId);
            setSubViewOnClickListener(mLayout);
        }
    }
}
