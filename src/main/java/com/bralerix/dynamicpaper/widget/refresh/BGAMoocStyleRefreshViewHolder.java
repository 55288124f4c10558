package com.bralerix.dynamicpaper.widget.refresh;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * The views of a BGARefreshLayout: a header that shows the original image while it is pulled and
 * takes the ultimate colour while refreshing, and, when loading more is enabled, a footer.
 */
public class BGAMoocStyleRefreshViewHolder {
    private Context mContext;
    private boolean mIsLoadingMoreEnabled;
    private int mOriginalImage;
    private int mUltimateColor;
    private ImageView mRefreshHeaderView;

    public BGAMoocStyleRefreshViewHolder(Context context, boolean isLoadingMoreEnabled) {
        mContext = context;
        mIsLoadingMoreEnabled = isLoadingMoreEnabled;
    }

    public void setOriginalImage(int resId) {
        mOriginalImage = resId;
    }

    /**
     * @param colorResId a colour resource
     */
    public void setUltimateColor(int colorResId) {
        mUltimateColor = colorResId;
    }

    View getRefreshHeaderView() {
        if (mRefreshHeaderView == null) {
            mRefreshHeaderView = new ImageView(mContext);
            mRefreshHeaderView.setImageResource(mOriginalImage);
        }
        return mRefreshHeaderView;
    }

    /**
     * null when loading more is not enabled.
     */
    View getLoadMoreFooterView() {
        if (!mIsLoadingMoreEnabled) {
            return null;
        }
        TextView footer = new TextView(mContext);
        footer.setText("正在加载...");
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(0, 24, 0, 24);
        return footer;
    }

    void changeToRefreshing() {
        mRefreshHeaderView.setColorFilter(ContextCompat.getColor(mContext, mUltimateColor));
    }

    void changeToIdle() {
        mRefreshHeaderView.clearColorFilter();
    }
}
