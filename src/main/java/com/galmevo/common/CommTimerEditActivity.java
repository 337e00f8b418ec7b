/*
 * Extends the base timer editor for timers kept on slave devices. It finds an existing timer by id
 * and hands the editor a clone of it. New timers come from the device-type handler in ShareData.
 * It also supplies the mode list and routes temperature and mode reads and writes to the inherited
 * commTimer.
 */
package com.galmevo.common;

import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class CommTimerEditActivity extends BaseCommTimerEditActivity{

	@Override
	protected CommTimer findCommTimer(int dev_handle, int id)
	{
		// Only a Slave carries a comm_timer list here; a null lookup, any other object, or no
		// timer with this id falls through to the base class lookup.
		Obj obj = UserManager.sharedUserManager().findObjectByHandle(dev_handle);
		if(obj != null && obj instanceof Slave)
		{
			Slave slave = (Slave) obj;
			if(slave.comm_timer != null && slave.comm_timer.timers != null)
			{
				for(CommTimer timer : slave.comm_timer.timers)
				{
					// The editor receives the clone, not the instance stored in the slave's timer
					// list.
					if(id == timer.id) return timer.clone();
				}
			}
		}
		return super.findCommTimer(dev_handle, id);
	}

	@Override
	protected CommTimer buildNewTimer(int dev_type, int dev_ext_type, byte td_type)
	{
		return null;
	}

	@Override
	protected CommTimer buildNewTimer(DevInfo dev, byte td_type)
	{
		// Both device overloads ask the device-type handler for a template timer, and return null
		// when no handler is found for the device.
		WuDev wudev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
		return wudev != null ? wudev.getCommTimer(dev, td_type) : null;
	}

	@Override
	protected CommTimer buildNewTimer(Slave slave, byte td_type)
	{
		WuDev wudev = ShareData.getDevTypeCallback().getDevTypeClass(slave.dev_type, slave.ext_type);
		return wudev != null ? wudev.getCommTimer(slave, td_type) : null;
	}

	@Override
	protected void initModeValues(ArrayList<String> modeKeys, ArrayList<Byte> modeValues)
	{
		modeKeys.add(getString(R.string.eq_air_btn_auto));
		modeKeys.add(getString(R.string.eq_air_btn_cold));
		modeKeys.add(getString(R.string.eq_air_btn_hot));
		modeKeys.add(getString(R.string.eq_air_btn_wind));
		modeKeys.add(getString(R.string.eq_air_btn_hum));

		// Values pair with the labels above by position, so they are not in numeric order: the
		// third label maps to 4 and the fifth to 2.
		modeValues.add(Byte.valueOf((byte) 0));
		modeValues.add(Byte.valueOf((byte) 1));
		modeValues.add(Byte.valueOf((byte) 4));
		modeValues.add(Byte.valueOf((byte) 3));
		modeValues.add(Byte.valueOf((byte) 2));
	}
	
	@Override
	protected int getMinTempVal()
	{
		// These accessors forward to the inherited commTimer, which must already be set whenever
		// the base class calls them.
		return commTimer.getMinTempVal();
	}
	
	@Override
	protected int getMaxTempVal()
	{
		return commTimer.getMaxTempVal();
	}

	@Override
	protected int getCurTempVal()
	{
		return commTimer.getCurTempVal();
	}
	
	@Override
	protected void setCurTempVal(int temp)
	{
		commTimer.setCurTempVal(temp);
	}

	@Override
	protected byte getTimerMode()
	{
		return commTimer.getTimerMode();
	}

	@Override
	protected void setTimerMode(byte mode)
	{
		commTimer.setTimerMode(mode);
	}

	/**
	 * No extra data is built or applied for timers in this editor.
	 */
	@Override
	protected Object buildTimerExtra(DevInfo dev)
	{
		return null;
	}

	@Override
	protected void setTimerExtra(Object extraInfo)
	{
	}
}
