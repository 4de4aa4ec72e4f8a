/*
 * Connects to Chrome's Custom Tabs service so a given URI can be prefetched before it is opened.
 * bindService stores the URI and binds. On connection the browser is warmed up, a session is
 * created, and the URI is hinted with mayLaunchUrl. session() returns null until the connection
 * arrives, and unbindService releases the binding through the given context.
 */
package br.com.midatec.util;

import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

import java.util.Collections;

public class ChromeTabsService extends CustomTabsServiceConnection {
    private static final String CUSTOM_TAB_PACKAGE_NAME = "com.android.chrome";
    private Uri    uri;
    private CustomTabsSession   session;
    private CustomTabsClient    customTabsClient;

    public void bindService(Context context, Uri uri) {
        this.uri = uri;
        CustomTabsClient.bindCustomTabsService(context, CUSTOM_TAB_PACKAGE_NAME, this);
    }

    @Override
    public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient customTabsClient) {
        this.customTabsClient = customTabsClient;
        customTabsClient.warmup(0L);
        session = this.customTabsClient.newSession(new CustomTabsCallback());
        // newSession can return null; in that case the prefetch hint is skipped.
        if (uri != null && session != null) {
            session.mayLaunchUrl(uri, null, Collections.emptyList());
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        customTabsClient = null;
        uri = null;
    }

    public CustomTabsSession session() {
        return session;
    }

    public void unbindService(Context context) {
        context.unbindService(this);
    }
}
