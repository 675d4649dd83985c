/*
 * Each call makes a new HashMap with just one entry, so no map is shared between calls.
 */
package com.sollera.app.util;

import java.util.HashMap;

/**
 * Builds the one-entry property maps passed to KISSmetricsAPI.record.
 */
public final class KISSHelper {

    private KISSHelper() {
    }

    public static HashMap<String, String> getParams(String key, String value) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(key, value);
        return params;
    }

    public static HashMap<String, String> getParams(String key, int value) {
        // The number is stored as its decimal string: 42 becomes "42" and -7 becomes "-7".
        return getParams(key, Integer.toString(value));
    }
}
