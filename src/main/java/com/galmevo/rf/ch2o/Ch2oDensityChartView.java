/*
 * Draws a formaldehyde concentration area chart in mg/m3 for up to a month of daily readings. It
 * shows dashed reference lines for the fixed standards or for one custom level, a legend band at
 * the top and axis labels. setData stores the readings and rescales the Y axis to the larger of
 * the peak reading and the active standard. Each draw moves the origin to the bottom-left and
 * recomputes text metrics and X labels in prepareDraw. It then paints the legend, the standard
 * lines with label backgrounds, the smoothed curve with its gradient fill, and the axis text. All
 * steps share mPaint and mTxtPaint, so steps that change mPaint's path effect, shader or stroke
 * width put them back after use.
 */
package com.galmevo.rf.ch2o;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.R;

import java.text.NumberFormat;
import java.util.Calendar;

/**
 * 甲醛浓度面积图（根据一个月的数据绘制）
 * <p>默认显示国标折线；如果想显示自定义数据线：调用{@link #setCustomLineVisible(boolean)}
 *
 */
public class Ch2oDensityChartView extends View {
    private Paint mPaint; //画笔
    private TextPaint mTxtPaint; //字体画笔
    private String[] mXAxis; //X轴数据 -> String[]
    /**
     * Five tick labels from bottom to top; index i is the concentration at gridline i+1, filled by
     * prepareYAxis or by prepareDraw when no data is set.
     */
    private String[] mYAxis = new String[Y_AXIS_CNT]; //Y轴数据 -> String[]
    /**
     * Concentration covered by one Y unit; a value v is drawn at y = -v / mYUnitValue * mYUnitH on
     * the translated canvas.
     */
    private float mYUnitValue = 0.015999999f; //Y轴单元长度对应的浓度
    /**
     * Kept by reference from setData, so later changes to the caller's array show at the next
     * draw.
     */
    private float[] mData; //数据单位 mg/m3
    private int mXStartPadding; //坐标轴的X轴起始偏移量
    private int mYStartPadding; //坐标轴的Y轴起始偏移量
    private String mCnStandard; //中国装修标准描述
    private String mEuStandard; //欧盟装修标准描述
    private String mCusStandard; //自定义标准描述
    /**
     * Equals the font line height; the legend uses one such band at the top, and the unit height
     * reserves two of them.
     */
    private int mCommentAreaH; //注释区域高度
    private int mYUnitH; //Y轴单元高度
    /**
     * Gap in pixels between the right edge and the last data point or X label; it also places a
     * lone label or point.
     */
    private int mDataLineRightMargin = 0; //数据折线开始点和结束点的右边padding，可以使开始点不在最左边
    private int mMainColor;

    /**
     * Both the count of default X labels and the point count at which the curve starts at x = 0;
     * fewer points start at mXStartPadding instead.
     */
    public static final int MAX_DATA_SIZE = 30; //画布要显示的最大数据量

    private int euDashOn; //欧盟虚线实线段长度
    private int euDashOff; //欧盟虚线虚线段长度
    private int cnDashOn;//中国装修虚线段长度
    private int cnDashOff; //中国装修虚线段长度
    private int customDashOn;
    private int customDashOff;

    private boolean showCustomStandard = false;//是否显示自定义标准
    private float mCustomStandard = .1f;//自定义标准 mg/m3

    private Paint.FontMetricsInt mFontMetrics;

    private static final int Y_AXIS_CNT = 5; //Y轴单元个数
    private static final int X_UNIT_DAYS = 7; //X轴单元x个天

    private static final int DASH_ON_EU = 10;
    private static final int DASH_OFF_EU = 2;
    private static final int DASH_ON_CN = 4;
    private static final int DASH_OFF_CN = 3;

    private static final int DASH_ON_CUSTOM = 6;
    private static final int DASH_OFF_CUSTOM = 6;

    private static final int COLOR_EU = 0xffa0ffab;
    private static final int COLOR_CN = 0xfffff391;
    private static final int COLOR_CUSTOM = 0x66000000;

