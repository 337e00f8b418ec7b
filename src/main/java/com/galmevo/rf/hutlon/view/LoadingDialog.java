/*
 * Process-wide loading overlay: one full-screen, transparent PopupWindow holding a tip text,
 * created on the first getInstance call and reused by every caller. The tip shown comes either
 * from a stored string resource id or from a one-off title passed to show.
 */
package com.galmevo.rf.hutlon.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class LoadingDialog {

	private static LoadingDialog _instance = null;
	private PopupWindow mPopupWindow = null;
	private View mPopupView = null;
	private Context mContext = null;
	private int mRidTips = R.string.sys_dev_logining;
	private TextView mTxtLoadingTip = null;

	/**
	 * Keeps only the application context, so the cached instance holds no reference to the
	 * activity that created it.
	 */
	private LoadingDialog(BaseActivity activity) {
		mContext = activity.getApplicationContext();
		mPopupView = View.inflate(mContext, R.layout.pop_loading, null);
		mTxtLoadingTip = (TextView) mPopupView
				.findViewById(R.id.TextView_pop_loading_text);
		mPopupWindow = new PopupWindow(mPopupView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, false);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));
		mPopupWindow.setOutsideTouchable(true);
	}

	/**
	 * The activity is used only when the instance is first built; later calls return the same
	 * object whatever activity they pass.
	 */
	public static LoadingDialog getInstance(BaseActivity activity) {
		if (_instance == null) {
			synchronized (LoadingDialog.class) {
				if (_instance == null)
					_instance = new LoadingDialog(activity);
			}
		}
		return _instance;
	}

	/**
	 * 关闭对话框
	 */
	public void dismiss() {
		if (mPopupWindow != null && mPopupWindow.isShowing())
			mPopupWindow.dismiss();

	}

	/**
	 * 判断对话框显示状态
	 */
	public boolean isShowing() {
		return mPopupWindow != null ? mPopupWindow.isShowing()
				: false;
	}

	/**
	 * 设置加载提示语。
	 * 
	 * @param rid 提示语资源id。
	 */
	public void setLoadingTxt(int rid) {
		if (mPopupWindow != null && mTxtLoadingTip != null) {
			mRidTips = rid;
			mTxtLoadingTip.setText(mContext.getString(mRidTips));
		}
	}

	/**
	 * 显示加载对话框
	 */
	public void show(View parentView) {
		// Reapplies the stored resource text, which replaces any title left by the other show
		// overload; does nothing while already showing.
		if (mPopupWindow != null && !mPopupWindow.isShowing()) {
			mTxtLoadingTip.setText(mContext.getString(mRidTips));
			mPopupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * 显示加载对话框
	 */
	public void show(View parentView, String title) {
		if (mPopupWindow != null && !mPopupWindow.isShowing()) {
			// A null or empty title clears the tip, and mRidTips is left unchanged.
			if (!TextUtils.isEmpty(title))
				mTxtLoadingTip.setText(title);
			else
				mTxtLoadingTip.setText("");
			mPopupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
		}
	}

}
