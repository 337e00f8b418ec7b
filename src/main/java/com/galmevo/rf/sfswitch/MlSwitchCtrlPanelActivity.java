/*
 * Shows and drives a control panel for a switch slave device with up to three paths, each with a
 * per-path button, a ring image and an optional name, plus an animated slide switch that turns
 * every path on or off. The device object and its RFSwitchStat are looked up by the integer handle
 * from the launching intent, and refreshData copies the switch state into path1..path3, which
 * refreshUI then renders. Taps and slides update those flags at once and send commands, either to
 * the single handle or to every handle in mGroupHandles when the page controls a group. After each
 * command, mRefreshSign blocks status-driven refreshes for ten seconds so the optimistic state is
 * not overwritten by older device reports. The device data must be loaded before initSubView runs,
 * because the layout setup reads group_num and support_time.
 */
package com.galmevo.rf.sfswitch;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFSwitchStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.popmenu.PopMenu;
import com.ixnezo.view.popmenu.PopMenuItem;
import com.ixnezo.view.popmenu.PopMenuItemClickListener;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.magnetic.AnimSwitchView;
import com.ixnezo.clib.CLib;

public class MlSwitchCtrlPanelActivity extends BaseActivity {
    /**
     * Ring opacity when a path is on (1) or off (0.4) on API levels that have View.setAlpha; older
     * levels use SF_VIEW_ALPHA as a color filter instead.
     */
    private static final float SF_VIEW_FLOAT_ALPHA = 0.4f;
    private static final float SF_VIEW_FLOAT_NO_ALPHA = 1f;
    private static final int SF_VIEW_ALPHA = 0x40000000;
    /**
     * Milliseconds (10 s) during which incoming device updates are ignored after a command is
     * sent.
     */
    private static final int SF_REFRESH_EFECT_TIME = 10 * 1000;
    
    private SoundUtls soundUtls;
    /**
     * Device handle read from the intent extra "handle", 0 when absent; used for the lookup and
     * for non-group commands.
     */
    private int handle;
    
    private RFSwitchStat rfSwitchStat;
    private DevInfo dev;
    private Slave slave;
    private TextView tvSwitch1, tvSwitch2, tvSwitch3;
    private View viewContenerSwitch1, viewContenerSwitch2, viewContenerSwitch3;
    private TextView tvSwitch1Name, tvSwitch2Name, tvSwitch3Name;
    private ImageButton btnName;
    private ImageView imgvCircle1, imgvCircle2, imgvCircle3;
    private AnimSwitchView asvSwitch;
    
    private ImageView imgvCenter;
    private RelativeLayout mControlLayout;
    private LinearLayout mNameLayout;
    
    /**
     * Cached on/off state of each path as last read or last commanded; mRefreshSign is true when
     * device updates may repaint the page and false during the post-command quiet period.
     */
    private boolean path1, path2, path3, mRefreshSign;
    
    /**
     * Factors applied to mDefCenterCircleSize for the center image in initSubView: group_num 1
     * uses 0.848, group_num 2 uses 1, any other count uses 0.732.
     */
    private float mThreePathScale = 0.732f;
    private float mTwoPathScale = 0.848f;
    private float mOnePathScale = 1f;
    
    private int main_color = 0xff28aae4;
    /**
     * Ring stroke width, given in dp and turned into pixels once in getExtraData.
     */
    private int mStrokeSize = 1;
    private TextView txtvCenter;
    /**
     * Center text sizes in dip: 48 normally, 24 for the longer English "all on/off" text on
     * multi-path devices.
     */
    private int normalTxtSize = 48;
    private int allCtrlEnTxtSize = 24;
    
    /**
     * Base center size in pixels, set by setCenterParams from the screen height; it stays 0 until
     * that runs.
     */
    private int mDefCenterCircleSize;

    private final static int mRequestCode = 100;
    
    /**
     * Posts mRefreshUiRunner on the main thread to end the quiet period.
     */
    private Handler mEffectRefreshHandler = new Handler();

