/*
 * Shows weather and air readings for the monitor whose handle arrives as an intent extra. initEnv
 * fetches a fresh EnvMonitorInfo from CLib and fills the labels. It runs in onStart and again on
 * each UE_ENV_MON_MODIFY event, which is not filtered by handle. The level helpers build the
 * quality labels as HTML font tags, and Html.fromHtml renders them. The place icon opens
 * EnvironmentLocation for the same handle, and a missing info object closes the screen.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.EnvMonitorInfo;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;

public class EnvironmentInfo extends BaseActivity {
	
	private int handle;
	private TextView text_temp;
	private TextView text_temp_con;
	private TextView text_city;
	private ImageView water_incon;
	/**
	 * The last info fetched by initEnv; setWeatherBg reads its weather text.
	 */
	private EnvMonitorInfo env_info;
	private TextView text_title_humidity;
	private TextView text_title_aqi;
	private TextView text_title_pm25;
	private TextView text_humidity_quality;
	private TextView text_aqi_quality;
	private TextView text_pm25_quality;
	private TextView text_env_up_time;

	
	/**
	 * Wraps a known localized AQI label in a colour tag: better and good in green, hight, center
	 * and light in orange, dark in red. Any other text is returned unchanged; level must not be
	 * null, since equals is called on it.
	 */
	private String getAqiLevel(String level) {
		if (level.equals(getString(R.string.env_aqi_better))||
				level.equals(getString(R.string.env_aqi_good))) {
			level = "<font color='green'>" + level + "</font>";
		} else if(level.equals(getString(R.string.env_aqi_hight))||
				level.equals(getString(R.string.env_aqi_center))||
				level.equals(getString(R.string.env_aqi_light))){
			level = "<font color='" + "#ffa200" + "'>" + level + "</font>";
		}else if(level.equals(getString(R.string.env_aqi_dark))){
			level = "<font color='red'>" + level + "</font>";
		}

		return level;
	}

	
	/**
	 * The first test catches everything below 40, so the effective bands are: below 40 dry
	 * (orange), 40 to 55 comfortable (green), above 55 humid (orange). For example, 38 is dry, 50
	 * comfortable and 60 humid.
	 */
	private String getHunLevel(int humidity) {
		if(humidity < 40){
			return "<font color='" + "#ffa200" + "'>" + getString(R.string.env_humidity_dry) + "</font>";
		}else if(humidity >= 35 && humidity <= 55){
			return "<font color='" + "green" + "'>" + getString(R.string.env_humidity_confutable) + "</font>";
		}else{
			return "<font color='" + "#ffa200" + "'>" + getString(R.string.env_humidity_hum) + "</font>";
		}
	}

	/**
	 * Grades PM2.5 in bands whose upper bound is excluded: below 35 good, 35–74 better, 75–114
	 * light, 115–149 center, 150–249 hight, 250 and up dark. For example, 80 gives the orange
	 * light label. The bands cover every int, so the result is never empty.
	 */
	private String getPmLevel(int pm) {
		String level = "";
		if (pm < 35) {
			level = "<font color='green'>" + getString(R.string.env_aqi_good) + "</font>";
		} else if (pm >= 35 && pm < 75) {
			level = "<font color='green'>" + getString(R.string.env_aqi_better) + "</font>";
		}else if (pm >= 75 && pm < 115){
			level = "<font color='#ffa200'>" + getString(R.string.env_aqi_light) + "</font>";
		}else if(pm >= 115 && pm < 150){
			level = "<font color='" + "#ffa200" + "'>" + getString(R.string.env_aqi_center) + "</font>";
		}else if(pm >= 150 && pm < 250){
			level = "<font color='" + "red" + "'>" + getString(R.string.env_aqi_hight) + "</font>";
		}else if(pm >= 250){
			level = "<font color='" + "red" + "'>" + getString(R.string.env_aqi_dark) + "</font>";
		}
		return level;
	}
	
	/**
	 * Picks the icon from the first label found in the weather text, checked in this order, so a
	 * text holding both the thunder and rain labels gets the thunder icon. With no match, the
	 * previous background stays.
	 */
	private void setWeatherBg() {
		String weather = env_info.weather;
		if(weather.contains(getString(R.string.env_snow))){
			water_incon.setBackgroundResource(R.drawable.env_snow);
		}else if(weather.contains(getString(R.string.env_thunder))){
			water_incon.setBackgroundResource(R.drawable.env_thunder_rain);
		}else if(weather.contains(getString(R.string.env_rain))){
			water_incon.setBackgroundResource(R.drawable.env_rain);
		}else if(weather.contains(getString(R.string.env_cloudy))){
			water_incon.setBackgroundResource(R.drawable.env_cloudy);
		}else if(weather.contains(getString(R.string.env_sunshine_cloudy))){
			water_incon.setBackgroundResource(R.drawable.env_sunshine_cloudy);
		}else if(weather.contains(getString(R.string.env_sunshine))){
			water_incon.setBackgroundResource(R.drawable.env_sunshine);
		}
	}
	
	

	@Override
	public void CallbackHandler(int event,int ObjHandle,int wParam) {
		super.CallbackHandler(event, ObjHandle, wParam);

	    Log.CLib.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d",
	    		event, ObjHandle, wParam));
		// Only environment-monitor changes trigger a refresh; other events get only the base
		// handling done above.
		switch (event) {
		case CLib.UE_ENV_MON_MODIFY:
			initEnv();
			break;
			
		default:
			break;
		}
	}
	
	 /**
	  * Only the place icon has an action; any other view id is ignored.
	  */
	 @Override
	 protected void baseViewOnClickListerCallBack(View v) {
	        if (v == null) {
	            return;
	        }
	        switch (v.getId()) {
	            case R.id.place_incon:
	                this.onClickSetLocation(v);
	                break;

	            default:
	                break;
	        }
	    }

	public void initEnv() {
		env_info = CLib.ClEnvMonitorGetInfo(handle);
		if (env_info != null) {
			text_city.setText(env_info.city);
			// Weather is shown only when get_weather_done is set and the update time is non-empty.
			// Otherwise only the placeholder text is set, and the condition text and icon keep
			// whatever they showed before.
			if (env_info.get_weather_done && env_info.weather_up_time != null && !env_info.weather_up_time.isEmpty()) {	
				text_temp.setText(MyUtils.getDisplayTemp(EnvironmentInfo.this, env_info.temperature) + MyUtils.getTempUintString(EnvironmentInfo.this));
				text_temp_con.setText(env_info.weather + "\n" + getString(R.string.env_up_time) + env_info.weather_up_time);
				setWeatherBg();
			} else {
				text_temp.setText(getString(R.string.env_no_weather_info));
			}
			
			if (env_info.get_air_done) {
				text_title_humidity.setText(env_info.humidity + "%");
				text_title_aqi.setText(env_info.aqi + "");
				text_title_pm25.setText(env_info.pm25 + "");
				text_aqi_quality.setText(Html.fromHtml(getString(R.string.env_aqi) + getAqiLevel(env_info.air_quality)));
				text_humidity_quality.setText(Html.fromHtml(getString(R.string.env_humidity) + getHunLevel(env_info.humidity)));
				// The PM2.5 label is graded from the pm25 value.
				text_pm25_quality.setText(Html.fromHtml(getString(R.string.env_pm25) + getPmLevel(env_info.pm25)));
				if (env_info.aqi_up_time != null && !env_info.aqi_up_time.isEmpty()) {
					text_env_up_time.setText(getString(R.string.env_up_time) + env_info.aqi_up_time);
				}
			} else {
				text_title_humidity.setText(getString(R.string.common_product));
				text_title_aqi.setText(getString(R.string.common_product));
				text_title_pm25.setText(getString(R.string.common_product));
			}
		} else {
			// A null info object shows a toast and finishes the activity, so the screen never
			// stays open empty.
			AlertToast.showAlert(EnvironmentInfo.this, getString(R.string.env_no_weather_info));
			finish();
		}
	}

	
	@Override
	protected void initSubView() {
		text_temp = (TextView) findViewById(R.id.text_temp);
		text_temp_con = (TextView) findViewById(R.id.text_temp_con);
		text_city = (TextView) findViewById(R.id.text_city);
		water_incon = (ImageView) findViewById(R.id.water_incon);
		text_title_humidity = (TextView) findViewById(R.id.text_title_humidity);
		text_title_aqi = (TextView) findViewById(R.id.text_title_aqi);
		text_title_pm25 = (TextView) findViewById(R.id.text_title_pm25);
		text_humidity_quality = (TextView) findViewById(R.id.text_humidity_quality);
		text_aqi_quality = (TextView) findViewById(R.id.text_aqi_quality);
		text_pm25_quality = (TextView) findViewById(R.id.text_pm25_quality);
		text_env_up_time = (TextView) findViewById(R.id.text_env_up_time);
		
		View placeIconView = findViewById(R.id.place_incon);
		// The place icon is the only view registered here for clicks.
		setSubViewOnClickListener(placeIconView);
	
	}
	
	public void onClickSetLocation(View v) {
		Intent intent = new Intent(EnvironmentInfo.this, EnvironmentLocation.class);
		intent.putExtra("handle", handle);
		startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.environment_info);
		setTitleVisibility(true);
		setTitle(getString(R.string.env_info));
		// Defaults to 0 when the extra is absent; it is read before onStart triggers the first
		// initEnv.
		handle = getIntent().getIntExtra("handle", 0);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Refreshing here rather than in onCreate updates the screen each time it becomes visible
		// again, for instance after returning from EnvironmentLocation.
		initEnv();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
}
