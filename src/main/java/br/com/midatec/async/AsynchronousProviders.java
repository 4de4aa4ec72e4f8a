/*
 * Returns the one Asynchronous fragment of a class held by a FragmentManager, located by its tag.
 */
package br.com.midatec.async;

import androidx.fragment.app.FragmentManager;

public class AsynchronousProviders {

    public static <T extends Asynchronous>
        T of(final Class<T> asynchronousClass, final FragmentManager fragmentManager) {
        T asynchronous = null;

        try {
            // Reflection needs an accessible no-argument constructor. If it fails, the stack trace
            // is printed and null is returned.
            asynchronous = asynchronousClass.newInstance();

            final T asyncFragment = (T) fragmentManager.findFragmentByTag(asynchronous.tag());

            if(asyncFragment == null || asyncFragment.isRemoving()) {
                // The new instance is committed immediately so that the next lookup by this tag
                // finds it. If a live fragment already exists, the new instance is dropped
                // instead.
                fragmentManager.beginTransaction().add(asynchronous, asynchronous.tag()).commitNowAllowingStateLoss();
            } else {
                asynchronous = asyncFragment;
            }

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e){
            e.printStackTrace();
        }

        return asynchronous;
    }

}
