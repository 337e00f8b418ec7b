/*
 * Lets the user pick the repeat days of a timer as a seven-bit mask. The mask arrives in the
 * "weekRepeat" intent extra, and initDays splits it into one boolean per day. Each boolean
 * controls whether that day's tick image is shown, through refreshViews. Tapping a day row flips
 * its boolean and redraws the ticks. Either back path packs the booleans into a mask again and
 * hands it to the caller as the activity's result code.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class TimerDaySelectActivity extends BaseActivity {
	/**
	 * One bit per day, with Sunday lowest, so a mask of 34 (2 | 32) means Monday and Friday; all
	 * seven values fit in the low seven bits, 0 to 127.
	 */
	public  static int sunBit=1;
	public  static int monBit=2;
	public  static int tuesBit=4;
	public  static int wedBit=8;
	public  static int thusBit=16;
	public  static int firBit=32;
	public  static int satBit=64;
	/**
	 * Per-day selection state, the only state that taps change; the returned mask is rebuilt from
	 * these flags, not from week.
	 */
	boolean monEnable = false;
	boolean tuesEnable = false;
	boolean wedEnable = false;
	boolean thusEnable = false;
	boolean friEnable = false;
	boolean satEnable = false;
	boolean sunEnable = false;
	
	private int week;
	 private RelativeLayout monLayout;
	 private RelativeLayout tuesLayout;
	 private RelativeLayout wedLayout;
	 private RelativeLayout thusLayout;
	 private RelativeLayout friLayout;
	 private RelativeLayout satLayout;
	 private RelativeLayout sunLayout;
	 
	 private ImageView monImg;
	 private ImageView tuesImg;
	 private ImageView wedImg;
	 private ImageView thusImg;
	 private ImageView friImg;
	 private ImageView satImg;
	 private ImageView sunImg;
	 private void initDays(){
		 Intent intent=getIntent();
		 // Without the extra the mask defaults to monBit, so a caller that passes nothing starts
		 // with only Monday selected, while an explicit 0 starts with no day selected.
		 week = intent.getIntExtra("weekRepeat", monBit);
		 // Each test only ever sets a flag to true, so this relies on all flags starting false;
		 // bits above satBit are ignored, e.g. 130 (128 | 2) selects only Monday.
		 if((week&sunBit)!=0)
		 {
			 sunEnable=true;
		 }
		 if((week&monBit)!=0)
		 {
			 monEnable=true;
		 }
		 if((week&tuesBit)!=0)
		 {
			 tuesEnable=true;
		 }
		 if((week&wedBit)!=0)
		 {
			 wedEnable=true;
		 }
		 if((week&thusBit)!=0)
		 {
			 thusEnable=true;
		 }
		 if((week&firBit)!=0)
		 {
			 friEnable=true;
		 }
		 if((week&satBit)!=0)
		 {
			 satEnable=true;
		 }
	 }

	 /**
	  * Reads the image fields, so it must run after initSubView has assigned them or it throws on
	  * a null view; unselected ticks use GONE rather than INVISIBLE.
	  */
	 private void refreshViews(){
		 if(monEnable){
			 monImg.setVisibility(View.VISIBLE);
		 }else{
			 monImg.setVisibility(View.GONE);
		 }
		 if(tuesEnable){
			 tuesImg.setVisibility(View.VISIBLE);
		 }else{
			 tuesImg.setVisibility(View.GONE);
		 }
		 if(wedEnable){
			 wedImg.setVisibility(View.VISIBLE);
		 }else{
			 wedImg.setVisibility(View.GONE);
		 }
		 if(thusEnable){
			 thusImg.setVisibility(View.VISIBLE);
		 }else{
			 thusImg.setVisibility(View.GONE);
		 }
		 if(friEnable){
			 friImg.setVisibility(View.VISIBLE);
		 }else{
			 friImg.setVisibility(View.GONE);
		 }
		 if(satEnable){
			 satImg.setVisibility(View.VISIBLE);
		 }else{
			 satImg.setVisibility(View.GONE);
		 }
		 if(sunEnable){
			 sunImg.setVisibility(View.VISIBLE);
		 }else{
			 sunImg.setVisibility(View.GONE);
		 }
	 }
	 
	 /**
	  * Rebuilds the mask from zero with OR, so a day tapped off drops out even if it was in the
	  * incoming week; Monday and Friday give 2 | 32 = 34, and no day gives 0.
	  */
	 private void saveResult(){
		 int result=0;
		 if(monEnable)
		 {
			 result=result|monBit;
		 }
		 if(tuesEnable)
		 {
			 result=result|tuesBit;
		 }
		 if(wedEnable)
		 {
			 result=result|wedBit;
		 }
		 if(thusEnable)
		 {
			 result=result|thusBit;
		 }
		 if(friEnable)
		 {
			 result=result|firBit;
		 }
		 if(satEnable)
		 {
			 result=result|satBit; 
		 }
		 if(sunEnable)
		 {
			 result=result|sunBit;
		 }
		 // The mask is sent as the result code, not inside a data intent, so the caller reads it
		 // from resultCode; selecting no day gives 0, the same value as Activity.RESULT_CANCELED.
		 setResult(result);
		 
	 }
	@Override
	protected void baseViewOnClickListerCallBack(View view) {
		// A null view is ignored, and an id not in the switch falls through to refreshViews
		// without changing any flag.
		if(view==null)
			return;
		switch(view.getId()){
		case R.id.day_select_mon:
			monEnable=!monEnable;
			break;
		case R.id.day_select_tues:
			tuesEnable=!tuesEnable;
			break;
		case R.id.day_select_wed:
			wedEnable=!wedEnable;
			break;
		case R.id.day_select_thur:
			thusEnable=!thusEnable;
			break;
		case R.id.day_select_fri:
			friEnable=!friEnable;
			break;
		case R.id.day_select_sat:
			satEnable=!satEnable;
			break;
		case R.id.day_select_sun:
			sunEnable=!sunEnable;
			break;	
		}
		refreshViews();
	}
	/**
	 * Looks up the seven rows and tick images, tints the ticks with the inherited main_color and
	 * registers each row for clicks; these ids are the ones baseViewOnClickListerCallBack switches
	 * on.
	 */
	@Override
	protected void initSubView() {
		super.initSubView();
		monLayout = (RelativeLayout)findViewById(R.id.day_select_mon);
		tuesLayout = (RelativeLayout)findViewById(R.id.day_select_tues);
		wedLayout = (RelativeLayout)findViewById(R.id.day_select_wed);
		thusLayout = (RelativeLayout)findViewById(R.id.day_select_thur);
		friLayout = (RelativeLayout)findViewById(R.id.day_select_fri);
		satLayout = (RelativeLayout)findViewById(R.id.day_select_sat);
		sunLayout = (RelativeLayout)findViewById(R.id.day_select_sun);
		
		monImg=(ImageView)findViewById(R.id.day_select_mon_img);
		tuesImg=(ImageView)findViewById(R.id.day_select_tues_img);
		wedImg=(ImageView)findViewById(R.id.day_select_wed_img);
		thusImg=(ImageView)findViewById(R.id.day_select_thur_img);
		friImg=(ImageView)findViewById(R.id.day_select_fri_img);
		satImg=(ImageView)findViewById(R.id.day_select_sat_img);
		sunImg=(ImageView)findViewById(R.id.day_select_sun_img);
		
		monImg.setColorFilter(main_color);
		tuesImg.setColorFilter(main_color);
		wedImg.setColorFilter(main_color);
		thusImg.setColorFilter(main_color);
		friImg.setColorFilter(main_color);
		satImg.setColorFilter(main_color);
		sunImg.setColorFilter(main_color);
		setSubViewOnClickListener(findViewById(R.id.day_select_mon));
		setSubViewOnClickListener(findViewById(R.id.day_select_tues));
		setSubViewOnClickListener(findViewById(R.id.day_select_wed));
		setSubViewOnClickListener(findViewById(R.id.day_select_thur));
		setSubViewOnClickListener(findViewById(R.id.day_select_fri));
		setSubViewOnClickListener(findViewById(R.id.day_select_sat));
		setSubViewOnClickListener(findViewById(R.id.day_select_sun));
	}
	
	 @Override
	protected void onBackBtnClick() {
		 // The result is set before the base handling runs, so it is already in place if that
		 // handling closes the screen.
		 saveResult();
		super.onBackBtnClick();
	}
	 @Override
    public void onBackPressed()
	 {
		 // setResult must come before super.onBackPressed, which finishes the activity, so the
		 // system back key also returns the mask.
		 saveResult();
		 super.onBackPressed();
	 }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timer_day_select);
		this.setTitle(getString(R.string.timer_desp_repeat));
		// initDays then refreshViews shows the incoming mask on screen; later taps change only the
		// flags.
		initDays();
		refreshViews();
	}

}
