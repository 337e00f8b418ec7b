/*
 * Builds the first guide page from two decoded bitmaps: a square foreground image and a
 * full-screen background, both sized from the guide screen dimensions. onCreateView calls
 * initSubview, which loads the top-in slide animation, sets the bitmaps on the views and starts
 * the slide at once. onDetach recycles both bitmaps and drops the references. The recycle
 * runnables re-check isRecycled, so they and onDetach can run in either order without recycling a
 * bitmap twice.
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

public class FragmentGuide1 extends Fragment {
	private ImageView img_guide1_dev;
	private View lin_guide1_bg;
	private Bitmap bitmap_dev;
	private Bitmap bitmap_bg;
	/**
	 * Loaded by initAnims; it stays null until initSubview has run.
	 */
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
	 * Posts both recycle runnables 50 ms ahead on the foreground image view's queue, and only if
	 * that view has been found.
	 */
	private void RecycleBitmaps(){
		if(img_guide1_dev!=null){
			img_guide1_dev.postDelayed(runnable_recycle_dev, 50);
		}
		if(img_guide1_dev!=null){
			img_guide1_dev.postDelayed(runnable_recycle_bg, 50);
		}
	}
	
	private void initAnims(){
		translateAnimation = (Animation) AnimationUtils.loadAnimation(getActivity(), R.anim.activity_anim_in_from_top);
		// Replaces the duration declared in the animation resource, so the slide lasts 2 seconds.
		translateAnimation.setDuration(2000);
	}
	
	private void initSubview(View rootView) {
		initAnims();
		img_guide1_dev = (ImageView) rootView.findViewById(R.id.img_guide1_dev);
		lin_guide1_bg = rootView.findViewById(R.id.lin_guide1_bg);

		BitmapUtils.DecodeBitmapSize decodeSize = new BitmapUtils.DecodeBitmapSize();
		// The foreground is decoded square at 60% of the guide screen width, e.g. 1080 px gives
		// (int)(1080 * 0.60f) = 648, so 648x648.
		decodeSize.width= (int)(MyUtils.getGuideScreenWidth() * 0.60f);
		decodeSize.height = decodeSize.width;
		BitmapUtils.DecodeBitmapSize decodeSize_bg = new BitmapUtils.DecodeBitmapSize();
		decodeSize_bg.width = (int)(MyUtils.getGuideScreenWidth() * 1.00f);
		decodeSize_bg.height = (int) (MyUtils.getGuideScreenHeight() * 1.00f);
		bitmap_dev = BitmapUtils.getInstance(getActivity()).decodeOptionBitmap(R.drawable.guide1_img, decodeSize);
		bitmap_bg = BitmapUtils.getInstance(getActivity()).decodeOptionBitmap(R.drawable.guide1_bg, decodeSize_bg);
		
		img_guide1_dev.setImageBitmap(bitmap_dev);
		lin_guide1_bg.setBackgroundDrawable(new BitmapDrawable(bitmap_bg));
		startAnims();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.frag_guide1, container, false);
		// Asks the VM for a garbage collection before the bitmaps are decoded; the VM may ignore
		// it.
		System.gc();
		initSubview(rootView);
		return rootView;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		System.out.println("--1--onDetach");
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
	 * Needs onCreateView to have run, because img_guide1_dev and translateAnimation are null
	 * before that.
	 */
	public void startAnims(){
		img_guide1_dev.startAnimation(translateAnimation);
	}
}
