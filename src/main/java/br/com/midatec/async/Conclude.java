/*
 * Lets a task report whether it is attached, finish with a FragmentManager, or be cancelled, as
 * AsyncConclude requires.
 */
package br.com.midatec.async;

import androidx.fragment.app.FragmentManager;

public interface Conclude {
    boolean isAttach();

    void finish(FragmentManager fm);

    void cancel();
}
