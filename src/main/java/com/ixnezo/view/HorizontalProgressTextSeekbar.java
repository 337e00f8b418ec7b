/*
 * Draws a horizontal seek bar with a rounded track, a filled part, a circular thumb and the
 * current value printed above the thumb. The user can drag the thumb or tap the track to change
 * the value. All geometry uses coordinates centered on the view: onDraw translates the canvas to
 * the center, and onTouchEvent subtracts halfW/halfH from touch points. initRect runs on every
 * draw and sizes the thumb and track from the view height. It then calls setProgress, which maps
 * the value to an x position through progress2Coor, and moveToPoint moves the thumb and the filled
 * part's right edge there. During a drag, callListener turns the thumb's x back into a value with
 * coor2Progress and passes it to the two listeners.
 */
package com.ixnezo.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

public class HorizontalProgressTextSeekbar extends View
{

    private static final int DEFAULT_SHADOW_COLOR = 0xffcfcfcf;

    /**
     * Shadow blur radius for the thumb paint; it also sets the gap between the thumb top and the
     * text baseline.
     */
    private static final int DEFAULT_SHADOW_RADIU = 2;

    private static final int DEFAULT_SHADOW_X = 0;

    private static final int DEFAULT_SHADOW_Y = 0;

    /**
     * Pixels the track extends past the thumb's travel limit on each side.
     */
    private static final float DEFAULT_THUMB_OFFSET = 15;

    /**
     * Sentinel: while thumbRadius holds -1, initRect replaces it with 60% of half the view height.
     */
    private static final int DEFAULT_THUMB_SIZE = -1;

    private static final int DEFAULT_THUMB_COLOR = 0xffffffff;

    private static final float DEFAULT_PROGRESS_OFFSET = 0.8f;

    /**
     * Also a sentinel: while a track half-thickness still equals 10, initRect replaces it with 9%
     * of half the height.
     */
    private static final int DEFAULT_PROGRESS_SIZE = 10;

    private static final int DEFAULT_MAX_PROGRESS = 100;

    private static final int DEFAULT_PROGRESS_COLOR = 0xff28aae6;

    private static final int DEFAULT_FBD_COLOR = 0x66000000;

    private static final int DEFAULT_BGCOLOR = 0x66000000;

    /**
     * Minimum value change that counts as a move; times 10, it is the pixel slop that separates a
     * tap from a drag.
     */
    private static final int MOVE_PROCESS_SPACE = 1;

    private boolean isEnable = true;

    private boolean strokeEnable = true;

    private int strokeColor = DEFAULT_PROGRESS_COLOR;

    /**
     * Pixels added on every side of the thumb rect when deciding whether a touch-down grabs the
     * thumb.
     */
    private int touchOffset = 50;

    /**
     * Set by initRect; touch points are shifted by these to share the drawing's centered origin.
     */
    private int halfH;

    private int halfW;

    /**
     * Fraction of half the width the thumb may travel to each side of center. For example, width
     * 200 with 0.8 gives a travel of -80..80.
     */
    private float progressOffset = DEFAULT_PROGRESS_OFFSET;

    private float thumbOffset = DEFAULT_THUMB_OFFSET;

    private int currentProgress;

    private int maxProgress = DEFAULT_MAX_PROGRESS;

    private int minProgress = 0;

    private int themeColor = DEFAULT_PROGRESS_COLOR;

    /**
     * Color of the filled part while disabled; it is applied only by setSeekBarEnable.
     */
    private int fbdColor = DEFAULT_FBD_COLOR;

    private int bgProgressColor = DEFAULT_BGCOLOR;

    private int thumbColor = DEFAULT_THUMB_COLOR;

    private int shadowRadiu = DEFAULT_SHADOW_RADIU;

    private int shadowX = DEFAULT_SHADOW_X;

    private int shadowY = DEFAULT_SHADOW_Y;

    private int shadowColor = DEFAULT_SHADOW_COLOR;

    /**
     * Set once setBackgroudShape installs a gradient track; onDraw then keeps the gradient colors
     * and skips the filled part.
     */
    private boolean needDrawBackgroud = false;

