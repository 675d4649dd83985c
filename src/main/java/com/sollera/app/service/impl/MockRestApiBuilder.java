package com.sollera.app.service.impl;

import android.app.Application;
import android.content.Context;

import com.sollera.app.R;
import com.sollera.app.service.ApiErrorsHandler;
import com.sollera.app.service.CacheService;
import com.sollera.app.service.SolleRaApi;
import com.sollera.app.service.SolleRaApiBuilder;
import com.sollera.app.service.SessionDataProvider;

import javax.inject.Inject;

import retrofit.MockRestAdapter;
import retrofit.RestAdapter;

/**
 * Mirrors RestApiBuilder, but the api behind CachedApi is MockSolleRaApi served through retrofit's
 * MockRestAdapter.
 */
public class MockRestApiBuilder implements SolleRaApiBuilder {
    private SolleRaApi mCurrentApi;
    private SolleRaApi mCachedApi;

    private Context mContext;
    private CacheService mCacheService;
    private ApiErrorsHandler mErrorsHandler;
    private SessionDataProvider mSession;

    @Inject
    public MockRestApiBuilder(Application app, CacheService cacheService, ApiErrorsHandler errorsHandler, SessionDataProvider session) {
        mContext = app;
        mCacheService = cacheService;
        mErrorsHandler = errorsHandler;
        mSession = session;
    }

    private SolleRaApi getPrivateApi() {
        if (mCurrentApi == null) {
            // The staging URL is always picked here. It only sets the endpoint of the RestAdapter
            // that MockRestAdapter wraps.
            boolean useStaging = true;
            String apiUrl = useStaging ?
                    mContext.getResources().getString(R.string.staging_api_url) :
                    mContext.getResources().getString(R.string.api_url);

            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setEndpoint(apiUrl)
                    .build();

            // Calls reach MockSolleRaApi after a 10 ms delay with 0% simulated errors, so every
            // call gets the canned data.
            MockRestAdapter mockRestAdapter = MockRestAdapter.from(restAdapter);

            // Optionally set a response delay in ms.
            mockRestAdapter.setDelay(10);

            // Optionally set an error variance percentage.
            mockRestAdapter.setErrorPercentage(0);

            // Built once and reused until clearApi resets it.
            mCurrentApi = mockRestAdapter.create(SolleRaApi.class, new MockSolleRaApi());
        }
        return mCurrentApi;
    }

    @Override
    public SolleRaApi getApi() {
        if (mCachedApi == null) {
            // Once built, the CachedApi is kept and returned on every later call.
            mCachedApi = new CachedApi(mContext, getPrivateApi(), mCacheService, mErrorsHandler, mSession);
        }
        return mCachedApi;
    }

    @Override
    public void clearApi() {
        // Drops the mock instance and its wrapper, so the next getApi call builds both anew.
        mCachedApi = null;
        mCurrentApi = null;
    }

}
