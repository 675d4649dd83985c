/*
 * Shows realtime stats for the session's default page. loadStats calls one of two endpoints,
 * chosen by mForceToday: the latest stats, or today's stats after a pull-to-refresh. A usable
 * result goes to loadPages, and the view is then labelled with the cached time of the stats. The
 * flag is cleared when today's load succeeds, fails, or gives up after its retries. mRetryCounter
 * is shared by both paths. loadParams must run before setLastCollectedText or refreshTodayStats,
 * because it builds mCacheKey.
 */
package com.sollera.app.ui;

import android.os.Bundle;
import android.view.View;

import com.google.gson.JsonElement;
import com.sollera.app.R;
import com.sollera.app.model.AccountsRealtime;
import com.sollera.app.model.SocialNetworkType;
import com.sollera.app.util.KISSHelper;
import com.kissmetrics.sdk.KISSmetricsAPI;

import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Fragment for Today stats.
 */
public class StatsTodayFragment extends StatsAbstractFragment implements OnRefreshListener {

    private final static String TAG = StatsTodayFragment.class.getSimpleName();

    /**
     * Cache key for the default page. The today path stores its result under it, and
     * setLastCollectedText reads its cached time.
     */
    private String mCacheKey;

    /**
     * Whether today stats are loaded instead of the latest stats.
     */
    private boolean mForceToday = false;

    public StatsTodayFragment() {
        // The fragment is not kept across configuration changes; it is rebuilt along with its
        // activity.
        setRetainInstance(false);
    }

    /**
     * Creates a new instance of the fragment.
     *
     * @return Newly created fragment.
     */
    public static StatsTodayFragment newInstance() {
        final StatsTodayFragment fr = new StatsTodayFragment();

        // No arguments are needed, so an empty bundle is attached.
        final Bundle b = new Bundle();

        fr.setArguments(b);

        return fr;
    }

    @Override
    protected void loadParams(Bundle bundle) {
        if (mPullToRefreshLayout != null) {
            // Pull-to-refresh is wired only when the layout exists, with this fragment as the
            // listener for every child view.
            ActionBarPullToRefresh.from(getActivity()).allChildrenArePullable().listener(this).setup(mPullToRefreshLayout);
        }

        mCacheKey = mCacheService.buildKey("stats_latest_key", Integer.toString(mSession.getDefaultPageId()));
    }

    @Override
    protected boolean showGraphInLandscape() {
        return false;
    }

    @Override
    protected void loadStats() {

        if (!mForceToday) {
            // Load latest stats
            mApiBuilder.getApi().getLatestStats(mSession.getDefaultPageId(), new Callback<AccountsRealtime>() {
                @Override
                public void success(AccountsRealtime account, Response response) {

                    // The callback can arrive after the fragment has left its activity, when
                    // getString or view updates would fail.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }

                    // A null body or HTTP 202 counts as "not ready". Only the third such response
                    // (counter 3) shows an error, and this path schedules no retry itself.
                    if (account == null || (response != null && response.getStatus() == 202)) {
                        mRetryCounter++;

                        if (mRetryCounter > 2) {
                            handleError(getString(R.string.error_cant_load_stats));
                        }
                    } else {
                        loadPages(account);

                        setLastCollectedText();
                    }
                }

                @Override
                public void failure(RetrofitError error) {

                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }

                    handleError(error);

                    // For non-network errors, the body is parsed as a JSON object for the
                    // analytics event. If parsing fails, errorStr stays empty and the event is
                    // still recorded.
                    if (!error.isNetworkError()) {
                        String errorStr = "";
                        try {
                            final JsonElement je = (JsonElement) error.getBodyAs(JsonElement.class);
                            errorStr = je.getAsJsonObject().toString();
                        } catch (final Exception e) {
                            // Nothing we can do here.
                        }
                        KISSmetricsAPI.sharedAPI().record("ErrorData", KISSHelper.getParams("ErrorPageData", errorStr));
                    }
                }
            });

        } else {
            // Today stats were requested, load them
            mApiBuilder.getApi().getTodayStats(mSession.getDefaultPageId(), new Callback<AccountsRealtime>() {
                @Override
                public void success(AccountsRealtime account, Response response) {

                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }

                    // Each "not ready" response re-runs loadStats after 3000 ms. On the ninth one
                    // (counter 9), the flag and counter are reset, so that delayed call fetches
                    // the latest stats instead.
                    if (account == null || (response != null && response.getStatus() == 202)) {
                        mRetryCounter++;
                        // If unable to retrieve today stats.
                        if (mRetryCounter > 8) {
                            mForceToday = false;
                            mRetryCounter = 0;
                        }

                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadStats();
                            }
                        }, 3000);

                    } else {
                        // Set as false. Today stats worked.
                        mForceToday = false;
                        // The counter is reset so a later "not ready" streak starts again from
                        // zero.
                        mRetryCounter = 0;

                        // Put this to cache
                        mCacheService.put(mCacheKey, account);
                        // Unlike the latest path, this path caches the result first, so
                        // setLastCollectedText reports the time it was stored.
                        loadPages(account);
                        setLastCollectedText();
                    }
                }

                @Override
                public void failure(RetrofitError error) {

                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }

                    // Any failure drops back to latest mode, so the next load does not retry
                    // today's endpoint.
                    mForceToday = false;
                    handleError(error);
                }
            });
        }
    }

    /**
     * Sets last collected text view based on the cached time of the stats.
     */
    private void setLastCollectedText() {
        final long ts = mCacheService.getCachedTime(mCacheKey);
        // A zero time means nothing is cached and the label is left unchanged. Otherwise it shows
        // hours and minutes in the device's time zone, for example 14:05.
        if (ts != 0) {
            final Date d = new Date(ts);
            final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            mLastCollectedView.setText(getString(R.string.stats_lats_collected, sdf.format(d)));
        }
    }

    @Override
    protected void setLoadingViewVisibility(boolean visible) {
        super.setLoadingViewVisibility(visible);

        // Hiding the loading view also ends any pull-to-refresh indicator.
        if (!visible && mPullToRefreshLayout != null) {
            mPullToRefreshLayout.setRefreshComplete();
        }
    }

    @Override
    protected void refreshForced() {
        // The key is rebuilt so it matches the current default page before its entry is dropped.
        // mForceToday is left as it was.
        mCacheKey = mCacheService.buildKey("stats_latest_key", Integer.toString(mSession.getDefaultPageId()));
        mCacheService.remove(mCacheKey);
        setLoadingViewVisibility(true);
        loadStats();
    }

    @Override
    protected void openGraphActivity(SocialNetworkType socialnetwork) {
        // No graph
    }

    private void refreshTodayStats() {
        mForceToday = true;
        // The cached entry is dropped before today's stats are fetched.
        mCacheService.remove(mCacheKey);
        setLoadingViewVisibility(true);
        loadStats();
    }

    @Override
    public void onRefreshStarted(View view) {

        // The indicator is ended at once; the loading view takes over while the request runs.
        if (mPullToRefreshLayout != null) {
            mPullToRefreshLayout.setRefreshComplete();
        }

        KISSmetricsAPI.sharedAPI().record("StatsViewTodayRefresh");
        refreshTodayStats();
    }
}
