package com.ixnezo.clib;

/**
 * The date and time to set on a heating valve (ClHeatingValveDateCtrl): the year, month, day,
 * hour and minute of the valve state, shown with its getDevData and getDevTime.
 */
public class HeatingValveDate extends HeatingValveStat {
}
