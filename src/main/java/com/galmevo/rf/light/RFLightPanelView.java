/*
 * Draws and drives a light-control panel with three stacked regions: a colour area, a row of round
 * buttons, and a row of quick-action labels. The colour area shows a hue/saturation wheel in RGB
 * mode, a vertical gradient in colour-temperature mode, or a tapered sweep in custom mode.
 * onMeasure rebuilds every layout rectangle through initStaticData whenever the size changes, and
 * drawing and hit-testing both read those rectangles. onTouchEvent sorts each touch into a one-bit
 * area mask, maps drags in the colour area to colour, temperature or brightness, and turns taps
 * into callbacks on LightPanelClickListener. Two child views show the picked point with a
 * brightness ring and a vertical brightness slider; the slider reports through
 * OnLightValueChangeListener.
 */
package com.galmevo.rf.light;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsoluteLayout;

import com.ixnezo.utils.VibratorUtil;
import com.galmevo.airplug.R;

import java.util.Random;

/**
 * <p>Description  : RF LED 灯控制演示视图.</p>
 */
public class RFLightPanelView extends ViewGroup {
    private static final String TAG = "RFLightPanelView";
    private static final boolean DEBUG = false;

    // 触摸区域位序号, touchArea 中对应位为 1 表示按在该区域
    public static final int TOUCH_AREA_MODE_ACTION1 	= 0;
    public static final int TOUCH_AREA_MODE_ACTION2 	= 1;
    public static final int TOUCH_AREA_MODE_ACTION3 	= 2;
    /**
     * The fourth quick action uses bit 9, not the next free bit, because bits 3 to 8 already
     * belong to the power button, the mode button, the colour area and the three other panel
     * buttons; touchDownArea, drawAreaTab and handleClickEvent all test bit 9 for it.
     */
    public static final int TOUCH_AREA_MODE_ACTION4 	= 9;
    public static final int TOUCH_AREA_PANEL_POWER 		= 3;
    public static final int TOUCH_AREA_PANEL_MODE 		= 4;
    public static final int TOUCH_AREA_PANEL_LEFT 		= 6;
    public static final int TOUCH_AREA_PANEL_LEFT_CENTER= 7;
    public static final int TOUCH_AREA_PANEL_RIGHT_CENTER= 8;
    /**
     * Bit 5 marks the colour area; only gestures that start here are turned into colour,
     * temperature or brightness changes during ACTION_MOVE.
     */
    public static final int TOUCH_AREA_CTRL 			= 5;

    public static final int MODE_NA_SELECT                = 0;
    public static final int MODE_RGB_SELECT               = 1;
    public static final int MODE_COLORT_SELECT            = 2;
    public static final int MODE_CUSTOM_SELECT            = 3;
    /**
     * Shares the value 3 with MODE_CUSTOM_SELECT, so any comparison against one of them also
     * matches the other.
     */
    public static final int MODE_COLD_LIGHT_SELECT        = 3;

    public static final int POWER_STATUS_NA              = 0;
    public static final int POWER_STATUS_OFF             = 1;
    public static final int POWER_STATUS_ON              = 2;

    /**
     * Values for curTouchState: PREESED is set on ACTION_DOWN and makes getTouchArea return the
     * button to draw in its pressed state; _NA clears that state on up, cancel or a drag off the
     * buttons.
     */
    private static int _NA          = 0;
    private static int PREESED      = 1;

    /**
     * Each flag latches true once the finger has moved at least moveActionTrigSpace pixels on that
     * axis from lastRecordX/Y, and stays true until clearTouchTempData; the latched flags tell a
     * drag from a tap on release.
     */
    private boolean isMoveXAction;
    private boolean isMoveYAction;

    /**
     * moveActionTrigSpace and moveTrigProgressSpace hold dp here and are turned into pixels in
     * init. Each brightness step in handleLightValueMoveEvent changes the value by
     * moveTrigProgressScale of maxLightValue: 0.02 × 100 = 2 per step.
     */
    private int moveActionTrigSpace;
    private int moveTrigProgressSpace;
    private float moveTrigProgressScale;
    /**
     * getLightAngle maps brightness linearly onto this range, and the result sets the width of the
     * pale wedge in the custom-mode taper shader: 0 gives 15 degrees and the maximum gives 115.
     */
    private int maxTaperAngle;
    private int minTaperAngle;

    /**
     * Offset of the current touch from the last recorded point. lastRecordX/Y move only at
     * ACTION_DOWN or when a brightness or single-slider step fires, so small moves add up until
     * they cross the threshold.
     */
    private float moveSpaceX;
    private float moveSpaceY;
    private float lastRecordX;
    private float lastRecordY;

    private int maxColourTempValue;
    private int colourTempValue;
    /**
     * Bit mask of the highlighted quick-action labels, read through bits 0, 1, 2 and 9 in
     * drawAreaTab; setScaleExtraMode writes 1, 2 or 4 into it in custom mode.
     */
    private int colourTempValueSelected;
    /**
     * Three separate brightness stores. getCurLightValue and setCurLightValue choose
     * coldLightValue or rgbLightValue by mode only while an OnLightValueChangeListener is set;
     * otherwise they always use lightValue.
     */
    private int lightValue;
    private int rgbLightValue;
    private int coldLightValue;
    private int modeStatus;
    private int powerStatus;

    private int maxLightValue;
    /**
     * Lower bound applied by the public getters and the setters; a stored value below it reads
     * back as this offset.
     */
    private int minLightValueOffset;

    /**
     * Currently picked colour as opaque ARGB; it starts as white, the centre of the hue wheel.
     */
    private int rgbValue;
    /**
     * When the colour thumb's top edge would sit above this line, drawCurrentColor turns the thumb
     * 180 degrees so it hangs below the picked point.
     */
    private int topPadding;
    private int displayPointX;
    private int displayPointY;
    private int displayRadius;
    private int linearShaderTopColor;
    private int linearShaderBottomColor;

    private int selectedAlpha;
    private int pressedAlpha;
    private int modeAreaWidth;
    private int modeMarginTop;
    private int modeTxtSize;
    private int modePointMarginTop;
    private int modePointRadius;
    private int touchPanelHeight;
    private int touchPanelPowerHeight;
    private int touchPanelModeHeight;
    private int touchPanelModeRightMargin;
    private int rectPanelBtnOffset;
    private int touchModeHeight;
    private int mProgressViewWitdh;
    private int mProgressViewHeight;
    private int mModeActionSelectedRectWidth;
    private int mModeActionSelectedRectHeight;
    private int mActionMargin;
    /**
     * colorPointX/Y give the position of the thumb drawable's tip inside its own bounds;
     * moveToCenterPoint subtracts them so the tip lands on the touch point. thumbOffset keeps that
     * point at least this far from the top and bottom edges of the colour area.
     */
    private int colorPointX;
    private int colorPointY;
    private int thumbOffset;
    /**
     * ringSize is the diameter of the picked-point marker and its brightness ring; shadowSize pads
     * each side so the ring's shadow is not clipped.
     */
    private int ringSize;
    private int shadowSize;
    private int coldLightColor;

    /**
     * Last size passed to onMeasure; any change triggers initStaticData, and 0 in either one makes
     * initStaticData and initTxtRect do nothing.
     */
    private int width;
    private int height;

    private float touchDownX;
    private float touchDownY;
    /**
     * Bit mask from touchDownArea at ACTION_DOWN; touchDownArea sets at most one bit, and 0 means
     * the touch began outside every active region.
     */
    private int touchArea;
    private Random random;
    private Paint whitePaint;
    private Paint centerPaint;
    private Paint statusPaint;
    private Paint lightPaint;
    private Paint rgbPaint;
    private Shader lightShader;
    private Shader rgbShader;
    private Shader whiteAlphaShader;
    private Paint areaPaint;
    private TextPaint txtPaint;
    private Drawable colorPointThumb;
    private Drawable powerBmp;
    private Drawable modeLeftBmp;
    private Drawable modeRGBBmp;
    private Drawable modeLightBmp;
    private Drawable modeColortBmp;
    private Drawable modeLeftCenterBmp;
    private Drawable modeRightCenterBmp;
    private Drawable modeRightBmp;
    /**
     * Random translucent fills for the layout regions, each chosen on first use in drawArea and
     * then kept so the colours stay stable between redraws.
     */
    private int c1, c2, c3, c4, c5;
    private int actionDrawTxtStartY;
    private int actionPointStartY;
    private int action1TxtStartX;
    private int action2TxtStartX;
    private int action3TxtStartX;
    private int action4TxtStartX;
    /**
     * Distance from the centre of the colour area at which saturation reaches 1; coordToColor,
     * refreshCenterPoint and the white radial overlay all use it, so the wheel drawing and the
     * touch mapping agree.
     */
    private int whiteAreaRadius;
    private RectF rectFSelectColorArea;
    private Rect colorPointRect;
    private Rect rectTitle;
    private Rect rectTouchCtrl;
    private Rect rectTouchPanel;
    private Rect rectPanelPower;
    private Rect rectPanelMode;
    private Rect rectPanelLeft;
    private Rect rectPanelModeTouch;
    private Rect rectPanelLeftTouch;
    private Rect rectPanelLeftCenter;
    private Rect rectPanelLeftCenterTouch;
    private Rect rectPanelRightCenter;
    private Rect rectPanelRightCenterTouch;
    private Rect rectTouchTab;
    private Rect rectModeAction1;
    private Rect rectModeAction2;
    private Rect rectModeAction3;
    private Rect rectModeAction4;
    private RectF rectModeActionSelected1;
    private RectF rectModeActionSelected2;
    private RectF rectModeActionSelected3;
    private RectF rectModeActionSelected4;
    private Rect rectTab;

    private boolean singleCMode;

    /**
     * Text colour of a selected quick-action pill, drawn over its white fill.
     */
    public int mMainColor = 0xFF28AAEF;
    private CircleProgressView circleProgressView;
    /**
     * Single layout-params object shared by the marker view: initStaticData sets its size,
     * setCoordPosition moves it, and drawCenterRing reads its size to find the centre.
     */
    private AbsoluteLayout.LayoutParams cpvLayoutParem;
    private InnerVerticalProgress innerVerticalProgress;
    private AbsoluteLayout ctrlAreaLayout;
    private OnLightValueChangeListener lightValueChangeListener;
    private LightPanelClickListener panelClickListener;
    private OnClickSwitchPanelStyleListener switchPanelListener;

    private int curTouchState = _NA;
    private float printX, printY;
    private int printAction;
    /**
     * Set when the long-press runnable handles the gesture; later move and up events of that
     * gesture are then ignored.
     */
    private boolean isUnusedEvent = false;
    /**
     * Clamped picked point from moveToCenterPoint; drawCurrentColor rotates the thumb about it.
     */
    private float lastPointX, lastPointY;
    /**
     * Mode requested through onClickSwitchPanel when the mode button is tapped in RGB mode; from
     * any other mode the request is MODE_RGB_SELECT.
     */
    public int supportExtraMode;
    public boolean isSupportPowerSet = true;
    public boolean isPickColorOnly = false;
    public boolean isFullScreen = false;
    public boolean isLeftNotAlwaysEnable = false;
    public boolean isLeftSelected = false;
    public boolean modeLeftSelected;
    public boolean modeRightSelected;
    public boolean modeLeftCenterSelected;
    public boolean modeRightCenterSelected;
    /**
     * A highlighted button is drawn at full alpha and stays pressable and clickable even when
     * power is not ON; otherwise it needs power ON.
     */
    public boolean isModeLeftHighLight = false;
    public boolean isModeLeftCenterHighLight = true;
    public boolean isModeRightHighLight = false;
    public boolean isModeRightCenterHighLight = false;
    /**
     * Created on the constructing thread's looper; it carries the 600 ms long-press timer posted
     * in onTouchEvent.
     */
    private Handler touchHandle = new Handler();
    /**
     * Brightness fractions for the quick actions. setScaleExtraMode compares floats exactly; with
     * maxLightValue 100 the values 20, 50 and 100 divide to exactly 0.2f, 0.5f and 1.0f, so they
     * match.
     */
    private final float LIGHT_SCALE_LIT	= 0.2f;
    private final float LIGHT_SCALE_MOD	= 0.5f;
    private final float LIGHT_SCALE_BIG	= 1.0f;
    private final int COLOR_WARM = 0xFFFFE487;
    private final int COLOR_WHITE = 0xFFFFFFFF;
    private final int COLOR_CLOD = 0xFF3279FD;

    /**
     * Posted 600 ms after a press in the colour area. It acts only if respLongTouchEvent still
     * holds, and marks the rest of the gesture as consumed so the release is not also taken as a
     * tap.
     */
    private Runnable longTouch = new Runnable() {

        @Override
        public void run() {
            if (respLongTouchEvent()) {
                if (handleLongTouchEvent(touchDownX, touchDownY)) {
                    isUnusedEvent = true;
                }
            }
        }
    };

    public RFLightPanelView(Context context) {
        this(context, null);
    }

