/*
 * Counts screen and action visits automatically from Android lifecycle events and hands them to
 * CustomerXRep for storage. Once this object is registered on the Application, each
 * AppCompatActivity created also gets a recursive fragment callback, and any activity or fragment
 * implementing CustomerXTrackable produces a tracker only on a fresh creation. Pending trackers
 * collect in mPending, one per identifier with amounts summed, until applyPendingTrackers posts
 * them for insertion or discardPendingTrackers or unregisterLifeCycle drops them. Other trackers
 * are posted for insertion right away.
 */
package br.com.midatec.afv.customerx;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import br.com.midatec.afv.log.GeradorLog;

import java.util.HashMap;
import java.util.Locale;

/**
 * Classe para realizar o tracker de telas
 * nas activities e fragments de forma automatica
 */
public class CustomerXTracking extends FragmentManager.FragmentLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * Created lazily by getInstance under the class lock; volatile makes the published reference
     * visible to other threads.
     */
    private static volatile CustomerXTracking sInstance;

    /**
     * Keyed by identifier, so a later tracker for the same identifier takes the place of the
     * earlier one after absorbing its amount.
     */
    private HashMap<IdentifierTracker, CustomerXTracker> mPending = new HashMap<>();

    private CustomerXTracking() {
    }

    /**
     * Builds a tracker carrying only the identifier and routes it through newTracker, which picks
     * pending storage or immediate insertion.
     */
    private void addTracker(IdentifierTracker id) {
        CustomerXTracker tracker = new CustomerXTracker.Builder().addIdentifier(id).build();
        newTracker(tracker);
    }

    public static CustomerXTracking getInstance() {
        synchronized (CustomerXTracking.class) {
            if (sInstance == null) {
                sInstance = new CustomerXTracking();
            }
            return sInstance;
        }
    }

    public void applyPendingTrackers() {
        if (hasPendingTracker()) {
            // The Handler binds to the calling thread's Looper, so the map is read and cleared
            // when that thread runs the message, not at call time; trackers added in between are
            // inserted too.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    for (CustomerXTracker tracker : mPending.values()) {
                        CustomerXRep.getInstance().insert(tracker);
                    }
                    mPending.clear();
                }
            });
        }
    }

    /**
     * Metodo para informar se existe o tracker no pending
     */
    public boolean containsPendingTracker(IdentifierTracker id) {
        return mPending != null && mPending.containsKey(id);
    }

    public void discardPendingTrackers() {
        mPending.clear();
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            GeradorLog.InsereLog(null, String.format(new Locale("pt", "BR"), "CustomerXTracking foi limpo pelo GC -> Operações Pendentes: %d", mPending != null ? mPending.size() : 0));
        } catch (Exception ignored) {
        }

        super.finalize();
    }

    public boolean hasPendingTracker() {
        return mPending != null && !mPending.isEmpty();
    }

    /**
     * Example: with a pending PEDIDO_NORMAL tracker at amount 2, a new one with amount 1 is stored
     * in its place with amount 3.
     */
    public synchronized void newTracker(final CustomerXTracker tracker) {
        if (tracker.isPending()) {
            if (mPending == null) {
                mPending = new HashMap<>();
            }

            if (mPending.containsKey(tracker.getIdentifier())) {

                CustomerXTracker t = mPending.get(tracker.getIdentifier());
                if (t != null) {
                    tracker.setAmount(t.getAmount() + tracker.getAmount());

                    mPending.remove(t.getIdentifier());
                }
            }

            mPending.put(tracker.getIdentifier(), tracker);
        } else {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    CustomerXRep.getInstance().insert(tracker);
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // The true flag also delivers callbacks for fragments nested inside other fragments.
        if (activity instanceof AppCompatActivity) {
            ((AppCompatActivity) activity).getSupportFragmentManager().registerFragmentLifecycleCallbacks(this, true);

            // A null bundle means the activity is new rather than restored, so recreating it after
            // a configuration change adds no second count.
            if (activity instanceof CustomerXTrackable && bundle == null) {
                addTracker(((CustomerXTrackable) activity).getIdentifier());
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Removes the fragment callback added in onActivityCreated, so a destroyed activity's
        // manager stops calling this instance.
        if (activity instanceof AppCompatActivity) {
            ((AppCompatActivity) activity).getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(this);
        }
    }

    @Override
    public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
        super.onFragmentCreated(fm, f, savedInstanceState);

        if (f instanceof CustomerXTrackable && savedInstanceState == null) {
            addTracker(((CustomerXTrackable) f).getIdentifier());
        }
    }

    @Override
    public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
        super.onFragmentDestroyed(fm, f);
    }

    public void registerLifeCycle(Application app) {
        if (app != null) {
            app.registerActivityLifecycleCallbacks(this);
        }
    }

    /**
     * Besides removing the callbacks, drops pending trackers without inserting them.
     */
    public void unregisterLifeCycle(Application app) {
        if (app != null) {
            app.unregisterActivityLifecycleCallbacks(this);
        }

        if (mPending != null) {
            mPending.clear();
        }
    }
}
