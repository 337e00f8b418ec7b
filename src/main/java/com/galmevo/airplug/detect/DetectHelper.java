/*
 * Packs the app's log folder into a zip and uploads it through DetectHttpHelper, with dialogs for
 * each stage. post starts ZipHelper on the log folder. Its callback either uploads at once on
 * Wi-Fi or first shows a confirm dialog with the archive size; postDetect then hands the file to
 * uploadProtrait. The isUploading flag, shared by all callbacks and dialogs, blocks a new post
 * until a run ends in error, cancel or a closed result dialog. On Wi-Fi one task dialog shows
 * packing and upload as a single bar; otherwise a separate progress dialog covers packing only.
 */
package com.galmevo.airplug.detect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import com.ixnezo.utils.FileUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.dialog.CustomCircleTaskProgressDialog;
import com.ixnezo.view.dialog.CustomProgressBarDialog;
import com.galmevo.airplug.R;
import com.galmevo.rf.hutlon.view.tools.ProtraitResponse;

import java.io.File;

public class DetectHelper {
	/**
	 * DEST_DIR holds the archive and SRC_DIR the logs, both under filesDir/packageName as built in
	 * the constructor.
	 */
	private static final String DEST_DIR = "log_zip";
	public static final String SRC_DIR = "log";

	/**
	 * Share of the Wi-Fi progress bar given to packing: zip progress fills 0–40 and upload
	 * progress fills 40–100.
	 */
	private static final float WIFI_PERCENT = 0.4f;

	public static final int LOG_SIZE = 1024 * 1024 * 2;

	/**
	 * Server directory levels, sent as dir1 and dir2 in the upload URL.
	 */
	private static final String[] PROTRAIT_PATH_DEF = new String[] { "iwuhome", "log" };

	private ClipboardManager mClipboardManager;
	
	private Activity activity = null;
	private String srcPath = "";
	private String destPath = "";

	/**
	 * fileName is fixed for the helper's lifetime, so every post writes to and uploads the same
	 * destFile under the same server name.
	 */
	private String fileName = "";
	private String destFile = "";

	/**
	 * handingDialog shows packing when not on Wi-Fi; taskDialog shows upload progress, and on
	 * Wi-Fi packing as well.
	 */
	private CustomProgressBarDialog handingDialog = null;
	private CustomCircleTaskProgressDialog taskDialog = null;

	private boolean isWiFi = false;
	/**
	 * True from the zip or upload onStart until an error, a cancel or the closing of the success
	 * dialog; post refuses to start while it is set.
	 */
	private boolean isUploading = false;



