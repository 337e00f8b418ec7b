/*
 * A dialog anchored to the bottom that shows an optional title, a column of tappable text rows and
 * an optional cancel button. Callers set the title, items, colors and listener first; nothing is
 * built until show(), which calls prepareShowRes to rebuild the rows each time. Sizes come from
 * the screen metrics captured in initDialog: the rows share at most half the screen height, and
 * the window spans the screen width minus 8 dp on each side. A row tap reports its label and its
 * position counting the title row, and dismissing is left to the listener.
 */
package com.ixnezo.view;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.ColorInt;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.R;

public class StripDialog extends Dialog {

    /**
     * Receives the dialog, the tapped label and the row index, which is shifted by one when a
     * title is shown.
     */
    public interface ItemOnClickListener {
        public void onItemClick(StripDialog dlg, String name, int btnID);
    }

    private static float HEIGHT_RATE = 0.5f; // 最大高度系数(相对于窗口)
    private static int HORIZONTAL_MARGIN = 8;  // 水平间距 dp
    private static int DEF_ITEM_HEIGHT = 48;   // item的默认高度 dp
    private static int DEF_TEXT_SIZE = 18;     // text的默认大小 sp
    private static int DEF_TEXT_COLOR = 0xFF027AFF; // text默认颜色
    private static int DEF_TITLE_COLOR = 0xFFC5C5C9; // 标题默认颜色

    private boolean             showBottomCancel = true;
    private TextView            bottomCancel;      // 最底下的取消按钮
    private View                cancelSpace;       // 用于处理cancel与item的间距

    private int                 textColor = DEF_TEXT_COLOR;
    private int                 titleColor = DEF_TITLE_COLOR;

    private LinearLayout        itemsContainer;    // 动态生成的item显示在此布局
    private View                parent;            // dialog的内容视图

    private Window              window;            // Dialog 的 Window
    /**
     * Half the screen height in pixels, the total height the rows may share.
     */
    private int                 maxHeight;         // 计算好的最高高度
    private int                 maxWidth;

    private String              title;             // dialog的提示title
    private String[]            items;             // 显示的item标签
    private int[]               itemColors;        // 显示的item颜色
    private ItemOnClickListener clickListener;     // item按钮的点击事件

    /**
     * Keeps its value between shows, so a later show with fewer rows still uses any smaller height
     * chosen earlier.
     */
    private int                 itemHeight = 0;      // dialog中item的实际高度
    private int                 horizontalMargin = 0; // 实际的水平间距 pixs
    /**
     * Passed to TextView.setTextSize, which reads it as sp.
     */
    private int                 textSize = 0;      // 实际的文字尺寸 sp
    private int                 devHandle;



    public StripDialog(Activity ctx) {
        this(ctx, R.style.CustomDialogStyle);
    }

    public StripDialog(Activity ctx, int theme) {
        super(ctx, theme);
        // Replaces the DEF_TEXT_COLOR field default with the strip_text resource color before the
        // layout is built.
        textColor = ctx.getResources().getColor(R.color.strip_text);
        initDialog(ctx);
    }

    public StripDialog(Activity ctx, boolean bottomCancel) {
        super(ctx, R.style.CustomDialogStyle);
        this.showBottomCancel = bottomCancel;
        textColor = ctx.getResources().getColor(R.color.strip_text);
        initDialog(ctx);
    }

