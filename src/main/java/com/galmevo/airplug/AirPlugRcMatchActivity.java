/*
 * Drives a remote-control code match for the device given by the intent's handle, for a set-top
 * box when panel type is 2 and a TV otherwise. onCreate reads the extras, asks CLib to start
 * matching and marks the session active. From then on CallbackHandler routes library events:
 * progress fills the bar, a next-key event prompts for another recommended key and continues the
 * match, a failure stops matching and offers a retry, and success shows a dialog. The isMatching
 * flag is the shared state: it is set only when a start call returns RS_OK and cleared on failure,
 * success or destroy, and callbacks are ignored while it is false.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RcMatchStat;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.dialog.CustomProgressBarDialog;

public class AirPlugRcMatchActivity extends BaseActivity {
	private final String TAG = "AirPlugRcMatchActivity  ";
	/**
	 * Handle, rc id and panel type come from the intent extras and stay 0 when the extras bundle
	 * is absent; handle is passed to the device lookup and to every start, next and stop call.
	 */
	private int handle = 0;
	private AirPlug airPlug;
	private byte rCId = 0;
	private RelativeLayout rlCloudMatch;
	private RelativeLayout rlCodeMatch;
	private RelativeLayout rlMatchFail;

	private ProgressBar pbMatch;
	private TextView tvMatchPercent;
	private TextView tvMatchFailTry;
	private TextView tvMatchStartRemind;
	private TextView tvMatchingWarn;
	private TextView tvMatchingTitle;
	private ImageView imgvCurStep;
	private TextView txtvCurStep;

	/**
	 * Progress bar maximum; handleProgressBar scales cur_step/max_step onto 0..MAX_PROGRESS before
	 * deriving the whole percentage shown beside it.
	 */
	private static final int MAX_PROGRESS = 1000;
	/**
	 * True only between a start call that returned RS_OK and a failure, success or destroy.
	 */
	private boolean isMatching = false;
	private static final int MATCH_CODE = 1;
	private CustomProgressBarDialog pDialog;
	private CustomSlidDialog cDialog;
	private CustomSlidDialog customDialog;
	/**
	 * Passed as the wait limit to both ClRcStartMatch and ClRcStartNextMatch.
	 */
	private static final int CLOUD_MATCH_WAIT_TIME_OUT = 120;
	private byte panelType = 0;
	private String[] btnArray;

	/**
	 * Compared against RcMatchStat.error in showMatchErrorMsg; any other value, including 0, falls
	 * through to the generic failure toast.
	 */
	private static final int ERR_CM_WAIT_IR_SINGLE = 1;
	private static final int ERR_CM_PROCESS_MATCHING = 2;
	private static final int ERR_CM_WAIT_SERVER_CODE = 3;
	private static final int ERR_CM_NO_RESULT = 4;
	private static final int ERR_CM_DEV_NET_ERROR = 5;
	private static final int ERR_CM_TO_DEV_TIME_OUT = 16;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Extras must be read first, because refreshData looks the device up by handle.
		getExtraData();
		refreshData();
		setContentView(R.layout.activity_rc_match);
		// initPageView writes to view fields bound in initSubView, so it has to follow
		// setContentView; matching starts only after the default prompt is in place.
		initPageView();
		startMatch();
	}

	private void getExtraData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			handle = bundle.getInt("handle");
			panelType =bundle.getByte("panel_type");
			rCId = bundle.getByte("rc_id");
		}
	}
	private void refreshData() {
		DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		// airPlug stays unset when no device matches the handle.
		if (dev != null) {
			airPlug = dev.airPlug;
		}
	}

	private void initPageView() {
		// Keeps the screen on while the user waits through the match.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// panel type 2 is the set-top box remote
		if(panelType == 2){
		    setTitle(getString(R.string.airplug_rc_match_stb));
            ImageView imgv_config_img = (ImageView) findViewById(R.id.config_img);
            imgv_config_img.setImageResource(R.drawable.img_rc_config_code_match_stb);
            btnArray = getResources().getStringArray(R.array.air_plug_rc_stb_btns);
		}else {
		    setTitle(getString(R.string.airplug_rc_match_tv));
		    btnArray = getResources().getStringArray(R.array.air_plug_rc_tv_btns);
		}
		// The default prompt is set before the warning and title texts, which only swap the
		// device-type word into their resources.
		setMatchToDef();
		tvMatchingWarn.setText(mapTypeString(R.string.airplug_rcmatch_warn));
		tvMatchingTitle.setText(mapTypeString(R.string.airplug_rc_match_remind_progress));
	}

	/**
	 * Replaces each "XX" placeholder in the given string resource with the device-type word: the
	 * box word for panel type 2, the TV word otherwise.
	 */
	private String mapTypeString(int id) {
		if(panelType == 2){
		    return getString(id).replace("XX",getString(R.string.equipment_type_tvbox));
		}else{
		    return getString(id).replace("XX",getString(R.string.equipment_type_tv));
		}
	}

	/**
	 * A null stat or a max_step of 0 leaves the bar untouched, which also avoids dividing by zero.
	 * Example: cur_step 3 of max_step 8 gives progress 3000/8 = 375 and percent 375*100/1000 = 37,
	 * shown as "37%".
	 */
	private void handleProgressBar(RcMatchStat stat) {
		if (null != stat) {
			byte cur_step = stat.cur_step;
			byte max_step = stat.max_step;
			if (max_step != 0) {
				int progress = (cur_step * MAX_PROGRESS) / max_step;
				pbMatch.setProgress(progress);
				int percent = progress * 100 / MAX_PROGRESS;
				String value = percent + "%";
				tvMatchPercent.setText(value);
			}
		}
	}

	/**
	 * 设置进度条相关
	 */
	private void resetMatchView() {
		pbMatch.setMax(MAX_PROGRESS);
		pbMatch.setProgress(0);
		resetMatchProgress();
	}

	/**
	 * Shows only the all-code progress panel and hides the cloud prompt, failure panel and retry
	 * button; called when the device reports it received a code.
	 */
	private void resetMatchProgress() {
		rlCloudMatch.setVisibility(View.GONE);
		rlMatchFail.setVisibility(View.GONE);
		tvMatchFailTry.setVisibility(View.GONE);
		rlCodeMatch.setVisibility(View.VISIBLE);
	}

	private void startMatch() {
		// Clears any failure view left from an earlier attempt before starting again.
		rlMatchFail.setVisibility(View.GONE);
		tvMatchFailTry.setVisibility(View.GONE);
		showProgressDialog();
		int ret = -1;
		// A non-RS_OK return is reported at once and leads to the failure view; on RS_OK the
		// outcome arrives later through CallbackHandler.
		ret = CLib.ClRcStartMatch(handle, rCId, CLOUD_MATCH_WAIT_TIME_OUT);
		if (CLib.RS_OK != ret) {
			AlertToast.showAlertCenter(
					AirPlugRcMatchActivity.this,
					getString(R.string.match_fail));
			matchFail();
		} else {
			isMatching = true;
		}
	}

	/**
	 * Reads the match state for the callback's object handle to learn which key to ask for next,
	 * updates the prompt, shows the cloud panel and asks CLib to continue with that key id using
	 * the activity's handle. Nothing happens when no state is returned.
	 */
	private void startNextMatch(int objHandle) {
		RcMatchStat rcStat = CLib.ClRcGetMatchStat(objHandle);
		if (null != rcStat) {
			tvMatchStartRemind.setText(buildStartRemind(mapTypeString(R.string.airplug_rc_match_remind_press),rcStat.recommon_key_id));
			int  imgId = getKeyImg(rcStat.recommon_key_id);
			byte index = rcStat.recommon_key_id;
			// Out-of-range key ids fall back to the first button label here, whereas
			// buildStartRemind shows a separate fallback string for the same id.
			if(index < 0 || index >= btnArray.length){
			    index = 0;
			}
			// Keys with no icon are shown by their label text instead.
			if(imgId == 0){
			    txtvCurStep.setText(btnArray[index]);
			    txtvCurStep.setVisibility(View.VISIBLE);
			    imgvCurStep.setVisibility(View.GONE);
			}else{
			    imgvCurStep.setImageResource(imgId);
	            imgvCurStep.setVisibility(View.VISIBLE);
	            txtvCurStep.setVisibility(View.GONE);
			}
			rlCloudMatch.setVisibility(View.VISIBLE);
			rlCodeMatch.setVisibility(View.GONE);
			rlMatchFail.setVisibility(View.GONE);
			tvMatchFailTry.setVisibility(View.GONE);
			int ret = CLib.ClRcStartNextMatch(handle, rCId,
					CLOUD_MATCH_WAIT_TIME_OUT, rcStat.recommon_key_id);
			if (CLib.RS_OK != ret) {
				AlertToast.showAlertCenter(AirPlugRcMatchActivity.this,
						getString(R.string.match_fail));
				matchFail();
			} else {
				isMatching = true;
			}
		}
	}

	// maps a recommended key id to its icon; 0 means the key is shown as text
	private int getKeyImg(byte key){
	    int arrowId = 0;
	    // The id-to-icon tables differ by panel type: for the set-top box key 17 maps to the up
	    // arrow, for a TV key 25 does; ids not listed return 0.
	    if(panelType == 2){
            switch (key) {
            case 15:
                arrowId = R.drawable.stb_volume_plus;
                break;
            case 16:
                arrowId = R.drawable.stb_volume_minus;
                break;
            case 17:
                arrowId = R.drawable.stb_key_up; // 上
                break;
            case 18:
                arrowId = R.drawable.stb_key_down;
                break;
            case 19:
                arrowId = R.drawable.stb_key_left;
                break;
            case 20:
                arrowId = R.drawable.stb_key_right;
                break;
            case 22:
                arrowId = R.drawable.stb_exit;
                break;
            case 23:
                arrowId = R.drawable.stb_menu;
                break;
            case 29:
                arrowId = R.drawable.stb_previous_page;
                break;
            case 30:
                arrowId = R.drawable.stb_next_page;
                break;
            case 33:
                arrowId = R.drawable.stb_mute;
                break;
            case 46:
                arrowId = R.drawable.stb_home;
                break;
            default:
                break;
            }
	    }else{
	        switch (key) {
            case 25:
                arrowId = R.drawable.stb_key_up;
                break;
            case 26:
                arrowId = R.drawable.stb_key_down;
                break;
            case 27:
                arrowId = R.drawable.stb_key_left;
                break;
            case 28:
                arrowId = R.drawable.stb_key_right;
                break;
            case 29:
                arrowId = R.drawable.stb_menu;
                break;
            case 33:
                arrowId = R.drawable.stb_volume_plus;
                break;
            case 34:
                arrowId = R.drawable.stb_volume_minus;
                break;
            case 37:
                arrowId = R.drawable.stb_mute;
                break;
            default:
                break;
	        }
	    }
	    return arrowId;
	}
	/**
	 * Builds the prompt by replacing "YY" with the key label, or with a fallback string when keyId
	 * is outside btnArray, as with the -1 used for the default prompt. It then enlarges by 1.2 and
	 * colors red the slave_808 text and the key label, each only where found.
	 */
	private SpannableString buildStartRemind(String source,byte keyId) {
		int color = getResources().getColor(R.color.red);
		String temp = getString(R.string.slave_808);
		String keyStr ;
		if(keyId >= 0 && keyId < btnArray.length) {
		    keyStr = btnArray[keyId];
        }else {
            keyStr = getString(R.string.eq_light_switch);
        }
		source = source.replace("YY", keyStr);
		SpannableString style = new SpannableString(source);
		int start = source.indexOf(temp);
		// indexOf gives the first occurrence, so if the label text also appears earlier in the
		// template, that earlier text is the one styled.
		int keyIndex = source.indexOf(keyStr);
		if (start >= 0) {
			style.setSpan(new RelativeSizeSpan(1.2f), start, start + temp.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(new ForegroundColorSpan(color), start, start + temp.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (keyIndex >= 0) {
			style.setSpan(new RelativeSizeSpan(1.2f), keyIndex, keyIndex + keyStr.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(new ForegroundColorSpan(color), keyIndex, keyIndex + keyStr.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return style;
	}

	public void onBackInMatching() {

	}


	@Override
	public void finish() {
		super.finish();
	}

	private void finishAllMatchPage() {
	    // For the set-top box, opens its panel first when no STBPanelActivity instance is
	    // registered, then finishes this page.
	    if(panelType == 2){
	        if(ActivityManagement.getInstance().getActivityByClassName(STBPanelActivity.class) == null){
	            UIHelper.showSTBPanel(this, handle);
	        }
	    }
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// cDialog is set only by showSuccessDialog, so Back is intercepted only while the success
		// dialog exists; otherwise default handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && cDialog != null) {
			cDialog.dismiss();
			finishAllMatchPage();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Handles library events only while isMatching is true; every event is logged first.
	 */
	@Override
	protected void CallbackHandler(int messageID, final int objHandle, final int arg) {
		super.CallbackHandler(messageID, objHandle, arg);
		Log.Activity.d("ismatching=" + isMatching + " event=" + messageID + " obj_handle=" + objHandle);
		if (isMatching) {
			switch (messageID) {
			case CLib.SAE_CODE_MATCH_STAT_MODIFY:
				// Progress is read with the activity's handle, not the event's objHandle.
				RcMatchStat stat = CLib.ClRcGetMatchStat(handle);
				handleProgressBar(stat);
				break;
			case CLib.SAE_CODE_MATCH_DEV_RECV_CODE:
				// Once the device has received a code, the preparation dialog is dismissed and the
				// all-code progress panel is shown.
				dismissPDialog();
				resetMatchProgress();
				break;
			case CLib.SAE_CODE_MATCH_START_FAILED:
			case CLib.SAE_CODE_MATCH_STOP_FAILED:
			case CLib.SAE_CODE_MATCH_FAILED: {
				// The state is read before stopMatch, and its error code picks the toast text
				// before the failure view appears.
				RcMatchStat rcStat = CLib.ClRcGetMatchStat(handle);
				stopMatch();
				showMatchErrorMsg(this.getBaseContext(), rcStat);
				matchFail();
				break;
			}
			case CLib.SAE_LEARN_KEY_NEED_NEXT_KEY:
				startNextMatch(objHandle);
				break;
			// Success clears isMatching, so later events are ignored.
			case CLib.SAE_CODE_MATCH_OK:
				setAirStatus();
				break;
			}
		}
	}

	/**
	 * Static, so any context can show it. A null stat leaves error 0, which gives the generic
	 * match_fail message, as does any code not listed.
	 */
	public static void showMatchErrorMsg(Context context, RcMatchStat stat) {
		byte error = 0;
		if (null != stat) {
			error = stat.error;
		}
		switch (error) {
		case ERR_CM_NO_RESULT:
			AlertToast.showAlertCenter(context, context.getString(R.string.no_result));
			break;
		case ERR_CM_WAIT_IR_SINGLE:
			AlertToast.showAlertCenter(context, context.getString(R.string.wait_ir_timeout));
			break;
		case ERR_CM_WAIT_SERVER_CODE:
			AlertToast.showAlertCenter(context, context.getString(R.string.wait_server_code_timeout));
			break;
		case ERR_CM_TO_DEV_TIME_OUT:
			AlertToast.showAlertCenter(context, context.getString(R.string.dev_net_err));
			break;
		case ERR_CM_PROCESS_MATCHING:
			AlertToast.showAlertCenter(context, context.getString(R.string.process_matching));
			break;
		case ERR_CM_DEV_NET_ERROR:
			AlertToast.showAlertCenter(context, context.getString(R.string.dev_not_connect_server));
			break;
		default:
			AlertToast.showAlertCenter(context, context.getString(R.string.match_fail));
			break;
		}
	}

	/**
	 * Shows the failure panel and retry button and clears isMatching. The retry listener is set
	 * again on each failure; pressing it restores the default prompt and calls startMatch again.
	 */
	private void matchFail() {
		rlMatchFail.setVisibility(View.VISIBLE);
		tvMatchFailTry.setVisibility(View.VISIBLE);
		rlCodeMatch.setVisibility(View.GONE);
		rlCloudMatch.setVisibility(View.GONE);
		isMatching = false;
		tvMatchFailTry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rlCloudMatch.setVisibility(View.VISIBLE);
				rlMatchFail.setVisibility(View.GONE);
				tvMatchFailTry.setVisibility(View.GONE);
				setMatchToDef();
				startMatch();
			}
		});
	}

	/**
	 * Default prompt: the power icon instead of a text label, and a key id of -1 so
	 * buildStartRemind uses its fallback label.
	 */
	private void setMatchToDef() {
		imgvCurStep.setVisibility(View.VISIBLE);
		txtvCurStep.setVisibility(View.GONE);
		imgvCurStep.setImageResource(R.drawable.stb_power);
		tvMatchStartRemind.setText(buildStartRemind(mapTypeString(R.string.airplug_rc_match_remind_press),(byte) -1));
	}

	private void setAirStatus() {
		matchSuccess();
	}

	private void matchSuccess() {
		// Dismisses customDialog if one exists, then clears isMatching before the success dialog
		// appears.
		if (customDialog != null) {
			customDialog.dismiss();
		}
		isMatching = false;
		showSuccessDialog();
	}

	/**
	 * Hides every matching panel and shows a cancellable success dialog. Its button dismisses it,
	 * leaves through finishAllMatchPage and clears cDialog, so onKeyDown stops intercepting Back.
	 */
	private void showSuccessDialog() {
		rlCloudMatch.setVisibility(View.GONE);
		rlCodeMatch.setVisibility(View.GONE);
		rlMatchFail.setVisibility(View.GONE);
		tvMatchFailTry.setVisibility(View.GONE);
		cDialog = CustomSlidDialog.msgDefualtDialog(this);
		cDialog.setCancelable(true);
		cDialog.setTitle(getString(R.string.match_success_title));
		cDialog.setMsg(getString(R.string.match_success));
		cDialog.setCanceledOnTouchOutside(true);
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

	/**
	 * Creates a new preparation dialog on each start, replacing the previous reference.
	 */
	private void showProgressDialog() {
		pDialog = new CustomProgressBarDialog(AirPlugRcMatchActivity.this);
		pDialog.setMsg(getString(R.string.prepare_data));
		pDialog.setCancelable(true);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a match that is still running when the page is destroyed.
		if (isMatching) {
			stopMatch();
			isMatching = false;
		}
	}

	private void stopMatch() {
		dismissPDialog();
		// The return code is only logged; stopMatch does the same whatever it is.
		int ret = CLib.ClRcStopMatch(handle, rCId);
		Log.Activity.d("CLib.ClRcStopMatch ret=" + ret);
	}

	private void dismissPDialog() {
		// The reference is cleared only when the dialog was showing.
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
			pDialog = null;
		}
	}
	/**
	 * Binds the view fields used throughout. It then applies the app's main color to the
	 * current-step icon and to the icon and label circle backgrounds, and styles the retry button
	 * and the progress bar.
	 */
	@Override
	protected void initSubView() {
		super.initSubView();
		rlMatchFail = (RelativeLayout) findViewById(R.id.rl_smart_socket_match_fail);
		rlCloudMatch = (RelativeLayout) findViewById(R.id.rl_cloud_match);
		rlCodeMatch = (RelativeLayout) findViewById(R.id.rl_all_code_match);
		pbMatch = (ProgressBar) findViewById(R.id.pb_match_progress);
		tvMatchPercent = (TextView) findViewById(R.id.tv_match_percent);
		tvMatchFailTry = (TextView) findViewById(R.id.match_fail_try_again);
		tvMatchStartRemind = (TextView) findViewById(R.id.tv_cloud_matching);
		tvMatchingWarn = (TextView) findViewById(R.id.tv_match_warn);
		tvMatchingTitle = (TextView) findViewById(R.id.tv_all_cloud_matching);
		imgvCurStep = (ImageView) findViewById(R.id.imgv_rc_cur_step);
		txtvCurStep = (TextView) findViewById(R.id.txtv_rc_cur_step);
		imgvCurStep.setColorFilter(main_color);
		imgvCurStep.setBackgroundDrawable(ViewUtils.buildShapeStrokeCircleDrawable(main_color,1358954495,1.0f));
		txtvCurStep.setBackgroundDrawable(ViewUtils.buildShapeStrokeCircleDrawable(main_color,1358954495,1.0f));
		AppStyleManager.setBtnClickSelectorStyle(this,(Button) tvMatchFailTry);
		AppStyleManager.setProgressBarStyle(this,pbMatch);
	}
}
