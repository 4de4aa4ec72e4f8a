/*
 * Thin wrappers over android.util.Log that write every message under one tag. Null messages become
 * the text "null", and the varargs overloads fill "?" placeholders in order from their arguments
 * before logging at the matching level.
 */
package br.com.midatec.util.log;

import android.app.Activity;
import android.util.Log;

public class MyLog {

    private final static boolean DEBUG = true;
    private static final String TAG = "GuaraniMovel";

    public static void d(Object msg) {
        Log.d(TAG, msg == null ? "null" : msg.toString());
    }

    public static void e(Object msg) {
        Log.e(TAG, msg == null ? "null" : msg.toString());
    }

    public static void i(Object msg) {
        Log.i(TAG, msg == null ? "null" : msg.toString());
    }

    /**
     * Each "?" is replaced in order. "id=? nome=?" with "7" and "Ana" gives "id=7 nome=Ana".
     * A "?" inside a param stays literal, as do "$" and "\"; surplus params or "?" stay unmatched.
     */
    public static void s(String msg, String[] params) {
        if (params != null) {
            int from = 0;
            for (String param : params) {
                if (param == null) {
                    param = "null";
                }
                int at = msg.indexOf('?', from);
                if (at >= 0) {
                    msg = msg.substring(0, at) + param + msg.substring(at + 1);
                    from = at + param.length();
                }
            }
        }
        Log.i(TAG, msg == null ? "null" : msg);
    }

    /**
     * Fills placeholders as s does, but from any objects via toString: "a=? b=?" with "?" and 5
     * becomes "a=? b=5", because the search resumes after the inserted "?".
     */
    public static void d(String msg, Object ... params) {
        if (params != null) {
            int from = 0;
            for (Object param : params) {
                if (param == null) {
                    param = "null";
                }
                int at = msg.indexOf('?', from);
                if (at >= 0) {
                    msg = msg.substring(0, at) + param + msg.substring(at + 1);
                    from = at + param.toString().length();
                }
            }
        }
        // Resolves to the fixed-arity d(Object) rather than back to this varargs overload, since
        // Java prefers non-varargs matches.
        d(msg);
    }


    /**
     * Calls passing an Exception pick this overload over the varargs one; a null exception leaves
     * the message followed by " : " and nothing else.
     */
    public static void e(String msg, Exception e) {
        e(msg + " : " + (e == null ? "" : e.getMessage()));
    }

    /**
     * Fills placeholders the same way as the debug variant, then logs at info level.
     */
    public static void i(String msg, Object ... params) {
        if (params != null) {
            int from = 0;
            for (Object param : params) {
                if (param == null) {
                    param = "null";
                }
                int at = msg.indexOf('?', from);
                if (at >= 0) {
                    msg = msg.substring(0, at) + param + msg.substring(at + 1);
                    from = at + param.toString().length();
                }
            }
        }
        i(msg);
    }

    /**
     * Fills placeholders the same way, then logs at error level through e(Object).
     */
    public static void e(String msg, Object ... params) {
        if (params != null) {
            int from = 0;
            for (Object param : params) {
                if (param == null) {
                    param = "null";
                }
                int at = msg.indexOf('?', from);
                if (at >= 0) {
                    msg = msg.substring(0, at) + param + msg.substring(at + 1);
                    from = at + param.toString().length();
                }
            }
        }
        e(msg);
    }

    /**
     * String.valueOf of a Class gives "class " followed by the fully qualified name, which becomes
     * the message prefix.
     */
    public static void d(Activity activity, Object msg) {
        d(String.valueOf(activity.getClass()) + " " + msg);
    }
}
