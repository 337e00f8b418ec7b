/*
 * Describes one row of a settings list as a plain data holder that a list adapter reads through
 * public fields: the row kind in mItemType, text strings, a selected flag, optional child rows,
 * callbacks and color resource ids. The constructor is private, so rows come only from the static
 * build methods. Each build method sets mItemType and fills only the fields that kind uses. The
 * setters adjust header text, position flags, colors and extra data after building. The type
 * parameter T fixes the value type that mItemListener receives, and mExtraObj and mExtraValue
 * carry data that differs by row kind.
 */
package com.galmevo.airplug.smartsettings;

import android.view.View;
import android.view.animation.Animation;

import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

public class SmartSettingsItem<T> {
    public static enum SettingsItemType {
        SINGLE_CHOICE,// 单选
        DEFAULT_MORE,// 默认带"更多"类型
        DEFAULT_NONE,// 默认什么都不带
        EXTENSIBLE_MAIN,// 可收缩的主要部分
        EXTENSIBLE_ITEM,// 接上面一个item，是其附属部分
        ALARM_VOICE,// 带声音大小的警报声
        DEFAULT_ANIMA,// 默认带动画的一个设置
        /**
         * DEFAULT_LEVEL rows come from buildRightLevelItem and keep their level in mExtraValue;
         * DEFAULT_CHECK rows come from buildRightCheckItem and keep a check resource id in
         * mExtraValue.
         */
        DEFAULT_LEVEL,
        DEFAULT_CHECK,
        SINGLE_CHOICE_PRO // 列表类型
    }

    /**
     * The callback gets the row view plus the previous and new selected values, both typed by the
     * row's T.
     */
    public interface OnSelectedListener<T> {
        public void onSelected(View itemView, T oldSelParam, T nowSelParam);
    }

    /**
     * Every build method overwrites this default with its own kind.
     */
    public SettingsItemType mItemType = SettingsItemType.DEFAULT_MORE;
    public String mTitleDescLeft = null, mTitleDescRight = null;// 分割上部左侧小字
    public String mContentMain = null, mContentDesc = null;// 主要描述和大字标题
    public String mSelectDesc = null;// 右侧的选择的具体描述
    public boolean mSelectStat = false;// 是否选中了
    /**
     * Only the two extensible builders fill this list, and they keep only EXTENSIBLE_ITEM rows. It
     * stays null when those builders get a null or empty list.
     */
    public List<SmartSettingsItem> mChildItems = null;// 子项，仅EXTENSIBLE_MAIN有效
    public OnSelectedListener<T> mItemListener = null; // 选择时的回调
    /**
     * Declared with a wildcard because setTitleMsg passes an OnSelectedListener<Void>, whatever T
     * the row has.
     */
    public OnSelectedListener<?> mTitleRightClickListenr = null; // 分割上部右侧小字的回调
    public boolean mFirstItem = false, mLastItem = false;// 是否是第一项，或者最后一项
    /**
     * Its meaning depends on the builder: an Integer animation or raw id, a Boolean that separates
     * switch extensible rows (true) from plain ones (false), or an OnSelectedListener for
     * SINGLE_CHOICE_PRO rows.
     */
    public Object mExtraObj = null;// 放自定义数据
    public Animation mExtraAnimation = null;// 右侧的动画控制类
    /**
     * Holds the level for DEFAULT_LEVEL rows and the check resource id for DEFAULT_CHECK rows; it
     * stays 0 otherwise.
     */
    public int mExtraValue = 0;// 自定义数字
    /**
     * These are color resource ids, not color values. setColorItem replaces them one at a time.
     */
    public int mColorItemBg = R.color.white, // 本项Item的背景色
            mColorItemBgPress = R.color.light_blue, // 按下时的背景色
            mColorContentMain = R.color.black_85,// 主要描述字体的颜色
            mColorContentDesc = R.color.black_60,// 大字标题字体的颜色
            mColorTitleLeft = R.color.black_60,// 分割上部左侧颜色
            mColorTitleRight = R.color.black_60,// 分割上部右侧颜色
            mColorSelectDesc = R.color.black_60,// 右侧选择具体描述的颜色
            mColorLine = R.color.black_20;// 本Item分割线的颜色
    public boolean mIsLargeItem = false;// 是否是大号Item，比普通的高点，显示更多信息量

