/*
 * Holds a formaldehyde sensor reading in ppb, along with its standard, threshold, battery and
 * period fields. It converts the reading to mg per cubic metre with three decimals. It then
 * compares that value with the China, EU or custom limit to decide the alarm state and how many
 * times over the limit the reading is.
 */
package com.ixnezo.clib;

import java.text.DecimalFormat;
import java.text.ParsePosition;

public class RFCh2oStat
{
	public boolean valid;
	public static final double PPB_TO_STERE_RATE=0.0007466;
	public static final byte STD_CN = 0;
	public static final float STD_CN_V = 0.08f;
	public static final byte STD_EU = 1;
	public static final float STD_EU_V = 0.05f;
	public static final byte STD_CUSTOM = 2;
	public byte std;
	public short cur_ch2o;
	public short thr_ch2o;
	public byte battery;
	public short period;
	public static final byte BATTERY_UNKNOWN = 101;
	public static final byte BATTERY_NORMAL = 102;
	public static final byte BATTERY_LOW = 103;


	public static float getDensityMgPerStereF(int val)
	{
		String tmp = getDensityMgPerStere(val);
		// Parses the formatted text back so the float keeps the same three-decimal rounding: 100
		// ppb gives 0.07466, then the text 0.075, then 0.075f.
		return new DecimalFormat().parse(tmp, new ParsePosition(0)).floatValue();
	}
	public float getDensityMgPerStereF()
	{
		return getDensityMgPerStereF(cur_ch2o);
	}
	public static String getDensityMgPerStere(int val)
	{
		double v = val;
		v = v * PPB_TO_STERE_RATE;
		// DecimalFormat follows the default locale, so the decimal separator may not be a dot;
		// the parsing above reads the text back under the same locale.
		DecimalFormat df = new DecimalFormat("0.000");
		return df.format(v);
	}

	public float getCusStdMgPerStereF()
	{
		// The custom threshold is stored in thousandths, so thr_ch2o 50 gives 0.05.
		float v = (float)thr_ch2o/1000;
		return v;
	}

	public String getCusStdMgPerStere()
	{
		float v = getCusStdMgPerStereF();
		DecimalFormat df = new DecimalFormat("0.00");
		return df.format(v);
	}

	public int getExceedTimesInt()
	{
		float v = getDensityMgPerStereF();
		int times=0;
		switch ( std)
		{
		case STD_CN:
			// Truncates the ratio, so 0.175/0.08 gives 2.19 and then 2 times; any other std value
			// leaves 0.
			times = (int)(v/STD_CN_V);
			break;
		case STD_EU:
			times = (int)(v/STD_EU_V);
			break;
		case STD_CUSTOM:
			float f = getCusStdMgPerStereF();
			// A zero or negative custom limit leaves times at 0 instead of dividing by it.
			if( f  > 0 )
				times = (int)(v/f);
			break;
		default:
			break;
		}
		return times;
	}

	public boolean isAlarm()
	{
		boolean rst = false;
		float v = getDensityMgPerStereF();
		switch ( std)
		{
		case STD_CN:
			// The alarm triggers at the limit itself. For STD_CUSTOM, a limit of 0 makes any
			// reading of 0 or more an alarm.
			rst = v >= STD_CN_V;
			break;
		case STD_EU:
			rst = v >= STD_EU_V;
			break;
		case STD_CUSTOM:
			rst = v >= getCusStdMgPerStereF();
			break;
		default:
			break;
		}
		return rst;
	}
}
