/*
 * Reads a QR code and returns its text to the caller as the RESULT extra with RESULT_OK. Live
 * scanning opens the camera once the preview surface exists and creates a ScanAddDevHandler;
 * handleDecode takes a decoded Result, beeps, vibrates and finishes. For scanType 10088 an album
 * button lets the user pick an image, which is cropped and then decoded on a worker thread with a
 * downsampled retry; the text comes back through mDecImgHandler. Linkage callbacks from CLib show
 * join notices and send a family update broadcast.
 */
package com.galmevo.airplug;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.utils.FileUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.utils.Zxing.camera.CameraManager;
import com.ixnezo.utils.Zxing.decoding.DecodeHandler;
import com.ixnezo.utils.Zxing.decoding.InactivityTimer;
import com.ixnezo.utils.Zxing.decoding.ScanAddDevHandler;
import com.ixnezo.utils.Zxing.view.ScanAddDevViewFinderView;
import com.ixnezo.view.AlertToast;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.family.LinkageCommunityUtils;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

public class ScanAddDevAvtivity extends BaseActivity implements SurfaceHolder.Callback {
	/**
	 * Request codes that separate the pick and crop paths in onActivityResult;
	 * MSG_DECODE_QR_FINISH tags the worker thread's result message.
	 */
	private static final int REQUEST_CODE_PICK_QR_PHOTO = 18000;
	private static final int REQUEST_CODE_CROP_PHOTO = 10081;
	private static final int MSG_DECODE_QR_FINISH = 18002;

	private ScanAddDevViewFinderView viewfinderView;
	private TextView mTvDesc;

	/**
	 * True between surfaceCreated and surfaceDestroyed; onResume uses it to decide whether to open
	 * the camera now or wait for the surface callback.
	 */
	private boolean hasSurface;
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	private static final float BEEP_VOLUME = 0.10f;
	private boolean vibrate;
	private static final long VIBRATE_DURATION = 200L;

	private ScanAddDevHandler handler;
	/**
	 * Rewinds the prepared player after each beep so the next start plays from the beginning.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};
	private String mPhotoFilePath;
	private int scanType;
	/**
	 * Crop aspect ratio 100:99, used only when the manufacturer string contains HUAWEI.
	 */
	private final static int HW_ASPECT_X = 100;
	private final static int HW_ASPECT_Y = 99;

