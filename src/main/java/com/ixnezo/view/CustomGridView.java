/*
 * Shows a paged grid of image items with optional text labels: a ViewPager holds one GridPageView
 * per page, each filled with up to horN × verN items inflated from a layout, and a PagerPoint dot
 * row marks the current page. Items are stored in the parallel lists mDrawableRes and mTxtStrings,
 * and mGridItems can hold a matching GridItem array. A flat item position maps to page position /
 * perPage and slot position % perPage. Callers set resources and grid size first, then
 * initializeDataSetFinish builds the pages. notifySetDataChanged rebuilds everything only when the
 * data differs, and the add and remove methods edit the last page in place. Item clicks carry the
 * flat position stored as each image view's tag.
 */
package com.ixnezo.view;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.upperclass.GridItem;
import com.galmevo.airplug.R;

import java.util.ArrayList;

/**
 * 用ViewPager分页实现的网格视图，底部显示页码指示点<br>
 * {@link #setArrayResource}设置资源图片<br>
 * {@link #setGridNum}设置横向个数和竖向个数<br>
 * 最后调用{@link #initializeDataSetFinish}生成页面
 */
public class CustomGridView extends ViewGroup{

    /**
     * Log tag for validation messages and page-count output.
     */
    private static final String TAG = "CustomGridView";

    private static final boolean DEBUG = true;

    /**
     * Child 0, a SmoothViewPager created in init that shows the entries of pages through adapter.
     */
    private ViewPager viewPager;

    /**
     * Child 1. Its point count follows the page count, and its getPositionY fraction decides how
     * much of the height the pager gets in onLayout.
     */
    private PagerPoint pagerPointView;

    /**
     * One GridPageView per page. initSetArrayResource clears and refills it, and the adapter hands
     * these same instances to the pager.
     */
    private ArrayList<GridPageView> pages;

    private PagerAdapter adapter;

    private ViewPagerChangePoint viewPagerPointListener;

    private PageItemChangeListener pageChangeListener; // pageIndex
                                                       // 从0开始计数

    // Integer数据为图片资源，String为文字
    private ArrayList<Integer> mDrawableRes;

    /**
     * Labels, index-aligned with mDrawableRes. It may be null, which means no labels;
     * initSetArrayResource rejects a list whose size differs from the images.
     */
    private ArrayList<String> mTxtStrings;

    /**
     * Columns and rows per page. No page is built and no position is resolved unless both are
     * positive.
     */
    private int horN, verN;

    /**
     * In single-choice mode, the item last toggled by setSelected. startRefreshAllView clears it
     * because its view is thrown away.
     */
    private FrameImgView currentSelectedView;

    private PagerAdapter setAdapter;

    // 每页条目数
    private int pageTotalItems;

    /**
     * Milliseconds for one full turn of the selection rotation.
     */
    private static final int ANIM_DUR_NORMAL = 1500;

    /**
     * Receives the GridItem as well as the position. mListener calls it only when mGridItems
     * covers the clicked position.
     */
    private GridItemClickListener gridItemClickListener;// gridItem 点击事件
    // 按位置回调的点击监听,和上面使用哪个都可以
    public interface OnGridItemClickListener {
        public void onGridItemClickListener(CustomGridView gridView,
                int position);
    }

    /**
     * Position-only click callback, called before gridItemClickListener on each click.
     */
    private OnGridItemClickListener onlickListner;

    // 整个GridView布局宽高
    private int width, height;

    private boolean singleChoose = true; // 多选还是单选模式

    /**
     * Set to true by startRefreshAllView and not reset anywhere here. Once it is true, rebuilt
     * pages skip their layout animation.
     */
    private boolean isNotifyRefresh = false; // 是否刷新过

    private boolean isAnimValid = true; // 切换、刷新动画有效

    // 图片边框的选中颜色
    private int selectedStrokeColor = 0xffd0ab8d;

    /**
     * Both stroke colors are overwritten in init and are applied only to items built after they
     * change.
     */
    private int normalStrokeColor = 0xffd0ab8d;

    private boolean isShowAdd = false; // 界面末尾处是否显示添加按钮

    /**
     * Index-aligned with flat positions, including the trailing add item when
     * setArrayResource(GridItem[]) appended it.
     */
    private GridItem[] mGridItems; // 供外部使用的GridItem图片资源

    /**
     * Appended as the last item by setArrayResource(GridItem[]) when isShowAdd is set.
     */
    private GridItem gridItemAdd; // GridItem 显示添加的样式

