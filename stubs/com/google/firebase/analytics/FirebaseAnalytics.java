package com.google.firebase.analytics;

import android.content.Context;

/**
 * Stand-in for Firebase Analytics (its measurement runtime is not on this build's class path):
 * one instance per process, sending nothing anywhere.
 */
public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }
}
