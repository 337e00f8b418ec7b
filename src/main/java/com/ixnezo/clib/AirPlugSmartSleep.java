package com.ixnezo.clib;

/**
 * Detail of the smart sleep function; the native library fills and reads it.
 */
public class AirPlugSmartSleep {
}
