package com.ixnezo.clib;

/**
 * A command for a whole lamp group of an RF gateway (CLib.ClRFGroupCtrl): the state in
 * light_state is applied to every lamp of group_id.
 */
public class RFGroupCtrlParam {
	public int handle;
	public int group_id;
	public RFLightState light_state;

	public RFGroupCtrlParam(int handle, int group_id, RFLightState light_state) {
		this.handle = handle;
		this.group_id = group_id;
		this.light_state = light_state;
	}
}
