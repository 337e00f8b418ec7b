/*
 * Lets the user pick the colour state for a lamp timer without sending anything to the device. The
 * caller's extras seed fields that the panel displays, and panel gestures overwrite those fields.
 * Both back paths call saveResult, which returns them as RESULT_OK extras under the same keys.
 * action 0 means the RGB page and 1 the white colour-temperature page, and it picks which page is
 * shown first.
 */
package com.galmevo.ledelight;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.light.RFLightPanelView;

public class MagicLightTimerSetActivity extends BaseActivity {

    /**
     * Created in onCreate before setContentView. initSubView uses it, so it must exist by then.
     */
    private RFLightPanelView lightPanelView = null;
    private Drawable wcPageDrawable = null;
    private Drawable rgbPageDrawable = null;
    private int r = 0;
    private int g = 0;
    private int b = 0;
    private int l = 0;
    private int action = 0;
    private int cold = 0;
    private int coldLight = 0;
    private int modeId = 0;
    @Override
    protected void initSubView() {
        super.initSubView();
        Resources resources = getResources();
        Drawable lightDrawable = resources.getDrawable(R.drawable.rf_light_value);
        rgbPageDrawable = resources.getDrawable(R.drawable.rf_light_rgb_mode);
        wcPageDrawable = resources.getDrawable(R.drawable.rf_light_wc_mode);
        // Relies on the fields already holding the extras, so getExtraData has to run before this.
        int modeStatus = action == 0 ? 1 : 2;
        lightPanelView.isSupportPowerSet = false;
        lightPanelView.setInnerProgressAutoDismissEnable(false);
        lightPanelView.setModeStatus(modeStatus);
        lightPanelView.setMinLightValueOffset(1);
        lightPanelView.setLeftModeDrawable(lightDrawable);
        lightPanelView.isModeLeftCenterHighLight = true;
        lightPanelView.supportExtraMode = 2;
        lightPanelView.setQuickCtrlDesc(
                getString(R.string.rf_light_warm),
                getString(R.string.rf_light_neuter),
                getString(R.string.rf_light_white));
        // The right button offers the other page: the white page while on RGB, the RGB page
        // otherwise.
        lightPanelView.setRightModeDrawable(action == 0 ? wcPageDrawable : rgbPageDrawable);
        // Rebuilds the colour from the three extras. For example, r=255, g=128, b=0 shows as
        // orange on the wheel.
        lightPanelView.setRgbValue(Color.rgb(r, g, b));
        lightPanelView.setRGBLightValue(l);
        lightPanelView.setColourTempValue(cold);
        lightPanelView.setColdLightValue(coldLight);
        lightPanelView.postRefreshView();
    }

    @Override
    protected void onBackBtnClick() {
        // The result is set before the base class handles the back press, so the caller receives
        // the edited values.
        saveResult();
        super.onBackBtnClick();
    }

    @Override
    public void onBackPressed() {
        saveResult();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read first so that everything after it sees the caller's values.
        getExtraData();
        lightPanelView = new RFLightPanelView(this);
        setContentView(lightPanelView);
        setImmerseStyle(true);
        setTitleVisibility(true);
        setTitleBackgroudColor(0);
        setStatusErrFullScreenEnabled(true);
        setTitle(getString(R.string.lede_timer_set_color_title));
        initViewClickListener();
    }

    private void getExtraData() {
        Bundle bundle = this.getIntent().getExtras();
        // Missing extras read as 0. coldLight uses an explicit 0 default.
        r = bundle.getInt("r");
        g = bundle.getInt("g");
        b = bundle.getInt("b");
        l = bundle.getInt("l");
        action = bundle.getInt("action");
        cold = bundle.getInt("cold");
        modeId = bundle.getInt("modeId");
        coldLight = bundle.getInt("coldLight", 0);
        // Whatever modeId was passed in, the stored value and the returned result are 0.
        modeId = 0;
    }

