/*
 * Draws a light-control panel and turns touches on it into colour, colour-temperature, brightness
 * and button events. onMeasure rebuilds every region rectangle and shader through initStaticData
 * whenever the size changes. dispatchDraw fills the view with rgbValue, paints the mode's
 * background clipped to rectTouchCtrl, then draws the single direct child: an AbsoluteLayout laid
 * over that rectangle, holding the inner CircleProgressView marker and brightness ring.
 * onTouchEvent tags each press with a bit flag for the region hit and feeds control-area drags to
 * the colour, temperature or brightness handlers. It reports taps and releases to
 * LightPanelClickListener and OnLightValueChangeListener, and a 600 ms long press toggles the
 * brightness ring.
 */
package com.galmevo.linkage.modules;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsoluteLayout;

import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.Random;

public class ColorSelectPanelView extends ViewGroup {
        private static final String TAG = "LightPanelView";
        private static final boolean DEBUG = false;
        /**
         * The two values of curTouchState: PREESED from ACTION_DOWN until the finger lifts, the
         * gesture is cancelled or a move leaves both side buttons; the pressed circles in
         * drawAreaPanel check it.
         */
        private static int _NA = 0X00, PREESED = 0X01;
        /**
         * Raw action and coordinates of the latest touch event, overwritten at the start of each
         * onTouchEvent call while the view has a parent.
         */
        private int printAction;
        private float printX, printY;

        /**
         * Values for modeStatus and supportExtraMode; the mode picks the background drawBackgroud
         * paints, how a drag becomes a value, and which brightness slot getCurLightValue reads.
         */
        public static final int MODE_NA_SELECT = 0;
        public static final int MODE_RGB_SELECT = 1;
        public static final int MODE_COLORT_SELECT = 2;
        public static final int MODE_COLD_LIGHT_SELECT = 3;

        /**
         * Values for powerStatus. While it is not POWER_STATUS_ON, drags change nothing and a tap
         * only reaches the power and left buttons.
         */
        public static final int POWER_STATUS_NA = 0;
        public static final int POWER_STATUS_OFF = 1;
        public static final int POWER_STATUS_ON = 2;

        /**
         * Pattern entries alternate wait and vibrate durations in milliseconds;
         * handleLongTouchEvent passes {0, 30, 60, 30}, two 30 ms pulses 60 ms apart, played once.
         */
        private static void Vibrate(final Context context, final long[] pattern, final boolean isRepeat) {
                Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                vib.vibrate(pattern, isRepeat ? 1 : -1);//-1不重复，非-1为从pattern的指定下标开始重复
        }

        /**
         * 色相（H）是色彩的基本属性，就是平常所说的颜色名称，如红色、黄色等。
         * 饱和度（S）是指色彩的纯度，越高色彩越纯，低则逐渐变灰，取0-100%的数值。
         * 明度（V），亮度(L)，取0-100%。
         */
        private int[] buildHueColorArray() {
                // 361 entries so index 0 and index 360 both hold red and the seam of the sweep
                // stays continuous; SweepGradient with null positions spaces them one degree
                // apart. Index j gets hue 360 - j, so hue falls as the sweep angle grows, and
                // coordToColor and refreshCenterPoint rely on this reversed order.
                int length = 361;
                int[] hue = new int[length];

                for (int i = hue.length - 1, j = 0; i >= 0; i--, j++) {
                        hue[j] = Color.HSVToColor(new float[]{i, 1f, 1f});
                }
                return hue;
        }

        /**
         * Builds the cone for cold-light mode: a 361-stop sweep centred on the bottom middle of
         * the control area, where stops within angle degrees of 0 on either side fade from zero
         * saturation to the colour's own and the rest are the plain colour. With angle 65: stops
         * 0..65 ramp, 66..295 are solid, 296..360 mirror stops 64..0. Expects angle between 1 and
         * 180, which getLightAngle's 15..115 range gives.
         */
        private Shader buildTaperColorShader(int angle, int coltColor) {
                int length = 361;
                int[] hue = new int[length];

                int c = 0;
                float[] hsv = new float[3];
                // Converting to HSV and back gives c, the same hue, saturation and value at full
                // alpha; s is the top saturation the ramps climb to.
                Color.colorToHSV(coltColor, hsv);
                c = Color.HSVToColor(hsv);
                float s = hsv[1];

                //左右各角度实现渐变
                for (int i = 0; i < angle + 1; i++) {
                        // Ramp step s * i / angle: stop 0 has saturation 0, a grey at the colour's
                        // value, and stop angle reaches s.
                        hsv[1] = s * i / angle;
                        hue[i] = Color.HSVToColor(new float[]{hsv[0], hsv[1], hsv[2]});
                }

                //中间生成纯色角度
                for (int i = angle + 1; i < hue.length - angle; i++) {
                        hue[i] = c;
                }

                //补齐右侧角度
                for (int i = hue.length - angle; i < hue.length; i++) {
                        // Stop i copies stop 360 - i, so stop 360 equals stop 0 and the fade is
                        // symmetric about the seam that drawBackgroud turns to point straight up.
                        hue[i] = hue[hue.length - i - 1];
                }
                return new SweepGradient(rectTouchCtrl.centerX(), rectTouchCtrl.bottom, hue, null);
        }

        /**
         * Posted 600 ms after an ACTION_DOWN in the control area, and respLongTouchEvent is
         * rechecked when it runs. Once it succeeds, isUnusedEvent makes the gesture's later moves
         * and its up return without effect, until clearTouchTempData resets it.
         */
        private Runnable longTouch = new Runnable() {
                @Override
                public void run() {
                        if (respLongTouchEvent() && handleLongTouchEvent(touchDownX, touchDownY)) {
                                isUnusedEvent = true;
                        }
                }
        };

        private int curTouchState = _NA;
        /**
         * Created in the constructor on the constructing thread's Looper; it only carries
         * longTouch, which move, up and cancel remove again.
         */
        private Handler touchHandle;

        /**
         * Icons loaded in init, except modeLeftBmp and modeRightBmp which come from the setters;
         * releaseResource recycles and nulls them, and the drawing code skips null ones.
         */
        private Drawable powerBmp, modeColortBmp, modeLeftBmp, modeRGBBmp, modeLightBmp, colorPointThumb;
        private Drawable modeRightBmp;
        private Paint areaPaint;
        private int c1, c2, c3, c4, c5;
        /**
         * Regions recomputed by initStaticData from the view size: rectTitle is the top sixth,
         * rectTouchCtrl the colour area below it, rectTouchPanel the button row,
         * rectPanelPower/Mode/Left the icon bounds in it. The two touch rectangles below are the
         * mode and left icons grown by rectPanelBtnOffset per side; touchDownArea and
         * moveCanTouchArea test those, while the icons are drawn in the smaller ones.
         */
        private Rect rectTitle, rectTouchCtrl, rectTouchPanel, rectPanelPower, rectPanelMode, rectPanelLeft;
        /* 加宽touch范围 */
        private Rect rectPanelModeTouch, rectPanelLeftTouch;
        /**
         * rectTouchTab holds the three quick-action zones rectModeAction1..3 (left, centre, right,
         * each modeAreaWidth wide); rectTab is the bottom strip below it.
         */
        private Rect rectTouchTab, rectModeAction1, rectModeAction2, rectModeAction3, rectTab;
        /**
         * Quick-action label layout: the x starts centre each label on its zone via initTxtRect,
         * the y values are the text baseline and the dot centre.
         */
        private int action1TxtStartX, action2TxtStartX, action3TxtStartX, actionDrawTxtStartY, actionPointStartY;
        /**
         * Top of the control area, set from initStaticData; drawCurrentColor flips the thumb when
         * its rectangle would start above this line.
         */
        private int topPadding;
        /**
         * ringSize square centred in the control area; it only gives the ring child its first
         * position.
         */
        private RectF rectFSelectColorArea;
        private Paint centerPaint, statusPaint;
        private TextPaint txtPaint;
        /**
         * Rebuilt on every size change: rgbShader is the hue sweep, whiteAlphaShader fades from
         * opaque white at the centre to transparent at whiteAreaRadius, lightShader is the
         * vertical two-colour gradient for colour-temperature mode.
         */
        private Shader rgbShader;
        private Shader whiteAlphaShader;
        private Shader lightShader;
        private Paint lightPaint, rgbPaint, whitePaint;
        /**
         * Last measured size; onMeasure compares against it so rectangles and shaders are rebuilt
         * only when it changes. Zero until the first measure, and initStaticData and initTxtRect
         * do nothing while either side is zero.
         */
        private int width, height;

        /**
         * The single direct child: onLayout stretches it over rectTouchCtrl, so positions inside
         * it, including cpvLayoutParem.x/y, are relative to the control area's top-left.
         */
        private AbsoluteLayout ctrlAreaLayout;
        private CircleProgressView circleProgressView;
        /**
         * Layout params of the ring child; setCoordPosition edits x and y in place and reapplies
         * them, and drawCenterRing reads width and height to find the ring's centre.
         */
        private AbsoluteLayout.LayoutParams cpvLayoutParem;

        /**
         * Brightness fractions for the three quick presets; getLightValueScale maps preset bits to
         * them and setScaleExtraMode compares exact percents against them.
         */
        private final float LIGHT_SCALE_LIT = 0.2f, LIGHT_SCALE_MOD = 0.5f, LIGHT_SCALE_BIG = 1.0f;
        /**
         * Reference point for drag distances: set on down and moved to the current point after
         * each brightness step, so each step needs fresh travel. Colour and temperature drags
         * never move it, so their distance is measured from the down point.
         */
        private float lastRecordX, lastRecordY;
        /**
         * Point the thumb marks after moveToCenterPoint's clamping; also the pivot of the thumb's
         * 180-degree flip.
         */
        private float lastPointX, lastPointY;
        /**
         * Bit flags from touchDownArea for the region hit on ACTION_DOWN: 0x01/0x02/0x04 quick
         * actions, 0x08 power, 0x10 right mode button, 0x20 control area, 0x40 left button, 0 for
         * none.
         */
        private int touchArea;

        /**
         * Distance from the centre at which RGB saturation reaches 1: 40% of the smaller view
         * side, e.g. min(432, 768) = 432 px on a 1080 x 1920 view; coordToColor caps farther
         * points at full saturation.
         */
        private int whiteAreaRadius;

        /**
         * These sizes are dp and init converts them once to px with (int)(dp * density + 0.5);
         * e.g. modeAreaWidth 90 at density 1.5 becomes 135. touchPanelHeight and touchModeHeight
         * start at 0, so those bands have no height.
         */
        private int modeAreaWidth = 90/*单位DP*/, modeMarginTop = 16, modeTxtSize = 12, modePointMarginTop = 7, modePointRadius = 2;
        private int touchPanelHeight = 0, touchPanelPowerHeight = 44, touchPanelModeHeight = 26, touchPanelModeRightMargin = 36;

        /**
         * Margin added on each side of the mode and left icons to get their touch rectangles.
         */
        private int rectPanelBtnOffset = 9;
        
        /**
         * Shadow margin around the ring; the ring child is ringSize + 2 * shadowSize wide and
         * high.
         */
        private int shadowSize = 2;
        /**
         * Brightness slot for RGB mode, used only while an OnLightValueChangeListener is set.
         */
        private int rgbLightValue;
        private int touchModeHeight = 0;
        /**
         * moveToCenterPoint subtracts these from the target point so that spot of the thumb lands
         * exactly on it.
         */
        private int colorPointX = 30, colorPointY = 93;// 指示点在图片中的坐标

