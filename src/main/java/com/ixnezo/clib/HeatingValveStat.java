/*
 * Holds a heating valve's reported status and turns its date, time and temperatures into display
 * text. Temperatures are shorts in tenths of a degree. The getters bound them to
 * HEATING_TEMP_MIN*10 and HEATING_TEMP_MAX*10 (45 and 305) through MyUtils.limitalue, store the
 * result back in the field, and divide by 10f before formatting.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.R;

public class HeatingValveStat {
    public boolean onoff,mode;
    public boolean windowfun;
    public short year;
    public byte month,day;
    public byte hour,minute;
    public short current_temp;
    public short heat_temp;
    public short economy_temp;
    public byte battery;
    public short manual_temp;
    public byte error;
    public boolean windowopen;
    public byte summer_winter;
    public boolean child_proof;
    public boolean window;
    public boolean frost;
    public boolean against;

    public static short HEATING_TEMP_OFF = -1;
    /**
     * These bounds are in whole degrees with a 0.5 step; multiplying by 10 matches the
     * tenth-degree fields.
     */
    public static float HEATING_TEMP_MIN = (float)4.5;
    public static float HEATING_TEMP_MAX = (float)30.5;
    public static float HEATING_TEMP_STUP = (float)0.5;
    public static int HEATING_POWER_LOW = 1;
    public static int HEATING_POWER_FULL = 0;

    public String getDevData(){
        month = (byte) MyUtils.limitalue(1,12,month);
        day = (byte) MyUtils.limitalue(1,31,day);
        return year+"/"+month+"/"+day;
    }

    /**
     * There is no zero padding, so hour 9 and minute 5 give "9:5".
     */
    public String getDevTime(){
        hour = (byte) MyUtils.limitalue(0,23,hour);
        minute = (byte) MyUtils.limitalue(0,59,minute);
        return hour+":"+minute;
    }
    /**
     * With heat_temp 215 and economy_temp 170, the values 21.5 and 17.0 are passed to
     * MyUtils.getDisplayTemp and formatted through getFormat with 1. Each is followed by the unit
     * string, and the two are joined by "/".
     */
    public String getHotEconTemp(Context act){
        heat_temp = (short) MyUtils.limitalue(HEATING_TEMP_MIN*10,HEATING_TEMP_MAX*10,heat_temp);
        economy_temp = (short) MyUtils.limitalue(HEATING_TEMP_MIN*10,HEATING_TEMP_MAX*10,economy_temp);
        String temp = MyUtils.getFormat(MyUtils.getDisplayTemp(act,heat_temp/10f),1).toString()+MyUtils.getTempUintString(act);
        temp += "/";
        temp += MyUtils.getFormat(MyUtils.getDisplayTemp(act,economy_temp/10f),1).toString()+MyUtils.getTempUintString(act);
        return temp;
    }
    /**
     * Uses the same values as getHotEconTemp, each prefixed by its label strings and separated by
     * " | ".
     */
    public String getHotEconTempDesc(Context act){
        heat_temp = (short) MyUtils.limitalue(HEATING_TEMP_MIN*10,HEATING_TEMP_MAX*10,heat_temp);
        economy_temp = (short) MyUtils.limitalue(HEATING_TEMP_MIN*10,HEATING_TEMP_MAX*10,economy_temp);
        String temp = act.getString(R.string.heating_hot_temp)+
                act.getString(R.string.heating_temp)+
                MyUtils.getFormat(MyUtils.getDisplayTemp(act,heat_temp/10f),1).toString()+MyUtils.getTempUintString(act);
        temp += " | ";
        temp += act.getString(R.string.heating_economic_temp)+
                act.getString(R.string.heating_temp)+
                MyUtils.getFormat(MyUtils.getDisplayTemp(act,economy_temp/10f),1).toString()+MyUtils.getTempUintString(act);
        return temp;
    }
}