    /**
     * Private, so each row must be built through a static factory that sets a consistent
     * mItemType.
     */
    private SmartSettingsItem() {
    }

    // 其他的创建和修改参数
    public void setColorItem(int itemBg, int itemBgPress, int contentMain,
                             int contentDesc, int titleLeft, int titleRight,
                             int contentDescSelect, int line) {
        // A 0 argument keeps the current color, since Android never gives 0 as a resource id. For
        // example, setColorItem(0, R.color.white, 0, 0, 0, 0, 0, 0) changes only the pressed
        // background.
        if (itemBg != 0) {
            mColorItemBg = itemBg;
        }
        if (itemBgPress != 0) {
            mColorItemBgPress = itemBgPress;
        }
        if (contentMain != 0) {
            mColorContentMain = contentMain;
        }
        if (contentDesc != 0) {
            mColorContentDesc = contentDesc;
        }
        if (titleLeft != 0) {
            mColorTitleLeft = titleLeft;
        }
        if (titleRight != 0) {
            mColorTitleRight = titleRight;
        }
        if (contentDescSelect != 0) {
            mColorSelectDesc = contentDescSelect;
        }
        if (line != 0) {
            mColorLine = line;
        }
    }

    public void setAnimation(Animation animation) {
        mExtraAnimation = animation;
    }

    /**
     * Sets the small header shown above this row, whose right-hand text calls
     * titleRightClickListener, together with the position flags.
     */
    public void setTitleMsg(String leftTitle, String rightTitle,
                            boolean firstItem, boolean largeItem,
                            OnSelectedListener<Void> titleRightClickListener) {
        mTitleDescLeft = leftTitle;
        mTitleDescRight = rightTitle;
        mFirstItem = firstItem;
        mLastItem = largeItem;
        mTitleRightClickListenr = titleRightClickListener;
    }

    public void setFirtItem(boolean isFirst) {
        mFirstItem = isFirst;
    }

    public void setLastItem(boolean isLast) {
        mLastItem = isLast;
    }

    public void setLargeItem(boolean isLarge) {
        mIsLargeItem = isLarge;
    }

    public void setExtraObject(Object extra) {
        mExtraObj = extra;
    }

    // 创建各种类型的Item
    public static SmartSettingsItem<String> buildRightMoreItem(String content,
                                                               String desc, String selectTxt, OnSelectedListener<String> itemListener) {
        SmartSettingsItem<String> item = new SmartSettingsItem<String>();
        item.mItemType = SettingsItemType.DEFAULT_MORE;
        item.mContentMain = content;
        item.mContentDesc = desc;
        item.mSelectDesc = selectTxt;
        item.mItemListener = itemListener;
        return item;
    }

    public static SmartSettingsItem<String> buildRightAnimationItem(
            String content, String desc, String selectTxt, int animaId,
            Animation selectAni, OnSelectedListener<String> itemListener) {
        SmartSettingsItem<String> item = new SmartSettingsItem<String>();
        item.mItemType = SettingsItemType.DEFAULT_ANIMA;
        item.mContentMain = content;
        item.mContentDesc = desc;
        item.mSelectDesc = selectTxt;
        // The id is stored only when positive and is autoboxed to Integer. For 0 or a negative
        // value mExtraObj stays null, which marks a row without this resource.
        if (animaId > 0) {
            item.mExtraObj = animaId;
        }
        item.mExtraAnimation = selectAni;
        item.mItemListener = itemListener;
        return item;
    }

