/*
 * Declares conversions between Calendar values and date strings for display and API use, including
 * timezone-aware parsing and formatting and scheduled-post date text.
 */
package com.sollera.app.service;

import com.sollera.app.model.Post;
import com.sollera.app.model.PostUpdate;

import java.util.Calendar;

public interface TimeFormatter {
  String formatDate(Calendar calendar);
  String formatPublishAtDate(Calendar calendar);
  String formatTime(Calendar calendar);
  Calendar parseStatsDate(String date);
  Calendar parseDateWithTimezone(String date, String timezone);
  String formatDateWithTimezone(String date, String timezone);
  String formatScheduledPostDate(Post post);
  String formatScheduledPostDate(PostUpdate postUpdate);
}
