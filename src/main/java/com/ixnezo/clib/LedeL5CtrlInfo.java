package com.ixnezo.clib;

/**
 * Control block of an L5 lamp, sent with CLib.ClL5CtrlState.
 */
public class LedeL5CtrlInfo {
}
