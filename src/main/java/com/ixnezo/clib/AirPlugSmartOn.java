package com.ixnezo.clib;

/**
 * Detail of the smart power-on function; the native library fills and reads it.
 */
public class AirPlugSmartOn {
}
