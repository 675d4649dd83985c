/*
 * Each public method wraps the caller's callback, stores in the wrapper the call that reaches the
 * real api, and then either runs that call at once or passes the wrapper to runCachedCall. Keeping
 * the call in the wrapper lets failure post it again on a main-looper Handler with the same
 * wrapper, so retry counters build up across attempts. CachingCallback also writes every
 * successful result into the cache under its key before passing it on. A cache hit skips the
 * network and the connectivity notice, and the caller receives a null Response.
 */
package com.sollera.app.service.impl;

import android.content.Context;
import android.os.Handler;

import com.sollera.app.model.AccountsRealtime;
import com.sollera.app.model.ConfigResponse;
import com.sollera.app.model.ConnectFacebookToken;
import com.sollera.app.model.DeleteResponse;
import com.sollera.app.model.ExchangeFacebookToken;
import com.sollera.app.model.Page;
import com.sollera.app.model.Pages;
import com.sollera.app.model.Post;
import com.sollera.app.model.PostUpdate;
import com.sollera.app.model.PostUpdateWithImage;
import com.sollera.app.model.PostsResponse;
import com.sollera.app.model.PublicConfig;
import com.sollera.app.model.RegisterFacebookToken;
import com.sollera.app.model.Stats;
import com.sollera.app.model.SuccessResponse;
import com.sollera.app.model.Token;
import com.sollera.app.model.UserResponse;
import com.sollera.app.service.ApiErrorsHandler;
import com.sollera.app.service.CacheService;
import com.sollera.app.service.SolleRaApi;
import com.sollera.app.service.SessionDataProvider;

import java.util.concurrent.atomic.AtomicInteger;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * Wraps a SolleRaApi. Read calls are served from CacheService when an entry is fresh enough; every
 * wrapped call retries network errors and 500 responses and reports connectivity and 401 errors to
 * ApiErrorsHandler.
 */
public class CachedApi implements SolleRaApi {

  /**
   * One day in milliseconds: 24*60*60*1000 = 86,400,000, which fits in int arithmetic; only
   * getStats uses it.
   */
  private static final long STATS_CACHE_TIME = 24 * 60 * 60 * 1000;
  /**
   * Used only to obtain the main looper.
   */
  private final Context mContext;
  private final CacheService mCacheService;
  private final SessionDataProvider mSession;
  /**
   * The real endpoint that every wrapped call finally reaches.
   */
  private final SolleRaApi mApi;
  /**
   * Bound to the main looper, so delayed retries run on the main thread whatever thread reported
   * the failure.
   */
  private Handler mHandler;

  public CachedApi(Context context, SolleRaApi api,
                   CacheService cacheService, ApiErrorsHandler handler,
                   SessionDataProvider session) {
    mContext = context;
    mSession = session;
    mApi = api;
    mCacheService = cacheService;
    mErrorsHandler = handler;
    mHandler = new Handler(mContext.getMainLooper());
  }

  /**
   * Falls back to the session's default maximum age.
   */
  private <T> void runCachedCall(CachingCallback<T> cb) {
    runCachedCall(cb, mSession.getDefaultCacheTime());
  }

  /**
   * A null from the cache, whether absent or too old, falls through to the network; the api call
   * must already be set or run() would throw. A hit calls the caller directly on the current
   * thread.
   */
  private <T> void runCachedCall(CachingCallback<T> cb, long cacheTime) {
    T cached = mCacheService.get(cb.getCacheKey(), cacheTime);
    if (cached != null) {
      cb.getWrappedCallback().success(cached, null);
    } else {
      cb.getApiCall().run();
    }
  }
  /**
   * Assigned in the constructor; every wrapper sends connectivity and 401 events here.
   */
  private ApiErrorsHandler mErrorsHandler;

