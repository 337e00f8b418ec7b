/*
 * Draws a round four-way button pad and turns touches into clicks on its top, right, bottom or
 * left sector. setListBtns supplies the button items and builds one ring-sector path per item.
 * initButton then binds the image, text and container views of a separate layout, fills them from
 * those items and sizes them from the radii computed in initViewSize. onMeasure stores the view
 * size; onDraw paints rings, the pressed sector and divider lines around the centre; onTouchEvent
 * hit-tests with the same paths. So setListBtns has to run before initButton and before any touch.
 */
package com.galmevo.rf.scenecontrol;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.airplug.R;

import java.lang.reflect.Method;
import java.util.List;

/**
 * 按键中心看成一个方形，四个按钮组成十字圆环的形状。
 * 此类绘制中心圆环、大圆环、按下时的按钮背景以及按钮之间的四条分割线。
 */
public class CircleFlowerBtn extends View{

	/**
	 * Per-button states read from each item's stat. Only STAT_ENABLE sectors respond to touch in
	 * findItem, and initViewStat maps all three to the enabled and selected flags of the container
	 * views.
	 */
	public static final int STAT_ENABLE = 0;
	public static final int STAT_DISENABLE = 1;
	public static final int STAT_SELECT = 2;

	/**
	 * These sector indices are also list and path indices, since initPath builds sector i from
	 * angle -135 + 90*i. Every varargs helper is called in top, right, bottom, left order.
	 */
	public static final int BUTTON_TOP = 0;
	public static final int BUTTON_RIGHT = 1;
	public static final int BUTTON_BOTTOM = 2;
	public static final int BUTTON_LEFT = 3;
	public static final int BUTTON_NONE = -1;

	// 辅助绘划的画笔
	private Paint mPaint ;
	// 按钮点击回调，使用时注意回调的执行线程，如果回调函数中有较多耗时操作，最好另开线程
	private OnBtnClickListener mOnClickListener;
	// 上下左右四个按钮的图片按钮
	private ImageView mImgTop,mImgLeft,mImgRight,mImgBottom;
	// 上下左右四个按钮的外层relativeLayout
	private View mRelTop,mRelLeft,mRelRight,mRelBottom;
	// 上下左右四个按钮的文字描述
	private TextView mTvTop,mTvLeft,mTvRight,mTvBottom;
	// 整个十字按键部分
	private View mView;
	// 显示按钮信息的对象
	private List<CircleFlowerBtnItem> mListBtns;
	// 用于绘制控件大小
	private int mViewWidth, mViewHeight;
	// 按键背景是否显示
	private boolean isShowBg = true;

	// 按钮的被点击区域
	private Path[] mPaths;
	/**
	 * Degrees as Canvas arcs use them: 0 points right and positive turns clockwise, so -135 to -45
	 * is the top quarter. initPath advances both by sigAngle for each item it builds.
	 */
	private int startAngle = -135, endAngle = -45, sigAngle = 90;
	/**
	 * Sector pressed in the current gesture, or BUTTON_NONE. It is set on down, consumed on up,
	 * and read by onDraw to shade that sector.
	 */
	private int itemId = BUTTON_NONE;

	private Context mContext;

	/**
	 * Starting radii only. init calls initViewSize while isShowBg is still true, which replaces
	 * every radius with a density-scaled value.
	 */
	private final float DEFAULT_CENTER_RING_INNER_RADIUS = 10;
	private final float DEFAULT_RING_INNER_RADIUS = 100;

	// 中心圆环的半径
	private float mCenterRingInnerRadius = DEFAULT_CENTER_RING_INNER_RADIUS
			, mCenterRingOuterRadius = DEFAULT_CENTER_RING_INNER_RADIUS + 2
			, mCenterRingShadowRadius = DEFAULT_CENTER_RING_INNER_RADIUS + 3;
	// 大圆环的半径
	private float mRingInnerRadius = DEFAULT_RING_INNER_RADIUS
			, mRingOuterRadius = DEFAULT_RING_INNER_RADIUS + 2
			, mRingShadowRadius = DEFAULT_RING_INNER_RADIUS + 4;
	// 分割线距中心的距离、长度与粗细
	private float mBiasLineInnerDistance = 20
			, mBiasLineLength = 50
			, mBiasLineWidth = 5;

	// 中心圆环内小圆颜色
	private int mCenterRingInnerColor = Color.parseColor("#ff28aae5");
	// 中心圆环外小圆颜色
	private int mCenterRingOuterColor = Color.parseColor("#00c6ff");
	// 中心圆环底部阴影，用于衬托大圆环
	private int mCenterRingShadowColor = Color.parseColor("#1a000000");

