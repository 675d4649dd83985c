// Stand-in for the KISSmetrics Android SDK, which no registry serves: it sends nothing anywhere,
// it keeps every recorded event (name, properties, time) in memory and writes it to the log, so a
// run or a test can read which events the app recorded.
package com.kissmetrics.sdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KISSmetricsAPI {
    private static final String TAG = "KISSmetrics";
    private static KISSmetricsAPI sInstance;

    /** One recorded event with its properties and the time it was recorded. */
    public static class Record {
        public final String event;
        public final Map<String, String> properties;
        public final long time;

        Record(String event, Map<String, String> properties, long time) {
            this.event = event;
            this.properties = properties;
            this.time = time;
        }
    }

    private final String mApiKey;
    private final List<Record> mRecords = Collections.synchronizedList(new ArrayList<Record>());

    private KISSmetricsAPI(String apiKey) {
        mApiKey = apiKey;
    }

    /** Starts a new recorder for this run of the app (the Application calls it once) and returns it. */
    public static synchronized KISSmetricsAPI sharedAPI(String apiKey, Context context) {
        sInstance = new KISSmetricsAPI(apiKey);
        Log.i(TAG, "started with key " + apiKey);
        return sInstance;
    }

    /** The recorder started by {@link #sharedAPI(String, Context)}. */
    public static synchronized KISSmetricsAPI sharedAPI() {
        return sInstance;
    }

    /** Events recorded since the last start, oldest first; empty before any start. */
    public static List<Record> records() {
        KISSmetricsAPI api = sharedAPI();
        return api != null ? api.mRecords : new ArrayList<Record>();
    }

    public void record(String name) {
        record(name, null);
    }

    public void record(String name, Map<String, String> properties) {
        Map<String, String> props = properties != null
                ? new HashMap<String, String>(properties) : new HashMap<String, String>();
        Record record = new Record(name, Collections.unmodifiableMap(props), System.currentTimeMillis());
        mRecords.add(record);
        Log.i(TAG, "record " + name + " " + props + " at " + record.time + " (key " + mApiKey + ")");
    }
}
