package com.ixnezo.clib;

/**
 * Network interface information of a device (DevInfo.ifInfo), filled by the library.
 */
public class IfInfo {
}