    private static final int COLOR_AXIS_TEXT = 0x66000000;

    private static final int[] SHADOWS_COLORS = {0xccfc3556, 0xb3fff391,
            0x99a0ffab, 0x992fbeff, 0x7f28aae5};

    private static final float EU_STANDARD = 0.05f; //欧盟装修标准 mg/m3
    private static final float CN_STANDARD = 0.08f; //中国装修标准 mg/m3

    private static final int COMMENT_LINE_W = 34;

    private PathEffect mCnEffect ;
    private PathEffect mEuEffect ;
    private PathEffect mCustomEffect ;

    public Ch2oDensityChartView(Context context) {
        this(context, null);
    }

    public Ch2oDensityChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Ch2oDensityChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Converts dp sizes to pixels once; the dash effects built here are reused on every frame.
     */
    private void init(Context context){
        mMainColor = getResources().getColor(R.color.main_color);
        mCnStandard = getResources().getString(R.string.hcho_chart_cn_desc);
        mEuStandard = getResources().getString(R.string.hcho_chart_eu_desc);
        mCusStandard = getResources().getString(R.string.hcho_standard_custom);

        mXStartPadding = ScreenUtil.dp2px(getContext(), 16);
        mYStartPadding = ScreenUtil.dp2px(getContext(), 10);

        euDashOn = ScreenUtil.dp2px(getContext(), DASH_ON_EU);
        euDashOff = ScreenUtil.dp2px(getContext(), DASH_OFF_EU);
        cnDashOn = ScreenUtil.dp2px(getContext(), DASH_ON_CN);
        cnDashOff = ScreenUtil.dp2px(getContext(), DASH_OFF_CN);
        customDashOn = ScreenUtil.dp2px(getContext(), DASH_ON_CUSTOM);
        customDashOff = ScreenUtil.dp2px(getContext(), DASH_OFF_CUSTOM);

        mDataLineRightMargin = ScreenUtil.dp2px(getContext(), 16); //默认给个右边

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mTxtPaint = new TextPaint();
        mTxtPaint.setAntiAlias(true);

        // Dash lengths are pixel values; the four-entry pattern repeats on/off twice with a phase
        // of 1 pixel.
        mCnEffect = new DashPathEffect(
                new float[]{cnDashOn, cnDashOff, cnDashOn, cnDashOff}, 1);
        mEuEffect = new DashPathEffect(
                new float[]{euDashOn, euDashOff, euDashOn, euDashOff}, 1);
        mCustomEffect = new DashPathEffect(
                new float[]{customDashOn, customDashOff, customDashOn, customDashOff}, 1);
    }

    public void setData(float[] data){
        // Null or empty input is ignored, and the previous data stays on screen.
        if(data == null || data.length == 0)
            return;

        this.mData = data;
        prepareYAxis();

        invalidate();
    }

    /**
     * Only stores the flag, without redrawing; the Y scale is recomputed only in setData or while
     * no data is set, so call this and setCustomStandard before setData for the scale to include
     * the custom level.
     */
    public void setCustomLineVisible(boolean show){
        this.showCustomStandard = show;
    }

    public void setCustomStandard(float standard){
        this.mCustomStandard = standard;
    }

    private void prepareYAxis(){
        float maxY = 0;
        for(int i=0; i<mData.length; i++){
            if(maxY < mData[i])
                maxY = mData[i];
        }
        // The scale top is raised to the custom level when that line is shown, otherwise to
        // CN_STANDARD so the national line stays in view. Example: a peak of 0.12 with the
        // national line gives a unit of 0.024 and labels 0.024, 0.048, 0.072, 0.096 and 0.12.
        if(showCustomStandard){
            if(maxY < mCustomStandard)
                maxY = mCustomStandard;
        }else{
            if(maxY < CN_STANDARD)
                maxY = CN_STANDARD;
        }

        mYUnitValue = maxY / Y_AXIS_CNT;
        // Uses the default locale's number format with at most three decimals, so separators
        // follow the device locale.
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setMaximumFractionDigits(3);
        for(int i=0; i<Y_AXIS_CNT; i++){
            mYAxis[i] = format.format(mYUnitValue * (i+1));
        }
    }

