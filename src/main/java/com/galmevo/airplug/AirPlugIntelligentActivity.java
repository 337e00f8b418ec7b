/*
 * Shows and edits the smart features of one air-conditioner plug: smart power on/off, smart sleep,
 * LED mode, child lock, LED colour, temperature control, temperature curve and push notices.
 * onCreate reads the device handle, maps mode indices to their rows and loads the colour arrays.
 * onStart, onResume and library callbacks then run refreshData, which looks up the user and
 * device, caches the airPlug, and sets checkboxes, selected rows and which sections are visible.
 * Click handlers send commands through AirPlug or CLib; on RS_OK most of them also update the
 * cached airPlug fields so the next refresh agrees with the screen.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.AcTempCtrl;
import com.ixnezo.clib.AcTempCurve;
import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.CellIdInfoService;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The maps below use boxed Integer and Byte keys, so the lint advice to use SparseArray is
 * suppressed.
 */
@SuppressLint("UseSparseArrays")
public class AirPlugIntelligentActivity extends BaseActivity
{
	private Bundle Extras;
	/**
	 * Handle read from the "handle" extra, 0 when absent; it drives every user and device lookup
	 * and is passed on to the timer, colour, thermostat and curve screens.
	 */
	private int handle;
	private UserInfo user;
	private View view_tempecurve;
	private View view_smarttempe_layout;
	
	private TextView txtIntellOpen;
	private TextView txtIntellSleep;
	private TextView smartTempeSatus;
	private CheckBox intell_close;
	private CheckBox intell_sleep;
	private CheckBox intell_open;
	private CheckBox intell_tempe;
	private CheckBox intell_tempe_curve;
	private CheckBox cbPushNotice;
	private LinearLayout linPushNotice;
	
	
	private TextView textvTimer;
	private ImageView img_close, img_tempe, img_tempe_curve, img_sleep, img_led, img_timer, img_childlock;
	private DevInfo dev;
	/**
	 * airPlug of the device from the last refreshData; it stays null until a lookup succeeds, and
	 * the click handlers test it before sending commands.
	 */
	private AirPlug aplug;
	private View view_childlock_bottom;
	private View view_tempercurve_bottom;
	private AcTempCtrl acTempCtrl;
	private LinearLayout ledmodelayout; 
	/**
	 * Local copy of acTempCtrl.enable; setIntell flips it and writes it back before sending the
	 * temperature-control command.
	 */
	private boolean intell_temp_enable;
	
	private ImageView ledControlImg, ledModeImgOn, ledModeImgOff, ledModeImgSmart;
	private TextView  ledModeItemOn, ledModeItemOff, ledModeItemSmart;
	private TextView  ledmodeSelectVal;
	
	/**
	 * LED mode index (0 off, 1 on, 2 smart) to its label; changeLedModeImgStyle copies the
	 * matching label into ledmodeSelectVal.
	 */
	private Map<Integer,TextView> ledModeItemTxtMap = new HashMap<Integer,TextView>(); 
	private Map<Integer,ImageView> ledModeItemImgMap = new HashMap<Integer,ImageView>();
	/**
	 * Child-lock value (0 off, 1 all, 2 power) to its label and check image, used the same way as
	 * the LED mode maps.
	 */
	private Map<Byte,TextView> childlockItemTxtMap = new HashMap<Byte,TextView>(); 
	private Map<Byte,ImageView> childlockItemImgMap = new HashMap<Byte,ImageView>();
	
	private LinearLayout childlocklayout;
	private ImageView childlockControlImg, childlockImgOff, childlockImgAll, childlockImgPower;
	private TextView  childlockItemOff, childlockItemAll, childlockItemPower;
	private TextView  childlockSelectVal;
	private View lil_smart_power_on;
	private View rel_childlock;
	
	private ListView lvColorSet;
	private LedColorSetAdapter ledColorSetAdapter;
	/**
	 * One map per colour row with keys "colorInt", "colorStr" and "selected"; refreshListData
	 * rebuilds it and the adapter reads "selected" as a Boolean.
	 */
	private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>(8); // 列表相关数据
	private int[] colorArray; //颜色数组
	private String[] colorStringArray; //颜色字符串数组
	private TextView tvCurrentColor; // 当前颜色
	private View vLedSetContariner; // 设置 led颜色的容器
	
