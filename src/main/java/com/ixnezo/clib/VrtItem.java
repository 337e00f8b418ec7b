package com.ixnezo.clib;

/**
 * A video recording timer of a camera (CLib.ClVideoRecTimerAdd); its fields are those of a
 * scene Timer.
 */
public class VrtItem extends Timer {
}
