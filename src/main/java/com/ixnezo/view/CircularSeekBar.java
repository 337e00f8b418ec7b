/*
 * Draws a 240-degree dial with a draggable value marker and minus and plus buttons, and lays out
 * one child view in its middle. onMeasure fixes the center, the radii and the arc bounds.
 * dispatchDraw paints the ring, the progress wedge, the inner disc, the marker and the buttons,
 * and records the button centers that the touch code later hit-tests. Progress is kept as an
 * offset from cir_process_min, so touch, the buttons and setCirProcess all work on the range 0 to
 * max minus min, and add the minimum back only when showing or reporting a value.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.R;

public class CircularSeekBar extends ViewGroup {
    private Paint circleColor;
    private Paint circleRing;
    private float outerRadius;
    private float innerRadius;
    private float cx;
    private float cy;
    private Paint innerColor;
    /**
     * Grey used for the ring background and, when allEnable is false, for the wedge and the
     * marker.
     */
    private int CIRCLE_MAIN_CLOLR_OFF = 0xFF888888;
    /**
     * Arc start in canvas degrees, clockwise from the positive x axis; the 240-degree sweep from
     * 150 ends at 30, leaving the gap at the bottom.
     */
    private int startAngle = 150;
    /**
     * Recomputed each draw as (270 - startAngle) * 2, which is 240 for the default start, so the
     * value range is symmetric about the top.
     */
    private int intervalAngle;
    private float cir_angle;
    private int barWidth = 15;
    private Rect centerChildViewArea;
    private float left;
    private float right;
    private float top = 30;
    private float bottom = 20;
    float endX;
    private float endRightX;
    private float endRightY;
    private Paint pSmallCircleOut;
    private Paint pSmallCircleInt;
    float startX;
    float startEndY;
    private float startLeftX;
    private float startLeftY;
    /**
     * Extra pixels beyond both ring edges within which a touch still counts as on the ring.
     */
    private float adjustmentFactor = 100;
    private int smallCircleColor = Color.RED;
    private float smallCircleR = 40;
    private boolean leftEnable = true;
    private boolean rightEnable = true;
    private boolean allEnable = true;
    private boolean leftPressed = false;
    private boolean rightPressed = false;
    private float processItem;
    /**
     * Offset from cir_process_min, from 0 to max minus min; the default 20 shows as 50.
     */
    private float cir_process = 20;
    /**
     * Degrees per unit of value; the defaults give 240 / (60 - 30) = 8.
     */
    private float cir_process_item_angle;
    private float cir_process_min = 30;
    private float cir_process_max = 60;

    private float smallcircle_offangle = 60;

    private int width;

    private int height;

    private RectF rect = new RectF();

    /**
     * Default no-op listener, so getSeekBarChangeListener returns a listener even before one is
     * set.
     */
    private OnSeekChangeListener mListener = new OnSeekChangeListener() {
        @Override
        public void onProgressChange(CircularSeekBar view, int newProgress) {

        }
    };

    private Context mContext;
    private Bitmap bitmap_minus;
    private Bitmap bitmap_plus;
    private Bitmap bitmap_minus_disable;
    private Bitmap bitmap_plus_disable;
    private FinishProgressListener changeFinishListener = null;
    private ClickMinusListener clickMinusListener = null;
    private ClickPlusListener clickPlusListener = null;

    /**
     * Builds the wedge paint, the inner-disc paint and the grey ring paint, then loads the button
     * bitmaps, which needs mContext to be set first.
     */
    public CircularSeekBar(Context context) {
        super(context);

        circleColor = new Paint();
        circleColor.setColor(smallCircleColor);

        innerColor = new Paint();
        innerColor.setColor(Color.WHITE);

        circleRing = new Paint();
        circleRing.setColor(CIRCLE_MAIN_CLOLR_OFF);

        circleColor.setAntiAlias(true);
        innerColor.setAntiAlias(true);
        circleRing.setAntiAlias(true);

        circleColor.setStrokeWidth(5);
        innerColor.setStrokeWidth(5);
        circleRing.setStrokeWidth(15);

        circleColor.setStyle(Paint.Style.FILL);

        mContext = context;

        initDrawable();
    }

    /**
     * Same setup as the single-argument constructor.
     */
    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        circleColor = new Paint();
        circleColor.setColor(smallCircleColor);

        innerColor = new Paint();
        innerColor.setColor(Color.WHITE);

        circleRing = new Paint();
        circleRing.setColor(CIRCLE_MAIN_CLOLR_OFF);

        circleColor.setAntiAlias(true);
        innerColor.setAntiAlias(true);
        circleRing.setAntiAlias(true);

        circleColor.setStrokeWidth(5);
        innerColor.setStrokeWidth(5);
        circleRing.setStrokeWidth(15);
        // 设置小球颜色为实心
        circleColor.setStyle(Paint.Style.FILL);

        mContext = context;

        initDrawable();
    }

    /**
     * Same setup as the single-argument constructor.
     */
    public CircularSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        circleColor = new Paint();
        circleColor.setColor(smallCircleColor);

        innerColor = new Paint();
        innerColor.setColor(Color.WHITE);

        circleRing = new Paint();
        circleRing.setColor(CIRCLE_MAIN_CLOLR_OFF);

        circleColor.setAntiAlias(true);
        innerColor.setAntiAlias(true);
        circleRing.setAntiAlias(true);

        circleColor.setStrokeWidth(5);
        innerColor.setStrokeWidth(5);
        circleRing.setStrokeWidth(15);

        circleColor.setStyle(Paint.Style.FILL);

        mContext = context;

        initDrawable();
    }

    private void drawSamllCircls(Canvas canvas) {

        // 减号和加号按钮对称放在左右两侧：水平偏移取70度的余弦，垂直偏移取45度的正弦
        float x = (float) (Math.cos(1.2217304763960306) * (innerRadius + barWidth / 2));
        float y = (float) (Math.sin(Math.PI / 4) * (innerRadius + barWidth / 2));

        // These centers are kept because moved() hit-tests touches against them, so button presses
        // only register after a first draw.
        startLeftX = cx - x;
        startLeftY = cy + y;
        // Both bitmaps are offset by the minus bitmap's half size and share one top edge, so the
        // pair sits mirrored about cx.
        startX = startLeftX - bitmap_minus.getWidth() / 2.0f;
        startEndY = startLeftY - bitmap_minus.getHeight() / 2.0f;
        endRightX = x + cx;
        endRightY = cy + y;

        endX = endRightX - bitmap_minus.getWidth() / 2.0f;

        if (allEnable) {
            canvas.drawBitmap(bitmap_minus, startX, startEndY, pSmallCircleOut);
            canvas.drawBitmap(bitmap_plus, endX, startEndY, pSmallCircleOut);
        } else {
            canvas.drawBitmap(bitmap_minus_disable, startX, startEndY, pSmallCircleOut);
            canvas.drawBitmap(bitmap_plus_disable, endX, startEndY, pSmallCircleOut);
        }
    }

    private void drawSlideCircle(Canvas canvas) {
        float angleInRadians = (float) Math.toRadians(cir_angle);
        // Adds 150 degrees so a zero offset puts the marker at the start of the arc; 20 units at 8
        // degrees gives 160 + 150 = 310 degrees.
        float angle = angleInRadians + (float) Math.toRadians(120) + (float) Math.toRadians(30);
        // Middle of the band, with barWidth / 2 done in integers (15 gives 7), pulled in by 4
        // pixels.
        float r = innerRadius + barWidth / 2 - 4;
        float slideCircleX = (int) Math.round(r * Math.cos(angle)) + cx;
        float slideCircleY = (int) Math.round(r * Math.sin(angle)) + cy;
        float r1 = smallCircleR;
        // The stroked outline goes first and the white fill over it, leaving the outer half of the
        // stroke as a colored rim.
        canvas.drawCircle(slideCircleX, slideCircleY, r1, pSmallCircleOut);
        canvas.drawCircle(slideCircleX, slideCircleY, r1, pSmallCircleInt);
        float r2 = r1;

        String process_str;
        // Switches the outline paint to fill for the label; setSamllCircle rebuilds it on every
        // draw, so the next frame's outline is stroked again.
        pSmallCircleOut.setStyle(Style.FILL);
        pSmallCircleOut.setStrokeWidth(1);
        pSmallCircleOut.setTextSize(r2);
        process_str = "" + (int) (cir_process + cir_process_min);
        float textLength = pSmallCircleOut.measureText(process_str);
        // Centers the label by its measured width; lowering the baseline by a third of the text
        // size roughly centers it vertically.
        canvas.drawText(process_str + "", slideCircleX - textLength / 2, slideCircleY + r2 / 3,
                pSmallCircleOut);
    }

    /**
     * esc is true only for ACTION_UP. Buttons are tested first and return early, so a touch near a
     * button never moves the marker, and buttons act only on release.
     */
    private void moved(float x, float y, boolean esc) {
        if (allEnable) {
            float distance = (float) Math.sqrt(Math.pow((x - cx), 2) + Math.pow((y - cy), 2));
            float leftRange = (float) Math.sqrt(Math.pow((x - startLeftX), 2)
                    + Math.pow((y - startLeftY), 2));
            float rightRange = (float) Math.sqrt(Math.pow((x - endRightX), 2)
                    + Math.pow((y - endRightY), 2));
            // Hit radius is half the bitmap width in integer pixels plus 10.
            if (leftRange <= (bitmap_minus.getWidth() / 2 + 10)) {
                if (esc) {
                    setProcessMinusListener();
                    invalidate();
                }
                return;
            }
            if (rightRange <= (bitmap_plus.getWidth() / 2 + 10)) {
                if (esc) {
                    setProcessPlusListener();
                    invalidate();
                }
                return;
            }
            if (distance < (outerRadius + adjustmentFactor)
                    && distance > (innerRadius - adjustmentFactor)) {
                if (!esc) {
                    // atan2(dx, -dy) is the clockwise angle from straight up; adding 270 gives
                    // canvas degrees, subtracting startAngle makes it relative to the arc start,
                    // and the added 360 keeps the value positive before the modulo. Right of
                    // center: 90 + 360 + 270 - 150 = 570, mod 360 = 210.
                    float now = (float) ((float) (Math.toDegrees(Math.atan2((x - cx),
                            (cy - y))) + 360 + 270 - startAngle) % 360);
                    if (now < 0) {
                        now = (float) (now + Math.toRadians(360));
                    }
                    // Angles in the gap are ignored: straight below gives (180 + 630 - 150) % 360
                    // = 300, which is over 240.
                    if (now <= intervalAngle) {
                        // Within half a step of the end the value snaps to the maximum offset, so
                        // the top value is reachable: with 8-degree steps, anything above 236
                        // gives 30.
                        if (now > intervalAngle - cir_process_item_angle / 2) {
                            cir_process = cir_process_max - cir_process_min;
                        } else {
                            // Otherwise the angle over the step size, formatted by
                            // MyUtils.getFormat to zero places, becomes the offset; 210 / 8 =
                            // 26.25 gives 26, shown as 56.
                            cir_process = MyUtils.getFormat(now / cir_process_item_angle, 0)
                                    .intValue();
                        }
                        invalidate();
                    }
                } else {
                    // Releasing on the ring reports the shown value; a release on a button
                    // returned earlier and reports nothing.
                    setProcessUpListener();
                }
            }
        }
    }

    /**
     * The step happens only when a minus listener is set; the offset drops by one while above
     * zero, since min - min is 0.
     */
    private void setProcessMinusListener() {
        if (clickMinusListener != null) {
            clickMinusListener.clickMinusListener();
            if (cir_process > cir_process_min - cir_process_min)
                cir_process--;
        }
    }

    /**
     * Like the minus path, with the offset capped at max minus min.
     */
    private void setProcessPlusListener() {
        if (clickPlusListener != null) {
            clickPlusListener.clickPlusListener();
            if (cir_process < cir_process_max - cir_process_min)
                cir_process++;
        }
    }

    private void setProcessUpListener() {
        if (changeFinishListener != null) {
            // Adds the minimum back so listeners get the shown value; offset 20 reports 50.
            changeFinishListener.finishProgressListener(cir_process + cir_process_min);
        }
    }

    /**
     * Rebuilt on every draw so the outline color follows allEnable and the fill style set in
     * drawSlideCircle is undone; the canvas argument is not used.
     */
    private void setSamllCircle(Canvas canvas) {
        pSmallCircleOut = new Paint();
        if (allEnable) {
            pSmallCircleOut.setColor(smallCircleColor);
        } else {
            pSmallCircleOut.setColor(CIRCLE_MAIN_CLOLR_OFF);
        }
        pSmallCircleOut.setStrokeWidth(5);
        pSmallCircleOut.setStyle(Style.STROKE);
        pSmallCircleOut.setAntiAlias(true);
        pSmallCircleInt = new Paint();
        pSmallCircleInt.setColor(Color.WHITE);
        pSmallCircleInt.setStyle(Style.FILL);
        pSmallCircleInt.setAntiAlias(true);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();

        intervalAngle = (270 - startAngle) * 2;

        // Must run before the marker and buttons are drawn, since they use these paints.
        setSamllCircle(canvas);

        // 画整体的进度条背景，240度
        canvas.drawArc(rect, startAngle, 240, true, circleRing);

        // Recomputed every frame, so new min or max values take effect at the next draw.
        cir_process_item_angle = intervalAngle / (cir_process_max - cir_process_min);
        cir_angle = cir_process * cir_process_item_angle;
        // The wedge color is set again each frame from allEnable and smallCircleColor.
        if (allEnable) {
            circleColor.setColor(smallCircleColor);
        } else {
            circleColor.setColor(CIRCLE_MAIN_CLOLR_OFF);
        }
        if (cir_angle <= 240) {
            // 画出当前的进度
            canvas.drawArc(rect, startAngle, cir_angle, true, circleColor);
        }

        // 画内圆
        canvas.drawCircle(cx, cy, innerRadius, innerColor);

        // The inner disc drawn just before covers the centers of both wedges, which use useCenter,
        // leaving only the band visible; the marker and buttons follow so they stay on top of it.
        drawMarkerAtProgress(canvas);

        canvas.restore();

        // Children are drawn last, over the dial and outside the save and restore pair.
        super.dispatchDraw(canvas);
    }

    public void drawMarkerAtProgress(Canvas canvas) {
        drawSlideCircle(canvas);
        drawSamllCircls(canvas);
    }

    public float getAdjustmentFactor() {
        return adjustmentFactor;
    }

    public int getBarWidth() {
        return barWidth;
    }

    /**
     * Side of the largest square that fits the view.
     */
    public int getChildViewWidth() {
        return width > height ? height : width;
    }

    public float getCirProcessShow() {
        return cir_process + cir_process_min;
    }

    public OnSeekChangeListener getSeekBarChangeListener() {
        return mListener;
    }

    /**
     * Loads the enabled and disabled button pairs; drawSamllCircls picks one pair by allEnable.
     */
    public void initDrawable() {
        bitmap_minus = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.chiffo_minus);
        bitmap_plus = BitmapFactory
                .decodeResource(mContext.getResources(), R.drawable.chiffo_plus);
        bitmap_minus_disable = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.oper_minus);
        bitmap_plus_disable = BitmapFactory
                .decodeResource(mContext.getResources(), R.drawable.oper_add);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Only the first child is placed, sized exactly to centerChildViewArea, which onMeasure
        // has to set first.
        final int count = getChildCount();
        if (count > 0) {
            View child = getChildAt(0);
            child.measure(MeasureSpec
                    .makeMeasureSpec(centerChildViewArea.width(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(centerChildViewArea.height(), MeasureSpec.EXACTLY));
            child.layout(centerChildViewArea.left, centerChildViewArea.top,
                    centerChildViewArea.right, centerChildViewArea.bottom);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        width = getMeasuredWidth();
        height = getMeasuredHeight();

        int suggestedSize = width > height ? height : width;

        // For a 600 by 600 view with the defaults: cx 300, cy 300 + 15 + 10 = 325, outerRadius
        // (600 - 40) / 2 = 280, innerRadius 265. The marker radius is kept out of the size.
        cx = width / 2;
        cy = height / 2 + barWidth + 10;
        outerRadius = (suggestedSize - smallCircleR) / 2;
        innerRadius = outerRadius - barWidth;

        left = cx - outerRadius;
        right = cx + outerRadius;
        top = cy - outerRadius;
        bottom = cy + outerRadius;
        // rect bounds both wedges; the example gives 20, 45, 580, 605.
        rect.set(left, top, right, bottom);

        centerChildViewArea = new Rect();
        // A square of side 2 * innerRadius, shifted up and left by barWidth; the example gives 20,
        // 45, 550, 575.
        centerChildViewArea.set((int) (cx - innerRadius - barWidth),
                (int) (cy - innerRadius - barWidth), (int) (cx + innerRadius - barWidth),
                (int) (cy + innerRadius - barWidth));
    }

    /**
     * Down and move only set the value; up triggers a button or the finish listener. Returning
     * true for every event keeps the rest of the gesture coming to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                moved(x, y, false);
                break;

            case MotionEvent.ACTION_MOVE:
                moved(x, y, false);
                break;

            case MotionEvent.ACTION_UP:
                moved(x, y, true);
                break;

        }

        return true;
    }

    public void setAdjustmentFactor(float adjustmentFactor) {
        this.adjustmentFactor = adjustmentFactor;
    }

    /**
     * Read at the next draw and the next touch; no redraw is requested here.
     */
    public void setAllEnable(boolean allEnable) {
        this.allEnable = allEnable;
    }

    /**
     * Colors the inner disc, which also hides the wedge centers.
     */
    public void setBackGroundColor(int c) {
        innerColor.setColor(c);
    }

    /**
     * The radii and child area change only at the next measure, while the marker and buttons read
     * it at each draw.
     */
    public void setBarWidth(int barWidth) {
        this.barWidth = barWidth;
    }

    /**
     * Also changes the degrees per step at the next draw.
     */
    public void setCirMaxProcess(float cir_process_max) {
        this.cir_process_max = cir_process_max;
    }

    /**
     * The stored offset is not rebased, so the shown value shifts: offset 20 with min 30 shows 50,
     * and after setting min to 10 shows 30.
     */
    public void setCirMinProcess(float cir_process_min) {
        this.cir_process_min = cir_process_min;
    }

    /**
     * Clamps to min..max and stores the offset; with 30 and 60, 75 becomes 60 and is kept as 30.
     */
    public void setCirProcess(float cir_process) {
        if (cir_process < cir_process_min) {
            cir_process = cir_process_min;
        }
        if (cir_process > cir_process_max) {
            cir_process = cir_process_max;
        }
        this.cir_process = cir_process - cir_process_min;
        invalidate();
    }

    public void setClickMinusListener(ClickMinusListener clickMinusListener) {
        this.clickMinusListener = clickMinusListener;
    }

    public void setClickPlusListener(ClickPlusListener clickPlusListener) {
        this.clickPlusListener = clickPlusListener;
    }

    public void setProgressChangeFinishListener(FinishProgressListener changeFinishListener) {
        this.changeFinishListener = changeFinishListener;
    }

    public void setProgressColor(int c) {
        circleColor.setColor(c);
    }

    public void setRingBackgroundColor(int c) {
        circleRing.setColor(c);
    }

    public void setSeekBarChangeListener(OnSeekChangeListener l) {
        mListener = l;
    }

    public void setSmallCircleColor(int smallCircleColor) {
        this.smallCircleColor = smallCircleColor;
    }

    /**
     * Also sets the label text size, and shrinks outerRadius at the next measure, since it is kept
     * out of the view size.
     */
    public void setSmallCircleR(float smallCircleR) {
        this.smallCircleR = smallCircleR;
    }

    public interface OnSeekChangeListener {
        void onProgressChange(CircularSeekBar view, int newProgress);
    }

    /**
     * Receives the shown value, offset plus minimum.
     */
    public interface FinishProgressListener {
        void finishProgressListener(float cir_process);
    }

    public interface ClickMinusListener {
        void clickMinusListener();
    }

    public interface ClickPlusListener {
        void clickPlusListener();
    }
}
