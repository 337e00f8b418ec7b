/*
 * Touch-driven picker centred in its own view, with two modes. In the inner disc, the angle gives
 * the hue and the distance gives the saturation. On the outer arc, which runs from -3.14159 to
 * arc_4_area radians, the position maps to a 0..100 process value. onMeasure derives every radius
 * from the square size it chooses, so touch handling, setHSLValue and setColdValue only place the
 * pointer sensibly after a measure pass. onTouchEvent converts each touch to polar coordinates,
 * chooses the mode on ACTION_DOWN, updates h, s and coldPrecess while moving, and reports them to
 * the two listeners; onDraw draws the pointer stored in pointers.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {


    //----------------wheel colors
    private static final int[] COLORS_NORMAL = new int[]{0xFFFF0000, 0xFFFF00FF, 0xFF0000FF,
            0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000};
    private final static float DEF_ARC_MIN_RADIUS_SCALE = 0.80851066f;
    private final static float DEF_ARC_CENTER_SCALE = 0.90425533f;
    private final static float DEF_ARC_CIR_RADIUS_SCALE = 0.68085104f;
    private static final String STATE_ANGLE = "angle";
    private static final String STATE_OLD_COLOR = "color";
    private static final String STATE_PARENT = "parent";
    //---------------current color
    private int h = 0;
    /**
     * s and v are fractions in 0..1 for positions on the disc, but calculateSatur sets s to -1
     * inside the centre circle, which listeners then receive as -100.
     */
    private float s = 1f, v = 1f;
    //---------------arc/circle parameter
    private float arc_min_radius_scale = DEF_ARC_MIN_RADIUS_SCALE;
    private float arc_center_scale = DEF_ARC_CENTER_SCALE; // radius scale of the arc pointer track
    private float cir_radius_scale = DEF_ARC_CIR_RADIUS_SCALE;// radius scale of the color circle
    /**
     * All of these are recomputed in onMeasure from half the measured size. For a 200 px view:
     * posMaxOffset 62, arcMinReal 80, arcCenter 90, arcMaxReal 100.
     */
    private int arcCenter, arcMin, arcMax, arcMinReal, arcMaxReal, cirMax, posMin, posMax,
            posMaxOffset, posMaxRealOffset;//--------control circle
    /**
     * Angles are in radians as returned by atan2, where negative values lie in the upper half of
     * the screen because y grows downward.
     */
    private float arc_3_area = (float) Math.PI / 2;
    private float arc_4_area = -1.067f;
    /**
     * Half of the arc end angle, which is -0.5335 radians. isClickOnArc uses it as the limit for
     * snapping touches near the ends onto the arc.
     */
    private float arc_4_offset_area = arc_4_area / 2;
    private float centerCirR;
    /**
     * Angular length of the arc from -PI to arc_4_area, about 2.0746 radians. angleToProcess and
     * processToAngle divide or multiply by it to map angles to and from 0..100.
     */
    private float totalArc = (float) (Math.PI + arc_4_area);
    private int fbdImgResId = 0;// disableImage
    private int enableImgResId = 0;// enableImage
    private boolean centerCircleEnable = false;
    private float clickX, clickY;

    //------------paint
    private Paint mColorWheelPaint;
    private Paint mPointerHaloPaint;
    private Paint mCenterNewPaint;
    private Paint mCenterHaloPaint;
    private int[] colors = COLORS_NORMAL;
    private int mColorWheelRadius;
    private int mPreferredColorWheelRadius;
    private int mColorWheelThickness;
    private int mColorCenterRadius;// control the old/new centerColor circle
    private int mPreferredColorCenterRadius;
    private int mColorPointerHaloRadius;
    //-------------- color stuff
    private int mCenterNewColor;
    private int mCenterOldColor;
    private boolean enable = true;
    //------------temp stuff
    private RectF mColorWheelRectangle = new RectF();
    private RectF mCenterRectangle = new RectF();
    private boolean mUserIsMovingPointer = false;
    private float mTranslationOffset;
    private float mAngle;
    private float[] pointers = new float[2];
    private OnColorChangedListener onColorChangedListener;
    private OnColorChangedFinishListener onColorChangedFinishListener;
    /**
     * Last arc position as 0..100. It is reported as the third argument while moving on the arc,
     * and it is always passed to the finish listener.
     */
    private int coldPrecess;
    /**
     * True while the disc is the active control and false while the arc is. This also selects the
     * pointer halo style and size in onDraw.
     */
    private boolean isChooseRGB = true;

    public ColorPickerView(Context context) {
        super(context);
        init(null, 0);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Maps an arc angle to 0..100 as (PI + angle) * 100 / totalArc. For example, -PI gives 0,
     * -PI/2 gives 75, and arc_4_area gives 100. Any angle past the end also returns 100.
     */
    private int angleToProcess(float angle) {
        int process = 0;
        if (angle <= arc_4_area) {
            process = (int) (((totalArc - arc_4_area + angle) * 100) / totalArc);
        } else {
            process = 100;
        }
        return process;
    }

    private int calculateColor(float angle) {
        return 0;
    }

    /**
     * Use the angle to calculate the point's x/y on the color wheel.
     *
     * @param angle
     * @return
     */
    private float[] calculatePointerPosition(float angle) {
        float x = (float) (mColorWheelRadius * Math.cos(angle));
        float y = (float) (mColorWheelRadius * Math.sin(angle));
        return new float[]{x, y};
    }

    /**
     * Converts a distance from the centre into a saturation fraction, stores it in s and returns
     * it. Without the centre circle, 31 px with posMaxOffset 62 gives 0.5. With it, and centerCirR
     * 20, 41 px gives (41-20)/(62-20) = 0.5.
     */
    private float calculateSatur(float len) {
        if (centerCircleEnable) {
            if (len < centerCirR) {
                s = -1;
            } else {
                s = (len - centerCirR) / (posMaxOffset - centerCirR);
            }
        } else {
            s = len / posMaxOffset;
        }

        return s;
    }

    /**
     * Returns the negated HSV hue as radians, so a hue of 90 gives -PI/2.
     */
    private float colorToAngle(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        return (float) Math.toRadians(-hsv[0]);
    }

    /**
     * Turns an atan2 angle into degrees with 0 at the top, growing counter-clockwise on screen,
     * and stores the rounded value in h. For example, -PI/2 (up) gives 0, -PI (left) gives 90,
     * PI/2 (down) gives 270 then 180, and 0 (right) gives -90 then 270.
     */
    private float getAngle(float angle) {
        if (angle > 0) {
            angle = (float) (Math.PI * 2 - angle);
        }
        angle = (float) ((Math.abs(angle) * 360f) / (Math.PI * 2));
        angle -= 90;
        if (angle < 0) {
            angle += 360;
        }
        h = Math.round(angle);
        return angle;
    }

    private void init(AttributeSet attrs, int defStyle) {
        //---------start with the pointer facing up (-PI/2)
        mAngle = (float) (-Math.PI / 2);

        // The -90 degree rotation moves the sweep's start from the positive x axis to the top,
        // matching the initial pointer angle of -PI/2.
        SweepGradient s = new SweepGradient(0, 0, colors, null);
        Matrix matrix = new Matrix();
        s.getLocalMatrix(matrix);
        matrix.setRotate(-90);
        s.setLocalMatrix(matrix);

        mColorWheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mColorWheelPaint.setShader(s);
        mColorWheelPaint.setStyle(Paint.Style.STROKE);
        mColorWheelPaint.setStrokeWidth(mColorWheelThickness);
        //-----small pointer halo
        mPointerHaloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPointerHaloPaint.setColor(Color.BLACK);
        mPointerHaloPaint.setStyle(Paint.Style.STROKE);
        // The stroke width is a fixed 5 px, independent of the measured size.
        mPointerHaloPaint.setStrokeWidth(5);
        mPointerHaloPaint.setAlpha(0x66);

        mCenterNewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCenterNewPaint.setColor(calculateColor(mAngle));
        mCenterNewPaint.setStyle(Paint.Style.FILL);
        mCenterHaloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCenterHaloPaint.setColor(Color.BLACK);
        mCenterHaloPaint.setAlpha(0);
    }

    /**
     * Accepts only distances between arcMinReal and arcMaxReal. Angles inside the arc (<=
     * arc_4_area) are accepted as they are. Touches just past the ends move mAngle onto the nearer
     * end: up to -0.5335 radians snaps to arc_4_area, and beyond PI - 0.5335 snaps to -3.14159.
     */
    private boolean isClickOnArc(float x, float y, float len, float cmpAngle) {
        if (len > arcMaxReal || len < arcMinReal) {
            return false;
        }
        if (cmpAngle <= arc_4_area) {
            return true;
        }
        // snap angles just outside the arc ends onto the ends
        if (cmpAngle < arc_4_offset_area) {
            mAngle = arc_4_area;
            return true;
        }
        if (cmpAngle > Math.PI + arc_4_offset_area) {
            mAngle = -3.14159f;
            return true;
        }
        return false;
    }

    /**
     * Inverse of angleToProcess. For example, 50 gives 50 * 2.0746 / 100 - 3.14159, which is about
     * -2.104 radians.
     */
    private float processToAngle(int process) {
        return process * totalArc / 100 - 3.14159f;
    }

    public int getColor() {
        return mCenterNewColor;
    }

    public int getEnableImgResId() {
        return enableImgResId;
    }

    public int getFbdImgResId() {
        return fbdImgResId;
    }

    public int getOldCenterColor() {
        return mCenterOldColor;
    }

    public OnColorChangedListener getOnColorChangedListener() {
        return onColorChangedListener;
    }

    public boolean getViewEnable() {
        return enable;
    }

    /**
     * Get the distance of a point from the center
     *
     * @param x
     * @param y
     * @return distance to the center
     */
    public int isClickOnHolo(float x, float y) {
        return (int) Math.sqrt(x * x + y * y);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Moves the origin to the view centre, so pointers and centerCirR are drawn as offsets
        // from it.
        canvas.translate(mTranslationOffset, mTranslationOffset);
        int offset = mColorPointerHaloRadius;
        if (!isChooseRGB) {
            // The arc pointer halo is drawn 1.5 times as large as the disc pointer halo.
            offset = (int) (offset * 1.5f);
        }
        if (centerCircleEnable) {
            mCenterNewPaint.setColor(Color.WHITE);
            canvas.drawCircle(0f, 0f, centerCirR, mCenterNewPaint);
        }
        canvas.drawCircle(pointers[0], pointers[1], offset, mPointerHaloPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The preferred size comes from the current preferred radius and thickness. Both are
        // overwritten later in this method, so a second measure can request a different size than
        // the first.
        final int intrinsicSize = 2 * (mPreferredColorWheelRadius + mColorWheelThickness / 2);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width;  //Measured Width
        int height; //Measured Height

        if (widthMode == MeasureSpec.EXACTLY) {
            //Must be this size
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            width = Math.min(intrinsicSize, widthSize);
        } else {
            //Can be whatever you want
            width = intrinsicSize;
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            //Must be this size
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            height = Math.min(intrinsicSize, heightSize);
        } else {
            //Can be whatever you want
            height = intrinsicSize;
        }

        //We have our biggest size.
        int chosenFinalSize = Math.min(width, height);

        // The view is always square, using the smaller of the two resolved sides.
        setMeasuredDimension(chosenFinalSize, chosenFinalSize);
        mTranslationOffset = chosenFinalSize * 0.5f;
        mColorWheelRadius = chosenFinalSize / 2 - mColorWheelThickness;

        //Initialize the wheel and center rectangles.
        mColorWheelRectangle.set(-mPreferredColorWheelRadius, -mPreferredColorWheelRadius,
                mPreferredColorWheelRadius, mPreferredColorWheelRadius);
        mColorCenterRadius = (int) (mPreferredColorCenterRadius *
                (mColorWheelRadius / (float) mPreferredColorWheelRadius));
        mCenterRectangle.set(-mColorCenterRadius, -mColorCenterRadius,
                mColorCenterRadius, mColorCenterRadius);

        // From here on, all geometry comes from half the chosen size. With a 200 px view, the
        // thickness is 94, the halo radius is 6 and cirMax is 68.
        mColorWheelThickness = (int) (mTranslationOffset * 0.94f);
        mColorPointerHaloRadius = (int) (mTranslationOffset - mColorWheelThickness);
        mPreferredColorWheelRadius = mColorWheelThickness + mColorPointerHaloRadius;

        posMax = (int) mTranslationOffset;
        posMin = 0;
        cirMax = (int) (mTranslationOffset * cir_radius_scale);
        // Keeps the disc pointer a full halo radius inside cirMax, so its ring is not clipped.
        posMaxOffset = cirMax - mColorPointerHaloRadius;
        posMaxRealOffset = cirMax;
        arcMaxReal = (int) mTranslationOffset;
        arcMinReal = (int) (mTranslationOffset * arc_min_radius_scale);
        arcMin = arcMinReal + mColorPointerHaloRadius;
        arcMax = arcMaxReal - mColorPointerHaloRadius;
        arcCenter = (int) (mTranslationOffset * arc_center_scale);

        // The centre circle's radius is one fifth of the half-size, for example 20 px in a 200 px
        // view.
        centerCirR = mTranslationOffset / 5f;

    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // state must be the Bundle built by onSaveInstanceState, which wraps the parent state
        // under STATE_PARENT.
        Bundle bundle = (Bundle) state;
        Parcelable superState = bundle.getParcelable(STATE_PARENT);
        super.onRestoreInstanceState(superState);

        // Only the pointer angle and the old colour are saved. h, s, v, the mode and pointers are
        // not, so they start from their field defaults after a restore.
        mAngle = bundle.getFloat(STATE_ANGLE);
        setOldCenterColor(bundle.getInt(STATE_OLD_COLOR));
        setNewCenterColor(calculateColor(mAngle));
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();

        Bundle state = new Bundle();
        state.putParcelable(STATE_PARENT, superState);
        state.putFloat(STATE_ANGLE, mAngle);
        state.putInt(STATE_OLD_COLOR, mCenterOldColor);
        return state;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enable) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();

        // Coordinates are shifted so the view centre is the origin before computing the distance
        // and atan2 angle. h is updated for every action.
        float cX = x - mTranslationOffset;
        float cY = y - mTranslationOffset;
        int len = isClickOnHolo(cX, cY);
        mAngle = (float) Math.atan2(cY, cX);
        getAngle(mAngle);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clickX = cX;
                clickY = cY;
                // In arc mode the disc accepts touches up to cirMax. In disc mode it accepts
                // touches up to arcMinReal. Either way the length is clamped to posMaxOffset so
                // the pointer stays inside the disc.
                if ((!isChooseRGB && len <= posMaxRealOffset)
                        || (isChooseRGB && len <= arcMinReal)) {
                    if (len > posMaxOffset) {
                        len = posMaxOffset;
                    }
                    mUserIsMovingPointer = true;
                    mPointerHaloPaint.setStyle(Paint.Style.STROKE);
                    isChooseRGB = true;
                    calculateSatur(len);
                    pointers = new float[]{(float) (Math.cos(mAngle) * len),
                            (float) (Math.sin(mAngle) * len)};
                    invalidate();
                } else {
                    // Outside the disc, only a hit on the arc starts a drag. The pointer is then
                    // fixed at radius arcCenter, and the halo is filled to mark arc mode.
                    if (len <= arcMaxReal && isClickOnArc(cX, cY, len, mAngle)) {
                        len = arcCenter;
                        mPointerHaloPaint.setStyle(Paint.Style.FILL);
                        coldPrecess = angleToProcess(mAngle);
                        mUserIsMovingPointer = true;
                        isChooseRGB = false;
                        pointers = new float[]{(float) (Math.cos(mAngle) * len),
                                (float) (Math.sin(mAngle) * len)};
                        invalidate();
                    } else {
                        mUserIsMovingPointer = false;
                        // Returning false from ACTION_DOWN means this view receives no further
                        // events of that gesture.
                        return false;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float diffX = Math.abs(clickX - cX);
                float diffY = Math.abs(clickY - cY);
                // At least one axis must move more than 5 px since the last handled point.
                // clickX and clickY only advance on handled moves.
                if (!mUserIsMovingPointer || (diffX <= 5 && diffY <= 5)) {
                    return false;
                }
                clickX = cX;
                clickY = cY;
                // The mode chosen on ACTION_DOWN stays fixed for the whole drag. Disc drags report
                // h, s * 100 and v * 100.
                if (isChooseRGB) {
                    if (len > posMaxOffset) {
                        len = posMaxOffset;
                    }
                    calculateSatur(len);
                    if (onColorChangedListener != null) {
                        onColorChangedListener.onColorChanged(h, (int) (s * 100),
                                (int) (v * 100), isChooseRGB);
                    }
                } else {
                    len = arcCenter;
                    // keep the pointer on the arc
                    if (mAngle > 0) {
                        if (mAngle > Math.PI / 2 && mAngle < Math.PI) {
                            mAngle = -3.14159f;
                        } else {
                            mAngle = arc_4_area;
                        }
                    } else if (mAngle > arc_4_area) {
                        mAngle = arc_4_area;
                    }
                    coldPrecess = angleToProcess(mAngle);
                    if (onColorChangedListener != null) {
                        onColorChangedListener.onColorChanged(h, (int) (s * 100), coldPrecess,
                                isChooseRGB);
                    }
                }
                pointers = new float[]{(float) (Math.cos(mAngle) * len),
                        (float) (Math.sin(mAngle) * len)};
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Ends the drag, so later moves are ignored until a new ACTION_DOWN hits a
                // control. The finish listener always gets coldPrecess as its third argument,
                // whichever mode was used.
                mUserIsMovingPointer = false;
                if (onColorChangedFinishListener != null) {
                    onColorChangedFinishListener.onColorChanged(h, (int) (s * 100), coldPrecess,
                            isChooseRGB);
                }
                break;
        }

        // Every action except a missed ACTION_DOWN or an ignored move is consumed.
        return true;
    }

    public void setCenterCtrlEnable(boolean isEnable) {
        centerCircleEnable = isEnable;
    }

    public void setCirRaiudScale(float scale) {
        this.cir_radius_scale = scale;
    }

    /**
     * With the centre circle enabled, this only moves the pointer to the centre. Otherwise it
     * places the filled arc pointer at the process value and switches to arc mode. Neither branch
     * updates mAngle or coldPrecess.
     */
    public void setColdValue(int coldValue) {
        float coldAngle;
        float len;
        if (centerCircleEnable) {
            len = 0;
            pointers = new float[]{(float) (Math.cos(0) * len),
                    (float) (Math.sin(0) * len)};
        } else {
            len = arcCenter;
            coldAngle = processToAngle(coldValue);
            isChooseRGB = false;
            mPointerHaloPaint.setStyle(Paint.Style.FILL);
            pointers = new float[]{(float) Math.cos(coldAngle) * len,
                    (float) Math.sin(coldAngle) * len};
        }
        invalidate();
    }

    /**
     * set color value to select the corresponding angle
     *
     * @param color
     */
    public void setColor(int color) {
        mAngle = colorToAngle(color);
    }

    public void setEnableImgResId(int enableImgResId) {
        this.enableImgResId = enableImgResId;
    }

    public void setFbdImgResId(int fbdImgResId) {
        this.fbdImgResId = fbdImgResId;
    }

    /**
     * Values outside their ranges fall back to 0 rather than to the nearest limit. The pointer
     * angle is -(hue + 90) degrees, so hue 0 lands at the top and hue 90 at the left, matching
     * getAngle. Listeners are not notified.
     */
    public void setHSLValue(int hue, float sat, float lgt) {
        float satur;
        float light;
        if (hue > 359 || hue < 0) {
            hue = 0;
        }
        if (sat > 100 || sat < 0) {
            satur = 0;
        } else {
            satur = sat;
        }
        if (lgt > 100 || lgt < 0) {
            light = 0;
        } else {
            light = lgt;
        }
        h = hue;
        s = satur / 100;
        v = light / 100;
        // Radius for the saturation: sat 50 with posMaxOffset 62 gives 31. With the centre circle,
        // the range starts at centerCirR instead of 0.
        float cSatur = posMaxOffset * s;
        float cX, cY;
        float angle;
        int hue90;

        if (centerCircleEnable) {
            cSatur = (posMaxOffset - centerCirR) * s + centerCirR;
        }
        hue90 = hue + 90;
        if (hue90 >= 360) {
            h = h - 360;
        }
        angle = (float) Math.toRadians(-hue90);
        cY = (float) Math.sin(angle);
        cX = (float) Math.cos(angle);

        isChooseRGB = true;
        mPointerHaloPaint.setStyle(Paint.Style.STROKE);
        pointers = new float[]{cX * cSatur, cY * cSatur};
        invalidate();
    }

    public void setLight(float light) {
        v = light / 100;
    }

    /**
     * Set the color of the new color indicator ring
     *
     * @param color
     */
    public void setNewCenterColor(int color) {
        mCenterNewColor = color;
        // An old colour of 0 counts as unset, so the first new colour also becomes the old one.
        if (mCenterOldColor == 0) {
            mCenterOldColor = color;
        }
        invalidate();
    }

    public void setNoArcStyle() {
        // Setting arc scales of 2 puts arcMinReal beyond the view's half-size at the next
        // onMeasure. The arc can then never be hit, and every touch within the view falls into the
        // disc branch.
        arc_center_scale = 2f;
        arc_min_radius_scale = 2f;
        cir_radius_scale = 1f;
    }

    /**
     * Set the color of the old color indicator ring
     *
     * @param color
     */
    public void setOldCenterColor(int color) {
        mCenterOldColor = color;
        invalidate();
    }

    public void setOnColorChangedFinishListener(OnColorChangedFinishListener l) {
        onColorChangedFinishListener = l;
    }

    public void setOnColorChangedListener(OnColorChangedListener l) {
        onColorChangedListener = l;
    }

    /**
     * The enable flag gates onTouchEvent. The background switches between the two stored resource
     * ids.
     */
    public void setViewEnable(boolean enable) {
        this.enable = enable;
        if (enable) {
            this.setBackgroundResource(enableImgResId);
        } else {
            this.setBackgroundResource(fbdImgResId);
        }
        this.invalidate();
    }

    /**
     * Receives h in degrees, saturation as a percentage, the last arc process and the mode when a
     * drag ends.
     */
    public interface OnColorChangedFinishListener {
        void onColorChanged(int color, int satur, int coldPrecess, boolean isChooseRGB);
    }

    /**
     * Called during drags. In arc mode the third argument is the arc process 0..100 rather than v
     * * 100.
     */
    public interface OnColorChangedListener {
        void onColorChanged(int h, int s, int v, boolean isChooseRGB);
    }

}
