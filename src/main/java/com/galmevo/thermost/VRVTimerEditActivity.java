/*
 * Supplies the thermostat-specific parts of a shared timer editor: a default new timer, four
 * selectable modes, a 5–35 temperature range, and getters and setters that read and write mode and
 * temperature on the CommTimerExtZykt held in advanceTimer. buildNewTimer calls buildTimerExtra,
 * which replaces advanceTimer. As a result, every accessor acts on the extra of the timer built
 * most recently, or on the one last accepted by setTimerExtra. The getters repair invalid stored
 * values by writing a default back before returning it.
 */
package com.galmevo.thermost;

import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.CommTimerExtZykt;
import com.ixnezo.clib.DevInfo;
import com.galmevo.airplug.R;
import com.galmevo.common.BaseCommTimerEditActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class VRVTimerEditActivity extends BaseCommTimerEditActivity{
	
	private CommTimerExtZykt advanceTimer;

	@Override
	protected CommTimer buildNewTimer( int idx , int handle , byte type )
	{	
		CommTimer timer = new CommTimer();
		timer.extInfo = buildTimerExtra(null);
		Calendar cl = Calendar.getInstance( Locale.getDefault() );
		// Type 2 starts one hour from now with duration 0 and enable left unset; other types start
		// now, enabled, with duration 60. At 23:30, type 2 gives 0:30, because Calendar rolls the
		// day over.
		if (type == 2 )
		{
			timer.duration = 0;
			Date date = cl.getTime();
			date.setTime( date.getTime() + 60*60*1000 ); //默认一小时后
			cl.setTime( date );
			timer.hour = (byte)cl.get( Calendar.HOUR_OF_DAY );
			timer.min = (byte)cl.get( Calendar.MINUTE );
		}
		else
		{
			timer.hour = (byte)cl.get( Calendar.HOUR_OF_DAY );
			timer.min = (byte)cl.get( Calendar.MINUTE );
			timer.enable = true;
			timer.duration = 60;
		}
		return timer;
	}
	@Override
	protected void initModeValues( ArrayList<String> modeTxts, ArrayList<Byte> modeVals )
	{
		// Labels and values pair by list index; the values go in as 1, 3, 2, 4, so the display
		// order is not the numeric order.
		modeTxts.add(getString(R.string.thermost_panel_cold));
		modeVals.add((byte)1);
		
		modeTxts.add(getString(R.string.thermost_btn_water_hot));
		modeVals.add((byte)3);
		
		modeTxts.add(getString(R.string.thermost_btn_fan_hot));
		modeVals.add((byte)2);

		modeTxts.add(getString(R.string.thermost_btn_hot));
		modeVals.add((byte)4);
	}

	@Override
	protected int getMinTempVal()
	{
		return 5;
	}

	@Override
	protected int getMaxTempVal()
	{
		return 35;
	}
	
	@Override
	protected void setCurTempVal( int val )
	{
		advanceTimer.tmp = (byte)val;
	}
	@Override
	protected int getCurTempVal()
	{
		// An out-of-range temperature, such as the 0 a fresh extra may hold, is reset to the
		// minimum 5 and stored.
		if (advanceTimer.tmp < getMinTempVal() || advanceTimer.tmp > getMaxTempVal() )
		{
			advanceTimer.tmp = (byte)getMinTempVal();
		}
		return advanceTimer.tmp;
	}

	@Override
	protected byte getTimerMode()
	{
		// Any mode outside 1..4 becomes 1, the first of the values offered by initModeValues.
		if (!(advanceTimer.mode>=1 && advanceTimer.mode<=4))
		{
			advanceTimer.mode = 1;
		}
		return advanceTimer.mode;
	}
	
	@Override
	protected void setTimerMode( byte val ) 
	{
		advanceTimer.mode = val;
	}
	

	@Override
	protected Object buildTimerExtra( DevInfo info )
	{
		// Replaces the shared field on every call; the info argument is not read.
		advanceTimer = new CommTimerExtZykt();
		advanceTimer.mode = 1;
        return advanceTimer;
	}

	@Override
	protected void setTimerExtra( Object obj )
	{
		// Objects of any other type are ignored, so advanceTimer keeps its previous extra.
		if (obj instanceof CommTimerExtZykt) 
		{
			advanceTimer = (CommTimerExtZykt)obj;
		}
	}

}
