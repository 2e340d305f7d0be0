/** Stand-in for SmartRefreshLayout (library not served here). */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * A FrameLayout around one content view. A downward drag while the content is at its top starts a
 * refresh, an upward drag while it is at its bottom starts a load-more (as do
 * autoRefresh/autoLoadmore); the header or footer shows until finishRefresh/finishLoadmore is
 * called.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private View mHeader;
    private View mFooter;
    private OnRefreshListener mRefreshListener;
    private OnLoadmoreListener mLoadmoreListener;
    private boolean mRefreshing;
    private boolean mLoading;
    private final int mTouchSlop;
    private float mDownY;
    // 1: pulling down to refresh, -1: pulling up to load more, 0: no pull
    private int mDrag;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SmartRefreshLayout setRefreshHeader(MaterialHeader header) {
        mHeader = replace(mHeader, header, Gravity.TOP);
        return this;
    }

    public SmartRefreshLayout setRefreshFooter(BallPulseFooter footer) {
        mFooter = replace(mFooter, footer, Gravity.BOTTOM);
        return this;
    }

    private View replace(View old, View view, int gravity) {
        if (old != null) {
            removeView(old);
        }
        // The header or footer is a fixed 48dp bar that is only shown or hidden; the content never
        // moves, while the library slides it with the finger.
        int height = (int) (48 * getResources().getDisplayMetrics().density);
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, gravity));
        view.setVisibility(gravity == Gravity.TOP ? (mRefreshing ? VISIBLE : GONE) : (mLoading ? VISIBLE : GONE));
        return view;
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        mLoadmoreListener = listener;
        return this;
    }

    @Override
    public boolean autoRefresh() {
        if (mRefreshing || mLoading) {
            return false;
        }
        mRefreshing = true;
        if (mHeader != null) {
            mHeader.setVisibility(VISIBLE);
        }
        if (mRefreshListener != null) {
            // The listener runs at once inside this call, where the library first animates the
            // header open and calls it afterwards.
            mRefreshListener.onRefresh(this);
        }
        return true;
    }

    @Override
    public boolean autoLoadmore() {
        if (mRefreshing || mLoading) {
            return false;
        }
        mLoading = true;
        if (mFooter != null) {
            mFooter.setVisibility(VISIBLE);
        }
        if (mLoadmoreListener != null) {
            mLoadmoreListener.onLoadmore(this);
        }
        return true;
    }

    @Override
    public SmartRefreshLayout finishRefresh() {
        mRefreshing = false;
        if (mHeader != null) {
            mHeader.setVisibility(GONE);
        }
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadmore() {
        mLoading = false;
        if (mFooter != null) {
            mFooter.setVisibility(GONE);
        }
        return this;
    }

    @Override
    public boolean isRefreshing() {
        return mRefreshing;
    }

    @Override
    public boolean isLoading() {
        return mLoading;
    }

    private int dragOf(float dy) {
        // the content is the first child: header and footer are added after it
        View content = getChildAt(0);
        if (mRefreshing || mLoading || content == null) {
            return 0;
        }
        if (dy > mTouchSlop && !content.canScrollVertically(-1)) {
            return 1;
        }
        if (dy < -mTouchSlop && !content.canScrollVertically(1)) {
            return -1;
        }
        return 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mDrag = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            mDrag = dragOf(ev.getY() - mDownY);
        }
        return mDrag != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDrag = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDrag == 0) {
                    mDrag = dragOf(ev.getY() - mDownY);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Nothing is drawn during the pull: a refresh or load-more starts only on release,
                // and any pull past the touch slop counts, with no release distance as in the
                // library.
                if (mDrag > 0) {
                    autoRefresh();
                } else if (mDrag < 0) {
                    autoLoadmore();
                }
                mDrag = 0;
                break;
            case MotionEvent.ACTION_CANCEL:
                mDrag = 0;
                break;
        }
        return true;
    }
}
