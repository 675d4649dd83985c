/*
 * Butter Knife view binder: inject finds three required views in source and casts them into the
 * fragment's fields, and reset clears those fields to null. Each lookup passes a field description
 * that names the missing view if it is absent.
 */
package com.sollera.app.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.sollera.app.R;

public class NavigationDrawerFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.sollera.app.ui.NavigationDrawerFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pages_list_view, "field 'mPagesListView'");
    target.mPagesListView = (ListView) view;
    view = finder.findRequiredView(source, R.id.status, "field 'mLoadingView'");
    target.mLoadingView = view;
    target.mContainerLayout = (LinearLayout) finder.findRequiredView(source, R.id.container, "field 'mContainerLayout'");
  }

  public static void reset(com.sollera.app.ui.NavigationDrawerFragment target) {
    target.mPagesListView = null;
    target.mLoadingView = null;
    target.mContainerLayout = null;
  }
}
