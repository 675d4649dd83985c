package com.sollera.app.service.impl;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;

import com.sollera.app.AppTest;
import com.sollera.app.R;
import com.sollera.app.ui.MainActivity;
import com.sollera.stubs.StandInState;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class CachedApiOverHttpTest extends AppTest {

    /** X2 from the start: reads come from cache while fresh (public config's cache_time, in ms), 500s and dropped connections are retried. */
    @Test
    public void readsFromCacheAndRetriesOverHttp() throws Exception {
        server.cacheTime = 3000;
        MainActivity main = startMain();
        until(() -> postsCalls().equals("[200]") && main.findViewById(R.id.post_content) != null);
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(main);
        broadcasts.sendBroadcast(new Intent("com.sollera.app.POSTS_REFRESH"));
        settle();
        assertEquals("[200]", postsCalls());
        Thread.sleep(3000);
        broadcasts.sendBroadcast(new Intent("com.sollera.app.POSTS_REFRESH"));
        until(() -> postsCalls().equals("[200, 200]"));
        settle();

        server.apiServerErrors = 2;
        pullUntil(main, "[200, 200, 500, 500, 200]");
        server.apiDropped = 3;
        pullUntil(main, "[200, 200, 500, 500, 200, 0, 0, 0, 200]");
    }

    private String postsCalls() {
        List<Integer> statuses = new ArrayList<>();
        for (StandInState.Call c : server.callsTo("api")) if (c.path.equals("/v1/pages/11/posts")) statuses.add(c.status);
        return statuses.toString();
    }

    private void pullUntil(MainActivity main, String calls) throws Exception {
        pull(main);
        until(() -> postsCalls().equals(calls));
        settle();
        assertNotNull(main.findViewById(R.id.post_content));
    }

    private static void pull(MainActivity main) {
        View v = (View) main.findViewById(R.id.posts_list_view).getParent();
        float x = v.getWidth() / 2f, step = 40 * v.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 4; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, 10 + i * step, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, 10 + 4 * step, 0));
    }
}
