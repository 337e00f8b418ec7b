/*
 * Runs the infrared code-match flow for a smart socket and shows its progress, failure and
 * success. init reads the intent extras and resolves the device. In phone-user mode it looks the
 * device up through CLib; otherwise it takes the master device of the user found by handle. It
 * then takes the device's AirPlug and calls startMatch. From then on, CallbackHandler reacts to
 * library events: it swaps the visible panels, scales the step counts into the progress bar, and
 * reports failures with a retry button. On success it may ask about the power state, then shows a
 * success dialog that closes the setup screens. The isMatching flag gates every callback and
 * decides whether onDestroy must stop a running match.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CodeMatchState;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.dialog.CustomProgressBarDialog;

public class SmartSocketMatchActivity extends BaseActivity {
	private final String TAG = "SmartSocketMatchActivity  ";
	private TextView tvMatchFailTry;
	private RelativeLayout rlCodeMatch;
	private RelativeLayout rlCloudMatch;
	private RelativeLayout rlMatchFail;
	private ProgressBar pbMatch;
	private TextView tvMatchPercent;
	private AirPlug airPlug;
	private int dev_handle;
    private boolean isNewDev;
	/**
	 * Defaults to cloud matching; init replaces it with the "isCloudMatch" extra, and startMatch
	 * passes its negation to StartCodeMatch.
	 */
	private boolean isCloudMatch = true;
	/**
	 * True only between a successful StartCodeMatch and the next failure, success or destroy.
	 * While it is false, CallbackHandler ignores all match events.
	 */
	private boolean isMatching = false;
	/**
	 * Fixed scale of the progress bar, so the step ratio keeps three digits of precision before it
	 * is turned into a percentage.
	 */
	private final static int MAX_PROGRESS = 1000;
	private CustomProgressBarDialog pDialog = null;
	private CustomSlidDialog customDialog;
	private CustomSlidDialog cDialog;
	private final static int MATCH_CODE = 1;
	private final static int CLOUD_MATCH_WAIT_TIME_OUT = 120;
	/**
	 * Values compared with CodeMatchState.error in showMatchErrorMsg. Any other value, including 0
	 * for a null state, falls through to the generic failure text.
	 */
	private final static int ERR_CM_WAIT_IR_SINGLE = 1;
	private final static int ERR_CM_PROCESS_MATCHING = 2;
	private final static int ERR_CM_WAIT_SERVER_CODE = 3;
	private final static int ERR_CM_NO_RESULT = 4;
	private final static int ERR_CM_DEV_NET_ERROR = 5;
	private final static int ERR_CM_TO_DEV_TIME_OUT = 16;
	@Override
	public void finish() {
		super.finish();
	}
	public void onBackInMatching(){
	}
	private void dismissPDialog() {
		// pDialog is only cleared when it is showing. Below API 11 it stays null, and the null
		// check makes this call a no-op.
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
			pDialog = null;
		}
	}
	/**
	 * Static, so other screens can reuse the same error-to-message mapping with their own Context.
	 */
	public static void showMatchErrorMsg(Context context,CodeMatchState state){
		int error_cause = 0;
		if(state != null){
			error_cause = state.error;
		}
		switch(error_cause){
		case ERR_CM_WAIT_IR_SINGLE:
			AlertToast.showAlertCenter(context, context.getString(R.string.wait_ir_timeout));
			break;
		case ERR_CM_PROCESS_MATCHING:
			AlertToast.showAlertCenter(context, context.getString(R.string.process_matching));
			break;
		case ERR_CM_WAIT_SERVER_CODE:
			AlertToast.showAlertCenter(context, context.getString(R.string.wait_server_code_timeout));
			break;
		case ERR_CM_NO_RESULT:
			AlertToast.showAlertCenter(context, context.getString(R.string.no_result));
			break;
		case ERR_CM_DEV_NET_ERROR:
			AlertToast.showAlertCenter(context, context.getString(R.string.dev_not_connect_server));
			break;
		case ERR_CM_TO_DEV_TIME_OUT:
			AlertToast.showAlertCenter(context, context.getString(R.string.dev_net_err));
			break;
		default:
			AlertToast.showAlertCenter(context, context.getString(R.string.match_fail));
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smart_comfig);
		AppStyleManager.setProgressBarStyle(this, pbMatch);
		init();
	}

	private void initView() {
		pbMatch.setMax(MAX_PROGRESS);
		pbMatch.setProgress(0);
		// In cloud mode only the cloud panel is shown here. The code-match panel appears later,
		// when SAE_CODE_MATCH_DEV_RECV_CODE arrives.
		if (isCloudMatch) {
			rlCloudMatch.setVisibility(View.VISIBLE);
			rlMatchFail.setVisibility(View.GONE);
			tvMatchFailTry.setVisibility(View.GONE);
			rlCodeMatch.setVisibility(View.GONE);
		} else {
			initMatchProgress();
		}
	}

	private void handleProgressBar(CodeMatchState state) {
		if (state != null) {
			int cur_step = state.cur_step;
			int max_step = state.max_step;
			// A zero max_step is skipped to avoid dividing by zero, so the bar keeps its last
			// value.
			if (max_step != 0) {
				// Integer division truncates. For example, cur_step 3 and max_step 8 give 3*1000/8
				// = 375, so the bar is set to 375 of 1000.
				int progress = cur_step * MAX_PROGRESS / max_step;
				pbMatch.setProgress(progress);
				// Continuing the example, 375*100/1000 = 37, so "37%" is shown rather than 37.5.
				int percent = progress * 100 / MAX_PROGRESS;
				tvMatchPercent.setText(percent + "%");
			}
		}
	}
	
	private void finishAllMatchPage() {
	    // Closes the earlier setup screens, so the flow does not return to them after matching.
	    ActivityManagement.getInstance().finishActivity(SmartSocketEditInfoActivity.class);
	    ActivityManagement.getInstance().finishActivity(SwitchSocketTypeActivity.class);
	    // A newly configured device opens its tab page, and is_from_list is set to the opposite of
	    // phone-user mode. An existing device instead gets a broadcast carrying panType 0, and the
	    // current screen finishes either way.
	    if (isNewDev) {
	        Intent intent = new Intent();
	        Bundle bundle = new Bundle();
            bundle.putInt("handle", dev_handle);
            bundle.putBoolean("is_from_list", !isPhoneUser);
            intent.putExtras(bundle);
            intent.setClass(this, AirPlugTabActivity.class);
            startActivity(intent);
	    	}else {

                Intent intent = new Intent("broadcast_whether_update_pan_type");
                intent.putExtra("panType", (byte) 0);
                sendBroadcast(intent);
            }
        finish();
    }

    private void matchSuccess() {
        if (customDialog != null) {
            customDialog.dismiss();
        }
        // Cleared before stopMatch, so onDestroy will not stop the match a second time and later
        // callbacks are dropped.
        isMatching = false;
        stopMatch();
        showSuccessDialog();
        // User data is saved only outside phone-user mode, matching init's UserManager lookup
        // path.
        if (!isPhoneUser) {
            storeDev();
        }
    }

    private void setAirStatus() {
        // A null state counts as success. When flag is 1, the user must pick the power state
        // before matchSuccess runs; any other flag goes straight to success.
        if (airPlug.GetCodeMatchState() == null) {
            matchSuccess();
        } else if (1 == airPlug.GetCodeMatchState().flag) {
            View tipsView = getLayout(R.layout.pop_tips_smart_match);

            final CustomSlidDialog clDialog = CustomSlidDialog.msgDefualtDialog(this);
            // Dialog height is three 56dp rows, converted to pixels for this screen.
            int height = ScreenUtil.dp2px(this, 56.0f) * 3;
            clDialog.setDialogRealHeight(height);
            clDialog.setTitle(getString(R.string.smart_match_same_power_title));
            clDialog.setContentView(tipsView);
            clDialog.setCanceledOnTouchOutside(false);
            clDialog.setPositiveButton(getString(R.string.smart_match_set_power_on), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    clDialog.dismiss();
                    // Both buttons send the chosen on/off state to the library and log its return
                    // code, then finish through matchSuccess whatever that code is.
                    int iret = CLib.ClAcModifyMatchOnoffStatus(dev_handle, true);
                    Log.Activity.d("ClAcModifyMatchOnoffStatus:" + iret);
                    matchSuccess();
                }
            });
            clDialog.setNegativeButton(getString(R.string.smart_match_set_power_off), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    clDialog.dismiss();
                    int iret = CLib.ClAcModifyMatchOnoffStatus(dev_handle, false);
                    Log.Activity.d("ClAcModifyMatchOnoffStatus:" + iret);
                    matchSuccess();
                }
            });
            clDialog.show();
        } else {
            matchSuccess();
        }
    }
	@Override
	protected void CallbackHandler(int msgType, int arg1, int arg2) {
		super.CallbackHandler(msgType, arg1, arg2);
		if(!isMatching){
			return ;
		}
		switch (msgType) {
		case CLib.SAE_CODE_MATCH_DEV_READY_OK:
			dismissPDialog();
			initView();
			break;
		case CLib.SAE_CODE_MATCH_DEV_RECV_CODE:
			dismissPDialog();
			initMatchProgress();
			break;
		case CLib.SAE_CODE_MATCH_STAT_MODIFY:
			handleProgressBar(airPlug.GetCodeMatchState());
			break;
		case CLib.SAE_CODE_MATCH_START_FAILED:
		case CLib.SAE_CODE_MATCH_STOP_FAILED:
		case CLib.SAE_CODE_MATCH_FAILED:
			// The state is read before stopMatch and is then used to pick the error message.
			CodeMatchState state  = airPlug.GetCodeMatchState();
			stopMatch();
			showMatchErrorMsg(getBaseContext(),state);
			matchFail();
			break;
		case CLib.SAE_CODE_MATCH_OK:
		    setAirStatus();
			break;
		}

	}

	private void matchFail() {
		rlMatchFail.setVisibility(View.VISIBLE);
		tvMatchFailTry.setVisibility(View.VISIBLE);
		rlCodeMatch.setVisibility(View.GONE);
		rlCloudMatch.setVisibility(View.GONE);
		isMatching = false;
		// Each failure sets a new listener, which replaces the old one. Tapping retry hides the
		// failure panel and restarts the same kind of match.
		tvMatchFailTry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rlMatchFail.setVisibility(View.GONE);
				tvMatchFailTry.setVisibility(View.GONE);
				startMatch();
			}
		});
	}

	private void showSuccessDialog() {
		rlCloudMatch.setVisibility(View.GONE);
		rlCodeMatch.setVisibility(View.GONE);
		rlMatchFail.setVisibility(View.GONE);
		tvMatchFailTry.setVisibility(View.GONE);
		// cDialog stays set while the dialog is open, and onKeyDown uses it to treat Back like the
		// OK button.
		cDialog = CustomSlidDialog.msgDefualtDialog(this);
        cDialog.setCancelable(true);
		cDialog.setTitle(getString(R.string.match_success_title));
		cDialog.setMsg(getString(R.string.match_success));
		cDialog.setCanceledOnTouchOutside(false);
		cDialog.setPositiveButton(getString(R.string.match_success_ok), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cDialog.dismiss();
				finishAllMatchPage();
				cDialog = null;
			}
		});
		cDialog.show();
	}
	@Override
	protected void initSubView() {
		super.initSubView();
		rlMatchFail = (RelativeLayout) findViewById(R.id.rl_smart_socket_match_fail);
		tvMatchFailTry = (TextView) findViewById(R.id.match_fail_try_again);
		rlCodeMatch = (RelativeLayout) findViewById(R.id.rl_all_code_match);
		pbMatch = (ProgressBar) findViewById(R.id.pb_match_progress);
		tvMatchPercent = (TextView) findViewById(R.id.tv_match_percent);
		rlCloudMatch = (RelativeLayout) findViewById(R.id.rl_cloud_match);
		AppStyleManager.setBtnClickSelectorStyle(this, (Button)tvMatchFailTry);
	}

	private void init() {
		setTitleVisibility(true);
		setTitle(getString(R.string.socket_edit));
		// Keeps the screen awake for the whole match, which can run for a long time.
		this.getWindow()
                .addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Bundle b = getIntent().getExtras();
		if (b == null) {
			AlertToast.showAlertCenter(SmartSocketMatchActivity.this, getString(R.string.error_param));
			Log.CLib.e(
                    TAG + "---> bundle == null");
			finish();
			return;
		}
		// A missing dev_handle falls back to 0, and the device lookup below then decides whether
		// the screen can continue.
		dev_handle = b.getInt("dev_handle", 0);
		isCloudMatch = b.getBoolean("isCloudMatch", true);
		isNewDev = b.getBoolean("is_new_config_dev");
		DevInfo dev_info = null;
		if (isPhoneUser) {
			dev_info = CLib.DevLookup(dev_handle);
		} else {
			UserInfo userInfo = UserManager.sharedUserManager().findUserByHandle(dev_handle);
			if (userInfo != null) {
				dev_info = userInfo.getMasterDeviceInfo();
			}
		}
		
		// Unlike the other error exits, this one goes through finishAllMatchPage. That also closes
		// the setup screens, and for a new device it opens the tab page.
		if (dev_info == null) {
			AlertToast.showAlertCenter(SmartSocketMatchActivity.this, getString(R.string.error_param));
			Log.CLib.e(
                    TAG + "---> devInfo == null");
			finishAllMatchPage();
			return;
		}
		airPlug = dev_info.airPlug;
		if (airPlug == null) {
			AlertToast.showAlertCenter(SmartSocketMatchActivity.this, getString(R.string.error_param));
			Log.CLib.e(
                    TAG + "---> airplug == null");
			finish();
			return;
		}
		startMatch();
	}
	private void initMatchProgress(){
		rlCloudMatch.setVisibility(View.GONE);
		rlMatchFail.setVisibility(View.GONE);
		tvMatchFailTry.setVisibility(View.GONE);
		rlCodeMatch.setVisibility(View.VISIBLE);
	}
	private void stopMatch() {
		dismissPDialog();
		if(airPlug!=null){
			airPlug.StopCodeMatch();
		}
	}

	private void showProgressDialog() {
		// The dialog is built only on API 11 and above. It is cancelable and is closed by
		// dismissPDialog.
		if (Build.VERSION.SDK_INT >= 11) {
			pDialog = new CustomProgressBarDialog(this);
			pDialog.setMsg(getString(R.string.prepare_data));
			pDialog.setCancelable(true);
		}
	}
	private void startMatch() {
		rlMatchFail.setVisibility(View.GONE);
		tvMatchFailTry.setVisibility(View.GONE);
		showProgressDialog();
		// The first argument is true for a non-cloud match; the second is the wait limit constant.
		// A nonzero return means the start failed: the screen closes, and isMatching stays false.
		int isSuccess = airPlug.StartCodeMatch(!isCloudMatch, CLOUD_MATCH_WAIT_TIME_OUT);
		if (isSuccess != 0) {
			AlertToast.showAlertCenter(this, getString(R.string.match_fail));
			finish();
		} else {
			isMatching = true;
		}
	}
	private void storeDev(){
		UserManager.sharedUserManager().saveAllUserInfo(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a match that is still running when the screen is destroyed, so the device is not
		// left in match mode.
		if (isMatching) {
			stopMatch();
			isMatching = false;
		}
	}


	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while the success dialog is open closes the whole flow, just like its OK button.
        // Otherwise normal key handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && cDialog != null) {
            cDialog.dismiss();
            finishAllMatchPage();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
	
}
