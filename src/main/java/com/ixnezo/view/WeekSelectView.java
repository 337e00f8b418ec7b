/*
 * Shows seven square toggle items in a row, one per weekday, and keeps their selection as a
 * bitmask in week. onMeasure derives item size and spacing from the width, and on the first
 * measure with a non-zero size it builds the items, whose text size depends on that item size.
 * onLayout then places the items left to right. A click flips an item's bit and reports the mask
 * to the listener, while setWeek pushes a mask back onto the items.
 */
package com.ixnezo.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

public class WeekSelectView extends ViewGroup{

    public interface WeekSetChangeListener
    {
        public void weekChangeLister(WeekSelectView v,int newWeek);
    }
    private WeekSetChangeListener listener;
    private static final int ITEM_NUM=7;
    private static final float ITEM_CONTENT_PERCENT=0.8f;
    private static final int NORMAL_BG_COLOR=0xfffefefe;
    private static final int UNABLE_COLOR=0xff909090;
    private static final int NORMAL_TXT_COLOR=0xff808080;
    /**
     * Stroke colors of unselected and selected items; strokeColor also fills a selected item.
     */
    private int normalStrokeColor=0xffB3B3B3,strokeColor  =0xff38B4E8;

    private int normalBgColor=NORMAL_BG_COLOR;
    private int unableColor=UNABLE_COLOR;
    private int normalTxtColor=NORMAL_TXT_COLOR;


    /**
     * Must hold exactly seven entries, or initOrResetItems builds no items.
     */
    private String itemTexts[];
    private int strokeSize;
    private int textSize;
    private int itemExactlySize;
    private int itemOffsetWith,itemOffsetHeigth;

    // bit i set means day i is selected
    private int week=0;

    public WeekSelectView(Context context) {
        this(context,null);

    }


