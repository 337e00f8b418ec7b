/*
 * Builds the last guide page: two full-width square images over a full-screen background, plus an
 * enter button that ends the guide. Tapping the button marks the guide as seen in Config and
 * routes the user. Phone users go to an account switch, login or registration screen, chosen from
 * a stored first-login flag and the current user read from SQLite; everyone else goes to the list
 * page. The guide activity is then finished. Animations are prepared during view creation but run
 * only when startAnims is called, and onDetach recycles all three bitmaps.
 */
package com.galmevo.guide;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SQLiteHelper;
import com.galmevo.airplug.PhoneInputNumActivity;
import com.galmevo.airplug.PhoneLoginActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SwitchAccountActivity;

public class FragmentGuide4 extends Fragment {
	private ImageView img_guide4_9in,img_guide4_phone;
	private View lin_guide4_bg;
	private Button btn_enter;
	private Bitmap bitmap_9in,bitmap_phone,bitmap_bg;
	/**
	 * Guards the enter button so the guide is left at most once; the first tap clears it and
	 * nothing sets it back.
	 */
	private boolean clickable = true;
	private Animation alphaAnimation = null;
	/**
	 * A separate instance lets the image fade over 3 s while the button fades over 1 s from the
	 * same resource.
	 */
	private Animation alphaAnimation_9in = null;
	
	private Runnable runnable_recycle_9in = new Runnable() {
		
		@Override
		public void run() {
			if(bitmap_9in!=null && !bitmap_9in.isRecycled()){
  				bitmap_9in.recycle();
  			}
		}
	};
	private Runnable runnable_recycle_phone = new Runnable() {
		@Override
		public void run() {
			if(bitmap_phone!=null && !bitmap_phone.isRecycled()){
  				bitmap_phone.recycle();
  			}
		}
	};
	private Runnable runnable_recycle_bg = new Runnable() {
		@Override
		public void run() {
			if(bitmap_bg!=null && !bitmap_bg.isRecycled()){
  				bitmap_bg.recycle();
  			}
		}
	};
	
	/**
	 * Posts each recycle runnable 50 ms later on the view that displays that bitmap, skipping
	 * views not yet found.
	 */
	private void RecycleBitmaps(){
		if(img_guide4_phone!=null){
			img_guide4_phone.postDelayed(runnable_recycle_phone, 50);
		}
		if(img_guide4_9in!=null){
			img_guide4_9in.postDelayed(runnable_recycle_9in, 50);
		}
		if(lin_guide4_bg!=null){
			lin_guide4_bg.postDelayed(runnable_recycle_bg, 50);
		}
	}
	