        /**
         * Inset from the control area's top and bottom within which moveToCenterPoint keeps the
         * thumb's target point.
         */
        private int thumbOffset = 12;
        /**
         * Centre and radius, relative to colorPointRect's top-left, of the disc drawCurrentColor
         * fills with rgbValue inside the thumb.
         */
        private int displayPointX = 30, displayPointY = 30, displayRadius = 22;
        /**
         * Thumb bounds: 60 x 105 dp set in init, then only moved by moveToCenterPoint, never
         * resized.
         */
        private Rect colorPointRect;

        /*环大小，去除阴影后的实际大小*/
        private int ringSize = 70;
        /*上下渐变效果的两种颜色*/
        private int linearShaderTopColor = 0xFFFFE487, linearShaderBottomColor = 0xFF3279FD;

        private int selectedAlpha = 154, pressedAlpha = 85;/*选择显示透明度，按下显示透明度*/
        /**
         * Current colour, also used as the whole view's fill in dispatchDraw; setRgbValue accepts
         * only opaque values and turns black into white.
         */
        private int rgbValue = Color.WHITE;

        /*默认是开着的*/
        private int powerStatus = POWER_STATUS_ON;

        /*默认模式：RGB*/
        private int modeStatus = MODE_RGB_SELECT;

        /*触发改变亮度时的移动位移,分为两个：阀值和移动平滑值，up和move使用的阀值不一样*/
        private int moveActionTrigSpace = 4;//阀值
        /**
         * Brightness step unit in px; handleLightValueMoveEvent divides it out again, so a step is
         * moveTrigProgressScale of maxLightValue, 2 units when the max is 100.
         */
        private int moveTrigProgressSpace = 2;
        private float moveTrigProgressScale = .02f;

        /**
         * Upper bounds for colour temperature and brightness; the setters accept only 0..max, and
         * steps and ring angles are fractions of these. coldLightValue is the brightness slot for
         * colour-temperature mode while an OnLightValueChangeListener is set.
         */
        private int maxColourTempValue = 100, maxLightValue = 100, coldLightValue;
        /**
         * Floor for reported brightness: the getters return it for smaller stored values, while
         * the setters store anything below it as 0.
         */
        private int minLightValueOffset = 0;
        /**
         * Colour temperature from 0 to maxColourTempValue, derived from the finger's height in the
         * control area.
         */
        private int colourTempValue;

        /**
         * lightValue is the brightness slot without an OnLightValueChangeListener, and in
         * cold-light mode. colourTempValueSelected is a bit mask (0x01, 0x02, 0x04) telling
         * drawAreaTab which quick-action label to show at full alpha.
         */
        private int lightValue, colourTempValueSelected;

        /**
         * Half-width in degrees of the cold-light cone at zero and at full brightness;
         * getLightAngle interpolates linearly between them.
         */
        private int maxTaperAngle = 115, minTaperAngle = 15;

        /**
         * Colour of the cold-light background: flat while off, the cone colour while on.
         */
        private int coldLightColor = 0xFF28AAE5;

        /**
         * Mode the right button switches to from RGB; MODE_NA_SELECT hides that button and blocks
         * the switch.
         */
        public int supportExtraMode = 0x00;
        /**
         * isSupportPowerSet gates both the power icon and the power click; isPickColorOnly
         * stretches the control area to the view bottom; isFullScreen removes the bottom tab
         * strip; isLeftNotAlwaysEnable also requires power on for the left button and gives it the
         * power icon's alpha; isLeftSelected dims the left icon.
         */
        public boolean isSupportPowerSet = true;
        public boolean isPickColorOnly = false;
        public boolean isFullScreen = false;
        public boolean isLeftNotAlwaysEnable = false;
        public boolean isLeftSelected = false;

        public ColorSelectPanelView(Context context) {
                this(context, null);
        }

        /**
         * The Handler binds to the constructing thread's Looper, so construction belongs on the UI
         * thread; init then creates the children and converts the dp sizes.
         */
        public ColorSelectPanelView(Context context, AttributeSet attrs) {
                super(context, attrs);
                touchHandle = new Handler();
                init(context, attrs);
        }

        /**
         * 生成一个随机色相、随机饱和度的半透明颜色
         */
        private int getColor() {
                if (random == null) {
                        random = new Random();
                }
                // HSVToColor returns alpha 0xFF, and the mask turns it into 0x50 while keeping
                // red, green and blue; the Random is created on first use.
                return Color.HSVToColor(new float[]{random.nextInt(360), random.nextFloat(), 1f}) & 0X50ffffff;
        }

        /**
         * Resets the per-gesture fields; called at the start of ACTION_DOWN and at the end of
         * ACTION_UP, not on cancel.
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
         * Run from longTouch to flip the ring: showing it starts its 8 s auto-hide timer, hiding
         * it is immediate. Returns true, so longTouch marks the rest of the gesture unused.
         */
        private boolean handleLongTouchEvent(float eventX, float eventY) {
                /*切换亮度进度环的显示*/
                circleProgressView.setProgressVisibleImm(!circleProgressView.isStrokeVisible());
                Vibrate(getContext(), new long[]{0, 30, 60, 30}, false);
                return true;
        }

        /**
         * Tests in a fixed order and stops at the first hit, so the widened left button wins where
         * it overlaps the control area, while the control area wins over the power and right mode
         * buttons. The title and bottom strips give 0 like any miss, and 0 makes onTouchEvent
         * decline the gesture.
         */
        private int touchDownArea(int x, int y) {
                /*默认点不在任何区域*/
                int area = 0X00;
                if (rectPanelLeftTouch.contains(x, y)) {
                        area |= 0X40;
                } else if (rectTouchCtrl.contains(x, y)) {
                        area |= 0X20;
                } else if (rectPanelPower.contains(x, y)) {
                        area |= 0X08;
                } else if (rectPanelModeTouch.contains(x, y)) {
                        area |= 0X10;
                } else if (rectModeAction1.contains(x, y)) {
                        area = 0X01;
                } else if (rectModeAction2.contains(x, y)) {
                        area = 0X02;
                } else if (rectModeAction3.contains(x, y)) {
                        area = 0X04;
                } else if (rectTitle.contains(x, y)) {

                } else if (rectTab.contains(x, y)) {

                }
                return area;
        }

        /**
         * Taps only: nothing happens after a drag or without a panelClickListener. Listener calls
         * only request changes; powerStatus and modeStatus stay as they are until setPowerStatus
         * or setModeStatus is called. Returns true in every case.
         */
        private boolean handleClickEvent(float eventX, float eventY) {
                /*没有移动动作，可以触发单击事件*/
                if (!isMoveXAction && !isMoveYAction && panelClickListener != null) {
                        // While power is not on, only the power button (bit 3) and the left button
                        // (bit 6) respond.
                        if (powerStatus == POWER_STATUS_ON || ((touchArea >> 3) & 0X01) == 0X01
                                || ((touchArea >> 6) & 0X01) == 0X01) {
                                // Branches are checked in order: a control-area tap in cold-light
                                // mode does nothing, and one made while the ring shows in RGB or
                                // colour-temperature mode just hides the ring instead of picking a
                                // value.
                                if (((touchArea >> 5) & 0X01) == 0X01 && modeStatus == MODE_COLD_LIGHT_SELECT) {
                                        /*冷光模式这里什么都不做*/
                                } else if (circleProgressView.isStrokeVisible() && (modeStatus == MODE_RGB_SELECT ||
                                        modeStatus == MODE_COLORT_SELECT)
                                        && ((touchArea >> 5) & 0X01) == 0X01) {
                                        /*有修改进度显示时，限制触摸范围*/
                                        circleProgressView.setProgressVisibleImm(false);
                                } else if ((touchArea & 0X01) == 0X01 || ((touchArea >> 1) & 0X01) == 0X01
                                        || ((touchArea >> 2) & 0X01) == 0X01) {
                                        /*快捷控制区，非RGB模式时触发*/
                                        if (modeStatus != MODE_RGB_SELECT) {
                                                // Quick-action taps pass the raw area bit (0x01,
                                                // 0x02 or 0x04) and are ignored in RGB mode.
                                                panelClickListener.onClickLightMode(this, touchArea);
                                        }
                                } else if (((touchArea >> 3) & 0X01) == 0X01) {
                                        // Target is the opposite of the current status;
                                        // POWER_STATUS_NA stays NA.
                                        int toWhich = powerStatus;
                                        if (powerStatus == POWER_STATUS_OFF) {
                                                toWhich = POWER_STATUS_ON;
                                        } else if (powerStatus == POWER_STATUS_ON) {
                                                toWhich = POWER_STATUS_OFF;
                                        }
                                        if (isSupportPowerSet) {
                                                panelClickListener.onClickPower(this, toWhich);
                                        }
                                } else if (((touchArea >> 4) & 0X01) == 0X01) {
                                        // From RGB the target is supportExtraMode, from any other
                                        // mode it is RGB; with supportExtraMode =
                                        // MODE_COLORT_SELECT (2) that gives 2 in RGB mode and 1 in
                                        // mode 2.
                                        int toWhich = modeStatus == MODE_RGB_SELECT ? supportExtraMode : MODE_RGB_SELECT;
                                        if (supportExtraMode != MODE_NA_SELECT) {
                                                panelClickListener.onClickSwitchPanel(this, toWhich);
                                        }
                                } else if (((touchArea >> 5) & 0X01) == 0X01) {
                                        /*点击控制区域*/
                                        touchCtrlPanelUp(eventX, eventY);
                                } else if (((touchArea >> 6) & 0X01) == 0X01) {
                                        // With isLeftNotAlwaysEnable the left button also needs
                                        // power on; either way isPowerLeftValid requires a left
                                        // drawable and colour-temperature mode.
                                        if (isLeftNotAlwaysEnable) {
                                                if (powerStatus == POWER_STATUS_ON && isPowerLeftValid()) {
                                                        panelClickListener.onClickPowerLeft(this);
                                                }
                                        } else {
                                                if (isPowerLeftValid()) {
                                                        panelClickListener.onClickPowerLeft(this);
                                                }
                                        }
                                }
                        }
                }
                return true;
        }

        /**
         * During a gesture that began outside the control area, moving off both widened side
         * buttons clears the pressed look.
         */
        private boolean moveCanTouchArea(int x, int y) {
                /*只有左和右的点击区有效*/
                return rectPanelLeftTouch.contains(x, y) || rectPanelModeTouch.contains(x, y);
        }

        private boolean isPowerLeftValid() {
                /*有drawable 且 模式为色温模式 */
                return modeLeftBmp != null && modeStatus == MODE_COLORT_SELECT;
        }

        /**
         * The move flags latch true once a control-area drag passes moveActionTrigSpace on that
         * axis and stay set until the next reset; they decide drag versus tap. moveSpaceX/Y are
         * distances from lastRecordX/Y.
         */
        private boolean isMoveXAction, isMoveYAction;
        private float touchDownX, touchDownY;
        private float moveSpaceX, moveSpaceY;
        /* 当前是否不可用触摸事件(本次触摸会触发长按事件，则长按事件完成前不后续事件不继续执行) */
        private boolean isUnusedEvent;

