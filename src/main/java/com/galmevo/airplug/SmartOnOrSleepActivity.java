/*
 * Shows an explanation page for one of two modes chosen by the boolean "type" extra: true gives
 * the smart-on title and text, false the sleep-mode title and text.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.widget.TextView;

/*智能开启 和睡眠模式说明 */

public class SmartOnOrSleepActivity extends BaseActivity {

	/////成员变量区/////
	private static final boolean SMART_ON = true;
	private static final boolean SMART_SLEEP = false;
	/**
	 * The field default false equals SMART_SLEEP, so with no extras at all the sleep text is
	 * shown; with extras but no type key, getBoolean falls back to SMART_ON.
	 */
	private boolean type;	
	private TextView sDescription;
	private Bundle Extras;
	/////成员变量区/////
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getBundle();
		
		this.setContentView(R.layout.smart_on_or_sleep);
		
		// initView sets text on sDescription, so it must follow setContentView and the view lookup
		// done in initSubView.
		initView();
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();
		
		sDescription = (TextView) findViewById(R.id.s_description);
	}
	
	/**获取extra*/
	private void getBundle(){
		Extras = getIntent().getExtras();

		if(Extras != null) {
			type = Extras.getBoolean("type", SMART_ON);
		}
	}
	
	/**init 设置title 和 description*/
	private void initView(){
		setTitleVisibility(true);

		if(type == SMART_ON){
			setTitle(getString(R.string.v3_smart_open));

			sDescription.setText(R.string.smart_on_description);
		}else if(type == SMART_SLEEP){
			setTitle(getString(R.string.v3_smart_sleep));
			
			sDescription.setText(R.string.smart_sleep_description);
		}
	}
}
