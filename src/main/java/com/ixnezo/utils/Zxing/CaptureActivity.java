package com.ixnezo.utils.Zxing;

import android.os.Bundle;

import com.galmevo.airplug.R;
import com.galmevo.airplug.ScanAddDevAvtivity;

/**
 * Scans a QR code or bar code (a device serial number) and returns its text in the "RESULT"
 * extra; the scan itself is that of {@link ScanAddDevAvtivity}.
 */
public class CaptureActivity extends ScanAddDevAvtivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.scan_qr_code_full));
    }
}
