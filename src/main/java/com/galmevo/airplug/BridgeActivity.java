package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.Log;

/**
 * Passes from a login page to the first page of the account or device: closes the other pages,
 * opens the page named in the "class" extra with the same extras, and closes itself.
 */
public class BridgeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		String className = extras != null ? extras.getString("class") : null;
		ActivityManagement.getInstance().finishOtherActivity(this);
		if (className != null) {
			try {
				Intent intent = new Intent(this, Class.forName(className));
				Bundle bundle = new Bundle(extras);
				bundle.remove("class");
				intent.putExtras(bundle);
				startActivity(intent);
			} catch (ClassNotFoundException e) {
				Log.Activity.e("BridgeActivity no class " + className);
			}
		}
		finish();
	}
}
