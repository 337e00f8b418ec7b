/*
 * Builds the fifth guide page in code and plays its short entrance animation. onCreateView adds an
 * enter button, a tree image, a phone image and an intro text to the inflated RelativeLayout,
 * sizing each as a fraction of the guide screen height. startAnims hides the button, text and
 * tree, resets the tick counter and starts the timer, whose messages go to refreshAnimHandler; it
 * shows the tree first, then the button and text, then stops the timer. Tapping the button clears
 * the show-guide setting in Config and opens the list page. startAnims does nothing until
 * onCreateView has set the context and created the views.
 */
package com.galmevo.guidenew;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeTriggerUtils;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

public class NewFragmentGuide5  extends Fragment {
	private TextView btn_enter;
	private ImageView img_tree;
	private ImageView img_phone;
	private TextView tv_intro;

	/**
	 * Counts timer ticks since the last startAnims; the handler increments it and picks a step
	 * from the new value.
	 */
	private int time;
	private Context context;
	private RelativeLayout lin_guide_bg;
	/**
	 * Limits the enter button to one effective tap; set false after the first tap and never set
	 * back to true in this class.
	 */
	private boolean clickable=true;
	/**
	 * Reference screen height; each constant below is a pixel value on that reference divided by
	 * it, so multiplying by the real guide screen height scales it. They are computed once at
	 * class initialization, so later changes to height do not affect them. On a 1920 px screen,
	 * TREETOPH gives 1920 * 290 / 2560 = 217.5, cast to 217.
	 */
	private static float height=2560;
	private static final float TREETOPH=290/height;//创建空间的top值
	private static final float TREESIZEH=1022/height;//创建空间的参数
	private static final float PHONETOPH=990/height;
	private static final float PHONESIZEH=892/height;

	private static final float BTNBUTTONH=196/height;//按钮的参数
	private static final float BTNW=580/height;
	private static final float BTNH=142/height;
	private static final float SIZETOBOTTOM=560/height;//介绍文字距离屏幕底部的距离
	private static final float SIZEHIGHT=128/height;
	private static final float TEXTSIZE=76/height;//三段文字
	private static final float BTNTEXTSIZE=60/height;


	/**
	 * Opaque ARGB colour passed to GuideStringUtils when the intro text is built.
	 */
	private int mDevNameColor = 0xff28aae5;

	private TimeTriggerUtils mCountDownTimer;

