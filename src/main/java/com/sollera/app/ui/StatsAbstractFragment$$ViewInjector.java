/*
 * Binds the views of an inflated stats layout to the matching StatsAbstractFragment fields and
 * releases them again. inject handles one field per id. findRequiredView fails when the id is
 * missing from source, and the quoted field description goes into that failure message. Each view
 * is then cast to its field's declared type. reset sets the same 29 fields back to null. After a
 * reset, any fragment code that touches these views would dereference null until inject runs
 * again.
 */
package com.sollera.app.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.sollera.app.R;
import com.sollera.app.control.StatsGraph;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;

public class StatsAbstractFragment$$ViewInjector {
  /**
   * source is whatever the fragment passes in, here the inflated root view; the Finder decides how
   * ids are looked up in it.
   */
  public static void inject(ButterKnife.Finder finder, final StatsAbstractFragment target, Object source) {
    View view;
    // The loading view is kept as a plain View, so any widget type in the layout works here and no
    // cast is made.
    view = finder.findRequiredView(source, R.id.status, "field 'mLoadingView'");
    target.mLoadingView = view;
    // The view with id error_layout must be a ScrollView; any other type throws ClassCastException
    // at this cast, before later fields are bound.
    view = finder.findRequiredView(source, R.id.error_layout, "field 'mEmptyView'");
    target.mEmptyView = (ScrollView) view;
    view = finder.findRequiredView(source, R.id.results, "field 'mResultsView'");
    target.mResultsView = (ScrollView) view;
    // The graph id has to be the custom StatsGraph control, because the fragment calls setData on
    // it directly.
    view = finder.findRequiredView(source, R.id.graph, "field 'mGraphView'");
    target.mGraphView = (StatsGraph) view;
    view = finder.findRequiredView(source, R.id.ptr_layout, "field 'mPullToRefreshLayout'");
    target.mPullToRefreshLayout = (PullToRefreshLayout) view;
    // The network blocks are LinearLayouts, which the fragment shows, hides and makes clickable
    // for each network.
    view = finder.findRequiredView(source, R.id.facebook_stats, "field 'mFacebookView'");
    target.mFacebookView = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.twitter_stats, "field 'mTwitterView'");
    target.mTwitterView = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.instagram_stats, "field 'mInstagramView'");
    target.mInstagramView = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.soundcloud_stats, "field 'mSoundcloudView'");
    target.mSoundcloudView = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.youtube_stats, "field 'mYoutubeView'");
    target.mYoutubeView = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.mixcloud_stats, "field 'mMixcloudView'");
    target.mMixcloudView = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.all_stats, "field 'mAllView'");
    target.mAllView = (LinearLayout) view;
    // The total and delta TextViews come in pairs per network, followed by the combined pair; the
    // fragment fills them with formatted follower counts.
    view = finder.findRequiredView(source, R.id.facebook_total, "field 'mFacebookTotal'");
    target.mFacebookTotal = (TextView) view;
    view = finder.findRequiredView(source, R.id.facebook_delta, "field 'mFacebookDelta'");
    target.mFacebookDelta = (TextView) view;
    view = finder.findRequiredView(source, R.id.twitter_total, "field 'mTwitterTotal'");
    target.mTwitterTotal = (TextView) view;
    view = finder.findRequiredView(source, R.id.twitter_delta, "field 'mTwitterDelta'");
    target.mTwitterDelta = (TextView) view;
    view = finder.findRequiredView(source, R.id.instagram_total, "field 'mInstagramTotal'");
    target.mInstagramTotal = (TextView) view;
    view = finder.findRequiredView(source, R.id.instagram_delta, "field 'mInstagramDelta'");
    target.mInstagramDelta = (TextView) view;
    view = finder.findRequiredView(source, R.id.soundcloud_total, "field 'mSoundcloudTotal'");
    target.mSoundcloudTotal = (TextView) view;
    view = finder.findRequiredView(source, R.id.soundcloud_delta, "field 'mSoundcloudDelta'");
    target.mSoundcloudDelta = (TextView) view;
    view = finder.findRequiredView(source, R.id.youtube_total, "field 'mYoutubeTotal'");
    target.mYoutubeTotal = (TextView) view;
    view = finder.findRequiredView(source, R.id.youtube_delta, "field 'mYoutubeDelta'");
    target.mYoutubeDelta = (TextView) view;
    view = finder.findRequiredView(source, R.id.mixcloud_total, "field 'mMixcloudTotal'");
    target.mMixcloudTotal = (TextView) view;
    view = finder.findRequiredView(source, R.id.mixcloud_delta, "field 'mMixcloudDelta'");
    target.mMixcloudDelta = (TextView) view;
    view = finder.findRequiredView(source, R.id.all_total, "field 'mAllTotal'");
    target.mAllTotal = (TextView) view;
    view = finder.findRequiredView(source, R.id.all_delta, "field 'mAllDelta'");
    target.mAllDelta = (TextView) view;
    // These two TextViews hold the title and description shown in the empty view when loading
    // fails.
    view = finder.findRequiredView(source, R.id.no_data_title, "field 'mNoDataTitle'");
    target.mNoDataTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.no_data_desc, "field 'mNoDataDesc'");
    target.mNoDataDesc = (TextView) view;
    view = finder.findRequiredView(source, R.id.last_time_textview, "field 'mLastCollectedView'");
    target.mLastCollectedView = (TextView) view;
  }

  /**
   * No check is made whether inject ran, so this simply nulls every field; calling it twice does
   * no harm.
   */
  public static void reset(StatsAbstractFragment target) {
    target.mLoadingView = null;
    target.mEmptyView = null;
    target.mResultsView = null;
    target.mGraphView = null;
    target.mPullToRefreshLayout = null;
    target.mFacebookView = null;
    target.mTwitterView = null;
    target.mInstagramView = null;
    target.mSoundcloudView = null;
    target.mYoutubeView = null;
    target.mMixcloudView = null;
    target.mAllView = null;
    target.mFacebookTotal = null;
    target.mFacebookDelta = null;
    target.mTwitterTotal = null;
    target.mTwitterDelta = null;
    target.mInstagramTotal = null;
    target.mInstagramDelta = null;
    target.mSoundcloudTotal = null;
    target.mSoundcloudDelta = null;
    target.mYoutubeTotal = null;
    target.mYoutubeDelta = null;
    target.mMixcloudTotal = null;
    target.mMixcloudDelta = null;
    target.mAllTotal = null;
    target.mAllDelta = null;
    target.mNoDataTitle = null;
    target.mNoDataDesc = null;
    target.mLastCollectedView = null;
  }
}
