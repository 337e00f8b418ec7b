/*
 * Lets the user view and edit one member of a family (community): choose a role icon in a paged
 * carousel, rename the member, or remove the member, leave the family or delete it, depending on
 * rights. onCreate reads the target ids from the intent, then initData looks up the family and
 * member through LinkageManager, decides whether the signed-in user is the first member listed
 * (super user) or the member being edited, and fills the views that initSubView prepared. Each
 * action records an operation code in mOperateType and sends a request to LinkageManager, and the
 * later result arrives through CallbackHandler, which uses that code to pick the matching finish
 * method. Each finish method returns an intent carrying OpType and a success flag through
 * setResult and then closes the page.
 */
package com.galmevo.linkage.family;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.utils.Log;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CircleImageView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageCommunityExport;
import com.galmevo.linkage.datas.LinkageCommunityMemberExport;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.menu.ViewSizeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import com.ixnezo.clib.CLib;

/********************************************************
 * Description : 编辑某个家庭成员界面
 *
 ********************************************************/
public class EditSingleMemberActivity extends BaseActivity {
    /**
     * Set to this in onCreate and passed to the dialog and toast helpers.
     */
    private Activity mContext;

    /**
     * True only when the signed-in user is the first entry of the family's member list; it decides
     * which delete dialog opens.
     */
    private boolean isSuperUser = false;

    /**
     * True when the member being edited is the signed-in user.
     */
    private boolean isMyself = false;

    private LinkageCommunityExport mCommunity;

    /**
     * Comes from the "CommunityId" extra, default 0, but is replaced by the current family id when
     * the page is opened from the side menu.
     */
    private int mCommunityId;

    /**
     * Comes from the "MemberId" extra; when opened from the side menu it becomes the signed-in
     * user's own member id.
     */
    private int mMemberId;

    // 1:删除成员 2:删除家庭 3:退出家庭 4:编辑成员
    private int mOperateType = 0;

    /**
     * Read from "IsFromLinkageLeftMenu"; when true, the page edits the user's own entry in the
     * current family.
     */
    private boolean mIsFromMenu;

    /**
     * The entry of mCommunity.members whose id equals mMemberId; initData returns false if no
     * entry matches.
     */
    private LinkageCommunityMemberExport mMemberInfo;

    private TextView mTvJoinTime;

    private Button mBtnDel;

    /**
     * 可移动图标和背景容器，用于缩放和移动
     */
    private LinearLayout mPagerContainer;

    /**
     * 头像列表
     */
    private ViewPager mHeadPager;

    /**
     * 用户输入名字
     */
    private ClearableLinedEditText mEtName;

    /**
     * 当前要设置的角色图标ID
     */
    private int mSelectedRoleId;

