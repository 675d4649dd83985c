// Stand-in for ActionBar-PullToRefresh's actionbarcompat PullToRefreshLayout, which no registry
// serves: a FrameLayout around the pullable content. A downward drag that starts while the content
// under the finger is at its top, and goes past a threshold, starts refreshing and calls the
// listener once; setRefreshComplete() ends the refresh. It draws no header of its own.
package uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class PullToRefreshLayout extends FrameLayout {
    private static final int THRESHOLD_DP = 80;

    private final int mTouchSlop;
    private final float mThreshold;
    private OnRefreshListener mListener;
    private boolean mRefreshing;
    private float mDownX;
    private float mDownY;
    private boolean mPullable;  // the gesture began where the content can't scroll up
    private boolean mTriggered; // this gesture already started a refresh

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mThreshold = THRESHOLD_DP * context.getResources().getDisplayMetrics().density;
    }

    /** Set by ActionBarPullToRefresh's setup. */
    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public void setRefreshComplete() {
        mRefreshing = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                return mPullable && !mRefreshing && dy > mTouchSlop && dy > Math.abs(ev.getX() - mDownX);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // no child took the touch: follow the gesture if it can become a pull
                startGesture(ev);
                return mPullable;
            case MotionEvent.ACTION_MOVE:
                if (mPullable && !mTriggered && !mRefreshing && ev.getY() - mDownY >= mThreshold) {
                    mTriggered = true;
                    mRefreshing = true;
                    if (mListener != null) {
                        mListener.onRefreshStarted(this);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private void startGesture(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mTriggered = false;
        mPullable = mListener != null && !canScrollUp(this, ev.getX(), ev.getY());
    }

    /** True when a visible view under the point (x, y of {@code view}) can still scroll up. */
    private static boolean canScrollUp(View view, float x, float y) {
        if (ViewCompat.canScrollVertically(view, -1)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                float cx = x + group.getScrollX() - child.getLeft();
                float cy = y + group.getScrollY() - child.getTop();
                if (child.getVisibility() == VISIBLE && cx >= 0 && cy >= 0
                        && cx < child.getWidth() && cy < child.getHeight() && canScrollUp(child, cx, cy)) {
                    return true;
                }
            }
        }
        return false;
    }
}
