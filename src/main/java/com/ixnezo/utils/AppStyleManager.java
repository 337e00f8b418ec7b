/*
 * Looks up theme resources from one static style flag and applies them to activities and views.
 * Most methods switch on appStyle, pick the cold (blue) or warm (orange or red) string, color,
 * style or drawable from the Context's resources, and set it on the given Activity or views. Any
 * value other than the two constants falls back to the cold resources in every switch. Within this
 * class only setBaseThemeType writes the flag, so it has to be set before views are styled; views
 * styled earlier keep their old look until the style methods run again. Edit text backgrounds are
 * built in code from gray stroke shapes and ignore the flag.
 */
package com.ixnezo.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.R;

public class AppStyleManager
{
	
	/**
	 * Current style read by every switch below: 0 is cold, 1 is warm, and any other value is
	 * treated like cold. It is public and mutable, so it can also be changed without the clamping
	 * in setBaseThemeType.
	 */
	public static int appStyle = 0;
	
	public  static final int STYLE_COLDCOLOR = 0;
	public  static final int STYLE_WARMCOLOR = 1;
	
	/**
	 *  获取当前样式名称的字符串资源ID
	 */
	public static int getCurrentStyleStrResId(){
		int resId;
		// Example: appStyle 1 gives v3_style_red, while 0 or an out-of-range value such as 7 gives
		// v3_style_blue.
		switch (appStyle) {
			case STYLE_COLDCOLOR:
				resId = R.string.v3_style_blue;
				break;
			case STYLE_WARMCOLOR:
				resId = R.string.v3_style_red;
				break;
			default:
				resId = R.string.v3_style_blue;
				break;
		}
		return resId;
	}
	/**
	 *  根据App的样式得到相应的RGB值
	 */
	public static int getStyleRGBColor(Context context){
		int resColor;
		// Resolves the color to an int through the Context's resources; setTextColorStyle picks
		// the same two colors, so text and this value stay in step.
		switch (appStyle) {
		case STYLE_COLDCOLOR:
			resColor = context.getResources().getColor(R.color.main_blue);
			break;
		case STYLE_WARMCOLOR:
			resColor = context.getResources().getColor(R.color.main_orange);
			break;
		default:
			resColor = context.getResources().getColor(R.color.main_blue);
			break;
		}
		return resColor;
	}
	/**
	 *  根据App的样式得到相应的RGB值
	 */
	public static int getStyleRGBLightColor(Context context){
		int resColor;
		// Lighter counterpart of getStyleRGBColor: light_blue for cold and unknown styles,
		// light_orange for warm.
		switch (appStyle) {
		case STYLE_COLDCOLOR:
			resColor = context.getResources().getColor(R.color.light_blue);
			break;
		case STYLE_WARMCOLOR:
			resColor = context.getResources().getColor(R.color.light_orange);
			break;
		default:
			resColor = context.getResources().getColor(R.color.light_blue);
			break;
		}
		return resColor;
	}
	
	/**
	 * 设置全局的主题样式
	 */
	public static void setActivityStyle(Activity activity){
		int resId;
		switch (appStyle) {
			case STYLE_COLDCOLOR:
				resId = R.style.AppThemeBlue;
				break;
			case STYLE_WARMCOLOR:
				resId = R.style.AppThemeRed;
				break;
			default:
				resId = R.style.AppThemeBlue;
				break;
		}
		// Sets the theme on the activity. On Android the theme only affects views inflated
		// afterwards, so callers need to run this before the layout is set.
		activity.setTheme(resId );
	}
	/**
	 * 设置首页空气插座图片的样式
	 */
	public static void setAirPlugListImg(Context context,ImageView iv){
		Drawable imgDraw;
		switch (appStyle) {
			case STYLE_COLDCOLOR:
				imgDraw = context.getResources().getDrawable(R.drawable.air_plug_list_icon);
				break;
			case STYLE_WARMCOLOR:
				imgDraw = context.getResources().getDrawable(R.drawable.air_plug_list_icon_orange);
				break;
			default:
				imgDraw = context.getResources().getDrawable(R.drawable.air_plug_list_icon);
				break;
		}
		// The drawable is set as the image content, not the background, so any existing ImageView
		// background is kept.
		iv.setImageDrawable(imgDraw);
	}
	
