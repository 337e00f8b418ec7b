package com.ixnezo.clib;

/**
 * Timer setting sent with CLib.ClYtTimerConfiger.
 */
public class MoonRabbiTimer {
}
