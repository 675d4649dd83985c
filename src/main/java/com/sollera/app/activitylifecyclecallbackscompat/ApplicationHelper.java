package com.sollera.app.activitylifecyclecallbackscompat;

import android.app.Application;

/**
 * Registers lifecycle callbacks with the application; API 14 and later do it themselves.
 */
public final class ApplicationHelper {

    private ApplicationHelper() {
    }

    public static void registerActivityLifecycleCallbacks(Application application,
            Application.ActivityLifecycleCallbacks callbacks) {
        application.registerActivityLifecycleCallbacks(callbacks);
    }
}
