package com.ixnezo.clib;

/**
 * Search setting of the car air plug for ClCarConfigSeach; the native library reads it.
 */
public class CarSearch {
}