    /**
     * Called from the pager's onPageSelected with the newly selected page index.
     */
    public interface PageItemChangeListener {
        public void onPageChangeListener(int position);
    }

    /**
     * Both constructors go through init; the attribute set is passed on but not read there.
     */
    public CustomGridView(Context context) {
        super(context);
        init(context, null);
    }

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Enter animation for an item appended to a page that still has room.
     */
    private Animation builGridItemShowAnim() {
        return AnimationUtils.loadAnimation(getContext(),
                R.anim.grid_def_item_in_anim);
    }

    /**
     * Exit animation attached to an item just before removeGridItem detaches it.
     */
    private Animation buildGriItemDisaAnim() {
        return AnimationUtils.loadAnimation(getContext(),
                R.anim.grid_def_item_out_anim);
    }

    /**
     * Builds one page holding items fromIndex (inclusive) to toIndex (exclusive) of the data
     * lists, each tagged with its flat index. The layout animation runs only while no refresh has
     * happened and animations are enabled.
     */
    private GridPageView buildGridPageGroup(int fromIndex, int toIndex,
            LayoutInflater inflater) {
        GridPageView pageView = new GridPageView(getContext());
        pageView.setVerItem(verN);
        pageView.setHorItem(horN);
        if (!isNotifyRefresh && isAnimValid) {
            pageView.showLayoutAnimation();
        }

        // Declared outside the loop and left null when there are no labels, so buildGridPageItem
        // leaves the layout's text untouched.
        String txts = null;
        for (int i = fromIndex; i < toIndex; i++) {
            if (mTxtStrings != null && mTxtStrings.size() > 0) {
                txts = mTxtStrings.get(i);
            }
            pageView.addView(buildGridPageItem(mDrawableRes.get(i), txts, i,
                    inflater, pageView));
        }
        return pageView;
    }

    private View buildGridPageItem(int resid, String txts, int pos,
            LayoutInflater inflater, ViewGroup pageGroup) {
        // Inflated with attachToRoot false, so the layout params come from the page but adding the
        // view is left to the caller.
        View itemLayout = inflater.inflate(R.layout.custom_grid_item,
                pageGroup, false);
        FrameImgView imageView = (FrameImgView) itemLayout
                .findViewById(R.id.view_item_img);
        imageView.setImgResource(resid);
        // A null label keeps whatever text the item layout defines.
        if (txts != null) {
            ((TextView) itemLayout.findViewById(R.id.txtv_item_txt))
                    .setText(txts);
        }
        imageView.setNormalStrokeColor(normalStrokeColor);
        imageView.setSelectedStrokeColor(selectedStrokeColor);
        // The tag is the flat index across all pages; for example, with 3×2 per page, the second
        // item of page 1 is tagged 7.
        imageView.setTag(pos);
        imageView.setOnClickListener(mListener);
        return itemLayout;
    }

    /**
     * Replaces the contents of desArray with the values of data, clearing it first. A null data
     * array throws NullPointerException.
     */
    private void copyIntArray(int[] data, ArrayList<Integer> desArray) {
        desArray.clear();
        for (int i = 0; i < data.length; i++) {
            desArray.add(data[i]);
        }
    }

    private void copyStringArray(String[] data, ArrayList<String> desArray) {
        desArray.clear();
        for (int i = 0; i < data.length; i++) {
            desArray.add(data[i]);
        }
    }

    /**
     * Finds the framed image view of the item at a flat position, or returns null when that
     * position has no view.
     */
    private FrameImgView getFrameImgViewItem(int postion) {
        View viewItem = getViewItem(postion);
        return viewItem == null ? null : (FrameImgView) viewItem
                .findViewById(R.id.view_item_img);
    }

    /**
     * Finds the img_item view, the one that setSelectedAnim rotates, or returns null.
     */
    private ImageView getImgViewItem(int position) {
        View viewItem = getViewItem(position);
        return viewItem == null ? null : (ImageView) viewItem
                .findViewById(R.id.img_item);
    }

    /**
     * Counts the items on all full pages before the last one and adds the last page's child count.
     * For example, with 3×2 per page, three pages and 2 children on the last page, the result is
     * 2*6 + 1 = 13.
     */
    private int getLastItemPostion() {
        int lastPageIndex = pages.size() - 1;
        int total = (lastPageIndex) * (horN * verN);
        return (pages.get(lastPageIndex).getChildCount() - 1) + total;
    }

