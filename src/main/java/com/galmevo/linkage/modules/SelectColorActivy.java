/*
 * Lets the user pick a color and brightness for one list entry and returns them packed into a
 * single integer. The launching intent's extras supply a title, group and child positions, and an
 * integer list whose first element holds the packed value. The panel listener keeps the light and
 * colorValue fields current, and the OK title button packs them back into that first element. It
 * then returns the extras with result code 18.
 */
package com.galmevo.linkage.modules;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixnezo.utils.SoundUtls;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class SelectColorActivy extends BaseActivity{

	private Bundle Extras;
	private int groupPosition;
	private int childPosition;
	private ArrayList<Integer> value;
	private SoundUtls soundUtls;
	private String title;
	private ColorSelectPanelView white_lightPanelView;
	/**
	 * Custom result code passed to setResult, so the caller must match 18 rather than RESULT_OK.
	 */
	public final static int SELECTCOLOR_ACTIVITY_RESULT = 18;
	private TextView txvLight;
	private int light;
	private int colorValue;

	private void getExtraData(){
		Extras = getIntent().getExtras();
		if(Extras != null){
			title = Extras.getString("title");
			if (title == null || title.isEmpty()) {
				title = getString(R.string.linage_color_title);
			}
			// The field itself is the default, so a missing key leaves 0.
			groupPosition = Extras.getInt("groupPosition",groupPosition);
			childPosition = Extras.getInt("childPosition",childPosition);
			value = Extras.getIntegerArrayList("value");
			if (value != null && value.size() > 0) {
				// top byte holds the brightness, the low 24 bits the RGB color
				light = (value.get(0) & (255 << 24)) >> 24;
				// Forces the alpha byte to 0xFF whatever the brightness was, so 0x32FF8000 becomes
				// the opaque color 0xFFFF8000.
				colorValue = 255 << 24 | value.get(0);
			}
		}
	}
	
	private void initPanelViewType() {
		white_lightPanelView.setModeStatus(1);
		white_lightPanelView.supportExtraMode = 1;
		white_lightPanelView.setLightValue(light);
		white_lightPanelView.setRgbValue(colorValue);
		white_lightPanelView.postRefreshView();
		txvLight.setText(getString(R.string.light_set) + light + "%");
	}
	
	private void initViewClickListener() {
		white_lightPanelView.setPanelClickListener(new ColorSelectPanelView.LightPanelClickListener() {
			
			@Override
			public void onClickSwitchPanel(ColorSelectPanelView curView, int panelId) {
			}

			
			@Override
			public void onLightValueChange(ColorSelectPanelView curView, int lightValue,
					boolean isChanging) {
				// Plays on every change, including while dragging, because isChanging is not
				// checked.
				soundUtls.playSound(2);
				light = lightValue;
				txvLight.setText(getString(R.string.light_set) + light + "%");
			}

			@Override
			public void onCtrlRGBColor(ColorSelectPanelView curView, int rgbValue,
					boolean isChanging) {
				// Only the low 24 bits of this are kept when the result is packed.
				colorValue = rgbValue;
			}

			@Override
			public void onClickPower(ColorSelectPanelView curView, int fromPanelId) {
			}
			
			@Override
			public void onClickPowerLeft(ColorSelectPanelView curView) {

			}
		
			@Override
			public void onChangeCtrlColdValue(ColorSelectPanelView curView, int coldValue,
					boolean isChanging) {
			}

			@Override
			public void onClickLightMode(ColorSelectPanelView curView, int mode) {
			}
		});
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();
		white_lightPanelView = (ColorSelectPanelView) findViewById(R.id.color_select_view);
		txvLight = (TextView) findViewById(R.id.txv_light);
		initViewClickListener();
		initPanelViewType();
		addTitleButton(getString(R.string.common_ok), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				if (value == null) {
					value = new ArrayList<Integer>();
				}
				// pack brightness into the top byte and the RGB color into the low 24 bits
				if (value.isEmpty()) {
					// Example: light 50 and colorValue 0xFFFF8000 pack to 0x32FF8000, which
					// getExtraData decodes back to the same pair.
					value.add(light << 24 | (0xffffff & colorValue));
				} else {
					// Only the first element is replaced, and any further elements are returned
					// unchanged.
					value.set(0, light << 24 | (0xffffff & colorValue));
				}
				// Reusing the incoming extras returns any other keys the caller sent as they were.
				if (Extras == null) {
					Extras = new Bundle();
				}
				Extras.putInt("groupPosition", groupPosition);
				Extras.putInt("childPosition", childPosition);
				Extras.putIntegerArrayList("value", value);
				intent.putExtras(Extras);
				setResult(SELECTCOLOR_ACTIVITY_RESULT, intent);
				finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();
		setTabImmerseStyle(true);
		setContentView(R.layout.page_select_color_activity);
		soundUtls = new SoundUtls();
		soundUtls.initLedeSoundPool(this);
		// Sound follows the stored setting, and vibration is always off.
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), false);
		setTitleVisibility(true);
		setTitle(title);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the sound pool created in onCreate.
		if(soundUtls!=null){soundUtls.release();}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Rereads the sound setting each time the screen starts, so a change made elsewhere takes
		// effect.
		if(soundUtls!=null){soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(),false);}
	}
}
