/*
 * Keeps a set of Conclude objects so they can be finished together or cancelled one at a time.
 * Adding and removing synchronize on this instance, while clear finishes every held Conclude with
 * the given FragmentManager without emptying the set.
 */
package br.com.midatec.async;

import androidx.fragment.app.FragmentManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class AsyncConclude {

    private Set<Conclude> concludes;

    public AsyncConclude(Conclude... concludes) {
        if(concludes != null) {
            // The capacity is sized so the entries fit under the default load factor without
            // rehashing; for example, 3 entries give 3*4/3+1 = 5.
            this.concludes = new HashSet<>(concludes.length * 4 / 3 + 1);
            this.concludes.addAll(Arrays.asList(concludes));
        }
    }

    public AsyncConclude(Iterable<? extends Conclude> concludes) {
        if(concludes != null) {
            this.concludes = new HashSet<>();
            for (Conclude conclude : concludes) {
                this.concludes.add(conclude);
            }
        }
    }

    public void clear(FragmentManager fm) {
        for (Conclude conclude : this.concludes) {
            conclude.finish(fm);
        }
    }

    public void add(Conclude conclude) {
        // An attached Conclude is never stored. It is checked again under the lock, and if it is
        // attached there, it is cancelled instead of added.
        if(conclude.isAttach()){
            return;
        }
        synchronized (this) {
            if (conclude.isAttach()) {
                conclude.cancel();
                return;
            }
            if(concludes == null) {
                concludes = new HashSet<>(4);
            }
            concludes.add(conclude);
        }
    }

    public void remove(Conclude conclude) {
        synchronized (this) {
            if(concludes == null) {
                return;
            }
            // cancel runs outside the lock, and only for an object that was actually in the set.
            if(!this.concludes.remove(conclude)){
                return;
            }
        }
        conclude.cancel();
    }

}
