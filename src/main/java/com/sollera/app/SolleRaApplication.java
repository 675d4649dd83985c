package com.sollera.app;

import android.app.Application;

import com.kissmetrics.sdk.KISSmetricsAPI;
import com.sollera.app.service.LifecycleReporter;

import dagger.ObjectGraph;

/**
 * Builds the object graph that every activity, fragment and view injects itself from, and starts
 * the analytics and the AppOnFocus reporting.
 */
public class SolleRaApplication extends Application {

    /** Placeholder; the analytics key of a release build goes here. */
    private static final String KISSMETRICS_API_KEY = "kissmetrics-api-key";

    private ObjectGraph mObjectGraph;

    @Override
    public void onCreate() {
        super.onCreate();
        KISSmetricsAPI.sharedAPI(KISSMETRICS_API_KEY, this);
        mObjectGraph = ObjectGraph.create(new SolleRaModule(), new AndroidModule(this));
        LifecycleReporter.init(this);
    }

    /**
     * Fills the @Inject fields of the given object; its class must be in SolleRaModule's injects.
     */
    public void inject(Object object) {
        mObjectGraph.inject(object);
    }
}
