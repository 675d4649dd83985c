/*
 * Shows the stats dashboard for one date range and one social network type, with newInstance
 * packing the arguments and loadParams reading them back. loadParams also builds the cache key
 * from the default page id and both dates. refreshForced rebuilds that key, removes the cached
 * entry and reloads. loadStats asks the API for the range asynchronously; its callback does
 * nothing if the hosting activity is gone or finishing. Otherwise it passes the result and stored
 * network type to the base class, or on failure hands the error to handleError and records error
 * data to analytics.
 */
package com.sollera.app.ui;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.sollera.app.R;
import com.sollera.app.model.SocialNetworkType;
import com.sollera.app.model.Stats;
import com.sollera.app.util.KISSHelper;
import com.kissmetrics.sdk.KISSmetricsAPI;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * A simple {@link StatsAbstractFragment} subclass. Manage the full stats
 * dashboard for selected date.
 */
public class StatsDateFragment extends StatsAbstractFragment {

	// the fragment initialization parameters
	private String mStartDate;
	private String mEndDate;
	/**
	 * Read from the FORCE_GRAPH argument; when true, showGraphResults returns true whatever the
	 * base class decides.
	 */
	private boolean mForceGraph;
	/**
	 * Stays ALL until loadParams reads the social_type argument.
	 */
	private SocialNetworkType mSocialNetworkType = SocialNetworkType.ALL;
	/**
	 * Filled from the SHOW_GRAPH argument, which newInstance takes from enableGraph, and returned
	 * by showGraphInLandscape.
	 */
	private boolean mShowLandscapeGraph = false;
	
	// cache key specs
    private String mCacheKey;
	
	public StatsDateFragment() {
		super();
		// The instance is not retained, so after a configuration change its state has to come back
		// from the arguments bundle.
		setRetainInstance(false);
	}
	
	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 * 
	 * @param startDate
     *        the start date of the stats (format: "yyyy-MM-dd")
	 * @param endDate 
     *        the end date of the stats (format: "yyyy-MM-dd")
     * @param enableGraph
     *        this stats section support graph
     * @param forceGraph
     * 		  force graph only display
     * @param socialNetwork
     * 		  social network type to display
	 * @return A new instance of fragment {@link StatsDateFragment}
	 */
	public static StatsDateFragment newInstance(String startDate, String endDate, boolean enableGraph, boolean forceGraph, SocialNetworkType socialNetwork) {
		StatsDateFragment fragment = new StatsDateFragment();
		Bundle args = new Bundle();
        args.putString("start_date", startDate);
		args.putString("end_date", endDate);
		args.putBoolean("com.sollera.app.SHOW_GRAPH", enableGraph);
		args.putBoolean("com.sollera.app.FORCE_GRAPH", forceGraph);
		// The network type travels as its int form and is restored with SocialNetworkType.fromInt
		// in loadParams, so these keys must match the ones read there.
		args.putInt("social_type", socialNetwork.toInt());
		fragment.setArguments(args);
		return fragment;
	}

    @Override
    protected void loadParams(Bundle arguments) {
        mStartDate = arguments.getString("start_date");
        mEndDate = arguments.getString("end_date");
        mShowLandscapeGraph = arguments.getBoolean("com.sollera.app.SHOW_GRAPH", false);
        mSocialNetworkType = SocialNetworkType.fromInt(arguments.getInt("social_type"));
        // Needs mCacheService and mSession to be ready; combining the page id with both dates
        // gives each page and range pair its own cache entry.
        mCacheKey = mCacheService.buildKey("stats_key", Integer.toString(mSession.getDefaultPageId()), mStartDate, mEndDate);
        mForceGraph = arguments.getBoolean("com.sollera.app.FORCE_GRAPH", false);
    }

    @Override
    protected boolean showGraphInLandscape() {
        return mShowLandscapeGraph;
    }

    @Override
    protected boolean showGraphResults() {
        // Graph results show when forced or whenever the base class would show them anyway.
        return mForceGraph || super.showGraphResults();
    }

    @Override
    protected void loadStats() {
		mApiBuilder.getApi().getStats(mSession.getDefaultPageId(), mStartDate,
				mEndDate, new Callback<Stats>() {
					@Override
					public void success(Stats stats, Response response) {
						// The request is asynchronous, so by the time it returns the fragment may
						// be detached or its activity finishing, and touching views or resources
						// then could fail.
						if (getActivity() == null || getActivity().isFinishing())
							return;
						// Passing the stored type lets the base class show the figures for that
						// one network, or for ALL.
						loadStats(stats, mSocialNetworkType);
                        setHelpMessage();
					}

					@Override
					public void failure(RetrofitError error) {
						if (getActivity() == null || getActivity().isFinishing())
							return;
						handleError(error);
                        // Network errors carry no response body, so error data is only recorded
                        // for responses that came back from the server.
                        if(!error.isNetworkError()) {
                            String errorStr = "";
                            // If the body is missing or is not a JSON object, the exception is
                            // swallowed and an empty string is recorded instead.
                            try {
                                JsonElement body = (JsonElement) error.getBodyAs(JsonElement.class);
                                errorStr = body.getAsJsonObject().toString();
                            } catch (Exception e) {
                            }
                            KISSmetricsAPI.sharedAPI().record("ErrorData", KISSHelper.getParams("ErrorPageData", errorStr));
                        }
					}
				});
	}

    private void setHelpMessage() {
        // The graph hint replaces the last-collected text only when the base class reports graphs
        // as enabled.
        if(isGraphEnabled()) {
            mLastCollectedView.setText(getString(R.string.stats_graph_hint));
        }
    }

    @Override
    protected void refreshForced() {
        // The key is rebuilt from the current default page id before removal, so the entry removed
        // matches the page that will be reloaded.
        mCacheKey = mCacheService.buildKey("stats_key", Integer.toString(mSession.getDefaultPageId()), mStartDate, mEndDate);
        mCacheService.remove(mCacheKey);
        setLoadingViewVisibility(true);
        loadStats();
    }

    @Override
    protected void openGraphActivity(SocialNetworkType socialType) {
        // The graph activity gets the same date range plus the chosen network, and opens on that
        // network's page.
        Intent intent = StatsGraphActivity.createOpeningIntent(getActivity(), mStartDate, mEndDate, socialType);
        startActivity(intent);
    }
}
