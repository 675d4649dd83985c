/*
 * Checks, from app launch, that the posts list is read from cache until the server's configured
 * cache time has passed. The postsCalls helper lists the status of each request to page 11's posts
 * path. So "[200]" means exactly one request has reached the server.
 */
package com.sollera.app.service.impl;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.sollera.app.AppTest;
import com.sollera.app.R;
import com.sollera.app.ui.MainActivity;
import com.sollera.stubs.StandInState;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class CachedApiOverHttpTest extends AppTest {

    /** From the start: reads come from cache while fresh (public config's cache_time, in ms); CachedApiTest has the retries. */
    @Test
    public void readsFromCacheWhileFresh() throws Exception {
        server.cacheTime = 3000;
        MainActivity main = startMain();
        until(() -> postsCalls().equals("[200]") && main.findViewById(R.id.post_content) != null);
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(main);
        broadcasts.sendBroadcast(new Intent("com.sollera.app.POSTS_REFRESH"));
        // After settle the refresh has been handled without a new request, because the first
        // answer is younger than 3000 ms.
        settle();
        assertEquals("[200]", postsCalls());
        // Waits out the full 3000 ms cache time so the next refresh finds the entry expired and
        // asks the server again.
        Thread.sleep(3000);
        broadcasts.sendBroadcast(new Intent("com.sollera.app.POSTS_REFRESH"));
        until(() -> postsCalls().equals("[200, 200]"));
    }

    private String postsCalls() {
        List<Integer> statuses = new ArrayList<>();
        for (StandInState.Call c : server.callsTo("api")) if (c.path.equals("/v1/pages/11/posts")) statuses.add(c.status);
        return statuses.toString();
    }
}
