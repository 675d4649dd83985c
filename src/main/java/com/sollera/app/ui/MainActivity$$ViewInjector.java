/*
 * Binds MainActivity's no-internet button, view pager and tab strip to the views with ids
 * no_internet_bar, viewpager and indicator in the given source, each of which must exist. reset
 * sets all three fields back to null.
 */
package com.sollera.app.ui;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.sollera.app.R;
import com.sollera.app.control.FixedViewPager;
import com.sollera.app.control.PagerSlidingTabStrip;

public class MainActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.sollera.app.ui.MainActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.no_internet_bar, "field 'mNoInternetBar'");
    target.mNoInternetBar = (Button) view;
    view = finder.findRequiredView(source, R.id.viewpager, "field 'mPager'");
    target.mPager = (FixedViewPager) view;
    view = finder.findRequiredView(source, R.id.indicator, "field 'mIndicator'");
    target.mIndicator = (PagerSlidingTabStrip) view;
  }

  public static void reset(com.sollera.app.ui.MainActivity target) {
    target.mNoInternetBar = null;
    target.mPager = null;
    target.mIndicator = null;
  }
}