    private void initViewClickListener() {
        lightPanelView.setOnLightValueChangeListener(new RFLightPanelView.OnLightValueChangeListener() {

            @Override
            public void onRGBLightValueChange(RFLightPanelView view, int lightValue, boolean isUp) {
                // Changes are only stored in fields. The caller gets them through saveResult when
                // leaving.
                l = lightValue;
            }

            @Override
            public void onColdLightValueChange(RFLightPanelView view, int lightValue, boolean isUp) {
                coldLight = lightValue;
                // Brightness changes can add or remove the preset highlight, so it is recomputed
                // here and after colour-temperature changes.
                refreshExtraMode();
            }
        });

        lightPanelView.setPanelClickListener(new RFLightPanelView.LightPanelClickListener() {
            @Override
            public void onLightValueChange(RFLightPanelView view, int lightValue, boolean isUp) {
            }

            @Override
            public void onCtrlRGBColor(RFLightPanelView view, int rgb, boolean isUp) {
                r = Color.red(rgb);
                g = Color.green(rgb);
                b = Color.blue(rgb);
            }

            @Override
            public void onChangeCtrlColdValue(RFLightPanelView view, int coldValue, boolean isUp) {
                cold = coldValue;
                refreshExtraMode();
            }

            @Override
            public void onClickLightMode(RFLightPanelView view, int dstMode) {
                view.setColourTempValueSelected(dstMode);
                // Preset buttons apply only on the white page. A -1 scale means the button has no
                // preset value and nothing changes. Otherwise the colour temperature is set with
                // full brightness 100.
                if (view.getModeStatus() == 2) {
                    int coldValue = view.getColdValueScale(dstMode);
                    if (coldValue != -1) {
                        view.setColourTempValue(coldValue);
                        view.setColdLightValue(100);
                        view.refreshView();
                        cold = coldValue;
                        coldLight = 100;
                    }
                }
            }

            @Override
            public void onClickLeftCenter(RFLightPanelView view) {
            }

            @Override
            public void onClickRightCenter(RFLightPanelView view) {
            }

            @Override
            public void onClickSwitchPanel(RFLightPanelView view, int mode) {
                // Unlike the control screen, switching is always allowed, because there is no lamp
                // power state here.
                view.setInnerProgressVisible(true);
                view.setModeStatus(mode);
                if (mode == 1) {
                    // The action stored for the timer follows the page: 0 for RGB, 1 for white.
                    action = 0;
                    view.setRightModeDrawable(wcPageDrawable);
                } else if (mode == 2) {
                    action = 1;
                    view.setRightModeDrawable(rgbPageDrawable);
                }
                view.postRefreshView();
            }

            @Override
            public void onClickPowerLeft(RFLightPanelView view) {
                view.setInnerProgressOpposed();
            }

            @Override
            public void onClickPower(RFLightPanelView view, int type) {
            }
        });
    }

    private void refreshExtraMode() {
        int colorTemp = 0;
        // Highlights a preset only at full cold brightness with cold at 0, 50 or 100, giving index
        // 1, 2 or 4. For example, coldLight 100 with cold 100 gives 4, and coldLight 80 gives 0.
        if (coldLight == 100) {
            if (cold == 0) {
                colorTemp = 1;
            } else if (cold == 50) {
                colorTemp = 2;
            } else if (cold == 100) {
                colorTemp = 4;
            }
        }
        lightPanelView.setColourTempValueSelected(colorTemp);
    }

    private void saveResult() {
        // Returns every editable field under the keys getExtraData reads, so the caller can reopen
        // this screen with the result.
        Intent intent = new Intent();
        intent.putExtra("r", r);
        intent.putExtra("g", g);
        intent.putExtra("b", b);
        intent.putExtra("l", l);
        intent.putExtra("cold", cold);
        intent.putExtra("action", action);
        intent.putExtra("modeId", modeId);
        intent.putExtra("coldLight", coldLight);
        setResult(RESULT_OK, intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
