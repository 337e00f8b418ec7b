/*
 * Draws a two-series line chart on a custom Android View, laying it out from the view's current
 * size on every draw. Data rows are created by setCurveCount and filled by setData. onDraw then
 * runs setCanvas, which fills in the spacing fields, and the three draw methods read those fields.
 * Series 0 is drawn as straight segments with dots, and series 1 as Bezier segments with gradient
 * fill. Any sample whose integer part is 127 or more is treated as a gap. The vertical scale spans
 * yUnitCount units, with labels every 20 units.
 */
package com.ixnezo.views.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

/**
 * 绘制温湿度的View
 * 总绘制区分成左侧Y轴坐标区，右侧Y轴坐标区，X轴坐标区，中间绘制区
 *
 */

public class ChartTemperHum extends View{
	private final static float POINT_ERR = 127.0f;
	
	// 温度、湿度折线分别用0，1表示
	
	private float[][] staticData = null;
	private float[] pointX = null;
	// 控件长宽
	private int mWidth, mHeight;
	// X轴绘制高度（相对于控件顶部）
	private float xDespHeight ;
	// Y轴间隔
	private float ySpace ;
	// X轴单位间隔
	private float xSpace;
	// 每个X轴描述所占的间隔，为2个X轴单位间隔
	private float xAxisSpace ;
	// 点的半径 
	private float xPointR;
	// 点和X轴描述的间隔 
	private float xToDespSapce;
	// 小字体大小
	private float fontSmallSize;
	// 大字体大小
	private float fontBigSize;
	
	// 顶部用颜色的线所占的高度
	private float topColorLineHeight;
	// 点的画笔
	private Paint pPointIn;
	private Paint pPointOut;
	
	/**
	 * Stroke paint shared by both series; its colour is reset on every segment, so the series
	 * never inherit each other's colour.
	 */
	private Paint pLine;
	private Paint pLinePoint;
	// 大字体画笔
	private Paint pBig;
	// 小字体画笔
	private Paint pSamll;
	private Paint pXLine;
	// 左侧Y轴颜色线
	private Paint pYLeftColor;
	// 右侧Y轴颜色线
	private Paint pYRightColor;
	
	private Paint pMainColor;
	
	/**
	 * Indexed by LINE_INDEX_TEMPER and LINE_INDEX_HUM.
	 */
	private int[] curveColor = {0xfffdff80, 0xff28edff};
	private static final int LINE_INDEX_TEMPER = 0;
	private static final int LINE_INDEX_HUM = 1;
	private int mainColor= 0xff28aae4;
	
	static private final int[] SHADOWS_COLORS_BLUE = new int[] {            
	        0x3317a7e2,0x1117a7e2,0x0017a7e2};
	
	private int[] shadowColors= SHADOWS_COLORS_BLUE;
	
	private String language;
	/**
	 * The data range mapped to the plot height; labels fall at 20, 40, 60, 80 and 100, so five
	 * labels are needed.
	 */
	private int yUnitCount = 100;
	/**
	 * The width is split into this many slots, and sample j sits at slot j.
	 */
	private int xUnitCount = 12;
	private boolean isShowYRight = true;
	
	
	/**
	 * One label per two X slots, so six labels span the twelve slots.
	 */
	String[] XMainAxisDesps = new String[] {"01:00", "03:00", "05:00", "07:00", "9:00", "11:00"};
	String[] XTempHumAxisDesps = new String[] {"32° 75%", "31° 25%", "30° 72%", "29° 75%", "28° 24%", "29° 32%"};
	String[] YLeftAxisDesps = new String[] {"21", "22", "23", "24", "25"};

	public ChartTemperHum(Context context) {
		super(context);
		init();
	}
	
