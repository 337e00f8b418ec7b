/*
 * A screen with a name input and an OK button; pressing OK reads the text from the input field.
 */
package com.galmevo.rf.freedompaster;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ixnezo.view.CustomEditTextView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class FDPSetButtonNameActivity extends BaseActivity
{
	private Button mBtnSure = null;
	private CustomEditTextView mEdtInput = null;
	@Override
	protected void baseViewOnClickListerCallBack(View v)
	{
		super.baseViewOnClickListerCallBack(v);
		
		if (v.getId() == R.id.fdp_btn_ok)
		{
			mEdtInput.getEditTextContent();
		}
	}

	@Override
	protected void initSubView()
	{
		super.initSubView();
		// Views are found through subFindViewById, and the button is registered so its clicks
		// reach baseViewOnClickListerCallBack.
		mBtnSure = (Button) subFindViewById(R.id.fdp_btn_ok);
		mEdtInput = (CustomEditTextView) subFindViewById(R.id.fdp_edt_name);
		
		setSubViewOnClickListener(mBtnSure);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fdp_set_button_name);
	}
}