	// 中间大圆环填充颜色
	private int mRingInnerColor = Color.parseColor("#5353ff");
	// 大圆环的最内侧的颜色
	private int mRingOuterColor = Color.parseColor("#00c6ff");
	// 大圆环的阴影
	private int mRingShadowColor = Color.parseColor("#1a000000");
	// 分割线颜色
	private int mBiasLineColor = Color.parseColor("#1a000000");

	private float viewSize = 20,//按键背景大小
						mImageSize = 10,//按钮图片大小
						mTextSize = 1;

	/**
	 * Pixels per dp times sizeScale; every size in initViewSize is a dp value times this, rounded.
	 */
	private float density = 1;//屏幕密度

	public interface OnBtnClickListener{
		/**
		 * <pre>
		 * 按钮被点击监听事件，index参数对应监听的按钮id
		 * 		BUTTON_TOP = 0;
		 * 		BUTTON_RIGHT = 1;
		 * 		BUTTON_BOTTOM = 2;
		 * 		BUTTON_LEFT = 3;
		 * </pre>
		 * @param index 按钮id
		 */
		public void onClick(int index);
	}

	/**
	 * Set to 0.8 when hasSmartBar returns true, which shrinks every size computed in initViewSize.
	 */
	private float sizeScale = 1.0f; // 整体缩放比例

	public CircleFlowerBtn(Context context){
		super(context);
		// mContext has to be set before init, which loads colours through it.
		mContext = context;
		init();
	}

	public CircleFlowerBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	/**
	 * 以中心为0，0点绘制按钮之间的四条分割线
	 * @param canvas
	 */
	private void drawBiasLine(Canvas canvas){
		// Each line starts mBiasLineInnerDistance from the centre on both axes and runs
		// mBiasLineLength further on both, so it lies on a 45-degree diagonal, the border between
		// two sectors. With density 2 one line goes from (-66,-66) to (-140,-140).
		canvas.save();
		mPaint.setColor(mBiasLineColor);
		mPaint.setStrokeWidth(mBiasLineWidth);
		//左上到右下
		canvas.drawLine( -mBiasLineInnerDistance, -mBiasLineInnerDistance
				, -(mBiasLineInnerDistance+mBiasLineLength), -(mBiasLineInnerDistance+mBiasLineLength)
				, mPaint);
		canvas.drawLine( -mBiasLineInnerDistance, mBiasLineInnerDistance
				, -(mBiasLineInnerDistance+mBiasLineLength), mBiasLineInnerDistance+mBiasLineLength
				, mPaint);
		//右上到左下
		canvas.drawLine( mBiasLineInnerDistance, -mBiasLineInnerDistance
				, mBiasLineInnerDistance+mBiasLineLength, -(mBiasLineInnerDistance+mBiasLineLength)
				, mPaint);
		canvas.drawLine( mBiasLineInnerDistance, mBiasLineInnerDistance
				, mBiasLineInnerDistance+mBiasLineLength, mBiasLineInnerDistance+mBiasLineLength
				, mPaint);
		canvas.restore();
	}
	/**
	 * 按下时绘制半透明的黑色背景
	 * @param canvas
	 * @param id
	 */
	private void drawBtnPress(Canvas canvas, int id){
		canvas.save();
		//选中的强制变颜色
		mPaint.setColor(Color.parseColor("#33000000"));
		// The path is centred at the origin, matching the translated canvas, so it fills that
		// sector between the centre ring shadow and the big ring's inner edge.
		Path path = mPaths[id];
		canvas.drawPath(path, mPaint);
		canvas.restore();
	}

	/**
	 * 绘制背景大圆环与中心圆环部分
	 * @param canvas
	 */
	private void drawCircleRingBg(Canvas canvas){
		// Circles go from largest to smallest, each over the last, so a larger one shows only as a
		// band. With the dp values in initViewSize the big ring gets a 7dp shadow band and a 5dp
		// outer band, and the centre ring a 4dp shadow and a 7dp outer band.
		canvas.save();
		// 绘制底部阴影更大一些的圆
		mPaint.setColor(mRingShadowColor);
		canvas.drawCircle(0, 0, mRingShadowRadius, mPaint);
		// 绘制大圆环外侧稍小的圆
		mPaint.setColor(mRingOuterColor);
		canvas.drawCircle(0, 0, mRingOuterRadius, mPaint);
		// 绘制上方填充颜色圆
		mPaint.setColor(mRingInnerColor);
		canvas.drawCircle(0, 0, mRingInnerRadius, mPaint);

		mPaint.setColor(mCenterRingShadowColor);
		canvas.drawCircle(0, 0, mCenterRingShadowRadius, mPaint);
		mPaint.setColor(mCenterRingOuterColor);
		canvas.drawCircle(0, 0, mCenterRingOuterRadius, mPaint);
		mPaint.setColor(mCenterRingInnerColor);
		canvas.drawCircle(0, 0, mCenterRingInnerRadius, mPaint);
		canvas.restore();
	}

