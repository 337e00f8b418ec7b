package com.ixnezo.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.galmevo.airplug.R;

/**
 * 圆弧形进度控件，触摸圆环可以改变进度。
 * 第一个子view 会被布局到 centerChildViewArea 区域中。
 */

public class CirclePorgressViewForChiffo extends ViewGroup {

    private int width;
    private int height;

    private float spaceLeft = 0; // 左侧padding距离
    private float spaceRight = 0;// 右侧padding距离
    private float spaceTop = 10;// 顶部padding距离
    private float spaceBottom = 10;// 底部部padding距离

    private int drawWidth;// 绘制宽度
    private int drawHeight;// 绘制高度

    private float ringStrokeWidth;// 内环背景圆弧 bar 的宽度
    private float smallCirleStrokeWidth = 3;// 滑动 跟随小圆点的 线宽

    private float slideCircleR;// 滑动跟随小圆点半径
    private float endCIrcleR;// 终点的 小标识半径
    private float innerCircleR;// 表盘的内部半经
    private float ciewCenterX;// 圆弧中心点x
    private float ciewCenterY;// 圆弧中心点y

    private float dx;
    private float dy;
    private float scaleItemAngle;// 表盘每个 item项 角度
    private float markPointX;
    private float markPointY;
    private int startAngle = 150;// 起始角度位置， 从三点钟位置开始，顺时针方向。
    private int sweepAngle = 240;// 可以旋转的角度范围。

    private int colorOffSweep = Color.LTGRAY;// 默认未选中 color;
    private int colorMain = R.color.main_color;// 主色调

    private Paint paintOffSweepRadian;// 灰色背景圆弧
    private Paint paintSweepRadian;// 红色 sweep
    private Paint paintSlideCircle;// 可以滑动的 小圆圈
    private Paint paintEndCircle;

    private RectF rect = new RectF();

    private int maxProgress = 50;

    private Context context;
    private Rect centerChildViewArea;// 中间 子view的 区域。

    private int progress = 30;// 当前的进度
    private float slideBias = 100;

    private boolean isPressed = false;// 是否按住的 标识符

    private OnSeekChangeListener mListener;// 进度监听器
    private int progressPercent;// 进度占据比例
    private int angle = 0;// 当前角度 是表盘中的角度。

    /**
     * 当设置 角度的时候，会调用 {@link CirclePorgressViewForChiffo#setProgress(int)}
     * 此Boolean值标记该调用来自 {@link CirclePorgressViewForChiffo#setAngle(int)}，
     * 以免再次反向计算角度。
     * <p/>
     * 在 {@link CirclePorgressViewForChiffo#setProgress(int)} 结束时重置为false
     */
    private boolean CALLED_FROM_ANGLE = false;

    public CirclePorgressViewForChiffo(Context context) {
        super(context);
        this.context = context;
        init(context, null);

    }

