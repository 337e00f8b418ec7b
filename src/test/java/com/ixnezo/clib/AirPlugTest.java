package com.ixnezo.clib;

import android.app.Application;
import android.content.Context;

import com.galmevo.airplug.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AirPlugTest {

	@Test
	public void nextTimerActionOpposesThePowerState() {
		Context ctx = RuntimeEnvironment.getApplication();
		DevInfo dev = new DevInfo();
		AirPlug plug = new AirPlug();
		plug.onoff = true;
		plug.off_effect = true;
		plug.next_off_day = 1;
		plug.next_off_hour = 7;
		plug.next_off_min = 5;
		plug.on_effect = true;
		plug.next_on_hour = 9;
		assertEquals(ctx.getString(R.string.e_plug_task_tomorrow) + " 07:05 " + ctx.getString(R.string.timer_poweroff),
				plug.getTimerNextAction(ctx, dev));
		plug.onoff = false;
		plug.next_on_day = 0;
		assertEquals(" 09:00 " + ctx.getString(R.string.timer_poweron), plug.getTimerNextAction(ctx, dev));
		plug.on_effect = false;
		assertEquals("", plug.getTimerNextAction(ctx, dev));
	}
}
