/*
 * Declares an empty class with no fields or methods.
 */
package com.galmevo.airplug.wxapi;

public class WXEntryActivity { 

}
