package com.galmevo.rf.hutlon.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.common.ConfigUtils;

/**
 * 添加设备引导帮助类。
 */
public class GuideAddDevHelper {
	
	/**单指引类型：点击搜索指引。*/
	public static final int TYPE_SEARCH_GUIDE = 0;
	
	/**双指引类型：输入密码指引，开始配置指引。*/
	public static final int TYPE_INPUT_PWD_GUIDE = 1;
	
	/**单指引类型：点击查看SN指引。*/
	public static final int TYPE_LOOK_SN_GUIDE = 2;
	
	/**guide item type. The same as type-s up.*/
	private static final int TYPE_GUIDE_ITEM_SEARCH = 0;
	/**guide item type. The same as type-s up.*/
	private static final int TYPE_GUIDE_ITEM_INPUT_PWD = 1;
	/**guide item type. The same as type-s up.*/
	private static final int TYPE_GUIDE_ITEM_START_SEARCH = 2;
	/**guide item type. The same as type-s up.*/
	private static final int TYPE_GUIDE_ITEM_LOOK_SN = 3;
	
	/**
	 * Preference keys that record whether each guide type has been shown; one key per public
	 * TYPE_* value.
	 */
	private static final String KEY_SEARCH = "htl_guide_search"; 
	private static final String KEY_INPUT_PWD = "htl_guide_input_pwd";
	private static final String KEY_LOOK_SN = "htl_guide_look_sn";
	
	private LinearLayout mGuideItemView1 = null;
	private LinearLayout mGuideItemView2 = null;
	
	/**引导的类型。*/
	private int mGuideType = 0;
	
	/**
	 * Highlight color for the key words in the guide text, read from resources in the constructor.
	 */
	private int mOutColor = 0;
	private int mBgColor = 0;
	
	/**
	 * Positions are copied in setPosition, so later changes to the caller's Point do not move the
	 * guide.
	 */
	private Point mPoint1 = null;
	private Point mPoint2 = null;
	private int mGravity1 = Gravity.CENTER;
	private int mGravity2 = Gravity.CENTER;
	
	private WindowManager mWindowManager = null;
	private ViewGroup mViewGroup = null;
	
	private Activity mContext = null;
	
	private boolean isShowing = false;
	/* mViewGroup is in the window manager; isShowing alone can be set before show(). */
	private boolean isAdded = false;
	
	/**
	 * The type should be one of the public TYPE_* values; any other value builds no item, and
	 * getGuideShowStatu then reports it as already shown.
	 */
	public GuideAddDevHelper(Activity activity, int type) {
		this.mContext = activity;
		this.mOutColor = mContext.getResources().getColor(com.galmevo.airplug.R.color.guide_tip);
		mBgColor = Color.parseColor("#99000000");
		
		mWindowManager = mContext.getWindowManager();
		this.mGuideType = type;
	}

