/*
 * Slides an image down its container in an endless linear loop while the fragment is visible.
 * onResume starts the animation and onPause clears it. The start is posted to the image view so
 * that the heights it needs are measured first.
 */
package com.galmevo.rf.freedompaster;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galmevo.airplug.R;

public class DownloadCodeFragment extends Fragment {

    private ImageView mIvDown;
    private LinearLayout mAnimContainer;
    private TranslateAnimation mDownAnim;

    /**
     * Clearing the animation on the view stops the infinite repeat; the next onResume builds a
     * fresh animation.
     */
    private void StopAnim(){
        mIvDown.clearAnimation();
    }

    private void initAnim(){
        // Travel is the container height minus the image height, so the image stops flush with the
        // bottom edge: a 300 px container and a 60 px image give a 240 px slide.
        mDownAnim = new TranslateAnimation(0,0,0,mAnimContainer.getHeight() - mIvDown.getHeight());
        mDownAnim.setInterpolator(new LinearInterpolator());
        mDownAnim.setDuration(1500);
        // A repeat count of -1 means the animation repeats forever, until StopAnim clears it.
        mDownAnim.setRepeatCount(-1);
    }

    private void startAinim(){
        // Posting defers the work until after layout. Called directly, both getHeight calls could
        // return 0, and the slide distance would be 0.
        mIvDown.post(new Runnable() {
            @Override
            public void run() {
                initAnim();
                mIvDown.startAnimation(mDownAnim);
            }
        });
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragView = inflater.inflate(R.layout.fragment_download_code,container,false);
        mIvDown = (ImageView)fragView.findViewById(R.id.iv_download_code_anim);
        mAnimContainer = (LinearLayout)fragView.findViewById(R.id.ll_download_code_anim);
        return  fragView;
    }

    @Override
    public void onPause() {
        super.onPause();
        StopAnim();
    }

    @Override
    public void onResume() {
        super.onResume();
        startAinim();
    }
}
