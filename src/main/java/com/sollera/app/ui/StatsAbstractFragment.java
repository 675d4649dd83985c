/*
 * Base for fragments that show follower statistics for the session's default page. The statistics
 * appear either as per-network blocks with a total and a delta, or as a StatsGraph, which needs
 * landscape and a subclass that enables it. onCreateView inflates and binds the views, lets the
 * subclass read its arguments, and marks the view as created; onViewCreated then calls loadData,
 * which shows the spinner and asks the subclass to fetch. The subclass ends each load through
 * loadStats(Stats, type), loadPages or one of the handleError overloads. Each of these clears
 * isDataLoading. A local refresh broadcast, registered in onAttach and removed in onDetach, calls
 * the subclass's refreshForced.
 */
package com.sollera.app.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.sollera.app.BaseFragment;
import com.sollera.app.R;
import com.sollera.app.control.StatsGraph;
import com.sollera.app.model.AccountRealtime;
import com.sollera.app.model.AccountsRealtime;
import com.sollera.app.model.Page;
import com.sollera.app.model.SocialNetworkType;
import com.sollera.app.model.Stats;
import com.sollera.app.service.CacheService;
import com.sollera.app.service.SolleRaApiBuilder;
import com.sollera.app.service.NumberFormatter;
import com.sollera.app.service.SessionDataProvider;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import retrofit.RetrofitError;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;

/**
 * Subclasses must end every loadStats() with one of the callbacks above; otherwise isDataLoading
 * stays true and every later loadData call is ignored.
 */
public abstract class StatsAbstractFragment extends BaseFragment {

    @InjectView(R.id.status)
    View mLoadingView;

    @InjectView(R.id.error_layout)
    ScrollView mEmptyView;

    @InjectView(R.id.results)
    ScrollView mResultsView;

    @InjectView(R.id.graph)
    StatsGraph mGraphView;

    @InjectView(R.id.ptr_layout)
    PullToRefreshLayout mPullToRefreshLayout;

    @Inject
    SolleRaApiBuilder mApiBuilder;

    @InjectView(R.id.facebook_stats)
    LinearLayout mFacebookView;
    @InjectView(R.id.twitter_stats)
    LinearLayout mTwitterView;
    @InjectView(R.id.instagram_stats)
    LinearLayout mInstagramView;
    @InjectView(R.id.soundcloud_stats)
    LinearLayout mSoundcloudView;
    @InjectView(R.id.youtube_stats)
    LinearLayout mYoutubeView;
    @InjectView(R.id.mixcloud_stats)
    LinearLayout mMixcloudView;
    @InjectView(R.id.all_stats)
    LinearLayout mAllView;

    @InjectView(R.id.facebook_total)
    TextView mFacebookTotal;
    @InjectView(R.id.facebook_delta)
    TextView mFacebookDelta;
    @InjectView(R.id.twitter_total)
    TextView mTwitterTotal;
    @InjectView(R.id.twitter_delta)
    TextView mTwitterDelta;
    @InjectView(R.id.instagram_total)
    TextView mInstagramTotal;
    @InjectView(R.id.instagram_delta)
    TextView mInstagramDelta;
    @InjectView(R.id.soundcloud_total)
    TextView mSoundcloudTotal;
    @InjectView(R.id.soundcloud_delta)
    TextView mSoundcloudDelta;
    @InjectView(R.id.youtube_total)
    TextView mYoutubeTotal;
    @InjectView(R.id.youtube_delta)
    TextView mYoutubeDelta;
    @InjectView(R.id.mixcloud_total)
    TextView mMixcloudTotal;
    @InjectView(R.id.mixcloud_delta)
    TextView mMixcloudDelta;
    @InjectView(R.id.all_total)
    TextView mAllTotal;
    @InjectView(R.id.all_delta)
    TextView mAllDelta;

    @InjectView(R.id.no_data_title)
    TextView mNoDataTitle;
    @InjectView(R.id.no_data_desc)
    TextView mNoDataDesc;

    @InjectView(R.id.last_time_textview)
    TextView mLastCollectedView;

    @Inject
    SessionDataProvider mSession;

    @Inject
    CacheService mCacheService;