	/**
	 * 查询点击的是哪个区域
	 * @param x
	 * @param y
	 * @return 被点击的区域。如果是0，代表上，1代表右，依次类推
	 */
	private int findItem(int x, int y) {
		int ret = BUTTON_NONE;
		Region r = new Region();
		for(int i = 0 ; i < mPaths.length ; i++){
			RectF rectF = new RectF();
			mPaths[i].computeBounds(rectF, true);
			// Region.setPath needs a clip region; the path's bounds, truncated to int, are used so
			// the clip spans the sector.
			r.setPath(mPaths[i]
					, new Region((int)rectF.left, (int)rectF.top, (int)rectF.right, (int)rectF.bottom));

			// The touch is shifted to centre-origin coordinates like the paths. In a 400x400 view
			// at density 2, a touch at (200, 80) becomes (0, -120): straight up, between radius 58
			// and 226, so sector 0.
			if(r.contains(x - mViewWidth / 2, y - mViewHeight / 2)){
				ret = i;
				// A hit on a disabled or selected sector gives BUTTON_NONE, so neither shading nor
				// a click follows.
				if(mListBtns.get(i).stat != STAT_ENABLE){
					ret = BUTTON_NONE;
				}
				break;
			}
		}
		return ret;
	}

	/**
	 * 根据传入参数自适应测量大小
	 * @param measureSpec
	 * @param defaultSize
	 * @return
	 */
	private int getMeasurement(int measureSpec, int defaultSize) {
		// Decode the measurement specifications.
		int specSize = MeasureSpec.getSize(measureSpec); // 根据布局文件传入的宽高参数解析
		int measurement;
		// measureWidth and measureHeight pass 0 as the default, so under AT_MOST (wrap_content) or
		// unspecified modes the view measures 0. It needs an exact size to show anything.
		switch (MeasureSpec.getMode(measureSpec)) { // 获得模式
			case MeasureSpec.EXACTLY:
				measurement = specSize;
				break;
			case MeasureSpec.AT_MOST:
				measurement = Math.min(defaultSize, specSize);
				break;
			default:
				measurement = defaultSize;
				break;
		}
		return measurement;
	}

	//判断是否包含smartbar
	private boolean hasSmartBar() {
		// Any failure of the reflective lookup or call is swallowed and falls through to the
		// device-name check. There, every name except mx2 gives false.
		try {
			// 新型号可用反射调用Build.hasSmartBar()
			Method method = Class.forName("android.os.Build").getMethod(
					"hasSmartBar");
			return ((Boolean) method.invoke(null)).booleanValue();
		} catch (Exception e) {
		}
		// 反射不到Build.hasSmartBar()，则用如下方法判断
		if (Build.DEVICE.equals("mx2")) {
			return true;
		} else if (Build.DEVICE.equals("mx") || Build.DEVICE.equals("m9")) {
			return false;
		}
		return false;
	}

	private void init() {
		// 带smartbar的机型整体缩小
		if (hasSmartBar()){
			sizeScale = 0.8f;
		}

		// Resource colours replace the field initializers.
		mCenterRingInnerColor = mContext.getResources().getColor(R.color.main_blue);
		mCenterRingOuterColor = mContext.getResources().getColor(R.color.scene_panel_key_ring_outer_color);
		mCenterRingShadowColor = mContext.getResources().getColor(R.color.black_10);
		mRingInnerColor = mContext.getResources().getColor(R.color.scene_panel_key_ring_inner_color);
		mRingOuterColor = mContext.getResources().getColor(R.color.scene_panel_key_ring_outer_color);
		mRingShadowColor = mContext.getResources().getColor(R.color.black_10);
		mBiasLineColor = mContext.getResources().getColor(R.color.black_10);

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		// 初始化布局参数
		initViewSize();

	}

