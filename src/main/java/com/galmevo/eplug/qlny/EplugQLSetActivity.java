/*
 * Shows three device settings, each in a row built from the same sub-layout: a temperature range
 * switch, an offline-close switch and a temperature alarm entry. Checkbox states come from
 * EplugOEMInfo, loaded for the intent's handle at onStart and on each UE_INFO_MODIFY callback. A
 * checkbox tap sends the inverse of the stored flag to the device through EplugOEMInfo's static
 * setters, and setEplugShow sets the box again from device data on the next refresh. Taps on the
 * temperature and alarm rows open a detail page through UIHelper, with SET_TYPE_TEMPER or
 * SET_TYPE_ALARM as the set type.
 */
package com.galmevo.eplug.qlny;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.EplugOEMInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.EPlugQLDev;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.ixnezo.clib.CLib;

/** 
 * 设置页面
 * 
 */
public class EplugQLSetActivity extends BaseActivity {
	
	private Bundle Extras;
	
	private DevInfo dev;
	/**
	 * Stays 0 if the intent carries no "handle"; callbacks for any other handle are ignored.
	 */
	private int handle;
	/**
	 * Null until refreshData gets data; every click is ignored while it is null.
	 */
	private EplugOEMInfo eplugOEMInfo;
	
	//设置项
	private View view_temper;
	private View view_safe;
	private View view_alarm;
	//文字
	private TextView txt_title_temper;
	private TextView txt_title_safe;
	private TextView txt_title_alarm;
	//描述：显示设置详情
	private TextView txt_temper_desp;
	private TextView txt_safe_desp;
	private TextView txt_alarm_desp;
	//勾选框
	private CheckBox cb_temper;
	private CheckBox cb_safe;
	private CheckBox cb_alarm;
	//图片
	private ImageView img_set_temper;
	private ImageView img_set_safe;
	private ImageView img_set_alarm;
	private ImageView img_set_arrow;
	