    private int thumbRadius = DEFAULT_THUMB_SIZE;

    /**
     * Half the track thickness: the rects span -width..width vertically around the center.
     */
    private int bgProgressWidth = DEFAULT_PROGRESS_SIZE;

    private int progressWidth = DEFAULT_PROGRESS_SIZE;

    private int bgCorner = 10;

    private int progressCorner = 10;

    private GradientDrawable backgroundDrawable;

    private GradientDrawable progressDrawable;

    /**
     * Thumb, track and filled-part rects in center-origin coordinates; proRc.right is the thumb's
     * center x.
     */
    private Rect tRc;

    private Rect bgRc;

    private Rect proRc;

    /**
     * Shared by the thumb fill and stroke, so onDraw resets its style and color before each
     * circle.
     */
    private Paint paint;

    /**
     * Touch-down point when it missed the thumb, compared on release to detect a tap.
     */
    private float lastX;

    private float lastY;

    private boolean mIsShowProgressText = true;

    private Paint mProgressTextPaint = null;
    
    private int mProgressTextSize = 40;
    
	private int progressTextColor = 0xffffffff;

	private int progressTextStroke = 10;

	/**
	 * Thumb center x, where the progress text is centered.
	 */
	private float progressTextX;

    public interface CustomHSeekBarProgressListener
    {
        public void seekBarProgressListener(int currentProgress);
    }

    private CustomHSeekBarProgressListener changeListener = null;

    private CustomHSeekBarProgressListener changeFinishListener = null;

    public HorizontalProgressTextSeekbar(Context context)
    {
        super(context);
        initView(context);
    }

