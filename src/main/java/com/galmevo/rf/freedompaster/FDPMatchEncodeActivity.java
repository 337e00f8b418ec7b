/*
 * Drives one pairing session for the device whose handle arrives in the "handle" extra, and shows
 * its progress. onResume starts the session through the native library and onPause stops it.
 * Between those, CallbackHandler receives library events and swaps the status area between a
 * spinner, a GIF, a cloud panel and the upload, download or notify fragments. Each timed stage
 * change is delayed so that the current stage stays on screen for at least DELAY_MATCH_TIME.
 * preMatchTime, count and isMatchSucc are the state that these callbacks and the delayed runnables
 * share. A failure event hands the error code to FDPMatchFailActivity, and success may open the
 * orientation adjustment screen; either way this activity then finishes.
 */
package com.galmevo.rf.freedompaster;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RfWukongPair;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.RFWuKongDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CloudMatchPanel;
import com.ixnezo.view.CustomRotateLoadingView;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.GifMovieView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class FDPMatchEncodeActivity extends BaseActivity {
	/**
	 * Minimum time in milliseconds that a stage stays visible before a delayed transition replaces
	 * it.
	 */
	private static final int DELAY_MATCH_TIME = 2000;
	private TextView mTxtMatchTitileTips = null;
	private TextView mTvMatchStatus;
	private LinearLayout mLLStatus = null;

	/**
	 * Time at which the current stage was shown. CallbackHandler measures elapsed time from here.
	 */
	private long preMatchTime = 0;
	/**
	 * Number of delayed transitions queued but not yet run. Each queued runnable waits one extra
	 * DELAY_MATCH_TIME per runnable ahead of it, so stages appear one after another.
	 */
	private int count = 0;

	private int mDevHandle = 0;

	private DevInfo devInfo = null;
	/**
	 * False only while a session is running. stopMatch checks it, so the stop command is sent at
	 * most once per session.
	 */
	private boolean isMatchSucc = true;

	private RfWukongPair rfWukongPair = null;

	/**
	 * Created on the main thread, so posted runnables can touch views directly.
	 */
	private Handler mDelayHandler = new Handler();

	/**
	 * With no extras, mDevHandle stays 0.
	 */
	private void getExtraData() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			mDevHandle = bundle.getInt("handle");
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		mTxtMatchTitileTips = (TextView) subFindViewById(R.id.fdp_match_encode);
		mLLStatus = (LinearLayout) subFindViewById(R.id.fdp_ll_state);
		mTvMatchStatus = (TextView) findViewById(R.id.fdp_match_status);
	}

	/**
	 * Runs on every onResume and on dialog retry, so it resets the per-session state: the session
	 * is marked active, the queue count drops to 0 and the timer restarts. The native call is made
	 * with code 5, and its return value is only logged.
	 */
	private void startMatch() {
		CustomRotateLoadingView mLoading = new CustomRotateLoadingView(FDPMatchEncodeActivity.this);
		mLLStatus.removeAllViews();
		mLLStatus.addView(mLoading);
		mTxtMatchTitileTips.setText(getString(R.string.conect_device));
		int ret = CLib.ClRfAirIrCtrl(mDevHandle, (byte) 5, (byte) 0);
		isMatchSucc = false;
		count = 0;
		preMatchTime = System.currentTimeMillis();
		mTvMatchStatus.setText("");
		Log.Activity.d("开始启动匹配：" + ret);
	}

	private void gotoPressRemoteCtrl() {
		GifMovieView gif = new GifMovieView(FDPMatchEncodeActivity.this);
		mLLStatus.removeAllViews();
		gif.setMovieResource(R.drawable.ic_match_start);
		AlphaAnimation aa = new AlphaAnimation(0.5f, 1.0f);
		gif.startAnimation(aa);
		mLLStatus.addView(gif);
		mTxtMatchTitileTips.setText(getString(R.string.cloud_match_point));
	}

	private void gotoCloudMatch() {
		mTxtMatchTitileTips.setText("");
		mTvMatchStatus.setText(R.string.match_clouding);
		CloudMatchPanel cloudMatchPanel = new CloudMatchPanel(
				FDPMatchEncodeActivity.this);
		// Converts 20 dp to pixels once. The result is used both as the margin and as the inner
		// padding.
		int padding = MyUtils.dip2px(this, 20);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		layoutParams.leftMargin = padding;
		layoutParams.rightMargin = padding;
		layoutParams.topMargin = padding;
		layoutParams.bottomMargin = padding;
		cloudMatchPanel.setPadding(padding, padding, padding, padding);
		AlphaAnimation aa = new AlphaAnimation(0.5f, 1.0f);
		cloudMatchPanel.startAnimation(aa);
		mLLStatus.removeAllViews();
		mLLStatus.addView(cloudMatchPanel, layoutParams);
		preMatchTime = System.currentTimeMillis();
	}

	/**
	 * Looks up the slave for this handle, then its device-type object. It falls back to true
	 * whenever either lookup returns null, so the orientation screen is shown by default.
	 */
	private boolean isSupportOrient() {
		Slave slave = MyUtils.getSlaveBySlaveHandle(mDevHandle, isPhoneUser);
		if (null != slave) {
			RFWuKongDev rfWuKongDev = (RFWuKongDev) ShareData.getDevTypeCallback().getDevTypeClass(slave.dev_type, slave.ext_type);
			if (null != rfWuKongDev) {
				return rfWuKongDev.isSupportOrientation();
			}
		}
		return true;
	}

	/**
	 * Stops the session first, then reads the pair status. If the status is null, the error code
	 * is 0. The code is sent as an int in the "errCode" extra, and the device name goes along for
	 * the fail screen's hint text.
	 */
	private void gotoMatchFail() {
		stopMatch();
		rfWukongPair = CLib.ClRfAirGetPairStat(mDevHandle);// 获取匹配状态码
		byte errCode = 0;
		if (rfWukongPair != null) {
			errCode = (byte) rfWukongPair.error;
		}
		Intent intent = new Intent(FDPMatchEncodeActivity.this, FDPMatchFailActivity.class);
		intent.putExtra("handle", mDevHandle);
		intent.putExtra("errCode", (int) errCode);
		intent.putExtra("devName", getString(R.string.rf_wukong_name));
		startActivity(intent);
		finish();
	}

	private void gotoRecvIRCode() {
		mTxtMatchTitileTips.setText(getString(R.string.cloud_match_recv_ir));
		mLLStatus.removeAllViews();
		mTvMatchStatus.setText("");

		// Replaces whatever is in the status container with the upload fragment. removeAllViews
		// above clears any views added directly.
		getSupportFragmentManager().beginTransaction().replace(R.id.fdp_ll_state,new UploadCodeFragment()).commit();

		preMatchTime = System.currentTimeMillis();
	}

	private void startDownloadCode(){
		mLLStatus.removeAllViews();
		mTvMatchStatus.setText(R.string.download_code_lib);

		getSupportFragmentManager().beginTransaction().replace(R.id.fdp_ll_state,new DownloadCodeFragment()).commit();
		preMatchTime = System.currentTimeMillis();
	}

	private void startNotifyDev(){
		mLLStatus.removeAllViews();
		mTvMatchStatus.setText(R.string.notify_dev);

		getSupportFragmentManager().beginTransaction().replace(R.id.fdp_ll_state,new NotifyDevFragment()).commit();
		preMatchTime = System.currentTimeMillis();
	}

	/**
	 * Sends the native call with code 6 only when a session is active. It then marks the session
	 * inactive, so a later onPause after a failure or success sends nothing.
	 */
	private void stopMatch() {
		if (!isMatchSucc) {
			CLib.ClRfAirIrCtrl(mDevHandle, (byte) 6, (byte) 0);
			Log.Activity.d("发送停止匹配命令.....");
		}
		isMatchSucc = true;
	}

	
	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		Log.Activity.d(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, err_no=%d", event, obj_handle, err_no));
		// Remaining display time for the current stage. If the event arrives 500 ms after the
		// stage appeared, the delay is 1500 ms. If it arrives 2500 ms after, the delay is 1 ms.
		long delayMillis = System.currentTimeMillis() - preMatchTime;
		if(delayMillis > DELAY_MATCH_TIME){
			delayMillis = 1;
		}else{
			delayMillis = DELAY_MATCH_TIME - delayMillis;
		}
		
		switch (event) {
		case CLib.UE_LOGOUT:
		case CLib.UE_LOGIN_OFFLINE:
		case CLib.UE_LOGIN_ONLINE:
		case CLib.UE_INFO_MODIFY:
		case CLib.UE_LOGIN_ERROR:
			checkStatus(event, obj_handle, devInfo);
			break;
		case CLib.SAE_CODE_MATCH_DEV_READY_OK:
			mDelayHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mTvMatchStatus.setText("");
					gotoPressRemoteCtrl();
					Log.Activity.d("开始进入遥控器操作.....");
				}
			}, delayMillis);
			break;
		case CLib.SAE_CODE_MATCH_DEV_RECV_CODE:
			// count is raised before the delay is computed. The first pending event therefore
			// waits delayMillis, and a second one queued before it runs waits delayMillis + 2000.
			// The runnable lowers count once it has run.
			count++;
			mDelayHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					gotoCloudMatch();
					count--;
					Log.Activity.d("开始进入云匹配操作.....");
				}
			}, delayMillis+(count-1)*DELAY_MATCH_TIME);
			break;
		case CLib.SAE_CODE_MATCH_STAT_MODIFY:
		case CLib.SAE_CODE_MATCH_STOP_OK:
			Log.Activity.d("匹配操作状态变化或停止匹配成功：" + event);
			break;
		// Success is queued like the other stages. isMatchSucc is set to true before finish, so
		// the onPause that follows does not send the stop command.
		case CLib.SAE_CODE_MATCH_OK:
			count++;
			mDelayHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Log.Activity.d("云匹配成功.....");
					isMatchSucc = true;
					count--;
					AlertToast.showAlert(FDPMatchEncodeActivity.this,getString(R.string.match_success_title));
					if(isSupportOrient()){
						UIHelper.showRFWukongOrientAdjustActivity(FDPMatchEncodeActivity.this,mDevHandle);
					}
					finish();
				}
			}, delayMillis+(count-1)*DELAY_MATCH_TIME);
			break;
		// Start, stop or match failure all go to the fail screen at once, without waiting for the
		// delay.
		case CLib.SAE_CODE_MATCH_START_FAILED:
		case CLib.SAE_CODE_MATCH_STOP_FAILED:
		case CLib.SAE_CODE_MATCH_FAILED:
			gotoMatchFail();
			break;
		// Handled at once, not queued, so it can run before transitions that are still pending.
		case CLib.SAE_CODE_MATCH_START_RECV_IR_CODE:
			gotoRecvIRCode();
			Log.Activity.d("收到遥控器按下编码.....");
			break;
		case CLib.SAE_CODE_MATCH_START_NOTIFY_DEV:
			count++;
			mDelayHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					startNotifyDev();
					count--;
					Log.Activity.d("开始通知设备学习编码成功.....");
				}
			}, delayMillis+(count-1)*DELAY_MATCH_TIME);
			break;

		case CLib.SAE_CODE_MATCH_START_DOWNLOAD_CODE:
			count++;
			mDelayHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					startDownloadCode();
					count--;
					Log.Activity.d("开始从服务器下载编码.....");
				}
			}, delayMillis+(count-1)*DELAY_MATCH_TIME);
			break;

		case CLib.SAE_COMMON_CTRL_FAILED:
			AlertToast.showAlert(this,getString(R.string.common_fail));
			break;
		default:
			break;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen ends the native session; coming back in onResume starts a new one.
		stopMatch();
	}

	@Override
	protected void onResume() {
		super.onResume();
		startMatch();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The translucent pixel format is set on the window before super.onCreate and
		// setContentView.
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		super.onCreate(savedInstanceState);
		getExtraData();
		setContentView(R.layout.activity_fdp_match_encode);
		setTitleVisibility(true);
		setTitle(R.string.match_encode_type);
	}

	/**
	 * Non-cancelable dialog. Retry dismisses it and restarts the session, and cancel closes the
	 * activity.
	 */
	private void showMatchFailDialog(String msg) {
		final CustomSlidDialog customSlidDialog = CustomSlidDialog.msgDialog(this);
		Resources resources = getResources();
		customSlidDialog.setDialogBackgound(resources.getDrawable(R.drawable.shape_corner_white));
		customSlidDialog.setMsg(msg);
		customSlidDialog.setMsgSize(20);
		customSlidDialog.setTitle(getString(R.string.title_match_fail));
		customSlidDialog.setTitleLineColor(resources.getColor(R.color.grayer));
		customSlidDialog.setMsgColor(Color.BLACK);
		customSlidDialog.setCancelable(false);
		customSlidDialog.setButtonTextColor(resources.getColorStateList(R.drawable.selector_text_blue_press_white));
		customSlidDialog.setPositiveButtonBg(R.drawable.selector_custom_dialog_right_btn_press_gray);
		customSlidDialog.setPositiveButton(resources.getString(R.string.retry_match),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						customSlidDialog.dismiss();
						startMatch();
					}
				});
		customSlidDialog.setNegativeButtonBg(R.drawable.selector_custom_dialog_left_btn_press_gray);
		customSlidDialog.setNegativeButton(resources.getString(R.string.common_cancle),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						customSlidDialog.dismiss();
						finish();
					}
				});
		customSlidDialog.show();
	}

	/**
	 * Maps the pair status error to a message. A null status counts as 0 and gives the success
	 * text. Codes outside 0 to 10 give the unknown text with the code appended, for example
	 * unknown text followed by 12.
	 */
	public static String showMatchErrorMsg(Context ctx, RfWukongPair res) {
		byte errCode = 0;
		if (res != null) {
			errCode = (byte) res.error;
		}
		String msg = "";
		switch (errCode) {
		case 0:// 匹配成功
			msg = ctx.getString(R.string.match_success_title);
			break;
		case 1:// 服务器未连接
			msg = ctx.getString(R.string.dev_not_connect_server);
			break;
		case 2:
			msg = ctx.getString(R.string.process_matching);
			break;
		case 3:// 等待设备超时
			msg = ctx.getString(R.string.dev_err_waiting_dev_timeout);
			break;
		case 4:// 等待红外超时
			msg = ctx.getString(R.string.wait_ir_timeout);
			break;
		case 5:// 传送红外失败
			msg = ctx.getString(R.string.dev_err_trans_ir_fail);
			break;
		case 6:// 网络异常
			msg = ctx.getString(R.string.dev_net_err);
			break;
		case 7:// 等待服务器编码超时
			msg = ctx.getString(R.string.wait_server_code_timeout);
			break;
		case 8:// 红外码无效
			msg = ctx.getString(R.string.dev_err_ir_invalid);
			break;
		case 9:// 下载失败
			msg = ctx.getString(R.string.dev_err_dowload_fail);
			break;
		case 10:
			msg = ctx.getString(R.string.dev_err_transform_to_device);
			break;
		default:
			msg = ctx.getString(R.string.dev_err_unknow) + errCode;
			break;
		}
		return msg;
	}
}
