package com.ixnezo.clib;

/**
 * App statistics pushed to the server with ClPushAppStatInfo; the native library fills it.
 */
public class AppStatInfo {
}