	/**
	 * 设置首页空气插座列表右按钮的样式
	 */
	public static void setAirPlugListRightImg(Context context,Button btn){
		Drawable btnDraw;
		switch (appStyle) {
			case STYLE_COLDCOLOR:
				btnDraw = context.getResources().getDrawable(R.drawable.shape_airplug_list_lc);
				break;
			case STYLE_WARMCOLOR:
				btnDraw = context.getResources().getDrawable(R.drawable.shape_airplug_list_lc_org);
				break;
			default:
				btnDraw = context.getResources().getDrawable(R.drawable.shape_airplug_list_lc);
				break;
		}
		// Only the background depends on the style; the "i" label and its main_color text color
		// are the same for both styles.
		btn.setText("i");
		btn.setTextColor(context.getResources().getColor(R.color.main_color));
		btn.setBackgroundDrawable(btnDraw);
	}
	
	/**
	 * 给Button统一设置背景点击的selector样式
	 */
	public static void setBtnClickSelectorStyle(Context mContext, Button... btns){
		// One drawable is loaded per button and each is mutated, so a state or alpha change on one
		// button's background does not spread through shared state to the others.
		Drawable[] btnDraws = new Drawable[btns.length];
		switch (appStyle) {
			case STYLE_COLDCOLOR:
			    for (int i = 0; i < btns.length; i++) {
			    	btnDraws[i] = mContext.getResources().getDrawable(R.drawable.air_plug_selector_normal_btn).mutate();
				}
				break;
			case STYLE_WARMCOLOR:
				for (int i = 0; i < btns.length; i++) {
				    btnDraws[i] = mContext.getResources().getDrawable(R.drawable.air_plug_selector_normal_btn_org).mutate();
				}
				break;
			default:
				for (int i = 0; i < btns.length; i++) {
				    btnDraws[i] = mContext.getResources().getDrawable(R.drawable.air_plug_selector_normal_btn).mutate();
				}
				break;
		}
		
	    // An empty varargs call allocates a zero-length array and sets nothing.
	    for (int i = 0; i < btns.length; i++) {
	    	btns[i].setBackgroundDrawable(btnDraws[i]);
		}
	}
	
	/**
	 * 设置Btn点击背景矩形圆脚的新selector
	 */
	public static void setBtnClickSelectorStyleV2(Context mContext, Button... btns){
		// Same flow as setBtnClickSelectorStyle, but it uses the rounded-rectangle control
		// drawables.
		Drawable[] btnDraws = new Drawable[btns.length];
		switch (appStyle) {
			case STYLE_COLDCOLOR:
			    for (int i = 0; i < btns.length; i++) {
			    	btnDraws[i] = mContext.getResources().getDrawable(R.drawable.controls_btn_rect_corner_main_blue).mutate();
				}
				break;
			case STYLE_WARMCOLOR:
				for (int i = 0; i < btns.length; i++) {
				    btnDraws[i] = mContext.getResources().getDrawable(R.drawable.controls_btn_rect_corner_main_orange).mutate();
				}
				break;
			default:
				for (int i = 0; i < btns.length; i++) {
				    btnDraws[i] = mContext.getResources().getDrawable(R.drawable.controls_btn_rect_corner_main_blue).mutate();
				}
				break;
		}
		
	    for (int i = 0; i < btns.length; i++) {
	    	btns[i].setBackgroundDrawable(btnDraws[i]);
		}
	}
	
	/**
	 * 给view设置带点击背景的白色的selector
	 */
	public static void setClickWhiteSelectorStyle(Context mContext, View... views){
		Drawable btnDraw;
		// Unlike the button methods, this one loads a single drawable for the whole call.
		switch (appStyle) {
			case STYLE_COLDCOLOR:
				btnDraw = mContext.getResources().getDrawable(R.drawable.controls_listnovertical_selector).mutate();
				break;
			case STYLE_WARMCOLOR:
				btnDraw = mContext.getResources().getDrawable(R.drawable.controls_listnovertical_org_selector).mutate();
				break;
			default:
				btnDraw = mContext.getResources().getDrawable(R.drawable.controls_listnovertical_selector).mutate();
				break;
		}
		for (View view2 : views) {
		    btnDraw = btnDraw.mutate();
			view2.setBackgroundDrawable(btnDraw);
		}
	}
	
