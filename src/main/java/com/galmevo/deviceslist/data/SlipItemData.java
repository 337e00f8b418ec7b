package com.galmevo.deviceslist.data;

/**
 * One button shown when a device row is slid open: icon, background, text color and text.
 */
public class SlipItemData {
    public int mImgId;
    public int mBgColor;
    public int mTxtColor;
    public String mDesc;
}