        /**
         * Routes a control-area drag once an axis passed the threshold and power is on: brightness
         * while the ring is shown, otherwise temperature or colour by mode. With the ring hidden,
         * cold-light mode has no branch, so the drag changes nothing.
         */
        private boolean handleMoveEvent(float eventX, float eventY, boolean fromUser) {
                boolean eventUsed = true;
                if ((isMoveXAction || isMoveYAction) && powerStatus == POWER_STATUS_ON) {
                        if (circleProgressView.isStrokeVisible()) {
                                eventUsed = handleLightValueMoveEvent(eventX, eventY, fromUser);
                        } else {
                                /*是在控制区域*/
                                if (modeStatus == MODE_COLORT_SELECT) {
                                        eventUsed = handleColdValueMoveEvent(eventX, eventY, fromUser);
                                } else if (modeStatus == MODE_RGB_SELECT) {
                                        eventUsed = handleRGBValueMoveEvent(eventX, eventY, fromUser);
                                }
                        }
                }
                return eventUsed;
        }

        /**
         * Called on ACTION_UP after a control-area drag, wherever the finger lifts, to send the
         * final value with absolute = true: brightness when the ring shows, else the last
         * temperature or colour the move handlers stored. Needs a panelClickListener even for the
         * brightness path, and returns true regardless.
         */
        private boolean handleOutCtrlAreaUpEvent() {
                if ((isMoveXAction || isMoveYAction)
                        && powerStatus == POWER_STATUS_ON && panelClickListener != null) {
                        if (circleProgressView.isStrokeVisible()) {
                                /*有进度条需要决对设值*/
                                lightValueChangeCallBack(true);
                        } else {
                                /*是在控制区域*/
                                if (modeStatus == MODE_COLORT_SELECT) {
                                        panelClickListener.onChangeCtrlColdValue(this, colourTempValue, true);
                                } else if (modeStatus == MODE_RGB_SELECT) {
                                        panelClickListener.onCtrlRGBColor(this, rgbValue, true);
                                }
                        }
                }
                return true;
        }

        /**
         * Stores the temperature for the point, moves the ring and thumb there without showing the
         * arc, and notifies; drags pass fromUser false, taps true.
         */
        private boolean handleColdValueMoveEvent(float eventX, float eventY, boolean fromUser) {
                colourTempValue = coordToColdValue(eventX, eventY);
                circleProgressView.setCoordPosition((int) eventX, (int) eventY, false);
                if (panelClickListener != null) {
                        panelClickListener.onChangeCtrlColdValue(this, colourTempValue, fromUser);
                }
                return true;
        }

        /**
         * The RGB counterpart: colour from coordToColor, ring and thumb moved to the point,
         * listener told.
         */
        private boolean handleRGBValueMoveEvent(float eventX, float eventY, boolean fromUser) {
                rgbValue = coordToColor(eventX, eventY);
                circleProgressView.setCoordPosition((int) eventX, (int) eventY, false);
                if (panelClickListener != null) {
                        panelClickListener.onCtrlRGBColor(this, rgbValue, fromUser);
                }
                return true;
        }

        /**
         * Turns a drag into one brightness step. Each axis counts only after moveActionTrigSpace
         * of travel since lastRecordX/Y; the larger offset wins, right and up positive, a tie
         * going to the vertical one. Example at density 2, max 100: an 8 px drag up gives offsetY
         * +4 px, offset 4 * 0.02 / 4 = 0.02, and brightness rises by 2, clamped to
         * 0..maxLightValue.
         */
        private boolean handleLightValueMoveEvent(float eventX, float eventY, boolean fromUser) {
                boolean eventUsed = true;
                float moveX = Math.abs(moveSpaceX);
                float moveY = Math.abs(moveSpaceY);

                float offset = 0;
                float offsetX = 0;
                float offsetY = 0;
                if (fromUser) {
                        offsetX = moveSpaceX / moveX * moveTrigProgressSpace;
                        offsetY = moveSpaceY / moveY * moveTrigProgressSpace;
                } else {
                        offsetX = moveX >= moveActionTrigSpace ? moveSpaceX / moveX * moveTrigProgressSpace : 0;
                        offsetY = moveY >= moveActionTrigSpace ? moveSpaceY / moveY * moveTrigProgressSpace : 0;
                }
                // Screen y grows downward; negating makes an upward drag raise brightness.
                offsetY = -offsetY;
                offset = Math.abs(offsetX) > Math.abs(offsetY) ? offsetX : offsetY;

                // Steps only when an axis passed the threshold (fromUser callers step on every
                // event); lastRecord moves to this point so the next step needs fresh travel.
                if (offset != 0 || fromUser) {
                        lastRecordX = eventX;
                        lastRecordY = eventY;
                        // Normalises the ±moveTrigProgressSpace offset to ±moveTrigProgressScale,
                        // a fraction of maxLightValue.
                        offset = offset * moveTrigProgressScale / moveTrigProgressSpace;
                        int currentAngle = circleProgressView.getProgressAngle() /*获得范围为0-360,即0-maxLightValue*/;
                        currentAngle = getCurLightValue();
                        currentAngle += Math.round(offset * maxLightValue);
                        currentAngle = currentAngle < 0 ? 0 : currentAngle;
                        currentAngle = currentAngle > maxLightValue ? maxLightValue : currentAngle;
                        // On a change: store it in the mode's slot, update the preset bit, notify
                        // with absolute false, and redraw the arc as the same fraction of 360
                        // degrees (50 of 100 gives 180) with the auto-hide timer restarted.
                        if (currentAngle != getCurLightValue() || fromUser) {
                                setCurLightValue(currentAngle);
                                float anglePercent = 1f * currentAngle / maxLightValue;
                                setScaleExtraMode(anglePercent);
                                lightValueChangeCallBack(fromUser);
                                eventUsed = true;
                                circleProgressView.setProgressAngle((int) (anglePercent * CircleProgressView.MAX_RPOGRESS_ANGLE), true);
                        }
                }
                return eventUsed;
        }

        /**
         * With an OnLightValueChangeListener, colour-temperature and RGB modes report their own
         * slot through its per-mode callbacks; cold-light mode and the no-listener case report
         * lightValue through panelClickListener.onLightValueChange. absough is false during drags
         * and true on release.
         */
        private void lightValueChangeCallBack(boolean absough) {
                if (lightValueChangeListener != null) {
                        if (modeStatus == MODE_COLORT_SELECT) {
                                lightValueChangeListener.onColdLightValueChange(this, getColdLightValue(), absough);
                        } else if (modeStatus == MODE_RGB_SELECT) {
                                lightValueChangeListener.onRGBLightValueChange(this, getRGBLightValue(), absough);
                        } else {
                                if (panelClickListener != null) {
                                        panelClickListener.onLightValueChange(this, getLightValue(), absough);
                                }
                        }
                } else {
                        if (panelClickListener != null) {
                                panelClickListener.onLightValueChange(this, getLightValue(), absough);
                        }
                }
        }

        /**
         * Applies a tap in the control area as a final value with absolute = true, while power is
         * on. Called from handleClickEvent, which has already checked panelClickListener for null;
         * returns false only for an unknown mode, after logging it.
         */
        private boolean touchCtrlPanelUp(float eventX, float eventY) {
                boolean touched = true;
                if (powerStatus == POWER_STATUS_ON) {
                        if (modeStatus == MODE_COLORT_SELECT) {
                                handleColdValueMoveEvent(eventX, eventY, true);
                        } else if (modeStatus == MODE_RGB_SELECT) {
                                rgbValue = coordToColor(eventX, eventY);
                                circleProgressView.setCoordPosition((int) eventX, (int) eventY, false);
                                panelClickListener.onCtrlRGBColor(this, rgbValue, true);
                        } else if (modeStatus == MODE_COLD_LIGHT_SELECT) {
                                handleColdValueMoveEvent(eventX, eventY, true);
                        } else {
                                Log.e(TAG, "error panel, modeStatus is " + modeStatus);
                                touched = false;
                        }
                }
                return touched;
        }

