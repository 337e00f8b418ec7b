package com.ixnezo.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.List;

/**
 * The phone's Wi-Fi as the set-up pages use it: state, current network, its band and security,
 * and the phone hotspot the device joins in AP set-up mode.
 */
public class WifiConnect {
    /** getSSID's answer when the phone is on no (known) network. */
    private static final String NO_SSID = "NULL";
    private static final String UNKNOWN_SSID = "<unknown ssid>";

    private final WifiManager wifiManager;
    /** The network the phone was on before the hotspot was opened (saveCurwificonfig). */
    private int savedNetworkId = -1;

    public WifiConnect(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /** WifiManager.WIFI_STATE_* of the phone's Wi-Fi. */
    public int checkState() {
        return wifiManager == null ? WifiManager.WIFI_STATE_UNKNOWN : wifiManager.getWifiState();
    }

    public boolean isWifiEnabled() {
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    /** Name of the current network without quotes, or "NULL" when there is none. */
    public String getSSID() {
        WifiInfo info = getConnectionInfo();
        if (info == null) {
            return NO_SSID;
        }
        String ssid = info.getSSID();
        if (TextUtils.isEmpty(ssid) || UNKNOWN_SSID.equals(ssid)) {
            return NO_SSID;
        }
        return unquote(ssid);
    }

    /**
     * The current network's name as raw bytes: its UTF-8 bytes, or the bytes of the hex form
     * that names not valid as text get; null when there is no network.
     */
    public byte[] getOctetSSid() {
        WifiInfo info = getConnectionInfo();
        if (info == null) {
            return null;
        }
        String ssid = info.getSSID();
        if (TextUtils.isEmpty(ssid) || UNKNOWN_SSID.equals(ssid)) {
            return null;
        }
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1).getBytes(Charset.forName("UTF-8"));
        }
        if (ssid.startsWith("0x")) {
            ssid = ssid.substring(2);
        }
        if (ssid.length() % 2 != 0 || !ssid.matches("[0-9a-fA-F]*")) {
            return ssid.getBytes(Charset.forName("UTF-8"));
        }
        byte[] raw = new byte[ssid.length() / 2];
        for (int i = 0; i < raw.length; i++) {
            raw[i] = (byte) Integer.parseInt(ssid.substring(i * 2, i * 2 + 2), 16);
        }
        return raw;
    }

    /** Whether the network ssid (the current one, or as last scanned) is on the 5 GHz band. */
    public boolean isIn5GFreq(String ssid) {
        WifiInfo info = getConnectionInfo();
        if (info != null && ssid != null && ssid.equals(unquote(info.getSSID()))) {
            return is5G(info.getFrequency());
        }
        ScanResult result = findScanResult(ssid);
        return result != null && is5G(result.frequency);
    }

    /** The security capabilities ("[WPA2-PSK-CCMP][ESS]" …) of the scanned network ssid, or null. */
    public String getCurwifiConfigInfo(String ssid) {
        ScanResult result = findScanResult(ssid);
        return result == null ? null : result.capabilities;
    }

    /** Remembers the current network, to go back to it in openWifi. */
    public void saveCurwificonfig() {
        WifiInfo info = getConnectionInfo();
        if (info != null && info.getNetworkId() != -1) {
            savedNetworkId = info.getNetworkId();
        }
    }

    /** Opens the phone hotspot named ssid with a WPA2 password; false where the phone refuses. */
    @SuppressWarnings("deprecation")
    public boolean stratWifiAp(String ssid, String password) {
        if (wifiManager == null) {
            return false;
        }
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = ssid;
        config.preSharedKey = password;
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        if (wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(false);
        }
        return setWifiApEnabled(config, true);
    }

    /** Closes the phone hotspot; true when it is closed (or was not open). */
    public boolean closeWifiAp() {
        if (wifiManager == null) {
            return false;
        }
        if (!isWifiApEnabled()) {
            return true;
        }
        return setWifiApEnabled(null, false);
    }

    /** Turns Wi-Fi on and goes back to the network saved by saveCurwificonfig. */
    @SuppressWarnings("deprecation")
    public boolean openWifi() {
        if (wifiManager == null) {
            return false;
        }
        boolean ret = wifiManager.isWifiEnabled() || wifiManager.setWifiEnabled(true);
        if (ret && savedNetworkId != -1) {
            wifiManager.enableNetwork(savedNetworkId, true);
        }
        return ret;
    }

    private WifiInfo getConnectionInfo() {
        if (wifiManager == null || !wifiManager.isWifiEnabled()) {
            return null;
        }
        return wifiManager.getConnectionInfo();
    }

    private ScanResult findScanResult(String ssid) {
        if (wifiManager == null || ssid == null) {
            return null;
        }
        List<ScanResult> results;
        try {
            results = wifiManager.getScanResults();
        } catch (SecurityException e) {
            return null;
        }
        if (results == null) {
            return null;
        }
        for (ScanResult r : results) {
            if (ssid.equals(r.SSID)) {
                return r;
            }
        }
        return null;
    }

    private boolean isWifiApEnabled() {
        try {
            Method m = wifiManager.getClass().getMethod("isWifiApEnabled");
            return (Boolean) m.invoke(wifiManager);
        } catch (Exception e) {
            return false;
        }
    }

    private boolean setWifiApEnabled(WifiConfiguration config, boolean enable) {
        try {
            Method m = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            return (Boolean) m.invoke(wifiManager, config, enable);
        } catch (Exception e) {
            Log.Activity.e("setWifiApEnabled(" + enable + ") not available: " + e);
            return false;
        }
    }

    private static boolean is5G(int frequency) {
        return frequency > 4900 && frequency < 5900;
    }

    private static String unquote(String ssid) {
        if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
