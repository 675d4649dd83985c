/*
 * Robolectric tests of the Stats tab: page 0 with the latest figures, pages 1 to 3 covering ranges
 * of 1, 7 and 30 days, the per-network graph screen, landscape layout and switching pages.
 * openStats signs in user 1, skips the tutorial and opens the tab; page and view then reach each
 * child fragment by the tag FragmentPagerAdapter gives it. Expected figures are computed from the
 * server's follower counts for page 11 through count, while calls lists the requests the server
 * saw as method, path and status. A test can therefore check both what was asked and what was
 * shown, and mMain keeps the controller so the activity can be recreated.
 */
package com.sollera.app.ui;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sollera.app.AppTest;
import com.sollera.app.R;
import com.sollera.app.control.StatsGraph;
import com.sollera.app.service.impl.DefaultNumberFormatter;
import com.sollera.stubs.StandInState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StatsTest extends AppTest {
    /**
     * The server's today ends every range, so a device time zone cannot shift the expected dates.
     */
    private static final LocalDate TODAY = StandInState.today();
    /**
     * Same order as the first three rows of BLOCKS; row 3 of BLOCKS is the All block, which has no
     * network here.
     */
    private static final String[] NETWORKS = {"facebook", "twitter", "instagram"};
    /**
     * Each row holds a block's container, its total text and its delta text.
     */
    private static final int[][] BLOCKS = {{R.id.facebook_stats, R.id.facebook_total, R.id.facebook_delta},
            {R.id.twitter_stats, R.id.twitter_total, R.id.twitter_delta},
            {R.id.instagram_stats, R.id.instagram_total, R.id.instagram_delta}, {R.id.all_stats, R.id.all_total, R.id.all_delta}};
    private ActivityController<MainActivity> mMain;

    /** Registered user 1 from the launcher to the main screen, on the Stats tab with every page loaded. */
    private void openStats() throws Exception {
        signedInAs(1);
        // Stored before the activity is built, so the tutorial is already off when the screen
        // starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("showtutorial", false).commit();
        // The main screen is built from the intent the launcher screen starts, as in a real
        // launch.
        mMain = Robolectric.buildActivity(MainActivity.class, started(start())).setup().visible();
        ((ViewPager) mMain.get().findViewById(R.id.viewpager)).setCurrentItem(1);
        // Tests read pages up to index 3, so the wait is on the last of them existing and showing
        // results.
        until(() -> page(3) != null && view(3, R.id.results).getVisibility() == View.VISIBLE);
    }

    private Fragment page(int i) {
        // The Stats fragment is found by the adapter's tag for position 1; its pages live in its
        // child fragment manager under the same scheme with R.id.viewpager, so the inner pager
        // shares that id.
        Fragment stats = mMain.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":1");
        return stats.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + i);
    }

    private View view(int page, int id) {
        return page(page).getView().findViewById(id);
    }

    private void shows(int page, int id, String expected) throws Exception {
        // When the wait gives up, assertEquals reads again so the failure shows expected and
        // actual text.
        try {
            until(() -> expected.equals(((TextView) view(page, id)).getText().toString()));
        } catch (AssertionError e) {
            assertEquals(expected, ((TextView) view(page, id)).getText().toString());
        }
    }

    private int count(String network, LocalDate day) {
        // Page 11's follower count for the network on that day, from the server state the app also
        // reads.
        return server.followers(11, network, day);
    }

    /** Each connected network's followers today and their change since the base day, then All. */
    private void showsBlocks(int page, LocalDate base) throws Exception {
        // The app's own formatter produces the expected text, so the checks do not depend on its
        // number format.
        DefaultNumberFormatter format = new DefaultNumberFormatter(RuntimeEnvironment.getApplication());
        int total = 0, delta = 0;
        for (int n = 0; n <= 3; n++) {
            // For networks 0 to 2, now is today's count and change its difference from base; at n
            // == 3 the sums so far form the All block. Example: 100, 50 and 20 today against 90,
            // 45 and 20 at base give All 170 and a change of 15.
            int now = n < 3 ? count(NETWORKS[n], TODAY) : total, change = n < 3 ? now - count(NETWORKS[n], base) : delta;
            assertEquals(View.VISIBLE, view(page, BLOCKS[n][0]).getVisibility());
            shows(page, BLOCKS[n][1], format.formatTotalNumber(now));
            shows(page, BLOCKS[n][2], format.formatDeltaNumber(change));
            total += now;
            delta += change;
        }
        // Networks the page has not connected keep their blocks hidden.
        for (int id : new int[]{R.id.soundcloud_stats, R.id.youtube_stats, R.id.mixcloud_stats}) {
            assertEquals(View.GONE, view(page, id).getVisibility());
        }
    }

    private List<String> calls(String path) {
        List<String> list = new ArrayList<>();
        // Matching by prefix means /stats also catches /stats/latest and /stats/today; the status
        // is kept so 202 can be told from 200.
        for (StandInState.Call c : server.callsTo("api")) if (c.path.startsWith(path)) list.add(c.method + " " + c.path + " " + c.status);
        return list;
    }

    /** A finger drags down from the top of the view. */
    private static void pull(View v) {
        long t = SystemClock.uptimeMillis();
        // Y moves from 10 to 500 px, far enough to trigger the pull refresh; unlike the posts-list
        // pull it is not scaled by density and every event shares one time.
        int[][] moves = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 500}, {MotionEvent.ACTION_UP, 500}};
        for (int[] m : moves) v.dispatchTouchEvent(MotionEvent.obtain(t, t, m[0], v.getWidth() / 2f, m[1], 0));
    }

    private static void idle(long millis) {
        // Advances the main looper's clock and runs the tasks due within it, so delayed retries
        // can be stepped one by one.
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    @Test
    public void todayShowsLatestAndPullPollsToday() throws Exception {
        openStats();
        // Opening the tab loads the latest figures once.
        assertEquals(1, calls("/v1/pages/11/stats/latest").size());
        // Page 0 compares today with yesterday.
        showsBlocks(0, TODAY.minusDays(1));
        assertTrue(((TextView) view(0, R.id.last_time_textview)).getText().toString().startsWith("Last collected at "));

        // Pulled while today's counts are still being collected: asked again every 3 s.
        server.setFollowers(11, "facebook", TODAY, count("facebook", TODAY) + 40);
        // The next two today requests answer 202, still collecting, before one answers 200.
        server.todayNotReady = 2;
        pull(view(0, R.id.ptr_layout));
        until(() -> calls("/v1/pages/11/stats/today").size() == 1);
        settle();
        // 2.5 s is short of the 3 s retry delay, so no second request may have gone out yet.
        idle(2500);
        assertEquals(1, calls("/v1/pages/11/stats/today").size());
        until(() -> calls("/v1/pages/11/stats/today").size() == 3);
        // Stripping method and path leaves only the statuses, in order.
        assertEquals("[202, 202, 200]", calls("/v1/pages/11/stats/today").toString().replaceAll("GET \\S+ ", ""));
        showsBlocks(0, TODAY.minusDays(1));

        // Never ready: after nine answers it falls back to the latest stats.
        server.todayNotReady = 100;
        pull(view(0, R.id.ptr_layout));
        // Requests 4 to 12 are the nine answers; after each the clock moves 3 s so the next retry
        // comes due.
        for (int i = 4; i <= 12; i++) {
            final int n = i;
            until(() -> calls("/v1/pages/11/stats/today").size() == n);
            settle();
            idle(3000);
        }
        // After the ninth 202 the page asks for the latest figures instead and no thirteenth today
        // request follows.
        until(() -> calls("/v1/pages/11/stats/latest").size() == 2);
        assertEquals(12, calls("/v1/pages/11/stats/today").size());
        showsBlocks(0, TODAY.minusDays(1));
    }

    /** Latest figures not ready three times running: the error is shown, not an empty page. */
    @Test
    public void latestNeverReadyShowsError() throws Exception {
        openStats();
        // The next three latest requests answer 202.
        server.latestNotReady = 3;
        for (int i = 2; i <= 4; i++) {
            final int n = i;
            // One broadcast per attempt, so the test decides when each latest request is made.
            LocalBroadcastManager.getInstance(mMain.get()).sendBroadcast(new Intent("com.sollera.app.REFRESH_DATA"));
            until(() -> calls("/v1/pages/11/stats/latest").size() == n);
            settle();
        }
        // The 200 comes from opening the tab, the three 202s from the broadcasts.
        assertEquals("[200, 202, 202, 202]", calls("/v1/pages/11/stats/latest").toString().replaceAll("GET \\S+ ", ""));
        until(() -> view(0, R.id.error_layout).getVisibility() == View.VISIBLE);
        assertEquals(mMain.get().getString(R.string.error_cant_load_stats), ((TextView) view(0, R.id.no_data_title)).getText().toString());
    }

    @Test
    public void rangesShowTotalsAndRangeDeltas() throws Exception {
        // A device whose date is ahead of the server's (UTC) most of the day: the ranges still end on the server's today.
        TimeZone device = TimeZone.getDefault();
        // Kiritimati is UTC+14, so the device's date is ahead of UTC for most of the day.
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));
        try {
            openStats();
            int[] days = {0, 1, 7, 30};
            for (int p = 1; p <= 3; p++) {
                LocalDate start = TODAY.minusDays(days[p]);
                // LocalDate.toString gives yyyy-MM-dd, the form the range request uses.
                assertEquals(1, calls("/v1/pages/11/stats?start_date=" + start + "&end_date=" + TODAY).size());
                // Deltas compare with the day before the range starts, so the 1-day range starting
                // yesterday compares with the day before.
                showsBlocks(p, start.minusDays(1));
            }
        } finally {
            // Restored in finally, so later tests get the JVM's own zone even if an assertion
            // fails.
            TimeZone.setDefault(device);
        }
    }

    /** A canvas that keeps what the view draws on it: texts, rectangles and paths. */
    private static class Drawn extends Canvas {
        final List<String> texts = new ArrayList<>();
        final List<RectF> rects = new ArrayList<>();
        /**
         * Runs parallel to rects: the paint colour of the rectangle at the same index.
         */
        final List<Integer> colors = new ArrayList<>();
        /**
         * Only counted, since the checks need just the number of paths.
         */
        int paths;

        Drawn(View v) {
            // Drawing in the constructor makes each Drawn a snapshot of the view at that moment;
            // the overrides record calls and paint nothing.
            v.draw(this);
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
        }

        @Override
        public void drawRect(RectF rect, Paint paint) {
            rects.add(rect);
            colors.add(paint.getColor());
        }

        @Override
        public void drawPath(Path path, Paint paint) {
            paths++;
        }

        /** Bars drawn in the network's colour. */
        List<RectF> bars(View v, int color) {
            List<RectF> list = new ArrayList<>();
            // The resource colour is resolved to ARGB so it compares with the paint's colour.
            for (int i = 0; i < rects.size(); i++) if (colors.get(i) == v.getResources().getColor(color)) list.add(rects.get(i));
            return list;
        }
    }

    @Test
    public void graphScreenPagesPerNetworkAndBarPopup() throws Exception {
        openStats();
        // Clicking a network block opens the graph screen.
        view(2, R.id.facebook_stats).performClick();
        StatsGraphActivity graphs = follow(mMain.get(), StatsGraphActivity.class);
        ViewPager pager = (ViewPager) graphs.findViewById(R.id.viewpager);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) titles.add(pager.getAdapter().getPageTitle(i).toString());
        assertEquals("[Facebook, Twitter, Instagram, All]", titles.toString());
        // The pager opens on the Facebook page.
        assertEquals(0, pager.getCurrentItem());
        Fragment facebook = graphs.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0");
        StatsGraph graph = (StatsGraph) facebook.getView().findViewById(R.id.graph);
        until(() -> graph.getVisibility() == View.VISIBLE && graph.getHeight() > 0);

        // One bar per day from a week ago, as tall as that day's new followers; the total line.
        LocalDate start = TODAY.minusDays(7);
        Drawn canvas = new Drawn(graph);
        List<RectF> bars = canvas.bars(graph, R.color.text_color_facebook);
        // Seven bars, one for each day from a week ago to yesterday.
        assertEquals(7, bars.size());
        int top = 0;
        // Finds the day with most new followers, its count minus the previous day's; the strict >
        // keeps the earliest of equal days.
        for (int i = 0; i < 7; i++) if (count("facebook", start.plusDays(i)) - count("facebook", start.plusDays(i - 1)) > count("facebook", start.plusDays(top)) - count("facebook", start.plusDays(top - 1))) top = i;
        int topNew = count("facebook", start.plusDays(top)) - count("facebook", start.plusDays(top - 1));
        // Pixels per follower come from the tallest bar and are used to check every other bar.
        float perFollower = bars.get(top).height() / topNew;
        List<String> dates = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            int n = count("facebook", start.plusDays(i)) - count("facebook", start.plusDays(i - 1));
            // A loss is drawn as tall as an equal gain, with 1 px for rounding; if the top day has
            // 40 new in 200 px, a day with -10 must be 50 px.
            assertEquals(Math.abs(n) * perFollower, bars.get(i).height(), 1);
            dates.add(start.plusDays(i).format(DateTimeFormatter.ofPattern("MMM dd")));
        }
        // The single path is the total line.
        assertEquals(1, canvas.paths);
        List<String> texts = canvas.texts;
        assertTrue(texts.toString(), texts.containsAll(dates));
        // Both scales: new followers from 0, totals up to today's.
        assertTrue(texts.toString(), texts.contains("0") && texts.contains("" + count("facebook", TODAY)));

        // Tapping the tallest bar shows its day and count.
        RectF bar = bars.get(top);
        long t = SystemClock.uptimeMillis();
        // A down and up at the bar's centre 50 ms apart act as a tap.
        graph.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.centerX(), bar.centerY(), 0));
        graph.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, bar.centerX(), bar.centerY(), 0));
        // A fresh Drawn redraws after the tap, so its texts include the popup.
        texts = new Drawn(graph).texts;
        assertTrue(texts.toString(), texts.contains(start.plusDays(top).format(DateTimeFormatter.ofPattern("EEEE MMMM dd yyyy"))));
        assertTrue(texts.toString(), texts.contains(topNew + " new on Facebook"));
    }

    @Test
    public void landscapeShowsGraphOnRangePages() throws Exception {
        openStats();
        // +land is added to the current qualifiers and recreate rebuilds the activity under them.
        RuntimeEnvironment.setQualifiers("+land");
        mMain.recreate();
        until(() -> page(3) != null && view(3, R.id.graph).getVisibility() == View.VISIBLE);
        for (int p = 0; p <= 3; p++) {
            // In landscape, pages 2 and 3 swap the figures for a graph; pages 0 and 1 keep them.
            assertEquals(p >= 2 ? View.GONE : View.VISIBLE, view(p, R.id.results).getVisibility());
            assertEquals(p >= 2 ? View.VISIBLE : View.GONE, view(p, R.id.graph).getVisibility());
        }
        // The 30-day graph stacks every connected network, one bar a day.
        View graph = view(3, R.id.graph);
        until(() -> graph.getHeight() > 0);
        Drawn canvas = new Drawn(graph);
        for (int color : new int[]{R.color.text_color_facebook, R.color.text_color_twitter, R.color.text_color_instagram}) {
            // Each network gets 30 bars, one per day of the range.
            assertEquals(30, canvas.bars(graph, color).size());
        }
    }

    @Test
    public void pageChangeRefreshesEveryStatsPage() throws Exception {
        openStats();
        ListView pages = (ListView) mMain.get().findViewById(R.id.pages_list_view);
        pages.performItemClick(pages.getChildAt(1), 1, pages.getItemIdAtPosition(1));
        // The prefix catches the requests of all four pages, one of which is for the latest
        // figures.
        until(() -> calls("/v1/pages/12/stats").size() == 4);
        assertEquals(1, calls("/v1/pages/12/stats/latest").size());
        // Page 12 has no network connected and no counts: no blocks on any stats page.
        for (int p = 0; p <= 3; p++) {
            final int n = p;
            // The Facebook block was visible for page 11, so each page is awaited until it has
            // reloaded for page 12.
            until(() -> view(n, R.id.results).getVisibility() == View.VISIBLE && view(n, R.id.facebook_stats).getVisibility() == View.GONE);
            assertEquals(View.GONE, view(p, R.id.all_stats).getVisibility());
        }
    }
}
