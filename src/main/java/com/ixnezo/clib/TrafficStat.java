package com.ixnezo.clib;

/**
 * Network traffic counters of the library (CLib.ClGetTrafficStat).
 */
public class TrafficStat {
}
