package com.sollera.app.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.sollera.app.R;

public class SettingsActivity$$ViewInjector {
  /**
   * Modify the target of the specified source using the provided finder.
   *
   * @param finder Object that can find views given a source object.
   * @param target Target of the injection.
   * @param source Object on which views are found.
   */
  public static void inject(ButterKnife.Finder finder, final SettingsActivity target, Object source) {
    View view;
    // findRequiredView fails with the given field description when the id is absent from the
    // layout.
    view = finder.findRequiredView(source, R.id.content, "field 'mContent'");
    target.mContent = view;
    view = finder.findRequiredView(source, R.id.status, "field 'mLoadingStatus'");
    target.mLoadingStatus = view;
    view = finder.findRequiredView(source, R.id.page_image, "field 'mPageImage'");
    // The cast fails if the layout declares a different view type for this id.
    target.mPageImage = (ImageView) view;
    view = finder.findRequiredView(source, R.id.page_name, "field 'mPageTitle'");
    target.mPageTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.connect_facebook, "field 'mFacebook'");
    target.mFacebook = (Button) view;
    view = finder.findRequiredView(source, R.id.connect_twitter, "field 'mTwitter'");
    target.mTwitter = (Button) view;
    view = finder.findRequiredView(source, R.id.connect_instagram, "field 'mInstagram'");
    target.mInstagram = (Button) view;
    view = finder.findRequiredView(source, R.id.connect_soundcloud, "field 'mSoundcloud'");
    target.mSoundcloud = (Button) view;
    view = finder.findRequiredView(source, R.id.connect_youtube, "field 'mYoutube'");
    target.mYoutube = (Button) view;
  }

  /**
   * Reset fields on the specified target that were previously injected.
   */
  public static void reset(SettingsActivity target) {
    // Drops every view reference set by inject.
    target.mContent = null;
    target.mLoadingStatus = null;
    target.mPageImage = null;
    target.mPageTitle = null;
    target.mFacebook = null;
    target.mTwitter = null;
    target.mInstagram = null;
    target.mSoundcloud = null;
    target.mYoutube = null;
  }
}