    /**
     * Matches by id only and returns the first match. It returns -1 when there is no GridItem
     * array, no argument, or no match.
     */
    private int getPostionByGridItem(GridItem gridItem) {
        if (mGridItems == null || gridItem == null) {
            return -1;
        }
        for (int i = 0; i < mGridItems.length; i++) {
            if (mGridItems[i].id == gridItem.id) {
                return i;
            }
        }
        return -1;
    }

    private RotateAnimation getRotaAnim() {
        // Full turn around the view's own center at a constant speed, repeating without end, so it
        // keeps spinning until cleared.
        RotateAnimation rotate = new RotateAnimation(0.0f, 360.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        rotate.setFillEnabled(false);
        rotate.setDuration(ANIM_DUR_NORMAL);
        rotate.setInterpolator(new LinearInterpolator());// 设置差值器
        rotate.setRepeatCount(Animation.INFINITE);
        return rotate;
    }

    /**
     * Turns a flat position into a page and a slot and returns the first child of that slot's item
     * layout. That child is the view the image lookups search in.
     */
    private View getViewItem(int postion) {
        View itemView = null;
        if (!isDataAvalid()) {
            return null;
        }
        // Division is safe because isDataAvalid has ensured positive counts. For example, with 4×2
        // = 8 per page, position 13 maps to page 1, slot 5.
        int pageIndex = postion / (verN * horN);
        int itemIndex = postion % (verN * horN);
        if (pages == null || pages.size() <= pageIndex) {
            return null;
        }
        ViewGroup item = (ViewGroup) pages.get(pageIndex).getChildAt(
                itemIndex);
        if (item == null) {
            return null;
        }
        itemView = item.getChildAt(0);
        return itemView;
    }

    /** 初始化 */
    private void init(Context context, AttributeSet attrs) {

        viewPager = new SmoothViewPager(context);
        adapter = new ViewPagerAdapter();
        viewPagerPointListener = new ViewPagerChangePoint();
        pagerPointView = new PagerPoint(context);
        // Dot colors and item stroke colors come from the same two color resources. The public
        // setters can override them later.
        pagerPointView.setNormalColor(context.getResources().getColor(
                R.color.main_color_light));
        pagerPointView.setSelectedColor(context.getResources().getColor(
                R.color.main_color));

        setNormalStokeColor(context.getResources().getColor(
                R.color.main_color_light));
        setSelectedStrokeColor(context.getResources().getColor(
                R.color.main_color));

        viewPager.setOnPageChangeListener(viewPagerPointListener);
        // Order matters: onLayout lays out child 0 as the pager band and any other child as the
        // full-area dot view.
        addView(viewPager, 0);
        addView(pagerPointView, 1);
    }

    /**
     * Checks the inputs and builds every page from the data lists. It returns false and leaves
     * pages unchanged when there are no images, when the label count differs, or when the grid
     * size is unset.
     */
    private boolean initSetArrayResource() {
        boolean bRtn = true;
        if (mDrawableRes == null || mDrawableRes.size() < 1) {
            Log.e(TAG, "没有图标");
            bRtn = false;
        } else if (mTxtStrings != null
                && mTxtStrings.size() != mDrawableRes.size()) {
            Log.e(TAG, "文字资源有误");
            bRtn = false;
        } else if (horN <= 0 || verN <= 0) {
            Log.e(TAG, "竖直或水平方向个数未设置");
            bRtn = false;
        } else {
            int totalItem = mDrawableRes.size();
            int pageItem = verN * horN;
            int from, to;
            // Ceiling division. For example, 10 items at 3×2 = 6 per page gives 10/6 = 1 with
            // remainder 4, so 2 pages: [0,6) and [6,10).
            int totalPageNum = totalItem / pageItem;
            if (totalItem % pageItem != 0) {
                totalPageNum++;
            }
            Log.d(TAG, "totalItem=" + totalItem + "  pageItem=" + pageItem
                    + "  totalPageNum=" + totalPageNum);
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (pages == null) {
                pages = new ArrayList<GridPageView>(5);
            } else {
                pages.clear();
            }
            pagerPointView.setTotalPointNum(totalPageNum);
            for (int i = 0; i < totalPageNum; i++) {
                from = i * pageItem;
                // The last page stops at totalItem, so it can hold fewer than pageItem entries.
                if ((i + 1) == totalPageNum) {
                    // 最后一页
                    to = totalItem;
                } else {
                    to = (i + 1) * pageItem;
                }
                pages.add(buildGridPageGroup(from, to, inflater));
            }
            // The adapter is attached only once. Later rebuilds rely on startRefreshAllView
            // calling notifyDataSetChanged.
            if (viewPager.getAdapter() == null) {
                viewPager.setAdapter(adapter);
            }

            bRtn = true;
        }
        return bRtn;
    }

    /**
     * True only when pages exist and both grid counts are positive. Position lookups depend on
     * this before they divide by verN * horN.
     */
    private boolean isDataAvalid() {
        if (pages == null || pages.size() < 1) {
            return false;
        } else if (verN <= 0 || horN <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Keeps the dot indicator in step with the pager and forwards page changes to
     * pageChangeListener.
     */
    private class ViewPagerChangePoint implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            // The outside listener is reached only inside this null check, after the dot has
            // moved.
            if (pagerPointView != null) {
                pagerPointView.setSelectedPoint(position);
                if (pageChangeListener != null) {
                    pageChangeListener.onPageChangeListener(position);
                }
            }
        }
    };

    /**
     * Removes the view at a flat position, then the matching image and label entries. A page
     * emptied this way goes to removeGridPage. Later items do not move to earlier pages.
     */
    private boolean removeGridItem(int position) {
        if (!isDataAvalid() || position < 0) {
            return false;
        }
        int pageIndex = position / (verN * horN);
        int itemIndex = position % (verN * horN);
        GridPageView gridPageView = pages.get(pageIndex);
        if (gridPageView == null) {
            return false;
        }
        // A slot-0 child is removed without the exit animation; other slots get it attached before
        // removal.
        if (itemIndex != 0) {
            View childAt = gridPageView.getChildAt(itemIndex);
            childAt.setAnimation(buildGriItemDisaAnim());
            gridPageView.removeViewAt(itemIndex);
        } else {
            gridPageView.removeViewAt(itemIndex);
        }
        mDrawableRes.remove(position);
        // Labels are removed only when a label list exists, so both lists keep the same length.
        if (mTxtStrings != null && mTxtStrings.size() > 0) {
            mTxtStrings.remove(position);
        }
        if (gridPageView.getChildCount() == 0) {
            removeGridPage(pageIndex);
        }
        return true;
    }

    /** 整页删除 */
    private void removeGridPage(int pageIndex) {
        // The first page is kept even when empty. For any other page, the pager first scrolls to
        // the previous page, then the page and its dot are dropped and the adapter is told.
        if (pageIndex != 0) {
            // 不是第一页时
            viewPager.setCurrentItem((pageIndex - 1), true);
            pages.remove(pageIndex);
            pagerPointView.setTotalPointNum(pages.size());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * In single-choice mode, clicking the current item again toggles it; otherwise the previous
     * item is cleared and the new one selected. The clicked view becomes currentSelectedView
     * either way. In multi-choice mode each item just toggles. Returns null when no view exists at
     * the position.
     */
    private FrameImgView setSelected(int position) {
        FrameImgView viewItem = getFrameImgViewItem(position);
        if (viewItem == null) {
            return null;
        }
        if (singleChoose) {
            if (currentSelectedView != null) {
                if (viewItem == currentSelectedView) {
                    boolean selected = !currentSelectedView.getSelected();
                    currentSelectedView.setSelected(selected);
                } else {
                    currentSelectedView.setSelected(false);
                    viewItem.setSelected(true);
                }
            } else {
                viewItem.setSelected(true);
            }
            currentSelectedView = viewItem;
        } else {
            viewItem.setSelected(!viewItem.getSelected());
        }
        return viewItem;
    }

    private void setSelectedAnim(int position) {
        ImageView setImg = getImgViewItem(position);
        // Makes the rotating indicator visible before starting the endless spin.
        setImg.setVisibility(View.VISIBLE);
        setImg.startAnimation(getRotaAnim());
    }

    /**
     * Rebuilds every page from the current data lists. The flag stops the rebuilt pages from
     * animating in, and notifyDataSetChanged makes the adapter report each old page as gone so the
     * pager re-instantiates from the new list.
     */
    private void startRefreshAllView() {
        currentSelectedView = null;
        isNotifyRefresh = true;
        viewPager.removeAllViews();
        initSetArrayResource();
        adapter.notifyDataSetChanged();
    }

    private OnClickListener mListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            // The tag is the flat item position set in buildGridPageItem. Both listeners are
            // called with it, and the GridItem listener is called only when mGridItems has that position.
            if (tag != null && tag instanceof Integer) {
                int position = (Integer) tag;
                if (onlickListner != null) {
                    onlickListner.onGridItemClickListener(CustomGridView.this,
                            position);
                }
                if (gridItemClickListener != null) {
                    if (mGridItems != null && position < mGridItems.length) {
                        gridItemClickListener.onGridItemClickListener(
                                CustomGridView.this, mGridItems[position],
                                position);
                    }
                }
            }
        }
    };

    /** 在最后一个位置添加元素 */
    public void addGridItem(int img_id) {
        // A text resource of 0 means the item has no label.
        addGridItem(img_id, 0);
    }

    /**
     * 在最后一个位置添加元素
     * 
     * @param img_id 图片ID
     * @param txtRes 文字ID
     */
    public void addGridItem(int img_id, int txtRes) {
        String txts = null;
        if (txtRes != 0) {
            Resources r = getResources();
            txts = r.getString(txtRes);
        }
        addGridItem(img_id, txts);
    }

    /**
     * 在最后一个位置添加元素。
     * @param img_id 图片ID
     * @param txts 文字
     */
    public void addGridItem(int img_id, String txts) {
        // An image id of 0 is ignored and nothing is added.
        if (img_id == 0) {
            return;
        }
        if (mDrawableRes != null) {
            mDrawableRes.add(img_id);
        }
        // Without a label list the text is dropped, so the new view shows no label.
        if (mTxtStrings != null) {
            mTxtStrings.add(txts);
        }else{
            txts = null;
        }
        int pageIndex;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Relies on pages already built by initializeDataSetFinish; the new item always goes after
        // the last page's children.
        pageIndex = pages.size() - 1;
        GridPageView gridPageView = pages.get(pageIndex);
        // 最后一页已满
        boolean isfull = gridPageView.isGroupFull();
        if (isfull) {
            // The new page starts one full page after the old last page, which is where the new
            // item sits.
            int start = (pageIndex + 1) * pageTotalItems;
            // buildGridPageGroup reads the data lists at start, which is the entry just appended.
            // For example, with 6 per page and 2 full pages (12 items), start = 2*6 = 12, the new
            // item's index.
            pages.add(buildGridPageGroup(start, start + 1, inflater));
            pagerPointView.setTotalPointNum(pages.size());
            adapter.notifyDataSetChanged();
            // The index is one past the last page; ViewPager clamps it to the last page, which is
            // the new one.
            viewPager.setCurrentItem(pages.size(), true);
        } else {
            // 还有位置剩余
            int count = gridPageView.getChildCount();
            // The flat position of the new item is the page start plus the page's child count. For
            // example, with 6 per page and page 1 holding 4 children, it is 6 + 4 = 10.
            int index = pageTotalItems * pageIndex;
            View item = buildGridPageItem(img_id, txts, index + count,
                    inflater, gridPageView);
            item.setAnimation(builGridItemShowAnim());
            gridPageView.addView(item);
        }
    }

    public int getGridItemNum() {
        // Counts the data entries, including the add item when it was appended.
        return mDrawableRes == null ? 0 : mDrawableRes.size();
    }

    public boolean initializeDataSetFinish() {
        // Must follow setArrayResource and setGridNum; returns false when the data or grid size is
        // not usable.
        return initSetArrayResource();
    }

    /** 当前postion 是否被选择了 */
    public boolean isPositionItemSelected(int position) {
        FrameImgView imgView = getFrameImgViewItem(position);
        // Reports false for a position with no view.
        return imgView == null ? false : imgView.getSelected();
    }

    /**
     * 通知自定义适配器刷新数据
     */
    public void notifyDataChanged() {
        // Only notifies setAdapter; the pager's own adapter is not touched here.
        if (setAdapter != null) {
            setAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 更新图片资源，不带文字
     * 
     * @param drawables
     *            新的图片资源
     */
    public void notifySetDataChanged(int[] drawables) {
        notifySetDataChanged(drawables, (String[]) null);
    }

    /**
     * 用资源ID更新图片和文字。
     * 
     * @param drawableId
     *            变化的图片资源
     * @param txts
     *            变化的资源文字
     */
    public void notifySetDataChanged(int[] drawableId, int[] txts) {
        // Each text resource id is turned into its string, so the String overload does the
        // comparing.
        String[] strs = null;
        if (txts != null) {
            strs = new String[txts.length];
            Resources r = getResources();
            for (int i = 0; i < txts.length; i++) {
                strs[i] = r.getString(txts[i]);
            }
        }
        notifySetDataChanged(drawableId, strs);
    }

    /**
     * 资源与原有资源不同时才刷新
     * 
     * @param drawableId
     *            新的图片资源
     * @param txtsStrings
     *            新的文字资源
     */
    public void notifySetDataChanged(int[] drawableId, String[] txtsStrings) {
        boolean needsetting = false;
        // Needs the image array. A null text array updates the images and drops the texts.
        if (drawableId == null || adapter == null) {
            return;
        }
        // 判断图片资源是否相同
        if (mDrawableRes != null) {
            // Images differ when the count differs or any id at the same index differs.
            if (mDrawableRes.size() != drawableId.length) {
                needsetting = true;
            } else {
                for (int i = 0; i < drawableId.length; i++) {
                    if (drawableId[i] != mDrawableRes.get(i)) {
                        needsetting = true;
                        break;
                    }
                }
            }
        } else {
            needsetting = true;
        }
        // 判断字符串资源是否相同
        if (!needsetting) {
            // When no labels are passed, a rebuild is needed only if labels currently exist.
            if (txtsStrings == null) {
                needsetting = mTxtStrings != null;
            } else if (mTxtStrings != null
                    && mTxtStrings.size() == txtsStrings.length) {
                for (int i = 0; i < txtsStrings.length; i++) {
                    if (!txtsStrings[i].equals(mTxtStrings.get(i))) {
                        needsetting = true;
                        break;
                    }
                }
            } else {
                // A rebuild is also needed when there is no current label list or when the counts
                // differ.
                needsetting = true;
            }
        }

        // When nothing differs, the existing views, selection and corner signs stay as they are.
        if (needsetting) {
            setArrayResource(drawableId, txtsStrings);
            startRefreshAllView();
        }
    }

    /**
     * 更新背景资源列表。
     * 
     * @param items 表示图片内容的GridItem对象列表
     */
    public void notifySetDataChanged(GridItem[] items) {
        // Compares the new array with mGridItems by id, name and image, and rebuilds only when
        // they differ. When the add item is shown, mGridItems is one longer than the caller's
        // array, so the length check alone triggers a rebuild.
        if (items == null || items.length == 0) {
            return;
        }
        // 判断资源是否改变，如果改变则需要全部刷新。否则什么也不需要作。
        boolean isDataChanged = false;
        if (mGridItems == null) {
            isDataChanged = true;
        } else {
            if (mGridItems.length != items.length) {
                isDataChanged = true;
            } else {
                for (int i = 0; i < items.length; i++) {
                    if ((items[i].id != mGridItems[i].id)
                            || (items[i].img_name != mGridItems[i].img_name)
                            || (items[i].img_res != mGridItems[i].img_res)) {
                        isDataChanged = true;
                        break;
                    }
                }
            }
        }
        if (isDataChanged) {
            setArrayResource(items);
            startRefreshAllView();
        }
    }

    @Override
    protected void onLayout(boolean arg0, int arg1, int arg2, int arg3, int arg4) {
        // Nothing is laid out until onMeasure has recorded an exact width and height.
        if (width == 0 || height == 0) {
            return;
        }
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            // Every child is measured at full width and the pager band height. For example, with a
            // height of 1000 and getPositionY() of 0.85, the band is 850.
            childView.measure(
                    MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(
                            (int) (height * pagerPointView.getPositionY()),
                            MeasureSpec.EXACTLY));
            if (i == 0) {
                // viewPager布局规则
                childView.layout(0, 0, width,
                        (int) (height * pagerPointView.getPositionY()));
            } else {
                // 底部的点布局规则
                childView.layout(0, 0, width, height);
            }
        }

    }

    @Override
    protected void onMeasure(int arg0, int arg1) {
        // Only EXACTLY specs update the stored size. Under other modes the size stays at its last
        // value, which starts at 0 and blocks onLayout.
        int widthMode = MeasureSpec.getMode(arg0);
        int heightMode = MeasureSpec.getMode(arg1);
        if (widthMode == MeasureSpec.EXACTLY) {
            width = MeasureSpec.getSize(arg0);
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(arg1);
        }
        super.onMeasure(arg0, arg1);
    }

    public boolean removeGridItem() {
        // With no pages there is nothing to remove; otherwise the item at the last flat position
        // is removed.
        if (pages == null || pages.size() == 0) {
            return false;
        }
        return removeGridItem(getLastItemPostion());
    }

    public void setAnimValid(boolean isAnimValid) {
        // Affects only pages built after this call.
        this.isAnimValid = isAnimValid;
    }

    /**
     * 初始化设置数据资源
     * 
     * @param drawableId
     *            图片资源
     * @param txts
     *            文字条目
     */
    public void setArrayResource(int[] drawableId, int[] txts) {
        // Replaces the data lists without rebuilding views. Call initializeDataSetFinish
        // afterwards for the change to show.
        mDrawableRes = new ArrayList<Integer>();
        copyIntArray(drawableId, mDrawableRes);
        if (txts != null) {
            // 用资源ID显示文字信息
            mTxtStrings = new ArrayList<String>();
            for (int i = 0; i < txts.length; i++) {
                Resources r = getResources();
                mTxtStrings.add(r.getString(txts[i]));
            }
        } else {
            mTxtStrings = null;
        }
    }



    /**
     * 初始化设置数据资源。当txtsStrings 为空时，txtString文字数组不初始化
     * 
     * @param drawableId 背景图片资源ID
     * @param txtsStrings 文字串信息
     */
    public void setArrayResource(int[] drawableId, String[] txtsStrings) {
        // A null label array sets mTxtStrings to null, so later builds show no labels.
        mDrawableRes = new ArrayList<Integer>();
        copyIntArray(drawableId, mDrawableRes);
        if (txtsStrings != null) {
            mTxtStrings = new ArrayList<String>();
            copyStringArray(txtsStrings, mTxtStrings);
        } else {
            mTxtStrings = null;
        }
    }

    /**
     * 初始化对象资源
     * 
     * @param gridItems 使用对象表示的图片信息列表。
     */
    public void setArrayResource(GridItem[] gridItems) {
        // Fills both lists from the items. When the add item is enabled it is appended to the
        // images, the labels and mGridItems, so its position is gridItems.length; for example, 5
        // items put the add item at position 5.
        if (gridItems == null || gridItems.length == 0) {
            return;
        }
        mDrawableRes = new ArrayList<Integer>();
        mTxtStrings = new ArrayList<String>();
        GridItem[] tempItems = new GridItem[gridItems.length + 1];
        for (int i = 0; i < gridItems.length; i++) {
            mDrawableRes.add(gridItems[i].img_res);
            mTxtStrings.add(gridItems[i].img_name);
        }
        if (isShowAdd && gridItemAdd != null) {
            mDrawableRes.add(gridItemAdd.img_res);
            mTxtStrings.add(gridItemAdd.img_name);
            for (int i = 0; i < gridItems.length; i++) {
                tempItems[i] = gridItems[i];
            }
            tempItems[gridItems.length] = gridItemAdd;
            mGridItems = tempItems;
        } else {
            this.mGridItems = gridItems;
        }
    }

    /**
     * 设置图标角标文字和颜色
     * 
     * @param position
     *            当前条目
     * @param txt
     *            显示文字
     * @param txtColor
     *            文字颜色
     * @param bgColor
     *            背景颜色
     * @param isShow
     *            是否显示
     */
    public void setConerSignView(int position, String txt, int txtColor,
            int bgColor, boolean isShow) {
        // Positions without a view are ignored.
        FrameImgView imgView = getFrameImgViewItem(position);
        if (imgView != null) {
            imgView.setCornerText(txt, txtColor, bgColor, isShow);
        }
    }

    /** 设置图标角标开关*/
    public void setConerSignView(int position, boolean show) {
        FrameImgView imgView = getFrameImgViewItem(position);
        if (imgView != null) {
            imgView.showCornerSign(show);
        }
    }

    /**
     * 设置某项角标显示，文字，背景色， 是否显示
     */
    public void setConerSignView(GridItem item, String txt, int txtColor,
            int bgColor, boolean isShow) {
        // Positions are resolved by GridItem id; an unknown item does nothing.
        int position = getPostionByGridItem(item);
        if (position >= 0) {
            setConerSignView(position, txt, txtColor, bgColor, isShow);
        }
    }

    /**
     * 设置某项角标是否显示
     */
    public void setConerSignView(GridItem item, boolean show) {
        int position = getPostionByGridItem(item);
        if (position >= 0) {
            setConerSignView(position, show);
        }
    }

    public void setGridItemClickListener(GridItemClickListener listener) {
        this.gridItemClickListener = listener;
    }

    public void setGridNum(int horNum, int verNum) {
        // Sets the per-page count that addGridItem uses. For example, 4 and 2 give 8 items per
        // page. Call this before building pages.
        horN = horNum;
        verN = verNum;
        pageTotalItems = horN * verN;
    }

    public void setNormalStokeColor(int color) {
        this.normalStrokeColor = color;
    }

    public void setOnGridItemClickListner(OnGridItemClickListener listener) {
        this.onlickListner = listener;
    }

    public void setPageChangeListener(PageItemChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setPointNormalColor(int color) {
        if (pagerPointView != null) {
            // The dot view is invalidated so the new color is drawn right away.
            pagerPointView.setNormalColor(color);
            pagerPointView.invalidate();
        }
    }

    public void setPointSelectedColor(int color) {
        if (pagerPointView != null) {
            pagerPointView.setSelectedColor(color);
            pagerPointView.invalidate();
        }
    }

    public void setResourceAdapter() {

    }

    public void setSelectedStrokeColor(int color) {
        this.selectedStrokeColor = color;
    }

    /**
     * 设置 postion 位置选中
     * 
     * @param position
     *            整个列表的位置标量
     */
    public void setSelectedViewPosition(int position) {
        // Goes through setSelected, so the single-choice and multi-choice toggle rules apply.
        setSelected(position);
    }

    /**
     * 设置某个postion 选中，边框颜色
     * 
     * @param position
     * @param HexStrokeColor
     */
    public void setSelectedViewPosition(int position, int HexStrokeColor) {
        FrameImgView imgView = setSelected(position);
        // The color is applied only if the toggle left the item selected; a deselected item keeps
        // its earlier color.
        if (imgView != null && imgView.getSelected()) {
            imgView.setSelectedStrokeColor(HexStrokeColor);
        }
    }

    /**
     * 设置某个GridItem选中 ,并播放其选中动画
     * 
     * @param gridItem
     */
    public void setSelectedViewPosition(GridItem gridItem, int HexStrokeColor) {
        int position = getPostionByGridItem(gridItem);
        if (position >= 0) {
            // The rotation starts after the toggle, whether the item ended up selected or not.
            setSelectedViewPosition(position, HexStrokeColor);
            setSelectedAnim(position);
        }
    }

    public void setShowAdd(boolean isShow, GridItem gridAddItem) {
        // Read only by setArrayResource(GridItem[]), so it takes effect on the next call to that
        // method.
        this.isShowAdd = isShow;
        this.gridItemAdd = gridAddItem;
    }

    public void setSingleChoose(boolean singleChoose) {
        this.singleChoose = singleChoose;
    }

    /**
     * Serves the GridPageView instances in pages directly as pager pages.
     */
    private class ViewPagerAdapter extends PagerAdapter {
        /**
         * Counts down how many getItemPosition calls still report a page as gone after a notify.
         */
        private int mChildCount = 0;

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return pages == null ? 0 : pages.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // 刷新后强制所有页面重建
            if (mChildCount > 0) {
                mChildCount--;
                // -2 is PagerAdapter.POSITION_NONE, which makes the pager destroy this page and
                // ask for it again.
                return -2;
            }
            return super.getItemPosition(object);
        }

        /**
         * Create the page for the given position. The adapter is responsible
         * for adding the view to the container given here, although it only
         * must ensure this is done by the time it returns from
         * {@link #finishUpdate(View)}.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (pages != null && pages.size() > 0) {
                // The stored page view itself is the key object, which is why isViewFromObject
                // compares with ==.
                container.addView(pages.get(position));
                return pages.get(position);
            }
            return null;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void notifyDataSetChanged() {
            // Set before super so the getItemPosition calls made during the super call see the
            // countdown.
            mChildCount = getCount();
            super.notifyDataSetChanged();
        }

    };

    /**
     * Takes the touch stream from the item views once the horizontal movement passes 5 pixels, so
     * smaller movements still reach item clicks.
     */
    private class SmoothViewPager extends ViewPager {

        private float offsetX;

        public SmoothViewPager(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                // The reference x is reset on down and on each small move, so the threshold
                // applies between consecutive events. Steps of 3 pixels each are never
                // intercepted, however far they go in total.
                offsetX = ev.getX();
            } else if (Math.abs(ev.getX() - offsetX) > 5) {
                return true;
            } else {
                offsetX = ev.getX();
            }

            return super.onInterceptTouchEvent(ev);
        }
    }

}
