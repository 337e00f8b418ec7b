/*
 * About screen with a fixed layout whose root view counts taps; once the count exceeds twelve it
 * shows a long toast with the app name, version and native revision, then starts counting again.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CLibInfo;

public class AppAboutWoxterActivity extends BaseActivity {

	/**
	 * The counter must exceed this value, so the toast appears on the thirteenth tap.
	 */
	private static final int TRIGGER_CLICK_TIMES = 12;

	private LinearLayout mLayoutRoot;

	private int mClickTimes;

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		int id = v.getId();
		if (id == R.id.ll_woxter_about_root) {
			++mClickTimes;
			if (mClickTimes > TRIGGER_CLICK_TIMES) {
				mClickTimes = 0;
				StringBuffer sBuffer = new StringBuffer("");
                sBuffer.append(ConfigUtils.getLocalVersion()).append(".")
                        .append(ConfigUtils.getVersionCode());
                // The native revision is added in parentheses only when build info is available.
                CLibInfo cl_info = CLib.ClGetInfo();
                if (cl_info != null) {
                    sBuffer.append("(").append(String.valueOf(cl_info.svn))
                            .append(")");
                }
                Toast.makeText(this, getString(R.string.app_name)+" V"+sBuffer.toString(), Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		mLayoutRoot = (LinearLayout) subFindViewById(R.id.ll_woxter_about_root);
		// Without this registration the root's taps never reach the tap counter.
		setSubViewOnClickListener(mLayoutRoot);
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_about_us_woxter);

        setTitle(getString(R.string.sys_settings_about));

    }

}
