package com.ixnezo.clib;

/**
 * Timer of a smart plug slave (CLib.ClPlugTimerSet); it is a scene Timer in all its fields.
 */
public class PlugTimer extends Timer {
}
