/*
 * Failure screen for a pairing attempt. It reads an error code, a device handle and a device name
 * from the launching intent, then shows a reason and one or two suggested fixes, each with an
 * icon. The retry button reopens FDPMatchEncodeActivity for the same handle and closes this
 * screen. Back also closes it. initData writes into view fields that initSubView fills, so those
 * fields must be set before initData runs.
 */
package com.galmevo.rf.freedompaster;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

/**
 * 匹配失败界面
 */
public class FDPMatchFailActivity extends BaseActivity {
	private TextView mTxtReason = null;
	private TextView mTxtSolveOne = null;
	private TextView mTxtSolveTwo = null;
	private View mTxtLine = null;
	private Button mBtnRetry = null;

	private String mErrorTips = null;
	private String mSolveOne = null;
	private String mSolveTwo = null;
	private Drawable mDrawableOne = null;
	private Drawable mDrawableTwo = null;
	private String mDevName = null;

	/**
	 * Comes from the "errCode" extra. When the extra is missing, the value is 0, which falls into
	 * the default branch and reads as unknown plus 0.
	 */
	private int mErrCodeType = 0;
	/**
	 * Device handle from the extras. Retry passes it back so the new session targets the same
	 * device.
	 */
	private int handle = 0 ;

	private void getExtras() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			mErrCodeType = bundle.getInt("errCode");
			handle = bundle.getInt("handle");
			mDevName = bundle.getString("devName");
		}
	}

	/**
	 * Clears the suggestion fields first, so the second row is filled only by branches that set
	 * it; among the listed codes, only code 4 does. Every branch sets mDrawableOne, so setting its
	 * bounds below always has a drawable. For example, code 4 shows two rows, while code 12 shows
	 * the unknown text plus 12 and the route suggestion.
	 */
	private void initData(){
		mSolveOne = null;
		mSolveTwo = null;
		mDrawableOne = null;
		mDrawableTwo = null;
		switch (mErrCodeType) {
		case 1:// 服务器未连接
			mErrorTips = getString(R.string.dev_not_connect_server);
			mSolveOne = getString(R.string.solve_check_route);
			mDrawableOne = getResources().getDrawable(R.drawable.ic_match_fail_route);
			break;
		case 2:
			mErrorTips = getString(R.string.process_matching);
			mSolveOne = getString(R.string.solve_retry_later);
			mDrawableOne = getResources().getDrawable(R.drawable.ic_match_fail_retry);
			break;
		case 3:// 等待设备超时
			mErrorTips = getString(R.string.dev_err_waiting_dev_timeout);
			mSolveOne = getString(R.string.solve_check_route);
			mDrawableOne = getResources().getDrawable(R.drawable.ic_match_fail_route);
			break;
		case 4:// 等待红外超时
			mErrorTips = getString(R.string.wait_ir_timeout);
			// Inserts the device name from the "devName" extra into the suggestion text.
			mSolveOne = String.format(getString(R.string.solve_check_remoter_duizhun), mDevName);
			mDrawableOne = getResources().getDrawable(R.drawable.ic_match_fail_duizhun);
			mSolveTwo = getString(R.string.solve_check_remoter_power);
			mDrawableTwo = getResources().getDrawable(R.drawable.ic_match_fail_power);
			break;
		case 5:// 传送红外失败
			mErrorTips = getString(R.string.dev_err_trans_ir_fail);
			mSolveOne = getString(R.string.solve_check_route);
			mDrawableOne = getResources().getDrawable(R.drawable.ic_match_fail_route);
			break;
		case 6:// 手机网络异常
			mErrorTips = getString(R.string.dev_err_phone_net);
			mSolveOne = getString(R.string.solve_check_phone);
			mDrawableOne = getResources().getDrawable(R.drawable.ic_match_fail_signal);
			break;
		case 7:// 等待服务器编码超时
			mErrorTips = getString(R.string.wait_server_code_timeout);
			mSolveOne = getString(R.string.solve_retry_later);
			mDrawableOne = getResources().getDrawable(R.drawable.ic_match_fail_retry);
			break;
		case 8:// 红外码无效
			mErrorTips = getString(R.string.dev_err_ir_invalid);
			mSolveOne = getString(R.string.solve_retry_later);
			mDrawableOne = getResources().getDrawable(R.drawable.ic_match_fail_retry);
			break;
		case 9:// 下载失败
			mErrorTips = getString(R.string.dev_err_dowload_fail);
			mSolveOne = getString(R.string.solve_check_route);
			mDrawableOne = getResources().getDrawable(R.drawable.ic_match_fail_route);
			break;
		case 10:
			mErrorTips = getString(R.string.dev_err_transform_to_device);
			mSolveOne = getString(R.string.solve_check_route);
			mDrawableOne = getResources().getDrawable(R.drawable.ic_match_fail_route);
			break;
		default:
			mErrorTips = getString(R.string.dev_err_unknow) + mErrCodeType;
			mSolveOne = getString(R.string.solve_check_route);
			mDrawableOne = getResources().getDrawable(R.drawable.ic_match_fail_route);
			break;
		}
		mTxtReason.setText(mErrorTips);
		mTxtSolveOne.setText(mSolveOne);
		// Bounds must be set before setCompoundDrawables, because that method draws the drawable
		// at its current bounds.
		mDrawableOne.setBounds(0, 0, mDrawableOne.getMinimumWidth(), mDrawableOne.getMinimumHeight());
		mTxtSolveOne.setCompoundDrawables(null, null, null, mDrawableOne);
		if(!TextUtils.isEmpty(mSolveTwo) || mDrawableTwo != null){
			mTxtLine.setVisibility(View.VISIBLE);
			mTxtSolveTwo.setVisibility(View.VISIBLE);
			mTxtSolveTwo.setText(mSolveTwo);
			mDrawableTwo.setBounds(0, 0, mDrawableTwo.getMinimumWidth(), mDrawableTwo.getMinimumHeight());
			mTxtSolveTwo.setCompoundDrawables(null, null, null, mDrawableTwo);
		}else{
			// INVISIBLE keeps the space of the second row in the layout, so the rest of the screen
			// does not shift.
			mTxtLine.setVisibility(View.INVISIBLE);
			mTxtSolveTwo.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		mTxtReason = (TextView) subFindViewById(R.id.txt_match_fail_reason);
		mTxtSolveOne = (TextView) subFindViewById(R.id.txt_match_fail_solve_one);
		mTxtSolveTwo = (TextView) subFindViewById(R.id.txt_match_fail_solve_two);
		mTxtLine = subFindViewById(R.id.line_match_fail);
		mBtnRetry = (Button) subFindViewById(R.id.btn_match_fail_retry);
		setOnClickListner(mBtnRetry);
	}

	@Override
	protected void onBackBtnClick() {
		super.onBackBtnClick();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtras();
		setContentView(R.layout.activity_fdp_mactch_fail);
		initData();
		setTitle(getString(R.string.mactch_code));
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back finishes this screen and returns true, so the key is not passed on.
		// FDPMatchEncodeActivity finished itself before starting this one, so back leaves the
		// pairing flow.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		Intent intent = new Intent(FDPMatchFailActivity.this, FDPMatchEncodeActivity.class);
		intent.putExtra("handle",handle);
		startActivity(intent);
		finish();
	}

}
