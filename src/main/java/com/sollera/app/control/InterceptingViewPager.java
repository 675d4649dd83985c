/*
 * Wraps a ViewPager inside a scrolling parent and decides, move by move, whether that parent may
 * take the gesture. A down event stops the parent from intercepting, and an up event allows it
 * again and clears the direction latches. On the first page, a drag toward the next page keeps the
 * parent blocked, while a drag the other way hands the gesture to the parent. The last page works
 * the same way in mirror. setInterceptedParent has to be called first, or every call to the parent
 * is skipped.
 */
package com.sollera.app.control;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

public class InterceptingViewPager extends ViewPager {
    public InterceptingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptingViewPager(Context context) {
        super(context);
    }

    private ViewParent mParent;
    public void setInterceptedParent(ViewParent parent){
        mParent = parent;
    }

    private float lastX;
    /**
     * Latches that hold the parent blocked for the rest of a gesture once it has moved inward from
     * an end page.
     */
    private boolean slidingLeft;
    private boolean slidingRight;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                if (mParent != null) {
                    mParent.requestDisallowInterceptTouchEvent(true);
                }
                lastX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
                if (mParent != null) {
                    mParent.requestDisallowInterceptTouchEvent(false);
                }
                lastX = ev.getX();
                slidingLeft = false;
                slidingRight = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // x decreasing means the pager itself can turn the page. For example, lastX 200
                // and x 180 set slidingRight, and lastX becomes 180.
                if (getCurrentItem() == 0) {
                    if (lastX > ev.getX() || slidingRight) {
                        slidingRight = true;
                        lastX = ev.getX();
                        if (mParent != null) {
                            mParent.requestDisallowInterceptTouchEvent(true);
                        }
                    } else {
                        if (mParent != null) {
                            mParent.requestDisallowInterceptTouchEvent(false);
                        }
                    }

                } else if (getCurrentItem() == getAdapter().getCount() - 1) {
                    // On the last page, only a finger moving right, back toward earlier pages,
                    // keeps the gesture in the pager.
                    if (lastX < ev.getX() || slidingLeft) {
                        slidingLeft = true;
                        lastX = ev.getX();
                        if (mParent != null) {
                            mParent.requestDisallowInterceptTouchEvent(true);
                        }
                    } else {
                        if (mParent != null) {
                            mParent.requestDisallowInterceptTouchEvent(false);
                        }
                    }
                }
                break;
        }

        // An IllegalArgumentException from the base pager is ignored, and the event is still
        // reported as consumed.
        try{
            super.onTouchEvent(ev);
        }catch (IllegalArgumentException e){

        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = false;
        // No interception happens while a fake drag is running.
        if (!isFakeDragging()) {
            try {
                intercepted = super.onInterceptTouchEvent(ev);
            } catch (IllegalArgumentException e) {
            }
        }
        return intercepted;
    }
}
