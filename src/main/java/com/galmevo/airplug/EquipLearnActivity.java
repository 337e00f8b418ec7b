/*
 * Runs a step-by-step key-learning screen for one equipment key, driven by learn_mode (1 to 4) and
 * by events from the CLib key-learn calls. onStart shows step 1. The buttons call the ClKeyLearn
 * functions, and every event arrives in CallbackHandler. CallbackHandler refreshes the key_learn
 * snapshot, then moves the UI to step 2 or 3, shows a toast, or closes the screen. The fields
 * learn_code_by, cutdown_time and ajust_value carry state between the button handlers and the
 * callback, and onStop stops the session whenever the screen leaves view.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Equipment;
import com.ixnezo.clib.KeyLearn;
import com.ixnezo.clib.Slave;
import com.ixnezo.view.AlertToast;

/**遥控器灌码*/
public class EquipLearnActivity extends BaseActivity{

	/**
	 * The three step header rows. Each step method shows the rows up to its own step, shows the
	 * check image (img_ok) on the earlier rows and hides it on the current one.
	 */
	private View view_step1;
	private View view_step2;
	private View view_step3;
	
	private View view_time;
	
	/**
	 * The three image slots. Step 1 may use all three, while steps 2 and 3 hide the left and right
	 * slots and draw only into the middle one.
	 */
	private ImageView img_left;
	private ImageView img_middle;
	private ImageView img_right;
	
	private ImageView img_ok1;
	private ImageView img_ok2;
	private ImageView img_ok3;
	
	private Button btn_start;
	private Button btn_stop;
	private Button btn_pulse;
	private Button btn_try;
	private Button btn_save;
	
	private Button btn_tunup;
	private Button btn_tundown;
	
	private TextView txt_title1;
	private TextView txt_title2;
	private TextView txt_title3;
	private TextView txt_time;
	private TextView txt_tips;
	
	private TextView txtview_desp;
	
    /**
     * Both handles come from the launching Intent. user_handle is the first argument of every
     * ClKeyLearn call here.
     */
    protected int user_handle;
    protected int eq_handle;
    private String key_name;
    private int key_id;
    /**
     * Read from the extras, with 2 as the default. Every step method picks its resource arrays and
     * images by this value, and 4 also changes how CallbackHandler reacts to learn, code and
     * tuning events.
     */
    private int learn_mode;
    
    /**
     * These are only forwarded in the Bundle for EquipControlAirNewEditInfoActivity after a
     * successful save.
     */
    private int air_temper, air_mode;
    
    /**
     * Set by the step methods: 1 for modes 1 and 3, 0 for mode 4. Mode 2 never assigns it, so it
     * keeps the field default 0. onStart runs showStep1UI before any click, so the value is in
     * place when ClickStart passes it on.
     */
    private int learn_code_by;//0, save, 1, generate
    
    /**
     * Index 0 holds step 1's text and index 1 step 2's. For step 3, titles use index 2 and
     * descriptions use index 2 or 3.
     */
    private String[] desp_array, title_array; 
    
    /**
     * Replaced at the top of every callback. It stays null until the first event, so until then
     * the tuning and pulse clicks do nothing.
     */
    private KeyLearn key_learn;
    
    /**
     * Set to 2 by EE_KL_TRY_WAIT_TIME and reset to 0 only when ClickStart runs with learn_code_by
     * 0. In mode 4, EE_CODE_OK closes the screen only after that reset value has become 2.
     */
    private int cutdown_time;
    
    /**
     * The tuning offset sent to ClKeyLearnAjustCode. It moves by one per tuning click and is reset
     * to 0 only by a mode-0 start.
     */
    private int ajust_value;
    
    private Equipment eq;
	
