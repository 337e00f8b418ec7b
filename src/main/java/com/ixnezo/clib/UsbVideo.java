package com.ixnezo.clib;

/**
 * A USB camera attached to a device; an Obj of type OBJ_TYPE_USB_VIDEO.
 */
public class UsbVideo extends Obj {
}