	/**
	 * 设置首页网络插座图片的样式
	 */
	public static void setEPlugListImg(Context context,ImageView iv){
		Drawable imgDraw;
		// All three branches load dev_eplug, so this image is the same in every style.
		switch (appStyle) {
			case STYLE_COLDCOLOR:
				imgDraw = context.getResources().getDrawable(R.drawable.dev_eplug);
				break;
			case STYLE_WARMCOLOR:
				imgDraw = context.getResources().getDrawable(R.drawable.dev_eplug);
				break;
			default:
				imgDraw = context.getResources().getDrawable(R.drawable.dev_eplug);
				break;
		}
		iv.setImageDrawable(imgDraw);
	}
	
	/**
	 * 设置首页网络插座列表右按钮的样式
	 */
	public static void setEPlugListRightImg(Context context,Button btn){
		// Network plug rows reuse the air plug right button, so changing that method changes both
		// lists.
		setAirPlugListRightImg(context, btn);
	}
	/**
	 * 设置输入框的点击样式
	 */
	public static void setEditTextStyle(Context mContext,EditText... ets){
		for (EditText editText : ets) {
			// A new background is built for each EditText, so the views never share one state
			// drawable.
			editText.setBackgroundDrawable(buildRectEditBgDrawable(mContext));
		}
	}
	
	/**
	 * Produces the same background as setEditTextStyle; both go through buildRectEditBgDrawable.
	 */
	public static void setEtStyleGrayLine(Context mContext,EditText... ets){
		for (EditText editText : ets) {
			editText.setBackgroundDrawable(buildRectEditBgDrawable(mContext));
		}
	}
	
	/**
	 * Builds three stroke shapes with a transparent color, a 1 dp width and a 5 dp corner radius,
	 * both converted to pixels by ScreenUtil.dp2px. The normal and pressed shapes use grayer and
	 * the focused shape uses gray. The three shapes are then combined into one state drawable.
	 */
	private static Drawable buildRectEditBgDrawable(Context mContext){
		int transColor = mContext.getResources().getColor(R.color.transparent);
		int grayerColor = mContext.getResources().getColor(R.color.grayer);
		int grayColor = mContext.getResources().getColor(R.color.gray);
		int borderWid = ScreenUtil.dp2px(mContext, 1);
		int radiusDp = ScreenUtil.dp2px(mContext, 5);
		Drawable normalDraw = ViewUtils.buildShapeStrokeDrawable(grayerColor, transColor, borderWid, radiusDp);
		Drawable focuseDraw = ViewUtils.buildShapeStrokeDrawable(grayColor, transColor, borderWid, radiusDp);
		Drawable pressDraw = ViewUtils.buildShapeStrokeDrawable(grayerColor, transColor, borderWid, radiusDp);
		// Arguments go in normal, focused, pressed order, so only focus changes the look; pressing
		// shows the same grayer shape as the normal state.
		return ViewUtils.buildFocuseStateDrawable(normalDraw, focuseDraw, pressDraw);
	}
	
	/**
	 * 给listitem设置带背景的白色的selector
	 */
	public static void setListItemClickSelectorStyle(Context mContext, View... views){
		Drawable btnDraw;
		// Same pattern as setClickWhiteSelectorStyle, but with the list-item selector drawables.
		switch (appStyle) {
			case STYLE_COLDCOLOR:
				btnDraw = mContext.getResources().getDrawable(R.drawable.air_plug_selector_normal_list).mutate();
				break;
			case STYLE_WARMCOLOR:
				btnDraw = mContext.getResources().getDrawable(R.drawable.air_plug_selector_normal_list_org).mutate();
				break;
			default:
				btnDraw = mContext.getResources().getDrawable(R.drawable.air_plug_selector_normal_list).mutate();
				break;
		}
		for (View view2 : views) {
		    btnDraw = btnDraw.mutate();
			view2.setBackgroundDrawable(btnDraw);
		}
	}
	
