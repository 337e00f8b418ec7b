/*
 * Holds one row of a detection result list: a main description, optional progress text, a
 * pass/fail state, and a style byte saying which of the last two the row shows. Each static
 * factory sets only the fields its style uses and leaves the rest at null or false.
 */
package com.galmevo.airplug.detect;

public class DetectResult {
    public static final byte STYLE_ONLY_STATE = 0x01;
    public static final byte STYLE_ONLY_TEXT = 0x02;
    /**
     * Equals STYLE_ONLY_STATE | STYLE_ONLY_TEXT, so the two low bits can be read as "state shown"
     * and "text shown".
     */
    public static final byte STYLE_DOUBLE_ALL = 0x03;
    public static final byte STYLE_RIGHT_NONE = 0x00;

    public String mainDesc = null;
    public String progressDesc = null;
    public boolean checkState = false;
    /**
     * Defaults to STYLE_RIGHT_NONE, so a bare new DetectResult shows only mainDesc.
     */
    public byte itemStyle = STYLE_RIGHT_NONE;

    public static DetectResult buildRightNoneItem(String mainDesc) {
        DetectResult result = new DetectResult();
        result.mainDesc = mainDesc;
        result.itemStyle = STYLE_RIGHT_NONE;
        return result;
    }

    public static DetectResult buildOnlyStateItem(String mainDesc, boolean checkState) {
        DetectResult result = new DetectResult();
        result.mainDesc = mainDesc;
        result.checkState = checkState;
        result.itemStyle = STYLE_ONLY_STATE;
        return result;
    }

    public static DetectResult buildOnlyTextItem(String mainDesc, String progressDesc) {
        DetectResult result = new DetectResult();
        result.mainDesc = mainDesc;
        result.progressDesc = progressDesc;
        result.itemStyle = STYLE_ONLY_TEXT;
        return result;
    }

    public static DetectResult buildAllShowItem(String mainDesc, String progressDesc, boolean checkState) {
        DetectResult result = new DetectResult();
        result.mainDesc = mainDesc;
        result.progressDesc = progressDesc;
        result.checkState = checkState;
        result.itemStyle = STYLE_DOUBLE_ALL;
        return result;
    }

}
