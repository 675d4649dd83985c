/*
 * Checks which lifecycle events the app reports, as read back from the records the KISSmetrics SDK
 * keeps. The events helper lists their names in recording order, and focusCount counts the
 * AppOnFocus entries among them. The idle helper advances the main looper's clock by two seconds
 * so delayed work runs. That delay decides whether a later screen start counts as coming to the
 * front.
 */
package com.sollera.app.service;

import android.os.Looper;

import com.kissmetrics.sdk.KISSmetricsAPI;
import com.sollera.app.AppTest;
import com.sollera.app.R;
import com.sollera.app.ui.MainActivity;
import com.sollera.app.ui.SettingsActivity;
import com.sollera.app.ui.TermsOfUseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LifecycleReporterTest extends AppTest {

    /** The app's events reach the KISSmetrics stand-in; AppOnFocus once for the launch, not per screen. */
    @Test
    public void eventsRecordedFromTheStart() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.page_settings).performClick();
        follow(main, SettingsActivity.class);
        List<String> events = events();
        assertTrue(events.toString(), events.contains("ScheduledView"));
        // First and last index match only if AppOnFocus appears once; index 0 makes it the first
        // event, ahead of the settings screen's.
        assertEquals(events.indexOf("AppOnFocus"), events.lastIndexOf("AppOnFocus"));
        assertEquals(0, events.indexOf("AppOnFocus"));
    }

    /** AppOnFocus is recorded when a screen starts after every screen has been stopped a second, not on a quick return. */
    @Test
    public void appOnFocusOnlyOnComingToTheFront() {
        ActivityController<TermsOfUseActivity> first = Robolectric.buildActivity(TermsOfUseActivity.class).setup();
        ActivityController<TermsOfUseActivity> second = Robolectric.buildActivity(TermsOfUseActivity.class).setup();
        // Stopping the first screen while the second is still started must not count as leaving
        // the app.
        first.pause().stop();
        idle();
        second.pause().stop();
        // Restarting without idling in between is a quick return, so no new AppOnFocus is
        // recorded.
        second.restart().resume();
        idle();
        first.restart().resume();
        // Only the launch of the first screen has been counted so far.
        assertEquals(1, focusCount());
        first.pause().stop();
        second.pause().stop();
        idle();
        // Both screens were stopped and two seconds passed, so this start counts again.
        second.restart().resume();
        assertEquals(2, focusCount());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static int focusCount() {
        int n = 0;
        for (String e : events()) if (e.equals("AppOnFocus")) n++;
        return n;
    }

    private static List<String> events() {
        List<String> events = new ArrayList<>();
        for (KISSmetricsAPI.Record r : KISSmetricsAPI.records()) events.add(r.event);
        return events;
    }
}
