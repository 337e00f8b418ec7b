/*
 * Builds dialogs that are anchored at the bottom or centred, each wrapping one inflated frame: a
 * title bar and a button bar around a content area. Static factories put a message, an edit box,
 * wheel pickers, a password grid, a caller's view or fixed rows into that area right away, and set
 * realHeight/realWidth. The strip and grid modes only store their arrays through
 * setStripItems/setIconItems, and show() builds their rows just before it applies the window
 * content and size. Setters that only store a value (line, text and filter colours, selector,
 * strip style) must therefore run before show(), while setters that touch views act at once. The
 * nested helpers inflate the wheel, date and password layouts used by wheelDialog and
 * GridPwdViewDialog.
 */
package com.ixnezo.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.utils.gridpasswordview.GridPasswordView;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.utils.wheel.OnWheelChangedListener;
import com.ixnezo.utils.wheel.WheelView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

import java.util.Calendar;

@SuppressLint("NewApi")
public class CustomSlidDialog extends Dialog {
	
	/**
	 * 默认参数没有被设置
	 */
	private static final int DEF_NOT_SET = -2;
	
	/**
	 * 横向有4各icon
	 */
	private final int HORIZONTAL_ICON_NUM = 4;
	
	/**
	 * 最大允许使用显示屏幕的1/2
	 */
	private final int MAX_SCALE_OF_HEIGHT = 2;
	
	/**
	 * 2行的适合的图标实现功能组
	 */
	private final int FIT_GRIP_ROW = 2;

	/**
	 * 网格模式最多的图标数
	 */
	private final int MAX_GRID_ITEM = 12;

	/**
	 * 列表模式最多的条目数
	 */
	private final int MAX_STRIP_ITEM = 36;

	/**
	 * 1.选择菜单显示列表布局(图标和文字)
	 * 
	 */
	public static final int STRIP_DIALOG = 1;

	/**
	 * 2.图标网格显示, 横向多个
	 * 
	 */
	public static final int GRID_DIALOG = 2;

	
	/**
	 * 响应的icon的数组.在使用此类的时候长度必须符合给出的要求,否则抛异常
	 */
	private int[] icons;

	/**
	 * 图标下标的文本信息
	 */
    private String[] items;

    /**
     * Taken from the activity in initDialog; it inflates the frame and every list and grid cell.
     */
    private LayoutInflater inflater;
    /**
     * Root of custom_slid_dialog; both groups below are found inside it, and it becomes the
     * window's content only when initWindowView runs during show().
     */
    private View viewParent;

    private Activity context;
    /**
     * The dialog's own window; factories change its gravity directly, and initWindowView writes
     * its width and height from realWidth/realHeight.
     */
    private Window window;
    
    /**
     * Outer frame holding the title, its underline, the content group and the buttons; the
     * background setters and every button or title lookup go through it.
     */
    private LinearLayout llStatGroup;
    /**
     * Content area that factories fill right away and that show() fills with strip or grid rows.
     */
    private LinearLayout llVariableGroup;
	/**
	 * Set only by msgDialog and msgDialogBig; the setMsg helpers do nothing while it is null,
	 * except setMsgHeight, which requires it.
	 */
	private TextView tvMsg;
	private EditText etSingle;
    /**
     * Item callbacks are read when a click happens, so they can be set after the rows exist.
     */
    private CustomSlidDialogItemOnClickListener listener;
	private CustomSlidDialogOrderItemOnClickListener orderItemOnClickListener;
    /**
     * Window height in pixels applied at show(); factories set it directly, and initStripView and
     * initIconView recompute it.
     */
    private int realHeight;
	/**
	 * Window width applied at show() unless full width was requested; 0 means unset and becomes
	 * WRAP_CONTENT in the default branch, while -1 equals MATCH_PARENT.
	 */
	private int realWidth;
	/**
	 * Index of the strip row drawn as selected; setStripItems passes -1, so no row matches.
	 */
	private int selectIcon;

	/**
	 * 窗口可用的最大高度( 屏幕分辨率的h/2)
	 */
	private int maxHeight;
	/**
	 * 窗口可用的最大宽度
	 */
	private int maxWidth;
    
	/**
	 * These colours stay at DEF_NOT_SET until a setter runs, and the helpers that use them skip
	 * the call while the sentinel is present, except addHorizontalLine and addVerticalLine, which
	 * paint lineColor whatever it holds.
	 */
	private int titleLineColor = DEF_NOT_SET;
	private int lineColor = DEF_NOT_SET;
    private int textColor = DEF_NOT_SET;
	private int imgFilterColor = DEF_NOT_SET;

	/**
	 * 自定义点击的背景
	 */
	private int itemSelector = DEF_NOT_SET;
    
    /**
     * Picks one of the STRIP_STYLE_* layouts in setStripItemStyle; the default leaves the item
     * layout as inflated.
     */
    private int stripItemStyle = STRIP_STYLE_DEFAULT;

	/**
	 * 竖直排列的条目显示,图标和文本居中
	 */
    public static final int STRIP_STYLE_CENTER_ALIGN = 0;
    /**
	 * 竖直排列的条目显示.
	 */
    public static final int STRIP_STYLE_JUSTIFY_ALIGN = 1;
    /**
	 * 竖直排列的条目按照文本居中显示
	 */
    public static final int STRIP_STYLE_TEXT_VERTICAL_CENTER_ALIGN = 2;
    
    /**
	 * 默认的文本样式
	 */
    public static final int STRIP_STYLE_DEFAULT = -1;

    /**
     * Build mode read by prepareShowRes: 0 for content built by a factory, STRIP_DIALOG or
     * GRID_DIALOG once the item setters have run.
     */
    private int isStripItem = 0;

    /**
     * Child index in llVariableGroup where the list or grid rows start, or -1 before the first build.
     */
    private int itemViewStart = -1;

	/**
	 * 文本字体大小
	 */
    private float stripTextSize = DEF_NOT_SET;
	/**
	 * Character cap enforced by the watcher from initEditInputType; it is read on every text
	 * change, so later setEditMaxLength calls take effect, and 0 or less disables truncation.
	 */
	private int maxLength = 32;
	/**
	 * When true, initWindowView uses MATCH_PARENT width instead of realWidth.
	 */
	private boolean isFullWhith = false;
    
    /**
     * 构造函数
     * @param context
     */
	public CustomSlidDialog(Activity context) {
   	 	// Defaults to CustomDialogStyle; the factories for centred dialogs pass
   	 	// CustomCenterDialogStyle instead.
   	 	this(context,R.style.CustomDialogStyle);
    }
	
	/**
	 * Construct
	 * @param context
	 * @param theme
	 */
	public CustomSlidDialog(Activity context, int theme) {
        super(context, theme);
        // Screen metrics, the window and the view references are ready after this, so factories
        // can add content and set sizes before show().
        this.initDialog(context);
    }
	
	/** 基础
	 * 适合于qr码显示的文本样式
	 *
	 * @param activity
	 * @param list 文本集合
	 * @param dialogBgColor 背景色
	 * @param textColor 文本颜色
	 * @return
	 */
	public static CustomSlidDialog stripDialogSupport(Activity activity, String[] list, int dialogBgColor, int textColor) {

		// A null or empty list returns null instead of a dialog, so callers must check the result
		// before calling show().
		CustomSlidDialog dialog = null;
		if (list == null || list.length < 1) {
			Log.e("CustomSlidDialog", "items is empty");
			return dialog;
		}
		dialog = new CustomSlidDialog(activity);
		// Each row is 56dp; at density 2 that is 112 px, so three entries give a realHeight of 336
		// px.
		int eachItemHeight = MyUtils.dip2px(activity, 56);
		// 设置显示的高度
		int realHeight = eachItemHeight*list.length;


		// 设置dialog的背景色
		dialog.setDialogBackgound(new ColorDrawable(dialogBgColor));
		String[] items1 = list;

		// Sizes are written directly and the mode stays 0, so show() keeps these rows and only
		// sizes the window; -1 is MATCH_PARENT, giving full screen width.
		dialog.realHeight = realHeight;
		dialog.realWidth = -1;
		for (int i = 0; i < items1.length; i++) {

			LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, eachItemHeight);
			llParams.gravity = Gravity.CENTER;
			TextView tvText = new TextView(activity);
			// 文本
			tvText.setText(items1[i]);
			// 文本颜色
			tvText.setTextColor(textColor);
			tvText.setLayoutParams(llParams);
			//设置字体大小
			tvText.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
			tvText.setGravity(Gravity.CENTER);
			// The click position is the array index i, which is what the item listener receives
			// along with the text.
			dialog.setItemButtomOnclick(tvText, dialog, items1[i], i);
			// The pressed background comes from AppStyleManager rather than itemSelector, so
			// setItemClickSeletor has no effect on these rows.
			AppStyleManager.setListItemClickSelectorStyle(activity, tvText);
			dialog.llVariableGroup.addView(tvText);



			// Dividers go only between rows and take lineColor as it stands now, so a later
			// setLineColor does not recolour them.
			if(i != items1.length-1){
				dialog.addHorizontalLine(dialog.llVariableGroup);
			}
		}

