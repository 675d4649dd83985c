/*
 * Serves recent blog posts cache-first. getRecentPosts looks in CacheService under a key built
 * from the post count and answers from the cache on a hit. On a miss it builds a Retrofit
 * WordpressApi for the blog endpoint and fetches the posts. Network results pass through
 * SimpleCachingCallback, which stores the body under the same key before handing it on, so a later
 * call with the same count can be served locally.
 */
package com.sollera.app.service.impl;

import android.app.Application;

import com.sollera.app.R;
import com.sollera.app.model.WordpressBlogResponse;
import com.sollera.app.service.CacheService;
import com.sollera.app.service.WordpressApi;
import com.sollera.app.service.WordpressApiExecutor;

import javax.inject.Inject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class WordpressRestApi implements WordpressApiExecutor {

    /** Default cache time */
    private static final long BLOG_CACHE_TIME = 60 * 60 * 1000;
    private CacheService mCacheService;
    private Application mApp;

    @Inject
    public WordpressRestApi(Application app, CacheService cacheService) {
        mApp = app;
        mCacheService = cacheService;
    }

    public WordpressApi getApi(String endpoint) {
        // A fresh RestAdapter is built on every call, with request logging switched off.
        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(endpoint)
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .build();

        return restAdapter.create(WordpressApi.class);
    }

    @Override
    public void getRecentPosts(int count, Callback<WordpressBlogResponse> callback) {
        // The count is part of the key, so requests for 5 and 10 posts are cached as separate
        // entries.
        String cacheKey = mCacheService.buildKey("recent_posts", Integer.toString(count));

        WordpressBlogResponse cacheEntry = mCacheService.get(cacheKey, BLOG_CACHE_TIME);

        if (cacheEntry != null) {
            // A cache hit answers at once with a null Response, so callers must not rely on the
            // response object.
            callback.success(cacheEntry, null);
        }
        else {
            getApi(mApp.getString(R.string.blog_url)).getRecentPosts(count,
                    new SimpleCachingCallback<WordpressBlogResponse>(cacheKey, callback));
        }
    }

    /**
     * Wraps a {@link Callback} to store the response under the given key.
     */
    private class SimpleCachingCallback<T> implements Callback<T> {

        private final Callback<T> mWrappedCallback;
        private final String mKey;

        public SimpleCachingCallback(String key, Callback<T> wrappedCallback) {
            this.mWrappedCallback = wrappedCallback;
            this.mKey = key;
        }

        public String getCacheKey() {
            return mKey;
        }

        @Override
        public void success(T t, Response response) {
            // The body is stored before it is forwarded, so the entry already exists when the
            // caller's success code runs.
            mCacheService.put(mKey, t);

            mWrappedCallback.success(t, response);
        }

        @Override
        public void failure(RetrofitError error) {
            // Failures are not cached, so the next call with the same count goes to the network
            // again.
            mWrappedCallback.failure(error);
        }
    }
}
