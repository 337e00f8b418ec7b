package com.galmevo.linkage.modules;

/**
 * Row kinds of the linkage list; the ordinals follow the ui types of the linkage manifest
 * (LnkgConfigItemExport.UI_TYPE).
 */
public enum ViewType {
	VIEW_TYPE_NONE,
	VIEW_TYPE_GALLERY,
	VIEW_TYPE_SEEKBAR,
	VIEW_TYPE_CHECKBOX,
	VIEW_TYPE_SELECT,
	VIEW_TYPE_TIMER,
	VIEW_TYPE_TIMER_PERIOD,
	VIEW_TYPE_TIMER_LAST,
	VIEW_TYPE_TEMPECURVE,
	VIEW_TYPE_SCENCE,
	VIEW_TYPE_COLOR_PICK,
	VIEW_TYPE_TIMER_PERIOD_NOREAPT,
	VIEW_TYPE_LIGHT_GROUP,
	VIEW_TYPE_DHX,
	VIEW_MAX;

	public static boolean checkUiID(int uiType) {
		return uiType > VIEW_TYPE_NONE.ordinal() && uiType < VIEW_MAX.ordinal();
	}
}