	/**
	 * 根据需求自行处理，需要更新pos时，先调用{@code removeview}方法,然后再add.
	 * 指引需要用到view的宽度，所以单独写个添加view的方法。
	 */
	private void addGuideView(LinearLayout linearLayout, Point pos) {
		// A null view or position is skipped, so calling setPosition before createAndInitGuideView
		// adds nothing.
		if (linearLayout == null || pos == null) return;
		
		// Measures with UNSPECIFIED to get the natural width before layout, because centring on
		// pos.x needs it.
		linearLayout.measure(
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		
		int w = linearLayout.getMeasuredWidth();
		// Centres the item on pos.x, then shifts it 10dp right; for example pos.x = 300 and width
		// 200 gives x = 200 plus 10dp.
		int x = pos.x - w / 2;
		x += ScreenUtil.dp2px(mContext, 10.0F);
		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				x,
				pos.y);
		mViewGroup.addView(linearLayout, params);
	}
	
	
	/**
	 * Builds the tip text and colors the highlighted runs; offset[0..1] and offset[2..3] bound the
	 * two highlighted segments.
	 */
	private SpannableStringBuilder getGuideText(int guideType) {
		StringBuffer sbuffer = new StringBuffer();
		// Unset offsets stay 0, so for types with a single highlight the second span check fails
		// and no span is added.
		int[] offset = new int[4];
		switch (guideType) {
		case TYPE_GUIDE_ITEM_SEARCH:
			/*tips and settings(such as color) for text*/
			sbuffer.append(mContext.getString(com.galmevo.airplug.R.string.htl_guide_search_click));
			offset[0] = sbuffer.length();
			sbuffer.append(mContext.getString(com.galmevo.airplug.R.string.connect_socket));
			offset[1] = sbuffer.length();
			
			sbuffer.append("\n").append(mContext.getString(com.galmevo.airplug.R.string.htl_guide_search_follow_me));
			offset[2] = sbuffer.length();
			sbuffer.append(mContext.getString(com.galmevo.airplug.R.string.phone_adddevice_title));
			offset[3] = sbuffer.length();
			sbuffer.append(mContext.getString(com.galmevo.airplug.R.string.htl_guide_oh));
			break;
			
		case TYPE_GUIDE_ITEM_INPUT_PWD:
			sbuffer.append(mContext.getString(com.galmevo.airplug.R.string.htl_guide_input_pwd_click));
			offset[0] = sbuffer.length();
			sbuffer.append(mContext.getString(com.galmevo.airplug.R.string.input_wifi_pwd));
			offset[1] = sbuffer.length();
			break;
			
		case TYPE_GUIDE_ITEM_START_SEARCH:
			sbuffer.append(mContext.getString(com.galmevo.airplug.R.string.htl_guide_input_start_search_click));
			offset[0] = sbuffer.length();
			sbuffer.append(mContext.getString(com.galmevo.airplug.R.string.config_begin));
			offset[1] = sbuffer.length();
			sbuffer.append(mContext.getString(com.galmevo.airplug.R.string.htl_guide_oh));
			break;
			
		case TYPE_GUIDE_ITEM_LOOK_SN:
			sbuffer.append(mContext.getString(com.galmevo.airplug.R.string.htl_guide_look_sn_watch));
			offset[0] = sbuffer.length();
			sbuffer.append(mContext.getString(com.galmevo.airplug.R.string.device_sn));
			offset[1] = sbuffer.length();
			sbuffer.append("\n").append(mContext.getString(com.galmevo.airplug.R.string.htl_guide_look_sn_click));
			break;
		default:
			break;
		}
		
		SpannableStringBuilder builder = new SpannableStringBuilder(sbuffer);
		// A span is added only when the run is longer than one character, so an empty or
		// one-character resource gets no color.
		if (offset[1] > offset[0] + 1)
			builder.setSpan(new ForegroundColorSpan(mOutColor), offset[0], offset[1], 
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		if (offset[3] > offset[2] + 1)
			builder.setSpan(new ForegroundColorSpan(mOutColor), offset[2], offset[3], 
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		return builder;
	}
	
	/**
	 * use type to init the guide item text.
	 * us mGuideType var.
	 */
	private void initGuideItem() {
		
		// Creates views for mGuideType; only TYPE_INPUT_PWD_GUIDE creates the second item, so
		// mGuideItemView2 stays null for the other types.
		switch (mGuideType) {
		case TYPE_SEARCH_GUIDE:
			mGuideItemView1 = (LinearLayout)View.inflate(mContext, 
					com.galmevo.airplug.R.layout.item_guide_add_device, null);
			ImageView imgV_guide_icon = (ImageView) 
					mGuideItemView1.findViewById(com.galmevo.airplug.R.id.imgV_guide_icon);
			TextView guide_txt = (TextView) 
					mGuideItemView1.findViewById(com.galmevo.airplug.R.id.txt_guide_tips);
			
			imgV_guide_icon.setImageResource(com.galmevo.airplug.R.drawable.ic_htl_left_finger);
			guide_txt.setText(getGuideText(TYPE_GUIDE_ITEM_SEARCH));
			// The gravity is applied here, so setGravity must be called before
			// createAndInitGuideView to take effect.
			mGuideItemView1.setGravity(mGravity1);
			break;

		case TYPE_INPUT_PWD_GUIDE:
			/*first init the first guide item view.*/
			mGuideItemView1 = (LinearLayout)View.inflate(mContext, 
					com.galmevo.airplug.R.layout.item_guide_add_device, null);
			imgV_guide_icon = (ImageView) 
					mGuideItemView1.findViewById(com.galmevo.airplug.R.id.imgV_guide_icon);
			guide_txt = (TextView) 
					mGuideItemView1.findViewById(com.galmevo.airplug.R.id.txt_guide_tips);
			
			imgV_guide_icon.setImageResource(com.galmevo.airplug.R.drawable.ic_htl_left_finger);
			guide_txt.setText(getGuideText(TYPE_GUIDE_ITEM_INPUT_PWD));
			mGuideItemView1.setGravity(mGravity1);
			
			/*init the second guide item view.*/
			mGuideItemView2 = (LinearLayout)View.inflate(mContext, 
					com.galmevo.airplug.R.layout.item_guide_add_device, null);
			imgV_guide_icon = (ImageView) 
					mGuideItemView2.findViewById(com.galmevo.airplug.R.id.imgV_guide_icon);
			guide_txt = (TextView) 
					mGuideItemView2.findViewById(com.galmevo.airplug.R.id.txt_guide_tips);
			
			imgV_guide_icon.setImageResource(com.galmevo.airplug.R.drawable.ic_htl_down_arrow);
			guide_txt.setText(getGuideText(TYPE_GUIDE_ITEM_START_SEARCH));
			mGuideItemView2.setGravity(mGravity2);
			break;
			
		case TYPE_LOOK_SN_GUIDE:
			/*first init the first guide item view.*/
			mGuideItemView1 = (LinearLayout)View.inflate(mContext, 
					com.galmevo.airplug.R.layout.item_guide_add_device, null);
			imgV_guide_icon = (ImageView) 
					mGuideItemView1.findViewById(com.galmevo.airplug.R.id.imgV_guide_icon);
			guide_txt = (TextView) 
					mGuideItemView1.findViewById(com.galmevo.airplug.R.id.txt_guide_tips);
			
			imgV_guide_icon.setImageResource(com.galmevo.airplug.R.drawable.ic_htl_right_finger);
			guide_txt.setText(getGuideText(TYPE_GUIDE_ITEM_LOOK_SN));
			mGuideItemView1.setGravity(mGravity1);
			break;

		default:
			break;
		}
	}

	/**
	 * Full-screen translucent backdrop; AbsoluteLayout lets addGuideView place items at exact x
	 * and y.
	 */
	private void initViewGroup() {
		AbsoluteLayout absoluteLayout = new AbsoluteLayout(mContext);
		absoluteLayout.setBackgroundColor(mBgColor);
		mViewGroup = absoluteLayout;	
	}
	
	/**
	 * Persists the shown flag so that createAndInitGuideView builds nothing on later runs.
	 */
	private void setGuideShowedStatu() {
		switch (this.mGuideType) {
		case TYPE_SEARCH_GUIDE:
			ConfigUtils.save(KEY_SEARCH, true);
			break;
		case TYPE_INPUT_PWD_GUIDE:
			ConfigUtils.save(KEY_INPUT_PWD, true);
			break;
		case TYPE_LOOK_SN_GUIDE:
			ConfigUtils.save(KEY_LOOK_SN, true);
			break;
			
		default:
			break;
		}
	}
	
	/**
	 *  init view data and ui. 
	 */
	public void createAndInitGuideView() {
		// Once shown, no views are built and show() returns early because mGuideItemView1 stays
		// null.
		if (getGuideShowStatu()) {
			// 显示过了
			return;
		} else {
			initViewGroup();
			initGuideItem();
		}
	}

	public void dismiss() {
		// The isShowing guard keeps removeView from being called for a view that is not attached.
		if (mWindowManager != null && mViewGroup != null && isShowing) {
			mWindowManager.removeView(mViewGroup);
			isAdded = false;
			isShowing = false;
		}
	}

	/**
	 * 获得是否显示过的状态。
	 * @return true 显示过，反之没有.
	 */
    public boolean getGuideShowStatu() {
		// The default of true makes an unknown type count as already shown.
		boolean b = true;
		switch (mGuideType) {
		case TYPE_SEARCH_GUIDE:
			b = ConfigUtils.take(KEY_SEARCH, false);
			break;
		case TYPE_INPUT_PWD_GUIDE:
			b = ConfigUtils.take(KEY_INPUT_PWD, false);
			break;
		case TYPE_LOOK_SN_GUIDE:
			b = ConfigUtils.take(KEY_LOOK_SN, false);
			break;

		default:
			break;
		}
		
		return b;
	}

	/* get: state for isShowing. */
	public boolean isShowing() {
		return isShowing;
	}
	/**
	 * set item view's gravity, need called before {@linkplain #createAndInitGuideView()}.
	 * default is center.
	 * <p> gravity, like 'left | bottom'</p>
	 * @param gravity1 item1's gravity.
	 * @param gravity2 item2's gravity.
	 */
	public void setGravity(int gravity1, int gravity2) {
		// Zero or negative values keep the current gravity, which starts as CENTER.
		if (gravity1 > 0)
			this.mGravity1 = gravity1;
		if (gravity2 > 0)
			this.mGravity2 = gravity2;
	}

	/**
	 * 如果使用double的指引，请第二个position必须指定。
	 * @param pos1 第一个指引item的位置。必须不能为null。
	 * @param pos2 第二个指引item的位置。
	 */
	public void setPosition(@NonNull Point pos1, Point pos2) {
		/*remove view, if not null, then update the position.*/
		if (pos1 != null) {
			// An existing item is detached before it is re-added, since a view cannot be added to
			// a parent twice.
			mPoint1 = new Point(pos1);
			if (mGuideItemView1 != null)
				mViewGroup.removeView(mGuideItemView1);
			/*try to set position.*/
			addGuideView(mGuideItemView1, mPoint1);
		}
		if (pos2 != null) {
			mPoint2 = new Point(pos2);
			if (mGuideItemView2 != null)
				mViewGroup.removeView(mGuideItemView2);
			addGuideView(mGuideItemView2, mPoint2);
		}
	}
	/**
	 * set the showing statu for the guide item.
	 */
	public void setShowingStatu(boolean b) {
		// This only changes the flag; it does not add or remove the window, so dismiss() relies
		// on it being accurate (show() tells add from update by isAdded).
		this.isShowing = b;
	}

	/**
	 * Works like {@link #show(Runnable)}, but the r is null.
	 */
	public void show() {
		show(null);
	}

	/**
	 * Show the guide view.
	 * if you want update the position, need call {@linkplain #setPosition(Point, Point)} first.
	 * @param r Runnable posted after the user touches the guide item and the view is dismissed.
	 */
	public void show(final Runnable r) {
		/*view might be null or not really inited.*/
		if (mGuideItemView1 == null || mViewGroup == null) return;
		
		/*init the window view params.*/
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// A sub-panel window sits above the activity window and needs no special permission; the
		// size is set to the full screen.
		params.type = WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL;
		params.format = PixelFormat.RGBA_8888;
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.width = ScreenUtil.getScreenWidth(mContext);
		params.height = ScreenUtil.getScreenHeight(mContext);
		
		/*set touch listener to the view, remove the view if user click it.*/
		mGuideItemView1.setOnTouchListener(
				new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The guide closes and is marked shown only on finger lift, so an interrupted
				// gesture leaves it visible.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					dismiss();
					
					if (r != null) {
						// The callback is posted rather than run directly, so it runs after the
						// current touch dispatch finishes.
						mViewGroup.post(r);
					}
					setGuideShowedStatu();
				}
				return true;
			}
		});
		
		// The backdrop consumes every touch, so the screen beneath is blocked until the guide item
		// is tapped.
		mViewGroup.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		if (isAdded) {
			mWindowManager.updateViewLayout(mViewGroup, params);
		} else {
			mWindowManager.addView(mViewGroup, params);
			isAdded = true;
		}
		isShowing = true;
	}
	
}
