package com.ixnezo.clib;

/**
 * Detail of the smart power-off function; the native library fills and reads it.
 */
public class AirPlugSmartOff {
}
