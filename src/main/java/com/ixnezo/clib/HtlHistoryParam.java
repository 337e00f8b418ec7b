package com.ixnezo.clib;

/**
 * Asks a Hutlon lock for its history (ClHtlHistoryReq); the native library reads it.
 */
public class HtlHistoryParam {
}
