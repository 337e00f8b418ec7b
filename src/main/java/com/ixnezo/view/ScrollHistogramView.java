/*
 * Draws a scrollable bar chart: the caller supplies values, integer labels, colors and text sizes
 * through the setters, and each onDraw recomputes the layout from the view size, then paints
 * background, grid lines, X labels, Y labels and bars in that order. Horizontal drags change one
 * shared offset that every draw clamps and applies to both bars and X labels, so they scroll
 * together. The Y range is the data maximum rounded up to a round value, and the height is split
 * into yScaleNum rows, with bars spanning the ten rows between the first and eleventh grid lines.
 * None of the setters redraws; their values take effect on the next draw.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.R;

/**
 * PRD: 接收一个数字数组（长度不定），根据数组数据生成直方条形图，并在坐标轴显示对应的数字，每个数据为一个一个直方条形，可通过滑动显示所有的条形
 */
public class ScrollHistogramView extends View {
	private final static int FISRT_HISTO_SPACE = 12;// 第一个条形图到边缘的距离
	private final static int Y_UNIT_WIDTH = 24;// Y坐标的宽度
	private final static float QUICK_SCROLL_FACTOR = 3.0f;// 快速滚动系数
	private final static int DEF_BACKGROUND_COLOR = Color.WHITE;// 默认背景颜色
	private final static float DEF_SCROLL_FACTOR = 2.0f;// 默认滚动系数
	private final static int DEF_Y_SCALE_NUM = 10;// 默认Y坐标单位的数量
	private final static int DEF_HISTO_NUM = 6;// 默认显示条形的数量
	private final static float DEF_HISTO_SPACE_RATE = 0.1f;// 默认线形图的间隔
	private final static int DEF_LINE_COLOR = 0xffe6e6e6;// 默认坐标线颜色
	private final static int DEF_TEXT_COLOR = Color.BLACK;// 默认文字颜色
	private final static float DEF_MIN_HISTO_HEIGHT = 0.001f;// 最小条形高度比例
	private final static float MIN_Y_UNIT_TEXT_SIZE = 4f;// 最小Y坐标字体大小
	private final static int DEF_X_UNIT_SPACE = 5;// 默认X坐标间隔
	private final static float DEF_Y_UNIT_TEXT_SIZE = 50f;// 默认Y坐标字体大小

	private int yScaleNum = DEF_Y_SCALE_NUM + 2;// Y数值刻度数量(起始0刻度带数字及一刻无数字的和顶部刻度无数字的)
	private int width, height;// 视图宽度高度
	private String[] histoLabel;// 条形数据标签
	private float[] histoData;// 条形图数据
	private float unitTextSize;// 单位文字大小
	private float yUnitTextSize = DEF_Y_UNIT_TEXT_SIZE;// Y坐标文字大小
	private float yUnitHeight = 0f;
	private float maxHistoHeightValue;// 条形图最大数据值
	private float moveStartX;// 触摸事件开始的X坐标(手势移动的起点)
	private float moveX;// 触摸事件当前的X坐标（手势移动当前位置）
	private String yUnit;// Y坐标文字
	private int paddingWidth = 0;// Y坐标的横向长度
	private int histoNum = DEF_HISTO_NUM;// 竖直显示的数据数量
	private float scrollFactor = DEF_SCROLL_FACTOR;// 滚动系数
	private int xUnitWidth = 0;// X轴单位宽度
	/**
	 * Scroll offset in pixels; 0 puts the first bar at the left of the plot and negative values
	 * move bars left. doScroll adds to it unclamped, and the clamp happens when
	 * calcHorizontalDistance reads it during a draw.
	 */
	private float horizontalDistance;// 水平移动距离
	private int maxHorizontalDistance;// 动态移动的长度
	private int horizontalSapce;// 条形图到坐标轴的距离
	/**
	 * Stays 0, a fully transparent color, until setHistoColor is called.
	 */
	private int histoColor;
	private int textColor = DEF_TEXT_COLOR;// 文字颜色
	private int backgroundColor = DEF_BACKGROUND_COLOR;// 背景颜色
	private float histoSpaceRate = DEF_HISTO_SPACE_RATE;// 线形图的间隔倍率
	private int xUnitSpace = DEF_X_UNIT_SPACE;// 横轴间距
	private boolean moveEnd = true;// 移动结束标记

