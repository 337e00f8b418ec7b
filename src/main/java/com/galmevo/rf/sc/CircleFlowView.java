/*
 * Draws a round sensor status indicator: an inner disc with a vertical gradient, an animation
 * chosen by sensor type, a band in the app's main colour covering everything outside the ring, and
 * a shadowed sweep-gradient ring on top. Callers first pass a bitmap and sensor type to
 * initFlowView, which scales the bitmap and sets up that type's particles or scroll position.
 * setFlowStatus(true) then starts a runnable that invalidates the view every 8 ms, and each onDraw
 * advances the animation state by one frame. setStatus switches the colour row both gradients use.
 * All sizes come from dp constants times density times sizeScale, and are recomputed on the first
 * draw once the view has been measured.
 */
package com.galmevo.rf.sc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Random;

public class CircleFlowView extends View implements IStatusView {
	private static final String TAG = CircleFlowView.class.getSimpleName();

	/**
	 * Ch2o particles move at most once per 40 ms, although the view redraws far more often.
	 */
	private static final int MIN_UPDATE_MILLIS = 40;
	/**
	 * Bounds for the particle count that setCh2oFlowNum derives from its argument.
	 */
	private static final int MAX_CH2O_FLOW_CNT = 30;
	private static final int MIN_CH2O_FLOW_CNT = 5;
	/**
	 * Floor for the random Ch2o particle scale.
	 */
	private static final float MIN_SCALE = 0.5f;

	private int mWidth;
	private int mHeight;

	/**
	 * Base values in dp; initOrRefreshSize overwrites all five with pixel values.
	 */
	private int mDrawAreaSize = 264;
	private int mCircleRadius = 85;
	private int mStrokeSize = 20;
	private int mShadowWidth = 6;
	private int mPointRadius = 2;
	/**
	 * Radius of the filled inner disc, equal to mCircleRadius + mStrokeSize.
	 */
	private int mDrawCircleRadius;
	/**
	 * A radius rather than a width: the centre line of the outer ring, mCircleRadius plus 1.5
	 * strokes.
	 */
	private int mDrawOuterStrokeSize;
	private int mOutSideRadius;
	private int mShadowColor = 0x20000000;
	/**
	 * One row per status index: 0 is on, 1 is off, and 2 is forced for SOS while on.
	 */
	private int[][] mInnerColors = {
			{ 0xFFFE0970, 0xFFFF5667 },
			{ 0xFF684FE9, 0xFF4373FB },
			{ 0xFFFF0100, 0xFFFF0100 },
	};
	/**
	 * Three colours per status row, mirrored into a six-stop sweep gradient by buildOuterShader.
	 */
	private int[][] mOuterColors = {
			{ 0xFFFFFE01, 0xFFF2FC43, 0xFFE3FA88 },
			{ 0xFF2AEDFF, 0xFF9FF1C3, 0xFFFFF391 },
			{ 0xFFFF8451, 0xFFFD645C, 0xFFFF396A },
	};
	/**
	 * These values double as row indices into mInnerColors and mOuterColors.
	 */
	private static int S_STATUS_ON = 0;
	private static int S_STATUS_OFF = 1;
	private int mStatus = S_STATUS_OFF;
	private Paint mOutSidePaint;
	private Paint mOuterPaint;
	private Paint mInnerPaint;
	private Paint mInnerAlpPaint;
	private Paint mWavePaint;
	private Paint mShadowPaint;
	private Paint mWhitePaint;
	private RefreshWaveRunnable mRefreshWaveRun;
	/** 缩放比例 */
	private float sizeScale = 1;
	/** 密度 */
	private float density = 1;
	private boolean mFlowEnable = false;
	private MyFlower[] flowers;
	private Ch2oFlower[] mCh2oFlows;
	private IStatusChange listener;
	/**
	 * Chooses the draw routine in onDraw. Only initFlowView sets it, and the default 0 equals
	 * SENSOR_CO.
	 */
	private int SENSOR_TYPE;
	// 燃气开始的X轴位置
	private int startX;
	// 烟雾传感器流动的速度
	private float flowSpeed;
	private Bitmap mBitmap = null;
	private Paint mPaint = new Paint();
	private Random mRandom;

