/*
 * Vertical LinearLayout around one RecyclerView child. setRefreshViewHolder inserts the holder's
 * header above the list at height 0 and, when the holder has one, a footer below it. A downward
 * drag past the touch slop while the list is at its top is intercepted and handled in
 * onTouchEvent, which sizes the header to half the finger travel and on release either starts
 * refreshing through the delegate or collapses. When the list comes to rest at its bottom,
 * beginLoadingMore shows the footer and asks the delegate. mIsRefreshing and mIsLoadingMore stop
 * each action from starting twice and stop loading more during a refresh; endRefreshing and
 * endLoadingMore clear them.
 */
package com.bralerix.dynamicpaper.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Pull-to-refresh and load-more around its one child, a RecyclerView. Pulling down while the child
 * is at its top shows the holder's header; released far enough, it begins refreshing until
 * endRefreshing. Scrolling the child to its end shows the holder's footer and begins loading more
 * until endLoadingMore.
 */
public class BGARefreshLayout extends LinearLayout {
    private BGARefreshLayoutDelegate mDelegate;
    private BGAMoocStyleRefreshViewHolder mRefreshViewHolder;
    private View mContentView;
    private View mHeaderView;
    private View mFooterView;
    private boolean mIsRefreshing;
    private boolean mIsLoadingMore;
    private float mDownY;
    private int mTouchSlop;
    /**
     * How far, in pixels, the header must be pulled to begin refreshing; also its height while
     * refreshing.
     */
    private int mRefreshHeight;

    public BGARefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The system touch slop keeps taps and small jitters from being read as a pull.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 60 dp in pixels, e.g. 180 at density 3; since the pull is halved, the finger must travel
        // 360 px to reach it.
        mRefreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs at the end of inflation, before setRefreshViewHolder can add the header at index 0,
        // so index 0 is still the list; the cast requires that child to be a RecyclerView.
        mContentView = getChildAt(0);
        ((RecyclerView) mContentView).addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Idle and unable to scroll further down (direction 1) means the list has come to
                // rest at its end.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1)) {
                    beginLoadingMore();
                }
            }
        });
    }

    public void setDelegate(BGARefreshLayoutDelegate delegate) {
        mDelegate = delegate;
    }

    public void setRefreshViewHolder(BGAMoocStyleRefreshViewHolder refreshViewHolder) {
        mRefreshViewHolder = refreshViewHolder;
        // The header is inserted at index 0 with height 0 and GONE, so it takes no space until
        // pulled.
        mHeaderView = refreshViewHolder.getRefreshHeaderView();
        mHeaderView.setVisibility(GONE);
        addView(mHeaderView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        // A holder built without loading more returns null here, which leaves mFooterView null and
        // turns beginLoadingMore into a no-op.
        mFooterView = refreshViewHolder.getLoadMoreFooterView();
        if (mFooterView != null) {
            mFooterView.setVisibility(GONE);
            addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The down position is stored here, where every gesture passes first, and both the
            // intercept test and onTouchEvent measure the pull from it.
            mDownY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mHeaderView != null && !mIsRefreshing
                && ev.getY() - mDownY > mTouchSlop && !mContentView.canScrollVertically(-1)) {
            // The gesture is taken from the list only when the finger has moved down more than the
            // slop, no refresh is running and the list cannot scroll up; otherwise the list
            // scrolls as usual.
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While refreshing, or before a holder is set, touches get LinearLayout's default
        // handling.
        if (mHeaderView == null || mIsRefreshing) {
            return super.onTouchEvent(ev);
        }
        // Half the finger travel: a 400 px drag gives a 200 px header; an upward drag gives a
        // negative value, which setHeaderHeight clamps to 0.
        int pulled = (int) (ev.getY() - mDownY) / 2;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                setHeaderHeight(pulled);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release with the header at least mRefreshHeight tall and a delegate set starts
                // refreshing; with 180 px needed, a 360 px drag is just enough, anything less
                // collapses the header.
                if (pulled >= mRefreshHeight && mDelegate != null) {
                    // The flag is set before the delegate runs, so an endRefreshing called from
                    // inside the delegate call takes effect.
                    mIsRefreshing = true;
                    setHeaderHeight(mRefreshHeight);
                    mRefreshViewHolder.changeToRefreshing();
                    mDelegate.onBGARefreshLayoutBeginRefreshing(this);
                } else {
                    setHeaderHeight(0);
                }
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    private void setHeaderHeight(int height) {
        // Negative heights become 0, and a height of 0 makes the header GONE, so it only takes
        // space when it has some.
        mHeaderView.getLayoutParams().height = Math.max(0, height);
        mHeaderView.setVisibility(height > 0 ? VISIBLE : GONE);
        mHeaderView.requestLayout();
    }

    public void endRefreshing() {
        // Calls made when no refresh is running do nothing.
        if (mIsRefreshing) {
            mIsRefreshing = false;
            setHeaderHeight(0);
            mRefreshViewHolder.changeToIdle();
        }
    }

    private void beginLoadingMore() {
        // Needs a footer, a delegate, no refresh running and no load already running; the scroll
        // listener fires again each time the list settles at its end, and the last check drops
        // those repeats.
        if (mFooterView != null && mDelegate != null && !mIsRefreshing && !mIsLoadingMore) {
            mIsLoadingMore = true;
            mFooterView.setVisibility(VISIBLE);
            // A false answer means nothing to load, so the footer is hidden again at once.
            if (!mDelegate.onBGARefreshLayoutBeginLoadingMore(this)) {
                endLoadingMore();
            }
        }
    }

    public void endLoadingMore() {
        // No guard here, unlike endRefreshing: a call while idle just hides the footer again.
        mIsLoadingMore = false;
        if (mFooterView != null) {
            mFooterView.setVisibility(GONE);
        }
    }

    /**
     * Without a delegate set through setDelegate, neither refreshing nor loading more ever starts.
     */
    public interface BGARefreshLayoutDelegate {
        /**
         * Refreshing has begun; call endRefreshing when it is done.
         */
        void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout);

        /**
         * Loading more has begun; return true and call endLoadingMore when it is done, or false
         * when there is nothing to load.
         */
        boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout);
    }
}
