package com.google.android.gms.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics v4 (play-services-analytics 8.4, whose classes do not run against
 * the play-services-basement the maps and location libraries need): hands out one tracker per
 * configuration resource and sends nothing anywhere.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;
    private final Map<Integer, Tracker> trackers = new HashMap<>();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public synchronized Tracker newTracker(int configResId) {
        Tracker tracker = trackers.get(configResId);
        if (tracker == null) {
            tracker = new Tracker();
            trackers.put(configResId, tracker);
        }
        return tracker;
    }
}
