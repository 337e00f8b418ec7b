package com.ixnezo.clib;

/**
 * State of a Wi-Fi lamp (the device_info of its CommUdpInfo). It is an RFLightState sent
 * straight to the lamp device.
 */
public class YinsuLampState extends RFLightState {

	public YinsuLampState() {
		super(0);
	}

	/* Wi-Fi灯直接发给设备 */
	@Override
	public int setLightState(int... dev_handles) {
		int ret = 0;
		if (dev_handles == null) {
			return ret;
		}
		for (int h : dev_handles) {
			int err = CLib.ClYinsuLampCtrl(h, this);
			if (err != CLib.RS_OK) {
				ret = err;
			}
		}
		return ret;
	}
}
