package com.ixnezo.clib;

/**
 * Wave setting sent with CLib.ClJsWaveSetting.
 */
public class JsVaveSetting {
}
