/*
 * Draws one or more curves over a grid, either from whole float arrays (static mode) or from
 * values appended into bounded per-curve queues that scroll from right to left (dynamic mode).
 * onDraw builds the plot area from the view's padding, the grid paddings and the width of the
 * widest Y label, then draws the background, the grid, the labels and the units. It then passes
 * the plot size to drawStaticCurve or drawDynamicCurve. The data setters share the running
 * minValue/maxValue and the integer scope minCeil/maxCeil, which setDataScope can hold fixed.
 * setCurveStatic must come before setCurveCount, because setCurveCount allocates storage only for
 * the current mode.
 */
package com.ixnezo.views.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedList;

/**
 * 
 * 曲线
 *
 */
public class CurveChartViewAirPlug extends View {
	/**
	 * Colors are packed ARGB ints; backColor fills the whole padded content box in onDraw, and
	 * gridColor is used for grid lines and axis labels.
	 */
	private int backColor = 0xFF000000;
	private int gridColor = 0xFF339933;
	/**
	 * One color per curve, indexed like staticData or dataList; both drawers index it for every
	 * row, so it must be at least as long as the curve array, which setCurveCount ensures.
	 */
	private int[] curveColor = null;

	private int defaCurveColor = 0xFFFFFF00;
	private int filledColor = 0xFF00FF00;

	private int textColor = 0xFF888888;
	/**
	 * Used as a pixel text size on the paints; the grid paddings below start at textSize * 2,
	 * which is 48, and init then treats that 48 as sp units.
	 */
	private int textSize = 24;
	private int popupColor = 0xAA33FF33;
	private int selectLineColor = 0xAAAAAAAA;

	private float currentMaxValue;

	/**
	 * Caps on grid divisions: a scope spanning more units than the max count is drawn with exactly
	 * that many lines, and a zero-width scope falls back to the min count.
	 */
	private int minHarizonLineCount = 3;
	private int maxHarizonLineCount = 10;
	private int minVerticalLineCount = 3;
	private int maxVerticalLineCount = 6;

	private boolean showTips = true;
	/**
	 * Both start at 0. The data setters only push them outward, while drawDynamicCurve pulls them
	 * back to the drawn extremes; unless setScope is true, maxCeil and minCeil are their ceiling
	 * and floor.
	 */
	private float minValue = 0;
	private float maxValue = 0;
	private int maxCeil = 0;
	private int minCeil = 0;

	/**
	 * Dynamic-mode storage, one bounded queue per curve; only setCurveCount creates the array, and
	 * only while isStatic is false.
	 */
	private DataQueue dataList[] = null;

	private int gridPaddingLeft = 0;
	private int gridPaddingRight = textSize * 2;
	private int gridPaddingTop = textSize * 2;
	private int gridPaddingBottom = textSize * 2;
	/**
	 * X offset of the plot inside the content box; onDraw resets it to gridPaddingLeft every frame
	 * and moves it right by the label width when labels are on the left.
	 */
	private int gridStart = gridPaddingLeft;
	/**
	 * Default pixel spacing between samples after init converts it; pointGap is the spacing
	 * actually drawn, recomputed by onDraw for static data and by setMaxCount or the first sized
	 * appendData for dynamic data.
	 */
	private int pointGapDef = 4;
	private float pointGap = pointGapDef;
	private boolean isStatic = true;
	/**
	 * Static-mode rows, one array per curve, held by reference; the length of row 0 sets the point
	 * count for every row.
	 */
	private float[][] staticData = null;
	/**
	 * Cleared by the setData methods so that the next static draw allocates it at the new row-0
	 * length.
	 */
	private float[] pointX = null;
	/**
	 * Point index chosen by touch, or -1 for none; drawStaticCurve puts it back to -1 after
	 * drawing the tips, so a selection lasts until the next redraw.
	 */
	private int selectPoint = -1;
	/**
	 * x holds the previous touch X and y holds the index matched then, stored as a float, so
	 * getPointData can search onward from it.
	 */
	private PointF lastPoint = null;
	/**
	 * Becomes true once appendData has sized the queues from the view width, and it stays true, so
	 * later width changes do not resize them.
	 */
	private boolean sizeHaveSet = false;
	private boolean showHorizontalCalibration = true;
	private boolean showVerticalCalibration = true;
	private boolean onLeft = false;
	/**
	 * True after setDataScope; from then on the data setters leave minCeil and maxCeil alone.
	 */
	private boolean setScope = false;

	private Context context = null;
	private boolean isShowLineDesp = false;

	private boolean showHorizontalGridLine = true;
	private boolean showHorizontalGridDesp = true;
	private boolean showVerticalGridLine = true;
	private boolean showVerticalGridDesp = true;

	private boolean isFilledColor = true;

	private int minXAxisCell = 0;
	private int maxXAxisCell = 60;

	private String strXAxisUnit = "S";
	private String strYAxisUnit = "A";
	private String strYRightAxisUnit = "%RH";

	/**
	 * When true, appendData(float[]) rounds the Y scope taken from curve 0 out to tens after every
	 * append.
	 */
	private boolean isDynamicXAxisDesp = false;

	public CurveChartViewAirPlug(Context context) {
		super(context);
		init(context);
	}

