/*
 * Lazily builds the Retrofit SolleRaApi and the CachedApi wrapper around it, and keeps both until
 * clearApi drops them. getApi builds the wrapper on first use, and through getPrivateApi it also
 * builds the proxy that the wrapper holds. The endpoint is picked from the session's staging flag
 * at the moment of building. The request interceptor, by contrast, reads the token on every
 * request.
 */
package com.sollera.app.service.impl;

import android.app.Application;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sollera.app.R;
import com.sollera.app.service.ApiErrorsHandler;
import com.sollera.app.service.CacheService;
import com.sollera.app.service.SolleRaApi;
import com.sollera.app.service.SolleRaApiBuilder;
import com.sollera.app.service.SessionDataProvider;

import javax.inject.Inject;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

/**
 * Builds the Retrofit SolleRaApi and wraps it in CachedApi, which is the only object handed out.
 */
public class RestApiBuilder implements SolleRaApiBuilder {
    private SolleRaApi mCurrentApi;
    private SolleRaApi mCachedApi;

    private SessionDataProvider mSessionData;
    private CacheService mCacheService;
    private ApiErrorsHandler mErrorsHandler;
    private Context mContext;

    @Inject
    public RestApiBuilder(Application app, SessionDataProvider sessionData, CacheService cacheService, ApiErrorsHandler errorsHandler) {
        mContext = app;
        mSessionData = sessionData;
        mCacheService = cacheService;
        mErrorsHandler = errorsHandler;
    }

    @Override
    public SolleRaApi getApi() {
        if(mCachedApi == null) {
            mCachedApi = new CachedApi(mContext, getPrivateApi(), mCacheService, mErrorsHandler, mSessionData);
        }
        return mCachedApi;
    }

    @Override
    public void clearApi() {
        // Both are dropped, so the next getApi builds for the endpoint chosen then.
        mCachedApi = null;
        mCurrentApi = null;
    }

    /**
     * Note!!! do not use it anywhere else than CachedApi!!!
     * @return real Api object
     */
    public SolleRaApi getPrivateApi() {
        if (mCurrentApi == null) {
            // The flag is read only while building, so a changed flag takes effect after clearApi.
            boolean useStaging = mSessionData.useStagingApi();
            String apiUrl = useStaging ?
                    mContext.getResources().getString(R.string.staging_api_url) :
                    mContext.getResources().getString(R.string.api_url);

            // serializeNulls writes null fields as JSON null instead of leaving them out.
            Gson gson = new GsonBuilder().serializeNulls().create();

            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setEndpoint(apiUrl)
                    .setRequestInterceptor(new RequestInterceptor() {
                        @Override
                        public void intercept(RequestFacade request) {
                            // This runs on every request, so a token obtained after the adapter is
                            // built is still sent without a rebuild.
                            String providerToken = mSessionData.getAuthorisationHeader();
                            if(providerToken.length() > 0) {
                                // A token abc123 becomes the header "Authorization: Bearer
                                // abc123"; an empty token sends no header.
                                request.addHeader("Authorization", "Bearer " + providerToken);
                            }
                        }
                    })
                    .setConverter(new GsonConverter(gson))
                    .setLogLevel(RestAdapter.LogLevel.NONE)
                    .build();
            // create returns a proxy that turns each SolleRaApi method into an HTTP call against
            // apiUrl.
            mCurrentApi = restAdapter.create(SolleRaApi.class);
        }
        return mCurrentApi;

    }
}
