/*
 * Builds a settings list for one plug, identified by the "handle" intent extra. The list holds an
 * electricity-adjust factor, a clear-statistics action and, when supported, peak and valley time
 * rows. initData looks up the user, device and plug API, and initListItemData turns them into one
 * Bundle per row in data. ParaItemAdapter renders those rows, and each row's position selects its
 * click action. The rows are rebuilt in onCreate, in onResume and on UE_LOGOUT or UE_INFO_MODIFY
 * callbacks for this handle or its user. Dialogs send changes to CLib, and apart from the adjust
 * row's text the list refreshes only on the next rebuild.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommUdpInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.ElecSetUtils;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;

import java.util.ArrayList;

public class EleAdjustActivity extends BaseActivity{

	/**
	 * Plug API chosen in initData, either dev.airPlug or dev.com_udp_info; it keeps the value from
	 * an earlier lookup when a later lookup returns early.
	 */
	private ElecApi aplug;
	/**
	 * One Bundle per list row, with keys title, desc, show_right_ic, show_ext and ext_desc; it is
	 * null until the first rebuild that finds a plug.
	 */
	private Bundle[] data;
	private DevInfo dev;
	/**
	 * Index into eleAdjustList; index i corresponds to the device value (i + 5) * 10.
	 */
	private int eleAdjustValue;
	/**
	 * Device handle taken from the intent; getInt yields 0 when the extra is absent.
	 */
	private int handle;
	private ListView adjustList;
	/**
	 * This field is static, so every rebuild in initListItemData sets it to 4 or 2 for the
	 * current plug.
	 */
	private static int paraCount = 2;
	private ParaItemAdapter paraItemAdapter;
	private UserInfo user;
	private String mTitle = null;
	/**
	 * Labels 0.5 to 1.5 in steps of 0.1, filled once in onCreate before the first rebuild.
	 */
	private ArrayList<String> eleAdjustList = new ArrayList<String>();
	
	{
		paraItemAdapter = null;
	}
	
    /**
     * Formats the peak (true) or valley (false) window as "HH:mm - HH:mm" from a start minute and
     * a length in minutes. The end is start plus length, brought back past midnight by one 24-hour
     * subtraction. For example, begin 1320 and last 480 give end minute 1800, and hour 30 becomes
     * 6, so the result is "22:00 - 06:00". Returns an empty string when no statistics info is
     * available.
     */
    private String getAirplugTime(boolean peak){
        	String strTime = "";
         if(aplug.getElecStatInfo() == null)
         {
             return strTime;
         }
        	int begin_time = 0;
        	int last_time = 0;
        	if(peak){
            	begin_time = aplug.getElecStatInfo().peak_time.begin_minute;
            	last_time = aplug.getElecStatInfo().peak_time.last_minute;
        	}else{
            	begin_time = aplug.getElecStatInfo().valley_time.begin_minute;
            	last_time = aplug.getElecStatInfo().valley_time.last_minute;

        	}
        	int begin_hour = begin_time / 60;
        	int end_hour = ((begin_time + last_time) / 60);
        	int begin_minutes = begin_time % 60;
        	int end_minutes = (begin_time + last_time) % 60;
        	
        	if(begin_hour >= 24){
        		begin_hour -= 24;
        	}
        	if(end_hour >= 24){
        		end_hour -= 24;
        	}
    	    StringBuffer sb = new StringBuffer();
    	    sb.append(setStartTime(begin_hour, begin_minutes)).append(" - ").append(setEndTime(end_hour, end_minutes));

        	return sb.toString();
    	}
    	
/**
 * handle and mTitle keep their defaults when the activity starts with no extras.
 */
