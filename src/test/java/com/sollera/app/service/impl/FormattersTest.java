/*
 * Checks the number and date formatters against a Robolectric application context. The number test
 * gives fixed examples for each format method. The date test sets the default time zone to Tokyo
 * and 24-hour time, then restores the zone afterwards. Results that wrongly depend on the device
 * zone would therefore show up here.
 */
package com.sollera.app.service.impl;

import com.sollera.app.model.Post;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FormattersTest {

    @Test
    public void numbersForTotalsDeltasAndGraphScales() {
        DefaultNumberFormatter f = new DefaultNumberFormatter(RuntimeEnvironment.getApplication());
        assertEquals("0 followers", f.formatTotalNumber(0));
        assertEquals("948 followers", f.formatTotalNumber(948));
        // Totals keep three significant digits with k or m: 1279 becomes 1.28k, 12345 becomes
        // 12.3k and 123456 becomes 123k; a round 2000 gives 2.0k.
        assertEquals("1.28k followers", f.formatTotalNumber(1279));
        assertEquals("2.0k followers", f.formatTotalNumber(2000));
        assertEquals("12.3k followers", f.formatTotalNumber(12345));
        assertEquals("123k followers", f.formatTotalNumber(123456));
        assertEquals("1.23m followers", f.formatTotalNumber(1234567));

        // Deltas below a thousand in size print as plain integers with their sign; -1500 turns
        // into -1.50k.
        assertEquals("0", f.formatDeltaNumber(0));
        assertEquals("5", f.formatDeltaNumber(5));
        assertEquals("-3", f.formatDeltaNumber(-3));
        assertEquals("-999", f.formatDeltaNumber(-999));
        assertEquals("1.0k", f.formatDeltaNumber(1000));
        assertEquals("-1.50k", f.formatDeltaNumber(-1500));

        assertEquals("0", f.formatGraphScaleNumber(0));
        // 0.2 * 3 is 0.6000000000000001 in double arithmetic, and must still print as 0.6.
        assertEquals("0.6", f.formatGraphScaleNumber(0.2 * 3));
        assertEquals("2.5", f.formatGraphScaleNumber(2.5));
        assertEquals("-30", f.formatGraphScaleNumber(-30));
        assertEquals("1250", f.formatGraphScaleNumber(1250));
        // 9999 prints in full while 14000 gets a k; trailing zeros are dropped, as in 14k, 12m and
        // -12.5k.
        assertEquals("9999", f.formatGraphScaleNumber(9999));
        assertEquals("14k", f.formatGraphScaleNumber(14000));
        assertEquals("14.42k", f.formatGraphScaleNumber(14423));
        assertEquals("-12.5k", f.formatGraphScaleNumber(-12500));
        assertEquals("12m", f.formatGraphScaleNumber(12000000));
    }

    @Test
    public void statsAndPublishDatesInTheirZones() {
        ShadowSettings.set24HourTimeFormat(true);
        // A device far from both UTC and the posts' zones.
        TimeZone device = TimeZone.getDefault();
        // TimeZone.setDefault is JVM-wide, so the finally restores the device zone for later
        // tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            datesOnDevice(new TimezoneTimeFormatter(RuntimeEnvironment.getApplication()));
        } finally {
            TimeZone.setDefault(device);
        }
    }

    private void datesOnDevice(TimezoneTimeFormatter t) {

        // Stats dates are calendar days: the graph labels them as they are.
        Calendar day = t.parseStatsDate("2015-03-29");
        // Had the day been parsed as UTC midnight, Tokyo (nine hours ahead) would show 09:00; the
        // calendar must hold midnight of the local day.
        assertEquals("2015-03-29 00:00", new DateTime(day).toString("yyyy-MM-dd HH:mm"));
        assertEquals("Mar 29", new DateTime(day).toString("MMM dd"));

        // Publish times are UTC, shown in the post's zone (with its summer time).
        assertEquals("Fri Mar 27, 21:44", t.formatDateWithTimezone("2015-03-27T20:44:00Z", "Europe/Stockholm"));
        // Stockholm is one hour ahead of UTC in the March case and two in July; New York, four
        // hours behind, moves an early-morning UTC time to the previous evening.
        assertEquals("Wed Jul 01, 22:44", t.formatDateWithTimezone("2015-07-01T20:44:00Z", "Europe/Stockholm"));
        assertEquals("Tue Jun 30, 22:00", t.formatDateWithTimezone("2015-07-01T02:00:00Z", "America/New_York"));
        Post post = new Post();
        post.publishAt = "2015-07-01T20:44:00Z";
        post.timezoneName = "Nowhere/Unknown";
        // An unknown zone name leaves the time as UTC, 20:44.
        assertEquals("Wed Jul 01, 20:44", t.formatScheduledPostDate(post));

        // The schedule picker's calendar (device zone) goes back to the same UTC time.
        Calendar local = t.parseDateWithTimezone("2015-07-01T20:44:00Z", Calendar.getInstance().getTimeZone().getID());
        // Parsing in the device zone and formatting back gives the same UTC string, so the
        // picker's round trip loses nothing.
        assertEquals("2015-07-01T20:44:00Z", t.formatPublishAtDate(local));
        // A post in another zone: the picker shows its local time and writes back the same UTC time.
        Calendar stockholm = t.parseDateWithTimezone("2015-07-01T20:44:00Z", "Europe/Stockholm");
        // The Stockholm calendar shows local 22:44 but writes back 20:44Z.
        assertEquals("22:44", t.formatTime(stockholm));
        assertEquals("2015-07-01T20:44:00Z", t.formatPublishAtDate(stockholm));
        assertEquals("Wed Jul 01, 22:44", t.formatDateWithTimezone("2015-07-01T20:44:00Z", "Europe/Stockholm"));
    }
}