    public WeekSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * StateListDrawable uses the first matching entry, so the order matters: disabled, then
     * selected and not pressed, then pressed, then the empty catch-all.
     */
    private Drawable buildBgSeletorDrawable(){

        StateListDrawable drawable=new StateListDrawable();

        Drawable disableSelected=buildBackgroundDrawable(normalBgColor, unableColor);
        drawable.addState(new int[]{-android.R.attr.state_enabled},disableSelected);

        Drawable SelectedDrawable=buildBackgroundDrawable(strokeColor, strokeColor);
        drawable.addState(new int[]{android.R.attr.state_selected, -android.R.attr.state_pressed},SelectedDrawable);

        // The mask keeps only the top alpha bit, so an opaque strokeColor becomes alpha 0x80,
        // about half transparent.
        Drawable preSelected=buildBackgroundDrawable(strokeColor&0x80FFFFFF, strokeColor);
        drawable.addState(new int[]{android.R.attr.state_pressed},preSelected);

        Drawable normalDrawable=buildBackgroundDrawable(normalBgColor, normalStrokeColor);
        drawable.addState(new int[]{},normalDrawable);

        return drawable;
    }
    private ColorStateList buildTextSelectorColorStateList(){
        // Colors pair with the state sets by index; selected and pressed text take the background
        // color so it stands out on the filled shape.
        int stateList[]=new int[]{unableColor,normalBgColor, normalBgColor,normalTxtColor};
        int states[][]=new int[][]{
                new int[]{-android.R.attr.state_enabled},
                new int[]{-android.R.attr.state_pressed, android.R.attr.state_selected},
                new int[]{android.R.attr.state_pressed},new int[]{}};
        ColorStateList colors=new ColorStateList(states, stateList);

        return colors;
    }
    private TextView buildTextView(int index){

        TextView itemView=new TextView(getContext());
        itemView.setText(itemTexts[index]);
        itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        itemView.setGravity(Gravity.CENTER);

        itemView.setBackgroundDrawable(buildBgSeletorDrawable());
        itemView.setTextColor(buildTextSelectorColorStateList());
        // The id is the day index 0 to 6, which the click handler turns into that day's bit.
        itemView.setId(index);
        itemView.setSingleLine();
        // Items made after setEnabled take the view's state.
        itemView.setEnabled(isEnabled());
        itemView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // With week 0b0000101, a click on id 1 gives bit 0b10 and a new week of 0b0000111;
                // a second click clears the bit again.
                int bitValue=1<<v.getId();
                if((week & bitValue )==0){
                    v.setSelected(true);
                    week=week | bitValue;
                }
                else {
                    v.setSelected(false);
                    week=week & (~(bitValue));
                }

                if(listener!=null)
                    listener.weekChangeLister(WeekSelectView.this, week);

            }
        });

        return itemView;
    }
    private GradientDrawable buildBackgroundDrawable(int backColor,int strokeColor){
        GradientDrawable state=new GradientDrawable();
        state.setStroke(strokeSize, strokeColor);
        state.setColor(backColor);
        return state;
    }

    private void init(Context context, AttributeSet attrs) {
        // 2 dp rounded to pixels: density 3 gives 6.5, which truncates to 6.
        strokeSize=(int)(getResources().getDisplayMetrics().density*2+.5f);
        try{
            itemTexts=getResources().getStringArray(R.array.array_week);
        }
        catch (Exception e){
            itemTexts=new String[]{"Sun","Mon","Tues","Wed", "Thur", "Fri","Sat"};
        }
    }

    public int getNormalBgColor() {
        return normalBgColor;
    }

    public int getNormalTxtColor() {
        return normalTxtColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getUnableColor() {
        return unableColor;
    }

    public int getWeek() {
        return week;
    }

    /**
     * Colors and texts are read only here, so setter changes show after this rebuild. textSize is
     * a third of the item size (64 px gives 21 px), and before any measure it is 0.
     */
    public void initOrResetItems() {
        removeAllViews();
        if(null==itemTexts || itemTexts.length!=ITEM_NUM)
            return ;
        textSize=itemExactlySize/3;
        for (int i = 0; i < ITEM_NUM; i++) {
            TextView itemView=buildTextView(i);
            addView(itemView,i,new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        setWeek(week);
    }

    @Override
    protected void onLayout(boolean arg0, int l, int t, int r, int b) {
        int childCount=getChildCount();

        // Children are measured and placed on every layout, also when the size is unchanged, so
        // items rebuilt by initOrResetItems get their size and place.
        int startLeft=itemOffsetWith;
        int startTop=itemOffsetHeigth;
        for (int i = 0; i < childCount; i++) {
            View child=getChildAt(i);
            int widthSpec=MeasureSpec.makeMeasureSpec(itemExactlySize, MeasureSpec.EXACTLY);
            int heigthSpec=MeasureSpec.makeMeasureSpec(itemExactlySize, MeasureSpec.EXACTLY);
            child.measure(widthSpec, heigthSpec);
            child.layout(startLeft, startTop, startLeft+itemExactlySize, startTop+itemExactlySize);
            // Each next item starts one item and one gap further on: with a 64 px item and a 31 px
            // gap, the lefts are 31, 126, 221 and so on.
            startLeft=(i+1)*itemExactlySize+(i+2)*itemOffsetWith;

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int actualwidth=MeasureSpec.getSize(widthMeasureSpec);
        int actulHeigth=MeasureSpec.getSize(heightMeasureSpec);

        Context context= CLibApplication.getAppContext();
        // Reloaded from the app's main color on every measure, replacing any value given to
        // setStrokeColor.
        strokeColor = context.getResources().getColor(R.color.main_color);

        // With a zero width or height, the view takes that size and builds no items.
        if(actualwidth==0 || actulHeigth==0){
            setMeasuredDimension(actualwidth, actulHeigth);
            return;
        }
        int singleItemSize=actualwidth/ITEM_NUM;
        int mode=MeasureSpec.getMode(heightMeasureSpec);
        // An exact height caps the item size. Otherwise 0xffff leaves the width share in charge,
        // and the height becomes that share.
        singleItemSize=Math.min(singleItemSize, mode==MeasureSpec.EXACTLY? actulHeigth :0xffff);
        if(mode!=MeasureSpec.EXACTLY)
            actulHeigth=singleItemSize;

        // With width 700 and an exact height of 80, the share of 100 is capped to 80, giving a 64
        // px item, a top offset of 8, and a gap of (700 - 448) / 8 = 31.
        itemExactlySize=(int)(singleItemSize*ITEM_CONTENT_PERCENT);
        itemOffsetHeigth=(int)((actulHeigth-singleItemSize)/2+singleItemSize*0.1f);
        itemOffsetWith=(int)((actualwidth-ITEM_NUM*singleItemSize*ITEM_CONTENT_PERCENT)/(ITEM_NUM+1));

        // Items are built only when none exist, after the sizes they need are known.
        if(getChildCount()==0)
            initOrResetItems();

        setMeasuredDimension(actualwidth, actulHeigth);
    }
    @Override
    public void setEnabled(boolean enabled) {
        // Passing the state to each item makes its disabled drawable and text color show.
        super.setEnabled(enabled);
        int count=getChildCount();
        for (int i = 0; i < count; i++) {
            View child=getChildAt(i);
            child.setEnabled(enabled);
        }
    }
    public void setItemText(String[] itemText) {
        this.itemTexts = itemText;
    }

    public void setNormalBgColor(int normalBgColor) {
        this.normalBgColor = normalBgColor;
    }

    public void setNormalStrokeColor(int normalStrokeColor) {
        this.normalStrokeColor = normalStrokeColor;
    }

    public void setNormalTxtColor(int normalTxtColor) {
        this.normalTxtColor = normalTxtColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setUnableColor(int unableColor) {
        this.unableColor = unableColor;
    }

    /**
     * The mask is stored even with fewer than seven items, and initOrResetItems applies it later;
     * the listener is not called here.
     */
    public void setWeek(int week) {
        this.week = week;
        if(getChildCount()<ITEM_NUM)
            return;
        for (int i = 0; i < ITEM_NUM; i++) {
            View child=getChildAt(i);
            int bitValue=1<<i;
            if((bitValue&week)==0){
                child.setSelected(false);
            }
            else {
                child.setSelected(true);
            }

        }
    }
    public void setWeekChangeListener(WeekSetChangeListener lis)
    {
        this.listener = lis;
    }


}
