/*
 * Process-wide helper for alarm rings. On creation, a background thread builds a list of built-in
 * raw rings with their lengths and then a list of internal-storage notification sounds, sending a
 * Handler message whose what is the list type each time an entry is added. Both kinds of ring play
 * through one shared MediaPlayer that is reset before every new source. The helper also adjusts
 * stream volumes, stores a ring per device sn through SQLiteHelper and opens RingChooseActivity.
 * releaseAll drops the singleton, so the next getHelper builds and loads afresh.
 */
package com.galmevo.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;
import android.text.TextUtils;

import com.ixnezo.utils.SQLiteHelper;
import com.galmevo.airplug.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CommRingHelper {
	/**
	 * Message what values that notifyDataChanged sends for each list.
	 */
	public final static int TYPE_DEFAULT_RINGS = 1;
	public final static int TYPE_LOCAL_RINGS = 2;

	private static CommRingHelper INSTANCE = null;

	/**
	 * Filled by the init thread and handed out live by getDefaultRings and getSystemRings, so
	 * readers may see these lists while they grow.
	 */
	private List<RingItem> mDefaultRingsList = new ArrayList<>();
	private List<RingItem> mLocalRingsList = new ArrayList<>();

	private MediaPlayer mMediaPlayer = null;
	private AudioManager mAudioManager = null;
	private Context mContext = null;
	private Thread mInitRingThread = null;

	private Handler mHandler = null;

	/**
	 * 获取单例实例,首次创建时预先加载铃声
	 */
	public static CommRingHelper getHelper(Context context) {
		if (INSTANCE == null) {
			synchronized (CommRingHelper.class) {
				if (INSTANCE == null) {
					INSTANCE = new CommRingHelper(context);
				}
			}
		}
		INSTANCE.setContenxt(context);
		return INSTANCE;
	}

	/**
	 * 通知数据改变
	 *
	 * @param type 铃声列表类型
	 */
	private void notifyDataChanged(int type) {
		// Copied into a local so that releaseAll setting mHandler to null between the check and
		// the send cannot cause a null dereference. One message goes out per added entry, so a
		// handler may receive many.
		Handler handler = mHandler;
		if (handler != null) {
			handler.sendEmptyMessage(type);
		}
	}

	/**
	 * 单例私有化构造, 初始化Context ,AudioManager,播放器, 以及 遍历查询系统拥有的铃声
	 */
	private CommRingHelper(Context context) {
		mContext = context;
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		mMediaPlayer = new MediaPlayer();
		// Both lists load one after another on this thread, default rings first.
		mInitRingThread = new Thread() {
			@Override
			public void run() {
				initDefaultRings();
				initLocalRings();
			}
		};
		mInitRingThread.start();
	}
	/**
	 * 创建新的实例,并重新初始化
	 */
	public static void initInstance(Context context) {
		if (INSTANCE != null) {
			INSTANCE = null;
		}
		INSTANCE = new CommRingHelper(context);
	}

	/**
	 * 设置Handler用于通知调用者回调
	 */
	public void setHandle(Handler handle) {
		mHandler = handle;
	}

	/**
	 * 遍历查询铃声媒体,并保存
	 */
	private void initLocalRings() {
		String[] mediaColums = {AudioColumns.TITLE,
				AudioColumns.DURATION,
				AudioColumns.DATA};
		Uri mediaUri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
		Context context = mContext;
		if (context == null) {
			return;
		}
		Cursor cursor = context.getContentResolver().query(mediaUri, mediaColums, null, null, AudioColumns.TITLE);
		if (cursor == null) {
			return;
		}

		mLocalRingsList.clear();
		while (cursor.moveToNext()) {
			String ringUriStr = cursor.getString(cursor.getColumnIndex(AudioColumns.DATA));
			if (!TextUtils.isEmpty(ringUriStr) && ringUriStr.contains("notifications")) {
				RingItem ringItem = new RingItem();
				ringItem.name = cursor.getString(cursor.getColumnIndex(AudioColumns.TITLE));
				ringItem.uri = ringUriStr;
				String duration = getRingLengthDesc(cursor.getInt(cursor.getColumnIndex(AudioColumns.DURATION)));
				ringItem.lenDesc = duration;
				if (!mLocalRingsList.contains(ringItem)) {
					mLocalRingsList.add(ringItem);
					// 此方法在子线程调用,需要通知UI
					notifyDataChanged(TYPE_LOCAL_RINGS);
				}
			}
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			cursor.close();
		}
	}

	/**
	 * 获取铃声长度描述
	 *
	 * @param time 毫秒
	 *
	 * @return mm:ss 格式, 最短为 00:01
	 */
	private String getRingLengthDesc(int time) {
		int min = time / 1000 / 60;
		int secd = time / 1000 % 60;
		if (min == 0 && secd == 0) {
			secd = 1;
		}
		return String.format(Locale.getDefault(), "%02d:%02d", min, secd);
	}

	/**
	 * 初始化内置默认铃声,同时保存铃声长度
	 */
	private void initDefaultRings() {
		Context context = mContext;
		if (context == null) {
			return;
		}
		MediaPlayer player = new MediaPlayer();
		mDefaultRingsList.clear();
		// Raw ids pair with names in R.array.warn_rings by position, so that array must keep the
		// same order and have no more than these 15 entries, or rings[i] runs out of range.
		int[] rings = {R.raw.beep, R.raw.one_311, R.raw.bbji, R.raw.dinlinlin, R.raw.a_o, R.raw.ring_5s, R.raw.car_ring, R.raw.bike_ring, R.raw.ring_2s,
				R.raw.dog_ring, R.raw.warming, R.raw.alarm, R.raw.oh_no, R.raw.submarine_warming, R.raw.submarine_muster};
		String[] ringName = context.getResources().getStringArray(R.array.warn_rings);
		for (int i = 0; i < ringName.length; i++) {
			try {
				RingItem ringItem = new RingItem();
				ringItem.name = ringName[i];
				ringItem.uri = "android.resource://" + context.getPackageName() + "/" + rings[i];
				// A player of this thread, not the shared one, is prepared for each ring to read its
				// duration, then reset; on failure it is reset so the next ring can use it.
				player.reset();
				player.setDataSource(context, Uri.parse(ringItem.uri));
				player.prepare();
				int duration = player.getDuration();
				// getDuration returns -1 when the length is unknown; such rings are left out of
				// the list.
				if (duration < 0) {
					continue;
				}
				String secs = getRingLengthDesc(duration);
				ringItem.lenDesc = secs;
				mDefaultRingsList.add(ringItem);
				// 此方法在子线程调用,需要通知UI
				notifyDataChanged(TYPE_DEFAULT_RINGS);
			} catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
				e.printStackTrace();
				player.reset();
			}
		}
		// Frees only this thread's player; the shared mMediaPlayer is untouched.
		player.release();
	}

	/**
	 * 释放铃声播放器
	 */
	public void releaseMediaPlay() {
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.reset();
		}
	}

	/**
	 * 释放此工具所有引用, 包含铃声播放器, 初始化线程,Handle
	 */
	public void releaseAll() {
		if (mInitRingThread != null && mInitRingThread.isAlive()) {
			mInitRingThread.interrupt();
			mInitRingThread = null;
		}

		releaseMediaPlay();
		mMediaPlayer = null;
		mContext = null;
		mHandler = null;
		INSTANCE = null;
	}

	/**
	 * 获取默认铃声的集合
	 *
	 * @return 默认铃声List
	 */
	public List<RingItem> getDefaultRings() {
		return this.mDefaultRingsList;
	}

	/**
	 * 播放默认铃声,需要传入URI路径
	 *
	 * @param uriPath 铃声URI路径
	 * @param listener 播放完成回调
	 */
	public void playDefaultRings(String uriPath, OnCompletionListener listener) {
		Uri uri = Uri.parse(uriPath);
		playDefaultRings(uri, listener);
	}

	/**
	 * 播放默认铃声, 优先播放系统默认通知铃声, 获取不到时使用传入的URI
	 *
	 * @param uri      铃声URI路径
	 * @param listener 播放完成回调
	 */
	public void playDefaultRings(Uri uri, OnCompletionListener listener) {
		try {
			mMediaPlayer.reset();
			Uri uis = null;
			try {
				uis = RingtoneManager.getActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_NOTIFICATION);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			if (uis == null) {
				mMediaPlayer.setDataSource(mContext, uri);
			} else {
				mMediaPlayer.setDataSource(mContext, uis);
			}
			mMediaPlayer.prepareAsync();
			mMediaPlayer.setOnPreparedListener(new OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer arg0) {
					mMediaPlayer.start();
				}
			});

			// Without a caller listener, the player resets itself on completion, returning to idle
			// for the next play.
			if (listener == null) {
				mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer arg0) {
						mMediaPlayer.reset();
					}
				});
			} else {
				mMediaPlayer.setOnCompletionListener(listener);
			}
		} catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 保存铃声
	 * @param sn 设备sn
	 * @param ringItem 要保存的item
	 */
	public boolean saveRingItem(long sn, RingItem ringItem) {
		return SQLiteHelper.getInstance().saveRingItem(mContext, sn, ringItem);
	}

	/***
	 * 根据SN获取保存的铃声
	 * @param sn 设备sn
	 * @return RingItem
	 */
	public RingItem getRingItemBySn(long sn) {
		return SQLiteHelper.getInstance().getRingItem(mContext, sn);
	}
	/**
	 * 删除设备铃声设置
	 * @param sn 设备sn
	 */
	public boolean removeRingItem(long sn) {
		return SQLiteHelper.getInstance().removeRingItem(mContext, sn);
	}
	/**
	 * 播放普通铃声
	 *
	 * @param uri      uri路径
	 * @param listener 回调
	 */
	public void playNormalRings(String uri, OnCompletionListener listener) {
		try {
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(mContext, Uri.parse(uri));
			mMediaPlayer.prepareAsync();
			mMediaPlayer.setOnPreparedListener(new OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mMediaPlayer.start();
				}
			});
			if (listener == null) {
				mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer arg0) {
						mMediaPlayer.reset();
					}
				});
			} else {
				mMediaPlayer.setOnCompletionListener(listener);
			}
		} catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
			e.printStackTrace();
		}
	}






	/**
	 * 获取本地铃声的集合
	 *
	 * @return 本地铃声List
	 */
	public List<RingItem> getSystemRings() {
		return this.mLocalRingsList;
	}

	/**
	 * 获取系统的默认通知铃声
	 *
	 * @return uri
	 */
	public Uri getDefaultUri() {
		Uri res = null;
		try {
			res = RingtoneManager.getActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_NOTIFICATION);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (res == null) {
			res = Uri.parse("android.resource://" + mContext.getPackageName() + "/" + R.raw.one_311);
		}
		return res;
	}

	/**
	 * 获取系统支持的最大音量
	 *
	 * @param type Stream type
	 */
	public int getMaxVolume(int type) {
		return mAudioManager.getStreamMaxVolume(type);
	}

	/**
	 * 获取当前的音量
	 *
	 * @param type Stream type
	 */
	public int getVolume(int type) {
		return mAudioManager.getStreamVolume(type);
	}

	/**
	 * 设置音量
	 *
	 * @param type  Stream type
	 * @param value 音量
	 */
	public void setVolume(int type, int value) {
		mAudioManager.setStreamVolume(type, value, 0);
	}

	/**
	 * Caps at the stream maximum: with max 15, current 13 and value 5, the sum 18 is set as 15.
	 */
	public void addVolume(int type, int value) {
		int max = getMaxVolume(type);
		int result = getVolume(type) + value;
		setVolume(type, result > max ? max : result);
	}

	/**
	 * Floors at 0: current 3 minus 5 gives -2, which is set as 0.
	 */
	public void subVolume(int type, int value) {
		int result = getVolume(type) - value;
		setVolume(type, result < 0 ? 0 : result);
	}

	/**
	 * 设置Context对象
	 */
	private void setContenxt(Context contenxt) {
		mContext = contenxt;
	}

	/**
	 * 进入铃声选择列表页
	 *
	 * @param context  Activity 对象, 为空时直接启动页面
	 * @param type     铃声列表类型
	 * @param title    铃声名称
	 * @param snOfRing 设备sn
	 * @param req      请求码
	 */
	public void gotoRingChooseAct(Activity context, int type, String title, long snOfRing, int req) {
		Intent intent = new Intent(mContext, RingChooseActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("sn", snOfRing);
		intent.putExtra("ringName", title);
		if (context == null) {
			mContext.startActivity(intent);
		} else {
			context.startActivityForResult(intent, req);
		}
	}
}