	/**
	 * Called first by every step method, which then shows only what its step needs. The image
	 * slots are set back to VISIBLE so that a slot hidden by an earlier step can be used again.
	 */
	private void clearUI(){
		view_step1.setVisibility(View.GONE);
		view_step2.setVisibility(View.GONE);
		view_step3.setVisibility(View.GONE);
		view_time.setVisibility(View.GONE);
		
		img_left.setVisibility(View.VISIBLE);
		img_middle.setVisibility(View.VISIBLE);
		img_right.setVisibility(View.VISIBLE);
		
		btn_start.setVisibility(View.GONE);
		btn_try.setVisibility(View.GONE);
		btn_save.setVisibility(View.GONE);
		btn_stop.setVisibility(View.GONE);
		btn_tundown.setVisibility(View.GONE);
		btn_pulse.setVisibility(View.GONE);
		btn_tunup.setVisibility(View.GONE);
		txt_tips.setVisibility(View.GONE);
	}
	
	@Override
	protected void CallbackHandler(int type, int objHandle, int callback_handle) {
		super.CallbackHandler(type, objHandle, callback_handle);
		// Each event is handled against fresh state from the library rather than against data in
		// the event itself.
		key_learn = CLib.ClKeyLearnGetStat(user_handle);
		// The pulse button label shows the width the button would switch to. When no snapshot is
		// available the method returns here, so that event is neither logged nor handled.
		if(key_learn != null && key_learn.is_narrow_plus_width){
			btn_pulse.setText(getString(R.string.eq_learn_txt_setwide));
		}else if(key_learn != null && !key_learn.is_narrow_plus_width){
			btn_pulse.setText(getString(R.string.eq_learn_txt_setnarrow));
		}else{
			return;
		}
			
		String ls = String.format("---Learn Recv message, event=%d, obj_handle=0x%08x, callback_handle=%d",
				type, objHandle, callback_handle);
		com.ixnezo.utils.Log.Learn.i(ls);
		switch(type){
		case CLib.EE_KL_TRY_WAIT_TIME:
			// Only recorded here. The value is read later by the EE_CODE_OK case.
			cutdown_time = 2;
			break;
		case CLib.EE_KL_HOST_WAIT_TIME:
			// Makes Stop visible in every mode, including modes 1 and 3, where showStep2UI leaves
			// it hidden.
			showStep2UI();
			txt_time.setText("" + key_learn.remain_time);
			btn_stop.setVisibility(View.VISIBLE);
			break;
		case CLib.EE_KL_GEN_CODE_OK:
			showStep2UI();
			// clearUI inside showStep2UI has just hidden the pulse button, so it has to be shown
			// again after the step change.
			btn_pulse.setVisibility(View.VISIBLE);
			break;
		case CLib.EE_KL_LEARN_OK:
			// Mode 4 is done at this point and closes with a success toast; every other mode goes
			// on to step 3.
			if(learn_mode == 4){
				AlertToast.showAlert(this, getString(R.string.eq_learn_info_alarm_success));
				finish();
			}else{
				showStep3UI();
			}
			break;
		case CLib.EE_CODE_OK:
			// In mode 4, for example, if cutdown_time is still 0 the Try button is shown and the
			// screen stays open. Once EE_KL_TRY_WAIT_TIME has set it to 2, a later EE_CODE_OK
			// takes the save-and-close branch.
			if(learn_mode == 4 && cutdown_time != 2){
				btn_try.setVisibility(View.VISIBLE);
			}else{
				AlertToast.showAlert(this, getString(R.string.eq_learn_info_save_ok));
				if (eq!=null) {
					// Only the two aircondition equipment types open the edit screen, and only
					// when key_id is not 34. This activity finishes whether or not that screen is
					// started.
					if ((eq.dev_type == Equipment.CL_RT_W_AIRCONDITION ||eq.dev_type==Equipment.CL_RT_RF_CUSTOM_AIRCONDITION) 
							&& key_id != 34) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putInt("key_id", key_id);
						bundle.putInt("eq_handle", eq_handle);
						bundle.putInt("handle", user_handle);
						bundle.putInt("air_mode", air_mode);
						bundle.putInt("air_temper", air_temper);
						intent.setClass(EquipLearnActivity.this, EquipControlAirNewEditInfoActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
				finish();
			}
			break;
		case CLib.EE_KL_RECV_ALARM_OK:
			AlertToast.showAlert(this, getString(R.string.eq_learn_info_tryalarm_ok));
			break;
		case CLib.EE_KL_ERROR:
			// Any learn error shows its message, stops the session with the return value ignored,
			// and closes the screen.
			showErrAlert(key_learn.last_error);
			CLib.ClKeyLearnStop(user_handle);
			finish();
			break;
		case CLib.EE_KL_STOP_OK:
			AlertToast.showAlert(this, getString(R.string.eq_learn_info_stop_ok));
			break;
		case CLib.EE_KL_RF_SUPPORT_AJUST:
			// The tuning buttons are never shown in mode 4. Their visibility later tells
			// showStep3UI which description to use.
			if(learn_mode != 4){
				btn_tunup.setVisibility(View.VISIBLE);
				btn_tundown.setVisibility(View.VISIBLE);
			}
			break;
		case CLib.EE_KL_RF_AJUST_OK:
			AlertToast.showAlert(this, getString(R.string.eq_learn_info_tuning_ok));
			break;
		case CLib.EE_KL_PLUS_WIDTH_AJUST_OK:
			AlertToast.showAlert(this, getString(R.string.eq_learn_info_pulse_ok));
			break;
		case CLib.EE_EKEY_SEND_SINGAL_OK:
			AlertToast.showAlert(this, getString(R.string.eq_learn_info_sendsingnal_ok));
			break;
		case CLib.EE_KL_TRY_SEND_OK:
			AlertToast.showAlert(this, getString(R.string.eq_learn_info_sendborns_ok));
			break;
		case CLib.EE_EKEY_SEND_SINGAL_FAIL:
			AlertToast.showAlert(this, getString(R.string.eq_learn_info_sendsingnal_fail));
			break;
		case CLib.EE_EKEY_MODIFY_FAIL:
			AlertToast.showAlert(this, getString(R.string.eq_key_mod_fail));
			break;
		default:
			break;
		}
	}
	
	/**
	 * Maps key_learn.last_error to a message; any code not listed gets the generic learn-error
	 * text.
	 */
	private void showErrAlert(int errcode){
		switch(errcode){
		case CLib.ERR_KL_STOP_TIME_OUT:
			AlertToast.showAlert(this, getString(R.string.eq_learn_err_stop_out));
			break;
		case CLib.ERR_KL_RECV_ALARM_TIME_OUT:
			AlertToast.showAlert(this, getString(R.string.eq_learn_err_rev_alarm_out));
			break;
		case CLib.ERR_KL_WAIT_USER_INPUT_TIME_OUT:
			AlertToast.showAlert(this, getString(R.string.eq_learn_err_input_out));
			break;
		case CLib.ERR_KL_PLUS_WIDTH_SET_TIME_OUT:
			AlertToast.showAlert(this, getString(R.string.eq_learn_err_wid_set_out));
			break;
		case CLib.ERR_KL_GEN_CODE_TIME_OUT:
			AlertToast.showAlert(this, getString(R.string.eq_learn_err_gen_out));
			break;
		case CLib.ERR_KL_NOTIFY_DEV_TO_LEARN_TIME_OUT:
			AlertToast.showAlert(this, getString(R.string.eq_learn_err_learn_out));
			break;
		case CLib.ERR_KL_WAIT_TRY_RES_TIME_OUT:
			AlertToast.showAlert(this, getString(R.string.eq_learn_err_wait_out));
			break;
		case CLib.ERR_KL_DEVICE_BUSY_OR_OFFLINE:
			AlertToast.showAlert(this, getString(R.string.eq_learn_err_busyoroffline));
			break;
		case CLib.ERR_KL_PLUS_WIDTH_QUERY_TIME_OUT:
			AlertToast.showAlert(this, getString(R.string.eq_learn_err_wid_query_out));
			break;
		case CLib.ERR_KL_RF_AJUST_TIMEOUT:
			AlertToast.showAlert(this, getString(R.string.eq_learn_err_ajust_out));
			break;
		case CLib.ERR_KL_DUPLICATE_REMOTE_CODE:
			AlertToast.showAlert(this, getString(R.string.eq_learn_err_same_code));
			break;
		default:
			AlertToast.showAlert(this, getString(R.string.eq_learn_info_err));
			break;
		}
	}
	
	/**显示步骤1*/
	private void showStep1UI(){
		// Runs from onStart, so every return to the foreground puts the screen back at step 1.
		clearUI();
		view_step1.setVisibility(View.VISIBLE);
		txt_title1.setVisibility(View.VISIBLE);
		img_ok1.setVisibility(View.GONE);
		
		switch (learn_mode) {
		case 1:
			learn_code_by = 1;
			
			title_array = getResources().getStringArray(R.array.keylearn_infr_title);
			desp_array = getResources().getStringArray(R.array.keylearn_infr_desp);
			img_left.setImageResource(R.drawable.key_learn_dev_ir_set);
			img_middle.setImageResource(R.drawable.key_learn_arrow);
			img_right.setImageResource(R.drawable.key_learn_dev_ir_red);
			txt_tips.setVisibility(View.VISIBLE);
			txt_tips.setText(getString(R.string.keylearn_infr_tips1));
			break;
		case 2:
			title_array = getResources().getStringArray(R.array.keylearn_rfhost_title);
			desp_array = getResources().getStringArray(R.array.keylearn_rfhost_desp);
			img_left.setImageResource(R.drawable.key_learn_board);
			img_middle.setVisibility(View.GONE);
			// With a slave found, dev_type 1 or 3 swaps the link007 text inside desp_array[0] for
			// link001 or link003. For any other dev_type the description view is left as it was.
			if (eq!=null) {
				Slave slave =(Slave)CLib.ObjLookupByHandle(eq.infr_slave_handle);
				if (slave!=null) {
					img_right.setImageResource(DevInfo.getDevImgLine(slave.dev_type));
					if (slave.dev_type==1) {
						String s=desp_array[0];
						s=s.replace(getString(R.string.keylearn_desp_link007),getString(R.string.keylearn_desp_link001));
						txtview_desp.setText(s);
					}
					else if (slave.dev_type==3) {
						String s=desp_array[0];
						s=s.replace(getString(R.string.keylearn_desp_link007),getString(R.string.keylearn_desp_link003));
						txtview_desp.setText(s);
					}
				}
				else {
					img_right.setImageResource(R.drawable.key_lean_dev);
					txtview_desp.setText(desp_array[0]);					
				}
			}
			else {
				img_right.setImageResource(R.drawable.key_lean_dev);
				txtview_desp.setText(desp_array[0]);
			}
			

			break;
		case 3:
			learn_code_by = 1;
			
			title_array = getResources().getStringArray(R.array.keylearn_rfgen_title);
			desp_array = getResources().getStringArray(R.array.keylearn_rfgen_desp);
			// The left image is only set when eq was found.
			if (eq!=null) {
				img_left.setImageResource(Equipment.getEqLineImg(eq.dev_type));
			}
			img_middle.setVisibility(View.GONE);
			if (eq!=null) {
				Slave slave =(Slave)CLib.ObjLookupByHandle(eq.infr_slave_handle);
				if (slave!=null) {
					img_right.setImageResource(DevInfo.getDevImgLine(slave.dev_type));
					if (slave.dev_type==1) {
						String s=desp_array[0];
						s=s.replace(getString(R.string.keylearn_desp_link007),getString(R.string.keylearn_desp_link001));
						txtview_desp.setText(s);
					}
					else if (slave.dev_type==3) {
						String s=desp_array[0];
						s=s.replace(getString(R.string.keylearn_desp_link007),getString(R.string.keylearn_desp_link003));
						txtview_desp.setText(s);
					}
				}
				else {
					img_right.setImageResource(R.drawable.key_lean_dev);
					txtview_desp.setText(desp_array[0]);					
				}
			}
			else {
				img_right.setImageResource(R.drawable.key_lean_dev);
				txtview_desp.setText(desp_array[0]);
			}
			
			break;
		case 4:
			learn_code_by = 0;
			
			title_array = getResources().getStringArray(R.array.keylearn_alarm_title);
			desp_array = getResources().getStringArray(R.array.keylearn_alarm_desp);
			// In mode 4, img_left gets no image and stays visible with whatever it already showed.
			if (eq!=null) {
				Slave slave =(Slave)CLib.ObjLookupByHandle(eq.infr_slave_handle);
				if(slave!=null){
					img_right.setImageResource(DevInfo.getDevImgLine(slave.dev_type));
					if (slave.dev_type==1) {
						String s=desp_array[0];
						s=s.replace(getString(R.string.keylearn_desp_link007),getString(R.string.keylearn_desp_link001));
						txtview_desp.setText(s);
					}
					else if (slave.dev_type==3) {
						String s=desp_array[0];
						s=s.replace(getString(R.string.keylearn_desp_link007),getString(R.string.keylearn_desp_link003));
						txtview_desp.setText(s);
					}
				}else {
					img_right.setImageResource(R.drawable.key_lean_dev);
					txtview_desp.setText(desp_array[0]);					
				}
			}
			else {
				img_right.setImageResource(R.drawable.key_lean_dev);
				txtview_desp.setText(desp_array[0]);
			}

			img_middle.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		
		// The current step's title uses main_color; earlier steps are switched to foreground_light
		// in the later step methods.
		txt_title1.setTextColor(getResources().getColor(R.color.main_color));
		txt_title1.setText(title_array[0]);
		btn_start.setVisibility(View.VISIBLE);
	}
	/**显示步骤2*/
	private void showStep2UI(){
		// Reached only through CallbackHandler, on host-wait and code-generated events.
		clearUI();
		view_step1.setVisibility(View.VISIBLE);
		txt_title1.setVisibility(View.VISIBLE);
		img_ok1.setVisibility(View.VISIBLE);
		
		view_step2.setVisibility(View.VISIBLE);
		txt_title2.setVisibility(View.VISIBLE);
		img_ok2.setVisibility(View.GONE);
		
		switch (learn_mode) {
		case 1:
			learn_code_by = 1;
			learn_code_by=1;
			title_array = getResources().getStringArray(R.array.keylearn_infr_title);
			desp_array = getResources().getStringArray(R.array.keylearn_infr_desp);
			img_left.setVisibility(View.GONE);
			img_middle.setImageResource(R.drawable.key_learn_dev_ir_bothlight);
			img_right.setVisibility(View.GONE);
			btn_save.setVisibility(View.VISIBLE);
			btn_try.setVisibility(View.VISIBLE);
			txt_tips.setVisibility(View.VISIBLE);
			txt_tips.setText(getString(R.string.keylearn_infr_tips2));
			break;
		case 2:
			title_array = getResources().getStringArray(R.array.keylearn_rfhost_title);
			desp_array = getResources().getStringArray(R.array.keylearn_rfhost_desp);
			img_left.setVisibility(View.GONE);
			img_middle.setImageResource(R.drawable.key_learn_board_big);
			img_right.setVisibility(View.GONE);
			view_time.setVisibility(View.VISIBLE);
			btn_stop.setVisibility(View.VISIBLE);
			break;
		case 3:
			learn_code_by = 1;
			
			title_array = getResources().getStringArray(R.array.keylearn_rfgen_title);
			desp_array = getResources().getStringArray(R.array.keylearn_rfgen_desp);			
			img_left.setVisibility(View.GONE);
			if (eq!=null) {
				img_middle.setImageResource(Equipment.getEqLineImg(eq.dev_type));
			}
			img_right.setVisibility(View.GONE);
			btn_save.setVisibility(View.VISIBLE);
			btn_try.setVisibility(View.VISIBLE);

			break;
		case 4:
			learn_code_by = 0;
			
			title_array = getResources().getStringArray(R.array.keylearn_alarm_title);
			desp_array = getResources().getStringArray(R.array.keylearn_alarm_desp);
			img_left.setVisibility(View.GONE);
			img_middle.setImageResource(R.drawable.key_learn_board_big);
			img_right.setVisibility(View.GONE);
			
			view_time.setVisibility(View.VISIBLE);
			btn_stop.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		// The two visible titles are re-read from the arrays loaded just above, and the
		// description switches to the step 2 entry.
		txt_title1.setText(title_array[0]);
		txt_title2.setText(title_array[1]);
		txt_title1.setTextColor(getResources().getColor(R.color.foreground_light));
		txt_title2.setTextColor(getResources().getColor(R.color.main_color));
		txtview_desp.setText(desp_array[1]);
	}
	/**显示步骤3*/
	private void showStep3UI(){
		// Read before clearUI, because clearUI hides the tuning buttons; checked afterwards, this
		// would always be false.
		boolean tuning = btn_tunup.getVisibility()==View.VISIBLE;
		clearUI();
		view_step1.setVisibility(View.VISIBLE);
		txt_title1.setVisibility(View.VISIBLE);
		img_ok1.setVisibility(View.VISIBLE);
		
		view_step2.setVisibility(View.VISIBLE);
		txt_title2.setVisibility(View.VISIBLE);
		img_ok2.setVisibility(View.VISIBLE);
		
		view_step3.setVisibility(View.VISIBLE);
		txt_title3.setVisibility(View.VISIBLE);
		img_ok3.setVisibility(View.GONE);
		
		switch (learn_mode) {
		case 1:
			learn_code_by = 1;
			title_array = getResources().getStringArray(R.array.keylearn_infr_title);
			desp_array = getResources().getStringArray(R.array.keylearn_infr_desp);
			img_left.setVisibility(View.GONE);
			img_middle.setImageResource(R.drawable.key_learn_dev_ir_bothlight);
			img_right.setVisibility(View.GONE);
			
			break;
		case 2:
			title_array = getResources().getStringArray(R.array.keylearn_rfhost_title);
			desp_array = getResources().getStringArray(R.array.keylearn_rfhost_desp);
			img_left.setVisibility(View.GONE);
			img_middle.setImageResource(R.drawable.key_learn_board_big);
			img_right.setVisibility(View.GONE);
			
			break;
		case 3:
			learn_code_by = 1;
			
			title_array = getResources().getStringArray(R.array.keylearn_rfgen_title);
			desp_array = getResources().getStringArray(R.array.keylearn_rfgen_desp);
			img_left.setVisibility(View.GONE);
			if (eq!=null) {
				img_middle.setImageResource(Equipment.getEqLineImg(eq.dev_type));
			}
			img_right.setVisibility(View.GONE);
			
			break;
		case 4:
			learn_code_by = 0;
			
			title_array = getResources().getStringArray(R.array.keylearn_alarm_title);
			desp_array = getResources().getStringArray(R.array.keylearn_alarm_desp);
			img_left.setVisibility(View.GONE);
			img_middle.setImageResource(R.drawable.key_learn_board_big);
			img_right.setVisibility(View.GONE);
			
			break;
		default:
			break;
		}
		txt_title1.setText(title_array[0]);
		txt_title2.setText(title_array[1]);
		// A null entry keeps whatever text txt_title3 already had.
		if (title_array[2]!=null) {
			txt_title3.setText(title_array[2]);
		}
		// When tuning was on, the step 3 text is index 2 and the tuning buttons are shown again;
		// otherwise index 3 is used. This needs at least four description entries.
		if (desp_array[2]!=null) {
			if (tuning) {
				txtview_desp.setText(desp_array[2]);
				btn_tunup.setVisibility(View.VISIBLE);
				btn_tundown.setVisibility(View.VISIBLE);
			}
			else {
				txtview_desp.setText(desp_array[3]);			
			}
		}
		txt_title1.setTextColor(getResources().getColor(R.color.foreground_light));
		txt_title2.setTextColor(getResources().getColor(R.color.foreground_light));
		txt_title3.setTextColor(getResources().getColor(R.color.main_color));
		// Mode 4 never shows Save in step 3.
		if (learn_mode != 4) {
			btn_save.setVisibility(View.VISIBLE);			
		}
	}
	
	/**微调探测上*/
	public void ClickTuningUp(View v){
		// The value is increased before the bound check, so a rejected click still counts. With
		// max 3 and value 3, the value becomes 4 and nothing is sent; the next down click brings
		// it back to 3 and sends 3.
		if (key_learn!=null) {
			ajust_value++;
			com.ixnezo.utils.Log.Learn.i("微调ajust_value: "+ajust_value);
			if (ajust_value>key_learn.max_ajust_value) {
				return;
			}
			int ret = CLib.ClKeyLearnAjustCode(user_handle, ajust_value);			
			if(ret!=CLib.RS_OK)
				CLib.showRSErro(this, ret);
		}
	}
	/**微调探测下*/
	public void ClickTuningDown(View v){
		// Mirrors ClickTuningUp against min_ajust_value: a click below the minimum is not sent but
		// still lowers the stored value.
		if (key_learn!=null) {
			ajust_value--;
			com.ixnezo.utils.Log.Learn.i("微调ajust_value: "+ajust_value);
			if (ajust_value<key_learn.min_ajust_value) {
				return;
			}
			int ret = CLib.ClKeyLearnAjustCode(user_handle, ajust_value);			
			if(ret!=CLib.RS_OK)
				CLib.showRSErro(this, ret);
		}
	}
	/**开始灌码*/
	public void ClickStart(View v){
		// The callback is registered and the session started, and both calls are made before
		// either result is checked. A setup error is reported ahead of a start error.
		int start_ret, set_ret;
		set_ret = CLib.ClKeyLearnSetCallback(user_handle);		
		start_ret = CLib.ClKeyLearnStart(user_handle, eq_handle, key_id,learn_code_by);
		if(set_ret!=CLib.RS_OK)
			CLib.showRSErro(EquipLearnActivity.this, set_ret);
		else if(start_ret!=CLib.RS_OK)
			CLib.showRSErro(EquipLearnActivity.this, start_ret);
		else{
			// Mode 1 asks the library to generate a code right away. Mode 0 instead clears the
			// tuning offset and the try-wait marker for the new session.
			if(learn_code_by==1){
				int ret = CLib.ClKeyLearnGenCode(user_handle);
				if(ret!=CLib.RS_OK){
					CLib.showRSErro(EquipLearnActivity.this, ret);
				}
			}else if(learn_code_by==0){
				ajust_value=0;
				cutdown_time=0;
			}
		}
	}
	/**尝试报警码*/
	public void ClickTry(View view){
		// Any result other than RS_OK is shown through showRSErro.
		int ret = CLib.ClKeyLearnTryCtrl(user_handle);
		if(ret!=CLib.RS_OK){
			CLib.showRSErro(EquipLearnActivity.this, ret);
		}
	}
	/**保存码*/
	public void ClickSave(View v){
		// Any result other than RS_OK is shown through showRSErro; otherwise the screen waits for
		// the next callback event.
		int ret = CLib.ClKeyLearnSaveCode(user_handle);		
		if(ret!=CLib.RS_OK)
			CLib.showRSErro(EquipLearnActivity.this, ret);
	}
	
    public void ClickPluse(View v){
    	if (key_learn!=null) {
    		// Toggles the width: narrow requests false and wide requests true. The button label is
    		// only updated on the next callback.
    		if (key_learn.is_narrow_plus_width) {
    			int ret = CLib.ClKeyLearnSetPlusWidth(user_handle, false);
    			if(ret!=CLib.RS_OK)
					CLib.showRSErro(EquipLearnActivity.this, ret);
    			
			}
    		else if (!key_learn.is_narrow_plus_width) {
    			int ret = CLib.ClKeyLearnSetPlusWidth(user_handle, true);
    			if(ret!=CLib.RS_OK)
					CLib.showRSErro(EquipLearnActivity.this, ret);
    		}
    		
    	}
    }
	/**停止灌码*/
	public void ClickStop(View v){
		// Unlike onStop, this reports a failed stop to the user.
		int ret = CLib.ClKeyLearnStop(user_handle);		
		if(ret!=CLib.RS_OK)
			CLib.showRSErro(EquipLearnActivity.this, ret);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_key_learn);		
		// Missing extras fall back to 0, except learn_mode, which falls back to 2. The title is
		// built as a prefix string, then key_name, then a closing quote mark.
		Bundle bd = this.getIntent().getExtras();
		if(bd!=null){
			user_handle = bd.getInt("handle", 0);
			eq_handle = bd.getInt("eq_handle", 0);
			key_id = bd.getInt("key_id", 0);
			key_name = bd.getString("key_name");
			learn_mode = bd.getInt("learn_mode", 2);
			air_mode=bd.getInt("air_mode", 0);
			air_temper=bd.getInt("air_temper", 0);
			setTitle(getString(R.string.eq_learn_title1)+key_name+"”");
			// eq can be null if the handle does not resolve; every mode handles that.
			eq = (Equipment)CLib.ObjLookupByHandle(eq_handle);
		}
		else{
			// Without extras no handles are known, so the screen shows an error and closes.
			setTitle(getString(R.string.eq_learn_title2));
			AlertToast.showAlert(EquipLearnActivity.this, getString(R.string.common_err_getdata));
			finish();
		}
	}
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		// Clicks from the seven buttons registered in initSubView are routed to their handlers by
		// view id; any other id is ignored.
		if(v!=null){
			int id = v.getId();
			if(id==R.id.btn_keylearn_start){
				ClickStart(v);
			}else if(id==R.id.btn_keylearn_try){
				ClickTry(v);
			}else if(id==R.id.btn_keylearn_save){
				ClickSave(v);
			}else if(id==R.id.btn_keylearn_stop){
				ClickStop(v);
			}else if(id==R.id.btn_keylearn_tundown){
				ClickTuningDown(v);
			}else if(id==R.id.btn_keylearn_tunup){
				ClickTuningUp(v);
			}else if (id==R.id.btn_keylearn_pluse) {
				ClickPluse(v);
			}
		}
	}
	@Override
	protected void initSubView() {
		// Every view used by clearUI and the step methods is bound here, since those methods call
		// them without null checks.
		view_step1 = this.findViewById(R.id.RelativeLayout_learn_title_step1);
		view_step2 = this.findViewById(R.id.RelativeLayout_learn_title_step2);
		view_step3 = this.findViewById(R.id.RelativeLayout_learn_title_step3);
		
		txt_title1 = (TextView) this.findViewById(R.id.txt_keylearn_title1);
		txt_title2 = (TextView) this.findViewById(R.id.txt_keylearn_title2);
		txt_title3 = (TextView) this.findViewById(R.id.txt_keylearn_title3);
		
		img_ok1 = (ImageView) this.findViewById(R.id.img_learn1_ok);
		img_ok2 = (ImageView) this.findViewById(R.id.img_learn2_ok);
		img_ok3 = (ImageView) this.findViewById(R.id.img_learn3_ok);
		
		txtview_desp = (TextView) this.findViewById(R.id.text_keylearn_desp1);
		
		view_time = this.findViewById(R.id.rel_keylearn_time);
		txt_time = (TextView) this.findViewById(R.id.text_keylearn_time);
		img_left = (ImageView) this.findViewById(R.id.img_step2_img1);
		img_middle = (ImageView) this.findViewById(R.id.img_step2_img2);
		img_right = (ImageView) this.findViewById(R.id.img_step2_img3);
		
		txt_tips = (TextView) this.findViewById(R.id.txt_tips);
		btn_start = (Button) this.findViewById(R.id.btn_keylearn_start);
		btn_try = (Button) this.findViewById(R.id.btn_keylearn_try);
		btn_save = (Button) this.findViewById(R.id.btn_keylearn_save);
		btn_stop = (Button) this.findViewById(R.id.btn_keylearn_stop);
		btn_tundown = (Button) this.findViewById(R.id.btn_keylearn_tundown);
		btn_tunup = (Button) this.findViewById(R.id.btn_keylearn_tunup);
		btn_pulse=(Button) this.findViewById(R.id.btn_keylearn_pluse);
		
		// Only these seven buttons get the shared listener, and their clicks go through
		// baseViewOnClickListerCallBack.
		setSubViewOnClickListener(btn_start);
		setSubViewOnClickListener(btn_save);
		setSubViewOnClickListener(btn_pulse);
		setSubViewOnClickListener(btn_stop);
		setSubViewOnClickListener(btn_try);
		setSubViewOnClickListener(btn_tundown);
		setSubViewOnClickListener(btn_tunup);
	}
	@Override
	protected void onStart() {
		super.onStart();
		showStep1UI();
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Every time the screen leaves view the session is stopped, and the result is not checked,
		// so learning never carries on in the background.
		CLib.ClKeyLearnStop(user_handle);
	}
	
}
