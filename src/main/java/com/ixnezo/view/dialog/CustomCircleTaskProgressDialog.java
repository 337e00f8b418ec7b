/*
 * Shows a dialog holding an 80 dp circular progress view and, optionally, a white percentage label
 * beneath it. Callers push progress through setProgress, which posts the value as a message's what
 * field to a Handler. The handler then updates the circle and, when the label exists and is
 * enabled, its text.
 */
package com.ixnezo.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.R;

public class CustomCircleTaskProgressDialog extends Dialog{

	/**
	 * Created with the no-argument constructor, the handler runs on the looper of the thread that
	 * builds the dialog, so setProgress can be called from other threads.
	 */
	private  Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			int prog = msg.what;
			circleTaskProgress.setProgress(prog);

			//更新提示信息中的进度
			if(isShowProgMsg && tvProgressMsg != null) {
				tvProgressMsg.setText(prog + "%");
			}
		}
	};

	private CircleTaskProgress circleTaskProgress;
	/**
	 * 用于显示进度信息的TextView
	 */
	private TextView tvProgressMsg;

	private Context mContext;

	/**
	 * 是否显示进度信息
	 */
	private boolean isShowProgMsg = false;

	public CustomCircleTaskProgressDialog(Context context) {
		super(context, R.style.ProgressDarkDialog);
		mContext = context;
		initDialog();
	}

	public CustomCircleTaskProgressDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
		initDialog();
	}

	/**
	 * isShowProgMsg has to be set before initDialog, because the label TextView is only created
	 * there.
	 */
	public CustomCircleTaskProgressDialog(Context context, boolean isShowProgMsg){
		super(context, R.style.ProgressDarkDialog);
		mContext = context;
		this.isShowProgMsg = isShowProgMsg;
		initDialog();
	}

	private void initDialog(){
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		LinearLayout ll = new LinearLayout(getContext());
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setGravity(Gravity.CENTER);
		// Passing an explicit size makes the circle skip MeasureSpec-based sizing and use exactly
		// 80 dp square.
		circleTaskProgress = new CircleTaskProgress(getContext(), MyUtils.dip2px(mContext, 80f), MyUtils.dip2px(mContext, 80f));
		ll.addView(circleTaskProgress, params);
		if(isShowProgMsg) {
			tvProgressMsg = new TextView(getContext());
			tvProgressMsg.setTextColor(Color.WHITE);
			ll.addView(tvProgressMsg, params);
		}
		super.setContentView(ll);
	}

	/**
	 * This only controls whether the label text is updated; the label itself exists only if the
	 * flag was true at construction.
	 */
	public void setProgMsgShow(boolean isShow){
		isShowProgMsg = isShow;
	}

	public void setProgress(int prog){
		// The value travels in Message.what: 45 becomes circle progress 45 and label text "45%".
		handler.sendEmptyMessage(prog);
	}

	@Override
	public void show() {
		super.show();
	}

}
