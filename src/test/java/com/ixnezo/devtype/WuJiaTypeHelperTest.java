package com.ixnezo.devtype;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WuJiaTypeHelperTest {

	private static void maps(DevTypeHelper h, Class<?> cls, int subType, int extType) {
		WuDev dev = h.getDevTypeClass(subType, extType);
		assertEquals(subType + "/" + extType, cls, dev == null ? null : dev.getClass());
	}

	@Test
	public void eachKindMapsToItsDeviceClass() {
		WuJiaTypeHelper h = new WuJiaTypeHelper();
		maps(h, WukongDev.class, 16, 1);
		maps(h, WukongBSDev.class, 16, 50);
		maps(h, WukongENHDev.class, 16, 11);
		maps(h, WuKongRcPanelDev.class, 152, 1);
		maps(h, RFGWGroupDev.class, 152, 2);
		maps(h, WunengDev.class, 22, 1);
		maps(h, WunengUsbDev.class, 21, 2);
		maps(h, JnbInternationalDev.class, 22, 9);
		maps(h, JnbDripDev.class, 21, 4);
		maps(h, LedeLightDev.class, 26, 1);
		maps(h, CameraNewDev.class, 55, 255);
		maps(h, CameraDev.class, 3, 7);
		maps(h, RFGWDev.class, 30, 2);
		maps(h, RFGWS3Dev.class, 30, 3);
		maps(h, RFLightDev.class, 30, 0x5f);
		maps(h, RFDoorMagnetDev.class, 30, 43);
		maps(h, RFDHXSwitchDev.class, 30, 102);
		maps(h, HutlonDev.class, 30, 49);
		maps(h, RFHeatingValveDev.class, 30, 53);
		maps(h, RFCurtainDev.class, 30, 66);
		maps(h, ThermostDev.class, 96, 10);
		maps(h, LinkonDev.class, 96, 9);
		maps(h, YinsuLightDev.class, 113, 2);
		assertNull(h.getDevTypeClass(30, 200));
		assertEquals(0xFFFF, h.getMainType(30, 200));
		assertEquals(16, h.getMainType(16, 12));
	}
}
