/*
 * Runs a looping animation on a translucent surface layered above the window. The animation draws
 * a cloud image on a solid background, with a magnifier image that glides from its start point
 * through four fixed spots and back. Surface callbacks drive the lifecycle: creation measures the
 * view, loads the bitmaps and starts a render thread, and destruction stops that thread and frees
 * the bitmaps. About every 50 ms the render thread draws a frame. Between drawing the cloud and
 * the magnifier, it advances a six-state machine that moves the magnifier one step and grows a
 * per-spot scale matrix.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.galmevo.airplug.R;

public class CloudMatchPanel extends SurfaceView implements SurfaceHolder.Callback, Runnable
{
	/**
	 * Static, so every instance shares it; each constructor call overwrites the parsed default
	 * with the resource colour.
	 */
	private static int BACKGROUND_PANEL = Color.parseColor("#ff28aae5");
	private int mScreenHeight = 0;
	private int mScreenWidth = 0;
	private Paint mPaint = null;
	/**
	 * Volatile because surface callbacks on the UI thread clear it while the render thread polls
	 * it each frame; the render thread also clears it itself when no canvas can be locked.
	 */
	private volatile boolean isRun = true;
	private Thread mRenderThread = null;
	private Canvas mCanvas = null;
	private Rect mScreenRect = null;
	private SurfaceHolder mSurfaceHolder = null;

	private Bitmap mCloudBitmap = null;
	private Matrix mCloudMatrix = new Matrix();

	/**
	 * Per-spot matrices and centres; a spot's matrix is scaled about its point while that spot is
	 * the active target, then reset to a plain translation.
	 */
	private Matrix mDBMatrix1 = new Matrix();
	private Point mDBPoint1 = new Point();
	private Matrix mDBMatrix2 = new Matrix();
	private Point mDBPoint2 = new Point();
	private Matrix mDBMatrix3 = new Matrix();
	private Point mDBPoint3 = new Point();
	private Matrix mDBMatrix4 = new Matrix();
	private Point mDBPoint4 = new Point();

	private float mDBScale1 = 1;
	private float mDBScale2 = 1;
	private float mDBScale3 = 1;
	private float mDBScale4 = 1;
	/**
	 * Animation state: 1 to 4 head for spots one to four, 5 heads back to spot three, and 0
	 * returns to the magnifier's start point; starts at 1.
	 */
	private byte mDBState = 1;

	private Bitmap mMagnifierBitmap = null;
	private Matrix mManifierMatrix = new Matrix();
	private Point mManifierPoint = new Point();

	private static final short ACCELERATION = 5;
	private static final short SLEEP_TIME = 50;
	private static final int ROTATE_UPDATE_RATE = 1200;
	private static final float DB_SCALE_RATE = 1.24f;
	private static final float DB_SCALE_DELTA = 0.04f;
	/**
	 * Tolerance for comparing the scale factors, since repeated 0.04 additions in float need not
	 * land exactly on 1.24.
	 */
	private static final double FLOAT_ZERO = 0.01;

	public CloudMatchPanel(Context context)
	{
		this(context, null);

	}

	public CloudMatchPanel(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mSurfaceHolder = getHolder();
		mSurfaceHolder.addCallback(this);
		// Puts the surface above the window and gives it an alpha channel, so cleared pixels show
		// what lies beneath.
		setZOrderOnTop(true);
		mSurfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		BACKGROUND_PANEL = context.getResources().getColor(R.color.main_color);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		System.out.println("surfaceChanged ");

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		System.out.println("surfaceCreated Thread start");
		isRun = true;
		// Must run before the thread starts: it reads the view size, now known, and loads the
		// bitmaps the render loop draws.
		init();
		mRenderThread = new Thread(this);
		mRenderThread.start();

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		System.out.println("surfaceDestroyed ");
		stop();
	}

	private void init()
	{
		mScreenHeight = this.getHeight();
		mScreenWidth = this.getWidth();
		mScreenRect = new Rect(0, 0, mScreenWidth, mScreenHeight);
		System.out.println("mScreenRect = " + mScreenRect);

		mCloudBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_cloud);
		// Ratio of image width to view width, inverted when above 1 so it never enlarges: a
		// 1080-wide image on a 540-wide view gives 2, used as 0.5; a 270-wide image gives 0.5
		// directly.
		float sourceH = mCloudBitmap.getWidth() * 1.0f;
		float factorW1 = sourceH / mScreenWidth;
		if (factorW1 > 1)
			factorW1 = 1 / factorW1;

		mCloudMatrix.setScale(factorW1, factorW1);

		// Spot x is a fraction of the view width and y a fraction of the scaled cloud height.
		mDBPoint1.x = (int) (mScreenWidth * 0.15f);
		mDBPoint1.y = (int) (mCloudBitmap.getHeight() * factorW1 * 0.6f);
		mDBMatrix1.setTranslate(mDBPoint1.x, mDBPoint1.y);

		mDBPoint2.x = (int) (mScreenWidth * 0.4f);
		mDBPoint2.y = (int) (mCloudBitmap.getHeight() * factorW1 * 0.25f);
		mDBMatrix2.setTranslate(mDBPoint2.x, mDBPoint2.y);

		mDBPoint3.x = (int) (mScreenWidth * 0.55f);
		mDBPoint3.y = (int) (mCloudBitmap.getHeight() * factorW1 * 0.7f);
		mDBMatrix3.setTranslate(mDBPoint3.x, mDBPoint3.y);

		mDBPoint4.x = (int) (mScreenWidth * 0.75f);
		mDBPoint4.y = (int) (mCloudBitmap.getHeight() * factorW1 * 0.55f);
		mDBMatrix4.setTranslate(mDBPoint4.x, mDBPoint4.y);

		mMagnifierBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_magnifier);
		mManifierPoint.x = (int) (mScreenWidth * 0.35f);
		mManifierPoint.y = (int) (factorW1 * mCloudBitmap.getHeight() * 0.75f);
		mManifierMatrix.setTranslate(mManifierPoint.x, mManifierPoint.y);

	}

	private void stop()
	{
		// Cleared first so the loop exits after its current frame; interrupt and join then wait
		// for it, retrying when the calling thread is itself interrupted.
		isRun = false;
		if (null != mRenderThread)
		{
			mRenderThread.interrupt();
			boolean retry = true;
			while (retry)
			{
				try
				{
					mRenderThread.join();
					retry = false;
				}
				catch (InterruptedException e)
				{
				}
			}
			mRenderThread = null;
		}
		// Recycled only after the join, so the render thread never draws a recycled bitmap.
		if (null != mCloudBitmap)
		{
			mCloudBitmap.recycle();
			mCloudBitmap = null;
		}
		if (null != mMagnifierBitmap)
		{
			mMagnifierBitmap.recycle();
			mMagnifierBitmap = null;
		}
	}

	/**
	 * Advances one frame and returns the updated step counter, which the caller feeds back next
	 * frame. Each state moves the magnifier matrix one step along its leg; states 1 to 5 also
	 * post-scale the target spot's matrix by a factor that grows 0.04 per frame, so the scale
	 * compounds.
	 */
	private int calculateDBAndManifier(int count, int iters)
	{
		Point db2mPoint = null;
		switch (mDBState)
		{
			case 0:
				// Once the counter reaches count, the magnifier snaps back to its start
				// translation and the state returns to 1; the step below still runs in this same
				// frame.
				if (iters == count)
				{
					mManifierMatrix.setTranslate(mManifierPoint.x, mManifierPoint.y);
					iters = 0;
					mDBState = 1;
				}
				iters++;
				db2mPoint = getPoints(mDBPoint3, mManifierPoint, iters, count);
				mManifierMatrix.postTranslate(db2mPoint.x, db2mPoint.y);
				// db3->manifire
				break;

			case 1:
				// Once the factor is near 1.24, the matrix returns to a plain translation, the
				// factor to 1, and the state advances; the rest of the case still runs this frame
				// with the reset values.
				if (Math.abs(mDBScale1 - DB_SCALE_RATE) < FLOAT_ZERO)
				{
					mDBMatrix1.setTranslate(mDBPoint1.x, mDBPoint1.y);
					mDBScale1 = 1;
					iters = 0;
					mDBState = 2;
				}
				mDBMatrix1.postScale(mDBScale1, mDBScale1, mDBPoint1.x, mDBPoint1.y);
				mDBScale1 += DB_SCALE_DELTA;

				iters++;
				db2mPoint = getPoints(mManifierPoint, mDBPoint1, iters, count);
				mManifierMatrix.postTranslate(db2mPoint.x, db2mPoint.y);
				// manifire->db1
				break;

			case 2:
				if (Math.abs(mDBScale2 - DB_SCALE_RATE) < FLOAT_ZERO)
				{
					mDBMatrix2.setTranslate(mDBPoint2.x, mDBPoint2.y);
					mDBScale2 = 1;
					iters = 0;
					mDBState = 3;
				}
				mDBMatrix2.postScale(mDBScale2, mDBScale2, mDBPoint2.x, mDBPoint2.y);
				mDBScale2 += DB_SCALE_DELTA;
				iters++;
				db2mPoint = getPoints(mDBPoint1, mDBPoint2, iters, count);
				mManifierMatrix.postTranslate(db2mPoint.x, db2mPoint.y);
				// db1->db2
				break;

			case 3:
				if (Math.abs(mDBScale3 - DB_SCALE_RATE) < FLOAT_ZERO)
				{
					mDBMatrix3.setTranslate(mDBPoint3.x, mDBPoint3.y);
					mDBScale3 = 1;
					iters = 0;
					mDBState = 4;
				}
				mDBMatrix3.postScale(mDBScale3, mDBScale3, mDBPoint3.x, mDBPoint3.y);
				mDBScale3 += DB_SCALE_DELTA;
				iters++;
				db2mPoint = getPoints(mDBPoint2, mDBPoint3, iters, count);
				mManifierMatrix.postTranslate(db2mPoint.x, db2mPoint.y);
				// db2->db3
				break;

			case 4:
				if (Math.abs(mDBScale4 - DB_SCALE_RATE) < FLOAT_ZERO)
				{
					mDBMatrix4.setTranslate(mDBPoint4.x, mDBPoint4.y);
					mDBScale4 = 1;
					iters = 0;
					mDBState = 5;
				}
				mDBMatrix4.postScale(mDBScale4, mDBScale4, mDBPoint4.x, mDBPoint4.y);
				mDBScale4 += DB_SCALE_DELTA;
				iters++;
				db2mPoint = getPoints(mDBPoint3, mDBPoint4, iters, count);
				mManifierMatrix.postTranslate(db2mPoint.x, db2mPoint.y);

				// db3->db4
				break;

			case 5:
				// Reuses spot three's factor, which state 3 left at 1.04 after its reset, so this
				// leg ends in fewer frames.
				if (Math.abs(mDBScale3 - DB_SCALE_RATE) < FLOAT_ZERO)
				{
					mDBMatrix3.setTranslate(mDBPoint3.x, mDBPoint3.y);
					mDBScale3 = 1;
					iters = 0;
					mDBState = 0;
				}
				mDBMatrix3.postScale(mDBScale3, mDBScale3, mDBPoint3.x, mDBPoint3.y);
				mDBScale3 += DB_SCALE_DELTA;
				iters++;
				db2mPoint = getPoints(mDBPoint4, mDBPoint3, iters, count);
				mManifierMatrix.postTranslate(db2mPoint.x, db2mPoint.y);
				// db4->db3

				break;
		}
		return iters;
	}

	/**
	 * Per-frame step is the offset divided by count, truncated toward zero: x from 100 to 400 with
	 * count 6 gives 50, from 100 to 105 gives 0.
	 */
	private Point getPoints(Point origin, Point destined, int index, int count)
	{
		int x = (int) ((destined.x - origin.x) / (1.0f * count));
		int y = (int) ((destined.y - origin.y) / (1.0f * count));
		return new Point(x, y);
	}

	@Override
	public void run()
	{
		int iters = 0;
		// Number of steps each leg's distance is divided into.
		final int count = 6;
		while (isRun)
		{

			mCanvas = mSurfaceHolder.lockCanvas(mScreenRect);
			// No canvas could be locked, so the loop ends instead of drawing.
			if (null == mCanvas)
			{
				isRun = false;
				continue;
			}
			// The CLEAR pass wipes the previous frame, alpha included, before the background fill.
			mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			mCanvas.drawColor(BACKGROUND_PANEL);
			mCanvas.drawBitmap(mCloudBitmap, mCloudMatrix, mPaint);

			// State advances between the two draws, so the magnifier appears at its new position
			// in this same frame.
			iters = calculateDBAndManifier(count, iters);

			mCanvas.drawBitmap(mMagnifierBitmap, mManifierMatrix, mPaint);
			mSurfaceHolder.unlockCanvasAndPost(mCanvas);
			SystemClock.sleep(SLEEP_TIME);
		}

	}

}
