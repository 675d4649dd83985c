/*
 * Binds the activity's WebView field to the view with id web_view, which must exist in source, and
 * reset sets that field back to null.
 */
package com.sollera.app.ui;

import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;

import com.sollera.app.R;

public class ConnectSocialActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.sollera.app.ui.ConnectSocialActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.web_view, "field 'mWebView'");
    target.mWebView = (WebView) view;
  }

  public static void reset(com.sollera.app.ui.ConnectSocialActivity target) {
    target.mWebView = null;
  }
}