    /**
     * Builds the page only when the switch data is available; otherwise shows an offline alert and
     * closes the activity.
     */
    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        soundUtls = new SoundUtls();
        soundUtls.initNormalSoundPool(this);
        soundUtls.setSoundAndViabrate(true, false);
        // Must run first because refreshData needs handle to find the slave.
        getExtraData();
        
        // Loading happens before setContentView so that rfSwitchStat is set when the views are
        // initialised.
        if (refreshData()) {
            setContentView(R.layout.activity_rf_ml_switch_panel);
            
            if (MyUtils.isArrayEmpty(mGroupHandles)){//非群组时显示设备名称
                setTitle(getString(R.string.rf_dhx_page_title));
                
                if ( slave != null ) {
                    String devName = WuDev.getWuDevName(slave);
                    if (!TextUtils.isEmpty(devName)) {
                        setTitle(devName);
                    } else {
                    	devName = slave.getObjName();
                    }
                }
                
                // The device-info menu is added only for devices whose support_time flag is false.
                if( rfSwitchStat != null && !rfSwitchStat.support_time ) {
                	initMoreMenu();
                }
            } else {
            	setTitleVisibility(true);
                setTitle(mGroupTitle);
            }
        } else {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            finish();
            return;
        }
    }
    
    /**
     * Adds a title "more" button whose popup has one entry that opens the slave info page; the
     * menu is rebuilt on every tap.
     */
    private void initMoreMenu() {
		addTitleButton(R.drawable.com_title_btn_more, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PopMenu mPopMenu = new PopMenu(MlSwitchCtrlPanelActivity.this);
				mPopMenu.addItem(new PopMenuItem(R.drawable.more_menu_dev_info,
						getString(R.string.dev_info_title)));
				mPopMenu.setOnItemClickListener(new PopMenuItemClickListener() {

					@Override
					public void onItemClick(String title) {
						// Items are matched by their displayed title, so the check compares
						// against the same localized string used to create the item.
						if (getString(R.string.dev_info_title).equals(title)) {
							if ( slave != null ) {
		                        UIHelper.showSlaveInfoPage(MlSwitchCtrlPanelActivity.this, slave);
		                    }
						}
					}
				});
				mPopMenu.show(v);
			}
		});
	}

    /**
     * Reads the handle and scales the stroke width by screen density, for example 1 dp at density
     * 3.0 rounds to 3 px.
     */
    private void getExtraData() {
        handle = getIntent().getIntExtra("handle", 0);
        float scale = getResources().getDisplayMetrics().density;
        mStrokeSize = Math.round(mStrokeSize * scale);
    }

    /**
     * Ends the quiet period after a command and, if the page is showing, re-enters CallbackHandler
     * with code 4 so the latest device state can be shown.
     */
    private Runnable mRefreshUiRunner = new Runnable() {
        
        @Override
        public void run() {
            mRefreshSign = true;
            if (isPageVisible) {
                CallbackHandler(4, handle, 0);
            }
        }
    };
    
    @Override
	protected void baseViewOnClickListerCallBack(View view) {
		super.baseViewOnClickListerCallBack(view);
		// Taps that clickInTime(300) reports as too close to the previous one are dropped, which
		// stops rapid double toggles from sending two commands.
		if (AppTimerManager.clickInTime(300))
			return;
		onClickView(view);
	}
    
	/**
	 * Toggles the tapped path and sends its new state; any other clicked view, in practice the
	 * name edit button, opens the rename screen.
	 */
	private void onClickView(View v) {
        // Defaults that the rename branch also uses: path index 2 with its current, untoggled
        // state.
        int pathIdx = 2, state = path3 ? 1 : 0 ;
        if(v == tvSwitch1) {
            pathIdx = 0;
            path1 = !path1;
            state = path1 ? 1 : 0;
        } else if(v == tvSwitch2) {
            pathIdx = 1;
            path2 = !path2;
            state = path2 ? 1 : 0;
        } else if(v == tvSwitch3){
            pathIdx = 2;
            path3 = !path3;
            state = path3 ? 1 : 0;
        } else {
        	//不是组群的情况下，才弹出重命名界面
        	if (!MyUtils.isArrayEmpty(mGroupHandles))
                return;
            // Renaming is offered only outside group mode; after launching it, the code still
            // sends path 3's unchanged state and starts the quiet period like a toggle.
            Intent intent = new Intent(this, MlRenameActivity.class);
            intent.putExtra("handle", handle);
            startActivityForResult(intent, mRequestCode);
            pathIdx = 2;
            state = path3 ? 1 : 0;
        }
        
        //标记为发送了控制命令
        clickSendCmdEvent();
        // An empty mGroupHandles means a single device, so the command goes to handle; otherwise
        // it goes to every handle in the group.
        if ( MyUtils.isArrayEmpty(mGroupHandles) ) {//非群组
            rfSwitchStat.sendCtrlCmd(pathIdx, state == 1, handle);
        } else {
            rfSwitchStat.sendCtrlCmd(pathIdx, state == 1, mGroupHandles);
        }
        // The UI is redrawn from the locally flipped flag straight away, without waiting for the
        // device to confirm.
        refreshUI();
    } 
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       
        // Only a successful return from the rename screen reloads the data, so the new path names
        // appear.
        if(mRequestCode == requestCode && RESULT_OK == resultCode) {
            refreshData();
            refreshUI();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Looks up the slave and its RFSwitchStat and copies the three path states; if the lookup
     * fails, a previously loaded rfSwitchStat is kept and still counts as success.
     */
    private boolean refreshData() {
        slave = (Slave) UserManager.getObjByHandle(handle, isPhoneUser); //获取从设备
        if (slave != null) {
            dev = slave.dev_info;
            // 判断设备私有数据是否丢失
            if (slave.rfdev != null && slave.rfdev.dev_priv_data instanceof RFSwitchStat) {
                rfSwitchStat = (RFSwitchStat) slave.rfdev.dev_priv_data;
            }
        }
        if (rfSwitchStat != null) {
            path1 = rfSwitchStat.getSwitchStat(0);
            path2 = rfSwitchStat.getSwitchStat(1);
            path3 = rfSwitchStat.getSwitchStat(2);
            // A single-switch device mirrors path 0 into all three flags, so the all-on and
            // all-off checks in refreshCenterText work the same way for it.
            if(rfSwitchStat.isSingleSwitch()){//单路控制
                path2 = path1;
                path3 = path1;
            }
        }
        return rfSwitchStat != null ? true : false;
    }

    /**
     * Pushes path1..path3 into the buttons, names and rings, then shows or hides the naming
     * controls.
     */
    private void refreshUI() {
        refreshCenterText();
        tvSwitch1.setSelected(path1);
        tvSwitch2.setSelected(path2);
        tvSwitch3.setSelected(path3);
        
        setRoadName(tvSwitch1Name, 0, path1);
        setRoadName(tvSwitch2Name, 1, path2);
        setRoadName(tvSwitch3Name, 2, path3);
        
        setImageViewStatus(path1, imgvCircle1);
        setImageViewStatus(path2, imgvCircle2);
        setImageViewStatus(path3, imgvCircle3);
        
        //支持命名时显示路名和编辑按钮
        if( rfSwitchStat != null && rfSwitchStat.support_name_set  ) {
            tvSwitch1Name.setVisibility(View.VISIBLE);
            tvSwitch2Name.setVisibility(View.VISIBLE);
            tvSwitch3Name.setVisibility(View.VISIBLE);
            btnName.setVisibility(View.VISIBLE);
        } else {
            tvSwitch1Name.setVisibility(View.GONE);
            tvSwitch2Name.setVisibility(View.GONE);
            tvSwitch3Name.setVisibility(View.GONE);
            btnName.setVisibility(View.GONE);
            
            // Without naming support, the name row takes weight 1 and is centred, and the slide
            // switch is pinned to the bottom of its parent to fill the space the names leave.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)mNameLayout.getLayoutParams();
            layoutParams.weight = 1;
            layoutParams.gravity = Gravity.CENTER;
            mNameLayout.setLayoutParams(layoutParams);
            
            RelativeLayout.LayoutParams avsParams = (RelativeLayout.LayoutParams) asvSwitch.getLayoutParams();
            avsParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            asvSwitch.setLayoutParams(avsParams);
        }
        
    }
    
    @Override
    protected void CallbackHandler(int what, int arg1, int arg2) {
        super.CallbackHandler(what, arg1, arg2);
        switch (what) {
            // Device updates repaint the page only outside the quiet period; checkStatus runs on
            // every such event either way.
            case CLib.UE_INFO_MODIFY:
                if (mRefreshSign) {
                    if (refreshData()) {
                        refreshUI();
                    }
                }
                checkStatus(what, arg1, dev);
                break;
        }
    }
    /**
     * Starts or restarts the quiet period: any pending runner is removed first, so each new
     * command pushes the 10 s window forward instead of stacking runners.
     */
    protected void clickSendCmdEvent() {
        mRefreshSign = false;
        mEffectRefreshHandler.removeCallbacks(mRefreshUiRunner);
        mEffectRefreshHandler.postDelayed(mRefreshUiRunner, SF_REFRESH_EFECT_TIME);//十秒后更新UI
    }
    
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        mRefreshSign = true;
        if (refreshData()) {
            refreshUI();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(soundUtls != null) {
            soundUtls.release();
        }
        
    }

   
    
    /**根据开关状态设置圆环的透明度*/
    @SuppressLint("NewApi")
    private void setImageViewStatus(boolean status, ImageView view) {
        // On API levels below Honeycomb there is no View.setAlpha, so a color filter dims the ring
        // instead.
        if (status) {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                view.clearColorFilter();
            } else {
                view.setAlpha(SF_VIEW_FLOAT_NO_ALPHA);
            }
        } else {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                view.setColorFilter(SF_VIEW_ALPHA);  //直接设置滤镜
            } else {
                view.setAlpha(SF_VIEW_FLOAT_ALPHA);
            }
        }
    }
    
    /**根据开关状态设置路名颜色，并显示路名*/
    private void setRoadName(TextView textView, int index, boolean selected) {
        // Text of a path that is on is opaque white and text of a path that is off is
        // half-transparent white; with no keys, every path shows the default nickname text.
        if(selected){
            textView.setTextColor(0xffffffff);
        } else {
            textView.setTextColor(0x80ffffff);
        }
        
        if ( rfSwitchStat.keys==null ||  rfSwitchStat.keys.length <= 0 ) {
            textView.setText( getResources().getString(R.string.no_user_nickname) );
            return;
        }
        
        if( rfSwitchStat.keys[index].valid == 1 && !TextUtils.isEmpty(rfSwitchStat.keys[index].name)) {
            String name = rfSwitchStat.keys[index].name;
            // Names longer than four characters are split after the fourth character, for example
            // "Kitchen" becomes "Kitc" then "hen" on the next line.
            if(name.length() > 4) {
                textView.setText(name.substring(0, 4) + "\n" + name.substring(4, name.length()));
            } else {
                textView.setText(rfSwitchStat.keys[index].name);
            }
        } else {
            textView.setText( getResources().getString(R.string.no_user_nickname) );
        }
    }
    
    /**单向开关选择器*/
    private void setSwitchSelector(TextView textView) {
        // Builds a state-list background of circles and a matching text color list for one path
        // button; selection is driven by tvSwitchN.setSelected in refreshUI.
        Drawable nomalDrawable = ViewUtils.buildShapeStrokeCircleDrawable(0x80FFFFFF, 0x80FFFFFF, mStrokeSize);
        Drawable onDrawable = ViewUtils.buildShapeStrokeCircleDrawable((0xff000000| 0x00FFFFFF), (0xff000000| 0x00FFFFFF), mStrokeSize);
        Drawable unableDrawable = ViewUtils.buildShapeStrokeCircleDrawable(0x80FFFFFF, 0x80FFFFFF, mStrokeSize);
        Drawable selectedDrawable = ViewUtils.buildShapeStrokeCircleDrawable(0x80FFFFFF, (0x00000000| 0x00000000), mStrokeSize);
        
        textView.setBackgroundDrawable(ViewUtils.buildStateListDrawable(nomalDrawable, onDrawable, unableDrawable, selectedDrawable));
        
        ColorStateList colorStateList = ViewUtils.buildColorStateListDrawable(0x80FFFFFF, (main_color), (0x50000000| 0x00000000), 0x80FFFFFF);
        textView.setTextColor(colorStateList);
    }
    
    @SuppressLint("NewApi")
    private void setViewAlpha(View view, float alpha) {
        // Below Honeycomb this does nothing, so the slide switch keeps full opacity there.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            view.setAlpha(alpha);
        }
    }
    
    /**
     * Chooses the center label and the slide switch state: "all on" or "all off" when the paths
     * agree, otherwise the numbers of the paths that are on, with the slide switch dimmed.
     */
    private void refreshCenterText() {
        int txtSize = normalTxtSize;
        String txtContent = null;
        // Two-path devices look only at path1 and path2; in the mixed case exactly one is on, so a
        // single number is shown.
        if( rfSwitchStat.group_num == 2 ) {
            if( path1 && path2 ) {
                setViewAlpha(asvSwitch, SF_VIEW_FLOAT_NO_ALPHA);
                txtContent = getString(R.string.rf_dhx_switch_all_on);
                if (ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_EN) && !rfSwitchStat.isSingleSwitch()) {
                    txtSize = allCtrlEnTxtSize;
                }
                asvSwitch.immeSwitch(true);
            } else if( !path1 && !path2 ) {
                setViewAlpha(asvSwitch, SF_VIEW_FLOAT_NO_ALPHA);
                txtContent = getString(R.string.rf_dhx_switch_all_off);
                if (ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_EN) && !rfSwitchStat.isSingleSwitch()) {
                    txtSize = allCtrlEnTxtSize;
                }
                asvSwitch.immeSwitch(false);
            } else {
                // Mixed state: the slide switch is dimmed to 0.4 and is not moved.
                setViewAlpha(asvSwitch, SF_VIEW_FLOAT_ALPHA);
                if( path1 ) {
                    txtContent = "1";
                }
                
                if( path2 ) {
                    txtContent = "2";
                }
            }
            
        } else {//3路-1路
            if( path1 && path2 && path3 ) {
                setViewAlpha(asvSwitch, SF_VIEW_FLOAT_NO_ALPHA);
                if(rfSwitchStat.isSingleSwitch()){
                    txtContent = getString(R.string.guard_title_on);
                }else{
                    txtContent = getString(R.string.rf_dhx_switch_all_on);
                    if (ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_EN) && !rfSwitchStat.isSingleSwitch()) {
                        txtSize = allCtrlEnTxtSize;
                    }
                }
                asvSwitch.immeSwitch(true);
            } else if( !path1 && !path2 && !path3 ) {
                setViewAlpha(asvSwitch, SF_VIEW_FLOAT_NO_ALPHA);
                if(rfSwitchStat.isSingleSwitch()){
                    txtContent = getString(R.string.guard_title_off);
                }else{
                    txtContent = getString(R.string.rf_dhx_switch_all_off);
                    if (ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_EN) && !rfSwitchStat.isSingleSwitch()) {
                        txtSize = allCtrlEnTxtSize;
                    }
                }
                asvSwitch.immeSwitch(false);
            } else {
                setViewAlpha(asvSwitch, SF_VIEW_FLOAT_ALPHA);
                // The label lists the numbers of the paths that are on, joined by " | ", for
                // example path1 and path3 on gives "1 | 3"; at least one is on here, so the text
                // is never null.
                if( path1 ) {
                    txtContent = "1";
                }
                
                if( path2 ) {
                    if(txtContent == null) {
                        txtContent = "2";
                    } else {
                        txtContent += " | 2";
                    } 
                }
                
                if( path3 ) {
                    if(txtContent == null) {
                        txtContent = "3";
                    } else {
                        txtContent += " | 3";
                    } 
                }
            }
        }
        
        // The size is applied in dip, so 48 or 24 scales with screen density.
        txtvCenter.setTextSize(TypedValue.COMPLEX_UNIT_DIP, txtSize);
        setCenterTextColor(txtvCenter, txtContent);
    }
    
    /**
     * 更改中心字体颜色
     * @param sourceTxt 原来的字符串，若含有"|"则将第一个"|"设为半透明色
     */
    private void setCenterTextColor(TextView targetView, String sourceTxt) {
        // Only the first "|" gets the half-transparent span; in "1 | 2 | 3" the second separator
        // keeps the normal color.
        if(sourceTxt.contains("|")) {
            SpannableString spannableString = new SpannableString(sourceTxt);
            int start = sourceTxt.indexOf("|");
            ForegroundColorSpan span = new ForegroundColorSpan(0x80FFFFFF);
            spannableString.setSpan(span, start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            targetView.setText(spannableString);
        } else {
            targetView.setText(sourceTxt);
        }
    }
    
    private void setCenterImgLayout(ImageView target, float scale) {
        // For example, a base of 936 px with scale 0.732 gives a 685 px square.
        int size = (int) (mDefCenterCircleSize * scale);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        params.width = size;
        params.height = size;
        target.setLayoutParams(params);
    }
    
    private void setCenterParams() {
        // Sizes the control area and the three rings as a fraction of screen height: 0.4875
        // normally, 0.4375 with support_time, where the slide switch also moves to the top; for
        // example, 1920 px gives 936 or 840 px.
        float vScale = 0.4875f;
        if (rfSwitchStat.support_time) {
            vScale = 0.4375f;
        }
        
        RelativeLayout.LayoutParams asvParams = (RelativeLayout.LayoutParams)asvSwitch.getLayoutParams();
        if (rfSwitchStat.support_time) {
            asvParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            asvParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
        }
        asvSwitch.setLayoutParams(asvParams);

        // This base must be set before setCenterImgLayout reads it in initSubView.
        mDefCenterCircleSize = (int) (ScreenUtil.getScreenHeight() * vScale);
        
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mControlLayout.getLayoutParams();
        params.height = (int) (ScreenUtil.getScreenHeight() * vScale);
        mControlLayout.setLayoutParams(params);
        
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)imgvCircle1.getLayoutParams();
        param.width = (int) (ScreenUtil.getScreenHeight() * vScale);
        param.height = (int) (ScreenUtil.getScreenHeight() * vScale);
        imgvCircle1.setLayoutParams(param);
        
        RelativeLayout.LayoutParams param2 = (RelativeLayout.LayoutParams)imgvCircle2.getLayoutParams();
        param2.width = (int) (ScreenUtil.getScreenHeight() * vScale);
        param2.height = (int) (ScreenUtil.getScreenHeight() * vScale);
        imgvCircle2.setLayoutParams(param2);
        
        RelativeLayout.LayoutParams param3 = (RelativeLayout.LayoutParams)imgvCircle3.getLayoutParams();
        param3.width = (int) (ScreenUtil.getScreenHeight() * vScale);
        param3.height = (int) (ScreenUtil.getScreenHeight() * vScale);
        imgvCircle3.setLayoutParams(param3);
    }

    /**
     * Binds the views and listeners and lays out the rings for the number of paths; it reads
     * rfSwitchStat, so the data must already be loaded.
     */
    @Override
    protected void initSubView() {
        super.initSubView();
        viewContenerSwitch1 = findViewById(R.id.rel_ml_content1);
        viewContenerSwitch2 = findViewById(R.id.rel_ml_content2);
        viewContenerSwitch3 = findViewById(R.id.rel_ml_content3);
        
        tvSwitch1 = (TextView) findViewById(R.id.txtv_ml_switch1);
        tvSwitch2 = (TextView) findViewById(R.id.txtv_ml_switch2);
        tvSwitch3 = (TextView) findViewById(R.id.txtv_ml_switch3);
        tvSwitch1Name = (TextView) findViewById(R.id.txtv_ml_switch1_name);
        tvSwitch2Name = (TextView) findViewById(R.id.txtv_ml_switch2_name);
        tvSwitch3Name = (TextView) findViewById(R.id.txtv_ml_switch3_name);
        btnName = (ImageButton) findViewById(R.id.img_ml_switch2_editname);
        imgvCircle1 = (ImageView) findViewById(R.id.imgv_ml_switch_circle1);
        imgvCircle2 = (ImageView) findViewById(R.id.imgv_ml_switch_circle2);
        imgvCircle3 = (ImageView) findViewById(R.id.imgv_ml_switch_circle3);
        imgvCenter = (ImageView) findViewById(R.id.imgv_ml_switch_center);
        mNameLayout = (LinearLayout)findViewById(R.id.rel_mldhx_nameLayout);
        mControlLayout = (RelativeLayout)findViewById(R.id.rl_ml_switch_show);
        txtvCenter = (TextView) findViewById(R.id.txtv_ml_switch_center);
        asvSwitch = (AnimSwitchView) findViewById(R.id.asv_ml_switch);
        
        // Path buttons are routed through setSubViewOnClickListener so their clicks reach
        // baseViewOnClickListerCallBack and its debounce.
        setSwitchSelector(tvSwitch1);
        setSwitchSelector(tvSwitch2);
        setSwitchSelector(tvSwitch3);
        
        setSubViewOnClickListener(tvSwitch1);
        setSubViewOnClickListener(tvSwitch2);
        setSubViewOnClickListener(tvSwitch3);
        setSubViewOnClickListener(btnName);
        
        asvSwitch.setmLeftIc(getResources().getDrawable(R.drawable.rf_sf_switch_off));
        asvSwitch.setmRightIc(getResources().getDrawable(R.drawable.rf_sf_switch_on));
        asvSwitch.setmCenterDesc(getString(R.string.rf_dhx_switch_slide_on), getString(R.string.rf_dhx_switch_slide_off));
        // Sliding sets all three flags to the new state, sends one all-path command to the device
        // or group, and starts the same quiet period as a single tap.
        asvSwitch.setSwitchStatusChangeListener(new AnimSwitchView.SwitchStatusChange() {
            @Override
            public void onSwitchStatusChangeListener(AnimSwitchView animSwitchView, boolean status) {
                path1 = path2 = path3 = status;
                if ( MyUtils.isArrayEmpty(mGroupHandles) ) {//非群组
                    rfSwitchStat.sendAllCtrlCmd(status, handle);
                } else {
                    rfSwitchStat.sendAllCtrlCmd(status, mGroupHandles);
                }
                //标记为发送了控制命令
                clickSendCmdEvent();
                refreshUI();
            }
        });
        // group_num 1 hides every per-path button and shows only the first ring; group_num 2 hides
        // the third button; any other count shows all three.
        float defScale = mThreePathScale;
        if(rfSwitchStat.group_num == 1) {
            defScale = mTwoPathScale;
            viewContenerSwitch3.setVisibility(View.GONE);
            viewContenerSwitch2.setVisibility(View.GONE);
            viewContenerSwitch1.setVisibility(View.GONE);
            imgvCircle1.setImageResource(R.drawable.rf_sf_panel_circle1);
        } else if(rfSwitchStat.group_num == 2) {
            defScale = mOnePathScale;
            viewContenerSwitch3.setVisibility(View.GONE);
            imgvCircle1.setImageResource(R.drawable.rf_sf_panel_circle1);
            imgvCircle2.setImageResource(R.drawable.rf_sf_panel_circle2);
        } else {
            imgvCircle1.setImageResource(R.drawable.rf_sf_panel_circle1);
            imgvCircle2.setImageResource(R.drawable.rf_sf_panel_circle2);
            imgvCircle3.setImageResource(R.drawable.rf_sf_panel_circle3);
        }
        
        // setCenterParams must run first because it computes mDefCenterCircleSize.
        setCenterParams();
        setCenterImgLayout(imgvCenter, defScale);
    }
}
