/*
 * Receives API failure events: error text per call type and status, authorisation failures,
 * connectivity changes, and the current activity.
 */
package com.sollera.app.service;

import android.app.Activity;

public interface ApiErrorsHandler {
  String getErrorTitle(CallType callType, int code);
  String getErrorDescription(CallType callType, int code);
  void authorisationError();
  void internetConnectivityChanged(boolean connected);
  void setCurrentActivity(Activity activity);
  void resetActivity(Activity currentActivity);
}
