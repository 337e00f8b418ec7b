package com.ixnezo.utils;

import com.ixnezo.typeapis.ElecApi;

import java.util.Calendar;

/**
 * One month of electricity, in 0.01 kWh: peak, valley and their sum with the normal-rate part
 * (power). Sorts by power, smallest first.
 */
public class MonthPower implements Comparable<MonthPower> {
    private static final int TYPE_PEAK = 1;
    private static final int TYPE_VALLEY = 2;
    private static final int TYPE_NORMAL = 3;

    /** position in the list of months, 0 being the current month */
    public int id;
    /** month of the year, 0 (January) to 11 */
    public int month;
    public int power;
    public int peak;
    public int valley;

    /** The month month (0 to 11) of elecObj's statistics; all 0 when there are none. */
    public MonthPower(int id, int month, ElecApi elecObj) {
        this.id = id;
        this.month = month;
        if (elecObj != null && elecObj.getElecStatInfo() != null) {
            try {
                peak = elecObj.getElecValueByMonth(TYPE_PEAK, month);
                valley = elecObj.getElecValueByMonth(TYPE_VALLEY, month);
                power = peak + valley + elecObj.getElecValueByMonth(TYPE_NORMAL, month);
            } catch (RuntimeException e) {
                // statistics arrays not (fully) reported yet
                peak = valley = power = 0;
            }
        }
    }

    /** The current month of elecObj's statistics. */
    public MonthPower(ElecApi elecObj) {
        this(0, Calendar.getInstance().get(Calendar.MONTH), elecObj);
    }

    @Override
    public int compareTo(MonthPower another) {
        return power < another.power ? -1 : (power == another.power ? 0 : 1);
    }
}
