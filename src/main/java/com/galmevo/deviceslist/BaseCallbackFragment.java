package com.galmevo.deviceslist;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the fragments on the home device list: it inflates the layout that
 * {@link #setContentView()} names, then calls {@link #initData()} and {@link #initSubView()}.
 * The hosting activity passes on the library's events through {@link #onCallback} and a change
 * of family through {@link #onCommunityChanged()}.
 */
public abstract class BaseCallbackFragment extends Fragment {
    protected View mRootView;

    private View.OnClickListener mSubViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onSubViewClick(v);
        }
    };

    /**
     * @return the layout of the fragment, or 0 when the subclass makes its view itself
     */
    protected abstract int setContentView();

    protected abstract void initData();

    protected abstract void initSubView();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = setContentView();
        if (layoutId == 0) {
            return null;
        }
        mRootView = inflater.inflate(layoutId, container, false);
        initData();
        initSubView();
        return mRootView;
    }

    protected View findViewById(int id) {
        return mRootView == null ? null : mRootView.findViewById(id);
    }

    /**
     * @return true while the fragment is attached to its activity, so views and resources can be
     * used
     */
    protected boolean isAttached() {
        return isAdded() && getActivity() != null && mRootView != null;
    }

    protected void setSubViewOnClickListener(View view) {
        if (view != null) {
            view.setOnClickListener(mSubViewClickListener);
        }
    }

    protected void onSubViewClick(View v) {
    }

    /**
     * A library event (event id and its two values) that the hosting activity received.
     */
    protected void onCallback(int event, int obj_handle, int err) {
    }

    /**
     * The current family (linkage community) has changed.
     */
    protected void onCommunityChanged() {
    }
}
