/*
 * Shows one user of a smart lock, with their portrait, display name, door-open reminder switch and
 * three lists of linked credentials (fingerprints, passwords, cards). onCreate reads the slave
 * handle and user index from the intent. initData then finds the device, picks the user's own
 * record and every record whose pindex points to it, and initPassword splits those records into
 * the three lists. Taps on the switch, the name and the portrait go through cmdHandler, whose
 * doFirst and doLast callbacks forward to sendCmd. Library events in CallbackHandler and every
 * onResume call refreshUI, which repeats the lookup and redraws. A portrait change chains activity
 * results: either the built-in icon picker, or the gallery followed by a cropping screen whose
 * output file is uploaded.
 */
package com.galmevo.rf.hutlon.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.HtlLockInfo;
import com.ixnezo.clib.HtlUserManageStat;
import com.ixnezo.clib.HtlUserMangeNameParam;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.EditTextWatcher;
import com.ixnezo.view.StripDialog;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;
import com.galmevo.rf.hutlon.view.tools.UriTools;
import com.ixnezo.clib.RFDevStatu;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UserDetailsActivity extends BaseActivity {

	/**
	 * Slave handle from the "handle" extra, 0 when absent; passed to every CLib call and to each
	 * child activity.
	 */
	private int handle = 0;
	private Obj obj;
	private TextView userNickName;
	private CheckBox doorNotify;
	private ImageView userIcon;

	private ListView lvPwd;
	private ListView lvFinger;
	private ListView lvCard;
	private ImageView categoryCard;
	private ImageView categoryFinger;
	private ImageView categoryPwd;
	private int main_color;
	
	/**
	 * Command codes handed to cmdHandler.onHappened and dispatched again in sendCmd.
	 */
	private static final int CMD_REMIND = 0;
	private static final int CMD_SET_NAME = 1;
	private static final int CMD_MODIFY_PORTRAIT = 2;
	
	private LinearLayout mLlPwdFooter = null;
	private LinearLayout mLlFingerFooter = null;
	private LinearLayout mLlCardFooter = null;
	/**
	 * Adapter-backed lists; initPassword clears and refills these same objects, so the adapters
	 * created once keep showing current data after notifyDataSetChanged.
	 */
	private List<PassWordInfo> pwd = new ArrayList<PassWordInfo>();
	private List<PassWordInfo> finger = new ArrayList<PassWordInfo>();
	private List<PassWordInfo> card = new ArrayList<PassWordInfo>();
	private ArrayAdapter<PassWordInfo> mPwdAdaper = null;
	private ArrayAdapter<PassWordInfo> mFingerAdaper = null;
	private ArrayAdapter<PassWordInfo> mCardAdaper = null;
	/**
	 * Value sent with CMD_REMIND: the inverse of the checkbox state after a click, mirroring
	 * initView, which checks the box when is_close_stat_reminder is false.
	 */
	private boolean checkOpendoor = false;
	/**
	 * Record whose index equals mCurIndex. It stays null until one is found, and initData never
	 * resets it when a later lookup misses. Most handlers dereference it without a check.
	 */
	private HtlUserManageStat mCurUser = null;
	private int mCurIndex = 0;
	/**
	 * The user's own record plus every record whose pindex equals mCurIndex, rebuilt on each
	 * initData.
	 */
	private List<HtlUserManageStat> mCurLockInfo = new ArrayList<HtlUserManageStat>();
	/**
	 * Set in onCreate to whether the SDK is 19 or newer; chooses how onActivityResult turns a
	 * gallery Uri into a file path.
	 */
	private static boolean isKitKat;
	private long mSn = 0;
	/**
	 * Name prefilled into the rename dialogs; an empty string when the user has no name.
	 */
	private String mModifyLastName = null;
	/**
	 * Length limit given to EditTextWatcher, which shows edt_nickname_long when it is passed.
	 */
	private static final int MAX_USER_NAME = 12;

	/**
	 * Request codes that onActivityResult dispatches on; PHOTOZOOM leads to
	 * REQEUST_CODE_CHOOSE_PHOTO through the cropping screen.
	 */
	public static int REQEUST_CODE_CHOOSE_ICON = 0x2537;
	public static int REQEUST_CODE_CHOOSE_PHOTO = 0x2538;
	public static int PHOTOZOOM = 0x2536;

	private CommCmdHandler cmdHandler = new CommCmdHandler() {

		@Override
		public void doRefresh() {
			refreshUI();
		}

		@Override
		public void doLast(int lastCmd, Object lastbCmdValObj) {
			sendCmd(lastCmd, lastbCmdValObj);
		}

		@Override
		public void doFirst(int firstCmd, Object firstCmdValObj) {
			sendCmd(firstCmd, firstCmdValObj);
		}
	};

	/**
	 * Must run before initData, which looks up the device by handle and the user by mCurIndex.
	 */
	private void getExtas() {
		Bundle b = getIntent().getExtras();
		if (null != b) {
			handle = b.getInt("handle", 0);
			// Read with getShort; Bundle returns 0 when the key is missing or holds another type.
			mCurIndex = b.getShort("index");
		}

	}

	/**
	 * Opens the add page when the user has no own entry of this type yet,
	 * otherwise the edit page.
	 * 
	 * @param type 1 finger, 2 password, 3 card
	 */
	private void gotoEditOrAddPage(int type) {
		// Credentials can only be added or edited once the user has a name, so an unnamed user
		// gets an alert and nothing opens.
		if (TextUtils.isEmpty(mCurUser.name)) {
			AlertToast.showAlert(this, getString(R.string.htl_user_edit_no_name));
			return;
		}

		boolean isAdd = false;
		switch (type) {
		case 1:
			if (finger.isEmpty()) {
				isAdd = true;
			} else if (finger.size() == 1 && mCurIndex == finger.get(0).index) {
				isAdd = true;
			}
			break;
		case 2:
			if (pwd.isEmpty()) {
				isAdd = true;
			} else if (pwd.size() == 1 && mCurIndex == pwd.get(0).index) {
				isAdd = true;
			}
			break;
		case 3:
			if (card.isEmpty()) {
				isAdd = true;
			} else if (card.size() == 1 && mCurIndex == card.get(0).index) {
				isAdd = true;
			}
			break;

		default:
			break;
		}

		// The edit class given here is always replaced by setClass below; both target pages
		// receive the same three extras.
		Intent i = new Intent(this, HutlonLockEditActivity.class);
		i.putExtra("handle", handle);
		i.putExtra("userIndex", mCurIndex);
		i.putExtra("type", type);
		if (isAdd) {
			i.setClass(this, HutlonLockAddActivity.class);
		} else {
			i.setClass(this, HutlonLockEditActivity.class);
		}
		startActivity(i);
	}

	/**
	 * Returns true only when the handle resolves to a Slave whose rfdev is a Hutlon lock with
	 * private data. A true result does not ensure mCurUser was found, which is why callers check
	 * it separately.
	 */
	private boolean initData() {
		boolean res = false;
		obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		if (null != obj && obj instanceof Slave) {
			mSn = obj.sn;
			Slave s = (Slave) obj;
			HtlUserManageStat[] info = null;
			if (null != s && null != s.rfdev && s.rfdev.dev_priv_data != null) {
				if (s.rfdev.dev_type == RFDevStatu.D_T_HTLLOCK) {
					info = ((HtlLockInfo) s.rfdev.dev_priv_data).user_manage;
				}
			}

			if (info != null) {
				mCurLockInfo.clear();
				for (int i = 0; i < info.length; i++) {
					// create_id 0 marks an unused slot, so such entries are skipped even if their
					// index matches.
					if (info[i].create_id != 0) {
						if (info[i].index == mCurIndex) {
							mCurUser = info[i];
							mCurLockInfo.add(info[i]);
						} else if (info[i].pindex == mCurIndex) {
							mCurLockInfo.add(info[i]);
						}
					}
				}
				res = true;
			}
		}

		return res;
	}

	private void initPassword() {
		finger.clear();
		pwd.clear();
		card.clear();
		// Sorting before the split keeps each list in createIdCompator order, since items are
		// appended in iteration order.
		Collections.sort(mCurLockInfo, HtlHelper.createIdCompator);
		for (HtlUserManageStat stat : mCurLockInfo) {
			String name = HtlHelper.getLockDesc(this, stat.create_id);
			// The credential type sits in the bits above bit 12. For example, create_id 0x2003 >>
			// 12 = 2 goes to the password list. Types other than 1, 2 and 3 are dropped.
			switch (stat.create_id >> 12) {
			case 1:
				finger.add(new PassWordInfo(name, stat.index));
				break;
			case 2:
				pwd.add(new PassWordInfo(name, stat.index));
				break;
			case 3:
				card.add(new PassWordInfo(name, stat.index));
				break;
			default:
				break;
			}
		}

		// Each adapter is built once on the first call; later calls only notify, because the
		// backing list object is the same one.
		if (mPwdAdaper == null) {
			mPwdAdaper = new ArrayAdapter<PassWordInfo>(this, R.layout.item_pwd_list, pwd);
			lvPwd.setAdapter(mPwdAdaper);
		} else {
			mPwdAdaper.notifyDataSetChanged();
		}

		// Footer reads "add" under the same condition that makes gotoEditOrAddPage open the add
		// page, and "edit" otherwise.
		if (pwd.isEmpty() || (pwd.size() == 1 && mCurIndex == pwd.get(0).index)) {
			modifyListFooterText(mLlPwdFooter, getString(R.string.common_add));
		} else {
			modifyListFooterText(mLlPwdFooter, getString(R.string.common_edit));
		}

		if (mFingerAdaper == null) {
			mFingerAdaper = new ArrayAdapter<PassWordInfo>(this, R.layout.item_pwd_list, finger);
			lvFinger.setAdapter(mFingerAdaper);
		} else {
			mFingerAdaper.notifyDataSetChanged();
		}

		if (finger.isEmpty() || (finger.size() == 1 && mCurIndex == finger.get(0).index)) {
			modifyListFooterText(mLlFingerFooter, getString(R.string.common_add));
		} else {
			modifyListFooterText(mLlFingerFooter, getString(R.string.common_edit));
		}

		if (mCardAdaper == null) {
			mCardAdaper = new ArrayAdapter<PassWordInfo>(this, R.layout.item_pwd_list, card);
			lvCard.setAdapter(mCardAdaper);
		} else {
			mCardAdaper.notifyDataSetChanged();
		}

		if (card.isEmpty() || (card.size() == 1 && mCurIndex == card.get(0).index)) {
			modifyListFooterText(mLlCardFooter, getString(R.string.common_add));
		} else {
			modifyListFooterText(mLlCardFooter, getString(R.string.common_edit));
		}
	}

	/**
	 * List row for one credential. ArrayAdapter shows it through toString, which returns the
	 * description from HtlHelper.getLockDesc.
	 */
	public class PassWordInfo implements Comparable<PassWordInfo> {
		public PassWordInfo(String name, short index) {
			this.name = name;
			this.index = index;
		}

		public String name;
		public short index;

		@Override
		public int compareTo(PassWordInfo another) {
			// Both shorts widen to int before subtracting, so the difference cannot overflow; e.g.
			// 3 - 10 = -7 orders index 3 first.
			return index - another.index;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * Requires both mCurUser and obj to be non-null; refreshUI calls it only after checking
	 * mCurUser.
	 */
	private void initView() {
		doorNotify.setChecked(!mCurUser.is_close_stat_reminder);

		HtlHelper.setUserProtrait(this, obj.sn, mCurUser.pic_id, userIcon);
		userNickName.setText(HtlHelper.getUserShowName(application, mCurUser));
	}

	/**
	 * Looks up the sub-views, tints the three category icons with main_blue and registers clicks
	 * for the portrait, name and checkbox. All three footers are inflated from the same layout;
	 * each click passes its own type code (2 password, 1 finger, 3 card) to gotoEditOrAddPage.
	 */
	@Override
	protected void initSubView() {
		super.initSubView();
		doorNotify = (CheckBox) subFindViewById(R.id.checkbox_user_notify_openclosedoor);
		userIcon = (ImageView) subFindViewById(R.id.user_detail_icon);
		userNickName = (TextView) subFindViewById(R.id.user_detail_name);
		lvPwd = (ListView) subFindViewById(R.id.user_detail_lv_pwd);
		lvFinger = (ListView) subFindViewById(R.id.user_detail_lv_finger);
		lvCard = (ListView) subFindViewById(R.id.user_detail_lv_card);
		categoryCard = (ImageView) subFindViewById(R.id.htl_user_detail_card);
		categoryFinger = (ImageView) subFindViewById(R.id.htl_user_detail_finger);
		categoryPwd = (ImageView) subFindViewById(R.id.htl_user_detail_pwd);

		main_color = getResources().getColor(R.color.main_blue);
		categoryCard.setColorFilter(main_color);
		categoryFinger.setColorFilter(main_color);
		categoryPwd.setColorFilter(main_color);

		setSubViewOnClickListener(userIcon);
		setSubViewOnClickListener(userNickName);
		setSubViewOnClickListener(doorNotify);

		mLlPwdFooter = (LinearLayout) View.inflate(this, R.layout.htl_user_detail_footer, null);
		mLlFingerFooter = (LinearLayout) View.inflate(this, R.layout.htl_user_detail_footer, null);
		mLlCardFooter = (LinearLayout) View.inflate(this, R.layout.htl_user_detail_footer, null);

		mLlPwdFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoEditOrAddPage(2);
			}
		});
		mLlFingerFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoEditOrAddPage(1);
			}
		});
		mLlCardFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoEditOrAddPage(3);
			}
		});

		lvPwd.addFooterView(mLlPwdFooter);
		lvFinger.addFooterView(mLlFingerFooter);
		lvCard.addFooterView(mLlCardFooter);
	}

	/**
	 * The view must contain a Button with id btn_htl_lock_edit_add, as every footer inflated in
	 * initSubView does.
	 */
	private void modifyListFooterText(View v, String text) {
		Button b = (Button) v.findViewById(R.id.btn_htl_lock_edit_add);
		b.setText(text);
	}

	/**
	 * initData reassigns obj, so checkStatus runs with the fresh device whenever one was found,
	 * even if it is not a lock or has no matching user.
	 */
	private void refreshUI() {
		if (initData()) {
			initPassword();
			if (null != mCurUser) {
				initView();
			}
		}

		if (null != obj) {
			checkStatus(0, handle, obj);
		}
	}

	/**
	 * The obj parameter shadows the field of the same name and carries the value given to
	 * onHappened.
	 */
	private void sendCmd(int cmdCode, Object obj) {
		switch (cmdCode) {
		case CMD_REMIND:
			// Sends the current checkOpendoor for this user; the UI is corrected by the refresh
			// after the reminder OK or FAILED event.
			CLib.clHtlUserManagerSetRemind(handle, checkOpendoor, mCurUser.index);
			break;
		case CMD_SET_NAME:
			HtlUserMangeNameParam param = new HtlUserMangeNameParam();
			param.index = mCurUser.index;
			param.name = obj.toString();
			CLib.ClHtlUserManageSetName(handle, param);
			// The local name is updated immediately after the request, so the next rename dialog
			// is prefilled with it before the lock confirms.
			mCurUser.name = obj.toString();
			break;
		case CMD_MODIFY_PORTRAIT:
			try {
				// Only changes the displayed icon, using the index from the picker;
				// onActivityResult has already range-checked it against HtlHelper.icons. A value
				// that does not parse as an integer is logged and ignored.
				userIcon.setImageResource(HtlHelper.icons[Integer.valueOf(obj.toString())]);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Login state changes re-fetch the device and pass the event to checkStatus. UE_INFO_MODIFY
	 * goes through doCmdRefresh, and each lock result event refreshes at once and shows a toast
	 * for success or failure.
	 */
	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		Log.Activity.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, err_no=%d", event, obj_handle, err_no));
		super.CallbackHandler(event, obj_handle, err_no);
		switch (event) {
		case CLib.UE_LOGOUT:
		case CLib.UE_LOGIN_OFFLINE:
		case CLib.UE_LOGIN_ONLINE:
		case CLib.UE_LOGIN_ERROR:
			obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
			if (null != obj) {
				checkStatus(event, obj_handle, obj);
			}
			break;
		case CLib.UE_INFO_MODIFY:
			cmdHandler.doCmdRefresh();
			break;
		case CLib.SAE_HTLLOCK_SET_NAME_OK:
			cmdHandler.doRefreshNow();
			AlertToast.showShortAlert(this, getResources().getString(R.string.name_change_ok));
			break;
		case CLib.SAE_HTLLOCK_SET_NAME_FAILED:
			cmdHandler.doRefreshNow();
			AlertToast.showShortAlert(this, getResources().getString(R.string.name_change_fail));
			break;
		case CLib.SAE_HTLLOCK_SET_PIC_OK:
			cmdHandler.doRefreshNow();
			AlertToast.showShortAlert(this, getResources().getString(R.string.icon_change_ok));
			break;
		case CLib.SAE_HTLLOCK_SET_PIC_FAILED:
			cmdHandler.doRefreshNow();
			AlertToast.showShortAlert(this, getResources().getString(R.string.icon_change_fail));
			break;
		case CLib.SAE_HTLLOCK_SET_REMINDER_ONOFF_OK:
			cmdHandler.doRefreshNow();
			AlertToast.showShortAlert(this, getResources().getString(R.string.opendoor_remind_change_ok));
			break;
		case CLib.SAE_HTLLOCK_SET_REMINDER_ONOFF_FAILED:
			cmdHandler.doRefreshNow();
			AlertToast.showShortAlert(this, getResources().getString(R.string.opendoor_remind_change_fail));
			break;
		case CLib.SAE_HTLLOCK_SET_UNBIND_OK:
			cmdHandler.doRefreshNow();
			AlertToast.showAlert(this, getString(R.string.htl_tip_unbind_success));
			break;
		case CLib.SAE_HTLLOCK_SET_UNBIND_FAILED:
			cmdHandler.doRefreshNow();
			AlertToast.showAlert(this, getString(R.string.htl_tip_unbind_fail));
			break;
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View view) {
		super.baseViewOnClickListerCallBack(view);
		int id = view.getId();
		if (id == R.id.checkbox_user_notify_openclosedoor) {
			// The click has already toggled the box, so this reads the new state and sends its
			// inverse.
			checkOpendoor = !doorNotify.isChecked();
			cmdHandler.onHappened(CMD_REMIND, checkOpendoor);
		} else if (id == R.id.user_detail_icon) {
			showUserIconChooseDialog();
		} else if (id == R.id.user_detail_name) {
			showModifyNameDialog();
		}
	}

	/**
	 * Offers the built-in icon set or the gallery. The tapped item is matched by its text against
	 * the same string resources, not by position, so the labels must stay distinct.
	 */
	private void showUserIconChooseDialog() {
		StripDialog dialog = new StripDialog(this);
		dialog.setItems(new String[]{ getString(R.string.system_icon), getString(R.string.album_icon) });
		dialog.setOnClickListener(new StripDialog.ItemOnClickListener() {

			@Override
			public void onItemClick(StripDialog dialog, String string, int position) {
				if (string.equals(getString(R.string.system_icon))) {
					dialog.dismiss();
					Intent intent = new Intent(UserDetailsActivity.this, UserIconChooseactivity.class);
					intent.putExtra("index", mCurUser.index);
					intent.putExtra("handle", handle);
					intent.putExtra("pic_id", mCurUser.pic_id);
					startActivityForResult(intent, REQEUST_CODE_CHOOSE_ICON);
				} else if (string.equals(getString(R.string.album_icon))) {
					dialog.dismiss();
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startActivityForResult(intent, PHOTOZOOM);
				}
			}
		});
		dialog.show();
	}

	/**
	 * Every branch runs inside one try block, so any exception, such as a null mCurUser or a
	 * failed cursor query, is logged and the result is dropped.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if (requestCode == REQEUST_CODE_CHOOSE_ICON) {
				// The icon picker returns its choice in resultCode. Nothing happens when it equals
				// the current pic_id or is 65535. For example, pic_id 3 and result 5, with at
				// least six icons, sends CMD_MODIFY_PORTRAIT with 5.
				if (resultCode != mCurUser.pic_id && resultCode != 65535) {
					if (resultCode >= 0 && resultCode < HtlHelper.icons.length) {
						cmdHandler.onHappened(CMD_MODIFY_PORTRAIT, resultCode);
						HtlHelper.is_need_force_refresh_user = true;
						Log.Activity.e("resultCode = " + resultCode);
					}
				}
			} else if (requestCode == PHOTOZOOM) {

				if (null != data) {
					Uri uri = data.getData();
					String path = null;
					// On SDK 19 and newer the path comes from UriTools.getPath; older versions
					// read the DATA column through managedQuery.
					if (isKitKat) {
						path = UriTools.getPath(UserDetailsActivity.this, uri);
					} else {
						Cursor cursor = this.managedQuery(uri, new String[]{ MediaStore.Images.Media.DATA }, null, null, null);
						int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						path = cursor.getString(column_index);
					}
					// Hands the file to the cropping screen along with sn, user index and handle;
					// its result comes back as REQEUST_CODE_CHOOSE_PHOTO.
					Intent intent = new Intent(this, PhotoIconCutActivity.class);
					intent.putExtra("sn", mSn);
					intent.putExtra("index", mCurUser.index);
					intent.putExtra("path", path);
					intent.putExtra("handle", handle);
					startActivityForResult(intent, REQEUST_CODE_CHOOSE_PHOTO);
				}
			} else if (requestCode == REQEUST_CODE_CHOOSE_PHOTO) {
				// 0 is RESULT_CANCELED, and 65535 is treated as no result as well, matching the
				// icon branch.
				if(resultCode != 0 && resultCode != 65535){
					if(resultCode == Activity.RESULT_OK){
						
						if(null != data && null != data.getExtras()){
							String path = data.getExtras().getString("path");
							Log.Activity.d("path:" + path);
							// The cropped file is decoded at 300 by 300 for display, then the file
							// itself is uploaded under the user's current pic_id.
							Bitmap bm = HtlHelper.convertToBitmap(path, 300, 300);
							userIcon.setImageBitmap(bm);

							HtlHelper.postUserProtrait(obj.sn, mCurUser.pic_id, new File(path));
							HtlHelper.is_need_force_refresh_user = true;
						}
					}
				}
				
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.Activity.e("hutlon happend exception :" + e.getMessage());
		}
	}

	/**
	 * Older rename dialog built on CustomDialog; it applies the same trim, empty-name alert and
	 * CMD_SET_NAME flow as showModifyNameDialog.
	 */
	@Deprecated
	private void showNameChangeDialog() {
		CustomDialog dialog = new CustomDialog(this);
		dialog.setTitleLineVisible(false);
		dialog.setBtnTextColor(getResources().getColor(R.color.strip_text));
		View view = View.inflate(this, R.layout.dialog_alter_name, null);
		final EditText et_nickname = (EditText) view.findViewById(R.id.user_detail_alter_name);
		et_nickname.setSingleLine(true);
		mModifyLastName = TextUtils.isEmpty(mCurUser.name) ? "" : mCurUser.name;
		et_nickname.setText(mModifyLastName);
		et_nickname.setSelection(mModifyLastName.length());
		dialog.setView(view);
		dialog.setDialogLineColor(getResources().getDrawable(R.drawable.dialog_line));
		dialog.setPositiveButton(getResources().getString(R.string.common_ok), new CustomDialogInterface.OnClickListener() {

			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence password) {
				String name = et_nickname.getText().toString().trim();
				if (!TextUtils.isEmpty(name)) {
					userNickName.setText(name);
					cmdHandler.onHappened(CMD_SET_NAME, name);
					HtlHelper.is_need_force_refresh_user = true;
				} else {
					AlertToast.showAlert(UserDetailsActivity.this, getString(R.string.htl_user_name_empty));
				}

			}
		});
		dialog.setNegativeButton(getResources().getString(R.string.common_cancle), null);
		dialog.show();


		// The length watcher is attached only after show, so it checks edits typed after that
		// point.
		EditTextWatcher etwopath_name = new EditTextWatcher(MAX_USER_NAME);
		etwopath_name.setEditText(et_nickname, getString(R.string.edt_nickname_long));
		et_nickname.addTextChangedListener(etwopath_name);
	}

	/**
	 * The displayed name is set at once, before the lock replies. The SET_NAME OK or FAILED event
	 * then refreshes from device data, which replaces it. A blank entry only raises an alert, and
	 * the dialog closes in both cases.
	 */
	private void showModifyNameDialog() {
		int titleColor = getResources().getColor(R.color.dialog_text_gray);
		final CustomSlidDialog dialog = CustomSlidDialog.editDialog(this);
		EditTextWatcher etw = new EditTextWatcher(MAX_USER_NAME);
		etw.setEditText(dialog.getEditView(), getString(R.string.edt_nickname_long));
		dialog.addEditTextWatcher(etw);
		mModifyLastName = TextUtils.isEmpty(mCurUser.name) ? "" : mCurUser.name;
		dialog.setEditText(mModifyLastName);
		
		dialog.setTitleTextColor(titleColor);
		dialog.setButtonTextColor(getResources().getColor(R.color.strip_text));
		dialog.setEditInputType(InputType.TYPE_CLASS_TEXT);
		dialog.setEditTextColor(titleColor);
		dialog.initEditInputType();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setTitle(getString(R.string.alter_user_nickname));
		dialog.setLineColor(titleColor);
		dialog.setTitleSize(ScreenUtil.px2sp(this, getResources().getDimensionPixelSize(R.dimen.text_size_big)),2);
		dialog.setDialogBackgound(getResources().getDrawable(R.color.white));
		dialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = dialog.getTypeString().trim();
				if (!TextUtils.isEmpty(name)) {
					userNickName.setText(name);
					cmdHandler.onHappened(CMD_SET_NAME, name);
					HtlHelper.is_need_force_refresh_user = true;
				} else {
					AlertToast.showAlert(UserDetailsActivity.this, getString(R.string.htl_user_name_empty));
				}
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton(getString(R.string.common_cancle), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before any result reaches onActivityResult, since the field is static and
		// read there.
		isKitKat = Build.VERSION.SDK_INT >= 19;
		getExtas();
		setContentView(R.layout.page_user_details);
		// The refresh delay and slave handle are set only when the user is found; otherwise an
		// offline alert shows and the activity stays open with empty views.
		if (initData()) {
			if (null != mCurUser) {
				setTitleVisibility(true);
				setTitle(getResources().getString(R.string.user_details));
				cmdHandler.setRefreshDelayMs(10000);
				cmdHandler.setSlaveHandle(handle);
			} else {
				AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			}
		} else {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs each time the screen returns to the front, e.g. after the add, edit or cropping
		// pages, so the lists and portrait reflect changes made there.
		cmdHandler.doRefreshNow();
	}

}
