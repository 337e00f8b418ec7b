/*
 * Shows and controls an RF switch device, found by an integer handle passed in the launching
 * Intent. onCreate reads the handle, looks the Slave up through UserManager and takes its
 * RFSwitchStat private data when the device type is the switch type. It then picks either a
 * single-switch layout or a grid of numbered switch groups. Taps send per-index or all-on/all-off
 * commands through RFSwitchStat and play a sound. UE_INFO_MODIFY callbacks re-fetch the Slave and
 * redraw whichever layout was chosen. The grid reads a SwitchStat list that refreshMultData
 * rebuilds in place; the adapter, its click handler and the divider drawable all share it.
 */
package com.galmevo.rf.sfswitch;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFSwitchStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.SquareImageView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.RFDevStatu;

public class SFSwitchCtrlPanel extends BaseActivity{

	/**
	 * Device handle from the Intent extra; it is 0 when the extra is absent, and it is passed back
	 * with every command.
	 */
	private int handle;
	private Slave slave;
	private DevInfo dev;
	private RFSwitchStat rfSwitchStat;
	private SoundUtls soundUtls;
	
	private List<SwitchStat> switchStats;
	
	private ImageView imgvCtrlOn;
	private ImageView imgvCtrlOff;
	private ImageView imgvSingleSwitch;
	private TextView txtvCtrlOn;
	private TextView txtvCtrlOff;
	private TextView txtvSingleSwitch;
	private View singleSwitch;
	private View multSwitch;
	private GridView gvSwitchGroup;
	
	private GridViewAdapter mAdapter;
	/**
	 * Set once in onCreate from the RFSwitchStat; stays true when no RFSwitchStat was found, so
	 * the single layout is shown by default.
	 */
	private boolean isSingleSwitch = true;
	
	
	private int switchOnColor;
	private int switchOffColor;
	private int switchStrokeColor;
	
	private void getExtraData() {
		Intent intent = getIntent();
		handle = intent.getIntExtra("handle", 0);
	}

	private void initView() {
		if (slave != null) {
			setTitle(slave.getObjName());
		}else{
			setTitle(getString(R.string.rf_dhx_page_title));
		}
		
		if(isSingleSwitch){
			switchOnColor = main_color;
			switchOffColor = 0xFFD9D9D9;
			switchStrokeColor = 0xFFEDEDED;
			
			singleSwitch.setVisibility(View.VISIBLE);
			multSwitch.setVisibility(View.GONE);
			
			int strokeWidth = getResources().getDimensionPixelSize(R.dimen.space_com_default);
			GradientDrawable drawableOn = ViewUtils.buildShapeStrokeCircleDrawable(switchStrokeColor, switchOnColor, strokeWidth);
			GradientDrawable drawableOff = ViewUtils.buildShapeStrokeCircleDrawable(switchStrokeColor, switchOffColor, strokeWidth);
			imgvSingleSwitch.setBackgroundDrawable(
					ViewUtils.buildStateListDrawable(drawableOff, drawableOn, null, drawableOff));
			// The image's selected state, which refreshSigleData sets from switch 0, chooses
			// between these circle drawables.
			refreshSigleData();
		}else{
			// The list is filled before the adapter is created, so getCount never sees a null
			// list.
			refreshMultData();
			mAdapter = new GridViewAdapter();
			gvSwitchGroup.setAdapter(mAdapter);
			singleSwitch.setVisibility(View.GONE);
			multSwitch.setVisibility(View.VISIBLE);
			
			// Each button gets its own instance, so the pressed state of each view is tracked on a
			// separate drawable.
			imgvCtrlOn.setImageDrawable(buildPressDrawable());
			imgvCtrlOff.setImageDrawable(buildPressDrawable());
		}
	}
	
	/**
	 * Only the pressed state has a drawable, a translucent white circle; the disabled, normal and
	 * selected states draw nothing.
	 */
	private Drawable buildPressDrawable(){
		Drawable drawableDisalbe = null;
		Drawable drawableNormal = null;
		Drawable drawablePressed = ViewUtils.buildShapeStrokeCircleDrawable(0, 0x50FFFFFF, 0.0f);
		Drawable drawableSelected = null;
		
		Drawable drawable = ViewUtils.buildStateListDrawable(drawableDisalbe, 
				drawableNormal, drawablePressed, drawableSelected);
		return drawable;
	}
	
	/**
	 * If the Slave is missing or its rfdev is not the switch type, dev and rfSwitchStat keep
	 * whatever values they held before.
	 */
	private void refreshData(){
		slave =  (Slave) UserManager.getObjByHandle(handle, isPhoneUser);
		if(slave != null){
			dev = slave.dev_info;
			if((slave.rfdev != null) && (slave.rfdev.dev_type == RFDevStatu.D_T_DHX_SWITCH)){
				rfSwitchStat = (RFSwitchStat) slave.rfdev.dev_priv_data;
			}
		}
	}
	