	public static final int SENSOR_CO = 0x00;
	public static final int SENSOR_SMOKE = 0x01;
	public static final int SENSOR_GAS = 0x02;
	public static final int SENSOR_SOS = 0x03;
	public static final int SENSOR_HCHO = 0x04;
	Matrix matrix = new Matrix();

	/**
	 * Gas inner-disc alpha runs 0 to 255 and back, one step per frame, so a full cycle takes 510
	 * frames.
	 */
	private int alpGas = 0;
	private boolean aplUp = true;
	boolean change = false;
	private int innerBgColor = Color.parseColor("#fff200");
	private int alpha = 255;
	/**
	 * SOS pulse alpha. It takes the values 50, 52 ... 140 (46 frames) and then resets to 50.
	 */
	private int alphaBg = 50;

	private int mCh2oFlowCnt = 5;
	/**
	 * Number of Ch2o particles placed in each of the eight regions, indexed by the LOCATE_
	 * constants. Counts accumulate over every init call.
	 */
	private int[] mCh2oHit = new int[8];

	public CircleFlowView(Context context) {
		this(context, null);
	}

	public CircleFlowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Must run before any drawing, because every radius depends on the measured size.
		initIfNecessary();
		canvas.save();
		// Moves the origin to the view centre, so all draw helpers use centre-relative
		// coordinates.
		canvas.translate(mWidth / 2, mHeight / 2);
		// draw inner circle
		drawInnerCircle(canvas);

		// draw flowers
		if (SENSOR_TYPE == SENSOR_CO) {
			drawCoFlower(canvas);
		} else if (SENSOR_TYPE == SENSOR_SMOKE) {
			drawSmokeFlower(canvas);
		} else if (SENSOR_TYPE == SENSOR_GAS) {
			drawGasFlower(canvas);
		} else if (SENSOR_TYPE == SENSOR_SOS) {
			drawSosFlower(canvas);
		} else if (SENSOR_TYPE == SENSOR_HCHO) {
			drawCh2oFlower(canvas);
		}
		// draw out side stroke
		drawOutSideStroke(canvas);

		// draw outer stroke
		drawOuterStroke(canvas);