	public CurveChartViewAirPlug(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CurveChartViewAirPlug(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Touch selection runs only when this, showTips and isStatic are all true.
	 */
	private boolean isDownShow = false;

	/**
	 * The handler is built on the constructing thread's Looper and only invalidates; onTouchEvent
	 * posts what 100 five seconds after ACTION_UP, so the chart redraws once more after a release.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			reDraw();
		}
	};

	/**
	 * 是否在坐标靠右的时候显示
	 */
	private boolean isRightYDesp = false;
	/**
	 * When true, onDraw skips every horizontal grid line and both vertical border lines of the
	 * generated grid.
	 */
	private boolean isShowNoneLines = false;

	/**
	 * Treats the value as sp, so it scales with both density and the user's font scale, and
	 * truncates to int: 48 at density 2 and font scale 1 gives 96.
	 */
	private int toPixel(Context context, int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, dp, context.getResources().getDisplayMetrics());
	}

	/**
	 * Fixed-capacity FIFO for one curve: index 0 is the oldest sample and the last index the
	 * newest. The capacity is 1 until setSize raises it.
	 */
	private class DataQueue {
		private LinkedList<Float> list = new LinkedList();
		private int size = 1;

		public DataQueue() {
		}

		public DataQueue(int s) {
			size = s;
		}

		public void add(Float data) {
			// When full, the oldest value goes first: capacity 3 holding [a, b, c], after adding
			// d, holds [b, c, d].
			if (list.size() >= size) {
				list.poll();
			}
			list.add(data);
		}

		/**
		 * LinkedList.get walks the list, and a pos outside 0..size-1 throws
		 * IndexOutOfBoundsException.
		 */
		public Float getData(int pos) {
			return list.get(pos);
		}

		public int getListSize() {
			return list.size();
		}

		public void remove(int pos) {
			list.remove(pos);
		}

		public void removeAll() {
			if (list.size() > 0) {
				list.clear();
			}
		}

		/**
		 * Sizes of 1 or less are ignored. Shrinking drops the oldest entries: capacity 5 holding 5
		 * values, after setSize(3), keeps the newest 3. Growing keeps every entry.
		 */
		public void setSize(int s) {
			if (s > 1) {
				if (size > s && list.size() > s) {
					while (list.size() > s) {
						list.poll();
					}
				}
				size = s;
			}
		}
	}

	/**
	 * 追加数据，适合单组数据曲线
	 * 
	 * @param data
	 * 
	 */
	public void appendData(float data) {
		// Ignored in static mode. Creates a one-curve layout if none exists. On the first call
		// with a laid-out width, it sizes every queue to the number of default gaps that fit: 400
		// px of content with pointGapDef 8 gives 50 samples.
		if (!isStatic) {
			if (dataList == null) {
				setCurveCount(1);
			}
			if (!sizeHaveSet) {
				// Before layout getWidth() is 0, so max is not above 1 and the sizing is retried
				// on the next call; meanwhile the queues keep capacity 1.
				int max = (getWidth() - getPaddingLeft() - getPaddingRight()) / pointGapDef;
				if (max > 1) {
					for (int i = 0; i < dataList.length; i++) {
						if (dataList[i] == null) {
							dataList[i] = new DataQueue();
						}
						dataList[i].setSize(max);
					}
					sizeHaveSet = true;
					pointGap = pointGapDef;
				}
			}
			// Needed because the sizing block may not have run yet, and setCurveCount leaves every
			// entry null.
			if (dataList[0] == null) {
				dataList[0] = new DataQueue();
			}
			if (maxValue < data) {
				maxValue = data;
			}
			if (minValue > data) {
				minValue = data;
			}
			// Only curve 0 receives the value, even when more curves exist.
			dataList[0].add(new Float(data));
			if (!setScope) {
				// The scope widens to whole units around the extremes: values from 0 to 7.3 give
				// minCeil 0 and maxCeil 8.
				maxCeil = (int) Math.ceil(maxValue);
				minCeil = (int) Math.floor(minValue);
			}
			currentMaxValue = maxValue - minValue;
			invalidate();
		}
	}

	/**
	 * 追加数据，适合多组数据曲线
	 * 
	 * @param data
	 * 
	 */
	public void appendData(float[] data) {
		// Takes exactly one value per curve; a null array, static mode, no prior setCurveCount or
		// a length mismatch drops the call without notice.
		if (data != null && !isStatic && dataList != null && dataList.length == data.length) {
			if (!sizeHaveSet) {
				int max = (getWidth() - getPaddingLeft() - getPaddingRight()) / pointGapDef;
				if (max > 1) {
					for (int i = 0; i < dataList.length; i++) {
						if (dataList[i] == null) {
							dataList[i] = new DataQueue();
						}
						dataList[i].setSize(max);
					}
					sizeHaveSet = true;
					pointGap = pointGapDef;
				}
			}
			for (int i = 0; i < data.length; i++) {
				if (maxValue < data[i]) {
					maxValue = data[i];
				}
				if (minValue > data[i]) {
					minValue = data[i];
				}
				if (dataList[i] == null) {
					dataList[i] = new DataQueue();
				}
				dataList[i].add(new Float(data[i]));
			}

			if (!setScope) {
				maxCeil = (int) Math.ceil(maxValue);
				minCeil = (int) Math.floor(minValue);
			}
			currentMaxValue = maxValue - minValue;

			if (isDynamicXAxisDesp) {
				// Both start at 0, so the rounded scope always contains zero.
				float max = 0;
				float min = 0;
				for (int j = 0; j < dataList[0].list.size(); j++) {
					float d = dataList[0].list.get(j);
					if (max < d) {
						max = d;
					}
					if (min > d) {
						min = d;
					}
				}
				// With the dynamic axis the scope is rounded out to multiples of ten from curve 0
				// only, e.g. a max of 37 gives 40 and a min of -13 gives -20; this overrides
				// setDataScope.
				maxCeil = (int) (max + 10) / 10 * 10;
				minCeil = (int) Math.floor(min / 10) * 10;
			}

			invalidate();
		}
	}

	/**
	 * Draws each queue right-aligned, with the newest sample at the plot's right edge and older
	 * ones stepping left by pointGap. The canvas is translated to the plot's top-left and clipped
	 * to it, and Y maps linearly so that maxCeil lands at 0 and minCeil at height. Each segment
	 * adds a trapezoid reaching below the plot to fillPath, and the path for all curves is painted
	 * once, after every line.
	 */
	private void drawDynamicCurve(Canvas canvas, int width, int height, float hScale, float wScale) {
		if (dataList == null || dataList[0] == null) {
			return;
		}
		canvas.save();
		canvas.translate(getPaddingLeft() + gridStart, getPaddingTop() + gridPaddingTop);
		// The extra pixel keeps values at minCeil, which map to y == height, inside the clip.
		canvas.clipRect(0, 0, width, height + 1);
		Paint linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setStrokeWidth(toPixel(context, 3));
		Paint filledPaint = new Paint();
		filledPaint.setColor(filledColor);
		filledPaint.setStyle(Paint.Style.FILL);
		Path fillPath = new Path();
		fillPath.moveTo(width, height + gridPaddingTop + gridPaddingBottom); // 径直走到X轴起点

		int count = dataList[0].getListSize();
		// Seeded crosswise from the scope so that, after the loops, they hold the drawn extremes
		// bounded by the scope ends.
		float max = minCeil, min = maxCeil;
		for (int k = 0; k < dataList.length; k++) {
			if (dataList[k] == null) {
				continue;
			}
			linePaint.setColor(curveColor[k]);
			// Both branches walk from the newest sample leftward. In each, the quad control point
			// lies on the chord between the two samples, so the top of every fill trapezoid is
			// straight, like the line.
			if (width - count * pointGap > 0)
			{
				Point p = new Point();
				boolean start = false;
				float prevX = 0;
				float pointY = 0;
				for (int i = count - 1; i >= 0; i--) {
					float tempMax, tempMin;
					tempMax = dataList[k].getData(i);
					max = (max < tempMax) ? tempMax : max;
					tempMin = dataList[k].getData(i);
					min = (min > tempMin) ? tempMin : min;
					float curPointX = 0;
					curPointX = width - p.x * pointGap;
					p.x++; // 从右到左
					// Example: height 200, scope 0..50, value 10 gives 200 / 50 * 40 = 160. If
					// maxCeil equals minCeil, the float division by 0 gives infinity, or NaN for a
					// value equal to maxCeil.
					float curPointY = height * 1.0f / (maxCeil - minCeil) * (maxCeil - tempMax);
					if (start) {
						float startX = prevX;
						float startY = pointY;

						canvas.drawLine(startX, startY, curPointX, curPointY, linePaint);
						fillPath.moveTo(startX, startY);
						fillPath.quadTo((curPointX + startX) / 2, (curPointY + startY) / 2, curPointX, curPointY);
						fillPath.lineTo(curPointX, gridPaddingBottom + height + gridPaddingTop);
						fillPath.lineTo(startX, gridPaddingBottom + height + gridPaddingTop);
						fillPath.lineTo(startX, startY);
					} else {
						start = true;
					}
					prevX = curPointX;
					pointY = curPointY;
				}
			} else {
				Point p = new Point();
				boolean start = false;
				float prevX = 0;
				float pointY = 0;
				for (int i = count - 1; i >= 0; i--) {
					float tempMax, tempMin;
					tempMax = dataList[k].getData(i);
					max = (max < tempMax) ? tempMax : max;
					tempMin = dataList[k].getData(i);
					min = (min > tempMin) ? tempMin : min;
					float curPointX = 0;
					curPointX = width - p.x * pointGap;
					p.x++; // 靠右对齐
					if (curPointX > width) {
						curPointX = width;
					}
					float curPointY = height * 1.0f / (maxCeil - minCeil) * (maxCeil - tempMax);
					if (start) {
						float startX = prevX;
						float startY = pointY;
						fillPath.moveTo(startX, startY);
						fillPath.quadTo(startX, startY, curPointX, curPointY);
						fillPath.lineTo(curPointX, gridPaddingBottom + height + gridPaddingTop);
						fillPath.lineTo(startX, gridPaddingBottom + height + gridPaddingTop);
						fillPath.lineTo(startX, startY);
						canvas.drawLine(startX, startY, curPointX, curPointY, linePaint);
					} else {
						start = true;
					}
					prevX = curPointX;
					pointY = curPointY;
				}
			}
		}
		canvas.drawPath(fillPath, filledPaint);
		// This narrows maxValue and minValue to what is on screen, so once old samples scroll out,
		// the next appendData, without setScope, recomputes a tighter scope.
		if (maxValue > max) {
			maxValue = max;
		}
		if (minValue < min) {
			minValue = min;
		}
		canvas.restore();
		// 把参数的描述显示出来
		Paint.FontMetrics fm = linePaint.getFontMetrics();
		float textWidthSum = 0;
		float height_text = height + gridPaddingTop + toPixel(context, 15) - fm.ascent; // 总高度
		float width_text = gridPaddingLeft + toPixel(context, 30);
		// This is a legend holding each curve's newest value in its own color, drawn after restore
		// and so placed relative to the view's top-left. The advance adds the running total of
		// widths: with widths 30 and 40, the steps after the first two texts are 10sp+30 and
		// 10sp+70.
		for (int k = 0; k < dataList.length; k++) {
			if (dataList[k] == null || count == 0) {
				continue;
			}
			String text = "" + dataList[k].getData(count - 1);
			Rect r = new Rect();
			linePaint.setColor(curveColor[k]);
			linePaint.getTextBounds(text, 0, text.length(), r);
			textWidthSum += r.width();
			if (isShowLineDesp) {
				canvas.drawText(text, width_text, height_text, linePaint);
			}
			width_text = width_text + toPixel(context, 10) + textWidthSum;
		}

	}

	/**
	 * Static values whose int part is at least this threshold are never joined by a line segment.
	 */
	private float point_err = 120;
	
	/**
	 * Plots each static row as segments between neighbouring samples placed pointGap apart from x
	 * 0, on a canvas translated and clipped to the plot. It then draws the selection line and
	 * value boxes when a touch has set selectPoint. Every row is read up to row 0's length, so
	 * later rows must be at least that long.
	 */
	private void drawStaticCurve(Canvas canvas, int width, int height, float hScale, float wScale) {
		Paint paint = new Paint();
		canvas.save();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(3);
		canvas.translate(getPaddingLeft() + gridStart, getPaddingTop() + gridPaddingTop);
		canvas.clipRect(0, 0, width, height + 1);
		
		if (staticData != null && staticData[0] != null) {
			int count = staticData[0].length;
			if (pointX == null) {
				pointX = new float[count];
			}
			Point pInner = new Point();
			Point pPrivate = new Point();
			
			for (int k = 0; k < staticData.length; k++) {
				paint.setColor(curveColor[k]);
				System.out.println("---staticData[k]: " + staticData[k] + ", k: " + k);
				if (staticData[k] == null) 
					continue;
				
				for (int i = 0; i < count-1; i++) {
					float vStart = staticData[k][i];
					float vEnd = staticData[k][i+1];
					
					pInner.x = (int) ((i+1) * pointGap);
					// Y is height minus (value - minCeil) times pixels per unit, where the pixels
					// per unit are hStep / tempScale. With hGrid 200 and scope 0..50, hStep is 20
					// and tempScale 5, so the value 25 lands at 200 - 100 = 100.
					pInner.y = (int) (height - (minCeil - vEnd)*(-1)*hScale / wScale);
					pPrivate.x = (int) (i * pointGap);
					pPrivate.y = (int) (height -  (minCeil - vStart)*(-1)*hScale / wScale);
					
					// A threshold value entering gives a dot at the start point, and one leaving
					// gives a dot at the end point. Two threshold values draw nothing; otherwise a
					// line is drawn. The values 118, 130, 119 yield only two dots, at 118 and at
					// 119.
					if ((int)vEnd >= point_err && (int)vStart < point_err) {
						canvas.drawCircle(pPrivate.x, pPrivate.y, 2, paint);
					} else if ((int)vStart >= point_err && (int)vEnd < point_err) {
						canvas.drawCircle(pInner.x, pInner.y, 2, paint);
					} else if ((int)vStart >= point_err && (int)vEnd >= point_err) {
						continue;
					} else {
						canvas.drawLine(pInner.x, pInner.y, pPrivate.x, pPrivate.y, paint);
					}
				}
			}
		}

		// A vertical line marks the selected X. Then one rounded box per row is stacked down from
		// just below the top padding, starting 20 px left of the plot's middle, each holding that
		// row's value at the selected index.
		if (showTips) {
			if (selectPoint != -1) {
				paint.setColor(selectLineColor);
				canvas.drawLine(pointX[selectPoint], 0, pointX[selectPoint], height, paint);

				Paint tPaint = new Paint();
				tPaint.setAntiAlias(true);
				tPaint.setStrokeWidth(5);
				tPaint.setColor(popupColor);

				Paint.FontMetrics fm = tPaint.getFontMetrics();
				float height_text = fm.descent - fm.ascent;
				float width_text = width / 2 - 20;

				float text_pading_top = gridPaddingTop + 10;
				Rect r = new Rect();

				for (int k = 0; k < staticData.length; k++) {
					if (staticData[k] == null) {
						continue;
					}
					String text = "" + staticData[k][selectPoint];
					tPaint.getTextBounds(text, 0, text.length(), r);
					canvas.drawRoundRect(new RectF(width_text - 2, text_pading_top - 2, width_text + r.width() + 2, text_pading_top
							+ height_text + 2), 3, 3, tPaint);
					paint.setColor(curveColor[k]);
					canvas.drawText(text, width_text, text_pading_top - fm.ascent, paint);
					text_pading_top += 2 + height_text + 3;
				}
				selectPoint = -1;
			}
		}
		canvas.restore();
	}

	/**
	 * Returns the index of the first pointX entry within one point spacing of the touch X. The
	 * first touch searches from index 0; later touches search from the last matched index toward
	 * the side the finger moved to. An unchanged X returns the last index, and y is not read. The
	 * result is -1 for three or fewer positions or when nothing matches.
	 */
	private int getPointData(float x, float y) {
		if (pointX == null || pointX.length <= 2) {
			return -1;
		}
		float tempX = pointX[1] - pointX[0];
		if (lastPoint != null) {
			if (lastPoint.x > x) {
				for (int i = (int) lastPoint.y; i >= 0; i--) {
					if (Math.abs(x - pointX[i]) <= tempX) {
						lastPoint.x = x;
						lastPoint.y = i;
						return i;
					}
				}
			} else if (lastPoint.x < x) {
				for (int i = (int) lastPoint.y; i < pointX.length; i++) {
					if (Math.abs(x - pointX[i]) <= tempX) {
						lastPoint.x = x;
						lastPoint.y = i;
						return i;
					}
				}
			} else {
				return (int) lastPoint.y;
			}
		} else {
			for (int i = 0; i < pointX.length; i++) {
				if (Math.abs(x - pointX[i]) <= tempX) {
					lastPoint = new PointF();
					lastPoint.x = x;
					lastPoint.y = i;
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Converts the constructor-time paddings and default gap once; the calibration setters later
	 * assign paddings that they convert themselves.
	 */
	private void init(Context context) {
		this.context = context;
		gridPaddingLeft = toPixel(context, gridPaddingLeft);
        gridPaddingTop = toPixel(context, gridPaddingTop);
        gridPaddingRight = toPixel(context, gridPaddingRight);
        gridPaddingBottom = toPixel(context, gridPaddingBottom);
        pointGapDef = toPixel(context, pointGapDef);
	}

	/**
	 * Works inside the padded content box. It sizes the Y-label column and chooses the horizontal
	 * and vertical division counts. It then derives the plot size hGrid by wGrid and the steps,
	 * and draws either the caller's label arrays or the generated grid with calibrations. Finally
	 * it restores the canvas and hands the plot size, hStep and tempScale (units per grid line) to
	 * the drawer for the mode.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		int pLeft = getPaddingLeft();
		int pRight = getPaddingRight();
		int pTop = getPaddingTop();
		int pBottom = getPaddingBottom();
		int height = getHeight() - pTop - pBottom;
		int width = getWidth() - pLeft - pRight;
		canvas.save();
		canvas.translate(pLeft, pTop);
		canvas.clipRect(0, 0, width, height);

		canvas.drawColor(backColor);
		Paint textPaint = new Paint();
		textPaint.setTextSize(textSize);

		float stringLenMax = 0;
		if (showVerticalCalibration) {
			int hSum = 0;
			Rect r = new Rect();
			// The "88" suffix adds two digit widths of margin. Both scope ends are measured
			// because a negative minCeil can be wider than maxCeil.
			String test = String.valueOf(maxCeil) + "88";
			textPaint.getTextBounds(test, 0, test.length(), r);
			hSum = r.width();
			test = String.valueOf(minCeil) + "88";
			textPaint.getTextBounds(test, 0, test.length(), r);
			hSum = (hSum < r.width()) ? r.width() : hSum;
			stringLenMax = hSum + 5;
		}

		// Example: a scope of -5..35 is 40 units, above the default cap of 10, so tempScale
		// becomes 4 units per line and 10 lines are drawn.
		int maxData = Math.abs(maxCeil - minCeil);
		maxData = (maxData == 0) ? minHarizonLineCount : maxData;

		float tempScale = 1;
		int linesHor = Math.abs(maxData - 0);
		if (linesHor > maxHarizonLineCount) {
			tempScale = linesHor * 1.0f / maxHarizonLineCount;
			linesHor = maxHarizonLineCount;
		}

		// The X divisions come from the X-axis cell range, not from the data: the default 0..60
		// exceeds maxVerticalLineCount 6, so 6 columns are drawn.
		maxData = Math.abs(maxXAxisCell - minXAxisCell);
		maxData = (maxData == 0) ? minVerticalLineCount : maxData;

		int linesVer = Math.abs(maxData - 0);
		if (linesVer > maxVerticalLineCount) {
			// Only the line count is capped; tempScale, passed to the curve drawers, stays the
			// horizontal one.
			linesVer = maxVerticalLineCount;
		}

		int hGrid = (int) (height - gridPaddingTop - gridPaddingBottom);
		int wGrid = (int) (width - gridPaddingLeft - gridPaddingRight - stringLenMax);

		// Static data stretches over the full plot width: 11 samples over a wGrid of 500 gives a
		// gap of 50. Dynamic mode keeps the gap set by appendData or setMaxCount.
		if (isStatic) {
			if (staticData != null && staticData[0] != null && staticData[0].length > 1) {
				pointGap = (wGrid * 1.0f / (staticData[0].length - 1));
			} else {
				pointGap = pointGapDef;
			}
		}
		float hStep = (hGrid * 1.0f / (linesHor * 1.0f));
		float vStep = (wGrid * 1.0f / (linesVer * 1.0f));
		gridStart = gridPaddingLeft;
		Paint gridPaint = new Paint();// 网格画笔
		gridPaint.setColor(gridColor);
		gridPaint.setTextSize(textSize);
		gridPaint.setAntiAlias(true);
		Paint.FontMetrics fm = null;
		fm = gridPaint.getFontMetrics();
		if (onLeft) {
			gridPaint.setTextAlign(Paint.Align.RIGHT);
			gridStart += stringLenMax;
		}
		// Caller labels are spaced evenly from the bottom (index 0) to the top, with an integer
		// step: an hGrid of 200 with 7 labels steps by 33.
		if (YAxisDeps != null && YAxisDeps.length > 1) {
			float step = hGrid / (YAxisDeps.length - 1);
			for (int i = 0; i < YAxisDeps.length; i++) {
				canvas.drawText(YAxisDeps[i], gridStart - 3, gridPaddingTop + hGrid - step * i - fm.ascent - toPixel(context, 5), gridPaint);
			}
			// 画纵坐标的基本单位
			canvas.drawText(strYAxisUnit, gridStart - 3, gridPaddingTop / 2, gridPaint);
		}
		if (YRightAxisDeps != null && YRightAxisDeps.length > 1 && isRightYDesp) {
			float step = hGrid / (YRightAxisDeps.length - 1);
			for (int i = 0; i < YRightAxisDeps.length; i++) {
				canvas.drawText(YRightAxisDeps[i], gridStart + wGrid + textSize + 5, gridPaddingTop + hGrid - step * i - fm.ascent - toPixel(context, 5), gridPaint);
			}
			//画纵坐标的基本单位
			canvas.drawText(strYRightAxisUnit, gridStart + wGrid + textSize + 10, gridPaddingTop / 2, gridPaint);
		}
		// X labels run from the plot's left edge, with integer step wGrid / (count - 1).
		if (XAxisDeps != null && XAxisDeps.length > 1){
			float step = wGrid / (XAxisDeps.length - 1);
			for (int i = 0;i < XAxisDeps.length;i++){
				canvas.drawText(XAxisDeps[i], gridStart + i * step + textSize ,gridPaddingTop + hGrid + gridPaddingBottom, gridPaint);
			}
		}
		// The generated grid and calibrations are drawn only when none of the three label arrays
		// is set.
		if (XAxisDeps == null && YAxisDeps == null && YRightAxisDeps == null) {
			for (int i = 0; i <= linesHor; i++) {
				textPaint.setColor(gridColor);
				// Top and bottom lines stay even when inner horizontal lines are hidden, unless
				// isShowNoneLines suppresses them all.
				if (showHorizontalGridLine || i == 0 || i == linesHor)
				{
					if (!isShowNoneLines) {
						canvas.drawLine(gridStart, i * hStep + gridPaddingTop, gridStart + wGrid, i * hStep + gridPaddingTop, textPaint);
					}
				}
				if (showVerticalCalibration) {
					if (i > 0 && i < linesHor) {
						textPaint.setColor(textColor);
						// The integer division truncates, so tick labels are rounded to whole
						// units when the range is not a multiple of linesHor.
						String ceil = "" + ((maxCeil) - (maxCeil - minCeil) * i / linesHor);
						if (onLeft) {
							canvas.drawText(ceil, gridStart - 3, gridPaddingTop + i * hStep - fm.ascent - toPixel(context, 5), gridPaint);
							if (isRightYDesp) {
								canvas.drawText(ceil, gridStart + wGrid + textSize + 5, gridPaddingTop + i * hStep - fm.ascent - toPixel(context, 5), gridPaint);
							}
						} else {
							canvas.drawText(ceil, gridPaddingLeft + wGrid + 1, gridPaddingTop + i * hStep - fm.ascent - toPixel(context, 5), gridPaint);
						}
					}
				}
			}
			// With the default X range 0..60 and 6 columns the step is 10, the label at the left
			// edge reads 60, and the column labels read 50, 40 … 0, reaching 0 at the right edge,
			// where the newest dynamic sample sits.
			int step = ((maxXAxisCell - minXAxisCell) / linesVer);
			String ceil = "" + linesVer * step;

			for (int j = 1; j <= linesVer; j++) {
				textPaint.setColor(gridColor);
				if (showVerticalGridLine)
					canvas.drawLine(j * vStep + gridStart, gridPaddingTop, j * vStep + gridStart, gridPaddingTop + hGrid, textPaint);

				if (showHorizontalCalibration)
					canvas.drawText("" + ((linesVer - j) * step), gridStart + j * vStep - textSize / 2, gridPaddingTop + hGrid + gridPaddingBottom, textPaint);
			}
			canvas.drawText(String.valueOf(ceil), gridStart + textSize /2, gridPaddingTop + hGrid + gridPaddingBottom, gridPaint);

			textPaint.setColor(gridColor);
			if (!isShowNoneLines) {
				canvas.drawLine(gridStart, gridPaddingTop, gridStart, gridPaddingTop + hGrid, textPaint);// 绘制所有竖线的左边开始线
				canvas.drawLine(gridStart + wGrid, gridPaddingTop, gridStart + wGrid, gridPaddingTop + hGrid, textPaint);// 绘制所有竖线的右边结束线
			}

			// 把网格的最大值和最小值标识出来
			if (showVerticalCalibration) {
				// With left labels, minCeil is printed only when a column is wider than the pixel
				// value of textSize * 4.
				if (onLeft) {
					canvas.drawText(String.valueOf(maxCeil), gridStart - 3, gridPaddingTop - fm.ascent - toPixel(context, 5), gridPaint);
					if (vStep > toPixel(context, textSize * 4)) {
						canvas.drawText(String.valueOf(minCeil), gridStart - 3, gridPaddingTop + hGrid + toPixel(context, 5), gridPaint);
					}
					canvas.drawText(String.valueOf(maxCeil), gridStart - 3, gridPaddingTop - fm.ascent - toPixel(context, 5), gridPaint);
					//画X轴的基本单位
					canvas.drawText(strXAxisUnit, gridStart + wGrid + textSize, gridPaddingTop + hGrid + gridPaddingBottom, textPaint);
				} else {
					canvas.drawText(String.valueOf(maxCeil), gridPaddingLeft + wGrid + 1, gridPaddingTop - fm.ascent - toPixel(context, 5), gridPaint);
					canvas.drawText(String.valueOf(minCeil), gridPaddingLeft + wGrid + 1, gridPaddingTop + hGrid + toPixel(context, 5), gridPaint);
				}
			}

			// 画出纵坐标的基本单位
			canvas.drawText(strYAxisUnit, gridStart  - textSize, textSize, textPaint);
			if (isRightYDesp) {
				canvas.drawText(strYRightAxisUnit, gridStart + wGrid, textSize, textPaint);
			}

		}
		canvas.restore();
		// The curves are drawn after the restore, so each drawer applies the padding and gridStart
		// itself.
		if (isStatic) {
			drawStaticCurve(canvas, wGrid, hGrid, hStep, tempScale);
		} else {
			drawDynamicCurve(canvas, wGrid, hGrid, hStep, tempScale);

		}
	}

	private boolean isDown = false;

	/**
	 * Active only for static charts with showTips and isDownShow set. DOWN and MOVE pick the point
	 * under the finger and request a redraw. UP schedules a redraw five seconds later, which shows
	 * no tips because drawStaticCurve has already reset selectPoint.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (showTips && isStatic && isDownShow) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (isDown) {
					handler.removeMessages(100);
					return true;
				}
				isDown = true;
				break;
			case MotionEvent.ACTION_UP:
				handler.sendEmptyMessageDelayed(100, 5000);
				isDown = false;
				return false;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_OUTSIDE:
				isDown = false;
				return false;
			default:
				return false;
			}
			selectPoint = getPointData(event.getX(), event.getY());
			invalidate();
			isDown = false;
			return true;
		} else {
			return false;
		}
	}
	private void reDraw(){
		invalidate();
	}
	/**
	 * Stores the color used by onDraw's drawColor in place of the View background behaviour, and
	 * requests no redraw.
	 */
	@Override
	public void setBackgroundColor(int color) {
		backColor = color;
	}

	public void setCalibrationLeft(boolean left) {
		onLeft = left;
	}

	/**
	 * Creates a one-curve layout for the current mode if needed, so it can be called before any
	 * data is set.
	 */
	public void setCurveColor(int color) {
		if ((isStatic && curveColor == null) || (!isStatic && dataList == null)) {
			setCurveCount(1);
		}
		curveColor[0] = color;
	}

	/**
	 * Positions at or beyond the current curve count are ignored.
	 */
	public void setCurveColor(int pos, int color) {
		if (curveColor != null && curveColor.length > pos)
			curveColor[pos] = color;
	}

	/**
	 * Replaces the array only when its length matches the current curve count. The caller's array
	 * is kept by reference, so later changes to it appear at the next draw.
	 */
	public void setCurveColor(int[] curveColor) {
		if (this.curveColor != null && curveColor != null && this.curveColor.length == curveColor.length) {
			this.curveColor = curveColor;
		}
	}

	/**
	 * Replaces only the storage for the current mode, discarding any data there, and resets every
	 * color to defaCurveColor.
	 */
	public void setCurveCount(int count) {
		if (isStatic) {
			staticData = new float[count][];
		} else {
			dataList = new DataQueue[count];

		}
		curveColor = new int[count];
		for (int i = 0; i < count; i++) {
			curveColor[i] = defaCurveColor;
		}
	}

	/**
	 * Converts no existing data; a later setCurveCount allocates the kind of storage that matches
	 * this flag.
	 */
	public void setCurveStatic(boolean isStatic) {
		this.isStatic = isStatic;
	}

	/**
	 * Stores the row by reference. While row 0 is empty, the data goes to row 0 whatever pos is,
	 * since drawStaticCurve draws nothing without row 0. The extremes only widen.
	 */
	public void setData(int pos, float[] data) {
		if (data == null || !isStatic || staticData == null || staticData.length <= pos) {
			return;
		}
		if (staticData[0] == null) {
			pos = 0;
		}
		for (int k = 0; k < data.length; k++) {
			if (maxValue < data[k]) {
				maxValue = data[k];
			}
			if (minValue > data[k]) {
				minValue = data[k];
			}
		}
		staticData[pos] = data;
		if (!setScope) {
			maxCeil = (int) Math.ceil(maxValue);
			minCeil = (int) Math.floor(minValue);
		}
		currentMaxValue = (maxValue - minValue);
		pointX = null;
		for (int k = 0; k < staticData.length; k++) {
			System.out.println("---staticData_" + k + ": " + staticData);
		}
	}

	/**
	 * A single-curve form: it is refused once more than one row exists; otherwise it overwrites
	 * row 0 and creates the layout if there is none.
	 */
	public void setData(float[] data) {
		if (data == null || !isStatic || (staticData != null && staticData.length > 1)) {
			return;
		}
		if (staticData == null) {
			setCurveCount(1);
		}
		for (int k = 0; k < data.length; k++) {
			if (maxValue < data[k]) {
				maxValue = data[k];
			}
			if (minValue > data[k]) {
				minValue = data[k];
			}
		}
		staticData[0] = data;
		if (!setScope) {
			maxCeil = (int) Math.ceil(maxValue);
			minCeil = (int) Math.floor(minValue);
		}
		currentMaxValue = (maxValue - minValue);
		pointX = null;
	}

	/**
	 * Fixes the Y scope so that the data setters stop moving it; with isDynamicXAxisDesp on,
	 * appendData(float[]) still rounds over it.
	 */
	public void setDataScope(int min, int max) {
		setScope = true;
		minCeil = min;
		maxCeil = max;
	}

	/**
	 * Takes effect on the next appendData(float[]), which then overrides any setDataScope range.
	 */
	public void setDynamicXAxisDesp(boolean dynamic) {
		isDynamicXAxisDesp = dynamic;
	}

	public void setFilledColor(int color) {
		filledColor = color;
	}

	public void setGridColor(int color) {
		gridColor = color;
	}

	/**
	 * Besides the flag, this replaces the top and bottom grid paddings with 10 sp, or 25 sp at the
	 * bottom in dynamic mode, so it should follow setCurveStatic.
	 */
	public void setHorizontalCalibrationOn(boolean horizontalCalibration) {
		showHorizontalCalibration = horizontalCalibration;
		gridPaddingTop = toPixel(context, 10);
		gridPaddingBottom = toPixel(context, 10);
		if (!isStatic) {
			gridPaddingBottom = toPixel(context, 25);
		}
	}

	/**
	 * Sets every queue's capacity and spreads that many samples over the content width: 300 px and
	 * 60 samples give a gap of 5. Before layout the width is 0, so the gap is 0. sizeHaveSet is
	 * left as it is, so the first sized appendData afterwards sets the capacity to width /
	 * pointGapDef.
	 */
	public void setMaxCount(int size) {
		if (isStatic || dataList == null) {
			return;
		}
		for (int i = 0; i < dataList.length; i++) {
			if (dataList[i] == null) {
				dataList[i] = new DataQueue();
			}
			dataList[i].setSize(size);
		}
		pointGap = (getWidth() - getPaddingLeft() - getPaddingRight()) * 1.0f / size * 1.0f;
	}

	public void setMaxHarizonLineCount(int count) {
		maxHarizonLineCount = count;
	}

	public void setMaxVerticalLineCount(int count) {
		maxVerticalLineCount = count;
	}

	public void setRightYDesp(boolean rightDesp) {
		isRightYDesp = rightDesp;
	}

	public void setShowHorizontalGridLine(boolean show) {
		showHorizontalGridLine = show;
	}

	public void setShowLineDesp(boolean isShow) {
		isShowLineDesp = isShow;
	}

	public void setShowNoneLines(boolean show) {
		isShowNoneLines = show;
	}

	public void setShowVerticalGridLine(boolean show) {
		showVerticalGridLine = show;
	}

	public void setTextColor(int color) {
		textColor = color;
	}

	/**
	 * Changes only the label text size; the grid paddings derived from the initial size are kept.
	 */
	public void setTextSize(int size) {
		textSize = size;
	}

	/**
	 * Resets the grid paddings in the same way as setHorizontalCalibrationOn.
	 */
	public void setVerticalCalibrationOn(boolean verticalCalibration) {
		showVerticalCalibration = verticalCalibration;
		gridPaddingTop = toPixel(context, 10);
		gridPaddingBottom = toPixel(context, 10);
		if (!isStatic) {
			gridPaddingBottom = toPixel(context, 25);
		}
	}

	/**
	 * Drives only the generated X labels and the column count; point positions are unaffected.
	 */
	public void setXAxisDataScope(int minCount, int maxCount) {
		minXAxisCell = minCount;
		maxXAxisCell = maxCount;
	}

	/**
	 * Caller X labels; setting this or either Y label array turns off the whole generated grid and
	 * calibration.
	 */
	private String[] XAxisDeps = null;

	public void setXAxisDesps(String[] desps) {
		XAxisDeps = desps;
	}

	public void setXAxisUnit(String axisUnit) {
		strXAxisUnit = axisUnit;
	}

	private String[] YAxisDeps = null;
	private String[] YRightAxisDeps = null;

	public void setYAxisDesps(String[] desps) {
		YAxisDeps = desps;
	}

	public void setYAxisUnit(String axisUnit) {
		strYAxisUnit = axisUnit;
	}

	/**
	 * These labels are drawn at the right of the plot only after setRightYDesp(true).
	 */
	public void setYRightAxisDesps(String[] yRightdesps) {
		YRightAxisDeps = yRightdesps;
	}
	public void setYRightAxisUnit(String uintRightY){
		strYRightAxisUnit = uintRightY;
	}
}
