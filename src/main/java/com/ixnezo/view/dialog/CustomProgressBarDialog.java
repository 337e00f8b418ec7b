package com.ixnezo.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.R;

/**
 * A busy dialog: a spinning progress bar with an optional message below it.
 */
public class CustomProgressBarDialog extends Dialog{

	private TextView tvMsg;

	public CustomProgressBarDialog(Context context) {
		super(context, R.style.ProgressDarkDialog);
		initDialog();
	}

	private void initDialog(){
		LinearLayout ll = new LinearLayout(getContext());
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setGravity(Gravity.CENTER);
		int pad = MyUtils.dip2px(getContext(), 16f);
		ll.setPadding(pad, pad, pad, pad);

		ProgressBar bar = new ProgressBar(getContext());
		bar.setIndeterminate(true);
		ll.addView(bar, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		tvMsg = new TextView(getContext());
		tvMsg.setTextColor(Color.WHITE);
		tvMsg.setGravity(Gravity.CENTER);
		tvMsg.setVisibility(View.GONE);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = pad / 2;
		ll.addView(tvMsg, lp);
		super.setContentView(ll);
	}

	/**
	 * Sets the message below the spinner; an empty message hides the text line.
	 */
	public void setMsg(CharSequence msg){
		tvMsg.setText(msg);
		tvMsg.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
	}
}
