/*
 * Plays back recorded video stored on a camera device: it asks CLib for the clip list of one
 * device handle, maps a two-hour window of that list onto a SeekBar, and shows the JPEG frames
 * that CLib delivers through CallbackHandler. Clip times, frame times and day bounds are all Unix
 * seconds. TimeZero and TimeTwentyFour hold the local day being browsed, and
 * seek_bar_time_start/end hold the window; the seek bar drawing, frame display, hour picker and
 * date dialog all read and change these fields. onCreate resolves slave_handle and queries the
 * list before initViews resets state; the list callback then builds the window and starts
 * playback, after which picture events show frames and a one-second timer refreshes stream
 * statistics. Seeking, hour buttons, the date dialog and camera switching restart or re-query
 * playback by timestamp, and onStop/onStart stop it and resume at the last shown frame.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.PlugTimer;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.clib.VideoInfo;
import com.ixnezo.clib.VideoStat;
import com.ixnezo.clib.VtapInfo;
import com.ixnezo.clib.VtapPicture;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.AudioPlayer;
import com.ixnezo.utils.FileUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@SuppressLint("DefaultLocale")
public class VideoTFActivity extends BaseActivity {
	/**
	 * sdf must exist before any getUTCTime call, because it parses with this pattern; sdf_hms
	 * formats only the drag preview.
	 */
	private SimpleDateFormat sdf, sdf_hms;
	private VideoInfo video_info;
	private DevInfo dev;
	/**
	 * Clip list for the current day as returned by CLib; each entry has begin_time in Unix seconds
	 * and duration in seconds. It is null until the list callback arrives and after a date change.
	 */
	private VtapInfo[] vtap_info;
	private Bundle Extras;
	/**
	 * play_time is the timestamp of the last accepted frame, or 0 before any frame. TimeZero is
	 * local midnight of the browsed day and TimeTwentyFour the following midnight.
	 */
	private int play_time, TimeTwentyFour, TimeZero;
	private int slave_handle;
	private boolean isShowControls;
	private AudioPlayer audio_player = null;
	private LinearLayout camera_content;
	private ImageView cameraView;
	private Runnable runnable = null;
	private TextView text_video_speed, text_video_quality, text_video_fps,
			text_video_people, text_video_time, text_laoding,
			text_time_picker_date, text_title;
	private RelativeLayout layout_controls_panel, layout_time_picker_panel,
			layout_info_panel;
	private TableLayout layout_video_info;
	private Button btn_time_picker_time0, btn_time_picker_time2,
			btn_time_picker_time4, btn_time_picker_time6,
			btn_time_picker_time8, btn_time_picker_time10,
			btn_time_picker_time12, btn_time_picker_time14,
			btn_time_picker_time16, btn_time_picker_time18,
			btn_time_picker_time20, btn_time_picker_time22;

	private SeekBar seekbar_progress;
	/**
	 * True while the user drags the thumb, so incoming frames do not move it; it is written on the
	 * UI thread by the listener and read in DisplayImage.
	 */
	private volatile boolean SeekTrackingTouch;
	/**
	 * Window width in seconds (7200); the seek bar always shows this much time starting at
	 * seek_bar_time_start.
	 */
	private final int SEEK_BAR_TIME_AXIS = 60 * 60 * 2;
	/**
	 * Inclusive window end, kept as start + 7199 by initSeekBar.
	 */
	private int seek_bar_time_start, seek_bar_time_end;
	/**
	 * Last received JPEG bytes; onClickCapture writes these bytes to disk unchanged.
	 */
	private byte[] jpgdata;
	/**
	 * bitmap_backup holds the frame currently shown so it can be recycled once the next frame
	 * replaces it.
	 */
	private Bitmap bitmap, bitmap_backup;
	/**
	 * Other cameras the user may switch to; rebuilt by InitCameraHandles on every initViews.
	 */
	private List<Obj> CameraHandles = new ArrayList<Obj>();
	private String select_time;
	private TextView startLabel;
	private TextView endLabel;

	/**
	 * Adds each slave of dev that has video, status 2, has_video_record set, is not unbound, and
	 * is not the camera now shown. Slaves are read from dev.objs starting at idx_slave for
	 * num_slave entries.
	 */
	private void addCamerHandlesByDev(DevInfo dev) {
		int i;
		Slave obj;

		if (dev != null) {
			for (i = 0; i < dev.num_slave; i++) {
				obj = (Slave) dev.objs[dev.idx_slave + i];
				if (obj.has_video() && obj.status == 2
						&& obj.has_video_record && checkLoginType(obj.handle)
						&& this.slave_handle != obj.handle) {
					CameraHandles.add(obj);
				}
			}
		}
	}

	/**
	 * Phone users get cameras from every device of the user that owns slave_handle; other users
	 * get cameras from the master device of every known user.
	 */
	private void InitCameraHandles() {
		CameraHandles.clear();
		if (isPhoneUser) {
			UserInfo user = CLib.UserLookup(this.slave_handle);
			if (user == null || user.dev == null)
				return;
			for (int i = 0; i < user.dev.length; i++) {
				DevInfo dev = user.dev[i];
				addCamerHandlesByDev(dev);
			}
		} else {
			addCameraHandlesByAllUsers();
		}
	}

	private void addCameraHandlesByAllUsers() {
		ArrayList<UserInfo> aUser = UserManager.sharedUserManager()
				.getAllUserInfo();
		if (aUser != null)
			for (UserInfo user : aUser) {
				if (user != null)
					addCamerHandlesByDev(user.getMasterDeviceInfo());
			}
	}

	/**
	 * Builds a bitmap the size of the seek bar: a grey track across the full width, then a
	 * coloured segment for each clip in the window, and installs it as the progress drawable.
	 * sclnum is pixels per progress step and SEEK_BAR_TIME_AXIS / getMax() is seconds per step
	 * (integer division). For example, width 720 px and max 720 give 1 px and 10 s per step, so a
	 * clip 1800 s after the window start lasting 600 s spans pixels 180 to 240.
	 */
	private void drawSeekProgressBg(List<VtapInfo> vlist) {
		int TotalHeight = seekbar_progress.getHeight();
		int TotalWidth = seekbar_progress.getWidth();
		Bitmap bitmap = Bitmap.createBitmap(TotalWidth, TotalHeight,
				Bitmap.Config.ARGB_8888);
		Canvas backcanvas = new Canvas(bitmap);
		int heigthSingleBar = MyUtils.dip2px(this, 2);
		Paint paint;
		paint = new Paint();
		paint.setColor(Color.rgb(201, 201, 201));
		backcanvas.drawRect(0, TotalHeight / 2 - heigthSingleBar, TotalWidth,
				TotalHeight / 2 + heigthSingleBar, paint);
		if (vlist != null) {
			paint.setColor(Color.rgb(81, 196, 212));
			float sclnum = (float) TotalWidth / seekbar_progress.getMax();
			float start, end;
			VtapInfo info;
			for (int i = 0; i < vlist.size(); i++) {
				info = vlist.get(i);
				// Entries that begin before the window start are skipped; initSeekBar has already
				// trimmed such clips to start at the window start. Segments past the right edge
				// are clipped by the canvas.
				if (info != null && info.begin_time >= seek_bar_time_start) {

					start = ((float) (info.begin_time - seek_bar_time_start) / (SEEK_BAR_TIME_AXIS / seekbar_progress
							.getMax())) * sclnum;
					end = start
							+ (((float) info.duration / (SEEK_BAR_TIME_AXIS / seekbar_progress
									.getMax())) * sclnum);
					backcanvas
							.drawRect(start, TotalHeight / 2 - heigthSingleBar,
									end,
									TotalHeight / 2 + heigthSingleBar, paint);
				}
			}
			// Every initSeekBar call passes a non-null list, so the bar is enabled even when no
			// clip falls in the window.
			seekbar_progress.setEnabled(true);
			BitmapDrawable backbd = new BitmapDrawable(bitmap);
			seekbar_progress.setProgressDrawable(backbd);
		}
	}

	/**
	 * Shows one truncated decimal digit: 1,299,999 gives "1.2 Mbps", 12,345 gives "12.3 Kbps", and
	 * 999 gives "999 bps".
	 */
	private String formatBitrate(int b) {
		if (b >= 1000000) {
			return String.format("%d.%d Mbps", b / 1000000,
					(b % 1000000) / 100000);
		} else if (b >= 1000) {
			return String.format("%d.%d Kbps", b / 1000, (b % 1000) / 100);
		}
		return String.format("%d bps", b);
	}

	private void HiddenControlPanel() {
		layout_time_picker_panel.setVisibility(View.INVISIBLE);
		layout_controls_panel.setVisibility(View.INVISIBLE);
		layout_info_panel.setVisibility(View.INVISIBLE);
		layout_video_info.setVisibility(View.INVISIBLE);
		isShowControls = false;
	}

	private void ShowControlPanel() {
		layout_controls_panel.setVisibility(View.VISIBLE);
		layout_info_panel.setVisibility(View.VISIBLE);
		layout_video_info.setVisibility(View.VISIBLE);
		isShowControls = true;
	}

	/**
	 * A handle with no device record counts as usable; only a device whose login_type is LT_UNBIND
	 * is excluded.
	 */
	private boolean checkLoginType(int handle) {
		DevInfo dev = CLib.DevLookup(handle);
		if (dev == null) {
			return true;
		}
		return dev.login_type != DevInfo.LT_UNBIND;
	}

	/**
	 * Returns the hour of the browsed day (0 to 23) that contains the timestamp. Anything before
	 * TimeZero yields 0 and anything later than 23:00 yields 23. For example, TimeZero + 5 h 30
	 * min gives 5.
	 */
	private int getWhatTimeByTimeStamp(int TimeStamp) {
		int i;
		for (i = 23; i >= 0; i--) {
			if (TimeStamp >= (this.TimeZero + i * 60 * 60))
				return i;
		}
		return 0;
	}

	/**
	 * Picks the even-hour window start that contains the end of a clip, clamped to the last second
	 * of its day. For example, a clip at 13:50 lasting 20 min ends at 14:10, which is hour 14 and
	 * even, so the result is TimeZero + 14 h; an end time of 15:20 gives hour 15, which rounds
	 * down to 14 h.
	 */
	private int getNearestTime(int timeStamp, int durTimeStamp) {
		int videoTime = timeStamp + durTimeStamp;
		// Re-bases TimeZero and TimeTwentyFour on the timestamp's own day, which also changes the
		// day used by the picker and the frame checks.
		if (timeStamp > TimeTwentyFour || timeStamp < TimeZero) {
			// 时间戳超过当天
			initTime(timeStamp);
		}
		videoTime = videoTime > TimeTwentyFour ? TimeTwentyFour - 1
				: videoTime;
		videoTime -= TimeZero;
		int hour;
		hour = videoTime / (60 * 60);
		if (hour % 2 == 0) {
			return hour * 60 * 60 + this.TimeZero;
		}
		return (hour - 1) * 60 * 60 + this.TimeZero;
	}

	/**
	 * Sets the window to [timeStamp, timeStamp + 7199] and redraws clip coverage from copies, so
	 * vtap_info itself is never modified. A clip that started earlier but reaches the window start
	 * is trimmed. For example, with a window at 14:00, a clip at 13:50 lasting 1200 s becomes
	 * begin 14:00, duration 600.
	 */
	private void initSeekBar(int timeStamp) {
		this.seek_bar_time_start = timeStamp;
		this.seek_bar_time_end = this.seek_bar_time_start
				+ this.SEEK_BAR_TIME_AXIS - 1;
		List<VtapInfo> list = new ArrayList<VtapInfo>();
		if (vtap_info != null && vtap_info.length > 0) {
			list.clear();
			for (int i = 0; i < vtap_info.length; i++) {
				VtapInfo vap = vtap_info[i];
				if (vap != null) {
					if (vap.begin_time >= seek_bar_time_start) {
						VtapInfo info = new VtapInfo();
						info.begin_time = vap.begin_time;
						info.duration = vap.duration;
						list.add(info);
					} else if ((vap.begin_time + vap.duration) >= seek_bar_time_start) {
						VtapInfo info = new VtapInfo();
						info.begin_time = seek_bar_time_start;
						info.duration = vap.duration
								- (seek_bar_time_start - vap.begin_time);
						list.add(info);
					}
				}
			}
		}
		drawSeekProgressBg(list);
		// A value of 0 is never past the window end, and (0 - start) / 10 is negative, which
		// ProgressBar clamps to its minimum, so this moves the thumb to the left end.
		this.setSeekProgress(0);
	}

	/**
	 * Progress is (videotime - start) / 10, assuming 10 s per step, which matches the listeners
	 * only when the bar max is 720. A frame past the window end first moves the window to its own
	 * even-hour block. For example, a window at 14:00 and a frame at 16:00:05 move the window to
	 * 16:00.
	 */
	private void setSeekProgress(int videotime) {
		if (videotime > seek_bar_time_end) {
			seek_bar_time_start = this.getNearestTime(videotime, 0);
			initSeekBar(seek_bar_time_start);
		}
		seekbar_progress
				.setProgress((videotime - seek_bar_time_start) / 10);
	}

	/**
	 * Floors to a multiple of 7200 s counted from the epoch, then shows that instant and two hours
	 * later in the device's local time. For example, 1,000,000,000 floors to 999,993,600. The end
	 * hour wraps with % 24.
	 */
	private void setVtapTimeLabels(int videotime) {
		int tempTime = videotime;
		tempTime = tempTime / 60 / 60 / 2 * 2 * 60 * 60;
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(Long.valueOf(tempTime) * 1000);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);

		String text = String.format("%02d:%02d", hour, minute);
		startLabel.setText(text);

		text = String.format("%02d:%02d", (hour + 2) % 24, minute);
		endLabel.setText(text);
	}

	/**
	 * Fetches the newest picture for the current camera from CLib and shows it; a null result
	 * leaves the screen unchanged.
	 */
	private void showVideo() {
		VtapPicture vp = CLib.ClVtapGetPicture(slave_handle);
		if (vp != null) {
			DisplayImage(vp.pic_time, vp.pic);
		}
	}

	@SuppressLint("DefaultLocale")
	private void DisplayImage(int tamp, byte[] pic) {
		this.jpgdata = pic;
		if (jpgdata != null) {
			play_time = tamp;
			if (vtap_info != null && vtap_info.length > 0) {
				if (vtap_info[vtap_info.length - 1] == null) {
					return;
				}
				if (play_time < vtap_info[0].begin_time) {
					return;
				}
				if (play_time > vtap_info[vtap_info.length - 1].begin_time
						+ vtap_info[vtap_info.length - 1].duration) {
					return;
				}
			}
			// The thumb follows playback only within the browsed day and never while it is being
			// dragged; the first such frame also hides the loading text.
			if (play_time < this.TimeTwentyFour && !SeekTrackingTouch) {
				setSeekProgress(play_time);
				if (text_laoding.getVisibility() == View.VISIBLE) {
					text_laoding.setVisibility(View.GONE);
				}
			}

			setVtapTimeLabels(play_time);
			text_video_time.setText(sdf.format(new Date(play_time * 1000L)));
			// The previous frame's bitmap is recycled only after cameraView has been switched to
			// a newly decoded bitmap, so a failed decode keeps the previous frame on screen.
			bitmap = BitmapFactory.decodeByteArray(jpgdata, 0, jpgdata.length);

			if (bitmap != null) {
				cameraView.setImageBitmap(bitmap);
				if (bitmap_backup != null && !bitmap_backup.isRecycled()) {
					bitmap_backup.recycle();
				}
				bitmap_backup = bitmap;
			}
		}

	}

	private void printVtap() {
		if (vtap_info != null) {
			for (VtapInfo info : vtap_info) {
				System.out.println(info.begin_time + ", "
						+ sdf.format(new Date((long) info.begin_time * 1000)));
			}
		}
	}

	/**
	 * Resets the screen for the camera in slave_handle. It sets the title from slave device info,
	 * then the object name, then WuDev's name, hides the panels, creates the formatters that
	 * initTime needs, rebuilds the switch list, and clears the clip list. It then sets the day to
	 * today and re-reads video_info, which the callers in onClickVideoSwitch check right after.
	 */
	private void initViews() {
		play_time = 0;
		Obj info = null;
		if (isPhoneUser)
			info = CLib.ObjLookupByHandle(slave_handle);
		else
			info = UserManager.sharedUserManager().findObjectByHandle(
					slave_handle);
		DevInfo ddev = null;
		// type 1 为从设备
		if (info != null && info.type == 1)
			ddev = ((Slave) info).dev_info;
		if (ddev != null) {
			WuDev wudev = ShareData.getDevTypeCallback().getDevTypeClass(ddev);
			text_title.setText(wudev.getDevListItemTitle(this, ddev));
		} else if (info != null)
			text_title.setText(info.name);
		else
			text_title.setText(WuDev.getWuDevName(slave_handle, isPhoneUser));
		HiddenControlPanel();
		sdf = new SimpleDateFormat("yyyy-M-d HH:mm:ss", Locale.getDefault());
		sdf_hms = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
		seekbar_progress.setEnabled(false);
		InitCameraHandles();

		seekbar_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						// Maps progress back to a timestamp with the same seconds-per-step ratio
						// used for drawing, and previews it in the loading text while the thumb
						// moves.
						int time = seek_bar_time_start
								+ (progress * (SEEK_BAR_TIME_AXIS / seekbar_progress.getMax()));
						text_laoding.setText("" + sdf_hms.format(new Date(time * 1000L)));
						text_laoding.setVisibility(View.VISIBLE);

						Log.Video.e("onProgressChanged, progress = " + progress);
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						SeekTrackingTouch = true;
						Log.Video.e("onStartTrackingTouch");
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						text_laoding.setVisibility(View.GONE);
						seekbar_progress.getProgress();
						// Playback restarts at the released position; SeekTrackingTouch is cleared
						// only after that, so frames from the old position cannot move the thumb
						// first.
						int num = seek_bar_time_start
								+ (seekbar_progress.getProgress() * (SEEK_BAR_TIME_AXIS / seekbar_progress
										.getMax()));
						CLib.ClVtapStart(slave_handle, num, 2);
						SeekTrackingTouch = false;
						Log.Video.e("onStopTrackingTouch");
					}
				});
		// This must follow the creation of sdf above, because initTime parses through getUTCTime.
		initTime((int) (System.currentTimeMillis() / 1000));
		initTimePicker();
		SeekTrackingTouch = false;
		vtap_info = null;
		seekbar_progress.setProgressDrawable(getResources().getDrawable(
				R.drawable.seekbar_progress_selector)); // 加载seekbar
		text_laoding.setText(getString(R.string.info_video_loading));
		text_laoding.setVisibility(View.VISIBLE);
		video_info = CLib.ClVideoGetInfo(slave_handle, PlugTimer.getZone());
	}

	/**
	 * Both bounds come from the local date of the same timestamp, so TimeTwentyFour - TimeZero is
	 * one local day.
	 */
	private void initTime(int tamp) {
		this.TimeZero = getTimeZero(tamp);
		this.TimeTwentyFour = getTimeTwentyFour(tamp);
	}

	/**
	 * Hour 24 is parsed by the default lenient SimpleDateFormat as 00:00 of the next day, so the
	 * result is the next local midnight.
	 */
	private int getTimeTwentyFour(int time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d",
				Locale.getDefault());
		String result = format.format(new Date(time * (long) 1000))
				+ " 24:00:00";
		return getUTCTime(result);
	}

	private int getTimeZero(int time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d",
				Locale.getDefault());
		String result = format.format(new Date(time * (long) 1000))
				+ " 00:00:00";
		return getUTCTime(result);
	}

	/**
	 * Parses with sdf in the default time zone and returns Unix seconds; a string that cannot be
	 * parsed yields 0.
	 */
	private int getUTCTime(String result) {
		try {
			return (int) (sdf.parse(result).getTime() / 1000);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Shows TimeZero's date and disables all twelve hour buttons, then enables the two-hour blocks
	 * that any clip touches. For example, a clip at 13:40 lasting 1 h covers hours 13 and 14 and
	 * enables buttons 12 and 14. When vtap_info is null, every button stays disabled.
	 */
	private void initTimePicker() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d",
				Locale.getDefault());
		text_time_picker_date.setText(format.format(new Date(this.TimeZero
				* (long) 1000)));

		this.btn_time_picker_time0.setEnabled(false);
		this.btn_time_picker_time2.setEnabled(false);
		this.btn_time_picker_time4.setEnabled(false);
		this.btn_time_picker_time6.setEnabled(false);
		this.btn_time_picker_time8.setEnabled(false);
		this.btn_time_picker_time10.setEnabled(false);
		this.btn_time_picker_time12.setEnabled(false);
		this.btn_time_picker_time14.setEnabled(false);
		this.btn_time_picker_time16.setEnabled(false);
		this.btn_time_picker_time18.setEnabled(false);
		this.btn_time_picker_time20.setEnabled(false);
		this.btn_time_picker_time22.setEnabled(false);
		if (vtap_info != null) {
			for (VtapInfo info : vtap_info) {
				if (info != null) {
					int what_time = getWhatTimeByTimeStamp(info.begin_time);
					int end_time = getWhatTimeByTimeStamp(info.begin_time
							+ info.duration);
					// Enables every picker button whose hour a clip touches. Odd hours are
					// rounded down to the even hour that starts their 2-hour block.
					for (int i = what_time; i <= end_time; i++) {
						setTimePickerEnable(i - i % 2);
					}
				}
			}
		}

	}

	/**
	 * Accepts only even hours from 0 to 22; any other value is ignored.
	 */
	private void setTimePickerEnable(int at) {
		switch (at) {
		case 0:
			this.btn_time_picker_time0.setEnabled(true);
			break;
		case 2:
			this.btn_time_picker_time2.setEnabled(true);
			break;
		case 4:
			this.btn_time_picker_time4.setEnabled(true);
			break;
		case 6:
			this.btn_time_picker_time6.setEnabled(true);
			break;
		case 8:
			this.btn_time_picker_time8.setEnabled(true);
			break;
		case 10:
			this.btn_time_picker_time10.setEnabled(true);
			break;
		case 12:
			this.btn_time_picker_time12.setEnabled(true);
			break;
		case 14:
			this.btn_time_picker_time14.setEnabled(true);
			break;
		case 16:
			this.btn_time_picker_time16.setEnabled(true);
			break;
		case 18:
			this.btn_time_picker_time18.setEnabled(true);
			break;
		case 20:
			this.btn_time_picker_time20.setEnabled(true);
			break;
		case 22:
			this.btn_time_picker_time22.setEnabled(true);
			break;
		}
	}

	/* 显示图片，并启动每秒刷新统计信息的定时器 */
	private void ve_get_picture() {
		// The timer chain is created once: the runnable reposts itself every second and sends a
		// message with event 0 and obj_handle 0, which TimerHandler turns into showStat. onDestroy
		// removes it.
		showVideo();
		if (runnable == null) {
			runnable = new Runnable() {
				public void run() {
					TimerHandler.postDelayed(runnable, 1000);
					Message message = TimerHandler.obtainMessage();
					Bundle bundle = new Bundle();
					bundle.putInt("event", 0);
					bundle.putInt("obj_handle", 0);
					bundle.putInt("callback_handle", 0);
					message.setData(bundle);
					TimerHandler.sendMessage(message);
				}
			};
			TimerHandler.postDelayed(runnable, 1000);
		}
	}

	/* 启动声音播放 */
	private void ve_get_sound() {
		// The player is started once per playback; stopPlayVideo and camera switching set it back
		// to null, so the next sound event starts it again.
		if (audio_player == null) {
			audio_player = AudioPlayer.getInstance();
			audio_player.startPlaying(slave_handle);
		}
	}

	/**
	 * Only the timer's message (event 0, obj_handle 0) triggers showStat; returning false lets the
	 * Handler go on to its default handling.
	 */
	private Handler TimerHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			Bundle mdate = message.getData();
			int event = mdate.getInt("event");
			int obj_handle = mdate.getInt("obj_handle");
			if (event == 0 && obj_handle == 0) {
				showStat();
			}
			return false;
		}

	});

	/**
	 * Runs once per second; it also refreshes video_info, so later record_status checks see
	 * current data.
	 */
	private void showStat() {
		VideoStat stat = CLib.ClVideoGetStat(slave_handle);
		if (null != stat) {
			video_info = CLib.ClVideoGetInfo(slave_handle, PlugTimer.getZone());
			text_video_speed.setText(formatBitrate(stat.bitrate));
			text_video_fps.setText(stat.fps + " FPS");
			// A client count of 0 or less is shown as 1.
			text_video_people.setText(""
					+ (stat.client_count > 0 ? stat.client_count : 1));
			text_video_quality.setText(String.format("%dx%d", stat.width,
					stat.height));
			if (stat.is_tcp) {
				colorUtils.SetTextColor(text_video_speed,
						R.color.video_quality_tcp);
				colorUtils.SetTextColor(text_video_fps,
						R.color.video_quality_tcp);
				colorUtils.SetTextColor(text_video_people,
						R.color.video_quality_tcp);
				colorUtils.SetTextColor(text_video_quality,
						R.color.video_quality_tcp);
			}
		}
	}

	@Override
	protected void CallbackHandler(int Type, int Arg1, int Arg2) {
		super.CallbackHandler(Type, Arg1, Arg2);
		switch (Type) {
		case CLib.VE_GET_PICTURE:
			// 获取到图片
			ve_get_picture();
			break;
		case CLib.VE_GET_SOUND:
			// 获取到声音
			ve_get_sound();
			break;
		case CLib.VE_VTAP_GET_LIST_OK:
			// 录像列表获取成功
			System.out.println("VE_VTAP_GET_LIST_OK");
			vtap_info = CLib.ClGetVtapListData(slave_handle);
			if (vtap_info != null && vtap_info.length > 0) {
				// The initial window is the even-hour block containing the end of the last clip in
				// the list, and playback starts at that window's start.
				int timeStamp = getNearestTime(vtap_info[vtap_info.length - 1].begin_time, vtap_info[vtap_info.length - 1].duration);
				initSeekBar(timeStamp);
				CLib.ClVtapStart(slave_handle, seek_bar_time_start, 2);
				setVtapTimeLabels(seek_bar_time_start);
				initTimePicker();
				printVtap();
			} else {
				text_laoding
						.setText(getString(R.string.vedio_no_record));
				text_laoding.setVisibility(View.VISIBLE);
			}
			break;
		case CLib.VE_VTAP_GET_LIST_FAILED:
			text_laoding.setText(getString(R.string.get_record_failed));
			text_laoding.setVisibility(View.VISIBLE);
			break;
		// Playback restarts 60 s after the last shown frame.
		case CLib.VE_VTAP_CHECK_ERR:
			play_time += 60;
			CLib.ClVtapStart(slave_handle, play_time, 2);
			break;
		}
	}

	/**
	 * Paired with onStart, which restarts playback at play_time after a stop.
	 */
	private void stopPlayVideo() {
		CLib.ClVtapStop(slave_handle);
		if (audio_player != null) {
			audio_player.stopPlaying();
			audio_player = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_tf_video);
		this.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setTitleVisibility(false);
		// The handle from the intent is used only to look up the device; it is then replaced by
		// the slave handle taken from that device.
		Extras = getIntent().getExtras();
		if (Extras != null) {
			this.slave_handle = Extras.getInt("handle", 0);
		}
		this.dev = getDevInfo();
		this.slave_handle = DevInfo.getSlavehandle1FromDev(this.dev);
		// The list request goes out before initViews, which clears vtap_info; the result arrives
		// later through CallbackHandler.
		CLib.ClQueryVtapList(slave_handle, 0);
		this.cameraView = new ImageView(this);
		LinearLayout.LayoutParams lv = new LinearLayout.LayoutParams(-1, -1);
		// camera_content is assigned only in initSubView, so that must have run before this line.
		this.camera_content.removeAllViews();
		this.camera_content.addView(this.cameraView, lv);
		initViews();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != bitmap && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		if (null != bitmap_backup && !bitmap_backup.isRecycled()) {
			bitmap_backup.recycle();
			bitmap_backup = null;
		}
		// Removing the runnable stops the one-second statistics timer.
		if (runnable != null || TimerHandler != null) {
			TimerHandler.removeCallbacks(runnable);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// play_time is still 0 until a frame has been accepted, so the first start does not
		// restart playback here.
		if (play_time > 0) {
			CLib.ClVtapStart(slave_handle, play_time, 2);
			setVtapTimeLabels(play_time);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopPlayVideo();
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		int id = v.getId();
		if (id == R.id.LinearLayout_page_tf_video_back) {
			// 返回
			onClickBack();
		} else if (id == R.id.LinearLayout_page_tf_video_switch) {
			// 切换摄像头
			onClickVideoSwitch();
		} else if (id == R.id.LinearLayout_page_tf_video_capture) {
			// 截屏
			onClickCapture();
		} else if (id == R.id.LinearLayout_page_tf_video_camera_content) {
			// 点击图片
			onClickImage();
		} else if (id == R.id.LinearLayout_page_tf_video_time_picker_date) {
			onClickDatePick();
		} else if (id == R.id.LinearLayout_page_tf_video_time) {
			onClickTimePick();
		} else if (id == R.id.LinearLayout_page_tf_video_time_picker_time0) {
			onClickTimePicker0();
		} else if (id == R.id.LinearLayout_page_tf_video_time_picker_time2) {
			onClickTimePicker2();
		} else if (id == R.id.LinearLayout_page_tf_video_time_picker_time4) {
			onClickTimePicker4();
		} else if (id == R.id.LinearLayout_page_tf_video_time_picker_time6) {
			onClickTimePicker6();
		} else if (id == R.id.LinearLayout_page_tf_video_time_picker_time8) {
			onClickTimePicker8();
		} else if (id == R.id.LinearLayout_page_tf_video_time_picker_time10) {
			onClickTimePicker10();
		} else if (id == R.id.LinearLayout_page_tf_video_time_picker_time12) {
			onClickTimePicker12();
		} else if (id == R.id.LinearLayout_page_tf_video_time_picker_time14) {
			onClickTimePicker14();
		} else if (id == R.id.LinearLayout_page_tf_video_time_picker_time16) {
			onClickTimePicker16();
		} else if (id == R.id.LinearLayout_page_tf_video_time_picker_time18) {
			onClickTimePicker18();
		} else if (id == R.id.LinearLayout_page_tf_video_time_picker_time20) {
			onClickTimePicker20();
		} else if (id == R.id.LinearLayout_page_tf_video_time_picker_time22) {
			onClickTimePicker22();
		}
	}

	public void onClickBack() {
		finish();
	}

	/**
	 * Switching stops video and audio, clears the image, sets slave_handle, and calls initViews,
	 * which rebuilds CameraHandles and re-reads video_info. The clip list is queried only when
	 * record_status is not 1. With one candidate the switch is immediate; with more, a dialog
	 * lists their names.
	 */
	public void onClickVideoSwitch() {
		if (null == CameraHandles) {
			return;
		}
		if (CameraHandles.size() == 0) {
			AlertToast
					.showAlertCenter(this, getString(R.string.video_switch_no_camera));
			return;
		}
		if (CameraHandles.size() == 1) {
			CLib.ClVtapStop(slave_handle);
			if (audio_player != null) {
				audio_player.stopPlaying();
				audio_player = null;
			}
	
			cameraView.setImageBitmap(null);
			slave_handle = CameraHandles.get(0).handle;
			initViews();
	
			// record_status 为 1 时显示无TF卡
			if (video_info != null
					&& video_info.record_status == 1) {
	
				text_laoding.setText(getString(R.string.no_tf_card));
				text_laoding.setVisibility(View.VISIBLE);
			} else {
				CLib.ClQueryVtapList(slave_handle, 0);
	
			}
		}else if(CameraHandles.size()>1){
			final String mChooseNicknames[] = new String[CameraHandles.size()];
			for (int i = 0; i < mChooseNicknames.length; i++) {
				mChooseNicknames[i] = CameraHandles.get(i).name;
			}
			new CustomDialog(this).setTitle(getString(R.string.choose_video_switch))
					.setIcon(android.R.drawable.ic_dialog_info).setCancelable(true)
					.setItems(mChooseNicknames, new CustomDialogInterface.OnClickListener() { 
	
						@Override
						public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
							CLib.ClVtapStop(slave_handle);
							if (audio_player != null) {
								audio_player.stopPlaying();
								audio_player = null;
							}
							cameraView.setImageBitmap(null);
							// The handle is read before initViews rebuilds CameraHandles, so which
							// still indexes the list the dialog showed.
							slave_handle = CameraHandles.get(which).handle;
							initViews();
			
							if (video_info != null
									&& video_info.record_status == 1) {
			
								text_laoding.setText(getString(R.string.no_tf_card));
								text_laoding.setVisibility(View.VISIBLE);
							} else {
								CLib.ClQueryVtapList(slave_handle, 0);
			
							}
						}
					}).show();
		}
	}

	/**
	 * Phone users look the handle up as a device; other users get the master device of the user
	 * that owns the handle. Either path can return null.
	 */
	public DevInfo getDevInfo() {
		DevInfo dev = null;
		if (isPhoneUser) {
			dev = CLib.DevLookup(this.slave_handle);
		} else {
			UserInfo user = UserManager.sharedUserManager().findUserByHandle(
					slave_handle);
			if (user != null) {
				dev = user.getMasterDeviceInfo();
			}
		}
		return dev;
	}

	public void onClickDatePick() {
		SelectDate();
	}

	public void onClickImage() {
		if (isShowControls) {
			HiddenControlPanel();
		} else {
			ShowControlPanel();
		}
	}

	/**
	 * Writes the last received JPEG to ihome/<yyyyMMdd>/cap<millis>.jpg on external storage. If
	 * video_info is missing or has_establish is false, a toast reports no image; with no SD card,
	 * nothing is shown.
	 */
	public void onClickCapture() {
		if (video_info != null && video_info.has_establish) {
			FileUtils fileUtils = new FileUtils(this);
			if (fileUtils.hasSD()) {
				String videoCutJPG = "cap" + System.currentTimeMillis() + ".jpg";
				String path = "ihome/" + this.getCalendar();
				fileUtils.createSDDir(path);
				path = path + "/" + videoCutJPG;

				try {
					fileUtils.createSDFile(path);
					fileUtils.WriteSDFile(path, this.jpgdata);
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
				AlertToast
						.showAlert(this, getString(R.string.video_cut_image_ok));
			}
		} else {
			AlertToast.showAlert(this, getString(R.string.video_no_image));
		}
	}

	/**
	 * Builds yyyyMMdd from the current local date with zero padding; month 3, day 5 append "0305".
	 */
	private String getCalendar() {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1; // Calendar.MONTH从0开始计数
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		String result = "" + year;
		if (month < 10) {
			result += "0" + month;
		} else {
			result += month;
		}
		if (day < 10) {
			result += "0" + day;
		} else {
			result += day;
		}
		return result;
	}

	/**
	 * The hour picker cannot open when record_status is 1.
	 */
	public void onClickTimePick() {
		if (video_info != null
				&& video_info.record_status == 1) {
			return;
		}
		if (layout_time_picker_panel.getVisibility() != View.VISIBLE) {
			layout_time_picker_panel.setVisibility(View.VISIBLE);
		} else {
			layout_time_picker_panel.setVisibility(View.GONE);
		}
	}

	public void onClickTimePicker0() {
		// Each hour button sets the window to TimeZero plus its hour, starts playback at the
		// window start and updates the labels; the other buttons below follow the same steps.
		initSeekBar(this.TimeZero + 0);
		CLib.ClVtapStart(slave_handle, seek_bar_time_start, 2);
		setVtapTimeLabels(seek_bar_time_start);
	}

	public void onClickTimePicker2() {
		initSeekBar(this.TimeZero + 2 * 60 * 60);
		CLib.ClVtapStart(slave_handle, seek_bar_time_start, 2);
		setVtapTimeLabels(seek_bar_time_start);
	}

	public void onClickTimePicker4() {
		initSeekBar(this.TimeZero + 4 * 60 * 60);
		CLib.ClVtapStart(slave_handle, seek_bar_time_start, 2);
		setVtapTimeLabels(seek_bar_time_start);
	}

	public void onClickTimePicker6() {
		initSeekBar(this.TimeZero + 6 * 60 * 60);
		CLib.ClVtapStart(slave_handle, seek_bar_time_start, 2);
		setVtapTimeLabels(seek_bar_time_start);
	}

	public void onClickTimePicker8() {
		initSeekBar(this.TimeZero + 8 * 60 * 60);
		CLib.ClVtapStart(slave_handle, seek_bar_time_start, 2);
		setVtapTimeLabels(seek_bar_time_start);
	}

	public void onClickTimePicker10() {
		initSeekBar(this.TimeZero + 10 * 60 * 60);
		CLib.ClVtapStart(slave_handle, seek_bar_time_start, 2);
		setVtapTimeLabels(seek_bar_time_start);
	}

	public void onClickTimePicker12() {
		initSeekBar(this.TimeZero + 12 * 60 * 60);
		CLib.ClVtapStart(slave_handle, seek_bar_time_start, 2);
		setVtapTimeLabels(seek_bar_time_start);
	}

	public void onClickTimePicker14() {
		initSeekBar(this.TimeZero + 14 * 60 * 60);
		CLib.ClVtapStart(slave_handle, seek_bar_time_start, 2);
		setVtapTimeLabels(seek_bar_time_start);
	}

	public void onClickTimePicker16() {
		initSeekBar(this.TimeZero + 16 * 60 * 60);
		CLib.ClVtapStart(slave_handle, seek_bar_time_start, 2);
		setVtapTimeLabels(seek_bar_time_start);
	}

	public void onClickTimePicker18() {
		initSeekBar(this.TimeZero + 18 * 60 * 60);
		CLib.ClVtapStart(slave_handle, seek_bar_time_start, 2);
		setVtapTimeLabels(seek_bar_time_start);
	}

	public void onClickTimePicker20() {
		initSeekBar(this.TimeZero + 20 * 60 * 60);
		CLib.ClVtapStart(slave_handle, seek_bar_time_start, 2);
		setVtapTimeLabels(seek_bar_time_start);
	}

	@SuppressLint("DefaultLocale")
	public void onClickTimePicker22() {
		// Last hour block of the day: the window covers 22:00 to 23:59:59 of the browsed date.
		initSeekBar(this.TimeZero + 22 * 60 * 60);
		CLib.ClVtapStart(slave_handle, seek_bar_time_start, 2);
		setVtapTimeLabels(seek_bar_time_start);
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		text_title = (TextView) findViewById(R.id.TextView_page_tf_video_title);
		this.camera_content = (LinearLayout) findViewById(R.id.LinearLayout_page_tf_video_camera_content);
		this.seekbar_progress = (SeekBar) findViewById(R.id.SeekBar_page_tf_video_progress);
		this.text_laoding = (TextView) findViewById(R.id.TextView_page_tf_video_laoding);
		this.text_video_speed = (TextView) findViewById(R.id.TextView_page_tf_video_speed);
		this.text_video_quality = (TextView) findViewById(R.id.TextView_page_tf_video_quality);
		this.text_video_fps = (TextView) findViewById(R.id.TextView_page_tf_video_fps);
		this.text_video_people = (TextView) findViewById(R.id.TextView_page_tf_video_people);
		this.text_video_time = (TextView) findViewById(R.id.TextView_page_tf_video_date_time);

		this.text_time_picker_date = (TextView) findViewById(R.id.TextView_page_tf_video_time_picker_date);
		this.btn_time_picker_time0 = (Button) findViewById(R.id.LinearLayout_page_tf_video_time_picker_time0);
		this.btn_time_picker_time2 = (Button) findViewById(R.id.LinearLayout_page_tf_video_time_picker_time2);
		this.btn_time_picker_time4 = (Button) findViewById(R.id.LinearLayout_page_tf_video_time_picker_time4);
		this.btn_time_picker_time6 = (Button) findViewById(R.id.LinearLayout_page_tf_video_time_picker_time6);
		this.btn_time_picker_time8 = (Button) findViewById(R.id.LinearLayout_page_tf_video_time_picker_time8);
		this.btn_time_picker_time10 = (Button) findViewById(R.id.LinearLayout_page_tf_video_time_picker_time10);
		this.btn_time_picker_time12 = (Button) findViewById(R.id.LinearLayout_page_tf_video_time_picker_time12);
		this.btn_time_picker_time14 = (Button) findViewById(R.id.LinearLayout_page_tf_video_time_picker_time14);
		this.btn_time_picker_time16 = (Button) findViewById(R.id.LinearLayout_page_tf_video_time_picker_time16);
		this.btn_time_picker_time18 = (Button) findViewById(R.id.LinearLayout_page_tf_video_time_picker_time18);
		this.btn_time_picker_time20 = (Button) findViewById(R.id.LinearLayout_page_tf_video_time_picker_time20);
		this.btn_time_picker_time22 = (Button) findViewById(R.id.LinearLayout_page_tf_video_time_picker_time22);
		this.layout_controls_panel = (RelativeLayout) findViewById(R.id.RelativeLayout_page_tf_video_controls);
		this.layout_time_picker_panel = (RelativeLayout) findViewById(R.id.RelativeLayout_page_tf_video_time_picker_panel);
		this.layout_info_panel = (RelativeLayout) findViewById(R.id.RelativeLayout_page_tf_video_info_panel);
		this.layout_video_info = (TableLayout) findViewById(R.id.TableLayout_page_tf_video_info);

		startLabel = (TextView) findViewById(R.id.txt_start_time);
		endLabel = (TextView) findViewById(R.id.txt_stop_time);

		View v_back = findViewById(R.id.LinearLayout_page_tf_video_back);
		View v_capture = findViewById(R.id.LinearLayout_page_tf_video_capture);
		View v_date_pick = findViewById(R.id.LinearLayout_page_tf_video_time_picker_date);
		View v_time = findViewById(R.id.LinearLayout_page_tf_video_time);
		View v_switch = findViewById(R.id.LinearLayout_page_tf_video_switch);
		this.setSubViewOnClickListener(v_back);
		this.setSubViewOnClickListener(this.camera_content);
		this.setSubViewOnClickListener(v_capture);
		this.setSubViewOnClickListener(v_date_pick);
		this.setSubViewOnClickListener(v_time);
		this.setSubViewOnClickListener(v_switch);
		this.setSubViewOnClickListener(this.btn_time_picker_time0);
		this.setSubViewOnClickListener(this.btn_time_picker_time2);
		this.setSubViewOnClickListener(this.btn_time_picker_time4);
		this.setSubViewOnClickListener(this.btn_time_picker_time6);
		this.setSubViewOnClickListener(this.btn_time_picker_time8);
		this.setSubViewOnClickListener(this.btn_time_picker_time10);
		this.setSubViewOnClickListener(this.btn_time_picker_time12);
		this.setSubViewOnClickListener(this.btn_time_picker_time14);
		this.setSubViewOnClickListener(this.btn_time_picker_time16);
		this.setSubViewOnClickListener(this.btn_time_picker_time18);
		this.setSubViewOnClickListener(this.btn_time_picker_time20);
		this.setSubViewOnClickListener(this.btn_time_picker_time22);
	}

	/**
	 * The dialog opens on today's date, not on the date being browsed.
	 */
	public void SelectDate() {
		Calendar ca = Calendar.getInstance();
		DatePickerDialog dp = new DatePickerDialog(this, dateListener,
				ca.get(Calendar.YEAR), ca.get(Calendar.MONTH),
				ca.get(Calendar.DATE));
		dp.show();
	}

	public DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Stops playback, clears the clip list so initTimePicker disables every hour button,
			// and parses local midnight of the chosen date. That midnight becomes the new day and
			// is passed to ClQueryVtapList; the clips arrive later through VE_VTAP_GET_LIST_OK.
			int zzeroTime = 0;
			CLib.ClVtapStop(slave_handle);
			vtap_info = null;

			seekbar_progress.setEnabled(false);
			initTimePicker();
			// monthOfYear is zero-based; the y-M-d text matches sdf's pattern so getUTCTime can
			// parse it.
			select_time = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;

			zzeroTime = getUTCTime(select_time + " " + "00:00:00");
			text_time_picker_date.setText(select_time);
			text_laoding.setText(getString(R.string.info_video_loading));
			text_laoding.setVisibility(View.VISIBLE);
			initTime(zzeroTime);
			CLib.ClQueryVtapList(slave_handle, zzeroTime);
		}
	};

}