	private void initBtnsAlpha(ImageView... mImgBtns) {
		// Item i feeds view i, so callers pass the views in top, right, bottom, left order.
		for (int i = 0; i < mImgBtns.length; i++) {
			mImgBtns[i].setAlpha(mListBtns.get(i).drawableAlpha);
		}
	}

	private void initBtnsDesp(TextView... mTextViews) {
		for(int i = 0; i < mTextViews.length; i++){
			// A null desp hides the label. A despColor of 0 keeps the TextView's current colour.
			if(mListBtns.get(i).desp == null){
				mTextViews[i].setVisibility(View.GONE);
			}else{
				mTextViews[i].setVisibility(View.VISIBLE);
				mTextViews[i].setText(mListBtns.get(i).desp);
				if(mListBtns.get(i).despColor != 0){
					mTextViews[i].setTextColor(mListBtns.get(i).despColor);
				}
			}
		}
	}

	private void initBtnsImg(ImageView... mImgBtns) {
		for (int i = 0; i < mImgBtns.length; i++) {
			mImgBtns[i].setImageDrawable(mListBtns.get(i).drawable);
		}
	}

	private void initPath() {
		// Four slots for top, right, bottom, left; the list is expected to hold four items in that
		// order.
		mPaths = new Path[4];
		RectF rectFOut = new RectF(-mCenterRingShadowRadius,-mCenterRingShadowRadius, mCenterRingShadowRadius, mCenterRingShadowRadius);
		RectF rectFIn = new RectF(-mRingInnerRadius,-mRingInnerRadius, mRingInnerRadius, mRingInnerRadius);

		for(int i = 0 ; i < mListBtns.size() ; i++){
			mPaths[i] = new Path();
			// Each path is a ring sector: a 90-degree arc at the centre ring shadow radius, then
			// the arc at the big ring inner radius swept back. arcTo joins the ends with straight
			// lines, and filling and Region treat the shape as closed.
			mPaths[i].arcTo(rectFOut, startAngle, endAngle-startAngle, false);
			mPaths[i].arcTo(rectFIn, endAngle, startAngle-endAngle, false);
			startAngle += sigAngle;
			endAngle += sigAngle;
		}
	}