private void getExtraData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			handle = bundle.getInt("handle");
			mTitle = bundle.getString("title");
		}
	}

	
	
	/**
	 * Order matters: initListItemData and showEleDialog convert between index and device value as
	 * (index + 5) * 10, so the labels must stay ascending in 0.1 steps from 0.5.
	 */
	private void initEleAdjustList(){
		eleAdjustList.add("0.5");
		eleAdjustList.add("0.6");
		eleAdjustList.add("0.7");
		eleAdjustList.add("0.8");
		eleAdjustList.add("0.9");
		eleAdjustList.add("1.0");
		eleAdjustList.add("1.1");
		eleAdjustList.add("1.2");
		eleAdjustList.add("1.3");
		eleAdjustList.add("1.4");
		eleAdjustList.add("1.5");
	}
	
	/**
	 * Rebuilds data from scratch on each call and sizes it by isSupportElec, so a change of
	 * language or plug type changes the row count on the next call.
	 */
	private void initListItemData(){
	    initData();
	    // Without a plug, data keeps its earlier value, which is null on first load; the adapter
	    // then shows no rows.
	    if(aplug == null){
	        return;
	    }

	        if (isSupportElec(aplug)) {
	            paraCount = 4;
	        } else {
	            paraCount = 2;
	        }
		data = new Bundle[paraCount];
		for(int i = 0;i < paraCount;i++){
			data[i] = new Bundle();
		}
		// aplug must be an AirPlug or a CommUdpInfo here, or the cast throws ClassCastException.
		short ajustValue = aplug instanceof AirPlug ? ((AirPlug) aplug).elec_ajust_value : ((CommUdpInfo) aplug).elec_ajust_value;
		Log.Activity.d("paraAdjust----- aplug.elec_ajust_value = " + ajustValue);
		// Maps the device value to a wheel index by integer division: 100 gives 10 - 5 = 5, shown
		// as "1.0"; 105 also gives 5; 50 gives 0, shown as "0.5".
		eleAdjustValue = (ajustValue / 10) - 5;
		// Device values outside 50..159 fall back to the middle index, 11 / 2 = 5, shown as "1.0".
		if(eleAdjustValue < 0 || eleAdjustValue >= eleAdjustList.size()){
		    eleAdjustValue = eleAdjustList.size() / 2;
		}
		setItemData(0, getString(R.string.ele_adjust), eleAdjustList.get(eleAdjustValue), true, true, getString(R.string.ele_adjust_des));

		// True only for the four-row layout. There the clear row also shows the high/low
		// description, and rows 2 and 3 show the time windows with no extra text.
		if(paraCount - 1 > 1){
     			setItemData(1, getString(R.string.ele_clear), "", true, true, getString(R.string.v3_electric_high_low_set));
		    setItemData(2, getString(R.string.v3_electric_hight), getAirplugTime(true), true, false, "");
		    setItemData(3, getString(R.string.v3_electric_low), getAirplugTime(false), true, false, "");
	        }else{
     			setItemData(1, getString(R.string.ele_clear), "", true, false, "");
	        }
		// The adapter is created in initSubView, so calls made before it exists only fill data.
		if(paraItemAdapter != null){
		    paraItemAdapter.notifyDataSetChanged();
		}
	}

    /**
     * Returns false for any language other than Chinese. Otherwise the plug's own support flag
     * decides, and types other than AirPlug or CommUdpInfo count as supported.
     */
    private boolean isSupportElec(@NonNull ElecApi elec_api) {

        if (!LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ZH)) {
            return false;
        }else if (elec_api instanceof AirPlug) {
            return ((AirPlug) elec_api).is_support_elec_stat;

        }else if (elec_api instanceof CommUdpInfo) {
            return ((CommUdpInfo) elec_api).is_suppport_elec_stat;

        }else {
            return true;
        }
    }

	/**
	 * Shows a toast and stops when the device is unknown or offline; otherwise opens the time
	 * editor with mode 1, where onClickValleySet passes 2.
	 */
	private void onClickPeakSet() {
	     if (dev == null || !dev.is_online) {
			AlertToast.showAlert(this,getString(R.string.sys_dev_offline));
			return;
		}
        new ElecSetUtils(this,handle,dev.sub_type, 1).show();
    }

	private void onClickValleySet() {
        if (dev == null || !dev.is_online) {
            AlertToast.showAlert(this,getString(R.string.sys_dev_offline));
            return;
        }

        new ElecSetUtils(this,handle,dev.sub_type, 2).show();

    }
    
	/**
	 * Zero-pads hour and minute to two digits each, so (6, 5) gives "06:05"; setEndTime formats
	 * the same way.
	 */
	private StringBuffer setStartTime(int hour, int minutes){
	    StringBuffer sb = new StringBuffer();
	    if(hour < 10){
	        sb.append("0").append(hour);
	    }else{
	        sb.append(hour) ;
	    }
	     sb.append(":");
	    if(minutes < 10){
	        sb.append("0").append(minutes);
	    }else{
	         sb.append(minutes);
	    }
	    return sb;
	}
	
	private StringBuffer setEndTime(int hour, int minutes){
	    StringBuffer sb = new StringBuffer();
	    if(hour < 10){
	        sb.append("0").append(hour);
	    }else{
	        sb.append(hour);
	    }
	    sb.append(":");
	    if(minutes < 10){
	        sb.append("0").append(minutes);
	    }else{
	        sb.append(minutes);
	    }
	    return sb;
	}
	
	/**
	 * position must be below data.length; getView reads back the same keys written here.
	 */
	private void setItemData(int position,String title,String desc,boolean show_right_ic,Boolean show_ext,String ext_desc){
		data[position].putString("title", title);
		data[position].putString("desc", desc);
		data[position].putBoolean("show_right_ic", show_right_ic);
		data[position].putBoolean("show_ext", show_ext);
		data[position].putString("ext_desc", ext_desc);
	}
	

	/**
	 * Asks for confirmation first. OK dismisses the dialog before calling CLib, and any result
	 * other than RS_OK is reported through showRSErro.
	 */
	private void showClearEleDialog(){

		final CustomSlidDialog clDialog = CustomSlidDialog.msgDefualtDialog(EleAdjustActivity.this);
		// The height is two 56dp rows, converted to pixels for the current screen.
		clDialog.setDialogRealHeight(2*ScreenUtil.dp2px(EleAdjustActivity.this, 56.0F));
		clDialog.setMsg(getString(R.string.alert_ele_clear));
		clDialog.setMsgSize(18.0F);
		clDialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clDialog.dismiss();
				int ret = CLib.ClCommUdpClearElecStatInfo(handle, 3);
				if (ret != CLib.RS_OK )
					CLib.showRSErro(getBaseContext(), ret);
			}
		});
		clDialog.setNegativeButton(getString(R.string.common_cancle),new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clDialog.dismiss();
			}
		});
		clDialog.show();
	}
	
	/**
	 * Opens a wheel of the adjust labels, positioned at eleAdjustValue. On confirm, the chosen
	 * index is converted back to a device value, so index 3 gives (3 + 5) * 10 = 80. The row text
	 * is updated at once, and the value is sent to CLib without checking the result.
	 * eleAdjustValue itself changes only on the next rebuild.
	 */
	private void showEleDialog(final TextView desc){

		final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach =
				new CustomSlidDialog.WheelViewDialogAttach(this, null);
		
		wheelDialogAttach.initWheelVisibleItems(3);
		wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
        wheelDialogAttach.wheel1.setCyclic(false);
        wheelDialogAttach.wheel1.setAdapter(new StringWheelAdapter(eleAdjustList,0));
        wheelDialogAttach.wheel1.setCurrentItem(eleAdjustValue)  ;
        
        UIHelper.showDefualtDialog(EleAdjustActivity.this, wheelDialogAttach,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						short eleAdjust = (short) ((wheelDialogAttach.wheel1.getCurrentItems() + 5) * 10);
						Log.Activity.d("paraAdjust----- eleAdjust = " + eleAdjust);
						desc.setText(eleAdjustList.get(wheelDialogAttach.wheel1.getCurrentItems( )));
						CLib.ClCommUdpSetElecAjustValue(handle, eleAdjust);

					}
				}, getString(R.string.ele_adjust));
	}
	
	@Override
	protected void CallbackHandler(int event,int ObjHandle,int wParam) {
	    Log.CLib.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d",
	            event, ObjHandle, wParam));
		super.CallbackHandler(event, ObjHandle, wParam);
			
		// Ignores events for other objects; an event passes only when it targets the device handle
		// or the looked-up user's handle.
		if(handle != ObjHandle && (user == null || user.UserHandle != ObjHandle)){
			return;
		}
		
		switch (event) {
		case CLib.UE_LOGOUT:
		case CLib.UE_INFO_MODIFY:
		    // Both events rebuild the rows from fresh lookups, then pass the same event and the
		    // current dev on to checkStatus.
		    initListItemData();
		    checkStatus( event, ObjHandle, dev);
		    break;
		default:
			break;
		}
	}
	
	/**
	 * Phone users resolve both user and device through CLib by handle; other users are found
	 * through UserManager, and the device is the user's master device. If either ends up null, the
	 * method returns without touching aplug.
	 */
	public void initData(){
	       if (isPhoneUser) {
	            user = CLib.UserLookup(handle);
	            dev = CLib.DevLookup(handle);
	        } else {
	            if((user = UserManager.sharedUserManager().findUserByHandle(handle))!=null){
	                dev = user.getMasterDeviceInfo();
	            }
	        }
	        if (dev == null || user == null) {
	            return;
	        }
		aplug = dev.airPlug != null ? dev.airPlug : dev.com_udp_info; // a QL plug keeps its counts in com_udp_info
		if(aplug == null){
			return;
		}

	}

	 @Override
	protected void initSubView() {
		super.initSubView();
		adjustList = (ListView)findViewById(R.id.listview_para);
		// The adapter reads the activity's data field directly, so rebuilding data and calling
		// notifyDataSetChanged is enough to refresh the list.
		paraItemAdapter = new ParaItemAdapter();
		adjustList.setAdapter(paraItemAdapter);
	}
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters here. handle must be read before the lookups, and eleAdjustList must be
		// filled before initListItemData, whose index check and get depend on its size.
		getExtraData();
		initEleAdjustList();
		initListItemData();
		setContentView(R.layout.ele_adjust_activity);
		setTitleVisibility(true);
        // Falls back to the generic settings title when no title extra was given or it is empty.
        if (TextUtils.isEmpty(mTitle)) {
            setTitle( getString(R.string.system_settings));
        } else {
            setTitle(mTitle);
        }
	}
	
	@Override
	protected void onResume() {
	   super.onResume();
	  // Rebuilds each time the screen returns to the foreground, so values changed meanwhile are
	  // shown.
	  initListItemData();
	}

	
	/**
	 * Holds one inflated row and its child views; the whole content bar is the click target.
	 */
	private class ParaItemHodler{
		private View itemRoot;		
		private View bar;
		private TextView title;
		private TextView desc;
		private ImageView rightIc;
		private RelativeLayout itemExt;
		private TextView extDesc;
				
		public ParaItemHodler (ViewGroup parent){
			itemRoot = LayoutInflater.from(parent.getContext()).inflate(R.layout.liststyle_para_item_style,parent,false);
			bar = itemRoot.findViewById(R.id.item_content);
			title = (TextView)itemRoot.findViewById(R.id.item_title);
			desc = (TextView)itemRoot.findViewById(R.id.item_desc);
			rightIc = (ImageView)itemRoot.findViewById(R.id.item_right_ic);
			itemExt = (RelativeLayout)itemRoot.findViewById(R.id.item_ext_content);
			extDesc = (TextView)itemRoot.findViewById(R.id.ext_decs);
			AppStyleManager.setClickWhiteSelectorStyle(EleAdjustActivity.this, bar);
		}
		
		/**
		 * The listener is reassigned on every getView call, so a recycled row always acts for its
		 * current position: 0 opens the adjust wheel, 1 the clear dialog, 2 the peak editor and 3
		 * the valley editor.
		 */
		public void setBarOnclickListenre(final int position){
			bar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
		            if (position == 0) {
	                    showEleDialog(desc);

		            } else if (position == 1) {
		                showClearEleDialog();
				  				
		            } else if (position == 2) {
                        onClickPeakSet();
		            } else if (position == 3) {
                        onClickValleySet();
		            }
		            
				}
			});
		}

		
	}
	
	private class ParaItemAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Reports no rows until data has been built.
			return data == null ? 0 : data.length;
		}

		@Override
		public Object getItem(int position) {
			return data[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ParaItemHodler hodler = null;
			// Reuses the holder stored in the view's tag for recycled rows instead of inflating
			// again.
			if(convertView == null){
				hodler = new ParaItemHodler(parent);
			    convertView = hodler.itemRoot;
				convertView.setTag(hodler);
			}else{
				hodler = (ParaItemHodler)convertView.getTag();
			}
			Bundle bundle = data[position];
			hodler.title.setText(bundle.getString("title"));
			hodler.desc.setText(bundle.getString("desc"));
			if(bundle.getBoolean("show_right_ic")){
                // When the arrow icon is shown, it is tinted with main_color.
                hodler.rightIc.setColorFilter(main_color);
                hodler.rightIc.setVisibility(View.VISIBLE);
            }else{
                hodler.rightIc.setVisibility(View.GONE);
            }
			
			if(bundle.getBoolean("show_ext")){
				hodler.itemExt.setVisibility(View.VISIBLE);
				hodler.extDesc.setText(bundle.getString("ext_desc"));
			}else{
				hodler.itemExt.setVisibility(View.GONE);
			}
			
			hodler.setBarOnclickListenre(position);
			return convertView;
		}
		
	}

}
