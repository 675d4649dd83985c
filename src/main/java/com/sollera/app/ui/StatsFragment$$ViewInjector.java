/*
 * Binds StatsFragment's view fields: inject looks up the viewpager and indicator views in source,
 * fails if either is absent, and casts each to its field type; reset clears both fields.
 */
package com.sollera.app.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.sollera.app.R;

public class StatsFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.sollera.app.ui.StatsFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.viewpager, "field 'mPager'");
    target.mPager = (com.sollera.app.control.InterceptingViewPager) view;
    view = finder.findRequiredView(source, R.id.indicator, "field 'mIndicator'");
    target.mIndicator = (com.viewpagerindicator.TitlePageIndicator) view;
  }

  public static void reset(StatsFragment target) {
    target.mPager = null;
    target.mIndicator = null;
  }
}
