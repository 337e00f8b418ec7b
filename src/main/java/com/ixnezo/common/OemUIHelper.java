/*
 * Opens the sport settings screen or the timer-points screen from the calling activity. Each
 * method puts the device handle in the "handle" extra so the opened screen knows which device to
 * show.
 */
package com.ixnezo.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galmevo.oem.sport.ui.SettingsActivity;
import com.galmevo.oem.sport.ui.TimePointsActivity;

public class OemUIHelper {


    public static void showSettingsPage(Activity activity,int devHandle){
        Intent intent=new Intent();
        Bundle bundle=new Bundle();
        intent.setClass(activity,SettingsActivity.class);
        // Both methods use this same "handle" key; they differ only in the activity class they
        // start.
        bundle.putInt("handle", devHandle);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    public static void showTimersPage(Activity activity,int devHandle){
        Intent intent=new Intent();
        Bundle bundle=new Bundle();
        intent.setClass(activity, TimePointsActivity.class);
        bundle.putInt("handle", devHandle);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }
}
