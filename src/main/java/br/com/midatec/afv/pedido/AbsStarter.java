/*
 * Lets a subclass-supplied headless fragment produce an order Intent or a client validation result
 * on the caller's behalf. Each public entry point gets a fresh fragment from getStarter, stores a
 * listener on it, and hands it to initialize. initialize drops any earlier fragment tagged
 * "FRAGMENT_STARTER" and attaches the new one under that tag, so at most one is registered per
 * FragmentManager. The start overloads wrap the listener so that, once the fragment reports an
 * Intent, the hosting fragment or activity launches it, either plainly or for a result.
 */
package br.com.midatec.afv.pedido;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.cliente.ClienteValidator;
import br.com.midatec.util.GuaDialog;

public abstract class AbsStarter {

    /**
     * Sentinel meaning "no result wanted": with it the start overloads call startActivity rather
     * than startActivityForResult.
     */
    protected static int INVALID_REQUEST = -1;

    /**
     * Both transactions are queued on the same manager in order, so the stale starter is removed
     * before the new one is added under the same tag.
     */
    private void initialize(final FragmentManager fragmentManager, AbsStarterFragment fragment) {
        Fragment f = fragmentManager.findFragmentByTag("FRAGMENT_STARTER");
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (f != null) {
            transaction.remove(f);
            transaction.commit();
        }
        // Gives the fragment a way to detach itself; commitAllowingStateLoss avoids the exception
        // a plain commit throws after state is saved, and any other failure is ignored.
        fragment.finish(
            () -> {
                try {
                    fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
                } catch (Exception ignore) {
                }
            });
        // Added with no container view, so the fragment has no UI and only hosts the request
        // logic.
        fragmentManager.beginTransaction().add(fragment, "FRAGMENT_STARTER").commit();
    }

    public void intent(FragmentManager fragmentManager, OnPedidoIntentListener listener) {
        AbsStarterFragment fragment = getStarter();
        fragment.setPedidoIntentListener(listener);
        initialize(fragmentManager, fragment);
    }

    public void start(Fragment fragment) {
        start(fragment, INVALID_REQUEST);
    }

    public void validate(FragmentManager fragmentManager, ClienteValidator.OnValidateListener listener) {
        AbsStarterFragment fragment = getStarter();
        fragment.setValidateListener(listener);
        initialize(fragmentManager, fragment);
    }

    /**
     * The host fragment's child manager ties the starter to that fragment. A null context when the
     * Intent arrives means the host is detached, so a toast replaces the launch.
     */
    public void start(Fragment fragment, int requestCode) {
        AbsStarterFragment starter = getStarter();
        starter.setPedidoIntentListener(
                intent -> {
                    if (fragment.getContext() == null) {
                        GuaDialog.showToast(GuaApp.getInstance(), "Falha ao iniciar");
                        return;
                    }
                    if (requestCode == INVALID_REQUEST) {
                        fragment.startActivity(intent);
                    } else {
                        fragment.startActivityForResult(intent, requestCode);
                    }
                });
        initialize(fragment.getChildFragmentManager(), starter);
    }

    public void start(AppCompatActivity compatActivity) {
        start(compatActivity, INVALID_REQUEST);
    }

    /**
     * The host is looked up from the starter when the Intent arrives rather than taken from
     * compatActivity, so a detached starter yields null and shows the failure toast.
     */
    public void start(AppCompatActivity compatActivity, int requestCode) {
        AbsStarterFragment starter = getStarter();
        starter.setPedidoIntentListener(
                intent -> {
                    AppCompatActivity activity = (AppCompatActivity) starter.getActivity();
                    if (activity == null) {
                        GuaDialog.showToast(GuaApp.getInstance(), "Falha ao iniciar");
                        return;
                    }
                    if (requestCode == INVALID_REQUEST) {
                        activity.startActivity(intent);
                    } else {
                        activity.startActivityForResult(intent, requestCode);
                    }
                });
        initialize(compatActivity.getSupportFragmentManager(), starter);
    }

    /**
     * Each of intent, validate and both start paths calls this exactly once per request.
     */
    public abstract AbsStarterFragment getStarter();

    public abstract static class AbsStarterFragment extends Fragment {

        /**
         * Removal action installed by AbsStarter.initialize; it detaches this fragment from its
         * manager when run.
         */
        protected Runnable mRunnable;
        protected OnPedidoIntentListener mPedidoIntentListener;

        void finish(Runnable runnable) {
            mRunnable = runnable;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Retaining the instance keeps the listeners stored in these fields across
            // configuration changes.
            setRetainInstance(true);
        }

        /**
         * Generic so each subclass decides the listener type; validate passes a
         * ClienteValidator.OnValidateListener.
         */
        public abstract <T> void setValidateListener(T object);

        public void setPedidoIntentListener(OnPedidoIntentListener listener) {
            mPedidoIntentListener = listener;
        }
    }

    public interface OnPedidoIntentListener {
        void onPedidoIntent(Intent intent);
    }
}