		canvas.restore();
	}

	private boolean hasSmartBar() {
		// Returns true if the reflected Build.hasSmartBar() returns true. If that call throws
		// anything, it falls back to the device name, where only "mx2" yields true.
		try {
			// 新型号可用反射调用Build.hasSmartBar()
			Method method = Class.forName("android.os.Build").getMethod("hasSmartBar");
			return ((Boolean) method.invoke(null)).booleanValue();
		} catch (Exception e) {
		}
		// 反射不到Build.hasSmartBar()，则用Build.DEVICE判断
		if (Build.DEVICE.equals("mx2")) {
			return true;
		} else if (Build.DEVICE.equals("mx") || Build.DEVICE.equals("m9")) {
			return false;
		}
		return false;
	}

	private void init(Context context, AttributeSet attrs) {
		if (hasSmartBar()) {
			sizeScale = 0.8f;
		}
		mOutSidePaint = new Paint();
		mOuterPaint = new Paint();
		mInnerPaint = new Paint();
		mInnerAlpPaint = new Paint();
		mWavePaint = new Paint();

		mShadowPaint = new Paint();
		mShadowPaint.setColor(mShadowColor);
		mShadowPaint.setAntiAlias(true);
		mShadowPaint.setStyle(Style.STROKE);

		mWhitePaint = new Paint();
		mWhitePaint.setColor(Color.WHITE);
		mWhitePaint.setAntiAlias(true);
		mWhitePaint.setStyle(Style.STROKE);

		mOuterPaint.setAntiAlias(true);
		mOuterPaint.setStyle(Style.STROKE);

		mInnerPaint.setAntiAlias(true);
		mInnerPaint.setStyle(Style.FILL);

		mInnerAlpPaint.setAntiAlias(true);
		mInnerAlpPaint.setStyle(Style.FILL);
		mInnerAlpPaint.setColor(mInnerColors[1][1]);

		mWavePaint.setAntiAlias(true);

		mOutSidePaint.setColor(CLibApplication.getAppContext().getResources()
				.getColor(R.color.main_color));
		mOutSidePaint.setAntiAlias(true);
		mOutSidePaint.setStyle(Style.STROKE);

		// Runs with mWidth still 0, so the outside-band values stay provisional until
		// initIfNecessary recomputes them on the first draw.
		initOrRefreshSize();
	}

	/**
	 * Each Ch2oFlower constructor reads mRandom and mBitmap, so initFlowView must have set both
	 * first.
	 */
	private void initCh2oFlowers() {
		mCh2oFlows = new Ch2oFlower[mCh2oFlowCnt];
		for (int i = 0; i < mCh2oFlows.length; i++) {
			mCh2oFlows[i] = new Ch2oFlower();
		}
	}

	private void initIfNecessary() {
		// Repeats on every draw until the view reports a non-zero size.
		if (mWidth == 0 || mHeight == 0) {
			mWidth = getMeasuredWidth();
			mHeight = getMeasuredHeight();
			if ((mDrawAreaSize * 1.f) > mHeight) {
				// Shrinks the drawing to fit the height. Example: density 2 gives mDrawAreaSize
				// 528 and mPointRadius 4; with a height of 400, sizeScale = 396/528 = 0.75, and
				// the recompute yields an area of 396.
				sizeScale = (mHeight - mPointRadius) / (mDrawAreaSize * 1.f);
			}
			initOrRefreshSize();
			Log.d(TAG, "init view size, mWidth=" + mWidth + ", mHeight=" + mHeight + ", mDrawAreaSize=" + mDrawAreaSize);
		}
	}

	private void initOrRefreshSize() {
		// Folds sizeScale into density, so every derived size below shrinks together.
		density = getResources().getDisplayMetrics().density * sizeScale;

		mDrawAreaSize = Math.round((264 * density));
		mCircleRadius = Math.round((85 * density));
		mStrokeSize = Math.round((20 * density));
		mShadowWidth = Math.round((6 * density));
		mPointRadius = Math.round((2 * density));

		// Example at density 2: circle 170, stroke 40, disc radius 210, ring centre 170 + 60 =
		// 230, shadow stroke 40 + 2·12 = 64.
		mDrawCircleRadius = mCircleRadius + mStrokeSize;
		mDrawOuterStrokeSize = mCircleRadius + mStrokeSize * 3 / 2;

		mShadowPaint.setStrokeWidth(mStrokeSize + mShadowWidth * 2);
		mWhitePaint.setStrokeWidth(mShadowWidth);
		mOuterPaint.setStrokeWidth(mStrokeSize);
		mInnerPaint.setStrokeWidth(mStrokeSize);

		// The band's inner edge sits at mDrawOuterStrokeSize and its outer edge at radius mWidth,
		// so it covers the view's corners.
		mOutSideRadius = mDrawOuterStrokeSize + (mWidth - mDrawOuterStrokeSize) / 2;
		mOutSidePaint.setStrokeWidth(mWidth - mDrawOuterStrokeSize);

		// Rebuilt here because the gradient geometry depends on the sizes just computed.
		mOuterPaint.setShader(buildOuterShader(mStatus));
		mInnerPaint.setShader(buildInnerShader(mStatus));
	}

	private void drawInnerCircle(Canvas canvas) {
		canvas.drawCircle(0, 0, mDrawCircleRadius, mInnerPaint);
		// 燃气传感器的圆形要特殊处理
		drawGasInner(canvas);
	}

	private void drawOutSideStroke(Canvas canvas) {
		canvas.drawCircle(0, 0, mOutSideRadius, mOutSidePaint);
	}

	private void drawOuterStroke(Canvas canvas) {
		// The shadow stroke is wider than the ring by mShadowWidth on each side, so it shows
		// around the ring painted over it.
		canvas.drawCircle(0, 0, mDrawOuterStrokeSize, mShadowPaint);
		if (mStatus == S_STATUS_ON && SENSOR_TYPE == SENSOR_SOS) {
			// A white stroke of width mShadowWidth whose outer edge lands exactly on the disc
			// edge.
			canvas.drawCircle(0, 0, mDrawCircleRadius - mShadowWidth / 2, mWhitePaint);
			mOuterPaint.setShader(buildOuterShader(2));
		}
		canvas.drawCircle(0, 0, mDrawOuterStrokeSize, mOuterPaint);
	}

	private void drawGasInner(Canvas canvas) {
		if (SENSOR_TYPE == SENSOR_GAS) {
			// 内圆渐变alpha

			if (aplUp) {
				alpGas++;
				if (alpGas == 255) {
					aplUp = false;
				}
			} else {
				alpGas--;
				if (alpGas == 0) {
					aplUp = true;
				}
			}
			// 画内圆
			mInnerAlpPaint.setAlpha(alpGas);
			canvas.drawCircle(0, 0, mDrawCircleRadius, mInnerAlpPaint);
			// 画中间网格图
			Bitmap bitmap = BitmapFactory.decodeResource(CLibApplication.getAppContext().getResources(), R.drawable.rf_gas_center_grid);
			bitmap = zoomImageBitmap(bitmap, (2 * mDrawCircleRadius + mDrawOuterStrokeSize), (2 * mDrawCircleRadius + mDrawOuterStrokeSize));
			canvas.drawBitmap(bitmap, -bitmap.getWidth() / 2, -bitmap.getHeight() / 2, mPaint);
		}
	}

	/**
	 * Flowers rise from the bottom edge by yOffset per frame. Because the canvas is scaled by each
	 * flower's scale, their coordinates are in scaled units.
	 */
	private void drawCoFlower(Canvas canvas) {
		if (mFlowEnable && mBitmap != null) {
			for (int i = 0; i < flowers.length; i++) {
				MyFlower flower = flowers[i];
				// The sideways drift flips sign by vertical band: offset subtracted for y in (r/2,
				// r) or (-r/2, 0), added for (0, r/2) or (-r, -r/2), which produces a zig-zag.
				if (mDrawCircleRadius > flower.y && mDrawCircleRadius / 2 < flower.y) {
					flower.x = flower.x - flower.xOffset;
				} else if (mDrawCircleRadius / 2 > flower.y && flower.y > 0) {
					flower.x = flower.x + flower.xOffset;
				}

				if (flower.y < 0 && -mDrawCircleRadius / 2 < flower.y) {
					flower.x = flower.x - flower.xOffset;
				} else if (-mDrawCircleRadius / 2 > flower.y && -mDrawCircleRadius < flower.y) {
					flower.x = flower.x + flower.xOffset;
				}
				flower.y = flower.y - flower.yOffset;
				canvas.save();
				mPaint.setAlpha(flower.alpha);
				canvas.scale(flower.scale, flower.scale);
				// Rotation is about the view centre, because it is applied after translate and
				// scale.
				canvas.rotate(flower.rotateDegrees);
				canvas.drawBitmap(mBitmap, flower.x, flower.y, mPaint);
				canvas.restore();
				// Bounds are divided by scale to match the scaled canvas. A flower that reaches
				// the top or either side restarts at the bottom.
				if (flower.y <= -mDrawCircleRadius / flower.scale || flower.x >= mDrawCircleRadius / flower.scale || flower.x <= -mDrawCircleRadius / flower.scale) {
					flower.init();
				}
				flowers[i] = flower;
			}
		}
	}

	/**
	 * Needs flowers and mRandom, which only the CO path of initFlowView creates.
	 */
	public void addRect() {
		for (int i = 0; i < flowers.length; i++) {
			flowers[i] = new MyFlower();
		}
	}

	// 燃气传感器
	private void drawGasFlower(Canvas canvas) {
		if (mFlowEnable && mBitmap != null) {
			canvas.save();
			canvas.drawBitmap(mBitmap, startX, -mCircleRadius * 2, mPaint);
			canvas.restore();
			// The compound assignment truncates to int. Example: flowSpeed 16.8 and startX -500
			// give -483.2, stored as -483.
			startX += flowSpeed;
			// Wraps once the left edge reaches -mCircleRadius. If the bitmap is no wider than
			// 2·mCircleRadius, the start is already past this point and it resets on every frame.
			if (startX >= -mCircleRadius) {
				startX = mCircleRadius - mBitmap.getWidth();
			}
		}
	}

	// 烟雾传感器
	private void drawSmokeFlower(Canvas canvas) {
		if (mFlowEnable && mBitmap != null) {
			canvas.save();
			canvas.drawBitmap(mBitmap, startX, -mDrawCircleRadius, mPaint);
			canvas.restore();
			startX += flowSpeed;
			// The same scroll-and-wrap as the gas routine, using the disc radius instead.
			if (startX >= -mDrawCircleRadius) {
				startX = mDrawCircleRadius - mBitmap.getWidth();
			}
		}
	}

	// 甲醛传感器
	private void drawCh2oFlower(Canvas canvas) {
		if (mFlowEnable && mBitmap != null && null != mCh2oFlows) {
			for (int i = 0; i < mCh2oFlows.length; i++) {
				Ch2oFlower flower = mCh2oFlows[i];

				flower.toNextPosition();

				canvas.save();
				mPaint.setAlpha(flower.alpha);
				mPaint.setAntiAlias(true);
				// Scaling the canvas makes x and y scaled-space coordinates; the bitmap is offset
				// by half its size times scale.
				canvas.scale(flower.scale, flower.scale);

				canvas.drawBitmap(mBitmap, flower.x - mBitmap.getWidth() * flower.scale / 2f, flower.y - mBitmap.getHeight() * flower.scale / 2f, mPaint);
				canvas.restore();
			}
		}
	}

	/**
	 * A particle that shuttles back and forth along a diagonal inside a small box around a start
	 * point. init picks the least-used of eight regions (x sign, y sign, and y below or above r/2)
	 * and records the hit in mCh2oHit.
	 */
	private class Ch2oFlower {
		private int x;
		private int y;
		private float scale;
		private int alpha;
		private Rect area;
		private int step = 0;
		private long refreshTime = 0;

		private int moveDir = 0;

		public static final int LOCATE_POS_POS_S = 0;
		public static final int LOCATE_POS_POS_L = 1;
		public static final int LOCATE_POS_NEG_S = 2;
		public static final int LOCATE_POS_NEG_L = 3;
		public static final int LOCATE_NEG_POS_S = 4;
		public static final int LOCATE_NEG_POS_L = 5;
		public static final int LOCATE_NEG_NEG_S = 6;
		public static final int LOCATE_NEG_NEG_L = 7;

		public Ch2oFlower() {
			init();
		}

		/**
		 * Finds the lowest hit count and returns a random index among the ties. Example: hits
		 * {2,1,1,3,1,2,2,2} give candidates [1,2,4]. If every count exceeds 255, no index matches
		 * and 0 is returned.
		 */
		private int getMinArea() {
			int sum = 255;
			int t = 0;
			for (int i = 0; i < mCh2oHit.length; i++) {
				if (sum >= mCh2oHit[i]) {
					sum = mCh2oHit[i];
					t = i;
				}
			}

			ArrayList<Integer> min = new ArrayList<>();
			for (int i = 0; i < mCh2oHit.length; i++) {
				if (mCh2oHit[i] == sum) {
					min.add(i);
				}
			}

			if (!min.isEmpty()) {
				return min.get(mRandom.nextInt(min.size()));
			}

			return t;
		}

		/**
		 * Reverses both axes, so the particle retraces its diagonal.
		 */
		private void changeDir() {
			switch (moveDir) {
			case LOCATE_POS_POS_S: // 正,正,
			case LOCATE_POS_POS_L:
				moveDir = LOCATE_NEG_NEG_S;
				break;
			case LOCATE_POS_NEG_S: // 正,负,
			case LOCATE_POS_NEG_L:
				moveDir = LOCATE_NEG_POS_S;
				break;
			case LOCATE_NEG_POS_S: // 负,正,
			case LOCATE_NEG_POS_L:
				moveDir = LOCATE_POS_NEG_S;
				break;
			case LOCATE_NEG_NEG_S: // 负,负,
			case LOCATE_NEG_NEG_L:
				moveDir = LOCATE_POS_POS_S;
				break;
			default:
				break;
			}
		}

		public void init() {
			int radius = mDrawCircleRadius;

			int area = getMinArea();

			switch (area) {
			case LOCATE_POS_POS_S: // 正,正,短
				// The "S" regions keep y in [0, r/2) and the "L" regions in [r/2, r); only this
				// region also limits x to r/2.
				x = mRandom.nextInt(radius / 2);
				y = mRandom.nextInt(radius / 2);
				++mCh2oHit[LOCATE_POS_POS_S];
				break;
			case LOCATE_POS_POS_L: // 正,正,长
				x = mRandom.nextInt(radius);
				y = radius / 2 + mRandom.nextInt(radius / 2);
				++mCh2oHit[LOCATE_POS_POS_L];
				break;
			case LOCATE_POS_NEG_S: // 正,负,短
				x = mRandom.nextInt(radius);
				y = -mRandom.nextInt(radius / 2);
				++mCh2oHit[LOCATE_POS_NEG_S];
				break;
			case LOCATE_POS_NEG_L: // 正,负,长
				x = mRandom.nextInt(radius);
				y = -(radius / 2 + mRandom.nextInt(radius / 2));
				++mCh2oHit[LOCATE_POS_NEG_L];
				break;
			case LOCATE_NEG_POS_S: // 负,正,短
				x = -mRandom.nextInt(radius);
				y = mRandom.nextInt(radius / 2);
				++mCh2oHit[LOCATE_NEG_POS_S];
				break;
			case LOCATE_NEG_POS_L: // 负,正,长
				x = -mRandom.nextInt(radius);
				y = radius / 2 + mRandom.nextInt(radius / 2);
				++mCh2oHit[LOCATE_NEG_POS_L];
				break;
			case LOCATE_NEG_NEG_S: // 负,负,短
				x = -mRandom.nextInt(radius);
				y = -mRandom.nextInt(radius / 2);
				++mCh2oHit[LOCATE_NEG_NEG_S];
				break;
			case LOCATE_NEG_NEG_L: // 负,负,长
				x = -mRandom.nextInt(radius);
				y = -(radius / 2 + mRandom.nextInt(radius / 2));
				++mCh2oHit[LOCATE_NEG_NEG_L];
				break;
			default:
				x = mRandom.nextBoolean() ? mRandom.nextInt(radius) : -mRandom.nextInt(radius);
				y = mRandom.nextBoolean() ? mRandom.nextInt(radius) : -mRandom.nextInt(radius);
				break;
			}
			// nextInt needs a positive bound, so round(density) must be at least 1. At density 2
			// the step is 0 or 1, clamped to 1; at density 3 it is 1 or 2.
			step = mRandom.nextInt(Math.round(1f * density));
			step = step < 1 ? 1 : step;

			// Alpha falls in 25..49.
			alpha = mRandom.nextInt(25) + 25;

			scale = mRandom.nextFloat();
			scale = scale < MIN_SCALE ? MIN_SCALE : scale;

			// The bounce box extends one third of the scaled bitmap size to each side of the start
			// point.
			int xx = (int) ((float) mBitmap.getWidth() * scale / 3f);
			int yy = (int) ((float) mBitmap.getHeight() * scale / 3f);
			this.area = new Rect(x - xx, y - yy, x + xx, y + yy);

			refreshTime = System.currentTimeMillis();

			// Only values 0 to 3 occur, so the first move always increases x.
			moveDir = mRandom.nextInt(4);
		}

		public void toNextPosition() {
			final long millis = System.currentTimeMillis();

			if (millis - refreshTime < MIN_UPDATE_MILLIS) {
				return;
			}

			refreshTime = millis;

			switch (moveDir) {
			case LOCATE_POS_POS_S:
			case LOCATE_POS_POS_L: // 正,正
				x += step;
				y += step;
				break;
			case LOCATE_POS_NEG_S:
			case LOCATE_POS_NEG_L: // 正,负
				x += step;
				y -= step;
				break;
			case LOCATE_NEG_POS_S:
			case LOCATE_NEG_POS_L: // 负,正
				x -= step;
				y += step;
				break;
			case LOCATE_NEG_NEG_S:
			case LOCATE_NEG_NEG_L: // 负,负
				x -= step;
				y -= step;
				break;
			default:
				break;
			}

			// Touching or crossing any box edge reverses the direction.
			if (x >= area.right || x <= area.left || y >= area.bottom || y <= area.top) {
				changeDir();
			}

		}
	}

	// SOS
	private void drawSosFlower(Canvas canvas) {
		if (mFlowEnable && mBitmap != null) {
			drawSosInner(canvas);
			// Drawn on top of the pulse. The bitmap was scaled to height 2·r, so its top-left
			// corner at (-r, -r) lines it up with the disc.
			canvas.drawBitmap(mBitmap, -mDrawCircleRadius, -mDrawCircleRadius, mPaint);
		}
	}

	private void drawSosInner(Canvas canvas) {
		mInnerAlpPaint.setAlpha(alphaBg);
		alphaBg += 2;
		if (alphaBg > 140) {
			alphaBg = 50;
		}
		canvas.drawCircle(0, 0, mDrawCircleRadius, mInnerAlpPaint);
	}

	private Shader buildInnerShader(int status) {
		// While on, the SOS type overrides the passed status with row 2.
		if (mStatus == S_STATUS_ON && SENSOR_TYPE == SENSOR_SOS) {
			status = 2;
		}
		int startColor = mInnerColors[status][0];
		int endColor = mInnerColors[status][1];
		// Runs from the disc's top edge to its bottom edge.
		return new LinearGradient(0, -mCircleRadius - mStrokeSize, 0, mCircleRadius + mStrokeSize, startColor, endColor, Shader.TileMode.CLAMP);
	}

	private Shader buildOuterShader(int status) {
		if (mStatus == S_STATUS_ON && SENSOR_TYPE == SENSOR_SOS) {
			status = 2;
		}
		int startColor = mOuterColors[status][0];
		int middleColor = mOuterColors[status][1];
		int endColor = mOuterColors[status][2];
		// The mirrored stops make the colour at 360° match 0°, so no seam appears.
		int[] colors = { startColor, middleColor, endColor, endColor, middleColor, startColor };
		Shader shader = new SweepGradient(0, 0, colors, null);
		Matrix matrix = new Matrix();
		// SweepGradient starts at 3 o'clock; rotating by -90° moves the start to 12 o'clock.
		matrix.postRotate(-90, 0, 0);
		shader.setLocalMatrix(matrix);
		return shader;
	}

	/**
	 * Bitmap heights are multiples of mDrawCircleRadius as computed before the first
	 * measure-driven recompute.
	 */
	public void initFlowView(Bitmap bitmap, int s) {
		mBitmap = bitmap;
		SENSOR_TYPE = s;
		if (SENSOR_TYPE == SENSOR_CO) {
			mBitmap = zoomImageByHeight(mBitmap, mDrawCircleRadius * 0.2);
			flowers = new MyFlower[20];
			// Created before addRect, because MyFlower.init reads mRandom.
			mRandom = new Random();
			addRect();
		} else if (SENSOR_TYPE == SENSOR_SMOKE) {
			mBitmap = zoomImageByHeight(mBitmap, (mDrawCircleRadius * 2));
			startX = mDrawCircleRadius - mBitmap.getWidth();
			flowSpeed = mDrawCircleRadius * 0.03f;
		} else if (SENSOR_TYPE == SENSOR_GAS) {
			mBitmap = zoomImageByHeight(mBitmap, (mDrawCircleRadius * 1.5));
			startX = mCircleRadius - mBitmap.getWidth();
			flowSpeed = mDrawCircleRadius * 0.08f;
		} else if (SENSOR_TYPE == SENSOR_SOS) {
			mInnerAlpPaint.setColor(innerBgColor);
			mBitmap = zoomImageByHeight(mBitmap, (mDrawCircleRadius * 2));
		} else if (SENSOR_TYPE == SENSOR_HCHO) {
			mBitmap = zoomImageByHeight(mBitmap, mDrawCircleRadius * 0.4);
			mRandom = new Random();
			initCh2oFlowers();
		}
	}

	/**
	 * Invalidates and re-posts itself every 8 ms until removeCallbacks breaks the chain.
	 */
	private class RefreshWaveRunnable implements Runnable {

		@Override
		public void run() {
			invalidate();
			postDelayed(this, 8);
		}
	}

	private void startFlower() {
		if (mRefreshWaveRun == null) {
			mRefreshWaveRun = new RefreshWaveRunnable();
		} else {
			// Clears any pending post, so only one refresh chain runs.
			removeCallbacks(mRefreshWaveRun);
		}
		post(mRefreshWaveRun);
	}

	private void stopFlower() {
		if (mRefreshWaveRun != null) {
			removeCallbacks(mRefreshWaveRun);
		}
	}

	public boolean getFlowStatus() {
		return mFlowEnable;
	}

	public void setFlowStatus(boolean flow) {
		mFlowEnable = flow;

		if (flow) {
			// Requires mBitmap from initFlowView. This line resets startX for every sensor type to
			// the disc-based start.
			startX = mDrawCircleRadius - mBitmap.getWidth();
			startFlower();
		} else {
			stopFlower();
		}
		postInvalidate();
	}

	@Override
	public boolean getStatus() {
		return mStatus == S_STATUS_ON;
	}

	@Override
	public void setStatus(boolean status) {
		// Assigned before the shaders are built, because both builders read mStatus for the SOS
		// override.
		mStatus = status ? S_STATUS_ON : S_STATUS_OFF;
		mOuterPaint.setShader(buildOuterShader(status ? S_STATUS_ON : S_STATUS_OFF));
		mInnerPaint.setShader(buildInnerShader(status ? S_STATUS_ON : S_STATUS_OFF));
		postInvalidate();
	}

	@Override
	public IStatusChange getStatusChangeListener() {
		return listener;
	}

	@Override
	public void setOnStatusChangeListener(IStatusChange listener) {
		this.listener = listener;
	}

	public Bitmap zoomImageByHeight(Bitmap bitmap, double height) {
		// 获取这个图片的宽和高
		float width = bitmap.getWidth();
		float height2 = bitmap.getHeight();
		// 创建操作图片用的matrix对象
		Matrix matrix = new Matrix();
		// 计算宽高缩放率
		float scale = ((float) height) / height2;
		// 缩放图片动作
		matrix.setScale(scale, scale);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, (int) width, (int) height2, matrix, true);
		return bitmap;
	}

	private class MyFlower {
		private int y;
		private int x;
		private int alpha;
		private float scale;
		private int rotateDegrees;// 旋转角度
		private int xOffset;
		private int yOffset;

		public MyFlower() {
			init();
		}

		public void init() {

			// Starts on the bottom edge with x in [-r, r).
			x = -mDrawCircleRadius + mRandom.nextInt(2 * mDrawCircleRadius);
			y = mDrawCircleRadius;
			alpha = 100 + mRandom.nextInt(100);
			// With d = round(density), xOffset lies in [-d, -1] and yOffset in [d, 2d-1].
			xOffset = mRandom.nextInt(Math.round(1f * density)) - Math.round(1f * density);
			yOffset = mRandom.nextInt(Math.round(1f * density)) + Math.round(1f * density);
			Log.d("DEBUG", "--- density" + density);
			float scaleF = mRandom.nextFloat();
			// The resulting scale is 0.9 for draws in (0.6, 0.8], 0.8 for (0.4, 0.6], and 0.6
			// otherwise.
			if (scaleF > 1.0f && scaleF < 0.8) {
				scale = 1.0f;
			} else if (scaleF > 0.6 && scaleF <= 0.8) {
				scale = 0.9f;
			} else if (scaleF > 0.4 && scaleF <= 0.6) {
				scale = 0.8f;
			} else {
				scale = 0.6f;
			}
			// Divided by scale to cancel the canvas scale in drawCoFlower. The offsets are
			// multiplied and rounded instead: for example, 3 × 0.6 = 1.8 becomes 2.
			x = (int) (x / scale);
			y = (int) (y / scale);
			xOffset = Math.round((xOffset * scale));
			yOffset = Math.round((yOffset * scale));
			if (mRandom.nextBoolean()) {
				rotateDegrees = mRandom.nextInt(30);
			} else {
				rotateDegrees = -mRandom.nextInt(30);
			}
		}
	}

	public static Bitmap zoomImageBitmap(Bitmap bm, double w, double h) {
		// 获取这个图片的宽和高
		float width = bm.getWidth();
		float height = bm.getHeight();
		// 创建操作图片用的matrix对象
		Matrix matrix = new Matrix();
		// 计算宽高缩放率
		float scaleWidth = ((float) w) / width;
		// Width and height scale independently to exactly w × h.
		float scaleHeight = ((float) h) / height;
		// 缩放图片动作
		matrix.postScale(scaleWidth, scaleHeight);
		bm = Bitmap.createBitmap(bm, 0, 0, (int) width, (int) height, matrix, true);
		return bm;
	}

	public void setCh2oFlowNum(int hits) {
		// The count is hits × 5 clamped to [5, 30]: hits 3 gives 15, hits 0 gives 5, hits 10 gives
		// 30. This needs mRandom and mBitmap from initFlowView.
		mCh2oFlowCnt = hits * MIN_CH2O_FLOW_CNT;
		mCh2oFlowCnt = mCh2oFlowCnt >= MIN_CH2O_FLOW_CNT ? mCh2oFlowCnt : MIN_CH2O_FLOW_CNT;
		mCh2oFlowCnt = mCh2oFlowCnt > MAX_CH2O_FLOW_CNT ? MAX_CH2O_FLOW_CNT : mCh2oFlowCnt;

		initCh2oFlowers();
	}

	public void recly() {
		// The isRecycled check turns repeated calls into no-ops.
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
			System.gc();
		}
	}
}
