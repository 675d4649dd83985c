/*
 * Binds four views of PostsFragment's inflated layout to its fields: inject looks each one up by
 * id through the finder and casts where the field type needs it, and reset sets the same fields
 * back to null.
 */
package com.sollera.app.ui;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.sollera.app.R;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;

/**
 * View injector class.
 */
public class PostsFragment$$ViewInjector
{
  /**
   * @param finder  The finder
   * @param target  The PostsFragment
   * @param source  The source of the injection
   */
  public static void inject(ButterKnife.Finder finder, PostsFragment target, Object source)
  {
    View view;
    // A required lookup, so a missing id fails here; the quoted text names the field in that
    // failure.
    view = finder.findRequiredView(source, R.id.posts_list_view, "field 'mPostsListView'");
    target.mPostsListView = (ListView)view;

    view = finder.findRequiredView(source, R.id.ptr_layout, "field 'mPullToRefreshLayout'");
    target.mPullToRefreshLayout = (PullToRefreshLayout)view;

    view = finder.findRequiredView(source, R.id.status, "field 'mLoadingView'");
    target.mLoadingView = view;

    view = finder.findRequiredView(source, R.id.main_fragment_view, "field 'mParentView'");
    target.mParentView = view;

  }

  public static void reset(PostsFragment target)
  {
    target.mPostsListView = null;
    target.mPullToRefreshLayout = null;
    target.mLoadingView = null;
    target.mParentView = null;
  }

}