    /**
     * 输入的名字
     */
    private String mInputName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData uses mHeadPager, mBtnDel, mTvJoinTime and mEtName, which initSubView assigns,
        // so those views must be looked up before it runs.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linkage_edit_single_member);
        mContext = this;
        getExtras();
        addTitleBtn();
        // getExtras runs first so the ids used for the lookup are settled; a false result (family,
        // own info or target member not found) shows a toast and closes the page.
        final boolean initDataOK = initData();
        if (!initDataOK) {
            // 无法获取到用户家庭信息
            AlertToast.showAlertCenter(this, getString(R.string.linkage_family_mem_no_info));
            finish();
        }
    }

    private void getExtras() {
        mCommunityId = getIntent().getIntExtra("CommunityId", 0);
        mMemberId = getIntent().getIntExtra("MemberId", 0);
        mIsFromMenu = getIntent().getBooleanExtra("IsFromLinkageLeftMenu", false);
        if (mIsFromMenu) {
            // 来自侧边栏，使用当前的家庭ID
            mCommunityId = LinkageManager.getInstance().getCurrentCommunityId();
            final LinkageCommunityMemberExport memberInfo =
                    LinkageManager.getInstance().getMemberInfoOfMe(mCommunityId);
            // If the user's own member record is missing, the caller gets OpType 4 with
            // EditMemSuccess false and IsNoMyInfo true, and the page is finished.
            if (memberInfo == null) {
                // 竟然没有找到当前用户信息
                Intent intent = new Intent();
                intent.putExtra("OpType", 4);
                intent.putExtra("EditMemSuccess", false);
                intent.putExtra("IsNoMyInfo", true);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                mMemberId = memberInfo.id;
            }
        }
    }

    @SuppressLint("NewApi")
    private boolean initData() {
        // 头像数据
        final List<View> headIconViews = new ArrayList<View>();
        // One page is built per head resource, and the page index doubles as the role id, so this
        // array's order decides which icon each roleId shows; for example, roleId 2 selects the
        // third page.
        final int allHeadResId[] = LinkageCommunityUtils.getAllHeadResId();
        LayoutInflater inflater;
        View iconView;
        CircleImageView civHeadIcon;
        for (int i = 0; i < allHeadResId.length; i++) {
            inflater = LayoutInflater.from(this);
            iconView = inflater.inflate(R.layout.layout_linkage_family_mem_head, null);
            civHeadIcon = (CircleImageView) iconView.findViewById(R.id.civ_linkage_family_mem_head);
            civHeadIcon.setImageResource(allHeadResId[i]);
            // 缩小显示
            iconView.setScaleX(0.7f);
            iconView.setScaleY(0.7f);
            headIconViews.add(iconView);
        }
        final FamilyEditListAdapter.FamilyMemHeadPagerAdapter adapter = new FamilyEditListAdapter.FamilyMemHeadPagerAdapter(headIconViews);
        mHeadPager.setAdapter(adapter);
        // A limit equal to the page count keeps every icon page created, so neighbouring icons
        // stay drawn while swiping.
        mHeadPager.setOffscreenPageLimit(headIconViews.size());
        mHeadPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.space_main_mid));
        mHeadPager.setPageTransformer(true, new ZoomOutPageTransformer());
        // 获取数据
        mCommunity = LinkageManager.getInstance().findCommmunityById(mCommunityId);
        if (mCommunity == null) {
            return false;
        }
        // 判断是否自己或者是超级用户
        final LinkageCommunityMemberExport member0 = LinkageCommunityUtils.getMyMemberInfo();
        if (member0 == null) {
            return false;
        }
        // The first listed member counts as super user only if it is the signed-in user: with
        // members [A, B] and me = A, isSuperUser is true whatever the target; with me = B it stays
        // false.
        for (int i = 0; i < mCommunity.members.size(); i++) {
            LinkageCommunityMemberExport member = mCommunity.members.get(i);
            if (i == 0 && member.id == member0.id) {
                isSuperUser = true;
            }
            if (member.id == mMemberId) {
                mMemberInfo = member;
                if (member0.id == mMemberId) {
                    isMyself = true;
                }
            }
        }
        if (mMemberInfo == null) {
            return false;
        }
        // The delete button is made visible only for the super user or when the user edits their
        // own entry; otherwise its visibility is left as the layout sets it.
        if (isSuperUser || isMyself) {
            mBtnDel.setVisibility(View.VISIBLE);
        }
        // 显示加入时间
        String joinFormat = getString(R.string.linkage_family_mem_join_time);
        String language = ConfigUtils.getLanguage();
        String currLan = Locale.getDefault().getLanguage();
        String joinTime;
        // The Chinese date pattern is used when either the app language setting or the device
        // locale is "zh"; every other combination uses "MMM dd, yyyy".
        if ("zh".equals(language) || "zh".equals(currLan)) {
            joinTime = TimeUtils.getDateBySec(mMemberInfo.joinTime, "yyyy年MM月dd日");
        } else {
            joinTime = TimeUtils.getDateBySec(mMemberInfo.joinTime, "MMM dd, yyyy");
        }
        mTvJoinTime.setText(String.format(joinFormat, joinTime));
        mEtName.setText(mMemberInfo.desc);
        // The stored roleId is used directly as the page index.
        mHeadPager.setCurrentItem(mMemberInfo.roleId, true);
        // 设置输入名字
        mInputName = new String(mMemberInfo.desc);
        // 设置当前的角色图标ID
        mSelectedRoleId = mMemberInfo.roleId;
        return true;
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        this.setTitle(R.string.linkage_page_title_edit_family_mem);
        mTvJoinTime = (TextView) findViewById(R.id.tv_linkage_edit_family_mem_join_time);
        mBtnDel = (Button) findViewById(R.id.btn_linkage_edit_family_mem_del);

        mPagerContainer = (LinearLayout) this.findViewById(R.id.ll_edit_list_container);
        mHeadPager = (ViewPager) this.findViewById(R.id.vp_edit_list_item_heads);
        mEtName = (ClearableLinedEditText) this.findViewById(R.id.clearable_text_edit_list_item_name);
        mEtName.setAlwaysShowLenAndClear(true);
        // 尽量不要让弹射效果很明显
        mHeadPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        setSubViewOnClickListener(mBtnDel);
        // 主动事件分发
        mPagerContainer.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mHeadPager.dispatchTouchEvent(event);
            }
        });

        mEtName.setOnTextChangeListener(new ClearableLinedEditText.OnTextChangeListener() {

            @Override
            public void onTextChange(String input, boolean isUserInput) {
                // Only typing by the user switches the text from the lighter starting colour to
                // the darker one and updates mInputName.
                if (isUserInput) {
                    // 改成黑色字体
                    mEtName.getEditText().setTextColor(getResources().getColor(R.color.linkage_black_transparent_85));
                    mInputName = input;
                }
            }
        });

        mHeadPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The selected page becomes the role id that the save button sends.
                mSelectedRoleId = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Redrawing only when the scroll state returns to idle avoids invalidating the
                // container on every scroll frame.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    Log.Activity.d("invalidate");
                    mPagerContainer.invalidate();
                }
            }
        });
        ViewSizeUtils sizeUtils = ViewSizeUtils.getInstance();
        // 调整大小
        LinearLayout.LayoutParams pagerLp = (LinearLayout.LayoutParams) mHeadPager.getLayoutParams();
        pagerLp.topMargin = sizeUtils.getDesiredHeight(180);
        pagerLp.width = sizeUtils.getDesiredWidth(360);
        // Height is computed with getDesiredWidth, the same as the width, so both sides get the
        // same value.
        pagerLp.height = sizeUtils.getDesiredWidth(360);
        mHeadPager.setLayoutParams(pagerLp);

        LinearLayout.LayoutParams textLp = (LinearLayout.LayoutParams) mEtName.getLayoutParams();
        textLp.topMargin = sizeUtils.getDesiredHeight(108);
        mEtName.setLayoutParams(textLp);
        EditText etText = mEtName.getEditText();
        // Starting colour is the 40% shade; the text listener switches to the 85% shade on the
        // first user edit.
        etText.setTextColor(getResources().getColor(R.color.linkage_black_transparent_40));
        etText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // 自动弹出输入法
        popInputMethod(etText);
        ImageView imgClear = mEtName.getClearImageView();
        RelativeLayout.LayoutParams imgClearLp = (RelativeLayout.LayoutParams) imgClear.getLayoutParams();
        imgClearLp.width = sizeUtils.getDesiredWidth(96);
        imgClearLp.height = sizeUtils.getDesiredWidth(96);
        imgClear.setLayoutParams(imgClearLp);
        View lineView = mEtName.getUnderLineView();
        RelativeLayout.LayoutParams lineViewLp = (RelativeLayout.LayoutParams) lineView.getLayoutParams();
        lineViewLp.topMargin = sizeUtils.getDesiredHeight(64);
        // The underline is fixed at 2 pixels rather than scaled like the other sizes.
        lineViewLp.height = 2;
        lineView.setLayoutParams(lineViewLp);
        lineView.setBackgroundColor(getResources().getColor(R.color.linkage_black_transparent_10));
        // Runs after the clear icon and underline layout params are changed, so it works from
        // their final sizes.
        mEtName.adjustEditTextPosition();
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        if (v.getId() == R.id.btn_linkage_edit_family_mem_del) {
            // The super user gets the dialog that deletes the family (when editing themself) or
            // removes another member; anyone else can only see this button on their own entry, so
            // their dialog leaves the family.
            if (isSuperUser) {
                showSuperUserDelDialog();
            } else {
                showDelMemberDialog();
            }
        }
    }

    /**
     * 显示删除成员的对话框
     */
    private void showDelMemberDialog() {
        FamilyDialogHelper.showMemberDelDialog(mContext, mCommunity.name,
                new FamilyDialogHelper.OnPositiveClickListener() {

                    @Override
                    public void onPositiveClick() {
                        // 非超级用户删除自己即退出家庭
                        mOperateType = 3;
                        // Unlike the other actions, a non-zero return here is only logged; the
                        // outcome is still taken from CallbackHandler.
                        int ret = LinkageManager.getInstance().communityShareDel(mCommunity.handle, mMemberInfo.id);
                        Log.Activity.d("communityShareDel ret:" + ret);
                    }
                });
    }

    /**
     * 显示超级用户删除的对话框
     */
    private void showSuperUserDelDialog() {
        FamilyDialogHelper.showSuperUserDelDialog(mContext, isMyself,
                mCommunity.name, mMemberInfo.desc, new FamilyDialogHelper.OnPositiveClickListener() {

                    @Override
                    public void onPositiveClick() {
                        // A super user editing their own entry deletes the whole family (code 2);
                        // otherwise the chosen member's share is removed (code 1).
                        if (isMyself) {
                            mOperateType = 2;
                            int ret = LinkageManager.getInstance().communityDel(mCommunityId);
                            Log.Activity.d("communityDel ret:" + ret);
                            // Code 5 gets its own message shown for 3000 ms, any other non-zero
                            // code gets the generic failure toast, and 0 leaves the result to the
                            // callback.
                            if (ret == 5) {
                                // 不能删除默认家庭时返回5
                                String failInfo = getString(R.string.linkage_del_def_family_failed);
                                AlertToast.showCenterTips(EditSingleMemberActivity.this, failInfo, 3000);
                            } else if (ret != 0) {
                                AlertToast.showCenterTips(EditSingleMemberActivity.this,
                                        getString(R.string.common_fail));
                            }
                        } else {
                            mOperateType = 1;
                            int ret = LinkageManager.getInstance().communityShareDel(mCommunity.handle, mMemberInfo.id);
                            Log.Activity.d("communityShareDel ret:" + ret);
                            if (ret != 0) {
                                AlertToast.showCenterTips(EditSingleMemberActivity.this,
                                        getString(R.string.common_fail));
                            }
                        }
                    }
                });
    }

    protected void addTitleBtn() {
        // 保存
        this.addTitleButton(getString(R.string.common_ok), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // mInputName holds either the last user-typed text or the member's stored name, so
                // an empty value means the user cleared the field.
                if (mInputName.isEmpty()) {
                    String tip = getString(R.string.linkage_family_mem_name_empty);
                    AlertToast.showAlertCenter(EditSingleMemberActivity.this, tip);
                } else {
                    // The code is set before the request so that the callback answering it runs
                    // editMemberFinish.
                    mOperateType = 4;
                    int ret = LinkageManager.getInstance().communityShareEdit(mCommunity.handle,
                            mMemberInfo.id, (byte) mSelectedRoleId, mInputName);
                    if (ret != 0) {
                        AlertToast.showAlert(EditSingleMemberActivity.this, getString(R.string.common_fail));
                    }
                }
            }
        });
    }

    @Override
    protected void CallbackHandler(int event, int obj_handle, int err) {
        // The base handler runs first, then the events this page cares about are routed by type.
        super.CallbackHandler(event, obj_handle, err);
        Log.Activity.d("family event:" + event);
        switch (event) {
            case CLib.LA_USER_CHANGED:
                // fallthrough
            case CLib.LA_HOME_CHANGED:
                // fallthrough
            case CLib.LA_HOME_ADDDEV_CHANGED:
                // Any of these change events is taken as success for whatever operation
                // mOperateType records; with no pending operation (0) nothing happens.
                handleChange(mOperateType, true);
                break;
            case CLib.LA_HOME_DEL_FAILED:
                // fallthrough
            case CLib.LA_HOME_SHARE_DESC_CHANGE_FAILED:
                // fallthrough
            case CLib.LA_HOME_SHARE_DESC_DELETE_FAILED:
                // These failure events finish the pending operation with isSuccess false.
                handleChange(mOperateType, false);
                break;
            case CLib.LA_HOME_SHRED_DELETED_BY_CREATOR:
                // err carries the id of the deleted family.
                handleDeleted(err);
                break;
            default:
                break;
        }
    }

    private void handleDeleted(int comId) {
        // Deletion of the current family closes this page; deletion of any other family only shows
        // a tip and the page stays open.
        if (LinkageManager.getInstance().getCurrentCommunityId() == comId) {
            // If the user had asked to leave this family, the creator's deletion is treated as a
            // successful exit.
            if (mOperateType == 3) {
                exitFamilyFinish(true);
            } else {
                Intent intent = new Intent();
                intent.putExtra("IsDelByCreator", true);
                intent.putExtra("DelComId", comId);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        } else {
            FamilyDialogHelper.showDeletedTip(mContext, comId);
        }
    }

    /**
     * Maps the operation code set before a request to its finish method; 0 or any other value is
     * ignored.
     */
    private void handleChange(int opType, boolean isSuccess) {
        switch (opType) {
            case 4:
                editMemberFinish(isSuccess);
                break;
            case 1:
                delMemberFinish(isSuccess);
                break;
            case 2:
                delFamilyFinish(isSuccess);
                break;
            case 3:
                exitFamilyFinish(isSuccess);
                break;
            default:
                break;
        }
    }

    /**
     * 编辑成员完成
     *
     * @param isSuccess 是否成功
     */
    private void editMemberFinish(boolean isSuccess) {
        // Edit results are returned and the page closed for both success and failure, unlike
        // delMemberFinish.
        Intent intent = new Intent();
        intent.putExtra("OpType", 4);
        intent.putExtra("EditMemSuccess", isSuccess);
        intent.putExtra("FamilyName", mCommunity.name);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * 删除成员完成
     *
     * @param isSuccess 是否成功
     */
    private void delMemberFinish(boolean isSuccess) {
        // Only success closes the page; on failure the page stays open and shows a toast.
        if (isSuccess) {
            Intent intent = new Intent();
            intent.putExtra("OpType", 1);
            intent.putExtra("DelMemberSuccess", isSuccess);
            intent.putExtra("FamilyName", mCommunity.name);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            String failTip = getString(R.string.linkage_del_family_member_failed);
            AlertToast.showCenterTips(mContext, failTip);
        }
    }

    /**
     * 退出家庭完成
     *
     * @param isSuccess 是否成功
     */
    private void exitFamilyFinish(boolean isSuccess) {
        Log.Activity.d("exitFamilyFinish success: " + isSuccess);
        if (isSuccess) {
            // 如果是当前家庭就自动切换到其他家庭
            LinkageManager linkageMgr = LinkageManager.getInstance();
            int curComId = linkageMgr.getCurrentCommunityId();
            // The current family changes only when the family left is the current one: to the
            // first remaining family, or to 0 when getCommunityNum reports none.
            if (mCommunityId == curComId) {
                if (linkageMgr.getCommunityNum() > 0) {
                    linkageMgr.setCurrentCommunity(linkageMgr.getFirstCommunityId());
                } else {
                    // 无家庭可切换了
                    linkageMgr.setCurrentCommunity(0);
                }
            }
        }

        // The result is returned and the page closed whether or not the exit succeeded.
        Intent intent = new Intent();
        intent.putExtra("OpType", 3);
        intent.putExtra("ExitFamilySuccess", isSuccess);
        intent.putExtra("FamilyName", mCommunity.name);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * 删除家庭完成
     *
     * @param isSuccess 是否成功
     */
    private void delFamilyFinish(boolean isSuccess) {
        Intent intent = new Intent();
        intent.putExtra("OpType", 2);
        intent.putExtra("DelFamilySuccess", isSuccess);
        intent.putExtra("FamilyName", mCommunity.name);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * 弹出输入法
     *
     * @param etInput 输入框
     */
    private void popInputMethod(final EditText etInput) {
        // The Handler posts to the looper of the thread that calls this, here the UI thread, and
        // asks for the keyboard after 500 ms with no extra flags.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                ((InputMethodManager) etInput.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE)).showSoftInput(etInput,
                        0);
            }
        }, 500L);
    }
}
