package com.ixnezo.clib;

/**
 * A location mark from ClLbsGetInfoMark; the native library fills it.
 */
public class GpsLoactionData {
}