    /**
     * 自定义折线
     **/
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // The saved state is restored at the end so the translation does not leak into the
        // caller's canvas.
        canvas.save();
        //将画布原点由左上角移到左下角
        canvas.translate(0, getHeight());

        // Must run first, since it sets the font metrics, band and unit heights, and X labels that
        // every later step reads.
        prepareDraw();

        // Order matters: dashes come before their label backgrounds so the backgrounds hide them
        // behind text, the curve is drawn over both, and the axis text is drawn last on top.
        drawComment(canvas);
        drawStandardLine(canvas); //国标线
        drawDataLine(canvas);
        drawAxis(canvas);

        canvas.restore();
    }

    private void drawComment(Canvas canvas){
        if(mFontMetrics == null)
            return;

        int lineW = ScreenUtil.dp2px(getContext(), COMMENT_LINE_W);
        int lineMargin = ScreenUtil.dp2px(getContext(), 6);

        if(showCustomStandard){
            mTxtPaint.setColor(COLOR_AXIS_TEXT);
            int marginEnd = ScreenUtil.dp2px(getContext(), 16);
            int w1 = (int) mTxtPaint.measureText(mCusStandard);
            // Only the rectangle's vertical span is read: it is the top band of height
            // mCommentAreaH, which gives the text baseline and the y of the legend dash.
            Rect textRect = new Rect(getWidth() - lineW - w1 - marginEnd - lineMargin,
                    -getHeight(), getWidth(), -(getHeight() - mCommentAreaH));
            // Centers text vertically in the band. For top -600, bottom -560, fm.top -32 and
            // fm.bottom 8 the baseline is (-560 - 600 - 8 + 32) / 2 = -568.
            int baseline = (textRect.bottom + textRect.top -
                    mFontMetrics.bottom - mFontMetrics.top) / 2;
            // The text is right-aligned 16dp from the edge, and its 34dp dash sample ends 6dp left
            // of the text.
            canvas.drawText(mCusStandard, getWidth() - w1 - marginEnd, baseline, mTxtPaint);

            float startX = getWidth() - lineW - w1 - marginEnd - lineMargin; //画线起始点X坐标
            float stopX = getWidth() - w1 - marginEnd - lineMargin; //画线结束点X坐标
            drawStandardDash(canvas, COLOR_AXIS_TEXT, mCustomEffect, startX, textRect.exactCenterY(), stopX, textRect.exactCenterY());
        }else{
            mTxtPaint.setColor(COLOR_CN);
            int w1 = (int) mTxtPaint.measureText(mCnStandard); //国标文字宽度
            int marginRight = ScreenUtil.dp2px(getContext(), 16); //注释图例距右边距离
            // Full width of the national legend entry; the EU entry is shifted left by this amount
            // so the two entries sit side by side.
            int aera1W = w1 + marginRight + lineW + lineMargin;

            Rect textRect = new Rect(getWidth() - lineW - w1 - marginRight - aera1W,
                    -getHeight(), getWidth(), -(getHeight() - mCommentAreaH));
            int baseline = (textRect.bottom + textRect.top -
                    mFontMetrics.bottom - mFontMetrics.top) / 2;
            canvas.drawText(mCnStandard, getWidth() - w1 - marginRight, baseline, mTxtPaint);

            float startX = getWidth() - lineW - w1 - marginRight - lineMargin; //画线起始点X坐标
            float stopX = getWidth() - w1 - marginRight - lineMargin; //画线结束点X坐标
            drawStandardDash(canvas, COLOR_CN, mCnEffect, startX, textRect.exactCenterY(), stopX, textRect.exactCenterY());

            mTxtPaint.setColor(COLOR_EU);
            int w2 = (int) mTxtPaint.measureText(mEuStandard); //欧盟标准文字宽度
            int eurX = ScreenUtil.dp2px(getContext(), 10);

            // Reuses the national baseline so both entries share one row.
            canvas.drawText(mEuStandard, getWidth() - w2 - eurX - aera1W, baseline, mTxtPaint);

            startX = getWidth() - lineW - w1 - marginRight - aera1W; //画线起始点X坐标
            stopX = getWidth() -  w1 - marginRight - aera1W; //画线结束点X坐标
            drawStandardDash(canvas, COLOR_EU, mEuEffect, startX, textRect.exactCenterY(), stopX, textRect.exactCenterY());
        }
    }

    private void prepareDraw(){
        // Set before reading the metrics, because the band height, unit height and label centering
        // all come from them.
        mTxtPaint.setTextSize(ScreenUtil.sp2px(getContext(), 12));
        mFontMetrics = mTxtPaint.getFontMetricsInt();
        mCommentAreaH = mFontMetrics.bottom - mFontMetrics.top;
        // Reserves two line heights above the top gridline. Example: height 600 and line height 40
        // give (600 - 80) / 5 = 104 pixels per unit, so the top gridline sits at y = -520.
        mYUnitH = (int) (getHeight() - mCommentAreaH * 2) / Y_AXIS_CNT;

        // Default labels are built only when none are set. Index 29 is the today string, and each
        // earlier index holds the day of month one day further back, so index 28 is yesterday.
        if(mXAxis == null || mXAxis.length == 0){
            Calendar calendar = Calendar.getInstance();
            String[] xAxis = new String[MAX_DATA_SIZE];
            for(int i=MAX_DATA_SIZE - 1; i>=0; i--){
                if(i == MAX_DATA_SIZE - 1){
                    xAxis[i] = getResources().getString(R.string.v3_electric_today);
                    continue;
                }
                calendar.add(Calendar.DATE, -1);
                xAxis[i] = calendar.get(Calendar.DAY_OF_MONTH) + "";
            }
            setXAxisDesc(xAxis);
        }

        int dataCount = MAX_DATA_SIZE;
        // With no data, the Y labels come from the active standard alone; the national 0.08 gives
        // a unit of 0.016 and labels from 0.016 to 0.08 in steps of 0.016.
        if(mData == null || mData.length == 0) { //未设置过数据，则格式化Y轴坐标，打印空的面积图
            float maxY = 0;
            if(showCustomStandard){
                if(maxY < mCustomStandard)
                    maxY = mCustomStandard;
            }else{
                if(maxY < CN_STANDARD)
                    maxY = CN_STANDARD;
            }

            mYUnitValue = maxY / Y_AXIS_CNT;
            NumberFormat format = NumberFormat.getNumberInstance();
            format.setMaximumFractionDigits(3);

            for(int i=0; i<Y_AXIS_CNT; i++){
                mYAxis[i] = format.format(mYUnitValue * (i+1));
            }
        }else{ //画X轴 -> 7天一格
            dataCount = mData.length;
        }

        // Fewer than seven points keep every label. A count of 30 or a multiple of seven is
        // thinned to one label per week; any other count keeps only the first and last labels.
        if(dataCount >= X_UNIT_DAYS) {
            if (dataCount == MAX_DATA_SIZE || dataCount % X_UNIT_DAYS == 0) {
                // The thinned array replaces mXAxis. Later calls reuse it, because the 30-day
                // default is only built while mXAxis is empty; an array that is already thinned
                // is left as it is.
                String[] xAxis = new String[dataCount / X_UNIT_DAYS + 1];
                // With 30 labels and dataCount 30, the new array has 5 slots and 30 > (5 - 2) * 7
                // = 21 holds, so it takes indices 0, 7, 14 and 21 plus the last, 29.
                if (mXAxis.length > (xAxis.length - 2) * X_UNIT_DAYS) {
                    xAxis[xAxis.length - 1] = mXAxis[mXAxis.length - 1];
                    for (int i = xAxis.length - 2; i >= 0; i--) {
                        xAxis[i] = mXAxis[i * X_UNIT_DAYS];
                    }

                    setXAxisDesc(xAxis);
                }
            } else {
                // This also rewrites mXAxis, so later frames keep just these two labels.
                setXAxisDesc(new String[]{mXAxis[0], mXAxis[mXAxis.length - 1]});
            }
        }
    }

    /**
     * Replaces the labels without redrawing; prepareDraw may still thin the array at the next draw
     * when the data count is seven or more.
     */
    public void setXAxisDesc(String[] xAxis){
        this.mXAxis = xAxis;
    }

    private void drawAxis(Canvas canvas){
        if(mXAxis == null || mYAxis == null)
            return;

        mTxtPaint.setColor(COLOR_AXIS_TEXT);
        mTxtPaint.setTextSize(ScreenUtil.sp2px(getContext(), 12));
        //X轴文字
        float xUnitW;
        // Labels are spread evenly across the width minus the right margin. Example: width 1000,
        // both paddings 48 and 5 labels give a step of 952 / 4 = 238.
        if(mXAxis.length == 1)
            xUnitW = getWidth() - mDataLineRightMargin;
        else
            xUnitW = (getWidth() - mDataLineRightMargin * 1.0f) / (mXAxis.length - 1);

        for(int i=0; i<mXAxis.length; i++){
            int w1 = (int) mTxtPaint.measureText(mXAxis[i]);
            // Each label after the first ends at its tick, and the last ends marginEnd further
            // left. In the example, the last label's right edge lands at 48 + 952 - 12 = 988.
            int x = (int) (mXStartPadding + i * xUnitW);
            int marginEnd = mDataLineRightMargin / 4;
            if(i != 0) //往左移一个字宽
                x -= w1;
            if(i == mXAxis.length - 1) //最后一个再留出右边距
                x -= marginEnd;
            // A lone label is placed at the width minus twice the right margin.
            if(mXAxis.length == 1)
                x = (int) (xUnitW - mDataLineRightMargin);
            canvas.drawText(mXAxis[i], x, -mYStartPadding, mTxtPaint);
        }

        int textH = mFontMetrics.bottom - mFontMetrics.top;
        //Y轴文字
        for(int i=0; i<mYAxis.length; i++){
            int w1 = (int) mTxtPaint.measureText(mYAxis[i]);
            // Each Y label box is centered on its gridline; drawStandardLine builds the same boxes
            // for the backgrounds, so the two must change together.
            Rect textRect = new Rect(mXStartPadding, -(mYUnitH * (i+1) + textH / 2), w1 + mXStartPadding, -(mYUnitH * (i+1) - textH / 2));

            int baseline = (textRect.bottom + textRect.top - mFontMetrics.bottom - mFontMetrics.top) / 2;
            // A short tick from x = 0 to half the left padding marks the gridline, and the label
            // starts at the full padding.
            canvas.drawLine(0, -(mYUnitH * (i+1)), mXStartPadding / 2, -(mYUnitH * (i+1)), mTxtPaint);
            canvas.drawText(mYAxis[i], mXStartPadding, baseline, mTxtPaint);
        }
    }

    private void drawBgRect(Canvas canvas, Rect rect){
        mPaint.setColor(mMainColor);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(rect, mPaint);
        // Style returns to STROKE after the fill, so the shared paint is left stroking.
        mPaint.setStyle(Paint.Style.STROKE);
    }
    
    private void drawStandardLine(Canvas canvas){
        if(showCustomStandard){
            // The negated pixel height puts the line above the translated origin. A custom 0.1
            // with a unit of 0.024 and 104 px units sits at about y = -433.
            float standardHeight = -mCustomStandard / mYUnitValue * mYUnitH;
            drawStandardDash(canvas, COLOR_CUSTOM, mCustomEffect, 0, standardHeight, getWidth(), standardHeight);
        }else{
            float euHeight = -EU_STANDARD / mYUnitValue * mYUnitH;
            drawStandardDash(canvas, COLOR_EU, mEuEffect, 0, euHeight, getWidth(), euHeight);

            float cnHeight = -CN_STANDARD / mYUnitValue * mYUnitH;
            drawStandardDash(canvas, COLOR_CN, mCnEffect, 0, cnHeight, getWidth(), cnHeight);
        }

        if(mFontMetrics == null || mYAxis == null || mYAxis.length == 0)
            return;

        //y轴坐标
        int textH = mFontMetrics.bottom - mFontMetrics.top;
        //Y轴文字
        for(int i=0; i<mYAxis.length; i++){
            int w1 = (int) mTxtPaint.measureText(mYAxis[i]);
            Rect textRect = new Rect(mXStartPadding, -(mYUnitH * (i+1) + textH / 2), w1 + mXStartPadding, -(mYUnitH * (i+1) - textH / 2));
            // Boxes in mMainColor mask the dashed lines behind each label; they repeat the
            // geometry used in drawAxis.
            drawBgRect(canvas, textRect);
        }

        //X坐标
        float xUnitW;
        if(mXAxis.length == 1)
            xUnitW = getWidth() - mDataLineRightMargin;
        else
            xUnitW = (getWidth() - mDataLineRightMargin * 1.0f) / (mXAxis.length - 1);

        for(int i=0; i<mXAxis.length; i++){
            int w1 = (int) mTxtPaint.measureText(mXAxis[i]);
            int x = (int) (mXStartPadding + i * xUnitW);
            int marginEnd = mDataLineRightMargin / 4;
            if(i != 0) //往左移一个字宽
                x -= w1;
            if(i == mXAxis.length - 1) //最后一个再留出右边距
                x -= marginEnd;
            if(mXAxis.length == 1)
                x = (int) (xUnitW - mDataLineRightMargin);

            // Uses the same x rules as drawAxis, with the box centered vertically on the label
            // baseline at -mYStartPadding.
            Rect textRect = new Rect(x, -mYStartPadding - textH / 2, w1 + x, -mYStartPadding + textH / 2);
            drawBgRect(canvas, textRect);
        }
    }

    private void drawStandardDash(Canvas canvas, int color, PathEffect effect,
                                  float startX, float startY, float stopX, float stopY){
        mPaint.setStyle(Paint.Style.STROKE);
        Path cnStandardPath = new Path();
        mPaint.setColor(color);
        cnStandardPath.moveTo(startX, startY);
        cnStandardPath.lineTo(stopX, stopY);
        // The effect is cleared after drawing, so later strokes on the shared paint stay solid.
        mPaint.setPathEffect(effect);
        canvas.drawPath(cnStandardPath, mPaint);
        mPaint.setPathEffect(null);
    }

    /** 打印数据曲线 **/
    private void drawDataLine(Canvas canvas){
        if(mData == null || mData.length == 0)
            return;
        //数据线
        Path dataPath = new Path();
        //阴影区域
        Path shadowPath = new Path();
        //当前数据需要占X轴的宽度
        float xUnitW;
        // Thirty points run from x = 0 to the width minus the right margin; fewer points also
        // leave out the left padding and are shifted right by it below. Example: width 1000,
        // paddings 48 and 15 points give 904 / 14 ≈ 64.6 per point, putting the last point at 952.
        if(mData.length == 1)
            xUnitW = getWidth() - mDataLineRightMargin;
        else {
            xUnitW = (getWidth() - mDataLineRightMargin * 1.0f) / (mData.length - 1);
            if(mData.length < MAX_DATA_SIZE)
                xUnitW = (getWidth() - (mXStartPadding + mDataLineRightMargin) * 1.0f) / (mData.length - 1);
        }
        //控制点1
        Point point1 = new Point();
        //控制点2
        Point point2 = new Point();
        Point startPoint = null;
        Point endPoint = null;
        int maxY = 0;
        // Saved because the curve and the ring widen the shared paint; it is restored at the end.
        float defaultWidth = mPaint.getStrokeWidth();
        if(mData.length == 1) {
            // A single reading gets no curve or fill, only the marker near the right end.
            startPoint = new Point((int) (xUnitW),
                    (int) (-mData[0] / mYUnitValue * mYUnitH));
        }else{
            // Walks from the newest point back to the second. Each step draws one segment from
            // point i to point i-1, so the path starts at the right end.
            for(int i=mData.length-1; i>0; i--){
                Point sP = new Point((int) (i * xUnitW),
                        (int) (-mData[i] / mYUnitValue * mYUnitH));
                if(mData.length < MAX_DATA_SIZE)
                    sP.x += mXStartPadding;

                if(i == mData.length - 1){
                    dataPath.moveTo(sP.x, sP.y);
                    // The fill starts on the baseline below the first point, so closing it later
                    // encloses the area under the curve.
                    shadowPath.moveTo(sP.x, 0);
                    shadowPath.lineTo(sP.x, sP.y);
                    startPoint = sP;
                }
                Point ePoint = new Point((int) ((i-1) * xUnitW),
                        (int) (-mData[i-1] / mYUnitValue * mYUnitH));
                if(mData.length < MAX_DATA_SIZE)
                    ePoint.x += mXStartPadding;
                // Both control points share the segment's mid x, one at each end's height, so the
                // curve leaves and enters each point horizontally.
                int sX = (sP.x + ePoint.x) / 2;
                point1.y = sP.y;
                point1.x = sX;
                point2.y = ePoint.y;
                point2.x = sX;
                dataPath.cubicTo(point1.x, point1.y, point2.x, point2.y, ePoint.x, ePoint.y);
                shadowPath.cubicTo(point1.x, point1.y, point2.x, point2.y, ePoint.x, ePoint.y);
                // Tracks the tallest segment start for the gradient height; point 0 is never a
                // start, so it is not counted.
                maxY = maxY < Math.abs(sP.y) ?  Math.abs(sP.y) : maxY;
                if(i == 1){
                    endPoint = ePoint;
                    dataPath.lineTo(ePoint.x, ePoint.y);
                    shadowPath.lineTo(ePoint.x, ePoint.y);
                    // Drops back to the baseline under the oldest point and closes the shape.
                    shadowPath.lineTo(ePoint.x, 0);
                    shadowPath.close();
                }
            }

            //阴影区域
            drawShadow(canvas, shadowPath, startPoint, endPoint, maxY);

            mPaint.setStyle(Paint.Style.STROKE);
            // The 6dp white stroke is drawn after the fill, so the line sits on top of it.
            mPaint.setStrokeWidth(ScreenUtil.dp2px(getContext(), 6));
            mPaint.setColor(0xffffffff);
            canvas.drawPath(dataPath, mPaint);
        }

        //画起始点
        mPaint.setColor(0xffffffff);
        mPaint.setStyle(Paint.Style.FILL);
        // The newest reading is marked with a 5dp filled dot and a 10dp translucent ring.
        canvas.drawCircle(startPoint.x, startPoint.y, ScreenUtil.dp2px(getContext(), 5), mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(0x66ffffff);
        mPaint.setStrokeWidth(ScreenUtil.dp2px(getContext(), 4));
        canvas.drawCircle(startPoint.x, startPoint.y, ScreenUtil.dp2px(getContext(), 10), mPaint);
        mPaint.setStrokeWidth(defaultWidth);
    }

    private void drawShadow(Canvas canvas, Path shadowPath, Point startPoint, Point endPoint, float maxY){
        // Integer average of the two end x values; the gradient runs vertically, so this x only
        // anchors it.
        float avgX = (Math.abs(startPoint.x) + Math.abs(endPoint.x)) / 2;
        //添加线性渐变
        LinearGradient shadowsGradient = new LinearGradient(avgX, - maxY,
                avgX, 0, SHADOWS_COLORS, null, Shader.TileMode.MIRROR);
        // The colors spread evenly from y = -maxY down to the baseline, and MIRROR reflects them
        // for any part of the fill above that height.
        mPaint.setShader(shadowsGradient);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(shadowPath, mPaint);
        // The shader is cleared so the white curve and markers are not painted with the gradient.
        mPaint.setShader(null);
    }

}
