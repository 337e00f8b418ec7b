/*
 * Draws an animated window on a SurfaceView from a background thread: a background, an optional
 * screen layer, an optional curtain layer and a top piece, in that order. Public calls only set
 * flags and target percentages. Each frame, the draw loop moves a layer's distance by one step
 * toward its goal and shifts that layer's matrices to match. surfaceCreated loads the bitmaps,
 * computes scales and travel, then starts the thread; surfaceDestroyed stops the thread and
 * recycles the bitmaps. Progress goes to the listener on the UI thread as distance divided by
 * total distance, in percent.
 */
package com.ixnezo.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ixnezo.utils.Log;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

public class CurtainView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	/**
	 * Subtracted from the scaled background width in LEFT_RIGHT mode, so horizontal travel is 45
	 * px shorter than the background.
	 */
	private final static int ANIM_OFFSET = 45;
	private final static int ANIM_DURATION = 3000;
	/**
	 * Only the starting value of mAnimStep; init replaces it with a value derived from the travel
	 * distance.
	 */
	private final static int ANIM_STEP = 10;
	private static final int INVALID_POSITION = -1;// 窗帘请求到指定位置时，无效的初始位置
	private final static short SLEEP_TIME = 30;// 线程休眠时间
	private Thread mDrawThread;
	private Bitmap mBg;
	private Bitmap mLeftScreen;
	private Bitmap mRightScreen;
	private Bitmap mLeftCurtain;
	private Bitmap mRightCurtain;
	private Bitmap mTop;
	private Bitmap mUpDownCurtain;
	private Bitmap mUpDownScreen;
	private Canvas mCanvas = null;
	private Rect mScreenRect = null;

	private Matrix mBgMatrix = new Matrix();
	private Matrix mLeftScreenMatrix = new Matrix();
	private Matrix mRightScreenMatrix = new Matrix();
	private Matrix mLeftCurtainMatrix = new Matrix();
	private Matrix mRightCurtainMatrix = new Matrix();
	private Matrix mTopMatrix = new Matrix();

	private Matrix mUpDownCurtainMatrix = new Matrix();
	private Matrix mUpDownScreenMatrix = new Matrix();

	private float mBgScale = 1.0f;
	private float mLsScale = 1.0f;
	private float mRsScale = 1.0f;
	private float mLcScale = 1.0f;
	private float mRcScale = 1.0f;
	private float mTopScale = 1.0f;
	private float mUdcScale = 1.0f;
	private float mUdsScale = 1.0f;

	/**
	 * Full travel in pixels, set by recoverDis and shared by both layers, so a given percent means
	 * the same distance for curtain and screen.
	 */
	private float mTotalDistance = 0.0f;
	/**
	 * Current screen travel, from 0 (closed, rest position) to mTotalDistance (fully open).
	 */
	private float mScreenDis = 0.0f;
	private int mTotalStep = 0;
	private float mAnimStep = ANIM_STEP;// 每次动画发送的距离
	private int mSleepTime = SLEEP_TIME;
	/**
	 * Replaced in init by the main_color resource.
	 */
	private int backgroundColor = Color.parseColor("#FF28AAE5");

	/**
	 * Current curtain travel, with the same 0 to mTotalDistance range as mScreenDis.
	 */
	private float mCurtainDis = 0.0f;
	private SurfaceHolder mSurfaceHolder = null;
	private Paint mPaint = null;
	private int mScreenHeight = 0;
	private int mScreenWidth = 0;
	/**
	 * While true, the draw loop advances the curtain every frame; it is cleared when the goal is
	 * reached or on pause.
	 */
	private boolean isCurtainRun = false;
	private boolean isScreenRun = false;
	/**
	 * Direction used when mCurtainPercent is INVALID_POSITION: true runs to fully open, false to
	 * fully closed.
	 */
	private boolean isOpenCurtain = true;
	private boolean isOpenScreen = true;
	/**
	 * Target percent 0..100 for a positioned move, or INVALID_POSITION for a full move in the
	 * isOpenCurtain direction.
	 */
	private int mCurtainPercent = 0;
	private int mScreenPercent = 0;
	private OnCurtainChangeListener mCurtainListener;
	/**
	 * The curtain is only drawn and advanced while this is true, so a hidden layer keeps its
	 * pending move until shown.
	 */
	private boolean mShowCurtain = false;
	private boolean mShowScreen = false;
	private CurtainType mCurtainType = CurtainType.LEFT_RIGHT;

	/**
	 * Posted to the UI thread; the percent is read from mScreenDis when the runnable runs, not
	 * when it was posted. It reports a change if the screen is still running, else a stop.
	 */
	private Runnable mScreenRunnable = new Runnable() {

		@Override
		public void run() {
			// The int cast truncates, e.g. 299.9 / 600 gives 49.98 and reports 49.
			int percent = (int) ((mScreenDis * 1.0f / mTotalDistance) * 100);
			if (isScreenRun) {
				mCurtainListener.onScreenChange(percent);
			} else {
				mCurtainListener.onScreenStop(percent);
			}
		}
	};

	private Runnable mCurtainRunnable = new Runnable() {

		@Override
		public void run() {
			// Same truncating percent as the screen runnable, e.g. 180 of 600 gives 30.
			int percent = (int) ((mCurtainDis * 1.0f / mTotalDistance) * 100);
			if (isCurtainRun) {
				mCurtainListener.onCurtainChange(percent);
			} else {
				mCurtainListener.onCurtainStop(percent);
			}
		}
	};

	public CurtainView(Context context) {
		this(context, null);
	}

	public CurtainView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The holder callback ties init and the draw thread to the surface lifecycle; the translucent
	 * format lets cleared pixels show what is behind the view.
	 */
	public CurtainView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mSurfaceHolder = getHolder();
		mSurfaceHolder.addCallback(this);
		mSurfaceHolder.setFormat(PixelFormat.TRANSLUCENT);

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
	}

	/**
	 * Called once per frame by the draw loop before the curtain is drawn. It advances mCurtainDis
	 * by mAnimStep toward the goal and moves the matrices by the same amount.
	 */
	private void calCurtainPosition() {
		if (isCurtainRun) {
			if (mCurtainPercent != INVALID_POSITION) {
				// Example: total 600 and percent 30 give a target of 180; the int cast drops any
				// fraction.
				int targetDis = (int) (mTotalDistance * (mCurtainPercent * 1.0f / 100));
				if (mCurtainDis < targetDis) {
					// The distance moves first; the matrices follow only while still short of the
					// target. On the step that reaches it, 100 rebuilds the matrices fully open,
					// and other percents just set mCurtainDis to the exact target.
					mCurtainDis += mAnimStep;
					if (mCurtainDis < targetDis) {
						openCurtainByStep();
					} else {
						if (mCurtainPercent == 100) {
							openCurtainFull();
							mCurtainDis = mTotalDistance;
						} else {
							mCurtainDis = mTotalDistance * (mCurtainPercent * 1.0f / 100);
						}

						// Clearing both the target and the run flag ends the move; unlike a full
						// move, this path does not call reportCurtainProgress.
						mCurtainPercent = INVALID_POSITION;
						isCurtainRun = false;
					}
				} else if (mCurtainDis > targetDis) {
					mCurtainDis -= mAnimStep;
					if (mCurtainDis > targetDis) {
						closeCurtainByStep();
					} else {
						if (mCurtainPercent == 0) {
							// Closing to 0 rebuilds the rest matrices from scratch instead of
							// keeping the summed translations.
							resetCurtainMatrixs();
							initCurtainMatrixs();
							mCurtainDis = 0.0f;
						} else {
							mCurtainDis = mTotalDistance * (mCurtainPercent * 1.0f / 100);
						}

						mCurtainPercent = -1;
						isCurtainRun = false;
					}
				}
			} else {
				// No target: run to the end chosen by isOpenCurtain, then report once via
				// reportCurtainProgress.
				if (isOpenCurtain) {
					mCurtainDis += mAnimStep;
					if (mCurtainDis < mTotalDistance) {
						openCurtainByStep();
					} else {
						// openCurtainFull rebuilds from the rest position plus mTotalDistance, so
						// rounding in the summed steps leaves no offset at the open end.
						openCurtainFull();
						mCurtainDis = mTotalDistance;
						isCurtainRun = false;
						reportCurtainProgress();
					}
				} else {
					mCurtainDis -= mAnimStep;
					if (mCurtainDis > 0) {
						closeCurtainByStep();
					} else {
						mCurtainDis = 0.0f;
						resetCurtainMatrixs();
						initCurtainMatrixs();
						isCurtainRun = false;
						reportCurtainProgress();
					}
				}
			}
		}
	}

	/**
	 * Same stepping as calCurtainPosition, applied to the screen layer with mScreenDis,
	 * mScreenPercent and isOpenScreen.
	 */
	private void calScreenPosition() {
		if (isScreenRun) {
			if (mScreenPercent != INVALID_POSITION) {
				int targetDis = (int) (mTotalDistance * (mScreenPercent * 1.0f / 100));
				if (mScreenDis < targetDis) {
					mScreenDis += mAnimStep;
					if (mScreenDis < targetDis) {
						openScreenByStep();
					} else {
						if (mScreenPercent == 100) {
							openScreenFull();
							mScreenDis = mTotalDistance;
						} else {
							mScreenDis = mTotalDistance * (mScreenPercent * 1.0f / 100);
						}
						mScreenPercent = INVALID_POSITION;
						isScreenRun = false;
					}
				} else if (mScreenDis > targetDis) {
					mScreenDis -= mAnimStep;
					if (mScreenDis > targetDis) {
						closeScreenByStep();
					} else {
						if (mScreenPercent == 0) {
							resetScreenMatrixs();
							initScreenMatrixs();
							mScreenDis = 0.0f;
						} else {
							mScreenDis = mTotalDistance * (mScreenPercent * 1.0f / 100);
						}
						mScreenPercent = -1;
						isScreenRun = false;
					}
				}
			} else {
				if (isOpenScreen) {
					mScreenDis += mAnimStep;
					if (mScreenDis < mTotalDistance) {
						openScreenByStep();
					} else {
						openScreenFull();
						mScreenDis = mTotalDistance;
						isScreenRun = false;
						reportScreenProgress();
					}
				} else {
					mScreenDis -= mAnimStep;
					if (mScreenDis > 0) {
						closeScreenByStep();
					} else {
						mScreenDis = 0.0f;
						isScreenRun = false;
						resetScreenMatrixs();
						initScreenMatrixs();
						reportScreenProgress();
					}
				}
			}
		}
	}

	/**
	 * Runs after mCurtainDis has already been reduced. It moves the left curtain right and the
	 * right curtain left, toward the centre, or moves the up-down curtain down.
	 */
	private void closeCurtainByStep() {
		float step = mAnimStep;
		// Example: with mCurtainDis at 5 after the decrement and a step of 12, the matrices move
		// by 12 - 5 = 7.
		if (mCurtainDis - mAnimStep < 0) {
			step = mAnimStep - mCurtainDis;
		}
		if (mCurtainType == CurtainType.LEFT_RIGHT) {
			mLeftCurtainMatrix.postTranslate(step, 0);
			mRightCurtainMatrix.postTranslate(-step, 0);
		} else {
			mUpDownCurtainMatrix.postTranslate(0, step);
		}
	}

	/**
	 * Screen counterpart of closeCurtainByStep, using mScreenDis for the step size.
	 */
	private void closeScreenByStep() {
		float step = mAnimStep;
		if (mScreenDis - mAnimStep < 0) {
			step = mAnimStep - mScreenDis;
		}
		if (mCurtainType == CurtainType.LEFT_RIGHT) {
			mLeftScreenMatrix.postTranslate(step, 0);
			mRightScreenMatrix.postTranslate(-step, 0);
		} else {
			mUpDownScreenMatrix.postTranslate(0, step);
		}
	}

	/**
	 * This returns the scale that fits the bitmap width to the view's smaller side. A 1080 px
	 * bitmap in a 720 px-wide view gives 1.5 and then 0.667, so it shrinks to fit. A bitmap
	 * narrower than the view is enlarged to fit in the same way.
	 */
	private float getScale(Bitmap bitmap) {
		int width = getWidth();
		int height = getHeight();
		float scale = (bitmap.getWidth() * 1.0f) / Math.min(width, height);
		// A zero-width bitmap gives 0, which is returned as is, not inverted.
		if (scale > 0) {
			scale = 1 / scale;
		}
		return scale;
	}

	/**
	 * Runs on the UI thread before the draw thread starts. The order matters: bitmaps before
	 * scales, scales before matrices, and recoverDis sets mTotalDistance before mAnimStep is
	 * derived from it.
	 */
	private void init() {
		Resources res = CLibApplication.getAppContext().getResources();
		backgroundColor = res.getColor(R.color.main_color);
		mScreenHeight = getHeight();
		mScreenWidth = getWidth();
		// Dirty rect passed to lockCanvas on every frame; it covers the whole view.
		mScreenRect = new Rect(0, 0, mScreenWidth, mScreenHeight);
		initBitmap();
		initScale();
		initBgAndTop();
		initScreenMatrixs();
		initCurtainMatrixs();
		recoverDis();
		mTotalStep = 100;
		// Example: a travel of 600 gives 12 px per frame, so a full move takes 50 frames, each
		// followed by a 30 ms sleep.
		mAnimStep = (mTotalDistance / mTotalStep) * 2;
	}

	/**
	 * The background and top are centred horizontally at the top edge: x = width/2 - scaled
	 * width/2. A 1080 px bitmap scaled to 720 in a 720 px view lands at x 0.
	 */
	private void initBgAndTop() {
		// bg
		int width = getWidth();
		mBgMatrix.setScale(mBgScale, mBgScale);
		mBgMatrix.postTranslate(width / 2 - mBg.getWidth() * mBgScale / 2, 0);
		// top
		mTopMatrix.setScale(mTopScale, mTopScale);
		mTopMatrix.postTranslate(width / 2 - mTop.getWidth() * mTopScale / 2, 0);
	}

	private void initBitmap() {
		mBg = BitmapFactory.decodeResource(getResources(), R.drawable.curtain_bg);
		mLeftScreen = BitmapFactory.decodeResource(getResources(), R.drawable.curtain_screen_left);
		mRightScreen = BitmapFactory.decodeResource(getResources(), R.drawable.curtain_screen_right);
		mLeftCurtain = BitmapFactory.decodeResource(getResources(), R.drawable.curtain_left);
		mRightCurtain = BitmapFactory.decodeResource(getResources(), R.drawable.curtain_right);
		mTop = BitmapFactory.decodeResource(getResources(), R.drawable.curtain_top);
		mUpDownCurtain = BitmapFactory.decodeResource(getResources(), R.drawable.curtain_up_down);
		mUpDownScreen = BitmapFactory.decodeResource(getResources(), R.drawable.curtain_screen_up_down);
	}

	/**
	 * Builds the closed (rest) position: each curtain bitmap is scaled and centred horizontally.
	 * setScale replaces the whole matrix, so any earlier translation is dropped.
	 */
	private void initCurtainMatrixs() {

		int width = getWidth();

		// Bitmaps set to null by surfaceDestroyed are loaded again, along with their scales,
		// before use.
		if (mLeftCurtain == null || mRightCurtain == null || mUpDownCurtain == null) {
			initBitmap();
			initScale();
			initBgAndTop();
		}
		mLeftCurtainMatrix.setScale(mLcScale, mLcScale);
		mLeftCurtainMatrix.postTranslate(width / 2 - (mLeftCurtain.getWidth() * mLcScale) / 2, 0);
		mRightCurtainMatrix.setScale(mRcScale, mRcScale);
		mRightCurtainMatrix.postTranslate(width / 2 - (mRightCurtain.getWidth() * mRcScale) / 2, 0);
		mUpDownCurtainMatrix.setScale(mUdcScale, mUdcScale);
		mUpDownCurtainMatrix.postTranslate(width / 2 - (mUpDownCurtain.getWidth() * mUdcScale) / 2, 0);
	}

	/**
	 * Every scale is relative to the same smaller side of the view, so all layers share one fit
	 * rule.
	 */
	private void initScale() {
		mBgScale = getScale(mBg);
		mTopScale = getScale(mTop);
		mLsScale = getScale(mLeftScreen);
		mRsScale = getScale(mRightScreen);
		mLcScale = getScale(mLeftCurtain);
		mRcScale = getScale(mRightCurtain);

		mUdcScale = getScale(mUpDownCurtain);
		mUdsScale = getScale(mUpDownScreen);
	}

	/**
	 * Screen counterpart of initCurtainMatrixs, building the closed position of the screen
	 * bitmaps.
	 */
	private void initScreenMatrixs() {

		int width = getWidth();

		mLeftScreenMatrix.setScale(mLsScale, mLsScale);
		if (mLeftScreen == null || mRightScreen == null || mUpDownScreen == null) {
			initBitmap();
			initScale();
			initBgAndTop();
		}

		mLeftScreenMatrix.postTranslate(width / 2 - (mLeftScreen.getWidth() * mLsScale) / 2, 0);
		mRightScreenMatrix.setScale(mRsScale, mRsScale);
		mRightScreenMatrix.postTranslate(width / 2 - (mRightScreen.getWidth() * mRsScale) / 2, 0);

		mUpDownScreenMatrix.setScale(mUdsScale, mUdsScale);
		mUpDownScreenMatrix.postTranslate(width / 2 - (mUpDownScreen.getWidth() * mUdsScale) / 2, 0);
	}

	/**
	 * Runs after mCurtainDis has already grown. It moves the left curtain left, the right curtain
	 * right, or the up-down curtain up. The step is cut to the remaining distance: total 600,
	 * distance 595 and step 12 give a move of 5.
	 */
	private void openCurtainByStep() {

		float step = 0;

		if (mTotalDistance - mCurtainDis < mAnimStep) {
			step = mTotalDistance - mCurtainDis;
		} else {
			step = mAnimStep;
		}
		if (mCurtainType == CurtainType.LEFT_RIGHT) {
			mLeftCurtainMatrix.postTranslate(-step, 0);
			mRightCurtainMatrix.postTranslate(step, 0);
		} else {
			mUpDownCurtainMatrix.postTranslate(0, -step);
		}
	}

	/**
	 * Rebuilds the rest matrices, then applies the whole travel in one translation, giving the
	 * exact fully open position.
	 */
	private void openCurtainFull() {
		resetCurtainMatrixs();
		initCurtainMatrixs();
		if (mCurtainType == CurtainType.LEFT_RIGHT) {
			mLeftCurtainMatrix.postTranslate(-mTotalDistance, 0);
			mRightCurtainMatrix.postTranslate(mTotalDistance, 0);
		} else {
			mUpDownCurtainMatrix.postTranslate(0, -mTotalDistance);
		}
	}

	private void openScreenByStep() {

		float step = 0;

		if (mTotalDistance - mScreenDis < mAnimStep) {
			step = mTotalDistance - mScreenDis;
		} else {
			step = mAnimStep;
		}
		if (mCurtainType == CurtainType.LEFT_RIGHT) {
			mLeftScreenMatrix.postTranslate(-step, 0);
			mRightScreenMatrix.postTranslate(step, 0);
		} else {
			mUpDownScreenMatrix.postTranslate(0, -step);
		}
	}

	private void openScreenFull() {
		resetScreenMatrixs();
		initScreenMatrixs();

		if (mCurtainType == CurtainType.LEFT_RIGHT) {
			mLeftScreenMatrix.postTranslate(-mTotalDistance, 0);
			mRightScreenMatrix.postTranslate(mTotalDistance, 0);
		} else {
			mUpDownScreenMatrix.postTranslate(0, -mTotalDistance);
		}
	}

	/**
	 * Sets the travel from the scaled background: width minus ANIM_OFFSET for LEFT_RIGHT, height
	 * for UP_DOWN. Example: 1080 px at 0.667 gives 720 - 45 = 675. Both layers are then marked
	 * closed, with no target.
	 */
	private void recoverDis() {
		if (mBg == null) {
			initBitmap();
			initScale();
			initBgAndTop();
		}
		if (mCurtainType == CurtainType.LEFT_RIGHT) {
			mTotalDistance = mBg.getWidth() * mBgScale - ANIM_OFFSET;
		} else {
			mTotalDistance = mBg.getHeight() * mBgScale;
		}
		mCurtainDis = 0.0f;
		mScreenDis = 0.0f;
		mScreenPercent = INVALID_POSITION;
		mCurtainPercent = INVALID_POSITION;
	}

	/**
	 * Posts only when a listener is set; the runnable computes the percent when it runs on the UI
	 * thread.
	 */
	private void reportCurtainProgress() {
		if (mCurtainListener != null) {
			post(mCurtainRunnable);
		}
		Log.Activity.i("curtainView--reportCurtainProgress");
	}

	private void reportScreenProgress() {
		if (mCurtainListener != null) {
			post(mScreenRunnable);
		}
		Log.Activity.i("curtainView--reportScreenProgress");
	}

	/**
	 * Sets the matrices to identity; callers follow this with initCurtainMatrixs to restore the
	 * rest position.
	 */
	private void resetCurtainMatrixs() {
		mLeftCurtainMatrix.reset();
		mRightCurtainMatrix.reset();
		mUpDownCurtainMatrix.reset();

	}

	private void resetScreenMatrixs() {
		mLeftScreenMatrix.reset();
		mRightScreenMatrix.reset();
		mUpDownScreenMatrix.reset();

	}

	/**
	 * 关闭窗帘
	 */
	public int closeCurtain() {
		// Only sets flags; the draw loop performs the movement over the following frames. Always
		// returns 0.
		isCurtainRun = true;
		isOpenCurtain = false;
		mCurtainPercent = INVALID_POSITION;
		Log.Activity.i("curtainView--closeCurtain");
		return 0;
	}

	/**
	 * 关闭窗纱
	 */
	public int closeScreen() {
		isScreenRun = true;
		isOpenScreen = false;
		mScreenPercent = INVALID_POSITION;
		Log.Activity.i("curtainView--closeScreen");
		return 0;
	}

	/**
	 * 打开窗帘
	 */
	public int openCurtain() {
		isCurtainRun = true;
		isOpenCurtain = true;
		mCurtainPercent = INVALID_POSITION;
		Log.Activity.i("curtainView--openCurtain");
		return 0;
	}

	/**
	 * 打开窗纱
	 */
	public int openScreen() {
		isScreenRun = true;
		isOpenScreen = true;
		mScreenPercent = INVALID_POSITION;
		Log.Activity.i("curtainView--openScreen");
		return 0;
	}

	/**
	 * 停止窗帘
	 */
	public int pauseCurtain() {
		// Freezes the curtain at its current distance and reports at once; the runnable then sees
		// isCurtainRun false and calls onCurtainStop.
		isCurtainRun = false;
		mCurtainPercent = INVALID_POSITION;
		reportCurtainProgress();
		return 0;
	}

	/**
	 * 停止窗纱
	 */
	public int pauseScreen() {
		isScreenRun = false;
		mScreenPercent = INVALID_POSITION;
		reportScreenProgress();
		return 0;
	}

	@Override
	public void run() {
		// Each frame clears the canvas, fills it and draws back to front: background, screen,
		// curtain, top, so the top piece covers the layer edges.
		while (!Thread.currentThread().isInterrupted()) {
			// The loop ends when surfaceDestroyed interrupts this thread, or when lockCanvas
			// returns null once the surface is gone.
			mCanvas = mSurfaceHolder.lockCanvas(mScreenRect);
			if (mCanvas == null) {
				break;
			}
			// With a translucent surface, the previous frame is cleared to transparent before the
			// colour fill.
			mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			mCanvas.drawColor(backgroundColor);
			mCanvas.drawBitmap(mBg, mBgMatrix, mPaint);
			if (mShowScreen) {
				// The position advances before drawing, so each frame shows the new position.
				calScreenPosition();
				if (mCurtainType == CurtainType.LEFT_RIGHT) {
					mCanvas.drawBitmap(mLeftScreen, mLeftScreenMatrix, mPaint);
					mCanvas.drawBitmap(mRightScreen, mRightScreenMatrix, mPaint);
				} else {
					mCanvas.drawBitmap(mUpDownScreen, mUpDownScreenMatrix, mPaint);
				}

			}
			if (mShowCurtain) {
				calCurtainPosition();
				if (mCurtainType == CurtainType.LEFT_RIGHT) {
					mCanvas.drawBitmap(mLeftCurtain, mLeftCurtainMatrix, mPaint);
					mCanvas.drawBitmap(mRightCurtain , mRightCurtainMatrix, mPaint);
				} else {
					mCanvas.drawBitmap(mUpDownCurtain, mUpDownCurtainMatrix, mPaint);
				}
			}
			mCanvas.drawBitmap(mTop, mTopMatrix, mPaint);
			mSurfaceHolder.unlockCanvasAndPost(mCanvas);
			// A fixed sleep, so the frame rate also depends on how long drawing takes.
			SystemClock.sleep(mSleepTime);
		}
	}

	/**
	 * Values outside 0..100 are only logged and return 0. Otherwise calCurtainPosition chooses the
	 * direction by comparing the current distance with the target; isOpenCurtain matters only
	 * after the target is cleared.
	 */
	public int setCurtain(int percent, boolean isReport) {
		if (percent < 0 || percent > 100) {
			Log.Activity.i("curtainView--setCurtain");
			return 0;
		}
		mCurtainPercent = percent;
		isCurtainRun = true;
		isOpenCurtain = true;
		Log.Activity.i("curtainView--setCurtain");
		return 0;
	}

	/**
	 * 设置窗帘的类型
	 * 
	 * @param type
	 */
	public void setCurtainType(CurtainType type) {
		Log.Activity.d("call setCurtainType. type:" + type.name());
		// Switching type recomputes travel (width or height) and puts both layers back at closed
		// without reporting.
		mCurtainType = type;
		recoverDis();
		resetScreenMatrixs();
		resetCurtainMatrixs();
		initScreenMatrixs();
		initCurtainMatrixs();
	}

	/**
	 * Takes effect on the next frame; while hidden, calCurtainPosition is not called.
	 */
	public void setCurtainVisible(boolean isVisible) {
		mShowCurtain = isVisible;

	}

	/**
	 * 设置窗户的控制监听
	 * 
	 * @param listener
	 */
	public void setOnCurtainChangeListener(OnCurtainChangeListener listener) {

		// The report methods skip posting while this is null.
		mCurtainListener = listener;
	}

	/**
	 * @param percent
	 * @param isReport
	 *            当前未使用
	 */
	public int setScreen(int percent, boolean isReport) {
		if (percent < 0 || percent > 100) {
			Log.Activity.i("curtainView--setScreen");
			return 0;
		}
		mScreenPercent = percent;
		isScreenRun = true;
		isOpenScreen = true;
		Log.Activity.i("curtainView--setScreen");
		return 0;
	}

	public void setScreenVisible(boolean isVisible) {
		mShowScreen = isVisible;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.Activity.d("surfaceChanged");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.Activity.d("surfaceCreated.");
		// init runs before the thread is created, so the draw thread starts with loaded bitmaps
		// and computed matrices.
		init();
		mDrawThread = new Thread(this);
		mDrawThread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.Activity.d("surfaceDestroyed");
		// The draw thread is interrupted and joined so that it has stopped before the bitmaps
		// are recycled.
		if (mDrawThread != null) {
			mDrawThread.interrupt();
			try {
				mDrawThread.join();
			} catch (InterruptedException e) {
				// Restores the interrupt status of the calling thread.
				Thread.currentThread().interrupt();
			}
			mDrawThread = null;
		}
		// Recycling happens only after the join, and each field is nulled so the null checks in
		// the init helpers load the bitmaps again.
		if(mBg != null) {
			mBg.recycle();
			mBg = null;
		}
		
		if(mLeftScreen != null) {
			mLeftScreen.recycle();
			mLeftScreen = null;
		}
		
		if(mRightScreen != null) {
			mRightScreen.recycle();
			mRightScreen = null;
		}
		
		if(mLeftCurtain != null) {
			mLeftCurtain.recycle();
			mLeftCurtain = null;
		}
		
		if(mRightCurtain != null) {
			mRightCurtain.recycle();
			mRightCurtain = null;
		}
		
		if(mTop != null) {
			mTop.recycle();
			mTop = null;
		}
		
		if(mUpDownCurtain != null) {
			mUpDownCurtain.recycle();
			mUpDownCurtain = null;
		}
		
		if (mUpDownScreen != null) {
			mUpDownScreen.recycle();
			mUpDownScreen = null;
		}
		
	}

	/**
	 * 设置窗帘/纱的改变通知，在主线程中运行
	 */
	public interface OnCurtainChangeListener {
		/**
		 * 窗帘的百分比位置改变
		 * 
		 * @param percent
		 */
		void onCurtainChange(int percent);

		/**
		 * 窗帘停止时的百分比反馈
		 * 
		 * @param percent
		 */
		void onCurtainStop(int percent);

		/**
		 * 窗纱的百分比位置改变
		 * 
		 * @param percent
		 */
		void onScreenChange(int percent);

		/**
		 * 窗纱停止时的百分比反馈
		 * 
		 * @param percent
		 */
		void onScreenStop(int percent);

	}

	/**
	 * 窗帘的样式
	 */
	public enum CurtainType {
		/**
		 * UP_DOWN uses the single up-down bitmaps moving vertically; LEFT_RIGHT uses the
		 * left/right pairs moving horizontally.
		 */
		UP_DOWN, LEFT_RIGHT
	}

}