	/**
	 * 设置空气插座三个小圆点menu样式
	 */
	public static void setMenuItemClickSelectorStyle(Context mContext, View view){
		Drawable btnDraw;
		switch (appStyle) {
			case STYLE_COLDCOLOR:
				btnDraw = mContext.getResources().getDrawable(R.drawable.air_plug_selector_menu_list_item).mutate();
				break;
			case STYLE_WARMCOLOR:
				btnDraw = mContext.getResources().getDrawable(R.drawable.air_plug_selector_menu_list_item_org).mutate();
				break;
			default:
				btnDraw = mContext.getResources().getDrawable(R.drawable.air_plug_selector_menu_list_item).mutate();
				break;
		}
		// Only one view is styled, so one mutated drawable is enough.
		view.setBackgroundDrawable(btnDraw);
	}
	
	/**
	 * 设置进度条样式
	 */
	public static void setProgressBarStyle(Context context,ProgressBar progressBar){
		Drawable imgDraw;
		switch (appStyle) {
			case STYLE_COLDCOLOR:
				imgDraw = context.getResources().getDrawable(R.drawable.custom_progressbar_style);
				break;
			case STYLE_WARMCOLOR:
				imgDraw = context.getResources().getDrawable(R.drawable.custom_progressbar_style_org);
				break;
			default:
				imgDraw = context.getResources().getDrawable(R.drawable.custom_progressbar_style);
				break;
		}
		// Replaces the progress drawable, which styles the determinate track; the indeterminate
		// animation is left unchanged.
		progressBar.setProgressDrawable(imgDraw);
	}
	
	/**
	 * 设置开始页的主题样式
	 */
	public static void setStartPageStyle(Activity activity,String resType){
		// The choice here depends on language, not appStyle. Only the exact, case-sensitive "en"
		// selects the English start theme, so "EN" or "zh" both get the Chinese one, and a null
		// resType throws NullPointerException.
		int resId = 0;
		if (resType.equals("en")) {
			resId = R.style.StartPageThemeEN;
		}else {
			resId = R.style.StartPageThemeZH;
		}
		activity.setTheme(resId );
	}
	/**
	 * 给TextView统设置文字样式
	 */
	public static void setTextColorStyle(Context mContext, TextView... tvs){
		int textColor;
		switch (appStyle) {
			case STYLE_COLDCOLOR:
				textColor = mContext.getResources().getColor(R.color.main_blue);
				break;
			case STYLE_WARMCOLOR:
				textColor = mContext.getResources().getColor(R.color.main_orange);
				break;
			default:
				textColor = mContext.getResources().getColor(R.color.main_blue);
				break;
		}
		
		// Every TextView gets the same color int; an empty argument list changes nothing.
		for (TextView view : tvs) {
			view.setTextColor(textColor);
		}
	}
	
	/**
	 * 给任意View设置点击背景效果
	 */
	public static void setViewClickSelectorStyle(Context mContext, View... views){
		// Same drawables as setBtnClickSelectorStyle, with one mutated copy per view, but it
		// accepts any View rather than only Buttons.
		Drawable[] btnDraws = new Drawable[views.length];
		switch (appStyle) {
			case STYLE_COLDCOLOR:
			    for (int i = 0; i < views.length; i++) {
					btnDraws[i] = mContext.getResources().getDrawable(R.drawable.air_plug_selector_normal_btn).mutate();
				}
				break;
			case STYLE_WARMCOLOR:
				for (int i = 0; i < views.length; i++) {
				    btnDraws[i] = mContext.getResources().getDrawable(R.drawable.air_plug_selector_normal_btn_org).mutate();
				}
				break;
			default:
				for (int i = 0; i < views.length; i++) {
				    btnDraws[i] = mContext.getResources().getDrawable(R.drawable.air_plug_selector_normal_btn).mutate();
				}
				break;
		}
		
	    for (int i = 0; i < views.length; i++) {
	    	views[i].setBackgroundDrawable(btnDraws[i]);
		}
	}
	
	/**
	 * 动态设置主题类型
	 */
	public static void setBaseThemeType(int type){
		// Clamps the input to the known styles. Example: 1 selects warm, while 2 or -1 resets to
		// cold instead of being stored.
		if (type >= 0 && type <= 1) {
			appStyle = type;
		}else {
			appStyle = STYLE_COLDCOLOR;
		}
	}
}