	public ChartTemperHum(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public ChartTemperHum(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * Series are walked from last to first, so series 0 strokes land on top of series 1 fills. A
	 * null row stops all remaining drawing.
	 */
	private void drawLines(Canvas canvas) {
		if(staticData == null || staticData.length < 2 )
			return;
		
		// 数据点的最小纵坐标
		float shadowHeight = mHeight;
		
		// 绘制湿度和温度，取值大于等于127的点为无效点
		for(int i=staticData.length - 1; i>=0; i--) {
			float[] tmpData = staticData[i];
			
			Point samplePoint1 = new Point();
			Point samplePoint2 = new Point();
			Path path = new Path();
			
			if (tmpData == null) {
				return;
			}
			
			// 绘制数据点的线
			path.reset();
			// One path collects every segment of the series, so each drawShadow call paints every
			// closed segment added so far.
			path.moveTo(0, mHeight);
			
			// Pairs sample j with j+1; a row with fewer than two samples draws nothing.
			for (int j = 0; j < tmpData.length - 1; j++) {

				// 相邻的两个数据点
				samplePoint1.x = (int) (xSpace * j - xPointR / 2);
				// Maps a value to screen y. For example, with xDespHeight 460 and ySpace 3.86, the
				// value 50 lands at y 267.
				samplePoint1.y = (int) (xDespHeight - tmpData[j] * ySpace);

				samplePoint2.x = (int) (xSpace * (j + 1) - xPointR / 2);
				samplePoint2.y = (int) (xDespHeight - tmpData[j + 1] * ySpace);
				if (shadowHeight > samplePoint1.y) {
					shadowHeight = samplePoint1.y;
				}
				// Gap rules for series 0: if only the left sample is invalid, only the right dot
				// is drawn, and the reverse also holds. If both are invalid, nothing is drawn. The
				// (int) cast means 126.9 still counts as valid.
				if(i == LINE_INDEX_TEMPER) {
					pLine.setColor(curveColor[LINE_INDEX_TEMPER]);
					// 需要断左右
					if((int)tmpData[j] >= 127 && (int)tmpData[j + 1] < 127) {
						canvas.drawCircle(samplePoint2.x, samplePoint2.y, xPointR, pLinePoint);
					} else if((int)tmpData[j + 1] >= 127 && (int)tmpData[j] < 127) {
						canvas.drawCircle(samplePoint1.x, samplePoint1.y, xPointR, pLinePoint);
					} else if((int)tmpData[j + 1] >= 127 || (int)tmpData[j] >= 127) {
					}
					// 絕對的正常左右数据
					else {
						canvas.drawLine(samplePoint1.x, samplePoint1.y,  samplePoint2.x, samplePoint2.y, pLine);
						canvas.drawCircle(samplePoint1.x, samplePoint1.y, xPointR, pLinePoint);
						canvas.drawCircle(samplePoint2.x, samplePoint2.y, xPointR, pLinePoint);
					}
				}
				// 没有第二路不绘制
				else if(isShowYRight == true)  {
					pLine.setColor(curveColor[LINE_INDEX_HUM]);
					if((int)tmpData[j] >= 127 && (int)tmpData[j + 1] < 127) {
						canvas.drawCircle(samplePoint2.x, samplePoint2.y, 1, pLine);
					} else if((int)tmpData[j + 1] >= 127 && (int)tmpData[j] < 127) {
					} else if((int)tmpData[j + 1] >= 127 || (int)tmpData[j] >= 127) {
					} else {
						pLine.setColor(curveColor[LINE_INDEX_HUM]);
						
						// Both control points sit at the middle x and keep their endpoint's y,
						// giving flat tangents. For example, (0,300) to (90,200) uses the controls
						// (45,300) and (45,200).
						int midX = (samplePoint1.x + samplePoint2.x) / 2;
						// 贝塞尔控制点取两点横坐标的中点
						Point sample3 = new Point();
						Point sample4 = new Point();
						sample3.y = samplePoint1.y;
						sample3.x = midX;
						sample4.y = samplePoint2.y;
						sample4.x = midX;

						path.moveTo(samplePoint1.x, samplePoint1.y);
						path.cubicTo(sample3.x, sample3.y, sample4.x, sample4.y, samplePoint2.x, samplePoint2.y);
						
						// 曲线下方封闭到底部，填充阴影
						path.lineTo(samplePoint2.x, mHeight);
						path.lineTo(samplePoint1.x, mHeight);
						path.close();
						drawShadow(canvas, path, samplePoint1, samplePoint2, shadowHeight);
					}
				}
			}
		} 
	}
	
	/**
	 * Builds a new fill paint on each call, with a vertical gradient from the series 1 colour at y
	 * 0 to the main_color resource at mHeight.
	 */
	private void drawShadow(Canvas canvas, Path path, Point samplePoint1, Point samplePoint2, 
			float shadowHeight) {
		Paint tmpFillPaint = new Paint();
		
		// LinearGradient，参数：x0, y0, x1, y1渐变的两个点的坐标，
		// 参数：color0, color1 渐变开始点color0，结束点color1的颜色，
		// 参数:titleMode 这个参数是用来指定在相应渐变颜色之外的区域的着色器模式
		tmpFillPaint.setShader(new LinearGradient(0, 0, 0, mHeight, curveColor[LINE_INDEX_HUM], 
				CLibApplication.getAppContext().getResources().getColor(R.color.main_color),
				Shader.TileMode.MIRROR));
		tmpFillPaint.setStyle(Paint.Style.FILL);
	
		canvas.drawPath(path, tmpFillPaint);
		tmpFillPaint.setShader(null);
	}
	
	/**
	 * Markers sit at odd slots (1, 3, 5, ...), matching sample positions. Each label is centred in
	 * its two-slot band. For example, with xSpace 90 and a text width of 100, the label starts at
	 * 40 + 180*i.
	 */
	private void drawXAxisDesps(Canvas canvas) {
		// 画X轴
		pXLine.setAlpha(100);
		canvas.drawLine(0, xDespHeight, mWidth, xDespHeight, pXLine);
	
		for (int i = 0; i < XMainAxisDesps.length; i++) {
			// 活动点
			canvas.drawCircle(xAxisSpace * i + xSpace - xPointR / 2, xDespHeight, xPointR,
					pPointIn);
			// 边框
			canvas.drawCircle(xAxisSpace * i + xSpace - xPointR / 2, xDespHeight, xPointR,
					pPointOut);
			
			Rect rect =  new Rect();
			pBig.getTextBounds(XMainAxisDesps[i], 0, XMainAxisDesps[i].length(), rect);  
			int bottom = rect.width();
			float tmp = (xAxisSpace - bottom) / 2;
			canvas.drawText(XMainAxisDesps[i], tmp + xAxisSpace * i , xDespHeight + xToDespSapce + fontBigSize, pBig);
		}
	}
	
	/**
	 * The top colour bars are stroked at y 0, so only the lower half of their stroke width shows.
	 */
	private void drawYAxisDesps(Canvas canvas) {
		// 左侧顶部颜色线
		canvas.drawLine(0, 0, fontSmallSize * 3, 0, pYLeftColor);
		// 右侧顶部颜色线
		if(isShowYRight == true)
			canvas.drawLine(mWidth - fontSmallSize * 3, 0, mWidth, 0, pYRightColor);
		int tmpIndex = 0;
		
		// 绘制Y轴坐标标志
		for (int i = 0; i <= yUnitCount; i++) {
			
			if(i == 0)
				continue;
			
			// Only every 20th unit is labelled. Left labels are taken in order from
			// YLeftAxisDesps, so it needs at least yUnitCount/20 entries.
			if(i % 20 != 0)
				continue;
			
			// Adding half the font size lowers the baseline so the text sits roughly centred on
			// its grid level.
			canvas.drawText(YLeftAxisDesps[tmpIndex++], fontSmallSize / 2,
				xDespHeight - i * ySpace + fontSmallSize / 2, pSamll);

			if(isShowYRight == false)
				continue;
			
			String tmpDesp = i + "%";
			
			Rect rect =  new Rect();
			pBig.getTextBounds(tmpDesp, 0, tmpDesp.length(), rect);  
			int tempWidth = rect.width();
			canvas.drawText(tmpDesp,
					mWidth - tempWidth,
					xDespHeight - i * ySpace + fontSmallSize / 2, pSamll);
		}
	}
		

	/**
	 * Shared by all constructors; the sizes of the paints are set later, in setCanvas.
	 */
	private void init() {
		initPaints();
	}
	
	private void initPaints() {
		pXLine = new Paint();
		pXLine.setColor(0x44FFFFFF);
		
		pBig = new Paint();
		pBig.setColor(Color.WHITE);
		pBig.setAntiAlias(true);
		
		pSamll = new Paint();
		pSamll.setColor(Color.WHITE);
		pSamll.setAntiAlias(true);
		
		pPointOut = new Paint();
		pPointOut.setColor(0x44FFFFFF);
		pPointOut.setAntiAlias(true);
		pPointOut.setStrokeWidth(3);
		pPointOut.setStyle(Paint.Style.STROKE);
		
		pPointIn = new Paint();
		pPointIn.setColor(curveColor[LINE_INDEX_HUM]);
		pPointIn.setAntiAlias(true);
		pPointIn.setStyle(Paint.Style.FILL);
		
		pYLeftColor = new Paint();
		pYLeftColor.setColor(curveColor[LINE_INDEX_TEMPER]);
		pYLeftColor.setStyle(Paint.Style.FILL);
		pYLeftColor.setAntiAlias(true);
		
		pYRightColor = new Paint();
		pYRightColor.setColor(curveColor[LINE_INDEX_HUM]);
		pYRightColor.setStyle(Paint.Style.FILL);
		pYRightColor.setAntiAlias(true);
		
		pLine = new Paint();
		pLine.setAntiAlias(true);
		pLine.setStrokeWidth(6);
		pLine.setStyle(Paint.Style.STROKE);
		pLine.setStrokeCap(Paint.Cap.ROUND);
		
		pMainColor = new Paint();
		pMainColor.setAntiAlias(true);
		pMainColor.setStrokeWidth(10);
		pMainColor.setColor(mainColor);
		pMainColor.setStyle(Paint.Style.STROKE);
		pMainColor.setStrokeCap(Paint.Cap.ROUND);
		
		pLinePoint = new Paint();
		pLinePoint.setAntiAlias(true);
		pLinePoint.setColor(curveColor[LINE_INDEX_TEMPER]);
		pLinePoint.setStyle(Paint.Style.FILL);
	}
	
	/**
	 * Recomputes the layout on every draw, using integer division on the width. For example, width
	 * 1080 gives fontBigSize 40, fontSmallSize 30, xSpace 90, xPointR 11 and xToDespSapce 50.
	 * Height 600 then gives xDespHeight 460 and ySpace (460-74)/100 = 3.86.
	 */
	private void setCanvas(Canvas canvas) {
		mHeight = this.getHeight();
		mWidth = this.getWidth();
		
		System.out.println("----cavas--xDespHeight: " + mHeight);
		
		fontBigSize = mWidth/27;
		fontSmallSize = 0;
		fontSmallSize = mWidth/36;
		
		// Must be balanced by the restore at the end of onDraw.
		canvas.save();
		canvas.translate(0, 0);
		canvas.clipRect(0, 0, mWidth, mHeight);
		pBig.setTextSize(fontBigSize);
		pSamll.setTextSize(fontSmallSize);
		
		// X轴按xUnitCount等分
		xSpace = mWidth / xUnitCount;
		xAxisSpace = xSpace * 2;
		xPointR = mWidth / 96;
		xToDespSapce = mWidth / 21.6f;
		
		pYLeftColor.setStrokeWidth(xPointR * 4);
		pYRightColor.setStrokeWidth(xPointR * 4);
		
		topColorLineHeight = xPointR * 4 + fontSmallSize;
		
		// Reserves room below the axis for the X labels: one big font line plus two gaps.
		xDespHeight = mHeight - (xToDespSapce * 2 + fontBigSize);
		ySpace = (xDespHeight - topColorLineHeight)/ yUnitCount;
	}

	/**
	 * Series are drawn first, so the axes and labels are painted over them.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		setCanvas(canvas);

		drawLines(canvas);
		drawXAxisDesps(canvas);
		drawYAxisDesps(canvas);
		
		canvas.restore();
	}
	
	/**
	 * Replaces all rows with nulls, so any earlier data is discarded. setData does nothing until
	 * this has been called.
	 */
	public void setCurveCount(int count) {
		staticData = new float[count][];
	}
	
	/**
	 * Silently ignores null data or an id beyond the row count.
	 */
	public void setData(int id, float[] Data) {
		if(Data == null || staticData == null || staticData.length <= id)
			return;
		
		// While row 0 is empty, data always goes to row 0. For example, after setCurveCount(2), a
		// first call of setData(1, a) stores a in row 0.
		if(staticData[0] == null)
			id = 0;
		staticData[id] = Data;
	}
	
	/**
	 * When false, series 1, the right-hand percent labels and the right colour bar are skipped.
	 */
	public void setIsShowYRight(boolean isShowYRight) {
		this.isShowYRight = isShowYRight;
	}
	
	public void setLanguage(String language) {
		this.language = language;
	}
	
	/**
	 * The number of labels sets the number of axis markers drawn.
	 */
	public void setXMainDesps(String[] desps) {
		XMainAxisDesps = desps;
	}
	
	/**
	 * Needs at least five entries for the default yUnitCount of 100.
	 */
	public void setYLeftDesps(String[] desps) {
		YLeftAxisDesps = desps;
	}
}