	@Override
	public void CallbackHandler(int event, int objHandle, int errNo) {
		super.CallbackHandler(event, objHandle, errNo);
		
		switch (event){
		case CLib.UE_LOGOUT:
		case CLib.UE_LOGIN_OFFLINE:
		case CLib.UE_LOGIN_ONLINE:
		case CLib.UE_LOGIN_ERROR: 
			refreshData();
			checkStatus(event, this.handle, dev);
			break;
		case CLib.SAE_AIR_CTRL_FAILED:
		case CLib.SAE_CTRL_LED_FAILED:
		case CLib.SAE_CTRL_LED_COLOR_FAILED:
			AlertToast.showAlert(getBaseContext(),getString(R.string.v3_board_control_unsuccessfully)); 
			break;
		case CLib.UE_INFO_MODIFY:
		case CLib.SAE_INFO_MODIFY:
			refreshData();
			refreshListview();
			checkStatus(event, this.handle, dev);
			break;
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.air_plug_intell);
		setTitleVisibility(false);
		setStatusErrFullScreenEnabled(true);
		// The maps are filled after setContentView so they hold the row views found there, not
		// nulls.
		ledModeItemTxtMap.put(0,ledModeItemOff);
		ledModeItemTxtMap.put(1,ledModeItemOn);
		ledModeItemTxtMap.put(2,ledModeItemSmart);
		ledModeItemImgMap.put(0,ledModeImgOff);
		ledModeItemImgMap.put(1,ledModeImgOn);
		ledModeItemImgMap.put(2,ledModeImgSmart);
		
		childlockItemTxtMap.put((byte) 0,childlockItemOff);
		childlockItemTxtMap.put((byte) 1,childlockItemAll);
		childlockItemTxtMap.put((byte) 2,childlockItemPower);
		childlockItemImgMap.put((byte) 0,childlockImgOff);
		childlockItemImgMap.put((byte) 1,childlockImgAll);
		childlockItemImgMap.put((byte) 2,childlockImgPower);
		
		// Key "handle" matches what onClickLedColorSet and onClickAplugTimer put in the bundles
		// they send.
		Extras = this.getIntent().getExtras(); 
		if (Extras != null) 
			handle = Extras.getInt("handle",0);
		
		// Needs lvColorSet to be assigned already, since initColorList sets its adapter.
		initColorList();
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each collection is cleared and nulled once; the null checks guard against running this
		// twice.
		if(mData != null){
			mData.clear();
			mData = null;
		}
		
		if(ledModeItemImgMap != null) {
			ledModeItemImgMap.clear();
			ledModeItemImgMap = null;
		}
		
		if(ledModeItemTxtMap != null) {
			ledModeItemTxtMap.clear();
			ledModeItemTxtMap = null;
		}
	}
	
	/**
	 * True when the plug reports LED colour support and at least one of led_color_on and
	 * led_color_off is a valid index; with 8 colours, on=9 and off=2 gives true, while on=9 and
	 * off=-1 gives false.
	 */
	private boolean isSupportLedColor(){
		boolean isSupport=false;
		
		isSupport = (aplug != null);
		isSupport &= aplug.is_support_led_color;
		
		// 开、关两种颜色至少有一个在颜色数组范围内
		boolean onValid = aplug.led_color_on >= 0 && aplug.led_color_on < colorArray.length;
		boolean offValid = aplug.led_color_off >= 0 && aplug.led_color_off < colorArray.length;
		
		return isSupport && (onValid || offValid);
	}
	
	/**
	 * True only when an airPlug is cached and it reports temperature-curve support; refreshData
	 * uses it to show or hide the curve row.
	 */
	private boolean isSupportTemperCurve(){
		boolean isSupport=false;
		
		isSupport = (aplug != null);
		isSupport = isSupport && aplug.is_support_temp_curve;
		
		return isSupport;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		refreshData();
		// Event 0 is passed because this check is not tied to any library event.
		checkStatus(0, handle, dev);
		
	}
	
	// 读取列表数据
	private void refreshListData(){
		
		// Works out the selected index first, then rebuilds one row per colour with only that row
		// marked selected.
		int checkedPosition = getColorArrayPosition();
				mData.clear();
				
				for(int i=0; i<colorArray.length; i++){
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("colorInt", colorArray[i]);
					map.put("colorStr", colorStringArray[i]);
					if(i == checkedPosition){
						map.put("selected", true);
					}else{
						map.put("selected", false);
					}
					
					mData.add(map);
				}
	}
	
	
	// 当前选中的颜色位置, 其中 0 为底色
	private int getColorArrayPosition(){
		// Index 0 is the default entry, returned unless colour is supported and the on and off
		// colours match; for example on=off=3 with 8 colours gives 3, and on=off=0 gives 0.
		int checkedPosition = 0;
			if(isSupportLedColor() && aplug.led_color_on == aplug.led_color_off){
				if(aplug.led_color_on > 0 && aplug.led_color_on < colorArray.length ){
					checkedPosition = aplug.led_color_on;
				}else{
					if(aplug.led_color_off > 0 && aplug.led_color_off < colorArray.length ){
						checkedPosition = aplug.led_color_off;
					}
				}
			}
		
		return checkedPosition;
	}
	