  @Override
  public void exchangeFbToken(@Body final ExchangeFacebookToken fbToken, Callback<Token> cb) {
    // false stops a 401 here from triggering authorisationError; the caller still gets the
    // failure. register and connectFbToken do the same.
    final ErrorsReportingCallback<Token> callback = new ErrorsReportingCallback<>(cb, false);
    // The call captures this same wrapper, so a retry reuses the body and the retry counters.
    callback.setApiCall(new ApiCall() {
      @Override
      public void run() {
        mApi.exchangeFbToken(fbToken, callback);
      }
    });
    callback.getApiCall().run();
  }

  @Override
  public void connectFbToken(@Body final ConnectFacebookToken fbToken, Callback<SuccessResponse> cb) {
    final ErrorsReportingCallback<SuccessResponse> callback = new ErrorsReportingCallback<>(cb, false);
    callback.setApiCall(new ApiCall() {
      @Override
      public void run() {
        mApi.connectFbToken(fbToken, callback);
      }
    });
    callback.getApiCall().run();
  }

  @Override
  public void register(@Body final RegisterFacebookToken fbToken, Callback<Token> cb) {
    final ErrorsReportingCallback<Token> callback = new ErrorsReportingCallback<>(cb, false);
    callback.setApiCall(new ApiCall() {
      @Override
      public void run() {
        mApi.register(fbToken, callback);
      }
    });
    callback.getApiCall().run();
  }

  @Override
  public void getMe(Callback<UserResponse> cb) {
    // Fixed key, not separated by user, so one cached entry serves every call.
    final CachingCallback<UserResponse> callback =
        new CachingCallback<>("me_key", cb);
    callback.setApiCall(new ApiCall() {
      @Override
      public void run() {
        mApi.getMe(callback);
      }
    });
    runCachedCall(callback);
  }

  @Override
  public void getPublicConfig(Callback<PublicConfig> cb) {
    final CachingCallback<PublicConfig> callback =
        new CachingCallback<>("public_config_key", cb);
    callback.setApiCall(new ApiCall() {
      @Override
      public void run() {
        mApi.getPublicConfig(callback);
      }
    });
    runCachedCall(callback);
  }

  @Override
  public void getConfig(Callback<ConfigResponse> cb) {
    // Config and page lists also use fixed keys, one entry each.
    final CachingCallback<ConfigResponse> callback =
        new CachingCallback<>("config_key", cb);
    callback.setApiCall(new ApiCall() {
      @Override
      public void run() {
        mApi.getConfig(callback);
      }
    });
    runCachedCall(callback);
  }

  @Override
  public void getPages(Callback<Pages> cb) {
    final CachingCallback<Pages> callback =
        new CachingCallback<>("pages_key", cb);
    callback.setApiCall(new ApiCall() {
      @Override
      public void run() {
        mApi.getPages(callback);
      }
    });
    runCachedCall(callback);
  }

  @Override
  public void getPage(@Path("pageId") int pageId, Callback<Page> cb) {
    // Passed straight through: no caching, retries or error reporting.
    mApi.getPage(pageId, cb);
  }

  @Override
  public void getPosts(@Path("pageId") final int pageId, Callback<PostsResponse> cb) {
    // The key combines the prefix and page id, so each page caches its own posts.
    String key = mCacheService.buildKey("posts_key", Integer.toString(pageId));
    final CachingCallback<PostsResponse> callback =
        new CachingCallback<>(key, cb);
    callback.setApiCall(new ApiCall() {
      @Override
      public void run() {
        mApi.getPosts(pageId, callback);
      }
    });
    runCachedCall(callback);
  }

  @Override
  public void insertPost(@Path("pageId") final int pageId, @Body final PostUpdateWithImage post, Callback<Post> cb) {
    // Writes are never cached; the one-argument constructor does report 401s.
    final ErrorsReportingCallback<Post> callback =
        new ErrorsReportingCallback<>(cb);
    callback.setApiCall(new ApiCall() {
      @Override
      public void run() {
        mApi.insertPost(pageId, post, callback);
      }
    });
    callback.getApiCall().run();
  }

