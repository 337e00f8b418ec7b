/*
 * Shows the pending firmware upgrade for one device and runs a two-step upgrade request. onCreate
 * reads the device handle from the intent extras and gets the DevUpgradeInfo instance. init then
 * looks up the device, its upgrade object handle and its upgrade state, and upgrade_way fills the
 * views from them. Confirming the upgrade calls ClSetDevUpdate. CallbackHandler then answers the
 * SDK events: after the set step succeeds it calls ClDevUpdateNow, and after that step succeeds it
 * resets the stored state and finishes. The progress dialog in pDialog links these steps across
 * the callbacks.
 */
package com.galmevo.airplug;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.DevStateInfo;
import com.ixnezo.clib.DevUpgradeInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.util.Arrays;
import java.util.List;

public class DevControlledUpgradeActivity extends BaseActivity {
	/**
	 * devHandle comes from the "dev_upgrade_handle" extra and defaults to 0. devSlaveHandle is the
	 * upgrade object handle passed to both upgrade calls.
	 */
	private int devHandle = 0;
	private int devSlaveHandle = 0;
	private DevInfo dev;
	private DevStateInfo devStateInfo;
	private DevUpgradeInfo devUpgradeInfo;
	/**
	 * Created only after ClSetDevUpdate returns RS_OK. CallbackHandler issues the second step only
	 * while this dialog is showing.
	 */
	private ProgressDialog pDialog;
	private SlaveStatInfo slaveinfo;
	ImageView ivUpgradeDev;
	TextView tvDevType;
	TextView tvVersion;
	TextView tvPublishTime;
	LinearLayout llDevDetail;
	TextView devDetailTitle;
	TextView tvNonsupportAutoUpgrade;
	Button btUpgradeSubmit;
	
	/**
	 * Adds one dev_info_item row for each line of release_desc. With no state it does nothing.
	 * With a null or empty description the detail layout and title are still made visible, but
	 * they stay empty.
	 */
	private void addDevNewFeature(){
		if(null != devStateInfo){
			llDevDetail.setVisibility(View.VISIBLE);
			devDetailTitle.setVisibility(View.VISIBLE);
			LayoutInflater inflater = LayoutInflater.from(this);
			String release_desc=devStateInfo.release_desc;
			if(null != release_desc && !release_desc.equals("")){
				List<String> items = makeFeature(release_desc);
				if(null != items && items.size() > 0){
					// One params object is shared by every row, giving each a 16dp top margin
					// converted to pixels.
					LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					linearParams.topMargin = MyUtils.dip2px(this, 16);
					for(int i=0,len=items.size();i<len;i++){
						TextView tvFeatureItem = (TextView) inflater.inflate(R.layout.dev_info_item, null);
						tvFeatureItem.setText(items.get(i));
						llDevDetail.addView(tvFeatureItem, linearParams);
					}
				}
			}
		}
	}
	
	/**
	 * 获取当前设备的类型
	 * @param sub_type
	 * @return
	 */
	private String getDevType(int sub_type){
		// Maps known sub_type constants to fixed labels. Any other value falls to the localized
		// unknown-device string, so the result is never null.
		String back = null;
		switch(sub_type){
		case Slave.IJ_003:
			back = "i+003"; 
			break;
		case Slave.IJ_006:
			back = "i+006"; 
			break;
		case Slave.IJ_001E:
			back = "i+001e"; 
			break;
		case Slave.IJ_007:
			back = "i+007"; 
			break;
		case Slave.IJ_008:
			back = "i+008";
			break;
		case Slave.IJ_807:
			back = "i+807";
			break;
		case Slave.IJ_AIRCONDITION: 
			back = "i+AirCondition";
			break;
		case Slave.IJ_WATERHEATER: 
			back = "i+Waterheater";
			break;
		case Slave.IJ_AIRHEATER: 
			back = "i+Airheater";
			break;
		case Slave.IJ_AIRCLEANER: 
			back = "i+Aircleaner";
			break;			
		case Slave.IJ_ELECTRICFAN:
			back = "i+ElectricFan";
			break;
		default:
			back = getString(R.string.upgrade_unknown_dev);
			break;
		}
		return back;
	}
	