	private void refreshListview() {
	}
	
	
	/**
	 * Holds one inflated colour row and its child views, stored as the row's tag so recycled rows
	 * skip findViewById.
	 */
	private class ColorListHolder{
		private View bar;
		private ImageView img_color;
		private TextView tv_desc;
		private View view_selected;
		
		
		public ColorListHolder(LayoutInflater inflater,ViewGroup parent) {
			// With a null parent, inflate returns the inflated root itself, so bar is the row
			// view.
			bar = inflater.inflate(R.layout.air_plug_set_led_color_list_item, parent);
			img_color = (ImageView)bar.findViewById(R.id.img_led_color);	
			tv_desc = (TextView)bar.findViewById(R.id.tv_led_color);	
			view_selected = bar.findViewById(R.id.img_color_selected);	
		}
		
	}
	
	/**
	 * 列表adapter
	 */
	public class LedColorSetAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Row count follows mData, so the list stays empty until refreshListData fills it.
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ColorListHolder holder;
			LayoutInflater inflater = getLayoutInflater();
			
			if (convertView != null) {
				// A recycled row always carries a holder, because new rows get their holder set as
				// tag below.
				holder = (ColorListHolder)convertView.getTag();
			}else{
				holder = new ColorListHolder(inflater,null);
				holder.bar.setTag(holder);
				convertView = holder.bar;
			}
			
			// Row 0 shows the default label and a fixed drawable instead of colorArray[0].
			if(position == 0){
				holder.tv_desc.setText(R.string.v3_led_color_default);
				holder.img_color.setImageResource(R.drawable.air_plug_led_default_color_bw);
			}else{
				holder.tv_desc.setText(colorStringArray[position]);
				holder.img_color.setImageDrawable(new ColorDrawable(colorArray[position]));
			}
			
			if((Boolean)mData.get(position).get("selected")){
				holder.view_selected.setVisibility(View.VISIBLE);
			}else{
				holder.view_selected.setVisibility(View.GONE);
			}
			