	/**
	 * Driven by the timer at 100 ms per tick, so case 1 fires after about 0.1 s and case 11 after
	 * about 1.1 s, after which the timer stops; other tick counts do nothing.
	 */
	private Handler refreshAnimHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Incrementing before the switch makes the first tick count as 1.
			time++;
			switch(time){
			case 1:
				img_tree.setVisibility(View.VISIBLE);
				img_tree.startAnimation(GuideAnimUtils.buildScaleAnim());
				break;
			case 11:
				btn_enter.setVisibility(View.VISIBLE);
				tv_intro.setVisibility(View.VISIBLE);
				btn_enter.startAnimation(GuideAnimUtils.buildTextViewAnim());
				tv_intro.setAnimation(GuideAnimUtils.buildTextViewAnim());
				mCountDownTimer.stop();
				break;
			}
			return true;
		}
	});

	/**
	 * Field initializers run before this body, so refreshAnimHandler already exists when the timer
	 * is given it.
	 */
	public NewFragmentGuide5() {
		mCountDownTimer = new TimeTriggerUtils(refreshAnimHandler, 100);
	}

	private void addStartClick(){
		btn_enter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The first tap saves the setting and opens the list page; later taps reach only
				// the assignment below.
				if(clickable){
					Config.getInstance(CLibApplication.getAppContext()).setShowGuide(false);
					UIHelper.showWujiaListPage(getActivity(),0,false);
				}
				clickable=false;
			}
		});

	}


	/**
	 * setParams adds the views to lin_guide_bg, so lin_guide_bg must be assigned before this runs.
	 * The intro text is set after layout.
	 */
	private void initSubview(View v){
		btn_enter=new TextView(context);
		img_tree=new ImageView(context);
		img_phone=new ImageView(context);
		tv_intro=new TextView(context);
		addStartClick();
		setParams();
		String str1 = context.getResources().getString(R.string.str_guide_desc_5);
		String str3 = context.getResources().getString(R.string.share_dev_desc);
		// Pixel sizes for the text and inline image; a 2560 px screen gives 76 and 128.
		int strSize = (int)(MyUtils.getGuideScreenHeight() * TEXTSIZE);
		int imgSize = (int)(MyUtils.getGuideScreenHeight() * SIZEHIGHT);
		SpannableStringBuilder str = GuideStringUtils.getGuideString(str1, strSize, str3, imgSize, mDevNameColor);
		tv_intro.setText(str);

	}
	/**
	 * Children are added in this order, and later children draw over earlier ones where they
	 * overlap.
	 */
	private void setParams(){
		RelativeLayout.LayoutParams params_text=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params_text.bottomMargin=(int)(MyUtils.getGuideScreenHeight()*BTNBUTTONH);
		params_text.height=(int)(MyUtils.getGuideScreenHeight()*BTNH);
		// On a 1920 px screen the button is 435 px wide and 106 px high, 147 px above the bottom.
		params_text.width=(int)(MyUtils.getGuideScreenHeight()*BTNW);
		params_text.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params_text.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		btn_enter.setBackgroundResource(R.drawable.btn_selector_guide_new);
		btn_enter.setTextColor(context.getResources().getColor(R.color.foreground));
		btn_enter.setText(context.getResources().getString(R.string.airplug_new_guide_btn));
		btn_enter.setClickable(true);
		btn_enter.setGravity(Gravity.CENTER);
		// px2sp converts the scaled pixel size because setTextSize(float) takes sp.
		btn_enter.setTextSize(MyUtils.px2sp(context,BTNTEXTSIZE*MyUtils.getGuideScreenHeight()));
		btn_enter.setLayoutParams(params_text);
		lin_guide_bg.addView(btn_enter);

		RelativeLayout.LayoutParams params_tree=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params_tree.topMargin=(int)(MyUtils.getGuideScreenHeight()*TREETOPH);
		params_tree.height=(int)(MyUtils.getGuideScreenHeight()*TREESIZEH);
		// Width and height both come from TREESIZEH, so the tree box is square.
		params_tree.width=(int)(MyUtils.getGuideScreenHeight()*TREESIZEH);
		params_tree.addRule(RelativeLayout.CENTER_HORIZONTAL);
		img_tree.setLayoutParams(params_tree);
		img_tree.setImageDrawable(context.getResources().getDrawable(R.drawable.frag_five_tree));
		lin_guide_bg.addView(img_tree);

		RelativeLayout.LayoutParams params_phone=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params_phone.topMargin=(int)(MyUtils.getGuideScreenHeight()*PHONETOPH);
		params_phone.height=(int)(MyUtils.getGuideScreenHeight()*PHONESIZEH);
		params_phone.width=(int)(MyUtils.getGuideScreenHeight()*PHONESIZEH);
		params_phone.addRule(RelativeLayout.CENTER_HORIZONTAL);
		img_phone.setLayoutParams(params_phone);
		img_phone.setImageDrawable(context.getResources().getDrawable(R.drawable.frag_five_phone));
		lin_guide_bg.addView(img_phone);

		RelativeLayout.LayoutParams params_tv_intro=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// On the reference screen the button top is 196 + 142 = 338 px from the bottom, so this
		// 560 px margin leaves a 222 px gap above it.
		params_tv_intro.bottomMargin=(int)(MyUtils.getGuideScreenHeight()*SIZETOBOTTOM);
		params_tv_intro.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params_tv_intro.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		tv_intro.setLayoutParams(params_tv_intro);
		lin_guide_bg.addView(tv_intro);



	}
	/**
	 * True only while the fragment is attached and onCreateView has set context.
	 */
	protected final boolean isPageActive() {
		if (isAdded() && context != null) {
			return true;
		}
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_new_guide, container, false);
		System.gc();
		// Uses the application context, which is used for every resource lookup and view created
		// here.
		context=CLibApplication.getAppContext();
		lin_guide_bg=(RelativeLayout)v.findViewById(R.id.lin_guide_bg);
		initSubview(v);
		return v;
	}



	/**
	 * Resetting time and hiding the views lets the animation replay from the start each time the
	 * page is selected. img_phone is never hidden.
	 */
	public void startAnims(){
		if (isPageActive()) {
			time=0;
			btn_enter.setVisibility(View.GONE);
			tv_intro.setVisibility(View.GONE);
			img_tree.setVisibility(View.GONE);
			mCountDownTimer.startSecondTimer();
		}
	}
}