    public CirclePorgressViewForChiffo(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context, attrs);

    }

    /**
     * Integer division: with sweepAngle 240 and maxProgress 50 this gives 4, not 4.8, and a
     * maxProgress of 0 throws ArithmeticException.
     */
    private void calPrcoess() {
        scaleItemAngle = sweepAngle / maxProgress;
    }

    /**
     * 绘制灰色的背景圆弧和当前角度的进度圆弧
     *
     * @param canvas
     */
    private void drawBackground(Canvas canvas) {
        canvas.drawArc(rect, startAngle, sweepAngle, false, paintOffSweepRadian);
        canvas.drawArc(rect, startAngle, angle, false, paintSweepRadian);
    }

    private void drawPoress(Canvas canvas) {
    }

    @TargetApi(11)
    private void init(Context context, AttributeSet attrs) {
        mListener = new OnSeekChangeListener() {
            @Override
            public void onProgressChange(CirclePorgressViewForChiffo view, int newProgress) {

            }
        };
        centerChildViewArea = new Rect();// 中间子view的区域
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);// 使用软件绘制

    }

    /**
     * 初始化画笔
     */
    private void initPaints() {
        paintSlideCircle = new Paint();// 滑动圆点
        paintSlideCircle.setColor(colorMain);
        paintSlideCircle.setStrokeWidth(smallCirleStrokeWidth);
        paintSlideCircle.setAntiAlias(true);
        paintSlideCircle.setStyle(Style.STROKE);
        paintEndCircle = paintSlideCircle;// 同样颜色的小圆点

        paintSweepRadian = new Paint();//  主色调
        paintSweepRadian.setColor(Color.RED);
        paintSweepRadian.setStrokeWidth(ringStrokeWidth);
        paintSweepRadian.setAntiAlias(true);
        paintSweepRadian.setStyle(Style.STROKE);

        paintOffSweepRadian = new Paint();// 灰色背景圆弧
        paintOffSweepRadian.setColor(colorOffSweep);
        paintOffSweepRadian.setStrokeWidth(ringStrokeWidth);
        paintOffSweepRadian.setAntiAlias(true);
        paintOffSweepRadian.setStyle(Style.STROKE);
    }

    private int measureHeight(int heightMeasureSpec) {
        int result = 0;
        int specModel = MeasureSpec.getMode(heightMeasureSpec);
        int specSize = MeasureSpec.getSize(heightMeasureSpec);

        switch (specModel) {
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
            case MeasureSpec.AT_MOST:
                result = specSize;
                break;
        }

        return result;
    }

    private int measureWidth(int widthMeasureSpec) {
        int result = 0;
        int specModel = MeasureSpec.getMode(widthMeasureSpec);
        int specSize = MeasureSpec.getSize(widthMeasureSpec);
        switch (specModel) {
            case MeasureSpec.EXACTLY: //= 1 << 30; match_parent 精确值结果
                result = specSize;
                break;
            case MeasureSpec.AT_MOST: //注意：wrap_content在这种模式下需要修改，这里还是使用的是精确值
                result = specSize;
                break;
        }

        return result;

    }

    /**
     * 滑动运动的算法核心， 当手指按住的时候， 获取动作，实时更新进度。
     *
     * @param actionX
     * @param actionY
     */
    private void moved(float actionX, float actionY) {
        // Distance of the touch from the arc centre; only touches inside the ring band, widened by
        // slideBias on each side, move the progress.
        float distance = (float) Math.sqrt(Math.pow((actionX - ciewCenterX), 2) + Math.pow((actionY - ciewCenterY), 2));
        if (distance < innerCircleR + slideBias && distance > innerCircleR + ringStrokeWidth - slideBias) {
            isPressed = true;
            // atan2(dx, -dy) measures the touch angle clockwise from twelve o'clock; subtracting
            // PI/2 turns it back into the canvas angle measured from three o'clock.
            markPointX = (float) (ciewCenterX + (innerCircleR + ringStrokeWidth / 2) * Math.cos(Math.atan2((actionX - ciewCenterX), (ciewCenterY - actionY)) - Math.PI / 2));
            // The Y coordinate is offset from ciewCenterX, so it matches the touch only while
            // ciewCenterX equals ciewCenterY.
            markPointY = (float) (ciewCenterX + (innerCircleR + ringStrokeWidth / 2) * Math.sin(Math.atan2((actionX - ciewCenterX), (ciewCenterY - actionY)) - Math.PI / 2));
            // Angle from twelve o'clock turned into the canvas angle from three o'clock by
            // subtracting 90, minus startAngle, kept in 0..359 by adding 720 before the modulo.
            // For example, a touch straight right of centre gives 90, and (720 + 90 - 90 - 150)
            // % 360 = 210.
            float degrees = (float) (720 + Math.toDegrees(Math.atan2((actionX - ciewCenterX), (ciewCenterY - actionY))) - 90 - startAngle) % 360;
            System.out.println("---degrees: " + degrees);
            // Adding 2 * PI here works in radians although degrees holds degrees; after the +720
            // above this branch never runs.
            if (degrees < 0)
                degrees += 2 * Math.PI;
            int progressAngle = Math.round(degrees);
            // A touch in the gap outside the arc sets the nearer end of the arc.
            setAngle(progressAngle <= sweepAngle ? progressAngle : progressAngle > (360 + sweepAngle) / 2 ? 0 : sweepAngle);
            invalidate();
        } else {
            isPressed = false;
        }
    }

    private void setUnitSize(int drawViewSize) {
        width = drawViewSize;
        height = drawViewSize;
        // One eighth of the size is kept back as extra inner padding. For example, a size of 800
        // with spaceLeft and spaceRight at 0 gives 800 - 100 = 700.
        drawWidth = (int) (width - spaceLeft - spaceRight - width / 8);// 设置了ciew的内部padding.
        drawHeight = (int) (height - spaceTop - spaceBottom - height / 8);// 设置了ciew的内部padding.
        // X and Y both come from half of this view's size, so the arc is centred in the view.
        ciewCenterX = width / 2;
        ciewCenterY = width / 2;
        // Both arguments are drawWidth, so drawHeight never limits the radius. For example, a
        // drawWidth of 700 gives a radius of 350 and a ring width of 350 / 15 = 23.33.
        innerCircleR = Math.min(drawWidth, drawWidth) / 2;// 此半经已经除去了一些 padding和view的内边距。
        ringStrokeWidth = innerCircleR / 15;
        slideCircleR = ringStrokeWidth * 4;
        endCIrcleR = ringStrokeWidth * 3;
        int shadowSpace = (int) (innerCircleR - slideCircleR);
        // The area is a square of half-side shadowSpace around the arc centre, and the first
        // child is laid out in it.
        centerChildViewArea.set((int) (ciewCenterX - shadowSpace), (int) (ciewCenterY - shadowSpace), (int) (ciewCenterX + shadowSpace), (int) (ciewCenterY + shadowSpace));
        rect.set(ciewCenterX - innerCircleR, ciewCenterY - innerCircleR, ciewCenterX + innerCircleR, ciewCenterY + innerCircleR);
        // The paints are rebuilt on every measure pass because their stroke width depends on
        // ringStrokeWidth.
        initPaints();
        calPrcoess();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        // Because restore follows straight after, the translation never affects any of the drawing
        // below.
        canvas.translate(canvas.getWidth() / 2, canvas.getHeight() / 2);// 将位置移动到画布中心
        canvas.restore();
        drawBackground(canvas);// 画灰色的背景圆弧 + 进度圆弧
        drawPoress(canvas);
        super.dispatchDraw(canvas);// 绘制子view
    }

    public int getProgress() {
        return progress;
    }

    // 为子view设置位置
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() > 0) {
            // Only the first child is measured and placed; any further children are left without a
            // layout.
            getChildAt(0).measure(MeasureSpec.makeMeasureSpec(centerChildViewArea.width(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(centerChildViewArea.height(), MeasureSpec.EXACTLY));
            getChildAt(0).layout(centerChildViewArea.left, centerChildViewArea.top, centerChildViewArea.right, centerChildViewArea.bottom);
        }

    }

    // 测量  本ciew 控件尺寸
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int drawViewSize = measureWidth(widthMeasureSpec);
        int drawViewSize2 = measureHeight(heightMeasureSpec);
        // The view is kept square, using the smaller of the two measured sides, or the other side
        // when one side is unspecified.
        int totalSpace = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? drawViewSize
                : MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? drawViewSize2
                : Math.min(drawViewSize, drawViewSize2);
        // All geometry is recomputed here, so it must run before the first draw and before any
        // touch.
        setUnitSize(totalSpace);// 尺寸要在measure之后，draw之前定义。
        setMeasuredDimension(totalSpace, totalSpace);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float exactX = event.getX();// 获取 canvas x坐标点
        float exactY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                moved(exactX, exactY);
                break;
            case MotionEvent.ACTION_MOVE:
                moved(exactX, exactY);
                break;
            case MotionEvent.ACTION_UP:
                moved(exactX, exactY);
                break;
            default:
                break;
        }
        // Every touch event is consumed, including touches outside the ring.
        return true;
    }

    public void setAngle(int angle) {
        this.angle = angle;
        // Progress is mapped across sweepAngle. For example, an angle of 120 gives 50 percent,
        // and with maxProgress 50 that is 25.
        float angular = (float) this.angle / sweepAngle * 100;// 占据圆的百分比
        float progress = (angular / 100) * maxProgress;// 在当前最大进度范围 占据
        setProgressPercent(Math.round(angular));
        // This flag makes setProgress skip converting back into an angle, which would otherwise
        // recurse.
        CALLED_FROM_ANGLE = true;
        setProgress(Math.round(progress));
    }

    public void setProgress(int progress) {
        if (this.progress != progress) {
            this.progress = progress;
            if (!CALLED_FROM_ANGLE) {
                // Integer arithmetic: with maxProgress 50, a progress of 30 gives 60 percent and
                // 144 degrees. A maxProgress of 0 throws.
                int tempProgress = (this.progress * 100 / maxProgress);
                setAngle((tempProgress * sweepAngle) / 100);
                setProgressPercent(tempProgress);
            }
            // The listener is given a no-op default in init, so it is never null here.
            mListener.onProgressChange(this, getProgress());
            invalidate();
        }
        // The flag is reset whether or not the progress changed.
        CALLED_FROM_ANGLE = false;

    }

    /**
     * 设置进度百分比。
     *
     * @param progressPercent the progressPercent to set
     */
    public void setProgressPercent(int progressPercent) {
        this.progressPercent = progressPercent;
    }

    /**
     * 只要进度改变了， 就会回调此接口。
     */
    public interface OnSeekChangeListener {

        /**
         * @param newProgress 回调当前最新进度
         */
        void onProgressChange(CirclePorgressViewForChiffo view, int newProgress);
    }

}
