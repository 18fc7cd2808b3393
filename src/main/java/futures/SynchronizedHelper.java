/*
 * Provides the same GeofenceUtils operations as the updater-based helper, but uses the future's
 * monitor instead of atomic field updaters. Each compare-and-set compares and writes the field
 * inside synchronized(future), so it is atomic only against other code that locks the same
 * FutureState. The node setters are plain writes to the Waiter fields.
 */
package futures;

import geofence.support.GeofenceUtils;

public final class SynchronizedHelper extends GeofenceUtils {
    @Override
    public final boolean compareAndSetEntry(FutureState future, ListenerNode expect) {
        // As in the updater-based version, the listener list is always replaced with EMPTY.
        ListenerNode update = ListenerNode.EMPTY;
        boolean swapped = false;

        synchronized (future) {
            if (future.listeners == expect) {
                future.listeners = update;
                swapped = true;
            }
        }

        return swapped;
    }

    @Override
    public final boolean compareAndSetValue(FutureState future, Object expect, Object update) {
        boolean swapped = false;

        synchronized (future) {
            // The comparison uses reference identity (==), not equals, matching compare-and-set
            // semantics.
            if (future.value == expect) {
                future.value = update;
                swapped = true;
            }
        }

        return swapped;
    }

    @Override
    public final boolean compareAndSetNode(FutureState future, Waiter expect, Waiter update) {
        boolean swapped = false;

        synchronized (future) {
            if (future.waiters == expect) {
                future.waiters = update;
                swapped = true;
            }
        }

        return swapped;
    }

    @Override
    public final void setNext(Waiter node, Waiter update) {
        // This write takes no lock; it relies on the field being volatile for visibility.
        node.next = update;
    }

    @Override
    public final void setThread(Waiter node, Thread update) {
        node.thread = update;
    }
}