	//进入详细设置页面类型
	public static final int SET_TYPE_TEMPER = 1;
	public static final int SET_TYPE_ALARM = 2;
	
	
	@Override
	protected void CallbackHandler(int event, int obj_handle, int err) {
		super.CallbackHandler(event, obj_handle, err);
		
		if(obj_handle == handle){
			System.out.println("---event: " + event);
			switch (event) {
			case CLib.UE_INFO_MODIFY:
				refreshData();
				
				break;
			case CLib.SAE_COMMON_CTRL_OK:
				AlertToast.showAlert(EplugQLSetActivity.this, "操作成功");
				
				break;
			case CLib.SAE_COMMON_CTRL_FAILED:
				AlertToast.showAlert(EplugQLSetActivity.this, "操作失败");
				break;
			}
		}
	}

	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		
		if(eplugOEMInfo != null){
			if(v == view_temper){
				UIHelper.showEPlugOemSetDetailPage(EplugQLSetActivity.this, handle, SET_TYPE_TEMPER);
			}else if(v == view_alarm){
				UIHelper.showEPlugOemSetDetailPage(EplugQLSetActivity.this, handle, SET_TYPE_ALARM);
			}else if(v == cb_temper){
				// Only the enable flag is flipped; the stored min and max temperatures are sent
				// back unchanged.
				EplugOEMInfo.EoSetTempRange(handle, !eplugOEMInfo.range_enable, eplugOEMInfo.range_min_temp, eplugOEMInfo.range_max_temp);
			}else if(v== cb_safe){
				// Sends the inverse of the cached flag rather than the checkbox's own checked
				// state, so the device gets the opposite of what it last reported.
				EplugOEMInfo.EoSetOffLineCloseEnable(handle, !eplugOEMInfo.off_line_close_enable);
			}else if(v == cb_alarm){
				// As with the range toggle, only the enable flag flips; the stored threshold value
				// is sent back unchanged.
				EplugOEMInfo.EoSetThreshold(handle, !eplugOEMInfo.temp_threshold_enable, eplugOEMInfo.temp_threshold_value);
			}else if(v == txt_alarm_desp){
				// The alarm description text has its own listener and opens the alarm page,
				// separate from the set-detail page opened by the alarm row.
				UIHelper.showEPlugOemAlarmDetailPage(EplugQLSetActivity.this, handle);
			}
		}
	}
	
	//获取最新数据
	private void refreshData() {
		// Replaced on each refresh, so later clicks act on the latest reported state.
		eplugOEMInfo = EPlugQLDev.getEplugOemInfo(isPhoneUser, handle);
		
		//显示
		setEplugShow();
	}
	
	private void setEplugShow() {
		if (eplugOEMInfo != null) {
			
			// Checked states mirror the device data, overriding whatever a tap toggled on the box
			// locally.
			cb_temper.setChecked(eplugOEMInfo.range_enable);
			
			cb_safe.setChecked(eplugOEMInfo.off_line_close_enable);
			
			cb_alarm.setChecked(eplugOEMInfo.temp_threshold_enable);
		}
	}

	
	/**
	 * Fills the fixed icons and texts once the views are bound. The alarm row hides its checkbox
	 * and shows an arrow in its place.
	 */
	private void setViewsShow() {
		// 1.
		img_set_temper.setImageResource(R.drawable.eplug_oem_frezz);
		txt_title_temper.setText(getString(R.string.ql_set_freez));
		txt_temper_desp.setText(getString(R.string.ql_set_freez_desp));
		// 2.
		img_set_safe.setImageResource(R.drawable.eplug_oem_safe);
		txt_title_safe.setText(getString(R.string.ql_set_safe));
		txt_safe_desp.setText(getString(R.string.ql_set_safe_desp));
		// 3.
		img_set_alarm.setImageResource(R.drawable.eplug_oem_alarm);
		txt_title_alarm.setText(getString(R.string.ql_set_alarm));
		
		cb_alarm.setVisibility(View.GONE);
		img_set_arrow.setVisibility(View.VISIBLE);
		//4.风格化
		setImgMaincolor(img_set_temper, img_set_safe, img_set_alarm);

		//5.风格化描述，
		StringBuffer sb = new StringBuffer();
		// The appended phrase is exactly six characters long, which the span below relies on.
		sb.append(getString(R.string.ql_set_alarm_desp) + " "
				+ "报警历史记录");
		
		int end = sb.length();
		SpannableStringBuilder builder = new SpannableStringBuilder(sb);
		
		ForegroundColorSpan redSpan = new ForegroundColorSpan(getResources()
				.getColor(R.color.alarm_font));
		// Colours only the last six characters, that is, the appended phrase. If the description
		// is n characters long, sb has n + 7 characters and the span covers n + 1 to n + 7.
		builder.setSpan(redSpan, end-6, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		txt_alarm_desp.setText(builder);
	}

	
	//每个设置项前面的图片使用主题色进行风格化
	private void setImgMaincolor (ImageView...sets) {
		for (int i = 0; i < sets.length; i++) {
			// main_color is supplied by BaseActivity.
			sets[i].setColorFilter(main_color);
		}
	}
	
	private void setItemsStyle(View...views){
		for (int i = 0; i < views.length; i++) {
			AppStyleManager.setMenuItemClickSelectorStyle(this, views[i]);
		}
	}
	
	
	@Override
	protected void initSubView() {
		super.initSubView();
		
		view_temper = findViewById(R.id.ql_set_temper);
		// Lookups are scoped to each row because all three rows reuse the same child ids; a lookup
		// on the whole activity would not tell the rows apart.
		img_set_temper = (ImageView) view_temper.findViewById(R.id.img_set);
		txt_title_temper = (TextView) view_temper.findViewById(R.id.txt_title);
		txt_temper_desp = (TextView) view_temper.findViewById(R.id.txt_set_desp);
		cb_temper = (CheckBox) view_temper.findViewById(R.id.checkbox_set);
		
		view_safe = findViewById(R.id.ql_set_safe);
		img_set_safe = (ImageView) view_safe.findViewById(R.id.img_set);
		txt_title_safe = (TextView) view_safe.findViewById(R.id.txt_title);
		txt_safe_desp = (TextView) view_safe.findViewById(R.id.txt_set_desp);
		cb_safe = (CheckBox) view_safe.findViewById(R.id.checkbox_set);
		
		view_alarm = findViewById(R.id.ql_set_alarm);
		img_set_alarm = (ImageView) view_alarm.findViewById(R.id.img_set);
		txt_title_alarm = (TextView) view_alarm.findViewById(R.id.txt_title);
		txt_alarm_desp = (TextView) view_alarm.findViewById(R.id.txt_set_desp);
		cb_alarm = (CheckBox) view_alarm.findViewById(R.id.checkbox_set);
		img_set_arrow = (ImageView) view_alarm.findViewById(R.id.img_set_arrow);
		
		//界面显示
		setViewsShow();
		
		//监听器
		setOnClickListner(view_temper, view_alarm,
				cb_temper, cb_safe, cb_alarm,
				txt_alarm_desp);
		
		// All three rows get the selector style, though view_safe is not in the listener list
		// above, so only its checkbox responds to taps.
		setItemsStyle(view_temper, view_safe, view_alarm);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qlxny_page_set);
		
		Extras = getIntent().getExtras();
		if(Extras != null){
			// Defaults to 0 when the key is missing.
			handle = Extras.getInt("handle", 0);
		}
		
		//隐藏标题栏
		setTitleVisibility(false);
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// Reloads on every onStart, so returning from the detail page shows any values changed
		// there.
		refreshData();
	}

}