  @Override
  public void updatePost(@Path("pageId") final int pageId, @Path("postId") final int postId, @Body final PostUpdate post, Callback<Post> cb) {
    final ErrorsReportingCallback<Post> callback =
        new ErrorsReportingCallback<>(cb);
    callback.setApiCall(new ApiCall() {
      @Override
      public void run() {
        mApi.updatePost(pageId, postId, post, callback);
      }
    });
    callback.getApiCall().run();
  }

  @Override
  public void updatePost(@Path("pageId") final int pageId, @Path("postId") final int postId, @Body final PostUpdateWithImage post, Callback<Post> cb) {
    final ErrorsReportingCallback<Post> callback =
        new ErrorsReportingCallback<>(cb);
    callback.setApiCall(new ApiCall() {
      @Override
      public void run() {
        mApi.updatePost(pageId, postId, post, callback);
      }
    });
    callback.getApiCall().run();
  }

  @Override
  public void deletePost(@Path("pageId") final int pageId, @Path("postId") final int postId, Callback<DeleteResponse> cb) {
    final ErrorsReportingCallback<DeleteResponse> callback =
        new ErrorsReportingCallback<>(cb);
    callback.setApiCall(new ApiCall() {
      @Override
      public void run() {
        mApi.deletePost(pageId, postId, callback);
      }
    });
    callback.getApiCall().run();
  }

  @Override
  public void getStats(@Path("pageId") final int pageId, @Query("start_date") final String startDate, @Query("end_date") final String endDate, Callback<Stats> cb) {
    // Both dates are in the key, so each page and range is a separate entry, kept up to a day
    // instead of the session default.
    String key = mCacheService.buildKey("stats_key", Integer.toString(pageId), startDate, endDate);
    final CachingCallback<Stats> callback =
      new CachingCallback<>(key, cb);
    callback.setApiCall(new ApiCall() {
      @Override
      public void run() {
        mApi.getStats(pageId, startDate, endDate, callback);
      }
    });
    runCachedCall(callback, STATS_CACHE_TIME);
  }

  @Override
  public void getLatestStats(@Path("pageId") final int pageId, Callback<AccountsRealtime> cb) {
    String key = mCacheService.buildKey("stats_latest_key", Integer.toString(pageId));
    final CachingCallback<AccountsRealtime> callback =
        new CachingCallback<>(key, cb);
    callback.setApiCall(new ApiCall() {
      @Override
      public void run() {
        mApi.getLatestStats(pageId, callback);
      }
    });
    // The latest figures change during the day, so they keep the session default.
    runCachedCall(callback);
  }

  @Override
  public void getTodayStats(@Path("pageId") final int pageId, Callback<AccountsRealtime> cb) {
    // Uncached, unlike getLatestStats, so every call goes to the server.
    final ErrorsReportingCallback<AccountsRealtime> callback =
        new ErrorsReportingCallback<>(cb);
    callback.setApiCall(new ApiCall() {
      @Override
      public void run() {
        mApi.getTodayStats(pageId, callback);
      }
    });
    callback.getApiCall().run();
  }

  @Override
  public void checkFacebook(@Query("page_id") final int pageId, Callback<SuccessResponse> cb) {
    // Results are cached per page with the session default age; a cached answer is returned
    // without a server check.
    String key = mCacheService.buildKey("check_fb_key", Integer.toString(pageId));
    final CachingCallback<SuccessResponse> callback =
        new CachingCallback<>(key, cb);
    callback.setApiCall(new ApiCall() {
      @Override
      public void run() {
        mApi.checkFacebook(pageId, callback);
      }
    });
    runCachedCall(callback);
  }

  @Override
  public void checkTwitter(@Query("page_id") final int pageId, Callback<SuccessResponse> cb) {
    // Same pattern as checkFacebook under its own key prefix.
    String key = mCacheService.buildKey("check_twitter_key", Integer.toString(pageId));
    final CachingCallback<SuccessResponse> callback =
        new CachingCallback<>(key, cb);
    callback.setApiCall(new ApiCall() {
      @Override
      public void run() {
        mApi.checkTwitter(pageId, callback);
      }
    });
    runCachedCall(callback);
  }