    public static SmartSettingsItem<String> buildRightLevelItem(String content,
                                                                String desc, String selectTxt, int animaId, int levelValue,
                                                                OnSelectedListener<String> itemListener) {
        SmartSettingsItem<String> item = new SmartSettingsItem<String>();
        item.mItemType = SettingsItemType.DEFAULT_LEVEL;
        item.mContentMain = content;
        item.mContentDesc = desc;
        item.mSelectDesc = selectTxt;
        if (animaId > 0) {
            item.mExtraObj = animaId;
        }
        // The level goes into mExtraValue, not mExtraObj, so both the resource id and the level
        // can be set.
        item.mExtraValue = levelValue;
        item.mItemListener = itemListener;
        return item;
    }

    public static SmartSettingsItem<String> buildRightNoneItem(String content,
                                                               String desc, String selectTxt, OnSelectedListener<String> itemListener) {
        SmartSettingsItem<String> item = new SmartSettingsItem<String>();
        item.mItemType = SettingsItemType.DEFAULT_NONE;
        item.mContentMain = content;
        item.mContentDesc = desc;
        item.mItemListener = itemListener;
        item.mSelectDesc = selectTxt;
        return item;
    }

    public static SmartSettingsItem<String> buildRightCheckItem(String content,
                                                                String desc, String selecText, int checkResId, boolean isSelected,
                                                                OnSelectedListener<String> itemListener) {
        SmartSettingsItem<String> item = new SmartSettingsItem<String>();
        item.mItemType = SettingsItemType.DEFAULT_CHECK;
        item.mContentMain = content;
        item.mContentDesc = desc;
        item.mSelectDesc = selecText;
        item.mSelectStat = isSelected;
        // Unlike the animation and level builders, the check resource id goes into mExtraValue,
        // and the checked state goes into mSelectStat.
        item.mExtraValue = checkResId;
        item.mItemListener = itemListener;
        return item;
    }

    public static SmartSettingsItem<Boolean> buildSingleChoiceItem(
            String content, String desc, boolean isSelected,
            OnSelectedListener<Boolean> itemListener) {
        SmartSettingsItem<Boolean> item = new SmartSettingsItem<Boolean>();
        item.mItemType = SettingsItemType.SINGLE_CHOICE;
        item.mContentMain = content;
        item.mContentDesc = desc;
        item.mSelectStat = isSelected;
        item.mItemListener = itemListener;
        return item;
    }

    public static SmartSettingsItem<String> buildExtensibleItem(String content,
                                                                String desc, String selectedDesc, boolean isExpand, List<SmartSettingsItem> childItems,
                                                                OnSelectedListener<String> itemListener) {
        SmartSettingsItem<String> item = new SmartSettingsItem<String>();
        item.mItemType = SettingsItemType.EXTENSIBLE_MAIN;
        item.mContentMain = content;
        item.mContentDesc = desc;
        item.mSelectDesc = selectedDesc;
        // For this kind, mSelectStat holds whether the child list is expanded.
        item.mSelectStat = isExpand;
        // Children are filtered, not taken whole. For example, [EXTENSIBLE_ITEM, DEFAULT_MORE,
        // EXTENSIBLE_ITEM] yields a two-entry list in the same order. The new list refers to the
        // same row objects.
        if (childItems != null && !childItems.isEmpty()) {
            item.mChildItems = new ArrayList<SmartSettingsItem>(
                    childItems.size());
            for (SmartSettingsItem curItem : childItems) {
                if (curItem.mItemType == SettingsItemType.EXTENSIBLE_ITEM) {
                    item.mChildItems.add(curItem);
                }
            }
        }
        item.mItemListener = itemListener;
        // false marks a plain extensible row. buildExtensibleSwitchItem stores true for the same
        // EXTENSIBLE_MAIN kind, so readers must check mExtraObj to tell the two apart.
        item.mExtraObj = false;
        return item;
    }