        /**
         * Ignores the given bounds: each child is measured to exactly the control area's size and
         * placed over it, so child coordinates start at rectTouchCtrl's top-left.
         */
        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
                int l1 = rectTouchCtrl.left, t1 = rectTouchCtrl.top, r1 = rectTouchCtrl.right, b1 = rectTouchCtrl.bottom;
                final int count = getChildCount();
                for (int i = 0; i < count; i++) {
                        final View child = getChildAt(i);
                        child.measure(MeasureSpec.makeMeasureSpec(rectTouchCtrl.width(), MeasureSpec.EXACTLY),
                                MeasureSpec.makeMeasureSpec(rectTouchCtrl.height(), MeasureSpec.EXACTLY));
                        child.layout(l1, t1, r1, b1);
                }
        }

        /**
         * Takes the sizes from the specs after super has set the measured dimension, and rebuilds
         * regions and shaders only when one changed; a zero size makes initStaticData log and
         * return.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                int widthS = MeasureSpec.getSize(widthMeasureSpec);
                int heightS = MeasureSpec.getSize(heightMeasureSpec);
                if (widthS != width || heightS != height) {
                        width = widthS;
                        height = heightS;
                        initStaticData();
                }
        }

        /**
         * Order matters: the rgbValue fill shows outside the control area, the clip keeps the
         * background shaders and thumb inside it, and restoring before super lets the ring child
         * draw on top without this clip.
         */
        @Override
        protected void dispatchDraw(Canvas canvas) {
                canvas.drawColor(rgbValue);
                canvas.save();
                canvas.clipRect(rectTouchCtrl);
                drawPanelView(canvas);
                canvas.restore();
                super.dispatchDraw(canvas);
        }

        private void drawPanelView(Canvas canvas) {
                drawBackgroud(canvas, modeStatus);
                drawCurrentColor(canvas);
        }

        /**
         * The picker thumb marks the point only in RGB mode with power on and the ring hidden;
         * CircleProgressView.onDraw skips its centre ring in exactly that RGB-and-hidden case.
         */
        private void drawCurrentColor(Canvas canvas) {
                if (colorPointThumb != null && powerStatus == POWER_STATUS_ON && !circleProgressView.isStrokeVisible()
                        && modeStatus == MODE_RGB_SELECT) {
                        colorPointThumb.setBounds(colorPointRect);
                        canvas.save();
                        // Near the top the upright thumb would be clipped, so it is turned 180
                        // degrees about the marked point and hangs below it.
                        if (colorPointRect.top < topPadding) {
                                canvas.rotate(180f, lastPointX, lastPointY);
                        }
                        colorPointThumb.draw(canvas);
                        centerPaint.setStyle(Paint.Style.FILL);
                        centerPaint.setColor(rgbValue);
                        // Fills the thumb's disc with the current colour; the disc position is
                        // relative to the thumb's top-left, so it follows the thumb and its flip.
                        canvas.drawCircle(colorPointRect.left + displayPointX, colorPointRect.top + displayPointY, displayRadius, centerPaint);
                        canvas.restore();
                }
        }

        /**
         * Draws the button row: the power icon, the left icon when isPowerLeftValid, and the right
         * mode icon when supportExtraMode is set; the side icons get a translucent circle behind
         * them while pressed. Nothing is drawn once powerBmp is null.
         */
        private void drawAreaPanel(Canvas canvas, int curStatus, int extralMode) {
                if (powerBmp == null) {
                        return;
                }

                // Power-state alpha: full when on, selectedAlpha when off, reused for the right
                // icon and, with isLeftNotAlwaysEnable, the left icon; it stays 0xFF when
                // isSupportPowerSet is false.
                int alpha = 0XFF;
                if (isSupportPowerSet) {
                        if (curStatus == POWER_STATUS_OFF) {
                                alpha = selectedAlpha;
                                powerBmp.setAlpha(selectedAlpha);
                        } else if (curStatus == POWER_STATUS_ON) {
                                alpha = 0XFF;
                                powerBmp.setAlpha(0XFF);
                        }
                        powerBmp.setBounds(rectPanelPower);
                        powerBmp.draw(canvas);
                }

                if (isPowerLeftValid()) {
                        if (curTouchState == PREESED && ((touchArea >> 6) & 0X01) == 0X01) {
                                canvas.drawCircle(rectPanelLeftTouch.centerX(), rectPanelLeftTouch.centerY(), rectPanelLeftTouch.width() / 2, statusPaint);
                        }
                        // isLeftSelected wins over isLeftNotAlwaysEnable; with neither, the
                        // drawable keeps whatever alpha it last had.
                        if (isLeftSelected) {
                                modeLeftBmp.setAlpha(selectedAlpha);
                        } else if (isLeftNotAlwaysEnable) {
                                modeLeftBmp.setAlpha(alpha);
                        }
                        modeLeftBmp.setBounds(rectPanelLeft);
                        modeLeftBmp.draw(canvas);
                }

                if (supportExtraMode != MODE_NA_SELECT) {
                        // A custom right drawable wins when set; otherwise RGB mode shows the icon
                        // for supportExtraMode and any other mode shows the RGB icon, so the icon
                        // names the mode a tap switches to.
                        Drawable drawable = null;
                        if (modeRightBmp != null) {
                                drawable = modeRightBmp;
                        } else if (extralMode == MODE_RGB_SELECT) {
                                if (supportExtraMode == MODE_COLORT_SELECT) {
                                        drawable = modeColortBmp;
                                } else if (supportExtraMode == MODE_COLD_LIGHT_SELECT) {
                                        drawable = modeLightBmp;
                                }
                        } else {
                                drawable = modeRGBBmp;
                        }
                        if (drawable != null) {
                                if (curTouchState == PREESED && ((touchArea >> 4) & 0X01) == 0X01) {
                                        canvas.drawCircle(rectPanelModeTouch.centerX(), rectPanelModeTouch.centerY(), rectPanelModeTouch.width() / 2, statusPaint);
                                }
                                drawable.setAlpha(alpha);
                                drawable.setBounds(rectPanelMode);
                                drawable.draw(canvas);
                        }
                }
        }

        /**
         * Draws the three quick-action labels with a dot under each, only with power on and
         * extraMode neither RGB nor NA. Label k is full alpha when bit k of
         * colourTempValueSelected is set, else selectedAlpha; empty labels are skipped.
         */
        private void drawAreaTab(Canvas canvas, int extraMode) {
                if (powerStatus == POWER_STATUS_ON && extraMode != MODE_RGB_SELECT &&
                        extraMode != MODE_NA_SELECT) {
                        txtPaint.setColor(Color.WHITE);
                        txtPaint.setStyle(Paint.Style.FILL_AND_STROKE);

                        if (!TextUtils.isEmpty(modeActionTxt1)) {
                                if ((colourTempValueSelected & 0X01) == 0X01) {
                                        txtPaint.setAlpha(0XFF);
                                } else {
                                        txtPaint.setAlpha(selectedAlpha);
                                }
                                canvas.drawText(modeActionTxt1, action1TxtStartX, actionDrawTxtStartY, txtPaint);
                                canvas.drawCircle(rectModeAction1.centerX(), actionPointStartY, modePointRadius, txtPaint);
                        }

                        if (!TextUtils.isEmpty(modeActionTxt2)) {
                                if (((colourTempValueSelected >> 1) & 0X01) == 0X01) {
                                        txtPaint.setAlpha(0XFF);
                                } else {
                                        txtPaint.setAlpha(selectedAlpha);
                                }
                                canvas.drawText(modeActionTxt2, action2TxtStartX, actionDrawTxtStartY, txtPaint);
                                canvas.drawCircle(rectModeAction2.centerX(), actionPointStartY, modePointRadius, txtPaint);
                        }

                        if (!TextUtils.isEmpty(modeActionTxt3)) {
                                if (((colourTempValueSelected >> 2) & 0X01) == 0X01) {
                                        txtPaint.setAlpha(0XFF);
                                } else {
                                        txtPaint.setAlpha(selectedAlpha);
                                }
                                canvas.drawText(modeActionTxt3, action3TxtStartX, actionDrawTxtStartY, txtPaint);
                                canvas.drawCircle(rectModeAction3.centerX(), actionPointStartY, modePointRadius, txtPaint);
                        }
                }
        }

        /**
         * 根据当前模式，在控制区绘制背景
         *
         * @param canvas    画布
         * @param curStatus MODE_RGB_SELECT 绘制彩虹背景
         *                  MODE_COLD_LIGHT_SELECT 绘制锥形圆
         *                  MODE_COLORT_SELECT 绘制上下渐变背景
         */
        private void drawBackgroud(Canvas canvas, int curStatus) {
                // The hue sweep is drawn with the canvas turned -90 degrees so hue 0 sits straight
                // up from the centre, then the white radial overlay pales it toward the centre,
                // matching coordToColor's distance / whiteAreaRadius saturation.
                if (curStatus == MODE_RGB_SELECT) {
                        canvas.save();
                        canvas.rotate(-90f, rectTouchCtrl.centerX(), rectTouchCtrl.centerY());
                        rgbPaint.setShader(rgbShader);
                        canvas.drawPaint(rgbPaint);
                        canvas.restore();
                        canvas.drawPaint(whitePaint);
                } else if (curStatus == MODE_COLD_LIGHT_SELECT) {
                        /*动态构建角度shader*/
                        canvas.save();
                        // The cone pivots on the bottom middle of the control area, the centre
                        // buildTaperColorShader uses, so its 0-degree seam points straight up.
                        canvas.rotate(-90f, rectTouchCtrl.centerX(), rectTouchCtrl.bottom);
                        if (powerStatus == POWER_STATUS_OFF) {
                                rgbPaint.setColor(coldLightColor);
                                rgbPaint.setShader(null);
                        } else if (powerStatus == POWER_STATUS_ON) {
                                // Rebuilt on every draw because the cone's width follows the
                                // current brightness.
                                rgbPaint.setShader(buildTaperColorShader(getLightAngle(), coldLightColor));
                        } else {
                                rgbPaint.setColor(Color.BLACK);
                                rgbPaint.setShader(null);
                        }
                        canvas.drawPaint(rgbPaint);
                        canvas.restore();
                } else if (curStatus == MODE_COLORT_SELECT) {
                        // Colour temperature: the vertical gradient over the whole canvas, then
                        // the same white centre overlay as RGB.
                        canvas.drawPaint(lightPaint);
                        canvas.drawPaint(whitePaint);
                } else {
                        Log.e(TAG, "drawBackgroud(), error curStatus =" + curStatus);
                }
        }

        /**
         * Centres each label on its zone: start x = zone centre - text width / 2, an empty label
         * counting as width 0. Skipped until the view has a size; initStaticData calls it again
         * once it does.
         */
        private void initTxtRect() {
                if (width == 0 || height == 0) {
                        return;
                }
                int w1 = TextUtils.isEmpty(modeActionTxt1) ? 0 : (int) txtPaint.measureText(modeActionTxt1);
                int w2 = TextUtils.isEmpty(modeActionTxt2) ? 0 : (int) txtPaint.measureText(modeActionTxt2);
                int w3 = TextUtils.isEmpty(modeActionTxt3) ? 0 : (int) txtPaint.measureText(modeActionTxt3);
                action1TxtStartX = rectModeAction1.centerX() - w1 / 2;
                action2TxtStartX = rectModeAction2.centerX() - w2 / 2;
                action3TxtStartX = rectModeAction3.centerX() - w3 / 2;
        }

        /**
         * Lays out the regions top to bottom. Example: height 1200, not full-screen,
         * touchPanelHeight and touchModeHeight 0: title 0..200, control area 200..1000, button row
         * and quick-action band zero-high at 1000, bottom strip 1000..1200, and the 44 dp power
         * icon centred on y = 1000. It then builds the shaders and paints that refreshView waits
         * for.
         */
        private void initStaticData() {
                if (width == 0 || height == 0) {
                        Log.d(TAG, "error view size, width=" + width + ",height=" + height);
                        return;
                }
                // Sets the ring's arc rectangle from the already converted ringSize.
                circleProgressView.initData();

                int ctrlHeight = height / 6;
                getResources().getDimensionPixelSize(R.dimen.custom_title_size);
                int tabHeight = height / 6;
                if (isFullScreen) {
                        tabHeight = 0;
                }
                rectTitle.set(0, 0, width, ctrlHeight);
                rectTouchPanel.set(0, height - tabHeight - touchModeHeight - touchPanelHeight, width, height - tabHeight - touchModeHeight);
                rectTouchCtrl.set(0, ctrlHeight, width, rectTouchPanel.top);
                // drawCurrentColor measures the thumb flip against this top; any earlier
                // setPickerTopPadding value is replaced on each size change.
                setPickerTopPadding(rectTouchCtrl.top);

                rectTouchTab.set(0, rectTouchPanel.bottom, width, height - tabHeight);
                rectTab.set(0, rectTouchTab.bottom, width, height);

                int offsetH_2 = touchPanelPowerHeight / 2;
                // Power icon: a touchPanelPowerHeight square centred on the button row.
                rectPanelPower.set(rectTouchPanel.centerX() - offsetH_2, rectTouchPanel.centerY() - offsetH_2,
                        rectTouchPanel.centerX() + offsetH_2, rectTouchPanel.centerY() + offsetH_2);

                int offsetH2_2 = touchPanelModeHeight / 2;
                // Right mode icon: a touchPanelModeHeight square ending touchPanelModeRightMargin
                // from the right edge; the left icon mirrors it from the left edge.
                rectPanelMode.set(rectTouchPanel.right - touchPanelModeHeight - touchPanelModeRightMargin,
                        rectTouchPanel.centerY() - offsetH2_2,
                        rectTouchPanel.right - touchPanelModeRightMargin,
                        rectTouchPanel.centerY() + offsetH2_2);
                rectPanelLeft.set(rectTouchPanel.left + touchPanelModeRightMargin, rectPanelMode.top,
                        rectTouchPanel.left + touchPanelModeRightMargin + touchPanelModeHeight,
                        rectPanelMode.bottom);

                // Touch rectangles grow each icon by rectPanelBtnOffset per side, e.g. a 26 dp
                // icon gives a 26 + 2 * 9 = 44 dp square.
                rectPanelModeTouch.set(rectPanelMode.left - rectPanelBtnOffset,
                        rectPanelMode.top - rectPanelBtnOffset,
                        rectPanelMode.right + rectPanelBtnOffset,
                        rectPanelMode.bottom + rectPanelBtnOffset);
                rectPanelLeftTouch.set(rectPanelLeft.left - rectPanelBtnOffset,
                        rectPanelLeft.top - rectPanelBtnOffset,
                        rectPanelLeft.right + rectPanelBtnOffset,
                        rectPanelLeft.bottom + rectPanelBtnOffset);

                // Three quick-action zones of modeAreaWidth: flush left, centred, and flush right.
                rectModeAction1.set(0, rectTouchTab.top, modeAreaWidth, rectTouchTab.bottom);
                rectModeAction2.set(rectTouchTab.centerX() - modeAreaWidth / 2, rectTouchTab.top,
                        rectTouchTab.centerX() + modeAreaWidth / 2, rectTouchTab.bottom);
                rectModeAction3.set(rectTouchTab.right - modeAreaWidth, rectTouchTab.top, rectTouchTab.right, rectTouchTab.bottom);

                int offSize = ringSize / 2;
                rectFSelectColorArea = new RectF(rectTouchCtrl.centerX() - offSize, rectTouchCtrl.centerY() - offSize,
                        rectTouchCtrl.centerX() + offSize, rectTouchCtrl.centerY() + offSize);
                // Vertical gradient from the control area's top to the bottom strip's top, in view
                // coordinates, clamped beyond both ends.
                lightShader = new LinearGradient(0, ctrlHeight, 0, height - tabHeight, linearShaderTopColor,
                        linearShaderBottomColor, Shader.TileMode.CLAMP);
                rgbShader = new SweepGradient(rectTouchCtrl.centerX(), rectTouchCtrl.centerY(),
                        buildHueColorArray(), null);
                // Example: a 1080 x 1920 view gives min(432, 768) = 432 px.
                whiteAreaRadius = (int) Math.min(width * 0.4f, height * 0.4f);
                whiteAlphaShader = new RadialGradient(rectTouchCtrl.centerX(), rectTouchCtrl.centerY(),
                        whiteAreaRadius, 0XFFFFFFFF, 0X00FFFFFF, Shader.TileMode.CLAMP);

                lightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                lightPaint.setShader(lightShader);
                rgbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                rgbPaint.setShader(rgbShader);
                whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                whitePaint.setShader(whiteAlphaShader);

                txtPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                txtPaint.setTextSize(modeTxtSize);
                actionDrawTxtStartY = rectTouchTab.top + modeMarginTop;
                initTxtRect();
                actionPointStartY = actionDrawTxtStartY + modeTxtSize + modePointMarginTop + modePointRadius;
                // The ring child is ringSize plus a shadowSize margin per side; x and y are its
                // top-left in ctrlAreaLayout, which is why rectTouchCtrl.top is subtracted from y.
                cpvLayoutParem = new AbsoluteLayout.LayoutParams(ringSize + shadowSize * 2,
                        ringSize + shadowSize * 2,
                        (int) rectFSelectColorArea.left - shadowSize,
                        (int) rectFSelectColorArea.top - shadowSize - rectTouchCtrl.top);
                circleProgressView.setLayoutParams(cpvLayoutParem);

                // Stretched only after the shaders, labels and ring were placed, so those keep the
                // shorter rectangle while later touch tests, clipping and child layout see the
                // full height.
                if (isPickColorOnly) {
                        rectTouchCtrl.bottom = rectTab.bottom;
                }
        }

        private Random random;

        /**
         * Adds the AbsoluteLayout as the direct child with the ring inside it, allocates the
         * rectangles, converts the dp sizes to px and loads the icons and thumb; initStaticData
         * depends on all of this, so it runs from the constructor before any measure.
         */
        private void init(Context context, AttributeSet attrs) {
                ctrlAreaLayout = new AbsoluteLayout(context);
                circleProgressView = new CircleProgressView(context);
                addView(ctrlAreaLayout, LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT);
                ctrlAreaLayout.addView(circleProgressView);

                rectTitle = new Rect();
                rectTouchCtrl = new Rect();
                rectTouchPanel = new Rect();
                rectPanelPower = new Rect();
                rectPanelMode = new Rect();
                rectPanelLeft = new Rect();
                rectPanelModeTouch = new Rect();
                rectPanelLeftTouch = new Rect();
                rectTouchTab = new Rect();
                rectModeAction1 = new Rect();
                rectModeAction2 = new Rect();
                rectModeAction3 = new Rect();
                rectTab = new Rect();

                float density = getResources().getDisplayMetrics().density;
                // Rounding to nearest: e.g. 9 dp at density 1.5 is 13.5 + 0.5, giving 14 px.
                moveTrigProgressSpace = (int) (moveTrigProgressSpace * density + 0.5f);
                moveActionTrigSpace = (int) (moveActionTrigSpace * density + 0.5f);
                modeAreaWidth = (int) (modeAreaWidth * density + 0.5f);
                modeMarginTop = (int) (modeMarginTop * density + 0.5f);
                modeTxtSize = (int) (modeTxtSize * density + 0.5f);
                modePointMarginTop = (int) (modePointMarginTop * density + 0.5f);
                modePointRadius = (int) (modePointRadius * density + 0.5f);
                touchPanelHeight = (int) (touchPanelHeight * density + 0.5f);
                touchPanelPowerHeight = (int) (touchPanelPowerHeight * density + 0.5f);
                touchPanelModeHeight = (int) (touchPanelModeHeight * density + 0.5f);
                touchModeHeight = (int) (touchModeHeight * density + 0.5f);
                touchPanelModeRightMargin = (int) (touchPanelModeRightMargin * density + 0.5f);
                rectPanelBtnOffset = (int) (rectPanelBtnOffset * density + 0.5f);
                ringSize = (int) (ringSize * density + 0.5f);
                shadowSize = (int) (shadowSize * density + 0.5f);

                Resources res = getResources();
                powerBmp = res.getDrawable(R.drawable.lede_power_switch_on);
                modeColortBmp = res.getDrawable(R.drawable.lede_colort_mode);
                modeRGBBmp = res.getDrawable(R.drawable.lede_rgb_mode);
                modeLightBmp = res.getDrawable(R.drawable.lede_light_mode);
                centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                centerPaint.setColor(Color.WHITE);
                centerPaint.setStyle(Paint.Style.FILL);
                statusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                statusPaint.setColor(Color.WHITE);
                statusPaint.setAlpha(pressedAlpha);
                statusPaint.setStyle(Paint.Style.FILL);

                colorPointThumb = getResources().getDrawable(R.drawable.lede_pickture_color_pick_thumb);
                colorPointRect = new Rect();
                colorPointX = (int) (colorPointX * density + .5f);
                colorPointY = (int) (colorPointY * density + .5f);
                displayPointX = (int) (displayPointX * density + .5f);
                displayPointY = (int) (displayPointY * density + .5f);
                displayRadius = (int) (displayRadius * density + .5f);
                thumbOffset = (int) (thumbOffset * density + .5f);
                // Thumb size 60 x 105 dp; the spot at (colorPointX, colorPointY) inside it is what
                // marks the colour.
                colorPointRect.set(0, 0, (int) (60 * density + .5f), (int) (105 * density + .5f));
        }

        /**
         * Without a parent nothing is handled and false is returned. A gesture is kept only if
         * ACTION_DOWN hits a region; control-area moves drive the value handlers, other moves only
         * clear the pressed look, and ACTION_UP sends a drag's final value or a tap, the tap only
         * when it ends in the region where it began.
         */
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
                boolean eventHandled = false;
                ViewParent parent = this.getParent();
                if (parent != null) {
                        float eventX = event.getX();
                        float eventY = event.getY();
                        int actionTouchDown = event.getAction();
                        printX = eventX;
                        printY = eventY;
                        printAction = actionTouchDown;
                        switch (actionTouchDown) {
                                case MotionEvent.ACTION_MOVE:
                                        // After a long press fired, the remaining moves are
                                        // swallowed.
                                        if (isUnusedEvent) {
                                                return isUnusedEvent;
                                        }
                                        if (((touchArea >> 5) & 0X01) == 0X01) {
                                                // Distances are from lastRecordX/Y; each axis flag
                                                // latches once its distance reaches
                                                // moveActionTrigSpace, e.g. 8 px at density 2.
                                                moveSpaceX = eventX - lastRecordX;
                                                moveSpaceY = eventY - lastRecordY;
                                                isMoveXAction = isMoveXAction ? isMoveXAction : Math.abs(moveSpaceX) >= moveActionTrigSpace;
                                                isMoveYAction = isMoveYAction ? isMoveYAction : Math.abs(moveSpaceY) >= moveActionTrigSpace;
                                                /*特殊处理，limit move时的Y范围*/
                                                if (!rectTouchCtrl.contains((int) eventX, (int) eventY)) {
                                                        // Y is clamped into the control area, so dragging
                                                        // above or below it keeps picking along the edge; x
                                                        // is passed through and coordToColor caps saturation
                                                        // instead.
                                                        eventY = eventY < rectTouchCtrl.top ? 1.f * rectTouchCtrl.top : eventY > rectTouchCtrl.bottom ? rectTouchCtrl.bottom : eventY;
                                                }
                                                if ((isMoveXAction || isMoveYAction)) {
                                                        // A real drag cancels the pending long press.
                                                        touchHandle.removeCallbacks(longTouch);
                                                        handleMoveEvent(eventX, eventY, false);
                                                }
                                                eventHandled = true;
                                        } else {
                                                // Moves in a gesture that began on a button: leaving
                                                // both widened side buttons clears the pressed look.
                                                // Returning here gives false, as isUnusedEvent was
                                                // false to get this far, and skips the invalidate
                                                // below.
                                                if (curTouchState == PREESED) {
                                                        if (!moveCanTouchArea((int) eventX, (int) eventY)) {
                                                                curTouchState = _NA;
                                                                invalidate();
                                                        }
                                                }
                                                return isUnusedEvent;
                                        }
                                        break;

                                case MotionEvent.ACTION_DOWN:
                                        // Each gesture starts from clean fields, and lastRecord is
                                        // the down point so the first move measures from it.
                                        clearTouchTempData();
                                        touchDownX = eventX;
                                        touchDownY = eventY;
                                        lastRecordX = eventX;
                                        lastRecordY = eventY;
                                        touchArea = touchDownArea((int) eventX, (int) eventY);
                                        curTouchState = PREESED;

                                        // The long press is scheduled only for the control area
                                        // outside cold-light mode; any earlier copy is removed
                                        // first.
                                        if (respLongTouchEvent()) {
                                                touchHandle.removeCallbacks(longTouch);
                                                touchHandle.postDelayed(longTouch, 600L);
                                        }
                                        // Hitting a region claims the gesture from the parent; a
                                        // miss returns false, so this view gets no more events of
                                        // that gesture.
                                        if (touchArea != 0X00) {
                                                parent.requestDisallowInterceptTouchEvent(true);
                                                eventHandled = true;
                                        } else {
                                                parent.requestDisallowInterceptTouchEvent(false);
                                        }
                                        break;

                                case MotionEvent.ACTION_UP:
                                        if (!isUnusedEvent) {
                                                // The up point is classified again, so a tap counts
                                                // only if it lifts in the region it went down in; a
                                                // drag that began in the control area reports its
                                                // final value instead.
                                                int tmpTouchArea = touchDownArea((int) eventX, (int) eventY);
                                                if ((isMoveXAction || isMoveYAction) && ((touchArea >> 5) & 0X01) == 0X01) {
                                                        eventHandled = handleOutCtrlAreaUpEvent();
                                                } else if (tmpTouchArea != 0X00 && tmpTouchArea == touchArea) {
                                                        eventHandled = handleClickEvent(eventX, eventY);
                                                }
                                        }

                                        // Clean-up after every up, even when the long press
                                        // consumed the gesture.
                                        clearTouchTempData();
                                        curTouchState = _NA;
                                        touchHandle.removeCallbacks(longTouch);
                                        parent.requestDisallowInterceptTouchEvent(true);
                                        break;

                                case MotionEvent.ACTION_CANCEL:
                                        // Cancel clears the pressed look and the pending long
                                        // press but keeps the gesture fields; the next ACTION_DOWN
                                        // resets them.
                                        curTouchState = _NA;
                                        touchHandle.removeCallbacks(longTouch);
                                        parent.requestDisallowInterceptTouchEvent(true);
                                default:
                                        break;
                        }
                        invalidate();
                }

                return eventHandled;
        }

        /**
         * Receives taps, drag values and, without an OnLightValueChangeListener, all brightness
         * changes; with null, taps and drag-end reports do nothing.
         */
        private LightPanelClickListener panelClickListener;

        public LightPanelClickListener getPanelClickListener() {
                return panelClickListener;
        }

        public void setPanelClickListener(LightPanelClickListener panelClickListener) {
                this.panelClickListener = panelClickListener;
        }

        /**
         * 根据当前模式和值，刷新中心点的位置
         */
        private void refreshCenterPoint() {
                if (modeStatus == MODE_COLORT_SELECT) {
                        // The marker goes to the middle column at the height coordToColdValue
                        // reads back: e.g. 30 of 100 in a 600 px area is 180 px below the area's
                        // top, which rectTitle.bottom equals.
                        float percent = 1.f * colourTempValue / maxColourTempValue;
                        float offsetHeight = rectTouchCtrl.height();
                        float lightDispalyX = rectTouchCtrl.centerX();
                        circleProgressView.setCoordPosition((int) lightDispalyX, (int) (offsetHeight * percent) + rectTitle.bottom, false);

                } else if (modeStatus == MODE_RGB_SELECT) {
                        // Inverse of coordToColor: saturation gives the distance (saturation *
                        // whiteAreaRadius), and hue gives the direction 270 - hue degrees. E.g.
                        // hue 120 at saturation 1 gives 150 degrees, left of and slightly below
                        // the centre, which coordToColor maps back to 120.
                        int color = rgbValue;
                        float[] hsv = new float[]{0f, 0f, 0f};
                        Color.colorToHSV(color, hsv);
                        float cx = hsv[1] * whiteAreaRadius;
                        float cangle = hsv[0];/*此时的角度刚好对应色盘上angle*/

                        cangle = 270f - cangle;
                        cangle = cangle < 0 ? 360 + cangle : cangle;
                        double radians = Math.toRadians(cangle);

                        float x = (float) Math.cos(radians) * cx + rectTouchCtrl.centerX();
                        float y = (float) Math.sin(radians) * cx + rectTouchCtrl.centerY();
                        circleProgressView.setCoordPosition((int) x, (int) y, false);

                } else if (modeStatus == MODE_COLD_LIGHT_SELECT) {
                        circleProgressView.setCoordPosition(rectTouchCtrl.centerX(), rectTouchCtrl.centerY(), false);
                }
                // In cold-light mode the ring is shown and its timer no longer hides it; in the
                // other modes the 8 s timer can hide it.
                circleProgressView.setAutoDismiss(modeStatus != MODE_COLD_LIGHT_SELECT);
                if (modeStatus == MODE_COLD_LIGHT_SELECT) {
                        circleProgressView.setProgressStrokeVisible(true);
                }
        }

        /**
         * Does nothing until initStaticData has built lightShader. Otherwise repositions the
         * marker for the current mode and value, reapplies the mode's brightness to the ring when
         * an OnLightValueChangeListener is set, and redraws.
         */
        public void refreshView() {
                if (lightShader != null) {
                        refreshCenterPoint();
                        if (lightValueChangeListener != null) {
                                if (modeStatus == MODE_COLORT_SELECT) {
                                        setColdLightValue(coldLightValue);
                                } else if (modeStatus == MODE_RGB_SELECT) {
                                        setRGBLightValue(rgbLightValue);
                                }
                        }
                        invalidate();
                }
        }

        /**
         * Clamps y to thumbOffset inside the control area, remembers the point, and moves the
         * thumb so its marking spot lands there; called from CircleProgressView.setCoordPosition.
         */
        private void moveToCenterPoint(int currX, int currY) {
                if (currY < rectTouchCtrl.top + thumbOffset) {
                        currY = rectTouchCtrl.top + thumbOffset;
                } else if (currY > rectTouchCtrl.bottom - thumbOffset) {
                        currY = rectTouchCtrl.bottom - thumbOffset;
                }
                lastPointX = currX;
                lastPointY = currY;
                int offset_y = currY - colorPointY;
                int offset_x = currX - colorPointX;
                colorPointRect.offsetTo(offset_x, offset_y);
        }

        /**
         * Recycles the bitmap behind a BitmapDrawable; other drawable types are left alone.
         */
        private void releaseDrawable(Drawable drawable) {
                if (drawable != null && drawable instanceof BitmapDrawable) {
                        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                        if (bitmap != null) {
                                bitmap.recycle();
                        }
                }
        }

        /**
         * Afterwards the icon and thumb fields are null, so drawAreaPanel and drawCurrentColor
         * draw nothing and isPowerLeftValid is false.
         */
        private void releaseResource() {
                releaseDrawable(powerBmp);
                powerBmp = null;
                releaseDrawable(modeColortBmp);
                modeColortBmp = null;
                releaseDrawable(modeLeftBmp);
                modeLeftBmp = null;
                releaseDrawable(modeRGBBmp);
                modeRGBBmp = null;
                releaseDrawable(modeLightBmp);
                modeLightBmp = null;
                releaseDrawable(colorPointThumb);
                colorPointThumb = null;
        }

        /**
         * Maps a point to an opaque colour with value 1: hue from the direction around the control
         * area's centre, saturation from distance / whiteAreaRadius capped at 1. Straight up gives
         * hue 0, straight left 90, straight down 180, straight right 270.
         */
        private int coordToColor(float eventX, float eventY) {
                float offsetX = eventX - rectTouchCtrl.centerX();
                float offsetY = eventY - rectTouchCtrl.centerY();

                double radian = getAngle(Math.atan2(offsetY, offsetX));//取得一个位于0~2π的弧度
                // getAngle gives counterclockwise radians from the right; in degrees, subtracting
                // 90 (or adding 270 below 90) measures from straight up, e.g. 30 becomes 300 and
                // 180 becomes 90.
                float angle = (float) Math.toDegrees(radian);//弧度转换为角度

                /*处理UI角度*/
                angle = angle < 90 ? angle + 180 + 90 : angle - 90;

                int radius = whiteAreaRadius;
                double touchX = Math.sqrt(offsetX * offsetX + offsetY * offsetY);
                float saturation = (float) ((touchX > radius ? radius : touchX) / radius);
                int color = Color.HSVToColor(new float[]{angle, saturation, 1f});
                return color;
        }

        /**
         * Temperature is linear in the distance below the control area's top: offset / height *
         * maxColourTempValue, rounded; 250 px into a 1000 px area with max 100 gives 25. Above the
         * top the current value is kept; below the bottom nothing caps it here, but onTouchEvent
         * clamps drag points first.
         */
        private int coordToColdValue(float eventX, float eventY) {
                float offsetY = eventY - rectTouchCtrl.top;
                int coldValue = colourTempValue;

                if (offsetY < 0) {
                        coldValue = colourTempValue;
                } else {
                        float yPercent = 1.f * offsetY / rectTouchCtrl.height();/*(0 ~ 1.00)*/
                        coldValue = Math.round(yPercent * maxColourTempValue);
                }
                return coldValue;
        }

        /**
         * Cone half-width grows linearly with brightness: minTaperAngle + percent * (maxTaperAngle
         * - minTaperAngle), truncated; 50 of 100 gives 15 + 50 = 65 degrees.
         */
        private int getLightAngle() {
                int curvelight = getCurLightValue();
                /*最小角度*/
                int lightMinAngle = minTaperAngle;
                /*亮度最大角度*/
                int lightMaxAngle = maxTaperAngle;
                /*角度范围*/
                int lightLength = lightMaxAngle - lightMinAngle;
                float percent = curvelight * 1.f / maxLightValue;
                return (int) (percent * lightLength + lightMinAngle);
        }

        /**
         * Long presses are only for the control area, and never in cold-light mode.
         */
        private boolean respLongTouchEvent() {
                return modeStatus != MODE_COLD_LIGHT_SELECT && ((touchArea >> 5) & 0X01) == 0X01;
        }

        /**
         * Converts Math.atan2's result, clockwise from the right on screen because y grows down
         * and in -π..π, to counterclockwise in (0, 2π]: -π/2 (straight up) becomes 3π/2, then π/2;
         * 0 becomes 2π.
         */
        private double getAngle(double angle) {
                if (angle < 0) {
                        angle = (float) (2 * Math.PI + angle);
                }
                return 2 * Math.PI - angle;
        }

        /**
         * Paints the five regions in translucent random colours; each is picked on first draw and
         * kept in its own field while non-zero, so regions keep their colours across redraws.
         */
        private void drawArea(Canvas canvas) {
                if (areaPaint == null) {
                        areaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                }
                areaPaint.setColor(c1 != 0 ? c1 : (c1 = getColor()));
                canvas.drawRect(rectTitle, areaPaint);
                areaPaint.setColor(c2 != 0 ? c2 : (c2 = getColor()));
                canvas.drawRect(rectTouchCtrl, areaPaint);
                areaPaint.setColor(c3 != 0 ? c3 : (c3 = getColor()));
                canvas.drawRect(rectTouchPanel, areaPaint);
                areaPaint.setColor(c4 != 0 ? c4 : (c4 = getColor()));
                canvas.drawRect(rectTouchTab, areaPaint);
                areaPaint.setColor(c5 != 0 ? c5 : (c5 = getColor()));
                canvas.drawRect(rectTab, areaPaint);
        }

        public void setPickerTopPadding(int paddingTop) {
                this.topPadding = paddingTop;
        }

        public void setPickColorOnly(boolean pickColorOnly) {
        }

        /**
         * 设置当前模式
         */
        public void setModeStatus(int modeStatus) {
                // Only redraws; the marker and ring are repositioned for the new mode on the next
                // refreshView.
                if (this.modeStatus != modeStatus) {
                        this.modeStatus = modeStatus;
                        invalidate();
                }
        }

        public void setPowerStatus(boolean on) {
                /*POWER_STATUS_ON 表示开 POWER_STATUS_OFF  表示关*/
                setPowerStatus(on ? POWER_STATUS_ON : POWER_STATUS_OFF);
        }

        /**
         * 开关状态
         */
        public boolean getOnoffStatus() {
                return powerStatus == POWER_STATUS_ON;
        }

        /**
         * Turning power on from any other status shows the brightness ring with its auto-hide
         * timer; each real change then runs refreshView.
         */
        public void setPowerStatus(int powerStauts) {
                if (this.powerStatus != powerStauts) {
                        if (this.powerStatus != POWER_STATUS_ON && powerStauts == POWER_STATUS_ON) {
                                circleProgressView.setProgressStrokeVisible(true);
                        }
                        this.powerStatus = powerStauts;
                        refreshView();
                }
        }

        public int getPowerStatus() {
                return powerStatus;
        }

        public int getModeStatus() {
                return modeStatus;
        }

        /**
         * 设置左边按钮的图片，只在色温模式下绘制
         */
        public void setLeftModeDrawable(Drawable modeLeftBmp) {
                this.modeLeftBmp = modeLeftBmp;
        }

        public Drawable getLeftModeDrawable() {
                return modeLeftBmp;
        }

        public void setRightModeDrawable(Drawable modeRightBmp) {
                this.modeRightBmp = modeRightBmp;
        }

        public Drawable getRightModeDrawable() {
                return modeRightBmp;
        }

        /**
         * 设置最大光强值(如255)
         */
        public void setMaxLightValue(int lightValue) {
                // Stored brightness values are not rescaled; later setters, steps and ring angles
                // use the new maximum.
                this.maxLightValue = lightValue;
        }

        public int getMaxLightValue() {
                return maxLightValue;
        }

        /**
         * 获得当前冷暖值
         */
        public int getColourTempValue() {
                return colourTempValue;
        }

        /**
         * 设置当前冷暖值
         */
        public void setColourTempValue(int colourTempValue) {
                this.colourTempValue = colourTempValue;
                invalidate();
        }

        /**
         * 获得光强值，此强度值并非当前光强值，而是最后一次设置的光强值
         */
        public int getLightValue() {
                return lightValue < minLightValueOffset ? minLightValueOffset : lightValue;
        }

        /**
         * 获得冷灯光强值
         */
        public int getColdLightValue() {
                return coldLightValue < minLightValueOffset ? minLightValueOffset : coldLightValue;
        }

        public int getRGBLightValue() {
                return rgbLightValue < minLightValueOffset ? minLightValueOffset : rgbLightValue;
        }

        /**
         * 获得当前模式下的光强
         */
        private int getCurLightValue() {
                // With an OnLightValueChangeListener, colour-temperature mode uses coldLightValue,
                // RGB uses rgbLightValue and cold-light mode lightValue; without one, every mode
                // shares lightValue. setCurLightValue writes the same slot.
                return lightValueChangeListener != null ?
                        modeStatus == MODE_COLORT_SELECT ? coldLightValue : modeStatus == MODE_RGB_SELECT ?
                        rgbLightValue : lightValue
                        : lightValue;
        }

        /**
         * 设置光强亮度值，注意！！！！！注意与实现动态控制区域调节的数值进行区分。
         *
         * @param lightValue 注意，此值不一定等于当前光强值
         */
        public void setLightValue(int lightValue) {
                // E.g. 150 with max 100 gives 1.5 and is ignored; a max of 0 makes percent NaN or
                // infinite, so every value is ignored. The ring angle updates without showing the
                // ring.
                float percent = 1.f * lightValue / maxLightValue;
                /*只接收0.f ~ 1.0f范围lightValue*/
                if (percent >= 0 && percent <= 1) {
                        // In cold-light mode the exact fractions 0.2, 0.5 and 1.0 select
                        // quick-action bits 0x01, 0x02 and 0x04; e.g. 51 of 255 gives 0.2.
                        setScaleExtraMode(percent);
                        this.lightValue = lightValue < minLightValueOffset ? 0 : lightValue;
                        circleProgressView.setProgressAngle((int) (percent * CircleProgressView.MAX_RPOGRESS_ANGLE), false);
                }
        }

        /**
         * Same checks as setLightValue but stores coldLightValue and leaves the quick-action bits
         * alone.
         */
        public void setColdLightValue(int lightValue) {
                float percent = 1.f * lightValue / maxLightValue;
                /*只接收0.f ~ 1.0f范围lightValue*/
                if (percent >= 0 && percent <= 1) {
                        this.coldLightValue = lightValue < minLightValueOffset ? 0 : lightValue;
                        circleProgressView.setProgressAngle((int) (percent * CircleProgressView.MAX_RPOGRESS_ANGLE), false);
                }
        }

        public void setRgbValue(int rgbValue) {
                // Only fully opaque colours are taken; black is swapped for white before
                // refreshView repositions the marker.
                if (Color.alpha(rgbValue) < 255) {
                        Log.e(TAG, "error alpha value!");
                        return;
                }
                if (rgbValue == Color.BLACK) {
                        Log.e(TAG, "not support black color!");
                        rgbValue = Color.WHITE;
                }
                this.rgbValue = rgbValue;
                refreshView();
        }

        public int getRgbValue() {
                return rgbValue;
        }

        /**
         * Same checks as setLightValue, storing rgbLightValue without touching the quick-action
         * bits.
         */
        public void setRGBLightValue(int lightValue) {
                float percent = 1.f * lightValue / maxLightValue;
                if (percent >= 0 && percent <= 1) {
                        this.rgbLightValue = lightValue < minLightValueOffset ? 0 : lightValue;
                        circleProgressView.setProgressAngle((int) (percent * CircleProgressView.MAX_RPOGRESS_ANGLE), false);
                }
        }

        private void setCurLightValue(int lightValue) {
                if (lightValueChangeListener != null) {
                        if (modeStatus == MODE_COLORT_SELECT) {
                                coldLightValue = lightValue;
                        } else if (modeStatus == MODE_RGB_SELECT) {
                                rgbLightValue = lightValue;
                        } else {
                                this.lightValue = lightValue;
                        }
                } else {
                        this.lightValue = lightValue;
                }
        }

        /**
         * Maps the fixed temperatures 0, 50 and 100 to quick-action bits 0x01, 0x02 and 0x04
         * regardless of maxColourTempValue; any other value gives 0.
         */
        public int getColdValuesToMode(int coldValue) {
                return coldValue == 0 ? 0X01 : coldValue == 50 ? 0X02
                        : coldValue == 100 ? 0X04 : 0X00;
        }

        /**
         * Inverse for a selected bit: 0x01 must match exactly, then bit 1 and bit 2 are tested in
         * turn, so 0x03 gives half. With no bit, percent stays -1 and the result is
         * -maxColourTempValue, e.g. -100.
         */
        public int getColdValueScale(int selectedBtn) {
                float percent = -1;
                if (selectedBtn == 0X01) {
                        percent = 0;
                } else if (((selectedBtn >> 1) & 0X01) == 0X01) {
                        percent = 0.5f;
                } else if (((selectedBtn >> 2) & 0X01) == 0X01) {
                        percent = 1.f;
                }
                return (int) (percent * maxColourTempValue);
        }

        /**
         * Preset brightness for a selected bit, 0.2, 0.5 or 1.0 of maxLightValue truncated: 0x02
         * with max 255 gives 127; no bit gives -maxLightValue.
         */
        public int getLightValueScale(int selectedBtn) {
                float percent = -1;
                if (selectedBtn == 0X01) {
                        percent = LIGHT_SCALE_LIT;
                } else if (((selectedBtn >> 1) & 0X01) == 0X01) {
                        percent = LIGHT_SCALE_MOD;
                } else if (((selectedBtn >> 2) & 0X01) == 0X01) {
                        percent = LIGHT_SCALE_BIG;
                }
                return (int) (percent * maxLightValue);
        }

        /**
         * Exact float comparison: only fractions that come out exactly as 0.2f, 0.5f or 1.0f
         * select a preset, anything else clears the selection; other modes leave it untouched.
         */
        private void setScaleExtraMode(float percent) {
                if (modeStatus == MODE_COLD_LIGHT_SELECT) {
                        if (percent == LIGHT_SCALE_LIT) {
                                colourTempValueSelected = 0X01;
                        } else if (percent == LIGHT_SCALE_MOD) {
                                colourTempValueSelected = 0X02;
                        } else if (percent == LIGHT_SCALE_BIG) {
                                colourTempValueSelected = 0X04;
                        } else {
                                colourTempValueSelected = 0X00;
                        }
                }
        }

        public int getColourTempValueSelected() {
                return colourTempValueSelected;
        }

        public void setColourTempValueSelected(int colourTempValueSelected) {
                this.colourTempValueSelected = colourTempValueSelected;
                invalidate();
        }

        private String modeActionTxt1, modeActionTxt2, modeActionTxt3;

        /**
         * Labels may be set before the first measure; initTxtRect then waits for initStaticData to
         * centre them.
         */
        public void setQuickCtrlDesc(String action1, String action2, String action3) {
                this.modeActionTxt1 = action1;
                this.modeActionTxt2 = action2;
                this.modeActionTxt3 = action3;
                initTxtRect();
                invalidate();
        }

        /**
         * Read by the brightness getters and setters; see minLightValueOffset.
         */
        public void setMinLightValueOffset(int offset) {
                minLightValueOffset = offset;
        }

        /**
         * Changes the scale coordToColdValue, refreshCenterPoint and getColdValueScale use; the
         * stored temperature is kept as is.
         */
        public void setMaxColourTempValue(int maxColourTemp) {
                this.maxColourTempValue = maxColourTemp;
        }

        /**
         * Marker and brightness ring placed at the picked point inside ctrlAreaLayout. It draws a
         * white centre ring filled with the current colour and, while hideStroke is false, a
         * background circle with a white arc of currentArc degrees. setProgressStrokeVisible(true)
         * restarts an 8 s timer after which the arc hides unless auto-dismiss is off.
         */
        private class CircleProgressView extends View {
                private static final int MAX_RPOGRESS_ANGLE = 360;
                private int ringStrokeSize = 8;
                private int centerShadowSize = 1;
                private int centerRingStrokeSize = 8;
                private float centerRingRadius = 9.5f;
                private int ringRadius = 36, ringStrokeBackgroudColor = 0X66000000, ringStrokeColor = Color.WHITE;
                private int shadowColor = 0x33000000;
                // 画进度百分比
                private Paint colorAreaPaint;

                // 圆形颜色,画圆环的外接矩形
                private RectF circleRect;
                private Path arcPath;

                /**
                 * True while the arc is hidden; the ring starts hidden.
                 */
                private boolean hideStroke = true;
                private Handler postHandler;
                private Runnable hideStrokeRun;
                private boolean autoDissmiss = true;
                private int currentArc = 0;

                /**
                 * Milliseconds the arc stays after the last setProgressStrokeVisible(true).
                 */
                private int delayTimeRun = 8000;

                public CircleProgressView(Context context) {
                        super(context);
                        init(context);
                }

                /**
                 * Software layer so the setShadowLayer shadows on circles and arcs are rendered;
                 * hardware rendering on older API levels draws such shadows only for text.
                 */
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                private void init(Context context) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                        }
                        colorAreaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        colorAreaPaint.setColor(Color.WHITE);
                        colorAreaPaint.setDither(true);
                        colorAreaPaint.setStrokeJoin(Paint.Join.ROUND);
                        colorAreaPaint.setStrokeCap(Paint.Cap.ROUND);
                        postHandler = new Handler();
                        // The timer hides the arc only while auto-dismiss is on; the
                        // setProgressStrokeVisible(false) call that follows just redraws.
                        hideStrokeRun = new Runnable() {
                                @Override
                                public void run() {
                                        if (autoDissmiss) {
                                                hideStroke = true;
                                                setProgressStrokeVisible(false);
                                        }
                                }
                        };
                        arcPath = new Path();

                        float density = getResources().getDisplayMetrics().density;
                        ringStrokeSize = (int) (ringStrokeSize * density + .5f);
                        centerShadowSize = (int) (centerShadowSize * density + .5f);
                        centerRingStrokeSize = (int) (centerRingStrokeSize * density + .5f);
                        centerRingRadius *= density;
                        ringRadius = (int) (ringRadius * density + .5f);
                }

                public void initData() {
                        // Arc rectangle shrunk by one stroke width so that, after the shift of
                        // shadowSize + stroke / 2, the stroke fits with a shadowSize margin; at
                        // density 2: view 148 px, rectangle 124 px, shift 12 px, stroke spanning
                        // 4..144.
                        circleRect = new RectF(0, 0, ringSize - ringStrokeSize, ringSize - ringStrokeSize);
                }

                @Override
                protected void onDraw(Canvas canvas) {
                        super.onDraw(canvas);
                        // In RGB mode with the arc hidden, the parent's picker thumb marks the
                        // point instead of this centre ring.
                        if (isStrokeVisible() || modeStatus != MODE_RGB_SELECT) {
                                drawCenterRing(canvas);
                        }
                        drawAngleProgress(canvas);
                }

                /**
                 * Power on: a white outer ring, then a disc in the current colour for RGB mode,
                 * white for cold-light mode, and white for colour-temperature mode through the
                 * black-to-white swap. Power off: only cold-light mode draws a plain white dot.
                 */
                private void drawCenterRing(Canvas canvas) {
                        if (powerStatus == POWER_STATUS_ON) {
                                colorAreaPaint.setStyle(Paint.Style.STROKE);
                                // The origin moves to the view's centre, which setCoordPosition
                                // puts on the picked point.
                                canvas.save();

                                // 外圈圆环
                                canvas.translate(cpvLayoutParem.width / 2, cpvLayoutParem.height / 2);
                                colorAreaPaint.setColor(ringStrokeColor);
                                colorAreaPaint.setShadowLayer(centerShadowSize, 1, centerShadowSize, shadowColor);
                                colorAreaPaint.setStrokeWidth(centerRingStrokeSize);
                                canvas.drawCircle(0, 0, centerRingRadius, colorAreaPaint);

                                // 中心圆
                                int mSPointColor = Color.BLACK;
                                if (modeStatus == MODE_RGB_SELECT) {
                                        mSPointColor = rgbValue;
                                        colorAreaPaint.setShadowLayer(centerShadowSize, -1, -1, shadowColor);
                                } else if (modeStatus == MODE_COLD_LIGHT_SELECT) {
                                        colorAreaPaint.clearShadowLayer();
                                        mSPointColor = Color.WHITE;
                                }
                                mSPointColor = mSPointColor != Color.BLACK ? mSPointColor : Color.WHITE;
                                colorAreaPaint.setColor(mSPointColor);
                                colorAreaPaint.setStyle(Paint.Style.FILL);
                                canvas.drawCircle(0, 0, centerRingRadius - centerRingStrokeSize / 4, colorAreaPaint);
                                canvas.restore();
                        } else if (modeStatus == MODE_COLD_LIGHT_SELECT) {
                                /*冷光模式且关闭状态，画小白点*/
                                canvas.save();
                                canvas.translate(cpvLayoutParem.width / 2, cpvLayoutParem.height / 2);
                                colorAreaPaint.setColor(Color.WHITE);
                                colorAreaPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                                canvas.drawCircle(0, 0, centerRingRadius, colorAreaPaint);
                                canvas.restore();
                        }
                }

                /**
                 * Draws a full background circle with a shadow, then the white arc from 12 o'clock
                 * sweeping counterclockwise (negative sweep) by currentArc degrees; 90 degrees
                 * ends at 9 o'clock.
                 */
                private void drawAngleProgress(Canvas canvas) {
                        if (!hideStroke && powerStatus == POWER_STATUS_ON) {
                                canvas.save();
                                canvas.translate(shadowSize + ringStrokeSize / 2, shadowSize + ringStrokeSize / 2);// 小圆内移
                                // 画进度百分比
                                colorAreaPaint.setStyle(Paint.Style.STROKE);
                                colorAreaPaint.setStrokeWidth(ringStrokeSize);
                                colorAreaPaint.setShadowLayer(shadowSize, 0, 0, shadowColor);
                                colorAreaPaint.setColor(ringStrokeBackgroudColor);
                                arcPath.reset();
                                arcPath.addArc(circleRect, -90, MAX_RPOGRESS_ANGLE);
                                canvas.drawPath(arcPath, colorAreaPaint);
                                colorAreaPaint.clearShadowLayer();

                                colorAreaPaint.setColor(ringStrokeColor);
                                arcPath.reset();
                                arcPath.addArc(circleRect, -90, -currentArc);
                                canvas.drawPath(arcPath, colorAreaPaint);
                                colorAreaPaint.setPathEffect(null);
                                canvas.restore();
                        }
                }

                public int getProgressAngle() {
                        return currentArc;
                }

                /**
                 * Clamps to 0..360 and stores the sweep; fromUser true also shows the arc and
                 * restarts its timer.
                 */
                public void setProgressAngle(int angle, boolean fromUser) {
                        if (angle < 0) {
                                angle = 0;
                        } else if (angle > MAX_RPOGRESS_ANGLE) {
                                angle = MAX_RPOGRESS_ANGLE;
                        }
                        currentArc = angle;
                        setProgressStrokeVisible(fromUser);
                }

                public boolean isStrokeVisible() {
                        return !hideStroke;
                }

                /**
                 * true shows the arc and restarts the 8 s timer; false leaves hideStroke as it is
                 * and only redraws. Both views are invalidated because the parent's thumb depends
                 * on the arc's visibility.
                 */
                public void setProgressStrokeVisible(boolean fromUser) {
                        if (fromUser) {
                                hideStroke = false;
                                postHandler.removeCallbacks(hideStrokeRun);
                                postHandler.postDelayed(hideStrokeRun, delayTimeRun);
                        }
                        ColorSelectPanelView.this.invalidate();
                        invalidate();
                }

                public void setAutoDismiss(boolean autoDissmiss) {
                        this.autoDissmiss = autoDissmiss;
                }

                /**
                 * Centres the ring on (x, y) given in panel coordinates: x stays as the control
                 * area starts at x 0, and y loses rectTitle.bottom, the control area's top. Also
                 * moves the parent's thumb, and setLayoutParams triggers a new layout.
                 */
                public void setCoordPosition(int x, int y, boolean fromUser) {
                        moveToCenterPoint(x, y);
                        cpvLayoutParem.x = x - cpvLayoutParem.width / 2;
                        cpvLayoutParem.y = y - cpvLayoutParem.height / 2 - rectTitle.bottom;

                        /*视图重新进行布局*/
                        setLayoutParams(cpvLayoutParem);
                        setProgressStrokeVisible(fromUser);
                }

                /**
                 * Immediate form: false hides at once, true shows and restarts the timer.
                 */
                public void setProgressVisibleImm(boolean visible) {
                        hideStroke = !visible;
                        setProgressStrokeVisible(visible);
                }
        }

        /**
         * Defers refreshView to a later message via the ring's View.post; refreshView itself does
         * nothing until the first size change has built the shaders.
         */
        public void postRefreshView() {
                circleProgressView.post(postRefreshRunnable);
        }

        private Runnable postRefreshRunnable = new Runnable() {
                @Override
                public void run() {
                        refreshView();
                }
        };

        public void setFullScreenEnable(boolean fullScreen) {
                isFullScreen = fullScreen;
        }

        private OnLightValueChangeListener lightValueChangeListener;
        public void setOnLightValueChangeListener(OnLightValueChangeListener lightValueChangeListener) {
                this.lightValueChangeListener = lightValueChangeListener;
        }

        public OnLightValueChangeListener getLightValueChangeListener() {
                return lightValueChangeListener;
        }

        /**
         * Holds alternative drawables for one button and draws the one at mCurenWhich into
         * mRectDrawArea, with statusPaint's circle behind it while mStatus equals
         * android.R.attr.state_pressed. setDrawWhich must name an index of an added drawable, and
         * both rectangles must be set before draw.
         */
        private class DrawClickArea {
                private int mCurenWhich;
                private ArrayList<Drawable> mDrawables;
                private Rect mRectDrawArea;
                private Rect mRectTouchArea;
                private int mStatus;

                public void addDrawable(Drawable drawable) {
                        if (mDrawables == null) {
                                mDrawables = new ArrayList<>(3);
                        }
                        mDrawables.add(drawable);
                }

                public void draw(Canvas canvas) {
                        if (mDrawables != null) {
                                if (mStatus == android.R.attr.state_pressed) {
                                        canvas.drawCircle(mRectTouchArea.centerX(), mRectDrawArea.centerY(), mRectTouchArea.width() / 2, statusPaint);
                                }
                                Drawable drawable = mDrawables.get(mCurenWhich);
                                drawable.setBounds(mRectDrawArea);
                                drawable.draw(canvas);
                        }
                }

                public void setDrawWhich(int curenWhich) {
                        this.mCurenWhich = curenWhich;
                }

                public void setStatus(int status) {
                        this.mStatus = status;
                }
        }

        /**
         * While one is set, colour-temperature and RGB modes keep separate brightness values and
         * report here; otherwise brightness goes to LightPanelClickListener.onLightValueChange.
         */
        public interface OnLightValueChangeListener {
                /**
                 * 注：当isAbsough = false时，此值非同步系统或者服务将进入估算时时态的状态
                 * @param tarLightValue 目标值
                 * @param isAbsough true：确定了该值，需要同步系统或者进行服务请求，否则忽略
                 */
                void onColdLightValueChange(ColorSelectPanelView panelView, int tarLightValue, boolean isAbsough);

                /**
                 * 注：当isAbsough = false时，此值非同步系统或者服务将进入估算时时态的状态
                 * @param tarLightValue 目标值
                 * @param isAbsough true：确定了该值，需要同步系统或者进行服务请求，否则忽略
                 */
                void onRGBLightValueChange(ColorSelectPanelView panelView, int tarLightValue, boolean isAbsough);
        }

        /**
         * onClickLightMode gets the quick-action bit, onClickSwitchPanel the target mode,
         * onClickPower the target status, onClickPowerLeft the left-button tap.
         * onChangeCtrlColdValue and onCtrlRGBColor get absolute false during drags and true on
         * taps and releases.
         */
        public interface LightPanelClickListener {
                void onClickLightMode(ColorSelectPanelView panelView, int touchArea);

                void onClickSwitchPanel(ColorSelectPanelView panelView, int switchTo);

                void onClickPower(ColorSelectPanelView panelView, int toWhich);

                void onClickPowerLeft(ColorSelectPanelView panelView);

                void onChangeCtrlColdValue(ColorSelectPanelView panelView, int tarLightValue, boolean absolute);

                void onCtrlRGBColor(ColorSelectPanelView panelView, int tarColor, boolean absolute);

                /**
                 * 已计算的亮度值
                 * @param panelView 面板VIEW
                 * @param tarLightValue 经过变换后的亮度值，达到设置要求的亮度区间
                 * @param absolute true：确定了该值，需要同步系统或者进行服务请求，否则仅提供时态的状态
                 */
                void onLightValueChange(ColorSelectPanelView panelView, int tarLightValue, boolean absolute);
        }
}
