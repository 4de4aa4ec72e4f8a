package br.com.midatec.afv.produto;

import android.content.Context;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * The in-process broadcast channel the catalogue uses to tell the order screens to refresh.
 */
public class BroadcastHelper {

    private BroadcastHelper() {
    }

    public static LocalBroadcastManager getLocalBroadcastManager(Context context) {
        return LocalBroadcastManager.getInstance(context.getApplicationContext());
    }
}
