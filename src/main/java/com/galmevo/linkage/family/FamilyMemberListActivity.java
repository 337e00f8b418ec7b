/*
 * Shows one community's members in a swipeable list and lets the user rename the community, remove
 * a member, delete the community or leave it. onCreate reads the community id from the launch
 * extras, and each onResume reloads the community and member data from LinkageManager to rebuild
 * the list, per-row slide actions and list height. A user action records its kind in mOperateType
 * before calling LinkageManager. The later backend event arriving in CallbackHandler is routed by
 * that recorded kind to a finish method, which usually sets a result for the caller and closes the
 * screen. Results from the single-member editor come back through onActivityResult and reuse the
 * same finish paths.
 */
package com.galmevo.linkage.family;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.ixnezo.utils.Log;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.SwipeList;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageCommunityExport;
import com.galmevo.linkage.datas.LinkageCommunityMemberExport;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.family.ClearableLinedEditText.OnTextChangeListener;
import com.galmevo.linkage.family.FamilyDialogHelper.OnPositiveClickListener;
import com.galmevo.linkage.family.FamilyMemberListAdapter.CancelSwipeListener;
import com.galmevo.linkage.family.FamilyMemberListAdapter.OnSwipeClickListener;
import com.galmevo.linkage.menu.ViewSizeUtils;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import com.ixnezo.clib.CLib;

