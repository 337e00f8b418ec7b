package com.galmevo.airplug;

import android.os.Bundle;
import android.widget.TextView;

/**
 * The app's statement to phone users about the use of their phone number (opened from the
 * phone number page).
 */
public class PhoneAppDeclareActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_app_declare);
		setTitle(getString(R.string.phone_app_declare_title));
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		TextView tvContent = subFindViewById(R.id.tv_phone_app_declare_content);
		tvContent.setText(getString(R.string.phone_app_declare_content)
				.replace("[@]", getString(R.string.app_name)));
	}
}
