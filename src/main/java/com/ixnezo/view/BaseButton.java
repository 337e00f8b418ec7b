/*
 * Builds a button as a RelativeLayout whose children and background are rebuilt from two int
 * settings: itemStyle decides which text and image children exist and how they are placed, and
 * shape decides the outline of each GradientDrawable. Construction runs doSetStyle and then
 * setStateEffect, which gives a TEXT_ONLY button with a pressable background. Color and shape
 * setters store fields and rebuild the StateListDrawable from filtColor (normal), highlightColor
 * (pressed) and the stroke fields. Text and image setters forward to the current children, so they
 * only work after a style that creates those children, and setStyle discards whatever was set on
 * the old ones.
 */
package com.ixnezo.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.airplug.R;

/**
 * 自定义按钮,支持多种布局样式和背景形状
 * @see #setShape
 * @see #setStyle
 */
public class BaseButton extends RelativeLayout {
    /**
     * TEXT_ONLY shares value 1 with the default, so a new button starts text-only.
     */
    public static final int ITEM_STYLE_DEF = 1;
    public static final int TEXT_ONLY = ITEM_STYLE_DEF;
    public static final int IMG_ONLY = 2;
    public static final int IMG_LEFT_TEXT_RIGHT = 3;
    public static final int IMG_TOP_TEXT_BOTTOM = 4;
    public static final int ITEM_STYLE_MAX = 5;

    public static final int SHAPE_DEF = 1;
    public static final int SHAPE_RECT = SHAPE_DEF; //长方形,默认
    public static final int SHAPE_RECT_CORNER = 2; //圆角
    public static final int SHAPE_OVAL = 3; //椭圆
    public static final int SHAPE_MAX = 4;

    /**
     * Passed to setCornerRadius in pixels, and only for SHAPE_RECT_CORNER.
     */
    private static final float CORNER_RADIUS = 10f;

    /**
     * Fixed ids let the RelativeLayout rules below refer to the children, above all the hidden
     * centre view.
     */
    private static final int ID_IMAGE = 1;
    private static final int ID_TEXT = 2;
    /** 布局中用于居中定位的隐藏View的Id */
    private static final int ID_CENTER = 3;
    /** 图片四周留出的padding */
    private static final int IMAGE_PADDING = 5;

    private TextView textView;
    private ImageView imageView;

    /**
     * Created lazily by setAppearance and then reused, so a later shape change does not reach this
     * cached drawable.
     */
    private GradientDrawable bgDrawable; //背景样式
    private int itemStyle = ITEM_STYLE_DEF;
    private int shape = SHAPE_DEF;

    /**
     * These initializers run after the super constructor returns and before initViews, so the
     * first background already uses the resource colors.
     */
    private int filtColor = getResources().getColor(R.color.main_color); //基本颜色
    private int highlightColor = getResources().getColor(R.color.main_color_light); //高亮颜色
    private int colorWhite = getResources().getColor(android.R.color.white); //白色
    /**
     * Copies filtColor's value at construction; later setColor calls do not change the stroke
     * color.
     */
    private int strokColor = filtColor; //背景线的颜色
    private int strokSize = 0; //背景线的宽度

    /**
     * Makes the padding adjustment in onDraw run once per style; setStyle resets it.
     */
    private boolean adjustPos = false;

    public BaseButton(Context context) {
        super(context);
        initViews(context);
    }

    public BaseButton(Context context, AttributeSet attrs) {

        super(context, attrs);
        initViews(context);
    }

    public BaseButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Nulling the fields keeps them pointing only at children of the current layout.
     */
    private void cleanViews() {
        removeAllViews();
        textView = null;
        imageView =  null;
    }

    private void doSetStyle() {

        cleanViews();

        // A style outside 1 to 4 falls to default, leaving the button with no children and both
        // view fields null.
        switch (itemStyle) {
            case TEXT_ONLY:
                setLayoutTextOnly();
                break;
            case IMG_ONLY:
                setLayoutImgOnly();
                break;
            case IMG_LEFT_TEXT_RIGHT:
                setLayoutImgLeftTextRight();
                break;
            case IMG_TOP_TEXT_BOTTOM:
                setLayoutImgTopTextBottom();
                break;
			default:
				break;
        }
    }

