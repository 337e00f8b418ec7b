package com.ixnezo.clib;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DevInfoTest {

	private static Slave slave(int status, int extType) {
		Slave s = new Slave();
		s.type = 1;
		s.status = status;
		s.ext_type = extType;
		return s;
	}

	@Test
	public void gatewayFindsUnboundSlavesInItsSlaveRange() {
		DevInfo gw = new DevInfo();
		gw.sub_type = 30;
		gw.ext_type = 2;
		// two other objects come first, the slaves follow from index 2
		gw.objs = new Obj[] { new Obj(), new Obj(), slave(2, 36), slave(0, 49) };
		gw.num_objs = 4;
		gw.idx_slave = 2;
		gw.num_slave = 2;
		assertTrue(gw.rfGwFoundNotBindSlave());
		assertTrue(gw.rfGwFindHutlonNotBindSlave());
		gw.objs[3].status = 2;
		assertFalse(gw.rfGwFoundNotBindSlave());
		assertFalse(gw.rfGwFindHutlonNotBindSlave());
	}
}
