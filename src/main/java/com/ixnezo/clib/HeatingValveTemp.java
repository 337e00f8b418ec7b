package com.ixnezo.clib;

/**
 * The temperatures to set on a heating valve (ClHeatingValveTempCtrl): manual_temp, heat_temp and
 * economy_temp of the valve state, in tenths of a degree, shown with its getHotEconTempDesc.
 */
public class HeatingValveTemp extends HeatingValveStat {
}
