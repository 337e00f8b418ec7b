/*
 * Shows live current, voltage and power readings for one device, found by an integer handle, and
 * plots current and voltage on two rolling curves. onCreate reads the handle, sets the layout,
 * styles both charts and calls setJCXData. setJCXData looks up the device record, fills the text
 * readouts, sets the chart scales and starts a one-second timer. Each timer tick asks the library
 * to refresh the device, reads the record again and posts the samples through Handlers that append
 * them to the charts. An info-modified callback repeats the setup, and onDestroy cancels the
 * timer.
 */
package com.galmevo.pdc.jcx;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.PdcJCXInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.views.charts.CurveChartView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

public class PdcJcxControlActivity extends BaseActivity {

	private Timer realtime_timer;
	/**
	 * Read from the "handle" intent extra, defaulting to 0; used for every lookup and refresh.
	 */
	private int handle = 0;
	private Bundle Extras;
	private DevInfo dev;
	/**
	 * Keeps its previous value when a later lookup yields no device or no UDP info.
	 */
	private PdcJCXInfo pdc_info;
	
	private TextView txt_ele_desp;//电流电压描述
	private TextView txt_ele_a;//电流描述
	private TextView txt_ele_v;//电压描述
	private CurveChartView chart_a;//电流曲线
	private CurveChartView chart_v;//电压曲线
	
	private TextView txt_up_power;//功率显示
    private TextView txt_up_v;//电压显示
    private TextView txt_up_a;//电流描述

