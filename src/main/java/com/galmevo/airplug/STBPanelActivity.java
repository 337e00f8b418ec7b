/*
 * Runs a remote-control panel for a set-top box paired with a TV. A VerticalScrollLayout shows the
 * fixed STB keys on page 0, followed by grid pages of user-defined keys, and a floating overlay
 * button opens a dialog of TV keys. Each clickable view carries an Integer tag holding a key id,
 * with TV_BIT set on TV keys, and one click callback routes every tag. A key with no learned code
 * opens KeyLearningActivity; a learned key is sent through CLib.ClRcCtrlKey. Device data is
 * reloaded in onStart and on UE_INFO_MODIFY events, and those reloads also finish the add-key flow
 * started by the name dialog.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RcFixedKeyInfo;
import com.ixnezo.clib.RcUserKeyInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.utils.widget.FloatPoint;
import com.ixnezo.utils.widget.GWDialog;
import com.ixnezo.utils.widget.PreferebceManager;
import com.ixnezo.utils.widget.VerticalScrollLayout;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.LearnGridAdapter;
import com.ixnezo.view.StripDialog;

import java.util.ArrayList;

/**
 * Every grid page's LearnGridAdapter gets this activity as its click listener, so grid taps and
 * long presses come back through onClickGrid and onLongClickGrid.
 */
public class STBPanelActivity extends BaseActivity implements LearnGridAdapter.ClickGridListener {
	private GWDialog tvDialog;
	private WindowManager wm = null;
	private WindowManager.LayoutParams wmParams = null;
	private View tvDialogView;
	private boolean isAdded = false;
	/**
	 * Counts every page in scrollLayout, including the fixed-key page 0. refreshView recomputes
	 * it, and it stays at 2 until that runs.
	 */
	private int pageCount = 2;
	private DevInfo dev = null;
	private int handle;
	private final static int ADD_KEY = 257;
	/**
	 * 0x0100 is 256, which is outside the 0–46 key ids used by the buttons, so the click switch
	 * can tell the dialog background and close icon apart from real keys.
	 */
	private final static int KEY_CONTAINER = 0x0100;
	private final static int ARROW_DOWN = 0x0400;
	/**
	 * Tags of TV dialog keys carry this bit. Clicks strip it with & ~TV_BIT, and long clicks test
	 * it to choose tv_info over stb_info. For example, the mute tag TV_BIT | 37 becomes key 37.
	 */
	private final static int TV_BIT = 1 << 28;
	private View stb_exit, stb_menu, stb_home, stb_power, stb_left, stb_right, stb_up, stb_down;
	private View stb_previous_page, stb_next_page, stb_volume_plus, stb_volume_minus;
	private View stb_channel_plus, stb_channel_minus;
	private View stb_tv_mute, stb_tv_power, tv_av, stb_tv_volume_plus, stb_tv_volume_minus;
	private View keyContainer;
	private View closeIv;
	private TextView ok;
	private LayoutInflater inflater;
	private VerticalScrollLayout scrollLayout;
	private FloatPoint floatPoint;
	private View fixKeyView;
	private View animation;
	private UserInfo user;
	/**
	 * Keys per grid page is gridRow * gridColum. gridRow comes from calcGridRow, so it is 0 until
	 * onCreate has run that.
	 */
	private int gridColum = 3;
	private int gridRow = 0;
	private static final float GRID_BUTTON_RATE = 0.6f;
	private static final float GRID_HEIGHT_RATE = 0.9f;
	private SoundUtls soundUtls;
	/**
	 * The activity height less the title bar dimension. Both calcGridRow and buildAdapter size
	 * their grids with it.
	 */
	private int gridViewHeight = 0;
	private ImageView arrowDown;
	/**
	 * Holds the name of a key the user just asked to add. Each refresh looks for a user key with
	 * this name, and onStart resets it to null.
	 */
	private String addKeyName;
	Handler mHandler = new Handler();
	private PreferebceManager mPreferenceManager = null;

	@SuppressLint("NewApi")
	@Override
	protected void CallbackHandler(int event, int arg1, int arg2) {
		// UE_INFO_MODIFY reloads the device and rebuilds the pages before handing the event to
		// checkStatus. A failed control command only shows a toast.
		Log.Activity.d("xxxddd stb event = " + event);
		switch (event) {
		case CLib.UE_INFO_MODIFY:
			refresh();
			checkStatus(event, arg1, dev);
			break;
		case CLib.SAE_COMMON_CTRL_FAILED:
			AlertToast.showAlert(getApplicationContext(), getString(R.string.stb_control_fail));
			break;
		default:
			break;
		}
	}
	

