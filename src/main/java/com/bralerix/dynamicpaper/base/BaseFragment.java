/*
 * Base fragment that keeps its host activity as mActivity and mContext, and can size a status bar
 * placeholder view to the status bar height.
 */
package com.bralerix.dynamicpaper.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bralerix.dynamicpaper.widget.StatusBarCompat;

public class BaseFragment extends Fragment {
    protected Activity mActivity;
    protected Context mContext;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both are set in onCreate, so they are null until then, and setStatusBarColor must run
        // after it.
        mContext = getActivity();
        mActivity = getActivity();
    }
    /**
     * viewId is looked up inside the given view, which must contain a TextView with that id and
     * with layout params.
     */
    protected void setStatusBarColor(View view,int viewId, int colorResId) {
        StatusBarCompat.compat(mActivity, colorResId);
        TextView statusBarView = view.findViewById(viewId);
        ViewGroup.LayoutParams layoutParams = statusBarView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = StatusBarCompat.getStatusBarHeight(mContext);
        statusBarView.setLayoutParams(layoutParams);
    }

}
