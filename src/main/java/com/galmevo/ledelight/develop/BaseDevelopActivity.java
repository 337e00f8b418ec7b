/*
 * Relays packets that the native library reports back to the activity's developCallBack, which
 * subclasses override. onCreate builds a Handler on the creating thread's looper and hands it to
 * CLib. It also records that Handler in a static field. onDestroy detaches the Handler from CLib
 * only while that static field still holds this instance's Handler.
 */
package com.galmevo.ledelight.develop;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixnezo.clib.CLib;
import com.ixnezo.utils.Log;
import com.galmevo.airplug.BaseActivity;

import java.util.Arrays;

public class BaseDevelopActivity extends BaseActivity
{
	private DevelopHandler mDevelopHandler = null;
	
	/**
	 * Shared by all instances. It holds whichever activity's Handler was handed to CLib last, so
	 * an older instance being destroyed cannot unregister a newer one.
	 */
	private static DevelopHandler sRegisteredHandler = null;
	
	/**
	 * Default only logs. Subclasses override it and filter by sub-action and serial number.
	 */
	protected void developCallBack(int bSubAction, long lDriverSn, byte[] param)
	{
		Log.Activity.e("zzzz developCallBack ,ident = " + lDriverSn + ",buffer = "
                + Arrays.toString(param));
	}
	
	class DevelopHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            
            Bundle bundle = msg.getData();
            Log.Activity.i("zzzz receive handle package ,bundle = " + bundle);
            if(bundle != null)
            {
            	// Missing keys yield 0 for type and ident and null for data, so overrides must
            	// accept a null array.
            	int type = bundle.getInt("type");
            	long lDriverSn = bundle.getLong("ident");
            	byte[] param = bundle.getByteArray("data");
            	developCallBack(type, lDriverSn, param);
            }
        }
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		mDevelopHandler = new DevelopHandler();
        CLib.setDevelopHandler(mDevelopHandler);
        sRegisteredHandler = mDevelopHandler;
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// Clears the handler, if it is still this activity's, so the library stops posting to a
		// destroyed activity. Runs after super.onDestroy.
		if (sRegisteredHandler == mDevelopHandler)
		{
			CLib.setDevelopHandler(null);
			sRegisteredHandler = null;
		}
	}
}