    /**
     * Created with no Looper argument, so it runs on the thread that built the activity. It
     * appends the float stored under "data" to the current chart.
     */
    private Handler a_handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			float data = bundle.getFloat("data");
			if(chart_a != null)
				chart_a.appendData(new float[]{data});
		}
	};

	private Handler v_handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			float data = bundle.getFloat("data");
			if(chart_v != null)
				chart_v.appendData(new float[]{data});
		}
	};
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Extras =  getIntent().getExtras();
        if(Extras!=null)
        {
        	handle=Extras.getInt("handle",0);
        }
        setContentView(R.layout.page_jcx_tealtime);
	    setTitleVisibility(false);
	    
	    setCurveStyle(chart_v);
	    setCurveStyle(chart_a);
	    
	    setJCXData();
    }
	
	/**
	 * Phone users look up the device directly by handle. Other users take the master device of the
	 * user found by that handle. If that user is missing, dev stays unchanged.
	 */
	private void getDevInfo() {
		if(isPhoneUser) {
			dev = CLib.DevLookup(handle);
		}
		else {
			UserInfo uinfo = UserManager.sharedUserManager().findUserByHandle(handle);
			if(uinfo != null) {
				dev = uinfo.getMasterDeviceInfo();
			}
		}
		
		if(dev != null) {
			if(dev.com_udp_info != null) {
				pdc_info = (PdcJCXInfo)dev.com_udp_info.device_info;
			}
		}
	}
	
	/**
	 * One moving curve, at most five horizontal lines, white background, theme colours and hidden
	 * grid lines.
	 */
	private void setCurveStyle(CurveChartView curve) {
		curve.setCurveStatic(false);
		curve.setCurveCount(1);
		
		curve.setCalibrationLeft(true);
		curve.setCalibrationLeft(true);
		curve.setMaxHarizonLineCount(5);
		
		curve.setBackgroundColor(Color.WHITE);
		
		curve.setCurveColor(main_color);
		curve.setFilledColor(main_light_color);
		curve.setGridColor(getResources().getColor(R.color.gray));
		
		curve.setShowHorizontalGridLine(false);
		curve.setShowVerticalGridLine(false);
	}
	
	private void setEleADesp() {
		// elec is in thousandths. Rounding mode 4 is half-up, so 40560 gives 40.56, then 40.6,
		// whose intValue 40 is not above 40; 41000 gives 41.0 and takes the alarm colour.
		float ele_a = (float)pdc_info.elec/1000;
		BigDecimal b = new BigDecimal(ele_a).setScale(1,4);
		txt_up_a.setText(b.toString());
		if (b.intValue() > 40) {
            txt_up_a.setTextColor(getResources().getColor(R.color.alarm_font));
        } else {
            txt_up_a.setTextColor(getResources().getColor(R.color.background));
        }
	}
	
	private void setEleCurveA() {
		// Current axis spans 0 to 10, over a 60-second window.
		chart_a.setDataScope(0, 10);
		chart_a.setXAxisDataScope(0, 60);
		chart_a.setXAxisUnit(getString(R.string.ele_units_second));
		chart_a.setYAxisUnit(getString(R.string.ele_units_a));
		chart_a.setDynamicXAxisDesp(true);
	}
	
	private void setEleCurveV() {
		chart_v.setDataScope(190, 240);
		chart_v.setXAxisDataScope(0, 60);
		chart_v.setXAxisUnit(getString(R.string.ele_units_second));
		chart_v.setYAxisUnit(getString(R.string.ele_units_v));
	}
	
	private void setEleDesp() {
		boolean is_error = false;
		String desp = "";
		float ele_a = (float)pdc_info.elec/1000;
		// voltage is in hundredths, e.g. 22050 gives 220.5.
		float ele_v = (float)pdc_info.voltage/100;
		if(ele_a > 40) {
			is_error = true;
			desp = getString(R.string.err_6621_type_a_hi);
		}
		
		// The voltage check runs after the current check, so its message wins: 45 A at 175 V shows
		// only the low-voltage text.
		if(ele_v < 180) {
			is_error = true;
			desp = getString(R.string.err_6621_type_v_low);
		} else if(ele_v > 240) {
			is_error = true;
			desp = getString(R.string.err_6621_type_v_hi);
		}
		
		if(is_error) {
			txt_ele_desp.setText(desp);
			txt_ele_desp.setTextColor(getResources().getColor(R.color.red));
		} else {
			txt_ele_desp.setText(getString(R.string.pdc_jcx_work_ok));
			txt_ele_desp.setTextColor(getResources().getColor(R.color.foreground));
		}
		if (ConfigUtils.getLanguage().equals("en")) {
			txt_ele_desp.setTextSize(14);
		} else if (ConfigUtils.getLanguage().equals("zh")) {
			txt_ele_desp.setTextSize(18);
		}
		
	}
	
	private void setEleDespData() {
		// Both readouts dereference pdc_info, so they are skipped when no device info was found.
		if(pdc_info != null) {
			setEleADesp();
			setEleVDesp();
		}
	}
	
	private void setEleShow() {
         // The power text is left as it was when there is no type class or no ElecApi for the
         // device.
         WuDev dev1 = ShareData.getDevTypeCallback().getDevTypeClass(dev);
         ElecApi dev_api =null;
        
         if(dev1 != null) {
             dev_api = dev1.getElecApi(dev);
         }

        if(dev_api != null) {
            float curr_power = dev_api.getCurPower() / 1000.0F;
            BigDecimal b1 = new BigDecimal(curr_power);
            // getCurPower is divided by 1000 and rounded half-up to one decimal, e.g. 1234 gives
            // 1.2.
            curr_power = b1.setScale(1, 4).floatValue();
            txt_up_power.setText(curr_power + "");
        }
	}
	
	private void setEleVDesp() {
		float ele_v = (float)pdc_info.voltage / 100;
        BigDecimal b = new BigDecimal(ele_v).setScale(1, 4);
        txt_up_v.setText(b.toString());
        // A whole-volt value below 180 or above 240 takes the alarm colour.
        if (b.intValue() < 180 || b.intValue() > 240) {
            txt_up_v.setTextColor(getResources().getColor(R.color.alarm_font));
        } else {
        	txt_up_v.setTextColor(getResources().getColor(R.color.background));
        }
	}
	
	private void setJCXData() {
		// The lookup must come first, because every later step reads dev or pdc_info.
		getDevInfo();
		
		setEleDespData();
		setEleShow();
		
		setEleCurveA();
		setEleCurveV();
		
		setTimer();
	}
	
	private void setTimer() {
		// Cancelling any running timer stops repeated setJCXData calls from stacking several
		// refresh loops.
		if (realtime_timer != null) {
			realtime_timer.cancel();
			realtime_timer = null;
		}
		if(realtime_timer == null) {
			realtime_timer = new Timer();
		}
		realtime_timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer's background thread, so chart updates are handed to the
				// Handlers instead of being made here.
				CLib.ClCommUdpRefreshDevAllInfo(handle);
				
				getDevInfo();
				
				// Both samples stay 0 when the chart or device info is missing, so the curves keep
				// advancing.
				float int_a = 0;
				float int_v = 0;
				if(chart_a != null && pdc_info != null) {
					int_a = (float)pdc_info.elec/1000;
					int_v = (float)pdc_info.voltage/100;
				}
				
				Message msg = a_handler.obtainMessage();
				Bundle bundle=new Bundle();
				bundle.putFloat("data" , int_a);
				msg.setData(bundle);
				a_handler.sendMessage(msg);
				
				Message msg1 = a_handler.obtainMessage();
				Bundle bundle1 = new Bundle();
				bundle1.putFloat("data" , int_v);
				msg1.setData(bundle1);
				// sendMessage sends to v_handler, which appends the voltage sample to the voltage
				// chart.
				v_handler.sendMessage(msg1);
			}
		}, 1000,1000);
	}

	@Override
	public void CallbackHandler(int cmd, int msg, int arg) {
		super.CallbackHandler(cmd, msg, arg);
	    switch (cmd) {
	        // Any modification of the device info reruns the full setup, including a timer
	        // restart.
	        case CLib.UE_INFO_MODIFY:
	            setJCXData();
	            break;
	    }
	}
	
	@Override
	protected void onDestroy() {
		// Stops the background refresh so it does not keep running after the activity is gone.
		if (realtime_timer != null) {
			realtime_timer.cancel();
			realtime_timer = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();
		
		// Binds the description text, the two charts and the three top readouts that the other
		// methods update.
		txt_ele_desp = (TextView)findViewById(R.id.txt_jcx_av_desp);
		txt_ele_a = (TextView)findViewById(R.id.txt_jcx_a_desp);
		txt_ele_v = (TextView)findViewById(R.id.txt_jcx_v_desp);
		
		chart_a = (CurveChartView)findViewById(R.id.curve_chart_view_a);
		chart_v = (CurveChartView)findViewById(R.id.curve_chart_view_v);
		
		txt_up_power = (TextView)findViewById(R.id.txt_up_power);//功率
	    txt_up_v = (TextView)findViewById(R.id.txt_up_v);
	    txt_up_a = (TextView)findViewById(R.id.txt_up_a);
	}

}