	public ScrollHistogramView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollHistogramView(Context context) {
		super(context);
	}

	public ScrollHistogramView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 调整字体大小
	 * 
	 * @param paint
	 * @param text
	 * @param changeSize
	 */
	private void adjustTextSizeByWidth(Paint paint, String text, float changeSize) {
		// 计算字符串的长度
		float lrcWidth = paint.measureText(text);
		// Scales the paint's current size by the ratio of allowed to measured width; text that
		// already fits keeps its size. Example: text 60 px wide with a 40 px limit shrinks to two
		// thirds.
		if (lrcWidth > changeSize) {
			float realMultiply = changeSize / lrcWidth;
			paint.setTextSize(realMultiply * paint.getTextSize());
		}
	}

	/**
	 * 计算最大的数据值（例：如果最大值为987，则需要改为1000。2678则改为3000,1999则改为2000）
	 * 
	 * @param maxHistoHeightValue
	 * @return
	 */
	private float calcHistoMaxValue(float maxHistoHeightValue) {
		// Each pass multiplies result by 10 and divides the value by 10, and quotient keeps the
		// leading digit of the last value below 10. Example: 2678 ends with result 10000 and digit
		// 2, giving 3 * 0.1 * 10000 = 3000; 987 ends with 1000 and digit 9, giving 1000.
		float result = 1.0f;
		int quotient = 0;
		for (float value = maxHistoHeightValue; value > 1; value /= 10) {
			result *= 10;
			if (value < 10) {
				quotient = (int) value;
			}
		}

		// Quotient stays 0 when the maximum is an exact power of ten above 1 (100 passes through
		// 10, which is not below 10), so that value is kept as is; a maximum of 0 keeps the
		// starting result of 1.
		if (quotient == 0) {
			if (maxHistoHeightValue > 1) {// 如果小于1也需要显示（例：0.89 则最大值定为 1）
				result = maxHistoHeightValue;
			} else if (maxHistoHeightValue > 0) {
				result = 1.0f;
			}
		} else {
			if (maxHistoHeightValue > 1) {// 如果只有1，则(例：1，9则最大值为 10)
				result = (quotient + 1) * 0.1f * result;
			} else {
				result = 1.0f;
			}
		}
		return result;
	}

	/**
	 * 计算横坐标的水平距离
	 * 
	 * @return
	 */
	private float calcHorizontalDistance() {
		// Clamps the scroll offset between 0 (first bar at the left edge) and
		// maxHorizontalDistance, taken as 0 when it is positive.
		if (horizontalDistance > 0) {
			horizontalDistance = 0;
		} else if (horizontalDistance < Math.min(maxHorizontalDistance, 0)) {
			horizontalDistance = Math.min(maxHorizontalDistance, 0);
		}
		return horizontalDistance;
	}

	private void doScroll() {
		// Adds the finger's travel since the last move event, scaled by scrollFactor; moving
		// moveStartX up keeps the next event from adding the same travel again. Example: a 10 px
		// drag to the right with factor 2 adds 20 px.
		horizontalDistance += (moveX - moveStartX) * scrollFactor;
		moveStartX = moveX;

		invalidate();
	}

	/**
	 * 绘制坐标轴
	 * 
	 * @param canvas
	 * @param paint
	 */
	private void drawAxis(Canvas canvas, Paint paint) {
		// 画坐标轴
		int deviation = MyUtils.dip2px(getContext(), Y_UNIT_WIDTH);

		int axisColor = DEF_LINE_COLOR;
		paint.setColor(axisColor);
		float axisStrokeWidth = 1f;
		paint.setStrokeWidth(axisStrokeWidth);
		// Draws yScaleNum + 1 lines, from the top edge at i = 0 to the bottom at i = yScaleNum,
		// starting right of the Y label column.
		for (int i = 0; i < yScaleNum + 1; i++) {
			canvas.drawLine(deviation, yUnitHeight * i, width, yUnitHeight * i, paint);
		}
	}