    private void initDialog(Activity ctx) {
        DisplayMetrics dm = new DisplayMetrics();  // 获取屏幕信息
        // Screen metrics are read only once, here, so a later rotation does not change the height
        // or width limits.
        ctx.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        maxHeight = (int) (dm.heightPixels * HEIGHT_RATE);  // 根据屏幕高度计算初步的最大高度
        maxWidth = dm.widthPixels;

        window = getWindow();
        window.setGravity(Gravity.BOTTOM); // 根据Dialog的Gravity 使之显示在屏幕底部
        // Inflated without a parent; it is attached only when prepareShowRes sets it as the window
        // content.
        parent = ctx.getLayoutInflater().inflate(R.layout.strip_dialog, null);
        itemsContainer = (LinearLayout) parent.findViewById(R.id.items_container);
        bottomCancel = (TextView) parent.findViewById(R.id.bottom_cancel);
        cancelSpace = parent.findViewById(R.id.cancel_top_margin);
        // Tapping the gap above the cancel button also dismisses the dialog.
        cancelSpace.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * 根据屏幕信息与传入信息
     * <p>计算出相关尺寸：比如item的高度 水平间距</p>
     */
    private void measureSize() {

        if (title != null || items != null) {
            int itemCount = items == null ? 0 : items.length;
            int size = (title != null) ? itemCount + 1: itemCount; // item总数量
            // size is 0 only for an empty items array with no title; the divisor is at least 1.
            // Example: 1920 px screen, 4 items and a title: 960/5 = 192 px per row.
            int calcHeight = maxHeight / Math.max(size, 1); // 取最大高度除去item数所得高度作为item初步高度

            // itemHeight starts at 0, falls back to 48 dp and is then capped; for example 48 dp is
            // 144 px at density 3, and against a 192 px share it stays 144.
            if (0 == itemHeight) // 若item高度为未定义
                itemHeight = ScreenUtil.dp2px(getContext(), DEF_ITEM_HEIGHT); // 使用默认高度
            itemHeight = itemHeight <= calcHeight ? itemHeight: calcHeight; // 取初步高度与该高度中较低的

            if (0 == horizontalMargin) // 若间距未设置则使用默认间距
                horizontalMargin = ScreenUtil.dp2px(getContext(), HORIZONTAL_MARGIN);
            if (0 == textSize) // 若字体尺寸未设置则使用默认字体尺寸
                textSize = DEF_TEXT_SIZE;
        }
    }


    /**
     * 用于预先处理前端显示资源
     */
    private void prepareShowRes() {

        // The flag is fixed in the constructor, so this branch applies the same visibility on
        // every show.
        if (showBottomCancel) {
            // 预先设置取消按钮资源
            bottomCancel.setVisibility(View.VISIBLE);
            cancelSpace.setVisibility(View.VISIBLE);
            setCancelClickListener();
        } else {
            bottomCancel.setClickable(false);
            bottomCancel.setVisibility(View.GONE);
            cancelSpace.setVisibility(View.GONE);
        }

        if (title != null || items != null) {
            measureSize();

            // Clearing first keeps repeated show() calls from stacking duplicate rows.
            itemsContainer.removeAllViews();
            prepareTitle();
            // 预先设置item的样式与点击事件
            for (int i = 0; items != null && i < items.length; i++) {
                TextView text = new TextView(this.getContext());
                text.setText(items[i]);

                // itemColors is indexed by item position, so it needs at least as many entries as
                // items.
                if (itemColors != null)
                    text.setTextColor(itemColors[i]);
                else
                    text.setTextColor(textColor);

                text.setTextSize(textSize);

                // 设置独特的背景样式
                text.setGravity(Gravity.CENTER);
                // A lone item without a title gets fully rounded corners, the first of several
                // items without a title gets top corners, the last row gets bottom corners, and
                // the rest get square pressed backgrounds; with a title and one item, that item is
                // last and takes the bottom corners.
                if (title == null && items.length == 1) {
                    text.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.selector_rect_corner_press_gray));
                } else if (title == null && i == 0) { // 若无标题则第一个item为头部
                    text.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.selector_rect_top_corner));
                } else if (i == items.length - 1) { // 最后一个item是尾部
                    text.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.selector_rect_bottom_corner));
                } else {
                    text.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.selector_rect_press_gray));
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight);

                itemsContainer.addView(text, params);
                // A 1 px separator follows every row except the last.
                if (i != items.length - 1) {
                    View view = new View(this.getContext());
                    LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    view.setBackgroundDrawable(getContext().getResources().getDrawable(R.color.strip_dialog_seperator));
                    itemsContainer.addView(view, params2);
                }

                // Copied into final locals so each listener keeps its own row's values; with a
                // title, for example, items[0] reports btnID 1.
                final String itemLabel = items[i];
                final int which = title == null ? i : i + 1;

                text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap with no listener set does nothing, and a row tap never dismisses
                        // the dialog by itself.
                        if (clickListener != null)
                            clickListener.onItemClick(StripDialog.this, itemLabel, which);
                    }
                });
            }

            // Reached only when a title or items exist; otherwise this method does not set the
            // window content.
            window.setContentView(parent);
            WindowManager.LayoutParams lp = window.getAttributes();
            // Example: a 1080 px wide screen at density 3 gives 1080 − 24×2 = 1032 px.
            lp.width = maxWidth - ScreenUtil.dp2px(this.getContext(), 8.0f)*2;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
    }

    private void prepareTitle() {
        if (title != null) {
            TextView titleText = new TextView(this.getContext());
            titleText.setText(title);
            titleText.setTextColor(titleColor);
            titleText.setTextSize(textSize);
            titleText.setGravity(Gravity.CENTER);
            // A title with no items becomes the only row, so it takes fully rounded corners and no
            // separator.
            if (items == null || items.length == 0) {
                titleText.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.rect_corner_stroke_none));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight);
                itemsContainer.addView(titleText, params);
            } else {
                // With items below it, the title takes top corners and a separator, and the item
                // rows follow.
                titleText.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.selector_rect_top_corner));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight);
                itemsContainer.addView(titleText, params);
                View view = new View(this.getContext());
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                view.setBackgroundDrawable(getContext().getResources().getDrawable(R.color.strip_dialog_seperator));
                itemsContainer.addView(view, params2);

            }
        }
    }

    private void setCancelClickListener() {
        bottomCancel.setClickable(true);
        bottomCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    
    public int getDevHandle() {
        return devHandle;
    }

    
    public void setCancelButtonTextColor(@ColorInt int colorId) {
       // Takes a packed ARGB color, as the @ColorInt annotation marks.
       bottomCancel.setTextColor(colorId);
    }


    
    public void setDevHandle(int devHandle) {
        this.devHandle = devHandle;
    }

    public void setItems(String[] items) {
        // This overload leaves itemColors as it was, so a color array set earlier still applies
        // and must cover the new items.
        this.items = items;
    }

    public void setItems(String[] items, int[] itemColor) {
       this.items = items;
       this.itemColors = itemColor;
    }

    public void setOnClickListener(ItemOnClickListener listener) {
        this.clickListener = listener;
    }

    public void setStripTitle(String title) {
        this.title = title;
    }

    public void setStripTitle(String title, int color) {
        this.title = title;
        this.titleColor = color;
    }

    @Override
    public void show() {
        // prepareShowRes runs before super.show so the rows and window size are in place when the
        // dialog appears.
        prepareShowRes();
        super.show();
    }
}
