/*
 * Fragment that shows an animated notice about device network setup: it inflates its layout, keeps
 * the GIF view and loads the animation into it on every resume.
 */
package com.galmevo.rf.freedompaster;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnezo.view.GifMovieView;
import com.galmevo.airplug.R;

/**
 * 功能描述：阅读相关配网注意点Fragment。
 */
public class NotifyDevFragment extends Fragment {

    private GifMovieView gifView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_notify_dev, container, false);
        // Kept for onResume, which needs the view created here.
        gifView = (GifMovieView) view.findViewById(R.id.gif_view_notify_dev);

        return view;
    }

    /***
     * 初始化
     */
    @Override
    public void onResume() {
        super.onResume();

        // Posting delays loading until the view's queued work runs, so the GIF is set on the live
        // view; each resume loads it again.
        gifView.post(new Runnable() {
            @Override
            public void run() {
                gifView.setMovieResource(R.drawable.air_plug_match_notify_dev);
            }
        });
    }
}