    @Inject
    NumberFormatter mNumberFormatter;
    /**
     * Set back to 0 in every onCreateView, so a count kept here starts over with each new view.
     */
    int mRetryCounter = 0;
    /**
     * Created fresh at the start of each fillResults; addDeltaViewAnimator and
     * addTotalViewAnimator append to it, so they depend on fillResults having created it first.
     */
    private List<Animator> mAnimationSet;
    /**
     * The filter used at registration already limits this receiver to the refresh action, and the
     * action check repeats that condition.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.sollera.app.REFRESH_DATA".equals(intent.getAction())) {
                refreshForced();
            }
        }
    };
    /**
     * Set in loadData and cleared in showResults and in both handleError overloads; while true,
     * loadData does nothing.
     */
    private boolean isDataLoading = false;
    /**
     * Only ever set to true in this class, so after the first onCreateView loadData is gated by
     * isDataLoading alone.
     */
    private boolean isViewCreated = false;
    /**
     * A new Handler is made for every view; its queued work is dropped in onPause, and it is
     * dropped and nulled in onDetach.
     */
    Handler mHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_single_stat, container, false);
        // Binds every @InjectView field; loadParams and all view code below rely on this having
        // run.
        ButterKnife.inject(this, rootView);

        mHandler = new Handler();

        mRetryCounter = 0;

        // getArguments() is passed on unchanged, so a subclass gets null when no arguments were
        // set.
        loadParams(getArguments());

        // The flag is set last, so a loadData call made from inside loadParams on the first
        // creation does nothing.
        isViewCreated = true;

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after onCreateView has returned, so isViewCreated is true and the first load
        // actually starts.
        loadData();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registered on each attach; the matching unregister in onDetach is skipped when
        // getActivity() is already null.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
                new IntentFilter("com.sollera.app.REFRESH_DATA"));
    }

    protected abstract void loadParams(Bundle params);


    public void loadData() {
        // For example, a refresh broadcast that arrives while a load is still running leaves the
        // running load alone and starts no second one.
        if (!isDataLoading && isViewCreated) {
            isDataLoading = true;
            setLoadingViewVisibility(true);
            loadStats();
        }
    }

    protected abstract void loadStats();

    @Override
    public void onPause() {
        super.onPause();
        // Drops posted work so that nothing queued on this handler runs while the fragment is
        // paused.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        }
        // The null check is needed because onDetach can run when no view, and so no handler, was
        // ever created.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        super.onDetach();

    }

    /**
     * Passing true hides results, graph and empty view behind the spinner; passing false only
     * hides the spinner and leaves the other views as they were.
     */
    protected void setLoadingViewVisibility(boolean status) {
        mLoadingView.setVisibility(status ? View.VISIBLE : View.GONE);

        if (status) {
            mResultsView.setVisibility(View.GONE);
            mGraphView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.GONE);
        }
    }

    protected abstract boolean showGraphInLandscape();


    /**
     * Besides feeding showGraphResults, this decides whether the network blocks become clickable
     * links to the graph screen.
     */
    protected boolean isGraphEnabled() {
        return showGraphInLandscape();
    }

    protected boolean showGraphResults() {
        // The graph needs both landscape and a subclass that enables it.
        return isGraphEnabled() && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }


    /**
     * In graph mode the connected set is only the requested type; for ALL a network counts as
     * connected when its connected flag is true or its user name is non-null. For example, with
     * Twitter connected and only a YouTube user name set, the set is {TWITTER, YOUTUBE}. Otherwise
     * the account figures inside stats fill the list.
     */
    protected void loadStats(Stats stats, SocialNetworkType type) {
        final Page defaultPage = mSession.getDefaultPage();
        // Runs before the branch below, so the visible view, graph or list, already matches the
        // path taken.
        showResults();
        if (showGraphResults()) {


            Set<SocialNetworkType> connectedSocialNetworks = new HashSet<SocialNetworkType>();
            if (type != SocialNetworkType.ALL) {
                connectedSocialNetworks.add(type);
            } else {
                if (defaultPage.providersConnected.facebook || defaultPage.providersUserName.facebook != null) {
                    connectedSocialNetworks.add(SocialNetworkType.FACEBOOK);
                }
                if (defaultPage.providersConnected.twitter || defaultPage.providersUserName.twitter != null) {
                    connectedSocialNetworks.add(SocialNetworkType.TWITTER);
                }
                if (defaultPage.providersConnected.instagram || defaultPage.providersUserName.instagram != null) {
                    connectedSocialNetworks.add(SocialNetworkType.INSTAGRAM);
                }
                if (defaultPage.providersConnected.soundcloud || defaultPage.providersUserName.soundcloud != null) {
                    connectedSocialNetworks.add(SocialNetworkType.SOUNDCLOUD);
                }
                if (defaultPage.providersConnected.youtube || defaultPage.providersUserName.youtube != null) {
                    connectedSocialNetworks.add(SocialNetworkType.YOUTUBE);
                }
                if (defaultPage.providersConnected.mixcloud || defaultPage.providersUserName.mixcloud != null) {
                    connectedSocialNetworks.add(SocialNetworkType.MIXCLOUD);
                }
            }
            mGraphView.setData(stats, type, connectedSocialNetworks);
        } else {
            fillResults(defaultPage, stats.results.getAccountsRealtimeFromResults());
        }
    }

    /**
     * No graph data is set here; when showGraphResults is true, showResults hides mResultsView and
     * fillResults returns without filling anything.
     */
    protected void loadPages(AccountsRealtime results) {

        final Page defaultPage = mSession.getDefaultPage();
        showResults();
        fillResults(defaultPage, results);
    }


    private void fillResults(Page defaultPage, AccountsRealtime results) {
        // Only fills while the list is visible, so a graph-mode caller leaves the blocks
        // untouched.
        if (mResultsView.getVisibility() == View.VISIBLE) {
            AnimatorSet animation = new AnimatorSet();

            // Every count-up animator that fillView and fillAllView add is collected here and
            // started as one set below.
            mAnimationSet = new ArrayList<Animator>();
            fillView(defaultPage.providersConnected.facebook || defaultPage.providersUserName.facebook != null,
                    results.facebook, mFacebookView, mFacebookTotal, mFacebookDelta, SocialNetworkType.FACEBOOK);

            fillView(defaultPage.providersConnected.twitter || defaultPage.providersUserName.twitter != null,
                    results.twitter, mTwitterView, mTwitterTotal, mTwitterDelta, SocialNetworkType.TWITTER);

            fillView(defaultPage.providersConnected.instagram || defaultPage.providersUserName.instagram != null,
                    results.instagram, mInstagramView, mInstagramTotal, mInstagramDelta, SocialNetworkType.INSTAGRAM);

            fillView(defaultPage.providersConnected.soundcloud || defaultPage.providersUserName.soundcloud != null,
                    results.soundCloud, mSoundcloudView, mSoundcloudTotal, mSoundcloudDelta, SocialNetworkType.SOUNDCLOUD);

            fillView(defaultPage.providersConnected.youtube || defaultPage.providersUserName.youtube != null,
                    results.youtube, mYoutubeView, mYoutubeTotal, mYoutubeDelta, SocialNetworkType.YOUTUBE);

            fillView(defaultPage.providersConnected.mixcloud || defaultPage.providersUserName.mixcloud != null,
                    results.mixcloud, mMixcloudView, mMixcloudTotal, mMixcloudDelta, SocialNetworkType.MIXCLOUD);

            // The combined block is filled after the six network blocks, from the same results
            // object.
            fillAllView(results, mAllTotal, mAllDelta);

            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.playTogether(mAnimationSet);

            // All collected animators share the same 500 ms duration and interpolator and start
            // together.
            animation.setDuration(500L);
            animation.start();

        }
    }


    /**
     * Uses the totals from the server when present, and otherwise sums the accounts. For example,
     * accounts of 120 (+3) and 80 (-10) give a total of 200 and a delta of -7, and -7 is animated
     * from 0.
     */
    private void fillAllView(AccountsRealtime results, final TextView allTotal, final TextView allDelta) {
        int followersCount = 0;
        int followersDelta = 0;
        if (results.totals != null) {
            followersCount = results.totals.followersCount;
            followersDelta = results.totals.followersCountDelta;
        } else {
            List<AccountRealtime> singleResults = results.getAccountsAsList();
            for (AccountRealtime singleResult : singleResults) {
                followersCount += singleResult.followersCount;
                followersDelta += singleResult.followersCountDelta;
            }
        }

        // The combined block is hidden whenever the total is 0, even if the delta is not 0.
        if (followersCount == 0) {
            mAllView.setVisibility(View.GONE);
        } else {
            mAllView.setVisibility(View.VISIBLE);
            allTotal.setText(mNumberFormatter.formatTotalNumber(followersCount));
            addDeltaViewAnimator(allDelta, followersDelta);
            // The click listener is only set when the graph is enabled; in that case a tap opens
            // the graph for every network.
            if (isGraphEnabled()) {
                mAllView.setBackgroundResource(R.drawable.stats_block_background);
                mAllView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openGraphActivity(SocialNetworkType.ALL);
                    }
                });
            }
        }
    }

    /**
     * A block that is not connected is hidden. A connected block with no result hides its total
     * and shows the delta as "0". A total of 0 is hidden, but its delta is still shown.
     */
    private void fillView(boolean isConnected, AccountRealtime result, LinearLayout singleView,
                          final TextView singleTotal, TextView singleDelta, final SocialNetworkType socialNetworkType) {
        if (!isConnected) {
            singleView.setVisibility(View.GONE);
        } else {
            singleView.setVisibility(View.VISIBLE);
            if (result != null) {
                if (result.followersCount == 0) {
                    singleTotal.setVisibility(View.GONE);
                } else {
                    singleTotal.setVisibility(View.VISIBLE);
                    singleTotal.setText(mNumberFormatter.formatTotalNumber(result.followersCount));
                }
                addDeltaViewAnimator(singleDelta, result.followersCountDelta);
            } else {
                singleTotal.setVisibility(View.GONE);
                // This literal "0" does not go through the NumberFormatter, unlike every other
                // delta.
                singleDelta.setText("0");
            }
            if (isGraphEnabled()) {
                singleView.setBackgroundResource(R.drawable.stats_block_background);
                singleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openGraphActivity(socialNetworkType);
                    }
                });
            }
        }
    }

    private void addDeltaViewAnimator(final TextView deltaView, final int followersCountDelta) {

        // Deltas from -4 to 4 are set directly. Larger ones, such as 12, count up from 0 to 12
        // when the set runs, so the text only changes once the animation starts.
        if (followersCountDelta < 5 && followersCountDelta > -5) {
            deltaView.setText(mNumberFormatter.formatDeltaNumber(followersCountDelta));
        } else {
            ValueAnimator animator = ValueAnimator.ofInt(0, followersCountDelta);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // ofInt yields Integer animated values, which is what makes this cast hold.
                    deltaView.setText(mNumberFormatter.formatDeltaNumber((Integer) valueAnimator.getAnimatedValue()));
                }
            });
            mAnimationSet.add(animator);
        }
    }


    private void addTotalViewAnimator(final TextView totalView, final int followersCount) {

        // Any count under 5, negatives included, is set directly; larger counts are animated from
        // 0.
        if (followersCount < 5) {
            totalView.setText(mNumberFormatter.formatTotalNumber(followersCount));
        } else {
            ValueAnimator animator = ValueAnimator.ofInt(0, followersCount);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    totalView.setText(mNumberFormatter.formatTotalNumber((Integer) valueAnimator.getAnimatedValue()));
                }
            });
            mAnimationSet.add(animator);
        }
    }


    /**
     * Clears the loading flag, then chooses the graph or the list with the same test loadStats
     * uses.
     */
    private void showResults() {
        isDataLoading = false;
        mEmptyView.setVisibility(View.GONE);
        if (!showGraphResults()) {
            mGraphView.setVisibility(View.GONE);
            mResultsView.setVisibility(View.VISIBLE);
        } else {
            mResultsView.setVisibility(View.GONE);
            mGraphView.setVisibility(View.VISIBLE);
        }
        // This call comes last and only hides the spinner, so the visibilities chosen above are
        // kept.
        setLoadingViewVisibility(false);
    }

    protected abstract void openGraphActivity(SocialNetworkType socialType);

    protected abstract void refreshForced();

    /**
     * The error itself is not inspected, so every failure shows the no-internet strings.
     */
    protected void handleError(RetrofitError error) {
        isDataLoading = false;
        // Once detached there is no activity to resolve the strings from, so the views are left as
        // they are.
        if (getActivity() != null) {
            setLoadingViewVisibility(false);
            mLoadingView.setVisibility(View.GONE);
            mResultsView.setVisibility(View.GONE);
            mGraphView.setVisibility(View.GONE);
            mNoDataTitle.setText(getString(R.string.stats_no_internet_1));
            mNoDataDesc.setText(getString(R.string.stats_no_internet_2));
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the flag and the spinner and shows the message in the empty view.
     */
    protected void handleError(String errorString) {
        // Unlike the other overload, this one does not hide the results or the graph; it relies on
        // loadData having hidden them when the spinner was shown.
        isDataLoading = false;
        setLoadingViewVisibility(false);
        mNoDataTitle.setText(errorString);
        mNoDataDesc.setText("");
        mEmptyView.setVisibility(View.VISIBLE);
    }
}
