/*
 * Builds the fourth guide page: a square house image centered near the top, water, air, light,
 * door and TV images placed inside it, and a description text near the bottom. onCreateView
 * creates the views and reads the screen height, and onResume attaches them with computed layout
 * params only once. startAnims hides the overlay images and starts mCountDownTimer. Each message
 * that reaches refreshAnimHandler advances the time counter, and at fixed counts the door, the
 * four device images and the text receive their animations, after which the timer stops. All sizes
 * scale from currentSize through the ratio constants.
 */
package com.galmevo.guidenew;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeTriggerUtils;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

//首页第四页
public class NewFragmentGuide4 extends Fragment
{
	private Context context;
	private RelativeLayout lin_guide_bg;

	private ImageView mImgLight;	// 房子里的亮光闪动3次
	private ImageView mImgDoor;		// 房子里的门
	private ImageView mImgTV;		// 房子右上方TV
	private ImageView mImgAir;		// 房子右中间AIR
	private ImageView mImgWater;	//滴水
	private ImageView mImgHouse;	//房子背景
	private TextView mText;

	private RelativeLayout mCenterLayout;

	private int mDevNameColor = 0xff28aae5;

	private float currentSize;
	/**
	 * The text ratios below are divided by this reference height, but at use they are multiplied
	 * by MyUtils.getGuideScreenHeight(), not by currentSize.
	 */
	private static final float height = 2560;
	private static final float TEXTSIZE = 76f/height;  //文字大小
	private static final float SIZEHIGHT = 128f/height;  //文字大小	
	private static final float SIZETOBOTTOM = 560.0f/height;  //文字距离底部间距

	private static final float relativeSize = 790;
	/**
	 * Used for both the width and the height, so the house is square. With currentSize 1920, its
	 * side is about 985 px and its top margin about 208 px.
	 */
	private static final float HOUSESIZH = 0.5132812f;  //房屋基底图尺寸
	private static final float HOUSETOPH = 0.10859375f;   //房屋基底图距离顶部高度		
	private static final float WATERW = 0.0203125f;    //滴水图宽		
	private static final float WATERH = 0.025390625f;    //滴水图高	
	/**
	 * Margins inside the house are the ratio × HOUSESIZH × currentSize, a fraction of the house
	 * side, while image widths and heights are the ratio × currentSize alone.
	 */
	private static final float WATERLEFTW = 93/relativeSize;   //滴水图距离左边宽度			
	private static final float WATERTOPH = 0.4f;   //滴水图距离上面高度
	private static final float AIRW = 0.059765626f;    //安防图宽		
	private static final float AIRH = 0.016796876f;   //安防图高		
	private static final float AIRLEFTW = 296/relativeSize;   //安防图距离右边距离		
	private static final float AIRTOPH = 0.34050632f;   //安防图距离上面高度
	private static final float LIGHTW = 0.016015625f;    //灯图宽		
	private static final float LIGHTH = 0.008203125f;   //灯图高		
	private static final float LIGHTLEFTW = 226/relativeSize;   //灯图距离左边距离
	private static final float LIGHTTOPH = 0.63544303f;   //灯图距离上面高度
	private static final float DOORW = 0.06289063f;    //门图宽		
	private static final float DOORH = 0.13164063f;   //门图高		
	private static final float DOORLEFTW = 316/relativeSize;   //门图距离右边距离
	private static final float DOORTOPH = 0.63670886f;   //门图距离上面高度
	private static final float TVW = 0.07460938f;    //电视安防图宽		
	private static final float TVH = 0.03828125f;   //电视安防图高		
	private static final float TVRIGHTW = 133/relativeSize;   //电视安防图距离右边距离
	private static final float TVTOPH = 0.75443035f;   //电视安防图距离上面高度
	