	/**
	 * Page is the scroll page index, and grid pages start at 1. allNum counts user keys plus one
	 * add slot, and the loop copies uk entries from (page-1)*split up to the smaller of the
	 * user-key count and page*split. With split 9 and 10 user keys, page 1 gets indices 0–8 and
	 * page 2 gets index 9. The last flag is true only for page pageCount-1.
	 */
	private LearnGridAdapter buildAdapter(int page) {
		int allNum = dev.airPlug.priv_rc.stb_info.user_def_key_num + 1;
		int splitCount = gridRow * gridColum;
		int index = (page - 1) * splitCount;
		LearnGridAdapter adapter = new LearnGridAdapter();
		adapter.setViewSize(width, gridViewHeight);
		adapter.setColum(gridColum);
		adapter.finishLayout(this);
		ArrayList<RcUserKeyInfo> list = new ArrayList<RcUserKeyInfo>();
		for (; index < allNum - 1 && index < (page - 1) * splitCount + splitCount; index++) {
			list.add(dev.airPlug.priv_rc.stb_info.uk[index]);
		}
		adapter.setKeyData(list, page == pageCount - 1);
		return adapter;
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		// Every view wired to this callback has an Integer tag. Keys whose case checks the TV
		// remote are sent with type 1; all others are sent with type 0 to the STB.
		int key = (Integer) v.getTag() & ~TV_BIT;
		switch (key) {
		case 0:
			// The check returns true only when it has started key learning. In every other case,
			// including a key that findFixKey cannot find or missing remote data, the command is
			// sent.
			if (!checkTvFixKeyCode(key))
				sendCmd((byte) 0, 1);
			break;
		case 12:
			if (!checkStbFixKeyCode(key))
				sendCmd((byte) 12, 0);
			break;
		case 13:
			if (!checkStbFixKeyCode(key))
				sendCmd((byte) 13, 0);
			break;
		case 14:
			if (!checkStbFixKeyCode(key))
				sendCmd((byte) 14, 0);
			break;
		case 15:
			if (!checkStbFixKeyCode(key))
				sendCmd((byte) 15, 0);
			break;
		case 16:
			if (!checkStbFixKeyCode(key))
				sendCmd((byte) 16, 0);
			break;
		case 17:
			if (!checkStbFixKeyCode(key))
				sendCmd((byte) 17, 0);
			break;
		case 18:
			if (!checkStbFixKeyCode(key))
				sendCmd((byte) 18, 0);
			break;
		case 19:
			if (!checkStbFixKeyCode(key))
				sendCmd((byte) 19, 0);
			break;
		case 20:
			if (!checkStbFixKeyCode(key))
				sendCmd((byte) 20, 0);
			break;
		case 21:
			if (!checkStbFixKeyCode(key))
				sendCmd((byte) 21, 0);
			break;
		case 22:
			if (checkStbFixKeyCode(key)) {

			} else {
				// For key 22, the fixed keys are scanned in order. Each id 22 met before an id 28
				// sends 22, and the first id 28 sends 28 and stops the scan. With ids [22, 28],
				// both 22 and 28 are sent. An empty or null array sends 28.
				RcFixedKeyInfo[] fk = dev.airPlug.priv_rc.stb_info.fk;
				if (fk != null && fk.length > 0) {
					for (int i = 0, l = fk.length; i < l; i++) {
						Log.Activity.d("FK" + i + ":" + fk[i]);
						if (fk[i].key_id == 28) {
							sendCmd((byte) 28, 0);
							break;
						} else if (fk[i].key_id == 22) {
							sendCmd((byte) 22, 0);
						}
					}
				} else {
					sendCmd((byte) 28, 0);
				}
			}
			break;
		case 23:
			if (!checkStbFixKeyCode(key))
				sendCmd((byte) 23, 0);
			break;
		case 28:
			if (!checkStbFixKeyCode(key))
				sendCmd((byte) 28, 0);
			break;
		case 29:
			if (!checkStbFixKeyCode(key))
				sendCmd((byte) 29, 0);
			break;
		case 30:
			if (!checkStbFixKeyCode(key))
				sendCmd((byte) 30, 0);
			break;
		case 31:
			if (!checkTvFixKeyCode(key))
				sendCmd((byte) 31, 1);
			break;
		case 33:
			if (!checkTvFixKeyCode(key))
				sendCmd((byte) 33, 1);
			break;
		case 34:
			if (!checkTvFixKeyCode(key))
				sendCmd((byte) 34, 1);
			break;
		case 35:
		case 36:
			// only opens the learn page when the key has no code yet
			checkTvFixKeyCode(key);
			break;
		case 37:
			if (!checkTvFixKeyCode(key))
				sendCmd((byte) 37, 1);
			break;
		case 46:
			if (!checkStbFixKeyCode(key))
				sendCmd((byte) 46, 0);
			break;
		// Dismissing the dialog also triggers its dismiss listener, which puts the float point
		// back.
		case KEY_CONTAINER:
			dismissDialog();
			break;
		// This moves down a single page and does nothing on the last one. The page listener then
		// updates curPage and the arrow.
		case ARROW_DOWN:
			if (curPage < pageCount-1)
				scrollLayout.snapToScreen(curPage + 1);
			break;
		default:
			break;
		}
	}

