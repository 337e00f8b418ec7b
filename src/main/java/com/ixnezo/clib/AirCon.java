package com.ixnezo.clib;

/**
 * Air conditioner state of an equipment; the native library fills it.
 */
public class AirCon {
}
