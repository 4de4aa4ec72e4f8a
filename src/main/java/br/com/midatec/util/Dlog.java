/*
 * Sends debug messages to Logcat under tag Dlog; track only forwards to log.
 */
package br.com.midatec.util;

import android.util.Log;

public class Dlog {
    public static void log(String str) {
        Log.d("Dlog", str);
    }
    public static void track(String message) {
        log(message);
    }
}
