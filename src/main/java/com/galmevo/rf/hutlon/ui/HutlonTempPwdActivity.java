/*
 * Lets the user choose how long and how many times a temporary lock password may be used, then
 * generates a random six-digit password and sends it to the lock through CLib.ClHtlSetPin. Three
 * wheels set selectHour, selectMinute and selectCount, and each selection calls updateUI to
 * rewrite the period and count summaries. A click on the generate button turns the selection into
 * minuteTotal, issues the request and disables the button. The later SAE_HTLLOCK_SET_PIN_OK or
 * FAILED event re-enables the button. On success it also opens the result screen with the handle,
 * count, minutes and password, and this screen finishes.
 */
package com.galmevo.rf.hutlon.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.HtlSetPinParam;
import com.ixnezo.clib.Obj;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.hutlon.view.WheelView;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 设置临时密码
 */
public class HutlonTempPwdActivity extends BaseActivity {

	/**
	 * Use-count bounds; MAX_COUNT doubles as the no-limit value, and 255 fills the one-byte cnt
	 * field sent to the lock.
	 */
	private final static int MIN_COUNT = 1;
	private final static int MAX_COUNT = 255;
	private final static int MIN_HOUR = 0;
	/**
	 * MAX_HOUR of 100 caps a finite period at 100*60+59 = 6059 minutes, which is why 6060 and
	 * above mean no time limit in updateUI and the click handler.
	 */
	private final static int MAX_HOUR = 100;
	private final static int MIN_MINUTE = 0;
	private final static int MAX_MINUTE = 59;
	private final static int[] STEP_COUNT = {1,2,3,5,10,20};// 依次使用的步进值
	/**
	 * After every fifth entry the count list moves to the next, larger step in STEP_COUNT; the
	 * last step, 20, then stays until MAX_COUNT.
	 */
	private final static int STEP_COUNTINUE_TIMES = 5;// 连续5次 相对应 STEP_COUNT

	private TextView mTxtPeroid = null;
	private TextView mTxtCount = null;
	private WheelView mWvHour = null;
	private WheelView mWvMinute = null;
	private WheelView mWvCount = null;
	private Button mBtnGeneratePwd = null;

	// 当前选择
	private int selectHour = 1;
	/**
	 * Initial selection of 1 hour, 0 minutes and 2 uses; each wheel is positioned on its value
	 * when built, or on its first item if the value is not listed.
	 */
	private int selectMinute = 0;
	private int selectCount = 2;
	/**
	 * Total minutes computed on click, or 65535 for no limit; sent to the lock as a 16-bit value
	 * and passed on to the result screen.
	 */
	private int minuteTotal = 0;
	/**
	 * Six-digit password from the last click; the result screen shows it with 10 in front.
	 */
	private String tempPwd = null;

	// 缓存HTL
	private int handle = 0;
	/**
	 * Device object looked up by handle on resume and on session events, then passed to
	 * checkStatus.
	 */
	private Obj obj = null;

	/**
	 * Item lists backing the three wheels; the count and hour lists end with a no-limit entry, the
	 * minute list does not.
	 */
	private List<String> mCountList = new ArrayList<String>();
	private List<String> mHourList = new ArrayList<String>();
	private List<String> mMinuteList = new ArrayList<String>();

	/**
	 * 格式化数字
	 * @param val
	 * @return
	 */
	private String getFormatItem(int val) {
		return String.valueOf(val);
	}


