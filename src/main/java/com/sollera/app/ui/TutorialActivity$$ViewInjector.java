/*
 * Binds TutorialActivity's pager, dot picker and done button from the inflated views by id.
 * findRequiredView fails when an id is absent, naming the field in its message, and reset drops
 * all three references.
 */
package com.sollera.app.ui;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.sollera.app.R;
import com.sollera.app.control.DotPicker;

public class TutorialActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final TutorialActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pager, "field 'mViewPager'");
    target.mViewPager = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.picker, "field 'mPicker'");
    target.mPicker = (DotPicker) view;
    view = finder.findRequiredView(source, R.id.done_button, "field 'mDoneButton'");
    target.mDoneButton = (Button) view;
  }

  public static void reset(TutorialActivity target) {
    target.mViewPager = null;
    target.mPicker = null;
    target.mDoneButton = null;
  }
}
