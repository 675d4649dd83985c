/*
 * ButterKnife view binder for PostScheduleDateFragment. inject finds five views by id under
 * source, casts them to Button or TextView, and assigns them to the fragment's fields. reset sets
 * the same five fields back to null.
 */
package com.sollera.app.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.sollera.app.R;

public class PostScheduleDateFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.sollera.app.ui.PostScheduleDateFragment target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, and the quoted field description is used in
    // its report.
    view = finder.findRequiredView(source, R.id.set_date_btn, "field 'mSetDateBtn'");
    target.mSetDateBtn = (Button) view;
    view = finder.findRequiredView(source, R.id.set_time_btn, "field 'mSetTimeBtn'");
    target.mSetTimeBtn = (Button) view;
    view = finder.findRequiredView(source, R.id.post_schedule_btn, "field 'mScheduleBtn'");
    target.mScheduleBtn = (Button) view;
    view = finder.findRequiredView(source, R.id.remove_schedule_btn, "field 'mCancelScheduleBtn'");
    target.mCancelScheduleBtn = (Button) view;
    view = finder.findRequiredView(source, R.id.error_msg, "field 'mErrorView'");
    target.mErrorView = (TextView) view;
  }

  public static void reset(com.sollera.app.ui.PostScheduleDateFragment target) {
    target.mSetDateBtn = null;
    target.mSetTimeBtn = null;
    target.mScheduleBtn = null;
    target.mCancelScheduleBtn = null;
    target.mErrorView = null;
  }
}
