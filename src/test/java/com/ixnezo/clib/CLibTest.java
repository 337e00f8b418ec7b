package com.ixnezo.clib;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.galmevo.airplug.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CLibTest {

	@After
	public void clear() {
		CLib.UserList.clear();
	}

	private static String toastFor(Context ctx, int err) {
		CLib.showLastError(ctx, err);
		ShadowLooper.idleMainLooper();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void showLastErrorMapsLoginCodes() {
		Context ctx = RuntimeEnvironment.getApplication();
		assertEquals(ctx.getString(R.string.sys_dev_err_nikname), toastFor(ctx, CLib.ULGE_BAD_NICKNAME));
		assertEquals(ctx.getString(R.string.sys_dev_err_pwd), toastFor(ctx, CLib.ULGE_BAD_PASSWORD));
		assertEquals(ctx.getString(R.string.add_air_failure), toastFor(ctx, 99));
	}

	@Test
	public void lookupsResolveDeviceAndObjectHandles() {
		Slave slave = new Slave();
		slave.handle = 0x02000011;
		slave.sn = 200000000001L;
		DevInfo dev = new DevInfo();
		dev.handle = 0x01000010;
		dev.sn = 100000000001L;
		dev.objs = new Obj[] { slave };
		dev.num_objs = 1;
		UserInfo user = new UserInfo();
		user.UserHandle = 0x01000001;
		user.username = "100000000001";
		user.dev = new DevInfo[] { dev };
		user.num_dev = 1;
		CLib.AddUser(user);

		assertSame(dev, CLib.DevLookup(slave.handle));
		assertSame(dev, CLib.DevLookup(dev.sn));
		assertSame(user, CLib.UserLookup(slave.handle));
		assertSame(user, CLib.UserLookupBySn(dev.sn));
		assertSame(slave, CLib.ObjLookupBySn(slave.sn));
		assertNull(CLib.DevLookupbyObjectHandle(dev.handle));
		CLib.DeleteUserBySn(dev.sn);
		assertNull(CLib.UserLookup(user.UserHandle));
	}
}
