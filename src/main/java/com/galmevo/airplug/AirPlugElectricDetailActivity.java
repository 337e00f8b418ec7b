/*
 * Shows the peak and valley electricity statistics of one smart plug and lets the user edit the
 * peak and valley prices and time windows. onCreate reads a device handle and an index into the
 * monthly arrays from the intent. get_electric_info then resolves the device and, when it carries
 * plug data, has init_view fill the text views bound in initSubView. Taps on the time and price
 * views open set_time or set_price, whose dialogs write into the shared elec_stat_info and send
 * the new values through CLib. CallbackHandler redraws on info changes and toasts the outcome of
 * price and period edits.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.EditTextWatcher;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

public class AirPlugElectricDetailActivity extends BaseActivity{
	/**
	 * Last device resolved by get_electric_info; it keeps its previous value when a lookup finds
	 * nothing.
	 */
	private DevInfo dev;
	/**
	 * Handle from the intent, used both to look up the device or user and as the target of every
	 * CLib setter call.
	 */
	private int handle;
	private Bundle Extras;
	/**
	 * Plug data of dev, read by init_view and modified in place by both edit dialogs; it stays
	 * null until a lookup succeeds, and the dialogs do nothing while it is null.
	 */
	private AirPlug aplug;
	private TextView total_money;
	private TextView hight_time;
	private TextView low_time;	
        private TextView hight_price;
        private TextView low_price;
	private TextView low_money;
	private TextView hight_money;
	private TextView low_num;
	private TextView hight_num;
	/**
	 * Index into elec_stat_info.month_valley and month_peak, and the first argument to get_price;
	 * it defaults to 0 when the intent has no extra.
	 */
	private int position;
	private ImageView  ivTotalMoney,ivUtilPrice;
	@Override
	public void CallbackHandler(int event, int obj_handle, int callback_handle) {
		Log.CLib.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, obj_handle, callback_handle));
			super.CallbackHandler(event, obj_handle, callback_handle);
		Log.Annotation.e("Recv a Handle  mesage, event = " + event);
		// Info-change events redraw from fresh device data. A failed price or period change also
		// redraws, so the screen shows the device's data rather than the value the dialog already
		// wrote locally.
		switch(event){
			case CLib.UE_INFO_MODIFY:
			case CLib.SAE_INFO_MODIFY:
			    get_electric_info();
				break;
			case CLib.SAE_MODIFY_PRICE_OK:
			case CLib.SAE_MODIFY_PERIOD_OK:
				AlertToast.showAlert(AirPlugElectricDetailActivity.this,  getString(R.string.common_success));
				break;
		    case CLib.SAE_MODIFY_PRICE_FAILED:
		    case CLib.SAE_MODIFY_PERIOD_FAILED:
			AlertToast.showAlert(AirPlugElectricDetailActivity.this, getString(R.string.common_fail));
			get_electric_info();
			break;
		    default:
			break;
		}
	}
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		int id = v.getId();
		// Only the four views registered in onCreate are dispatched here; the two price ids go to
		// set_price and the two time ids go to set_time.
		if(id == R.id.electric_hight_time){
				set_hight_time(v);
		}else if(id == R.id.electric_low_time){
				set_low_time(v);
		}else if(id == R.id.electric_hight_price){
				set_hight_price(v);
		}else if(id == R.id.electric_low_price){
				set_low_price(v);
		}
	}
	public void get_electric_info(){
		// A phone user's handle names the device directly, while any other handle names a user
		// whose master device is shown.
		if(isPhoneUser){
			dev = CLib.DevLookup(handle);
		}else {
			UserInfo user = UserManager.sharedUserManager().findUserByHandle(handle);
			if(user != null){
				dev = user.getMasterDeviceInfo();
			}
		}
		// init_view dereferences aplug and the views bound in initSubView, so it runs only when
		// both the device and its plug data exist.
		if(dev != null){
			aplug = dev.airPlug;
			if(aplug != null){
				init_view();
			}
		}
	}
	@Override
	protected void initSubView() {
		super.initSubView();
		total_money = (TextView) this.findViewById(R.id.electric_total_money);
		hight_time = (TextView) this.findViewById(R.id.electric_hight_time);
        hight_num = (TextView) this.findViewById(R.id.electric_hight_num);
        hight_price = (TextView) this.findViewById(R.id.electric_hight_price);
		hight_money = (TextView) this.findViewById(R.id.electric_hight_money);

		low_time = (TextView) this.findViewById(R.id.electric_low_time);
        low_num = (TextView) this.findViewById(R.id.electric_low_num);
        low_price = (TextView) this.findViewById(R.id.electric_low_price);   
		low_money = (TextView) this.findViewById(R.id.electric_low_money);
		//Time
		View time_view = findViewById(R.id.frame_img_time);
		ImageView time_l1 = (ImageView) time_view.findViewById(R.id.img_ele_l1);
		ImageView time_l2 = (ImageView) time_view.findViewById(R.id.img_ele_l2);
		ImageView time_l3 = (ImageView) time_view.findViewById(R.id.img_ele_l3);
		TextView time_desp = (TextView) time_view.findViewById(R.id.txt_img_desp);
		time_l1.setColorFilter(main_light_color);
		time_l2.setColorFilter(main_color);
		time_l3.setImageResource(R.drawable.airplug_ele_time);
		time_desp.setTextColor(main_color);
		time_desp.setText(getString(R.string.record_set_time));		
		//Num
		View num_view = findViewById(R.id.frame_img_num);
		ImageView num_l1 = (ImageView) num_view.findViewById(R.id.img_ele_l1);
		ImageView num_l2 = (ImageView) num_view.findViewById(R.id.img_ele_l2);
		ImageView num_l3 = (ImageView) num_view.findViewById(R.id.img_ele_l3);
		TextView num_desp = (TextView) num_view.findViewById(R.id.txt_img_desp);
		num_l1.setColorFilter(main_light_color);
		num_l2.setColorFilter(main_color);
		num_l3.setImageResource(R.drawable.airplug_ele_num);
		num_desp.setTextColor(main_color);
		num_desp.setText(getString(R.string.v3_electric_kw));		
		//money
		View money_view = findViewById(R.id.frame_img_money);
		ImageView money_l1 = (ImageView) money_view.findViewById(R.id.img_ele_l1);
		ImageView money_l2 = (ImageView) money_view.findViewById(R.id.img_ele_l2);
		ImageView money_l3 = (ImageView) money_view.findViewById(R.id.img_ele_l3);
		TextView money_desp = (TextView) money_view.findViewById(R.id.txt_img_desp);
		money_l1.setColorFilter(main_light_color);
		money_l2.setColorFilter(main_color);
		money_l3.setImageResource(R.drawable.airplug_ele_money_zh);
		money_desp.setTextColor(main_color);
		money_desp.setText(getString(R.string.v3_electric_detail_price));	
		//total
		View total_view = findViewById(R.id.frame_img_total);
		ImageView total_l1 = (ImageView) total_view.findViewById(R.id.img_ele_l1);
		ImageView total_l2 = (ImageView) total_view.findViewById(R.id.img_ele_l2);
		ImageView total_l3 = (ImageView) total_view.findViewById(R.id.img_ele_l3);
		TextView total_desp = (TextView) total_view.findViewById(R.id.txt_img_desp);
		total_l1.setColorFilter(main_light_color);
		total_l2.setColorFilter(main_color);
		total_l3.setImageResource(R.drawable.airplug_ele_total_zh);
		total_desp.setTextColor(main_color);
		total_desp.setText(getString(R.string.v3_electric_sum1));	
		// 多语言，根据需要读取图片
		ivUtilPrice = money_l3;
		ivTotalMoney = total_l3;
	}
	public void init_view(){
		// Energy is stored in hundredths of the displayed unit's tenths. For example, 12345
		// divides by 100 to 123 with the remainder dropped, and the view then shows 123/10 = 12.3
		// kWh.
		int low_data = aplug.elec_stat_info.month_valley[position]/100;
		int high_data = aplug.elec_stat_info.month_peak[position]/100;
		// get_price is called with 2 for the total, 3 for the peak cost and 4 for the valley cost
		// shown below.
		total_money.setText(aplug.get_price(position, 2) + "");
		hight_time.setText(aplug.get_time_str(true));
		low_time.setText(aplug.get_time_str(false));
		low_num.setText(((float)low_data/10) + getString(R.string.plug_kwh));
		hight_num.setText(((float)high_data/10) + getString(R.string.plug_kwh));
		// Prices are stored as integer hundredths, so a valley_price of 85 replaces the "X"
		// placeholder with 0.85.
		low_price.setText(getString(R.string.v3_electric_price).replace("X", (aplug.elec_stat_info.valley_price/100f)+""));
		hight_price.setText(getString(R.string.v3_electric_price).replace("X", (aplug.elec_stat_info.peak_price/100f)+""));
		low_money.setText((aplug.get_price(position, 4)) + getString(R.string.v3_electric_rmb));
		hight_money.setText((aplug.get_price(position, 3)) + getString(R.string.v3_electric_rmb));
	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.electric_detail);
        setTitleVisibility(true);
        setTitle(getString(R.string.v3_electric_detail));
        // With no extras, handle and position keep their default of 0.
        Extras = getIntent().getExtras();
        if(Extras != null){
        	handle = Extras.getInt("handle",0);
			position = Extras.getInt("position", 0);
        }
        // This runs before the click listeners are attached, so the views are already filled when
        // they become clickable.
        get_electric_info();
        // All four views share the base listener, which routes clicks to
        // baseViewOnClickListerCallBack.
        hight_time.setOnClickListener(getBaseOnClickListener());
        hight_price.setOnClickListener(getBaseOnClickListener());     
        low_time.setOnClickListener(getBaseOnClickListener());
        low_price.setOnClickListener(getBaseOnClickListener());
		if (language.equals("en")) {
			ivTotalMoney.setImageResource(R.drawable.airplug_ele_total_en);
			ivUtilPrice.setImageResource(R.drawable.airplug_ele_money_en);
		}
    }
    @Override
    public void onResume(){
    	super.onResume();
    }
    @Override
    protected void onStart() {
    	super.onStart();
    }
    @Override
    public void onStop(){
    	super.onStop();
    }
    protected void set_hight_price(View view){
	set_price(view.getId());
    }
    protected void set_hight_time(View view){
    	set_time(view.getId());
    }
    protected void set_low_price(View view){
    	set_price(view.getId());
    }
    protected void set_low_time(View view){
    	set_time(view.getId());
    }
    /**
     * view_id chooses between the peak and valley price. Any other id is treated as valley.
     */
    public void set_price(final int view_id){
	if(aplug == null)
		return;
	String title;
	final EditText edit_price = new EditText(this);
	// The numeric keyboard allows a decimal point but no sign.
	edit_price.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
	edit_price.setHint(getString(R.string.v3_electric_price_tip));
	edit_price.addTextChangedListener(new EditTextWatcher(4));
	if(view_id == R.id.electric_hight_price){
		title = getString(R.string.v3_electric_hight_price);
		// The current price is prefilled in display units, so a stored value of 85 appears as
		// 0.85.
		edit_price.setText(aplug.elec_stat_info.peak_price/100f + "");
	}else{
		title = getString(R.string.v3_electric_low_price);
		edit_price.setText(aplug.elec_stat_info.valley_price/100f + "");
	}

	new CustomDialog(this).setTitle(title).setView(edit_price).setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener(){
		public void onClick(CustomDialogInterface cdi, int which, CharSequence feedback) {
			// The label is built from the raw text as typed, not from the parsed number.
			String set_price = edit_price.getText().toString();
			String set_price_str = getString(R.string.v3_electric_price).replace("X", set_price);
			if(set_price.equals("")){
				AlertToast.showAlert(AirPlugElectricDetailActivity.this, getString(R.string.v3_input_price));
			}else{
				double price_t;
				try {
					price_t = Double.parseDouble(edit_price.getText().toString());
				} catch (NumberFormatException e) {
					AlertToast.showAlert(AirPlugElectricDetailActivity.this, getString(R.string.v3_input_price));
					return;
				}
				// The entry is converted back to hundredths, so "0.85" becomes 85.0. The cast to
				// int below drops any fraction, so 0.855 is stored as 85.
				price_t = price_t * 100;
				float price = (float) price_t;
				// The limit is 1000 hundredths, so any entry above 10 is rejected and the dialog
				// stays open.
				if(price > 1000){
					AlertToast.showAlert(AirPlugElectricDetailActivity.this, getString(R.string.v3_electric_price_err));
					return;
				}
                // The local field is updated before the library call, so the screen shows the new
                // price at once. A failure event later triggers a redraw from the device data.
                if(view_id == R.id.electric_hight_price){
                	hight_price.setText(set_price_str);
                	aplug.elec_stat_info.peak_price = (int) price;
                	CLib.ClSaAirSetPeakPrice(handle, aplug.elec_stat_info.peak_price);
                }else{
        		low_price.setText(set_price_str);
                	aplug.elec_stat_info.valley_price = (int) price;
                	CLib.ClSaAirSetValleyPrice(handle, aplug.elec_stat_info.valley_price);
                }
				// dismiss is reached only after the input has parsed and passed the limit; each
				// earlier branch returns with a toast instead.
				cdi.dismiss();
			}
		}
	}).setNegativeButton(getString(R.string.common_cancle), null).show();
    }
    /**
     * A period is stored as a start minute of the day plus a duration in minutes, but the dialog
     * edits a start clock time and an end clock time.
     */
    public void set_time(final int view_id){
	if(aplug == null)
	    return;
	LayoutInflater inflater = getLayoutInflater();
	final View set_time_view = inflater.inflate(R.layout.air_plug_set_time, null);
	final TextView begin_hour = (TextView) set_time_view.findViewById(R.id.et_begin_hour);
	final TextView begin_min  = (TextView) set_time_view.findViewById(R.id.et_begin_min);
	final TextView end_hour   = (TextView) set_time_view.findViewById(R.id.et_end_hour);
	final TextView end_min    = (TextView) set_time_view.findViewById(R.id.et_end_min);
	int begin = 0;
	int last = 0;
	String title;
	if(view_id == R.id.electric_hight_time){
		title =  getString(R.string.v3_electric_hight_time);
		begin = aplug.elec_stat_info.peak_time.begin_minute;
		last = aplug.elec_stat_info.peak_time.last_minute;
	}else{
		title = getString(R.string.v3_electric_low_time);
		begin = aplug.elec_stat_info.valley_time.begin_minute;
		last = aplug.elec_stat_info.valley_time.last_minute;
	}
	int hour_begin = begin/60;
	// The end time is start plus duration and can pass midnight. For example, begin 1320 with last
	// 480 gives 1800 minutes, which is hour 30, shown after the wrap below as 6:00.
	int hour_end = (last+begin)/60;
	String minbegin, minend;
	int min_b = begin%60;
	// Minutes below 10 are zero-padded, so 5 shows as "05".
	minbegin = "0"+min_b;
	if(min_b >= 10)
	    minbegin = min_b +"";
	int min_e = (last + begin)%60;
	minend = "0" + min_e;
	if(min_e >= 10)
	    minend = min_e +"";
	// Only one day is subtracted, which covers ends up to 47:59. A begin above 1439 would need the
	// same wrap, which is why both hours are checked.
	if(hour_end >= 24)
	    hour_end = hour_end - 24 ;
	if(hour_begin >= 24)
	    hour_begin = hour_begin - 24;
	begin_hour.setText(hour_begin + "");
	begin_min.setText(minbegin);
	end_hour.setText(hour_end + "");
	end_min.setText(minend);
	new CustomDialog(this).setTitle(title).setView(set_time_view).setCancelable(true)
			.setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener() {
				public void onClick(CustomDialogInterface cdi, int which, CharSequence feedback) {
				    if(begin_hour.getText().toString().isEmpty()
						|| begin_min.getText().toString().isEmpty()
					    || end_hour.getText().toString().isEmpty()
					    || end_min.getText().toString().isEmpty()){
						AlertToast.showAlert( AirPlugElectricDetailActivity.this, getString(R.string.v3_electric_time_null));
						return;
					}
					int hour_b = Integer.parseInt(begin_hour.getText().toString());
					int min_b = Integer.parseInt(begin_min.getText().toString());
					int hour_e = Integer.parseInt(end_hour.getText().toString());
					int min_e = Integer.parseInt(end_min.getText().toString());
					// Parsed fields must form a valid clock time. A start equal to the end is
					// rejected because it would give either a zero duration or a full day.
					if(hour_b > 23 || hour_e>23){
					    AlertToast.showAlert(AirPlugElectricDetailActivity.this, getString(R.string.v3_electric_hour_err));
					    return;
					}
					if(min_b > 59 || min_e >59){
					    AlertToast.showAlert(AirPlugElectricDetailActivity.this, getString(R.string.v3_electric_min_err));
					    return;
					}
					if(hour_b == hour_e && min_b == min_e){
					    AlertToast.showAlert(AirPlugElectricDetailActivity.this, getString(R.string.v3_electric_time_err));
					    return;
					}
					// min_b and min_e are reused as minutes since midnight, and min_e then becomes
					// the duration.
					min_b = hour_b*60+min_b;
					min_e = hour_e*60+min_e;
					// An end at or before the start means the period crosses midnight. For
					// example, 22:00 to 06:00 gives 360 - 1320 + 1440 = 480.
					if(min_e > min_b){
					    min_e = min_e - min_b;
					}else{
					    min_e = min_e - min_b + 1440;
					}
					// The other period is sent as the complement of this one, so together the two
					// cover the whole day. Continuing the example, peak 1320 for 480 makes valley
					// start at (1320+480)%1440 = 360 for 960 minutes. Only the edited period is
					// updated in the local fields; the complement is only sent.
					if(view_id == R.id.electric_hight_time){
					    aplug.elec_stat_info.peak_time.begin_minute = min_b;
					    aplug.elec_stat_info.peak_time.last_minute = min_e;
					    // The casts to short are lossless because start and duration both lie
					    // within 0 to 1440.
					    CLib.ClSaAirSetPeakTime(handle, (short)min_b, (short)min_e);
					    CLib.ClSaAirSetValleyTime(handle, (short) ((min_b + min_e) % 1440), (short) (1440 - min_e));
					}else{
					    aplug.elec_stat_info.valley_time.begin_minute = min_b;
					    aplug.elec_stat_info.valley_time.last_minute = min_e;
					    CLib.ClSaAirSetValleyTime(handle, (short)min_b, (short)min_e);
					    CLib.ClSaAirSetPeakTime(handle, (short) ((min_b + min_e) % 1440), (short) (1440 - min_e));
					}
					cdi.dismiss();
				}
			}).setNegativeButton(getString(R.string.common_cancle), null).show();
    }
}
