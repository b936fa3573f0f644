/*
 * Gives per-key mutual exclusion: lock blocks while the same key is held, and unlock releases the
 * key and wakes every waiter, each of which rechecks its own key.
 */
package com.welrira.services.map;

import java.util.HashSet;
import java.util.Set;

public final class KeyLock<T> {

    private final Set<T> locked = new HashSet<T>();

    public final void lock(T key) throws InterruptedException {
        if (key == null) {
            throw new NullPointerException();
        }

        synchronized (this.locked) {
            // A loop rather than an if, because notifyAll wakes waiters for every key. A second
            // lock on a held key blocks even from the same thread.
            while (this.locked.contains(key)) {
                this.locked.wait();
            }

            this.locked.add(key);
        }
    }

    public final void unlock(T key) {
        synchronized (this.locked) {
            // Unlocking a key that is not held, null included, throws.
            if (!this.locked.remove(key)) {
                throw new IllegalStateException();
            }

            this.locked.notifyAll();
        }
    }

}