	/**
	 * Created on the thread that builds the activity, so setResult and finish run there. An empty
	 * result shows a failure notice and leaves the scanner open.
	 */
	private Handler mDecImgHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (MSG_DECODE_QR_FINISH == msg.what && msg.getData() != null) {
				String result = msg.getData().getString("result");
				if (!TextUtils.isEmpty(result)) {
					Intent resultIntent = new Intent();
					resultIntent.putExtra("RESULT", result);
					setResult(Activity.RESULT_OK, resultIntent);
					finish();
				} else {
					AlertToast.showShortAlert(ScanAddDevAvtivity.this, getString(R.string.qr_recognise_fail));
				}
			}
			return true;
		}
	});

	public Handler getHandler() {
		return handler;
	}

	@Override
	public void CallbackHandler(int code, int handle, int errMsg) {
		super.CallbackHandler(code, handle, errMsg);
		Log.CLibService.e("---xxxddd scanAdd event = " + code+ " ,handel = " +handle+ " ,error no = " +errMsg);
		switch (code) {
		// On success errMsg is passed to setCurrentCommunity and the notice names that community;
		// control then falls through to send the same family update broadcast as the change cases.
		case CLib.LA_HOME_SHARE_REGISTER_SUCCESSED:
			LinkageManager.getInstance().setCurrentCommunity(errMsg);//添加联动服务器成功，设置当前联动服务器为当前联动服务器
			
			if(LinkageCommunityUtils.getCurrentCommunity() !=null){
				AlertToast.showAlert(this, getString(R.string.linage_qradd_success).replaceAll("XX",LinkageCommunityUtils.getCurrentCommunity().name));
			}
		case CLib.LA_USER_CHANGED:
		case CLib.LA_HOME_CHANGED:
		case CLib.LA_HOME_ADDDEV_CHANGED:
			sendBroadcast(new Intent("broadcast_intent_action_update_family"));
			break;
		case CLib.LA_HOME_SHARE_REGISTER_ALREADY:
			AlertToast.showAlert(this, getString(R.string.linage_qradd_already));
			break;
		case CLib.LA_HOME_SHARE_REGISTOR_FAILED:
			AlertToast.showAlert(this, getString(R.string.linage_qradd_fail));
			break;
		case CLib.LA_HOME_SHARE_REGISTOR_FAILED_OFFLINE:
			AlertToast.showAlert(this, getString(R.string.linage_scanqr_nolink_server));
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_add_dev);
		
		// Without the extra the value is 10086, which takes the last branch in initView.
		scanType = getIntent().getIntExtra("scanType", 10086);
		CameraManager.init(getApplication(), true);
		initView();
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
	}

	private void initView() {
		viewfinderView = (ScanAddDevViewFinderView) findViewById(R.id.scan_add_viewfinder);
		mTvDesc = (TextView) findViewById(R.id.scan_add_scan_desc);
		// 10087 shows the share-join texts, 10088 adds the album button, and any other value shows
		// the invite texts.
		if(scanType ==10087){
			this.setTitle(getString(R.string.linage_qrshare_addto));
			mTvDesc.setText(getString(R.string.linage_qrshare_scan_tip));
		} else if (scanType ==10088) {
			setTitle(getString(R.string.scan_qr_code_full));
			addPicTitleBtn();
			mTvDesc.setText(getString(R.string.scan_qr_code_tip));
		} else {
			this.setTitle(getString(R.string.scan_invite_title_scan_add));
			mTvDesc.setText(getString(R.string.scan_invite_scan_tip));
		}
	}

	private void addPicTitleBtn() {
		cleranTitleButton();
		addTitleButton(getString(R.string.qr_pick_from_album), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openPhotoAlbum();
				
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// A surface that still exists from an earlier resume is used right away; otherwise
		// surfaceCreated opens the camera once the surface is ready.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// The beep is turned off in silent or vibrate ringer modes; vibration stays on either way.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;
		
		// After 50 ms, moves the description's top margin to the value the viewfinder reports.
		viewfinderView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				FrameLayout.LayoutParams linearParams =(FrameLayout.LayoutParams) mTvDesc.getLayoutParams();
				linearParams.topMargin = viewfinderView.getScanDescTopMargin();

				mTvDesc.setLayoutParams(linearParams);
			}
		}, 50);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// The decode handler is stopped and cleared before the driver closes, so the next
		// initCamera creates a new one.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	@Override
	protected void doCommOnStop() {
		// Do nothing...
	}

	private void openPhotoAlbum(){
		Intent intent = new Intent();        
        intent.setAction(Intent.ACTION_GET_CONTENT);      
        intent.setType("image/*");
		startActivityForResult(intent, REQUEST_CODE_PICK_QR_PHOTO);		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick or crop is ignored, and the scanner stays open.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_CODE_PICK_QR_PHOTO) {// 从相册中取照片
			if(data != null){
				Uri imgUri = data.getData();
				if (imgUri != null) {
					mPhotoFilePath = null;
					// API 19 and later use a different Uri-to-path conversion; either way an empty
					// path ends in the failure notice.
					if(SystemInfo.getInstance().android_sdk >= 19)
						mPhotoFilePath = FileUtils.getAbsPathFromUri(this,imgUri);
					else
						mPhotoFilePath = FileUtils.getRealFilePath(this,imgUri);
					if(!TextUtils.isEmpty(mPhotoFilePath)){
						Log.Activity.d("filePath:"+mPhotoFilePath);
						cropImg(mPhotoFilePath);
					}else{
						AlertToast.showAlert(getBaseContext(),getString(R.string.qr_recognise_fail));
					}
						
				}else{
					System.out.println("mImageCaptureUri == null");
				}
			}else{
				System.out.println("data == null");
			}
			
		}else if(requestCode == REQUEST_CODE_CROP_PHOTO){
			// A missing result intent is treated like a missing bitmap.
			Bitmap bitmap = data != null ? (Bitmap) data.getParcelableExtra("data") : null;  
			if(bitmap != null){
				decodeImg(bitmap,mPhotoFilePath);
			}else{
				AlertToast.showAlert(getBaseContext(),getString(R.string.qr_recognise_fail));
			}
		}
	}
	
	/**
	 * Requests a 200x200 crop returned inline through return-data, so onActivityResult reads it
	 * from the data extra; the ratio is 1:1 except on HUAWEI devices.
	 */
	private void cropImg(String path){
		Intent intent = new Intent();  
        intent.setAction("com.android.camera.action.CROP");  
        intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");  
        intent.putExtra("crop", "true"); 
        String brand = Build.MANUFACTURER;
        if(!TextUtils.isEmpty(brand) && brand.contains("HUAWEI")){ //华为手机使用单独的裁剪比例
        	intent.putExtra("aspectX", HW_ASPECT_X);  
            intent.putExtra("aspectY", HW_ASPECT_Y);  
        }else{
        	intent.putExtra("aspectX", 1);  
            intent.putExtra("aspectY", 1); 
        }
        intent.putExtra("outputX", 200);  
        intent.putExtra("outputY", 200);  
        intent.putExtra("return-data", true); 
        startActivityForResult(intent, REQUEST_CODE_CROP_PHOTO);
	}
	
	/**
	 * The bitmap is recycled right after the first attempt, so the retry loads the image again
	 * from filePath. Every result, empty or not, is posted to mDecImgHandler, which chooses
	 * between returning it and showing a notice.
	 */
	private void decodeImg(final Bitmap bitmap,final String filePath){
		AlertToast.showShortAlert(this, getString(R.string.qr_recognising));
		new Thread(new Runnable() {

			@Override
			public void run() {
				String result = DecodeHandler.decode(bitmap);
				if(bitmap!=null){
					bitmap.recycle(); // 回收bitmap空间
				}
				if(TextUtils.isEmpty(result)){//试试压缩一下图片，看能否识别成功
					Log.Activity.d("tryDecodeSmallImg");
					result = tryDecodeSmallImg(filePath);
				}
				Log.Activity.d("Found barcode:\n"+result);
				Message msg = mDecImgHandler.obtainMessage(MSG_DECODE_QR_FINISH);
				Bundle bundle = new Bundle();
				bundle.putString("result", result);
				msg.setData(bundle);
				mDecImgHandler.sendMessage(msg);
			}
		}).start();
	}
	
	//尝试压缩图片再次识别一次
	private String tryDecodeSmallImg(String filePath){
		// The first pass reads only the image size, without pixel data, so the sample factor can
		// be chosen before the real decode.
		final BitmapFactory.Options options = new BitmapFactory.Options();    
		options.inJustDecodeBounds = true;    
		BitmapFactory.decodeFile(filePath, options); 
		options.inJustDecodeBounds = false; 
		int SIZE = 200;//压缩图片的最大值
        // The factor is height divided by 200: a 1000-pixel-high image gives 5, while a 150-pixel
        // one gives 0, which is raised to 1 so the image is not scaled.
        int be = (int)(options.outHeight / (float)SIZE);    
        if (be <= 0)  
            be = 1;    
        options.inSampleSize = be;
        final Bitmap bitmap =  BitmapFactory.decodeFile(filePath, options); 
		String result = DecodeHandler.decode(bitmap);
		if(bitmap != null){
			bitmap.recycle();
		}
		return result;
	}

	/**
	 * Records activity on the inactivity timer, gives feedback, and returns the decoded text the
	 * same way as the album path.
	 */
	public void handleDecode(Result obj, Bitmap barcode) {
		inactivityTimer.onActivity();
		playBeepSoundAndVibrate();
		Intent resultIntent = new Intent();
		resultIntent.putExtra("RESULT", obj.getText().toString());
		setResult(Activity.RESULT_OK, resultIntent);
		finish();
	}

	/**
	 * The decode handler is created only once per camera session. Both IOException and
	 * RuntimeException from opening the camera end the screen through initCaneraFail.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.get().openDriver(surfaceHolder);
			if (handler == null)
                handler = new ScanAddDevHandler(this, decodeFormats, characterSet);
		} catch (IOException ioe) {
		    initCaneraFail();
		} catch (RuntimeException e) {
			initCaneraFail();
		}
	}

	/**
	 * Returns RESULT_CANCELED with an empty intent, so the caller gets no RESULT extra.
	 */
	private void initCaneraFail() {
	    AlertToast.showAlert(this, getString(R.string.camera_permmision_denied_tip));
	    setResult(Activity.RESULT_CANCELED, new Intent());
        finish();
    }
	public void drawViewfinder() {
		this.viewfinderView.drawViewfinder();
	}

	public ScanAddDevViewFinderView getViewfinderView() {
		return this.viewfinderView;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard stops a second surface callback from opening the camera again while it is
		// already open.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	private void initBeepSound() {
		// Prepared only once, and only when beeping is allowed. On IOException the player is
		// dropped, so playBeepSoundAndVibrate skips the sound and only vibrates.
		if (playBeep && mediaPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);
			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	private void playBeepSoundAndVibrate() {
		// The beep needs both the ringer check and a prepared player; vibration lasts
		// VIBRATE_DURATION, 200 ms.
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}
}
