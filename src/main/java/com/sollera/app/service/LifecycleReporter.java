/*
 * Tracks started activities to tell whether the app is in the foreground, and records an
 * "AppOnFocus" event with KISSmetrics when an activity starts while none are registered. init
 * hooks the instance into activity lifecycle callbacks, which route starts to registerActivity and
 * stops to unregisterActivity. Removal is deferred on a Handler, and a start inside that window
 * cancels the pending removal, so switching between screens does not count as leaving the app.
 */
package com.sollera.app.service;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;

import com.sollera.app.activitylifecyclecallbackscompat.ActivityLifecycleCallbacksAdapter;
import com.sollera.app.activitylifecyclecallbackscompat.ApplicationHelper;
import com.kissmetrics.sdk.KISSmetricsAPI;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class LifecycleReporter extends ActivityLifecycleCallbacksAdapter {

  /**
   * Milliseconds a stopped activity stays registered before it is removed.
   */
  static final int STATE_CHANGE_DELAY = 1000; // 1 second

  private LifecycleReporter(Application application) {
    ApplicationHelper.registerActivityLifecycleCallbacks(application, this);
  }

  private Handler handler = new Handler();
  private Set<Activity> registeredActivities = new HashSet<Activity>();
  private Map<Activity, UnregisterActivityTask> scheduledTasks = new HashMap<Activity, UnregisterActivityTask>();

  public static LifecycleReporter init(Application app) {
    return new LifecycleReporter(app);
  }

  public void onActivityStarted(Activity activity) {
    super.onActivityStarted(activity);
    registerActivity(activity);
  }

  public void onActivityStopped(Activity activity) {
    super.onActivityStopped(activity);
    unregisterActivity(activity);
  }

  public boolean isApplicationVisible() {
    return registeredActivities.size() > 0;
  }

  public void registerActivity(Activity activity) {

    if (scheduledTasks.containsKey(activity)) {
      UnregisterActivityTask task = scheduledTasks.get(activity);
      handler.removeCallbacks(task);
      scheduledTasks.remove(activity);
    }

    // Tested before adding: if A stops and B starts 300 ms later, A is still registered, so no
    // event fires.
    boolean notifyListeners = registeredActivities.isEmpty();

    registeredActivities.add(activity);

    if (notifyListeners) {

      // Application comes to the front
      KISSmetricsAPI.sharedAPI().record("AppOnFocus");
    }
  }

  public void unregisterActivity(Activity activity) {

    UnregisterActivityTask task = new UnregisterActivityTask(activity);

    scheduledTasks.put(activity, task);

    handler.postDelayed(task, STATE_CHANGE_DELAY);
  }

  class UnregisterActivityTask implements Runnable {

    private final Activity activity;

    UnregisterActivityTask(Activity toUnregister) {
      activity = toUnregister;
    }

    @Override
    public void run() {
      // Also clears the map entry so a later start finds no stale task to cancel.
      registeredActivities.remove(activity);
      scheduledTasks.remove(activity);
    }
  }

}