    public HorizontalProgressTextSeekbar(Context context,
            AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    /**
     * Converts the thumb x to a value. During a drag, the change listener fires only when the
     * value moved by at least MOVE_PROCESS_SPACE. On release, the finish listener always fires and
     * setProgress snaps the thumb to the exact x for that value.
     */
    private void callListener(int position, boolean finish)
    {

        int pro = coor2Progress(position);
        if (Math.abs(currentProgress - pro) >= MOVE_PROCESS_SPACE)
        {
            currentProgress = pro;
            if (!finish && changeListener != null)
            {
                changeListener.seekBarProgressListener(pro);
            }
        }
        if (finish && changeFinishListener != null)
        {
            changeFinishListener.seekBarProgressListener(pro);
            setProgress(pro);
        }
    }

    /**
     * Hit test against the thumb rect grown by touchOffset on each side, in the center-origin
     * coordinates built by onTouchEvent.
     */
    private boolean clickOnThumb(int paraX, int paraY)
    {
        return paraX >= tRc.left - touchOffset && paraX < tRc.right + touchOffset
                && paraY >= tRc.top - touchOffset
                && paraY < tRc.bottom + touchOffset;
    }

    private boolean isPrepearToMove = false;

    /**
     * Lays the rects out around the origin and does nothing until the view has a size. Thumb and
     * track sizes are derived only while they hold their sentinel values. tRc is recentered here,
     * so the final setProgress is what puts the thumb and filled part back at the current value.
     */
    private void initRect(int w, int h)
    {
        if (w > 0 && h > 0)
        {
            halfH = (int) (h * 0.5);
            halfW = (int) (w * 0.5);

            if (thumbRadius == DEFAULT_THUMB_SIZE)
            {
                // For example, height 100 gives halfH 50 and a thumb radius of 30.
                thumbRadius = (int) (halfH * 0.6f);
            }

            if (bgProgressWidth == DEFAULT_PROGRESS_SIZE)
            {
                // For example, halfH 50 gives round(4.5) = 5, a track 10 pixels thick.
                bgProgressWidth = Math.round(halfH * 0.09f);
            }

            if (progressWidth == DEFAULT_PROGRESS_SIZE)
            {
                progressWidth = Math.round(halfH * 0.09f);
            }

            tRc.top = -thumbRadius;
            tRc.left = -thumbRadius;
            tRc.right = thumbRadius;
            tRc.bottom = thumbRadius;

            bgRc.top = -bgProgressWidth;
            // With halfW 100, offset 0.8 and thumbOffset 15, the track spans -95..95.
            bgRc.left = -(int) (halfW * progressOffset + thumbOffset);
            bgRc.right = -bgRc.left;
            bgRc.bottom = -bgRc.top;

            proRc.top = -progressWidth;
            proRc.left = -(int) (halfW * progressOffset + thumbOffset);
            proRc.right = (int) (halfW * progressOffset + thumbOffset);
            proRc.bottom = -proRc.top;

            backgroundDrawable.setBounds(bgRc);
            progressDrawable.setBounds(proRc);

            setProgress(currentProgress);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@SuppressWarnings("deprecation")
    private void initView(Context context)
    {
        // Software layer so the paint's shadow layer is drawn around the thumb circle, which
        // hardware-accelerated drawing does not support on older API levels.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
            this.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        }

        GradientDrawable g = new GradientDrawable();
        g.setShape(GradientDrawable.RECTANGLE);
        backgroundDrawable = g;

        g = new GradientDrawable();
        g.setShape(GradientDrawable.RECTANGLE);
        g.setColor(themeColor);
        progressDrawable = g;

        tRc = new Rect();

        bgRc = new Rect();

        proRc = new Rect();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(thumbColor);
        paint.setShadowLayer(shadowRadiu, shadowX, shadowY, shadowColor);

        mProgressTextPaint = new Paint();
		mProgressTextPaint.setColor(progressTextColor);
		mProgressTextPaint.setAntiAlias(true);// 设置抗据齿
    }

    /**
     * Clamps x to ±halfW*progressOffset, then moves the thumb, the filled part's right edge and
     * the text anchor there. y is ignored, so the thumb stays on the center line. For example,
     * halfW 100, offset 0.8 and x 120 put the thumb at 80.
     */
    private void moveToPoint(float paraX, float paraY)
    {
        int r = (int) (halfW * progressOffset);
        if (paraX > r)
        {
            paraX = r;
        }
        else if (paraX < -r)
        {
            paraX = -r;
        }
        tRc.left = (int) paraX - thumbRadius;
        tRc.right = (int) (paraX + thumbRadius);

        proRc.right = (int) paraX;
        // The drawable keeps its own bounds, so the change to proRc only shows once it is set
        // here.
        progressDrawable.setBounds(proRc);
        
        progressTextX = paraX;
        invalidate();
    }

    /**
     * Inverse of progress2Coor: maps x in -r..r (r = halfW*progressOffset) linearly onto
     * minProgress..maxProgress and rounds. With halfW 100, offset 0.8 and range 0..100, x -80
     * gives 0, x 0 gives round(-50)+100 = 50, and x 80 gives 100.
     */
    protected int coor2Progress(float paraX)
    {
        return Math.round((paraX - halfW * progressOffset)
                * (maxProgress - minProgress) / (halfW * 2 * progressOffset))
                + maxProgress;
    }

    public int getProgress()
    {
        return currentProgress;
    }

    public int getShadowColor()
    {
        return shadowColor;
    }

    public int getShadowRadiu()
    {
        return shadowRadiu;
    }

    public int getShadowX()
    {
        return shadowX;
    }

    public int getShadowY()
    {
        return shadowY;
    }

    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // Layout runs on every frame, so size changes and changes to thumb or track widths take
        // effect on the next draw.
        initRect(getWidth(), getHeight());

        canvas.save();
        canvas.translate(getWidth() / 2, getHeight() / 2);

        // Giving a gradient track from setBackgroudShape a solid color would replace its gradient.
        if (!needDrawBackgroud)
        {
            backgroundDrawable.setColor(bgProgressColor);
        }
        backgroundDrawable.setCornerRadius(bgCorner);
        backgroundDrawable.draw(canvas);
        
        if (!needDrawBackgroud)
        {
            progressDrawable.setCornerRadius(progressCorner);
            progressDrawable.draw(canvas);
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(thumbColor);
        canvas.drawCircle(tRc.centerX(), tRc.centerY(), tRc.width() / 2,
                paint);
        // The stroke uses the same paint, so its width comes from setThumbStroke.
        if (strokeEnable)
        {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(strokeColor);
            canvas.drawCircle(tRc.centerX(), tRc.centerY(),
                    tRc.width() / 2, paint);
        }
        
        // Text is skipped at zero and below. Its baseline sits thumbRadius+shadowRadiu above
        // center, over the thumb, and half its measured width is subtracted to center it on the
        // thumb.
        if( (true == mIsShowProgressText) && (0<currentProgress)){
        	if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
        		mProgressTextPaint.setTextSize(mProgressTextSize);
        		mProgressTextPaint.setStrokeWidth(progressTextStroke);
        	}
        	else{
        		// Before Honeycomb, text size and stroke come from the shadow radius rather than
        		// the text fields.
        		mProgressTextPaint.setTextSize(shadowRadiu*2);
        		mProgressTextPaint.setStrokeWidth(shadowRadiu/2);
        	}
        	
        	float len = mProgressTextPaint.measureText(String.valueOf(currentProgress));
        	canvas.drawText(String.valueOf(currentProgress), progressTextX - len/2, -(thumbRadius+shadowRadiu), mProgressTextPaint);
        }

        canvas.restore();
    }

    /**
     * Width always takes the spec size; unless the height is EXACTLY, height becomes width/8, so
     * 800 wide gives 100 high.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        switch (mode)
        {
            case MeasureSpec.EXACTLY:
            {
                break;
            }

            default:
            {
                height = (int) (width / 8);
            }
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Consumes every event, so a disabled bar still swallows touches without reacting.
     */
    public boolean onTouchEvent(MotionEvent event)
    {
        if (!isEnable)
        {
            return true;
        }
        ViewParent vParent = getParent();
        float curX = event.getX() - halfW;
        float curY = event.getY() - halfH;

        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                // Grabbing the thumb starts a drag and stops a parent such as a scrolling
                // container from taking later moves.
                if (clickOnThumb((int) curX, (int) curY))
                {
                    isClickOnThumb = true;
                    if (vParent != null)
                    {
                        vParent.requestDisallowInterceptTouchEvent(true);
                    }
                }
                else
                {
                    lastX = curX;
                    lastY = curY;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                if (isClickOnThumb)
                {
                    moveToPoint(curX, curY);
                    // proRc.right is the clamped thumb x that moveToPoint just set.
                    callListener(proRc.right, false);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            {
                // A release within 10 pixels of the down point on both axes counts as a tap, and
                // the thumb jumps to its clamped x. The finish call below runs on every release.
                if (!isClickOnThumb && Math.abs(lastX - curX) < MOVE_PROCESS_SPACE * 10
                        && Math.abs(lastY - curY) < MOVE_PROCESS_SPACE * 10)
                {
                    moveToPoint(curX, curY);
                }
                callListener(proRc.right, true);
                if (vParent != null)
                {
                    vParent.requestDisallowInterceptTouchEvent(false);
                }
                isClickOnThumb = false;
                break;
            }
        }
        return true;
    }

    private boolean isClickOnThumb = false;

    /**
     * Maps a value linearly onto -r..r, where r = halfW*progressOffset. With halfW 100, offset
     * 0.8, range 0..100 and value 25: 160*25/100 - 80 = -40.
     */
    protected float progress2Coor(int paraProgress)
    {
        return (float) (halfW * progressOffset * 2 * (paraProgress - minProgress)
                / (maxProgress - minProgress) - halfW * progressOffset);
    }

    /**
     * The new gradient drawable gets its bounds and corner radius on the next draw.
     */
    public void setBackgroudShape(int color1, int color2)
    {
        needDrawBackgroud = true;
        int[] colors = new int[] { color1, color2 };
        backgroundDrawable = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, colors);
    }

    public void setBarColor(int color)
    {
        // Forces full alpha: 0x28aae6 becomes 0xff28aae6.
        themeColor = 0xff000000 | color;
        progressDrawable.setColor(themeColor);
    }

    /**
     * Stored only; it shows once setSeekBarEnable(false) changes the state.
     */
    public void setBarFbdColor(int color)
    {
        fbdColor = color;
    }

    public void setBgCorner(int corner)
    {
        bgCorner = corner;
        backgroundDrawable.setCornerRadius(corner);
    }

    public void setBgProgressHalfWidth(int width)
    {
        this.bgProgressWidth = width;
    }
    
    public void setIsShowProgressText(boolean isShowProgressText){
    	this.mIsShowProgressText = isShowProgressText;
    }

    /**
     * Both bounds take effect on the next draw, when initRect re-runs setProgress and clamps the
     * current value.
     */
    public void setMaxProgress(int progress)
    {
        maxProgress = progress;
    }

    public void setMinProgress(int progress)
    {
        minProgress = progress;
    }

    /**
     * Clamps to minProgress..maxProgress, then stores the value and moves the thumb; while
     * isPrepearToMove is true, the call changes nothing.
     */
    public void setProgress(int progress)
    {
        if (progress > maxProgress)
        {
            progress = maxProgress;
        }
        if (progress < minProgress)
        {
            progress = minProgress;
        }
        if (!isPrepearToMove)
        {
            currentProgress = progress;
            moveToPoint(progress2Coor(progress), 0);
        }
    }

    public void setProgressChangeFinishListener(
            CustomHSeekBarProgressListener changeFinishListener)
    {
        this.changeFinishListener = changeFinishListener;
    }

    public void setProgressChangedListener(
            CustomHSeekBarProgressListener changeListener)
    {
        this.changeListener = changeListener;
    }

    public void setProgressCorner(int corner)
    {
        progressCorner = corner;
        progressDrawable.setCornerRadius(corner);
    }

    /**
     * Values outside 0.5..1 are ignored and the old offset is kept.
     */
    public void setProgressOffset(float offset)
    {
        if (offset >= 0.5 && offset <= 1)
        {
            progressOffset = offset;
        }
    }

    public void setProgressTextColor(int textColor)
    {
        progressTextColor = textColor;
        mProgressTextPaint.setColor(textColor);
    }

    public void setProgressWidth(int width)
    {
        progressWidth = width;
    }

    /**
     * Only a real state change recolors the filled part; while disabled, onTouchEvent ignores
     * input.
     */
    public void setSeekBarEnable(boolean isEnable)
    {
        if (this.isEnable != isEnable)
        {
            this.isEnable = isEnable;
            int color = isEnable ? themeColor : fbdColor;
            progressDrawable.setColor(color);
            invalidate();
        }
    }

    /**
     * Each shadow setter reapplies the whole shadow layer, so it also restores a shadow cleared by
     * setThumbShadowEnable(false).
     */
    public void setShadowColor(int shadowColor)
    {
        this.shadowColor = shadowColor;
        paint.setShadowLayer(shadowRadiu, shadowX, shadowY, shadowColor);
    }

    public void setShadowRadiu(int shadowRadiu)
    {
        this.shadowRadiu = shadowRadiu;
        paint.setShadowLayer(shadowRadiu, shadowX, shadowY, shadowColor);
    }

    public void setShadowX(int shadowX)
    {
        this.shadowX = shadowX;
        paint.setShadowLayer(shadowRadiu, shadowX, shadowY, shadowColor);
    }

    public void setShadowY(int shadowY)
    {
        this.shadowY = shadowY;
        paint.setShadowLayer(shadowRadiu, shadowX, shadowY, shadowColor);
    }

    public void setThumbColor(int color)
    {
        paint.setColor(color);
        thumbColor = color;
    }

    public void setThumbOffset(float offset)
    {
        this.thumbOffset = offset;
    }

    /**
     * Setting -1 makes initRect derive the radius from the height again.
     */
    public void setThumbRadius(int radius)
    {
        thumbRadius = radius;
    }

    public void setThumbShadowEnable(boolean setShadow)
    {
        if (setShadow)
        {
            paint.setShadowLayer(shadowRadiu, shadowX, shadowY, shadowColor);
        }
        else
        {
            paint.clearShadowLayer();
        }
    }

    /**
     * Turns the outline on; the width goes on the shared paint, and the fill circle ignores it.
     */
    public void setThumbStroke(int strokeWidth, int strokeColor)
    {
        strokeEnable = true;
        paint.setStrokeWidth(strokeWidth);
        this.strokeColor = strokeColor;
    }
}