    /**
     * Sizes are set here in dp and constants in their final units; init must run after this block
     * because it multiplies the dp values by the screen density in place.
     */
    public RFLightPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);

        linearShaderTopColor = 0xFFFFE487;
        linearShaderBottomColor = 0xFF3279FD;
        maxColourTempValue = 100;
        maxLightValue = 100;
        minLightValueOffset = 0;
        modeAreaWidth = 90;
        modeMarginTop = 16;
        modeTxtSize = 12;
        modePointMarginTop = 7;
        modePointRadius = 2;

        touchPanelHeight = 72;
        touchPanelPowerHeight = 44;
        touchPanelModeHeight = 26;
        touchPanelModeRightMargin = 36;
        rectPanelBtnOffset = 9;
        touchModeHeight = 55;
        mProgressViewWitdh = 26;
        mProgressViewHeight = 200;
        mModeActionSelectedRectWidth = 40;
        mModeActionSelectedRectHeight = 18;
        mActionMargin = 8;

        colorPointX = 30;
        colorPointY = 93;
        thumbOffset = 12;
        displayPointX = 30;
        displayPointY = 30;
        displayRadius = 22;

        singleCMode = false;
        ringSize = 70;
        shadowSize = 2;
        coldLightColor = 0xFF28AAE5;

        selectedAlpha 				= 0x9A;
        pressedAlpha                = 0x85;
        rgbValue = 0xFFFFFFFF;

        powerStatus = POWER_STATUS_ON;		// default
        modeStatus = MODE_RGB_SELECT;		// default
        moveActionTrigSpace = 4;			// default
        moveTrigProgressSpace = 2;
        moveTrigProgressScale = 0.02f;
        maxTaperAngle = 115;
        minTaperAngle = 15;

        init(context, attrs);
    }

    /**
     * Builds 361 fully saturated, full-value colours with hue falling from 360 to 0. As a
     * SweepGradient this makes hue rise against the sweep direction; after the -90 degree rotation
     * in drawBackgroud, hue 0 sits at the top and hue 90 at the left, which is the mapping
     * coordToColor reverses.
     */
    private int[] buildHueColorArray() {
        int[] colorArray = new int[361];
        int size = colorArray.length - 1;
        int index = 0;

        for (int i = size; i >= 0; i--) {
            float[] hsv = new float[]{i, 1, 1};
            colorArray[index++] = Color.HSVToColor(hsv);
        }

        return colorArray;
    }

    /**
     * Builds a sweep of the given colour whose first arc+1 entries go from zero to full
     * saturation, a solid middle, and a last arc entries that mirror the first (index 296 copies
     * 64 when arc is 65). Drawn with the canvas turned -90 degrees about the bottom centre, this
     * gives a pale wedge of ±arc degrees around the upward direction. arc comes from getLightAngle
     * and is at least 15, so the division never has a zero divisor.
     */
    private Shader buildTaperColorShader(int arc, int cold) {
        int[] colorArray = new int[361];
        float[] hsv = new float[3];
        Color.colorToHSV(cold, hsv);
        int boundary = Color.HSVToColor(hsv);

        for (int i = 0; i < arc + 1; i++) {
            float[] hsv1 = new float[]{hsv[0], hsv[1] * i / arc, hsv[2]};
            colorArray[i] = Color.HSVToColor(hsv1);
        }

        for (int i = arc + 1; i < 361 - arc; i++) {
            colorArray[i] = boundary;
        }

        for (int i = 361 - arc; i < 361; i++) {
            colorArray[i] = colorArray[360 - i];
        }

        return new SweepGradient(rectTouchCtrl.centerX(), rectTouchCtrl.bottom, colorArray, null);
    }

    /**
     * Resets every per-gesture field; it runs at ACTION_DOWN and again after ACTION_UP, so no
     * state carries over between gestures.
     */
    private void clearTouchTempData() {
        touchDownX = 0;
        touchDownY = 0;
        moveSpaceX = 0;
        moveSpaceY = 0;

        isMoveXAction = false;
        isMoveYAction = false;

        lastRecordX = 0;
        lastRecordY = 0;

        isUnusedEvent = false;
        touchArea = 0;
    }

    /**
     * Maps the vertical position inside the colour area to 0..maxColourTempValue, top to bottom; x
     * is ignored. Example: with an area 400 px tall and a touch 100 px below its top, the result
     * is round(0.25 × 100) = 25. A point above the area keeps the current value.
     */
    private int coordToColdValue(float x, float y) {
        float py = y - rectTouchCtrl.top;
        if (py < 0)
            return colourTempValue;
        else
            return Math.round(py / rectTouchCtrl.height() * maxColourTempValue);
    }

    /**
     * Turns a point into a colour: the angle around the centre of the colour area gives the hue
     * and the distance gives the saturation, capped at 1 at whiteAreaRadius; value is always 1.
     * Example: straight above the centre, atan2 is -π/2, getAngle gives 90 degrees and the hue
     * becomes 0. Directly to the left, the angle is 180 and the hue 90.
     */
    private int coordToColor(float x, float y) {
        float dx = x - rectTouchCtrl.centerX();
        float dy = y - rectTouchCtrl.centerY();
        double angle = getAngle(Math.atan2(dy, dx));
        float degAngle = (float) Math.toDegrees(angle);

        float hueAngle;
        if (degAngle < 90)
            hueAngle = degAngle + 360 - 90;
        else
            hueAngle = degAngle - 90;

        float satValue;
        double radius = Math.sqrt(dx * dx + dy * dy);
        if (radius > whiteAreaRadius)
            radius = whiteAreaRadius;
        satValue = (float) (radius / whiteAreaRadius);
        float valValue = 1;
        float[] hsv = new float[]{hueAngle, satValue, valValue};
        return Color.HSVToColor(hsv);
    }

    private void drawArea(Canvas canvas) {
        if (areaPaint == null)
            areaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Assigns a random colour on first use (while the field is still 0) and reuses it after
        // that.
        areaPaint.setColor(c1 == 0 ? c1 = getColor() : c1);
        canvas.drawRect(rectTitle, areaPaint);

        areaPaint.setColor(c2 == 0 ? c2 = getColor() : c2);
        canvas.drawRect(rectTouchCtrl, areaPaint);

        areaPaint.setColor(c3 == 0 ? c3 = getColor() : c3);
        canvas.drawRect(rectTouchPanel, areaPaint);

        areaPaint.setColor(c4 == 0 ? c4 = getColor() : c4);
        canvas.drawRect(rectTouchTab, areaPaint);

        areaPaint.setColor(c5 == 0 ? c5 = getColor() : c5);
        canvas.drawRect(rectTab, areaPaint);
    }

    /**
     * Draws the power icon and the four panel buttons. When power is OFF the power icon is dimmed,
     * and every button that is not highlighted takes the same reduced alpha; when power cannot be
     * set by the user, the icon is skipped and buttons stay at full alpha.
     */
    private void drawAreaPanel(Canvas canvas, int powerSelected, int modeSelected) {
        if (powerBmp == null)
            return;

        // power手动设置时绘制电源请按钮
        int powerImageAlpha = 0xFF;
        if (isSupportPowerSet) {
            if (powerSelected == POWER_STATUS_OFF) {
                powerBmp.setAlpha(selectedAlpha);
                powerImageAlpha = selectedAlpha;
            } else if (powerSelected == POWER_STATUS_ON) {
                powerBmp.setAlpha(0xFF);
            }

            powerBmp.setBounds(rectPanelPower);
            powerBmp.draw(canvas);
        }

        // The pressed-state circle is drawn before the button icons so they sit on top of it; its
        // diameter is the enlarged touch rectangle's width.
        Rect touchArea = getTouchArea();
        if (touchArea != null) {
            canvas.drawCircle(touchArea.centerX(), touchArea.centerY(), touchArea.width() / 2, statusPaint);
        }

        // 绘制按钮.
        drawDrawable(canvas, modeLeftBmp, rectPanelLeft, isModeLeftHighLight ? 0xFF : powerImageAlpha);
        drawDrawable(canvas, modeRightBmp, rectPanelMode, isModeRightHighLight ? 0xFF : powerImageAlpha);
        drawDrawable(canvas, modeLeftCenterBmp, rectPanelLeftCenter, isModeLeftCenterHighLight ? 0xFF : powerImageAlpha);
        drawDrawable(canvas, modeRightCenterBmp, rectPanelRightCenter, isModeRightCenterHighLight ? 0xFF : powerImageAlpha);
    }

    /**
     * Labels appear only when power is ON and the mode is colour temperature or custom. Each
     * label's highlight comes from its bit in colourTempValueSelected: bits 0, 1 and 2 for the
     * first three and bit 9 for the fourth.
     */
    private void drawAreaTab(Canvas canvas, int modeSelected) {
        if (powerStatus != POWER_STATUS_ON || modeSelected == MODE_RGB_SELECT || modeSelected == MODE_NA_SELECT) {
            return;
        }

        txtPaint.setColor(0xFFFFFFFF);
        txtPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        // isSupportLongTouchSetLight returns false, so labels are drawn as pills through drawTab
        // in the else branch.
        if (isSupportLongTouchSetLight()) {
            if (!TextUtils.isEmpty(modeActionTxt1)) {
                if (((colourTempValueSelected >> 0) & 0x01) == 1) {
                    txtPaint.setAlpha(0xFF);
                } else {
                    txtPaint.setAlpha(selectedAlpha);
                }

                canvas.drawText(modeActionTxt1, action1TxtStartX, actionDrawTxtStartY, txtPaint);
                canvas.drawCircle(rectModeAction1.centerX(), actionPointStartY, modePointRadius, txtPaint);
            }

            if (!TextUtils.isEmpty(modeActionTxt2)) {
                if (((colourTempValueSelected >> 1) & 0x01) == 1) {
                    txtPaint.setAlpha(0xFF);
                } else {
                    txtPaint.setAlpha(selectedAlpha);
                }

                canvas.drawText(modeActionTxt2, action2TxtStartX, actionDrawTxtStartY, txtPaint);
                canvas.drawCircle(rectModeAction2.centerX(), actionPointStartY, modePointRadius, txtPaint);
                canvas.drawRect(rectModeAction2, txtPaint);
            }

            if (!TextUtils.isEmpty(modeActionTxt3)) {
                if (((colourTempValueSelected >> 2) & 0x01) == 1) {
                    txtPaint.setAlpha(0xFF);
                } else {
                    txtPaint.setAlpha(selectedAlpha);
                }

                canvas.drawText(modeActionTxt3, action3TxtStartX, actionDrawTxtStartY, txtPaint);
                canvas.drawCircle(rectModeAction3.centerX(), actionPointStartY, modePointRadius, txtPaint);
            }

            if (!TextUtils.isEmpty(modeActionTxt4)) {
                if (((colourTempValueSelected >> 9) & 0x01) == 1) {
                    txtPaint.setAlpha(0xFF);
                } else {
                    txtPaint.setAlpha(selectedAlpha);
                }

                canvas.drawText(modeActionTxt4, action4TxtStartX, actionDrawTxtStartY, txtPaint);
                canvas.drawCircle(rectModeAction4.centerX(), actionPointStartY, modePointRadius, txtPaint);
            }
        } else {
            drawTab(canvas, rectModeActionSelected1, modeActionTxt1, ((colourTempValueSelected >> 0) & 0x01) == 1);
            drawTab(canvas, rectModeActionSelected2, modeActionTxt2, ((colourTempValueSelected >> 1) & 0x01) == 1);
            drawTab(canvas, rectModeActionSelected3, modeActionTxt3, ((colourTempValueSelected >> 2) & 0x01) == 1);
            drawTab(canvas, rectModeActionSelected4, modeActionTxt4, ((colourTempValueSelected >> 9) & 0x01) == 1);
        }
    }


    /**
     * drawPaint fills the whole canvas, so the shaders alone shape the picture. RGB mode rotates
     * the hue sweep by -90 degrees about the centre so hue 0 is at the top, then adds a white
     * radial layer that fades to transparent at whiteAreaRadius, matching the saturation scale in
     * coordToColor.
     */
    private void drawBackgroud(Canvas canvas, int curState) {
        if (curState == MODE_RGB_SELECT) {
            canvas.save();
            canvas.rotate(-90, rectTouchCtrl.centerX(), rectTouchCtrl.centerY());

            rgbPaint.setShader(rgbShader);
            //绘制色盘
            canvas.drawPaint(rgbPaint);
            canvas.restore();
            //绘制图层(用于达到由中间向边缘由白色-->透明的渐变)
            canvas.drawPaint(whitePaint);
        }  else if (curState == MODE_CUSTOM_SELECT) {
            canvas.save();
            // Custom mode rotates about the bottom centre, where buildTaperColorShader places its
            // sweep centre. Power OFF fills the area with plain coldLightColor, power ON shows the
            // brightness-sized taper, and any other power state fills it with black.
            canvas.rotate(-90, rectTouchCtrl.centerX(), rectTouchCtrl.bottom);

            if (powerStatus == POWER_STATUS_OFF) {
                rgbPaint.setColor(coldLightColor);
                rgbPaint.setShader(null);
            } else if (powerStatus == POWER_STATUS_ON) {
                rgbPaint.setShader(buildTaperColorShader(getLightAngle(), coldLightColor));
            } else {
                rgbPaint.setColor(0xFF000000);
                rgbPaint.setShader(null);
            }

            //绘制色盘
            canvas.drawPaint(rgbPaint);
            canvas.restore();
        } else if (curState == MODE_COLORT_SELECT) {
            canvas.drawPaint(lightPaint);
            //绘制图层(用于达到由中间向边缘由白色-->透明的渐变)
            if (!singleCMode)
                canvas.drawPaint(whitePaint);
        } else {
            Log.e(TAG, "drawBackgroud(), error curStatus =" + curState);
        }
    }

    /**
     * Draws the picker thumb and a dot filled with rgbValue, only in RGB mode with power ON and
     * only while the brightness ring is hidden, so the two indicators never show together.
     */
    private void drawCurrentColor(Canvas canvas) {
        if (colorPointThumb == null || powerStatus != POWER_STATUS_ON) {
            return;
        }

        if (circleProgressView.isStrokeVisible()) {
            return;
        }

        if (modeStatus == MODE_RGB_SELECT) {
            colorPointThumb.setBounds(colorPointRect);

            // 画当前选中色的点
            canvas.save();

            // handle top status bar
            if (colorPointRect.top < topPadding) {
                // Turns the thumb and its colour dot upside down around the picked point so they
                // stay on screen when the thumb would reach above topPadding.
                canvas.rotate(180, lastPointX, lastPointY);
            }

            colorPointThumb.draw(canvas);
            centerPaint.setStyle(Paint.Style.FILL);
            centerPaint.setColor(rgbValue);
            canvas.drawCircle(colorPointRect.left + displayPointX, colorPointRect.top + displayPointY,
                    displayRadius, centerPaint);

            canvas.restore();
        }
    }

    /**
     * Alpha and bounds are set before every draw because the same drawable is drawn each frame
     * with an alpha that depends on power and highlight state.
     */
    private void drawDrawable(Canvas canvas, Drawable drawable, Rect bounds, int alpha) {
        if (drawable != null) {
            drawable.setAlpha(alpha);
            drawable.setBounds(bounds);
            drawable.draw(canvas);
        }
    }

    /**
     * The background goes first because it fills the whole canvas; the buttons, labels and thumb
     * follow, and dispatchDraw then draws the children over all of them.
     */
    private void drawPanelView(Canvas canvas) {
        drawBackgroud(canvas, modeStatus);
        drawAreaPanel(canvas, powerStatus, modeStatus);
        drawAreaTab(canvas, modeStatus);
        drawCurrentColor(canvas);
    }


    /**
     * A selected label becomes a filled white capsule with mMainColor text; an unselected one is a
     * dimmed white outline with dimmed white text. A corner radius of half the height gives the
     * capsule shape, and the text is centred because txtPaint uses CENTER alignment.
     */
    private void drawTab(Canvas canvas, RectF modeSelectedRect, String actionTxt, boolean selected) {
        if (TextUtils.isEmpty(actionTxt))
            return;

        txtPaint.setColor(0xFFFFFFFF);

        if (selected) {
            txtPaint.setAlpha(0xFF);						// 文本
            txtPaint.setStyle(Paint.Style.FILL_AND_STROKE);	// 文本背景
            canvas.drawRoundRect(modeSelectedRect, modeSelectedRect.height() / 2,
                    modeSelectedRect.height() / 2, txtPaint);
            txtPaint.setColor(mMainColor);
        } else {
            // 绘制未选中状态操作标签文本和阴影.
            txtPaint.setStyle(Paint.Style.STROKE);
            txtPaint.setAlpha(selectedAlpha);
            canvas.drawRoundRect(modeSelectedRect, modeSelectedRect.height() / 2,
                    modeSelectedRect.height() / 2, txtPaint);
        }

        //画文本
        canvas.drawText(actionTxt, modeSelectedRect.centerX(), actionDrawTxtStartY, txtPaint);
    }

    /**
     * Turns an atan2 result, measured clockwise on screen because y points down, into a
     * counter-clockwise angle in (0, 2π]. Example: -π/2 (straight up) becomes 3π/2 and then 2π −
     * 3π/2 = π/2. An input of 0 gives 2π.
     */
    private double getAngle(double angle1) {
        return 2 * Math.PI - (angle1 < 0 ? (float) (2 * Math.PI + angle1) : angle1);
    }

    /**
     * Random hue and saturation at full value; the mask forces alpha to 0x50 and keeps the RGB
     * bits.
     */
    private int getColor() {
        if (random == null)
            random = new Random();

        float[] hsv = new float[]{random.nextInt(360), random.nextFloat(), 1};
        return Color.HSVToColor(hsv) & 0x50FFFFFF;
    }

    /**
     * Chooses the brightness store that matches the current mode; without a light listener it
     * always returns lightValue, which mirrors setCurLightValue.
     */
    private int getCurLightValue() {
        int lightValue = this.lightValue;
        if (lightValueChangeListener != null) {
            if (modeStatus == MODE_COLORT_SELECT) {
                lightValue = coldLightValue;
            } else if (modeStatus == MODE_RGB_SELECT) {
                lightValue = rgbLightValue;
            }
        }

        return lightValue;
    }

    /**
     * Example: with brightness 50 of 100 the angle is 0.5 × (115 − 15) + 15 = 65 degrees.
     */
    private int getLightAngle() {
        return (int) (1f * getCurLightValue() / maxLightValue * (maxTaperAngle - minTaperAngle) + minTaperAngle);
    }

    // 获取当前按下的按钮区域,用于绘制按下状态
    private Rect getTouchArea() {
        if (curTouchState != PREESED) {
            return null;
        }

        if (((touchArea >> 4) & 1) == 1 && modeRightBmp != null && (isModeRightHighLight || powerStatus == POWER_STATUS_ON)) {
            return rectPanelModeTouch;
        }

        if (((touchArea >> 6) & 1) == 1 && modeLeftBmp != null && (isModeLeftHighLight || powerStatus == POWER_STATUS_ON)) {
            return rectPanelLeftTouch;
        }

        if (((touchArea >> 7) & 1) == 1 && modeLeftCenterBmp != null && (isModeLeftCenterHighLight || powerStatus == POWER_STATUS_ON)) {
            return rectPanelLeftCenterTouch;
        }

        if (((touchArea >> 8) & 1) == 1 && modeRightCenterBmp != null && (isModeRightCenterHighLight || powerStatus == POWER_STATUS_ON)) {
            return rectPanelRightCenterTouch;
        }

        return null;
    }

    /**
     * 处理点击事件
     */
    private boolean handleClickEvent(float x, float y) {
        if (isMoveXAction || isMoveYAction) {
            return true;
        }

        if (panelClickListener == null) {
            return true;
        }

        // Taps inside the colour area do nothing in custom mode.
        if (!(((touchArea >> 5 ) & 1) == 1 && modeStatus == MODE_CUSTOM_SELECT)) {
            // While the brightness ring is visible, a tap in the colour area only hides the ring
            // and does not pick a colour.
            if (circleProgressView.isStrokeVisible() && (modeStatus == MODE_RGB_SELECT || modeStatus == MODE_COLORT_SELECT)
                    && (((touchArea >> 5) & 1) == 1)) {
                // 点击划过的色环区域,取消滑动标志
                circleProgressView.setProgressVisibleImm(false);
            } else if (((touchArea & 1) == 1)
                    || ((touchArea >> 1) & 1) == 1
                    || ((touchArea >> 2) & 1) == 1
                    || ((touchArea >> 9) & 1) == 1) {

                // Quick actions fire only with power ON outside RGB mode. The listener receives
                // the raw bit mask (512 for the fourth label), not a 0-based index.
                if (powerStatus != POWER_STATUS_OFF && modeStatus != MODE_RGB_SELECT && powerStatus == POWER_STATUS_ON) {
                    panelClickListener.onClickLightMode(this, touchArea);
                }
            } else if (((touchArea >> 3) & 1 & 1) == 1) { // 点击电源区域
                // Flips OFF and ON; a status of NA is passed on unchanged.
                int ctrlPower = powerStatus;
                if (ctrlPower == POWER_STATUS_OFF) {
                    ctrlPower = POWER_STATUS_ON;
                } else if (ctrlPower == POWER_STATUS_ON) {
                    ctrlPower = POWER_STATUS_OFF;
                }

                if (isSupportPowerSet)
                    panelClickListener.onClickPower(this, ctrlPower);

            } else if (((touchArea >> 4) & 1) == 1 && (isModeRightHighLight || powerStatus == POWER_STATUS_ON)) { // 点击模式区域
                // The mode button alternates between RGB and supportExtraMode. The listener gets
                // the requested mode in its parameter named power, and this view does not change
                // modeStatus itself.
                int ctrlStatus = modeStatus == MODE_RGB_SELECT ? supportExtraMode : MODE_RGB_SELECT;

                panelClickListener.onClickSwitchPanel(this, ctrlStatus);
            }

            else if (((touchArea >> 5) & 1) == 1) {
                // A plain tap in the colour area picks the value at that point, as if a drag had
                // ended there.
                touchCtrlPanelUp(x, y);
            } else if (((touchArea >> 6) & 1) == 1) {
                if (modeLeftBmp != null && (isModeLeftHighLight || powerStatus == POWER_STATUS_ON))
                    panelClickListener.onClickPowerLeft(this);
            } else if (((touchArea >> 7) & 1) == 1) {
                if (modeLeftCenterBmp != null && (isModeLeftCenterHighLight || powerStatus == POWER_STATUS_ON))
                    panelClickListener.onClickLeftCenter(this);
            } else if (((touchArea >> 8) & 1) == 1) {
                if (modeRightCenterBmp != null && (isModeRightCenterHighLight || powerStatus == POWER_STATUS_ON))
                    panelClickListener.onClickRightCenter(this);
            }
        }

        return true;
    }

    /**
     * Sets the colour temperature from y, moves the marker and thumb there without showing the
     * ring, then notifies the click listener. Its isLast flag separates the final value of a
     * gesture from intermediate ones.
     */
    private boolean handleColdValueMoveEvent(float x, float y, boolean isLast) {
        colourTempValue = coordToColdValue(x, y);
        circleProgressView.setCoordPosition((int) x, (int) y, false);

        // 绘制当前颜色
        if (panelClickListener != null) {
            panelClickListener.onChangeCtrlColdValue(this, colourTempValue, isLast);
        }

        return true;
    }

    /**
     * Turns a drag into brightness steps. An axis counts once its offset reaches
     * moveActionTrigSpace, and then gives a step of ±moveTrigProgressSpace. Y is negated so
     * dragging up brightens, and the axis with the larger step wins (Y on a tie). Example at
     * density 2: thresholds of 8 px and 4 px, value 40 and a drag 10 px up give trigY = +4, scale
     * 0.02 × 4 / 4 = 0.02 and a new value of 42, drawn as a ring of 151 degrees.
     */
    private boolean handleLightValueMoveEvent(float x, float y, boolean isLast) {
        int progressAngle = circleProgressView.getProgressAngle();
        float moveX = moveSpaceX;
        float moveY = moveSpaceY;
        float scale1 = Math.abs(moveX);
        float scale2 = Math.abs(moveY);

        float trigX = 0;
        float trigY = 0;
        if (isLast) {
            trigX = moveTrigProgressSpace * moveX / scale1;
            trigY = moveTrigProgressSpace * moveY / scale2;
        } else {
            if (scale1 >= moveActionTrigSpace) {
                trigX = moveTrigProgressSpace * moveX / scale1;
            }

            if (scale2 >= moveActionTrigSpace) {
                trigY = moveTrigProgressSpace * moveY / scale2;
            }
        }

        trigY = -trigY;
        trigX = Math.abs(trigX) > Math.abs(trigY) ? trigX : trigY;

        // The record point moves only when a step fires, so later offsets are measured from the
        // last step.
        if (trigX != 0 || isLast) {
            lastRecordX = x;
            lastRecordY = y;
        } else {
            return true;
        }

        float progessScale = moveTrigProgressScale * trigX / moveTrigProgressSpace;
        int curLightValue = getCurLightValue();
        int changeP = curLightValue + Math.round(progessScale * maxLightValue);

        if (changeP < 0) {
            changeP = 0;
        }

        if (changeP > maxLightValue) {
            changeP = maxLightValue;
        }

        // Once the value sits at 0 or the maximum, further drags in that direction send no more
        // callbacks.
        if (changeP == curLightValue && !isLast) {
            return true;
        }

        setCurLightValue(changeP);
        progessScale = changeP * 1f / maxLightValue;
        // 设置扩展模式值
        setScaleExtraMode(progessScale);
        lightValueChangeCallBack(isLast);
        circleProgressView.setProgressAngle((int) (360 * progessScale), true);
        return true;
    }

    /**
     * Toggles the brightness ring and gives a short vibration. It runs only through the long-press
     * runnable, and returning true makes that runnable ignore the rest of the gesture.
     */
    private boolean handleLongTouchEvent(float x, float y) {

        boolean isVisible = circleProgressView.isStrokeVisible();
        circleProgressView.setProgressVisibleImm(!isVisible);

        VibratorUtil.Vibrate(getContext(), new long[]{0, 30, 60, 30}, false);

        return true;
    }

    /**
     * Sends a latched drag to the right handler. A visible ring takes priority and makes the drag
     * change brightness; otherwise the mode selects temperature, single-slider stepping or RGB
     * picking. Nothing happens while power is not ON.
     */
    private boolean handleMoveEvent(float x, float y, boolean isLast) {
        if (!isMoveXAction && !isMoveYAction) {
            return true;
        }

        if (powerStatus != POWER_STATUS_ON) {
            return true;
        }

        if (circleProgressView.isStrokeVisible()) {
            return handleLightValueMoveEvent(x, y, isLast);
        }

        if (modeStatus == MODE_COLORT_SELECT) {
            if (singleCMode) {
                return handleSingleCMoveEvent(x, y, isLast);
            }

            return handleColdValueMoveEvent(x, y, isLast);
        } else if (modeStatus == MODE_RGB_SELECT) {
            return handleRGBValueMoveEvent(x, y, isLast);
        }

        return true;
    }

    /**
     * 在控制区域滑动后抬起时调用
     */
    private boolean handleOutCtrlAreaUpEvent() {
        if (!isMoveXAction && !isMoveYAction) {
            return true;
        }

        if (powerStatus != POWER_STATUS_ON || panelClickListener == null) {
            return true;
        }

        if (circleProgressView.isStrokeVisible()) {
            lightValueChangeCallBack(true);
        } else if (modeStatus == MODE_COLORT_SELECT) {

            if (singleCMode) {
                if (lightValueChangeListener != null) {
                    lightValueChangeListener.onColdLightValueChange(this, innerVerticalProgress.getProgress(), true);
                }
            } else {
                panelClickListener.onChangeCtrlColdValue(this, colourTempValue, true);
            }

        } else if (modeStatus == MODE_RGB_SELECT) {
            panelClickListener.onCtrlRGBColor(this, rgbValue, true);
        }

        return true;
    }

    /**
     * Picks a colour at the point, moves the marker and thumb there without showing the ring, and
     * reports the colour as an intermediate or final value.
     */
    private boolean handleRGBValueMoveEvent(float x, float y, boolean isLast) {
        rgbValue = coordToColor(x, y);
        circleProgressView.setCoordPosition((int) x, (int) y, false);

        // 绘制当前颜色
        if (panelClickListener != null) {
            panelClickListener.onCtrlRGBColor(this, rgbValue, isLast);
        }

        return true;
    }

    /**
     * In single-slider mode, each move event whose vertical offset reaches the threshold steps the
     * slider by exactly one: up adds one, down takes one away. The offset is then measured again
     * from this point, so a fast 20 px drag in a single event still gives only one step.
     * setProgressNoAnim ignores out-of-range results, so the value stops at the ends.
     */
    private boolean handleSingleCMoveEvent(float x, float y, boolean isLast) {
        if (Math.abs(moveSpaceY) >= moveActionTrigSpace) {
            int progress = innerVerticalProgress.getProgress();
            if (moveSpaceY < 0) {
                progress++;
            } else {
                progress--;
            }

            innerVerticalProgress.setProgressNoAnim(progress);
            if (lightValueChangeListener != null) {
                coldLightValue = innerVerticalProgress.getProgress();
                lightValueChangeListener.onColdLightValueChange(this, innerVerticalProgress.getProgress(), isLast);
            }

            lastRecordY = y;
        }

        return true;
    }

    /**
     * Creates the children: an AbsoluteLayout holding the marker view, and the brightness slider.
     * The slider's changes go to the RGB or temperature store according to the mode at that
     * moment, and only while a light listener is set.
     */
    private void init(Context context, AttributeSet atts) {
        ctrlAreaLayout = new AbsoluteLayout(context);
        circleProgressView = new CircleProgressView(context);
        innerVerticalProgress = new InnerVerticalProgress(context);
        innerVerticalProgress.setProgressChangeListener(new OnProgressChangeListener() {

            @Override
            public void progressChangeListener(int progress, boolean immediately) {
                if (lightValueChangeListener != null) {
                    if (modeStatus == MODE_RGB_SELECT) {
                        rgbLightValue = progress;
                        lightValueChangeListener.onRGBLightValueChange(RFLightPanelView.this, progress, immediately);
                    } else {
                        coldLightValue = progress;
                        lightValueChangeListener.onColdLightValueChange(RFLightPanelView.this, progress, immediately);
                    }
                }
            }
        });

        // The AbsoluteLayout is added first and the slider second, so the slider is drawn above
        // it; while the slider is visible, touches over it go to the slider and never reach this
        // view's onTouchEvent.
        addView(ctrlAreaLayout, -1, -1);
        addView(innerVerticalProgress);
        ctrlAreaLayout.addView(circleProgressView);

        //绘制区域
        rectTitle = new Rect();
        rectTouchCtrl = new Rect();
        rectTouchPanel = new Rect();
        rectPanelPower = new Rect();
        rectPanelMode = new Rect();
        rectPanelLeft = new Rect();
        rectPanelModeTouch = new Rect();
        rectPanelLeftTouch = new Rect();
        rectPanelLeftCenter = new Rect();
        rectPanelLeftCenterTouch = new Rect();
        rectPanelRightCenter = new Rect();
        rectPanelRightCenterTouch = new Rect();
        rectTouchTab = new Rect();
        rectModeAction1 = new Rect();
        rectModeAction2 = new Rect();
        rectModeAction3 = new Rect();
        rectModeAction4 = new Rect();
        rectModeActionSelected1 = new RectF();
        rectModeActionSelected2 = new RectF();
        rectModeActionSelected3 = new RectF();
        rectModeActionSelected4 = new RectF();
        rectTab = new Rect();

        Resources res = getResources();
        // Converts each dp value to pixels in place, rounding to the nearest pixel: at density 3,
        // the 72 dp panel height becomes 216 px.
        float scale = res.getDisplayMetrics().density;
        moveTrigProgressSpace = (int) (moveTrigProgressSpace * scale + 0.5f);
        moveActionTrigSpace = (int) (moveActionTrigSpace * scale + 0.5f);
        modeAreaWidth = (int) (modeAreaWidth * scale + 0.5f);
        modeMarginTop = (int) (modeMarginTop * scale + 0.5f);
        modeTxtSize = (int) (modeTxtSize * scale + 0.5f);
        modePointMarginTop = (int) (modePointMarginTop * scale + 0.5f);
        modePointRadius = (int) (modePointRadius * scale + 0.5f);

        touchPanelHeight = (int) (touchPanelHeight * scale + 0.5f);
        touchPanelPowerHeight = (int) (touchPanelPowerHeight * scale + 0.5f);
        touchPanelModeHeight = (int) (touchPanelModeHeight * scale + 0.5f);
        touchModeHeight = (int) (touchModeHeight * scale + 0.5f);
        touchPanelModeRightMargin = (int) (touchPanelModeRightMargin * scale + 0.5f);
        rectPanelBtnOffset = (int) (rectPanelBtnOffset * scale + 0.5f);
        ringSize = (int) (ringSize * scale + 0.5f);
        shadowSize = (int) (shadowSize * scale + 0.5f);

        mProgressViewWitdh = (int) (mProgressViewWitdh * scale + 0.5f);
        mProgressViewHeight = (int) (mProgressViewHeight * scale + 0.5f);

        mModeActionSelectedRectWidth = (int) (mModeActionSelectedRectWidth * scale + 0.5f);
        mModeActionSelectedRectHeight = (int) (mModeActionSelectedRectHeight * scale + 0.5f);
        mActionMargin = (int) (mActionMargin * scale + 0.5f);

        powerBmp = res.getDrawable(R.drawable.lede_power_switch_on);
        modeColortBmp = res.getDrawable(R.drawable.lede_colort_mode);
        modeRGBBmp = res.getDrawable(R.drawable.lede_rgb_mode);
        modeLightBmp = res.getDrawable(R.drawable.lede_light_mode);

        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setColor(0xFFFFFFFF);
        centerPaint.setStyle(Paint.Style.FILL);

        statusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        statusPaint.setColor(0xFFFFFFFF);
        statusPaint.setAlpha(pressedAlpha);
        statusPaint.setStyle(Paint.Style.FILL);

        colorPointThumb = getResources().getDrawable(R.drawable.lede_pickture_color_pick_thumb);
        colorPointRect = new Rect();
        colorPointX = (int) (colorPointX * scale + 0.5f);
        colorPointY = (int) (colorPointY * scale + 0.5f);
        displayPointX = (int) (displayPointX * scale + 0.5f);
        displayPointY = (int) (displayPointY * scale + 0.5f);
        displayRadius = (int) (displayRadius * scale + 0.5f);
        thumbOffset = (int) (thumbOffset * scale + 0.5f);
        // Bounds of the picker thumb drawable at 60 × 105 dp; moveToCenterPoint only moves this
        // rectangle and never changes its size.
        colorPointRect.set(0, 0, (int)(60 * scale + 0.5f), (int)(105 * scale + 0.5f));
    }

    /**
     * Lays out the regions from top to bottom: title, colour area, button panel, label row and
     * bottom tab, which is 0 tall in full-screen mode. Example: height 1600 with a 150 px title, a
     * 150 px tab, a 165 px label row and a 216 px panel puts the panel at 1069 to 1234 and the
     * colour area at 150 to 1069. It also rebuilds the shaders and paints, so a width or height of
     * 0 would leave them null.
     */
    private void initStaticData() {
        if (width == 0 || height == 0) {
            Log.d(TAG, "error view size, width=" + width + ",height=" + height);
            return;
        }

        // The ring's drawing rectangle depends on ringSize, so it is set before any ring is drawn.
        circleProgressView.initData();
        int topSize = getResources().getDimensionPixelSize(R.dimen.custom_title_size);
        int bottomSize = getResources().getDimensionPixelSize(R.dimen.custom_tab_size);
        bottomSize = isFullScreen ? 0 : bottomSize;

        rectTitle.set(0, 0, width, topSize);

        rectTouchPanel.set(0, height - bottomSize - touchModeHeight - touchPanelHeight,
                width, height - bottomSize - touchModeHeight);
        rectTouchCtrl.set(0, topSize, width, rectTouchPanel.top);
        rectTouchTab.set(0, rectTouchPanel.bottom, width, height - bottomSize);
        rectTab.set(0, rectTouchTab.bottom, width, height);

        int offset = touchPanelPowerHeight / 2;
        rectPanelPower.set(rectTouchPanel.centerX() - offset, rectTouchPanel.centerY() - offset,
                rectTouchPanel.centerX() + offset, rectTouchPanel.centerY() + offset);

        // The mode button sits touchPanelModeRightMargin from the right edge, the left button
        // mirrors it, and each centre button sits halfway between the panel centre and the
        // matching side button; all four are squares of touchPanelModeHeight.
        offset = touchPanelModeHeight / 2;
        rectPanelMode.set(rectTouchPanel.right - touchPanelModeHeight - touchPanelModeRightMargin,
                rectTouchPanel.centerY() - offset,
                rectTouchPanel.right - touchPanelModeRightMargin,
                rectTouchPanel.centerY() + offset);
        rectPanelLeft.set(rectTouchPanel.left + touchPanelModeRightMargin,
                rectPanelMode.top,
                rectTouchPanel.left + touchPanelModeRightMargin + touchPanelModeHeight,
                rectPanelMode.bottom);
        int leftCenter = (rectTouchPanel.centerX() + rectPanelLeft.centerX()) / 2;
        int rightCenter = (rectTouchPanel.centerX() + rectPanelMode.centerX()) / 2;
        rectPanelLeftCenter.set(leftCenter - offset, rectPanelMode.top, leftCenter + offset, rectPanelMode.bottom);
        rectPanelRightCenter.set(rightCenter - offset, rectPanelMode.top, rightCenter + offset, rectPanelMode.bottom);
        // Touch rectangles extend each button by rectPanelBtnOffset on every side; they serve both
        // hit-testing and the pressed circle.
        rectPanelModeTouch.set(rectPanelMode.left - rectPanelBtnOffset,
                rectPanelMode.top - rectPanelBtnOffset,
                rectPanelMode.right + rectPanelBtnOffset,
                rectPanelMode.bottom + rectPanelBtnOffset);
        rectPanelLeftTouch.set(rectPanelLeft.left - rectPanelBtnOffset,
                rectPanelLeft.top - rectPanelBtnOffset,
                rectPanelLeft.right + rectPanelBtnOffset,
                rectPanelLeft.bottom + rectPanelBtnOffset);
        rectPanelLeftCenterTouch.set(rectPanelLeftCenter.left - rectPanelBtnOffset,
                rectPanelLeftCenter.top - rectPanelBtnOffset,
                rectPanelLeftCenter.right + rectPanelBtnOffset,
                rectPanelLeftCenter.bottom + rectPanelBtnOffset);
        rectPanelRightCenterTouch.set(rectPanelRightCenter.left - rectPanelBtnOffset,
                rectPanelRightCenter.top - rectPanelBtnOffset,
                rectPanelRightCenter.right + rectPanelBtnOffset,
                rectPanelRightCenter.bottom + rectPanelBtnOffset);

        rectModeAction1.set(0, rectTouchTab.top, modeAreaWidth, rectTouchTab.bottom);
        rectModeAction2.set(rectTouchTab.centerX() - modeAreaWidth / 2, rectTouchTab.top,
                rectTouchTab.centerX() + modeAreaWidth / 2, rectTouchTab.bottom);
        rectModeAction3.set(rectTouchTab.right - modeAreaWidth, rectTouchTab.top, rectTouchTab.right, rectTouchTab.bottom);

        int vTop = rectModeAction1.top + (rectModeAction1.height() - mModeActionSelectedRectHeight) / 2;
        int vBottom = rectModeAction1.bottom - (rectModeAction1.height() - mModeActionSelectedRectHeight) / 2;
        int dValue = mModeActionSelectedRectWidth / 2;
        rectModeActionSelected1.set(rectModeAction1.centerX() - dValue, vTop, rectModeAction1.centerX() + dValue, vBottom);
        rectModeActionSelected2.set(rectModeAction2.centerX() - dValue, vTop, rectModeAction2.centerX() + dValue, vBottom);
        rectModeActionSelected3.set(rectModeAction3.centerX() - dValue, vTop, rectModeAction3.centerX() + dValue, vBottom);

        dValue = ringSize / 2;
        rectFSelectColorArea = new RectF(rectTouchCtrl.centerX() - dValue,
                rectTouchCtrl.centerY() - dValue, rectTouchCtrl.centerX() + dValue,
                rectTouchCtrl.centerY() + dValue);
        // Local value that hides the field of the same name. In single-slider mode the gradient
        // starts at 30% of the height instead of under the title.
        int topPadding = singleCMode ? (int) (height * 0.3f) : topSize;
        lightShader = new LinearGradient(0, topPadding, 0, height - bottomSize,
                linearShaderTopColor, linearShaderBottomColor, Shader.TileMode.CLAMP);
        rgbShader = new SweepGradient(rectTouchCtrl.centerX(), rectTouchCtrl.centerY(), buildHueColorArray(), null);

        // 40% of the smaller side: a 1080 × 1920 view gives 432 px.
        whiteAreaRadius = (int) Math.min(0.4f * width, 0.4f * height);
        whiteAlphaShader = new RadialGradient(rectTouchCtrl.centerX(), rectTouchCtrl.centerY(),
                whiteAreaRadius, 0xFFFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP);
        lightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lightPaint.setShader(lightShader);
        rgbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rgbPaint.setShader(rgbShader);
        whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        whitePaint.setShader(whiteAlphaShader);

        txtPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        txtPaint.setTextSize(modeTxtSize);
        txtPaint.setTextAlign(Paint.Align.CENTER);

        // 文字起始位置Y
        actionDrawTxtStartY = rectTouchTab.top + modeMarginTop;
        initTxtRect();
        // 文本下点的位置y
        actionPointStartY = actionDrawTxtStartY + modeTxtSize +
                modePointMarginTop + modePointRadius;

        // The marker view's size includes the shadow padding. Its y is relative to the
        // AbsoluteLayout, which onLayout places at the top of the colour area, hence the
        // subtraction.
        cpvLayoutParem = new AbsoluteLayout.LayoutParams((ringSize + shadowSize * 2),
                (ringSize + shadowSize * 2),
                (int) (rectFSelectColorArea.left - shadowSize),
                (int) (rectFSelectColorArea.top - shadowSize - rectTouchCtrl.top));
        circleProgressView.setLayoutParams(cpvLayoutParem);

        if (isPickColorOnly) {
            // Runs after the shaders and touch rectangles are built, so only later hit-testing and
            // coordinate mapping see the taller colour area.
            rectTouchCtrl.bottom = rectTab.bottom;
        }
    }

    /**
     * Centres the label baseline in the row with (top + bottom − metrics.bottom − metrics.top) / 2
     * and sizes every pill to the widest of the first three labels plus margins. It returns at
     * once before the first measure, which lets setQuickCtrlDesc run early; initStaticData calls
     * it again once sizes exist.
     */
    private void initTxtRect() {

        if (width == 0 || height == 0) {
            return;
        }

        Paint.FontMetricsInt fontMetrics = txtPaint.getFontMetricsInt();
        actionDrawTxtStartY  = (rectModeAction1.top + rectModeAction1.bottom - fontMetrics.bottom - fontMetrics.top) / 2;

        int txtWidth1 = TextUtils.isEmpty(modeActionTxt1) ? 0 : (int) txtPaint.measureText(modeActionTxt1);
        int txtWidth2 = TextUtils.isEmpty(modeActionTxt2) ? 0 : (int) txtPaint.measureText(modeActionTxt2);
        int txtWidth3 = TextUtils.isEmpty(modeActionTxt3) ? 0 : (int) txtPaint.measureText(modeActionTxt3);
        int txtWidth4 = TextUtils.isEmpty(modeActionTxt4) ? 0 : (int) txtPaint.measureText(modeActionTxt4);

        mModeActionSelectedRectWidth = Math.max(Math.max(txtWidth1, txtWidth2), txtWidth3) + mActionMargin * 2;
        int drawRectWidthDiv2 = mModeActionSelectedRectWidth / 2;

        // With a fourth label, slot 4 takes over the right-hand slot, and slots 2 and 3 move to
        // one-third steps of the distance between the first and right slots, counted from the left
        // button's centre.
        if (txtWidth4 != 0) {
            // 修改文本显示区域位置
            rectModeAction3.set(rectTouchTab.right - modeAreaWidth, rectTouchTab.top, rectTouchTab.right, rectTouchTab.bottom);
            rectModeActionSelected4.set(rectModeActionSelected3);
            rectModeAction4.set(rectModeAction3);

            int center2 = rectPanelLeft.centerX();

            center2 += (rectModeAction3.centerX() - rectModeAction1.centerX()) / 3;
            int center3 = center2;
            center3 += (rectModeAction3.centerX() - rectModeAction1.centerX()) / 3;
            rectModeAction2.left = center2 - modeAreaWidth / 2;
            rectModeAction2.right = center2 + modeAreaWidth / 2;
            rectModeAction3.left = center3 - modeAreaWidth / 2;
            rectModeAction3.right = center3 + modeAreaWidth / 2;
        }

        rectModeActionSelected1.left = rectModeAction1.centerX() - drawRectWidthDiv2;
        rectModeActionSelected1.right = rectModeAction1.centerX() + drawRectWidthDiv2;
        // 选中底框
        rectModeActionSelected2.left = rectModeAction2.centerX() - drawRectWidthDiv2;
        rectModeActionSelected2.right = rectModeAction2.centerX() + drawRectWidthDiv2;
        rectModeActionSelected3.left = rectModeAction3.centerX() - drawRectWidthDiv2;
        rectModeActionSelected3.right = rectModeAction3.centerX() + drawRectWidthDiv2;
        rectModeActionSelected4.left = rectModeAction4.centerX() - drawRectWidthDiv2;
        rectModeActionSelected4.right = rectModeAction4.centerX() + drawRectWidthDiv2;

        action1TxtStartX = rectModeAction1.centerX() - txtWidth1 / 2;
        action2TxtStartX = rectModeAction2.centerX() - txtWidth2 / 2;
        action3TxtStartX = rectModeAction3.centerX() - txtWidth3 / 2;
        action4TxtStartX = rectModeAction4.centerX() - txtWidth4 / 2;
    }

    /**
     * Returns false, so the long-press timer is never posted, drawAreaTab draws pills, and the
     * light-value setters leave the ring angle alone.
     */
    private boolean isSupportLongTouchSetLight() {
        return false;
    }

    /**
     * Reports the current brightness to the listener that matches the mode. In custom or NA mode,
     * or with no light listener, the click listener's onLightValueChange receives lightValue.
     */
    private void lightValueChangeCallBack(boolean isLast) {
        if (lightValueChangeListener != null) {
            if (modeStatus == MODE_COLORT_SELECT) {
                lightValueChangeListener.onColdLightValueChange(this, getColdLightValue(), isLast);
            } else if (modeStatus == MODE_RGB_SELECT) {
                lightValueChangeListener.onRGBLightValueChange(this, getRGBLightValue(), isLast);
            } else {
                if (panelClickListener != null) {
                    panelClickListener.onLightValueChange(this, getLightValue(), isLast);
                }
            }

        } else if (panelClickListener != null) {
            panelClickListener.onLightValueChange(this, getLightValue(), isLast);
        }
    }

    /**
     * During a drag that began on a button, the pressed look stays only while the finger remains
     * inside one of the four enlarged button rectangles.
     */
    private boolean moveCanTouchArea(int x, int y) {
        return rectPanelLeftTouch.contains(x, y) || rectPanelModeTouch.contains(x, y)
                || rectPanelLeftCenterTouch.contains(x, y) || rectPanelRightCenterTouch.contains(x, y);
    }

    /**
     * Keeps y at least thumbOffset inside the top and bottom of the colour area, stores the point
     * as the rotation pivot, and shifts the thumb so its tip (colorPointX, colorPointY) lands on
     * it; x is not clamped.
     */
    private void moveToCenterPoint(int x, int y) {
        int ty = 0;
        if (y < rectTouchCtrl.top + thumbOffset) {
            ty = rectTouchCtrl.top + thumbOffset;
        } else if (y > rectTouchCtrl.bottom - thumbOffset) {
            ty = rectTouchCtrl.bottom - thumbOffset;
        } else {
            ty = y;
        }

        lastPointX = x;
        lastPointY = ty;

        ty = ty - colorPointY;
        int tx = x - colorPointX;
        colorPointRect.offsetTo(tx, ty);
    }

    /**
     * Places the marker from the stored values, reversing the touch mappings. For temperature, y =
     * value / max × area height below the title. For RGB, the screen angle is 270 − hue degrees
     * and the radius is saturation × whiteAreaRadius: hue 0 gives an angle of 270, straight up,
     * and hue 90 gives 180, to the left. Custom mode centres the marker.
     */
    private void refreshCenterPoint() {
        if (modeStatus == MODE_COLORT_SELECT) {
            float f = colourTempValue * 1f / maxColourTempValue;
            float height = rectTouchCtrl.height();
            float x = rectTouchCtrl.centerX();
            int y = (int) (f * height);
            y = y + rectTitle.bottom;
            circleProgressView.setCoordPosition((int) x, y, false);
        } else if (modeStatus == MODE_RGB_SELECT) {

            int colorHSB = rgbValue;

            float[] hsb = new float[3];
            Color.colorToHSV(colorHSB, hsb);

            float satValue = hsb[1];
            float radius = whiteAreaRadius * satValue;

            float hueAngle = 270 - hsb[0];
            if (hueAngle < 0) {
                hueAngle += 360;
            }

            double angle = Math.toRadians(hueAngle);
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            float visibleRX = rectTouchCtrl.centerX();
            float visibleRY = rectTouchCtrl.centerY();
            visibleRX += cos * radius;
            visibleRY += sin * radius;

            circleProgressView.setCoordPosition((int) visibleRX, (int) visibleRY, false);
        } else if (modeStatus == MODE_CUSTOM_SELECT) {
            circleProgressView.setCoordPosition(rectTouchCtrl.centerX(), rectTouchCtrl.centerY(), false);
        }
        // 使能自动隐藏
        circleProgressView.setAutoDismiss(modeStatus != MODE_CUSTOM_SELECT);
        if (modeStatus == MODE_CUSTOM_SELECT) {
            circleProgressView.setProgressStrokeVisible(true);
        }
    }

    /**
     * A long press counts only for presses that began in the colour area and outside custom mode.
     */
    private boolean respLongTouchEvent() {
        // 自定义模式不响应长按进行滑动的作用
        return modeStatus != MODE_CUSTOM_SELECT && ((touchArea >> 5) & 1 & 1) == 1;
    }

    private void setCurLightValue(int value) {
        if (lightValueChangeListener != null) {
            if (modeStatus == MODE_COLORT_SELECT) {
                coldLightValue = value;
            } else if (modeStatus == MODE_RGB_SELECT) {
                rgbLightValue = value;
            } else {
                lightValue = value;
            }
        } else {
            lightValue = value;
        }
    }
    /**
     * 设置当前滑动值所在的Scale
     * @param scale 所在Scale
     */
    private void setScaleExtraMode(float scale){
        if(modeStatus == MODE_CUSTOM_SELECT){
            if(scale == LIGHT_SCALE_LIT)
                colourTempValueSelected = 0x01;
            else if(scale == LIGHT_SCALE_MOD)
                colourTempValueSelected = 0x02;
            else if(scale == LIGHT_SCALE_BIG)
                colourTempValueSelected = 0x04;
            else
                colourTempValueSelected = 0;
        }
    }

    /**
     * Applies a tap in the colour area as a final value. The RGB branch calls the click listener
     * without a null check; its only caller, handleClickEvent, has already returned when that
     * listener is null.
     */
    private boolean touchCtrlPanelUp(float x, float y) {
        if (powerStatus != POWER_STATUS_ON) {
            return true;
        }

        if (modeStatus == MODE_COLORT_SELECT) {
            return handleColdValueMoveEvent(x, y, true);
        } else if (modeStatus == MODE_RGB_SELECT) {
            rgbValue = coordToColor(x, y);
            circleProgressView.setCoordPosition((int) x, (int) y, false);

            // 绘制当前颜色
            panelClickListener.onCtrlRGBColor(this, rgbValue, true);
        } else if (modeStatus == MODE_CUSTOM_SELECT) {
            return handleColdValueMoveEvent(x, y, true);
        } else {
            Log.e(TAG, "error panel, modeStatus is " + modeStatus);
            return false;
        }

        return true;
    }

    /**
     * Tests the regions in a fixed order and sets one bit for the first match. The enlarged button
     * rectangles come before the colour area, so any overlap goes to the button. The title and the
     * bottom tab give 0, which makes onTouchEvent decline the gesture.
     */
    private int touchDownArea(int x, int y) {
        int area = 0;
        if (rectPanelLeftCenterTouch.contains(x, y)) {     // 左中控制区域
            area = 1<<7;
        } else if (rectPanelRightCenterTouch.contains(x, y)) {
            area = 1<<8;
        } else if (rectPanelLeftTouch.contains(x, y)) {
            area = 1<<6;
        } else if (rectTouchCtrl.contains(x, y)) {
            area = 1<<5;
        } else if (rectPanelPower.contains(x, y)) {
            area = 1<<3;
        } else if (rectPanelModeTouch.contains(x, y)) {
            area = 1<<4;
        } else if (rectModeAction1.contains(x, y)) {
            area = 1<<0;
        } else if (rectModeAction2.contains(x, y)) {
            area = 1<<1;
        } else if (rectModeAction3.contains(x, y)) {
            area = 1<<2;
        } else if (rectModeAction4.contains(x, y)) {
            area = 1<<9;
        } else if (rectTitle.contains(x, y)) {
        } else if (rectTab.contains(x, y)) {
        }

        return area;
    }

    /**
     * Draws the panel here because a ViewGroup skips onDraw by default; calling super afterwards
     * puts the marker and slider on top.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        drawPanelView(canvas);

        super.dispatchDraw(canvas);
    }

    public int getColdLightValue() {
        return coldLightValue < minLightValueOffset ? minLightValueOffset : coldLightValue;
    }

    /**
     * Converts a label bit mask to a colour temperature: exactly 0x01 gives 0, bit 1 gives 50% and
     * bit 2 gives 100% of maxColourTempValue, checked in that order. Example with a maximum of
     * 100: 0x02 gives 50, and 0 matches nothing, so the ratio stays −1 and the result is −100.
     */
    public int getColdValueScale(int coldValue) {
        float ratio = -1;

        if (coldValue == 0x01) {
            ratio = 0.0f;
        } else  if ((coldValue >> 1 & 0x01) == 0x01){
            ratio = LIGHT_SCALE_MOD;
        } else  if ((coldValue >> 2 & 0x01) == 0x01){
            ratio = LIGHT_SCALE_BIG;
        }

        return (int) (ratio * maxColourTempValue);
    }
    /**
     * 获得色温值对应的快捷模式位
     * @param coldValue 色温值
     * @return 快捷模式位
     */
    public int getColdValuesToMode(int coldValue){
        if(coldValue == 0)
            return 0x01;
        else if(coldValue == 50)
            return 0x02;
        else if(coldValue == 100)
            return 0x04;
        else
            return 0;
    }

    public int getColourTempValue() {
        return colourTempValue;
    }

    public int getColourTempValueSelected() {
        return colourTempValueSelected;
    }

    public Drawable getLeftModeDrawable() {
        return modeLeftBmp;
    }

    public int getLightValue() {
        return lightValue < minLightValueOffset ? minLightValueOffset : lightValue;
    }

    public OnLightValueChangeListener getLightValueChangeListener() {
        return lightValueChangeListener;
    }

    /**
     * Like getColdValueScale but for brightness, with the first bit giving 20%. With a maximum of
     * 100: 0x01 gives 20, 0x03 gives 50 because bit 1 is checked before bit 2, and 0 gives −100.
     */
    public int getLightValueScale(int value) {
        float ratio = -1;

        if (value == 0x01) {
            ratio = LIGHT_SCALE_LIT;
        } else  if ((value >> 1 & 0x01) == 0x01){
            ratio = LIGHT_SCALE_MOD;
        } else  if ((value >> 2 & 0x01) == 0x01){
            ratio = LIGHT_SCALE_BIG;
        }

        return (int) (ratio * maxLightValue);
    }

    public int getMaxColourTempValue() {
        return maxColourTempValue;
    }

    public int getMaxLightValue() {
        return maxLightValue;
    }

    public int getModeStatus() {
        return modeStatus;
    }

    public boolean getOnoffStatus() {
        return powerStatus == POWER_STATUS_ON;
    }

    public LightPanelClickListener getPanelClickListener() {
        return panelClickListener;
    }

    public int getPowerStatus() {
        return powerStatus;
    }

    public int getRGBLightValue() {
        return rgbLightValue < minLightValueOffset ? minLightValueOffset : rgbLightValue;
    }

    public int getRgbValue() {
        return rgbValue;
    }

    public Drawable getRightModeDrawable() {
        return modeRightBmp;
    }

    /**
     * The slider is measured three base widths wide and laid out centred over the left button,
     * bottom-aligned with the colour area; every other child, here the AbsoluteLayout, fills the
     * colour area exactly.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int width;
            int height;
            if (child instanceof InnerVerticalProgress) {
                width = 3 * mProgressViewWitdh;
                height = mProgressViewHeight;
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

                width = (int) (mProgressViewWitdh * 1.5f);
                child.layout(rectPanelLeft.centerX() - width, rectTouchCtrl.bottom - mProgressViewHeight,
                        rectPanelLeft.centerX() + width, rectTouchCtrl.bottom);
            } else {
                width = rectTouchCtrl.width();
                height = rectTouchCtrl.height();

                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
                child.layout(rectTouchCtrl.left, rectTouchCtrl.top, rectTouchCtrl.right, rectTouchCtrl.bottom);
            }
        }
    }

    /**
     * Takes the spec sizes whatever their mode and rebuilds the layout only when they differ from
     * the stored ones, so each size change causes exactly one initStaticData.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 界面尺寸发生变化时重新初始化静态宽高数据
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        if (w != width || h != height) {
            width = w;
            height = h;
            initStaticData();
        }
    }

    /**
     * Declines every event when there is no parent. Each event finishes with invalidate, so the
     * pressed state and any changed values redraw at once.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = false;
        ViewParent viewGroup = this.getParent();
        if (null == viewGroup) {
            return ret;
        }

        float x = event.getX();
        float y = event.getY();
        int action = event.getAction();
        printX = x;
        printY = y;
        printAction = action;
        switch(action){

            case MotionEvent.ACTION_DOWN:{
                clearTouchTempData();

                touchDownX = x;
                touchDownY = y;

                lastRecordX = x;
                lastRecordY = y;

                // A touch in a known area claims the gesture and stops the parent from
                // intercepting it; a touch elsewhere returns false, so the rest of that gesture is
                // not delivered here.
                touchArea = touchDownArea((int)x, (int)y);
                curTouchState = PREESED;

                if (isSupportLongTouchSetLight()) {
                    // 长按
                    if (respLongTouchEvent()) {
                        touchHandle.removeCallbacks(longTouch);
                        touchHandle.postDelayed(longTouch, 600);
                    }
                }

                if(touchArea != 0){
                    ret = true;
                    viewGroup.requestDisallowInterceptTouchEvent(true);
                }else {
                    ret = false;
                    viewGroup.requestDisallowInterceptTouchEvent(false);
                }
                break;
            }

            case MotionEvent.ACTION_MOVE:{

                if (isUnusedEvent) {
                    return true;
                }

                // Drags that did not start in the colour area change nothing; they only clear the
                // pressed look once the finger leaves every button.
                if (((touchArea >> 5) & 1) != 1) {
                    if (curTouchState == PREESED && !moveCanTouchArea((int) x, (int) y)) {
                        curTouchState = _NA;
                        invalidate();
                    }
                    return false;
                }

                moveSpaceX = x - lastRecordX;
                moveSpaceY = y - lastRecordY;

                isMoveXAction = isMoveXAction ? isMoveXAction : (Math.abs(moveSpaceX) >= moveActionTrigSpace);
                isMoveYAction = isMoveYAction ? isMoveYAction : (Math.abs(moveSpaceY) >= moveActionTrigSpace);

                // Only y is clamped to the colour area, so a drag past its top or bottom keeps
                // working at the edge value.
                if (!rectTouchCtrl.contains((int)x, (int)y)) {
                    if (y < rectTouchCtrl.top) {
                        y = rectTouchCtrl.top * 1.0f;
                    } else if (y > rectTouchCtrl.bottom) {
                        y = rectTouchCtrl.bottom;
                    }
                }

                // The first real movement cancels any pending long press, since a drag takes
                // priority over it.
                if (isMoveXAction || isMoveYAction) {
                    touchHandle.removeCallbacks(longTouch); // 解除长按事件监听
                    handleMoveEvent(x, y, false);
                }

                ret = true;
                break;
            }


            case MotionEvent.ACTION_CANCEL:
                curTouchState = _NA;
                touchHandle.removeCallbacks(longTouch);
                viewGroup.requestDisallowInterceptTouchEvent(true);
                break;

            case MotionEvent.ACTION_UP: {
                if(!isUnusedEvent){
                    int action1 = touchDownArea((int)x, (int)y);

                    // A release counts as a tap if no drag latched, or if the press began outside
                    // the colour area, and only when it lands in the same area as the press. A
                    // drag in the colour area instead sends its final value.
                    if ((!isMoveXAction && !isMoveYAction) || ((touchArea >> 5) & 1) != 1) {
                        if (action1 != 0 && action1 == touchArea) {
                            ret = handleClickEvent(x, y);
                        }
                    } else {
                        ret = handleOutCtrlAreaUpEvent();
                    }
                }

                clearTouchTempData();
                curTouchState = _NA;
                touchHandle.removeCallbacks(longTouch);
                viewGroup.requestDisallowInterceptTouchEvent(true);
                break;
            }
        }
        invalidate();

        return ret;
    }

    /**
     * Posts refreshView onto the marker view's queue, so the refresh waits until the views can run
     * queued work, such as after layout.
     */
    public void postRefreshView() {
        circleProgressView.post(postRefreshRunnable);
    }

    /**
     * Does nothing before the first layout, while lightShader is still null. Otherwise it moves
     * the marker and sends the current mode's brightness back to the slider.
     */
    public void refreshView() {
        if (lightShader == null) {
            return;
        }

        refreshCenterPoint();
        if (lightValueChangeListener != null) {
            if (modeStatus == MODE_COLORT_SELECT)
                setColdLightValue(coldLightValue);
            else if (modeStatus == MODE_RGB_SELECT)
                setRGBLightValue(rgbLightValue);

        }

        invalidate();
    }

    /**
     * Stores a value only within 0..maxLightValue, raised to minLightValueOffset if needed.
     * Outside RGB mode the slider then shows the stored value; the slider ignores values outside
     * its own 1..100 range and any update while it is being touched.
     */
    public void setColdLightValue(int coldLightValue) {
        float progessScale = coldLightValue * 1f / maxLightValue;
        if (progessScale >= 0 && progessScale <= 1) {
            this.coldLightValue = coldLightValue < minLightValueOffset ? minLightValueOffset : coldLightValue;

            if (isSupportLongTouchSetLight()) {
                int progress = (int) (360 * progessScale);
                circleProgressView.setProgressAngle(progress, false);
            }
        }

        if (modeStatus != MODE_RGB_SELECT) {
            innerVerticalProgress.setProgress(this.coldLightValue);
        }
    }

    /**
     * Only redraws; the marker moves on the next refreshView.
     */
    public void setColourTempValue(int colourTempValue) {
        this.colourTempValue = colourTempValue;

        invalidate();
    }

    public void setColourTempValueSelected(int colourTempValueSelected) {
        this.colourTempValueSelected = colourTempValueSelected;
        invalidate();
    }

    /**
     * Read by initStaticData, so it takes effect at the next size change.
     */
    public void setFullScreenEnable(boolean isFullScreen) {
        this.isFullScreen = isFullScreen;
    }

    public void setInnerProgressAutoDismissEnable(boolean isEnable) {
        innerVerticalProgress.setAutoDismiss(isEnable);
    }

    /**
     * Shows the slider if it is GONE and hides it otherwise.
     */
    public void setInnerProgressOpposed() {
        boolean visible = innerVerticalProgress.getVisibility() == View.GONE;
        setInnerProgressVisible(visible);
    }

    public void setInnerProgressVisible(boolean visible) {
        innerVerticalProgress.setProgressVisible(visible);
    }

    public void setLeftCenterDrawable(Drawable bmp) {
        modeLeftCenterBmp = bmp;
    }

    public void setLeftModeDrawable(Drawable bmp) {
        modeLeftBmp = bmp;
    }

    /**
     * Besides storing the value, it updates the custom-mode label bits through setScaleExtraMode.
     */
    public void setLightValue(int lightValue) {
        float progessScale = lightValue * 1f / maxLightValue;
        if (progessScale >= 0 && progessScale <= 1) {
            setScaleExtraMode(progessScale);
            this.lightValue = lightValue < minLightValueOffset ? minLightValueOffset : lightValue;

            if (isSupportLongTouchSetLight()) {
                int progress = (int) (360 * progessScale);
                circleProgressView.setProgressAngle(progress, false);
            }
        }
    }

    public void setMaxColourTempValue(int maxColourTempValue) {
        this.maxColourTempValue = maxColourTempValue;
    }

    public void setMaxLightValue(int maxLightValue) {
        this.maxLightValue = maxLightValue;
    }

    public void setMinLightValueOffset(int minLightValueOffset) {
        this.minLightValueOffset = minLightValueOffset;
    }

    /**
     * Changes the mode and sends that mode's brightness to the slider; it does not move the
     * marker, which refreshView does.
     */
    public void setModeStatus(int modeStatus) {
        if (this.modeStatus == modeStatus) {
            return;
        }

        this.modeStatus = modeStatus;

        int curValue = modeStatus == MODE_RGB_SELECT ? rgbLightValue : coldLightValue;
        innerVerticalProgress.setProgress(curValue);

        invalidate();
    }

    public void setOnLightValueChangeListener(OnLightValueChangeListener lightValueChangeListener) {
        this.lightValueChangeListener = lightValueChangeListener;
    }

    public void setPanelClickListener(LightPanelClickListener panelClickListener) {
        this.panelClickListener = panelClickListener;
    }

    public void setPickColorOnly(boolean isPickColorOnly) {

    }

    public void setPickerTopPadding(int topPadding) {
        this.topPadding = topPadding;
    }

    public void setPowerStatus(boolean on) {
        setPowerStatus(on ? POWER_STATUS_ON : POWER_STATUS_OFF );
    }

    /**
     * Returns early for an unchanged status; any change refreshes the marker and slider.
     */
    public void setPowerStatus(int powerStatus) {
        if (this.powerStatus == powerStatus) {
            return;
        }

        if (this.powerStatus != POWER_STATUS_ON && powerStatus == POWER_STATUS_ON && isSupportLongTouchSetLight()) {
            circleProgressView.setProgressStrokeVisible(true);
        }

        this.powerStatus = powerStatus;
        refreshView();
    }

    // 快捷控制文本
    private String modeActionTxt1;
    private String modeActionTxt2;
    private String modeActionTxt3;
    private String modeActionTxt4;

    /**
     * 设置显示快捷操作标签的文本
     */
    public void setQuickCtrlDesc(String action1, String action2, String action3) {
        modeActionTxt1 = action1;
        modeActionTxt2 = action2;
        modeActionTxt3 = action3;

        initTxtRect();
        invalidate();
    }

    /**
     * The fourth text is stored first so the initTxtRect call inside the three-argument form
     * already lays out four slots.
     */
    public void setQuickCtrlDesc(String action1, String action2, String action3, String action4) {
        modeActionTxt4 = action4;
        setQuickCtrlDesc(action1, action2, action3);
    }

    /**
     * Same rules as setColdLightValue, except that the slider is updated only in RGB mode.
     */
    public void setRGBLightValue(int rgbLightValue) {
        float progessScale = rgbLightValue * 1f / maxLightValue;
        if (progessScale >= 0 && progessScale <= 1) {
            this.rgbLightValue = rgbLightValue < minLightValueOffset ? minLightValueOffset : rgbLightValue;

            if (isSupportLongTouchSetLight()) {
                int progress = (int) (360 * progessScale);
                circleProgressView.setProgressAngle(progress, false);
            }
        }

        if (modeStatus == MODE_RGB_SELECT) {
            innerVerticalProgress.setProgress(this.rgbLightValue);
        }
    }

    /**
     * 设置当前色值,注意:不可设置黑色
     */
    public void setRgbValue(int rgbValue) {
        if (Color.alpha(rgbValue) < 255) {
            Log.e(TAG, "error alpha value!");
            return;
        }

        if (rgbValue == 0xFF000000) {
            Log.e(TAG, "not support black color!");
            rgbValue = 0xFFFFFFFF;
        }

        this.rgbValue = rgbValue;
        refreshView();
    }

    public void setRightCenterDrawable(Drawable bmp) {
        modeRightCenterBmp = bmp;
    }

    public void setRightModeDrawable(Drawable bmp) {
        modeRightBmp = bmp;
    }

    /**
     * Only the top colour of the gradient changes here; the shader is rebuilt in initStaticData,
     * at the next size change.
     */
    public void setSingleCMode(boolean isModify) {
        singleCMode = isModify;
        if (singleCMode) {
            linearShaderTopColor = 0xFFFFFFFF;
        }
    }

    public void setSwitchPanelListener(OnClickSwitchPanelStyleListener listener) {
        switchPanelListener = listener;
    }



    /**
     * Marker view placed at the picked point inside the AbsoluteLayout. It draws a centre ring
     * filled with the current colour and, while visible, a ring showing brightness. Showing the
     * ring starts an 8-second timer that hides it again when auto-dismiss is on; both views are
     * redrawn on every change.
     */
    private class CircleProgressView extends View {
        private static final int MAX_RPOGRESS_ANGLE = 360;
        private int ringStrokeSize = 8, centerShadowSize = 1;
        private int centerRingStrokeSize = 8;
        private float centerRingRadius = 9.5f;
        private int ringRadius = 36;
        private int ringStrokeBackgroudColor = 0x66000000;
        private int shadowColor = 0x33000000;
        private int ringStrokeColor = 0xFFFFFFFF;
        private boolean hideStroke = true;
        private boolean autoDismiss = true;
        private int currentArc = 0;
        private int delayTimeRun = 8000;
        private RectF circleRect;
        private Paint colorAreaPaint;
        private Handler postHandler;
        private Path arcPath;
        private Runnable hideStrokeRun;

        public CircleProgressView(Context context) {
            super(context);

            init(context);
        }

        /**
         * Draws a faint full circle, then the brightness arc from the top, counter-clockwise by
         * currentArc degrees (151 degrees for 42%). The translation keeps the thick stroke and its
         * shadow inside the view.
         */
        private void drawAngleProgress(Canvas canvas) {
            if (hideStroke || powerStatus != POWER_STATUS_ON) {
                return;
            }

            canvas.save();
            canvas.translate(shadowSize + ringStrokeSize / 2,
                    shadowSize + ringStrokeSize / 2);
            colorAreaPaint.setStyle(Paint.Style.STROKE);
            colorAreaPaint.setStrokeWidth(ringStrokeSize);
            colorAreaPaint.setShadowLayer(shadowSize, 0, 0, shadowColor);

            // 绘制背景
            colorAreaPaint.setColor(ringStrokeBackgroudColor);
            arcPath.reset();
            arcPath.addArc(circleRect, -90, MAX_RPOGRESS_ANGLE);
            canvas.drawPath(arcPath, colorAreaPaint);

            // 绘制比例
            colorAreaPaint.clearShadowLayer();
            colorAreaPaint.setColor(ringStrokeColor);
            arcPath.reset();
            arcPath.addArc(circleRect, -90, -currentArc);
            canvas.drawPath(arcPath, colorAreaPaint);
            colorAreaPaint.setPathEffect(null);

            canvas.restore();
        }

        /**
         * With power ON, draws a white ring whose inner dot shows rgbValue in RGB mode and white
         * otherwise; in NA or temperature mode the black placeholder is replaced by white. With
         * power off in custom mode it draws a plain filled white dot.
         */
        private void drawCenterRing(Canvas canvas) {
            if (powerStatus == POWER_STATUS_ON) {
                colorAreaPaint.setStyle(Paint.Style.STROKE);
                canvas.save();
                canvas.translate(cpvLayoutParem.width / 2, cpvLayoutParem.height / 2);
                colorAreaPaint.setColor(ringStrokeColor);
                colorAreaPaint.setShadowLayer(centerShadowSize, 1, centerShadowSize, shadowColor);
                colorAreaPaint.setStrokeWidth(centerRingStrokeSize);
                canvas.drawCircle(0, 0, centerRingRadius, colorAreaPaint);

                // 绘制内部圆
                int colorHSB = 0xFF000000; // NA模式等同黑色色值
                if (modeStatus == MODE_RGB_SELECT) {
                    colorHSB = rgbValue;
                    colorAreaPaint.setShadowLayer(centerShadowSize, -1, -1, shadowColor);
                } else if (modeStatus == MODE_CUSTOM_SELECT) {
                    colorAreaPaint.clearShadowLayer();
                    colorHSB = 0xFFFFFFFF;
                }

                colorAreaPaint.setColor(colorHSB == 0xFF000000 ? 0xFFFFFFFF : colorHSB);
                colorAreaPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(0, 0, centerRingRadius - centerRingStrokeSize/4, colorAreaPaint);
                canvas.restore();
            } else if (modeStatus == MODE_CUSTOM_SELECT) {
                canvas.save();
                canvas.translate(cpvLayoutParem.width / 2, cpvLayoutParem.height / 2);
                colorAreaPaint.setColor(0xFFFFFFFF);
                colorAreaPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                canvas.drawCircle(0, 0, centerRingRadius, colorAreaPaint);
                canvas.restore();
            }
        }

        /**
         * A software layer is needed because the shapes here use setShadowLayer, which
         * hardware-accelerated canvases do not render for shapes on older API levels.
         */
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        private void init(Context context) {
            if (Build.VERSION.SDK_INT >= 11) {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            colorAreaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            colorAreaPaint.setColor(0xFFFFFFFF);
            colorAreaPaint.setDither(true);
            colorAreaPaint.setStrokeJoin(Paint.Join.ROUND);
            colorAreaPaint.setStrokeCap(Paint.Cap.ROUND);
            postHandler = new Handler();
            hideStrokeRun = new Runnable() {

                @Override
                public void run() {
                    if (autoDismiss) {
                        hideStroke = true;
                        setProgressStrokeVisible(false);
                    }
                }
            };

            arcPath = new Path();

            float density = getResources().getDisplayMetrics().density;
            ringStrokeSize = (int) (ringStrokeSize * density + 0.5f);
            centerShadowSize = (int) (centerShadowSize * density + 0.5f);
            centerRingStrokeSize = (int) (centerRingStrokeSize * density + 0.5f);
            centerRingRadius = density * centerRingRadius;
            ringRadius = (int) (ringRadius * density + 0.5f);
        }

        public int getProgressAngle() {
            return currentArc;
        }

        /**
         * Shrinks the arc rectangle by the stroke width so the full stroke fits inside a ringSize
         * square.
         */
        public void initData() {
            circleRect = new RectF(0, 0,
                    (ringSize - this.ringStrokeSize),
                    (ringSize - this.ringStrokeSize));
        }

        public boolean isStrokeVisible() {
            return !hideStroke;
        }

        /**
         * Draws nothing in single-slider mode. In RGB mode the centre ring shows only with the
         * brightness ring, because the parent draws the picker thumb at other times.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (!singleCMode) {
                if (isStrokeVisible() || modeStatus != MODE_RGB_SELECT)
                    drawCenterRing(canvas);

                drawAngleProgress(canvas);
            }
        }

        public void setAutoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
        }

        /**
         * Moves the parent's thumb as well, and positions this view relative to the
         * AbsoluteLayout, whose top is rectTitle.bottom. With immediately false it only redraws
         * and leaves the ring's visibility as it is.
         */
        public void setCoordPosition(int x, int y, boolean immediately) {
            moveToCenterPoint(x, y);

            cpvLayoutParem.x = x - cpvLayoutParem.width / 2;
            cpvLayoutParem.y = y - cpvLayoutParem.height / 2 - rectTitle.bottom;
            setLayoutParams(cpvLayoutParem);
            setProgressStrokeVisible(immediately);
        }

        public void setProgressAngle(int arc, boolean immediately) {
            currentArc = arc < 0 ? 0 :
                    (arc > MAX_RPOGRESS_ANGLE ? MAX_RPOGRESS_ANGLE : arc);

            setProgressStrokeVisible(immediately);
        }

        /**
         * true shows the ring and restarts the 8-second hide timer; false only redraws and hides
         * nothing.
         */
        public void setProgressStrokeVisible(boolean immediately) {
            if (immediately) {
                hideStroke = false;
                postHandler.removeCallbacks(hideStrokeRun);
                postHandler.postDelayed(hideStrokeRun, delayTimeRun);
            }

            RFLightPanelView.this.invalidate();
            invalidate();
        }

        /**
         * Hiding through this method takes effect at once, because hideStroke is set directly.
         */
        public void setProgressVisibleImm(boolean isVisible) {
            hideStroke = !isVisible;
            setProgressStrokeVisible(isVisible);
        }
    }

    /**
     * Vertical brightness slider from 1 to 100. mThumbCoorY is the thumb's distance in pixels up
     * from the bottom of a 150 dp track. Dragging moves the thumb at half the finger speed and
     * reports every step change; releasing reports the final value with immediately=true, and the
     * view hides itself 5 s later when auto-dismiss is on.
     */
    public static class InnerVerticalProgress extends View {
        private int mWitdh, mHeight;
        private int mProWidth, mProHeight;
        private Paint mBgPaint = new Paint();
        private TextPaint mProTextPaint = new TextPaint();
        private Paint mPaint = new Paint();
        private int mTextBaseling;
        private int mProgress;
        private int mMaxProgress = 100;
        private int mMinProgress = 1;
        private float mDownY;
        private float mThumbCoorY = 50;
        private int mTouchSlop;
        private RectF mRectProgressBg = new RectF();
        private Rect mRectProText = new Rect();
        private Rect mRectProgressAra = new Rect();
        private Rect mRectThumb = new Rect();
        private int mProBgStroke = 1;
        private boolean mMoveAction;
        private int mThumbAnimCancelSpace = 3000;
        private int mAutoInVisibleSpace = 5000;
        private int mTrigSpace = 2;
        private boolean mAutoDismissEnabled;
        private boolean isTouchOn;
        private float mTrigFac = 0.5f;
        private final float mMaxThumScale = 1.6F;
        private float mThumScale = 1F;
        private ValueAnimator animThumbSize;

        public InnerVerticalProgress(Context context, AttributeSet attrs) {
            super(context, attrs);

            init(context);
        }

        public InnerVerticalProgress(Context context) {
            super(context);

            init(context);
        }

        /**
         * Eases the thumb between normal size and 1.6× over 200 ms, reusing a single animator and
         * cancelling any run in progress; below API 12 it jumps to the end size.
         */
        @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
        private void animtorThumbSize(boolean isLarger) {
            if (Build.VERSION.SDK_INT >= 12) {
                float start = mThumScale;
                float end = isLarger ? mMaxThumScale : 1F;

                if (animThumbSize == null) {
                    animThumbSize = new ValueAnimator();
                    animThumbSize.setDuration(200);	// 200ms
                    animThumbSize.setInterpolator(new DecelerateInterpolator());
                    animThumbSize.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator arg0) {
                            float scale = (Float) arg0.getAnimatedValue();
                            mThumScale = scale;
                            invalidate();
                        }
                    });
                } else {
                    animThumbSize.cancel();
                }

                animThumbSize.setFloatValues(start, end);
                animThumbSize.start();
            } else {
                mThumScale = isLarger ? mMaxThumScale : 1F;
            }
        }

        /**
         * Maps the thumb position onto 99 steps above the minimum. Example: a 300 px track with
         * the thumb at 150 px gives (int)(99 × 0.5) = 49, so progress 50. The listener is called
         * only when the value changes, unless immediately forces a call.
         */
        private void calculatCoorToProgress(boolean immediately, boolean callBack) {
            int progress = getRelatProgress((int)(1F * getTotalSteps() * mThumbCoorY / mRectProgressAra.height()));
            if (progress != mProgress || immediately) {
                mProgress = progress;

                if (callBack && listener != null) {
                    listener.progressChangeListener(mProgress, immediately);
                }
            }
        }

        private void drawBackgroud(Canvas canvas) {
            // 挖空
            canvas.save();
            // Region.Op.DIFFERENCE removes the track area from the clip, so the rounded background
            // leaves the track uncovered.
            canvas.clipRect(mRectProgressAra, Region.Op.DIFFERENCE);
            mBgPaint.setStyle(Paint.Style.FILL);
            mBgPaint.setColor(0x33000000);
            canvas.drawRoundRect(mRectProgressBg, mProWidth / 2, mProWidth / 2, mBgPaint);
            mBgPaint.setStyle(Paint.Style.STROKE);
            mBgPaint.setColor(0x66000000);
            canvas.drawRoundRect(mRectProgressBg, mProWidth / 2, mProWidth / 2, mBgPaint);
            canvas.restore();
        }

        /**
         * Moves the origin to the track's bottom-right and rotates 180 degrees so positive y runs
         * up from the bottom. The white fill then covers the lowest mThumbCoorY pixels, and the
         * thumb circle sits at its top edge.
         */
        private void drawProgress(Canvas canvas) {
            int araWidth = mRectProgressAra.width();
            int coor = (int) mThumbCoorY;
            canvas.save();
            canvas.translate(mRectProgressAra.right, mRectProgressAra.bottom);
            canvas.rotate(180F);

            // 背景画笔
            mRectThumb.offsetTo(0, coor);
            mPaint.setColor(0x33000000);
            canvas.drawRect(0F, 0F, araWidth, mRectProgressAra.height(), mPaint);

            // 当前比例画笔
            mPaint.setColor(0xFFFFFFFF);
            canvas.drawRect(0F, 0F, araWidth, coor, mPaint);

            // 移动滑块
            canvas.drawCircle(mRectProgressAra.width() / 2, mRectThumb.top, mRectThumb.width() * mThumScale, mPaint);

            canvas.restore();
        }

        private void drawText(Canvas canvas, String text) {
            mProTextPaint.setColor(0x88000000);
            canvas.drawText(text, mRectProText.centerX(), mTextBaseling, mProTextPaint);
        }

        public int getAbsProgress(int progress) {
            return progress - mMinProgress;
        }

        private String getPercentProgress() {
            return String.valueOf(mProgress) + "%";
        }

        public int getProgress() {
            return mProgress;
        }

        private int getRelatProgress(int progr) {
            return mMinProgress + progr;
        }

        private int getTotalSteps() {
            return mMaxProgress - mMinProgress;
        }

        private Runnable canFocusAnim = new Runnable() {

            @Override
            public void run() {
                animtorThumbSize(false);
            }
        };

        private Runnable autoInvisible = new Runnable() {

            @Override
            public void run() {
                if (mAutoDismissEnabled) {
                    setProgressVisible(false);
                }
            }

        };

        private void init(Context context) {
            // set rect
            setProgressRect(context);

            mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            mBgPaint.setAntiAlias(true);
            mBgPaint.setStrokeWidth(mProBgStroke);
        }

        /**
         * Captures the measured size only once; later size changes do not update it.
         */
        private void initViewSize() {
            if (mWitdh == 0 || mHeight == 0) {
                mWitdh = getMeasuredWidth();
                mHeight = getMeasuredHeight();
            }
        }

        /**
         * The parent makes this view three widths wide, so drawing is shifted right to centre the
         * one-width track.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            initViewSize();
            int diffWidth = (mWitdh - mProWidth) / 2;
            if (diffWidth > 0) {
                canvas.save();
                canvas.translate(diffWidth, 0);
            }

            drawText(canvas, getPercentProgress());
            drawProgress(canvas);

            if (diffWidth > 0) {
                canvas.restore();
            }
        }

        /**
         * Consumes every event. Movement begins only past the system touch slop; after that, each
         * change of at least mTrigSpace moves the thumb by half the finger delta, with up
         * increasing. Example: a 40 px drag up raises the thumb 20 px, about 6 steps on a 300 px
         * track. At either end the reference y is not updated.
         */
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mDownY = event.getY();
                    mMoveAction = false;
                    isTouchOn = true;

                    animtorThumbSize(true);

                    removeCallbacks(canFocusAnim);
                    removeCallbacks(autoInvisible);
                    invalidate();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    mMoveAction = false;
                    isTouchOn = false;
                    calculatCoorToProgress(true, true);

                    postDelayed(canFocusAnim, mThumbAnimCancelSpace);
                    postDelayed(autoInvisible, mAutoInVisibleSpace);
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float curY = event.getY();
                    if (mMoveAction) {
                        float tempY = curY - mDownY;
                        if (Math.abs(tempY) >= mTrigSpace) {
                            mThumbCoorY = (int) (mThumbCoorY - tempY * mTrigFac);
                            if (mThumbCoorY < 0) {
                                mThumbCoorY = 0;
                            } else if (mThumbCoorY > mRectProgressAra.height()) {
                                mThumbCoorY = mRectProgressAra.height();
                            } else {
                                mDownY = curY;
                                invalidate();
                            }

                            calculatCoorToProgress(false, true);
                        }
                    } else {
                        if (Math.abs(curY - mDownY) >= mTouchSlop) {
                            mMoveAction = true;
                            mDownY = curY;
                        }
                    }
                    break;
            }

            return true;
        }

        /**
         * Sets fixed geometry from dp values: a 26 dp-wide body, a 12 dp text row, and a 1
         * dp-wide, 150 dp track whose top is (176 − 150) / 2 + 24 = 37 dp down. The text baseline
         * is centred in the text row.
         */
        private void setProgressRect(Context context) {
            float density = context.getResources().getDisplayMetrics().density;
            mProWidth = (int) (26 * density);
            mProHeight = (int) (200 * density);
            int proTextHeight = (int) (12 * density);
            int proBgMarginTop = (int) (12 * density);
            int viewHeight = (int) (150 * density);
            int viewWidth = (int) (1 * density);
            int triangleWitdh = (int) (6 * density);

            // 计算lef跟top
            int left = mProWidth / 2 - viewWidth / 2;
            int top = (int) ((12 +  150 + 12 + 2) * density);
            top = (top - viewHeight) / 2 + (proTextHeight + proBgMarginTop);
            mTrigSpace = (int) (mTrigSpace * density);

            // set text
            mRectProText.set(0, 0, mProWidth, proTextHeight);

            // set bg
            mRectProgressBg.set(0, proBgMarginTop + proTextHeight, mProWidth, mProHeight);

            // set progress area
            mRectProgressAra.set(left, top, viewWidth + left, viewHeight + top);
            mRectThumb.set(0, 0, triangleWitdh, triangleWitdh);

            mPaint.setAntiAlias(true);
            mPaint.setColor(0xFFFFFFFF);

            // set text paint
            mProTextPaint.setAntiAlias(true);
            mProTextPaint.setTextSize(proTextHeight);
            mProTextPaint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetricsInt fontmetrics = mProTextPaint.getFontMetricsInt();
            mTextBaseling = (mRectProText.top + mRectProText.bottom - fontmetrics.bottom - fontmetrics.top) / 2;
        }

        public void setAutoDismiss(boolean isEnabled) {
            mAutoDismissEnabled = isEnabled;
        }

        public void setMinProgress(int minProgress) {
            this.mMinProgress = minProgress;
        }

        /**
         * Ignored while the finger is on the slider or when out of range. When visible and the
         * move exceeds mTrigSpace, the thumb animates over 400 ms and mProgress is recomputed from
         * the final position without a callback; otherwise the thumb jumps at once. Example:
         * progress 50 on a 300 px track gives 49 × 300 / 99 ≈ 148.5 px.
         */
        @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
        public void setProgress(int progress) {
            if (isTouchOn) {
                return;
            }

            if (progress > mMaxProgress || progress < mMinProgress) {
                return;
            }

            int visible = getVisibility();
            boolean hasFocus = (visible == View.VISIBLE);

            float coor = getAbsProgress(progress) * 1F * mRectProgressAra.height() / getTotalSteps();

            if (Math.abs(coor - mThumbCoorY) > mTrigSpace && Build.VERSION.SDK_INT >= 12 && hasFocus) {
                // do anim
                float start = mThumbCoorY;
                if (animSetProgress == null) {
                    animSetProgress = new ValueAnimator();
                    animSetProgress.setDuration(400);
                    animSetProgress.setInterpolator(new DecelerateInterpolator());
                    animSetProgress.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator arg0) {
                            float coor = (Float) arg0.getAnimatedValue();
                            mThumbCoorY = coor;
                            if (arg0.getAnimatedFraction() == 1F) {
                                calculatCoorToProgress(false, false);
                            }
                            invalidate();
                        }
                    });
                } else {
                    animSetProgress.cancel();
                }

                animSetProgress.setFloatValues(start, coor);
                animSetProgress.start();
            } else {
                mThumbCoorY = coor;
                mProgress = progress;
                invalidate();
            }
        }

        private ValueAnimator animSetProgress;

        private OnProgressChangeListener listener;

        public void setProgressChangeListener(OnProgressChangeListener listener) {
            this.listener = listener;
        }

        /**
         * Same range and touch checks as setProgress, but it always jumps and sets mProgress
         * directly.
         */
        public void setProgressNoAnim(int progress) {
            if (isTouchOn) {
                return;
            }

            if (progress > mMaxProgress || progress < mMinProgress) {
                return;
            }

            float abProgress = getAbsProgress(progress);
            float coor = abProgress * 1F * mRectProgressAra.height() / getTotalSteps();
            mThumbCoorY = coor;
            mProgress = progress;
            invalidate();
        }

        /**
         * Each show restarts the 5-second hide timer; autoInvisible hides the view only while
         * auto-dismiss is enabled.
         */
        public void setProgressVisible(boolean visible) {
            setVisibility(visible ? View.VISIBLE : View.GONE);
            if (visible) {
                removeCallbacks(autoInvisible);
                postDelayed(autoInvisible, mAutoInVisibleSpace);
            }
        }
    }

    public interface OnProgressChangeListener {
        public void progressChangeListener(int progress, boolean immediately);
    }

    public interface OnClickSwitchPanelStyleListener {
        public void OnClickSwitchPanelStyle(int switchState
                , int switchType);
    }

    /**
     * onClickLightMode receives the label's bit mask, and onClickSwitchPanel receives the
     * requested mode in its parameter named power.
     */
    public interface LightPanelClickListener {
        public void onClickPower(RFLightPanelView panel, int power);
        public void onClickLightMode(RFLightPanelView panel, int modeActionIndex);
        public void onClickPowerLeft(RFLightPanelView panel);
        public void onClickLeftCenter(RFLightPanelView panel);
        public void onClickSwitchPanel(RFLightPanelView panel, int power);
        public void onClickRightCenter(RFLightPanelView panel);
        public void onChangeCtrlColdValue(RFLightPanelView panel, int value, boolean isLastEvent);
        public void onLightValueChange(RFLightPanelView panel, int value, boolean isLastEvent);
        public void onCtrlRGBColor(RFLightPanelView panel, int colorValue, boolean isLastEvent);
    }

    public interface OnLightValueChangeListener {
        public void onColdLightValueChange(RFLightPanelView panel, int value, boolean isLastEvent);
        public void onRGBLightValueChange(RFLightPanelView panel, int value, boolean isLastEvent);
    }

    /**
     * Runs refreshView from the marker view's message queue; postRefreshView posts it.
     */
    private Runnable postRefreshRunnable = new Runnable() {

        @Override
        public void run() {
            refreshView();
        }
    };
}
