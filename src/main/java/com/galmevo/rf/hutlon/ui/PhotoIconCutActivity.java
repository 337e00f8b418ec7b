/*
 * Lets the user crop the image at the path given in the intent, save the crop as one lock user's
 * portrait and tell the device about the new picture. The image is decoded through HtlHelper with
 * arguments 600, 600, and the Save title button is added only when decoding succeeds. Save clips
 * the image, writes it in the icon directory under a name built from sn and a picture id, then
 * calls ClHtlUserManageSetPic. The caller gets RESULT_OK with a "path" extra on success, 0xFFFF on
 * any failure and RESULT_CANCELED on back.
 */
package com.galmevo.rf.hutlon.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.HtlUserManagePicParam;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.hutlon.view.ImageCut;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;

import java.io.File;

/**
 * 裁剪并保存用户头像图片
 * 
 */
public class PhotoIconCutActivity extends BaseActivity {

	private ImageCut imageCut;
	private String path;
	private long sn;
	private short index;
	private int handle;

	private void getExtra() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			sn = extras.getLong("sn");
			index = extras.getShort("index");
			path = extras.getString("path");
			handle = extras.getInt("handle");
		} else {
			// onCreate keeps running after this; path stays null, so the load-failure toast is
			// shown.
			finish();
		}
	}

	@Override
	protected void onBackBtnClick() {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_photo_icon_choose);
		setTitle(getResources().getString(R.string.icon_choose));
		imageCut = (ImageCut) findViewById(R.id.img_cut);
		getExtra();
		Bitmap bit = null;
		if (!TextUtils.isEmpty(path) && new File(path).exists()) {
			bit = HtlHelper.convertToBitmap(path, 600, 600);
			if (bit == null) {
				Toast.makeText(PhotoIconCutActivity.this,
						getString(R.string.htl_cut_photo_load_fail),
						Toast.LENGTH_SHORT).show();
			} else {
				imageCut.setImageBitmap(bit);
				addTitleButton(getResources().getString(R.string.common_save),
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Bitmap cutImg = imageCut.onClip();
								String iconPath = HtlHelper
										.getIconPath(getPackageName());
								// An empty icon path ends with result 0xFFFF and no toast.
								if (!TextUtils.isEmpty(iconPath)) {
									File dir = new File(iconPath);
									if (!dir.exists()) {
										dir.mkdirs();
									}
									// The picture id is index + 50 cast to byte (index 3 gives
									// 53); the same value names the file and is set as
									// param.pic_id, so the two stay in step.
									String ICON_NAME = HtlHelper
											.getProtraitFileName(sn,
													(byte) (index + 50));
									File saveFile = new File(dir, ICON_NAME);
									boolean isSuccess = HtlHelper
											.savePhotoToSDCardNew(cutImg,
													saveFile.getAbsolutePath());
									if (isSuccess) {
										// 通知设备修改了图片
										HtlUserManagePicParam param = new HtlUserManagePicParam();
										param.index = index;
										param.pic_id = (byte) (index + 50);
										int result = 0;
										result = CLib.ClHtlUserManageSetPic(
												handle, param);
										// If the device call fails, the cropped file stays saved
										// on disk but the caller still gets 0xFFFF.
										if (result != CLib.RS_OK) {
											setResult(0xFFFF);
											AlertToast.showAlert(
													PhotoIconCutActivity.this,
													getResources()
															.getString(
																	R.string.htl_cut_photo_fail));
											finish();
										}else{
											// On success the caller receives the absolute path of
											// the saved file.
											Intent intent=new Intent();
											intent.putExtra("path", saveFile.getAbsolutePath());
											setResult(RESULT_OK,intent);
											finish();
										}

									} else {
										setResult(0xFFFF);
										AlertToast.showAlert(
												PhotoIconCutActivity.this,
												getResources()
														.getString(
																R.string.htl_cut_photo_fail));
										finish();
									}
								} else {
									setResult(0xFFFF);
									finish();
								}
							}
						});
			}
		} else {
			Toast.makeText(PhotoIconCutActivity.this,
					getString(R.string.htl_cut_photo_load_fail),
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键按返回按钮处理
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			onBackBtnClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
