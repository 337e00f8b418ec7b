/*
 * First step of quick configuration: shows a screen whose next button opens QuikConfigerTwo and
 * hands on the device serial number received in the launching intent.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class QuikConfigerOne extends BaseActivity {
	private Bundle Extras;
	/**
	 * Set to the latest instance in onCreate, so other code can reach this activity; nothing in
	 * this class clears it.
	 */
	public static QuikConfigerOne qconfigOne = null;
	long dev_sn;
	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		// dev_sn is forwarded as received, or 0 when the launching intent had no extras.
		if (v.getId() == R.id.button_next) {
			Intent intent = new Intent(this, QuikConfigerTwo.class);
			intent.putExtra("dev_sn", dev_sn);
			startActivity(intent);
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		Button next_but = (Button) findViewById(R.id.button_next);
		
		this.setSubViewOnClickListener(next_but);
	}
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quik_configer_one);
        this.setTitleVisibility(true);
        qconfigOne=this;
        setTitle(getString(R.string.quik_configer)+"-"+getString(R.string.quik_configer_pre));
        
        Extras = getIntent().getExtras();
		if(Extras!=null){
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
