/*
 * Renders a flat list of settings rows, one SmartSettingsItem per row, and chooses the widgets and
 * click handling for each row from its mItemType. Expandable groups are stored as one
 * EXTENSIBLE_MAIN item that holds its children in mChildItems. modifyDataSource rebuilds
 * mDataSource so that the children of an expanded main item sit directly after it. The rebuild
 * runs in the constructor and before every notifyDataSetChanged. Click handlers change item state,
 * such as mSelectStat or a parent's mSelectDesc, then call notifyDataSetChanged and scrollToPos,
 * so the list is flattened again and scrolled to the affected row.
 */
package com.galmevo.airplug.smartsettings;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.SmartSettingsItem.OnSelectedListener;
import com.galmevo.airplug.smartsettings.SmartSettingsItem.SettingsItemType;
import com.galmevo.common.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;

public class SmartSettingAdapter extends BaseListAdapter<SmartSettingsItem> {

    /**
     * Holds the widget references for one row; getView builds a new holder for each row, and all
     * fields stay null until initView runs.
     */
    class SmartSettingHolder {
        // ListView的项根布局控件
        public LinearLayout     mLlRootView         = null;
        //list item选择部分
        public RelativeLayout   mRlContentView      = null;
        public LinearLayout     mLlContentView      = null;
        //标题
        public TextView         mTxtTitleLeft       = null;
        public TextView         mTxtTitleRight      = null;
        public LinearLayout     mLlTitleContent     = null;
        //上部线条
        public View             mLineTop            = null;
        //主要内容
        public TextView         mTxtContentMain     = null;
        //内容描述
        public TextView         mTxtContentDesc     = null;
        //选中项描述
        public TextView         mTxtSelectDesc      = null;
        //用于多选和多级类型的单项选择
        public CheckBox         mChbSelect          = null;
        //用于用户点击项时所需的图标
        public ImageView        mImgVRightIcon      = null;
        //下部线条
        public View             mLineBotton         = null;
        //闹铃声调整模块
        public LinearLayout     mLlAlarm            = null;
        public SeekBar          mSkRingVolSet       = null;
        public TextView         mTxtRingName        = null;
        public RelativeLayout   mRlRingName         = null;

        /**
         * Looks up every widget of the item_list_smart_settings layout in the given root view, so
         * the root must be an inflated instance of that layout.
         */
        public void initView(View rootView) {           
            mLlRootView         = (LinearLayout) rootView.findViewById(R.id.ll_item_root);
            //内容项
            mRlContentView      = (RelativeLayout) rootView.findViewById(R.id.rl_item_content);
            mLlContentView      = (LinearLayout)rootView.findViewById(R.id.ll_item_content);
            //标题项
            mLlTitleContent     = (LinearLayout)rootView.findViewById(R.id.ll_item_title_content);
            mTxtTitleLeft       = (TextView) rootView.findViewById(R.id.txt_item_title_left);
            mTxtTitleRight      = (TextView) rootView.findViewById(R.id.txt_item_title_right);            
            //上部分线条
            mLineTop            = rootView.findViewById(R.id.line_item_top);
            // The top divider starts visible in every row; getView changes only its margin and
            // colour, while the bottom divider is shown or hidden per row.
            mLineTop.setVisibility(View.VISIBLE);
            mTxtContentMain     = (TextView)rootView.findViewById(R.id.txt_item_content);
            mTxtContentDesc     = (TextView)rootView.findViewById(R.id.txt_item_content_desc);
            mTxtSelectDesc      = (TextView)rootView.findViewById(R.id.txt_item_selected_desc);
            mChbSelect          = (CheckBox)rootView.findViewById(R.id.chb_item_selected);
            mImgVRightIcon      = (ImageView) rootView.findViewById(R.id.imgV_item_icon);
            //下部分线条
            mLineBotton         = rootView.findViewById(R.id.line_item_bottom);
            //闹铃声设置项
            mLlAlarm 			= (LinearLayout) rootView.findViewById(R.id.ll_item_alarm_voice);
            mSkRingVolSet       = (SeekBar) rootView.findViewById(R.id.magnet_ring_set_vol);
        	mTxtRingName        = (TextView) rootView.findViewById(R.id.magnet_ring_name);
        	mRlRingName 		= (RelativeLayout) rootView.findViewById(R.id.magnet_ring_set);
        }

    }

