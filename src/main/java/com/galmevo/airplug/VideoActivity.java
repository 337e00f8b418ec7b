/*
 * Shows a full-screen live view of one camera. It decodes the JPEG frames that CLib returns for
 * slave_handle, overlays live statistics, and sends camera commands: PTZ rolling, quality, flip,
 * record timer, talk-back audio, colour scenes and roll speed. CLib events arrive through
 * CallbackHandler, and the first picture event starts a one-second tick on TimerHandler that
 * refreshes the record label and the stat overlay. Touches and clicks reach the per-view handlers
 * through the base class dispatch methods, and paired show/hidden methods keep the stacked popup
 * panels consistent. Switching cameras stops the stream, saves the last frame, swaps slave_handle
 * and rebuilds the views through initViews before restarting video.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Equipment;
import com.ixnezo.clib.Key;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.PlugTimer;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.clib.VideoInfo;
import com.ixnezo.clib.VideoParam;
import com.ixnezo.clib.VideoSaturation;
import com.ixnezo.clib.VideoStat;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.AudioPlayer;
import com.ixnezo.utils.AudioRecorder;
import com.ixnezo.utils.FileUtils;
import com.ixnezo.utils.LocationUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MediaScanner;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@SuppressLint("DefaultLocale")
public class VideoActivity extends BaseActivity{
	/**
	 * Created on the first VE_GET_SOUND event for the current handle. It is set back to null in
	 * onStop and on a camera switch, so the next sound event starts a fresh player bound to the
	 * handle in use at that time.
	 */
	private AudioPlayer audio_player = null;
	/**
	 * Self-reposting one-second tick, created once on the first picture event and removed again in
	 * onDestroy.
	 */
	private Runnable runnable = null;

	/**
	 * Shared recorder taken in onCreate; push-to-talk in onTouchSpeek and the cleanup in onStop
	 * both check isRecording before starting or stopping it.
	 */
	private AudioRecorder audio_recorder = null;
	private LinearLayout layout_quality, layout_quality_panel;
	private Button layout_capture, layout_flip;
	private LinearLayout layout_eqcontrol, layout_video_record, layout_mute, layout_voice;
	private LinearLayout LinearLayout_page_video_advanced;
	private LinearLayout LinearLayout_video_advanced_set_panel;
	private LinearLayout layout_diy_resolution_panel;
	private LinearLayout layout_ptz, LinearLayout_video_scene_set_panel;
	private LinearLayout layou_switch;
	private Button btn_quality_720P, btn_quality_hd, btn_quality_sd, btn_quality_ld, btn_quality_diy;
	private Button btn_diy_resolution_320_240, btn_diy_resolution_640_480, btn_diy_resolution_1280_720;
	private RelativeLayout layout_diy_fps_panel, layout_speek;
	private RelativeLayout	layout_controls_panel, layout_info_panel;
	private TextView text_video_title, text_video_speed;
	private TextView text_mute;
	private TextView text_speek_btn, Text_video_record;
	private TextView text_video_people, text_video_quality, text_video_fps, text_date_time, Text_vide_current_quality, text_laoding;
	private RelativeLayout layout_cloud_left, layout_cloud_right, layout_cloud_up, layout_cloud_down;
	private LinearLayout camera_content;
	private ImageView cameraView;
	/**
	 * bitmap is the frame just decoded; bitmap_backup is the one cameraView currently shows,
	 * recycled by showVideo only after the next frame has decoded.
	 */
	private Bitmap bitmap_backup, bitmap;
	private Button btn_diy_fps_5, btn_diy_fps_10, btn_diy_fps_15, btn_diy_fps_20, btn_diy_fps_25, btn_diy_fps_30;
	private SimpleDateFormat DATE_FORMAT_PART = new SimpleDateFormat("HH:mm", Locale.getDefault());
	/**
	 * Raw bytes of the latest frame exactly as CLib returned them; onClickCapture and saveLastImg
	 * reuse them, so saved pictures are never rotated by the local flip.
	 */
	private byte [] jpgdata;
	private boolean isShowControls;
	private boolean isShowCloud;
	/**
	 * Local 180-degree rotation toggle; showVideo applies it only while support_camera_flip is
	 * false.
	 */
	private boolean flip = false;
	/**
	 * Set in initViews from the Slave's has_video_flip flag and false for any other kind of
	 * object; true sends flip commands to the camera instead of rotating locally.
	 */
	private boolean support_camera_flip = false;
	private DevInfo dev;
	/**
	 * Resolution chosen on the custom-quality panel by the touch handlers; the fps buttons only
	 * send a quality when this pair is 320x240, 640x480 or 1280x720.
	 */
	private int set_width, set_height;
	/**
	 * Parallel lists filled by initData: mGist.get(i) holds the learned keys listed under the
	 * equipment mList.get(i), and the adapter relies on both having the same order and size.
	 */
	private ArrayList <Equipment> mList = new ArrayList<Equipment>();
	private ArrayList <ArrayList<Key>> mGist = new ArrayList<ArrayList<Key>>();
	private ListViewAdapter eq_adapter;
	private ListView list_control;
	private View view_info;
	private String fDate, fMonth, fDay, fName;
	private int cYear, cMonth, cDay;
	private GestureDetector detector;
	private VideoInfo video_info;
	private Button Button_page_video_scene;
	
	private RelativeLayout RelativeLayout_video_ptz_speed_control;
	private SeekBar seekBarPtzSpeed;
	
	private SeekBar seekBarBrightness,seekBarCompensate,seekBarContrast,seekBarSaturation;
	private Button Button_page_video_ok,button_page_video_cancel;
	private TextView TextView_page_video_scene_diy_contrast,TextView_page_video_scene_diy_compensate,TextView_page_video_scene_diy_brightness,TextView_page_video_scene_diy_saturation;
	private Button Button_page_video_ptz_speed;
	private RelativeLayout LinearLayout_video_diy_panel;
	/**
	 * Other online cameras the user can switch to, rebuilt by InitCameraHandles on every
	 * initViews; the camera currently shown is left out.
	 */
	private List<Obj> CameraHandles = new ArrayList<Obj>();

	/**
	 * Handle of the camera being streamed; every CLib video, PTZ and audio call here is keyed by
	 * it, and only onCreate and onClickSwitch change it.
	 */
	private int slave_handle;
	/**
	 * Object behind slave_handle, looked up in initViews; its type and capability flags decide
	 * which controls appear, and its handle and sn name the saved last image.
	 */
	private Obj video_obj;
	/**
	 * Copied from the Slave in checkHasColorAndRollSpeedCtrl; onClickAdvanced hides the scene and
	 * roll-speed entries when these are false.
	 */
	private boolean mHasColorSetting = false;
	private boolean mHasRollSpeedCtrl = false;
	private File logFile;
	private static final String FILENAME = "/operation_logs.txt";
	private SoundUtls soundUtls;

	/**
	 * Runs on the main thread and receives the messages the tick posts. Only a message carrying
	 * event 0 and obj_handle 0 refreshes the record label and stats. Returning false also passes
	 * the message on to the Handler's own handleMessage.
	 */
	private Handler TimerHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Bundle b = msg.getData();
			int event = b.getInt("event");
			int obj_handle = b.getInt("obj_handle");
			if(event == 0 && obj_handle == 0) {
				showRecord();
				showStat();
			}
			return false;
		}
	});
	
	@Override
	protected void CallbackHandler(int event_id, int param, int handle) {
		super.CallbackHandler(event_id, param, handle);
		switch(event_id){
		case CLib.UE_INFO_MODIFY:
			// Equipment data changed, so mList and mGist are rebuilt. The adapter exists only
			// after the equipment list has been opened once, hence the null check.
			initData();
			if(eq_adapter != null) {
				eq_adapter.notifyDataSetChanged();
			}
			break;
		case CLib.VE_GET_PICTURE:
			ve_get_picture();
			break;
		case CLib.VE_GET_SOUND:
			ve_get_sound();
			break;
		case CLib.VE_SET_V4L2_OK:
			AlertToast.showAlert(this, this.getString(R.string.vedio_set_color_ok));
			break;
		case CLib.VE_SET_V4L2_FAILED:
			AlertToast.showAlert(this, this.getString(R.string.vedio_set_color_fault));
			break;
		case CLib.VE_SET_ROLL_SPEED_OK:
			AlertToast.showAlert(this, this.getString(R.string.vedio_set_roll_speed_ok));
			break;
		case CLib.VE_SET_ROLL_SPEED_FAILED:
			AlertToast.showAlert(this, this.getString(R.string.vedio_set_roll_speed_fault));
			break;	
		
		case CLib.VE_TALK_REQ_FAILED:
			AlertToast.showAlertCenter(this, this.getString(R.string.info_video_others_talking));
			break;
		default:
			break;
		}
	}

	/**
	 * Pulls the newest JPEG for slave_handle, decodes it and puts it on cameraView. A null buffer
	 * or an undecodable frame leaves the previous picture on screen. The loading text disappears
	 * with the first good frame.
	 */
	private void showVideo() {
		jpgdata = CLib.ClVideoGetPicture(slave_handle);
		if(jpgdata != null) {
			bitmap = BitmapFactory.decodeByteArray(jpgdata, 0, jpgdata.length);
			if(bitmap != null) {
				// The frame shown last is recycled only now that a new frame has been decoded, so the
				// ImageView never draws a recycled bitmap between frames.
				if(bitmap_backup != null && !bitmap_backup.isRecycled()) {
					bitmap_backup.recycle();
					bitmap_backup = null;
				}
				if(text_laoding.getVisibility() == View.VISIBLE) {
					text_laoding.setVisibility(View.GONE);
				}
				// rotate locally when the camera cannot flip the picture itself
				if(!support_camera_flip && flip) {
					// The 180-degree matrix turns a frame upside down and mirrors it left to right
					// without changing its size: in a 640x480 frame the pixel at (0,0) lands at
					// (639,479). The unrotated decode is recycled straight away, and only the
					// rotated copy is kept as bitmap_backup.
					Matrix matrix = new Matrix();
					matrix.reset();
					matrix.setRotate(180);
					Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
					cameraView.setImageBitmap(rotated);
					if(!bitmap.isRecycled()) {
						bitmap.recycle();
						bitmap = null;
					}
					bitmap_backup = rotated;
				} else {
					cameraView.setImageBitmap(bitmap);
					bitmap_backup = bitmap;
				}
			}
		}
	}

	/**
	 * Each picture event draws one frame. Only the first also starts the stat tick. After that
	 * runnable is non-null, so later pictures, including those after a camera switch, add no
	 * further timers.
	 */
	private void ve_get_picture() {
		showVideo();
		if(runnable == null) {
			runnable = new Runnable() {			
				@Override
				public void run() {
					// Reposting before sending the message keeps the tick firing every 1000 ms
					// until onDestroy removes the callback.
					TimerHandler.postDelayed(runnable, 1000);
					Message msg = TimerHandler.obtainMessage();
					Bundle b = new Bundle();
					b.putInt("event", 0);
					b.putInt("obj_handle", 0);
					b.putInt("callback_handle", 0);
					msg.setData(b);
					TimerHandler.sendMessage(msg);
				}
			};
			TimerHandler.postDelayed(runnable, 1000);
		}
	}

	/**
	 * Starts playback once per handle; while audio_player is set, further sound events are
	 * ignored.
	 */
	private void ve_get_sound() {
		if(audio_player == null) {
			audio_player = AudioPlayer.getInstance();
			audio_player.startPlaying(slave_handle);
		}
	}

	/**
	 * Scales bm to exactly newWidth x newHeight, stretching when the aspect ratio differs. For
	 * example, 640x480 to 320x180 gives a horizontal factor of 0.5 and a vertical factor of 0.375.
	 */
	public static Bitmap zoomImg(Bitmap bm, int newWidth ,int newHeight){
		//获取Bitmap资源的宽和高
		int width=bm.getWidth();
		int height=bm.getHeight();
		Matrix matrix = new Matrix();
		float scaleW = ((float) newWidth) / width;
		float scaleH = ((float) newHeight) / height;
		matrix.postScale(scaleW, scaleH);
		return Bitmap.createBitmap(bm, 0, 0, width, height,matrix, true);
	}


	@Override
	protected void baseOnTouchListenerCallBack(View v, MotionEvent event) {
		super.baseOnTouchListenerCallBack(v, event);
		int view_id = v.getId();
		if(view_id == R.id.LinearLayout_page_video_camera_content){
			onTouchImage(v, event);
		} else if(view_id == R.id.RelativeLayout_page_video_cloud_left){
			onTouchPtzLeft(v, event);
		} else if(view_id == R.id.RelativeLayout_page_video_cloud_down){
			onTouchPtzDown(v, event);
		} else if(view_id == R.id.RelativeLayout_page_video_cloud_right){
			onTouchPtzRight(v, event);
		} else if(view_id == R.id.RelativeLayout_page_video_cloud_up){
			onTouchPtzUp(v, event);
		} else if(view_id == R.id.RelativeLayout_page_video_record){
			onTouchSpeek(v, event);
		} else if(view_id == R.id.Button_page_video_quality_diy_resolution_320_240){
			onTouchResolution_320_240(v, event);
		} else if(view_id == R.id.Button_page_video_quality_diy_resolution_640_480){
			onTouchResolution_640_480(v, event);
		} else if(view_id == R.id.Button_page_video_quality_diy_resolution_1280_720){
			onTouchResolution_1280_720(v, event);
		}
	}


	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		int view_id = v.getId();
		if ((view_id != R.id.LinearLayout_page_video_camera_content)&& (view_id != R.id.LinearLayout_page_video_back)) {
			soundUtls.playSound(1);
		}
		
		if (view_id == R.id.LinearLayout_page_video_camera_content) {
			onClickImage(v);
		} else if (view_id == R.id.LinearLayout_page_video_back) {
			onClickBack();
		} else if (view_id == R.id.LinearLayout_page_video_quality) {
			this.onClickQualitySet();
			log2File("before onClickQualitySet");
		} else if (view_id == R.id.button_page_video_capture) {
			onClickCapture();
		} else if (view_id == R.id.LinearLayout_page_video_ptz) {
			// Passing null closes every popup before the PTZ arrows replace the control panel.
			this.setAllDisVisble(null);
			onClickPTZ();
			log2File("before onClickPTZ");
		} else if (view_id == R.id.button_page_video_flip) {
			onClickFlip();
		} else if (view_id == R.id.LinearLayout_page_video_eqcontrol) {
			// Passing list_control spares it, so onClickEqcontrol can toggle it instead of finding
			// it already closed.
			this.setAllDisVisble(list_control);
			onClickEqcontrol();
		} else if (view_id == R.id.LinearLayout_page_video_record) {
			this.setAllDisVisble(null);
			log2File("before onClickVideoRecord");
			onClickVideoRecord();
			log2File("after onClickVideoRecord");
		} else if (view_id == R.id.LinearLayout_page_video_mute) {
			this.setAllDisVisble(null);
			onClickMute();
			log2File("onClickMute");
		} else if (view_id == R.id.LinearLayout_page_video_voice) {
			this.setAllDisVisble(null);
			log2File("onClickVoiceBtn");
			onClickVoiceBtn();
			log2File("onClickVoiceBtn");
		} else if (view_id == R.id.Button_page_video_quality_diy) {
			onClickQualityDiy();
		} else if (view_id == R.id.Button_page_video_quality_720P) {
			onClickQuality720P();
		} else if (view_id == R.id.Button_page_video_quality_hd) {
			onClickQualityHD();
		} else if (view_id == R.id.Button_page_video_quality_sd) {
			onClickQualitySD();
		} else if (view_id == R.id.Button_page_video_quality_ld) {
			onClickQualityLD();
		} else if (view_id == R.id.Button_page_video_quality_diy_fps_5) {
			onClickQualityDiyFps_5();
		} else if (view_id == R.id.Button_page_video_quality_diy_fps_10) {
			onClickQualityDiyFps_10();
		} else if (view_id == R.id.Button_page_video_quality_diy_fps_15) {
			onClickQualityDiyFps_15();
		} else if (view_id == R.id.Button_page_video_quality_diy_fps_20) {
			onClickQualityDiyFps_20();
		} else if (view_id == R.id.Button_page_video_quality_diy_fps_25) {
			onClickQualityDiyFps_25();
		} else if (view_id == R.id.Button_page_video_quality_diy_fps_30) {
			onClickQualityDiyFps_30();
		} else if (view_id == R.id.LinearLayout_page_video_switch) {
			onClickSwitch();
		}
		
		
		else if (view_id == R.id.LinearLayout_page_video_advanced) {
			this.setAllDisVisble(LinearLayout_video_advanced_set_panel);
			log2File("onClickAdvanced");
			onClickAdvanced();
			
		} else if (view_id == R.id.Button_page_video_ptz_speed) {
			onClickPtzSpeed();
		} else if(view_id == R.id.Button_page_video_ptzspeed_set_ok) {
			onClickptzSpeedSetOk();
		
		} else if (view_id == R.id.Button_page_video_scene) {
			onClickScene();
			
		} else if (view_id == R.id.Button_page_video_scene_indoor) {
			onClickSceneIndoor();
		
		} else if (view_id == R.id.Button_page_video_scene_diy) {
			onClickSceneDiy();
		
		
		} else if (view_id == R.id.Button_page_video_scene_outdoor) {
			onClickSceneOutdoor();
		
		
		} else if (view_id == R.id.Button_page_video_ok) {
			onClickColorSetOk();
			
		} else if (view_id == R.id.Button_page_video_cancel) {
			onClickColorSetCancel();
		}
		
	}	
	

	@Override
	protected void initSubView() {
		super.initSubView();
		camera_content = (LinearLayout) this.findViewById(R.id.LinearLayout_page_video_camera_content);
		layout_controls_panel = (RelativeLayout) this.findViewById(R.id.RelativeLayout_video_camera_controls);
		layout_info_panel = (RelativeLayout) this.findViewById(R.id.RelativeLayout_page_video_info_panel);
		layout_quality = (LinearLayout) this.findViewById(R.id.LinearLayout_page_video_quality);
		layout_capture = (Button) this.findViewById(R.id.button_page_video_capture);
		layout_ptz = (LinearLayout) this.findViewById(R.id.LinearLayout_page_video_ptz);
		layout_flip = (Button) this.findViewById(R.id.button_page_video_flip);
		text_video_title = (TextView) this.findViewById(R.id.TextView_page_video_title);
		text_video_speed = (TextView) this.findViewById(R.id.TextView_page_video_speed);
		text_video_quality = (TextView) this.findViewById(R.id.TextView_page_video_quality);
		text_video_fps = (TextView) this.findViewById(R.id.TextView_page_video_fps);
		text_video_people= (TextView) this.findViewById(R.id.TextView_page_video_people);
		text_date_time = (TextView) this.findViewById(R.id.TextView_page_video_date_time);
		layout_cloud_left = (RelativeLayout) this.findViewById(R.id.RelativeLayout_page_video_cloud_left);
		layout_cloud_right = (RelativeLayout) this.findViewById(R.id.RelativeLayout_page_video_cloud_right);
		layout_cloud_up = (RelativeLayout) this.findViewById(R.id.RelativeLayout_page_video_cloud_up);
		layout_cloud_down = (RelativeLayout) this.findViewById(R.id.RelativeLayout_page_video_cloud_down);
		layout_quality_panel = (LinearLayout) this.findViewById(R.id.LinearLayout_video_camera_quality_panel);
		layout_eqcontrol = (LinearLayout) this.findViewById(R.id.LinearLayout_page_video_eqcontrol);
		layout_video_record = (LinearLayout) this.findViewById(R.id.LinearLayout_page_video_record);
		layout_mute = (LinearLayout) this.findViewById(R.id.LinearLayout_page_video_mute);
		layout_voice = (LinearLayout) this.findViewById(R.id.LinearLayout_page_video_voice);
		Text_video_record = (TextView) this.findViewById(R.id.TextView_page_video_record);
		btn_quality_diy = (Button) this.findViewById(R.id.Button_page_video_quality_diy);
		btn_quality_720P  = (Button) this.findViewById(R.id.Button_page_video_quality_720P);
		btn_quality_hd = (Button) this.findViewById(R.id.Button_page_video_quality_hd);
		btn_quality_sd = (Button) this.findViewById(R.id.Button_page_video_quality_sd);
		btn_quality_ld = (Button) this.findViewById(R.id.Button_page_video_quality_ld);
		view_info = this.findViewById(R.id.TableLayout_page_video_info);
		list_control = (ListView) this.findViewById(R.id.list_eq_control);

		layout_diy_resolution_panel = (LinearLayout) this.findViewById(R.id.LinearLayout_video_camera_quality_diy_resolution_panel);
		layout_diy_fps_panel = (RelativeLayout) this.findViewById(R.id.RelativeLayout_video_camera_quality_diy_fps_panel);
		Text_vide_current_quality = (TextView) this.findViewById(R.id.TextView_page_video_current_quality);

		layou_switch = (LinearLayout) this.findViewById(R.id.LinearLayout_page_video_switch);
		layout_speek=(RelativeLayout) this.findViewById(R.id.RelativeLayout_page_video_record);
		text_speek_btn=(TextView) this.findViewById(R.id.TextView_page_video_voice);
		text_mute=(TextView) this.findViewById(R.id.TextView_page_video_mute);
		
		text_laoding =(TextView) this.findViewById(R.id.TextView_page_video_laoding);
		
		btn_diy_resolution_320_240 = (Button) this.findViewById(R.id.Button_page_video_quality_diy_resolution_320_240);
		btn_diy_resolution_640_480 = (Button) this.findViewById(R.id.Button_page_video_quality_diy_resolution_640_480);
		btn_diy_resolution_1280_720 = (Button) this.findViewById(R.id.Button_page_video_quality_diy_resolution_1280_720);
		
		btn_diy_fps_5 = (Button) this.findViewById(R.id.Button_page_video_quality_diy_fps_5);
		btn_diy_fps_10 = (Button) this.findViewById(R.id.Button_page_video_quality_diy_fps_10);
		btn_diy_fps_15 = (Button) this.findViewById(R.id.Button_page_video_quality_diy_fps_15);
		btn_diy_fps_20 = (Button) this.findViewById(R.id.Button_page_video_quality_diy_fps_20);
		btn_diy_fps_25 = (Button) this.findViewById(R.id.Button_page_video_quality_diy_fps_25);
		btn_diy_fps_30 = (Button) this.findViewById(R.id.Button_page_video_quality_diy_fps_30);
		
		
		LinearLayout_page_video_advanced = (LinearLayout) this.findViewById(R.id.LinearLayout_page_video_advanced);
		LinearLayout_video_advanced_set_panel = (LinearLayout) this.findViewById(R.id.LinearLayout_video_advanced_set_panel);
		LinearLayout_video_scene_set_panel = (LinearLayout) this.findViewById(R.id.LinearLayout_video_scene_set_panel);
		LinearLayout_video_diy_panel = (RelativeLayout) this.findViewById(R.id.LinearLayout_video_diy_panel);
		 
		Button_page_video_ok = (Button) this.findViewById(R.id.Button_page_video_ok);
		
		this.button_page_video_cancel =  (Button) this.findViewById(R.id.Button_page_video_cancel);
		
		RelativeLayout_video_ptz_speed_control = (RelativeLayout) this.findViewById(R.id.RelativeLayout_video_ptz_speed_control);
		View Button_page_video_ptzspeed_set_ok = this.findViewById(R.id.Button_page_video_ptzspeed_set_ok);
		
		Button_page_video_scene = (Button) this.findViewById(R.id.Button_page_video_scene);
		Button_page_video_ptz_speed = (Button) this.findViewById(R.id.Button_page_video_ptz_speed);
		
		seekBarPtzSpeed =(SeekBar) this.findViewById(R.id.seekerbar_ptz_speed_control);
		seekBarBrightness =(SeekBar) this.findViewById(R.id.seekerbar_brightness);
		seekBarCompensate =(SeekBar) this.findViewById(R.id.seekerbar_compensate);
		seekBarContrast =(SeekBar) this.findViewById(R.id.seekerbar_contrast);
		seekBarSaturation =(SeekBar) this.findViewById(R.id.seekerbar_saturation);
		
		TextView_page_video_scene_diy_compensate =(TextView) this.findViewById(R.id.TextView_page_video_scene_diy_compensate);
		TextView_page_video_scene_diy_brightness =(TextView) this.findViewById(R.id.TextView_page_video_scene_diy_brightness);
		TextView_page_video_scene_diy_saturation=(TextView) this.findViewById(R.id.TextView_page_video_scene_diy_saturation);
		TextView_page_video_scene_diy_contrast=(TextView) this.findViewById(R.id.TextView_page_video_scene_diy_contrast);
		
		View Button_page_video_back = this.findViewById(R.id.LinearLayout_page_video_back);
		View Button_page_video_scene_diy = this.findViewById(R.id.Button_page_video_scene_diy);
		View Button_page_video_scene_indoor = this.findViewById(R.id.Button_page_video_scene_indoor);
		View Button_page_video_scene_outdoor = this.findViewById(R.id.Button_page_video_scene_outdoor);
		// The custom-scene entry starts hidden even though its click listener is registered below.
		Button_page_video_scene_diy.setVisibility(View.GONE);
		
		// Touch listeners go to views that need separate press and release handling.
		// camera_content gets both a touch and a click listener, so a fling can roll the camera
		// while a tap toggles the panels.
		this.setSubViewOnTouchListener(camera_content);
		this.setSubViewOnTouchListener(layout_cloud_left);
		this.setSubViewOnTouchListener(layout_cloud_down);
		this.setSubViewOnTouchListener(layout_cloud_right);
		this.setSubViewOnTouchListener(layout_cloud_up);
		this.setSubViewOnTouchListener(layout_speek);
		
		this.setSubViewOnTouchListener(btn_diy_resolution_320_240);
		this.setSubViewOnTouchListener(btn_diy_resolution_640_480);
		this.setSubViewOnTouchListener(btn_diy_resolution_1280_720);
		
		this.setSubViewOnClickListener(camera_content);
		this.setSubViewOnClickListener(Button_page_video_back);
		this.setSubViewOnClickListener(layout_quality);
		this.setSubViewOnClickListener(layout_capture);
		this.setSubViewOnClickListener(layout_ptz);
		this.setSubViewOnClickListener(layout_flip);
		this.setSubViewOnClickListener(layout_eqcontrol);
		this.setSubViewOnClickListener(layout_video_record);
		this.setSubViewOnClickListener(layout_mute);
		this.setSubViewOnClickListener(layout_voice);
		this.setSubViewOnClickListener(btn_quality_diy);
		this.setSubViewOnClickListener(btn_quality_720P);
		this.setSubViewOnClickListener(btn_quality_hd);
		this.setSubViewOnClickListener(btn_quality_sd);
		this.setSubViewOnClickListener(btn_quality_ld);
		this.setSubViewOnClickListener(btn_diy_fps_5);
		this.setSubViewOnClickListener(btn_diy_fps_10);
		this.setSubViewOnClickListener(btn_diy_fps_15);
		this.setSubViewOnClickListener(btn_diy_fps_20);
		this.setSubViewOnClickListener(btn_diy_fps_25);
		this.setSubViewOnClickListener(btn_diy_fps_30);
		this.setSubViewOnClickListener(layou_switch);
		
		this.setSubViewOnClickListener(LinearLayout_page_video_advanced);
		this.setSubViewOnClickListener(Button_page_video_ptz_speed);
		this.setSubViewOnClickListener(Button_page_video_ptzspeed_set_ok);
		this.setSubViewOnClickListener(Button_page_video_scene);
		this.setSubViewOnClickListener(Button_page_video_scene_diy);
		this.setSubViewOnClickListener(Button_page_video_scene_indoor);
		this.setSubViewOnClickListener(Button_page_video_scene_outdoor);
		this.setSubViewOnClickListener(Button_page_video_ok);
		this.setSubViewOnClickListener(button_page_video_cancel);
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		soundUtls = new SoundUtls();
		soundUtls.initNormalSoundPool(getBaseContext());
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			slave_handle = bundle.getInt("handle", 0);
		}
		
		dev = getDevInfo();
		System.out.println("-----create dev:"+dev);
		
		slave_handle = DevInfo.getSlavehandle1FromDev(dev);
		
		this.setContentView(R.layout.page_video);

		// 设置为全屏幕没有标题
		Window win = getWindow();
		win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		setTitleVisibility(false);

		// cameraView is built in code and fills camera_content, replacing whatever the layout put
		// there. camera_content must already have been set by initSubView at this point.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		cameraView = new ImageView(this);
		camera_content.removeAllViews();
		camera_content.addView(cameraView, params);

		// initViews fills video_obj, which checkHasColorAndRollSpeedCtrl reads, so these two calls
		// must stay in this order.
		initViews();
		audio_recorder = AudioRecorder.getInstance();
		checkHasColorAndRollSpeedCtrl(slave_handle);
	}

	/**
	 * Fixed colour presets sent by the indoor and outdoor scene buttons. The outdoor preset
	 * differs only by a brightness of -15, which lies inside the -64..64 range that
	 * onClickColorSetOk accepts.
	 */
	private static class ColorSetIndoor {
		public static int brightnessVal  = 0;
		public static int contrastVal  = 32;
		public static int saturationVal = 48;
		public static int gainVal = 0;
	}
	private static class ColorSetOutdoor {
		public static int brightnessVal  = -15;
		public static int contrastVal  = 32;
		public static int saturationVal = 48;
		public static int gainVal = 0;
	}
	/**
	 * Reads the colour and roll-speed capability flags from video_obj when it is a Slave. For any
	 * other object both flags keep their current values, which are false from construction.
	 */
	private void checkHasColorAndRollSpeedCtrl(int handle) {
		Slave slave = (this.video_obj instanceof Slave) ? (Slave)this.video_obj : null;
		if (slave != null) {
			mHasColorSetting = slave.has_v4l2_color_setting;
			mHasRollSpeedCtrl = slave.has_roll_speed_ctrl;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {		
			this.saveLastImg();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}



	@Override
	protected void onStart() {
		super.onStart();
		CLib.ClVideoStart(slave_handle, slave_handle);
		showRecord();
	}

	@Override
	protected void onStop() {
		super.onStop();
		CLib.ClVideoStop(slave_handle);
		if(audio_player != null) {
			audio_player.stopPlaying();
			audio_player = null;
		}
		if(audio_recorder != null && audio_recorder.isRecording()) {
			audio_recorder.stopRecording();
			CLib.ClAudioReleaseSpeed(slave_handle);
			text_speek_btn.setText(this.getString(R.string.video_speek_btn_nomarl));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		saveLastImg();
		if(bitmap != null) {
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
				bitmap = null;
			}
		}
		if(bitmap_backup != null) {
			if (!bitmap_backup.isRecycled()) {
				bitmap_backup.recycle();
				bitmap_backup = null;
			}
		}
		if(runnable != null || TimerHandler != null) {
			TimerHandler.removeCallbacks(runnable);
		}
	}
	
	/**
	 * Appends msg as a new entry prefixed with the current date and time.
	 */
	private void log2File(String msg) {
		 log2File(msg, true);
	}
	
	/**
	 * Appends one entry to logFile and creates the file on first use. When isNewLine is false the
	 * time stamp is left out, as for the device dump. Each call opens, appends and closes the
	 * file; any write error is logged and swallowed.
	 */
	private void log2File(String msg, boolean isNewLine) {
		// disableLog starts out true; with that value every call returns here and nothing is
		// written.
		if (disableLog) {
			return ;
		}
		
		if (logFile == null) {
			initFile();
		}
		
		try {
			String pre;
			if (isNewLine) {
				pre = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date()) + "->";
			} else {
				pre = "";
			}
			
			FileWriter writer = new FileWriter(logFile, true);
		    writer.append("\n" + pre + msg);
		    writer.flush();
		    writer.close();
		} catch(Exception e) {
			Log.Activity.e("an error occured while writing file...", e);
		}
	}
	
	/**
	 * Puts operation_logs.txt under the app directory on external storage when it is present,
	 * otherwise under the files path. A newly created file first receives the package and device
	 * dump from collectDeviceInfo.
	 */
	private void initFile(){
		FileUtils fileUtils = new FileUtils(this);
		String loclaPath ;
		
		if (fileUtils.hasSD()) {
			loclaPath = fileUtils.getSDPATH() + "/" + fileUtils.dirForApp() +FILENAME;
		} else {
			loclaPath = fileUtils.getFILESPATH() + "/" + fileUtils.dirForApp() +FILENAME;					
		}

		logFile = new File(loclaPath);
		if(!logFile.exists()){//没有就新创建一个
			try{
				logFile.createNewFile();
				// By this point logFile is already set, so the log2File call inside
				// collectDeviceInfo does not enter initFile again.
				collectDeviceInfo(this);
			}catch(IOException e){
				e.printStackTrace();
			}
		} 
	}

	/**
	 * Formats the stream bitrate with one truncated decimal. 1,234,567 gives "1.2 Mbps", 45,678
	 * gives "45.6 Kbps" and 999 gives "999 bps". Integer division truncates, so 1,999,999 shows as
	 * "1.9 Mbps" rather than 2.0.
	 */
	private String formatBitrate(int kb) {
		String ret = "";
		if(kb >= 1000000) {
			ret = String.format("%d.%d Mbps", kb / 1000000, (kb % 1000000) / 100000);
		} else if(kb >= 1000) {
			ret = String.format("%d.%d Kbps", kb / 1000, (kb % 1000) / 100);
		} else {
			ret = String.format("%d bps", kb);
		}
		return ret;
	}

	/**
	 * Refreshes the overlay from CLib's current statistics on every one-second tick and does
	 * nothing when no statistics are available.
	 */
	private void showStat() {
		VideoStat stat = CLib.ClVideoGetStat(slave_handle);
		if(stat != null) {
			text_video_speed.setText(formatBitrate(stat.bitrate));
			text_video_fps.setText(stat.fps + " FPS");
			// A client count of 0 or less is displayed as 1.
			text_video_people.setText("" + (stat.client_count > 0 ? stat.client_count : 1));
			text_video_quality.setText(String.format("%dx%d", stat.width, stat.height));
			// When the stream runs over TCP, all four overlay texts switch to the TCP colour.
			if(stat.is_tcp) {
				colorUtils.SetTextColor(text_video_speed, R.color.video_quality_tcp);
				colorUtils.SetTextColor(text_video_fps, R.color.video_quality_tcp);
				colorUtils.SetTextColor(text_video_people, R.color.video_quality_tcp);
				colorUtils.SetTextColor(text_video_quality, R.color.video_quality_tcp);
			}
			// The mute and voice buttons appear once the connection is established and the device
			// reports audio or talk-back. This method only ever shows them; initViews is what
			// hides them again.
			if(this.video_info != null && this.video_info.has_establish) {
				if(this.video_info.has_audio && layout_mute.getVisibility() != View.VISIBLE) {
					layout_mute.setVisibility(View.VISIBLE);
				}
				if(this.video_info.has_audio_speek && layout_voice.getVisibility() != View.VISIBLE) {
					layout_voice.setVisibility(View.VISIBLE);
				}
				// Maps the quality index to a label worded for the codec. H.264 uses the
				// LD/SD/HD/720P names and other streams use the MJPEG names, while index 3 shows
				// the 720P label in both. A custom quality overrides the index, and an index
				// outside 0..3 leaves the previous label.
				if(this.video_info.is_h264) {
					if(stat.is_custom_quality) {
						Text_vide_current_quality.setText(R.string.video_quality_264_Diy);
					} else {
						switch(stat.quality) {
						case 0:
							Text_vide_current_quality.setText(R.string.video_quality_264_LD);
							break;
						case 1:
							Text_vide_current_quality.setText(R.string.video_quality_264_SD);
							break;
						case 2:
							Text_vide_current_quality.setText(R.string.video_quality_264_HD);
							break;
						case 3:
							Text_vide_current_quality.setText(R.string.video_quality_264_720P);
							break;
						}
					}
				} else {
					if(stat.is_custom_quality) {
						Text_vide_current_quality.setText(R.string.video_quality_264_Diy);
					} else {
						switch(stat.quality) {
						case 0:
							Text_vide_current_quality.setText(R.string.video_quality_mjpeg_intelligent);
							break;
						case 1:
							Text_vide_current_quality.setText(R.string.video_quality_mjpeg_general);
							break;
						case 2:
							Text_vide_current_quality.setText(R.string.video_quality_mjpeg_hd);
							break;
						case 3:
							Text_vide_current_quality.setText(R.string.video_quality_264_720P);
							break;

						}
					}
				}
			}
		}
	}

	/**
	 * Fetches fresh video info for the current time zone and replaces video_info, which the
	 * gesture and button guards read. The record button shows the string for switching the current
	 * state off or on.
	 */
	private void showRecord() {
		video_info = CLib.ClVideoGetInfo(slave_handle, PlugTimer.getZone());
		log2File("showRecord video_info = " + video_info);
		if(video_info != null) {
			log2File("showRecord video_info.record_enable = " + video_info.record_enable);
			if(video_info.record_enable) {
				Text_video_record.setText(this.getString(R.string.video_record_close));
			} else {
				Text_video_record.setText(this.getString(R.string.video_record_open));
			}
		}
	}

	/**
	 * Passes the picture-area touch to the gesture detector that initViews creates for each
	 * camera.
	 */
	public  boolean onTouchImage(View v, MotionEvent e) {
		log2File("onTouchImage v:" + v.getClass().getSimpleName() + ", event:" +e.getAction());
		return detector.onTouchEvent(e);
	}

	/**
	 * Turns a swipe on the picture into a single PTZ roll step. This only happens when the object
	 * is not of type 2, the stream is established with PTZ, and the advanced panel is not visible.
	 */
	class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			boolean ret = true;
			log2File("onFling e1.x="+e1.getX() + ", e2.x="+e2.getX() + ", velocityX=" + velocityX + ", velocityY="+velocityY);
			if((video_obj == null || video_obj.type != 2)
					&& video_info != null && video_info.has_establish && video_info.has_ptz
					&& LinearLayout_video_advanced_set_panel.getVisibility() != View.VISIBLE) {
				// The gate looks only at horizontal distance, so a swipe that moves less than 20
				// px sideways is ignored however far it moves vertically.
				if (Math.abs(e1.getX() - e2.getX()) < 20) {
					// too short to count as a swipe
				} else {
					Log.Video.w("onFling: e1="+ e1.getX() + ", e2=" + e2.getX() +", diff=" + (e1.getX() - e2.getX()));

					// Uses the direction codes the arrow buttons send. A right-to-left swipe
					// (start x minus end x above 50) gives 2 like onTouchPtzRight and the reverse
					// gives 1. An upward swipe gives 4 like onTouchPtzDown and a downward one
					// gives 3. For example, (300,400) to (200,390) sends hori 2, vert 0, and a
					// sideways move of 20 to 50 px sends hori 0.
					int hori = 0, vert = 0;
					if (e1.getX() - e2.getX() > 50) {
						hori = 2;
					} else if (e1.getX() - e2.getX() < -50) {
						hori = 1;
					}
					if (e1.getY() - e2.getY() > 50) {
						vert = 4;
					} else if (e1.getY() - e2.getY() < -50) {
						vert = 3;
					}

					CLib.ClVideoPtzRoll(slave_handle, hori, vert);
					ret = false;
				}
			}
			return ret;
		}
	}

	/**
	 * Press-and-hold arrow: ACTION_DOWN starts a continuous roll with the down code (0,4) and
	 * ACTION_UP stops it. Other actions, such as moves, change nothing.
	 */
	public boolean onTouchPtzDown(View v, MotionEvent e){
		if(e.getAction() == MotionEvent.ACTION_DOWN){
			CLib.ClVideoPtzRollStart(slave_handle, 0, 4);
		} else if(e.getAction() == MotionEvent.ACTION_UP) {
			CLib.ClVideoPtzRollStop(slave_handle);
		}
		return false;
	}


	/**
	 * Same press-and-hold pattern with horizontal code 1.
	 */
	public boolean onTouchPtzLeft(View v, MotionEvent e){
		if(e.getAction() == MotionEvent.ACTION_DOWN){
			CLib.ClVideoPtzRollStart(slave_handle, 1, 0);
		} else if(e.getAction() == MotionEvent.ACTION_UP) {
			CLib.ClVideoPtzRollStop(slave_handle);
		}
		return false;
	}

	/**
	 * Same press-and-hold pattern with horizontal code 2.
	 */
	public boolean onTouchPtzRight(View v, MotionEvent e){
		if(e.getAction() == MotionEvent.ACTION_DOWN){
			CLib.ClVideoPtzRollStart(slave_handle, 2, 0);
		} else if(e.getAction() == MotionEvent.ACTION_UP) {
			CLib.ClVideoPtzRollStop(slave_handle);
		}
		return false;
	}

	/**
	 * Same press-and-hold pattern with vertical code 3.
	 */
	public boolean onTouchPtzUp(View v, MotionEvent e){
		if(e.getAction() == MotionEvent.ACTION_DOWN){
			CLib.ClVideoPtzRollStart(slave_handle, 0, 3);
		} else if(e.getAction() == MotionEvent.ACTION_UP) {
			CLib.ClVideoPtzRollStop(slave_handle);
		}
		return false;
	}

	/**
	 * Acts when the finger lifts. Tapping the size that is already chosen while the fps panel is
	 * open closes the panel and clears all three pressed states. Otherwise it records 320x240,
	 * shows only the fps buttons allowed for that size and marks this button alone as pressed.
	 */
	public boolean onTouchResolution_320_240(View v, MotionEvent e){
		if(e.getAction() == MotionEvent.ACTION_DOWN){
		} else if(e.getAction() == MotionEvent.ACTION_UP) {
			if (set_width == 320 && set_height == 240
					&& layout_diy_fps_panel.getVisibility() == View.VISIBLE ) {
				layout_diy_fps_panel.setVisibility(View.GONE);
				this.btn_diy_resolution_320_240.setPressed(false);
				this.btn_diy_resolution_640_480.setPressed(false);
				this.btn_diy_resolution_1280_720.setPressed(false);
			} else {
				set_width = 320;
				set_height = 240;
				initDiyFps(set_width, set_height);
				layout_diy_fps_panel.setVisibility(View.VISIBLE);
				this.btn_diy_resolution_320_240.setPressed(true);
				this.btn_diy_resolution_640_480.setPressed(false);
				this.btn_diy_resolution_1280_720.setPressed(false);
			}
		} else{
			return false;
		}
		return true;
	}

	/**
	 * Same toggle as the 320x240 handler, for 640x480.
	 */
	public boolean onTouchResolution_640_480(View v, MotionEvent e){
		if(e.getAction() == MotionEvent.ACTION_DOWN){
		} else if(e.getAction() == MotionEvent.ACTION_UP) {
			if (set_width == 640 && set_height == 480
					&& layout_diy_fps_panel.getVisibility() == View.VISIBLE ) {
				layout_diy_fps_panel.setVisibility(View.GONE);
				this.btn_diy_resolution_320_240.setPressed(false);
				this.btn_diy_resolution_640_480.setPressed(false);
				this.btn_diy_resolution_1280_720.setPressed(false);
			} else {
				set_width = 640;
				set_height = 480;
				initDiyFps(set_width, set_height);
				layout_diy_fps_panel.setVisibility(View.VISIBLE);
				this.btn_diy_resolution_320_240.setPressed(false);
				this.btn_diy_resolution_640_480.setPressed(true);
				this.btn_diy_resolution_1280_720.setPressed(false);
			}
		} else{
			return false;
		}
		return true;
	}

	/**
	 * Same toggle as the 320x240 handler, for 1280x720.
	 */
	public boolean onTouchResolution_1280_720(View v, MotionEvent e){
		if(e.getAction() == MotionEvent.ACTION_DOWN){
		} else if(e.getAction() == MotionEvent.ACTION_UP) {
			if ( set_width == 1280 && set_height == 720
					&& layout_diy_fps_panel.getVisibility() == View.VISIBLE ) {
				layout_diy_fps_panel.setVisibility(View.GONE);
				this.btn_diy_resolution_320_240.setPressed(false);
				this.btn_diy_resolution_640_480.setPressed(false);
				this.btn_diy_resolution_1280_720.setPressed(false);
			} else {
				set_width = 1280;
				set_height = 720;
				initDiyFps(set_width, set_height);
				layout_diy_fps_panel.setVisibility(View.VISIBLE);
				this.btn_diy_resolution_320_240.setPressed(false);
				this.btn_diy_resolution_640_480.setPressed(false);
				this.btn_diy_resolution_1280_720.setPressed(true);
			}
		} else{
			return false;
		}
		return true;
	}


	/**
	 * A tap first closes the PTZ arrows if they are shown, and only otherwise toggles the control
	 * panel. With the arrows visible, it takes two taps to bring the controls back.
	 */
	public void onClickImage(View v) {
		if(this.isShowCloud) {
			this.HiddenCloudPanel();
		} else if(this.isShowControls) {
			this.HiddenControlPanel();
		} else {
			this.ShowControlPanel();
		}
	}

	/**
	 * Saves the current frame before finishing, so the switch to the next screen does not lose it.
	 */
	public void onClickBack() {
		saveLastImg();
		finish();
	}

	/**
	 * Opens the quality panel only once video is established. setAllDisVisble spares the quality
	 * panel so that onClickQuality can toggle it.
	 */
	private void onClickQualitySet() {
		if(video_info == null || !video_info.has_establish) {
			AlertToast.showAlert(this, this.getString(R.string.video_no_image));
		} else {
			this.setAllDisVisble(this.layout_quality_panel);
			this.onClickQuality();
		}
	}

	/**
	 * Writes the last received JPEG to ihome/<yyyyMMdd>/cap<millis>.jpg on external storage and
	 * asks the media scanner to index it. Without external storage nothing is saved and no message
	 * appears, and an IOException returns before the toast.
	 */
	public void onClickCapture(){
		if(this.video_info == null || !this.video_info.has_establish) {
			AlertToast.showAlert(this, this.getString(R.string.video_no_image));
		} else {
			FileUtils fileUtils = new FileUtils(this);
			if(fileUtils.hasSD()) {
				fName = "cap"+System.currentTimeMillis()+".jpg";
				String path = "ihome" + "/" + this.getCalendar();
				fileUtils.createSDDir(path);
				path += "/" + fName;
				try {
					fileUtils.createSDFile(path);
					fileUtils.WriteSDFile(path, jpgdata);
				}catch(IOException e){
					e.printStackTrace();
					return;
				}
				MediaScanner mediaScanner = new MediaScanner(this);
				mediaScanner.scanFile("file://" + fileUtils.getSDPATH(), "");
				AlertToast.showAlert(this, this.getString(R.string.video_cut_image_ok));
				this.hiddenAdcancedAndChildPanel();
			}
		}  
	}

	/**
	 * Opening only shows the panel. Closing goes through HiddenDiyQualityPanel, so the custom
	 * sub-panels and the pressed resolution buttons reset together.
	 */
	public void onClickQuality() {
		if(layout_quality_panel.getVisibility() == View.VISIBLE) {
			this.HiddenDiyQualityPanel();
		} else {
			layout_quality_panel.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Swaps the control panel for the four PTZ arrows; onClickImage hides them again.
	 */
	public void onClickPTZ() {
		if(video_info == null || !video_info.has_establish) {
			AlertToast.showAlert(this, this.getString(R.string.video_no_image));
		} else {
			this.HiddenControlPanel();
			this.ShowCloudPanel();
		}
	}

	/**
	 * A camera that can flip itself receives the command. Otherwise the flag makes showVideo
	 * rotate every later frame locally until it is toggled back.
	 */
	public void onClickFlip() {
		if(this.video_info == null || !this.video_info.has_establish) {
			AlertToast.showAlert(this, this.getString(R.string.video_no_image));
		} else {
			if(support_camera_flip) {
				CLib.ClVideoFlip(slave_handle);
			} else {
				flip = !flip;
			}
			this.hiddenAdcancedAndChildPanel();
		} 
	}

	/**
	 * Toggles the equipment list; opening goes through showEqControl, which rebuilds the data and
	 * the adapter.
	 */
	public void onClickEqcontrol() {
		if(list_control.getVisibility() == View.VISIBLE) {
			list_control.setVisibility(View.GONE);
		} else {
			this.showEqControl();
		}
	}

	/**
	 * Stops early when checkLoginType refuses. Otherwise it flips the record timer locally and
	 * sends the new state to CLib, then showRecord reloads video_info so the label follows what
	 * the library reports.
	 */
	public void onClickVideoRecord() {
		log2File("inner onClickVideoRecord");
		if(!DevInfo.checkLoginType(slave_handle, this, this.getBaseContext())) {
			return;
		}
		log2File("after checkLoginType");
		if(video_info == null || !video_info.has_establish) {
			AlertToast.showAlert(this, this.getString(R.string.video_no_image));
		} else {
			synchronized(video_info) {
				video_info.record_enable = !video_info.record_enable;
				CLib.ClVideoRecTimerTurn(slave_handle, video_info.record_enable);
				if(video_info.record_enable) {
					AlertToast.showAlert(this, this.getString(R.string.timer_status_open));
				} else {
					AlertToast.showAlert(this, this.getString(R.string.timer_status_close));
				}
			}
			log2File("before showRecord");
			this.showRecord();
		}
	}

	/**
	 * Opens the advanced panel above its button, first hiding the scene and roll-speed entries the
	 * camera lacks. Any visibility other than GONE counts as open, and a second click closes the
	 * panel together with its child panels.
	 */
	public void onClickAdvanced() {		
		if(video_info == null || !video_info.has_establish) {
			AlertToast.showAlert(this, this.getString(R.string.video_no_image));
		} else {
			if(View.GONE == LinearLayout_video_advanced_set_panel.getVisibility()) {
				if (!mHasColorSetting) {
					Button_page_video_scene.setVisibility(View.GONE);
				}
				if (!mHasRollSpeedCtrl) {
					Button_page_video_ptz_speed.setVisibility(View.GONE);
				}
				this.showAdcancedPanel();
			} else {
				this.hiddenAdcancedAndChildPanel();
			}
		} 
	}

	/**
	 * Push-to-talk. Pressing asks CLib for the talk channel and starts recording into it;
	 * releasing or a cancelled gesture stops recording and releases the channel. The isRecording
	 * checks stop a second press from requesting again and a stray release from releasing. A
	 * refusal arrives later as VE_TALK_REQ_FAILED.
	 */
	public boolean onTouchSpeek(View v, MotionEvent e) {
		if(video_info == null || !video_info.has_establish) {
			AlertToast.showAlert(this, this.getString(R.string.video_no_image));
		} else {
			if(e.getAction() == MotionEvent.ACTION_DOWN){
				if(audio_recorder != null && !audio_recorder.isRecording()) {
					CLib.ClAudioRequestSpeek(slave_handle);
					audio_recorder.startRecording(slave_handle);
				} 
				text_speek_btn.setText(this.getString(R.string.video_speek_btn_pressed));
			} else if(e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
				if(audio_recorder != null && audio_recorder.isRecording()) {
					audio_recorder.stopRecording();
					CLib.ClAudioReleaseSpeed(slave_handle);
				}
				text_speek_btn.setText(this.getString(R.string.video_speek_btn_nomarl));
			}
		}
		return false;
	}

	/**
	 * Muting toggles only when a player exists, that is after sound has arrived for this camera;
	 * before that the tap has no effect.
	 */
	public void onClickMute() {
		if(video_info == null || !video_info.has_establish) {
			AlertToast.showAlert(this, this.getString(R.string.video_no_image));
		} else {
			if(audio_player != null) {
				if(audio_player.getMute()) {
					audio_player.setMute(false);
					text_mute.setText(this.getString(R.string.video_mute_open));
				} else {
					audio_player.setMute(true);
					text_mute.setText(this.getString(R.string.video_mute_close));
				}
			}
		}
	}

	public void onClickVoiceBtn() {
		if(layout_speek.getVisibility() == View.VISIBLE) {
			layout_speek.setVisibility(View.GONE);
		} else {
			layout_speek.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The preset qualities send index 3, 2, 1 or 0 with zero size and fps. showStat reads the same
	 * indices back from stat.quality to label the stream. The toast reflects CLib's immediate
	 * return code only.
	 */
	public void onClickQuality720P() {
		if(CLib.ClVideoSetQuality(slave_handle, 3, 0, 0, 0) == CLib.RS_OK) {
			AlertToast.showAlert(this, this.getString(R.string.video_setquality_ok));
		} else {
			AlertToast.showAlert(this, this.getString(R.string.video_setquality_fail));
		}
		layout_quality_panel.setVisibility(View.GONE);
	}
	
	public void onClickQualityHD() {
		if(CLib.ClVideoSetQuality(slave_handle, 2, 0, 0, 0) == CLib.RS_OK) {
			AlertToast.showAlert(this, this.getString(R.string.video_setquality_ok));
		} else {
			AlertToast.showAlert(this, this.getString(R.string.video_setquality_fail));
		}
		layout_quality_panel.setVisibility(View.GONE);
	}

	public void onClickQualitySD() {
		if(CLib.ClVideoSetQuality(slave_handle, 1, 0, 0, 0) == CLib.RS_OK) {
			AlertToast.showAlert(this, this.getString(R.string.video_setquality_ok));
		} else {
			AlertToast.showAlert(this, this.getString(R.string.video_setquality_fail));
		}
		layout_quality_panel.setVisibility(View.GONE);
	}

	public void onClickQualityLD() {
		if(CLib.ClVideoSetQuality(slave_handle, 0, 0, 0, 0) == CLib.RS_OK) {
			AlertToast.showAlert(this, this.getString(R.string.video_setquality_ok));
		} else {
			AlertToast.showAlert(this, this.getString(R.string.video_setquality_fail));
		}
		layout_quality_panel.setVisibility(View.GONE);
	}

	/**
	 * Closes just the custom resolution panel.
	 */
	public void onClickQualityDiy() {
		layout_diy_resolution_panel.setVisibility(View.GONE);
	}
	/**
	 * Custom quality sends index 0 with the chosen size and 5 fps, but only when the size is one
	 * of the three offered pairs. If no resolution was picked (0x0), nothing is sent, though the
	 * panels still close.
	 */
	public void onClickQualityDiyFps_5() {
		if ((set_width == 320 && set_height == 240)
				|| (set_width == 640 && set_height == 480)
				|| (set_width == 1280 && set_height == 720)) {
			if(CLib.ClVideoSetQuality(slave_handle, 0, set_width, set_height, 5) == CLib.RS_OK) {
				AlertToast.showAlert(this, this.getString(R.string.video_setquality_ok));
			} else {
				AlertToast.showAlert(this, this.getString(R.string.video_setquality_fail));
			}
		}
		this.HiddenDiyQualityPanel();
	}
	/**
	 * Same as the 5 fps case, with 10 fps.
	 */
	public void onClickQualityDiyFps_10() {
		if ((set_width == 320 && set_height == 240)
				|| (set_width == 640 && set_height == 480)
				|| (set_width == 1280 && set_height == 720)) {
			if(CLib.ClVideoSetQuality(slave_handle, 0, set_width, set_height, 10) == CLib.RS_OK) {
				AlertToast.showAlert(this, this.getString(R.string.video_setquality_ok));
			} else {
				AlertToast.showAlert(this, this.getString(R.string.video_setquality_fail));
			}
		}
		this.HiddenDiyQualityPanel();
	}
	/**
	 * Same as the 5 fps case, with 15 fps.
	 */
	public void onClickQualityDiyFps_15() {
		if ((set_width == 320 && set_height == 240)
				|| (set_width == 640 && set_height == 480)
				|| (set_width == 1280 && set_height == 720)) {
			if(CLib.ClVideoSetQuality(slave_handle, 0, set_width, set_height, 15) == CLib.RS_OK) {
				AlertToast.showAlert(this, this.getString(R.string.video_setquality_ok));
			} else {
				AlertToast.showAlert(this, this.getString(R.string.video_setquality_fail));
			}
		}
		this.HiddenDiyQualityPanel();
	}
	/**
	 * Same as the 5 fps case, with 20 fps.
	 */
	public void onClickQualityDiyFps_20() {
		if ((set_width == 320 && set_height == 240)
				|| (set_width == 640 && set_height == 480)
				|| (set_width == 1280 && set_height == 720)) {
			if(CLib.ClVideoSetQuality(slave_handle, 0, set_width, set_height, 20) == CLib.RS_OK) {
				AlertToast.showAlert(this, this.getString(R.string.video_setquality_ok));
			} else {
				AlertToast.showAlert(this, this.getString(R.string.video_setquality_fail));
			}
		}
		this.HiddenDiyQualityPanel();
	}
	/**
	 * Same as the 5 fps case, with 25 fps.
	 */
	public void onClickQualityDiyFps_25() {
		if ((set_width == 320 && set_height == 240)
				|| (set_width == 640 && set_height == 480)
				|| (set_width == 1280 && set_height == 720)) {
			if(CLib.ClVideoSetQuality(slave_handle, 0, set_width, set_height, 25) == CLib.RS_OK) {
				AlertToast.showAlert(this, this.getString(R.string.video_setquality_ok));
			} else {
				AlertToast.showAlert(this, this.getString(R.string.video_setquality_fail));
			}
		}
		this.HiddenDiyQualityPanel();
	}
	/**
	 * Same as the 5 fps case, with 30 fps.
	 */
	public void onClickQualityDiyFps_30() {
		if ((set_width == 320 && set_height == 240)
				|| (set_width == 640 && set_height == 480)
				|| (set_width == 1280 && set_height == 720)) {
			if(CLib.ClVideoSetQuality(slave_handle, 0, set_width, set_height, 30) == CLib.RS_OK) {
				AlertToast.showAlert(this, this.getString(R.string.video_setquality_ok));
			} else {
				AlertToast.showAlert(this, this.getString(R.string.video_setquality_fail));
			}
		}
		this.HiddenDiyQualityPanel();
	}
	/**
	 * With no other camera it shows a message, and with exactly one it switches straight to it.
	 * With several it offers a dialog of names, and the chosen index picks the same position in
	 * CameraHandles.
	 */
	public void onClickSwitch() {
		if(CameraHandles != null) {
			if(CameraHandles.size() == 0) {
				AlertToast.showAlertCenter(this, this.getString(R.string.video_switch_no_camera));
			} else if(CameraHandles.size() == 1) {
				// Order matters. Stop the old stream and save its frame while slave_handle still
				// names it, and drop the player so the next sound event starts one for the new
				// handle. Only then switch the handle, rebuild the views and restart.
				CLib.ClVideoStop(slave_handle);
				saveLastImg();
				if(audio_player != null) {
					audio_player.stopPlaying();
					audio_player = null;
				}
				slave_handle = CameraHandles.get(0).handle;
				initViews();
				CLib.ClVideoStart(slave_handle, slave_handle);
				showRecord();
			} else if(CameraHandles.size() > 1) {
				String[] items = new String[CameraHandles.size()];
				for(int i = 0; i < items.length; i++) {
					items[i] = CameraHandles.get(i).name;
				}  
				new CustomDialog(this)
				.setTitle(getString(R.string.choose_video_switch))      
				.setIcon(android.R.drawable.ic_dialog_info)     
				.setCancelable(true)  
				.setItems(items, new CustomDialogInterface.OnClickListener() {                   
					@Override     
					public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {   
						CLib.ClVideoStop(slave_handle);
						saveLastImg();
						if(audio_player != null) {
							audio_player.stopPlaying();
							audio_player = null;
						}
						slave_handle = CameraHandles.get(which).handle;
						initViews();
						CLib.ClVideoStart(slave_handle, slave_handle);
						showRecord();
					}  
				})
				.show();		
			}
		} 
	}

	/**
	 * Resets the page for the current slave_handle. It shows the loading text, finds the object,
	 * hides the panels and shows only the controls the object supports, then rebuilds
	 * CameraHandles and displays any saved last frame until live frames arrive. It runs from
	 * onCreate and on each camera switch.
	 */
	private void initViews() {
		text_laoding.setVisibility(View.VISIBLE);
		// Phone users resolve the handle through CLib, other users through the user manager.
		if(isPhoneUser == true) {
			video_obj = CLib.ObjLookupByHandle(slave_handle);
		} else {
			video_obj = UserManager.sharedUserManager().findObjectByHandle(slave_handle);
		}

		this.HiddenControlPanel();
		this.HiddenCloudPanel();

		// Reset before the type check, so only a Slave reporting has_video_flip turns camera-side
		// flipping on.
		support_camera_flip = false;
		detector = new GestureDetector(this, new MyOnGestureListener());

		if(video_obj != null) {
			// Type 2 objects lose PTZ, recording, audio and the custom and 720P qualities, and the
			// three remaining quality buttons get the MJPEG labels.
			if(video_obj.type == 2) {
				layout_ptz.setVisibility(View.GONE);
				layout_video_record.setVisibility(View.GONE);
				layout_mute.setVisibility(View.GONE);
				layout_voice.setVisibility(View.GONE);
				btn_quality_diy.setVisibility(View.GONE);
				btn_quality_720P.setVisibility(View.GONE);
				btn_quality_hd.setText(this.getString(R.string.video_quality_mjpeg_hd));
				btn_quality_sd.setText(this.getString(R.string.video_quality_mjpeg_general));
				btn_quality_ld.setText(this.getString(R.string.video_quality_mjpeg_intelligent));
			} else if(video_obj.type == 1) {
				Slave slavep = (Slave) video_obj;
				if(slavep.has_video_flip){
					support_camera_flip =true;
				} else {
					support_camera_flip =false;
				}
				if(slavep.has_video_record) {
					layout_video_record.setVisibility(View.VISIBLE);
				} else {
					layout_video_record.setVisibility(View.GONE);
				}
				if(slavep.has_ptz) {
					layout_ptz.setVisibility(View.VISIBLE);
				} else {
					layout_ptz.setVisibility(View.GONE);
				}
				layout_mute.setVisibility(View.GONE);
				layout_voice.setVisibility(View.GONE);
				btn_quality_720P.setVisibility(View.VISIBLE);
				btn_quality_diy.setVisibility(View.GONE);
				btn_quality_diy.setText(this.getString(R.string.video_quality_264_Diy));
				btn_quality_720P.setText(this.getString(R.string.video_quality_264_720P));
				btn_quality_hd.setText(this.getString(R.string.video_quality_264_HD));
				btn_quality_sd.setText(this.getString(R.string.video_quality_264_SD));
				btn_quality_ld.setText(this.getString(R.string.video_quality_264_LD));
				dev  = slavep.dev_info;
			}
			if(HasAppliances()) {
				layout_eqcontrol.setVisibility(View.VISIBLE);
			} else {
				layout_eqcontrol.setVisibility(View.GONE);
			}
			
			// The title prefers the device's list title and falls back to the object's name.
			if (dev != null) {
			    WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
			    String NameShow = wuDev.getDevListItemTitle(this, dev).toString();
			    text_video_title.setText(NameShow);
			} else if(video_obj != null) {
				text_video_title.setText(video_obj.name);
			} else {
				text_title.setText(WuDev.getWuDevName(slave_handle, isPhoneUser));
			}
			
			// The switch button appears only when at least one other online camera was found.
			InitCameraHandles();
			if (CameraHandles.size() > 0) {
				layou_switch.setVisibility(View.VISIBLE);
			} else {
				layou_switch.setVisibility(View.GONE);
			}

			// When a saved image exists for this handle and serial, it is shown at once and the
			// loading text is hidden.
			String imgPath = Slave.getLastImgPath(this, video_obj.handle, video_obj.sn);
			if(imgPath != null && !imgPath.equals("")) {
				bitmapUtils.display(cameraView, imgPath);
				text_laoding.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns true as soon as any equipment of the device has a learned key. For example,
	 * idx_equipment 5 with num_equipment 3 scans objs[5], objs[6] and objs[7]. A device CLib
	 * cannot find gives false.
	 */
	private boolean HasAppliances() {
		boolean bRet = false;
		DevInfo devInfo = CLib.DevLookup(this.slave_handle);
		if(devInfo != null) {
			for(int j = devInfo.idx_equipment; j < (devInfo.idx_equipment + devInfo.num_equipment); j++) {
				Equipment eq = (Equipment) (devInfo.objs[j]);
				for(int i = 0; i < eq.key_count; i++) {
					if(eq.key[i].had_learned) {
						return true;
					}
				}
			}
		}
		return bRet;
	}

	/**
	 * Adds the device's other cameras whose status is 2. Slaves count only when they report video;
	 * USB video objects skip that check. Slaves sit at objs[idx_slave] onward and USB video at
	 * objs[idx_usb_video] onward, and the current slave_handle is skipped in both loops.
	 */
	private void addCamerHandlesByDev(DevInfo dev) {
		if (dev != null) {
			for(int j=0; j < dev.num_slave; j++) {
				Obj obj = dev.objs[dev.idx_slave + j];
				if(obj.has_video() && obj.status == 2
						&& this.slave_handle != obj.handle) {
					this.CameraHandles.add(obj);
				}
			}
			for(int j=0; j < dev.num_usb_video; j++) {
				//过滤自己
				Obj obj = dev.objs[dev.idx_usb_video + j];
				if((obj.status == 2)
						&& this.slave_handle != obj.handle){
					this.CameraHandles.add(obj); 
				}
			}
		}
	}
	
	/**
	 * Non-phone users collect cameras from every user's master device. Because of the size check
	 * it adds only into an empty list, which InitCameraHandles ensures by clearing first.
	 */
	private void addCameraHandlesByAllUsers() {
		if(this.CameraHandles.size() == 0) {
			ArrayList<UserInfo> users = UserManager.sharedUserManager().getAllUserInfo();
			if(users != null) {
				for(UserInfo u : users) {
					if (null != u) {
						addCamerHandlesByDev(u.getMasterDeviceInfo());
					}
				}
			}
		}
	}
	
	// phone users: cameras of the user's own devices; otherwise cameras of all users
	private void InitCameraHandles() {
		// Cleared first so that repeated initViews calls do not duplicate entries. For phone users
		// the user is looked up by handle in the manager and then through CLib; with no user or no
		// devices the list stays empty.
		CameraHandles.clear();
		if(isPhoneUser) {
			UserInfo info = UserManager.sharedUserManager().findUserByHandle(slave_handle);
			if(info == null) {
				info = CLib.UserLookup(slave_handle);
			}
			if(info == null || info.dev == null) {
				return;
			}
			for (int i=0; i<info.dev.length; i++) {
				this.addCamerHandlesByDev(info.dev[i]);
			}
		} else {
			this.addCameraHandlesByAllUsers();
		}
	}

	/**
	 * The panels nest: advanced holds the scene and roll-speed panels, and scene holds the custom
	 * colour panel. Closing a parent here closes its children too.
	 */
	private void hiddenAdcancedAndChildPanel() {
		LinearLayout_video_advanced_set_panel.setVisibility(View.GONE);
		hiddenSceneAndChildPanel();
		hiddenPtzRollSpeedPanel();
	}

	private void hiddenSceneAndChildPanel() {
		LinearLayout_video_scene_set_panel.setVisibility(View.GONE);
		hiddenDiyPanel();
	}

	private void hiddenDiyPanel() {
		LinearLayout_video_diy_panel.setVisibility(View.GONE);
	}
	
	private void hiddenPtzRollSpeedPanel() {
		RelativeLayout_video_ptz_speed_control.setVisibility(View.GONE);
	}
	
	
	/**
	 * Shows the fps buttons the library limits allow for w x h; if several entries match, the last
	 * one wins. Values other than 5, 10, 15, 20, 25 and 30 are ignored, and with no limits or no
	 * match all six buttons show. For example, limits of {15, 30} for 1280x720 leave only the 15
	 * and 30 buttons.
	 */
	private void initDiyFps(int w, int h) {
		VideoParam [] params  = ConfigUtils.getCLibInfo().limit.video_param;
		int[] fps = null;
		if (params != null) {
			for(int i=0; i<params.length; i++){
				VideoParam item = params[i];
				if(w == item.width && h == item.height) {
					fps = item.fps;
				}
			}
		}
		if (fps != null) {
			this.btn_diy_fps_5.setVisibility(View.GONE);
			this.btn_diy_fps_10.setVisibility(View.GONE);
			this.btn_diy_fps_15.setVisibility(View.GONE);
			this.btn_diy_fps_20.setVisibility(View.GONE);
			this.btn_diy_fps_25.setVisibility(View.GONE);
			this.btn_diy_fps_30.setVisibility(View.GONE);
			
			for(int i=0; i<fps.length; i++){
				switch(fps[i]) {
				case 5:
					this.btn_diy_fps_5.setVisibility(View.VISIBLE);
					break;
				case 10:
					this.btn_diy_fps_10.setVisibility(View.VISIBLE);
					break;
				case 15:
					this.btn_diy_fps_15.setVisibility(View.VISIBLE);
					break;
				case 20:
					this.btn_diy_fps_20.setVisibility(View.VISIBLE);
					break;
				case 25:
					this.btn_diy_fps_25.setVisibility(View.VISIBLE);
					break;
				case 30:
					this.btn_diy_fps_30.setVisibility(View.VISIBLE);
					break;
				}
			}
		} else {
			this.btn_diy_fps_5.setVisibility(View.VISIBLE);
			this.btn_diy_fps_10.setVisibility(View.VISIBLE);
			this.btn_diy_fps_15.setVisibility(View.VISIBLE);
			this.btn_diy_fps_20.setVisibility(View.VISIBLE);
			this.btn_diy_fps_25.setVisibility(View.VISIBLE);
			this.btn_diy_fps_30.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows or hides the statistics table together with the control panel.
	 */
	private void HiddenSpeedTexts(boolean hidden) {
		int v = hidden ? View.GONE : View.VISIBLE;
		view_info.setVisibility(v);
	}

	/**
	 * isShowControls is what onClickImage checks to decide whether the next tap hides or shows.
	 */
	private void ShowControlPanel() {
		layout_controls_panel.setVisibility(View.VISIBLE);
		layout_info_panel.setVisibility(View.VISIBLE);
		isShowControls = true;
		this.HiddenSpeedTexts(false);
	}

	/**
	 * Closes the controls and every popup opened from them, including talk, quality, equipment and
	 * the advanced panels, so none stays floating over the bare picture.
	 */
	private void HiddenControlPanel() {
		list_control.setVisibility(View.GONE);
		layout_controls_panel.setVisibility(View.GONE);
		layout_info_panel.setVisibility(View.GONE);
		layout_quality_panel.setVisibility(View.GONE);
		this.HiddenDiyQualityPanel();
		isShowControls = false;
		this.HiddenSpeedTexts(true);
		layout_speek.setVisibility(View.GONE);
		this.LinearLayout_video_diy_panel.setVisibility(View.GONE);
		
		this.LinearLayout_video_scene_set_panel.setVisibility(View.GONE);
		this.LinearLayout_video_advanced_set_panel.setVisibility(View.GONE);
		this.RelativeLayout_video_ptz_speed_control.setVisibility(View.GONE);

	}

	/**
	 * isShowCloud makes the next tap on the picture close the arrows before anything else.
	 */
	private void ShowCloudPanel() {
		layout_cloud_left.setVisibility(View.VISIBLE);
		layout_cloud_right.setVisibility(View.VISIBLE);
		layout_cloud_up.setVisibility(View.VISIBLE);
		layout_cloud_down.setVisibility(View.VISIBLE);
		isShowCloud = true;
	}

	/**
	 * Clearing isShowCloud lets the next picture tap toggle the control panel again.
	 */
	private void HiddenCloudPanel() {
		layout_cloud_left.setVisibility(View.GONE);
		layout_cloud_right.setVisibility(View.GONE);
		layout_cloud_up.setVisibility(View.GONE);
		layout_cloud_down.setVisibility(View.GONE);
		isShowCloud = false;
	}

	/**
	 * Also clears the pressed states set by the resolution touch handlers and closes the quality
	 * panel itself.
	 */
	private void HiddenDiyQualityPanel() {
		layout_diy_resolution_panel.setVisibility(View.GONE);
		layout_diy_fps_panel.setVisibility(View.GONE);
		this.btn_diy_resolution_320_240.setPressed(false);
		this.btn_diy_resolution_640_480.setPressed(false);
		this.btn_diy_resolution_1280_720.setPressed(false);
		layout_quality_panel.setVisibility(View.GONE);
	}

	/**
	 * Builds a yyyyMMdd folder name for captures by zero-padding month and day; month 3 and day 7
	 * become "03" and "07" after the four-digit year. Calendar months start at 0, hence the +1.
	 */
	private String getCalendar(){
		Calendar c = Calendar.getInstance();
		cYear = c.get(Calendar.YEAR);
		cMonth = c.get(Calendar.MONTH)+1;
		cDay = c.get(Calendar.DAY_OF_MONTH);
		if(cMonth < 10){
			fMonth = "0"+cMonth;
		}else{
			fMonth = Integer.toString(cMonth);
		}
		if(cDay < 10){
			fDay = "0"+cDay;
		}else{
			fDay = Integer.toString(cDay);
		}
		fDate = cYear+fMonth+fDay;
		return fDate;
	}

	/**
	 * Rebuilds mList and mGist for the current device. The learned keys of each supported
	 * equipment get an icon, their equipment handle and a display name. An equipment is kept only
	 * when at least one key qualifies, and the Key and Equipment objects are changed in place.
	 */
	public void initData(){
		DevInfo currentDev  = this.getDevInfo();
		if(currentDev != null) {
			if(mList != null) {
				mList.clear();
			}
			if(mGist != null) {
				mGist.clear();
			}
			for(int j = currentDev.idx_equipment; j < currentDev.idx_equipment + currentDev.num_equipment; j++) {
				ArrayList<Key> mChildList = new ArrayList<Key>();
				Equipment eq = (Equipment) (currentDev.objs[j]);
				if(mChildList != null) {
					mChildList.clear();
				}
				for(int i = 0; i < eq.key_count; i++) {
					Key key = eq.key[i];
					// Supported types are 50..152 or 154, excluding 120, 121 and 155. For example,
					// a learned key on type 100 is kept, while types 120 and 153 are skipped.
					if(key.had_learned && (eq.dev_type >= 50 && eq.dev_type <= 152
							|| eq.dev_type == 154)
							&& eq.dev_type != 120 && eq.dev_type != 155
							&& eq.dev_type != 121){

						key.img = key.getKeyLightIcon(this,eq.dev_type,key);
						key.eq_handle = eq.handle;
						// For types 52 and 106, key 0x22 gets the close label and other keys get a
						// name built from their mode and temperature. Types 150 and 154 share one
						// switch label, type 152 gets a curtain name, and the rest keep their own
						// name.
						if(eq.dev_type == 52  || eq.dev_type == 106) {
							if(key.key_id == 0x22){
								key.name = this.getString(R.string.eq_air_btn_close);
							} else {
								key.initAirData(this,key);
								key.name = key.KeyName2AirName(this,key.air_mod,key.air_temper);
							}
						} else if (eq.dev_type == 150 || eq.dev_type == 154) {
							key.name = this.getString(R.string.eq_light_switch);
						} else if (eq.dev_type == 152) {
							key.name = key.KeyNameShowRFCurtain(this, key);
						}
						mChildList.add(key);
						eq.has_learned = true;
					} 
				}
				if(eq.has_learned && mChildList.size() > 0) {
					mList.add(eq);
					mGist.add(mChildList);
				}
			}
		}
	}

	/**
	 * Builds a fresh adapter on every opening, so the list shows the data initData has just
	 * rebuilt.
	 */
	private void showEqControl() {
		list_control.setVisibility(View.VISIBLE);
		list_control.setDivider(null);
		this.initData();
		eq_adapter = new ListViewAdapter(this, mList, mGist);
		list_control.setAdapter(eq_adapter);
		eq_adapter.notifyDataSetChanged();
	}

	/**
	 * Phone users look the device up directly in CLib; other users get the master device of the
	 * user owning the handle. Returns null when nothing is found. It reads slave_handle as it
	 * stands, so in onCreate it sees the handle from the extras.
	 */
	public DevInfo getDevInfo(){
		DevInfo dev = null;

		System.out.println("----dev hanle:"+Integer.toHexString(this.slave_handle) );
		if(isPhoneUser) {
			dev = CLib.DevLookup(this.slave_handle);
		} else {
			UserInfo cuInfo = UserManager.sharedUserManager().findUserByHandle(this.slave_handle);
			if (cuInfo != null) {
				dev = cuInfo.getMasterDeviceInfo();
			}
		}
		return dev;
	}


	/**
	 * GLSurfaceView that installs DemoRenderer, so the surface's lifecycle and drawing are handed
	 * to CLib.
	 */
	class DemoGLSurfaceView extends GLSurfaceView {
		private DemoRenderer mRenderer = null;
		public DemoGLSurfaceView(Context context) {
			super(context);
			mRenderer = new DemoRenderer();
			setRenderer(mRenderer);
		}
	}

	/**
	 * Forwards surface creation, resizing and each frame draw to CLib. GLSurfaceView calls these
	 * methods on its render thread, not the main thread.
	 */
	class DemoRenderer implements GLSurfaceView.Renderer {
		public void onDrawFrame(GL10 gl) {
			com.ixnezo.utils.Log.Video.e("onDrawFrame");
			CLib.ClVideoSurfaceDrawFrame();
		}

		public void onSurfaceChanged(GL10 gl, int width, int height) {
			com.ixnezo.utils.Log.Video.e("onSurfaceChanged, width = " + width + ", height = " + height);
			CLib.ClVideoSurfaceChanged(width, height);
		}

		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			com.ixnezo.utils.Log.Video.e("onSurfaceCreated");
			CLib.ClVideoSurfaceCreated();
		}
	}

	/**
	 * Gathers the package version name and code, the current time and every static field of
	 * android.os.Build into infos, then writes them as key=value lines with no time stamp. Fields
	 * that fail to read are logged and skipped, and HashMap iteration leaves the line order
	 * unspecified.
	 */
	public void collectDeviceInfo(Context ctx) {
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				String versionName = pi.versionName == null ? "null" : pi.versionName;
				String versionCode = pi.versionCode + "";
				infos.put("versionName", versionName);
				infos.put("versionCode", versionCode);
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				infos.put("Date", formatter.format(new Date(System.currentTimeMillis())));
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.Activity.e("an error occured when collect package info", e);
		}
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				// get(null) works because the Build fields are static; a null value throws in
				// toString and is caught below.
				infos.put(field.getName(), field.get(null).toString());
				Log.Activity.d(field.getName() + " : " + field.get(null));
			} catch (Exception e) {
				Log.Activity.e("an error occured when collect crash info", e);
			}
		} 


		StringBuffer sb = new StringBuffer();
		for (Map.Entry<String,String> entry : infos.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			sb.append(key + "=" + value + "\n");	
		} 
		log2File(sb.toString(), false);
	}
	/**
	 * Filled only by collectDeviceInfo. Instance initialisers run at construction, so the map
	 * exists before any method runs, even though it is declared down here.
	 */
	private Map<String,String> infos = new HashMap<String,String>();
	// 控制文件日志的打印
	private boolean disableLog = true;

	public void onClickSceneIndoor(){
		VideoSaturation vs = new VideoSaturation();
		vs.brightnessVal = ColorSetIndoor.brightnessVal ;
		vs.contrastVal = ColorSetIndoor.contrastVal ;
		vs.saturationVal = ColorSetIndoor.saturationVal ;
		vs.gainVal = ColorSetIndoor.gainVal;
		CLib.ClVideoSetSaturation(slave_handle, vs);
		hiddenAdcancedAndChildPanel();
	}

	public void onClickSceneOutdoor(){
		VideoSaturation vs = new VideoSaturation();
		vs.brightnessVal = ColorSetOutdoor.brightnessVal ;
		vs.contrastVal = ColorSetOutdoor.contrastVal ;
		vs.saturationVal = ColorSetOutdoor.saturationVal ;
		vs.gainVal = ColorSetOutdoor.gainVal;
		CLib.ClVideoSetSaturation(slave_handle, vs);
		hiddenAdcancedAndChildPanel();
	}
	
	/**
	 * Turns the four sliders into a colour setting, storing brightness with a +64 offset, so
	 * progress 49 sends -15 and progress 64 sends 0. Accepted ranges are brightness -64..64, gain
	 * 0..100, contrast 0..64 and saturation 0..128. If any value is out of range nothing is sent,
	 * but the panels close either way.
	 */
	public void onClickColorSetOk() {
		VideoSaturation vsVal = new VideoSaturation();
		vsVal.brightnessVal   = seekBarBrightness.getProgress() - 64;
		vsVal.contrastVal     = seekBarContrast.getProgress();
		vsVal.gainVal         = seekBarCompensate.getProgress();
		vsVal.saturationVal   = seekBarSaturation.getProgress();
		
		boolean isVaild = true;
		isVaild &= (vsVal.brightnessVal >= -64);
		isVaild &= (vsVal.brightnessVal <= 64);
		
		isVaild &= (vsVal.gainVal >= 0 );
		isVaild &= (vsVal.gainVal <= 100);
		
		isVaild &= (vsVal.contrastVal >= 0);
		isVaild &= (vsVal.contrastVal <= 64);
		
		isVaild &= (vsVal.saturationVal >= 0);
		isVaild &= (vsVal.saturationVal <= 128);
		if(isVaild) {
			CLib.ClVideoSetSaturation(slave_handle, vsVal);
		}
		hiddenAdcancedAndChildPanel();
	}
	
	public void onClickColorSetCancel() {
		hiddenAdcancedAndChildPanel();
		
	}
	
	/**
	 * Sends the slider value as roll speed only when video is established and the value lies in
	 * 0..100; the panels close either way once video is established.
	 */
	public void onClickptzSpeedSetOk() {
		if(video_info == null || !video_info.has_establish) {
			AlertToast.showAlert(this, this.getString(R.string.video_no_image));
		} else {
			int value = seekBarPtzSpeed.getProgress();
			boolean isVaild = true;
			isVaild &= (value >= 0);
			isVaild &= (value <= 100);
			if(isVaild) {
				CLib.ClVideoSetRollSpeed(slave_handle,value);
			}
			hiddenAdcancedAndChildPanel();
		} 
	}
	
	/**
	 * Toggles the custom colour sliders beside the scene panel.
	 */
	public void onClickSceneDiy() {
		if(LinearLayout_video_diy_panel.getVisibility() == View.VISIBLE) {
			hiddenDiyPanel();
		} else {
			showDiyPanel();
		}
	}
	
	/**
	 * Toggles the scene panel once video is established; opening it also closes the roll-speed
	 * panel that shares its spot.
	 */
	public void onClickScene() {
		if(video_info == null || !video_info.has_establish) {
			AlertToast.showAlert(this, this.getString(R.string.video_no_image));
		} else {
			if(View.GONE == LinearLayout_video_scene_set_panel.getVisibility()) {
				showScenePanel();
			} else {
				hiddenSceneAndChildPanel();
			}
		} 
	}
	
	public void onClickPtzSpeed() {
		if(video_info == null || !video_info.has_establish) {
			AlertToast.showAlert(this, this.getString(R.string.video_no_image));
		} else {
			if(View.GONE == RelativeLayout_video_ptz_speed_control.getVisibility()) {
				showPtzRollSpeedPanel();
			} else {
				hiddenPtzRollSpeedPanel();
			}
		} 
	}
	
	/**
	 * Places the advanced panel directly above the control bar at the advanced button's x. With
	 * the bar's top at y 900 and a measured height of 300, the panel goes to y 600. The height is
	 * set in the layout params before placement so that the offset matches the drawn size.
	 */
	private void showAdcancedPanel() {
		int [] advanceBtn_xywh=new int[2];
		LinearLayout_page_video_advanced.getLocationOnScreen(advanceBtn_xywh);
		int [] pannel_xywh=new int[2];
		layout_controls_panel.getLocationOnScreen(pannel_xywh);
		
		int h = LocationUtils.getHeight(LinearLayout_video_advanced_set_panel);
		
		
		RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, h);
		LinearLayout_video_advanced_set_panel.setLayoutParams(lParams);
		LinearLayout_video_advanced_set_panel.requestLayout();
		
		
		LocationUtils.setLayout(LinearLayout_video_advanced_set_panel, advanceBtn_xywh[0], pannel_xywh[1] - h);
		LinearLayout_video_advanced_set_panel.setVisibility(View.VISIBLE);
	}
		
	/**
	 * Opens the roll-speed panel to the right of the advanced panel, level with its own button,
	 * after closing the scene panels that would sit in the same place. The slider starts at the
	 * camera's current roll speed.
	 */
	private void showPtzRollSpeedPanel() {
		hiddenSceneAndChildPanel();
		int [] advanceBtn_xywh=new int[2];
		Button_page_video_ptz_speed.getLocationOnScreen(advanceBtn_xywh);
		
		int w = LocationUtils.getWidth(LinearLayout_video_advanced_set_panel);
		LocationUtils.setLayout(RelativeLayout_video_ptz_speed_control, w+advanceBtn_xywh[0],advanceBtn_xywh[1]);
		RelativeLayout_video_ptz_speed_control.setVisibility(View.VISIBLE);
		VideoStat stat = CLib.ClVideoGetStat(slave_handle);
		if(stat != null) {
			seekBarPtzSpeed.setProgress(stat.rollSpeed);
		}
	}
	
	/**
	 * Opens the colour sliders to the right of the scene panel and loads the camera's current
	 * values. Brightness gets +64, so -15 appears as 49, the inverse of onClickColorSetOk. Each
	 * label repeats its value in parentheses.
	 */
	private void showDiyPanel() {
		int [] xywh=new int[2];
		LinearLayout_video_scene_set_panel.getLocationOnScreen(xywh);
		
		int w = LocationUtils.getWidth(LinearLayout_video_scene_set_panel);
		LocationUtils.setLayout(LinearLayout_video_diy_panel, w+xywh[0],xywh[1]);
		LinearLayout_video_diy_panel.setVisibility(View.VISIBLE);
		
		VideoStat stat = CLib.ClVideoGetStat(slave_handle);
		if(stat != null) {
			VideoSaturation vs = stat.vedioSaturation;
			if(vs != null) {
				int barrightVal = vs.brightnessVal + 64;
				int gainVal = vs.gainVal;
				int contrastVal = vs.contrastVal;
				int saturationVal = vs.saturationVal;
				
				seekBarBrightness.setProgress(barrightVal);
				seekBarCompensate.setProgress(gainVal);
				seekBarContrast.setProgress(contrastVal);
				seekBarSaturation.setProgress(saturationVal);
				
				
				String florcompensate ="补偿("+String.valueOf(gainVal) +")";
				String florbrightness ="亮度("+String.valueOf(barrightVal)+")";
				String florContrast ="对比度("+String.valueOf(contrastVal)+")";
				String florcSaturation ="饱和度("+String.valueOf(saturationVal)+")";
				TextView_page_video_scene_diy_compensate.setText(florcompensate);
				TextView_page_video_scene_diy_brightness.setText(florbrightness);
				TextView_page_video_scene_diy_saturation.setText(florcSaturation);
				TextView_page_video_scene_diy_contrast.setText(florContrast);
			}
		}
		
	}
	
	/**
	 * Opens the scene panel to the right of the advanced panel, aligned with its top, after
	 * closing the roll-speed panel that would overlap it.
	 */
	private void showScenePanel() {
		hiddenPtzRollSpeedPanel();
		int [] advanceBtn_xywh=new int[2];
		LinearLayout_video_advanced_set_panel.getLocationOnScreen(advanceBtn_xywh);
		
		int w = LocationUtils.getWidth(LinearLayout_video_advanced_set_panel);		
		LocationUtils.setLayout(LinearLayout_video_scene_set_panel, w+advanceBtn_xywh[0],advanceBtn_xywh[1]);
		LinearLayout_video_scene_set_panel.setVisibility(View.VISIBLE);
	}

	/**
	 * Closes every popup except the one passed in, and null closes them all. The advanced panel is
	 * set to GONE without checking its current visibility.
	 */
	public void setAllDisVisble(View view) {
		if(view != layout_speek && layout_speek.getVisibility() == View.VISIBLE) {
			layout_speek.setVisibility(View.GONE);
		}
		if(view != layout_quality_panel && layout_quality_panel.getVisibility() == View.VISIBLE) {
			this.HiddenDiyQualityPanel();
		}
		if(view != list_control && list_control.getVisibility() == View.VISIBLE) {
			list_control.setVisibility(View.GONE);
		}
		if(view !=LinearLayout_video_advanced_set_panel) {
			LinearLayout_video_advanced_set_panel.setVisibility(View.GONE);
		}
	}	

	/**
	 * Stores the latest frame as this camera's last image, keyed by handle and serial. It needs a
	 * frame, an object and external storage, and an undecodable frame is skipped. The bytes are
	 * re-encoded through a Bitmap rather than copied, then the display cache entry for
	 * Slave.getLastImgPath is cleared so an older cached copy is not shown.
	 */
	private void saveLastImg() {
		if(this.jpgdata != null && video_obj != null) {
			FileUtils fs = new FileUtils(this);
			if(fs.hasSD()) {
				String dir = fs.pathForSlaveLastImage();
				if(fs.createSDDir(dir)) {
					String path = fs.filenaleForSlaveLastImage(video_obj.handle, video_obj.sn);
					if(path != null && !path.equals("")) {
						Bitmap bm = BitmapFactory.decodeByteArray(jpgdata, 0, jpgdata.length);
						if(bm == null) {
							return;
						}
						try {
							fs.createSDFile(path);
							fs.WriteSDFileByBitmap(path, bm);
							if(!bm.isRecycled()) {
								bm.recycle();
								bm = null;
							}
							if(video_obj != null) {
								bitmapUtils.clearCache(Slave.getLastImgPath(this.getApplicationContext(),
										video_obj.handle, video_obj.sn));
							}
						} catch(IOException e){
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
}