		return dialog;
	}

	/**
     * 从底部出现的dialog(显示图标和文本,横向等分排列)
     * 现在基本固定为图标的上方居中,
     * @param activity
     * @param items
     * @param icons
     * @param dialogBgColor
     * @param textColor
     * @return
     */
    public static CustomSlidDialog iconDialogSupport(Activity activity, String[] items, int[] icons, int dialogBgColor, int textColor) {

		CustomSlidDialog dialog = new CustomSlidDialog(activity);
		// Cell size derives from the screen height: 1920 px gives cells 480 px wide (also the row
		// height), items 320 px tall and an 80 px top margin.
		int heightPx = SystemInfo.getInstance().heightPx;
		int eachItemWidth = heightPx/4;
		int iconHeight = (eachItemWidth*2)/3;

		int iconMargin =  eachItemWidth/6;
    	int realHeight = eachItemWidth;

    	// 设置dialog的背景色
    	dialog.setDialogBackgound(new ColorDrawable(0xFEFFFFFF));
    	// 文字的颜色
		dialog.setItemTextColor(0xFE000000);
    	dialog.realHeight = realHeight;
    	dialog.realWidth = -1;
    	// Stored so an order listener can map a click position back to its icon resource.
    	dialog.icons = icons;

		LinearLayout contentGroup = new LinearLayout(activity);
		LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,eachItemWidth);
		contentParams.gravity = Gravity.CENTER_VERTICAL;
		contentGroup.setLayoutParams(contentParams);

		
		// When items is not null it must be at least as long as icons, since both are indexed by
		// the same i.
		for (int i = 0; i < icons.length; i++) {

			// Zero width with weight 1 splits the row evenly, so four icons each get a quarter of
			// the width.
			LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(0, iconHeight);
			llParams.weight = 1;
			llParams.topMargin = iconMargin;
			View itemView = dialog.inflater.inflate(R.layout.custom_slid_dialog_icon_item, null);
			// 设置宽高能等分
			itemView.setLayoutParams(llParams);
			// 设置背景
			itemView.setBackgroundDrawable(null);

			TextView tvText = ((TextView) itemView.findViewById(R.id.tv_dialog_item));
			
			String item = items != null ? items[i] : null;
			if (item != null) {
				tvText.setText(item);
			}else{
				tvText.setVisibility(View.GONE);
			}
			dialog.setItemTextColor_(tvText);
			
			
			ImageView ivIcon = ((ImageView) itemView.findViewById(R.id.iv_dialog_item_icon));
			// 设置   图标
			ivIcon.setImageResource(icons[i]);
			dialog.setItemButtomOnclick(itemView, dialog, item, i);
			
			// itemSelector is still unset on a fresh dialog, so this call leaves the background
			// cleared just above.
			dialog.setItemBackground(itemView);
			
			contentGroup.addView(itemView);
		}
		// All cells share one row, so more icons only make each cell narrower; no count limit is
		// checked here.
		dialog.llVariableGroup.addView(contentGroup);
        return dialog;
    }
    
    
    /**
     * 构造一个默认样式的消息对话框
     * @param activity -- 上下文
     * @return
     */
    public static CustomSlidDialog msgDefualtDialog(Activity activity){
    	// Starts from the plain message dialog and applies grey text, button, title and line
    	// colours.
    	final CustomSlidDialog dialog = CustomSlidDialog.msgDialog(activity);
    	Resources res = activity.getResources();
    	int mColor = res.getColor(R.color.dialog_text_gray);
    	float mTitleSize = res.getDimensionPixelSize(R.dimen.text_size_big);
    	// Written directly; the field only affects strip or grid items, and the message text view
    	// does not read it.
    	dialog.textColor = mColor;
    	dialog.setButtonTextColor(mColor);
		dialog.setTitleTextColor(mColor);
		dialog.setLineColor(mColor);
		dialog.setCancelable(true);
		// The pixel dimension is converted to sp because setTitleSize hands it to
		// TextView.setTextSize, which reads sp; 2 becomes the title underline's height in pixels.
		dialog.setTitleSize(ScreenUtil.px2sp(activity, mTitleSize), 2);
    	// R.color.white is loaded as a drawable, giving a plain white frame.
    	dialog.setDialogBackgound(res.getDrawable(R.color.white));
		return dialog;
    }
    

	/**
	 * 退出确认dialog
	 */
    public static CustomSlidDialog msgQuitDialog(final Activity activity) {
        Resources res = activity.getResources();

		final CustomSlidDialog dialog1 = msgDefualtDialog(activity);
		dialog1.setMsg(res.getString(R.string.v3_logout_remind)); // 提示信息
		dialog1.setTitle(activity.getString(R.string.kind_remind)); // title
    	dialog1.setPositiveButton(res.getString(R.string.sys_dev_exit_ok), new View.OnClickListener() {   // 设置 “确定” 按钮的点击监听
    		@Override
    		public void onClick(View v) {
    			// User info is saved before AppExit runs, and the dialog is dismissed afterwards.
    			UserManager.sharedUserManager().saveAllUserInfo(activity);
    			ActivityManagement.getInstance().AppExit(activity, false);
    			dialog1.dismiss();
			}
		});
		// Cancel only dismisses; setCancelable(true) from the default style also lets Back close
		// the dialog.
		dialog1.setNegativeButton(res.getString(R.string.common_cancle), new View.OnClickListener() {    // 设置“取消“按钮的点击监听
			@Override
			public void onClick(View v) {
				dialog1.dismiss();
			}
		});
		return dialog1;
    }
    
    
    /**
     * 条目菜单dialog的默认样式
     * @param activity 传入的上下问对象
     * @return
     */
    public static CustomSlidDialog itemMenuDialogDefult(Activity activity){
    	
    	// Keeps the constructor's bottom gravity and style; callers then add strip or grid items,
    	// which are built with these colours at show().
    	CustomSlidDialog dialog = new CustomSlidDialog(activity);
    	Resources res = activity.getResources();
    	int mColor = res.getColor(R.color.dialog_text_grayer);
    	dialog.setTitleTextColor(mColor);
    	dialog.setLineColor(mColor);
    	// Touching outside the window closes the menu.
    	dialog.setCanceledOnTouchOutside(true);
    	dialog.setImageFilterColor(mColor);
    	dialog.setDialogBackgound(res.getDrawable(R.color.white));
    	dialog.setItemTextColor(mColor);
    	dialog.setCancelable(true);
    	return dialog;
    }
    
    
	/**
	 * 普通的msg仿制框
	 * @param activity
	 *            传入的上下问对象
	 * @return
	 */
	public static CustomSlidDialog msgDialog(Activity activity) {
		CustomSlidDialog dialog = new CustomSlidDialog(activity, R.style.CustomCenterDialogStyle);
		// NO_GRAVITY replaces the BOTTOM gravity set in initDialog.
		dialog.window.setGravity(Gravity.NO_GRAVITY);
		int padding10 = CustomSlidDialog.dip2px(activity, 10);
		int padding5 = CustomSlidDialog.dip2px(activity, 5);
		TextView textView = new TextView(activity);
		// The message box is fixed at 48dp tall with 10dp margins; setMsgHeight switches it to
		// wrap its text.
		LinearLayout.LayoutParams llParams1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				CustomSlidDialog.dip2px(activity, 48));
		llParams1.gravity = Gravity.CENTER;
		LinearLayout.LayoutParams llParams2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		llParams2.gravity = Gravity.CENTER;
		llParams1.setMargins(padding10, padding10, padding10, padding10);
		textView.setLayoutParams(llParams1);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.font_defualt));
		// Left padding is 10dp, the other three sides 5dp.
		textView.setPadding(padding10, padding5, padding5, padding5);
		dialog.tvMsg = textView;
		dialog.llVariableGroup.addView(textView);
		dialog.llVariableGroup.setLayoutParams(llParams2);
		// Three 56dp bands, e.g. 504 px at density 3; realWidth stays 0, so show() sets the width
		// to WRAP_CONTENT.
		dialog.realHeight = CustomSlidDialog.dip2px(activity, 56) * 3;
		return dialog;
	}
    
    /**
     * 内容自适应高度的msg框
     * @param activity 传入的上下问对象
     * @return
     */
    public static CustomSlidDialog msgDialogBig(Activity activity){
    	
    	CustomSlidDialog dialog = 
    			new CustomSlidDialog(activity, R.style.CustomCenterDialogStyle);
    	dialog.window.setGravity(Gravity.NO_GRAVITY);
    	int padding10 = CustomSlidDialog.dip2px(activity, 10);
		int padding5 = CustomSlidDialog.dip2px(activity, 5);
		TextView textView = new TextView(activity);
    	// Unlike msgDialog, the message wraps its content from the start.
    	LinearLayout.LayoutParams llParams1= new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
    	llParams1.gravity = Gravity.CENTER;
    	LinearLayout.LayoutParams llParams2= new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
    	llParams2.gravity = Gravity.CENTER;
    	llParams1.setMargins(padding10, padding10, padding10, padding10);
		textView.setLayoutParams(llParams1);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.font_defualt));
		textView.setPadding(padding10, padding5, padding5, padding5);
		dialog.tvMsg=textView;
        dialog.llVariableGroup.addView(textView);
        dialog.llVariableGroup.setLayoutParams(llParams2);
        // Height is 3 × 75dp; the width is the guide screen width minus half of 56dp in pixels,
        // e.g. at density 2 dip2px gives 112, so 56 px is subtracted.
        dialog.realHeight = CustomSlidDialog.dip2px(activity, 75)*3;
        
        dialog.realWidth=MyUtils.getGuideScreenWidth()-CustomSlidDialog.dip2px(activity, 56)/2;
		
    	return dialog;
    }
    

	/**
     * wheel优化
     */
    public static CustomSlidDialog wheelDialog(final BaseActivity activity, WheelViewDialogAttach attach) {

        CustomSlidDialog dialog = new CustomSlidDialog(activity, R.style.CustomCenterDialogStyle);
        dialog.window.setGravity(Gravity.NO_GRAVITY);

        // attach.wheelGroupHeight is only set by initWheelVisibleItems, so that must be called
        // first or the wheel area gets zero height.
        LinearLayout.LayoutParams llParams1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                attach.wheelGroupHeight);
        attach.rootView.setLayoutParams(llParams1);

        LinearLayout.LayoutParams llParams2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        llParams2.gravity = Gravity.CENTER;
        // rootView must not already have a parent; an attach built with a null parent meets this.
        dialog.llVariableGroup.addView(attach.rootView);
        dialog.llVariableGroup.setLayoutParams(llParams2);
        // Two 56dp bars plus the wheel group, e.g. 224 + 600 = 824 px at density 2 with a 600 px
        // group.
        dialog.realHeight = CustomSlidDialog.dip2px(activity, 56) * 2 + attach.wheelGroupHeight;

        return dialog;
    }

    /**
     * 密码格输入dialog
     */
    public static CustomSlidDialog GridPwdViewDialog(final BaseActivity activity, GridPwdViewDialogUtil attach) {

        CustomSlidDialog dialog = new CustomSlidDialog(activity, R.style.CustomCenterDialogStyle);
        dialog.window.setGravity(Gravity.NO_GRAVITY);

        // The password grid is fixed at 90dp, and the window height adds two 56dp bars to it.
        LinearLayout.LayoutParams llParams1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
        		dip2px(activity, 90));
        attach.rootView.setLayoutParams(llParams1);

        LinearLayout.LayoutParams llParams2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        llParams2.gravity = Gravity.CENTER;
        dialog.llVariableGroup.addView(attach.rootView);
        dialog.llVariableGroup.setLayoutParams(llParams2);
        dialog.realHeight = CustomSlidDialog.dip2px(activity, 56) * 2 + dip2px(activity, 90);

        return dialog;
    }
    
    /**
     * 显示自定义view的居中dialog
     */
    public static CustomSlidDialog viewDialog(final Activity activity, View view,int realHeight) {
    	
    	CustomSlidDialog dialog = new CustomSlidDialog(activity, R.style.CustomCenterDialogStyle);
    	dialog.window.setGravity(Gravity.CENTER);
    	
    	LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
    	llParams.gravity = Gravity.CENTER;
    	
    	// Clears both backgrounds and hides the line above the buttons, leaving the caller's view
    	// to supply the visuals.
    	dialog.llVariableGroup.setBackgroundDrawable(null);
    	dialog.llStatGroup.setBackgroundDrawable(null);
    	
    	dialog.llStatGroup.findViewById(R.id.iv_line_bottom).setVisibility(View.GONE);
    	dialog.llVariableGroup.addView(view);
    	dialog.llVariableGroup.setLayoutParams(llParams);
    	// The caller supplies the whole window height in pixels; realWidth stays 0, so the width
    	// becomes WRAP_CONTENT.
    	dialog.realHeight = realHeight;
    	return dialog;
    	
    }

    /**
     * A centred dialog with the title and button bars round a caller's layout (view). Its height
     * is the two 56dp bars plus the height the layout asks for at the dialog's width.
     */
    public static CustomSlidDialog customLayoutDialog(final BaseActivity activity, View view) {

        CustomSlidDialog dialog = new CustomSlidDialog(activity, R.style.CustomCenterDialogStyle);
        dialog.window.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        llParams.gravity = Gravity.CENTER;
        dialog.llVariableGroup.addView(view);
        dialog.llVariableGroup.setLayoutParams(llParams);

        // Measured here because the view has not been laid out yet: the width may be at most the
        // full display width and the height is unconstrained, so getMeasuredHeight is the height
        // the view wants.
        view.measure(View.MeasureSpec.makeMeasureSpec(dialog.maxWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        dialog.realHeight = CustomSlidDialog.dip2px(activity, 56) * 2 + view.getMeasuredHeight();
        return dialog;
    }
    
    
    /**
     * 设备重启的dialog
     * @param context  传入的上下问对象
     * @param handle  设备句柄
     * @param slaveName  设备的名字
     * @return
     */
    public static CustomSlidDialog msgDevRebootDialog(final Activity context, final int handle, String slaveName) {
    	final Resources res = context.getResources();
	    // Reuses the grey message style, with the device name as the title.
	    final CustomSlidDialog dialog = msgDefualtDialog(context);
	    dialog.setMsg(res.getString(R.string.slave_reboot_sure));   // 设置文字提示语
	    dialog.setTitle(slaveName);    // 设置标题
    	dialog.setPositiveButton(res.getString(R.string.slave_reboot_reboot), new View.OnClickListener() {   // 设置重启按钮
    		@Override
    		public void onClick(View v) {
    			// ClSlaveReboot returns a status code; RS_OK shows a success toast, any other code
    			// goes to showRSErro, and the dialog closes either way.
    			int stat = CLib.ClSlaveReboot(handle);	 // 通过句柄 重启设备
	    		if(stat == CLib.RS_OK){
	    			AlertToast.showAlert(context, res.getString(R.string.sys_dev_reroot_ok));
	    		}else{
	    			CLib.showRSErro(context, stat);
	    		}
	    		dialog.dismiss();
	    		
    		}
    	});
    	
    	dialog.setNegativeButton(res.getString(R.string.slave_reboot_cancel),new View.OnClickListener() {  // 设置取消按钮
    		@Override
    		public void onClick(View v) {
    			dialog.dismiss(); // 隐藏dialog
			}
		});
		
    	return dialog;
    }
    
    
    /**
     * Holds an inflated dialog_wheel_style layout with three wheels, a centre label and a
     * description line, used as the content of wheelDialog.
     */
    public static class WheelViewDialogAttach {
        public LinearLayout containerView;
        public WheelView wheel1;
        public WheelView wheel2;
        public WheelView wheel3;
        public TextView centerView;
        public int wheelGroupHeight;
        public TextView wheelDesp;
        /**
         * Private, so outside this class only the enclosing dialog's factories read it.
         */
        private View rootView;

        public WheelViewDialogAttach(Context ctx, ViewGroup parent) {
            // With a non-null parent, inflate attaches the layout to it and returns the parent
            // itself, so rootView is then the parent.
            this.rootView = LayoutInflater.from(ctx).inflate(R.layout.dialog_wheel_style, parent);

            this.containerView = (LinearLayout) rootView.findViewById(R.id.lil_wheel_container);
            this.wheel1 = (WheelView) rootView.findViewById(R.id.dialog_wheel1);
            this.wheel2 = (WheelView) rootView.findViewById(R.id.dialog_wheel2);
            this.wheel3 = (WheelView) rootView.findViewById(R.id.dialog_wheel3);
            this.centerView = (TextView) rootView.findViewById(R.id.dialog_center_txt);
            this.wheelDesp = (TextView) rootView.findViewById(R.id.wheel_desp);
        }

        public void setBackgroundColor(int color) {
            containerView.setBackgroundColor(color);
        }

        /**
         * Sizes the container and all three wheels from dimension resources, then derives each
         * wheel's text size and item height from how many items show at once.
         */
        public void initWheelVisibleItems(int visibleItems) {

            // 根据可见元素数 选择容器和wheel的高度
            int wheelRealH;
            // Exactly 5 picks the taller pair of dimensions; any other count uses the *_thr_*
            // pair.
            if (visibleItems == 5) {
                wheelGroupHeight = this.wheel1.getResources().getDimensionPixelSize(R.dimen.wheel_dialog_container_height);
                wheelRealH = this.wheel1.getResources().getDimensionPixelSize(R.dimen.wheel_dialog_height);
            } else {
                wheelGroupHeight = this.wheel1.getResources().getDimensionPixelSize(R.dimen.wheel_dialog_container_thr_height);
                wheelRealH = this.wheel1.getResources().getDimensionPixelSize(R.dimen.wheel_dialog_thr_height);
            }

            LayoutParams conLayoutP = containerView.getLayoutParams();
            conLayoutP.height = wheelGroupHeight;
            containerView.setLayoutParams(conLayoutP);

            // 圈圈的Height 设定 与item的textsize 设定要配合;
            int wheelH = wheelRealH;
            LayoutParams wheelLayoutP = wheel1.getLayoutParams();
            wheelLayoutP.height = wheelH;
            wheel1.setLayoutParams(wheelLayoutP);

            wheelLayoutP = wheel2.getLayoutParams();
            wheelLayoutP.height = wheelH;
            wheel2.setLayoutParams(wheelLayoutP);

            wheelLayoutP = wheel3.getLayoutParams();
            wheelLayoutP.height = wheelH;
            wheel3.setLayoutParams(wheelLayoutP);

            // wheel显示的item数(中间亮的个数)
            int numOfItem = visibleItems;
            // Half a slot per visible row: a 300 px wheel with 5 visible items gives 300 / 10 = 30
            // px, used as both text size and item height.
            int textSize = wheelH / (numOfItem * 2);
            // 显示数量
            this.wheel1.setVisibleItems(numOfItem);
            this.wheel1.setTextSize(textSize);
            this.wheel1.setItemHeight(textSize);
            this.wheel1.SetTimerWheel(-1);
            this.wheel1.isNeedAdjust(true);
            this.wheel2.setVisibleItems(numOfItem);
            this.wheel2.setTextSize(textSize);
            this.wheel2.setItemHeight(textSize);
            this.wheel2.isNeedAdjust(true);
            this.wheel2.SetTimerWheel(-1);
            this.wheel3.setVisibleItems(numOfItem);
            this.wheel3.setTextSize(textSize);
            this.wheel3.setItemHeight(textSize);
            this.wheel3.isNeedAdjust(true);
            this.wheel3.SetTimerWheel(-1);
            // Posted, so it runs after the calling method returns; by then DatePickerDialog has
            // set the adapters, and the check skips any wheel still without one.
            this.wheel1.post(new Runnable() {
                @Override
                public void run() {
                    if (wheel1.getAdapter() != null) {
                        wheel1.scroll(0, 500);
                    }
                }
            });
            this.wheel2.post(new Runnable() {
                @Override
                public void run() {
                    if (wheel2.getAdapter() != null) {
                        wheel2.scroll(0, 500);
                    }
                }
            });
            this.wheel3.post(new Runnable() {
                @Override
                public void run() {
                    if (wheel3.getAdapter() != null) {
                        wheel3.scroll(0, 500);
                    }
                }
            });
        }

        /**
         * Only sets the container's weight sum to 2; ctx is not used.
         */
        public void setFillFull(Context ctx) {
            containerView.setWeightSum(2.0f);
        }

    }

    /**
     * Year, month and day picker over a WheelViewDialogAttach; wheel positions are offsets from
     * 1901, month 1 and day 1.
     */
    public static class DatePickerDialog {
        Context context;
        NumericWheelAdapter yearAdapter;
        NumericWheelAdapter monthAdapter;
        NumericWheelAdapter dayAdapter;
        public WheelViewDialogAttach wheelDialogAttach;

        /**
         * parent is not used; the attach is built with a null parent so its rootView can be added
         * to a dialog.
         */
        public DatePickerDialog(Context ctx, ViewGroup parent) {
            this.context = ctx;

            this.wheelDialogAttach = new WheelViewDialogAttach(ctx, null);
        }

        /**
         * Takes a calendar date (year 1901 to 2100, month 1 to 12), sizes the wheels for five
         * visible items, fills and selects them, and recomputes the day range whenever any wheel
         * changes.
         */
        public void initDatePickerDialog(int year, int month, int day) {
            // year
            yearAdapter = new NumericWheelAdapter(1901, 2100);

            // month
            monthAdapter = new NumericWheelAdapter(1, 12);

            // day
            updateDays(this.wheelDialogAttach.wheel1, this.wheelDialogAttach.wheel2, this.wheelDialogAttach.wheel3);

            // The day adapter is already set by the call above, so wheel3 has one when the posted
            // scroll runs.
            this.wheelDialogAttach.initWheelVisibleItems(5);

            // year
            this.wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
            this.wheelDialogAttach.wheel1.setCyclic(false);
            this.wheelDialogAttach.wheel1.setLabel(context.getString(R.string.date_year));
            this.wheelDialogAttach.wheel1.setAdapter(yearAdapter);

            this.wheelDialogAttach.wheel2.setVisibility(View.VISIBLE);
            this.wheelDialogAttach.wheel2.setCyclic(false);
            this.wheelDialogAttach.wheel2.setLabel(context.getString(R.string.date_moth));
            this.wheelDialogAttach.wheel2.setAdapter(monthAdapter);

            this.wheelDialogAttach.wheel3.setVisibility(View.VISIBLE);
            this.wheelDialogAttach.wheel3.setCyclic(false);
            this.wheelDialogAttach.wheel3.setLabel(context.getString(R.string.date_day));
            updateDays(this.wheelDialogAttach.wheel1, this.wheelDialogAttach.wheel2, this.wheelDialogAttach.wheel3);

            // Converts to zero-based indexes: year 2024 becomes 123 and month 2 becomes 1.
            this.wheelDialogAttach.wheel1.setCurrentItem(year - 1901);
            this.wheelDialogAttach.wheel2.setCurrentItem(month - 1);
            // Recomputed after year and month are selected so the day wheel offers the right
            // count, e.g. 29 for February 2024, before the day is set.
            updateDays(this.wheelDialogAttach.wheel1, this.wheelDialogAttach.wheel2, this.wheelDialogAttach.wheel3);
            this.wheelDialogAttach.wheel3.setCurrentItem(day - 1);

            // Shared by all three wheels; every change rebuilds the day adapter from the current
            // year and month.
            OnWheelChangedListener listener = new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    updateDays(wheelDialogAttach.wheel1, wheelDialogAttach.wheel2, wheelDialogAttach.wheel3);
                }
            };
            this.wheelDialogAttach.wheel1.addChangingListener(listener);
            this.wheelDialogAttach.wheel2.addChangingListener(listener);
            this.wheelDialogAttach.wheel3.addChangingListener(listener);
        }

        /**
         * Rebuilds the day adapter to the length of the selected month and keeps the chosen day
         * within it.
         */
        private void updateDays(WheelView year, WheelView month, WheelView day) {
            Calendar calendar = Calendar.getInstance();
            // The day is set to 1 first so that a current date such as the 31st cannot roll the
            // month forward when a shorter month is set, which would make getActualMaximum report
            // the following month.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            // Index + 1901 mirrors the year adapter's start; Calendar.MONTH is zero-based, like
            // the month wheel index.
            calendar.set(Calendar.YEAR, year.getCurrentItems() + 1901);
            calendar.set(Calendar.MONTH, month.getCurrentItems());

            int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);// max num of day
            dayAdapter = new NumericWheelAdapter(1, maxDays);
            day.setAdapter(dayAdapter);
            // Clamps the old day: with day 31 selected and April chosen, min(30, 31) = 30, so
            // index 29 is selected.
            int curDay = Math.min(maxDays, day.getCurrentItems() + 1);
            day.setCurrentItem(curDay - 1, true);
        }
    }

    /**
     * Inflates dialog_gridpwd_style and exposes its GridPasswordView as the content of
     * GridPwdViewDialog.
     */
    public static class GridPwdViewDialogUtil {
        private View rootView;
        public GridPasswordView pwdView;

        public GridPwdViewDialogUtil(Context ctx, ViewGroup parent) {
            this.rootView = LayoutInflater.from(ctx).inflate(R.layout.dialog_gridpwd_style, parent);

            this.pwdView = (GridPasswordView) rootView.findViewById(R.id.gpv_pwd);

        }

        /**
         * Returns null only when the layout has no gpv_pwd view.
         */
        public String getPwdViewString() {
            String retString = null;
            if (pwdView != null) {
                retString = pwdView.getPassWord();
            }
            return retString;
        }

    }


	
	private void initDialog(Activity context){
		this.context = context;
		DisplayMetrics outMetrics = new DisplayMetrics();
		WindowManager windowManager = context.getWindow().getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		display.getMetrics(outMetrics);
		int heightPixels = outMetrics.heightPixels;
		// maxHeight is half the display height, e.g. 1920 px gives 960 px; it caps the strip and
		// grid heights.
		this.maxHeight = heightPixels/MAX_SCALE_OF_HEIGHT;
    	this.maxWidth  = outMetrics.widthPixels;
    	window =  this.getWindow(); 
        // Bottom by default; the centred factories replace this gravity.
        window.setGravity(Gravity.BOTTOM); 
		inflater  = context.getLayoutInflater();
        // Inflated with no parent so it can later become the window's content view.
        viewParent = inflater.inflate(R.layout.custom_slid_dialog, null);
    	this.llStatGroup = (LinearLayout) viewParent.findViewById(R.id.ll_pop_layout);
    	this.llVariableGroup = (LinearLayout) viewParent.findViewById(R.id.ll_pop_content_layout);
	}

    
    /**
     * 准备资源
     */
    private void prepareShowRes(){
    	
    	//参数设置需要在加载dialog之前
		this.setLineColor_();

		// On the first show this records how many children the content area already holds; on
		// later shows it removes only the rows built after that index, so a second show does not
		// duplicate them. E.g. one custom child plus 3 strip rows with dividers gives a start of
		// 1, and 6 views are removed next time.
		if (this.isStripItem == STRIP_DIALOG || this.isStripItem == GRID_DIALOG) {
			if (itemViewStart < 0) {
				itemViewStart = llVariableGroup.getChildCount();
			} else {
				llVariableGroup.removeViews(itemViewStart, llVariableGroup.getChildCount() - itemViewStart);
			}
		}
    	
		// Strip and grid modes force full width and compute their own height; other dialogs keep
		// the sizes set earlier.
		switch (this.isStripItem) {
		case STRIP_DIALOG:
			realWidth = LayoutParams.MATCH_PARENT;
			this.initStripView();
			break;
		case GRID_DIALOG:
			realWidth = LayoutParams.MATCH_PARENT;
			this.initIconView();
			break;
		default:
			// 0 means nothing set a width.
			if (realWidth == 0) {
				realWidth = LayoutParams.WRAP_CONTENT;
			}
			this.initWindowView(viewParent);
			break;
		}
    }
    
    
    /**
     * 每行有4个
     */
    private void initIconView() {
    	/**
    	 * 验证参数
    	 */
    	this.confirmParm(MAX_GRID_ITEM);

    	/**
    	 * 标题和底部按钮的可见性
    	 */
    	int llClVisiblityt = this.llStatGroup.findViewById(
    			R.id.custom_dialog_btn_title).getVisibility();
    	int llBtnVisiblityt = this.llStatGroup.findViewById(
    			R.id.custom_dialog_btn_cancle).getVisibility();
    	
    	/**
    	 * 行间距
    	 */
    	final int margin =CustomSlidDialog.dip2px(context, 5);    
    	/**
    	 * 两端预留
    	 */
    	final int marginExtra=CustomSlidDialog.dip2px(context, 10);
    	
    	/**
    	 * 每列的宽度
    	 */
    	final int itemWidth= (this.maxWidth-CustomSlidDialog.dip2px(context, 20))/HORIZONTAL_ICON_NUM;
    	/**
    	 * 排满的行数和最后一行的个数
    	 */
    	final int fullRow = this.icons.length/HORIZONTAL_ICON_NUM;
    	// E.g. 6 icons give fullRow 1, remainder 2 and totalRow 2; on a 1080 px screen at density
    	// 3, itemWidth is (1080 − 60) / 4 = 255 px.
    	final int remainder = this.icons.length%HORIZONTAL_ICON_NUM;
    	/**
    	 * 总共的行数(计算出来)
    	 */
    	final int totalRow = fullRow+(remainder>0?1:0);
    	
    	/**
    	 * 标题和按钮所占的高度
    	 */
    	int barHeight;
    	// Title and cancel button both not GONE reserves 120dp, both not VISIBLE reserves nothing,
    	// and any other mix reserves 60dp; the ok button's visibility is not considered.
    	if (llBtnVisiblityt !=View.GONE && llClVisiblityt!=View.GONE){
    		barHeight = CustomSlidDialog.dip2px(context, 120);
    	}else if( llBtnVisiblityt!=View.VISIBLE && llClVisiblityt!=View.VISIBLE){
    		barHeight = 0;
    	}else{
    		// 一个gone 一个visible
    		barHeight = CustomSlidDialog.dip2px(context, 60);
    	}
    	
    	/**
    	 * 如果p的行数小于FIT_GRIP_ROW
    	 */
    	if(totalRow > this.FIT_GRIP_ROW){
    		// More than two rows use maxHeight, half the display.
    		this.realHeight = maxHeight;
    	}else{
    		this.realHeight = CustomSlidDialog.dip2px(context, 120) + totalRow * itemWidth;
    		// Bars plus square rows plus three 5dp gaps: at density 3 with both bars and two 255
    		// px rows, 360 + 510 + 45 = 915 px.
    		this.realHeight = barHeight + totalRow * itemWidth + margin * 3;
    	}

    	/**
    	 * 排满的行,icon+text布局
    	 */
    	for (int i = 0; i < fullRow; i++) {
			
    		LinearLayout lineLaout = new LinearLayout(context);
    		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
    				LayoutParams.MATCH_PARENT, itemWidth);
    		
    		// Only the very last row gets a bottom margin; here that is the last full row when no
    		// partial row follows.
    		if(i == fullRow-1 && remainder == 0){
    			llParams.setMargins(0, margin, 0, margin);
    		}else{
    			llParams.setMargins(0, margin, 0, 0);
    		}
    		
    		lineLaout.setLayoutParams(llParams);	

			// Rows are itemWidth tall, so each cell is square; the outer columns get an extra 10dp
			// toward the screen edge.
			for (int j = 0; j < HORIZONTAL_ICON_NUM; j++) {

				 /**
				 * 页面头尾修正,最左列和最右列预留marginExtra
				 */
				LinearLayout.LayoutParams llrowParams = new LinearLayout.LayoutParams(
						itemWidth, LayoutParams.MATCH_PARENT);
				View view = inflater.inflate(R.layout.custom_slid_dialog_icon_item, null);
				if (j == 0) {
					llrowParams.setMargins(marginExtra, 0, 0, 0);
				} else if (j == HORIZONTAL_ICON_NUM-1) {
					llrowParams.setMargins(0, 0, marginExtra, 0);
				}
				view.setLayoutParams(llrowParams);
				
				// Row-major index into icons and items.
				int index = i * HORIZONTAL_ICON_NUM + j;
				String item = this.items != null ? this.items[index] : null;
				
				TextView tvText = ((TextView) view.findViewById(R.id.tv_dialog_item));
				
				if (item != null) {
					tvText.setText(item);
				}else{
					tvText.setVisibility(View.GONE);
				}
				
				this.setItemTextColor_(tvText);
				ImageView ivIcon = ((ImageView) view.findViewById(R.id.iv_dialog_item_icon));
                ivIcon.setImageResource(this.icons[index]);
                
				// The filter colour tints the icon only when it has been set.
				if (imgFilterColor != DEF_NOT_SET) {
					ivIcon.setColorFilter(imgFilterColor);
				}
				
				this.setItemButtomOnclick(view, this, item, index);

				this.setItemBackground(view);
				
                lineLaout.addView(view);
			}
    		 
			this.llVariableGroup.addView(lineLaout);
		}
    	
    	/**
    	 * 最后一行不足HORIZONTAL_ICON_NUM个的情况
    	 */
        if( remainder != 0 ){
	     // Partial last row: its cells keep itemWidth and line up from the left instead of
	     // spreading out.
	     LinearLayout lineLaout = new LinearLayout(context);
 		
	     LinearLayout.LayoutParams llParams1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemWidth);
	    llParams1.setMargins(0, margin, 0, margin);
	    lineLaout.setLayoutParams(llParams1);

	    
	         for(int j = 0; j < remainder; j++){
					LinearLayout.LayoutParams llrowParams1 = new LinearLayout.LayoutParams(itemWidth, LayoutParams.MATCH_PARENT);
				    View view1 = inflater.inflate(R.layout.custom_slid_dialog_icon_item, null);
					if(j == 0){
						llrowParams1.setMargins(marginExtra, 0, 0 ,0);
		            } else if (j == HORIZONTAL_ICON_NUM-1) {
						llrowParams1.setMargins(0, 0, 0, marginExtra);
		         	}

					view1.setLayoutParams(llrowParams1);
					int index1 = fullRow*HORIZONTAL_ICON_NUM + j;
					String item1 = this.items != null ? this.items[index1] : null;

					TextView tv1= (TextView) view1.findViewById(R.id.tv_dialog_item);
					if(item1 != null){
							tv1.setText(item1);      	  
					}else{
						tv1.setVisibility(View.GONE);
					}

					this.setItemTextColor_(tv1);
					ImageView iv1 = ((ImageView) view1.findViewById(R.id.iv_dialog_item_icon));
		    		iv1.setImageResource(this.icons[index1]);
                    if (imgFilterColor != DEF_NOT_SET) {
                        iv1.setColorFilter(imgFilterColor);
                    }
		    		this.setItemButtomOnclick(view1, this, item1, index1);
		    		lineLaout.addView(view1);
		    		this.setItemBackground(view1); 
		        }

		        this.llVariableGroup.addView(lineLaout);
        }
    
        // The window content and size are applied only after all rows exist.
        this.initWindowView(viewParent);
    }


	/**
	 * 列表模式
	 */
	private void initStripView() {
		// 参数验证类型,最大36各元素,按照条目来计算
		this.confirmParm(MAX_STRIP_ITEM);
		// The height budget allows 66dp per row, though each row is laid out 56dp tall with its
		// 5dp padding inside; e.g. at density 2, four rows give 132 × 4 = 528 px, kept because it
		// is under a 960 px cap.
		int eachItemHeight = CustomSlidDialog.dip2px(context, 56);
		int eachItemPadding = CustomSlidDialog.dip2px(context, 5);
		int realHeight = (eachItemPadding * 2 + eachItemHeight) * this.icons.length;
		if (realHeight >= maxHeight) {
			realHeight = maxHeight;
		}
		this.realHeight = realHeight;
		
		for (int i = 0; i < this.icons.length; i++) {
			RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(R.layout.custom_slid_dialog_item, null);
			LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					eachItemHeight);
			// selectIcon −1 from setStripItems never matches, so no row starts selected.
			if (i == this.selectIcon) {
				relativeLayout.setSelected(true);
			}

			relativeLayout.setPadding(eachItemPadding, eachItemPadding, eachItemPadding, eachItemPadding);

			ImageView ivIcon = ((ImageView) relativeLayout.findViewById(R.id.iv_dialog_item_icon));
			TextView tvText = ((TextView) relativeLayout.findViewById(R.id.tv_dialog_item));
			
			//设置文本位置
			this.setStripItemStyle(ivIcon, tvText);
			// 设置图标
			ivIcon.setImageResource(this.icons[i]);
			if (imgFilterColor != DEF_NOT_SET) {
				ivIcon.setColorFilter(imgFilterColor);
			}
			
			// items may be null; the text view then stays empty and only the icon shows.
			String item = this.items != null ? this.items[i] : null;
			if (item != null) {
				tvText.setText(item);
				if(this.stripTextSize!=DEF_NOT_SET){
					// setTextSize(float) reads the value as sp.
					tvText.setTextSize(stripTextSize);
				}
				if(this.textColor != DEF_NOT_SET){
					tvText.setTextColor(textColor);
				}
			}
			relativeLayout.setLayoutParams(llParams);
			this.setItemButtomOnclick(relativeLayout, this, item, i);
			this.setItemBackground(relativeLayout);
			
			this.setItemTextColor_(tvText);
			this.llVariableGroup.addView(relativeLayout);
			// A divider follows every row, the last one included.
			this.addHorizontalLine(this.llVariableGroup);
		}
		this.initWindowView(viewParent);
	}
    
    /**
     * 整个dialog
     * @param viewParent
     */
    private void initWindowView(View viewParent){ 
        // 为对话框设置内容
        this.window.setContentView(viewParent);
        // isFullWhith overrides realWidth; the height always comes from realHeight.
        WindowManager.LayoutParams wl = window.getAttributes();
		if (isFullWhith) {
			wl.width = LayoutParams.MATCH_PARENT;
		}else{
			wl.width =  realWidth;
		}
        wl.height = realHeight;
        this.window.setAttributes(wl);
    }
    

    /**
     * Receives the item text (null when no texts were given) and its array index.
     */
    public static interface  CustomSlidDialogItemOnClickListener{
    	/**
		 * 主要的回调方法
		 * 
		 * @param dialog
		 * @param item
		 * @param position
		 */
		public void  onItemClick(CustomSlidDialog dialog,String item, int position); 
    }

	/**
	 * Receives the icon resource id at the clicked index instead of the text.
	 */
	public static interface CustomSlidDialogOrderItemOnClickListener{
		/**
		 * 回调点击条目的图标资源
		 *
		 * @param dialog
		 * @param item 图标资源
		 * @param position
		 */
		public void onItemClick(CustomSlidDialog dialog, int item, int position);
	}
    

    /**
     * 创建一个编辑框
     * 
     * @param activity
     * @return
     */
    public static CustomSlidDialog editDialog(Activity activity) {
    	CustomSlidDialog dialog = new CustomSlidDialog(activity, R.style.CustomCenterDialogStyle);
    	dialog.window.setGravity(Gravity.NO_GRAVITY);
    	int padding10 = CustomSlidDialog.dip2px(activity, 10);
		int padding5 = CustomSlidDialog.dip2px(activity, 5);
		EditText editText = new EditText(activity);
		AppStyleManager.setEditTextStyle(activity, editText);
		LinearLayout.LayoutParams llParams1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				CustomSlidDialog.dip2px(activity, 48));
		LinearLayout.LayoutParams llParams2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		llParams1.setMargins(padding10, padding10, padding10, padding10);
		editText.setLayoutParams(llParams1);
		editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.font_defualt));
		editText.setSingleLine(true);
		editText.setPadding(padding10, padding5, padding5, padding5);
		// Text stays visible as typed; setHidePassword switches to masked display.
		editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);

		// The title underline is hidden for this style.
		dialog.llStatGroup.findViewById(R.id.iv_line_title).setVisibility(View.GONE);
		dialog.etSingle = editText;
		dialog.llVariableGroup.addView(editText);
        dialog.llVariableGroup.setLayoutParams(llParams2);
		// Three 56dp bands, as in msgDialog; the width stays WRAP_CONTENT.
		dialog.realHeight = CustomSlidDialog.dip2px(activity, 56) * 3;
		return dialog;
    }
    
    
    
    /**  标题
     * 星期选择dialog, 可以设置title(字体颜色 背景色) 
     * @param activity
     * @return
     */
    public static CustomSlidDialog weekSelectDialog(final Activity activity) {
    	Resources res = activity.getResources();
    	
    	final CustomSlidDialog dialog = new CustomSlidDialog(activity, R.style.CustomCenterDialogStyle);
    	// Full width at the bottom and 400dp tall; the content is supplied by the caller, e.g.
    	// through setContentView.
    	dialog.setDialogGravity(Gravity.BOTTOM, true);
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		llParams.gravity = Gravity.CENTER;
		dialog.llVariableGroup.setLayoutParams(llParams);
		dialog.realHeight = ScreenUtil.dp2px(activity, 400);
		dialog.setTitle(activity.getString(R.string.timer_week_select));
		dialog.setTitleTextColor(res.getColor(R.color.timer_edit_trans_white));
		dialog.setTitleBackgroundColor(res.getColor(R.color.timer_week_dialog_title_bg));
		// Both the title underline and the line above the buttons are hidden.
		dialog.llStatGroup.findViewById(R.id.iv_line_bottom).setVisibility(View.GONE);
		dialog.llStatGroup.findViewById(R.id.iv_line_title).setVisibility(View.GONE);
		return dialog;
    }
    
    /**
     * 默认样式的星期选择dialog
     * @param activity
     * @return
     */
    public static CustomSlidDialog weekDefaultSelectDialog(final Activity activity) {
    	// Same layout as weekSelectDialog, but with the default title colours and lines.
    	final CustomSlidDialog dialog = new CustomSlidDialog(activity, R.style.CustomCenterDialogStyle);
    	dialog.setDialogGravity(Gravity.BOTTOM, true);
	    	LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
	    			LayoutParams.MATCH_PARENT);
	    	llParams.gravity = Gravity.CENTER;
	    	dialog.llVariableGroup.setLayoutParams(llParams);
	    	dialog.realHeight = ScreenUtil.dp2px(activity, 400);
	    	dialog.setTitle(activity.getString(R.string.timer_week_select));
	    	dialog.setCancelable(false);//不可以取消
    	return dialog;
    }
    
    
	/**
	 * 设置 confirm 按钮的相关属性
	 * @param btnText  按钮的文字提示语
	 * @param color 按钮文字颜色
	 * @param l 对按钮的监听
	 */
	public void setPositiveButton(CharSequence btnText,int color,View.OnClickListener l){

    	// The divider between the two buttons appears only when the cancel button is already
    	// visible; setNegativeButton makes the matching check, so either call order ends with it
    	// shown.
    	if(llStatGroup.findViewById(R.id.custom_dialog_btn_cancle).getVisibility()==View.VISIBLE)
    		llStatGroup.findViewById(R.id.iv_line_bottom_center).setVisibility(View.VISIBLE);
		Button ok_view = (Button) llStatGroup.findViewById(R.id.custom_dialog_btn_ok);
		ok_view.setText(btnText);// 提示语
		ok_view.setTextColor(color);
		ok_view.setVisibility(View.VISIBLE);
		ok_view.setOnClickListener(l);
    }
    /**
     * Same as the overload above, but keeps the button's current text colour.
     */
    public void setPositiveButton(CharSequence btnText,View.OnClickListener l){
    	
    	if(llStatGroup.findViewById(R.id.custom_dialog_btn_cancle).getVisibility()==View.VISIBLE)
    		llStatGroup.findViewById(R.id.iv_line_bottom_center).setVisibility(View.VISIBLE);
		Button ok_view = (Button) llStatGroup.findViewById(R.id.custom_dialog_btn_ok);
		ok_view.setText(btnText);// 提示语
		ok_view.setVisibility(View.VISIBLE);
		ok_view.setOnClickListener(l);
    }
    
	/**
	 * Does not change visibility, so it can run before or after setPositiveButton.
	 */
	public void setPositiveButtonTextColor(int color) {
		Button bPosBtn = (Button) llStatGroup.findViewById(R.id.custom_dialog_btn_ok);
		bPosBtn.setTextColor(color);
	}
    
    public void setPositiveButtonBg(int resId){
		Button ok_view = (Button) llStatGroup.findViewById(R.id.custom_dialog_btn_ok);
		// The drawable is loaded from the host activity's resources.
		Resources res = context.getResources();
		ok_view.setBackground(res.getDrawable(resId));
    }
	
	/**
	 * 设置 cancel 按钮的相关属性
	 * @param btnText 按钮的提示文字
	 * @param l 对按钮的监听
	 */
	public void setNegativeButton(CharSequence btnText,View.OnClickListener l){
		if(llStatGroup.findViewById(R.id.custom_dialog_btn_ok).getVisibility()==View.VISIBLE)
    		llStatGroup.findViewById(R.id.iv_line_bottom_center).setVisibility(View.VISIBLE);
		Button cancel_view = (Button) llStatGroup.findViewById(R.id.custom_dialog_btn_cancle);
		cancel_view.setText(btnText);
		cancel_view.setVisibility(View.VISIBLE);
		cancel_view.setOnClickListener(l);
	}
	
	public void setNegativeButtonBg(int resId) {
		Button cancel_view = (Button) llStatGroup.findViewById(R.id.custom_dialog_btn_cancle);
		Resources res = context.getResources();
		cancel_view.setBackground(res.getDrawable(resId));
	}
	
	public void setNegativeButtonTextColor(int color){
    	Button bPosBtn = (Button) llStatGroup.findViewById(R.id.custom_dialog_btn_cancle);
    	bPosBtn.setTextColor(color);
	}

	/**
	 * 设置 cancel 按钮, 文字为null时隐藏按钮和上方分割线
	 * @param btnText 按钮的提示文字
	 * @param l 对按钮的监听
	 */
	public void setCancelButton(String btnText, View.OnClickListener l) {
		// Null text hides the cancel button and the line above the button bar but leaves the
		// centre divider as it is; a null listener keeps the previous one.
		Button cancel_view = (Button) llStatGroup.findViewById(R.id.custom_dialog_btn_cancle);
		View line = llStatGroup.findViewById(R.id.iv_line_bottom);
		if (btnText == null) {
			cancel_view.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		} else {
			cancel_view.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
			cancel_view.setText(btnText);
		}
		if (l != null) {
			cancel_view.setOnClickListener(l);
		}
	}


	/**
	 * Overrides the height set by a factory; for strip and grid dialogs show() recomputes
	 * realHeight, so this has no lasting effect there.
	 */
	public void setDialogRealHeight(int realHeight){
    	this.realHeight = realHeight;
    }
    
	
	/**
	 * 设置dialog 标题的字体大小 和下划线的高度
	 * @param fontSize 字体大小
	 * @param heightDp 下划线的高度
	 */
	public void setTitleSize(float fontSize,int heightDp){
		TextView bPosBtn = (TextView) llStatGroup.findViewById(R.id.custom_dialog_btn_title);
		View line = llStatGroup.findViewById(R.id.iv_line_title);
		// setTextSize(float) takes sp; heightDp is written straight into the layout height, so it
		// acts as pixels.
		bPosBtn.setTextSize(fontSize);
		LayoutParams param = line.getLayoutParams();
        param.height = heightDp;
        line.setLayoutParams(param);
	}
    
	/**
	 * 设置标题文字颜色
	 * 
	 * @param color
	 */
	public void setTitleTextColor(int color) {
		TextView bPosBtn = (TextView) llStatGroup.findViewById(R.id.custom_dialog_btn_title);
		bPosBtn.setTextColor(color);
	}

	/**
	 * 设置标题背景颜色
	 * @param color_table
	 */
	public void setTitleBackgroundColor(int color_table) {
		llStatGroup.findViewById(R.id.custom_dialog_btn_title).setBackgroundColor(color_table);
	}

	@SuppressLint("NewApi") public void setTitleBackground(Drawable drawable) {
    	// Below API 16 the older setBackgroundDrawable is used.
    	if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN){
    		llStatGroup.findViewById(R.id.custom_dialog_btn_title).setBackgroundDrawable(drawable);
    	}else{
    		llStatGroup.findViewById(R.id.custom_dialog_btn_title).setBackground(drawable);
    	}
    }

	/**
	 * Applied to the title underline only inside show(), so a change after show() needs another
	 * show().
	 */
	public void setTitleLineColor(int titleLineColor) {
		this.titleLineColor = titleLineColor;
	}

	/**
	 * 设置取消按钮的背景资源
	 * 
	 * @param resId
	 */
	public void setCancelButtonBackground(int resId) {
		llStatGroup.findViewById(R.id.custom_dialog_btn_cancle).setBackgroundResource(resId);
	}
	
	@SuppressLint("NewApi") public void setCancelButtonBackground(Drawable drawable) {
    	if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN){
    		llStatGroup.findViewById(R.id.custom_dialog_btn_cancle).setBackgroundDrawable(drawable);
    	}else{
    		llStatGroup.findViewById(R.id.custom_dialog_btn_cancle).setBackground(drawable);
    	}
	}

	public void setCancelButtonBackgroundColor(int color_table) {
		llStatGroup.findViewById(R.id.custom_dialog_btn_cancle).setBackgroundColor(color_table);
	}
    
    


	/**
	 * setLayout takes effect now, but show() later writes the width and height again from
	 * isFullWhith and realHeight; a null Boolean throws on unboxing.
	 */
	public void setDialogGravity(int gravity, Boolean isFullWhith){
    	this.window.setGravity(gravity);
    	this.window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    	this.isFullWhith = isFullWhith;
    }

	/**
	 * A 1dp vertical divider inset 12dp top and bottom, coloured with lineColor as currently set.
	 */
	private void addVerticalLine(LinearLayout ll) {
		int padding = CustomSlidDialog.dip2px(context, 12);
		View line = new View(context);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(CustomSlidDialog.dip2px(context, 1),
				LayoutParams.MATCH_PARENT);
		llp.setMargins(0, padding, 0, padding);
		line.setBackgroundColor(lineColor);
		line.setLayoutParams(llp);
		ll.addView(line);
	}

	/**
	 * A 1 px divider whose colour is fixed when it is added.
	 */
	private void addHorizontalLine(LinearLayout ll) {
		View line = new View(context);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		line.setBackgroundColor(lineColor);
		line.setLayoutParams(llp);
		ll.addView(line);
	}
    
    /**
     * This is the same line that setCancelButton hides when its text is null.
     */
    public void setButtonTopLineColor(int color){
    	View line = llStatGroup.findViewById(R.id.iv_line_bottom);
    	line.setBackgroundColor(color);
    }
    
	
	/**
	 * 设置分割线颜色, 同时设置title下划线的颜色
	 * @param color
	 */
	public void setLineColor(int color) {
		// Both values are read later: lineColor when dividers are added, titleLineColor at show().
		this.lineColor = color;
		this.titleLineColor = color;
	}
    
    /**
     * 设置图标的过滤颜色
     * @param color
     */
	public void setImageFilterColor(int color) {
		this.imgFilterColor = color;
	}
	
	/**
	 * 设置Item文本颜色
	 * @param color2
	 */
	public void setItemTextColor(int color2) {
		this.textColor = color2;
	}
	
	/**
	 * Layout resource applied as each item's background when rows are built at show(); items built
	 * earlier by a factory keep their own background.
	 */
	public void setItemClickSeletor(int resId) {
		this.itemSelector = resId;
	}
	
	public void setStripItemStyle(int style){
    	this.stripItemStyle = style;
    }
    
    /**
     * 设置button text 颜色 确定和取消都有
     * @param color
     */
    public void setButtonTextColor(int color){
    	Button okButton = (Button) llStatGroup.findViewById(R.id.custom_dialog_btn_ok);
		okButton.setTextColor(color);
		((Button) llStatGroup.findViewById(R.id.custom_dialog_btn_cancle)).setTextColor(color);
    }
    
    /**
     * 设置button text 颜色 确定和取消都有
     * @param color
     */
    public void setButtonTextColor(ColorStateList color){
		((Button) llStatGroup.findViewById(R.id.custom_dialog_btn_ok)).setTextColor(color);
		((Button) llStatGroup.findViewById(R.id.custom_dialog_btn_cancle)).setTextColor(color);
    }
    
    /**
     * 设置edit的 文本颜色
     * @param color
     */
    public void setEditTextColor(int color){
    	if(etSingle != null){
    		etSingle.setTextColor(color);
    	}
    }
    
    /**
     * 设置edit的 文本大小(sp)
     */
    public void setEditTextSize(int size){
    	if(etSingle != null){
    		etSingle.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    	}
    }
    
    
    /**
     * 设置edit的 提示文本
     * @param msg 设置edittext的提示文本
     */
    public void setEditHintText(CharSequence msg){
    	if(etSingle != null){
    		etSingle.setHint(msg);
    	}
    }
    
    /**
     * 设置edit的 文本, 并把光标移到末尾
     * @param msg 设置edittext的文本
     */
    public void setEditText(CharSequence msg){
    	if(etSingle != null){
    		etSingle.setText(msg);
    		
        	// Moves the cursor to the end; an EditText's text is an Editable, which is Spannable.
        	CharSequence text = etSingle.getText();
        	if (text instanceof Spannable) {
				Spannable spanText = (Spannable) text;
				Selection.setSelection(spanText, text.length());
			}
    	}
    }
    
    
    /**
     * 设置隐藏密码密码
     */
    public void setHidePassword(){
    	if(etSingle != null){
    		etSingle.setTransformationMethod(PasswordTransformationMethod.getInstance());       		
    	}
    }
    
    /**
     * 此时EditText
     */
    public void setEditStyle(){
		// Applies the grey edit style and attaches the newline and length watcher; each call adds
		// another watcher.
		int mColor = context.getResources().getColor(R.color.dialog_text_gray);
		this.setTitleTextColor(mColor);
    	this.setButtonTextColor(mColor);
    	this.setEditTextColor(mColor);
    	this.setEditBg(this.context.getResources().getDrawable(R.drawable.edittext_bg_gray_line));
    	this.initEditInputType();
    	this.setCancelable(true);
		this.setLineColor(mColor);
		float mTitleSize = this.context.getResources().getDimensionPixelSize(R.dimen.text_size_big);
		this.setTitleSize(ScreenUtil.px2sp(this.context, mTitleSize), 2);
    	this.setDialogBackgound(this.context.getResources().getDrawable(R.color.white));
    }
    
    public void setEditMaxLength(int length){
    	this.maxLength = length;
    }
    
    public void addEditTextWatcher(TextWatcher watcher){
    	if(etSingle != null){
    		etSingle.addTextChangedListener(watcher);
    	}
    }
    
    /**
     * 输入换行时去掉换行并收起键盘, 超出maxLength时截断
     */
    public void initEditInputType(){
    	if(etSingle != null){
    		etSingle.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					// Scans from the end and removes only the last newline, then hides the
					// keyboard; editing s notifies this watcher again, so pasted text with several
					// newlines loses one per nested call.
					int _start = s.length();
					for(int a=_start;a>0;a--){
						CharSequence substring = s.subSequence(a-1,a);
						if(substring.toString().equals("\n")){
							s.replace(a-1, a, "");
							hideSoftware(context);
							break;
						}
					}
					// E.g. with maxLength 32 and 40 characters pasted, the first 32 are kept; the
					// clear and append re-enter this method, which then finds nothing to trim.
					if(maxLength>0){
						if(s.length()>maxLength){
							CharSequence subSequence = s.subSequence(0,maxLength);
							s.clear();
							s.append(subSequence);
						}
					}
				}
			});
    	}
    }
    
    /**
     * Uses the dialog's focused view for the window token; with nothing focused the keyboard stays
     * open.
     */
    private void hideSoftware(Context context) {
		InputMethodManager m = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null){
			if(m!=null){
				m.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);   
			}
		}
	}

    
    /**
     * 设置edittext的背景
     */
    public void setEditBg(Drawable background){
    	if(etSingle != null){
    		etSingle.setBackgroundDrawable(background);
    	}
    }
    
    /**
     * 获取EditView
     *
     * @return EditView 视图
     */
    public EditText getEditView() {
		return etSingle;
	}
    
    
    /**
     * 设置EditText的输入类型
     */
    public void setEditInputType(int type){
    	if(etSingle != null){
    		etSingle.setInputType(type);
    	}
    }
	
	/**
	 * 获取EditText 中的文字
	 */
	public String getTypeString(){
		// Null for dialogs not built by editDialog.
		return etSingle!=null?etSingle.getText().toString():null;
	}
    
    /**
     *  设置msg的部分
     * @param color  设置msg的文本颜色
     */
    public void setMsgColor(int color){
    	if(tvMsg!=null){
    		tvMsg.setTextColor(color);
    	}
    }
    
	/**
	 * 设置msg 部分高
	 */
	public CustomSlidDialog setMsgHeight() {
		// tvMsg must exist, as in the message factories; returns this so calls can be chained.
		LayoutParams param = tvMsg.getLayoutParams();
		param.height = LayoutParams.WRAP_CONTENT;
		tvMsg.setLayoutParams(param);
		return this;
	}
    
    /**
     * 设置msg的部分
     * @param msg 文本信息
     */
    public void setMsg(CharSequence msg){
    	// A null message leaves the current text in place.
    	if(tvMsg!=null && msg!=null){
    		tvMsg.setText(msg);
    	}
    }
    
    /**
     * 设置msg的部分
     * @param msg 文本大小
     */
    public void setMsgSize(float msg){
    	if(tvMsg!=null){
    		tvMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, msg);
    	}
    }
    
    
    
    /**
     * 丢进去Icon和文本,之后的初始化,所需要要求:
     * @param items 图像下标文本
     * @param iconRes 图标Icon
     * @param listener 回调
     */
    public void setIconItems(String[] items, int[] iconRes, CustomSlidDialogItemOnClickListener listener) {
        // Only stores the arrays and switches to grid mode; validation (1 to 12 icons, matching
        // text count) happens at show(), which throws IllegalArgumentException on a mismatch.
        this.items = items;
        this.icons = iconRes;
        this.listener= listener;
        this.isStripItem = GRID_DIALOG;
        
    }

	public void setIconItems(String[] items, int[] iconRes, CustomSlidDialogOrderItemOnClickListener listener) {
		this.items = items;
		this.icons = iconRes;
		this.orderItemOnClickListener = listener;
		this.isStripItem = GRID_DIALOG;

	}

	/**
	 * Setting one listener type does not clear the other, and the string listener wins when both
	 * are set.
	 */
	public void setOnItemClickListener(CustomSlidDialogItemOnClickListener listener) {
		this.listener = listener;
	}

	public void setOnItemClickListener(CustomSlidDialogOrderItemOnClickListener listener) {
		this.orderItemOnClickListener = listener;
	}
	
	
	public void setStripTextSize(float textSize){
		this.stripTextSize = textSize;
	}
    
    
    /**
     * 丢进去Icon和文本,之后的初始化,所需要要求:
     * @param items 图像下标文本
     * @param iconRes 图标Icon
     * @param selectIcon 选中Icon
     * @param listener 回调
     */
    public void setSelectedStripItems(String[] items, int[] iconRes,int selectIcon, CustomSlidDialogItemOnClickListener listener) {
        // Strip mode allows 1 to 36 icons, checked at show(); selectIcon marks one row as
        // selected.
        this.items = items;
        this.icons = iconRes;
        this.selectIcon=selectIcon;
        this.listener= listener;
        this.isStripItem = STRIP_DIALOG;
        
    }
    
	public void setStripItems(String[] items, int[] iconRes, CustomSlidDialogItemOnClickListener listener) {
		this.setSelectedStripItems(items, iconRes, -1, listener);
	}

    
    public void setTitle(String title){
    	
    	TextView bPosBtn = (TextView) llStatGroup.findViewById(R.id.custom_dialog_btn_title);
    	View line = llStatGroup.findViewById(R.id.iv_line_title);
    	// Null hides the title and its underline; any text shows both again.
    	if(title == null){
    		bPosBtn.setVisibility(View.GONE);
    		line.setVisibility(View.GONE);
    	}else{
    		line.setVisibility(View.VISIBLE);
    		bPosBtn.setVisibility(View.VISIBLE);
    		bPosBtn.setText(title);    		
    	}
    }
    
    @Override
    public void setTitle(int titleId){
    	
    	TextView bPosBtn = (TextView) llStatGroup.findViewById(R.id.custom_dialog_btn_title);
    	View line = llStatGroup.findViewById(R.id.iv_line_title);
    	// Resolved through the host activity.
    	CharSequence text = context.getText(titleId);
    	if( text== null ){
    		bPosBtn.setVisibility(View.GONE);
    		line.setVisibility(View.GONE);
    	}else{
    		line.setVisibility(View.VISIBLE);
    		bPosBtn.setVisibility(View.VISIBLE);
    		bPosBtn.setText(text);    		
    	}
    }
    
    /**
     * Binds a click to the row; item_key and icon_position are fixed now, while the listeners are
     * looked up on each click.
     */
    private void setItemButtomOnclick(View button, final CustomSlidDialog dialog,
			final String item_key, final int icon_position) {
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null){
					listener.onItemClick(dialog,item_key, icon_position);
				}else if(orderItemOnClickListener != null) {
					// Index into icons when it is set, since the positions come from the same
					// array. Otherwise 0 is passed.
					orderItemOnClickListener.onItemClick(dialog,icons != null ? icons[icon_position] : 0, icon_position);
				}
			}
		});
	}

	private void setItemBackground(View view) {
		if (this.itemSelector != DEF_NOT_SET) {
			view.setBackgroundResource(this.itemSelector);
		}
	}


	/**
	 * Does nothing for the default style; otherwise it replaces the icon's layout params and sets
	 * the text gravity.
	 */
	private void setStripItemStyle(ImageView ivIcon, TextView tvText) {
		// 默认垂直居中对齐
		int gravity = Gravity.CENTER_VERTICAL;
		if (this.stripItemStyle != STRIP_STYLE_DEFAULT) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			switch (this.stripItemStyle) {
			case STRIP_STYLE_CENTER_ALIGN:
				// Centre style offsets the icon from the middle: on a 1080 px screen at density 3,
				// 540 − 264 gives a 276 px left margin, with the text 4dp to its right.
				int mScreenWidth = ScreenUtil.getScreenWidth();
				
				params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.MATCH_PARENT);
				int settignLeft = ScreenUtil.dp2px(CLibApplication.getAppContext(),88);
				params.leftMargin = mScreenWidth/2-settignLeft;
				// 文本控件调整
				RelativeLayout.LayoutParams params_text = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.MATCH_PARENT);
				params_text.addRule(RelativeLayout.RIGHT_OF, R.id.iv_dialog_item_icon);
				params_text.leftMargin = ScreenUtil.dp2px(CLibApplication.getAppContext(), 4);
				tvText.setLayoutParams(params_text);
				break;
				
			case STRIP_STYLE_JUSTIFY_ALIGN:
				params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
				params.addRule(RelativeLayout.LEFT_OF, R.id.ll_center);
				break;
				
			case STRIP_STYLE_TEXT_VERTICAL_CENTER_ALIGN:
				params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
				// 防止覆盖
				params.addRule(RelativeLayout.LEFT_OF, R.id.ll_center);
				break;
			// An unknown style value also keeps the icon left of ll_center but centres the text.
			default:
				params.addRule(RelativeLayout.LEFT_OF, R.id.ll_center);
				gravity = Gravity.CENTER;
				break;
			}
			ivIcon.setLayoutParams(params);
			tvText.setGravity(gravity);
		}
	}

	private void setItemTextColor_(TextView text) {
		if (this.textColor != DEF_NOT_SET) {
			text.setTextColor(this.textColor);
		}
	}
  
	private void setLineColor_() {
		if (this.titleLineColor != DEF_NOT_SET) {
			llStatGroup.findViewById(R.id.iv_line_title).setBackgroundColor(titleLineColor);
		}
	}

	/**
	 * items may be null; otherwise its length must equal the icon count.
	 */
	private void confirmParm(int num) {
		if (this.icons == null || this.icons.length < 1 || this.icons.length > num) {
			throw new IllegalArgumentException("数组参数错误");
		} else {
			if (this.items != null) {
				if (this.items.length != this.icons.length) {
					throw new IllegalArgumentException("icon数组长度与下标数组长度不等");
				}
			}
		}
	}
    
    @Override
    public void setContentView(View view){
    	// Clears everything, including the message, edit box or built rows, and centres the new
    	// view at full width; the window itself still receives viewParent at show().
    	llVariableGroup.removeAllViews();
    	LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
    			LayoutParams.WRAP_CONTENT);
    	llp.gravity = Gravity.CENTER;
    			view.setLayoutParams(llp);
        llVariableGroup.addView(view);
    }
    
    /**
     * Appends without clearing or changing layout params; in strip or grid mode, calling this
     * before the first show() keeps the view above the rows.
     */
    public void setContentViewOnly(View view){
    	llVariableGroup.addView(view);
    }
    
    @Override
	public void show() {
		// Content and window size are set before super.show(), so the window appears at its final
		// size.
		prepareShowRes();
		super.show();
	}
    
    @SuppressLint("NewApi") public void setDialogBackgound(Drawable bg){
    	if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN){   		
    		// Paints the outer frame behind the title, content and buttons.
    		llStatGroup.setBackgroundDrawable(bg);
    	}else{
    		llStatGroup.setBackground(bg);
    	}
    }
     
    /**
     * dp转px
     * 
     * @param context
     *            上下文
     * @param dpValue
     *            dp 值
     * @return px
     */
	public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 5dp at density 1.5 is 7.5, which becomes 8 px.
        return (int) (dpValue * scale + 0.5f);
    }

}