	private void initSubview() {
		mCenterLayout = new RelativeLayout(context);
		
		mImgWater = new ImageView(context);
		mImgAir = new ImageView(context);
		mImgTV = new ImageView(context);
		mImgLight = new ImageView(context);
		mImgDoor = new ImageView(context);
		mImgHouse = new ImageView(context);
		mText = new TextView(context);
		
		// currentSize is the scale for every layout value in setLayoutparams, so this method must
		// run before it.
		currentSize = MyUtils.getRealScreenHeight(getActivity());
		// A zero real height falls back to the guide screen height, so that every size does not
		// collapse to 0.
		if (0 == currentSize) {
			currentSize = MyUtils.getGuideScreenHeight();
		}
	}

	/**
	 * Needs initSubview to have created mCenterLayout and the images. It adds mCenterLayout to
	 * lin_guide_bg, so calling it twice on the same layout would attach it twice.
	 */
	private void setLayoutparams() {
		RelativeLayout.LayoutParams pm = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		pm.topMargin = (int)(HOUSETOPH*currentSize);
		pm.addRule(RelativeLayout.CENTER_HORIZONTAL);
		pm.width = (int)(HOUSESIZH*currentSize); 
		pm.height = (int)(HOUSESIZH*currentSize); 
		mCenterLayout.setLayoutParams(pm);
		lin_guide_bg.addView(mCenterLayout);
		
		// MATCH_PARENT makes the house image fill mCenterLayout, so the house picture and the
		// fractional margins share one square.
		pm = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mImgHouse.setLayoutParams(pm);
		mImgHouse.setBackgroundResource(R.drawable.frag_new_four_base);
		mCenterLayout.addView(mImgHouse);
		
		// 房子内各图的位置按房屋基底图尺寸换算
		RelativeLayout.LayoutParams pm2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		// For example, with currentSize 1920 this is 0.4 × 985 ≈ 394 px below the top of the
		// house.
		pm2.topMargin = (int)(WATERTOPH*HOUSESIZH*currentSize);
		pm2.leftMargin = (int)(WATERLEFTW*HOUSESIZH*currentSize);
		pm2.width = (int)(WATERW*currentSize); 
		pm2.height = (int)(WATERH*currentSize); 
		pm2.addRule(RelativeLayout.ALIGN_TOP, R.id.btn_guide4_enter);
		mImgWater.setLayoutParams(pm2);
		mCenterLayout.addView(mImgWater);
		
		RelativeLayout.LayoutParams pm3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		pm3.topMargin = (int)(AIRTOPH*HOUSESIZH*currentSize);
		// Together with ALIGN_PARENT_RIGHT, this margin is measured from the house's right edge,
		// not from the left edge as for the water and light images.
		pm3.rightMargin = (int)(AIRLEFTW*HOUSESIZH*currentSize);
		pm3.width = (int)(AIRW*currentSize); 
		pm3.height = (int)(AIRH*currentSize); 
		pm3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mImgAir.setLayoutParams(pm3);
		mCenterLayout.addView(mImgAir);
		
		RelativeLayout.LayoutParams pm4 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		pm4.topMargin = (int)(LIGHTTOPH*HOUSESIZH*currentSize);
		pm4.leftMargin = (int)(LIGHTLEFTW*HOUSESIZH*currentSize);
		pm4.width = (int)(LIGHTW*currentSize); 
		pm4.height = (int)(LIGHTH*currentSize); 
		mImgLight.setLayoutParams(pm4);
		mImgLight.setImageDrawable(context.getResources().getDrawable(R.drawable.frag_anim_light));
		mCenterLayout.addView(mImgLight);
		
		RelativeLayout.LayoutParams pm5 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		pm5.topMargin = (int)(DOORTOPH*HOUSESIZH*currentSize);
		pm5.rightMargin = (int)(DOORLEFTW*HOUSESIZH*currentSize);
		pm5.width = (int)(DOORW*currentSize); 
		pm5.height = (int)(DOORH*currentSize); 
		pm5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mImgDoor.setLayoutParams(pm5);
		mImgDoor.setImageDrawable(context.getResources().getDrawable(R.drawable.frag_anim_door_close));
		mCenterLayout.addView(mImgDoor);
		
		RelativeLayout.LayoutParams pm6 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		pm6.topMargin = (int)(TVTOPH*HOUSESIZH*currentSize);
		pm6.rightMargin = (int)(TVRIGHTW*HOUSESIZH*currentSize);
		pm6.width = (int)(TVW*currentSize); 
		pm6.height = (int)(TVH*currentSize); 
		pm6.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mImgTV.setLayoutParams(pm6);
		mCenterLayout.addView(mImgTV);
		
		RelativeLayout.LayoutParams pm7 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		// mText goes into lin_guide_bg rather than mCenterLayout, so its bottom margin is measured
		// from the page bottom.
		pm7.bottomMargin = (int)(SIZETOBOTTOM*currentSize);
		pm7.addRule(RelativeLayout.CENTER_HORIZONTAL);
		pm7.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mText.setLayoutParams(pm7);
		SpannableStringBuilder spanStr = GuideStringUtils.
				getGuideString(context.getResources().getString(R.string.str_guide_desc_4), 
				(int)(TEXTSIZE*MyUtils.getGuideScreenHeight()), 
				context.getResources().getString(R.string.link_dev_desc), 
				(int)(SIZEHIGHT*MyUtils.getGuideScreenHeight()), 
				mDevNameColor);
		mText.setText(spanStr);
		lin_guide_bg.addView(mText);
	}


