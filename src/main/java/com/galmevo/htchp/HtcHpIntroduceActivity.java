package com.galmevo.htchp;

import android.os.Bundle;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

/**
 * Product introduction of the heat pump of the "handle" extra (from the control page's menu).
 */
public class HtcHpIntroduceActivity extends BaseActivity {
	private int handle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			handle = extras.getInt("handle", 0);
		}
		setContentView(R.layout.page_htchp_introduce);
		setTitleVisibility(true);
		setTitle(getString(R.string.htchp_moremenu_product_introduce));
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		TextView tvName = (TextView) findViewById(R.id.tv_htchp_introduce_name);
		TextView tvContent = (TextView) findViewById(R.id.tv_htchp_introduce_content);
		DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		tvName.setText(dev != null ? dev.getShowName() : getString(R.string.htchp_control_title));
		tvContent.setText(getString(R.string.htchp_introduce_content));
	}
}
