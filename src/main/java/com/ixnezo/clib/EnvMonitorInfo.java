package com.ixnezo.clib;

/**
 * Weather and air quality of the user's city; get_weather_done and get_air_done tell which parts
 * have arrived.
 */
public class EnvMonitorInfo {
	public String city;
	public boolean get_weather_done;
	public String weather;
	public int temperature;
	public int humidity;
	public String weather_up_time;
	public boolean get_air_done;
	public int aqi;
	public int pm25;
	public String air_quality;
	public String aqi_up_time;
}
