/*
 * Extends PhotoView into an eyedropper that reports the colour of a touched pixel from the shown
 * bitmap to a ColorPickedListener. The image setters keep the bitmap in srcBitmap, and the
 * attacher's matrix callback keeps imgRect equal to the image's on-screen bounds. These two are
 * what map a screen point to a pixel. When PhotoView zoom is off, dispatchTouchEvent samples
 * pixels while a finger drags; when zoom is on, a photo tap samples once. onDraw then overlays a
 * pointer thumb showing the picked colour, plus an optional caption pill.
 */
package com.ixnezo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.ixnezo.utils.BitmapUtils;
import com.galmevo.airplug.R;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PictureScanView extends PhotoView {

    /**
     * 支持图片显示的格式
     */
    public static String[] supportedFormatsArr = { "jpg", "jpeg", "png" };
    /**
     * 与吸取指针的高度和左边距
     */
    private int colorPointX = 30;
    /**
     * These offsets are scaled from dp to pixels in init, and moveToNewPoint subtracts them so the
     * touch point lands at this spot inside the thumb.
     */
    private int colorPointY = 93;
    /**
     * When the thumb's top would sit above this pixel row, drawCurrentColor draws it rotated by
     * 180 degrees.
     */
    private int topPadding;
    /**
     * 吸取指针显示的颜色距离到右下角多远的偏移中心位置
     */
    private int rightBottomPositionOffsetY = 12;
    /**
     * 显示颜色的位置
     */
    private int displayPointX = 30;
    /**
     * Offset of the colour swatch from the thumb's top-left; it is drawn as a circle of
     * displayRadius.
     */
    private int displayPointY = 30;
    private int displayRadius = 22;
    /**
     * Caption pill styling: ARGB fill and ring colours, a corner radius that is also half the
     * pill's height, and a top position and text size that are all scaled by density in init.
     */
    private int roundBackgroundColor = 0x66000000;
    private int roundStrokeColor = 0x33FFFFFF;
    private int strokeSize = 1;
    private float roundRadius = 22.5F;
    private float roundTop = 109;
    private int textSize = 18;

    private String descTxt;
    private float drawTxtWidth;
    private Paint mPaint;
    private Drawable colorPointThumb;
    private Rect colorPointRect;
    private RectF roundTextRect;
    /**
     * 未放大前图片真实的区域，在拖拽放大后会发生改变
     */
    private RectF imgRect;

    /**
     * Set only when a press starts inside imgRect; later moves and the release are ignored unless
     * it is set.
     */
    private boolean effectDownEvent;
    private ColorPickedListener cPickedListener;

    /**
     * Last sampled screen point; a release outside the image re-reports it, and the flipped thumb
     * rotates about it.
     */
    private float lastPointX;
    private float lastPointY;
    /**
     * Bitmap used for sampling; its pixels are addressed in its own size, not in the on-screen
     * size.
     */
    private Bitmap srcBitmap;

    private int width, height;

    /**
     * Colour of the last sample; drawCurrentColor treats 0 as nothing picked and draws no thumb.
     */
    private int lastPickColor;

    /**
     * Becomes true at the first onDraw, after which matrix changes no longer move the thumb.
     */
    private boolean isShown;

    public PictureScanView(Context context) {
        this(context, null);
    }

    @SuppressLint("NewApi")
    public PictureScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With zoom on, PhotoView handles the gesture and picking comes only from
        // PhotoTapListener.
        if (canZoom()) {
            return super.dispatchTouchEvent(ev);
        }
        int action = ev.getAction();
        float x = ev.getX();
        float y = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // imgRect stays null until the first matrix callback, so touches before then never
                // start a pick.
                effectDownEvent = imgRect != null && imgRect.contains(x, y);
                if (effectDownEvent) {
                    checkAndMoveToNewPoint(x, y, false);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (effectDownEvent) {
                    if (imgRect.contains(x, y)) {
                        checkAndMoveToNewPoint(x, y, false);
                    }
                }
                break;
            // The UP case falls through to CANCEL so effectDownEvent is cleared either way; only
            // UP reports a final colour.
            case MotionEvent.ACTION_UP:
                if (effectDownEvent) {
                    if (imgRect.contains(x, y)) {
                        checkAndMoveToNewPoint(x, y, true);
                    } else {
                        checkAndMoveToNewPoint(lastPointX, lastPointY, true);
                    }
                }
            case MotionEvent.ACTION_CANCEL:
                effectDownEvent = false;
                break;

            default:
                break;
        }
        // Every event is consumed in picking mode, so the attacher sees no drags or taps.
        return true;
    }

    /**
     * 回调当前点的颜色，并移动指针到当前位置
     */
    private void checkAndMoveToNewPoint(float x, float y, boolean isFinal) {
        if (srcBitmap != null) {
            // Maps screen to bitmap space by proportion: with imgRect.left = 100, width = 200 and
            // x = 150, widthPercent is 0.25, which for an 800 px bitmap gives pixel column 200.
            float widthPercent = (x - imgRect.left) / imgRect.width();
            float heightPercent = (y - imgRect.top) / imgRect.height();
            int testX = (int) (widthPercent * srcBitmap.getWidth());
            int testY = (int) (heightPercent * srcBitmap.getHeight());
            lastPickColor = srcBitmap.getPixel(testX, testY);
            callListener(isFinal, lastPickColor);
            lastPointX = x;
            lastPointY = y;
            // The thumb is moved only after the listener has the colour; invalidate then redraws
            // it at the new place.
            moveToNewPoint((int) x, (int) y);
            invalidate();
        }

    }

    /**
     * 向监听器回调选中颜色
     */
    private void callListener(boolean isFinal, int color) {
        if (cPickedListener != null) {
            cPickedListener.onColorPickedListener(color, isFinal);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        isShown = true;
        drawCurrentColor(canvas);
        drawDescTxt(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
    }

    /**
     * 绘制当前选中的颜色
     * 
     */
    private void drawCurrentColor(Canvas canvas) {
        // The thumb's bounds follow colorPointRect, which moveToNewPoint has already placed.
        if(lastPickColor!=0) {
            colorPointThumb.setBounds(colorPointRect);
            canvas.save();
                //当没有空间绘制时，图形将变成反的，所以将画布上下翻转
                if(colorPointRect.top <topPadding) {
                    // The swatch is drawn inside the same save/restore, so it flips along with the
                    // thumb.
                    canvas.rotate(180, lastPointX, lastPointY);
                }
                colorPointThumb.draw(canvas);
            mPaint.setStyle(Style.FILL);
            mPaint.setColor(lastPickColor);
            // For example, at density 2 the swatch is centred 60 px right of and 60 px below the
            // thumb's top-left, with a radius of 44.
            canvas.drawCircle(colorPointRect.left + displayPointX, colorPointRect.top + displayPointY, displayRadius, mPaint);
            canvas.restore();
        }
    }

    /**
     * 绘制描述语
     * 
     */
    private void drawDescTxt(Canvas canvas) {
        if (TextUtils.isEmpty(descTxt)) {
            return;
        }
        // The pill is the measured text width plus one corner radius on each side, centred on the
        // measured view width, and two radii tall.
        roundTextRect.set(width / 2 - drawTxtWidth / 2 - roundRadius, roundTop, width / 2 + drawTxtWidth / 2 + roundRadius, roundTop + roundRadius * 2);
        mPaint.setColor(roundBackgroundColor);
        mPaint.setStyle(Style.FILL);
        canvas.drawRoundRect(roundTextRect, roundRadius, roundRadius, mPaint);
        mPaint.setStyle(Style.STROKE);
        mPaint.setColor(roundStrokeColor);
        mPaint.setStrokeWidth(strokeSize);
        canvas.drawRoundRect(roundTextRect, roundRadius, roundRadius, mPaint);
        FontMetricsInt fontMetricsInt = mPaint.getFontMetricsInt();
        // Centres the text vertically: half of the space left over by the font's top-to-bottom
        // height, measured down from the pill's top, minus the negative fm.top, gives the
        // baseline.
        int baseline = (int) (roundTextRect.top + (roundTextRect.bottom - roundTextRect.top - fontMetricsInt.bottom + fontMetricsInt.top) / 2f - fontMetricsInt.top);
        // The shared paint was last set to stroke, so the style, colour and centre alignment are
        // reset before drawing the text.
        mPaint.setTextAlign(Align.CENTER);
        mPaint.setColor(0xFFFFFFFF);
        mPaint.setStyle(Style.FILL);
        canvas.drawText(descTxt, roundTextRect.centerX(), baseline, mPaint);
    }

    private void init(Context context, AttributeSet attrs) {
        // mAttacher is PhotoView's attacher; these two listeners are the only places that fill in
        // imgRect and handle zoom-mode taps.
        mAttacher.setOnMatrixChangeListener(new MatrixChangeListener());
        mAttacher.setOnPhotoTapListener(new PhotoTapListener());
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(0xffffffff);
        mPaint.setStyle(Style.FILL);

        colorPointRect = new Rect();
        roundTextRect = new RectF();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Rounds to the nearest pixel; at density 2, colorPointY 93 becomes 186.
        colorPointX = (int) (colorPointX * metrics.density + 0.5f);
        colorPointY = (int) (colorPointY * metrics.density + 0.5f);
        displayPointX = (int) (displayPointX * metrics.density + 0.5f);
        displayPointY = (int) (displayPointY * metrics.density + 0.5f);
        displayRadius = (int) (displayRadius * metrics.density + 0.5f);

        rightBottomPositionOffsetY = (int) (rightBottomPositionOffsetY * metrics.density + 0.5f);
        roundRadius = roundRadius * metrics.density;
        roundTop = roundTop * metrics.density;
        textSize = (int) (textSize * metrics.density + 0.5f);
        mPaint.setTextSize(textSize);
        strokeSize = (int) (strokeSize * metrics.density + 0.5f);
        // The thumb is 60 x 105 dp; only its size is set here, and moveToNewPoint sets its
        // position later.
        colorPointRect.set(0, 0, (int) (60f * metrics.density + 0.5f), (int) (105f * metrics.density + 0.5f));
        colorPointThumb = getResources().getDrawable(R.drawable.lede_pickture_color_pick_thumb);
    }

    /***
     * 查询本地路径是否是支持的显示格式的图片
     * 
     * @param localPath
     * @return 是返回true否则返回false
     */
    public static boolean supportedFormat(String localPath) {
        // A null or empty path returns false; "photo.jpeg" matches through ".jpeg".
        if (!TextUtils.isEmpty(localPath)) {
            for (int i = 0; i < supportedFormatsArr.length; i++) {
                // The path's extension is compared, case-sensitive, against the listed entries.
                if (localPath.endsWith("." + supportedFormatsArr[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void setImageResource(int resId) {
        // The decoded bitmap is kept for sampling, and update makes the attacher recompute its
        // display matrix for the new image.
        srcBitmap = BitmapFactory.decodeResource(getResources(), resId);
        setImageBitmap(srcBitmap);
        if (mAttacher != null) {
            mAttacher.update();
        }
    }

    /**
     * 动态移动位置
     */
    private void moveToNewPoint(int x, int y) {
        // Puts the thumb's top-left at the touch point minus the pointer offset, so the pointer's
        // tip sits on the touch point.
        y = y - colorPointY;
        x = x - colorPointX;
        colorPointRect.offsetTo(x, y);
    }

    @Override
    public void setImageURI(Uri uri) {

    }

    /**
     * 设置本地图片地址
     * 
     * @param localPath 图片地址
     */
    public void setImagePath(String localPath) {
        BitmapUtils.DecodeBitmapSize bitmapSize = new BitmapUtils.DecodeBitmapSize();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Decoding is limited by the screen's pixel size; sampling then works on the decoded
        // bitmap, whatever the file's own size.
        bitmapSize.width = metrics.widthPixels;
        bitmapSize.height = metrics.heightPixels;
        srcBitmap = BitmapUtils.getInstance(getContext()).decodeOptionBitmap(localPath, bitmapSize);
        setImageBitmap(srcBitmap);
        if (mAttacher != null) {
            mAttacher.update();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Only a BitmapDrawable is shown; any other drawable is dropped without reaching super.
        if (drawable instanceof BitmapDrawable) {
            srcBitmap = ((BitmapDrawable) drawable).getBitmap();
            super.setImageDrawable(drawable);
            if (mAttacher != null) {
                mAttacher.update();
            }
        }
    }

    /**
     * 设置描述语
     * 
     * @param text 描述语
     */
    public void setDescText(String text) {
        descTxt = text;
        if (!TextUtils.isEmpty(descTxt)) {
            // The width is measured once, with init's text size, and drawDescTxt uses it for every
            // later draw.
            drawTxtWidth = mPaint.measureText(descTxt);
        }
        invalidate();
    }

    /**
     * 添加颜色选择监听
     */
    public void setOnColorPickedListener(ColorPickedListener l) {
        cPickedListener = l;
    }

    private class MatrixChangeListener implements PhotoViewAttacher.OnMatrixChangedListener {

        @Override
        public void onMatrixChanged(RectF rect) {
            // A copy is stored, so imgRect is a separate object from the rect passed in.
            imgRect = new RectF(rect);
            if (!isShown) {
                // 尚未显示时，将吸取器移到图片中心
                moveToNewPoint((int) imgRect.centerX(), (int) imgRect.centerY());
            }
        }
    }

    private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {

        @Override
        public void onPhotoTap(View view, float x, float y) {
            System.out.println("tap click x=" + x + ",y=" + y);
            if (srcBitmap != null && cPickedListener != null) {
                // PhotoView gives tap coordinates as fractions of the image, so x = 0.5 on an 800
                // px bitmap samples column 400, and the same fraction of imgRect sets the thumb's
                // screen point.
                int realX = (int) (srcBitmap.getWidth() * x);
                int realY = (int) (srcBitmap.getHeight() * y);
                lastPickColor = srcBitmap.getPixel(realX, realY);
                cPickedListener.onColorPickedListener(lastPickColor, true);
                lastPointX = imgRect.left + imgRect.width() * x;
                lastPointY = imgRect.top + imgRect.height() * y;
                moveToNewPoint((int) lastPointX, (int) lastPointY);
                // A tap always reports a final colour, but only when both a bitmap and a listener
                // are set.
                view.invalidate();
            }
        }

    }

    /**
     * 颜色选中的通知
     */
    public interface ColorPickedListener {
        /**
         * 当颜色选中时
         * 
         * @param color 颜色
         * @param isFinal 是否是最总的颜色选中，
         */
        public void onColorPickedListener(int color, boolean isFinal);
    }

    /**
     * Takes effect at the next redraw.
     */
    public void setPickerTopPadding(int top) {
        topPadding = top;
    }

}
