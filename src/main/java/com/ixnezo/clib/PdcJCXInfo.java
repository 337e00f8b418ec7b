package com.ixnezo.clib;

/**
 * Electricity meter box state: elec in mA, voltage and frequency in hundredths, powers in
 * tenths of a watt (var).
 */
public class PdcJCXInfo {
	public int elec;
	public int voltage;
	public int frequency;
	public int active_power;
	public int reactive_power;
	public int power_factor;
	public String jcx_sn;
	public String jcx_hardware_ver;
	public String jcx_soft_ver;
}
