/*
 * Lets the user pick a colour, brightness and mode for a timer on a LightPanelView and returns
 * them to the caller. onCreate reads r, g, b, l, action and cold from the launching intent's
 * extras and seeds the panel. The panel listener then keeps these fields in step with user input.
 * Leaving by the title back button or the system back key calls saveResult, which returns all six
 * values under the same keys with RESULT_OK.
 */
package com.galmevo.ledelight;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class LedeTimerColorSetActivity extends BaseActivity{
    /**
     * These mirror the launching extras and are sent back unchanged unless the panel listener
     * updates them; no listener writes cold.
     */
    private int r,g,b,l,cold,action;
    private LightPanelView lpView;
    private void initViewClickListener() {
        this.lpView.setPanelClickListener(new LightPanelView.LightPanelClickListener() {
            @Override
            public void onCtrlRGBColor(LightPanelView wlPanelView, int color, boolean fromUser) {
                // Only the RGB channels of the picked colour are kept.
                r = Color.red(color);
                g = Color.green(color);
                b = Color.blue(color);
            }

            @Override
            public void onLightValueChange(LightPanelView wlPanelView, int lightValue, boolean fromUser) {
                l = lightValue;
            }

            @Override
            public void onClickPower(LightPanelView wlPanelView, int pwrStatus) {
            }

            @Override
            public void onClickSwitchPanel(LightPanelView wlPanelView, int switchMode) {
                // Panel mode maps to action: mode 1 gives 0, and modes 2 and 3 give 1, with mode 3
                // also showing the inner progress. Other modes leave action as it was.
                if (switchMode == 1) {
                    action = 0;
                }
                else if (switchMode == 3) {
                    action = 1;
                    wlPanelView.setInnerProgressVisible(true);
                }
                else if(switchMode == 2){
                    action = 1;
                }
                lpView.setModeStatus(switchMode);
                lpView.refreshView();
            }

            @Override
            public void onClickPowerLeft(LightPanelView wlPanelView) {
                wlPanelView.setInnerProgressOpposed();
            }

            @Override
            public void onClickLightMode(LightPanelView wlPanelView, int mode) {
                wlPanelView.setColourTempValueSelected(mode);
                // A zero scale leaves the panel's shown brightness unchanged but still stores 0 in
                // l, so 0 is what gets returned.
                int value = wlPanelView.getLightValueScale(mode);
                if(value != 0) {
                    wlPanelView.setLightValue(value);
                }
                l = value;
            }

            @Override
            public void onChangeCtrlColdValue(LightPanelView wlPanelView, int coldValue, boolean fromUser) {
            }
        });
    }
    
    /**
     * Must run before the activity finishes for the caller to receive the values, which is why
     * both back paths call it before delegating.
     */
    private void saveResult(){
        Intent intent = new Intent();
        intent.putExtra("r", r);
        intent.putExtra("g", g);
        intent.putExtra("b", b);
        intent.putExtra("l", l);
        intent.putExtra("cold", cold);
        intent.putExtra("action", action);
        setResult(RESULT_OK, intent);
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        // Configures the panel: no power control, extra mode 3, quick brightness labels of 20%,
        // 50% and 100%, and a brightness icon on the left mode button.
        this.lpView.isSupportPowerSet = false;
        this.lpView.supportExtraMode = 3;
        this.lpView.setQuickCtrlDesc("20%", "50%", "100%");
        Drawable left = getResources().getDrawable(R.drawable.rf_light_value);
        this.lpView.setLeftModeDrawable(left);
        this.lpView.isLeftNotAlwaysEnable = true;
    }

    @Override
    protected void onBackBtnClick() {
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
        lpView = new LightPanelView(this);
        setContentView(lpView);
        setImmerseStyle(true);
        setTitleVisibility(true);
        setTitleBackgroudColor(Color.TRANSPARENT);
        setStatusErrFullScreenEnabled(true);
        setTitle(getString(R.string.lede_timer_set_color_title));
        // Assumes the caller supplied extras; each missing key reads as 0.
        Bundle extras = getIntent().getExtras();
        r = extras.getInt("r");
        g = extras.getInt("g");
        b = extras.getInt("b");
        l = extras.getInt("l");
        action = extras.getInt("action");
        cold = extras.getInt("cold");
        initViewClickListener();
        lpView.setRgbValue(Color.rgb(r, g, b));
        lpView.setLightValue(l);
        // A saved action of 1 restores panel mode 3; action 0 leaves the panel in its default
        // mode.
        if(action==1) {
            lpView.setModeStatus(3);
        }
        lpView.postRefreshView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