public class FamilyMemberListActivity extends BaseActivity
		implements OnItemClickListener, OnTextChangeListener {
	private Activity mContext;
	private ClearableLinedEditText mEtFamilyName;
	private SwipeList mLvFamily;
	private Button mBtnExit;
	private LinkageCommunityExport mCommunity;
	private int mCommunityId;
	private Bundle Extras;
	private FamilyMemberListAdapter mAdapter;
	public static final int OP_TYPE_NULL = 0;
	public static final int OP_TYPE_DEL_MEM = 1;
	public static final int OP_TYPE_DEL_FAMILY = 2;
	public static final int OP_TYPE_EXIT_FAMILY = 3;
	public static final int OP_TYPE_EDIT_MEM = 4;
	public static final int OP_TYPE_EDIT_FAMILY_NAME = 5;
	/**
	 * Holds the pending backend request so asynchronous events can be matched to it. It is set
	 * before each LinkageManager call and reset to OP_TYPE_NULL when the call returns nonzero, so
	 * a later event falls into the plain refresh branch instead of finishing the screen.
	 */
	private int mOperateType = OP_TYPE_NULL;
	private LinkageCommunityMemberExport mMyMemberInfo;
	private List<LinkageCommunityMemberExport> mListData = new ArrayList<LinkageCommunityMemberExport>();
	/**
	 * Holds one BitSet per row of mListData at the same index, with bits indexed by the
	 * SLIDE_ACTION_* constants; initMemList turns each set's cardinality into that row's slide
	 * width.
	 */
	private List<BitSet> mActionList = new ArrayList<BitSet>();
	private boolean isSuperUser = false;
	private static final int REQ_CODE_EDIT_FAMILY = 17951;
	/**
	 * Request codes for child screens; this one is 17952.
	 */
	private static final int REQ_CODE_EDIT_SINGLE_MEMBER = REQ_CODE_EDIT_FAMILY + 1;

	/**
	 * Result code returned to the caller when the community, its members or the current user's own
	 * membership cannot be found; it works out to 17953.
	 */
	public static final int RESULT_NO_MEMBER_INFO = REQ_CODE_EDIT_FAMILY + 2;

	private static final int SLIDE_ACTION_EDIT = 0;
	private static final int SLIDE_ACTION_DEL = SLIDE_ACTION_EDIT + 1;
	/**
	 * Used only as the initial size hint for each BitSet; 2 covers the edit and delete bits.
	 */
	private static final int SLIDE_ACTION_MAX = SLIDE_ACTION_EDIT + 2;
	/**
	 * Holds the latest text reported by the name field through onTextChange; editFamilyName reads
	 * it.
	 */
	private String mName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_linkage_family_mem_list);
		mContext = this;
		// Must run before onResume calls initData, because initData looks the community up by
		// mCommunityId.
		initExtras();
		addTitleBtn();
		setTitle(getString(R.string.linkage_page_title_edit_cur_family));
	}

	private void initExtras() {
		Extras = getIntent().getExtras();
		if(Extras == null){
			return;
		}
		// Falls back to 0 when the key is absent.
		mCommunityId = Extras.getInt("SelectedCommunityId", 0);
	}

	@Override
	protected void initSubView() {
		mEtFamilyName = (ClearableLinedEditText) findViewById(
		        R.id.clearable_text_edit_family_name);
		mLvFamily = (SwipeList) findViewById(R.id.swipe_list_family);

		mBtnExit = (Button) findViewById(R.id.btn_exit_family);

		mEtFamilyName.setAlwaysShowLenAndClear(true);
		mEtFamilyName.setOnTextChangeListener(this);

		mLvFamily.setOnItemClickListener(this);
		mLvFamily.setOverScrollMode(View.OVER_SCROLL_NEVER);

		setSubViewOnClickListener(mBtnExit);

		ViewSizeUtils viewSizeUtils = ViewSizeUtils.getInstance();

		ImageView ivClear = mEtFamilyName.getClearImageView();
		LayoutParams lp = (LayoutParams) ivClear.getLayoutParams();
		// Converts design-unit sizes to pixels through ViewSizeUtils; the clear icon gets a 96 by
		// 96 design-unit box.
		lp.height = viewSizeUtils.getDesiredHeight(96);
		lp.width = viewSizeUtils.getDesiredWidth(96);
		ivClear.setLayoutParams(lp);

		TextView tvNum = mEtFamilyName.getLenTextView();
		tvNum.setTextColor(getResources().getColor(R.color.linkage_white_transparent_20));
		tvNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		lp = (LayoutParams) tvNum.getLayoutParams();
		lp.rightMargin = viewSizeUtils.getDesiredWidth(24);
		tvNum.setLayoutParams(lp);

		EditText et = mEtFamilyName.getEditText();
		tvNum.setLayoutParams(lp);
		et.setTextColor(getResources().getColor(R.color.linkage_white_transparent_40));
		et.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);

		View underLine = mEtFamilyName.getUnderLineView();
		underLine.setBackgroundColor(getResources().getColor(R.color.linkage_white_transparent_60));

		// Runs after the child views above have been resized and restyled.
		mEtFamilyName.adjustEditTextPosition();
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		switch (v.getId()) {
		case R.id.btn_exit_family:
			// A creator deletes the whole community; position 0 is passed because the creator is
			// the first row. Any other member can only leave.
			if (isSuperUser) {
				createtorDelDialog(true, 0);
			} else {
				// 退出
				memberDelDialog();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 添加title里的按钮
	 */
	protected void addTitleBtn(){
		cleranTitleButton();
		// The single confirm button in the title bar submits the edited name; its boolean result
		// is not used.
		addTitleButton(getString(R.string.common_ok), new OnClickListener() {

			@Override
			public void onClick(View v) {
				editFamilyName();
			}
		});
	}

	/**
	 * The name field and list are filled only when the data checks pass. The delete label uses the
	 * isSuperUser value last computed by initMemList.
	 */
	private void initData() {
		if(initCommunityData()){
			mEtFamilyName.setText(mCommunity.name);
			initMemList();
		}
		if(isSuperUser){ 
			mBtnExit.setText(R.string.linkage_del_cur_family);
		}
	}

	/**
	 * Returns false and closes the screen with RESULT_NO_MEMBER_INFO in three cases: the community
	 * is not found, it has no members, or the current user has no member record in it. A null name
	 * becomes an empty string because the name is later shown, compared and put into result
	 * extras.
	 */
	private boolean initCommunityData(){
		boolean isDataValid = true;
		mCommunity = LinkageManager.getInstance().findCommmunityById(mCommunityId);
		if(mCommunity == null){
			isDataValid = false;
			noMemerInfoExit();
		} else {
			if (mCommunity.name == null) {
				mCommunity.name = "";
			}
			if (mCommunity.members.size() == 0) {
				isDataValid = false;
				noMemerInfoExit();
			} else {
				mMyMemberInfo = LinkageManager.getInstance().getMemberInfoOfMe(mCommunityId);
				if (mMyMemberInfo == null) {
					isDataValid = false;
					noMemerInfoExit();
				}
			}
		}
		return isDataValid;
	}

	private void noMemerInfoExit() {
		setResult(RESULT_NO_MEMBER_INFO);
		finish();
	}

	/**
	 * Must run after isSuperUser is computed. Only a super user gets the delete bit, and never on
	 * row 0, which is the super user's own row. Example: a super user with three members gets {},
	 * {DEL}, {DEL}, while a regular member's rows are all empty.
	 */
	private void getActionList(){
		mActionList.clear();
		for (int i = 0; i < mListData.size(); i++) {
			LinkageCommunityMemberExport mem = mListData.get(i);
			BitSet action = new BitSet(SLIDE_ACTION_MAX);
			
			if (!isSuperUser) {  //普通成员无管理权限
			}else{
				if (i != 0) {
					// 超级用户不能删除自已
					action.set(SLIDE_ACTION_DEL);
				}
			}
			mActionList.add(action);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(FamilyMemberListActivity.this,
				EditSingleMemberActivity.class);
		intent.putExtra("CommunityId", mCommunityId);
		intent.putExtra("MemberId", mListData.get(position).id);
		startActivityForResult(intent, REQ_CODE_EDIT_SINGLE_MEMBER);
	}

	// 是否是超级用户
	private boolean getIsSuperUser() {
		boolean isSuperUser = false;
		if (mListData == null || mListData.size() <= 0) {
			isSuperUser = false;
		} else if (mMyMemberInfo != null
				&& mListData.get(0).id == mMyMemberInfo.id) {
			isSuperUser = true;
		}

		return isSuperUser;
	}

	private void initMemList() {
		// Cleared before refilling because initData runs on every resume and after backend events;
		// the adapter is given this same list.
		mListData.clear();
		mListData.addAll(mCommunity.members);
		isSuperUser = getIsSuperUser();
		getActionList();
		mAdapter = new FamilyMemberListAdapter(this, mListData, mMyMemberInfo);
		mAdapter.setCancelSwipeListener(new CancelSwipeListener() {

			@Override
			public void onCancel() {
				mLvFamily.cancelSwipe();
			}
		});
		mAdapter.setOnSwipeClickListener(new OnSwipeClickListener() {

			@Override
			public void onSwipe(int position) {
				if (mLvFamily.isSwiped()) {
					mLvFamily.cancelSwipe();
				} else {
					mLvFamily.showRight();
				}
			}

			@Override
			public void onEdit(int position) {
			}

			@Override
			public void onDelete(int position) {
				if (isSuperUser) {
					// 删除创建者
					createtorDelDialog(position == 0, position);
				} else {
					// 普通成员只能删除自已（不需要管其position）
					memberDelDialog();
				}

			}
		});
		mLvFamily.setAdapter(mAdapter);

		ViewSizeUtils sizeUtils = ViewSizeUtils.getInstance();
		int itemWidth = sizeUtils.getDesiredWidth(300);
		// Each row's slide width is 300 design units times its action count. Example: an action
		// set holding only DEL gives 300 units, and an empty set gives 0, so that row cannot slide
		// open.
		for (int i = 0; i < mListData.size(); i++) {
			int count = mActionList.get(i).cardinality();
			mLvFamily.setSlideWidth(i, itemWidth * count);
		}

        // Gives the list an explicit height so every row is laid out at once instead of scrolling
        // inside the list.
        setListViewHeightBasedOnChildren(mLvFamily);
	}

	private void setListViewHeightBasedOnChildren(ListView listView) {  
        ListAdapter listAdapter = listView.getAdapter();   
        if (listAdapter == null) {  
            return;  
        }  
        ViewSizeUtils sizeUtils = ViewSizeUtils.getInstance();
        int totalHeight = 0;  
        // Each row adds a fixed 368 design-unit height rather than its measured height.
        for (int i = 0; i < listAdapter.getCount(); i++) {  
            View listItem = listAdapter.getView(i, null, listView);  
            listItem.measure(0, 0);   //计算子项View 的宽高  
            totalHeight += sizeUtils.getDesiredHeight(368);
        }  
  
        ViewGroup.LayoutParams params = listView.getLayoutParams();  
        // Adds one divider fewer than the row count. Example: three rows of height h with divider
        // d give 3h + 2d.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));  
        //listView.getDividerHeight()获取子项间分隔符占用的高度  
        //params.height最后得到整个ListView完整显示需要的高度  
        listView.setLayoutParams(params);  
    }

	@Override
	protected void CallbackHandler(int what, int arg1, int arg2) {
		super.CallbackHandler(what, arg1, arg2);
		Log.Activity.d("family event:" + what);
		switch (what) {
		case CLib.LA_USER_CHANGED:
			handleChange(mOperateType);
			break;
		case CLib.LA_HOME_CHANGED:
			handleChange(mOperateType);
			break;

		case CLib.LA_HOME_DEL_FAILED:
		case CLib.LA_HOME_ADDDEV_FAILED:
		case CLib.LA_HOME_REMOVEDEV_FAILED:
		case CLib.LA_HOME_SHARE_DESC_CHANGE_FAILED:
		case CLib.LA_HOME_SHARE_DESC_DELETE_FAILED:
		case CLib.LA_HOME_CREATE_FAILED:
		case CLib.LA_HOME_CONF_NAME_MODIFY_FAILED:
			handleFailed(mOperateType);
			break;

		case CLib.LA_HOME_SHRED_DELETED_BY_CREATOR:
			handleDeleted(arg2);
			break;

		default:
			break;
		}
	}

	/**
	 * 处理事件（后台API事件）
	 * @param optType 操作的类型，其中取值可能为{@link #OP_TYPE_DEL_FAMILY},
	 * {@link #OP_TYPE_EXIT_FAMILY}, {@link #OP_TYPE_EDIT_FAMILY_NAME}
	 */
	private void handleChange(int optType) {
		Log.Activity.d("opType:" + optType);
		if (OP_TYPE_DEL_FAMILY == optType) {
			delFamilyFinish(true);
		} else if (OP_TYPE_DEL_MEM == optType) {
			Log.Activity.d("OP_TYPE_DEL_MEM:");
			initData();
		} else if (OP_TYPE_EXIT_FAMILY == optType) {
			exitFamilyFinish(true);
		} else if (OP_TYPE_EDIT_FAMILY_NAME == optType) {
			editFamilyNameFinish(true);
		} else {
			initData();
		}
	}
	
	/**
	 * 处理失败操作事件（后台API事件）
	 * @param optType 失败的操作类型，其中取值可能为{@link #OP_TYPE_DEL_FAMILY},{@link #OP_TYPE_EXIT_FAMILY}, {@link #OP_TYPE_EDIT_FAMILY_NAME}
	 */
	private void handleFailed(int optType) {
		if (OP_TYPE_DEL_FAMILY == optType) {
			delFamilyFinish(false);
		} else if (OP_TYPE_DEL_MEM == optType) {
			initData();
			// 提示删除失败
			String delMemFailed = getString(R.string.linkage_del_family_member_failed);
			AlertToast.showCenterTips(this, delMemFailed, 3000);
		} else if (OP_TYPE_EXIT_FAMILY == optType) {
			exitFamilyFinish(false);
		} else if (OP_TYPE_EDIT_FAMILY_NAME == optType) {
			editFamilyNameFinish(false);
		} else {
			initData();
		}
	}

	/**
	 * 处理社区被删除的事件
	 * @param delComId 被删除的社区ID
	 */
	private void handleDeleted(int delComId) {
		Log.Activity.d("del_com_id: " + delComId);
		Log.Activity.d("cur_com_id: " + mCommunityId);
		if (delComId == mCommunityId) {
			if (OP_TYPE_EXIT_FAMILY == mOperateType) {
				exitFamilyFinish(true);
			} else {
				Intent i = new Intent();
				i.putExtra("IsDeletedByCreator", true);
				i.putExtra("DelComId", delComId);
				i.putExtra("FamilyName", mCommunity.name);
				setResult(RESULT_OK, i);
				finish();
			}
		} else {
			// 其他社区被创建者删除，弹出提示框
			FamilyDialogHelper.showDeletedTip(this, delComId);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so changes made in child screens show up when they close.
		// Hiding the keyboard is delayed by 50 ms after resume.
		initData();
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				ViewUtils.tryHideSoftInput(FamilyMemberListActivity.this, mEtFamilyName.getEditText());
			}
		}, 50);
	}

	// 弹出超级用户删除对话框
	private void createtorDelDialog(final boolean isDelSelf, final int position) {
		// 弹出对话框
		String desc = mListData.get(position).desc;
		FamilyDialogHelper.showSuperUserDelDialog(this, isDelSelf, mCommunity.name, desc, new OnPositiveClickListener() {

			@Override
			public void onPositiveClick() {
				//要删除的是自己，表示删除社区
                if (isDelSelf) {
					mOperateType = OP_TYPE_DEL_FAMILY;
					int ret = LinkageManager.getInstance().communityDel(mCommunityId);
					Log.Activity.d("communityDel ret:" + ret);
					if (ret != 0) {
						mOperateType = OP_TYPE_NULL;
					}
					// A return value of 5 gets its own tip string, and every other nonzero value
					// gets the generic failure alert.
					if(ret == 5){
						String defNotDelTip = getString(R.string.linkage_del_def_family_failed);
						AlertToast.showCenterTips(FamilyMemberListActivity.this, defNotDelTip, 3000);
					} else if(ret != 0) {
						AlertToast.showAlert(FamilyMemberListActivity.this, getString(R.string.common_fail));
					}
				}
				//要删除的是别人，表示把人踢出共享社区
				else {
					mOperateType = OP_TYPE_DEL_MEM;
					int ret = LinkageManager.getInstance().communityShareDel(mCommunity.handle, mListData.get(position).id);
					if(ret != 0) {
						mOperateType = OP_TYPE_NULL;
						AlertToast.showAlert(FamilyMemberListActivity.this, getString(R.string.common_fail));
					}
				}
			}
		});
	}

	// 弹出普通用户删除对话框
	private void memberDelDialog() {
		// 弹出对话框
		FamilyDialogHelper.showMemberDelDialog(mContext, mCommunity.name, new OnPositiveClickListener() {

			@Override
			public void onPositiveClick() {
				mOperateType = OP_TYPE_EXIT_FAMILY;
				int ret= LinkageManager.getInstance().communityShareDel(mCommunity.handle, mMyMemberInfo.id);
				if(ret != 0) {
					mOperateType = OP_TYPE_NULL;
					AlertToast.showAlert(FamilyMemberListActivity.this, getString(R.string.common_fail));
				}
			}
		});
	}

	/**
	 * Reports the delete outcome and community name to the caller through RESULT_OK extras, even
	 * when the delete failed.
	 */
	private void delFamilyFinish(boolean isOperationSuc){
		Intent i = new Intent();
		i.putExtra("DeleteSuccess",isOperationSuc);
		i.putExtra("FamilyName", mCommunity.name);
		setResult(RESULT_OK, i);
		finish();
	}
	
	/**
	 * After a successful exit, if the community left was the current one, the first remaining
	 * community becomes current, or 0 when none remain. The outcome is then returned to the
	 * caller.
	 */
	private void exitFamilyFinish(boolean isOperationSuc) {
		Log.Activity.d("exitFamilyFinish success: " + isOperationSuc);
		if (isOperationSuc) {
			LinkageManager manager = LinkageManager.getInstance();
			int curComId = manager.getCurrentCommunityId();
			if (mCommunityId == curComId) {
				if (manager.getCommunityNum() > 0) {
					int firstComId = manager.getFirstCommunityId();
					manager.setCurrentCommunity(firstComId);
				} else {
					manager.setCurrentCommunity(0);
				}
			}
		}
		Intent i = new Intent();
		i.putExtra("ExitFamilySuccess", isOperationSuc);
		i.putExtra("FamilyName", mCommunity.name);
		setResult(RESULT_OK, i);
		finish();
	}

	/**
	 * 完成编辑社区名称的操作
	 * @param isOperationSuc  编辑社区名称是否成功，true表示成功
	 */
	public void editFamilyNameFinish(boolean isOperationSuc) {
		if (isOperationSuc) {
			finish();
		} else {
			String editFailed = getString(R.string.linkage_edit_family_failed);
			AlertToast.showCenterTips(this, editFailed, 3000);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_OK != resultCode) {
			return;
		}
		if (REQ_CODE_EDIT_FAMILY == requestCode) {
			// 编辑社区名称，结果被用户返回处理事件方法处理
			boolean isEditFamilySuccess = data.getBooleanExtra("EditSuccess", false);
			boolean isDeletedByCreator = data.getBooleanExtra("IsDelByCreator", false);
			if (isDeletedByCreator) {
				int delComId = data.getIntExtra("DelComId", 0);
				handleDeleted(delComId);
			} else {
				String editResult = isEditFamilySuccess ? getString(R.string.linkage_edit_family_success)
						: getString(R.string.linkage_edit_family_failed);
				initData();
				AlertToast.showCenterTips(this, editResult, 3000);
			}
		} else if (REQ_CODE_EDIT_SINGLE_MEMBER == requestCode) {
			// The member editor reports which operation it performed through OpType, plus an
			// optional deleted-by-creator flag.
			int optType = data.getIntExtra("OpType", OP_TYPE_NULL);
			boolean isDeletedByCreator = data.getBooleanExtra("IsDelByCreator", false);
			if (isDeletedByCreator) {
				// 社区已被创建者删除
				int delComId = data.getIntExtra("DelComId", 0);
				handleDeleted(delComId);
			} else if (OP_TYPE_EDIT_MEM == optType) {
				// 编辑成员，结果被用户返回处理事件方法处理
				boolean isEditMemberSuccess = data.getBooleanExtra("EditMemSuccess", false);
				String result = isEditMemberSuccess ? getString(R.string.linkage_edit_family_member_success)
						: getString(R.string.linkage_edit_family_member_failed);
				AlertToast.showCenterTips(this, result, 3000);
			} else if (OP_TYPE_DEL_FAMILY == optType) {
				// 删除社区，结果被用户返回处理事件方法处理
				boolean isDelSuc = data.getBooleanExtra("DelFamilySuccess", false);
				if (isDelSuc) {
					delFamilyFinish(true);
				} else {
					// The community name is prepended to the failure text here, while the exit
					// failure below formats the name into its string.
					String delFailed = mCommunity.name + getString(R.string.linkage_del_family_failed);
					AlertToast.showCenterTips(this, delFailed, 3000);
				}
			} else if (OP_TYPE_DEL_MEM == optType) {
				// 删除社区成员，结果被用户返回处理事件方法处理
				boolean isDelSuc = data.getBooleanExtra("DelMemberSuccess", false);
				if (isDelSuc) {
					
				}
			} else if (OP_TYPE_EXIT_FAMILY == optType) {
				// 退出社区，结果被用户返回处理事件方法处理
				boolean isExitSuc = data.getBooleanExtra("ExitFamilySuccess", false);
				if (isExitSuc) {
					exitFamilyFinish(true);
				} else {
					String exitFailed = String.format(getString(R.string.linkage_exit_family_failed), mCommunity.name);
					AlertToast.showCenterTips(this, exitFailed, 3000);
				}
			}
		}
	}

	@Override
	public void onTextChange(String text, boolean isAtLimit) {
		// Only the text is kept; the length-limit flag is ignored.
		mName = text;
	}
	
	/**
	 * An empty or missing name shows a tip and returns false. An unchanged name closes the screen
	 * without a backend call. A changed name starts the rename, which finishes when a change event
	 * or the rename-failed event arrives.
	 */
	private boolean editFamilyName(){
		boolean ret = true;
		if (mName == null || mName.isEmpty()) {
			AlertToast.showAlert(this, getString(R.string.linkage_family_name_empty_tip));
			ret = false;
		} else {
			mOperateType = OP_TYPE_EDIT_FAMILY_NAME;
			if (!mName.equals(mCommunity.name)) {
				// 调用接口
				int status = LinkageManager.getInstance().communityNameEdit(mCommunity.handle, mName);
				Log.Activity.d("communityNameEdit ret:" + status);
				if(status != 0) {
					mOperateType = OP_TYPE_NULL;
					AlertToast.showAlert(this, getString(R.string.common_fail));
				}
			} else {
				finish();
			}
		}
		return ret;
	}
}
