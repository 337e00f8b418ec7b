/*
 * Lets the user set one equipment's dimming level, found by the handle in the launch extras. While
 * the bar is dragged, the level is only previewed through the lamp image's alpha. When the touch
 * ends, the value is passed to CLib.ClSetDbDimmingValue. onStart copies the stored value back into
 * both views, and CallbackHandler looks the equipment up again on each info-modify event.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.Equipment;

public class EquipLightBrightnessControlActivity extends BaseActivity
{

    private Bundle Extras;

    /**
     * Stays 0 when the launch intent has no extras or no "eq_handle" key.
     */
    private int eq_handle = 0;
    private Equipment eq = null;
    private SeekBar seekbar_brightness;     // 调光参数
    private ImageView image_lights;         // 图片

/**
 * 初始化界面
 */
    private void initView()
    {
        seekbar_brightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                // Skipped while eq is null after a failed lookup. setProgress from onStart never
                // reaches this method, so syncing the bar never resends the value.
                if (eq != null) {
                    CLib.ClSetDbDimmingValue(eq_handle, seekBar.getProgress());    // 只设置参数
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Scales progress by 2.55 and truncates, so a progress of 50 gives an alpha of
                // 127.
                image_lights.setAlpha((int) (progress * 2.55));
            }
        });
    }

    @Override
	protected void CallbackHandler(int type, int objHandle, int errNo)
	{
		super.CallbackHandler(type, objHandle, errNo);
		switch(type)
		{
		case CLib.UE_INFO_MODIFY:
			// Replaces the cached object so that onStart and the touch-release handler read the
			// updated dimming value.
			eq = (Equipment)CLib.ObjLookupByHandle(eq_handle);
			break;
			
		default:
			break;
		}
	}

/**
 * 初始化子界面
 */
	@Override
	protected void initSubView() {
		
		seekbar_brightness = (SeekBar)findViewById(R.id.SeekBar_light_brightness);
		image_lights = (ImageView) findViewById(R.id.ImageView_page_brightness_control_lights);
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_brightness_control);
        // Needs seekbar_brightness to be set already, and only initSubView assigns it.
        initView();
        setTitle(this.getString(R.string.equip_brightness_control));
        Extras = this.getIntent().getExtras();
        
        if (Extras != null) 
        {
            eq_handle = Extras.getInt("eq_handle", 0);
            eq = (Equipment) CLib.ObjLookupByHandle(eq_handle);
            if(eq != null)
            {
            	this.setTitle(eq.name);
            }
        }
    }
    @Override
	protected void onDestroy() 
    {
		super.onDestroy();
	}
    
    @Override
    protected void onResume()
    {
        super.onResume();
    }
	@Override
	protected void onStart()
	{
		super.onStart();
		if(eq != null)
		{
			image_lights.setAlpha((int) (eq.db_dimming_lamp_value * 2.55));
			// Each time the screen becomes visible, the bar and the preview start from the
			// equipment's stored dimming value.
			seekbar_brightness.setProgress(eq.db_dimming_lamp_value);
		}
	}
	
	@Override
	protected void onStop() 
	{
		super.onStop();
	}
}
