/*
 * Builds the third guide page from three decoded bitmaps: two square images at 60% of the guide
 * screen width for the two image views, and a full-screen background for the container.
 * initSubview prepares the fade-in animation, and startAnims runs it later on the img_guide3_4in
 * view only. onDetach recycles the dev and background bitmaps and nulls their fields. The three
 * runnables each recycle one bitmap when posted through RecycleBitmaps, skipping any bitmap that
 * is null or already recycled.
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

public class FragmentGuide3 extends Fragment {
	/**
	 * img_guide3_dev displays bitmap_dev. img_guide3_4in displays bitmap_4in and is the view that
	 * fades in.
	 */
	private ImageView img_guide3_dev,img_guide3_4in;
	private View lin_guide3_bg;
	private Bitmap bitmap_4in;
	private Bitmap bitmap_dev;
	private Bitmap bitmap_bg;
	private Animation alphaAnimation = null;
	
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
	private Runnable runnable_recycle_4in = new Runnable() {
		@Override
		public void run() {
			if(bitmap_4in!=null && !bitmap_4in.isRecycled()){
  				bitmap_4in.recycle();
  			}
		}
	};
	
	/**
	 * Posts each runnable with a 50 ms delay on the view that displays its bitmap; while a view is
	 * still null, its runnable is not posted.
	 */
	private void RecycleBitmaps(){
		if(img_guide3_dev!=null){
			img_guide3_dev.postDelayed(runnable_recycle_dev, 50);
		}
		if(lin_guide3_bg!=null){
			lin_guide3_bg.postDelayed(runnable_recycle_bg, 50);
		}
		if(img_guide3_4in!=null){
			img_guide3_4in.postDelayed(runnable_recycle_4in, 50);
		}
		
	}
	
	private void initAnims(){
		alphaAnimation = (Animation) AnimationUtils.loadAnimation(getActivity(), R.anim.push_alpha_in);
		// 2000 ms overrides the duration given in the resource.
		alphaAnimation.setDuration(2000);
	}
	
	private void initSubview(View rootView){
		initAnims();
		img_guide3_4in = (ImageView) rootView.findViewById(R.id.img_guide3_4in);
		img_guide3_dev = (ImageView) rootView.findViewById(R.id.img_guide3_dev);
		lin_guide3_bg = rootView.findViewById(R.id.lin_guide3_bg);
		
		BitmapUtils.DecodeBitmapSize decodeSize = new BitmapUtils.DecodeBitmapSize();
		decodeSize.width= (int)(MyUtils.getGuideScreenWidth() * 0.60f);
		// One size object serves both square images, e.g. a 1080 px width gives 648x648 for each
		// decode.
		decodeSize.height = decodeSize.width;
		bitmap_dev = BitmapUtils.getInstance(getActivity()).decodeOptionBitmap(R.drawable.guide3_img_bg, decodeSize);
		img_guide3_dev.setImageBitmap(bitmap_dev);
		bitmap_4in = BitmapUtils.getInstance(getActivity()).decodeOptionBitmap(R.drawable.guide3_img_4in, decodeSize);
		
		BitmapUtils.DecodeBitmapSize decodeSize_bg = new BitmapUtils.DecodeBitmapSize();
		decodeSize_bg.width = (int)(MyUtils.getGuideScreenWidth() * 1.00f);
		decodeSize_bg.height = (int) (MyUtils.getGuideScreenHeight() * 1.00f);
		bitmap_bg = BitmapUtils.getInstance(getActivity()).decodeOptionBitmap(R.drawable.guide3_bg, decodeSize_bg);
		
		img_guide3_4in.setImageBitmap(bitmap_4in);
		lin_guide3_bg.setBackgroundDrawable(new BitmapDrawable(bitmap_bg));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.frag_guide3, container, false);
		// Asks the VM for a collection before decoding; the VM may ignore the request.
		System.gc();
		initSubview(rootView);
		return rootView;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		System.out.println("--3--onDetach");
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
	 * Needs onCreateView to have run so img_guide3_4in and alphaAnimation are set; before that
	 * both are null.
	 */
	public void startAnims(){
		img_guide3_4in.startAnimation(alphaAnimation);
	}
}