	private void addStartClick(){
		btn_enter.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only the first tap acts. It stores setShowGuide(false) before
						// navigating, so the flag is saved even though the activity finishes right
						// after.
						if (clickable) {
							Config.getInstance(getActivity()).setShowGuide(false);
							gotoLocalListPage();
						}
						// Cleared after the check, so any later tap, even while the next screen is
						// still starting, does nothing.
						clickable = false;
					}
				});
	}
	
	/**
	 * Picks the next screen from the private preference flag not_first_login. When the flag is
	 * true, a non-null user goes to SwitchAccountActivity with its username and password in the
	 * extras, and a null user goes to PhoneLoginActivity. When the flag is missing or false,
	 * PhoneInputNumActivity opens with isRegister set to true.
	 */
	private void gotoPhoneUserLoginPage(UserInfo user){
		// 切换账号
		Intent powerSetIntent = new Intent();
		Bundle mbundle = new Bundle();
		SharedPreferences is_first_time_login = getActivity().getSharedPreferences("i+Home", Context.MODE_PRIVATE);
		if (is_first_time_login.contains("not_first_login")
				&& is_first_time_login.getBoolean("not_first_login", false)) {
			if (user != null) {
				mbundle.putString("username", user.username);
				mbundle.putString("password", user.password);
				powerSetIntent.setClass(getActivity(), SwitchAccountActivity.class);
			} else {
				powerSetIntent.setClass(getActivity(), PhoneLoginActivity.class);
			}
		} else {
			mbundle.putBoolean("isRegister", true);
			powerSetIntent
					.setClass(getActivity(), PhoneInputNumActivity.class);
		}
		// The bundle is attached in every branch; for PhoneLoginActivity it is empty.
		powerSetIntent.putExtras(mbundle);
		this.startActivity(powerSetIntent);
	}
	
	
	private void initAnims(){
		alphaAnimation = (Animation) AnimationUtils.loadAnimation(getActivity(), R.anim.push_alpha_in);
		alphaAnimation.setDuration(1000);
		alphaAnimation_9in = (Animation) AnimationUtils.loadAnimation(getActivity(), R.anim.push_alpha_in);
		alphaAnimation_9in.setDuration(3000);
	}
	
	private void initSubview(View rootView){
		initAnims();
		btn_enter = (Button) rootView.findViewById(R.id.btn_guide4_enter);
		img_guide4_9in = (ImageView) rootView.findViewById(R.id.img_guide4_9in);
		img_guide4_phone = (ImageView) rootView.findViewById(R.id.img_guide4_phone);
		lin_guide4_bg = rootView.findViewById(R.id.lin_guide4_bg);
		
		
		BitmapUtils.DecodeBitmapSize decodeSize1 = new BitmapUtils.DecodeBitmapSize();
		decodeSize1.width = (int)(MyUtils.getGuideScreenWidth() * 1.00f);
		// Both images share this square size equal to the full guide width, e.g. 1080 px gives
		// 1080x1080.
		decodeSize1.height = decodeSize1.width;
		bitmap_9in = BitmapUtils.getInstance(getActivity()).decodeOptionBitmap(R.drawable.guide4_9in, decodeSize1 );
		img_guide4_9in.setImageBitmap(bitmap_9in);
		
		bitmap_phone = BitmapUtils.getInstance(getActivity()).decodeOptionBitmap(R.drawable.guide4_img, decodeSize1 );
		BitmapUtils.DecodeBitmapSize decodeSize_bg = new BitmapUtils.DecodeBitmapSize();
		decodeSize_bg.width = (int)(MyUtils.getGuideScreenWidth() * 1.00f);
		decodeSize_bg.height = (int) (MyUtils.getGuideScreenHeight() * 1.00f);
		bitmap_bg = BitmapUtils.getInstance(getActivity()).decodeOptionBitmap(R.drawable.guide4_bg, decodeSize_bg);
		
		img_guide4_phone.setImageBitmap(bitmap_phone);
		lin_guide4_bg.setBackgroundDrawable(new BitmapDrawable(bitmap_bg));
		addStartClick();
	}
	
	/**
	 * Starts the next screen first, then asks ActivityManagement to finish the activity hosting
	 * this fragment.
	 */
	protected void gotoLocalListPage() {
		if(Config.getInstance(getActivity()).getAirPlugIsPhoneUser()) //如果是手机用户则跳到手机登录界面
		{
			// The current user may be null; gotoPhoneUserLoginPage then sends a returning user to
			// PhoneLoginActivity.
			UserInfo info = SQLiteHelper.getInstance().get_current_user(getActivity());
			gotoPhoneUserLoginPage(info);
		}else
		{
			UIHelper.showWujiaListPage(getActivity(), 0, false);
		}
		ActivityManagement.getInstance().finishActivity(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.frag_guide4, container, false);
		// Asks the VM for a collection before the three decodes; the VM may ignore it.
		System.gc();
		initSubview(rootView);
		return rootView;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		System.out.println("-----4---onDetach");
		if(bitmap_9in!=null && !bitmap_9in.isRecycled()){
			bitmap_9in.recycle();
			bitmap_9in = null;
		}
		if(bitmap_phone!=null && !bitmap_phone.isRecycled()){
			bitmap_phone.recycle();
			bitmap_phone = null;
		}
		if(bitmap_bg!=null && !bitmap_bg.isRecycled()){
			bitmap_bg.recycle();
			bitmap_bg = null;
		}
		System.gc();
	}
	
	/**
	 * Needs onCreateView to have run so btn_enter, img_guide4_9in and both animations are set. The
	 * button and the image start fading together but finish at 1 s and 3 s.
	 */
	public void startAnims(){
		btn_enter.startAnimation(alphaAnimation);
		img_guide4_9in.startAnimation(alphaAnimation_9in);
	}
}
