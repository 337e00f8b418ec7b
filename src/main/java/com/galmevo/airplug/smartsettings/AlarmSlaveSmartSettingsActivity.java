/*
 * Alarm settings screen for one device serial that offers a ring choice and an alarm volume
 * slider. initUIParams loads the ring helper and the saved ring and records the channel-3 volume.
 * onProvideItems then builds the single alarm item, whose text and slider come from that state.
 * Choosing a ring opens the helper's chooser, and a successful result reloads the ring and
 * refreshes the list. The slider and the volume keys change helper volume channels 5 and 3
 * together. A slider preview plays the ring and afterwards resets channel 3 to the value recorded
 * at startup.
 */
package com.galmevo.airplug.smartsettings;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;

import com.ixnezo.utils.Log;
import com.ixnezo.view.StripDialog;
import com.galmevo.airplug.R;
import com.galmevo.common.CommRingHelper;
import com.galmevo.common.RingItem;
import com.galmevo.rf.watersensor.WaterSensorTab;

import java.util.ArrayList;
import java.util.List;

public class AlarmSlaveSmartSettingsActivity extends BaseSmartSettingsActivity implements SmartSettingsItem.OnSelectedListener<Integer> {

    public static final int REQEUST_CODE_CHOOSE_RING = 9999;

    private CommRingHelper mRingHelper = null;
    private RingItem mRingItem = null;
    private int volM=0;
    protected int devType=0;

    @Override
    protected void initUIParams() {
        mRingHelper = CommRingHelper.getHelper(this);
        mRingItem = mRingHelper.getRingItemBySn(mSn);
        // Recorded once here; the preview completion listeners restore channel 3 to this value,
        // even if the volume keys have changed it since.
        volM=mRingHelper.getVolume(3);
        setTitleVisibility(false);
    }

    @Override
    protected boolean obtainDevFlag() {
        return false;
    }

    @Override
    protected void obtainExtrasData(Bundle extras) {
        // Missing extra gives 0; only the value 12 changes behaviour, in onResume.
        devType = extras.getInt("devType");
    }

    @Override
    protected ArrayList<SmartSettingsItem> onProvideItems() {

        ArrayList<SmartSettingsItem> items = new ArrayList<SmartSettingsItem>();

        SmartSettingsItem dView = obtainAlarmSetItem();
        dView.setTitleMsg(this.getString(R.string.device_control), null, true, false, null);
        items.add(dView);
        return items;
    }

    protected SmartSettingsItem obtainAlarmSetItem() {

        String value = getResources().getString(R.string.magnet_system_default);
        // An empty ring uri means no ring was chosen, so the system-default label is shown instead
        // of a ring name.
        if (!TextUtils.isEmpty(mRingItem.uri)) {
            value = mRingItem.name;
        }
        // The slider range and position come from channel 5; channel 3 is only ever scaled or
        // stepped alongside it.
        int max = mRingHelper.getMaxVolume(5);
        int cur = mRingHelper.getVolume(5);

        return obtainAlarmVoice(value, cur, max, new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                showSetRingDialog();
            }

        }, this);
    }

    private void showSetRingDialog() {
        StripDialog dialog;
        dialog = new StripDialog(this);
        String[] strings;
        List<RingItem> ringItems = mRingHelper.getSystemRings();
        // With no system rings only the default option is listed, otherwise the local option comes
        // first.
        if (ringItems == null || ringItems.size() == 0) {
            strings = new String[]{getString(R.string.magnet_default_ring)};
        } else {
            strings = new String[]{getString(R.string.magnet_local_ring), getString(R.string.magnet_default_ring)};
        }
        dialog.setItems(strings);
        dialog.setOnClickListener(new StripDialog.ItemOnClickListener() {
            @Override
            public void onItemClick(StripDialog dialog, String item, int index) {
                dialog.dismiss();
                // 2: 本地铃声, 1: 默认铃声
                int type = getString(R.string.magnet_local_ring).equals(item) ?
                        2 : 1;
                // A null or empty ring name is passed to the chooser as "".
                String ringName = TextUtils.isEmpty(mRingItem.name) ? "" : mRingItem.name;
                mRingHelper.gotoRingChooseAct(mActivity, type, ringName, mSn, REQEUST_CODE_CHOOSE_RING);
            }
        });
        dialog.show();
    }

    @Override
    protected UIType obtainUIType() {
        return UIType.SMART_SECURITY;
    }

    @Override
    protected boolean isAddCommItems() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.Activity.d("recv chose rings requestCode = " + requestCode +
                ",resultCode = " + resultCode);
        // Nothing is reloaded unless the chooser returned OK with a non-empty ring name; other
        // request codes are ignored as well.
        if (requestCode != REQEUST_CODE_CHOOSE_RING || resultCode != RESULT_OK || TextUtils.isEmpty(data.getStringExtra("ringName")))
            return;
        // The helper holds the chosen ring per serial, so the item is re-read instead of taken
        // from the intent.
        mRingItem = mRingHelper.getRingItemBySn(mSn);
        cmdHandler.doRefreshNow();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Each press moves both channels by one step and refreshes the slider; returning
                // true consumes the key, so other keys fall through to the default handling.
                mRingHelper.addVolume(5, 1);
                mRingHelper.addVolume(3, 1);
                cmdHandler.doRefreshNow();
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                mRingHelper.subVolume(5, 1);
                mRingHelper.subVolume(3, 1);
                cmdHandler.doRefreshNow();
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // For devType 12, the shared water-sensor history helper, when present, is told the
        // history page has been left.
        if(devType==12) {
            if(WaterSensorTab.sharedHistoryQueryHelper != null) {
                WaterSensorTab.sharedHistoryQueryHelper.setLeaveHistoryPage(true);
            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (mRingHelper != null) {
            // Stops any preview still playing when the screen loses focus.
            mRingHelper.releaseMediaPlay();
        }
    }

    @Override
    public void onSelected(View v, Integer item, Integer extra) {
        SeekBar seekBar = (SeekBar) v;
        mRingHelper.setVolume(5, seekBar.getProgress());
        // Channel 3 follows the slider proportionally with integer division, e.g. progress 4 of
        // max 7 with a channel-3 max of 15 gives 15*4/7 = 8.
        int mVolume=mRingHelper.getMaxVolume(3)
                *seekBar.getProgress()/seekBar.getMax();
        mRingHelper.setVolume(3,mVolume);
        // With no chosen ring the first default ring is previewed; either preview resets channel 3
        // to the startup value when it finishes.
        if (TextUtils.isEmpty(mRingItem.uri)) {
            mRingHelper.playDefaultRings(((RingItem) mRingHelper.getDefaultRings().get(0)).uri,
                    new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mRingHelper.setVolume(3, volM);
                        }
                    });
        } else {
            mRingHelper.playNormalRings(mRingItem.uri,
                    new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mRingHelper.setVolume(3, volM);
                        }
                    });
        }
    }
}
