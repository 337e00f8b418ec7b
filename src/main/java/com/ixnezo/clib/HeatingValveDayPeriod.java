/*
 * Formats two daily heating periods, held as byte hour/minute pairs, into "HH:MM" text. Before
 * formatting, each getter passes the fields it reads through MyUtils.limitalue with bounds 0 and
 * 23 for hours or 0 and 59 for minutes and stores the result back, so calling a getter also
 * changes the fields. The economic spans run from hh1:hm1 to eh1:em1 and from hh2:hm2 to eh2:em2.
 * The three hot spans fill the gaps around them from 00:00 to 23:59.
 */
package com.ixnezo.clib;

import com.ixnezo.utils.MyUtils;

public class HeatingValveDayPeriod {
    /**
     * Period 1: hh1:hm1 ends the first hot span and starts the first economic span, which eh1:em1
     * ends.
     */
    public byte hh1,hm1,eh1,em1;
    public byte hh2,hm2,eh2,em2;

    public String getEconomicTime1(){
        eh1 = (byte) MyUtils.limitalue(0,23,eh1);
        em1 = (byte) MyUtils.limitalue(0,59,em1);
        return String.format("%02d",eh1)+":"+String.format("%02d",em1);
    }
    public String getEconomicTime2(){
        eh2 = (byte) MyUtils.limitalue(0,23,eh2);
        em2 = (byte) MyUtils.limitalue(0,59,em2);
        return String.format("%02d",eh2)+":"+String.format("%02d",em2);
    }

    /**
     * eol true joins start and end with "~", while false puts them on two lines. With hh1 7, hm1
     * 5, eh1 18, em1 30 and eol true, the result is "07:05~18:30".
     */
    public String getEconomicTimePeriod1Desc(boolean eol){
        hh1 = (byte) MyUtils.limitalue(0,23,hh1);
        hm1 = (byte) MyUtils.limitalue(0,59,hm1);
        eh1 = (byte) MyUtils.limitalue(0,23,eh1);
        em1 = (byte) MyUtils.limitalue(0,59,em1);
        String temp = String.format("%02d",hh1)+":"+String.format("%02d",hm1);
        temp += eol ? "~":"\n";
        temp += String.format("%02d",eh1)+":"+String.format("%02d",em1);
        return temp;
    }

    public String getEconomicTimePeriod2Desc(boolean eol){
        hh2 = (byte) MyUtils.limitalue(0,23,hh2);
        hm2 = (byte) MyUtils.limitalue(0,59,hm2);
        eh2 = (byte) MyUtils.limitalue(0,23,eh2);
        em2 = (byte) MyUtils.limitalue(0,59,em2);
        String temp = String.format("%02d",hh2)+":"+String.format("%02d",hm2);
        temp += eol ? "~":"\n";
        temp += String.format("%02d",eh2)+":"+String.format("%02d",em2);
        return temp;
    }
    public String getHotTime1(){
        hh1 = (byte) MyUtils.limitalue(0,23,hh1);
        hm1 = (byte) MyUtils.limitalue(0,59,hm1);
        return String.format("%02d",hh1)+":"+String.format("%02d",hm1);
    }
    public String getHotTime2(){
        hh2 = (byte) MyUtils.limitalue(0,23,hh2);
        hm2 = (byte) MyUtils.limitalue(0,59,hm2);
        return String.format("%02d",hh2)+":"+String.format("%02d",hm2);
    }
     public String getHotTimePeriod1Desc(boolean eol){
        hh1 = (byte) MyUtils.limitalue(0,23,hh1);
        hm1 = (byte) MyUtils.limitalue(0,59,hm1);
        String temp = String.format("%02d",0)+":"+String.format("%02d",0);
        temp += eol ? "~":"\n";
        temp += String.format("%02d",hh1)+":"+String.format("%02d",hm1);
        return temp;
    }

    /**
     * Covers the gap between the two economic spans, from eh1:em1 to hh2:hm2.
     */
    public String getHotTimePeriod2Desc(boolean eol){
        eh1 = (byte) MyUtils.limitalue(0,23,eh1);
        em1 = (byte) MyUtils.limitalue(0,59,em1);
        hh2 = (byte) MyUtils.limitalue(0,23,hh2);
        hm2 = (byte) MyUtils.limitalue(0,59,hm2);
        String temp = String.format("%02d",eh1)+":"+String.format("%02d",em1);
        temp += eol ? "~":"\n";
        temp += String.format("%02d",hh2)+":"+String.format("%02d",hm2);
        return temp;
    }
    public String getHotTimePeriod3Desc(boolean eol){
        eh2 = (byte) MyUtils.limitalue(0,23,eh2);
        em2 = (byte) MyUtils.limitalue(0,59,em2);
        String temp = String.format("%02d",eh2)+":"+String.format("%02d",em2);
        temp += eol ? "~":"\n";
        temp += String.format("%02d",23)+":"+String.format("%02d",59);
        return temp;
    }



}
