/*
 * Drives the tutorial, Settings and connect screens as a user would: the tutorial pager through
 * synthesised touch events, and network buttons through clicks. Connect pages are built as
 * ConnectSocialActivity from the intent the caller started, and their result goes back through
 * receiveResult. A fixed screen size keeps the pixel sums in swipe and tapDot repeatable.
 * Connection state is read from button labels, where an empty label marks a connected network. It
 * is also read from the server's page records and from the recorded analytics events.
 */
package com.sollera.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.kissmetrics.sdk.KISSmetricsAPI;
import com.sollera.app.AppTest;
import com.sollera.app.R;
import com.sollera.stubs.Browser;
import com.sollera.stubs.Start;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tutorial, Settings and the connect page, from the launcher to the stand-in's connect pages. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ConnectNetworksTest extends AppTest {

    /** Five pages by swipe or dot tap; Skip on the middle pages, Done on the last; a swipe on past it or Done → main, tutorial off. */
    @Test
    public void tutorialPagesThenDone() throws Exception {
        TutorialActivity tutorial = startTutorial();
        // The first page shows neither Done nor Skip.
        assertEquals(View.GONE, tutorial.mDoneButton.getVisibility());
        swipe(tutorial, -1);
        assertEquals(1, tutorial.mViewPager.getCurrentItem());
        assertEquals(tutorial.getString(R.string.tutorial_skip), tutorial.mDoneButton.getText().toString());
        // Tapping the last dot jumps straight there and turns Skip into Done.
        tapDot(tutorial, 4);
        assertEquals(4, tutorial.mViewPager.getCurrentItem());
        assertEquals(tutorial.getString(R.string.tutorial_done), tutorial.mDoneButton.getText().toString());
        // Swiping back from the last page, or on from the first after it, only changes pages.
        swipe(tutorial, 1);
        assertEquals(3, tutorial.mViewPager.getCurrentItem());
        tapDot(tutorial, 4);
        tapDot(tutorial, 0);
        swipe(tutorial, -1);
        assertEquals(1, tutorial.mViewPager.getCurrentItem());
        // None of the swipes above started an activity, since none went past the last page.
        assertNull(next(tutorial));

        tapDot(tutorial, 4);
        // A swipe past the last page leaves the tutorial for main and turns showtutorial off.
        swipe(tutorial, -1);
        assertEquals(MainActivity.class.getName(), next(tutorial).getComponent().getClassName());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(tutorial).getBoolean("showtutorial", true));
        tutorial.mDoneButton.performClick();
        assertEquals(MainActivity.class.getName(), next(tutorial).getComponent().getClassName());
    }

    /** The last page shows the default page's networks; a connect reloads it; 99 tells of failure, cancel does nothing. */
    @Test
    public void tutorialLastPageConnects() throws Exception {
        TutorialActivity tutorial = startTutorial();
        tapDot(tutorial, 4);
        until(() -> tutorial.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        // Twitter and Instagram are already connected on the default page, so their buttons read
        // empty.
        assertEquals("[, , Connect, Connect]", labels(tutorial, R.id.connect_twitter, R.id.connect_instagram, R.id.connect_soundcloud, R.id.connect_youtube));
        Start.screenshot(tutorial, "tutorial-last");

        tutorial.findViewById(R.id.connect_soundcloud).performClick();
        connect(tutorial, 11, "soundcloud");
        until(() -> labels(tutorial, R.id.connect_soundcloud).equals("[]"));
        assertTrue(server.pages.get(11).networks.containsKey("soundcloud"));
        assertTrue(recorded("OnboardingSCconnected"));

        // Counts the API calls so far; neither a failed nor a cancelled connect may reload the
        // page.
        int pagesCalls = server.callsTo("api").size();
        tutorial.findViewById(R.id.connect_youtube).performClick();
        // Result code 99 is the connect page's failure code, and it shows the failure toast.
        shadowOf(tutorial).receiveResult(started(tutorial), 99, null);
        assertEquals(tutorial.getString(R.string.connect_failure), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        tutorial.findViewById(R.id.connect_youtube).performClick();
        // Cancelling here shows no toast, unlike in Settings.
        shadowOf(tutorial).receiveResult(started(tutorial), Activity.RESULT_CANCELED, null);
        settle();
        assertNull(ShadowToast.getLatestToast());
        assertEquals(pagesCalls, server.callsTo("api").size());
        assertEquals("[Connect]", labels(tutorial, R.id.connect_youtube));
    }

    /** Settings from the drawer shows the page and its networks; Facebook re-authorises, others connect; results reload. */
    @Test
    public void settingsConnectsNetworks() throws Exception {
        // Page 12 becomes the default page; the assertion below finds all five of its networks
        // unconnected.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("default_page", 12).commit();
        MainActivity main = startMain();
        main.findViewById(R.id.page_settings).performClick();
        SettingsActivity settings = follow(main, SettingsActivity.class);
        until(() -> settings.mContent.getVisibility() == View.VISIBLE && ((ImageView) settings.findViewById(R.id.page_image)).getDrawable() != null);
        assertEquals("Northside Sessions", settings.mPageTitle.getText().toString());
        int[] buttons = {R.id.connect_facebook, R.id.connect_twitter, R.id.connect_instagram, R.id.connect_soundcloud, R.id.connect_youtube};
        assertEquals("[Connect, Connect, Connect, Connect, Connect]", labels(settings, buttons));

        settings.mTwitter.performClick();
        connect(settings, 12, "twitter");
        until(() -> labels(settings, buttons).equals("[Connect, , Connect, Connect, Connect]"));
        assertTrue(recorded("MenuTWconnected"));
        Start.screenshot(settings, "settings");

        settings.mFacebook.performClick();
        // Facebook opens no connect page: Settings starts LoginActivity with force_reauth, and the
        // login's result is handed back as a device would.
        Intent reauth = started(settings);
        assertTrue(reauth.getBooleanExtra("force_reauth", false));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, reauth).setup().get();
        facebookSignsIn(login);
        until(login::isFinishing);
        shadowOf(settings).receiveResult(reauth, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        until(() -> labels(settings, buttons).equals("[, , Connect, Connect, Connect]"));

        // In Settings both the failure code and a cancel show the failure toast.
        for (int result : new int[]{99, Activity.RESULT_CANCELED}) {
            ShadowToast.reset();
            settings.mInstagram.performClick();
            shadowOf(settings).receiveResult(started(settings), result, null);
            assertEquals(settings.getString(R.string.connect_failure), ShadowToast.getTextOfLatestToast());
        }
    }

    /** The connect page's _success URL returns RESULT_OK with the type and page, _failure returns 99, others load. */
    @Test
    public void connectPageResults() throws Exception {
        // With the token set to expired, the connect URL carries it, and the page ends at
        // _failure, finishing with 99 and connecting nothing.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("jgmtoken", "expired").commit();
        ConnectSocialActivity failed = connectPage(2, 12);
        assertEquals("http://localhost:18080/connect/soundcloud?access_token=expired&page_id=12", shadowOf(failed.mWebView).getLastLoadedUrl());
        assertTrue(Browser.load(failed.mWebView).endsWith("/connections/soundcloud_failure"));
        assertTrue(failed.isFinishing());
        assertEquals(99, shadowOf(failed).getResultCode());
        assertFalse(server.pages.get(12).networks.containsKey("soundcloud"));

        signedInAs(1);
        ConnectSocialActivity connected = connectPage(3, 12);
        String elsewhere = "http://localhost:18080/oauth/youtube/authorize";
        // Other URLs are not intercepted: the activity stays open and loads them.
        shadowOf(connected.mWebView).getWebViewClient().shouldOverrideUrlLoading(connected.mWebView, elsewhere);
        assertFalse(connected.isFinishing());
        assertEquals(elsewhere, shadowOf(connected.mWebView).getLastLoadedUrl());
        shadowOf(connected.mWebView).getWebViewClient().shouldOverrideUrlLoading(connected.mWebView, "http://localhost:18080/connections/youtube_success");
        assertEquals(Activity.RESULT_OK, shadowOf(connected).getResultCode());
        // The defaults of -1 make these fail if the extras are missing.
        assertEquals(3, shadowOf(connected).getResultIntent().getIntExtra("social_type", -1));
        assertEquals(12, shadowOf(connected).getResultIntent().getIntExtra("page_id", -1));
    }

    /**
     * Builds the connect page straight from its extras, with no caller.
     */
    private ConnectSocialActivity connectPage(int type, int page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConnectSocialActivity.class)
                .putExtra("social_type", type).putExtra("page_id", page);
        return Robolectric.buildActivity(ConnectSocialActivity.class, intent).setup().get();
    }

    private TutorialActivity startTutorial() throws Exception {
        signedInAs(1);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("showtutorial", true).commit();
        // The preference is set before start so that launching leads to the tutorial.
        return follow(start(), TutorialActivity.class);
    }

    /** Opens the connect page the caller started, plays the browser on it and hands the caller the result. */
    private void connect(Activity caller, int page, String network) throws Exception {
        Intent intent = started(caller);
        ConnectSocialActivity connect = Robolectric.buildActivity(ConnectSocialActivity.class, intent).setup().get();
        // The connect URL must carry the session's authorisation header as access_token, plus the
        // page id.
        assertTrue(shadowOf(connect.mWebView).getLastLoadedUrl().endsWith("/connect/" + network + "?access_token="
                + connect.mSession.getAuthorisationHeader() + "&page_id=" + page));
        Browser.load(connect.mWebView);
        // Once the page has been loaded through to its result URL, the activity must have
        // finished.
        assertTrue(connect.isFinishing());
        // The result is delivered against the intent the caller started, so it matches that
        // request.
        shadowOf(caller).receiveResult(intent, shadowOf(connect).getResultCode(), shadowOf(connect).getResultIntent());
    }

    private static boolean recorded(String event) {
        for (KISSmetricsAPI.Record r : KISSmetricsAPI.records()) if (r.event.equals(event)) return true;
        return false;
    }

    /**
     * Reads each button's text in order; an empty string stands for a connected network.
     */
    private static String labels(Activity activity, int... ids) {
        List<String> labels = new ArrayList<>();
        for (int id : ids) labels.add(((TextView) activity.findViewById(id)).getText().toString());
        return labels.toString();
    }

    /** A quick swipe across the pages: to the left (direction -1) or to the right (1). */
    private static void swipe(TutorialActivity tutorial, int direction) throws Exception {
        View v = tutorial.mViewPager;
        long t = SystemClock.uptimeMillis();
        // The finger starts near the edge it moves away from and travels 15% of the width per
        // move: on a pager 720 px wide, a left swipe starts at 648 and ends at 108 after five
        // moves.
        float y = v.getHeight() / 2f, x = v.getWidth() * (direction < 0 ? 0.9f : 0.1f), step = direction * v.getWidth() * 0.15f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + i * step, y, 0));
        }
        // The lift comes 120 ms after the touch, at the last move's position.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + 5 * step, y, 0));
        // The pager only settles on its page once its scroll has run, which no frame loop does
        // here.
        scrolled(tutorial);
    }

    private static void tapDot(TutorialActivity tutorial, int dot) throws Exception {
        View picker = tutorial.mPicker;
        int size = picker.getHeight();
        // The picker's height is taken as the size of each of five dots, centred across its width:
        // for a 720 px picker with 40 px dots the row starts at 260, so dot 4 is tapped at 440.
        float x = (picker.getWidth() - size * 5) / 2f + size * dot + size / 2f;
        long t = SystemClock.uptimeMillis();
        // Only a down event is sent; the tests rely on the picker reacting to it alone.
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, size / 2f, 0));
        scrolled(tutorial);
    }

    /** Runs the pager's scroll animation to its end, as the frames drawn on a device would. */
    private static void scrolled(TutorialActivity tutorial) throws Exception {
        ViewPager pager = tutorial.mViewPager;
        // Each computeScroll call advances the scroller; the wait ends once the pager sits exactly
        // on its current page.
        until(() -> {
            pager.computeScroll();
            return pager.getScrollX() == pager.getCurrentItem() * pager.getWidth();
        });
    }
}