    public static SmartSettingsItem<Boolean> buildExtensibleSwitchItem(
            String content, String desc, boolean isCheck,
            List<SmartSettingsItem> childItems,
            OnSelectedListener<Boolean> itemListener) {
        SmartSettingsItem<Boolean> item = new SmartSettingsItem<Boolean>();
        item.mItemType = SettingsItemType.EXTENSIBLE_MAIN;
        item.mContentMain = content;
        item.mContentDesc = desc;
        // Here mSelectStat is the switch's checked state, not the expanded state used by
        // buildExtensibleItem.
        item.mSelectStat = isCheck;
        if (childItems != null && !childItems.isEmpty()) {
            item.mChildItems = new ArrayList<SmartSettingsItem>(
                    childItems.size());
            for (SmartSettingsItem curItem : childItems) {
                if (curItem.mItemType == SettingsItemType.EXTENSIBLE_ITEM) {
                    item.mChildItems.add(curItem);
                }
            }
        }
        item.mItemListener = itemListener;
        item.mExtraObj = true;
        return item;
    }

    public static SmartSettingsItem<String> buildExtensibleSwitchChild(
            String content, String desc, String selectDesc,
            OnSelectedListener<String> itemListener) {
        SmartSettingsItem<String> item = new SmartSettingsItem<String>();
        item.mItemType = SettingsItemType.EXTENSIBLE_ITEM;
        item.mContentMain = content;
        item.mContentDesc = desc;
        item.mSelectDesc = selectDesc;
        item.mItemListener = itemListener;
        // Children also carry a Boolean in mExtraObj: true for this switch child and false for
        // buildExtensibleChild rows.
        item.mExtraObj = true;
        return item;
    }

    public static SmartSettingsItem<Void> buildExtensibleChild(String content,
                                                               String desc, boolean isCheck) {
        // Typed Void and given no listener, so selection of such a child has to be handled through
        // the parent's listener.
        SmartSettingsItem<Void> item = new SmartSettingsItem<Void>();
        item.mItemType = SettingsItemType.EXTENSIBLE_ITEM;
        item.mContentMain = content;
        item.mContentDesc = desc;
        item.mSelectStat = isCheck;
        item.mExtraObj = false;
        return item;
    }

    public static SmartSettingsItem<Integer> buildAlarmVoiceItem(String content,
                                                                 int voiceSize, int alarmRaw, OnSelectedListener<Integer> itemListener) {
        SmartSettingsItem<Integer> item = new SmartSettingsItem<Integer>();
        item.mItemType = SettingsItemType.ALARM_VOICE;
        item.mContentMain = content;
        // The volume is kept as text, for example 7 becomes "7", and the raw sound id is boxed
        // into mExtraObj.
        item.mSelectDesc = String.valueOf(voiceSize);
        item.mExtraObj = alarmRaw;
        item.mItemListener = itemListener;
        return item;
    }

    public static SmartSettingsItem<Boolean> buildProSingleChoiceItem(
            String content, String selectDesc, boolean selected,
            final String contentTitleRight,
            SmartSettingsItem.OnSelectedListener<String> rightListener,
            OnSelectedListener<Boolean> itemListener) {
        SmartSettingsItem<Boolean> item = new SmartSettingsItem<Boolean>();
        item.mItemType = SettingsItemType.SINGLE_CHOICE_PRO;
        item.mContentMain = content;
        // The fields are filled crosswise: selectDesc goes to mContentDesc, contentTitleRight goes
        // to mSelectDesc, and rightListener is kept in mExtraObj rather than in
        // mTitleRightClickListenr.
        item.mContentDesc = selectDesc;
        item.mSelectStat = selected;
        item.mSelectDesc = contentTitleRight;
        item.mExtraObj = rightListener;
        item.mItemListener = itemListener;
        return item;
    }
}
