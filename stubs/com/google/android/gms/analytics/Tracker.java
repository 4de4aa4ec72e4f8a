package com.google.android.gms.analytics;

/**
 * Stand-in for the Google Analytics v4 tracker (see GoogleAnalytics): keeps the reporting switches
 * the app turns on.
 */
public class Tracker {

    private boolean exceptionReporting;
    private boolean autoActivityTracking;

    public void enableExceptionReporting(boolean enable) {
        exceptionReporting = enable;
    }

    public void enableAutoActivityTracking(boolean enable) {
        autoActivityTracking = enable;
    }
}
