/*
 * Builds the second guide page from a square foreground image over a full-screen background, both
 * decoded to sizes derived from the guide screen dimensions. The one-second left-in slide is
 * loaded in initSubview. Unlike the first page, initSubview does not start the slide, so
 * startAnims is left to the caller once the page is shown. onDetach recycles both bitmaps and
 * clears the fields, and the recycle runnables skip bitmaps that are null or already recycled.
 */
package com.galmevo.guide;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.R;

public class FragmentGuide2 extends Fragment {
	private ImageView img_guide2_dev;
	private View lin_guide2_bg;
	private Bitmap bitmap_dev;
	private Bitmap bitmap_bg;
	private Animation translateAnimation = null;
	
	private Runnable runnable_recycle_dev = new Runnable() {
		
		@Override
		public void run() {
			if(bitmap_dev!=null && !bitmap_dev.isRecycled()){
  				bitmap_dev.recycle();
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
	 * Each runnable is posted 50 ms ahead on the view that shows its bitmap, and only if that view
	 * has been found.
	 */
	private void RecycleBitmaps(){
		if(img_guide2_dev!=null){
			img_guide2_dev.postDelayed(runnable_recycle_dev, 50);
		}
		if(lin_guide2_bg!=null){
			lin_guide2_bg.postDelayed(runnable_recycle_bg, 50);
		}
	}
	
	private void initAnims(){
		translateAnimation = (Animation) AnimationUtils.loadAnimation(getActivity(), R.anim.activity_anim_in_from_left);
		// 1000 ms replaces the duration in the animation resource.
		translateAnimation.setDuration(1000);
	}
	
	private void initSubview(View rootView){
		initAnims();
		img_guide2_dev = (ImageView) rootView.findViewById(R.id.img_guide2_dev);
		lin_guide2_bg = rootView.findViewById(R.id.lin_guide2_bg);
		// The foreground is 60% of the width and square, e.g. a 720 px wide screen gives 432x432.
		// The background below takes the full width and height.
		BitmapUtils.DecodeBitmapSize decodeSize = new BitmapUtils.DecodeBitmapSize();
		decodeSize.width= (int)(MyUtils.getGuideScreenWidth() * 0.60f);
		decodeSize.height = decodeSize.width;
		bitmap_dev = BitmapUtils.getInstance(getActivity()).decodeOptionBitmap(R.drawable.guide2_img, decodeSize);
		BitmapUtils.DecodeBitmapSize decodeSize_bg = new BitmapUtils.DecodeBitmapSize();
		decodeSize_bg.width = (int)(MyUtils.getGuideScreenWidth() * 1.00f);
		decodeSize_bg.height = (int) (MyUtils.getGuideScreenHeight() * 1.00f);
		bitmap_bg = BitmapUtils.getInstance(getActivity()).decodeOptionBitmap(R.drawable.guide2_bg, decodeSize_bg);
		img_guide2_dev.setImageBitmap(bitmap_dev);
		lin_guide2_bg.setBackgroundDrawable(new BitmapDrawable(bitmap_bg));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.frag_guide2, container, false);
		// Asks the VM for a collection before the decodes; the VM may ignore the request.
		System.gc();
		initSubview(rootView);
		return rootView;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		System.out.println("--2--onDetach");
		if(bitmap_dev!=null && !bitmap_dev.isRecycled()){
			bitmap_dev.recycle();
			bitmap_dev = null;
		}
		if(bitmap_bg!=null && !bitmap_bg.isRecycled()){
			bitmap_bg.recycle();
			bitmap_bg = null;
		}
		System.gc();
	}
	
	/**
	 * Valid only after onCreateView, since img_guide2_dev and translateAnimation are null until
	 * initSubview sets them.
	 */
	public void startAnims(){
		img_guide2_dev.startAnimation(translateAnimation);
	}
}