	private void dismissDialog() {
		if (tvDialog != null && tvDialog.isShowing()) {
			tvDialog.dismiss();
		}
	}

	/**
	 * Starts learning, with isFixKey set to true, only when the STB remote has this fixed key and
	 * the key has no code yet. It returns whether it did so.
	 */
	private boolean checkStbFixKeyCode(int keyCode) {
		if (checkStbRcData()) {
			RcFixedKeyInfo info = dev.airPlug.findFixKey(dev.airPlug.priv_rc.stb_info.d_id, (byte) keyCode);
			if (info != null && !info.has_code) {
				enterKeyLearnPage(dev.airPlug.priv_rc.stb_info.d_id, info.key_id, true);
				return true;
			}
		}
		return false;
	}

	/**
	 * Every read of stb_info below is guarded by this null-chain check.
	 */
	private boolean checkStbRcData() {
		if (dev == null || dev.airPlug == null || dev.airPlug.priv_rc == null || dev.airPlug.priv_rc.stb_info == null) {
			return false;
		}
		return true;
	}

	/**
	 * Same as the STB check, but looks the key up on the TV remote's id.
	 */
	private boolean checkTvFixKeyCode(int keyCode) {
		if (checkTvRcData()) {
			RcFixedKeyInfo info = dev.airPlug.findFixKey(dev.airPlug.priv_rc.tv_info.d_id, (byte) keyCode);
			if (info != null && !info.has_code) {
				enterKeyLearnPage(dev.airPlug.priv_rc.tv_info.d_id, info.key_id, true);
				return true;
			}
		}
		return false;
	}

	private boolean checkTvRcData() {
		if (dev == null || dev.airPlug == null || dev.airPlug.priv_rc == null || dev.airPlug.priv_rc.tv_info == null) {
			return false;
		}
		return true;
	}

	/**
	 * The add cell reports keyId -1. Any other id is looked up among the STB user keys, and an
	 * unknown id is ignored.
	 */
	@Override
	public void onClickGrid(byte keyId) {
		if (checkStbRcData()) {
			if (keyId == -1) {
				onClickAddKey();
			} else {
				RcUserKeyInfo info = dev.airPlug.findUserKey(dev.airPlug.priv_rc.stb_info.d_id, keyId);
				if (info != null) {
					onClickNormalKey(info);
				}
			}
		}
	}

	@Override
	protected void baseViewOnLongClickListenCallBack(View v) {
		super.baseViewOnLongClickListenCallBack(v);
		// Long clicks are only registered on key buttons, so the tag is a key id, with TV_BIT for
		// dialog keys.
		final int tag = (Integer) v.getTag();
		StripDialog stripDialog = new StripDialog(this);
		stripDialog.setItems(new String[]{
			getString(R.string.stb_learn_again)
		}, new int[]{getResources().getColor(R.color.strip_text)});
		stripDialog.setOnClickListener(new StripDialog.ItemOnClickListener() {
			@Override
			public void onItemClick(StripDialog dialog, String text, int position) {
				dialog.dismiss();
				// The chosen item is matched by its label text rather than its position.
				if (text.equals(getString(R.string.stb_learn_again))) {
					if ((tag & TV_BIT) > 0) {
						if (checkTvRcData()) {
							// Re-learning runs whether or not the key already has a code. Key ids
							// up to 46 fit in a byte once TV_BIT is removed.
							enterKeyLearnPage(dev.airPlug.priv_rc.tv_info.d_id, (byte) (tag & ~TV_BIT), true);
						}
					} else {
						if (checkStbRcData()) {
							enterKeyLearnPage(dev.airPlug.priv_rc.stb_info.d_id, (byte) tag, true);
						}
					}

				}
			}
		});
		stripDialog.show();
	}