	protected final boolean isPageActive() {
		return isAdded() && context != null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Set before initSubview, which builds every view with this context.
		context = CLibApplication.getAppContext();

		View v = inflater.inflate(R.layout.frag_new_guide, container, false);
		lin_guide_bg = (RelativeLayout)v.findViewById(R.id.lin_guide_bg);
		System.gc();

		initSubview();

		return v;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		System.out.println("-----4---onDetach");
		System.gc();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Guarded by getParent(): a resume on the same view does not add the views again, while a
		// view rebuilt by onCreateView has a fresh, unattached mCenterLayout and gets them added.
		context = CLibApplication.getAppContext();
		// 视图只添加一次，再次恢复时不重复添加
		if (mCenterLayout.getParent() == null) {
			setLayoutparams();
		}
	}

	private int time;
	public void startAnims()
	{
		// Keeps the calls below off views that have not been created before onCreateView.
		if (!isPageActive()) {
			return;
		}
		time = 0;
		// The door and the house are not hidden; only the previous animation on the door is
		// cleared before the sequence restarts.
		mImgDoor.clearAnimation();
		mImgWater.setVisibility(View.GONE);
		mImgAir.setVisibility(View.GONE);
		mImgTV.setVisibility(View.GONE);
		mText.setVisibility(View.GONE);
		mImgLight.setVisibility(View.GONE);
		mCountDownTimer.startSecondTimer();
	}

	private Handler refreshAnimHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			time ++;
			// Count 5 swaps in the door animation, count 9 shows and animates the four device
			// images together, and count 11 reveals the text. All other counts only pass time.
			switch (time) {
			case 5:
				mImgDoor.setImageDrawable(GuideAnimUtils.buildDoorAnim(context, 150));
				break;
			case 9:
				mImgWater.setVisibility(View.VISIBLE);
				mImgAir.setVisibility(View.VISIBLE);
				mImgTV.setVisibility(View.VISIBLE);
				mImgLight.setVisibility(View.VISIBLE);

				mImgLight.setImageDrawable(GuideAnimUtils.buildLightAnim(context, 450));
				mImgWater.setImageDrawable(GuideAnimUtils.buildWaterAnim(context, 300));
				mImgAir.setImageDrawable(GuideAnimUtils.buildAirAnim(context, 300));
				mImgTV.setImageDrawable(GuideAnimUtils.buildTVAnim(context, 300));
				break;
			case 11:
				mText.setVisibility(View.VISIBLE);
				mText.startAnimation(GuideAnimUtils.buildTextViewAnim());

				// After the text appears no further messages arrive, so time stays at 11 until
				// startAnims resets it.
				mCountDownTimer.stop();
				break;

			default:
				break;
			}
			return true;
		}
	});

	/**
	 * Declared after refreshAnimHandler, so that field is already set when the initializers run in
	 * text order.
	 */
	private TimeTriggerUtils mCountDownTimer = new TimeTriggerUtils(refreshAnimHandler, 100);

}
