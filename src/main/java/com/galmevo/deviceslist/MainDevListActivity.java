package com.galmevo.deviceslist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.galmevo.airplug.R;
import com.galmevo.airplug.WujiaListActivity;
import com.galmevo.deviceslist.shortcut.ShortcutFragment;
import com.galmevo.deviceslist.statistic.DevStatisticNewFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Home tab of the linkage (family) version: the device list of {@link WujiaListActivity} with
 * the shortcut keys and the device statistics of the current family above it.
 */
public class MainDevListActivity extends WujiaListActivity {
    private final List<BaseCallbackFragment> mFragments = new ArrayList<BaseCallbackFragment>();

    private final BroadcastReceiver mFamilyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            for (BaseCallbackFragment fragment : mFragments) {
                if (fragment.isAttached())
                    fragment.onCommunityChanged();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        boolean added = addFragment(ft, R.id.fl_main_dev_list_statistic,
                DevStatisticNewFragment.createNewInstance());
        added |= addFragment(ft, R.id.fl_main_dev_list_shortcut, ShortcutFragment.createNewInstance());
        if (added)
            ft.commitAllowingStateLoss();
        registerReceiver(mFamilyReceiver, new IntentFilter("broadcast_intent_action_update_family"));
    }

    private boolean addFragment(FragmentTransaction ft, int containerId, BaseCallbackFragment fragment) {
        if (findViewById(containerId) == null)
            return false;
        ft.replace(containerId, fragment);
        mFragments.add(fragment);
        return true;
    }

    @Override
    public void CallbackHandler(int event, int objHandle, int errNo) {
        super.CallbackHandler(event, objHandle, errNo);
        for (BaseCallbackFragment fragment : mFragments) {
            if (fragment.isAttached())
                fragment.onCallback(event, objHandle, errNo);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mFamilyReceiver);
        super.onDestroy();
    }
}
