package com.sollera.app.service.impl;

import android.app.Application;
import android.preference.PreferenceManager;

import com.sollera.app.AppTest;
import com.sollera.app.service.ApiErrorsHandler;
import com.sollera.app.service.SolleRaApi;
import com.sollera.stubs.StandInState;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** CachedApi as RestApiBuilder builds it, over HTTP to the stand-in, with its cache and an errors handler that notes what it hears. */
public class CachedApiTest extends AppTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final MemoryCacheService mCache = new MemoryCacheService(mApp);
    private final List<String> mHeard = new ArrayList<>();
    private SolleRaApi mApi;
    private DefaultSessionDataProvider mSession;

    @Before
    public void buildApi() {
        signedInAs(1);
        ApiErrorsHandler handler = (ApiErrorsHandler) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{ApiErrorsHandler.class},
                (p, m, a) -> mHeard.add(m.getName() + (a == null ? "" : Arrays.toString(a))));
        mSession = new DefaultSessionDataProvider(PreferenceManager.getDefaultSharedPreferences(mApp), mCache);
        mApi = new RestApiBuilder(mApp, mSession, mCache, handler).getApi();
    }

    /** Makes the call; returns the statuses the server gave for the path since, and what was heard. */
    private String run(String path, Consumer<Callback<Object>> call) throws Exception {
        int before = statuses(path).size();
        mHeard.clear();
        call.accept(new Callback<Object>() {
            public void success(Object o, Response r) {
                mHeard.add("success " + (r == null ? "cached" : r.getStatus()));
            }

            public void failure(RetrofitError e) {
                mHeard.add("failure " + (e.isNetworkError() ? "network" : e.getResponse().getStatus()));
            }
        });
        until(() -> mHeard.toString().matches(".*(success|failure).*"));
        return statuses(path).subList(before, statuses(path).size()) + " " + mHeard;
    }

    private List<Integer> statuses(String path) {
        List<Integer> list = new ArrayList<>();
        for (StandInState.Call c : server.callsTo("api")) if (c.path.startsWith(path)) list.add(c.status);
        return list;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void today(Callback cb) {
        mApi.getTodayStats(11, cb);
    }

    @Test
    public void retriesNetworkErrorsAndServerErrors() throws Exception {
        String path = "/v1/pages/11/stats/today";
        server.apiDropped = 3;
        assertEquals("[0, 0, 0, 200] [internetConnectivityChanged[true], success 200]", run(path, this::today));
        // The HTTP client may itself retry a dropped connection once: at least four tries, then it gives up.
        server.apiDropped = 20;
        String r = run(path, this::today);
        assertTrue(r, r.matches("\\[0, 0, 0, 0.*\\] \\[internetConnectivityChanged\\[false\\], failure network\\]"));
        server.apiDropped = 0;
        server.apiServerErrors = 2;
        assertEquals("[500, 500, 200] [internetConnectivityChanged[true], success 200]", run(path, this::today));
        server.apiServerErrors = 3;
        assertEquals("[500, 500, 500] [failure 500]", run(path, this::today));
        // Other errors are not retried; a 401 is reported as a lost session.
        assertEquals("[404] [failure 404]", run("/v1/pages/99", cb -> mApi.getLatestStats(99, (Callback) cb)));
        PreferenceManager.getDefaultSharedPreferences(mApp).edit().putString("jgmtoken", "revoked").commit();
        assertEquals("[401] [authorisationError, failure 401]", run(path, this::today));
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void statsServedFromCacheUnderTheKeysTheFragmentsUse() throws Exception {
        String start = StandInState.today().minusDays(7).toString(), end = StandInState.today().toString();
        Consumer<Callback<Object>> week = cb -> mApi.getStats(11, start, end, (Callback) cb);
        assertEquals("[200] [internetConnectivityChanged[true], success 200]", run("/v1/pages/11/stats?", week));
        assertEquals("[] [success cached]", run("/v1/pages/11/stats?", week));
        assertEquals("[200] [internetConnectivityChanged[true], success 200]", run("/v1/pages/11/stats/latest", cb -> mApi.getLatestStats(11, (Callback) cb)));

        // The keys StatsDateFragment and StatsTodayFragment build: the range entry, the time "last collected" shows.
        String range = mCache.buildKey("stats_key", "11", start, end), latest = mCache.buildKey("stats_latest_key", "11");
        assertEquals("stats_key&11&" + start + "&" + end, range);
        assertNotNull(mCache.get(range, 60000));
        assertTrue(mCache.getCachedTime(latest) > 0);
        assertEquals(0, mCache.getCachedTime("stats_latest_key&12"));
        // Expired: older than the allowed age.
        assertNull(mCache.get(latest, 0));

        // A page change drops every range, not the latest figures; today's are never cached.
        mCache.removeAll("stats_key");
        assertEquals("[200] [internetConnectivityChanged[true], success 200]", run("/v1/pages/11/stats?", week));
        assertEquals("[] [success cached]", run("/v1/pages/11/stats/latest", cb -> mApi.getLatestStats(11, (Callback) cb)));
        // The latest figures age with the session's cache time; the ranges are kept for a day.
        mSession.setDefaultCacheTime(0);
        assertEquals("[200] [internetConnectivityChanged[true], success 200]", run("/v1/pages/11/stats/latest", cb -> mApi.getLatestStats(11, (Callback) cb)));
        assertEquals("[] [success cached]", run("/v1/pages/11/stats?", week));
        assertEquals("[200] [internetConnectivityChanged[true], success 200]", run("/v1/pages/11/stats/today", this::today));
        assertEquals("[200] [internetConnectivityChanged[true], success 200]", run("/v1/pages/11/stats/today", this::today));
    }
}
