package com.ixnezo.typeapis;

import android.app.Activity;

import com.ixnezo.clib.ElecDaysStatInfo;
import com.ixnezo.clib.ElecStatInfo;
import com.ixnezo.clib.ElectItemInfo;

/**
 * Electricity statistics of a device kind (AirPlug, CommUdpInfo, CommElecInfo), as the
 * electricity pages use them. Setters return 0 on success.
 */
public interface ElecApi {

	ElecStatInfo getElecStatInfo();

	/** Per-day electricity of a month. */
	ElecDaysStatInfo getElecDaysInfo();

	int getElecValueByMonth(int index, int month);

	/** Current power, in the device's unit (callers divide by 1000). */
	int getCurPower();

	ElectItemInfo getLastOnElec();

	ElectItemInfo getPeriodElec();

	ElectItemInfo getTotalElec();

	void gotoElecMonthPage(Activity activity, int handle, int year, int month);

	int setPeakPrice(int handle, int price);

	int setValleyPrice(int handle, int price);

	int setFlatPrice(int handle, int price);

	int setPeakTime(int handle, int begin, int last);

	int setValleyTime(int handle, int begin, int last);

	int clearElecInfo(int handle, int type);

	int refreshElecInfo(int handle);
}
