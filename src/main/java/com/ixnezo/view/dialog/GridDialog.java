/*
 * Presents a bottom-anchored dialog with an optional title and a horizontally scrolling row of
 * icon-and-label items. Each click is reported to a single listener with the item text and index.
 * Callers supply the icon and label arrays, the listener and colour and visibility settings, which
 * are only stored; show() clears the row and rebuilds every item from the current settings before
 * displaying. Item widths come from the screen width: up to three items fill one screen, while
 * longer lists use narrower items so part of the next one shows.
 */
package com.ixnezo.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.R;

/**
 * 需要额外使用的条件为：
 * {@link GridDialog#setItems(int[], String[])}
 * {@link GridDialog#setmItemOnClickListener(ItemOnClickListener)}
 *
 */
public class GridDialog extends Dialog {
    
    /**
     * A single callback shared by the icon, label and container of every item, so a click on any
     * of the three reports the same item.
     */
    public interface ItemOnClickListener {
        /**
         * This method will be invoked when an item in the GridDialog is clicked.
         */
        void onItemClick(GridDialog dialog, String item, int position);
    }
    
    // 一页最多能显示多少item
    private static final int ONE_PAGE_SIZE = 3;
    // 两个页面宽度之间有部分区域显示相邻两个页面，这里定义缝隙宽度
    private static final int GAPS_IN_PAGE_WIDTH = 8;
    // item宽度缩放系数
    private static final float ZOOM_SCALE = 0.95f;
    private Window mWindow;
  //setContentView所设置的那个vlew布局
    private View mRoot;
    // 标题
    private TextView mTvTitle;
    // 标题顶部的一条线
    private View mViewTopLine;
    // 用于横向滑动的水平滚动条
    private HorizontalScrollView mScroller;
    // 所有子项目的容器
    private LinearLayout mLlItemContainer;
    // 图标
    private int[] mIcons;
    // 标题
    private String[] mItems;
    // 具体项目（每个图标和标题的view）的点击回调
    private ItemOnClickListener mItemOnClickListener;
    /* dialog配置 */
    private boolean mSeparatorVisible = true;
    /**
     * This is read in prepareShowRes at show time, so setting it after the constructor's init
     * still takes effect.
     */
    private boolean mHasTitle = true;
    /**
     * ARGB value: a mostly transparent white for separators; item text defaults to opaque white.
     */
    private int mSeparatorColor = 0x19ffffff;
    private int mItemTextColor = 0xffffffff;

    /**
     * 构造函数
     * @param context 上下文
     */
    public GridDialog(Activity context) {
        this(context, R.style.bsvw_strip_dialog);
    }

    /**
     * 构造函数
     * @param context 上下文
     * @param themeResId 显示主题id
     */
    public GridDialog(Activity context, int themeResId) {
        super(context, themeResId);
        init(context);

    }

    /**
     * 构造函数
     * @param context 上下文
     * @param MhasTitle 是否需要标题
     */
    public GridDialog(Activity context, boolean MhasTitle) {
        // mHasTitle is assigned after init has already run; this works because it is only read
        // when show() rebuilds the items.
        this(context, R.style.bsvw_strip_dialog);
        mHasTitle = MhasTitle;
    }

    /**
     * 初始化组件
     * @param context
     */
    private void init(Activity context) {
        // 获取对话框窗口
        mWindow = getWindow();
        // Gravity.BOTTOM pins the dialog window to the bottom edge of the screen.
        mWindow.setGravity(Gravity.BOTTOM);

        // 获取点总布局
        mRoot =  context.getLayoutInflater().inflate(R.layout.bsvw_layout_grid_dialog, null);
        // 获取标题组件
        mTvTitle = (TextView) mRoot.findViewById(R.id.bsvw_tv_grid_dialog_tile);
        // 标题顶部的一条线
        mViewTopLine = mRoot.findViewById(R.id.bsvw_view_grid_dialog_tile_line);
        // 用于横向滑动的水平滚动条，也是内容物的载体
        mScroller = (HorizontalScrollView) mRoot.findViewById(R.id.bsvw_hsv_grid_dialog_item_container);
        // 容纳滚动容器的子容器，也是所有子项目的容器
        mLlItemContainer = (LinearLayout) mRoot.findViewById(R.id.bsvw_ll_grid_dialog_item_container);
        mScroller.setOverScrollMode(View.OVER_SCROLL_NEVER);
        setContentView(mRoot);
    }