			// A new listener is set on each bind so it captures this row's position.
			holder.bar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(aplug != null){
						// The same index is sent as both the on and the off colour; only after
						// RS_OK is the cache updated, the screen refreshed and the current colour
						// label set.
						int ret = aplug.SaAirSetLedColor(position, position);
						if(ret!=CLib.RS_OK){
							CLib.showRSErro(AirPlugIntelligentActivity.this, ret);
						}else{
							aplug.led_color_on = aplug.led_color_off = position;
							refreshData();
							refreshListview();
							tvCurrentColor.setText(colorStringArray[position]);
						}
					}
					// The list closes after any tap, whether or not the command succeeded.
					lvColorSet.setVisibility(View.GONE);
				}
			});
			
			return convertView;
		}

	}
	
	public void initColorList(){
		
		// colorArray and colorStringArray are indexed together, so both resources must have the
		// same length and order.
		colorArray = getResources().getIntArray(R.array.arr_led_color);
		colorStringArray = getResources().getStringArray(R.array.led_color_items);
		
		
		ledColorSetAdapter = new LedColorSetAdapter();
		lvColorSet.setAdapter(ledColorSetAdapter);
	}
	
	
	@Override
	protected void initSubView() {
		
		super.initSubView();
		lil_smart_power_on = findViewById(R.id.lil_smart_power_on);
		
		img_close = (ImageView)findViewById(R.id.img_close);
		
		img_sleep = (ImageView)findViewById(R.id.img_sleep);
		img_tempe = (ImageView)findViewById(R.id.img_tempe);
		img_tempe_curve = (ImageView)findViewById(R.id.img_tempe_curve);
		img_led = (ImageView)findViewById(R.id.img_led);
		img_timer = (ImageView)findViewById(R.id.img_aplug_timer);
		img_childlock = (ImageView)findViewById(R.id.img_childlock);
		
		rel_childlock = findViewById(R.id.rel_childlock_title);
		view_childlock_bottom = findViewById(R.id.view_childlock_bottom);
		childlocklayout=(LinearLayout)findViewById(R.id.lin_childlock_list);
		childlockImgOff=(ImageView)findViewById(R.id.img_air_led_childlock_off);
		childlockImgAll=(ImageView)findViewById(R.id.img_air_led_childlock_all);
		childlockImgPower=(ImageView)findViewById(R.id.img_air_led_childlock_power);
		childlockItemOff=(TextView)findViewById(R.id.view_air_childlock_mode_off);
		childlockItemAll=(TextView)findViewById(R.id.view_air_led_mode_all);
		childlockItemPower=(TextView)findViewById(R.id.view_air_childlock_mode_power);		
		
		ledmodelayout=(LinearLayout)findViewById(R.id.linearlayout_ledmode_list);
		ledModeImgOn=(ImageView)findViewById(R.id.img_air_led_mode_on);
		ledModeImgOff=(ImageView)findViewById(R.id.img_air_led_mode_off);
		ledModeImgSmart=(ImageView)findViewById(R.id.img_air_led_mode_smart);
		ledModeItemOn=(TextView)findViewById(R.id.view_air_led_mode_on);
		ledModeItemOff=(TextView)findViewById(R.id.view_air_led_mode_off);
		ledModeItemSmart=(TextView)findViewById(R.id.view_air_led_mode_smart);
		childlockSelectVal=(TextView)findViewById(R.id.view_air_childlock_mode_val);
		ledmodeSelectVal=(TextView)findViewById(R.id.view_air_led_mode_val);
		
		lvColorSet = (ListView) findViewById(R.id.lv_color_list);
		tvCurrentColor = (TextView) findViewById(R.id.tv_current_color);
		vLedSetContariner = findViewById(R.id.ll_set_led_color);
	
		intell_close = (CheckBox) this.findViewById(R.id.checkbox_intell_close);
		intell_sleep = (CheckBox) this.findViewById(R.id.checkbox_intell_sleep);
		intell_open = (CheckBox) this.findViewById(R.id.checkbox_intell_open);
		intell_tempe_curve = (CheckBox) this.findViewById(R.id.checkbox_intell_tempe_curve);
		intell_tempe = (CheckBox) this.findViewById(R.id.checkbox_intell_tempe);
		
	    textvTimer=(TextView)findViewById(R.id.tv_current_time);
	    txtIntellOpen = (TextView)findViewById(R.id.txt_intell_open);
	    txtIntellSleep = (TextView)findViewById(R.id.txt_intell_sleep);
	    smartTempeSatus = (TextView)findViewById(R.id.txt_smart_tempe_satus);
	    ledControlImg = (ImageView)findViewById(R.id.view_air_led_mode_btn);
	    childlockControlImg = (ImageView)findViewById(R.id.view_air_childlock_mode_btn);
		
		View linearLayout_ledmode_title = findViewById(R.id.linearlayout_ledmode_title);
		View linearLayout_ledmode_item1 = findViewById(R.id.linearlayout_ledmode_item1);
		View linearLayout_ledmode_item2 = findViewById(R.id.linearlayout_ledmode_item2);
		View linearLayout_ledmode_item3 = findViewById(R.id.linearlayout_ledmode_item3);
		View rel_timer = findViewById(R.id.rel_set_aplug_timer);
		View linearlayout_smarttempe_title = findViewById(R.id.linearlayout_smarttempe_title);
		view_tempecurve = findViewById(R.id.linearlayout_tempecurve_title);
		view_tempercurve_bottom = findViewById(R.id.view_tempercurve_bottom);
		view_tempecurve = findViewById(R.id.linearlayout_tempecurve_title);
		view_smarttempe_layout = findViewById(R.id.linearlayout_smarttempe);
		linPushNotice = (LinearLayout)findViewById(R.id.lil_push_notification);
		cbPushNotice = (CheckBox)this.findViewById(R.id.checkbox_intell_notice);
		
		AppStyleManager.setClickWhiteSelectorStyle(this, linearLayout_ledmode_title);
		AppStyleManager.setClickWhiteSelectorStyle(this, linearLayout_ledmode_item1);
		AppStyleManager.setClickWhiteSelectorStyle(this, linearLayout_ledmode_item2);
		AppStyleManager.setClickWhiteSelectorStyle(this, linearLayout_ledmode_item3);
		AppStyleManager.setClickWhiteSelectorStyle(this, vLedSetContariner);
		AppStyleManager.setClickWhiteSelectorStyle(this, rel_timer);
		AppStyleManager.setClickWhiteSelectorStyle(this, linearlayout_smarttempe_title);
		AppStyleManager.setClickWhiteSelectorStyle(this, view_tempecurve);
		AppStyleManager.setClickWhiteSelectorStyle(this, rel_childlock);
		
		// main_color is applied to every feature icon and LED check image to tint them to the app
		// theme.
		img_close.setColorFilter(main_color);
		img_sleep.setColorFilter(main_color);
		img_tempe.setColorFilter(main_color);
		img_tempe_curve.setColorFilter(main_color);
		img_led.setColorFilter(main_color);
		img_timer.setColorFilter(main_color);
		ledModeImgOn.setColorFilter(main_color);
		ledModeImgOff.setColorFilter(main_color);
		ledModeImgSmart.setColorFilter(main_color);
		
		img_childlock.setColorFilter(main_color);
		
		// Tapping the error-status bar closes this screen.
		setErrStausClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AirPlugIntelligentActivity.this.finish();
				
			}
		});
		
		// When the web help pages are off, the four help links are hidden.
		if(!Config.getInstance(this).is_support_show_airplug_webview){
			findViewById(R.id.txt_intell_smart_temp).setVisibility(View.GONE);
			findViewById(R.id.txt_intell_temp_curve).setVisibility(View.GONE);
			findViewById(R.id.txt_intell_open).setVisibility(View.GONE);
			findViewById(R.id.txt_intell_sleep).setVisibility(View.GONE);
		}
		
		if(!Config.getInstance(this).is_support_gohome){
			lil_smart_power_on.setVisibility(View.GONE);
		}
		
		// These views send their clicks to baseViewOnClickListerCallBack, which picks the action
		// by view id.
		setSubViewOnClickListener(txtIntellOpen);
		setSubViewOnClickListener(txtIntellSleep);
		setSubViewOnClickListener(findViewById(R.id.txt_intell_smart_temp));
		setSubViewOnClickListener(findViewById(R.id.txt_intell_temp_curve));
		setSubViewOnClickListener(view_tempecurve);
		setSubViewOnClickListener(cbPushNotice);
	}

	
	@Override
	protected void onStart() {
		super.onStart();
		refreshData();
	}
	@Override
	protected void onStop() {
		super.onStop();
		
	}
	
	
	/**
	 * Shows the check image only on the row whose key equals mode and copies that row's label into
	 * the summary; other images become INVISIBLE so the rows keep their size. A mode outside 0–2
	 * hides all checks and leaves the summary text as it was.
	 */
	public void changeLedModeImgStyle(int mode, boolean isOnClickEvent)
	{
		Iterator<Map.Entry<Integer, TextView>> iter=ledModeItemTxtMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<Integer, TextView> entry = (Map.Entry<Integer, TextView>) iter.next();
			int key = entry.getKey();
			TextView value =entry.getValue();
			String txtval = (String)value.getText();
			if(key == mode)
			{
				ImageView image = ledModeItemImgMap.get(key);
				image.setVisibility(View.VISIBLE);
				ledmodeSelectVal.setText(txtval);
			}
			else
			{
				ImageView image = ledModeItemImgMap.get(key);
				image.setVisibility(View.INVISIBLE);
			}
		}
		// Only user taps collapse the list; refreshData passes false so the list stays as it is.
		if(isOnClickEvent) {
			ChangeLedModeList();
		}
	}
	
	public void changeLedModeItem(int mode)
	{
		// The screen shows the new mode before the command is sent; on failure an error is shown,
		// and the next refreshData redraws from device state.
		changeLedModeImgStyle(mode, true);
		if (dev != null && dev.airPlug != null)
		{
			int ret = dev.airPlug.SaAirCtrlLedPower(mode);
			if(ret!=CLib.RS_OK) {
				CLib.showRSErro(this.getBaseContext(), ret);
			}
		}
	}
	
	private void ChangeLedModeList()
	{
		// Toggles the LED mode list. Collapsing restores the expand arrow with no margin;
		// expanding swaps in the down arrow, hides the colour list and adds a 4dp left margin.
		if (ledmodelayout.getVisibility()==View.VISIBLE) {
			ledmodelayout.setVisibility(View.GONE);
			ledControlImg.setImageDrawable(getResources().getDrawable(R.drawable.air_plug_led_expland));
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)ledControlImg.getLayoutParams();
			layoutParams.leftMargin = 0;
			ledControlImg.setLayoutParams(layoutParams);
		}
		else {
			ledmodelayout.setVisibility(View.VISIBLE);
			ledControlImg.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down));
			lvColorSet.setVisibility(View.GONE);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)ledControlImg.getLayoutParams();
			layoutParams.leftMargin = ScreenUtil.dp2px(this,4.0F);
			ledControlImg.setLayoutParams(layoutParams);
		}
	}
	
	
	public void ChangeLedModeItemOff(View view)
	{
		changeLedModeItem(0);
	}
	
	public void ChangeLedModeItemOn(View view)
	{
		changeLedModeItem(1);
	}
	
	public void ChangeLedModeItemSmart(View view)
	{
		changeLedModeItem(2);
	}
	
	/**
	 * Same as changeLedModeImgStyle, but for the child-lock rows; the byte keys are unboxed before
	 * comparing with mode.
	 */
	public void changeChildLockImgStyle(byte mode, boolean isOnClickEvent)
	{
		Iterator<Map.Entry<Byte, TextView>> iter=childlockItemTxtMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<Byte, TextView> entry = (Map.Entry<Byte, TextView>) iter.next();
			byte key = entry.getKey();
			TextView value =entry.getValue();
			String txtval = (String)value.getText();
			if(key == mode)
			{
				ImageView image = childlockItemImgMap.get(key);
				image.setVisibility(View.VISIBLE);
				childlockSelectVal.setText(txtval);
			}
			else
			{
				ImageView image = childlockItemImgMap.get(key);
				image.setVisibility(View.INVISIBLE);
			}
		}
		if(isOnClickEvent) {
			ChangeChildLockList();
		}
	}
	
	public void changeChildLockItem(byte mode)
	{	
		// The cached value is written before the command is sent, so a refresh that runs before
		// the device reports back still shows the chosen lock mode.
		if (aplug != null) {
			aplug.child_lock_value = mode;
		}
		changeChildLockImgStyle(mode, true);
		if (dev != null && dev.airPlug != null)
		{
			int ret = dev.airPlug.SetChildLockStat(mode);
			if(ret!=CLib.RS_OK) {
				CLib.showRSErro(this.getBaseContext(),ret);
			}
		}
	}
	
	public void ChangechildlockItemOff(View view)
	{
		changeChildLockItem((byte) 0);
	}
	
	public void ChangechildlockItemOn(View view)
	{
		changeChildLockItem((byte) 1);
	}
	
	public void ChangechildlockItemPower(View view)
	{
		changeChildLockItem((byte) 2);
	}
	
	
	/**
	 * Toggles the child-lock list in the same way as ChangeLedModeList, hiding the colour list
	 * when it opens.
	 */
	private void ChangeChildLockList() {
		if (childlocklayout.getVisibility()==View.VISIBLE) {
			childlocklayout.setVisibility(View.GONE);
			childlockControlImg.setImageDrawable(getResources().getDrawable(R.drawable.air_plug_led_expland));
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)childlockControlImg.getLayoutParams();
			layoutParams.leftMargin = 0;
			childlockControlImg.setLayoutParams(layoutParams);
		}
		else {
			childlocklayout.setVisibility(View.VISIBLE);
			childlockControlImg.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down));
			lvColorSet.setVisibility(View.GONE);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)childlockControlImg.getLayoutParams();
			layoutParams.leftMargin = ScreenUtil.dp2px(this,4.0F);
			childlockControlImg.setLayoutParams(layoutParams);
		}
		
	}
	
	
	public void refreshData(){
		// Phone users are looked up directly by handle; other users go through UserManager and
		// take the user's master device.
		if(isPhoneUser){
			user = CLib.UserLookup(handle);
			dev = CLib.DevLookup(handle);
		}else {
			user = UserManager.sharedUserManager().findUserByHandle(handle);
			if(user != null) {
				dev = user.getMasterDeviceInfo();
			}
		}
		// Nothing on screen changes unless the user, the device and its airPlug are all found.
		if (dev != null && user != null) {
			aplug=dev.airPlug;
			if (aplug!=null) {
				
				intell_close.setChecked(aplug.smart_off_enable);
				intell_open.setChecked(aplug.smart_on_enable);
				intell_sleep.setChecked(aplug.smart_sleep_enable);
				// false keeps the mode lists from toggling during a refresh.
				changeLedModeImgStyle(aplug.air_led_smart_on_off, false);
				changeChildLockImgStyle(aplug.child_lock_value, false);
				refreshListData();
				// The child-lock row shows only when both the app config and the plug allow it.
				if(ConfigUtils.is_support_child_lock && aplug != null && aplug.is_support_child_lock){
					rel_childlock.setVisibility(View.VISIBLE);
					view_childlock_bottom.setVisibility(View.VISIBLE);
				}else{
					rel_childlock.setVisibility(View.GONE);
					view_childlock_bottom.setVisibility(View.GONE);
				}
				if(aplug != null && aplug.is_support_temp_ac_ctrl){
					view_smarttempe_layout.setVisibility(View.VISIBLE);
				}else{
					view_smarttempe_layout.setVisibility(View.GONE);
				}
				acTempCtrl = aplug.tempCtrl;
				if (acTempCtrl != null) {
					intell_tempe.setChecked(acTempCtrl.enable);
					intell_temp_enable = acTempCtrl.enable;
					if (intell_temp_enable) {
						String modestr = "";
						// Mode 1 means heating; any other value is shown as cooling.
						if (acTempCtrl.mode == 1) {
							modestr = getString(R.string.appli_air_mode_hot);
						}
						else {
							modestr = getString(R.string.appli_air_mode_cold);
						}
						int tempe_min = MyUtils.getDisplayTemp(getApplicationContext(), acTempCtrl.temp_min); 
						int tempe_max = MyUtils.getDisplayTemp(getApplicationContext(), acTempCtrl.temp_max);
						// Summary is filled only when both display temperatures are positive and
						// the language is not "en": min 24, max 26 gives "24-26" plus the unit and
						// mode; min and max both 26 gives "26" plus the unit and mode; otherwise
						// it is blank.
						if(tempe_min > 0 && tempe_max > 0) {
							if ("en".equals(language)) {
								setSmartTempeSatus("");
							}else {
								if(tempe_min == tempe_max) {
									setSmartTempeSatus(tempe_max +MyUtils.getTempUintString(getApplicationContext() )+ " " +modestr);
								} else {
									setSmartTempeSatus(tempe_min +"-"+ tempe_max +MyUtils.getTempUintString(getApplicationContext()) + " " + modestr);
								}
							}
						} else {
							setSmartTempeSatus("");
						}
						
					} else {
						setSmartTempeSatus("");
					}
					
				}
				
				//led颜色控制
				if(isSupportLedColor()){
					vLedSetContariner.setVisibility(View.VISIBLE);
					// getColorArrayPosition is in range here because it returns 0 or an index
					// below colorArray.length.
					tvCurrentColor.setText(colorStringArray[getColorArrayPosition()]);
					
				}else{
					vLedSetContariner.setVisibility(View.GONE);
				}

				// The push-notice row shows only when a msg_config object exists, which the notice
				// click handler depends on.
				if(aplug != null && aplug.is_support_msg_config &&aplug.msg_config != null){
					linPushNotice.setVisibility(View.VISIBLE);
					cbPushNotice.setChecked(aplug.msg_config.onoff);
				}else{
					linPushNotice.setVisibility(View.GONE);
				}
				
				if(isSupportTemperCurve()){
					view_tempecurve.setVisibility(View.VISIBLE);
					view_tempercurve_bottom.setVisibility(View.VISIBLE);
					AcTempCurve[] curves = aplug.tempCurve;
					// The checkbox follows the first curve only; when no curve is present it keeps
					// its current state.
					if(curves != null && curves.length >= 1){
						intell_tempe_curve.setChecked(curves[0].enable);
					}
				}else{
					view_tempecurve.setVisibility(View.GONE);
					view_tempercurve_bottom.setVisibility(View.GONE);
				}
				
			}
			
		}
	}



	public void ledModeTitleClick(View v) {
		ChangeLedModeList();
	}
	
	public void childlockTitleClick(View v) {
		ChangeChildLockList();
	}
	
	
	/**
	 * Each toggle sends the opposite of the cached flag rather than reading the checkbox. The
	 * cache is flipped only on RS_OK; on failure the checkbox stays as tapped until the next
	 * refresh.
	 */
	public void setIntell(View view){
		if (aplug != null) {
			int ret;
			int id = view.getId();
			if (id == R.id.checkbox_intell_close) {
				ret = aplug.SaAirSetSmartPowerOFF(!aplug.smart_off_enable);
				if(ret!=CLib.RS_OK) {
					CLib.showRSErro(this.getBaseContext(), ret);
				} else{
					aplug.smart_off_enable = !aplug.smart_off_enable;
				}
			} else if (id == R.id.checkbox_intell_open) {
				ret = aplug.SaAirSetSmartPowerON(!aplug.smart_on_enable);
				if(ret!=CLib.RS_OK) {
					CLib.showRSErro(this.getBaseContext(), ret);
				} else {
					aplug.smart_on_enable = !aplug.smart_on_enable;
					//在此打开或关闭基站定位服务
					if (aplug.smart_on_enable)
					{
						// Smart power-on needs cell-based location tracking; it is stopped only
						// when no other smart device still needs it.
						CellIdInfoService.startCellTrackService(getBaseContext());
					}
					else if (!UserManager.sharedUserManager().hasSmartDev(isPhoneUser))
					{
						CellIdInfoService.stopCellTrackService();
					}
				}
			} else if (id == R.id.checkbox_intell_sleep) {
				ret = aplug.SaAirSetSmartSleep(!aplug.smart_sleep_enable);
				if(ret!=CLib.RS_OK) {
					CLib.showRSErro(this.getBaseContext(), ret);
				} else {
					aplug.smart_sleep_enable = !aplug.smart_sleep_enable;
				}
			} else if (id == R.id.checkbox_intell_tempe) {
				if(acTempCtrl != null) {
					// temp_min of 0 is taken to mean no range is set yet, so the thermostat setup
					// opens instead of toggling.
					if (acTempCtrl.temp_min == 0) {
						UIHelper.showSmartThermostat(this, handle);
					} else {
						// The enable flag is flipped before the call and is not restored if the
						// call fails.
						intell_temp_enable = !intell_temp_enable;
						acTempCtrl.enable = intell_temp_enable;
						ret = aplug.setTempCtrl(handle, acTempCtrl);
						if(ret!=CLib.RS_OK) {
							CLib.showRSErro(this.getBaseContext(), ret);
						}	
					}
				}
			} else if (id == R.id.checkbox_intell_tempe_curve) {
				// With no curve or no curve points, the curve editor opens instead of toggling.
				if(aplug.tempCurve == null || aplug.tempCurve.length <= 0  
				|| aplug.tempCurve[0].curves== null|| aplug.tempCurve[0].curves.length <= 0){
					UIHelper.showTemperCurve( this, handle);
				}else{
					aplug.tempCurve[0].enable = !aplug.tempCurve[0].enable;
					ret = AirPlug.AcCtrTempCurve(handle,aplug.tempCurve[0]);
					if(ret!=CLib.RS_OK) {
						CLib.showRSErro(this.getBaseContext(),ret);
					}
				}
			}
		}

	}
	
	private void setSmartTempeSatus(CharSequence info) {
		smartTempeSatus.setText(info);
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v){
		// The base class handles its own views first; the ids below each open a help page
		// (suffixes 12–15), the curve editor, or save the notice setting.
		super.baseViewOnClickListerCallBack(v);
		int id = v.getId();
		if (id == R.id.txt_intell_open) {
			UIHelper.showWebViewPage(this, getString(R.string.more_menu_faq_url) + "12",
					getString(R.string.sys_settings_faq));
		} else if (id == R.id.txt_intell_sleep) {
			UIHelper.showWebViewPage(this, getString(R.string.more_menu_faq_url) + "13",
					getString(R.string.sys_settings_faq));
		} else if (id == R.id.linearlayout_tempecurve_title) {
			UIHelper.showTemperCurve( this, handle);
		} else if (id == R.id.txt_intell_smart_temp) {
			UIHelper.showWebViewPage(this, getString(R.string.more_menu_faq_url) + "14",
					getString(R.string.sys_settings_faq));
		} else if (id == R.id.txt_intell_temp_curve) {
			UIHelper.showWebViewPage(this, getString(R.string.more_menu_faq_url) + "15",
					getString(R.string.sys_settings_faq));
		} else if (id == R.id.checkbox_intell_notice) {
			// The new checkbox state is stored in msg_config, then setMsgConfig runs before CLib
			// sends the config for this handle.
			aplug.msg_config.onoff = cbPushNotice.isChecked();
			aplug.msg_config.setMsgConfig();
			CLib.ClSaSetAirMsgConfig(handle, aplug.msg_config);
		}
	}
	
	public void onClickLedColorSet(View v){
		// Opens the LED colour screen for the same device handle.
		Intent intent = new Intent(this, AirconSetLedColorActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("handle", handle);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	public void onClickAplugTimer(View v){
		// Opens the socket timer list for the same device handle.
		Intent intent = new Intent(this, SmartSocketTimerListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("handle", handle);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public void smartTempeTitleClick(View v) {
		// Opens the smart thermostat setup, the same screen setIntell opens when no range is set.
		UIHelper.showSmartThermostat(this, handle);
	}
	
	public void tempeCurveTitleClick(View v) {
		// Opens the temperature-curve editor, the same screen as the curve row and the empty-curve
		// path in setIntell.
		UIHelper.showTemperCurve( this, handle);
	}
}