	/**
	 * The list is cleared rather than replaced, so the adapter keeps reading the same object.
	 * Labels are 1-based: group_num 3 gives entries 1, 2 and 3, built from getSwitchStat(0), (1)
	 * and (2).
	 */
	private void refreshMultData(){
		if(switchStats == null){
			switchStats = new ArrayList<SwitchStat>();
		}else{
			switchStats.clear();
		}
		if(rfSwitchStat != null){
			for(int i=0; i<rfSwitchStat.group_num ; i++){
				switchStats.add(new SwitchStat(i+1, rfSwitchStat.getSwitchStat(i)));
			}
		}
	}
	
	/**
	 * Only group 0 is read. With no RFSwitchStat, the image and text keep their previous state.
	 */
	private void refreshSigleData(){
		if(rfSwitchStat != null){
			boolean isOpen = rfSwitchStat.getSwitchStat(0);
			imgvSingleSwitch.setSelected(isOpen);
			if(isOpen){
				txtvSingleSwitch.setText(getString(R.string.rf_dhx_switch_on));
			}else{
				txtvSingleSwitch.setText(getString(R.string.rf_dhx_switch_off));
			}
		}
	}
	
	private void refreshUI() {
		if(isSingleSwitch){
			refreshSigleData();
		}else{
			refreshMultData();
			if(mAdapter != null){
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * The sound plays even when there is no RFSwitchStat to send the command to.
	 */
	private void sendCtrlCmd(int index, boolean isOnOff){
		if(rfSwitchStat != null){
			rfSwitchStat.sendCtrlCmd(index, isOnOff, handle);
		}
		soundUtls.playSound(1);
	}
	
	private void allCtrlCmd(boolean isOnOff){
		if(rfSwitchStat != null){
			rfSwitchStat.sendAllCtrlCmd(isOnOff, handle);
		}
		soundUtls.playSound(1);
	}

	/**
	 * Only UE_INFO_MODIFY is handled. refreshData must run before refreshUI so the views read the
	 * newly fetched switch state.
	 */
	@Override
	protected void CallbackHandler(int lMsgId, int wparam, int lparam) {
		super.CallbackHandler(lMsgId, wparam, lparam);
		
		switch (lMsgId) {
		case CLib.UE_INFO_MODIFY:
			refreshData();
			refreshUI();
			checkStatus(lMsgId, wparam, dev);
			break;
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		int id = v.getId();
		if (id == R.id.lil_sf_1) {
			// The switch toggles by sending the opposite of the image's selected state, which
			// mirrors switch 0.
			sendCtrlCmd(0, (imgvSingleSwitch.isSelected() ? false :true));
		} else if (id == R.id.simgv_ctrl_on) {
			allCtrlCmd(true);
		} else if (id == R.id.simgv_ctrl_off) {
			allCtrlCmd(false);
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		imgvCtrlOn = (ImageView) findViewById(R.id.simgv_ctrl_on);
		imgvCtrlOff = (ImageView) findViewById(R.id.simgv_ctrl_off);
		txtvCtrlOn = (TextView) findViewById(R.id.txtv_ctrl_on);
		txtvCtrlOff = (TextView) findViewById(R.id.txtv_ctrl_off);
		gvSwitchGroup = (GridView) findViewById(R.id.gv_rf_sf);
		imgvSingleSwitch = (ImageView) findViewById(R.id.simgv_ctrl_single);
		txtvSingleSwitch =  (TextView) findViewById(R.id.txtv_ctrl_single);
		singleSwitch = findViewById(R.id.lil_sf_1);
		multSwitch = findViewById(R.id.lil_sf_d);
		
		setSubViewOnClickListener(imgvCtrlOn);
		setSubViewOnClickListener(imgvCtrlOff);
		setSubViewOnClickListener(singleSwitch);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		soundUtls = new SoundUtls();
		soundUtls.initNormalSoundPool(this);
		soundUtls.setSoundAndViabrate(true, false);

		getExtraData();
		refreshData();
		// The layout mode is decided here, before setContentView and initView, and later modify
		// callbacks never re-evaluate it.
		if(rfSwitchStat != null){
			isSingleSwitch = rfSwitchStat.isSingleSwitch();
		}

		setContentView(R.layout.activity_rf_sf_switch);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Passes 0 as the message id along with the handle and the dev captured in onCreate.
		checkStatus(0, handle, dev);
	}

	/**
	 * Builds a grid cell for each SwitchStat; each cell shows an on/off icon and a label, and a
	 * tap on it toggles that group.
	 */
	private class GridViewAdapter extends BaseAdapter{

		private int layoutPadding = getResources().getDimensionPixelSize(R.dimen.space_main);
		private int space = getResources().getDimensionPixelSize(R.dimen.space_com_default);
		private int dottLineColor = 0xFFBFBFBF; // 虚线的颜色
		/**
		 * A width of 0 makes getView fall back to a MATCH_PARENT icon height.
		 */
		private int screenWidth = ScreenUtil.getScreenWidth();
		
		private void setItemClickListener(View v){
			v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The tag is the 0-based list position, so it is used both as the command
					// index and as the list index; the 1-based SwitchStat.index is only a label.
					int index = (Integer) v.getTag();
					sendCtrlCmd(index, !switchStats.get(index).isOpen);
				}
			});
		}
		
		@Override
		public int getCount() {
			return switchStats.size();
		}

		@Override
		public Object getItem(int position) {
			return switchStats.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SwitchStat switchStat = switchStats.get(position);
			
			// convertView is ignored, so every call builds a new cell with its own divider
			// drawable and click listener.
			LinearLayout layout = new LinearLayout(parent.getContext());// item layout
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			layout.setGravity(Gravity.CENTER);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				layout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
			layout.setBackgroundDrawable(new DottedLineDrawable(position, space, dottLineColor));
			
			int itemHeight = ViewGroup.LayoutParams.MATCH_PARENT;
			if(screenWidth != 0){
				// The icon height is 24% of the screen width; for example, a width of 1080 gives
				// (int) 259.2 = 259 pixels.
				itemHeight = (int) (screenWidth * 0.24f);
			}
			ImageView imgvItem = new SquareImageView(parent.getContext());
			imgvItem.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
			imgvItem.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imgvItem.setImageResource(switchStat.getIcResId());
			layout.addView(imgvItem);
			
			TextView txtvItem = new TextView(parent.getContext());
			txtvItem.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			txtvItem.setText(switchStat.buildDescStr());
			txtvItem.setGravity(Gravity.CENTER);
			layout.addView(txtvItem);
			
			// The position stored here is read back by the click listener set on the next line.
			layout.setTag(Integer.valueOf(position));
			setItemClickListener(layout);
			layout.setPadding(0, layoutPadding, 0, layoutPadding);
			return layout;
		}
		
	}
	
	/** 自绘虚线Drawable*/
	private class DottedLineDrawable extends Drawable{
		private int dottLineColor; // 虚线的颜色
		private int position;
		private int space;
		private Paint mPaint;
		
		/**
		 * @param dottLineColor 虚线的颜色
		 * @param position 当前item的下标
		 */
		public DottedLineDrawable(int position, int space, int dottLineColor) {
			this.position = position;
			// The field holds half the space and is used as the inset at each end of the
			// horizontal line. The dash pattern uses the full constructor argument, so space 20
			// gives 20-pixel dashes and gaps with a 10-pixel inset.
			this.space = space/2;
			this.dottLineColor = dottLineColor;
			mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			PathEffect pathEffect = new DashPathEffect(new float[]{space, space}, 0); // 设置虚线的间隔和点的长度
			mPaint.setPathEffect(pathEffect);
			mPaint.setColor(dottLineColor);
			mPaint.setStrokeWidth(2);
			mPaint.setStyle(Paint.Style.STROKE);
		}

		@Override
		public void draw(Canvas canvas) {
			int itemWidth = canvas.getWidth();
			int itemHeight = canvas.getHeight();
			// Items at even positions draw a vertical line along their right edge.
			if(position%2 == 0){
				canvas.drawLine(itemWidth, 0, itemWidth, itemHeight, mPaint); // 竖线
			}
			// The count is read from the outer adapter when the cell is drawn, so it matches the
			// current list size.
			int count = mAdapter.getCount();
			boolean isDrawTransverse = false;
			// The last row gets no bottom line. With count 5, positions 0 to 3 draw it and 4 does
			// not; with count 6, positions 0 to 3 draw it and 4 and 5 do not.
			if(count%2 == 1){
				isDrawTransverse = position < (count-1); 
			}else{
				isDrawTransverse = position < (count-2); 
			}
			if(isDrawTransverse){
				canvas.drawLine(space, itemHeight, itemWidth-space, itemHeight, mPaint); // 横线
			}  
		}

		@Override
		public void setAlpha(int alpha) {

		}

		@Override
		public void setColorFilter(ColorFilter cf) {

		}

		@Override
		public int getOpacity() {
			// Returns 0, the value of PixelFormat.UNKNOWN.
			return 0;
		}
	}

	/**
	 * Holds one switch group for the grid, with a 1-based display number and its on/off state
	 * taken from the list index plus one.
	 */
	private class SwitchStat{
		public int index; // 序号
		public boolean isOpen; // 开关状态
		
		public SwitchStat(int index, boolean isOpen) {
			this.index = index;
			this.isOpen = isOpen;
		}

		public String buildDescStr(){
			// Builds the label as the number, then the separator string, then the on or off text.
			StringBuffer sb = new StringBuffer(String.valueOf(index));
			sb.append(getString(R.string.rf_dhx_switch_whitch));
			if(isOpen){
				sb.append(getString(R.string.rf_dhx_switch_on));
			}else{
				sb.append(getString(R.string.rf_dhx_switch_off));
			}
			return sb.toString();
		}
		
		/**
		 * Picks the grid icon from the open state.
		 */
		public int getIcResId(){
			return (isOpen ? R.drawable.rf_sf_switch_on : R.drawable.rf_sf_switch_off);
		}
	}
}
