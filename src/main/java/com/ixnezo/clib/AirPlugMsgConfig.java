package com.ixnezo.clib;

/**
 * Push notice setting of an air plug. onoff is the switch the user sets; setMsgConfig applies it
 * to every notice kind before the config goes to ClSaSetAirMsgConfig.
 */
public class AirPlugMsgConfig {
	public boolean onoff;
	public boolean[] configs;	//每种消息是否推送

	public void setMsgConfig() {
		if (configs == null)
			return;
		for (int i = 0; i < configs.length; i++) {
			configs[i] = onoff;
		}
	}
}