	/**
	 * 绘制背景
	 * 
	 * @param canvas
	 * @param paint
	 */
	private void drawBackground(Canvas canvas, Paint paint) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(backgroundColor);
		canvas.drawRect(0, 0, width, height, paint);
	}

	/**
	 * 绘制线形图
	 * 
	 * @param canvas
	 * @param paint
	 */
	private void drawHistos(Canvas canvas, Paint paint) {
		if (histoData == null || histoData.length == 0) {
			return;
		}

		paint.setStyle(Paint.Style.FILL_AND_STROKE);

		// 画条形图
		paint.setColor(histoColor);

		float x = 0;
		for (int i = 0; i < histoData.length; i++) {
			boolean draw = true;

			// Each bar slot is xUnitWidth wide plus a gap of histoSpaceRate times that, counted
			// from the left plot edge plus the scroll offset.
			x = paddingWidth + horizontalSapce + calcHorizontalDistance() + i * (1 + histoSpaceRate) * xUnitWidth;
			float width = xUnitWidth;

			// 左侧超出
			if (x < paddingWidth + horizontalSapce && x + width > paddingWidth + horizontalSapce) {
				width -= paddingWidth + horizontalSapce - x;
				x = paddingWidth + horizontalSapce;
			} else if (x < this.width && x + width > this.width) {
				// 右侧超出
				width -= x + width - this.width;
			} else if (x + width < paddingWidth + horizontalSapce) {
				draw = false;
			} else if (x > this.width) {
				draw = false;
			}
			if (draw) {
				// Maps the value onto the ten rows below the first grid line. Example: yUnitHeight
				// 100, range 1000 and value 250 give a top of 100 + 100 * 750 / 1000 * 10 = 850,
				// so the bar rises 2.5 rows from its bottom at 1100.
				float rectTop = yUnitHeight + yUnitHeight * (maxHistoHeightValue - histoData[i]) / maxHistoHeightValue * DEF_Y_SCALE_NUM;

				// Keeps very small or zero values visible with a height of at least 0.1 percent of
				// the bar area, rounded up; at yUnitHeight 100 that is 1 px.
				int minHistoHeight = (int) Math.ceil(yUnitHeight * DEF_Y_SCALE_NUM * DEF_MIN_HISTO_HEIGHT);
				if ((yScaleNum - 1) * yUnitHeight - rectTop < minHistoHeight) {
					rectTop = (yScaleNum - 1) * yUnitHeight - minHistoHeight;
				}
				canvas.drawRect(x, rectTop, x + width, yUnitHeight * (yScaleNum - 1), paint);
			}
		}
	}

	/**
	 * 绘制X坐标
	 * 
	 * @param canvas
	 * @param paint
	 */
	private void drawXUnit(Canvas canvas, Paint paint) {
		paint.setColor(textColor);
		paint.setTextAlign(Paint.Align.CENTER);
		// Labels share the bars' origin and scroll offset, and the 0.5 in the slot formula below
		// centres each one under its bar.
		float unitRight = paddingWidth + horizontalSapce + calcHorizontalDistance();
		float unitText = unitTextSize;

		paint.setTextSize(unitText);
		// This is the top of the last row, the bar bottom line; each label's baseline goes one
		// font height below it.
		float textHeight = height - yUnitHeight;

		FontMetrics specFontMetrics = paint.getFontMetrics();
		// This local shadows the view height field, which is why the mask below reads this.height.
		int height = (int) (Math.ceil(specFontMetrics.descent - specFontMetrics.ascent));
		float textPadding = height;

		for (int i = 0; i < histoLabel.length; i++) {
			// Only labels divisible by xUnitSpace are drawn, so each label must parse as an
			// integer, and histoLabel must be set before the first draw because its length is read
			// here.
			if (Integer.valueOf(histoLabel[i]) % xUnitSpace != 0)
				continue;

			float left = unitRight + (0.5f + i * (1 + histoSpaceRate)) * xUnitWidth;
			canvas.drawText(histoLabel[i], left, textHeight + textPadding, paint);
		}

		// 遮盖坐标轴刻度文字
		float maskHeight = textHeight + height * 0.1f;
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(getResources().getColor(R.color.white));
		canvas.drawRect(0, maskHeight, paddingWidth + horizontalSapce, this.height, paint);
	}

	/**
	 * 绘制Y坐标
	 * 
	 * @param canvas
	 * @param paint
	 */
	private void drawYUnit(Canvas canvas, Paint paint) {

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(textColor);
		// The unit caption is drawn at half the label size, right-aligned to the Y column, with
		// its baseline at that same half size from the top.
		paint.setTextSize(unitTextSize / 2f);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.RIGHT);
		int unitLeft = MyUtils.dip2px(getContext(), Y_UNIT_WIDTH);
		canvas.drawText(yUnit, unitLeft, unitTextSize / 2f, paint);

		// Ranges of 100 or more use two thirds of the label size so the longer numbers fit the
		// column.
		if (maxHistoHeightValue >= 100) {
			paint.setTextSize(unitTextSize * 0.66f);
		} else {
			paint.setTextSize(unitTextSize);
		}

		for (int i = 1; i < yScaleNum; i++) {
			String t;
			// Tick i sits on the line (yScaleNum - i) rows from the top and shows (i - 1) tenths
			// of the range, with an integer step for ranges of 10 or more. Example: range 1000
			// puts 0 at the bar bottom (i = 1) and 1000 at the top of a full bar (i = 11).
			if (maxHistoHeightValue >= 10) {
				t = "" + (int) (maxHistoHeightValue / DEF_Y_SCALE_NUM) * (i - 1);
			} else {
				t = "" + (i - 1) * maxHistoHeightValue / DEF_Y_SCALE_NUM;
			}
			// A shrink here stays on the paint, so later labels start from the reduced size.
			adjustTextSizeByWidth(paint, t, unitLeft);
			canvas.drawText(t, unitLeft, (yScaleNum - i) * yUnitHeight, paint);
		}
	}

	/**
	 * 获取视图尺寸
	 */
	private void getViewSize() {
		// Runs on every draw, so row height and bar width follow the current view size. Example:
		// height 1200 over 12 rows gives yUnitHeight 100.
		height = getHeight();
		width = getWidth();
		yUnitHeight = (float) height / yScaleNum;// Y坐标单位高度

		paddingWidth = MyUtils.dip2px(getContext(), Y_UNIT_WIDTH);
		horizontalSapce = MyUtils.dip2px(getContext(), FISRT_HISTO_SPACE);
		// Fits histoNum bars with their gaps into the width left after the axis and both edge
		// spaces; with rate 0.1 and 6 bars the divisor is 6.5.
		xUnitWidth = (int) ((width - paddingWidth - horizontalSapce * 2) / (histoNum * (1 + histoSpaceRate) - histoSpaceRate));// X轴单位宽度

		if (histoData != null) {
			// Sets how far left scrolling may go; with no more bars than histoNum it is zero or
			// positive and the offset stays at 0.
			maxHorizontalDistance = (int) (-(histoData.length - histoNum) * (1 + histoSpaceRate) * xUnitWidth);
		}
	}

	/**
	 * 获取Y坐标文字字体大小
	 * 
	 * @param paint
	 */
	private float getYUnitTextSize(Paint paint) {
		int size = (int) yUnitTextSize + 1;
		paint.setTextSize(ScreenUtil.px2sp(getContext(), unitTextSize));
		FontMetrics specFontMetrics = paint.getFontMetrics();
		float test = (float) Math.ceil(specFontMetrics.descent - specFontMetrics.ascent);
		do {
			size -= 1;
			paint.setTextSize(ScreenUtil.px2sp(getContext(), size));
			specFontMetrics = paint.getFontMetrics();
		} while (test + (float) Math.ceil(specFontMetrics.descent - specFontMetrics.ascent) >= yUnitHeight && size > MIN_Y_UNIT_TEXT_SIZE);

		return size;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = new Paint();
		getViewSize();
		drawBackground(canvas, paint);
		drawAxis(canvas, paint);
		drawXUnit(canvas, paint);
		drawYUnit(canvas, paint);
		drawHistos(canvas, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true for every event keeps the rest of the gesture coming to this view; only
		// the horizontal position is used.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			moveEnd = false;
			moveStartX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			moveX = event.getX();
			doScroll();
			break;
		case MotionEvent.ACTION_UP:
			moveEnd = true;
			performClick();
			break;
		}
		return true;
	}

	@Override
	public boolean performClick() {

		return super.performClick();
	}

	/**
	 * 设置背景颜色
	 * 
	 * @param color
	 */
	@Override
	public void setBackgroundColor(int color) {
		// Stores the color for drawBackground instead of passing it to View, so the View's own
		// background is not changed.
		this.backgroundColor = color;
	}

	/**
	 * 设置线形图颜色
	 * 
	 * @param color
	 */
	public void setHistoColor(int color) {
		this.histoColor = color;
	}

	/**
	 * 设置线形图数据数组
	 * 
	 * @param histoData
	 */
	public void setHistoData(float[] histoData) {
		// Null data returns early and keeps the previous range. The maximum starts at 0, so empty
		// or all-negative data give a range of 1 from calcHistoMaxValue.
		this.histoData = histoData;
		if (this.histoData == null) {
			return;
		}
		// 获取数据最大值
		float maxValue = 0;
		for (int i = 0; i < this.histoData.length; i++) {
			if (this.histoData[i] > maxValue) {
				maxValue = this.histoData[i];
			}
		}
		maxHistoHeightValue = calcHistoMaxValue(maxValue);
	}

	/**
	 * 设置线形图的标签数组
	 * 
	 * @param histoLabel
	 */
	public void setHistoLabel(String[] histoLabel) {
		this.histoLabel = histoLabel;
	}

	/**
	 * 设置线形图显示的数量
	 * 
	 * @param showNum
	 */
	public void setHistoShowNum(int showNum) {
		// Sets how many bars fit across the width; on the next draw it changes both the bar width
		// and the scroll limit.
		this.histoNum = showNum;
	}

	/**
	 * 设置线形图的间隔
	 * 
	 * @param rate
	 */
	public void setHistoSpaceRate(float rate) {
		this.histoSpaceRate = rate;
	}

	/**
	 * 设置快速滚动模式
	 */
	public void setScrollQuick() {
		scrollFactor = QUICK_SCROLL_FACTOR;
	}

	/**
	 * 设置字体颜色
	 * 
	 * @param color
	 */
	public void setTextColor(int color) {
		this.textColor = color;
	}

	/**
	 * 设置单位字体大小
	 * 
	 * @param size
	 */
	public void setUnitTextSize(float size) {
		// Base size for X labels and Y tick labels; it stays 0 until set.
		this.unitTextSize = size;
	}

	/**
	 * 设置X坐标间隔显示（例：0，1，2，3，4 ...同时间隔1， 如果显示0，2，4 则间隔2）
	 * 
	 * @param space
	 */
	public void setXUnitShowSpace(int space) {
		// Must not be 0, since each label is tested by its remainder with this value.
		this.xUnitSpace = space;
	}

	/**
	 * 设置Y坐标的单位文字
	 * 
	 * @param uint
	 */
	public void setYUint(String uint) {
		this.yUnit = uint;
	}
}
