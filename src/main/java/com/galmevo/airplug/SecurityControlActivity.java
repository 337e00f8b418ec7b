/*
 * Shows and edits the alarm settings of one security equipment, found in the library by the
 * eq_handle from the launch extras. getAlarmInfor runs on every onStart and loads the equipment,
 * its alarm_info and the device's scene list. setViews then shows the linked scene, learned state,
 * push and SMS switches, sound-light count, phone count and alarm message. Clicks go through
 * baseViewOnClickListerCallBack. Each handler passes a DevInfo.checkLoginType gate, then either
 * opens a sub-page with handle and eq_handle or calls a CLib setter and shows a success or failure
 * toast.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.AlarmInfo;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Equipment;
import com.ixnezo.clib.Key;
import com.ixnezo.clib.Scene;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.UserDefinedIconManager;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.EditTextWatcher;

public class SecurityControlActivity extends BaseActivity
{

    private Bundle Extras;
	private int handle=0;
    /**
     * Handle of the scene linked to the alarm; 0 means no linked scene.
     */
    private int scene_id = 0;
    private Scene scenes[];
    private int eq_handle = 0;
    /**
     * Alarm settings read from the equipment; setViews depends on them being non-null.
     */
    private AlarmInfo alarm_infor;
    DevInfo dev;
    private Equipment equipment;

    ImageView img_icon;
    TextView text_safepage_alert,text_linkd_scene;
    LinearLayout  line_link_scene;
    View view_learn,view_push_switch,view_push_sms;
    TextView txt_learn,txt_push;
    CheckBox check_safe_pushswitch,check_safe_slipswitch;
    TextView text_sound_light,text_link_ph_number,edit_sms;
    Button btn_learn;
    private UserDefinedIconManager udiManager;
    /**
     * On EE_EQ_MODIFY_FAIL the settings are reloaded from the library, so the screen shows the
     * stored values again. Other events only reach the base handler.
     */
    @Override
    public  void CallbackHandler(int  event, int obj_handle,int  callback_handle)	
    {
    	super.CallbackHandler(event,obj_handle, callback_handle);
        switch(event)
        {
            case CLib.EE_EQ_MODIFY_FAIL:
            	getAlarmInfor();
            	break;
            default:
                break;
         }
    }
	/**
	 * Routes clicks from views registered through setSubViewOnClickListener to their handlers,
	 * matched by view id.
	 */
	@Override
	protected void baseViewOnClickListerCallBack(View v)
	{
        super.baseViewOnClickListerCallBack(v);
		int id=v.getId();
		if(id==R.id.rel_link_phone_num)
			onClickLinkPhoneNum();
		else if(id==R.id.btn_learn)
			onClickLearn();
		else if(id==R.id.lin_sound_light)
			linkSoundLightPage();
		else if(id==R.id.line_link_scene)
			linkScenePage();
		else if(id==R.id.btn_loginphone_login)
			saveMsg();
		else if(id==R.id.check_safe_pushswitch)
			enableAlarm();
		else if(id==R.id.check_safe_slipswitch)
			enableMsg();
	}
    /**
     * Binds the views and registers the clickable ones; the dispatch above only sees views
     * registered here.
     */
    @Override
    protected void initSubView() {
    	super.initSubView();
    	img_icon = (ImageView)findViewById(R.id.imageView_safe_icon);
		text_safepage_alert = (TextView)findViewById(R.id.text_safepage_alert);
		text_linkd_scene = (TextView)findViewById(R.id.text_linkd_scene);
		 line_link_scene = (LinearLayout)findViewById(R.id.line_link_scene);
		view_learn = findViewById(R.id.RelativeLayout_pagestylesafe_info_alert);
		view_push_switch = findViewById(R.id.RelativeLayout_pagestylesafe_push_switch);
		view_push_sms = findViewById(R.id.RelativeLayout_pagestylesafe_info_switch);
		txt_push = (TextView)findViewById(R.id.text_safepage_pushswitch);
		check_safe_pushswitch = (CheckBox)findViewById(R.id.check_safe_pushswitch);
		check_safe_slipswitch = (CheckBox)findViewById(R.id.check_safe_slipswitch);
		text_sound_light = (TextView)findViewById(R.id.text_sound_light);
		text_link_ph_number = (TextView)findViewById(R.id.text_link_ph_number);
		edit_sms = (TextView)findViewById(R.id.edit_sms);
		btn_learn = (Button) findViewById(R.id.btn_learn);
		
        // tmpView is reused for rows that need no field of their own.
        View tmpView = findViewById(R.id.lin_sound_light);
        setSubViewOnClickListener(tmpView);
        tmpView = findViewById(R.id.rel_link_phone_num);
        setSubViewOnClickListener(tmpView);
        tmpView = findViewById(R.id.btn_loginphone_login);
        setSubViewOnClickListener(tmpView);
        
    	setSubViewOnClickListener(check_safe_pushswitch);
    	setSubViewOnClickListener(check_safe_slipswitch);
    	

    	setSubViewOnClickListener(line_link_scene);
    	
    	setSubViewOnClickListener(btn_learn);
    }
    /**
     * Opens EquipLearnActivity for the given key in learn_mode 4. A null key only shows a loading
     * toast.
     */
    private void KeyLearn(Key key)
    {
        if(key != null)
        {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("key_name",key.name);
            bundle.putInt("key_id", key.key_id);
            bundle.putInt("eq_handle", eq_handle);
            bundle.putInt("handle", handle);
            bundle.putInt("learn_mode", 4);
            intent.setClass(SecurityControlActivity.this, EquipLearnActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
        else
        {
        	AlertToast.showAlert(SecurityControlActivity.this, getString(R.string.common_load_data));
        }
    }
    /**
     * Builds the key locally from the fixed id and the equipment's name, then hands it to
     * KeyLearn.
     */
    public void onClickLearn()
    {
        if(DevInfo.checkLoginType(handle, SecurityControlActivity.this, getBaseContext()))
        {
        	Key tmpKey=new Key();
        	//安防码按键id
        	tmpKey.key_id=1073741825;
        	// equipment is set only in getAlarmInfor and stays null when that lookup failed.
        	if(equipment==null)
        	{
        		AlertToast.showAlert(SecurityControlActivity.this, getString(R.string.alarm_not_found));
        		return;
        	}
        	tmpKey.name=equipment.name;
        	KeyLearn(tmpKey);
        }
    }
    public void onClickLinkPhoneNum()
    {
        if(DevInfo.checkLoginType(handle, SecurityControlActivity.this, getBaseContext()))
        {
            Intent intent = new Intent(SecurityControlActivity.this,SecurityLinkPhoneNum.class);
            Bundle bundle = new Bundle();
            bundle.putInt("handle",handle);
            bundle.putInt("eq_handle",eq_handle);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }
    /**
     * Same login gate and extras as the phone-number page, opening the sound-light list instead.
     */
    public void linkSoundLightPage()
    {
        if(DevInfo.checkLoginType(handle, SecurityControlActivity.this, getBaseContext()))
        {
            Intent intent = new Intent(SecurityControlActivity.this,SecuritySLListActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("handle",handle);
            bundle.putInt("eq_handle",eq_handle);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }
    /**
     * Same pattern, opening the linked-scene page.
     */
    public void linkScenePage()
    {
        if(DevInfo.checkLoginType(handle, SecurityControlActivity.this, getBaseContext()))
        {
            Intent intent = new Intent(SecurityControlActivity.this,SecurityLinkScene.class);
            Bundle bundle = new Bundle();
            bundle.putInt("handle",handle);
            bundle.putInt("eq_handle",eq_handle);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }
    /**
     * Reads the handles before anything uses them. The RF flag hides the learn row here, once, for
     * the life of the activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_control_security);
	    Extras=getIntent().getExtras();
	    if(Extras != null)
	    {
	    	handle = Extras.getInt("handle", 0);
	    	eq_handle = Extras.getInt("eq_handle", 0);
	    	//是rf设备时不显示安防码编辑
    		if(Extras.getInt("is_rf_eq", 0) == 1)
    			view_learn.setVisibility(View.GONE);
	    }
        // Created after handle is read, because the manager is obtained for that handle.
        udiManager = UserDefinedIconManager.getInstance(this, handle);
	    // Text changes in the message field are watched using the library's max_alarm_msg_len
	    // limit.
	    edit_sms.addTextChangedListener(new EditTextWatcher(ConfigUtils.getCLibInfo().limit.max_alarm_msg_len));
    }
    /**
     * Reloads in onStart so changes made on the sub-pages show when the user returns.
     */
    @Override
    protected void onStart() 
    {
        super.onStart();
        getAlarmInfor();
    }
    /**
     * Stops with a toast at the first missing piece, equipment or alarm_info, so setViews only
     * runs when both exist. A missing device only leaves scenes unchanged.
     */
    private void getAlarmInfor()
    {
    	equipment=(Equipment)CLib.ObjLookupByHandle(eq_handle);
    	if(equipment==null)
    	{
    		AlertToast.showAlert(this, getString(R.string.alarm_not_found));
    		return;
    	}
        // Uses the user-defined icon manager when there is one, otherwise the stock image for the
        // equipment's dev_type.
        if(udiManager != null)
            udiManager.setView(img_icon, equipment);
        else
            img_icon.setBackgroundResource(Equipment.getEqImg(equipment.dev_type));
    	setTitle(equipment.name);
    	alarm_infor=equipment.alarm_info;
    	if(alarm_infor==null)
    	{
    		AlertToast.showAlert(this, getString(R.string.alarm_not_found));
    		return;
    	}
    	dev=CLib.DevLookup(handle);
		if(dev!=null)
		{
			scenes=dev.scenes;
            // When the device reports no alarm switch, the SMS row is hidden and the push label
            // gets alternate text.
            if(dev.has_alarm_swich ==false)
            {
                view_push_sms.setVisibility(View.GONE);
                txt_push.setText(getString(R.string.alarm_switch_old));
            }
		}

        setViews();
    }

    /**
     * Fills every widget from alarm_infor, which getAlarmInfor must have set.
     */
    public void setViews()
    {
        String name="";
        scene_id=alarm_infor.scene;
        // Scene 0 shows the no-scene text. Otherwise the name comes from the first scene with a
        // matching handle; with no match it stays "", showing "【】".
        if(scene_id==0)name=getString(R.string.alarm_no_scene);
        else
        {
	        int length= scenes!=null?scenes.length:0;
	        if(scenes!=null&&length>0)
		    {
	        	for(int i = 0; i < length; i++)
	            {
	                if(scene_id==scenes[i].scene_handle)
	                {
	                    name=scenes[i].scene_name;
	                    break;
	                }
	            }
		    }
        }
	    // An unlearned code also calls ClKeyAdd with the same key id that onClickLearn passes to
	    // the learn page.
	    if(alarm_infor.isLearned)
	    	btn_learn.setText(getString(R.string.eq_security_code));	
	    else
	    {
	    	btn_learn.setText(getString(R.string.eq_security_code_learn));
	    	CLib.ClKeyAdd(eq_handle,1073741825, equipment.name);
	    }
        text_linkd_scene.setText("【"+name+"】");
        check_safe_pushswitch.setChecked(alarm_infor.push_enable);
        check_safe_slipswitch.setChecked(alarm_infor.sms_enable);
        // soundline_on 1 shows the count, or the none text for 0. Value 0 shows the off text, and
        // any other value leaves the text unchanged.
        if(alarm_infor.soundline_on==1)
        {
            if(alarm_infor.soundline_num == 0)
                text_sound_light.setText(getString(R.string.alarm_sl_no));
            else
                text_sound_light.setText(getString(R.string.alarm_total).replace("XX", ""+alarm_infor.soundline_num));
        }
        else if(alarm_infor.soundline_on==0)
	    {
	    	text_sound_light.setText(getString(R.string.sys_dev_already_off));
	    }

	    // For example, 3 numbers replace "XX" in the alarm_total string with "3"; 0 or fewer show
	    // the empty text.
	    int num=alarm_infor.phone_num;
	    if(num>0)
	    	text_link_ph_number.setText(getString(R.string.alarm_total).replace("XX",""+num));
	    else
	    	text_link_ph_number.setText(getString(R.string.common_null));
	    
        // A null or blank message leaves the field as it was.
        String msgEdit=alarm_infor.alarm_msg!=null?alarm_infor.alarm_msg.trim():null;
        if(msgEdit==null||msgEdit.equals(""))
        {
        }
        else
        {
        	// When the trimmed message equals the trimmed equipment name, the alarm_touched suffix
        	// is appended; otherwise the message is shown untrimmed.
        	if(msgEdit.equals(equipment.name.trim()))
        	{
        		edit_sms.setText(alarm_infor.alarm_msg+getString(R.string.alarm_touched));
        	}
        	else
        	{
        		edit_sms.setText(alarm_infor.alarm_msg);
        	}
        }
    }
    /**
     * The checkbox has already toggled when this runs. Without login, the toggle is reverted.
     */
    public void enableAlarm()
    {
        if(DevInfo.checkLoginType(handle, SecurityControlActivity.this, getBaseContext()))
        {
            int ret=CLib.ClEqEnableAlarmPush(eq_handle, check_safe_pushswitch.isChecked());
            Log.CLib.i(String.format("设置报警推送, ret=%d, eq_handle=%d", ret,eq_handle));
            if(ret!=CLib.RS_OK)
            {
                AlertToast.showAlert(SecurityControlActivity.this, getString(R.string.common_fail));
            }
            else
            {
            	// A successful push disable also unchecks the SMS box on screen; no SMS call is
            	// made for it.
            	if(!check_safe_pushswitch.isChecked())
            		check_safe_slipswitch.setChecked(false);
            	AlertToast.showAlert(SecurityControlActivity.this, getString(R.string.common_success));
            }
           
        }
        else
        {
        	check_safe_pushswitch.setChecked(check_safe_pushswitch.isChecked()?false:true);
        }
    }
    /**
     * Mirrors enableAlarm for SMS: the login gate reverts the toggle, and success may adjust the
     * push box.
     */
    public void enableMsg()
    {
        if(DevInfo.checkLoginType(handle, SecurityControlActivity.this, getBaseContext()))
        {
            int ret=CLib.ClEqEnableAlarmSms(eq_handle, check_safe_slipswitch.isChecked());
            // dev is set only when DevLookup succeeded in getAlarmInfor, so 0 is logged without it.
            Log.CLib.i(String.format("设置短信开关, ret=%d, sn=%d", ret,dev!=null?dev.sn:0));
            if(ret!=CLib.RS_OK)
            {
                AlertToast.showAlert(SecurityControlActivity.this, getString(R.string.common_fail));
            }
            else 
            {
            	// A successful SMS enable also checks the push box on screen, without a push call.
            	if(check_safe_slipswitch.isChecked())
            		check_safe_pushswitch.setChecked(true);
            	AlertToast.showAlert(SecurityControlActivity.this, getString(R.string.common_success));
            }
        }
        else
        {
        	check_safe_slipswitch.setChecked(check_safe_slipswitch.isChecked()?false:true);
        }
    }
	/**
	 * Rejects a message that is blank after trimming. Otherwise the text is sent to
	 * ClEqSetAlarmMsg untrimmed, with a toast for the result.
	 */
	public void saveMsg()
	{
        if(DevInfo.checkLoginType(handle, SecurityControlActivity.this, getBaseContext()))
        {
		String msg=edit_sms.getText().toString();
		if(msg.trim().equals(""))
		{
			AlertToast.showAlert(this, getString(R.string.alarm_null_msg));
		}
		else
		{
			int ret=CLib.ClEqSetAlarmMsg(eq_handle,msg);
			if(ret!=CLib.RS_OK)
			{
				AlertToast.showAlert(this, getString(R.string.common_fail));
			}
			else
			{
				AlertToast.showAlert(this, getString(R.string.common_success));
			}
		}
        }
	}

}