	/**
	 * Reads the lock handle; it stays 0 when the activity is started without extras.
	 */
	private void getIntentExtrax() {
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			handle = bundle.getInt("handle");
		}
	}

	/**
	 * 打开临时密码结果，发送窗口
	 */
	private void gotoTempPwdResult() {
		// The result screen is started and this activity finishes, so going back from there skips
		// this picker.
		Intent intent = new Intent(this, HutlonTempPwdReusltActivity.class);
		intent.putExtra("handle", handle);
		intent.putExtra("select_count", selectCount);// 已经按键的次数
		intent.putExtra("select_total_minute", minuteTotal);// 按键所用的总时间 分钟――用于生成文本
		intent.putExtra("temp_pwd", tempPwd);// 密码
		startActivity(intent);
		finish();
	}

	/**
	 * 选择次数
	 */
	private void initCountWheelView() {
		// 每个步进均为5次
		// 1 2 3 4 5 7 9 11 13 15 18 21 24 27 30 35 40 45 50 55 65 75 85 95 105 125 145 165 185 205 225 245
		mCountList.clear();
		// The loop ends once i passes 255, so the last numeric item is 245 and 32 numbers precede
		// the no-limit entry.
		int count = 0;
		int index = 0;
		int steps = STEP_COUNT[index];
		for (int i = MIN_COUNT; i <= MAX_COUNT; i += steps) {
			count++;
			mCountList.add(getFormatItem(i));
			// index stops at the last STEP_COUNT entry, so the step never reads past the array.
			if (count % STEP_COUNTINUE_TIMES == 0
					&& index < STEP_COUNT.length - 1) {
				index++;
				steps = STEP_COUNT[index];
			}
		}

		// The no-limit entry is last, so it reaches the listener with selectedIndex equal to the
		// list size.
		mCountList.add(getString(R.string.htl_temp_pwd_no_limit));//不限制次数
		mWvCount.setSelectItemValueColor(getResources().getColor(R.color.white));
		mWvCount.setUnSelectItemValueColor(getResources().getColor(R.color.white));
		mWvCount.setLabel(getString(R.string.htl_temp_pwd_time));
		mWvCount.setLastNoLabel(true);
		mWvCount.setLineColor(getResources().getColor(R.color.grey));
		mWvCount.setItems(mCountList);
		int selectIndex = mCountList.indexOf(getFormatItem(selectCount))	;
		if (selectIndex == -1)
			selectIndex = 0;
		mWvCount.setSeletion(selectIndex);
		mWvCount.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {

				// The listener's index runs one past the list position: index 3 reads
				// mCountList.get(2), which is "3". An index of 0 leaves selectCount unchanged.
				if(selectedIndex > 0 && selectedIndex < mCountList.size()){//除 不限制次数选择		外，选择列表项的上一项
					selectCount = Integer.valueOf(mCountList.get(selectedIndex - 1));
				}else if(selectedIndex == mCountList.size()){
					// The no-limit item maps to 255; updateUI shows any count of 246 or more as no
					// limit, since 245 is the largest listed number.
					selectCount = MAX_COUNT;// 不限次数的值找默认
				}
				updateUI();
			}
		});
	}

	/**
	 * 选择时
	 */
	private void initHourWheelView() {
		mHourList.clear();
		for (int i = MIN_HOUR; i <= MAX_HOUR; i++) {
			mHourList.add(getFormatItem(i));
		}

		mHourList.add(getString(R.string.htl_temp_pwd_no_limit));//不限制时长

		mWvHour.setSelectItemValueColor(getResources().getColor(R.color.white));
		mWvHour.setUnSelectItemValueColor(getResources().getColor(R.color.white));
		mWvHour.setLabel(getString(R.string.timer_desp_start_hour));
		mWvHour.setLastNoLabel(true);
		mWvHour.setLineColor(getResources().getColor(R.color.grey));
		mWvHour.setOffset(1);
		mWvHour.setItems(mHourList);
		int selectIndex = mHourList.indexOf(getFormatItem(selectHour));
		if (selectIndex == -1)
			selectIndex = 0;
		mWvHour.setSeletion(selectIndex);
		mWvHour.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				// As with the count wheel, the index is one past the list position, so the
				// no-limit entry arrives as mHourList.size() and hour h arrives as h + 1.
				if(mHourList.size() == selectedIndex){//选择不限制时长
					if(mWvMinute.getVisibility() == View.VISIBLE){
						// Without a time limit the minute wheel is hidden and the hour wheel takes
						// the full width.
						mWvMinute.setVisibility(View.GONE);
						setWheelViewWidth(false);
					}
					// 65535 keeps updateUI and the click handler on their no-limit branches (>=
					// 6060) and is sent as minuteTotal 65535, all bits of the 16-bit time field.
					selectHour = 65535;// 不限时间的值找默认，超过6060即可
				}else{
					if(mWvMinute.getVisibility() != View.VISIBLE){
						mWvMinute.setVisibility(View.VISIBLE);
						setWheelViewWidth(true);
					}
					selectHour = MIN_HOUR + selectedIndex - 1;
				}
				updateUI();
			}
		});
	}

	/**
	 * 选择分
	 */
	private void initMinuteWheelView() {
		mMinuteList.clear();
		for (int i = MIN_MINUTE; i <= MAX_MINUTE; i++) {
			mMinuteList.add(getFormatItem(i));
		}

		mWvMinute.setSelectItemValueColor(getResources().getColor(R.color.white));
		mWvMinute.setUnSelectItemValueColor(getResources().getColor(R.color.white));
		mWvMinute.setLabel(getString(R.string.timer_desp_start_minute));
		mWvMinute.setLineColor(getResources().getColor(R.color.grey));
		mWvMinute.setItems(mMinuteList);
		int selectIndex = mMinuteList.indexOf(getFormatItem(selectMinute));
		if (selectIndex == -1)
			selectIndex = 0;
		mWvMinute.setSeletion(selectIndex);
		mWvMinute.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				// Same one-past index as the other wheels: index 1 gives minute 0.
				selectMinute = MIN_MINUTE + selectedIndex - 1;
				updateUI();
			}
		});
	}

	/**
	 * 设置轮盘的大小
	 * @param showHourMinute
	 */
	private void setWheelViewWidth(boolean showHourMinute) {
		// The count wheel always spans the screen; hour and minute share it equally, or the hour
		// wheel takes it all and the minute wheel shrinks to zero width.
		int screen_width = getWindowManager().getDefaultDisplay().getWidth();

		ViewGroup.LayoutParams layoutParams = mWvCount.getLayoutParams();
		layoutParams.width = screen_width;
		mWvCount.setLayoutParams(layoutParams);

		if(showHourMinute){
			layoutParams = mWvHour.getLayoutParams();
			layoutParams.width = (int) (screen_width /2.0f);
			mWvHour.setLayoutParams(layoutParams);

			layoutParams = mWvMinute.getLayoutParams();
			layoutParams.width = (int) (screen_width / 2.0f);
			mWvMinute.setLayoutParams(layoutParams);
		}else{
			layoutParams = mWvHour.getLayoutParams();
			layoutParams.width = screen_width;
			mWvHour.setLayoutParams(layoutParams);

			layoutParams = mWvMinute.getLayoutParams();
			layoutParams.width = 0;
			mWvMinute.setLayoutParams(layoutParams);
		}
	}

	/**
	 * 更新当前UI信息
	 */
	private void updateUI() {

		// 期限
		if(selectHour >= 6060){
			mTxtPeroid.setText(getString(R.string.htl_temp_pwd_no_limit));
		}else{
			StringBuilder sbPeroid = new StringBuilder(getString(R.string.htl_temp_pwd_peroid_pre));
			// Zero hours drops the hour part, so 0 h 30 min reads as the prefix followed by "30"
			// and the minute unit.
			if (selectHour != 0){
				sbPeroid.append(selectHour).append(" ").append(getString(R.string.timer_desp_start_hour));
			}
			sbPeroid.append(selectMinute).append(" ").append(getString(R.string.htl_temp_pwd_peroid_minute));
			mTxtPeroid.setText(sbPeroid.toString());
		}

		// 使用次数
		if(selectCount >= 246){
			mTxtCount.setText(getString(R.string.htl_temp_pwd_no_limit));
		}else{
			mTxtCount.setText(selectCount + getString(R.string.htl_temp_pwd_time));
		}

	}

	// 处理消息
	protected void CallbackHandler(int msg_id, int arg1, int arg2) {
		Log.Activity.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, err_no=%d", msg_id, arg1, arg2));
		super.CallbackHandler(msg_id, arg1, arg2);
		switch (msg_id) {
		case CLib.UE_LOGOUT:
		case CLib.UE_LOGIN_OFFLINE:
		case CLib.UE_LOGIN_ONLINE:
		case CLib.UE_INFO_MODIFY:
		case CLib.UE_LOGIN_ERROR:
			// The device is looked up again on session events so checkStatus sees the current
			// object.
			obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
			if (obj != null) {
				checkStatus(msg_id, arg1, obj);
			}
			break;
		case CLib.SAE_HTLLOCK_SET_PIN_OK:
			// 生成临时密码成功
			AlertToast.showAlert(this, getString(R.string.htl_generate_pwd_succ));
			// The result screen gets the count, minutes and password stored by the click that
			// issued this request.
			gotoTempPwdResult();
			mBtnGeneratePwd.setEnabled(true);
			break;
		case CLib.SAE_HTLLOCK_SET_PIN_FAILED:
			// 生成临时密码失败
			AlertToast.showAlert(this, getString(R.string.htl_generate_pwd_fail));
			// The button was disabled when ClHtlSetPin returned RS_OK; re-enabling it lets the
			// user try again.
			mBtnGeneratePwd.setEnabled(true);
			break;
		default:
			break;
		}
	}

	// 按键监听事件
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		// A no-limit period is sent as 65535 minutes; otherwise, for example, 1 h 30 min gives 90.
		if(selectHour >= 6060){
			minuteTotal = 65535;
		}else{
			minuteTotal = selectHour * 60 + selectMinute;
		}

		if (minuteTotal == 0) {
			// 0  0 时间不对
			AlertToast.showAlertCenter(this, getString(R.string.htl_temp_pwd_no_time));
		} else {
			// 生成6位随机密码
			int random = new SecureRandom().nextInt(1000000);
			// nextInt(1000000) yields 0..999999 and %06d zero-pads, so 42 becomes "000042" and the
			// password always has six digits.
			tempPwd = String.format(Locale.getDefault(), "%06d", random);

			// 设置临时密码
			HtlSetPinParam param = new HtlSetPinParam();
			param.pwd = tempPwd;
			// The casts keep the low bits: 65535 becomes short -1 and 255 becomes byte -1, which
			// the result screen reads back with 0xFFFF and 0xFF masks.
			param.time = (short) minuteTotal;
			param.cnt = (byte) selectCount;
			// RS_OK only means the request was issued; the outcome arrives later as
			// SAE_HTLLOCK_SET_PIN_OK or FAILED in CallbackHandler.
			int ret = CLib.ClHtlSetPin(handle, param);
			if (ret != CLib.RS_OK) {
				// 设置失败
				AlertToast.showAlertCenter(this, getString(R.string.htl_generate_pwd_fail));
			} else {
				// Disabled until that reply arrives, so no second request is issued from this
				// button meanwhile.
				mBtnGeneratePwd.setEnabled(false);
				// 设置成功
				AlertToast.showAlert(this, getString(R.string.htl_generating_pwd));
			}
		}
	}

	protected void initSubView() {
		super.initSubView();
		mTxtPeroid = (TextView) subFindViewById(R.id.txt_temp_pwd_peroid);
		mTxtCount = (TextView) subFindViewById(R.id.txt_temp_pwd_count);
		mWvHour = (WheelView) subFindViewById(R.id.wv_temp_pwd_hour);
		mWvMinute = (WheelView) subFindViewById(R.id.wv_temp_pwd_minute);
		mWvCount = (WheelView) subFindViewById(R.id.wv_temp_pwd_count);
		mBtnGeneratePwd = (Button) subFindViewById(R.id.btn_htl_generate_pwd);
		setSubViewOnClickListener(mBtnGeneratePwd);

		initCountWheelView();
		initHourWheelView();
		initMinuteWheelView();

		// The width adjustment is posted so it runs after initSubView returns, starting with hour
		// and minute side by side.
		mWvCount.post(new Runnable() {
			@Override
			public void run() {
				setWheelViewWidth(true);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handle must be set before onResume looks the device up by it.
		getIntentExtrax();
		setContentView(R.layout.activity_htl_temp_pwd_set);
		setTitleVisibility(true);
		setTitle(getString(R.string.htl_temp_pwd_set));
	}

	protected void onResume() {
		super.onResume();
		// The device is refreshed on each resume, and updateUI then fills the summaries from the
		// current selection.
		obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		if (obj != null) {
			checkStatus(0, obj.dev_info.handle, obj.dev_info);
			checkStatus(0, handle, obj);
		}
		updateUI();
	}
}
