/*
 * Runs a staged network diagnosis and shows each finding as a row in a list. startCheckNetwork
 * resets per-run state and, after a short delay, branches on the network type: Wi-Fi first lists
 * LAN devices, mobile goes straight to server checks, and no network ends at once. Server checks
 * walk the helper's host list one host at a time: the name is resolved, every resolved address is
 * echoed, and callbacks run on the UI thread and chain to the next host through
 * nextcheckSpecialHost. Shared fields hold the host index, the distinct resolved addresses and the
 * summed loss rates, and after the last host these pick the normal or limited outcome.
 */
package com.galmevo.airplug.detect;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LanDevInfo;
import com.ixnezo.devtype.WuDev;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class DetectActivity extends BaseActivity {
    private ListView mLvContent = null;
    /**
     * Status texts indexed by mCurStep: 0 checking, 1 loss check, 2 normal, 3 limited, 4 no
     * network.
     */
    private String[] mDetectStates = null;
    private int mCurStep = 0;
    /**
     * Distinct resolved addresses from all hosts in one run; the normal outcome needs more than
     * one.
     */
    private Set<String> mDomainSets = new HashSet<>();

    /**
     * Rows behind the list; updateLastItem edits them in place by counting from the end, so each
     * check must append its rows in a fixed order.
     */
    private List<DetectResult> mDataSouce = null;
    private DetectResultAdapter mAdapter = null;

    /**
     * Hosts to check, taken in order through mCurDetectStep.
     */
    private String[] mDetectICE = null;
    private int mCurDetectStep = 0;
    private DetectLogHelper mDetectLogFileHelper = null;
    /**
     * Sum of each finished host's loss percentage; it becomes an average only after the last host.
     */
    private float avgLostPktRate = 0;
    /**
     * Number of hosts whose echo finished, used as the divisor for the average; hosts that failed
     * to resolve are not counted.
     */
    private int echoServerCount = 0;
    private TextView mTxtState = null;
    private ImageView mImgvRound = null;
    private RotateAnimation rotateAnimation = null;
    /**
     * Cleared in onDestroy so pending callbacks stop chaining to the next host.
     */
    private boolean isRunChcek = true;
    /**
     * Addresses of the current host that have reported completion.
     */
    private int mCurEchoFinishCount = 0;

    private void initData() {
        mDetectStates = new String[]{getString(R.string.detect_network_state),
                getString(R.string.detect_network_lost_pkt),
                getString(R.string.detect_network_normal),
                getString(R.string.detect_network_limit),
                getString(R.string.detect_network_none)};
        mDataSouce = new ArrayList<>();
        mAdapter = new DetectResultAdapter(this, mDataSouce);
        mLvContent.setAdapter(mAdapter);
        mDetectICE = EchoDomainDetectHelper.getInstance().getDomainName();
        mDetectLogFileHelper = DetectLogHelper.getInstance(this);
        mDetectLogFileHelper.setDebug(true);
    }

    private void addContentToListViw(DetectResult dResult) {
        // Rows without a main description are dropped, which would shift the offsets
        // updateLastItem counts from the end.
        if (dResult == null || TextUtils.isEmpty(dResult.mainDesc)) {
            return;
        }
        mDataSouce.add(dResult);
        mAdapter.notifyDataSetChanged();
        mLvContent.setSelection(mLvContent.getBottom());
    }

    private void checkSpecialHost(final String host) {
        // The host's state row goes in first; it ends up two rows from the end after a failed
        // parse and three after the loss row, which is how later updates find it.
        addContentToListViw(DetectResult.buildOnlyStateItem(
                EchoDomainDetectHelper.getInstance().getHostName(host), true));
        EchoDomainDetectHelper.getInstance().parseDomainName(host,
                new EchoDomainDetectHelper.onEchoDomainCallback<String[]>() {
                    @Override
                    public void onResult(boolean ret, String key, final String[] value,
                                         final int extraValue) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The reply counts only if it is for this host and has at least
                                // one address; otherwise the host is marked worst and the chain
                                // moves on without any echo.
                                if (host.equals(key) && value != null && value.length > 0) {
                                    addContentToListViw(DetectResult.
                                            buildOnlyTextItem(getString(R.string.detect_parse_domain_name),
                                                    getString(R.string.detect_domain_success)));
                                    mDetectLogFileHelper.append("Parse domain name["
                                            + key + "] successfully:" + Arrays.toString(value));
                                    mDomainSets.addAll(Arrays.asList(value));
                                    checkDomainName(host, value);
                                } else {
                                    addContentToListViw(DetectResult.
                                            buildOnlyTextItem(getString(R.string.detect_parse_domain_name),
                                                    getString(R.string.detect_domain_fail)));
                                    mDetectLogFileHelper.append("Parse domain name[" + key + "] failed.");
                                    // Offset 2 skips the parse row just added and reaches the
                                    // host's state row.
                                    updateLastItem(2,
                                            DetectResult.buildOnlyTextItem(EchoDomainDetectHelper.
                                                    getInstance().getHostName(host), getString(R.string.detect_badest)));
                                    nextcheckSpecialHost();
                                }
                            }
                        });
                    }
                });
    }

    private void checkDomainName(final String hostName, final String[] hosts) {
        // Reset for each host, because finish markers are counted against this host's address
        // count only.
        mCurEchoFinishCount = 0;
        // Progress denominator of 60 per resolved address, e.g. two addresses show 0/120.
        final int totalSize = hosts.length * 60;
        addContentToListViw(DetectResult.
                buildOnlyTextItem(getString(R.string.detect_lost_rate_network), "0" + "/" + totalSize));
        mDetectLogFileHelper.append("Prepare to ECHO Server:" + Arrays.toString(hosts));
        // One callback serves every address of the host, so completion is detected by counting
        // finish markers rather than per call.
        EchoDomainDetectHelper.onEchoDomainCallback<String> callback =
                new EchoDomainDetectHelper.onEchoDomainCallback<String>() {
                    @Override
                    public void onResult(boolean ret, String key, final String value, final int lostPktRate) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Integer.MIN_VALUE marks that one server has finished its echo
                                if (lostPktRate == Integer.MIN_VALUE) {
                                    mCurEchoFinishCount++;
                                } else {
                                    // Other callbacks carry a running count in lostPktRate, shown
                                    // on the last row against totalSize.
                                    updateLastItem(1,
                                            DetectResult.buildOnlyTextItem(getString(R.string.detect_lost_rate_network),
                                                    lostPktRate + "/" + totalSize));
                                }
                                // Once every address has finished, value holds the reachable
                                // percentage as text.
                                if (mCurEchoFinishCount >= hosts.length) {
                                    float pktRate = 100.0f - Float.valueOf(value);
                                    mDetectLogFileHelper.append("Finish to ECHO Server,The reachable Rate is "
                                            + value + "%");
                                    // Rounds the loss to one decimal: value "87.36" gives 12.64,
                                    // then (int)(126.4 + 0.5) = 126, so 12.6.
                                    pktRate = ((int) (pktRate * 10 + 0.5f)) / 10f;
                                    avgLostPktRate += pktRate;
                                    echoServerCount++;
                                    // Zero loss shows the "none" text instead of a 0.0% figure.
                                    if (pktRate > 0) {
                                        updateLastItem(1,
                                                DetectResult.buildOnlyTextItem(getString(R.string.detect_lost_rate_network),
                                                        pktRate + "%"));
                                    } else {
                                        updateLastItem(1,
                                                DetectResult.buildOnlyTextItem(getString(R.string.detect_lost_rate_network),
                                                        getString(R.string.detect_lan_dev_none)));
                                    }
                                    // Grades this host's state row, then moves on to the next
                                    // host.
                                    updateCurrentServer(hostName, pktRate);
                                    nextcheckSpecialHost();
                                }
                            }
                        });
                    }
                };

        // Each resolved address is echoed with the shared callback.
        for (int i = 0; i < hosts.length; i++) {
            EchoParam param = new EchoParam();
            param.url = hosts[i];
            mDetectLogFileHelper.append("Start to ECHO Server:" + hosts[i]);
            EchoDomainDetectHelper.getInstance().handleEchoServer(param, callback);
        }
    }

    /**
     * Grades the host's state row, three rows from the end, by loss percentage in bands below 10,
     * 30, 60 and 80, or worse; e.g. 12.6 falls in the second band.
     */
    private void updateCurrentServer(String hostName, float rate) {
        hostName = EchoDomainDetectHelper.getInstance().getHostName(hostName);
        if (rate < 10f) {
            updateLastItem(3,
                    DetectResult.buildOnlyTextItem(hostName, getString(R.string.detect_bestest)));
        } else if (rate < 30f) {
            updateLastItem(3,
                    DetectResult.buildOnlyTextItem(hostName, getString(R.string.detect_best)));
        } else if (rate < 60f) {
            updateLastItem(3,
                    DetectResult.buildOnlyTextItem(hostName, getString(R.string.detect_center)));
        } else if (rate < 80f) {
            updateLastItem(3,
                    DetectResult.buildOnlyTextItem(hostName, getString(R.string.detect_bad)));
        } else {
            updateLastItem(3,
                    DetectResult.buildOnlyTextItem(hostName, getString(R.string.detect_badest)));
        }
    }

    /**
     * Overwrites the row lastIndex positions from the end (1 is the last row) by copying fields
     * into the existing object; a list shorter than lastIndex is left unchanged.
     */
    private void updateLastItem(int lastIndex, DetectResult dresult) {
        if (dresult == null) {
            return;
        }
        lastIndex = mDataSouce.size() - lastIndex;
        if (lastIndex >= 0) {
            DetectResult result = mDataSouce.get(lastIndex);
            result.checkState = dresult.checkState;
            result.itemStyle = dresult.itemStyle;
            result.mainDesc = dresult.mainDesc;
            result.progressDesc = dresult.progressDesc;
            mAdapter.notifyDataSetChanged();
        }
    }

    private void handleNetworkWiFi() {
        // The count shows every probed device, but only devices in master or independent run mode
        // are listed.
        LanDevInfo[] devInfos = CLib.ClGetProbeList();
        if (devInfos != null && devInfos.length > 0) {
            addContentToListViw(DetectResult.buildOnlyTextItem(
                    getString(R.string.detect_lan_dev_num), String.valueOf(devInfos.length)));
            mDetectLogFileHelper.append("There is " + devInfos.length + " the scanning LAN device.");
            for (LanDevInfo info : devInfos) {
                if (!checkLanDevValid(info)) {
                    continue;
                }
                StringBuilder builder = new StringBuilder();
                String title = WuDev.getDeviceName(info.dev_type, info.ext_type);
                if (TextUtils.isEmpty(title)) {
                    title = getString(R.string.detect_dev_unkonw);
                }
                // Builds a label like Name[0x0A,0x05]: each type is cut to its low byte and padded
                // to two hex digits.
                builder.append(title).append("[0x").append(getHexStr((byte) info.dev_type))
                        .append(",0x").append(getHexStr((byte) info.ext_type)).append("]");
                addContentToListViw(DetectResult.
                        buildOnlyTextItem(builder.toString(), String.valueOf(info.dev_sn)));
                mDetectLogFileHelper.append("Current scanning LAN device:"
                        + builder.toString() + " ,SN:" + info.dev_sn);
            }
        } else {
            addContentToListViw(DetectResult.buildOnlyTextItem(
                    getString(R.string.detect_lan_dev_num), getString(R.string.detect_lan_dev_none)));
            mDetectLogFileHelper.append("There is no the scanning LAN device.");
        }
        // Wi-Fi goes on to the server checks after listing, whether or not any devices were found.
        gotoCheckServerAccess();
    }

    private void gotoCheckServerAccess() {
        // Step 1 shows the loss-check status; clearing the set keeps only this run's addresses.
        mCurStep = 1;
        mTxtState.setText(mDetectStates[mCurStep]);
        mDomainSets.clear();
        mDetectLogFileHelper.append("Now,goto Check the Server reachable.");
        nextcheckSpecialHost();
    }

    /**
     * Each end state stops the spinner and makes the status text clickable again so a tap can
     * rerun the check.
     */
    private void gotoNetworkNormal() {
        mCurStep = 2;
        mTxtState.setText(mDetectStates[mCurStep]);
        cancelAnimation();
        mTxtState.setClickable(true);
        mDetectLogFileHelper.append("Finish to check the server reachable,the network of app works well.");
    }

    private void gotoNetworkLimit(float rate) {
        mCurStep = 3;
        mTxtState.setText(mDetectStates[mCurStep]);
        cancelAnimation();
        mTxtState.setClickable(true);
        mDetectLogFileHelper.append("Finish to check the server reachable,but the average rate of lost is " + rate);
    }

    private void gotoNetworkNone() {
        mCurStep = 4;
        mTxtState.setText(mDetectStates[mCurStep]);
        cancelAnimation();
        mTxtState.setClickable(true);
        mDetectLogFileHelper.append("Finish to check the server reachable,but the network of app is unreachable.");
    }

    private boolean checkLanDevValid(LanDevInfo info) {
        return info.dev_run_mode == DevInfo.DR_MODE_MASTER || info.dev_run_mode == DevInfo.DR_MODE_INDPD;
    }

    private String getHexStr(byte value) {
        // Masks to 0..255 so negative bytes print as two digits, e.g. -1 becomes FF; values up to
        // 0xF get a leading zero, e.g. 10 becomes 0A.
        int unsignedValue = value & 0xFF;
        return unsignedValue <= 0xF ? "0" + Integer.toHexString(unsignedValue).toUpperCase(Locale.getDefault())
                : Integer.toHexString(unsignedValue).toUpperCase(Locale.getDefault());
    }

    private void nextcheckSpecialHost() {
        // Once the activity is destroyed, the chain stops here.
        if (!isRunChcek) {
            return;
        }
        if (mCurDetectStep >= 0 && mCurDetectStep < mDetectICE.length) {
            // Post-increment so the next call takes the following host.
            String hostName = mDetectICE[mCurDetectStep++];
            mDetectLogFileHelper.append("Start to Check the Server of " + hostName + ".");
            checkSpecialHost(hostName);
        } else {
            mDetectLogFileHelper.append("Curent domain name :" + mDomainSets.toString());
            // Divides the summed host rates by the number of hosts whose echo finished.
            if (echoServerCount > 0) {
                avgLostPktRate /= echoServerCount;
            }
            // Normal needs more than one distinct address and an average loss of at most 40; e.g.
            // losses 12.6 and 50.0 average 31.3, which is normal if two or more addresses
            // resolved. Anything else, including no host resolving, is limited.
            if (mDomainSets.size() > 1 && !(avgLostPktRate > 40)) {
                gotoNetworkNormal();
            } else {
                gotoNetworkLimit(avgLostPktRate);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detect);
        // initData uses mLvContent, so the views found in initSubView must already be bound at
        // this point.
        initData();
        setTitle(getString(R.string.detect_network_state));
        EchoDomainDetectHelper.getInstance().refreshDomainName();
        startCheckNetwork();
    }

    @Override
    protected void initSubView() {
        mTxtState = (TextView) subFindViewById(R.id.txt_detect_main_state);
        mLvContent = (ListView) subFindViewById(R.id.lv_detect_content);
        mImgvRound = (ImageView) subFindViewById(R.id.imgv_detect_round);
        mTxtState.setText(getString(R.string.detect_start));
        // One full turn every two seconds around the view's center, repeating until
        // cancelAnimation stops it.
        rotateAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(2000);
        mTxtState.setClickable(true);
        // Tapping the status text reruns the whole check; startCheckNetwork turns this off until
        // an end state turns it back on.
        mTxtState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDetectLogFileHelper.append("Click 'Start' to check netwrok state.");
                startCheckNetwork();
            }
        });
    }

    private void cancelAnimation() {
        Animation animation = mImgvRound.getAnimation();
        if (animation != null) {
            animation.cancel();
        }
    }

    /**
     * Returns every per-run field to its start so a rerun begins at the first host with empty
     * sums; mCurEchoFinishCount is reset per host instead.
     */
    private void resetValue() {
        mCurStep = 0;
        mDomainSets.clear();
        avgLostPktRate = 0;
        echoServerCount = 0;
        mDataSouce.clear();
        mAdapter.notifyDataSetChanged();
        mCurDetectStep = 0;
        isRunChcek = true;
    }

    private void startCheckNetwork() {
        resetValue();
        // mCurStep is 0 after the reset, so the checking status is shown.
        mTxtState.setText(mDetectStates[mCurStep]);
        mImgvRound.startAnimation(rotateAnimation);
        mImgvRound.setClickable(true);
        mImgvRound.setFocusable(true);
        // Blocks a restart while a check is running.
        mTxtState.setClickable(false);
        final EchoDomainDetectHelper.NetType netType =
                EchoDomainDetectHelper.getInstance().getNetType(this);

        // The network type is read now, but the branch runs 1.5 seconds later on the UI thread
        // through the view's handler.
        mTxtState.postDelayed(new Runnable() {
            @Override
            public void run() {
                mDetectLogFileHelper.append("Detect the current network type :" + netType);
                if (netType == EchoDomainDetectHelper.NetType.MOBILE) {
                    addContentToListViw(DetectResult.
                            buildOnlyTextItem(getString(R.string.detect_current_state),
                                    getString(R.string.detect_net_state_gprs)));
                    gotoCheckServerAccess();
                } else if (netType == EchoDomainDetectHelper.NetType.WIFI) {
                    addContentToListViw(DetectResult.
                            buildOnlyTextItem(getString(R.string.detect_current_state),
                                    getString(R.string.detect_net_state_wifi)));
                    handleNetworkWiFi();
                } else {
                    addContentToListViw(DetectResult.
                            buildOnlyTextItem(getString(R.string.detect_current_state),
                                    getString(R.string.detect_net_state_none)));
                    gotoNetworkNone();
                }
            }
        }, 1500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Makes nextcheckSpecialHost return early, so callbacks that arrive later start no further
        // host checks.
        isRunChcek = false;
        EchoDomainDetectHelper.getInstance().release();
        mDetectLogFileHelper.release();
    }
}
