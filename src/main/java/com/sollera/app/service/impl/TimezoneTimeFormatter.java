package com.sollera.app.service.impl;

import android.app.Application;
import android.content.Context;

import com.sollera.app.model.Post;
import com.sollera.app.model.PostUpdate;
import com.sollera.app.service.TimeFormatter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.inject.Inject;

/**
 * Parses server timestamps and formats them for display, shifting times by a named time zone's
 * offset.
 */
public class TimezoneTimeFormatter implements TimeFormatter {

    private final SimpleDateFormat mSdfOutput;
    private final SimpleDateFormat mSdfInput;
    private final SimpleDateFormat mStatsDateInput;
    private final DateFormat mTimef;
    private final DateFormat mDatef;

    Context mContext;

    @Inject
    public TimezoneTimeFormatter(Application app) {
        mContext = app;
        // The UK locale keeps day and month names in English, for example "Thu Mar 27". Time and
        // date formats follow the device settings.
        mSdfOutput = new SimpleDateFormat("EEE MMM dd", Locale.UK);
        mTimef = android.text.format.DateFormat.getTimeFormat(mContext);
        mDatef = android.text.format.DateFormat.getDateFormat(mContext);

        // 'Z' is matched as a literal, so the text is read in the device's default time zone.
        mSdfInput = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

        // Stats dates carry no time, so they parse to midnight in the default zone.
        mStatsDateInput = new SimpleDateFormat("yyyy-MM-dd");
    }

    @Override
    public String formatScheduledPostDate(Post post) {
        return formatDateWithTimezone(post.publishAt, post.timezoneName);
    }

    @Override
    public String formatScheduledPostDate(PostUpdate post) {
        return formatDateWithTimezone(post.publishAt, post.timezoneName);
    }

    @Override
    public Calendar parseDateWithTimezone(String publishAt, String timezoneName) {
        Calendar cal = null;
        // Both a null input and an unparsable input fall back to the current time.
        if (publishAt == null) {
            cal = Calendar.getInstance();
        } else {
            try {
                Date date = mSdfInput.parse(publishAt);
                // An unknown zone name gives GMT, whose offset is 0. The calendar is in the post's
                // zone, so its fields read as the post's local time: 20:44 UTC is 22:44 in
                // Europe/Stockholm in summer.
                TimeZone timezone = TimeZone.getTimeZone(timezoneName);
                cal = Calendar.getInstance(timezone);
                cal.setTime(date);
                // mSdfInput read the UTC text in the device's zone; the device's offset turns it
                // into the UTC instant.
                cal.add(Calendar.MILLISECOND, TimeZone.getDefault().getOffset(date.getTime()));
            } catch (ParseException e) {
                cal = Calendar.getInstance();
            }
        }
        return cal;
    }

    @Override
    public Calendar parseStatsDate(String statsDate) {
        Calendar cal = null;
        if (statsDate == null) {
            cal = Calendar.getInstance();
        } else {
            try {
                Date date = mStatsDateInput.parse(statsDate);
                cal = Calendar.getInstance();
                cal.setTime(date);

                TimeZone timezone = TimeZone.getTimeZone("UTC");
                cal.add(Calendar.MILLISECOND, timezone.getOffset(date.getTime()));
            } catch (ParseException e) {
                cal = Calendar.getInstance();
            }
        }
        return cal;
    }

    @Override
    public String formatDate(Calendar cal) {
        // A copy in the calendar's own zone shows the post's local time; the shared formats stay
        // in the device's zone.
        DateFormat datef = (DateFormat) mDatef.clone();
        datef.setTimeZone(cal.getTimeZone());
        return datef.format(cal.getTime());
    }

    @Override
    public String formatTime(Calendar cal) {
        DateFormat timef = (DateFormat) mTimef.clone();
        timef.setTimeZone(cal.getTimeZone());
        return timef.format(cal.getTime());
    }

    @Override
    public String formatPublishAtDate(Calendar date) {
        // Writes the calendar's instant as UTC text, whatever the calendar's zone. mSdfInput writes
        // in the device's zone, so the device's offset is taken off first: 22:44 in
        // Europe/Stockholm in summer is written as 20:44.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.setTime(date.getTime());

        TimeZone tz = TimeZone.getDefault();
        cal.add(Calendar.MILLISECOND, tz.getOffset(date.getTime().getTime()) * -1);

        return mSdfInput.format(cal.getTime());
    }

    @Override
    public String formatDateWithTimezone(String publishAt, String timezoneName) {
        try {
            Date date = mSdfInput.parse(publishAt);

            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            cal.setTime(date);

            TimeZone timezone = TimeZone.getTimeZone(timezoneName);
            cal.add(Calendar.MILLISECOND, timezone.getOffset(date.getTime()));

            // The result reads like "Thu Mar 27, 21:44". The time part follows the device's 12- or
            // 24-hour setting.
            publishAt = String.format("%s, %s", mSdfOutput.format(cal.getTime()), mTimef.format(cal.getTime()));

        } catch (ParseException e) {
            // On a parse failure the input string is returned unchanged.
            e.printStackTrace();
        }
        return publishAt;
    }
}
