package com.galmevo.rf.hutlon.ui;

/**
 * One row of the Hutlon lock's history: an opening (user name, picture and opening way) or a
 * warning (its description); date in seconds.
 */
public class HutlonHistory {
    public int date;
    public byte icon;
    public String name;
    public String category;
}
