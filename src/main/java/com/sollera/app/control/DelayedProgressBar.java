package com.sollera.app.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A progress bar that appears only when the work is not done within a short delay, so quick loads
 * show no flicker. Hiding is immediate and cancels a pending show.
 */
public class DelayedProgressBar extends ProgressBar {

    private static final long SHOW_DELAY = 500;

    private final Runnable mShowRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(VISIBLE);
        }
    };

    public DelayedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {
        removeCallbacks(mShowRunnable);
        postDelayed(mShowRunnable, SHOW_DELAY);
    }

    public void hide() {
        removeCallbacks(mShowRunnable);
        setVisibility(GONE);
    }
}