	private void onClickNormalKey(RcUserKeyInfo info) {
		if (checkStbRcData()) {
			byte rcId = dev.airPlug.priv_rc.stb_info.d_id;
			// A learned key plays the click sound and is sent straight away. An unlearned one
			// opens learning with isFixKey false.
			if (info.has_code) {
				soundUtls.playSound(1);
				CLib.ClRcCtrlKey(handle, rcId, info.key_id);
			} else {
				enterKeyLearnPage(rcId, info.key_id, false);
			}
		}
	}

	private void onClickAddKey() {
		if (checkStbRcData()) {
			// User keys are capped at 45, and the same number is formatted into the warning.
			if (dev.airPlug.priv_rc.stb_info.user_def_key_num >= 45) {
				AlertToast.showAlert(this, String.format(getString(R.string.stb_user_key_exceed), 45));
			} else {
				showKeyNameDialog(dev.airPlug.priv_rc.stb_info.d_id, (byte) -1);
			}
		}
	}

	/**
	 * keyId -1 means add. Any other id means rename, and the dialog is prefilled with that key's
	 * current name. Names are limited to 15 characters in the edit field.
	 */
	private void showKeyNameDialog(final int id, final byte keyId) {
		final CustomSlidDialog nameDialog = CustomSlidDialog.editDialog(this);
		nameDialog.setEditStyle();
		if (keyId == -1) {
			nameDialog.setTitle(getString(R.string.stb_add_key));
		} else {
			nameDialog.setTitle(getString(R.string.stb_mod_key));
			if (dev != null && dev.airPlug != null) {
				RcUserKeyInfo info = dev.airPlug.findUserKey(id, keyId);
				if (info != null) {
					nameDialog.setEditText(info.name);
				}
			}
		}
		nameDialog.setEditHintText(getString(R.string.stb_key_name_hint));
		nameDialog.setEditMaxLength(15);
		nameDialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!checkStbRcData()) {
					AlertToast.showAlert(STBPanelActivity.this, getString(R.string.rs_err_err));
				} else {
					String name = nameDialog.getTypeString().trim();
					if (name == null || name.length() == 0) {
						AlertToast.showAlert(STBPanelActivity.this, getString(R.string.stb_input_key_name));
					} else {
						if (keyId == -1) {
							// The name is stored before the request so that a later refresh can
							// find the new key by name and move on to learning it.
							STBPanelActivity.this.addKeyName = name;
							// key id 0 adds a new key
							if (CLib.ClRcModKey(handle, dev.airPlug.priv_rc.stb_info.d_id, (byte) 0, name) == CLib.RS_INVALID_PARAM) {
								AlertToast.showAlert(STBPanelActivity.this, getString(R.string.common_name_too_long));
							}
						}

						else {
							if (CLib.ClRcModKey(handle, dev.airPlug.priv_rc.stb_info.d_id, keyId, name) == CLib.RS_INVALID_PARAM) {
								AlertToast.showAlert(STBPanelActivity.this, getString(R.string.common_name_too_long));
							}
						}
						// The dialog closes whether or not the library rejected the name.
						nameDialog.dismiss();
					}
				}

			}
		});

		nameDialog.setNegativeButton(getString(R.string.common_cancle), new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				nameDialog.dismiss();
			}
		});
		nameDialog.show();
	}

	/**
	 * isEnterLearnPage stops a second KeyLearningActivity from starting until onResume clears it.
	 * This matters because refresh can call this again on each info event while an add is pending.
	 */
	private void enterKeyLearnPage(byte rcId, byte keyId, boolean isFixKey) {
		if (!isEnterLearnPage) {
			isEnterLearnPage = true;
			Intent intent = new Intent();
			intent.putExtra("handle", handle);
			intent.putExtra("rc_id", rcId);
			intent.putExtra("key_id", keyId);
			intent.putExtra("fix_key", isFixKey);
			intent.setClass(STBPanelActivity.this, KeyLearningActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * isAdded tracks whether the overlay is attached, so removeView and addView are never repeated
	 * on the window manager.
	 */
	public void removeFloatPoint() {
		if (isAdded) {
			wm.removeView(floatPoint);
			isAdded = false;
		}
	}

	public void showFloatPoint() {
		// While the TV dialog is showing, the overlay stays hidden. The dialog's dismiss listener
		// calls this again to restore it.
		if (!isAdded && !tvDialog.isShowing()) {
			wm.addView(floatPoint, CLibApplication.getInstance().getWindowParams());
			isAdded = true;
		}
	}

	private View.OnClickListener floatPointClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			soundUtls.playSound(1);
			if (checkTvRcData()) {
				// An unmatched TV remote opens the match page with type 1 instead of the key
				// dialog.
				boolean isMatched = dev.airPlug.priv_rc.tv_info.is_matched;
				if (!isMatched) {
					UIHelper.showRcMatchPage(STBPanelActivity.this, (byte) 1, dev.airPlug.priv_rc.tv_info.d_id, handle);
				} else {
					showTvDialog();
				}
			}

		}
	};

	private void initFloatPoint() {
		floatPoint = new FloatPoint(this);
		floatPoint.setBackgroundResource(R.drawable.stb_tv);
		floatPoint.setText(R.string.stb_tv);
		floatPoint.setTextColor(getResources().getColor(R.color.main_blue));
		floatPoint.setGravity(Gravity.CENTER);
		floatPoint.setOnClickListener(floatPointClick);
		// "window" is the string value of Context.WINDOW_SERVICE.
		wm = (WindowManager) getApplicationContext().getSystemService("window");
		wmParams = ((CLibApplication) getApplication()).getWindowParams();
		wmParams.type = WindowManager.LayoutParams.TYPE_PHONE; // 设置window type
		wmParams.format = PixelFormat.RGBA_8888; // 设置图片格式，效果为背景透明
		// Together these flags keep the overlay from taking focus and let touches outside it reach
		// the windows below.
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		// The overlay starts at the position saved in preferences, so mPreferenceManager must
		// already exist when this runs.
		wmParams.x = (int) mPreferenceManager.getFloatX();
		wmParams.y = (int) mPreferenceManager.getFloatY();

		// The overlay is a square one sixth of the screen width, for example 180 by 180 on a
		// screen 1080 wide.
		wmParams.width = ScreenUtil.getScreenWidth() / 6;
		wmParams.height = ScreenUtil.getScreenWidth() / 6;
	}

	private void initTvDialog() {
		tvDialog = new GWDialog(this, R.style.dialog);
		tvDialog.setCanceledOnTouchOutside(true);
		tvDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_stb_tv, null);
		keyContainer = tvDialogView.findViewById(R.id.keyContainer);
		keyContainer.setTag(KEY_CONTAINER);
		closeIv = (ImageView) tvDialogView.findViewById(R.id.closeIv);
		closeIv.setTag(KEY_CONTAINER);
		stb_tv_mute = tvDialogView.findViewById(R.id.stb_tv_mute);
		stb_tv_mute.setTag(TV_BIT | 37);
		stb_tv_power = tvDialogView.findViewById(R.id.stb_tv_power);
		// Power's tag is TV_BIT with no key bits, so it reaches case 0 and is sent to the TV as
		// key 0.
		stb_tv_power.setTag(TV_BIT);
		tv_av = tvDialogView.findViewById(R.id.tv_av);
		tv_av.setTag(TV_BIT | 31);
		stb_tv_volume_plus = tvDialogView.findViewById(R.id.stb_tv_volume_plus);
		stb_tv_volume_plus.setTag(TV_BIT | 33);
		stb_tv_volume_minus = tvDialogView.findViewById(R.id.stb_tv_volume_minus);
		stb_tv_volume_minus.setTag(TV_BIT | 34);
		setOnClickListner(keyContainer, closeIv, stb_tv_mute, stb_tv_power, tv_av, stb_tv_volume_plus,
				stb_tv_volume_minus);
		setOnLongClickListner(stb_tv_mute, stb_tv_power, tv_av, stb_tv_volume_plus, stb_tv_volume_minus);
		
		tvDialog.setContentView(tvDialogView);
		// The show and dismiss listeners toggle the overlay, so the float point and the TV dialog
		// are never on screen together.
		tvDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface arg0) {
				removeFloatPoint();
			}
		});
		tvDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				showFloatPoint();
			}
		});
	}

	private void showTvDialog() {
		// The dialog is built lazily here in case initSubView has not created it yet.
		if (tvDialog == null) {
			initTvDialog();
		}
		if (!tvDialog.isShowing()) {
			// getLocationOnScreen then writes the overlay's x and y into the first two slots
			// again. The dialog is a square three quarters of the screen width, for example 810 on
			// a width of 1080.
			int[] location = getLocation(floatPoint);
			floatPoint.getLocationOnScreen(location);
			tvDialog.showDialog(location[0], location[1], ScreenUtil.getScreenWidth() * 3 / 4,
					ScreenUtil.getScreenWidth() * 3 / 4);
		}
	}

	/**
	 * Returns {x, y, width, height}. The size comes from measuring with UNSPECIFIED specs, so it
	 * is the view's wanted size, not its laid-out size.
	 */
	public int[] getLocation(View view) {
		int[] location = new int[4];
		int[] xy = new int[2];
		view.getLocationOnScreen(xy);
		location[0] = xy[0];
		location[1] = xy[1];
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		location[2] = view.getMeasuredWidth();
		location[3] = view.getMeasuredHeight();

		return location;
	}

	/**
	 * Zero-based index of the visible page, where 0 is the fixed-key page. Only the scroll page
	 * listener changes it.
	 */
	private int curPage = 0;

	@Override
	protected void initSubView() {
		super.initSubView();
		initFloatPoint();
		initTvDialog();
		scrollLayout = (VerticalScrollLayout) findViewById(R.id.scrollView);
		scrollLayout.setPageListener(new VerticalScrollLayout.PageListener() {
			@Override
			public void page(int which) {
				curPage = which;
				refreshArrowDown();
			}
		});
		inflater = LayoutInflater.from(getApplicationContext());
		fixKeyView = inflater.inflate(R.layout.stb_fix_keys, null);
		// The fixed-key view is added as the first child before any grid pages, which is why
		// refreshView removes children starting at index 1.
		scrollLayout.addView(fixKeyView);
		stb_exit = fixKeyView.findViewById(R.id.stb_exit);
		// These tags are the key ids that the click switch dispatches on and that re-learning
		// passes to the learning page.
		stb_exit.setTag(28);
		stb_menu = fixKeyView.findViewById(R.id.stb_menu);
		stb_menu.setTag(23);
		stb_home = fixKeyView.findViewById(R.id.stb_home);
		stb_home.setTag(46);
		stb_power = fixKeyView.findViewById(R.id.stb_power);
		stb_power.setTag(12);

		ok = (TextView) fixKeyView.findViewById(R.id.ok);
		ok.setTag(21);
		stb_left = fixKeyView.findViewById(R.id.stb_left);
		stb_left.setTag(19);
		stb_up = fixKeyView.findViewById(R.id.stb_up);
		stb_up.setTag(17);
		stb_right = fixKeyView.findViewById(R.id.stb_right);
		stb_right.setTag(20);
		stb_down = fixKeyView.findViewById(R.id.stb_down);
		stb_down.setTag(18);

		stb_previous_page = fixKeyView.findViewById(R.id.stb_previous_page);
		stb_previous_page.setTag(29);
		stb_next_page = fixKeyView.findViewById(R.id.stb_next_page);
		stb_next_page.setTag(30);

		stb_volume_plus = fixKeyView.findViewById(R.id.stb_volume_plus);
		stb_volume_plus.setTag(15);
		stb_volume_minus = fixKeyView.findViewById(R.id.stb_volume_minus);
		stb_volume_minus.setTag(16);

		stb_channel_plus = fixKeyView.findViewById(R.id.stb_channel_plus);
		stb_channel_plus.setTag(13);
		stb_channel_minus = fixKeyView.findViewById(R.id.stb_channel_minus);
		stb_channel_minus.setTag(14);

		arrowDown = (ImageView) findViewById(R.id.pushIv);
		// The arrow gets a click listener but no long-click listener, so its ARROW_DOWN tag never
		// reaches the re-learn menu.
		arrowDown.setTag(ARROW_DOWN);

		setOnClickListner(stb_exit, stb_menu, stb_home, stb_power, ok, stb_left, stb_up, stb_right, stb_down,
				stb_previous_page, stb_next_page, stb_volume_plus, stb_volume_minus, stb_channel_plus,
				stb_channel_minus,arrowDown);
		setOnLongClickListner(stb_exit, stb_menu, stb_home, stb_power, ok, stb_left, stb_up, stb_right, stb_down,
				stb_previous_page, stb_next_page, stb_volume_plus, stb_volume_minus, stb_channel_plus,
				stb_channel_minus);
		this.setErrStausClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initFloatPoint reads the saved overlay position from this manager, so it is created
		// before anything else.
		mPreferenceManager = new PreferebceManager(getApplicationContext());
		super.onCreate(savedInstanceState);
		getActivitySize();
		// calcGridRow needs gridViewHeight and the activity width, so both must be set before it
		// runs.
		gridViewHeight = height - getResources().getDimensionPixelSize(R.dimen.custom_title_size);
		calcGridRow();
		soundUtls = new SoundUtls();
		soundUtls.initRCKeySoundPool(getBaseContext());
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());

		Bundle bundle = this.getIntent().getExtras();
		// The handle from the extras selects the device for every library call, and it falls back
		// to 0 if the key is absent.
		if (bundle == null) {
			this.finish();
		} else {
			handle = bundle.getInt("handle", 0);
		}
		setContentView(R.layout.activity_stb_panel);
		setTitle(R.string.equipment_type_tvbox);
		this.setStatusErrFullScreenEnabled(true);
		addTitleButton(R.drawable.com_title_add, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickAddKey();
			}
		});
	}

	@Override
	public void onLongClickGrid(final byte keyId) {
		StripDialog stripDialog = new StripDialog(this);
		stripDialog.setItems(new String[]{
				getString(R.string.stb_mod_key),
				getString(R.string.stb_learn_again),
				getString(R.string.delete_custom_key)
				}, new int[]{
						getResources().getColor(R.color.strip_text),
						getResources().getColor(R.color.strip_text),
						getResources().getColor(R.color.red)
				});
		stripDialog.setOnClickListener(new StripDialog.ItemOnClickListener() {

			@Override
			public void onItemClick(StripDialog dialog, String text, int position) {
				// Options are matched by label. Rename reuses the name dialog, delete asks the
				// library to remove the key, and re-learn opens learning as a user key.
				dialog.dismiss();
				if (checkStbRcData()) {
					if (text.equals(getString(R.string.stb_mod_key))) {
						showKeyNameDialog(dev.airPlug.priv_rc.stb_info.d_id, keyId);
					} else if (text.equals(getString(R.string.delete_custom_key))) {
						CLib.ClRcDelKey(handle, dev.airPlug.priv_rc.stb_info.d_id, keyId);
					} else if (text.equals(getString(R.string.stb_learn_again))) {
						enterKeyLearnPage(dev.airPlug.priv_rc.stb_info.d_id, keyId, false);
					}
				} else {
					AlertToast.showAlert(STBPanelActivity.this, getString(R.string.rs_err_err));
				}

			}
		});
		stripDialog.show();
	}

	/**
	 * Builds a throwaway adapter with the same size and column count only to read how many rows
	 * fit on a page.
	 */
	private void calcGridRow() {
		LearnGridAdapter adapter = new LearnGridAdapter();
		adapter.setViewSize(width, gridViewHeight);
		adapter.setColum(gridColum);
		adapter.finishLayout(this);
		gridRow = adapter.getGridRow();
	}

	private boolean checkFloatWinEnable() {
		return MyUtils.isSupportFloatWindow(this);
	}

	private boolean isEnterLearnPage = false;

	/**
	 * The overlay is an application-level window, so it is removed while the activity is paused
	 * and restored on resume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		removeFloatPoint();
	}

	@Override
	protected void onResume() {
		super.onResume();
		showFloatPoint();
		// Returning here, for example from KeyLearningActivity, allows the learning page to be
		// opened again.
		isEnterLearnPage = false;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The float-window tip is shown at most once, since the flag is saved right after it is
		// displayed.
		if (!checkFloatWinEnable()&&!ConfigUtils.haveShowFloatTip()) {
			showFloatAlertDialog();
			ConfigUtils.setShowFloatTip();
		}
		addKeyName = null;
		refresh();
	}

	private void refresh() {
		refreshData();
		refreshView();
		// After an add succeeds, the panel snaps to the page holding the new key and opens
		// learning for the last uk entry. With split 9 and 10 user keys, the target is (10+8)/9 =
		// 2. With 9 keys, it is (9+8)/9 = 1.
		if (checkAddResult()) {
			byte user_def_key_num = dev.airPlug.priv_rc.stb_info.user_def_key_num;
			int splitCount = gridRow * gridColum;
			int target = (user_def_key_num + splitCount -1) / splitCount;
			scrollLayout.snapToScreen(target);
			enterKeyLearnPage(dev.airPlug.priv_rc.stb_info.d_id,dev.airPlug.priv_rc.stb_info.uk[dev.airPlug.priv_rc.stb_info.uk.length-1].key_id, false);
		}
	}

	/**
	 * True only when a pending name is set, the STB data is present, and a user key with that name
	 * now exists.
	 */
	private boolean checkAddResult() {
		if (addKeyName == null || addKeyName.length() == 0) {
			return false;
		}
		if(!checkStbRcData()){
			return false;
		}
		RcUserKeyInfo info = dev.airPlug.findUserKey(dev.airPlug.priv_rc.stb_info.d_id, addKeyName);
		return info != null;
	}

	private void showFloatAlertDialog() {
		final CustomSlidDialog dialog = CustomSlidDialog.msgDefualtDialog(this);
		dialog.setTitle(getString(R.string.pop_kind_remind));
		dialog.setMsg(getString(R.string.float_window_disable));
		dialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyUtils.openMiuiPermissionActivity(STBPanelActivity.this);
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

	public void refreshData() {
		// This first lookup is kept only for a non-phone user with no matching user entry.
		// Otherwise dev is replaced below, by the user's master device or by CLib.DevLookup.
		dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		byte allKeyNum = 0;
		if (dev != null && dev.airPlug != null && dev.airPlug.priv_rc != null && dev.airPlug.priv_rc.stb_info != null) {
			allKeyNum = dev.airPlug.priv_rc.stb_info.user_def_key_num;
		}
		if (!isPhoneUser) {
			user = UserManager.sharedUserManager().findUserByHandle(handle);
			if (user != null) {
				dev = user.getMasterDeviceInfo();
				// The title is the remote's name when it is non-empty, and the generic tvbox title
				// otherwise.
				if (dev != null && dev.airPlug != null && dev.airPlug.priv_rc != null && dev.airPlug.priv_rc.name != null
						&& dev.airPlug.priv_rc.name.length() > 0) {
					setTitle(dev.airPlug.priv_rc.name);
				} else {
					setTitle(R.string.equipment_type_tvbox);
				}
			}
		} else {
			dev = CLib.DevLookup(handle);
			if (dev != null && dev.airPlug != null && dev.airPlug.priv_rc != null && dev.airPlug.priv_rc.name != null
					&& dev.airPlug.priv_rc.name.length() > 0) {
				setTitle(dev.airPlug.priv_rc.name);
			} else {
				setTitle(R.string.equipment_type_tvbox);
			}

		}

	}

	private void refreshView() {
		if (checkStbRcData()) {
			int allKeyNum = dev.airPlug.priv_rc.stb_info.user_def_key_num + 1;
			int splitCount = gridRow * gridColum;
			int pageCount1 = scrollLayout.getPageCount();
			if (pageCount1 > 1) {
				// This drops every grid page from the last build, using pageCount from that build,
				// and keeps the fixed page at index 0.
				scrollLayout.removeViews(1, pageCount - 1);
			}

			// The number of grid pages is the ceiling of (user keys + 1 add slot) / split, plus
			// the fixed page. With split 9, 0 keys give 2 pages and 9 keys give 3.
			pageCount = (allKeyNum + splitCount - 1) / splitCount + 1;
			scrollLayout.setPageCount(pageCount);
			for (int i = 1; i < pageCount; i++) {
				GridView gridView = new GridView(getApplicationContext());
				gridView.setNumColumns(gridColum);
				gridView.setSelector(R.color.transparent);
				LearnGridAdapter adapter = buildAdapter(i);
				adapter.setClickListener(this);
				gridView.setAdapter(adapter);
				scrollLayout.addView(gridView);
			}
			refreshArrowDown();
		}
	}

	private void refreshArrowDown() {
		// The arrow hides only on the last page.
		if(curPage < pageCount - 1){
			arrowDown.setVisibility(View.VISIBLE);
		}else{
			arrowDown.setVisibility(View.GONE);
		}
	}

	private void sendCmd(byte keyCode, int type) {
		// A missing tv_info closes the activity even when the key is meant for the STB. Type 0
		// sends to the STB remote and type 1 to the TV remote. The click sound plays after the
		// send.
		if (dev == null || dev.airPlug == null || dev.airPlug.priv_rc == null || dev.airPlug.priv_rc.stb_info == null
				|| dev.airPlug.priv_rc.tv_info == null) {
			STBPanelActivity.this.finish();
		} else {
			byte controlId = -1;
			switch (type) {
			case 0:
				controlId = dev.airPlug.priv_rc.stb_info.d_id;
				CLib.ClRcCtrlKey(handle, controlId, keyCode);
				break;

			case 1:
				controlId = dev.airPlug.priv_rc.tv_info.d_id;
				CLib.ClRcCtrlKey(handle, controlId, keyCode);
				break;

			default:
				break;
			}

			soundUtls.playSound(1);

		}

	}
}
