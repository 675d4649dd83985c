// Stand-in for ActionBar-PullToRefresh's refresh listener, which no registry serves: called by the
// stand-in PullToRefreshLayout when a pull gesture starts a refresh.
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

public interface OnRefreshListener {
    /** @param view the layout that was pulled */
    void onRefreshStarted(View view);
}