    /**
     * 功能概要：默认构造函数
     */
    public SmartSettingAdapter(Context context, List<SmartSettingsItem> dataSource) {
        // The list is flattened here so that the first getCount and getView calls already see the
        // children of expanded main items.
        super(context, dataSource);
        //对数据源中的多级和扩展类型项进行处理
        modifyDataSource();
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final SmartSettingHolder holder = new SmartSettingHolder();
        // A new view is inflated for each call and convertView is ignored, so no listener, margin
        // or visibility set for an earlier row carries over to this one.
        convertView = View.inflate(mContext, R.layout.item_list_smart_settings, null);
        holder.initView(convertView);
        final SmartSettingsItem item = mDataSource.get(position);

        //设置头部间隔线条
        if(item.mFirstItem) {
            // A row that starts a group gets a full-width top divider (margin 0), while other rows
            // get an inset of 10 through ScreenUtil.dp2px.
            LinearLayout.LayoutParams paramLine = (LinearLayout.LayoutParams) holder.mLineTop.getLayoutParams();
            paramLine.leftMargin = ScreenUtil.dp2px(mContext, 0);
            holder.mLineTop.setLayoutParams(paramLine);
        }
        else {
            LinearLayout.LayoutParams paramLine = (LinearLayout.LayoutParams) holder.mLineTop.getLayoutParams();
            paramLine.leftMargin = ScreenUtil.dp2px(mContext, 10);
            holder.mLineTop.setLayoutParams(paramLine);
        }
        // mColorLine and the other mColor fields are colour resource ids, which getColor resolves
        // to colour values.
        holder.mLineTop.setBackgroundColor(getColor(item.mColorLine));
        // Only the last row of a group draws a bottom divider; EXTENSIBLE_MAIN and EXTENSIBLE_ITEM
        // rows change this again further down.
        if(item.mLastItem) {
            holder.mLineBotton.setVisibility(View.VISIBLE);
            holder.mLineBotton.setBackgroundColor(getColor(item.mColorLine));
        }
        else {
            holder.mLineBotton.setVisibility(View.GONE);
        }

        //处理标题描述部分
        if(TextUtils.isEmpty(item.mTitleDescLeft) && TextUtils.isEmpty(item.mTitleDescRight)) {
            // The title bar is hidden only when both the left and the right title text are null or
            // empty.
            holder.mLlTitleContent.setVisibility(View.GONE);
        }
        else {
            holder.mLlTitleContent.setVisibility(View.VISIBLE);
            //标题内容
            String content = TextUtils.isEmpty(item.mTitleDescLeft) ? null : item.mTitleDescLeft.trim();
            // Only the left title is trimmed before it is shown; the right title is shown as
            // given.
            checkContent(content, holder.mTxtTitleLeft, item.mColorTitleLeft);
            boolean sts = checkContent(item.mTitleDescRight, holder.mTxtTitleRight, item.mColorTitleRight);
            // The click listener is attached only when the right title is actually visible, which
            // checkContent reports through its return value; the listener gets null for both
            // values.
            if(sts && item.mTitleRightClickListenr != null) {
                holder.mTxtTitleRight.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        item.mTitleRightClickListenr.onSelected(holder.mTxtTitleRight, null, null);
                    }
                });
            }
        }

        // Large rows put extra space above and below the main text (top 15, bottom 5) and below
        // the description (bottom 15).
        if(item.mIsLargeItem) {
            LinearLayout.LayoutParams paramContent = (LinearLayout.LayoutParams) holder.mTxtContentMain.getLayoutParams();
            // These margins are raw pixel values, not dp.
            paramContent.setMargins(0, 15, 0, 5);
            holder.mTxtContentMain.setLayoutParams(paramContent);

            paramContent = (LinearLayout.LayoutParams) holder.mTxtContentDesc.getLayoutParams();
            paramContent.setMargins(0, 0, 0, 15);
            holder.mTxtContentDesc.setLayoutParams(paramContent);
        }
        // The content margin is reset to 0 on every bind; EXTENSIBLE_ITEM child rows later reuse
        // this same params object to indent by 28.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.mLlContentView.getLayoutParams();
        layoutParams.leftMargin = ScreenUtil.dp2px(mContext, 0);
        holder.mLlContentView.setLayoutParams(layoutParams);


        //内容部分（key部分）
        checkContent(item.mContentMain, holder.mTxtContentMain, item.mColorContentMain);
        //内容描述部分
        checkContent(item.mContentDesc, holder.mTxtContentDesc, item.mColorContentDesc);
        //选中描述部分（value部分）
        checkContent(item.mSelectDesc, holder.mTxtSelectDesc, item.mColorSelectDesc);

        //根据列表项的类型对选择项进行处理
        switch(item.mItemType) {
        // A plain checkbox row: the row itself has no click handler, and only toggling the
        // checkbox reaches mItemListener.
        case SINGLE_CHOICE: {
            holder.mLlRootView.setVisibility(View.VISIBLE);
            holder.mLlAlarm.setVisibility(View.GONE);
            holder.mImgVRightIcon.setVisibility(View.GONE);
            holder.mChbSelect.setVisibility(View.VISIBLE);
            // setChecked is called before the listener is attached, so showing the stored state
            // does not fire the callback.
            holder.mChbSelect.setChecked(item.mSelectStat);
            holder.mRlContentView.setBackgroundColor(getColor(item.mColorItemBg));
            if(item.mItemListener != null) {
                holder.mChbSelect.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The callback receives the previous and the new checked state, for
                        // example (false, true) when the box is ticked.
                        item.mItemListener.onSelected(holder.mChbSelect, !isChecked, isChecked);
                    }
                });
            }
        }
        break; //case SINGLE_CHOICE
        // Same as SINGLE_CHOICE, but with a pressed-state background and an optional row click
        // handler taken from mExtraObj.
        case SINGLE_CHOICE_PRO: {
            holder.mLlRootView.setVisibility(View.VISIBLE);
            holder.mLlAlarm.setVisibility(View.GONE);
            holder.mImgVRightIcon.setVisibility(View.GONE);
            holder.mChbSelect.setVisibility(View.VISIBLE);
            holder.mChbSelect.setChecked(item.mSelectStat);
            holder.mRlContentView.setBackgroundDrawable(getItemSelector(item.mColorItemBg, item.mColorItemBgPress));
            //给外部处理（看具体项是怎么使用这个类型的）
            if(item.mExtraObj != null && item.mExtraObj instanceof OnSelectedListener) {
                // mExtraObj handles the row click and mItemListener handles the checkbox, so one
                // row can report two different actions.
                holder.mLlRootView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((OnSelectedListener)item.mExtraObj).onSelected(holder.mLlRootView, item.mContentMain, item.mSelectDesc);
                    }
                });
            }
            if(item.mItemListener != null) {
                holder.mChbSelect.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        item.mItemListener.onSelected(holder.mChbSelect, !isChecked, isChecked);
                    }
                });
            }
        }
        break; //case SINGLE_CHOICE_PRO
        // A volume row: the normal content area is hidden and the alarm block with the seek bar
        // and ring name is shown instead.
        case ALARM_VOICE:{
	       	//判断显示或者隐藏
	       	holder.mRlContentView.setVisibility(View.GONE);
	       	holder.mLlAlarm.setVisibility(View.VISIBLE);
	       	// mExtraObj.toString() must be a decimal integer giving the seek bar maximum, and
	       	// mSelectDesc must be one giving the current progress; other text makes
	       	// Integer.valueOf throw NumberFormatException.
	       	holder.mSkRingVolSet.setMax(Integer.valueOf(item.mExtraObj.toString()));
        	holder.mSkRingVolSet.setProgress(Integer.valueOf(item.mSelectDesc));
        	holder.mTxtRingName.setText(item.mContentMain);

            //选择声音
	    	if(item.mItemListener != null) {
	    		// Tapping the ring name reports the fixed pair Integer.MIN_VALUE and
	    		// Integer.MAX_VALUE instead of any volume values.
	    		holder.mRlRingName.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						item.mItemListener.onSelected(holder.mRlRingName, Integer.MIN_VALUE, Integer.MAX_VALUE);
					}
				});
	    		holder.mSkRingVolSet.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// The change is reported only when the drag ends, as (value bound from
						// mSelectDesc, new progress); for example, max "15", desc "7" and a drag
						// to 10 give (7, 10). mSelectDesc is not updated here.
						item.mItemListener.onSelected(seekBar, Integer.valueOf(item.mSelectDesc), seekBar.getProgress());
					}
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						
					}
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						
						
					}
				});
	    	}
        }
        break; //case ALARM_VOICE
        
        // A navigation row with a fixed right icon; a click passes the main text and the selected
        // text to mItemListener.
        case DEFAULT_MORE: {
            holder.mLlRootView.setVisibility(View.VISIBLE);
            holder.mLlAlarm.setVisibility(View.GONE);
            holder.mChbSelect.setVisibility(View.GONE);
            holder.mImgVRightIcon.setVisibility(View.VISIBLE);
            holder.mImgVRightIcon.setImageResource(R.drawable.magnetic_set_sound);
            holder.mRlContentView.setBackgroundDrawable(getItemSelector(item.mColorItemBg, item.mColorItemBgPress));
            if(item.mItemListener != null) {
                holder.mLlRootView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        item.mItemListener.onSelected(holder.mLlRootView, item.mContentMain, item.mSelectDesc);
                    }
                });
            }
        }
        break; //case DEFAULT_MORE
        // Same click behaviour as DEFAULT_MORE, but with neither checkbox nor icon.
        case DEFAULT_NONE: {
            holder.mLlRootView.setVisibility(View.VISIBLE);
            holder.mLlAlarm.setVisibility(View.GONE);
            holder.mChbSelect.setVisibility(View.GONE);
            holder.mImgVRightIcon.setVisibility(View.GONE);
            holder.mRlContentView.setBackgroundDrawable(getItemSelector(item.mColorItemBg, item.mColorItemBgPress));
            if(item.mItemListener != null) {
                holder.mLlRootView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        item.mItemListener.onSelected(holder.mLlRootView, item.mContentMain, item.mSelectDesc);
                    }
                });
            }
        }
        break; //case DEFAULT_NONE
        // The header of an expandable group, where mSelectStat means expanded; modifyDataSource
        // inserts its children only while that flag is true.
        case EXTENSIBLE_MAIN: {
        	holder.mLlRootView.setVisibility(View.VISIBLE);
            holder.mLlAlarm.setVisibility(View.GONE);
            holder.mRlContentView.setBackgroundColor(getColor(item.mColorItemBg));
            // A Boolean true in mExtraObj switches the header to checkbox mode; any other value,
            // including null, gives the arrow-icon mode.
            boolean showSelected = (item.mExtraObj instanceof Boolean) ? (boolean)item.mExtraObj : false;
            if(showSelected) {
                holder.mImgVRightIcon.setVisibility(View.GONE);
                holder.mChbSelect.setVisibility(View.VISIBLE);
                if(item.mSelectStat) {
		        	holder.mChbSelect.setChecked(true);
		        	// When expanded, the bottom divider is dropped because the first child row
		        	// follows directly below.
		        	holder.mLineBotton.setVisibility(View.GONE);
		        }
		        else {
		        	holder.mChbSelect.setChecked(false);
		        }

                // Toggling the checkbox expands or collapses the group. Notifying the adapter
                // re-runs modifyDataSource, so the child rows are inserted or removed before the
                // list redraws.
                holder.mChbSelect.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if(item.mItemListener != null){
							item.mItemListener.onSelected(holder.mChbSelect, !isChecked, isChecked);
						}
						// The flag is stored before notifyDataSetChanged, because modifyDataSource
						// reads mSelectStat to decide whether to insert the children.
						item.mSelectStat = isChecked;
			            notifyDataSetChanged();
			            scrollToPos(position);
					}
				});
            }
            else {
                holder.mChbSelect.setVisibility(View.GONE);
                holder.mImgVRightIcon.setVisibility(View.VISIBLE);
                if(item.mSelectStat) {
                    holder.mImgVRightIcon.setImageResource(R.drawable.ic_extensible_able);
                    holder.mLineBotton.setVisibility(View.GONE);
                }
                else {
                    holder.mImgVRightIcon.setImageResource(R.drawable.ic_extensible_unable);
                }

                holder.mLlRootView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each click flips the expanded state. The header's index does not change,
                        // because its children are placed after it, so scrolling to position lands
                        // on the header again.
                        item.mSelectStat = !item.mSelectStat;
                        if(item.mItemListener != null) {
                            // The new state is passed as the string "true" or "false", and the old
                            // value is passed as null.
                            item.mItemListener.onSelected(holder.mLlRootView, null, String.valueOf(item.mSelectStat));
                        }
                        notifyDataSetChanged();
                        scrollToPos(position);
                    }
                });
            }
        }
        break; //case EXTENSIBLE_MAIN
        // A child row of an expandable group; modifyDataSource has already set its mSelectStat to
        // whether its mContentMain matches the parent's mSelectDesc.
        case EXTENSIBLE_ITEM: {
            holder.mLlRootView.setVisibility(View.VISIBLE);
            holder.mLlAlarm.setVisibility(View.GONE);
            holder.mChbSelect.setVisibility(View.GONE);
            holder.mRlContentView.setBackgroundDrawable(getItemSelector(item.mColorItemBg, item.mColorItemBgPress));
            // A Boolean true in mExtraObj turns the child into a plain navigation row, with no
            // indent and no selecting of the parent value.
            boolean singleChoise = (item.mExtraObj instanceof Boolean) ? (boolean)item.mExtraObj : false;
            if(singleChoise) {
                holder.mImgVRightIcon.setVisibility(View.VISIBLE);
                holder.mImgVRightIcon.setImageResource(R.drawable.magnetic_set_sound);
                if(item.mItemListener != null) {
                    holder.mLlRootView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            item.mItemListener.onSelected(holder.mLlRootView, item.mContentMain, item.mSelectDesc);
                        }
                    });
                }
            }
            else {
                if(item.mSelectStat) {
                    holder.mImgVRightIcon.setVisibility(View.VISIBLE);
                    holder.mImgVRightIcon.setImageResource(R.drawable.ic_extensible_selected);
                }
                else {
                    // INVISIBLE rather than GONE keeps the icon's space, so the text of selected
                    // and unselected children lines up.
                    holder.mImgVRightIcon.setVisibility(View.INVISIBLE);
                }

                //扩展关系，做一个缩进处理
                layoutParams = (RelativeLayout.LayoutParams) holder.mLlContentView.getLayoutParams();
                // The indent of 28 sets child text apart from the header.
                layoutParams.leftMargin = ScreenUtil.dp2px(mContext, 28);
                holder.mLlContentView.setLayoutParams(layoutParams);
                //最上层分割线的显示区域调整
                if(mDataSource.get(position-1).mItemType == SettingsItemType.EXTENSIBLE_ITEM) {
                    // Between two children the top divider is inset to 38 so it starts under the
                    // indented text; the first child keeps the divider set from mFirstItem.
                    LinearLayout.LayoutParams paramLine = (LinearLayout.LayoutParams) holder.mLineTop.getLayoutParams();
                    paramLine.leftMargin = ScreenUtil.dp2px(mContext, 38);
                    holder.mLineTop.setLayoutParams(paramLine);
                }

                holder.mLlRootView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Walks upward from the row above this one to the nearest EXTENSIBLE_MAIN,
                        // which is the header of this child's group.
                        SmartSettingsItem parentItem = null;
                        int i = position-1;
                        // 向上查找所属的扩展主项，并滚动到该项
                        for (; i >= 0; i--) {
                            parentItem = mDataSource.get(i);
                            if(parentItem.mItemType == SettingsItemType.EXTENSIBLE_MAIN) {
                                if(parentItem.mItemListener != null) {
                                    // The parent listener receives the old selected text of the
                                    // parent and the text of the child that was picked.
                                    parentItem.mItemListener.onSelected(holder.mLlRootView, parentItem.mSelectDesc, item.mContentMain);
                                }
                                // The chosen text becomes the parent's value and the group
                                // collapses, so the flattening run by the next
                                // notifyDataSetChanged removes these children.
                                parentItem.mSelectDesc = item.mContentMain;
                                parentItem.mSelectStat = false;
                                break;
                            }
                        }
                        notifyDataSetChanged();
                        // Scrolls to the header's index, which does not change when its children
                        // are removed; for example, a header at 3 with children at 4 and 5 scrolls
                        // to 3. If no header is found, i ends at -1 and scrollToPos does nothing.
                        scrollToPos(i);
                    }
                });
                  
            }
            // The bottom divider is also shown on the final row by getCount, or when the next row
            // starts a new group and is not itself a child row.
            if(position+1 == getCount() || 
                    ((position+1 < getCount() && mDataSource.get(position+1).mFirstItem) 
                            && (mDataSource.get(position+1).mItemType != SettingsItemType.EXTENSIBLE_ITEM))) {
                holder.mLineBotton.setVisibility(View.VISIBLE);
            }
        }
        break; //case EXTENSIBLE_ITEM
        
        // A navigation row whose right icon can be replaced and animated.
        case DEFAULT_ANIMA: {
            holder.mLlRootView.setVisibility(View.VISIBLE);
            holder.mLlAlarm.setVisibility(View.GONE);
            holder.mChbSelect.setVisibility(View.GONE);
            holder.mImgVRightIcon.setVisibility(View.VISIBLE);
            // An Integer in mExtraObj is used as a drawable resource id for the icon; otherwise
            // the default icon is shown.
            if(item.mExtraObj != null && item.mExtraObj instanceof Integer) {
                holder.mImgVRightIcon.setImageResource((Integer)item.mExtraObj);
            }
            else {
                holder.mImgVRightIcon.setImageResource(R.drawable.magnetic_set_sound);
            }

            // The animation starts on every bind, because each bind creates a new ImageView.
            if(item.mExtraAnimation != null) {
                holder.mImgVRightIcon.startAnimation(item.mExtraAnimation);
            }
            if(item.mItemListener != null) {
                holder.mLlRootView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        item.mItemListener.onSelected(holder.mLlRootView, item.mContentMain, item.mSelectDesc);
                    }
                });
            }
            holder.mRlContentView.setBackgroundDrawable(getItemSelector(item.mColorItemBg, item.mColorItemBgPress));
        }
        break; //case DEFAULT_ANIMA
        // Like DEFAULT_ANIMA, but mExtraValue selects a level of the icon drawable instead of
        // starting an animation.
        case DEFAULT_LEVEL: {
        	holder.mLlRootView.setVisibility(View.VISIBLE);
            holder.mLlAlarm.setVisibility(View.GONE);
            holder.mChbSelect.setVisibility(View.GONE);
            holder.mImgVRightIcon.setVisibility(View.VISIBLE);
            if(item.mExtraObj != null && item.mExtraObj instanceof Integer) {
            	holder.mImgVRightIcon.setImageResource((Integer)item.mExtraObj);
            }
            else {
            	holder.mImgVRightIcon.setImageResource(R.drawable.magnetic_set_sound);
            }

            // A negative mExtraValue leaves the drawable at its default level.
            if(item.mExtraValue >= 0) {
            	holder.mImgVRightIcon.setImageLevel(item.mExtraValue);
            }
            if(item.mItemListener != null) {
            	holder.mLlRootView.setOnClickListener(new OnClickListener() {
            		@Override
            		public void onClick(View v) {
            			item.mItemListener.onSelected(holder.mLlRootView, item.mContentMain, item.mSelectDesc);
            		}
            	});
            }
            holder.mRlContentView.setBackgroundDrawable(getItemSelector(item.mColorItemBg, item.mColorItemBgPress));
        }
        break; //case DEFAULT_LEVEL
        // A row whose icon works as the check mark: it is visible only when mSelectStat is true,
        // and INVISIBLE keeps its space otherwise.
        case DEFAULT_CHECK: {
            holder.mLlRootView.setVisibility(View.VISIBLE);
            holder.mLlAlarm.setVisibility(View.GONE);
            holder.mChbSelect.setVisibility(View.GONE);
            holder.mImgVRightIcon.setVisibility(item.mSelectStat ? View.VISIBLE : View.INVISIBLE);
            // Here mExtraValue is a drawable resource id, and only values above 0 are used; 0 or
            // less falls back to the default icon.
            if(item.mExtraValue > 0) {
            	holder.mImgVRightIcon.setImageResource(item.mExtraValue);
            }
            else {
            	holder.mImgVRightIcon.setImageResource(R.drawable.magnetic_set_sound);
            }
            
            if(item.mItemListener != null) {
            	holder.mLlRootView.setOnClickListener(new OnClickListener() {
            		@Override
            		public void onClick(View v) {
            			item.mItemListener.onSelected(holder.mLlRootView, item.mContentMain, item.mSelectDesc);
            		}
            	});
            }
            holder.mRlContentView.setBackgroundDrawable(getItemSelector(item.mColorItemBg, item.mColorItemBgPress));
        }
        break; //case DEFAULT_CHECK
        // Any other type keeps only the dividers, titles and text set above the switch.
        default:
            break;
        }
        
        return convertView;
    }

    /**
     * Flattening runs before the base notification, so the list view redraws from the rebuilt
     * mDataSource and the row count already includes added or removed children.
     */
    @Override
    public void notifyDataSetChanged() {
        modifyDataSource();
        super.notifyDataSetChanged();
    }

    /**
     * Hides the view for null or empty text; otherwise it shows the text in the resolved colour.
     * Returns whether the view is now visible.
     */
    private boolean checkContent(String content, TextView txtView, int mColorContentMain) {
        boolean showChange = true;
        if(TextUtils.isEmpty(content)) {
            txtView.setVisibility(View.GONE);
            showChange = false;
        }
        else {
            txtView.setVisibility(View.VISIBLE);
            txtView.setText(content);
            txtView.setTextColor(getColor(mColorContentMain));
            showChange = true;
        }
        return showChange;
    }

    /**
     * Marks each child as selected exactly when its mContentMain equals selectDesc; an empty
     * selectDesc clears all of them. The same item objects are changed in place and returned in a
     * new list.
     */
    private List<SmartSettingsItem> checkSelectedItem(String selectDesc, List<SmartSettingsItem> newDataSource) {
        List<SmartSettingsItem> result = new ArrayList<>(newDataSource.size());
        for (SmartSettingsItem item : newDataSource) {
            if(!TextUtils.isEmpty(selectDesc) && selectDesc.equals(item.mContentMain)) {
                item.mSelectStat = true;
            }
            else {
                item.mSelectStat = false;
            }
            result.add(item);
        }
        return result;
    }


    /**
     * Turns a colour resource id into a colour value through the context's resources.
     */
    private int getColor(int colorId) {
        return mContext.getResources().getColor(colorId);
    }

    /**
     * 功能概要：根据资源id值设定控件背景色
     */
    private StateListDrawable getItemSelector(int bgColor, int pressBgColor) {
        // Both arguments are resource ids, not colour values; each is loaded with getDrawable and
        // used as a background.
        StateListDrawable selector = new StateListDrawable();
        //正常状态下背景颜色
        Drawable bgDrawable = mContext.getResources().getDrawable(bgColor);
        //点击状态下的背景颜色
        Drawable pressDrawable = mContext.getResources().getDrawable(pressBgColor);
        //给状态选择器添加两个状态：1 按下状态，2 普通状态
        selector.addState(new int[] { android.R.attr.state_pressed }, pressDrawable);
        // A state list uses the first entry that matches, and this empty state set matches every
        // state, so it must come after the pressed entry or the pressed background would never
        // show.
        selector.addState(new int[] {}, bgDrawable);
        return selector;
    }

    /**
     * 功能概要： 对多级类型的数据源进行处理（内部调整）
     */
    private void modifyDataSource() {
        // Headers are always kept, and collapsed ones stay without children. EXTENSIBLE_ITEM rows
        // already in the list from an earlier pass are skipped, then added again from the expanded
        // header's mChildItems, so repeated runs do not stack copies of those rows.
        List<SmartSettingsItem> newDataSource = new ArrayList<>();
        for (SmartSettingsItem item : mDataSource) {
            if(item.mItemType == SettingsItemType.EXTENSIBLE_MAIN) {
                if(item.mSelectStat) {
                    newDataSource.add(item);
                    // Child rows get their selection from the parent's current value, for example
                    // a parent value "x" with children "x" and "y" leaves only "x" selected.
                    List<SmartSettingsItem> childTemp = checkSelectedItem(item.mSelectDesc, item.mChildItems);
                    newDataSource.addAll(childTemp);
                }
                else {
                    newDataSource.add(item);
                }
            }
            else if(item.mItemType != SettingsItemType.EXTENSIBLE_ITEM){
                // Every other type is kept in its original order.
                newDataSource.add(item);
            }
        }
        // The list is replaced in place rather than reassigned, because mDataSource is the same
        // list object the base adapter reads from.
        mDataSource.clear();
        mDataSource.addAll(newDataSource);
    }

    /**
     * 功能概要：ListView的滚动定位处理
     */
    private void scrollToPos(int position) {
        // Nothing happens until mListView has been set.
        if(mListView == null) {
            return;
        }

        // Positions outside 0 to getCount() - 1, such as the -1 left by a search that found no
        // header, are ignored.
        if(position >= 0 && position < getCount()) {
            mListView.smoothScrollToPosition(position);
        }
    }

}
