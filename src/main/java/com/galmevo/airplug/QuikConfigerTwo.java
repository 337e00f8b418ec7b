/*
 * Middle setup screen that passes the dev_sn extra forward: the Next button opens QuikConfigerWifi
 * with the same serial, and the no-voice text opens an informational dialog. onCreate stores this
 * instance in the static qConfigerT so that QuikConfigerThree.stopCon can finish it when
 * configuration ends.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixnezo.view.dialog.CustomDialog;

public class QuikConfigerTwo extends BaseActivity {

	private Bundle Extras;
	/**
	 * Assigned in onCreate and read by QuikConfigerThree to close this screen at the end of setup.
	 */
	public static QuikConfigerTwo qConfigerT = null;
	private long dev_sn;


	@Override
	protected void baseViewOnClickListerCallBack(View view) {
		super.baseViewOnClickListerCallBack(view);
		int id = view.getId();
		if (id == R.id.button_next) {
			Intent intent = new Intent(QuikConfigerTwo.this, QuikConfigerWifi.class);
			// Forwards the serial unchanged; it is 0 when this screen was started without extras.
			intent.putExtra("dev_sn", dev_sn);						
			startActivity(intent);

		}
		else if(id == R.id.tex_no_voice){
			CustomDialog dialog = new CustomDialog(QuikConfigerTwo.this);
			dialog.setTitle(getString(R.string.common_prompt))
			.setMessage(getString(R.string.quik_config_no_voice_cont))
			.setPositiveButton(getString(R.string.common_ok), null)
			.show();
			
		}

	}

	@Override
	protected void initSubView() {
		super.initSubView();
		Button next_butt = (Button) findViewById(R.id.button_next);
		// Both views go through the base click routing, which dispatches on view id to
		// baseViewOnClickListerCallBack.
		TextView text_no_voice= (TextView) findViewById(R.id.tex_no_voice);
		setSubViewOnClickListener(next_butt);
		setSubViewOnClickListener(text_no_voice);
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quik_configer_tow);
		setTitleVisibility(true);
		qConfigerT = this;
		setTitle(getString(R.string.quik_configer) + "-"
				+ getString(R.string.quik_configer_pre));
		Intent it = getIntent();
		Extras = it.getExtras();
		if (Extras != null) {
			dev_sn = Extras.getLong("dev_sn", 0);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		
	}

	@Override
	public void onStop() {
		super.onStop();

	}

}
