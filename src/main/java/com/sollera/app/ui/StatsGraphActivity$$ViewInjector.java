/*
 * Binds StatsGraphActivity's view fields: inject finds the viewpager and indicator views in
 * source, fails if either is absent, and casts each to its field type; reset clears both.
 */
package com.sollera.app.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.sollera.app.R;

public class StatsGraphActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.sollera.app.ui.StatsGraphActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.viewpager, "field 'mPager'");
    target.mPager = (com.sollera.app.control.FixedViewPager) view;
    view = finder.findRequiredView(source, R.id.indicator, "field 'mIndicator'");
    target.mIndicator = (com.viewpagerindicator.TitlePageIndicator) view;
  }

  public static void reset(StatsGraphActivity target) {
    target.mPager = null;
    target.mIndicator = null;
  }
}