	/**
	 * String.split drops trailing empty strings, so "a\nb\n" yields two items and "\n\n" yields
	 * none. In that case null is returned, which the caller checks for.
	 */
	private List<String> makeFeature(String feature){
		List<String> back = null;
		String[] features = feature.split("\n");
		List<String> items = Arrays.asList(features);
		if(items.size() > 0){
			back = items;
		}
		return back;
	}
	
	/**
	 * 根据是否支持自动升级设置按钮的点击行为
	 * @param flag true时点击升级,false时点击关闭页面
	 */
	private void setAutoUpgradeOnclikListener(View view,boolean flag){
		if(flag){
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unbound logins get a toast instead of the confirmation dialog.
					if (dev.login_type == DevInfo.LT_UNBIND) {
						AlertToast.showAlert(DevControlledUpgradeActivity.this, getString(R.string.bind_phone_authority_tip));
						return ;
					}
					showDialog();
				}
			});
		}else{
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DevControlledUpgradeActivity.this.finish();
				}
			});
		}
	}
	
	/**
	 * 显示给设备升级对话框
	 */
	private void showDialog(){
	    new CustomDialog(this).setTitle(getString(R.string.warn))
	     .setMessage(getString(R.string.warn_content))
	     .setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener() {
	         public void onClick(CustomDialogInterface dialog, int whichButton,CharSequence nValue) {
	        	 // First step of the upgrade. Only RS_OK opens the progress dialog. Because the
	        	 // dialog is cancelable, backing out of it also stops the second step, since that
	        	 // step checks isShowing.
	        	 if(CLib.ClSetDevUpdate(devSlaveHandle)==CLib.RS_OK){
		           dialog.dismiss();
 		           pDialog = ProgressDialog.show(DevControlledUpgradeActivity.this, "", getString(R.string.notice_server));
	               pDialog.setCancelable(true);
        	   }
	         	else{
	         		AlertToast.showAlert(DevControlledUpgradeActivity.this, getString(R.string.command_error));
	            }
	        }
	     })
	     .setNegativeButton(getString(R.string.common_cancle), new CustomDialogInterface.OnClickListener() {
	         public void onClick(CustomDialogInterface dialog, int whichButton,CharSequence nValue) {
	         dialog.dismiss();
	        }
	     })
	     .show();  
	}
	
	/**
	 * Dismisses only when the dialog exists and is showing, so the failure events can call this
	 * whether or not it was opened.
	 */
	private void stopPDialog() {
		if (pDialog != null && pDialog.isShowing())
			pDialog.dismiss();
	}
	
	@Override
	protected void CallbackHandler(final int event, final int objHandle, final int errNo){
		super.CallbackHandler(event, objHandle, errNo);
		
		// Events are matched by type only; objHandle is not compared here. The expected order is
		// SET_OK, then ClDevUpdateNow, then NOW_OK or NOW_FAIL.
		switch(event){
		 case CLib.UE_DEV_UPGRADE_SET_OK:
			 if(pDialog!=null && pDialog.isShowing()){
				 pDialog.setMessage(getString(R.string.notice_device));
				 // If the device command cannot be sent, the dialog is cancelled and no NOW event
				 // is awaited.
				 if(CLib.ClDevUpdateNow(devSlaveHandle)!=CLib.RS_OK){
					 pDialog.cancel();
					 AlertToast.showAlert(this, getString(R.string.command_error));
				 }
			 }
			 break;
		 case CLib.UE_DEV_UPGRADE_SET_FAIL:
			 stopPDialog();		
			 AlertToast.showAlert(this, getString(R.string.fail_notice_server));
			 break;
		 case CLib.UE_DEV_UPGRADE_NOW_OK:
			 stopPDialog();			
			 AlertToast.showAlert(this, getString(R.string.begin_upgrade));
			 // The upgrade has started on the device, so the stored state for devHandle is reset
			 // before the page closes.
			 devUpgradeInfo.resetDevStateInfos(devHandle);
			 finish();
			 break;
		 case CLib.UE_DEV_UPGRADE_NOW_FAIL:
			 stopPDialog();
			 AlertToast.showAlert(this, getString(R.string.fail_notice_device));
			 break;
		 default:
			 break;
		 }
    }
	
	/**
	 * 初始化设备升级相关信息
	 */
	public void init(){
		devDetailTitle.setText(getString(R.string.firmware_feature));
		// Order matters: dev, devSlaveHandle, devStateInfo and slaveinfo must all be set before
		// upgrade_way reads them. A non-empty nickname gives a title such as " name - " followed
		// by the upgrade text.
		dev=CLib.DevLookup(this.devHandle);
		devSlaveHandle = devUpgradeInfo.getUpgradeDevObjhandle(devHandle);
		devStateInfo = devUpgradeInfo.getUpgradeDevInfo(devHandle);
		StringBuffer sb = new StringBuffer();
		if(dev != null && !dev.nickname.equals("")){
			sb.append(" ").append(dev.nickname).append(" ").append("-").append(" ");
			sb.append(getString(R.string.dev_firmware_upgrade));
		}else{
			sb.append(getString(R.string.dev_firmware_upgrade));
		}
		if (dev != null && dev.objs != null)
			slaveinfo = CLib.clLookupSlaveStatInfo(((Slave)dev.objs[dev.idx_slave]).handle);
		setTitle(sb.toString());
		upgrade_way();
	}

	@Override
	protected void initSubView() {		
		ivUpgradeDev = (ImageView) findViewById(R.id.ready_to_upgrade_dev);
		tvDevType = (TextView) findViewById(R.id.dev_type);
		tvVersion = (TextView) findViewById(R.id.version);
		tvPublishTime = (TextView) findViewById(R.id.publish_time);
		llDevDetail = (LinearLayout) findViewById(R.id.dev_detail_layout);
		devDetailTitle = (TextView) findViewById(R.id.dev_detail_title);
		tvNonsupportAutoUpgrade = (TextView) findViewById(R.id.nonsupport_auto_upgrade);
		btUpgradeSubmit = (Button) findViewById(R.id.dev_upgrade_submit);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dev_controlled_upgrade);
		
		Bundle bundle = getIntent().getExtras();
		devHandle = bundle.getInt("dev_upgrade_handle", 0);
		
		devUpgradeInfo = DevUpgradeInfo.getInstance(this);
		
		init();
	}
	
	/**
	 * There are three cases. With no device, an unknown image and label are shown and everything
	 * else is hidden. With no usable upgrade (no state, can_update false, offline or not logged
	 * in), the current version if known and the latest-version text are shown, and the button is
	 * hidden. Otherwise the new version, the release date and the feature lines are shown with the
	 * button.
	 */
	public void upgrade_way(){
		if(dev != null){
			ivUpgradeDev.setBackgroundResource(DevInfo.getDevImg(dev.sub_type));
			tvDevType.setText(getDevType(dev.sub_type));
			if (devStateInfo == null || !devStateInfo.can_update || !dev.is_online ||!dev.is_login) {
				if (slaveinfo != null)
					tvVersion.setText(getString(R.string.version_num) + slaveinfo.softVersion);
				else
					tvVersion.setVisibility(View.GONE);
				tvPublishTime.setText(getString(R.string.is_last_version));
				llDevDetail.setVisibility(View.GONE);
				btUpgradeSubmit.setVisibility(View.GONE);
				tvNonsupportAutoUpgrade.setVisibility(View.GONE);
			}else{
				tvVersion.setText(getString(R.string.version_num) + devStateInfo.new_version);
				tvPublishTime.setText(getString(R.string.publish_time) + devStateInfo.release_date);
				
				addDevNewFeature();
				
				if(devStateInfo.can_auto_update){
					tvNonsupportAutoUpgrade.setVisibility(View.GONE);
					btUpgradeSubmit.setText(getString(R.string.advlevel));
				}else{
					// Without auto upgrade the button only closes the page; see
					// setAutoUpgradeOnclikListener with false.
					tvNonsupportAutoUpgrade.setText(getString(R.string.can_not_auto_upgrade));
					btUpgradeSubmit.setText(getString(R.string.known));
				}
				
				setAutoUpgradeOnclikListener(btUpgradeSubmit, devStateInfo.can_auto_update);
			}
		}else{
			ivUpgradeDev.setBackgroundResource(R.drawable.device_unknown);
			tvDevType.setText(getString(R.string.upgrade_unknown_dev));
			tvVersion.setVisibility(View.GONE);
			tvPublishTime.setVisibility(View.GONE);
			llDevDetail.setVisibility(View.GONE);
			btUpgradeSubmit.setVisibility(View.GONE);
			tvNonsupportAutoUpgrade.setVisibility(View.GONE);
		}
	}
}