  /**
   * A re-runnable request kept in the wrapper so failure can repeat it.
   */
  private interface ApiCall {
    void run();
  }

  /**
   * Adds a cache key; retry and error handling come from the parent.
   */
  private class CachingCallback<T> extends ErrorsReportingCallback<T> {
    private final String mKey;

    public CachingCallback(String key, Callback<T> wrappedCallback) {
      super(wrappedCallback);
      mKey = key;
    }

    public String getCacheKey() {
      return mKey;
    }

    @Override
    public void success(T t, Response response) {
      // Only successes are cached; a failure leaves any older entry in place.
      mCacheService.put(mKey, t);
      super.success(t, response);
    }
  }

  /**
   * Sits between the real api and the caller: retries network failures and 500s, reports
   * connectivity and 401s, then forwards the outcome.
   */
  private class ErrorsReportingCallback<T> implements Callback<T> {
    private final Callback<T> mWrappedCallback;
    private ApiCall mRetryCallback;
    private boolean mReportAuthErrors = true;
    /**
     * Counters belong to the wrapper, not the attempt; getAndIncrement compares the old value, so
     * network failures 1 to 3 retry and the 4th is reported, while 500 failures 1 and 2 retry and
     * the 3rd is reported. The two counts are independent.
     */
    final AtomicInteger retry = new AtomicInteger(0);
    final AtomicInteger internetRetry = new AtomicInteger(0);

    final int RETRY_500_COUNT = 2;
    final int RETRY_INTERNET_COUNT = 3;

    /**
     * Reports 401s; used by the write calls, getTodayStats and CachingCallback.
     */
    public ErrorsReportingCallback(Callback<T> wrappedCallback) {
      this(wrappedCallback, true);
    }

    /**
     * Constructor describing whether or not authorisation errors should be reported.
     * This is useful for calls during session start.
     */
    public ErrorsReportingCallback(Callback<T> wrappedCallback, boolean reportAuthErrors) {
      mWrappedCallback = wrappedCallback;
      mReportAuthErrors = reportAuthErrors;
    }

    /**
     * Must be set before the first run; runCachedCall and both retry paths call it.
     */
    public void setApiCall(ApiCall cb) {
      mRetryCallback = cb;
    }

    public ApiCall getApiCall() {
      return mRetryCallback;
    }

    public Callback<T> getWrappedCallback() {
      return mWrappedCallback;
    }

    @Override
    public void success(T t, Response response) {
      // Every success, including one after retries, reports connectivity as restored.
      mErrorsHandler.internetConnectivityChanged(true);

      mWrappedCallback.success(t, response);
    }

    @Override
    public void failure(RetrofitError error) {
      // A null error skips all checks and is forwarded unchanged.
      if (error != null) {
        if (error.isNetworkError()) {

          if (internetRetry.getAndIncrement() < RETRY_INTERNET_COUNT) {
            if (mRetryCallback != null) {
              // Half-second pause before a network retry.
              mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                  mRetryCallback.run();
                }
              }, 500);
            }
            return;
          }

          // Connectivity is reported lost only once network retries run out, then the caller gets
          // the error.
          mErrorsHandler.internetConnectivityChanged(false);

        } else {

          if (error.getResponse() != null) {
            // A 401 is reported when enabled and, not being 500, still reaches the caller's
            // failure.
            if (error.getResponse().getStatus() == 401 && mReportAuthErrors) {
              mErrorsHandler.authorisationError();
            }
          }

          if (error.getResponse() != null) {
            // Only 500 retries; other statuses such as 404 or 503, and non-network errors without
            // a response, go straight to the caller.
            if (error.getResponse().getStatus() == 500) {

              if (retry.getAndIncrement() < RETRY_500_COUNT) {
                if (mRetryCallback != null) {
                  // One-second pause before a 500 retry.
                  mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                      mRetryCallback.run();
                    }
                  }, 1000);
                }
                return;
              }
            }
          }
        }
      }

      // Reached for null errors, exhausted retries and every status that is not retried.
      mWrappedCallback.failure(error);
    }
  }
}