    /**
     * 根据不同的形状返回不同的背景.
     * 目前支持rect, rect_corner, oval这三种类型的形状
     */
    private GradientDrawable getBgDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        // An unknown shape keeps GradientDrawable's default rectangle.
        switch (shape) {
            case SHAPE_RECT:
                drawable.setShape(GradientDrawable.RECTANGLE);
                break;
            case SHAPE_RECT_CORNER:
                drawable.setShape(GradientDrawable.RECTANGLE);
                drawable.setCornerRadius(CORNER_RADIUS);
                break;
            case SHAPE_OVAL:
                drawable.setShape(GradientDrawable.OVAL);
                break;
        }
        return drawable;
    }

    private void initImg() {
        imageView = new ImageView(getContext());
        imageView.setId(ID_IMAGE);
        // CENTER_INSIDE keeps the aspect ratio and only shrinks images larger than the view.
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setPadding(IMAGE_PADDING, IMAGE_PADDING, IMAGE_PADDING, IMAGE_PADDING);
    }

    private void initText() {
        textView = new TextView(getContext());
        textView.setId(ID_TEXT);
        // 设置为单行显示，超出显示。
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
    }

    private void initViews(Context context) {
        doSetStyle();
        setStateEffect();
    }

    //初始化外观
    @TargetApi(16)
    private void setAppearance() {
       if (bgDrawable == null) {
           bgDrawable = getBgDrawable();
       }
       bgDrawable.setColor(filtColor);
       // setBackground exists from API 16; older releases use setBackgroundDrawable, and
       // @TargetApi silences the lint check.
       if (Build.VERSION.SDK_INT > 15) {
           setBackground(bgDrawable);
       }else {
           setBackgroundDrawable(bgDrawable);
       }
    }

    //filter color 颜色设置
    private void setFilterColorEffect() {
        // Text and image are forced to white, overriding earlier setTextColor or setImgFiltColor
        // calls.
        if (textView != null) {
            textView.setTextColor(colorWhite);
        }
        if (imageView != null) {
            imageView.setColorFilter(colorWhite);
        }
        setStateEffect();
    }

    //highlight color 颜色设置
    private void setHighlightColorEffect() {
        // The highlight only affects the pressed background, so the children are left alone.
        setStateEffect();
    }

    //布局 图片在左边，文字在右边
    private void setLayoutImgLeftTextRight() {

        LayoutParams startP, endP;

        initText();
        initImg();

        // A 1x1 view is centred, the image is put to its left and the text to its right, so the
        // pair meets at the button's centre with a 1px gap.
        View hideView = new View(getContext());
        hideView.setId(ID_CENTER);
        startP = new LayoutParams(1, 1);
        startP.addRule(CENTER_IN_PARENT);
        addView(hideView, startP);

        startP = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        startP.addRule(RelativeLayout.LEFT_OF, hideView.getId());
        startP.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(imageView, startP);

        endP = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        endP.addRule(RelativeLayout.RIGHT_OF, hideView.getId());
        endP.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(textView, endP);
    }

    //只显示图片
    private void setLayoutImgOnly() {
        LayoutParams startP;

        initImg();
        // MATCH_PARENT lets CENTER_INSIDE fit the image within the whole button area.
        startP = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        startP.addRule(RelativeLayout.CENTER_IN_PARENT);

        addView(imageView, startP);
    }

    //图片在上面，文字在下面
    private void setLayoutImgTopTextBottom() {
        LayoutParams startP, endP;

        initText();
        initImg();

        // Same centring trick as the left-right layout, but vertical: the image sits above the
        // hidden view and the text below it.
        View hideView = new View(getContext());
        hideView.setId(ID_CENTER);
        startP = new LayoutParams(1, 1);
        startP.addRule(CENTER_IN_PARENT);
        addView(hideView, startP);

        startP = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        startP.addRule(ABOVE, hideView.getId());
        startP.addRule(CENTER_HORIZONTAL);
        addView(imageView, startP);

        endP = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        endP.addRule(BELOW, hideView.getId());
        endP.addRule(CENTER_HORIZONTAL);
        addView(textView, endP);
    }

    //布局 只显示文字
    private void setLayoutTextOnly() {
        LayoutParams startP;

        initText();
        startP = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        startP.addRule(RelativeLayout.CENTER_IN_PARENT);

        // Gravity centres the lines inside the text view once setTextMaxLine allows wrapping.
        textView.setGravity(Gravity.CENTER);
        addView(textView, startP);
    }

    //按钮默认状态的设置
    @TargetApi(16)
    private void setStateEffect() {
        StateListDrawable sld = new StateListDrawable();
        // The minus sign means "state absent": this entry matches enabled and not pressed.
        // StateListDrawable takes the first matching entry, so a disabled, unpressed button
        // matches neither entry and shows no background.
        int enable[] = {
                android.R.attr.state_enabled,
                -android.R.attr.state_pressed,
        };
        int press[] = {android.R.attr.state_pressed};
        // Separate drawables are needed because each holds its own fill color.
        GradientDrawable dEnable = getBgDrawable();
        dEnable.setStroke(strokSize, strokColor);
        dEnable.setColor(filtColor);
        sld.addState(enable, dEnable);
        GradientDrawable dPressed = getBgDrawable();
        dPressed.setStroke(strokSize, strokColor);
        dPressed.setColor(highlightColor);

        sld.addState(press, dPressed);

        //显示出来
        if (Build.VERSION.SDK_INT > 15) {
            setBackground(sld);
        }else {
            setBackgroundDrawable(sld);
        }
    }

    //获取文本的size
    public float getTextSize() {
        // Requires a style with text; the value is in pixels.
        return textView.getTextSize();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Heights are only known after layout, hence the work in onDraw. The text gets top padding
        // of half the image height minus half its own height: an image 60px high and text 20px
        // high give 30 - 10 = 20px.
        if (itemStyle == IMG_TOP_TEXT_BOTTOM) {
            if (!adjustPos) {
                adjustPos = true;
                int newPadding = imageView.getHeight()/2 - textView.getHeight()/2;
                if (textView != null) {
                    textView.setPadding(0, newPadding, 0, 0);
                }
            }
        }
    }

    //设置myView的背景
    public void setColor(int color) {
        // Changes the normal background color and also turns text and image white.
        this.filtColor = color;
        setFilterColorEffect();
    }

    /**
     * 同时设置主背景和highlight背景
     */
    public void setColors(int filterColor, int highlightColor) {
        this.filtColor = filterColor;
        this.highlightColor = highlightColor;
        setFilterColorEffect();
    }

    /**
     * Changes only the pressed background; child colors stay as they are.
     */
    public void setHighlightColor(int color) {
        highlightColor = color;
        setHighlightColorEffect();
    }

    //设置图片的资源
    public void setImageDrawable(Drawable drawable) {
        // The image setters need IMG_ONLY, IMG_LEFT_TEXT_RIGHT or IMG_TOP_TEXT_BOTTOM, the styles
        // that create imageView.
        imageView.setImageDrawable(drawable);
    }

    //设置图片资源的ID
    public void setImageRid(int rid) {
        imageView.setImageResource(rid);
    }

    //设置图片颜色
    public void setImgFiltColor(int color) {
        imageView.setColorFilter(color);
    }

    //设置myView的形状
    public void setShape(int shape) {
        this.shape = shape;
        // Rebuilding the state background applies the new shape at once.
        setStateEffect();
    }

    public void setStrok(int color, int strockWidth) {
        // The stored stroke is applied at the next setStateEffect, which runs from setColor,
        // setColors, setHighlightColor or setShape.
        strokColor = color;
        strokSize = strockWidth;
        // 这里不会立即刷新背景
    }

    /**
     * 设置myView的样式，一共4种样式
     * TEXT_ONLY (1): 只显示文本
     * IMG_ONLY (2): 只显示图片
     * IMG_LEFT_TEXT_RIGHT(3): 左边图片，右边文字
     * IMG_TOP_TEXT_BOTTOM(4): 上边图片，下边文字
     * @param style
     */
    public void setStyle(int style) {
        this.itemStyle = style;
        // Resetting the flag makes onDraw redo the padding for the new children; text, images and
        // colors set on the old children are lost.
        adjustPos = false;
        doSetStyle();
    }

    //设置文字
    public void setText(String s) {
        // The text setters need a style other than IMG_ONLY, because only those styles create
        // textView.
        textView.setText(s);
    }

    //将文字变为色值对应的颜色
    public void setTextColor(int c) {
        textView.setTextColor(c);
    }

    //设置多行显示，最大max行
    public void setTextMaxLine(int max) {
        // initText made the view single-line, so that is undone first; end ellipsizing stays in
        // place for the last line.
        textView.setSingleLine(false);
        textView.setMaxLines(max);
    }

    public void setTextPadding(int left, int top, int right, int bottom) {
        textView.setPadding(left, top, right, bottom);
    }

    //设置文字大小
    public void setTextSize(float s) {
        // TextView.setTextSize(float) takes scaled sp, while getTextSize returns pixels, so the
        // two values usually differ.
        textView.setTextSize(s);
    }
}