    /**
     * 构建内容物，内容物为：图标+标题
     */
    private void prepareShowRes() {
        // Nothing is built when either array is missing or their lengths differ, leaving the row
        // empty and the title visibility unchanged.
        if (mIcons == null || mItems == null || mIcons.length != mItems.length) {
            return;
        }
        if (mHasTitle) {
            mTvTitle.setVisibility(View.VISIBLE);
        } else {
            mTvTitle.setVisibility(View.GONE);
        }
        // 获取用于再生一个视图Item的对象
        LayoutInflater inflater = getLayoutInflater();
        // 获取通用的间距
        int padding = getContext().getResources().getDimensionPixelSize(R.dimen.text_size_big);
        // 获取屏幕宽度
        int screenWidth = ScreenUtil.getScreenWidth(getContext());
        // 进行每个Item的构建
        for (int i = 0; i < mItems.length; i++) {
            // 获取视图Item和Item的布局设定对象
            LinearLayout root = (LinearLayout) inflater.inflate(R.layout.bsvw_layout_grid_dialog_item, null);
            // The width starts at 0 and is replaced below once the per-item width is computed.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);

            RelativeLayout rl = (RelativeLayout) root.findViewById(R.id.bsvw_rl_gride_dialog_layout);
            // 获取其中的图标
            ImageView icon = (ImageView) root.findViewById(R.id.bsvw_iv_grid_dialog_item_icon);
            // 获取其中的标题
            TextView zoomText;
            zoomText = (TextView) root.findViewById(R.id.bsvw_tv_grid_dialog_item);
            // 获取标识其中分割线
            View separator = root.findViewById(R.id.bsvw_view_grid_dialog_item_separator);
            // 设定图标
            icon.setImageResource(mIcons[i]);
            // Every icon is tinted white, whatever colours its drawable has.
            icon.setColorFilter(getContext().getResources().getColor(R.color.white));
            // 设置标题字
            String constItem = mItems[i];
            // A label with a bracket breaks before it, so "Video[HD]" becomes "Video" over "[HD]".
            // Otherwise, a label longer than 12 bytes in the default charset breaks at half its
            // character count: a 14-letter ASCII label splits 7/7. Multi-byte characters count
            // more than once here, so short non-Latin labels can also split.
            if (constItem.contains("[")) {
                int pos = constItem.indexOf("[");
                constItem = constItem.substring(0,pos) + "\n" + constItem.substring(pos,constItem.length());
            } else if (constItem.getBytes().length > 12) {
                constItem = constItem.substring(0,constItem.length()/2) + "\n" +
                        constItem.substring(constItem.length()/2,constItem.length());
            }
            zoomText.setText(constItem);
            // 设置颜色
            zoomText.setTextColor(mItemTextColor);
            // 是否需要分割线
            if (mSeparatorVisible) {
                separator.setVisibility(View.VISIBLE);
            } else {
                separator.setVisibility(View.GONE);
            }
            separator.setBackgroundColor(mSeparatorColor);
            // 最后一个Item不需要分割线
            if (i == mItems.length - 1) {
                // The last item never shows a separator, regardless of mSeparatorVisible.
                separator.setVisibility(View.GONE);
            }

            // Copied into finals so each anonymous listener captures its own index and text; the
            // text passed is the original label, not the line-broken one.
            final int itemIndex = i;

            final String itemText = mItems[i];

            icon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (null != mItemOnClickListener) {
                        mItemOnClickListener.onItemClick(GridDialog.this, itemText, itemIndex);
                    }
                }
            });
            // 每个Item能够被点击
            zoomText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mItemOnClickListener) {
                        mItemOnClickListener.onItemClick(GridDialog.this, itemText, itemIndex);
                    }
                }
            });

            rl.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (null != mItemOnClickListener) {
                        mItemOnClickListener.onItemClick(GridDialog.this, itemText, itemIndex);
                    }
                }
            });

            //因为事先对ScrollView不会进行内容物的数量统计，这里要进行单个item的显示长度计算
            // 如果总的item数比预设的一页最多item数要少，将所有的item在一页内全部显示
            if (mItems.length <= ONE_PAGE_SIZE) {
                // Up to three items share the screen: a 1080 px screen, 30 px padding and 3 items
                // give (1080-90)/3+30 = 360 px each.
                params.width = (screenWidth - ((mItems.length) * padding)) / (mItems.length) + padding;
            }
            // 否则缩小item宽度，留出缝隙，以提示用户还有下一页
            else {
                // For more than three items, take one ninth of the padded width, scale by 0.95,
                // then double and add padding. For example, (1080-90)/9 = 110, 110*0.95 = 104
                // after truncation, and 104*2+30 = 238 px, so four items plus part of a fifth fit
                // on 1080 px.
                params.width = (int) (((screenWidth - ((ONE_PAGE_SIZE) * padding)) / (ONE_PAGE_SIZE * 3)
                        * ZOOM_SCALE));
                params.width = params.width * 2 + padding;
            }
            root.setLayoutParams(params);
            LinearLayout.LayoutParams temp_params  = (LinearLayout.LayoutParams)
                    zoomText.getLayoutParams();
            // The label width uses the actual item count and is independent of the item width
            // above: 5 items at 1080 px with 30 px padding give (1080-150)/3 = 310 px.
            temp_params.width =  (screenWidth - ((mItems.length) * padding)) / 3;
            int margin_10 = getContext().getResources().getDimensionPixelSize(R.dimen.margin_a);
            zoomText.setPadding(margin_10,0,margin_10,0);
            zoomText.setLayoutParams(temp_params);
            LinearLayout.LayoutParams tmp_params  = (LinearLayout.LayoutParams)
                    rl.getLayoutParams();
            // The icon container gets the same count-based width as the label.
            tmp_params.width =  (screenWidth - ((mItems.length) * padding)) / 3;
            rl.setLayoutParams(tmp_params);
            mLlItemContainer.addView(root);
        }
    }

    /**
     * 设置背景颜色
     * @param backgroundColor 颜色值
     */
    public void setBackgroundColor(int backgroundColor) {
        mRoot.setBackgroundColor(backgroundColor);
    }

    /**
     * 设置分隔线颜色
     * @param separatorColor
     */
    public void setItemSeparatorColor(int separatorColor) {
        mSeparatorColor = separatorColor;
    }

    /**
     * 设置分隔线是否显示
     * @param visible 是否需要分割线
     */
    public void setItemSeparatorVisible(boolean visible) {
        mSeparatorVisible = visible;
    }

    /**
     * 设置文本的颜色
     * @param textColor
     */
    public void setItemTextColor(int textColor) {
        mItemTextColor = textColor;
    }

    /**
     * 设定具体显示项目item显示的图片和说明文字
     * @param icons 图标数组
     * @param items 文本数组
     */
    public void setItems(int[] icons, String[] items) {
        mIcons = icons;
        mItems = items;
    }

    /**
     * 设置标题字
     * @param title
     */
    public void setTitle(String title) {
        // Null or empty titles are ignored, keeping the text already in the layout.
        if (!TextUtils.isEmpty(title)) {
            mTvTitle.setText(title);
        }
    }

    /**
     * 设置标题字颜色
     * @param color 颜色值
     */
    public void setTitleTextColor(int color) {
        mTvTitle.setTextColor(color);
    }

    /**
     * 设置标题顶部线的颜色
     * @param color 颜色值
     */
    public void setTopLineColor(int color) {
        mViewTopLine.setBackgroundColor(color);
    }

    /**
     * 设置顶部线的显示
     * @param visible 是否需要显示
     */
    public void setTopLineVisible(boolean visible) {
        if (visible) {
            mViewTopLine.setVisibility(View.VISIBLE);
        } else {
            mViewTopLine.setVisibility(View.GONE);
        }
    }

    /**
     * 设置具体显示项目的监听事件
     * @param l
     */
    public void setmItemOnClickListener(ItemOnClickListener l) {
        this.mItemOnClickListener = l;
    }

    /**
     * 重写显示函数
     */
    public void show() {
        // Clearing first means repeated show() calls, or changes to items and colours between
        // them, rebuild the row instead of appending duplicates.
        mLlItemContainer.removeAllViews();
        prepareShowRes();
        super.show();
    }
}
