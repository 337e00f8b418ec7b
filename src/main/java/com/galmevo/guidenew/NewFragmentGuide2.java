package com.galmevo.guidenew;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

//首页第二页
public class NewFragmentGuide2 extends Fragment
{
	private Context context;
	private RelativeLayout lin_guide_bg;

	private ImageView imgPhone;						//手机image
	private TextView tvDesc;						//页面描述

	/**
	 * Sizes are fractions of the screen height of a 2560 high design.
	 */
	private static final float PHONE_SIZE = 0.5f;
	private static final float PHONE_TOP = 0.12f;
	private static final float TEXT_SIZE = 76f / 2560;
	private static final float TEXT_BOTTOM = 560f / 2560;

	private void initSubView() {
		int screenHeight = ScreenUtil.getScreenHeight();

		imgPhone = new ImageView(context);
		RelativeLayout.LayoutParams pm = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		pm.width = (int) (PHONE_SIZE * screenHeight);
		pm.height = (int) (PHONE_SIZE * screenHeight);
		pm.topMargin = (int) (PHONE_TOP * screenHeight);
		pm.addRule(RelativeLayout.CENTER_HORIZONTAL);
		imgPhone.setLayoutParams(pm);
		imgPhone.setImageResource(R.drawable.ic_guide_phone);
		lin_guide_bg.addView(imgPhone);

		tvDesc = new TextView(context);
		RelativeLayout.LayoutParams pm2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		pm2.bottomMargin = (int) (TEXT_BOTTOM * screenHeight);
		pm2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		pm2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		tvDesc.setLayoutParams(pm2);
		tvDesc.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE * screenHeight);
		tvDesc.setText(R.string.str_guide_desc_2);
		lin_guide_bg.addView(tvDesc);
	}

	protected final boolean isPageActive() {
		return isAdded() && context != null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = CLibApplication.getAppContext();
		View view = inflater.inflate(R.layout.frag_new_guide, container, false);
		lin_guide_bg = (RelativeLayout) view.findViewById(R.id.lin_guide_bg);
		initSubView();
		return view;
	}

	/**
	 * The phone comes in with a scale animation, then the text fades in.
	 */
	public void startAnims() {
		if (!isPageActive()) {
			return;
		}
		imgPhone.clearAnimation();
		imgPhone.startAnimation(GuideAnimUtils.buildScaleAnim());
		tvDesc.clearAnimation();
		tvDesc.startAnimation(GuideAnimUtils.buildTextViewAnim());
	}
}