	// Sets up the log paths and the dialogs used while packing and uploading
	public DetectHelper(Activity activity) {
		this.activity = activity;
		srcPath = activity.getFilesDir().toString() + File.separator + activity.getPackageName() + File.separator + SRC_DIR;
		destPath = activity.getFilesDir().toString() + File.separator + activity.getPackageName() + File.separator + DEST_DIR;
		
		// The archive folder must exist before ZipHelper writes destFile into it.
		FileUtils.createDir(destPath);

		fileName = getFileName();
		destFile = destPath + File.separator + fileName;

		handingDialog = new CustomProgressBarDialog(this.activity);
		handingDialog.setMsg(activity.getString(R.string.prepare_data));
		handingDialog.setCancelable(true);

		taskDialog = new CustomCircleTaskProgressDialog(activity, false);
		taskDialog.setCancelable(true);
		
		// Cancelling the task dialog only logs: the running upload is not stopped and isUploading
		// keeps its value, so later callbacks still arrive.
		taskDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				Log.Activity.d("DEBUG \u4e0a\u4f20\u8fd8\u5728\u7ee7\u7eed...");
			}
		});

		mClipboardManager = (ClipboardManager) activity.getSystemService(Activity.CLIPBOARD_SERVICE);
	}

	/**
	 * Uses the TelephonyManager device ID, falling back to the current time in milliseconds when
	 * the ID is null or empty or the call throws; for example, an empty ID at time 1000 gives
	 * "1000.zip".
	 */
	private String getFileName() {
		StringBuffer str = new StringBuffer();

		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = "";
		try{
			imei = tm.getDeviceId();
		}catch(Exception e){
		    Log.Activity.e(e.getMessage());

		}
		String deviceId = "";
		if (TextUtils.isEmpty(imei)) {
			deviceId = deviceId + System.currentTimeMillis();
		} else {
			deviceId = imei;
		}
		str.append(deviceId).append(".zip");

		return str.toString();
	}

	/**
	 * Uploads file under PROTRAIT_PATH_DEF and turns the outcome into dialog and toast changes;
	 * the duplicate-upload guard in uploadProtrait arrives as ERRNO_IS_UPLOADING and gets the
	 * "uploading" message instead of the failure one.
	 */
	private void postDetect(final File file) {


		DetectHttpHelper.getInstance().uploadProtrait(file, new DetectHttpHelper.Callback<ProtraitResponse>() {

			@Override
			public void onError(int errNo, String failMsg) {
				Log.Activity.d("DEBUG post file errNo = " + errNo + ", failMsg = " + failMsg);
				isUploading = false;
				taskDialog.dismiss();
				if (DetectHttpHelper.Callback.ERRNO_IS_UPLOADING == errNo) {
					AlertToast.showAlert(activity, activity.getString(R.string.sys_settings_detect_uploading));
				}else {
                    AlertToast.showAlert(activity, activity.getString(R.string.sys_settings_detect_upload_fail));
                }
			}

			@Override
			public void onProgress(int progress) {
				// DetectHttpHelper reports at most 97, so this branch rarely runs and onSuccess or
				// onError normally closes the dialog.
				if (100 <= progress) {
					taskDialog.dismiss();
				} else {
					int temp = progress;

					// On Wi-Fi the first part of the bar was used by packing
					if (isWiFi) {
						// Example: upload progress 50 on Wi-Fi shows as 50*0.6+40 = 70, and the 90
						// reached once the file is fully sent shows as 94.
						temp = (int) (progress * (1 - WIFI_PERCENT) + WIFI_PERCENT * 100);

					}
					taskDialog.setProgress(temp);
				}

			}

			@Override
			public void onStart() {
				isUploading = true;
				Log.Activity.d("DEBUG start post file.");
			}

			@Override
			public void onSuccess(ProtraitResponse response) {
				// Success needs both result "true" and a positive timeStamp; anything else is
				// handled as a rejected upload.
				if ("true".equals(response.result) && response.timeStamp > 0) {
					// isUploading stays true here and is cleared only when the success dialog is
					// closed.
					showSuccessRemindDialog();
					taskDialog.setProgress(100);
					taskDialog.dismiss();
					// Upload accepted: remove the archive and the source logs
					file.delete();
					FileUtils.deleteDirectory(srcPath);
				} else {
					// Upload rejected by the server
					AlertToast.showAlert(activity, activity.getString(R.string.sys_settings_detect_upload_fail));
					taskDialog.dismiss();
					isUploading = false;
				}

				Log.Activity.d("DEBUG post file success. response= " + response.toString());
			}
		}, PROTRAIT_PATH_DEF);
	}

	@SuppressLint("NewApi")
	private void showRemindDialog(String size, final File file) {
		// Skip when the activity is already gone
		if (activity.isDestroyed()) {
			return;
		}
		// "XX" in the template is replaced by the formatted archive size.
		String str = activity.getString(R.string.sys_settings_detect_upload_remind).replace("XX", size);
		float size1 = activity.getResources().getDimensionPixelSize(R.dimen.text_size_big);

		final CustomSlidDialog cDialog = CustomSlidDialog.msgDialog(activity);
		cDialog.setCancelable(true);
		cDialog.setTitle(activity.getString(R.string.common_prompt));
		cDialog.setTitleSize(ScreenUtil.px2sp(activity, size1), 2);
		cDialog.setMsgSize(ScreenUtil.px2sp(activity, activity.getResources().getDimensionPixelSize(R.dimen.text_size_default)));
		cDialog.setMsg(str);

		cDialog.setPositiveButtonBg(R.drawable.air_plug_selector_normal_list);
		cDialog.setPositiveButton(activity.getString(R.string.sys_settings_detect_ok), new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The task dialog opens before the upload starts, so progress from postDetect
				// lands in a visible dialog.
				taskDialog.show();
				postDetect(file);
				cDialog.dismiss();
			}
		});

		cDialog.setNegativeButtonBg(R.drawable.air_plug_selector_normal_list);
		cDialog.setNegativeButtonTextColor(activity.getResources().getColor(R.color.black));
		cDialog.setNegativeButton(activity.getString(R.string.sys_settings_detect_cancel), new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Declining deletes the archive but keeps the source logs, so a later post packs
				// them again.
				file.delete();
				cDialog.dismiss();
				isUploading = false;
			}
		});
		cDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				isUploading = false;
			}
		});

		cDialog.show();
	}

	@SuppressLint("NewApi")
	private void showSuccessRemindDialog() {
		// Skip when the activity is already gone
		if (activity.isDestroyed()) {
			return;
		}
		// The message names the archive, which is also the name sent to the server as name=.
		String str = activity.getString(R.string.sys_settings_detect_upload_success_remind).replace("XX", fileName);
		float size1 = activity.getResources().getDimensionPixelSize(R.dimen.text_size_big);

		final CustomSlidDialog cDialog = CustomSlidDialog.msgDialog(activity);
		cDialog.setCancelable(true);
		cDialog.setTitle(activity.getString(R.string.common_prompt));
		cDialog.setTitleSize(ScreenUtil.px2sp(activity, size1), 2);
		cDialog.setMsgSize(ScreenUtil.px2sp(activity, activity.getResources().getDimensionPixelSize(R.dimen.text_size_default)));
		cDialog.setMsg(str);

		cDialog.setPositiveButtonBg(R.drawable.air_plug_selector_normal_list);
		cDialog.setPositiveButton(activity.getString(R.string.common_ok), new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Copies the archive name to the clipboard; all three ways of closing this dialog
				// clear isUploading.
				mClipboardManager.setText(fileName);
				cDialog.dismiss();
				isUploading = false;
			}
		});

		cDialog.setNegativeButtonBg(R.drawable.air_plug_selector_normal_list);
		cDialog.setNegativeButtonTextColor(activity.getResources().getColor(R.color.black));
		cDialog.setNegativeButton(activity.getString(R.string.common_cancle), new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				cDialog.dismiss();
				isUploading = false;
			}
		});

		cDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				isUploading = false;
			}
		});

		cDialog.show();
	}

	/**
	 * Entry point. isWiFi chooses the flow: either an automatic upload with one combined bar, or a
	 * packing dialog followed by a size prompt.
	 */
	public void post(boolean isWiFi) {
		this.isWiFi = isWiFi;
		if (isUploading) {
			AlertToast.showAlert(activity, activity.getString(R.string.sys_settings_detect_uploading));
			return;
		}

		ZipHelper.zip(srcPath, destFile, new ZipHelper.Callback() {

			@Override
			public void onError(int errNo, String msg) {
				Log.Activity.d("DEBUG tar zip error errNo[" + errNo + "],desc[" + msg + "]");
				isUploading = false;
				if (!DetectHelper.this.isWiFi) {
					handingDialog.dismiss();
				} else {
					taskDialog.dismiss();
				}

				// Only an empty or missing log source gets a toast; other zip errors just close
				// the dialog.
				if (ZipHelper.ERR_EMPTY_SRC == errNo || ZipHelper.ERR_NO_SRC == errNo) {
					AlertToast.showAlert(activity, activity.getString(R.string.sys_settings_detect_msg_none));
				}
			}

			@Override
			public void onProgress(int progress) {
				if (DetectHelper.this.isWiFi) {
					// Example: zip progress 50 shows as 20, so packing fills at most the first 40
					// of the bar.
					taskDialog.setProgress((int) (progress * WIFI_PERCENT));
				}
			}

			@Override
			public void onStart() {
				Log.Activity.d("DEBUG start tar zip ");
				isUploading = true;
				if (!DetectHelper.this.isWiFi) {
					handingDialog.show();
				} else {
					taskDialog.show();
				}
			}

			@Override
			public void onSuccess(ZipHelper.ZipParams params) {
				Log.Activity.d("DEBUG tar zip successed " + params.toString());
				handingDialog.dismiss();

				if (!DetectHelper.this.isWiFi) {
					// Not on Wi-Fi: ask the user before uploading
					String size = FileUtils.getAutoFileOrFilesSize(destFile);
					showRemindDialog(size, new File(destFile));
				} else {
					// On Wi-Fi: upload right away
					postDetect(new File(destFile));
				}
			}
		});
	}

}
