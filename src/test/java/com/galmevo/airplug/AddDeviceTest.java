package com.galmevo.airplug;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.galmevo.deviceslist.HomeDevListTest;
import com.galmevo.linkage.datas.LinkageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 7: adding a device to the family by serial number and password. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {

	private static final long DESK_PLUG = 100000000063L;

	/** The add page as the home's add menu opens it ("handle", "isAddAir"), after the guest's home opened. */
	private static Activity addPage(Activity home, String sn, String password) {
		Intent intent = new Intent(home, PhoneAddDeviceActivity.class)
				.putExtra("handle", home.getIntent().getIntExtra("handle", 0)).putExtra("isAddAir", true);
		Activity add = Robolectric.buildActivity(PhoneAddDeviceActivity.class, intent).setup().get();
		((EditText) add.findViewById(R.id.edit_adddevice_name)).setText(sn);
		((EditText) add.findViewById(R.id.edit_adddevice_pwd)).setText(password);
		HomeDevListTest.tap(add.findViewById(R.id.btn_adddevice_login));
		AppStart.settle();
		return add;
	}

	@Test
	public void wrongPasswordKeepsDeviceOutThenRightOneAddsIt() {
		Activity home = HomeDevListTest.openHome("13800000002", "guest5678");
		assertNull(LinkageManager.getInstance().findDevBySn(DESK_PLUG));

		Activity add = addPage(home, "100000000063", "wrong999");
		assertTrue(ShadowToast.showedToast(add.getString(R.string.sys_dev_err_pwd)));
		assertNull(LinkageManager.getInstance().findDevBySn(DESK_PLUG));
		assertTrue(!add.isFinishing());

		add = addPage(home, "100000000063", "dev12345");
		assertNotNull(LinkageManager.getInstance().findDevBySn(DESK_PLUG));
		assertTrue(ShadowToast.showedToast(add.getString(R.string.phone_adddevice_ok)));
		assertTrue(add.isFinishing());
	}
}