	private void initViewSize() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		density = dm.density * sizeScale;
		// The false branch leaves ring radii and text size untouched. So the ring sizes from
		// init's first call still drive the paths and the pad container size.
		if(isShowBg){
			mCenterRingInnerRadius = Math.round(18 * density);
			mCenterRingOuterRadius = Math.round(25 * density);
			mCenterRingShadowRadius = Math.round(29 * density);
			mRingInnerRadius = Math.round(113 * density);
			mRingOuterRadius = Math.round(118 * density);
			mRingShadowRadius = Math.round(125 * density);
			mBiasLineInnerDistance = Math.round(33 * density);
			mBiasLineLength = Math.round(37 * density);
			mBiasLineWidth = Math.round(1.5 * density);

			// Container, icon and label sizes, applied to child views only when initButton runs.
			viewSize = Math.round(75 * density);
			mImageSize = Math.round(44 * density);
			mTextSize = Math.round(4 * density);
		}else{
			mBiasLineInnerDistance = Math.round(34 * density);
			mBiasLineLength = Math.round(50 * density);
			mBiasLineWidth = Math.round(1.5 * density);

			viewSize = Math.round(80 * density);
			mImageSize = Math.round(60 * density);
			mBiasLineColor = Color.parseColor("#1a000000");
		}
	}

	private void initViewStat(View... mViews) {
		for (int i = 0; i < mViews.length; i++) {
			// A stat outside the three constants leaves the view as it was.
			switch (mListBtns.get(i).stat) {
			case STAT_ENABLE:
				mViews[i].setEnabled(true);
				mViews[i].setSelected(false);
				break;
			case STAT_DISENABLE:
				mViews[i].setEnabled(false);
				mViews[i].setSelected(false);
				break;
			case STAT_SELECT:
				mViews[i].setEnabled(true);
				mViews[i].setSelected(true);
				break;
			}
		}
	}

	private int measureHeight(int measureSpec) {
		return getMeasurement(measureSpec, 0);
	}

	private int measureWidth(int measureSpec) {
		return getMeasurement(measureSpec, 0);
	}

	private void setTextSize(float textSize,TextView ...mTextViews){
		for (TextView textView: mTextViews) {
			textView.setTextSize(textSize);
		}
	}

	private void setViewSize(float viewSize, View... mViews) {
		for (View mView : mViews) {
			// Reuses the layout params the view already has, so each view needs a parent layout.
			// The float size is truncated to int.
			ViewGroup.LayoutParams params = mView.getLayoutParams();
			params.height = (int) viewSize;
			params.width = (int) viewSize;
			mView.setLayoutParams(params);
		}

	}

	/**
	 * 初始化后才能在界面上按键布局的初始化
	 * 注意：必须在此控件添加后才会响应onDraw方法
	 * @param view
	 */
	public void initButton(View view) {
		// The given view must contain these ids. mListBtns must already be set by setListBtns,
		// since the helpers below read it.
		mView = view.findViewById(R.id.ll_btns);
		mRelTop = view.findViewById(R.id.rel_top);
		mRelLeft = view.findViewById(R.id.rel_left);
		mRelRight = view.findViewById(R.id.rel_right);
		mRelBottom = view.findViewById(R.id.rel_bottom);

		mImgTop = (ImageView)view.findViewById(R.id.img_top);
		mImgLeft = (ImageView)view.findViewById(R.id.img_left);
		mImgRight = (ImageView)view.findViewById(R.id.img_right);
		mImgBottom = (ImageView)view.findViewById(R.id.img_bottom);
		mTvTop = (TextView)view.findViewById(R.id.desp_top);
		mTvLeft = (TextView)view.findViewById(R.id.desp_left);
		mTvRight = (TextView)view.findViewById(R.id.desp_right);
		mTvBottom = (TextView)view.findViewById(R.id.desp_bottom);

		initBtnsImg(mImgTop, mImgRight, mImgBottom, mImgLeft);
		refreshBtnsStat(mListBtns);
		// The pad container becomes a square as wide as the outer shadow circle's diameter.
		setViewSize(2 * mRingShadowRadius, mView);
		setTextSize(mTextSize, mTvTop, mTvLeft, mTvRight, mTvBottom);
		setViewSize(viewSize, mRelTop, mRelLeft, mRelRight, mRelBottom);
		setViewSize(mImageSize, mImgTop, mImgLeft, mImgRight, mImgBottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		// 把画布平移至中心
		canvas.translate(mViewWidth / 2, mViewHeight / 2);
		if(isShowBg){
			drawCircleRingBg(canvas);
			// The pressed shade shows only with the background; divider lines are always drawn.
			if(-1 != itemId)
				drawBtnPress(canvas, itemId);
		}

		drawBiasLine(canvas);
		canvas.restore();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// super's result is replaced. The stored size also gives the centre used for drawing and
		// hit-testing.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mViewWidth = measureWidth(widthMeasureSpec);
		mViewHeight = measureHeight(heightMeasureSpec);
		setMeasuredDimension(mViewWidth, mViewHeight);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		int x = (int) event.getX();
		int y = (int) event.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Only down and up are handled. The sector found at down is the one reported at up,
			// wherever the finger is then.
			itemId = findItem(x, y);
			if(-1 != itemId){
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			if(-1 != itemId){
				if(null != mOnClickListener){
					// Runs on the thread that delivers touch events, before the highlight is
					// cleared.
					mOnClickListener.onClick(itemId);
				}
				itemId = BUTTON_NONE;
				invalidate();
			}
			break;
		}
		// Returning true claims every gesture, so the up event reaches this view.
		return true;
	}

	public void refreshBtnsStat(List<CircleFlowerBtnItem> list) {
		// Replaces the items without rebuilding paths or images and without redrawing. With the
		// background shown, only icon alpha is updated; otherwise the containers' enabled and
		// selected flags are.
		mListBtns = list;

		if(isShowBg){
			initBtnsAlpha(mImgTop, mImgRight, mImgBottom, mImgLeft);
		}else{
			initViewStat(mRelTop, mRelRight, mRelBottom, mRelLeft);
		}
		initBtnsDesp(mTvTop, mTvRight, mTvBottom, mTvLeft);
	}

	/**
	 * 设置按钮回调函数
	 * @param listener
	 */
	public void setBtnOnClickListener(OnBtnClickListener listener){
		mOnClickListener = listener;
	}

	/**
	 * 控制规则按钮背景显示，缺省为显示
	 * @param isShow 是否显示
	 */
	public void setCircleBgEnable(boolean isShow){
		isShowBg = isShow;
		// Only recomputes sizes. They reach the child views at the next initButton, and nothing is
		// redrawn here.
		initViewSize();
	}

	public void setListBtns(List<CircleFlowerBtnItem> listBtns){
		mListBtns = listBtns;
		// The hit and shading paths are built from the radii current at this call.
		initPath();
	}
}
